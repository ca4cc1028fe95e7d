/*
 * Outcome of an SSO login: the URL carrying its ticket, or a code and message.
 */
package com.alibaba.jupiter.extension.sso;

public interface ISSOCallback {

    void onSuccess(String redirectUrl);

    void onFail(int errorCode, String errorMsg);
}
