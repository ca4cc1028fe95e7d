/*
 * Intercepts a URL start request so the page opens with an SSO ticket. If an account provider is
 * registered and a token exists for the same account type as the last successful authentication,
 * the URL goes straight to MultiSSOTicketInterceptor and is restarted through the Jupiter service.
 * Otherwise accountAuth runs first, and on success it stores the returned token and user info
 * before doing the same rewrite and restart. Restarted bundles carry a "login" flag, so the second
 * pass through intercept returns false and the start goes ahead.
 */
package com.alibaba.jupiter.extension.provider.preinterceptor;

import android.os.Bundle;

import com.ali.zw.mvp.jupiter.api.provider.IJupiterStartUrlInterceptor;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.account.IUserManagerService;
import com.alibaba.gov.android.api.account.UserInfo;
import com.alibaba.gov.android.api.jupiter.IJupiterService;
import com.alibaba.gov.android.foundation.manager.ActivityManager;
import com.alibaba.gov.android.foundation.utils.GLog;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.jupiter.extension.sso.IAuthCallback;
import com.alibaba.jupiter.extension.sso.ISSOAccountProvider;
import com.alibaba.jupiter.extension.sso.MultiSSOTicketInterceptor;
import com.alibaba.jupiter.extension.sso.SSOServiceManager;

public class LegalAppPreInterceptor implements IJupiterStartUrlInterceptor {

    private static final String TAG = "LegalAppPreInterceptor";

    /**
     * Starts at 1, so a token obtained elsewhere is reused only when the provider reports account
     * type 1; any other type forces authentication first.
     */
    private int lastAccountType = 1;

    @Override
    public boolean intercept(final Bundle bundle) {
        final String url = bundle.getString("url");

        ISSOAccountProvider ssoAccountProvider = SSOServiceManager.getInstance().getSsoAccountProvider();
        // With no provider registered there is no SSO handling; false lets the original start
        // continue unchanged.
        if (ssoAccountProvider == null) {
            return false;
        }

        int accountType = ssoAccountProvider.getAccountType();

        // A changed account type is treated as logged out, so the URL is re-authenticated for the
        // new type instead of using the old token.
        if (SSOServiceManager.getInstance().isLogin() && lastAccountType == accountType) {
            // Set on the restart below; without this check the restarted URL would be intercepted
            // again and restarted endlessly.
            if(bundle.getBoolean("login", false)){
                return false;
            }
            MultiSSOTicketInterceptor.intercept(url, SSOServiceManager.getInstance().getToken(), new MultiSSOTicketInterceptor.UrlCallback() {
                @Override
                public void onUrl(String url) {
                    GLog.e(TAG, "ssoLogin interceptor, url = " + url);
                    IJupiterService iJupiterService = (IJupiterService) ServiceManager.getInstance().getService(IJupiterService.class.getName());
                    if (iJupiterService != null) {
                        // Mutates the caller's bundle, so the nested intercept call triggered by
                        // startUrl sees the flag and returns false.
                        bundle.putBoolean("login", true);
                        iJupiterService.startUrl(ActivityManager.getInstance().getCurrentActivity(), url, bundle);
                    }
                }
            });
            // True consumes the original start; the page opens only if the callback restarts it.
            return true;
        }

        String name = ssoAccountProvider.getUserName();
        String idCard = ssoAccountProvider.getIdCard();
        String publicKey = ssoAccountProvider.getPublicKey();

        // The callback fires later from the auth flow; on failure it only logs, so the URL is
        // never opened.
        SSOServiceManager.getInstance().accountAuth(idCard, name, accountType, publicKey, new IAuthCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                String token = result.getString("gsid");
                GLog.e(TAG, "ssoLogin onSuccess");

                SSOServiceManager.getInstance().setToken(token);
                // Recorded only on success, so a failed auth leaves the next call on the
                // authentication path.
                lastAccountType = accountType;

                IUserManagerService userManagerService = (IUserManagerService) ServiceManager.getInstance().getService(IUserManagerService.class.getName());
                if (userManagerService != null) {
                    UserInfo info = new UserInfo();
                    info.setUserId(result.getString("userid"));
                    info.setToken(token);
                    info.setUserType(accountType);
                    // The same gsid value serves as both token and psid.
                    info.setPsid(token);
                    userManagerService.injectUserInfo(info);
                }

                MultiSSOTicketInterceptor.intercept(url, token, new MultiSSOTicketInterceptor.UrlCallback() {
                    @Override
                    public void onUrl(String url) {
                        GLog.e(TAG, "ssoLogin interceptor, url = " + url);
                        IJupiterService iJupiterService = (IJupiterService) ServiceManager.getInstance().getService(IJupiterService.class.getName());
                        if (iJupiterService != null) {
                            bundle.putBoolean("login", true);
                            iJupiterService.startUrl(ActivityManager.getInstance().getCurrentActivity(), url, bundle);
                        }
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                GLog.e(TAG, "accountAuth onFail, errorCode " + errorCode + ", errorMsg = " + errorMsg);
            }
        });

        return true;
    }

}
