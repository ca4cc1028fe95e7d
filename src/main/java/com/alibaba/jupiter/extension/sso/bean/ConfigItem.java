package com.alibaba.jupiter.extension.sso.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * One SSO rule: URLs under urlPrefix get a ticket under checkParamKey; params go to the server.
 */
public class ConfigItem {

    public String urlPrefix;

    public JSONObject params;

    public String checkParamKey;

    @Override
    public String toString() {
        return urlPrefix + " (" + checkParamKey + ")";
    }
}
