package com.alibaba.jupiter.extension.provider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import com.ali.zw.jupiter.message.LoadUrlEvent;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.gov.backend.BackendServer;
import com.alibaba.jupiter.extension.sso.*;
import com.raldetro.app.zlb.testing.Await;
import java.util.*;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MultiportAccountAuthProviderTest {
    static final String URL = DefaultLoginOverrideUrlProviderTest.URL;
    /**
     * A host in the zjzwfw.gov.cn domain, used for the cookie cases; overriding returns false for
     * it here.
     */
    static final String ZJ = "https://www.zjzwfw.gov.cn/a";
    final SSOServiceManager sso = SSOServiceManager.getInstance();
    final CookieManager cookies = CookieManager.getInstance();
    final Page page = new Page() {};
    final MultiportAccountAuthProvider provider = new MultiportAccountAuthProvider();
    final List<String> events = new ArrayList<>();

    @Subscribe
    public void on(LoadUrlEvent e) {
        events.add(e.page == page ? e.url : null);
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start(AppConfig.getString("baseHost"));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ServiceManager.getInstance().registerService(ISSOService.class.getName(), sso);
        sso.setToken(null);
        sso.registerAccountProvider(null);
        cookies.removeAllCookies(null);
    }

    @Test
    public void writesCookiesOnlyForZjzwfwHostsWithSsoService() {
        sso.setToken("t1");
        ServiceManager.getInstance().unRegisterService(ISSOService.class.getName());
        // Without the SSO service no cookie is written even though a token exists, and a host that
        // only starts with the domain name gets none either.
        assertFalse(provider.shouldOverrideUrlLoading(ZJ, page));
        assertFalse(cookies.hasCookies());
        ServiceManager.getInstance().registerService(ISSOService.class.getName(), sso);
        assertFalse(provider.shouldOverrideUrlLoading("https://zjzwfw.gov.cn.example.com/", page));
        assertFalse(cookies.hasCookies());
        assertFalse(provider.shouldOverrideUrlLoading(ZJ, page));
        // CookieManager joins cookies with a semicolon and a space, so spaces are stripped before
        // comparing.
        assertEquals("C_zj_gsid=t1;C_zj_platform=h5;C_zj_accountType=person", cookies.getCookie(ZJ).replace(" ", ""));
        // An account provider of type 2 switches the account type cookie at the end of the list to
        // legal.
        account(sso, 2);
        provider.shouldOverrideUrlLoading(ZJ, page);
        assertTrue(cookies.getCookie(ZJ).endsWith("legal"));
    }

    @Test
    public void interceptedAuthorisesThenLogsIn() {
        account(sso, 2);
        assertTrue(provider.shouldOverrideUrlLoading(URL, page));
        // Refusing the first authorisation leaves the token unset.
        DefaultLoginOverrideUrlProviderTest.answerAuth(false);
        assertNull(sso.getToken());
        assertTrue(provider.shouldOverrideUrlLoading(URL, page));
        // peek leaves the intent in place so answerAuth can still open it; the extras carry the
        // provider's id card, name and account type.
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("3301 张三 2", auth.getStringExtra("auth_idcard") + " " + auth.getStringExtra("auth_name")
                + " " + auth.getIntExtra("account_type", 0));
        DefaultLoginOverrideUrlProviderTest.answerAuth(true);
        Await.until(() -> !events.isEmpty());
        // After confirming, the token is set and exactly one load is posted, with a server ticket
        // added to the URL.
        assertNotNull(sso.getToken());
        assertTrue(events.get(0).startsWith(URL + "?ticket=ST-"));
        assertEquals(1, events.size());
    }

    /**
     * Registers a provider with fixed id card, name and public key and the given account type;
     * tearDown clears it with null.
     */
    public static void account(SSOServiceManager sso, int type) {
        sso.registerAccountProvider(new ISSOAccountProvider() {
            public int getAccountType() { return type; }
            public String getUserName() { return "张三"; }
            public String getIdCard() { return "3301"; }
            public String getPublicKey() { return "pk"; }
        });
    }
}
