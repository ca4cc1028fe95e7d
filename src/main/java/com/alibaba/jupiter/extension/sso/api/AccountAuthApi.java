package com.alibaba.jupiter.extension.sso.api;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.network.ZWBaseApi;
import com.alibaba.gov.android.api.network.request.ZWRequest;
import com.alibaba.gov.android.api.network.request.body.ZWJSONObjectRequestBody;
import com.alibaba.gov.android.common.config.AppConfig;

/**
 * Asks the server to authorise an account: mode "2" a person by ID number and name, mode "1" the
 * signed-in account by its token. Answer: {"success":true,"data":{"gsid":...,"userid":...}}.
 */
public class AccountAuthApi extends ZWBaseApi<String> {

    private final JSONObject mBody;

    public AccountAuthApi(JSONObject body) {
        mBody = body;
    }

    @Override
    public ZWRequest request() {
        return new ZWRequest.Builder(AppConfig.getString("baseHost") + "/sso/auth")
                .requestBody(new ZWJSONObjectRequestBody(mBody.toJSONString()))
                .post()
                .build();
    }
}
