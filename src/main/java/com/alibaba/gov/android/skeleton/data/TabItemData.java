/*
 * Plain holder for one main tab's page and its two looks. Each state's icon can be given as a
 * resource id, a drawable name or a URL, and its text colour as an int or a string. GovTabLayout
 * tries the id first, then the name, then the URL, and it prefers a non-empty colour string over
 * the int.
 */
package com.alibaba.gov.android.skeleton.data;

import androidx.fragment.app.Fragment;

/**
 * One main tab: its page and how it looks when selected and when not.
 */
public class TabItemData {

    private Fragment fragment;
    private boolean needLogin;

    /**
     * Drawable resource id. A value of 0 means none, and GovTabLayout then falls back to
     * selectedDrawableName and after that to selectedIconUrl.
     */
    private int selectedDrawableResId;
    /**
     * Loaded through the picture loader service only when neither the resource id nor the drawable
     * name resolves to a drawable.
     */
    private String selectedIconUrl;
    private String selectedText;
    /**
     * Packed ARGB int, used only when selectedTextColorStr is empty. Left unset it stays 0, which
     * is fully transparent.
     */
    private int selectedTextColor;
    /**
     * Looked up with getIdentifier in the app package when the resource id is 0. A name that
     * matches nothing gives 0, and the URL is tried next.
     */
    private String selectedDrawableName;
    /**
     * String for Color.parseColor, such as "#FF0000" or "red". When non-empty it is used instead
     * of selectedTextColor, and a malformed value makes parseColor throw IllegalArgumentException.
     */
    private String selectedTextColorStr;

    /**
     * The unselected fields play the same roles as the selected ones above and are used while the
     * tab is not selected.
     */
    private int unSelectedDrawableResId;
    private String unSelectedIconUrl;
    private String unSelectedText;
    private int unSelectedTextColor;
    private String unSelectedDrawableName;
    private String unSelectedTextColorStr;

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public int getSelectedDrawableResId() {
        return selectedDrawableResId;
    }

    public void setSelectedDrawableResId(int selectedDrawableResId) {
        this.selectedDrawableResId = selectedDrawableResId;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl;
    }

    public void setSelectedIconUrl(String selectedIconUrl) {
        this.selectedIconUrl = selectedIconUrl;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public String getSelectedDrawableName() {
        return selectedDrawableName;
    }

    public void setSelectedDrawableName(String selectedDrawableName) {
        this.selectedDrawableName = selectedDrawableName;
    }

    public String getSelectedTextColorStr() {
        return selectedTextColorStr;
    }

    public void setSelectedTextColorStr(String selectedTextColorStr) {
        this.selectedTextColorStr = selectedTextColorStr;
    }

    public int getUnSelectedDrawableResId() {
        return unSelectedDrawableResId;
    }

    public void setUnSelectedDrawableResId(int unSelectedDrawableResId) {
        this.unSelectedDrawableResId = unSelectedDrawableResId;
    }

    public String getUnSelectedIconUrl() {
        return unSelectedIconUrl;
    }

    public void setUnSelectedIconUrl(String unSelectedIconUrl) {
        this.unSelectedIconUrl = unSelectedIconUrl;
    }

    public String getUnSelectedText() {
        return unSelectedText;
    }

    public void setUnSelectedText(String unSelectedText) {
        this.unSelectedText = unSelectedText;
    }

    public int getUnSelectedTextColor() {
        return unSelectedTextColor;
    }

    public void setUnSelectedTextColor(int unSelectedTextColor) {
        this.unSelectedTextColor = unSelectedTextColor;
    }

    public String getUnSelectedDrawableName() {
        return unSelectedDrawableName;
    }

    public void setUnSelectedDrawableName(String unSelectedDrawableName) {
        this.unSelectedDrawableName = unSelectedDrawableName;
    }

    public String getUnSelectedTextColorStr() {
        return unSelectedTextColorStr;
    }

    public void setUnSelectedTextColorStr(String unSelectedTextColorStr) {
        this.unSelectedTextColorStr = unSelectedTextColorStr;
    }
}
