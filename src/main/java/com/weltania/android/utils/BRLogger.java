package com.weltania.android.utils;

import android.util.Log;

/**
 * The aggregator's log, under one tag.
 */
public class BRLogger {

    public static final String TAG = "WeltaNia";

    /**
     * Formats only when given args, so a message holding '%' may be logged as it is.
     */
    public static void d(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void w(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void w(Throwable throwable, String msg) {
        Log.w(TAG, msg, throwable);
    }

    public static void e(Throwable throwable, String msg) {
        Log.e(TAG, msg, throwable);
    }
}
