/*
 * Robolectric tests for DefaultLoginOverrideUrlProvider, which decides whether a page load is
 * taken over for single sign-on. Each test starts the local backend and registers itself on the
 * default EventBus, so LoadUrlEvents for the test page and JupiterEvent codes collect in one
 * ordered list. Tests swap services on the shared ServiceManager to simulate a missing SSO
 * service, a stub login screen or a stubbed /sso/login reply. tearDown puts the originals back.
 */
package com.alibaba.jupiter.extension.provider;

import static com.alibaba.jupiter.extension.sso.SSOServiceManagerTest.gsid;
import static com.alibaba.jupiter.extension.sso.SSOServiceManagerTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.ali.zw.jupiter.message.*;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.gov.android.api.account.*;
import com.alibaba.gov.android.api.login.ILoginService;
import com.alibaba.gov.android.api.network.IZWHttpService;
import com.alibaba.gov.android.api.network.response.ZWResponse;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.gov.backend.BackendServer;
import com.alibaba.jupiter.extension.R;
import com.alibaba.jupiter.extension.sso.*;
import com.alibaba.jupiter.extension.sso.auth.AuthConfirmActivity;
import com.raldetro.app.zlb.testing.Await;
import io.reactivex.Observable;
import java.util.*;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DefaultLoginOverrideUrlProviderTest {
    /**
     * A ticket-less page URL under the SSO prefix, so the provider intercepts it when the SSO
     * service is present; other test classes reuse it.
     */
    public static final String URL = "https://mapi.zjzwfw.gov.cn/web/mgop/gov-open/zj/2001/index.html";
    final ServiceManager sm = ServiceManager.getInstance();
    /**
     * Captured before any test replaces the HTTP service, so tearDown and the stub below can fall
     * back to the real one.
     */
    final IZWHttpService http = (IZWHttpService) sm.getService(IZWHttpService.class.getName());
    final Page page = new Page() {};
    final DefaultLoginOverrideUrlProvider provider = new DefaultLoginOverrideUrlProvider();
    final List<Object> events = new ArrayList<>();
    String script;
    boolean loginOk;

    @Subscribe
    public void on(LoadUrlEvent e) {
        // A load for any other page is stored as null, which would make the list comparisons fail.
        events.add(e.page == page ? e.url : null);
    }

    @Subscribe
    public void on(JupiterEvent e) {
        events.add(e.code);
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start(AppConfig.getString("baseHost"));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // ServiceManager is a process-wide singleton, so each service a test swaps out is restored
        // here before the next test.
        sm.registerService(ISSOService.class.getName(), SSOServiceManager.getInstance());
        sm.registerService(IZWHttpService.class.getName(), http);
        sm.unRegisterService(ILoginService.class.getName());
    }

    @Test
    public void notInterceptedReturnsFalse() {
        assertFalse(provider.shouldOverrideUrlLoading("https://www.example.com/", page));
        assertFalse(provider.shouldOverrideUrlLoading(URL + "?ticket=t", page));
        // With the SSO service unregistered even the prefix URL is let through, and none of the
        // three calls posts an event.
        sm.unRegisterService(ISSOService.class.getName());
        assertFalse(provider.shouldOverrideUrlLoading(URL, page));
        assertTrue(events.isEmpty());
    }

    @Test
    public void interceptedLoadsRedirectAfterSsoLogin() {
        signIn(gsid());
        assertTrue(provider.shouldOverrideUrlLoading(URL, page));
        Await.until(() -> !events.isEmpty());
        assertTrue(((String) events.get(0)).startsWith(URL + "?ticket=ST-"));
    }

    @Test
    public void notLoggedInOrExpiredRunsLogin() {
        sm.registerService(ILoginService.class.getName(), (ILoginService) (c, cb) -> {
            if (loginOk) cb.onSuccess(null); else cb.onError("1", "no");
        });
        loginOk = true;
        // Not signed in: the stub login succeeds and the original URL is loaded. Then the unknown
        // token fails, the stub login reports an error and event code 10010 is posted.
        assertTrue(provider.shouldOverrideUrlLoading(URL, page)); // 1001
        loginOk = false;
        signIn("unknown");
        assertTrue(provider.shouldOverrideUrlLoading(URL, page)); // 1003
        Await.until(() -> events.size() == 2);
        assertEquals(List.of(URL, 10010), events);
    }

    @Test
    public void notAuthorisedRunsAuthOtherCodesLoadUrl() {
        signIn(gsid());
        // Only /sso/login is answered from the script field, which is read at request time, so
        // changing the field changes the next reply; other requests go to the real service.
        sm.registerService(IZWHttpService.class.getName(), (IZWHttpService) api -> api.request().getUrl().endsWith("/sso/login")
                ? Observable.just(new ZWResponse<>(script)) : http.execute(api));
        script = "{\"success\":false,\"code\":1002}";
        assertTrue(provider.shouldOverrideUrlLoading(URL, page));
        // Code 1002 opens the confirm screen. Confirming leads to a load of the URL, refusing
        // posts 10010, and code 500 loads the URL as given.
        answerAuth(true);
        Await.until(() -> !events.isEmpty());
        assertTrue(provider.shouldOverrideUrlLoading(URL, page));
        answerAuth(false);
        script = "{\"success\":false,\"code\":500}";
        assertTrue(provider.shouldOverrideUrlLoading(URL, page));
        assertEquals(List.of(URL, 10010, URL), events);
    }

    /**
     * Builds the activity from the next started intent not yet consumed, which must be the confirm
     * screen, then clicks confirm or cancel.
     */
    public static void answerAuth(boolean confirm) {
        Robolectric.buildActivity(AuthConfirmActivity.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()).setup().get()
                .findViewById(confirm ? R.id.jupiter_auth_btn_confirm : R.id.jupiter_auth_btn_cancel).performClick();
    }
}
