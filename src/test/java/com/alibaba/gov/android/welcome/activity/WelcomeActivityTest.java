/*
 * Runs SplashActivity against a local BackendServer started at the configured baseHost. The splash
 * comes from the dynamic resource service first, then from the splashPage config value, and
 * otherwise from the network. Results are read from logs: "SplashEvent" lines for show, skip and
 * click, and one "TaskDispatch" line for each next page. The main looper's clock is advanced by
 * hand so countdown timings can be checked to within 100 ms. Several tests wait with Await.until
 * for a network answer to arrive before they advance time.
 */
package com.alibaba.gov.android.welcome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.R;
import com.alibaba.gov.android.api.dynamicres.IDynamicResourceService;
import com.alibaba.gov.android.api.network.IZWHttpService;
import com.alibaba.gov.android.api.network.response.ZWResponse;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.gov.android.skeleton.entry.activity.MainTabActivity;
import com.alibaba.gov.backend.BackendServer;
import com.raldetro.app.zlb.SplashActivity;
import com.raldetro.app.zlb.testing.Await;

import io.reactivex.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static final String DYNAMIC = IDynamicResourceService.class.getName();
    private static final String HTTP = IZWHttpService.class.getName();
    private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());
    private String mBase;

    /**
     * Every test shares one backend at the configured host. A case that points baseHost elsewhere
     * changes only AppConfig, not the server.
     */
    @Before
    public void setUp() throws Exception {
        mBase = AppConfig.getString("baseHost");
        BackendServer.start(mBase);
    }

    /**
     * Only the dynamic source is removed, so the next splash falls back to config or the network.
     */
    @After
    public void tearDown() {
        ServiceManager.getInstance().unRegisterService(DYNAMIC);
    }

    /**
     * Re-reads the bundled app_config.json, changes one key and re-initialises AppConfig, so each
     * call drops the previous call's change.
     */
    private static void config(String key, Object value) throws Exception {
        JSONObject config = JSON.parseObject(RuntimeEnvironment.getApplication().getAssets().open("app_config.json"), JSONObject.class);
        config.put(key, value);
        AppConfig.init(config);
    }

    /** A splash without action URL. */
    private JSONObject splash(boolean img, int times) {
        JSONObject splash = new JSONObject();
        splash.put("img", img ? mBase + "/static/splash.png" : null);
        splash.put("times", times);
        return splash;
    }

    /**
     * The fake service ignores the coordinate and always returns the same answer.
     */
    private static void dynamic(JSONObject splash) {
        JSONObject answer = new JSONObject();
        answer.put("splash_screen", splash);
        ServiceManager.getInstance().registerService(DYNAMIC, (IDynamicResourceService) coordinate -> answer);
    }

    private static int events(String event) {
        return (int) ShadowLog.getLogsForTag("SplashEvent").stream().filter(l -> l.msg.startsWith(event)).count();
    }

    /** Each next page asks the app's task dispatcher, which logs it. */
    private static int nextPages() {
        return ShadowLog.getLogsForTag("TaskDispatch").size();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next page comes when about millis have passed, not before. */
    private static void assertNextPageAfter(long millis, int before) {
        idle(millis - 100);
        assertEquals(before, nextPages());
        idle(200);
        assertEquals(before + 1, nextPages());
    }

    private static TextView label(SplashActivity splash) {
        return splash.findViewById(R.id.gov_splash_tv_count_down);
    }

    /**
     * The splash's next page goes through the task dispatcher to LaunchMainTabTask, which starts
     * MainTabActivity.
     */
    private void assertMainTabOpened() {
        assertEquals(MainTabActivity.class.getName(), mApp.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sourcesInOrderWithImageCountDown() throws Exception {
        config("splashPage", splash(true, 2));
        dynamic(splash(true, 0));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 0 means 3 s; the label shows the whole seconds left
        assertEquals("跳过 2", label(splash).getText().toString());
        // The 3 s countdown leads to exactly one next page, and five more seconds add none.
        assertNextPageAfter(3000, 0);
        assertMainTabOpened();
        idle(5000);
        assertEquals(1, nextPages());

        // Without the dynamic source, the config splash with times 2 shows 1 at once and 0 after a
        // second, then moves on after two seconds in all. No splash_show is logged, since no
        // network request is made.
        ServiceManager.getInstance().unRegisterService(DYNAMIC);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("跳过 1", label(splash).getText().toString());
        idle(1000);
        assertEquals("跳过 0", label(splash).getText().toString());
        assertNextPageAfter(1000, 1);
        assertEquals(0, events("splash_show"));
    }

    @Test
    public void noImageFailedOrUnreadableAnswerHidesLabelAndGoesOnAfterOneSecond() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket yields a port that refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Object[][] cases = {{"splashPage", splash(false, 5)},
                {"baseHost", "http://127.0.0.1:" + closedPort},
                // the picture's address: the answer is PNG bytes, not JSON
                {"baseHost", mBase + "/static/splash.png?"},
                {"appId", ""}}; // refused: {"success":false}
        for (int i = 0; i < cases.length; i++) {
            config((String) cases[i][0], cases[i][1]);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            int shows = i; // the network answers
            // Waits for the background answer before advancing time. Every case hides the label
            // and moves on after one second.
            Await.until(() -> events("splash_show") == shows);
            assertEquals(View.GONE, label(splash).getVisibility());
            assertNextPageAfter(1000, i);
        }
    }

    @Test
    public void tappingLabelSkipsOnceAfterShowEvent() {
        // The default network splash shows the label and logs a show event that carries the
        // splash-zlb-android id.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Await.until(() -> 1 == events("splash_show"));
        assertEquals(View.VISIBLE, label(splash).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("SplashEvent").get(0).msg.contains("splash-zlb-android"));
        // Tapping skips at once with one splash_skip. A second tap and the rest of the countdown
        // add no second next page.
        label(splash).performClick();
        assertEquals(1, events("splash_skip"));
        assertMainTabOpened();
        label(splash).performClick();
        idle(5000);
        assertEquals(1, nextPages());
    }

    @Test
    public void tappingImageOpensActionUrlOnlyWhenGiven() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Await.until(() -> 1 == events("splash_show"));
        // When the image has an action URL, a click logs splash_click, opens the URL with
        // ACTION_VIEW, moves on to the main tab and finishes.
        splash.findViewById(R.id.gov_splash_iv_picture).performClick();
        assertEquals(1, events("splash_click"));
        Intent view = mApp.getNextStartedActivity(); // the last started comes first
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(mBase + "/activity/zlb-android", view.getDataString());
        assertMainTabOpened();
        assertTrue(splash.isFinishing());
        idle(5000);
        assertEquals(1, nextPages());

        config("splashPage", splash(true, 3));
        // With no action URL, a click is still logged, but nothing starts and the activity does
        // not finish.
        SplashActivity plain = Robolectric.buildActivity(SplashActivity.class).setup().get();
        plain.findViewById(R.id.gov_splash_iv_picture).performClick();
        assertEquals(2, events("splash_click"));
        assertEquals(1, nextPages());
        assertNull(mApp.getNextStartedActivity());
        assertFalse(plain.isFinishing());
    }

    @Test
    public void answerWithoutDataGoesOnAfterOneSecondAlsoAfterStopBeforeItEnds() {
        // An answer that has success but no data gives no splash: the label stays hidden and the
        // one-second wait applies.
        ServiceManager.getInstance().registerService(HTTP,
                (IZWHttpService) api -> Observable.<ZWResponse<?>>just(new ZWResponse<>("{\"success\":true}")));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(View.GONE, label(controller.get()).getVisibility());
        idle(500);
        // Stopping halfway cancels the wait, and resuming starts a full second again.
        controller.pause().stop();
        idle(5000);
        assertEquals(0, nextPages());
        controller.restart().resume();
        assertNextPageAfter(1000, 0);
    }

    @Test
    public void stopCancelsCountDownResumeRestartsItBroughtToFrontFinishes() {
        // A dynamic splash without an image waits one second even with times 0; stopping cancels
        // that wait and resuming restarts it.
        dynamic(splash(false, 0));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.pause().stop();
        idle(5000);
        assertEquals(0, nextPages());
        controller.restart().resume();
        assertNextPageAfter(1000, 0);

        // Brought to the front it finishes at once: no request, no countdown, no next page.
        int[] requests = {0};
        // Wraps the current HTTP service to count requests while passing each one through.
        IZWHttpService http = (IZWHttpService) ServiceManager.getInstance().getService(HTTP);
        ServiceManager.getInstance().registerService(HTTP, (IZWHttpService) api -> {
            requests[0]++;
            return http.execute(api);
        });
        Intent front = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT makes create finish at once, both with and without a
        // dynamic source. No request is sent, and the next-page count stays at the one from the
        // first part.
        assertTrue(Robolectric.buildActivity(SplashActivity.class, front).create().get().isFinishing());
        ServiceManager.getInstance().unRegisterService(DYNAMIC);
        assertTrue(Robolectric.buildActivity(SplashActivity.class, front).create().get().isFinishing());
        idle(5000);
        assertEquals(0, requests[0]);
        assertEquals(1, nextPages());
    }
}
