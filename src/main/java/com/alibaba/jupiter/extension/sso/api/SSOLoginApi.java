package com.alibaba.jupiter.extension.sso.api;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.network.ZWBaseApi;
import com.alibaba.gov.android.api.network.request.ZWRequest;
import com.alibaba.gov.android.api.network.request.body.ZWJSONObjectRequestBody;
import com.alibaba.gov.android.common.config.AppConfig;

/**
 * Asks the server for the ticket of a URL: {"success":true,"data":{"ticket":...}}.
 */
public class SSOLoginApi extends ZWBaseApi<String> {

    private final String mUrl;
    private final String mToken;
    private final JSONObject mParams;

    public SSOLoginApi(String url, String token, JSONObject params) {
        mUrl = url;
        mToken = token;
        mParams = params;
    }

    @Override
    public ZWRequest request() {
        JSONObject body = new JSONObject();
        body.put("url", mUrl);
        body.put("token", mToken);
        body.put("params", mParams);
        return new ZWRequest.Builder(AppConfig.getString("baseHost") + "/sso/login")
                .requestBody(new ZWJSONObjectRequestBody(body.toJSONString()))
                .post()
                .build();
    }
}
