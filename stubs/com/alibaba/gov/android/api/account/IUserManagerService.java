package com.alibaba.gov.android.api.account;

/**
 * Stand-in for the gov mobile framework's signed-in user service interface.
 */
public interface IUserManagerService {

    UserInfo getUserInfo();

    void injectUserInfo(UserInfo userInfo);

    void clearUserInfo();
}
