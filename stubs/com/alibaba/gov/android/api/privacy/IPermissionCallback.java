package com.alibaba.gov.android.api.privacy;

/**
 * Stand-in for the gov mobile framework's runtime permission callback.
 */
public interface IPermissionCallback {

    void onPermissionGranted();

    void shouldShowRational(String permission);

    void onPermissionReject(String permission);
}
