/*
 * Forwards TabLayout selection changes to GovTabLayout.onItemSelectStatusChanged, passing true for
 * the newly selected tab and false for the one losing selection, so the layout can redraw both.
 * Reselecting a tab only writes a log line.
 */
package com.alibaba.gov.android.skeleton.tab;

import com.alibaba.gov.android.foundation.utils.GLog;
import com.google.android.material.tabs.TabLayout;

class GovTabLayoutTabListener implements TabLayout.OnTabSelectedListener {

    final GovTabLayout tabLayout;

    GovTabLayoutTabListener(GovTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tabLayout.onItemSelectStatusChanged(tab, true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tabLayout.onItemSelectStatusChanged(tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        GLog.i("GovTabLayout", "tab: " + tab.getPosition() + "reselected");
    }
}
