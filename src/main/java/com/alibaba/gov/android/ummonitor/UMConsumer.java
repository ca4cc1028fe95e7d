/*
 * Passes monitoring data to Umeng analytics as custom events. Each bean's action type becomes the
 * event id, and its device, app, page and timing fields become event attributes; the nested
 * action, business and global property objects are turned into JSON strings first. App-monitor
 * events carry two more attributes, module and modulePoint. A null bean sends nothing.
 */
package com.alibaba.gov.android.ummonitor;

import com.alibaba.fastjson.JSON;
import com.alibaba.gov.android.api.zwmonitor.IMonitorConsumer;
import com.alibaba.gov.android.api.zwmonitor.bean.AppMonitorBean;
import com.alibaba.gov.android.api.zwmonitor.bean.UserOperationBean;
import com.alibaba.gov.android.foundation.ApplicationAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMConsumer implements IMonitorConsumer {

    @Override
    public void onUserOperationData(UserOperationBean bean) {
        if (bean == null) {
            return;
        }

        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put("deviceId", bean.getDeviceId());
        argsMap.put("appVersion", bean.getAppVersion());
        argsMap.put("osVersion", bean.getOsVersion());
        argsMap.put("deviceModel", bean.getDeviceModel());
        argsMap.put("timestamp", bean.getTimestamp());
        // The page id is sent under the key "pageName", so the analytics side sees it by that
        // name.
        argsMap.put("pageName", bean.getPageId());
        argsMap.put("actionInfo", JSON.toJSONString(bean.getActionInfo()));
        argsMap.put("bizInfo", JSON.toJSONString(bean.getBizInfo()));
        argsMap.put("globalProperty", JSON.toJSONString(bean.getGlobalProperty()));

        // The application context is used, so sending does not depend on any activity being alive.
        MobclickAgent.onEventObject(ApplicationAgent.getApplication(), bean.getActionType(), argsMap);
    }

    @Override
    public void onAppMonitorData(AppMonitorBean bean) {
        if (bean == null) {
            return;
        }

        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put("deviceId", bean.getDeviceId());
        argsMap.put("appVersion", bean.getAppVersion());
        argsMap.put("osVersion", bean.getOsVersion());
        argsMap.put("deviceModel", bean.getDeviceModel());
        argsMap.put("timestamp", bean.getTimestamp());
        argsMap.put("module", bean.getModule());
        argsMap.put("modulePoint", bean.getModulePoint());
        // Same attribute names as the user-operation event, so both kinds can be read the same way
        // on the analytics side.
        argsMap.put("pageName", bean.getPageId());
        argsMap.put("actionInfo", JSON.toJSONString(bean.getActionInfo()));
        argsMap.put("bizInfo", JSON.toJSONString(bean.getBizInfo()));
        argsMap.put("globalProperty", JSON.toJSONString(bean.getGlobalProperty()));

        MobclickAgent.onEventObject(ApplicationAgent.getApplication(), bean.getActionType(), argsMap);
    }

}
