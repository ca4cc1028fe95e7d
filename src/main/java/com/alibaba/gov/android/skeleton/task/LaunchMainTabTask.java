/*
 * A startup task that looks up IMainTabService on the service bus and asks it to open the main
 * page; when no such service is registered, starting the task does nothing.
 */
package com.alibaba.gov.android.skeleton.task;

import com.alibaba.gov.android.api.tab.IMainTabService;
import com.alibaba.gov.android.api.task.ITask;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;

public class LaunchMainTabTask implements ITask {
    @Override
    public void start() {
        IMainTabService tabService = (IMainTabService) ServiceManager.getInstance().getService(IMainTabService.class.getName());
        if (null != tabService) {
            tabService.openMainPage();
        }
    }

    @Override
    public String taskName() {
        return "启动主Tab页面";
    }
}
