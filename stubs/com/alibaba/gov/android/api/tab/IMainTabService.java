package com.alibaba.gov.android.api.tab;

/**
 * Stand-in for the gov mobile framework's main tab page service interface.
 */
public interface IMainTabService {

    void openMainPage();
}
