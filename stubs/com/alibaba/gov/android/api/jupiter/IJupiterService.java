package com.alibaba.gov.android.api.jupiter;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the gov mobile framework's H5 container service interface.
 */
public interface IJupiterService {

    void startUrl(Activity activity, String url, Bundle bundle);
}
