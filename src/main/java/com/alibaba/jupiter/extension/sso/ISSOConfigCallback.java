package com.alibaba.jupiter.extension.sso;

import com.alibaba.fastjson.JSONObject;

/**
 * Outcome of fetching the SSO rules: the whole server answer, or the failure.
 */
public interface ISSOConfigCallback {

    void onSuccess(JSONObject result);

    void onFailure(Throwable throwable);
}
