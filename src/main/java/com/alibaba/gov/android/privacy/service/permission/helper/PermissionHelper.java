/*
 * Static checks of permission state: runtime permissions, the overlay (alert window) permission,
 * and whether location is switched on.
 */
package com.alibaba.gov.android.privacy.service.permission.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

public class PermissionHelper {

    /**
     * Returns true only when every listed permission is granted, stopping at the first one that is
     * not; an empty array gives true.
     */
    public static boolean checkPermissionGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasAlertWindowPermission(Context context) {
        // Settings.canDrawOverlays exists only from API 23, so older releases return true without
        // calling it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasAlertWindowPermissionOnActivityResult(Activity activity) {
        return hasAlertWindowPermission(activity);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as location off instead of causing a null dereference.
        return null != locationManager && LocationManagerCompat.isLocationEnabled(locationManager);
    }
}
