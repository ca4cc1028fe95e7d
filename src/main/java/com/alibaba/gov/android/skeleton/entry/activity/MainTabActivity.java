/*
 * Builds the app's main tabbed screen from the tab definition held in TabLaunchHelper's static
 * fields. initData reads TabLaunchHelper.sTabAdapter and turns each of its tabs into a TabItemData
 * that pairs the tab's fragment with its selected and unselected looks. It stores that list and
 * the default position back into TabLaunchHelper, and requestData then hands the stored list to
 * both the pager adapter and the tab layout. The activity also publishes itself and its tab layout
 * through TabLaunchHelper, and turns off swiping between pages when the tab adapter reports that
 * page scrolling is not enabled. requestData sees the list built in initData only if the base
 * class calls initData first.
 */
package com.alibaba.gov.android.skeleton.entry.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alibaba.gov.android.api.dynamicres.Coordinate;
import com.alibaba.gov.android.api.dynamicres.ICoordinateProvider;
import com.alibaba.gov.android.api.tab.ITabAdapter;
import com.alibaba.gov.android.api.tab.TabConfig;
import com.alibaba.gov.android.foundation.base.activity.BaseActivity;
import com.alibaba.gov.android.foundation.utils.GLog;
import com.alibaba.gov.android.skeleton.NoScrollViewPager;
import com.alibaba.gov.android.skeleton.R;
import com.alibaba.gov.android.skeleton.data.TabItemData;
import com.alibaba.gov.android.skeleton.entry.launch.TabLaunchHelper;
import com.alibaba.gov.android.skeleton.tab.GovTabAdapter;
import com.alibaba.gov.android.skeleton.tab.GovTabLayout;
import com.alibaba.gov.android.skeleton.util.CoordinateHelper;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends BaseActivity implements ICoordinateProvider {

    private static final String TAG = "MainTabActivity";

    private NoScrollViewPager mViewPager;
    private GovTabLayout mTabLayout;
    private GovTabAdapter mTabAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.gov_skeleton_activity_main_tab_layout;
    }

    @Override
    protected void findViews() {
        mViewPager = findViewById(R.id.viewpager);
        mTabLayout = findViewById(R.id.tab_layout);
        // The tab layout is exposed through a static field so code outside this activity can reach
        // it while the activity lives.
        TabLaunchHelper.sTabLayout = mTabLayout;
    }

    @Override
    protected void initViews() {
        hideTitleBar();

        mTabAdapter = new GovTabAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mTabAdapter);

        // With no tab adapter, swiping stays enabled (noScroll false); otherwise swiping is the
        // inverse of pageScrollEnable().
        boolean noScroll = null != TabLaunchHelper.sTabAdapter ? !TabLaunchHelper.sTabAdapter.pageScrollEnable() : false;
        mViewPager.setNoScroll(noScroll);
        // The pager already has its adapter here, so the tab layout can mirror its pages.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void requestData() {
        // Both values come from the static fields that parseTabConfig fills, not from the adapter
        // directly.
        updateTabData(TabLaunchHelper.sTabItemDataList, TabLaunchHelper.sDefaultSelectedPosition);
    }

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        TabLaunchHelper.sContext = this;
        parseTabConfig(TabLaunchHelper.sTabAdapter);
    }

    /**
     * A null or empty list changes nothing, so earlier tabs stay on screen; otherwise the adapter
     * and the tab layout get the same list, which keeps page and tab positions in step.
     */
    private void updateTabData(List<TabItemData> tabDataList, int defaultSelectPos) {
        if (null != tabDataList && !tabDataList.isEmpty()) {
            mTabAdapter.setData(tabDataList);
            mTabLayout.updateTabData(tabDataList, defaultSelectPos);
        }
    }

    /**
     * Builds one entry for each index from 0 to getTabCount() - 1, pairing the config and the
     * fragment at the same index, so a count of 3 gives entries 0, 1 and 2. A null adapter is
     * logged and leaves the previous static list and default position in place.
     */
    private static void parseTabConfig(ITabAdapter tabAdapter) {
        if (null == tabAdapter) {
            GLog.e(TAG, "TabAdapter = null");
            return;
        }
        int numItems = tabAdapter.getTabCount();
        List<TabItemData> tabItemDataList = new ArrayList<>();
        for (int i = 0; i < numItems; i++) {
            tabItemDataList.add(getTabItemData(tabAdapter.getTabConfig(i), tabAdapter.getFragment(i)));
        }
        TabLaunchHelper.sTabItemDataList = tabItemDataList;
        TabLaunchHelper.sDefaultSelectedPosition = tabAdapter.getDefaultSelectedPosition();
    }

    /**
     * Copies the fragment, the login flag and every selected and unselected look (resource id,
     * icon URL, text, color, drawable name, color string); tabConfig must not be null or this
     * throws.
     */
    private static TabItemData getTabItemData(TabConfig tabConfig, Fragment fragment) {
        TabItemData tabItemData = new TabItemData();
        tabItemData.setFragment(fragment);
        tabItemData.setNeedLogin(tabConfig.isNeedLogin());

        tabItemData.setSelectedDrawableResId(tabConfig.getSelectedDrawableResId());
        tabItemData.setSelectedIconUrl(tabConfig.getSelectedIconUrl());
        tabItemData.setSelectedText(tabConfig.getSelectedText());
        tabItemData.setSelectedTextColor(tabConfig.getSelectedTextColor());
        tabItemData.setSelectedDrawableName(tabConfig.getSelectedDrawableName());
        tabItemData.setSelectedTextColorStr(tabConfig.getSelectedTextColorStr());

        tabItemData.setUnSelectedDrawableResId(tabConfig.getUnSelectedDrawableResId());
        tabItemData.setUnSelectedIconUrl(tabConfig.getUnSelectedIconUrl());
        tabItemData.setUnSelectedText(tabConfig.getUnSelectedText());
        tabItemData.setUnSelectedTextColor(tabConfig.getUnSelectedTextColor());
        tabItemData.setUnSelectedDrawableName(tabConfig.getUnSelectedDrawableName());
        tabItemData.setUnSelectedTextColorStr(tabConfig.getUnSelectedTextColorStr());

        return tabItemData;
    }

    /**
     * The home page coordinate identifies this screen to code that asks an ICoordinateProvider
     * where it is.
     */
    @Override
    public Coordinate coordinate() {
        return CoordinateHelper.homePageCoordinate();
    }
}
