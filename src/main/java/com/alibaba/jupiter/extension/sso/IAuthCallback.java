/*
 * Outcome of an account authorisation: the server's data, or an error code and message.
 */
package com.alibaba.jupiter.extension.sso;

import com.alibaba.fastjson.JSONObject;

public interface IAuthCallback {

    void onSuccess(JSONObject result);

    void onFail(int errorCode, String errorMsg);
}
