/*
 * Builds the POST request for face-verification login to /uc/login under baseHost. The credential
 * holds the bizNo from the face check, a fixed action and a random device UUID. With a public key,
 * each credential value is RSA-encrypted through Encrypt, and the body carries encrypt true and
 * the key. Without a key, the values are sent plain.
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
import java.util.UUID;

public class ZWLoginByFaceApi extends ZWBaseApi<String> {
    private String bizNo;

    private String identifier;

    private String publicKey;

    public ZWLoginByFaceApi(String bizNo, String idCard, String publicKey) {
        this.bizNo = bizNo;
        this.identifier = idCard;
        this.publicKey = publicKey;
    }

    @Override
    public ZWRequest request() {
        String url = AppConfig.getString("baseHost") + "/uc/login";
        // Uses the same three headers as ZWLoginByAccountApi but does not add the Content-Type
        // header.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("guc-endpoint", "C");
        headers.put("guc-accountType", "person");
        headers.put("guc-platform", "app");
        JSONObject param = new JSONObject();
        param.put("loginType", "facePass");

        if (TextUtils.isEmpty(publicKey)) {
            param.put("encrypt", false);
        } else {
            param.put("encrypt", true);
            param.put("publicKey", publicKey);
        }

        JSONObject credentialJson = new JSONObject();
        if (TextUtils.isEmpty(publicKey)) {
            // A new random UUID is generated on every request() call, so two requests built from
            // one instance carry different device values.
            credentialJson.put("bizno", bizNo);
            // 固定的 action
            credentialJson.put("action", "authByAli");
            // 随机 UUID
            credentialJson.put("appDeviceUuid", UUID.randomUUID());
        } else {
            try {
                credentialJson.put("bizno", Encrypt.rsaEncrypt(publicKey, bizNo));
                // 固定的 action
                credentialJson.put("action", Encrypt.rsaEncrypt(publicKey, "authByAli"));
                // 随机 UUID
                credentialJson.put("appDeviceUuid", Encrypt.rsaEncrypt(publicKey, UUID.randomUUID().toString()));
            } catch (Exception e) {
                //do-nothing
            }
        }
        // Unlike the account request, no top-level identifier is sent. The login relies on the
        // credential object alone.
        param.put("credential", credentialJson);

        return new ZWRequest.Builder(url)
                .header(headers)
                .requestBody(new ZWJSONObjectRequestBody(param.toJSONString()))
                .post()
                .build();
    }
}
