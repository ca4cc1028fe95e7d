/*
 * Builds the POST request that reports a bizNo and Base64 face data to the CTID notify endpoint.
 * The given map is sent as the JSON body, with fixed guc-platform and guc-endpoint headers plus
 * account headers taken from the same map.
 */
package com.alibaba.gov.android.facerecognition.service.ctid;

import com.alibaba.fastjson.JSON;
import com.alibaba.gov.android.api.network.ZWBaseApi;
import com.alibaba.gov.android.api.network.request.ZWRequest;
import com.alibaba.gov.android.api.network.request.body.ZWJSONObjectRequestBody;
import com.alibaba.gov.android.facerecognition.util.EPFaceRecognitionApiUtil;

import java.util.HashMap;
import java.util.Map;

public class CtidNotifyAuthResultApi extends ZWBaseApi<String> {

    private Map<String,Object> mParam;

    public CtidNotifyAuthResultApi(Map<String, Object> param) {
        this.mParam = param;
    }

    @Override
    public ZWRequest request() {
        String url = EPFaceRecognitionApiUtil.getCtidNotifyAuthResultApiUrl();
        ZWRequest.Builder builder = new ZWRequest.Builder(url);
        builder.requestBody(new ZWJSONObjectRequestBody(JSON.toJSONString(mParam)));
        ZWRequest zwRequest = builder.post().build();
        // Headers are added after build, merging into whatever the built request already holds.
        initHeader(zwRequest);
        return zwRequest;
    }

    private void initHeader(ZWRequest request) {
        Map<String, String> headers = request.getHeaders();
        // A request without headers gets a new map, which setHeaders then stores.
        if (null == headers) {
            headers = new HashMap<>();
        }
        headers.put("guc-platform", "app");
        headers.put("guc-endpoint", "C");
        headers.put("guc-accountType", getAccountType());
        headers.put("guc-accountSource", getAccountSource());
        request.setHeaders(headers);
    }

    private String getAccountType() {
        if (mParam.get("guc-accountType") != null) {
            return String.valueOf(mParam.get("guc-accountType"));
        }
        // A missing or null account type defaults to person, e.g. {guc-accountType: null} sends
        // person; a missing source becomes an empty string.
        return "person";
    }

    private String getAccountSource() {
        if (mParam.get("guc-accountSource") != null) {
            return String.valueOf(mParam.get("guc-accountSource"));
        }
        return "";
    }
}
