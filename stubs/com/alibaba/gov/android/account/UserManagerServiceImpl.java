package com.alibaba.gov.android.account;

import com.alibaba.gov.android.api.account.IUserManagerService;
import com.alibaba.gov.android.api.account.UserInfo;

/**
 * Stand-in for the gov mobile framework's user service: keeps the signed-in user in memory.
 */
public class UserManagerServiceImpl implements IUserManagerService {

    private UserInfo mUserInfo;

    @Override
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public void injectUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    @Override
    public void clearUserInfo() {
        mUserInfo = null;
    }
}
