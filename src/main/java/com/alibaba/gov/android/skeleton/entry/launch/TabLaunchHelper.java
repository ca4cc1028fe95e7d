package com.alibaba.gov.android.skeleton.entry.launch;

import android.content.Context;

import com.alibaba.gov.android.api.tab.ITabAdapter;
import com.alibaba.gov.android.skeleton.data.TabItemData;
import com.alibaba.gov.android.skeleton.tab.GovTabLayout;

import java.util.List;

/**
 * Shared state of the main tab page: the caller hands in the tab adapter; MainTabActivity fills
 * the rest.
 */
public class TabLaunchHelper {

    public static GovTabLayout sTabLayout;

    public static ITabAdapter sTabAdapter;

    public static List<TabItemData> sTabItemDataList;

    public static int sDefaultSelectedPosition;

    public static Context sContext;
}
