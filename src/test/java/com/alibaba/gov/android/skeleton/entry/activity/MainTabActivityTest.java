/*
 * Builds MainTabActivity against a three-tab ITabAdapter placed in TabLaunchHelper's static
 * fields. The tests check the pager contents, the tab texts, colours and icons, the selection
 * swap, the page coordinate and the swipe switch. The statics outlive each activity, so tearDown
 * resets all five to keep one test's adapter or tab data out of the next.
 */
package com.alibaba.gov.android.skeleton.entry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.gov.android.api.dynamicres.Coordinate;
import com.alibaba.gov.android.api.tab.ITabAdapter;
import com.alibaba.gov.android.api.tab.TabConfig;
import com.alibaba.gov.android.common.config.AppConfig;
import com.alibaba.gov.android.skeleton.R;
import com.alibaba.gov.android.skeleton.entry.launch.TabLaunchHelper;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private Fragment[] mFragments;

    @After
    public void tearDown() {
        TabLaunchHelper.sTabAdapter = null;
        TabLaunchHelper.sTabItemDataList = null;
        TabLaunchHelper.sDefaultSelectedPosition = 0;
        TabLaunchHelper.sTabLayout = null;
        TabLaunchHelper.sContext = null;
    }

    /** Three tabs, the second selected at start; only the third has a selected colour string. */
    private MainTabActivity open(final boolean scroll) {
        // Kept in a field so the pager's items can be compared by identity with what the adapter
        // handed out.
        mFragments = new Fragment[]{new Fragment(), new Fragment(), new Fragment()};
        TabLaunchHelper.sTabAdapter = new ITabAdapter() {
            public int getTabCount() {
                return 3;
            }

            public TabConfig getTabConfig(int i) {
                TabConfig c = new TabConfig();
                c.selectedText = "s" + i;
                c.unSelectedText = "u" + i;
                c.selectedTextColor = Color.RED;
                c.unSelectedTextColor = Color.GRAY;
                // Only tab 2 has a colour string. When selected, that string wins over
                // selectedTextColor, so tab 2 turns blue instead of red.
                c.selectedTextColorStr = 2 == i ? "#0000FF" : null;
                c.selectedDrawableResId = android.R.drawable.star_on;
                c.unSelectedDrawableResId = android.R.drawable.star_off;
                return c;
            }

            public Fragment getFragment(int i) {
                return mFragments[i];
            }

            public int getDefaultSelectedPosition() {
                return 1;
            }

            public boolean pageScrollEnable() {
                return scroll;
            }
        };
        // setup runs create, start and resume, so the tabs and pager are built from the adapter
        // before the activity is returned.
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /**
     * Each selected tab must show its selected text, icon and colour: blue for index 2 via the
     * string, red otherwise. Each unselected tab shows its unselected text, the star_off icon and
     * gray.
     */
    private static void assertTabs(TabLayout tabs, int selected) {
        for (int i = 0; i < 3; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            TextView text = tab.findViewById(R.id.gov_skeleton_tab_text);
            ImageView icon = tab.findViewById(R.id.gov_skeleton_tab_icon);
            boolean on = i == selected;
            assertEquals(on ? "s" + i : "u" + i, text.getText().toString());
            assertEquals(on ? (2 == i ? Color.BLUE : Color.RED) : Color.GRAY, text.getCurrentTextColor());
            assertEquals(on ? android.R.drawable.star_on : android.R.drawable.star_off,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void showsAdapterTabsInOrderAndSwapsSelection() {
        MainTabActivity activity = open(true);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertSame(mFragments[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i));
            // Page titles are always the unselected texts, whichever tab is current.
            assertEquals("u" + i, pager.getAdapter().getPageTitle(i));
        }
        // Default position 1 sets both the pager's current item and the highlighted tab.
        assertEquals(1, pager.getCurrentItem());
        assertTabs(tabs, 1);
        // Selecting tab 2 puts tab 1 back to its unselected look and gives tab 2 its selected look
        // in blue.
        tabs.getTabAt(2).select();
        assertTabs(tabs, 2);

        Coordinate coordinate = activity.coordinate();
        // The coordinate combines the configured appId with fixed home-page module and page
        // identifiers.
        assertEquals(AppConfig.getString("appId"), coordinate.appId);
        assertEquals("homePage", coordinate.moduleId);
        assertEquals("epgov://homePage", coordinate.pageId);
    }

    @Test
    public void pageScrollEnableDecidesSwiping() {
        // A down event is consumed by the pager only when pageScrollEnable returns true; with
        // false, onTouchEvent returns false.
        for (boolean scroll : new boolean[]{false, true}) {
            ViewPager pager = open(scroll).findViewById(R.id.viewpager);
            assertEquals(scroll, pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        }
    }

    @Test
    public void noAdapterOpensWithoutTabsAndLogs() {
        // With no adapter and no tab data, the activity still opens with zero tabs and logs
        // "TabAdapter = null" under the "MainTabActivity" tag.
        TabLaunchHelper.sTabAdapter = null;
        TabLaunchHelper.sTabItemDataList = null;
        TabLayout tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get().findViewById(R.id.tab_layout);
        assertEquals(0, tabs.getTabCount());
        assertTrue(ShadowLog.getLogsForTag("MainTabActivity").stream().anyMatch(l -> "TabAdapter = null".equals(l.msg)));
    }
}
