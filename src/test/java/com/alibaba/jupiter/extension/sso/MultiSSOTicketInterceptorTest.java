/*
 * Tests MultiSSOTicketInterceptor.intercept, which hands a rewritten URL to a callback, possibly
 * later on another thread. A server ticketId is put into URLs under the SSO prefix. Other URLs
 * come back unchanged, and so does any URL whose request fails.
 */
package com.alibaba.jupiter.extension.sso;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.gov.backend.BackendServer;
import com.raldetro.app.zlb.testing.Await;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiSSOTicketInterceptorTest {

    private static final String URL = SSOServiceManagerTest.MAPI + "2001/index.html";
    private final List<String> out = new ArrayList<>();

    @After
    public void tearDown() {
        // Restores the application config after a test replaced baseHost with an unreachable one.
        AppConfig.init(RuntimeEnvironment.getApplication());
    }

    private String intercept(String url, String token) {
        // Remembers the output count and waits for one more entry, so each call returns its own
        // result even though the callback may run later.
        int n = out.size();
        MultiSSOTicketInterceptor.intercept(url, token, out::add);
        Await.until(() -> out.size() > n);
        return out.get(n);
    }

    @Test
    public void putsTheServersTicketIdFirst() throws Exception {
        BackendServer.start(AppConfig.getString("baseHost"));
        String token = SSOServiceManagerTest.gsid();
        String first = intercept(URL + "?a=1&b=2", token);
        // With no ticketId present, the new one comes first in the query: ?a=1&b=2 becomes
        // ?ticketId=TK-...&a=1&b=2.
        assertTrue(first, first.matches(".*/2001/index\\.html\\?ticketId=TK-\\w+&a=1&b=2"));
        String ticket = first.replaceAll(".*ticketId=(\\w+-\\w+).*", "$1");
        // An existing ticketId is replaced where it stands, keeping the order a, ticketId, b.
        assertEquals(URL + "?a=1&ticketId=" + ticket + "&b=2", intercept(URL + "?a=1&ticketId=old&b=2", token));
        // Another host, and the bare prefix with no page, come back unchanged.
        assertEquals("https://other.test/web/mgop/gov-open/zj/2001/", intercept("https://other.test/web/mgop/gov-open/zj/2001/", token));
        assertEquals(SSOServiceManagerTest.MAPI, intercept(SSOServiceManagerTest.MAPI, token));
    }

    @Test
    public void failedRequestsGiveTheOriginalUrl() throws Exception {
        BackendServer.start(AppConfig.getString("baseHost"));
        assertEquals(URL + "?a=1", intercept(URL + "?a=1", "unknown"));
        JSONObject config = new JSONObject();
        // Port 1 on the local host is used so that the request cannot reach a server.
        config.put("baseHost", "http://127.0.0.1:1");
        AppConfig.init(config);
        assertEquals(URL + "?a=1", intercept(URL + "?a=1", "unknown"));
    }
}
