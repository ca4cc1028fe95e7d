/*
 * Robolectric tests for LegalAppPreInterceptor, which works on a bundle holding a url and a login
 * flag before a page is opened. A stub IJupiterService records each URL it is asked to start. The
 * test drives the confirm screen with answerAuth and checks when authorisation is asked for, which
 * user info is stored afterwards and which URL is started.
 */
package com.alibaba.jupiter.extension.provider.preinterceptor;

import static com.alibaba.jupiter.extension.provider.DefaultLoginOverrideUrlProviderTest.URL;
import static com.alibaba.jupiter.extension.provider.DefaultLoginOverrideUrlProviderTest.answerAuth;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import com.alibaba.gov.android.api.account.*;
import com.alibaba.gov.android.api.jupiter.IJupiterService;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.gov.android.foundation.manager.ActivityManager;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.gov.backend.BackendServer;
import com.alibaba.jupiter.extension.provider.MultiportAccountAuthProviderTest;
import com.alibaba.jupiter.extension.sso.SSOServiceManager;
import com.raldetro.app.zlb.testing.Await;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LegalAppPreInterceptorTest {
    final SSOServiceManager sso = SSOServiceManager.getInstance();
    final ServiceManager sm = ServiceManager.getInstance();
    final LegalAppPreInterceptor interceptor = new LegalAppPreInterceptor();
    final List<String> started = new ArrayList<>();

    @After
    public void tearDown() {
        sm.unRegisterService(IJupiterService.class.getName());
        sso.setToken(null);
        sso.registerAccountProvider(null);
    }

    @Test
    public void withoutAccountProviderDoesNotIntercept() {
        // With no account provider registered nothing is intercepted, and no backend is needed.
        assertFalse(interceptor.intercept(bundle(false)));
    }

    @Test
    public void authorisesThenStartsTicketUrl() throws Exception {
        BackendServer.start(AppConfig.getString("baseHost"));
        // A start counts only if it comes from the current activity and its bundle carries login
        // true, although the test passes false, so the interceptor must set it; anything else
        // records null.
        sm.registerService(IJupiterService.class.getName(), (IJupiterService) (a, url, b) -> started.add(
                a == ActivityManager.getInstance().getCurrentActivity() && a != null && b.getBoolean("login") ? url : null));
        MultiportAccountAuthProviderTest.account(sso, 2);
        assertTrue(interceptor.intercept(bundle(false)));
        answerAuth(true);
        Await.until(() -> !started.isEmpty());
        String token = sso.getToken();
        // The confirmed authorisation signs in a user whose token and psid both equal the SSO
        // token and whose type is the account type 2.
        UserInfo user = ((IUserManagerService) sm.getService(IUserManagerService.class.getName())).getUserInfo();
        assertTrue(user.getUserId().startsWith("U"));
        assertEquals(List.of(token, token, 2), List.of(user.getToken(), user.getPsid(), user.getUserType()));
        assertTrue(started.get(0).startsWith(URL + "?ticketId=TK-"));

        // signed in with the same account type: only the ticket is added
        assertFalse(interceptor.intercept(bundle(true)));
        assertTrue(interceptor.intercept(bundle(false)));
        Await.until(() -> started.size() == 2);
        assertEquals(started.get(0), started.get(1));
        // No confirm screen was started for the repeat, and the second start got exactly the first
        // URL.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // another account type is authorised anew, also after a refused switch
        MultiportAccountAuthProviderTest.account(sso, 1);
        assertTrue(interceptor.intercept(bundle(true)));
        answerAuth(false);
        assertTrue(interceptor.intercept(bundle(true)));
        // answerAuth consumed the first confirm intent, so a non-null next one shows that a new
        // screen was opened.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Builds the interceptor's input from the test URL and the login flag.
     */
    static Bundle bundle(boolean login) {
        Bundle bundle = new Bundle();
        bundle.putString("url", URL);
        bundle.putBoolean("login", login);
        return bundle;
    }
}
