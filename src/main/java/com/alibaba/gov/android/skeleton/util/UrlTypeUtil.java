package com.alibaba.gov.android.skeleton.util;

import android.net.Uri;

import com.alibaba.gov.android.foundation.utils.GLog;

public class UrlTypeUtil {

    private static final String TAG = "UrlTypeUtil";

    //是否是带_tesseract_参数的URL
    public static boolean isTesseract(String url) {
        try {
            Uri uri = Uri.parse(url);
            // An absent parameter gives false; Android's getBooleanQueryParameter treats "false"
            // or "0" as false and any other value as true, so "?_tesseract_=1" returns true.
            return uri.getBooleanQueryParameter("_tesseract_", false);
        } catch (Exception e) {
            GLog.e(TAG, e.getLocalizedMessage(), e);
        }
        return false;
    }

    // 是否是纯H5的URL
    public static boolean isH5(String url) {
        try {
            return (url.startsWith("http://") || url.startsWith("https://")) && !isTesseract(url);
        } catch (Exception e) {
            GLog.e(TAG, e.getLocalizedMessage(), e);
        }
        return false;
    }

}
