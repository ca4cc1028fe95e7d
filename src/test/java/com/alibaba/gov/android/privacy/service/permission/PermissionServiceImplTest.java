/*
 * Exercises the permission service that PrivacyModule registers, driving the PermissionActivity it
 * launches through Robolectric. The test class itself implements all three callback interfaces,
 * and every callback appends a tag to calls. Each test then compares the whole list, which checks
 * which callbacks fired, how often and in what order. The runtime-permission path answers through
 * onRequestPermissionsResult. The settings-page path answers when the activity gets a result back
 * from a system settings screen.
 */
package com.alibaba.gov.android.privacy.service.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.alibaba.gov.android.api.privacy.IPermissionCallback;
import com.alibaba.gov.android.api.privacy.IPermissionOpenListener;
import com.alibaba.gov.android.api.privacy.IPermissionService;
import com.alibaba.gov.android.api.privacy.ISettingDetailOpenListener;
import com.alibaba.gov.android.privacy.module.PrivacyModule;
import com.alibaba.gov.android.privacy.service.permission.helper.PrivacyServiceHelper;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionServiceImplTest implements IPermissionCallback, IPermissionOpenListener, ISettingDetailOpenListener {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private IPermissionService service;
    private Activity host;

    @Before
    public void loadModule() {
        // Loaded again before each test so the lookup below finds PrivacyModule's implementation
        // rather than whatever an earlier test left under that key.
        new PrivacyModule().loadModule();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        service = (IPermissionService) ServiceManager.getInstance().getService(IPermissionService.class.getName());
    }

    /**
     * Builds the intent that the application recorded as started into a running
     * PermissionActivity; this uses up that intent, so each call must follow exactly one launch.
     */
    private PermissionActivity started() {
        return Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void runtimePermissionsAreAskedInPermissionActivity() {
        String[] perms = {CAMERA, RECORD_AUDIO};
        // Per round i, CAMERA is always granted. When i is 0, RECORD_AUDIO is granted too and the
        // result is "granted". When i is 1, RECORD_AUDIO is denied and the rationale flag is on,
        // so the result is "rational RECORD_AUDIO". When i is 2, RECORD_AUDIO is denied with no
        // rationale, so it is rejected.
        String[] expected = {"granted", "rational " + RECORD_AUDIO, "reject " + RECORD_AUDIO};
        for (int i = 0; i < 3; i++) {
            calls.clear();
            service.requestPermissions(host, perms, this);
            PermissionActivity activity = started();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(perms, request.requestedPermissions);
            // The rationale flag is set after the request but before the result, so the activity
            // reads it while handling the answer.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, i == 1);
            activity.onRequestPermissionsResult(request.requestCode, perms,
                    new int[]{PERMISSION_GRANTED, i == 0 ? PERMISSION_GRANTED : PERMISSION_DENIED});
            assertEquals(List.of(expected[i]), calls);
            // Whatever the outcome, the activity finishes after reporting.
            assertTrue(activity.isFinishing());
        }
        // An interrupted request answers with empty arrays: nothing is reported.
        calls.clear();
        service.requestPermissions(host, perms, this);
        PermissionActivity activity = started();
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(List.of(), calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedAnswersAtOnceAndEmptyListOnlyLogs() {
        // With CAMERA already granted, the service answers onPermissionGranted directly without
        // launching PermissionActivity. The empty array only logs "permission is empty" under the
        // PermissionActivity class-name tag. The two calls together therefore leave a single
        // "granted" and no started activity.
        shadowOf(app).grantPermissions(CAMERA);
        service.requestPermissions(host, new String[]{CAMERA}, this);
        service.requestPermissions(host, new String[0], this);
        assertEquals(List.of("granted"), calls);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("permission is empty", ShadowLog.getLogsForTag(PermissionActivity.class.getName()).get(0).msg);
    }

    @Test
    public void settingsPagesOpenWithTheirRequestCodesAndReportTheResult() {
        ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
        // Already on, and no runtime request came before: the listener hears at once, no screen.
        PrivacyServiceHelper.sPermissionCallback = null;
        location.setLocationEnabled(true);
        service.openPermissionBySettingPage(host, Settings.ACTION_LOCATION_SOURCE_SETTINGS, this);
        assertNull(shadowOf(app).getNextStartedActivity());

        location.setLocationEnabled(false);
        service.openPermissionBySettingPage(host, Settings.ACTION_LOCATION_SOURCE_SETTINGS, this);
        returnFromPage(Settings.ACTION_LOCATION_SOURCE_SETTINGS, 102, false, () -> location.setLocationEnabled(true));

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        service.openPermissionBySettingPage(host, Settings.ACTION_APP_NOTIFICATION_SETTINGS, this);
        returnFromPage(Settings.ACTION_APP_NOTIFICATION_SETTINGS, 103, false, () -> { });

        ShadowSettings.setCanDrawOverlays(false);
        // The overlay permission name maps to the overlay settings action with request code 101
        // and a package URI. Enabling overlays while away makes this one "opened".
        service.openPermissionBySettingPage(host, Manifest.permission.SYSTEM_ALERT_WINDOW, this);
        returnFromPage(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 101, true, () -> ShadowSettings.setCanDrawOverlays(true));

        service.openSettingDetailPage(host, this);
        returnFromPage(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 104, true, () -> { });
        assertEquals(List.of("opened", "opened", "open rejected", "opened", "closed"), calls);
    }

    /**
     * Checks the settings intent that PermissionActivity started for a result: its action, its
     * request code, a package URI only when withPackage is true, and the package extra only for
     * the notification page. It then runs meanwhile to change system state as the user would, and
     * delivers RESULT_OK. The activity must finish once that result arrives.
     */
    private void returnFromPage(String action, int requestCode, boolean withPackage, Runnable meanwhile) {
        PermissionActivity activity = started();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, page.intent.getAction());
        assertEquals(requestCode, page.requestCode);
        assertEquals(withPackage ? Uri.parse("package:" + app.getPackageName()) : null, page.intent.getData());
        // the notification page takes the package as an extra
        assertEquals(action.equals(Settings.ACTION_APP_NOTIFICATION_SETTINGS) ? app.getPackageName() : null,
                page.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        meanwhile.run();
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    /**
     * The two onPermissionReject overloads come from different interfaces: "reject <permission>"
     * is the runtime-request one and "open rejected" is the settings-page one.
     */
    @Override public void onPermissionGranted() { calls.add("granted"); }
    @Override public void shouldShowRational(String permission) { calls.add("rational " + permission); }
    @Override public void onPermissionReject(String permission) { calls.add("reject " + permission); }
    @Override public void onPermissionOpened() { calls.add("opened"); }
    @Override public void onPermissionReject() { calls.add("open rejected"); }
    @Override public void onSettingPageClosed() { calls.add("closed"); }
}
