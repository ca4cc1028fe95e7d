/*
 * Builds the splash request from the configured baseHost plus /app/splash, with the configured
 * appId as a query parameter. The answer is taken as a raw String.
 */
package com.alibaba.gov.android.welcome.api;

import android.net.Uri;

import com.alibaba.gov.android.api.network.ZWBaseApi;
import com.alibaba.gov.android.api.network.request.ZWRequest;
import com.alibaba.gov.android.common.config.AppConfig;

/**
 * Asks the backend for this app's splash page.
 */
public class SplashInfoApi extends ZWBaseApi<String> {

    @Override
    public ZWRequest request() {
        // appendQueryParameter encodes the app id, so reserved characters in it cannot break the
        // URL.
        String url = Uri.parse(AppConfig.getString("baseHost") + "/app/splash").buildUpon()
                .appendQueryParameter("appId", AppConfig.getString("appId"))
                .build().toString();
        return new ZWRequest.Builder(url).build();
    }
}
