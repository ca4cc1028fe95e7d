/*
 * Tests SSOServiceManager through its ISSOService registration. It checks where the config list
 * comes from, which URLs are intercepted, how ssoLogin adds a ticket, what accountAuth puts in the
 * confirm-screen intent and what logout clears. gsid and signIn are shared with other tests: gsid
 * runs a real authorisation against the local backend, and signIn injects a user holding a given
 * token. tearDown resets the token, the config and the manager's list so later tests see the
 * defaults.
 */
package com.alibaba.jupiter.extension.sso;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.account.IUserManagerService;
import com.alibaba.gov.android.api.account.UserInfo;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.gov.backend.BackendServer;
import com.alibaba.jupiter.extension.R;
import com.alibaba.jupiter.extension.sso.auth.AuthConfirmActivity;
import com.alibaba.jupiter.extension.sso.bean.ConfigItem;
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
public class SSOServiceManagerTest {

    /**
     * The SSO URL prefix; page paths such as 2001/index.html are appended to it.
     */
    static final String MAPI = "https://mapi.zjzwfw.gov.cn/web/mgop/gov-open/zj/";
    static final String ID = "330102199001011234";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ISSOService sso = (ISSOService) ServiceManager.getInstance().getService(ISSOService.class.getName());
    private final List<String> out = new ArrayList<>();
    /**
     * A success records the URL and a failure only its code as text, so one list shows both in
     * call order.
     */
    private final ISSOCallback callback = new ISSOCallback() {
        public void onSuccess(String url) { out.add(url); }
        public void onFail(int code, String msg) { out.add("" + code); }
    };

    /** A token the server issued: a mode 2 authorisation confirmed on the confirm screen. */
    public static String gsid() {
        JSONObject[] data = new JSONObject[1];
        SSOServiceManager.getInstance().accountAuth(ID, "张三", new IAuthCallback() {
            public void onSuccess(JSONObject result) { data[0] = result; }
            public void onFail(int code, String msg) { }
        });
        // Confirms on the screen accountAuth just started; the callback fires only after the
        // server answers, hence the wait.
        Robolectric.buildActivity(AuthConfirmActivity.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()).setup().get().findViewById(R.id.jupiter_auth_btn_confirm).performClick();
        Await.until(() -> data[0] != null);
        return data[0].getString("gsid");
    }

    public static IUserManagerService signIn(String token) {
        IUserManagerService users = (IUserManagerService) ServiceManager.getInstance().getService(IUserManagerService.class.getName());
        UserInfo user = new UserInfo();
        user.setToken(token);
        users.injectUserInfo(user);
        return users;
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start(AppConfig.getString("baseHost"));
    }

    @After
    public void tearDown() {
        sso.setToken(null);
        AppConfig.init(app);
        // Re-running init after restoring the config rebuilds mConfigList from the app's own
        // settings.
        SSOServiceManager.getInstance().init(app);
    }

    private static String first() {
        List<ConfigItem> list = SSOServiceManager.getInstance().mConfigList;
        // Keys a list by its first item's prefix plus appId, or gives an empty key when the list
        // is empty.
        return list.isEmpty() ? "" : list.get(0).urlPrefix + list.get(0).params.getString("appId");
    }

    private String init(String config) {
        // Single quotes become double quotes so configs can be written inline as JSON.
        AppConfig.init(JSON.parseObject(config.replace('\'', '"')));
        SSOServiceManager.getInstance().init(app);
        return first();
    }

    /** useLocalSSOConfig false, local list a.test: waits for the expected first item. */
    private void fetch(String appId, String baseHost, String expected) {
        init("{'appId':'" + appId + "','baseHost':'" + baseHost + "','Jupiter':{'useLocalSSOConfig':false,"
                + "'ssoConfig':[{'urlPrefix':'https://a.test/','params':{'appId':'a'},'checkParamKey':'t'}]}}");
        // Fetching is asynchronous, so this waits for the expected item instead of reading the
        // list once.
        Await.until(() -> first().equals(expected));
    }

