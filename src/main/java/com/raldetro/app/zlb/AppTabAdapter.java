/*
 * Serves the main tabs from the "tabs" object of AppConfig. Its items array becomes TabConfig
 * objects looked up by position, while defaultSelectedPosition and pageScrollEnable are read from
 * the same object on each call. Every page is a PlaceholderFragment showing its tab's unselected
 * text.
 */
package com.raldetro.app.zlb;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.gov.android.api.tab.ITabAdapter;
import com.alibaba.gov.android.api.tab.TabConfig;
import com.alibaba.gov.android.common.config.AppConfig;

import java.util.List;

/**
 * The app's main tabs, from the "tabs" section of the app config.
 */
public class AppTabAdapter implements ITabAdapter {

    /**
     * Both fields are read when the adapter is built, so a missing "tabs" section or items array
     * fails at construction.
     */
    private final JSONObject mTabs = (JSONObject) AppConfig.getConfig("tabs");
    private final List<TabConfig> mTabConfigs = mTabs.getJSONArray("items").toJavaList(TabConfig.class);

    @Override
    public int getTabCount() {
        return mTabConfigs.size();
    }

    @Override
    public TabConfig getTabConfig(int position) {
        return mTabConfigs.get(position);
    }

    @Override
    public Fragment getFragment(int position) {
        // Returns a new fragment on every call.
        return PlaceholderFragment.newInstance(mTabConfigs.get(position).getUnSelectedText());
    }

    @Override
    public int getDefaultSelectedPosition() {
        // getIntValue gives 0 when the key is absent, so the first tab becomes the default.
        return mTabs.getIntValue("defaultSelectedPosition");
    }

    @Override
    public boolean pageScrollEnable() {
        // A missing key reads as false.
        return mTabs.getBooleanValue("pageScrollEnable");
    }

    /**
     * A tab's page: its name, until the page itself is written.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String KEY_TITLE = "title";

        static PlaceholderFragment newInstance(String title) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putString(KEY_TITLE, title);
            // The title goes into the arguments because they are restored when the fragment is
            // recreated from saved state.
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView textView = new TextView(inflater.getContext());
            textView.setGravity(Gravity.CENTER);
            // requireArguments throws IllegalStateException if the fragment was built without
            // newInstance.
            textView.setText(requireArguments().getString(KEY_TITLE));
            return textView;
        }
    }
}
