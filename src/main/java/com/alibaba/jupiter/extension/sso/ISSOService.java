/*
 * Contract for the SSO service: config loading, matching URLs that need a ticket, ticket login,
 * in-memory token state, account authentication with an optional public key and account type, and
 * account provider registration.
 */
package com.alibaba.jupiter.extension.sso;

import android.content.Context;

/**
 * SSO service interface
 */

public interface ISSOService {

    void init(Context context);

    boolean shouldIntercept(String url);

    void ssoLogin(String url, String token, ISSOCallback callback);

    void setToken(String token);

    String getToken();

    boolean isLogin();

    void logout();

    void accountAuth(String idcard, String name, IAuthCallback callback);

    void accountAuth(String idcard, String name, String publicKey, IAuthCallback callback);

    void accountAuth(String idcard, String name, int accountType, String publicKey, IAuthCallback callback);

    void registerAccountProvider(ISSOAccountProvider accountProvider);
}
