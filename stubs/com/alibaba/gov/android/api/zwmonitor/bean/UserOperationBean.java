package com.alibaba.gov.android.api.zwmonitor.bean;

import java.util.Map;

/**
 * Stand-in for the gov mobile framework's user operation record (public fields, read by getters).
 */
public class UserOperationBean {

    public String actionType;
    public String deviceId;
    public String appVersion;
    public String osVersion;
    public String deviceModel;
    public long timestamp;
    public String pageId;
    public Map<String, Object> actionInfo;
    public Map<String, Object> bizInfo;
    public Map<String, Object> globalProperty;

    public String getActionType() {
        return actionType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPageId() {
        return pageId;
    }

    public Map<String, Object> getActionInfo() {
        return actionInfo;
    }

    public Map<String, Object> getBizInfo() {
        return bizInfo;
    }

    public Map<String, Object> getGlobalProperty() {
        return globalProperty;
    }
}
