package com.alibaba.gov.android.common.config;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the gov mobile framework's app configuration: the JSON asset app_config.json.
 */
public class AppConfig {

    private static final String CONFIG_FILE = "app_config.json";

    private static JSONObject sConfig = new JSONObject();

    public static void init(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            init(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
        }
    }

    public static void init(JSONObject config) {
        sConfig = config;
    }

    public static Object getConfig(String key) {
        return sConfig.get(key);
    }

    public static String getString(String key) {
        return sConfig.getString(key);
    }
}
