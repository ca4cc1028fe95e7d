/*
 * Builds the SSO rules request from the configured baseHost plus /sso/config, with the configured
 * appId added as an encoded query parameter.
 */
package com.alibaba.jupiter.extension.sso.api;

import android.net.Uri;

import com.alibaba.gov.android.api.network.ZWBaseApi;
import com.alibaba.gov.android.api.network.request.ZWRequest;
import com.alibaba.gov.android.common.config.AppConfig;

/**
 * Asks the server for this app's SSO rules: {"data":[{urlPrefix, params, checkParamKey}]}.
 */
public class SSOConfigApi extends ZWBaseApi<String> {

    @Override
    public ZWRequest request() {
        String url = Uri.parse(AppConfig.getString("baseHost") + "/sso/config").buildUpon()
                .appendQueryParameter("appId", AppConfig.getString("appId"))
                .build().toString();
        return new ZWRequest.Builder(url).build();
    }
}
