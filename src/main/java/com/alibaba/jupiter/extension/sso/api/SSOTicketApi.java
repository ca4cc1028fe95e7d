package com.alibaba.jupiter.extension.sso.api;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.network.ZWBaseApi;
import com.alibaba.gov.android.api.network.request.ZWRequest;
import com.alibaba.gov.android.api.network.request.body.ZWJSONObjectRequestBody;
import com.alibaba.gov.android.common.config.AppConfig;

/**
 * Asks the server for a ticket of the given app: {"success":true,"data":{"ticketId":...}}.
 */
public class SSOTicketApi extends ZWBaseApi<String> {

    private final String mAppId;
    private final String mToken;

    public SSOTicketApi(String appId, String token) {
        mAppId = appId;
        mToken = token;
    }

    @Override
    public ZWRequest request() {
        JSONObject body = new JSONObject();
        body.put("appId", mAppId);
        body.put("token", mToken);
        return new ZWRequest.Builder(AppConfig.getString("baseHost") + "/sso/ticket")
                .requestBody(new ZWJSONObjectRequestBody(body.toJSONString()))
                .post()
                .build();
    }
}
