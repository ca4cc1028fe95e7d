package com.alibaba.gov.android.api.dynamicres;

/**
 * Stand-in for the gov mobile framework's coordinate provider.
 */
public interface ICoordinateProvider {

    Coordinate coordinate();
}
