package com.alibaba.gov.android.api.privacy;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the gov mobile framework's privacy policy service interface.
 */
public interface IPrivacyService {

    void showPrivacyTipDialog(FragmentActivity activity, IPrivacyCallback callback);
}
