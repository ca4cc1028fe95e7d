/*
 * Builds the POST request for account-and-password login to /uc/login under the configured
 * baseHost. It sends a JSON body with fixed endpoint, person account-type and app platform
 * headers. With a public key, the identifier and password are RSA-encrypted through Encrypt, and
 * the body carries encrypt true and the key. Without a key, both are sent as plain text with
 * encrypt false.
 */
package com.alibaba.jupiter.extension.provider;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.network.ZWBaseApi;
import com.alibaba.gov.android.api.network.request.ZWRequest;
import com.alibaba.gov.android.api.network.request.body.ZWJSONObjectRequestBody;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.jupiter.extension.tool.Encrypt;

import java.util.HashMap;

public class ZWLoginByAccountApi extends ZWBaseApi<String> {

    private String username;

    private String password;

    private String publicKey;

    public ZWLoginByAccountApi(String username, String password, String publicKey) {
        this.username = username;
        this.password = password;
        this.publicKey = publicKey;
    }

    @Override
    public ZWRequest request() {
        String url = AppConfig.getString("baseHost") + "/uc/login";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("guc-endpoint", "C");
        headers.put("guc-accountType", "person");
        headers.put("guc-platform", "app");
        headers.put("Content-Type", "application/json");

        JSONObject requestJson = new JSONObject();
        requestJson.put("loginType", "account");
        // The same emptiness test drives both this flag and the encoding of the identifier and
        // password below, so the flag matches the chosen encoding.
        if (TextUtils.isEmpty(publicKey)) {
            requestJson.put("encrypt", false);
        } else {
            requestJson.put("encrypt", true);
            requestJson.put("publicKey", publicKey);
        }

        JSONObject credential = new JSONObject();
        if (TextUtils.isEmpty(publicKey)) {
            requestJson.put("identifier", username);
            credential.put("password", password);
        } else {
            try {
                //对登录信息进行加密
                requestJson.put("identifier", Encrypt.rsaEncrypt(publicKey, username));
                credential.put("password", Encrypt.rsaEncrypt(publicKey, password));
            } catch (Exception e) {
                // do-nothing
            }
        }
        // credential is a nested object that holds only the password. The identifier sits at the
        // top level of the body.
        requestJson.put("credential", credential);

        // Built fresh on each request() call, so the body reflects the field values at that
        // moment.
        return new ZWRequest.Builder(url)
                .header(headers)
                .requestBody(new ZWJSONObjectRequestBody(requestJson.toJSONString()))
                .post()
                .build();
    }
}
