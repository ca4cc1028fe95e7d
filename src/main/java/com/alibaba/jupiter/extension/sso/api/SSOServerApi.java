package com.alibaba.jupiter.extension.sso.api;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.network.ZWBaseApi;
import com.alibaba.gov.android.api.network.request.ZWRequest;
import com.alibaba.gov.android.api.network.request.body.ZWJSONObjectRequestBody;
import com.alibaba.gov.android.common.config.AppConfig;

/**
 * Posts a JSON body to an SSO endpoint of the server. Answers are {"success":true,"data":...} or
 * {"success":false,"code":...,"msg":...}: "/sso/login" gives data.ticket for a URL and a token;
 * "/sso/auth" authorises an account, mode "2" a person by ID number and name, mode "1" the
 * signed-in account by its token, and gives data.gsid and data.userid.
 */
public class SSOServerApi extends ZWBaseApi<String> {

    private final String mPath;
    private final JSONObject mBody;

    public SSOServerApi(String path, JSONObject body) {
        mPath = path;
        mBody = body;
    }

    @Override
    public ZWRequest request() {
        return new ZWRequest.Builder(AppConfig.getString("baseHost") + mPath)
                .requestBody(new ZWJSONObjectRequestBody(mBody.toJSONString()))
                .post()
                .build();
    }
}
