package com.alibaba.gov.android.api.network.request.body;

/**
 * Stand-in for the gov mobile framework's JSON request body.
 */
public class ZWJSONObjectRequestBody {

    private final String mJson;

    public ZWJSONObjectRequestBody(String json) {
        mJson = json;
    }

    public String getContent() {
        return mJson;
    }
}
