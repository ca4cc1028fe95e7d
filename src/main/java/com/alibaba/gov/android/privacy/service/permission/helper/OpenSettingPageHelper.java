/*
 * Turns a setting key, either the SYSTEM_ALERT_WINDOW permission or a Settings action, into a
 * system settings screen and opens it for result from PermissionActivity. Each screen gets its own
 * request code. When PermissionActivity receives the result, processResultAfterOpenSettingPage
 * uses that code to re-read the actual setting and notifies PrivacyServiceHelper's static
 * listeners. checkPermissionGrantedInSettingPage lets callers skip opening a page when the setting
 * is already on.
 */
package com.alibaba.gov.android.privacy.service.permission.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.alibaba.gov.android.foundation.utils.PackageInfoUtil;

public class OpenSettingPageHelper {

    private final static String TAG = OpenSettingPageHelper.class.getName();

    /**
     * The four page codes run 101 to 104, all above PermissionActivity's 100.
     */
    private static final int REQUEST_CODE_OPEN_ALERT_WINDOW_PERMISSION = 101;
    private static final int REQUEST_CODE_OPEN_LOCATION_INFO_PERMISSION = REQUEST_CODE_OPEN_ALERT_WINDOW_PERMISSION + 1;
    private static final int REQUEST_CODE_OPEN_NOTIFICATION_PERMISSION = REQUEST_CODE_OPEN_ALERT_WINDOW_PERMISSION + 2;
    private static final int REQUEST_CODE_OPEN_SETTING_DETAILS_PERMISSION = REQUEST_CODE_OPEN_ALERT_WINDOW_PERMISSION + 3;

    /*供外部使用的接口*/
    public static void openSettingPage(Activity activity, String settingAction) {
        //悬浮窗、通知和应用详情设置页
        if (Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(settingAction) || Manifest.permission.SYSTEM_ALERT_WINDOW.equals(settingAction)
                || Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settingAction)) {

            // All three name this app's package (the notification page as an extra); the
            // alert-window permission maps to the overlay settings action, the two actions are used
            // as they stand.
            String action = Manifest.permission.SYSTEM_ALERT_WINDOW.equals(settingAction) ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION : settingAction;
            // The request code comes from the original key, not the mapped action.
            // SYSTEM_ALERT_WINDOW gives 101, whereas the overlay action would match no case and
            // give 0. Any value outside the four known keys opens no page.
            OpenSettingPageHelper.openSettingDetailPage(activity, action, getReqCode(settingAction));

        }
        //位置信息页面
        if (Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settingAction)) {
            // The location page is opened without package data, with request code 102.
            startActivityForResult(activity, settingAction);
        }
    }

    /**
     * Returns 0 for unknown keys. A switch on a String needs a non-null value; openSettingPage
     * only reaches this method for the four known keys.
     */
    private static int getReqCode(String settingAction) {
        int reqCode = 0;
        switch (settingAction) {
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                reqCode = REQUEST_CODE_OPEN_ALERT_WINDOW_PERMISSION;
                break;
            case Settings.ACTION_LOCATION_SOURCE_SETTINGS:
                reqCode = REQUEST_CODE_OPEN_LOCATION_INFO_PERMISSION;
                break;
            case Settings.ACTION_APP_NOTIFICATION_SETTINGS:
                reqCode = REQUEST_CODE_OPEN_NOTIFICATION_PERMISSION;
                break;
            case Settings.ACTION_APPLICATION_DETAILS_SETTINGS:
                reqCode = REQUEST_CODE_OPEN_SETTING_DETAILS_PERMISSION;
                break;
            default:
        }
        return reqCode;
    }

    //位置信息页面
    private static void startActivityForResult(Activity activity, String settingAction) {
        // A bare action intent, since the location settings screen is device-wide rather than per
        // app.
        Intent intent = new Intent(settingAction);
        activity.startActivityForResult(intent, getReqCode(settingAction));
    }

    /*具体实现*/
    //绘制悬浮窗 和其他设置
    private static void openSettingDetailPage(Activity activity, String action, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Builds a package: URI so the settings page targets this app; the notification page
        // takes the package as an extra and matches no intent with data.
        Uri uri = Uri.fromParts("package", PackageInfoUtil.getPackageName(), null);
        if (Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(action)) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, PackageInfoUtil.getPackageName());
        } else {
            intent.setData(uri);
        }

        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * permission must be non-null because equals is called on it; requestOpenSettingPage rejects
     * empty values first. Every key other than the three checked, including the app-details
     * action, returns false.
     */
    public static boolean checkPermissionGrantedInSettingPage(Context context, String permission) {
        if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {

            return PermissionHelper.hasAlertWindowPermission(context);
        } else if (permission.equals(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) {

            return PermissionHelper.isLocationEnabled(context);

        } else if (Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(permission)) {

            return NotificationPermissionHelper.notificationEnabled();
        }

        return false;
    }

    /**
     * Alert-window, location and notification results go to sPermissionOpenListener. The
     * app-details page only reports that it closed and checks nothing. Other codes fire no callback.
     */
    public static void processResultAfterOpenSettingPage(Activity activity, int requestCode) {
        // Only the request code is consulted, so each branch re-queries the live setting rather
        // than trusting what the settings screen returned.
        if (requestCode == REQUEST_CODE_OPEN_ALERT_WINDOW_PERMISSION) {
            if (PermissionHelper.hasAlertWindowPermissionOnActivityResult(activity)) {
                PrivacyServiceHelper.sPermissionOpenListener.onPermissionOpened();
            } else {
                PrivacyServiceHelper.sPermissionOpenListener.onPermissionReject();
            }
        } else if ((requestCode == REQUEST_CODE_OPEN_LOCATION_INFO_PERMISSION)) {
            if (PermissionHelper.isLocationEnabled(activity)) {
                PrivacyServiceHelper.sPermissionOpenListener.onPermissionOpened();
            } else {
                PrivacyServiceHelper.sPermissionOpenListener.onPermissionReject();
            }
        } else if ((requestCode == REQUEST_CODE_OPEN_NOTIFICATION_PERMISSION)) {
            if (NotificationPermissionHelper.notificationEnabled()) {
                PrivacyServiceHelper.sPermissionOpenListener.onPermissionOpened();
            } else {
                PrivacyServiceHelper.sPermissionOpenListener.onPermissionReject();
            }
        } else if ((requestCode == REQUEST_CODE_OPEN_SETTING_DETAILS_PERMISSION)) {
            PrivacyServiceHelper.sSettingDetailOpenListener.onSettingPageClosed();
        }
    }

}
