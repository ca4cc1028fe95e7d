package com.raldetro.app.zlb;

import com.alibaba.gov.android.api.task.ITaskDispatchService;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.gov.android.welcome.activity.WelcomeActivity;

/**
 * The launcher: the splash page, then the next start-up task (the main tab page).
 */
public class SplashActivity extends WelcomeActivity {

    @Override
    protected void goToNextPage() {
        ITaskDispatchService taskDispatchService = (ITaskDispatchService) ServiceManager.getInstance().getService(ITaskDispatchService.class.getName());
        if (null != taskDispatchService) {
            taskDispatchService.startNextTask();
        }
        finish();
    }
}
