/*
 * Tests AuthConfirmActivity, the screen accountAuth starts so the user can confirm or refuse an
 * authorisation. Each result reaches the IAuthCallback and is also broadcast to the receiver
 * registered through SSOServiceManager, and the tests check that both agree. Success carries the
 * server's data including gsid, while refusal, cancel and back each report code 1002.
 */
package com.alibaba.jupiter.extension.sso.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.gov.backend.BackendServer;
import com.alibaba.jupiter.extension.R;
import com.alibaba.jupiter.extension.sso.IAuthCallback;
import com.alibaba.jupiter.extension.sso.SSOServiceManager;
import com.alibaba.jupiter.extension.sso.SSOServiceManagerTest;
import com.raldetro.app.zlb.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthConfirmActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();
    /**
     * Collects every auth broadcast; it is registered in setUp and removed in tearDown, so
     * receivers from earlier tests do not add entries.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) { broadcasts.add(intent); }
    };
    private final IAuthCallback callback = new IAuthCallback() {
        public void onSuccess(JSONObject result) { results.add(result); }
        // Failures are stored as code:message so one list can be compared directly.
        public void onFail(int code, String msg) { results.add(code + ":" + msg); }
    };

    @Before
    public void setUp() throws Exception {
        BackendServer.start(AppConfig.getString("baseHost"));
        SSOServiceManager.getInstance().registerAuthReceiver(receiver);
    }

    @After
    public void tearDown() {
        SSOServiceManager.getInstance().unregisterAuthReceiver(receiver);
    }

    private AuthConfirmActivity open(String idcard, String name) {
        SSOServiceManager.getInstance().accountAuth(idcard, name, callback);
        // Builds the activity from the intent accountAuth just started, consuming it.
        return Robolectric.buildActivity(AuthConfirmActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private void confirm(String idcard, String name) {
        AuthConfirmActivity activity = open(idcard, name);
        activity.findViewById(R.id.jupiter_auth_btn_confirm).performClick();
        // Waits until the screen is finishing and the broadcasts have caught up with the callback
        // results.
        Await.until(() -> activity.isFinishing() && broadcasts.size() == results.size());
    }

    @Test
    public void confirmReportsTheServersDataAndBroadcastsSuccess() {
        confirm("330102199001011234", "张三");
        JSONObject data = (JSONObject) results.get(0);
        assertEquals(AuthConfirmActivity.ACTION_AUTH_SUCCESS, broadcasts.get(0).getAction());
        // The broadcast carries the same gsid as the callback's data.
        assertEquals(data.getString("gsid"), broadcasts.get(0).getStringExtra("gsid"));
        // mode 1 authorises the signed-in account
        SSOServiceManagerTest.signIn(data.getString("gsid"));
        // With a null id card and name the signed-in account is authorised, giving the same
        // userid.
        confirm(null, null);
        assertEquals(data.getString("userid"), ((JSONObject) results.get(1)).getString("userid"));
    }

    @Test
    public void refusalCancelAndBackReportFailure() {
        confirm(null, null); // nobody signed in
        AuthConfirmActivity cancelled = open("330102199001011234", "张三");
        cancelled.findViewById(R.id.jupiter_auth_btn_cancel).performClick();
        AuthConfirmActivity back = open(null, null);
        back.onBackPressed();
        assertTrue(cancelled.isFinishing() && back.isFinishing());
        Await.until(() -> broadcasts.size() == 3);
        String msg = "1002:" + app.getString(R.string.jupiter_auth_cancelled);
        // Nobody signed in gives the not-logged-in message; cancel and back give the cancelled
        // string, all with code 1002.
        assertEquals(List.of("1002:未授权：账号未登录", msg, msg), results);
        for (Intent intent : broadcasts) {
            // Every broadcast is a failure with code 1002.
            assertEquals(AuthConfirmActivity.ACTION_AUTH_FAILURE, intent.getAction());
            assertEquals(1002, intent.getIntExtra("code", 0));
        }
    }
}
