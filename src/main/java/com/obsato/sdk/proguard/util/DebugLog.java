/*
 * Sends each log line to two separate outputs, and each is switched on or off by its own flag.
 */
package com.obsato.sdk.proguard.util;

import android.util.Log;

import com.obsato.sdk.proguard.config.PathConfig;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log: to Log.d while the console is on (the default), and appended to
 * PathConfig.rootDir/debug.log while file logging is on (off by default).
 */
public class DebugLog {

    /**
     * Volatile, so a switch made on one thread applies at once to logging on every other thread.
     */
    private static volatile boolean consoleEnabled = true;
    private static volatile boolean fileEnabled = false;

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public static void setFileEnabled(boolean enabled) {
        fileEnabled = enabled;
    }

    public static void log(String tag, String msg) {
        if (consoleEnabled) {
            Log.d(tag, msg);
        }
        // Until PathConfig.init sets rootDir, lines go only to the console.
        if (fileEnabled && PathConfig.rootDir != null) {
            // A new formatter per call, because SimpleDateFormat must not be shared between
            // threads.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // The class lock keeps concurrent appends from interleaving within a line.
            synchronized (DebugLog.class) {
                try (FileWriter writer = new FileWriter(new File(PathConfig.rootDir, "debug.log"), true)) {
                    writer.write(time + " " + tag + ": " + msg + "\n");
                } catch (Exception e) {
                    // A write failure is reported to logcat even while console logging is off.
                    Log.w(tag, "write log file failed", e);
                }
            }
        }
    }
}
