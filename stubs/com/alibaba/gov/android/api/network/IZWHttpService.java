package com.alibaba.gov.android.api.network;

import com.alibaba.gov.android.api.network.response.ZWResponse;

import io.reactivex.Observable;

/**
 * Stand-in for the gov mobile framework's HTTP service interface.
 */
public interface IZWHttpService {

    Observable<ZWResponse<?>> execute(ZWBaseApi<?> api);
}
