package com.alibaba.gov.android.api.tab;

/**
 * Stand-in for the gov mobile framework's tab configuration (fastjson fills the public fields).
 */
public class TabConfig {

    public boolean needLogin;
    public int selectedDrawableResId;
    public String selectedIconUrl;
    public String selectedText;
    public int selectedTextColor;
    public String selectedDrawableName;
    public String selectedTextColorStr;
    public int unSelectedDrawableResId;
    public String unSelectedIconUrl;
    public String unSelectedText;
    public int unSelectedTextColor;
    public String unSelectedDrawableName;
    public String unSelectedTextColorStr;

    public boolean isNeedLogin() {
        return needLogin;
    }

    public int getSelectedDrawableResId() {
        return selectedDrawableResId;
    }

    public String getSelectedIconUrl() {
        return selectedIconUrl;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public String getSelectedDrawableName() {
        return selectedDrawableName;
    }

    public String getSelectedTextColorStr() {
        return selectedTextColorStr;
    }

    public int getUnSelectedDrawableResId() {
        return unSelectedDrawableResId;
    }

    public String getUnSelectedIconUrl() {
        return unSelectedIconUrl;
    }

    public String getUnSelectedText() {
        return unSelectedText;
    }

    public int getUnSelectedTextColor() {
        return unSelectedTextColor;
    }

    public String getUnSelectedDrawableName() {
        return unSelectedDrawableName;
    }

    public String getUnSelectedTextColorStr() {
        return unSelectedTextColorStr;
    }
}
