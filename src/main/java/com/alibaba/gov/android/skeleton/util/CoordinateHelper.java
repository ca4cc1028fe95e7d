/*
 * Builds the home page Coordinate from the configured appId, with fixed module and page ids.
 */
package com.alibaba.gov.android.skeleton.util;

import com.alibaba.gov.android.api.dynamicres.Coordinate;
import com.alibaba.gov.android.common.config.AppConfig;

public class CoordinateHelper {

    public static Coordinate homePageCoordinate() {
        Coordinate coordinate = new Coordinate();
        coordinate.appId = AppConfig.getString("appId");
        coordinate.moduleId = "homePage";
        coordinate.pageId = "epgov://homePage";
        return coordinate;
    }
}
