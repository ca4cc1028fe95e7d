package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK: it logs each event it is given.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i(TAG, "onEventObject " + eventId + " " + JSON.toJSONString(map));
    }
}
