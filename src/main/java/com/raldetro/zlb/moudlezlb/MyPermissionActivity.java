/*
 * Runs Android runtime permission requests and settings-page jumps for the privacy service through
 * a transparent activity. The static entry points check the current state first. If nothing is
 * needed, they call the static listener in PrivacyServiceHelper at once. Otherwise they start this
 * activity with intent extras. onCreate and onNewIntent pass those extras to checkPermission. It
 * picks one of three paths: the app-details settings page, one permission's settings page, or the
 * system permission dialog. Results are reported through the same static callbacks, and then the
 * activity finishes. The callbacks must be assigned before any entry point is called.
 */
package com.raldetro.zlb.moudlezlb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.gov.android.foundation.utils.GLog;
import com.alibaba.gov.android.privacy.service.permission.helper.OpenSettingPageHelper;
import com.alibaba.gov.android.privacy.service.permission.helper.PermissionHelper;
import com.alibaba.gov.android.privacy.service.permission.helper.PrivacyServiceHelper;
import com.raldetro.app.zlb.R;

/**
 * 权限申请和返回结果监听
 * 1.权限申请，通过Intent传递
 * 2.对应的Permission被允许，回调IPermissionCallback.onPermissionGranted()
 * 3.对应的Permission被拒绝，回调IPermissionCallback.onPermissionReject()
 * 4.如果是Android 设备，对应的Permission被拒绝，可分为两类：
 * a.对应的Permission没有勾选‘总不在询问，回调IPermissionCallback.shouldShowRational()，需再次触发系统Permission申请框；
 * b.对应的Permission勾选‘总不在询问，回调IPermissionCallback.onPermissionReject()
 */
public class MyPermissionActivity extends Activity {

    private static final String TAG = MyPermissionActivity.class.getName();
    /**
     * Only results carrying this code are handled; onRequestPermissionsResult ignores every other
     * request code.
     */
    private static final int REQUEST_CODE_COMMON_PERMISSION = 100;
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_SHOULD_OPEN_SETTING_PAGE = "key_should_open_setting_page";
    private static final String KEY_OPEN_SETTING_DETAIL_PAGE = "key_open_setting_detail_page";
    /**
     * Public static text assigned from outside; onCreate shows it only when a camera permission is
     * among those requested.
     */
    public static String permissionMessage = "";

    /**
     * 申请权限并回调结果
     * @param context Android Context
     * @param permissions permissions
     */
    public static void request(Context context, String[] permissions) {
        // Null or empty input is only logged, so the caller's callback never fires for it.
        if (permissions == null || permissions.length == 0) {
            GLog.e(TAG, "permission is empty");
            return;
        }
        //如果当前已经被允许，直接回调onPermissionGranted()
        if (PermissionHelper.checkPermissionGranted(context, permissions)) {
            // Everything is already granted, so the activity is never started and the grant is
            // reported synchronously.
            PrivacyServiceHelper.sPermissionCallback.onPermissionGranted();
        } else {
            requestPermissionsInternal(context, permissions, false);
        }
    }

    /**
     * 跳转到当前权限对应的设置页面
     */
    public static void requestOpenSettingPage(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            GLog.e(TAG, "permission is empty");
            return;
        }

