/*
 * Starts MainTabActivity from the application context instead of from an activity.
 */
package com.alibaba.gov.android.skeleton.entry.launch;

import android.content.Context;
import android.content.Intent;

import com.alibaba.gov.android.api.tab.IMainTabService;
import com.alibaba.gov.android.foundation.ApplicationAgent;
import com.alibaba.gov.android.skeleton.entry.activity.MainTabActivity;

/**
 * Opens the main tab page.
 */
public class MainTabServiceImpl implements IMainTabService {

    @Override
    public void openMainPage() {
        Context context = ApplicationAgent.getApplication();
        Intent intent = new Intent(context, MainTabActivity.class);
        // An application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to
        // start an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
