/*
 * Reads the signed-in user's token from the IUserManagerService on the service bus. isLogin treats
 * any non-empty token as signed in.
 */
package com.alibaba.jupiter.extension.tool;

import android.text.TextUtils;

import com.alibaba.gov.android.api.account.IUserManagerService;
import com.alibaba.gov.android.api.account.UserInfo;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;

public class UserTools {

    /**
     * The signed-in user's token, or null when nobody is signed in.
     */
    public static String getToken() {
        IUserManagerService userManagerService = (IUserManagerService) ServiceManager.getInstance().getService(IUserManagerService.class.getName());
        // A missing service or missing user info gives null instead of throwing.
        UserInfo userInfo = null == userManagerService ? null : userManagerService.getUserInfo();
        return null == userInfo ? null : userInfo.getToken();
    }

    public static boolean isLogin() {
        // An empty token counts as signed out, the same as null.
        return !TextUtils.isEmpty(getToken());
    }
}
