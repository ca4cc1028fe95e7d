package com.ali.zw.mvp.jupiter.api.provider;

import android.os.Bundle;

/**
 * Stand-in for the H5 container's start interceptor: true means the interceptor starts the URL.
 */
public interface IJupiterStartUrlInterceptor {

    boolean intercept(Bundle bundle);
}
