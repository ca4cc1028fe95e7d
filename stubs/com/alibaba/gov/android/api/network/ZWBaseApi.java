package com.alibaba.gov.android.api.network;

import com.alibaba.gov.android.api.network.request.ZWRequest;

/**
 * Stand-in for the gov mobile framework's API base: a subclass builds its request.
 */
public abstract class ZWBaseApi<T> {

    public abstract ZWRequest request();
}
