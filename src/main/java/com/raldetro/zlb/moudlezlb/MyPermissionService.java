/*
 * Plugs this app's permission handling into the privacy service by overriding
 * PermissionServiceImpl. Each method first stores the caller's listener in a static field of
 * PrivacyServiceHelper and then starts an activity that reads that field. Runtime requests go
 * through MyPermissionActivity, while the two settings-page requests go through the library's
 * PermissionActivity.
 */
package com.raldetro.zlb.moudlezlb;

import android.content.Context;

import com.alibaba.gov.android.api.privacy.IPermissionCallback;
import com.alibaba.gov.android.api.privacy.IPermissionOpenListener;
import com.alibaba.gov.android.api.privacy.ISettingDetailOpenListener;
import com.alibaba.gov.android.foundation.utils.GLog;
import com.alibaba.gov.android.privacy.service.permission.PermissionActivity;
import com.alibaba.gov.android.privacy.service.permission.PermissionServiceImpl;
import com.alibaba.gov.android.privacy.service.permission.helper.PrivacyServiceHelper;

public class MyPermissionService extends PermissionServiceImpl {

    public MyPermissionService() {
    }

    @Override
    public void requestPermissions(Context context, String[] permissions, IPermissionCallback callback) {
        // 编码实现Permission权限申请及回调结果处理
        PrivacyServiceHelper.sPermissionCallback = callback;
        // The callback is stored first because request may call onPermissionGranted right away
        // when everything is already granted.
        MyPermissionActivity.request(context, permissions);
    }

    @Override
    public void openPermissionBySettingPage(Context context, String permission, IPermissionOpenListener listener) {
        GLog.i("IPermissionService", "request permission: " + permission);
        PrivacyServiceHelper.sPermissionOpenListener = listener;
        // The listener must be in place before this call, since the grant check inside it may
        // report the opened permission at once.
        PermissionActivity.requestOpenSettingPage(context, permission);
    }

    @Override
    public void openSettingDetailPage(Context context, ISettingDetailOpenListener listener) {
        PrivacyServiceHelper.sSettingDetailOpenListener = listener;
        PermissionActivity.requestSettingDetailPage(context);
    }

}
