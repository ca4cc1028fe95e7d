/*
 * Each method stores its caller's callback or listener in a static field of PrivacyServiceHelper
 * and only then starts the matching PermissionActivity request, so the field is filled before the
 * activity runs. Each field holds one value, so a second request of the same kind replaces the
 * callback stored by the first.
 */
package com.alibaba.gov.android.privacy.service.permission;

import android.content.Context;

import com.alibaba.gov.android.api.privacy.IPermissionCallback;
import com.alibaba.gov.android.api.privacy.IPermissionOpenListener;
import com.alibaba.gov.android.api.privacy.IPermissionService;
import com.alibaba.gov.android.api.privacy.ISettingDetailOpenListener;
import com.alibaba.gov.android.privacy.service.permission.helper.PrivacyServiceHelper;

/**
 * Permission service: stores the caller's callback or listener, then lets PermissionActivity ask.
 */
public class PermissionServiceImpl implements IPermissionService {

    @Override
    public void requestPermissions(Context context, String[] permissions, IPermissionCallback callback) {
        // Set before the activity starts. It overwrites any callback still waiting from an earlier
        // request.
        PrivacyServiceHelper.sPermissionCallback = callback;
        PermissionActivity.request(context, permissions);
    }

    @Override
    public void openPermissionBySettingPage(Context context, String permission, IPermissionOpenListener listener) {
        PrivacyServiceHelper.sPermissionOpenListener = listener;
        PermissionActivity.requestOpenSettingPage(context, permission);
    }

    @Override
    public void openSettingDetailPage(Context context, ISettingDetailOpenListener listener) {
        PrivacyServiceHelper.sSettingDetailOpenListener = listener;
        PermissionActivity.requestSettingDetailPage(context);
    }
}
