package com.alibaba.gov.android.api.privacy;

/**
 * Stand-in for the gov mobile framework's settings page result listener.
 */
public interface IPermissionOpenListener {

    void onPermissionOpened();

    void onPermissionReject();
}
