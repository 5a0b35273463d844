package com.obsato.sdk.proguard.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences, where the plugin versions and paths are kept.
 */
public class Prefs {

    private static SharedPreferences prefs() {
        return GlobalContext.getContext().getSharedPreferences("obsato_sdk_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * Written with commit, so a value is on disk before the plugin that depends on it is loaded.
     */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }
}
