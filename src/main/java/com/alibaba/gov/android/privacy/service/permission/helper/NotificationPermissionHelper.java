/*
 * Tells whether the app may post notifications, asking NotificationManagerCompat with the
 * application context from ApplicationAgent, so callers need no context.
 */
package com.alibaba.gov.android.privacy.service.permission.helper;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.gov.android.foundation.ApplicationAgent;

public class NotificationPermissionHelper {

    public static boolean notificationEnabled() {
        return NotificationManagerCompat.from(ApplicationAgent.getApplication()).areNotificationsEnabled();
    }
}
