package com.alibaba.gov.android.api.tab;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the gov mobile framework's tab adapter: the app hands its tabs to the skeleton.
 */
public interface ITabAdapter {

    int getTabCount();

    TabConfig getTabConfig(int position);

    Fragment getFragment(int position);

    int getDefaultSelectedPosition();

    boolean pageScrollEnable();
}
