package com.weltania.android.core;

import android.app.Application;

import com.weltania.android.platform.WeltaNiaPlatform;

/**
 * The start of the aggregator: the game calls init with its Application and dispatcher before it
 * creates its platform.
 */
public class AppContextHolder {

    private static Application sContext;
    private static EventDispatcher sEventDispatcher;
    private static WeltaNiaPlatform sPlatform;

    public static void init(Application application, EventDispatcher eventDispatcher) {
        sContext = application;
        sEventDispatcher = eventDispatcher;
        application.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
    }

    public static Application getContext() {
        return sContext;
    }

    public static EventDispatcher getEventDispatcher() {
        return sEventDispatcher;
    }

    /**
     * The platform in use, to which the built-in dialogs report; set by its constructor.
     */
    public static void setPlatform(WeltaNiaPlatform platform) {
        sPlatform = platform;
    }

    public static WeltaNiaPlatform getPlatform() {
        return sPlatform;
    }
}