        // Uses the open-listener rather than the permission callback, so sPermissionOpenListener
        // must be set before this is called.
        if (OpenSettingPageHelper.checkPermissionGrantedInSettingPage(context, permission)) {
            PrivacyServiceHelper.sPermissionOpenListener.onPermissionOpened();
        } else {
            // The true flag makes checkPermission open the settings page for this single
            // permission instead of showing the system dialog.
            requestPermissionsInternal(context, new String[]{permission}, true);
        }
    }

    public static void requestSettingDetailPage(Context context) {
        Intent intent = new Intent(context, MyPermissionActivity.class);
        // This flag is checked first in checkPermission, so this intent needs no permissions
        // extra.
        intent.putExtra(KEY_OPEN_SETTING_DETAIL_PAGE, true);
        context.startActivity(intent);
    }


    /**
     * Permission request
     */
    private static void requestPermissionsInternal(Context context, String[] permissions, boolean openSettingPage) {
        Intent intent = new Intent(context, MyPermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        intent.putExtra(KEY_SHOULD_OPEN_SETTING_PAGE, openSettingPage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_permission_activity);
        final String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        // The camera text shows when any requested permission is about the camera.
        ((TextView) findViewById(R.id.textView)).setText("");
        // The match ignores case: "android.permission.CAMERA" lowercases to a string containing
        // "camera", so the message is shown and the loop stops.
        if (permissions != null && permissions.length > 0) for (String permission:permissions) if (permission.toLowerCase().contains("camera")) {
            ((TextView) findViewById(R.id.textView)).setText(permissionMessage);
            break;
        }
        checkPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in checkPermission would still return the first launch
        // intent and would replay its old extras.
        setIntent(intent);
        checkPermission();
    }

    /**
     * 1.申请权限
     * 2.如果需要跳转到设置页面进行权限设置，单独处理
     */
    private void checkPermission() {
        // The order of checks matters: the details-page flag wins over everything, then empty
        // permissions stop, then the settings-page flag, and only then the runtime request.
        boolean openSettingDetailPage = getIntent().getBooleanExtra(KEY_OPEN_SETTING_DETAIL_PAGE, false);
        if (openSettingDetailPage) {
            OpenSettingPageHelper.openSettingPage(this, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            return;
        }

        final String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            GLog.i(TAG, "permission is empty");
            return;
        }
        boolean navigatePermissionPage = getIntent().getBooleanExtra(KEY_SHOULD_OPEN_SETTING_PAGE, false);
        if (navigatePermissionPage) {
            // Only the first permission is used; requestOpenSettingPage always passes a
            // one-element array.
            OpenSettingPageHelper.openSettingPage(this, permissions[0]);
            return;
        }

        // Runtime permission dialogs exist only from API 23, and requestPermissions is not
        // available below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE_COMMON_PERMISSION);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_COMMON_PERMISSION:
                boolean[] rationales = new boolean[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    // The rationale flag is read after the user answers. True means the permission
                    // was denied without "don't ask again", so the dialog may be shown again.
                    rationales[i] = shouldShowRequestPermissionRationale(permissions[i]);
                }
                onRequestPermissionsResult(permissions, grantResults, rationales);
                break;
        }
    }

    private void onRequestPermissionsResult(String[] permissions, int[] grantResults, boolean[] rationales) {

        int haveGranted = 0;
        // The loop stops at the first denial, so at most one reject or rationale callback fires.
        // For example, CAMERA granted and RECORD_AUDIO denied with rationale gives haveGranted 1,
        // calls shouldShowRational for RECORD_AUDIO, and skips the grant callback because 1 is not
        // 2.
        for (int i = 0, length = permissions.length; i < length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                haveGranted += 1;
            } else if (rationales[i]) {
                // 建议再次弹框
                PrivacyServiceHelper.sPermissionCallback.shouldShowRational(permissions[i]);
                break;
            } else {
                // 权限被拒绝
                PrivacyServiceHelper.sPermissionCallback.onPermissionReject(permissions[i]);
                break;
            }
        }
        // 权限被允许 (an interrupted request delivers empty arrays, which grant nothing)
        if (permissions.length > 0 && haveGranted == permissions.length) {
            PrivacyServiceHelper.sPermissionCallback.onPermissionGranted();
        }
        // The activity finishes after every result, whether the permissions were granted or
        // denied.
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The library helper decides what the settings-page result means for the request code;
        // this activity closes afterwards in every case.
        OpenSettingPageHelper.processResultAfterOpenSettingPage(this, requestCode);
        finish();
    }
}
