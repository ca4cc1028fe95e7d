package com.alibaba.gov.android.foundation;

import android.app.Application;

/**
 * Stand-in for the gov mobile framework's holder of the running application.
 */
public class ApplicationAgent {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
