package com.alibaba.gov.android.api.privacy;

import android.content.Context;

/**
 * Stand-in for the gov mobile framework's permission service interface.
 */
public interface IPermissionService {

    void requestPermissions(Context context, String[] permissions, IPermissionCallback callback);

    void openPermissionBySettingPage(Context context, String permission, IPermissionOpenListener listener);

    void openSettingDetailPage(Context context, ISettingDetailOpenListener listener);
}
