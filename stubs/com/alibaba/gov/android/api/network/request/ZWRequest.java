package com.alibaba.gov.android.api.network.request;

import com.alibaba.gov.android.api.network.request.body.ZWJSONObjectRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the gov mobile framework's HTTP request: URL, method, headers and body.
 */
public class ZWRequest {

    private final String mUrl;
    private final String mMethod;
    private final ZWJSONObjectRequestBody mRequestBody;
    private Map<String, String> mHeaders;

    private ZWRequest(Builder builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
        mRequestBody = builder.mRequestBody;
        mHeaders = builder.mHeaders;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public ZWJSONObjectRequestBody getRequestBody() {
        return mRequestBody;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public static class Builder {
        private final String mUrl;
        private String mMethod = "GET";
        private ZWJSONObjectRequestBody mRequestBody;
        private Map<String, String> mHeaders;

        public Builder(String url) {
            mUrl = url;
        }

        public Builder header(Map<String, String> headers) {
            mHeaders = new HashMap<>(headers);
            return this;
        }

        public Builder requestBody(ZWJSONObjectRequestBody requestBody) {
            mRequestBody = requestBody;
            return this;
        }

        public Builder post() {
            mMethod = "POST";
            return this;
        }

        public ZWRequest build() {
            return new ZWRequest(this);
        }
    }
}