    @Test
    public void initTakesLocalListBackupFileOrFetchedOnes() {
        String base = AppConfig.getString("baseHost");
        // With useLocalSSOConfig true the local ssoConfig list is used as given.
        assertEquals("https://a.test/a", init("{'Jupiter':{'useLocalSSOConfig':true,"
                + "'ssoConfig':[{'urlPrefix':'https://a.test/','params':{'appId':'a'},'checkParamKey':'t'}]}}"));
        assertEquals(MAPI + "zlb-android", init("{}")); // no Jupiter entry: the backup file
        // A reachable server supplies a list whose first item is the prefix plus the requested
        // appId; an unreachable one leaves the local list.
        fetch("x", base, MAPI + "x");
        fetch("x", "http://127.0.0.1:1", "https://a.test/a");
        // A local flag with no local list falls back to the backup file.
        assertEquals(MAPI + "zlb-android", init("{'Jupiter':{'useLocalSSOConfig':true}}"));
        fetch("", base, "https://a.test/a"); // the server refuses a request without appId: no list to read
    }

    @Test
    public void shouldInterceptUrlsUnderAPrefixWithoutTheTicket() {
        // Only the ticket parameter stops interception; another host and an empty URL are not
        // intercepted.
        assertTrue(sso.shouldIntercept(MAPI + "2001/index.html?a=1"));
        assertFalse(sso.shouldIntercept(MAPI + "2001/index.html?ticket=ST-1"));
        assertFalse(sso.shouldIntercept("https://other.test/zj/"));
        assertFalse(sso.shouldIntercept(""));
    }

    @Test
    public void ssoLoginPutsTheServersTicketIntoInterceptedUrls() {
        String url = MAPI + "2001/index.html?a=1";
        sso.ssoLogin(url, null, callback);
        // Without a token and with nobody signed in, code 1001 is reported at once, before any
        // request.
        assertEquals("1001", out.get(0));
        String token = gsid();
        sso.ssoLogin("https://other.test/", token, callback);
        // A URL outside the prefixes comes back unchanged without a wait, while an unknown token
        // gets 1003 from the server.
        assertEquals("https://other.test/", out.get(1));
        sso.ssoLogin(url, "unknown", callback);
        Await.until(() -> out.size() == 3);
        assertEquals("1003", out.get(2));
        sso.ssoLogin(url, token, callback);
        Await.until(() -> out.size() == 4);
        // The URL already has a query, so the ticket is appended with &.
        assertTrue(out.get(3), out.get(3).startsWith(url + "&ticket=ST-"));
        signIn(token);
        // With no token passed, the signed-in user's token is used and gives the same URL as
        // before.
        sso.ssoLogin(url, null, callback);
        Await.until(() -> out.size() == 5);
        assertEquals(out.get(3), out.get(4));
    }

    @Test
    public void accountAuthOpensTheConfirmScreen() {
        sso.accountAuth(ID, "张三", null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthConfirmActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2" + ID + "张三", i.getStringExtra("auth_mode") + i.getStringExtra("auth_idcard") + i.getStringExtra("auth_name"));
        // Started from the application context, the intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        sso.accountAuth(ID, "", "pk", null);
        assertEquals("1", shadowOf(app).getNextStartedActivity().getStringExtra("auth_mode"));
        sso.accountAuth(ID, "张三", 2, "pk", null);
        i = shadowOf(app).getNextStartedActivity();
        assertEquals("2pk2", i.getStringExtra("auth_mode") + i.getStringExtra("auth_publickey") + i.getIntExtra("account_type", 0));
        // Once initialised with an activity, the screen is started without the new-task flag, and
        // a null id card gives mode 1.
        SSOServiceManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        sso.accountAuth(null, "张三", 2, null, null);
        i = shadowOf(app).getNextStartedActivity();
        assertEquals("1", i.getStringExtra("auth_mode"));
        assertEquals(0, i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void logoutClearsTokenCookiesAndUser() {
        sso.setToken("t1");
        assertEquals("t1", sso.getToken());
        assertTrue(sso.isLogin());
        CookieManager.getInstance().setCookie(MAPI, "s=1");
        IUserManagerService users = signIn("t1");
        sso.logout();
        assertNull(sso.getToken());
        assertFalse(sso.isLogin());
        // logout also removes the cookies for the SSO prefix and the user manager's user.
        assertNull(CookieManager.getInstance().getCookie(MAPI));
        assertNull(users.getUserInfo());
    }
}
