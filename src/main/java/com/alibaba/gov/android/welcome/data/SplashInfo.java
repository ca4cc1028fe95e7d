package com.alibaba.gov.android.welcome.data;

/**
 * A splash page: its picture, the page a tap opens, and how many seconds it shows.
 */
public class SplashInfo {

    public String id;

    public String img;

    public String url;

    public int times;
}
