package com.alibaba.gov.android.foundation.utils;

import android.util.Log;

/**
 * Stand-in for the gov mobile framework's logger: writes to the Android log.
 */
public class GLog {

    private static final String TAG = "GLog";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
