/*
 * Hands the caller's callback to the single PrivacyTipDialog returned by getInstance and shows it
 * through the activity's support fragment manager, under a tag taken from the dialog class's
 * simple name.
 */
package com.alibaba.gov.android.privacy.service.tip;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.gov.android.api.privacy.IPrivacyCallback;
import com.alibaba.gov.android.api.privacy.IPrivacyService;
import com.alibaba.gov.android.privacy.service.tip.ui.PrivacyTipDialog;

/**
 * Privacy policy service: shows the privacy tip dialog with the caller's callback.
 */
public class PrivacyServiceImpl implements IPrivacyService {

    private static final String TAG = PrivacyTipDialog.class.getSimpleName();

    @Override
    public void showPrivacyTipDialog(FragmentActivity activity, IPrivacyCallback callback) {
        PrivacyTipDialog.getInstance().show(activity.getSupportFragmentManager(), TAG, callback);
    }
}
