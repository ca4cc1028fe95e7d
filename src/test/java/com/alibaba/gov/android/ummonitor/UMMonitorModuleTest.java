/*
 * Checks the UM monitor module from two sides. Its lazy load must register a UMConsumer under key
 * "3" with the IZWMonitor found in ServiceManager. That consumer must turn user-operation and
 * app-monitor beans into MobclickAgent events, which the test reads from the "MobclickAgent" log
 * tag. tearDown removes the fake monitor after each test.
 */
package com.alibaba.gov.android.ummonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.gov.android.api.zwmonitor.IMonitorConsumer;
import com.alibaba.gov.android.api.zwmonitor.IZWMonitor;
import com.alibaba.gov.android.api.zwmonitor.bean.AppMonitorBean;
import com.alibaba.gov.android.api.zwmonitor.bean.UserOperationBean;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UMMonitorModuleTest {

    /** The host's monitor keeps what it is given. */
    private final Map<String, IMonitorConsumer> consumers = new HashMap<>();

    @After
    public void tearDown() {
        ServiceManager.getInstance().unRegisterService(IZWMonitor.class.getName());
    }

    private IMonitorConsumer loadWithMonitor() {
        // IZWMonitor's one method takes a key and a consumer, so consumers::put serves as a
        // monitor that records them.
        ServiceManager.getInstance().registerService(IZWMonitor.class.getName(), (IZWMonitor) consumers::put);
        new UMMonitorModule().loadModuleLazy();
        return consumers.get("3");
    }

    @Test
    public void loadModuleLazyRegistersUmConsumerWithTheMonitor() {
        // A lazy load with no monitor registered must not fail. The second load, inside
        // loadWithMonitor, is the one that registers the consumer.
        new UMMonitorModule().loadModuleLazy();
        assertTrue(loadWithMonitor() instanceof UMConsumer);
    }

    @Test
    public void beansReachMobclickAgent() throws Exception {
        IMonitorConsumer consumer = loadWithMonitor();
        UserOperationBean operation = new UserOperationBean();
        operation.actionType = "click";
        operation.pageId = "home";
        operation.actionInfo = Collections.<String, Object>singletonMap("button", "search");
        // The null beans passed below produce no event, which is why exactly two log entries are
        // expected.
        consumer.onUserOperationData(operation);
        AppMonitorBean monitor = new AppMonitorBean();
        monitor.actionType = "launch";
        monitor.module = "skeleton";
        monitor.modulePoint = "start";
        consumer.onAppMonitorData(monitor);
        consumer.onUserOperationData(null);
        consumer.onAppMonitorData(null);

        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("MobclickAgent");
        assertEquals(2, events.size());
        JSONObject first = event(events.get(0).msg, "click");
        // pageId is sent as "pageName", and the actionInfo map arrives as its JSON text.
        assertEquals("home", first.get("pageName"));
        assertEquals("{\"button\":\"search\"}", first.get("actionInfo"));
        JSONObject second = event(events.get(1).msg, "launch");
        assertEquals("skeleton", second.get("module"));
        assertEquals("start", second.get("modulePoint"));
    }

    /**
     * Splits on the first two spaces: part 1 must be the event name, and part 2 is the attribute
     * JSON, which may itself contain spaces.
     */
    private static JSONObject event(String msg, String name) throws Exception {
        String[] parts = msg.split(" ", 3);
        assertEquals(name, parts[1]);
        return new JSONObject(parts[2]);
    }
}
