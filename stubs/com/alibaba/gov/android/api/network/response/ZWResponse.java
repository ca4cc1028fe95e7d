package com.alibaba.gov.android.api.network.response;

/**
 * Stand-in for the gov mobile framework's HTTP response: the result is the body text.
 */
public class ZWResponse<T> {

    private final T mResult;

    public ZWResponse(T result) {
        mResult = result;
    }

    public T getResult() {
        return mResult;
    }
}
