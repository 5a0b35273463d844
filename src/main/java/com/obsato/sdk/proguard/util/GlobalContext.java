package com.obsato.sdk.proguard.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;

/**
 * Holds the game's Application for the whole SDK; set by HTFactory.getHTApi and initSdk.
 */
public class GlobalContext {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
