package com.alibaba.gov.android.api.router;

import android.content.Context;

/**
 * Stand-in for the gov mobile framework's router interface.
 */
public interface IRouterService {

    void goToUri(Context context, String uri);
}
