package com.alibaba.gov.android.api.dynamicres;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the gov mobile framework's dynamic resource service interface.
 */
public interface IDynamicResourceService {

    JSONObject getDynamicResource(Coordinate coordinate);
}
