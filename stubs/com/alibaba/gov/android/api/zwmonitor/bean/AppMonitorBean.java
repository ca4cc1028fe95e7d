package com.alibaba.gov.android.api.zwmonitor.bean;

/**
 * Stand-in for the gov mobile framework's app monitor record: a user operation record with the
 * module and its point.
 */
public class AppMonitorBean extends UserOperationBean {

    public String module;
    public String modulePoint;

    public String getModule() {
        return module;
    }

    public String getModulePoint() {
        return modulePoint;
    }
}
