/*
 * Reads a whole file from the app's assets and parses it as a fastjson JSONObject, decoding the
 * bytes as UTF-8.
 */
package com.alibaba.jupiter.extension.tool;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.foundation.utils.GLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /**
     * The assets file as JSON; null when it is absent or unreadable.
     */
    public static JSONObject loadAssetJsonFile(Context context, String fileName) {
        // try-with-resources closes the stream on every path. Any error while opening, reading or
        // parsing is logged and turned into null.
        try (InputStream in = context.getAssets().open(fileName)) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            GLog.e("FileUtil", "cannot read " + fileName, e);
            return null;
        }
    }
}
