/*
 * Checks that LaunchMainTabTask starts MainTabActivity only while IMainTabService is registered.
 * The test removes that registration for the second run and puts the same object back in finally,
 * so later tests in the process still find it.
 */
package com.alibaba.gov.android.skeleton.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.gov.android.api.tab.IMainTabService;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.gov.android.skeleton.entry.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LaunchMainTabTaskTest {

    @Test
    public void opensMainTabOnlyWithServiceRegistered() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // This first run relies on the registration already being present when the test starts.
        new LaunchMainTabTask().start();
        assertEquals(MainTabActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        String name = IMainTabService.class.getName();
        Object service = ServiceManager.getInstance().getService(name);
        ServiceManager.getInstance().unRegisterService(name);
        try {
            new LaunchMainTabTask().start();
            // With the service missing, start opens nothing and fails no assertion.
            assertNull(app.getNextStartedActivity());
        } finally {
            ServiceManager.getInstance().registerService(name, service);
        }
    }
}
