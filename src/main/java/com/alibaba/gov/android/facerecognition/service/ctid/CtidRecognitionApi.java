/*
 * Builds the CTID init request that asks the server for a bizNo. It chooses between a logged-in
 * and an anonymous endpoint and attaches a token header only on the logged-in path. The caller's
 * map is copied into a JSON body with fixed channel, OS and device-id fields added, and it carries
 * the same account headers as the notify request.
 */
package com.alibaba.gov.android.facerecognition.service.ctid;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.account.IUserManagerService;
import com.alibaba.gov.android.api.account.UserInfo;
import com.alibaba.gov.android.api.network.ZWBaseApi;
import com.alibaba.gov.android.api.network.request.ZWRequest;
import com.alibaba.gov.android.api.network.request.body.ZWJSONObjectRequestBody;
import com.alibaba.gov.android.face.common.FaceRecognitionInitResponse;
import com.alibaba.gov.android.facerecognition.util.EPFaceRecognitionApiUtil;
import com.alibaba.gov.android.foundation.utils.DeviceInfoUtil;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;

import java.util.HashMap;
import java.util.Map;

public class CtidRecognitionApi extends ZWBaseApi<FaceRecognitionInitResponse> {

    private String mToken;
    private Map<String,Object> mParam;

    public CtidRecognitionApi(Map<String, Object> param) {
        this.mParam = param;
    }

    @Override
    public ZWRequest request() {
        // useToken must run before initHeader, because it also fills mToken, which initHeader
        // reads.
        boolean useToken = useToken();
        String url;
        if (useToken) {
            url = EPFaceRecognitionApiUtil.getCtidRecognitionInitApiUrlAfterLogged();
        } else {
            url = EPFaceRecognitionApiUtil.getCtidRecognitionInitApiUrl();
        }
        ZWRequest.Builder builder = new ZWRequest.Builder(url);
        // Round-tripping through JSON copies the map, so the fields added below don't change the
        // caller's map.
        JSONObject param = JSONObject.parseObject(JSON.toJSONString(mParam));
        param.put("verifyChannel", "kexin");
        param.put("deviceOsType", "Android");
        param.put("deviceId", DeviceInfoUtil.getDeviceId());
        builder.requestBody(new ZWJSONObjectRequestBody(JSON.toJSONString(param)));
        ZWRequest zwRequest = builder.build();
        initHeader(zwRequest, useToken);
        return zwRequest;
    }

    private void initHeader(ZWRequest request, boolean useToken) {
        Map<String, String> headers = request.getHeaders();
        if (null == headers) {
            headers = new HashMap<>();
        }
        headers.put("guc-platform", "app");
        headers.put("guc-endpoint", "C");
        headers.put("guc-accountType", getAccountType());
        headers.put("guc-accountSource", getAccountSource());
        // The token header is sent only on the logged-in URL and only when a non-empty token was
        // found.
        if (useToken && !TextUtils.isEmpty(mToken)) {
            headers.put("token", mToken);
        }
        request.setHeaders(headers);
    }

    private String getAccountType() {
        if (mParam.get("guc-accountType") != null) {
            return String.valueOf(mParam.get("guc-accountType"));
        }
        return "person";
    }

    private String getAccountSource() {
        if (mParam.get("guc-accountSource") != null) {
            return String.valueOf(mParam.get("guc-accountSource"));
        }
        return "";
    }

    /**
     * Decides the endpoint. A non-empty bizKey, or non-empty IDCard and name entries, select the
     * anonymous URL. Otherwise it takes the map's token if present, else the logged-in user's
     * token, and returns true only if the result is non-empty. E.g. bizKey "k1" gives false; with
     * no bizKey or identity but token "t1" it gives true.
     */
    private boolean useToken() {
        if ((mParam.get("bizKey") != null) && !TextUtils.isEmpty(String.valueOf(mParam.get("bizKey")))) {
            return false;
        }
        if (mParam.get("IDCard") != null && mParam.get("name") != null) {
            if (!TextUtils.isEmpty(String.valueOf(mParam.get("IDCard")))
                    && !TextUtils.isEmpty(String.valueOf(mParam.get("name")))) {
                return false;
            }
        }

        IUserManagerService userManagerService = (IUserManagerService) ServiceManager.getInstance().getService(IUserManagerService.class.getName());
        if (mParam.get("token") != null) {
            // A non-null token entry takes priority even when empty; the user's token is then not
            // consulted and useToken returns false.
            mToken = String.valueOf(mParam.get("token"));
        } else {
            if (userManagerService != null && userManagerService.getUserInfo() != null) {
                UserInfo userInfo = userManagerService.getUserInfo();
                if (!TextUtils.isEmpty(userInfo.getToken())) {
                    mToken = userInfo.getToken();
                }
            }
        }
        return !TextUtils.isEmpty(mToken);
    }
}
