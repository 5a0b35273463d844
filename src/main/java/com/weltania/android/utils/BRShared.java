/*
 * Stores flags in the private preferences file weltania_shared, opening it through the application
 * context on every call.
 */
package com.weltania.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltania.android.core.AppContextHolder;

/**
 * The aggregator's SharedPreferences.
 */
public class BRShared {

    private static final BRShared sInstance = new BRShared();

    public static BRShared getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("weltania_shared", Context.MODE_PRIVATE);
    }

    public void setProtocolAccepted(boolean accepted) {
        // apply writes to disk in the background and returns at once; later reads in this process
        // already see the new value.
        prefs().edit().putBoolean("protocol_accepted", accepted).apply();
    }
}
