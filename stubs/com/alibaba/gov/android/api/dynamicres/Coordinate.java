package com.alibaba.gov.android.api.dynamicres;

/**
 * Stand-in for the gov mobile framework's page coordinate.
 */
public class Coordinate {

    public String appId;

    public String moduleId;

    public String pageId;
}
