package com.alibaba.gov.android.api.login;

import com.alibaba.gov.android.api.account.UserInfo;

/**
 * Stand-in for the gov mobile framework's login callback.
 */
public interface ILoginCallback {

    void onSuccess(UserInfo userInfo);

    void onError(String errorCode, String errorMsg);
}
