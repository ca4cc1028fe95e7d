package com.alibaba.gov.android.api.privacy;

/**
 * Stand-in for the gov mobile framework's privacy policy answer callback.
 */
public interface IPrivacyCallback {

    void onAgree();

    void onDisagree();
}
