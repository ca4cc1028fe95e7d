/*
 * Carries out permission requests for three static entry points: request, requestOpenSettingPage
 * and requestSettingDetailPage. Each packs its choice into intent extras and starts this activity,
 * which reads them in checkPermission from onCreate or onNewIntent. Answers to runtime request
 * code 100 come back in onRequestPermissionsResult, and returns from settings pages come back in
 * onActivityResult. Both paths report through static listeners held by PrivacyServiceHelper and
 * then finish the activity. Cases that are already granted are answered directly by the static
 * methods and start nothing. Those listeners are used directly, so they need to be set before any
 * call.
 */
package com.alibaba.gov.android.privacy.service.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.gov.android.foundation.utils.GLog;
import com.alibaba.gov.android.privacy.service.permission.helper.OpenSettingPageHelper;
import com.alibaba.gov.android.privacy.service.permission.helper.PermissionHelper;
import com.alibaba.gov.android.privacy.service.permission.helper.PrivacyServiceHelper;

/**
 * Help to open alert window permission setting page or request dangerous permissions.
 *
 */

public class PermissionActivity extends Activity {

    private final static String TAG = PermissionActivity.class.getName();
    private static final String KEY_OPEN_SETTING_DETAIL_PAGE = "key_open_setting_detail_page";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_SHOULD_OPEN_SETTING_PAGE = "key_should_open_setting_page";
    /**
     * Runtime permission requests use 100, kept apart from the 101 to 104 that
     * OpenSettingPageHelper uses for settings pages.
     */
    private static final int REQUEST_CODE_COMMON_PERMISSION = 100;

    /**
     * A null or empty array is logged and dropped with no callback. If every permission is already
     * granted, onPermissionGranted fires at once and no activity starts; otherwise the activity is
     * launched to ask.
     */
    public static void request(Context context, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            GLog.e(TAG, "permission is empty");
            return;
        }

        if (PermissionHelper.checkPermissionGranted(context, permissions)) {
            PrivacyServiceHelper.sPermissionCallback.onPermissionGranted();
        } else {
            requestPermissionsInternal(context, permissions, false);
        }
    }

    /**
     * Here permission is a setting key, either SYSTEM_ALERT_WINDOW or a Settings action, not a
     * runtime permission. If that setting is already on, onPermissionOpened fires and no page
     * opens. The app-details action is never reported as on, so it always opens its page.
     */
    public static void requestOpenSettingPage(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            GLog.e(TAG, "permission is empty");
            return;
        }

        if (OpenSettingPageHelper.checkPermissionGrantedInSettingPage(context, permission)) {
            PrivacyServiceHelper.sPermissionOpenListener.onPermissionOpened();
        } else {
            requestPermissionsInternal(context, new String[]{permission}, true);
        }
    }

    /**
     * Sets only the detail flag. checkPermission tests that flag first, so no permissions array is
     * needed.
     */
    public static void requestSettingDetailPage(Context context) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_OPEN_SETTING_DETAIL_PAGE, true);
        context.startActivity(intent);
    }

    /**
     * The boolean decides, once the activity runs, between the runtime permission dialog (false)
     * and a settings page (true).
     */
    private static void requestPermissionsInternal(Context context, String[] permissions, boolean shouldOpenSettingPage) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        intent.putExtra(KEY_SHOULD_OPEN_SETTING_PAGE, shouldOpenSettingPage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes checkPermission read the new extras, not those of the
        // launch that created this instance.
        setIntent(intent);
        checkPermission();
    }

    private void checkPermission() {
        if (getIntent().getBooleanExtra(KEY_OPEN_SETTING_DETAIL_PAGE, false)) {
            OpenSettingPageHelper.openSettingPage(this, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            return;
        }

        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            GLog.i(TAG, "permission is empty");
            return;
        }

        boolean shouldOpenSettingPage = getIntent().getBooleanExtra(KEY_SHOULD_OPEN_SETTING_PAGE, false);
        if (shouldOpenSettingPage) {
            // The settings route uses only the first entry, since requestOpenSettingPage always
            // wraps a single key.
            OpenSettingPageHelper.openSettingPage(this, permissions[0]);
        } else {
            // requestPermissions exists on Activity only from API 23 (M).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, REQUEST_CODE_COMMON_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_COMMON_PERMISSION:
                // Holds one flag per returned permission, indexed like grantResults.
                boolean[] shouldShowRequestRationales = new boolean[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    shouldShowRequestRationales[i] = shouldShowRequestPermissionRationale(permissions[i]);
                }
                onRequestPermissionsResult(permissions, grantResults, shouldShowRequestRationales);
                break;
            default:
                break;
        }
    }

    private void onRequestPermissionsResult(String[] permissions, int[] grantResults, boolean[] shouldShowRequestRationales) {
        int size = permissions.length;
        int allGrantCount = 0;
        // The loop stops at the first denied permission and reports only that one. Example:
        // [CAMERA, RECORD_AUDIO] answered [GRANTED, DENIED] counts 1, reports RECORD_AUDIO through
        // shouldShowRational or onPermissionReject, and since 1 != 2, onPermissionGranted does not
        // fire.
        for (int i = 0; i < size; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                allGrantCount++;
            } else {
                // 用户之前拒绝过该权限, 仍然存在弹框
                if (shouldShowRequestRationales[i]) {
                    PrivacyServiceHelper.sPermissionCallback.shouldShowRational(permissions[i]);
                } else {
                    // 用户彻底拒绝, 不再弹框, 此时应该显示 具体拒绝权限的提示 和 引导打开设置页面
                    PrivacyServiceHelper.sPermissionCallback.onPermissionReject(permissions[i]);
                }
                break;
            }
        }
        // An interrupted request delivers empty arrays, which grant nothing.
        if (size > 0 && allGrantCount == permissions.length) {
            PrivacyServiceHelper.sPermissionCallback.onPermissionGranted();
        }
        // Closes after every answer, granted or not, because the activity only hosts the request.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; the helper re-checks the setting selected by requestCode, and the
        // activity then closes whatever the outcome.
        OpenSettingPageHelper.processResultAfterOpenSettingPage(this, requestCode);
        finish();
    }
}
