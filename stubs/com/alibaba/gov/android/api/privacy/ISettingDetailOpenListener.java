package com.alibaba.gov.android.api.privacy;

/**
 * Stand-in for the gov mobile framework's app details page listener.
 */
public interface ISettingDetailOpenListener {

    void onSettingPageClosed();
}
