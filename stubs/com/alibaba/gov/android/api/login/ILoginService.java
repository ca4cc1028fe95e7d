package com.alibaba.gov.android.api.login;

import android.content.Context;

/**
 * Stand-in for the gov mobile framework's login service interface.
 */
public interface ILoginService {

    void login(Context context, ILoginCallback callback);
}
