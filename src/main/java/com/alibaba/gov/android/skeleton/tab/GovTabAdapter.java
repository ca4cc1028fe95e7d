/*
 * Feeds a ViewPager with pages taken from a private list of TabItemData: the page at a position is
 * the fragment stored in the entry at that position, and its title is that entry's unselected
 * text. The list starts empty and is only replaced through setData.
 */
package com.alibaba.gov.android.skeleton.tab;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.gov.android.skeleton.data.TabItemData;

import java.util.ArrayList;
import java.util.List;

public class GovTabAdapter extends FragmentPagerAdapter {

    private List<TabItemData> mTabDataList = new ArrayList<>();

    public GovTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public GovTabAdapter(FragmentManager fragmentManager, List<TabItemData> tabDataList) {
        super(fragmentManager);
        setData(tabDataList);
    }

    /**
     * A null or empty list is ignored, so the current pages remain; otherwise the contents are
     * replaced as a whole and the pager is told to refresh.
     */
    public void setData(List<TabItemData> tabDataList) {
        if (null != tabDataList && tabDataList.size() > 0) {
            mTabDataList.clear();
            mTabDataList.addAll(tabDataList);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the fragment instance already held by the entry instead of creating a new one.
        return mTabDataList.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mTabDataList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // The title is always the unselected text, whichever tab is currently selected.
        return mTabDataList.get(position).getUnSelectedText();
    }
}
