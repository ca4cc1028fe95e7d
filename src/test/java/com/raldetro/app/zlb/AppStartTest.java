/*
 * Launches the app from its splash screen against a local BackendServer. It waits until the
 * countdown label and the picture are shown, then advances the main looper clock until the splash
 * finishes and starts MainTabActivity. That screen is built from the recorded intent and must show
 * three tabs, with "办事" on the second.
 */
package com.raldetro.app.zlb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.gov.android.R;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.gov.android.skeleton.entry.activity.MainTabActivity;
import com.alibaba.gov.backend.BackendServer;
import com.google.android.material.tabs.TabLayout;
import com.raldetro.app.zlb.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsSplashThenMainTabs() throws Exception {
        // The server is started at the configured baseHost before setup() runs the splash's
        // lifecycle.
        BackendServer.start(AppConfig.getString("baseHost"));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        TextView countDown = splash.findViewById(R.id.gov_splash_tv_count_down);
        ImageView picture = splash.findViewById(R.id.gov_splash_iv_picture);
        // Await idles the main looper every 10 ms, for up to ten seconds, until the label is
        // visible and the picture has a drawable; otherwise it fails the test.
        Await.until(() -> countDown.getVisibility() == View.VISIBLE && picture.getDrawable() != null);
        // Only the prefix "跳过 " is checked, so the rest of the label may change as the countdown
        // runs.
        assertTrue(countDown.getText().toString().startsWith("跳过 "));

        // Advancing the paused main looper four seconds runs the delayed work due within that
        // span, and the splash must have finished by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        // The next screen is read from the starts recorded on the application, then rebuilt with
        // that same intent so it sees any extras.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(com.alibaba.gov.android.skeleton.R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        // The tab at index 1 is read through its custom view, the view that holds the tab text.
        TextView secondTab = tabs.getTabAt(1).getCustomView().findViewById(com.alibaba.gov.android.skeleton.R.id.gov_skeleton_tab_text);
        assertEquals("办事", secondTab.getText().toString());
    }
}
