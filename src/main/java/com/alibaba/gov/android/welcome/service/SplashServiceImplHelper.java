/*
 * Maps each splash event to a fixed event name and writes it, with its parameters serialised to
 * JSON, to the info log under the SplashEvent tag.
 */
package com.alibaba.gov.android.welcome.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.gov.android.foundation.utils.GLog;

import java.util.Map;

/**
 * Reports the splash page's events.
 */
public class SplashServiceImplHelper {

    private static final String TAG = "SplashEvent";

    public static void show(Map<String, Object> params) {
        report("splash_show", params);
    }

    public static void skipSplashPageEvent(Map<String, Object> params) {
        report("splash_skip", params);
    }

    public static void onPageClicked(Map<String, Object> params) {
        report("splash_click", params);
    }

    private static void report(String event, Map<String, Object> params) {
        // Example: show with {id=7} logs "splash_show {"id":7}".
        GLog.i(TAG, event + " " + JSON.toJSONString(params));
    }
}
