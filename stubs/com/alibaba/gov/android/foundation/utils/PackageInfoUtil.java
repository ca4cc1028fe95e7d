package com.alibaba.gov.android.foundation.utils;

import android.content.Context;

import com.alibaba.gov.android.foundation.ApplicationAgent;

/**
 * Stand-in for the gov mobile framework's package helper: reads the running application's package.
 */
public class PackageInfoUtil {

    public static String getPackageName() {
        return ApplicationAgent.getApplication().getPackageName();
    }

    public static String getAppName() {
        Context context = ApplicationAgent.getApplication();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
