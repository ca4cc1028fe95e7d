/*
 * Tests the permission service that ServiceManager returns under IPermissionService's class name.
 * A request opens MyPermissionActivity, which shows the static permissionMessage, asks the system
 * and reports the answer through the callback. A settings page request goes through the library's
 * PermissionActivity back to its listener. Every callback appends to one log, so a single string
 * comparison at the end checks the order and the number of reports.
 */
package com.raldetro.zlb.moudlezlb;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.alibaba.gov.android.api.privacy.IPermissionCallback;
import com.alibaba.gov.android.api.privacy.IPermissionOpenListener;
import com.alibaba.gov.android.api.privacy.IPermissionService;
import com.alibaba.gov.android.privacy.service.permission.PermissionActivity;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.raldetro.app.zlb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MyPermissionServiceTest {

    /**
     * JUnit builds a new instance for each test, so each test starts with an empty log and its own
     * host activity.
     */
    private final StringBuilder log = new StringBuilder();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final IPermissionService service =
            (IPermissionService) ServiceManager.getInstance().getService(IPermissionService.class.getName());

    @After
    public void tearDown() {
        // permissionMessage is static and outlives the test, so it is reset to keep one test's
        // text out of the next.
        MyPermissionActivity.permissionMessage = "";
    }

    private Activity request(String... permissions) {
        // Earlier starts are cleared so that started() sees only the screen this request opened.
        shadowOf(host).clearNextStartedActivities();
        service.requestPermissions(host, permissions, new IPermissionCallback() {
            public void onPermissionGranted() { log.append("granted;"); }
            public void shouldShowRational(String p) { log.append("rational ").append(p).append(';'); }
            public void onPermissionReject(String p) { log.append("reject ").append(p).append(';'); }
        });
        // This is null when the service started nothing, as when every permission is already
        // granted.
        return started(MyPermissionActivity.class);
    }

    private <T extends Activity> T started(Class<T> screen) {
        Intent next = shadowOf(host).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // The intent must name the expected screen before that screen is built with the intent.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void answer(Activity screen, int... results) {
        // The results are sent back with the request code and permissions of the screen's last
        // request, so they match what it asked.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // Each answer must close the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void requestShowsCameraTextThenReportsTheAnswerOrGrantedAtOnce() {
        MyPermissionActivity.permissionMessage = "用于扫码";
        // Granting both permissions adds "granted;" to the log.
        Activity screen = request(CAMERA, RECORD_AUDIO);
        assertEquals("用于扫码", ((TextView) screen.findViewById(R.id.textView)).getText().toString());
        answer(screen, PERMISSION_GRANTED, PERMISSION_GRANTED);
        // permissionMessage is still set here, yet a request without CAMERA is expected to show an
        // empty text.
        screen = request(RECORD_AUDIO);
        assertEquals("", ((TextView) screen.findViewById(R.id.textView)).getText().toString());
        // A denial with the rationale flag set reports "rational" for RECORD_AUDIO.
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        answer(screen, PERMISSION_DENIED);
        // Both are denied. The rationale flag of RECORD_AUDIO is still set, yet the only report
        // expected is "reject" for CAMERA.
        answer(request(CAMERA, RECORD_AUDIO), PERMISSION_DENIED, PERMISSION_DENIED);
        // An interrupted request answers with empty arrays: nothing is reported.
        screen = request(RECORD_AUDIO);
        // Empty arrays stand for an interrupted request. The screen still closes, but nothing is
        // added to the log.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertTrue(screen.isFinishing());

        shadowOf(host.getApplication()).grantPermissions(CAMERA);
        // With CAMERA already granted, no screen opens and "granted;" is reported at once.
        assertNull(request(CAMERA));
        assertEquals("granted;rational " + RECORD_AUDIO + ";reject " + CAMERA + ";granted;", log.toString());
    }

    @Test
    public void settingPagesReachTheirListenersThroughLibraryActivity() {
        LocationManager location = host.getSystemService(LocationManager.class);
        // Location is off when the settings page opens and is turned on before the return, so the
        // listener is expected to report opened, not rejected.
        shadowOf(location).setLocationEnabled(false);
        service.openPermissionBySettingPage(host, Settings.ACTION_LOCATION_SOURCE_SETTINGS, new IPermissionOpenListener() {
            public void onPermissionOpened() { log.append("opened;"); }
            public void onPermissionReject() { log.append("not opened;"); }
        });
        shadowOf(location).setLocationEnabled(true);
        returnFromSettings();
        // The detail page listener is expected to report "closed;" when the page returns.
        service.openSettingDetailPage(host, () -> log.append("closed;"));
        returnFromSettings();
        assertEquals("opened;closed;", log.toString());
    }

    private void returnFromSettings() {
        // The host starts PermissionActivity, which in turn opens the settings page for a result.
        // That result is handed back to it with RESULT_OK and the intent it sent, which is what
        // calls its listener.
        PermissionActivity page = started(PermissionActivity.class);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }
}
