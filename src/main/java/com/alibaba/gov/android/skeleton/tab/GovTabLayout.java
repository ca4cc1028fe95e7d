/*
 * Tab bar that draws each tab from the TabItemData stored in its tag. updateTabData binds the
 * items to tabs with fresh custom views, selects the default tab, then paints every tab through
 * onItemSelectStatusChanged, which chooses text, colour and icon for the tab's state. showIcon
 * resolves the icon in the order resource id, drawable name, then URL through the picture loader
 * service.
 */
package com.alibaba.gov.android.skeleton.tab;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.gov.android.api.picLoader.IPictureLoaderService;
import com.alibaba.gov.android.servicebus.manager.ServiceManager;
import com.alibaba.gov.android.skeleton.R;
import com.alibaba.gov.android.skeleton.data.TabItemData;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Main tab bar: each tab shows its item's selected or unselected text, colour and icon.
 */
public class GovTabLayout extends TabLayout {

    public GovTabLayout(Context context) {
        this(context, null);
    }

    public GovTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnTabSelectedListener(new GovTabLayoutTabListener(this));
    }

    /**
     * One tab per item (the pager's tabs are reused), then the default one is selected.
     */
    public void updateTabData(List<TabItemData> tabDataList, int defaultSelectedPosition) {
        for (int i = 0; i < tabDataList.size(); i++) {
            // Tabs already present are reused; only missing positions get a new tab, added without
            // selecting it. Tabs past the end of the list are left as they are.
            Tab tab = getTabAt(i);
            if (null == tab) {
                tab = newTab();
                addTab(tab, false);
            }
            tab.setTag(tabDataList.get(i));
            // A fresh custom view is inflated on every call and replaces any earlier one.
            tab.setCustomView(LayoutInflater.from(getContext()).inflate(R.layout.gov_skeleton_tab_item_layout, this, false));
        }
        // An out-of-range default position yields null and leaves the current selection unchanged.
        Tab defaultTab = getTabAt(defaultSelectedPosition);
        if (null != defaultTab) {
            defaultTab.select();
        }
        // Paints each tab from its current state directly instead of relying on selection
        // callbacks, so unselected tabs also get their unselected look.
        for (int i = 0; i < getTabCount(); i++) {
            onItemSelectStatusChanged(getTabAt(i), getTabAt(i).isSelected());
        }
    }

    void onItemSelectStatusChanged(Tab tab, boolean selected) {
        if (!(tab.getTag() instanceof TabItemData) || null == tab.getCustomView()) {
            return;
        }
        TabItemData item = (TabItemData) tab.getTag();
        TextView textView = tab.getCustomView().findViewById(R.id.gov_skeleton_tab_text);
        ImageView iconView = tab.getCustomView().findViewById(R.id.gov_skeleton_tab_icon);
        textView.setText(selected ? item.getSelectedText() : item.getUnSelectedText());
        String colorStr = selected ? item.getSelectedTextColorStr() : item.getUnSelectedTextColorStr();
        // Example: with the tab selected and a colour string of "#3377FF", the parsed colour is
        // used; with an empty string, the selectedTextColor int is used.
        textView.setTextColor(TextUtils.isEmpty(colorStr)
                ? (selected ? item.getSelectedTextColor() : item.getUnSelectedTextColor())
                : Color.parseColor(colorStr));
        showIcon(iconView, selected ? item.getSelectedDrawableResId() : item.getUnSelectedDrawableResId(),
                selected ? item.getSelectedDrawableName() : item.getUnSelectedDrawableName(),
                selected ? item.getSelectedIconUrl() : item.getUnSelectedIconUrl());
    }

    private void showIcon(ImageView iconView, int resId, String drawableName, String iconUrl) {
        // getIdentifier returns 0 when no drawable has that name, which leads on to the URL.
        if (0 == resId && !TextUtils.isEmpty(drawableName)) {
            resId = getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
        }
        if (0 != resId) {
            iconView.setImageResource(resId);
            return;
        }
        IPictureLoaderService picLoader = (IPictureLoaderService) ServiceManager.getInstance().getService(IPictureLoaderService.class.getName());
        // With no loader or an empty URL, the icon view keeps whatever image it already had.
        if (!TextUtils.isEmpty(iconUrl) && null != picLoader) {
            picLoader.load(getContext(), iconUrl).into(iconView);
        }
    }
}
