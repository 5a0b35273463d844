package com.obsato.sdk.proguard.library;

import com.obsato.sdk.proguard.util.DebugLog;

/**
 * Loads the SDK's native helper library where the app packs one. Every call works without it.
 */
public class LibraryLoader {

    public static boolean load() {
        try {
            System.loadLibrary("obsatosdk");
            return true;
        } catch (Throwable e) {
            DebugLog.log("LibraryLoader", "native library not loaded: " + e);
            return false;
        }
    }
}
