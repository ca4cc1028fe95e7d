package com.alibaba.gov.android.api.zwmonitor;

import com.alibaba.gov.android.api.zwmonitor.bean.AppMonitorBean;
import com.alibaba.gov.android.api.zwmonitor.bean.UserOperationBean;

/**
 * Stand-in for the gov mobile framework's monitor consumer.
 */
public interface IMonitorConsumer {

    void onUserOperationData(UserOperationBean bean);

    void onAppMonitorData(AppMonitorBean bean);
}
