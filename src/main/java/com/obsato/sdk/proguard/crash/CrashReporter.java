package com.obsato.sdk.proguard.crash;

import android.content.Context;
import android.text.TextUtils;

import com.obsato.sdk.proguard.util.DebugLog;
import com.obsato.sdk.proguard.util.Prefs;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Writes a report of each uncaught exception to a file in the app's files, then hands the
 * exception on to the handler that was there before. Reports stay on the device: the crash
 * service that would receive them is outside this project.
 */
public class CrashReporter {

    private static final int MAX_LINES = 100;
    private static final List<String> lines = new ArrayList<String>();
    private static String appKey = "";
    private static String version = "";
    private static File reportDir;
    private static boolean installed = false;

    /**
     * The handler is installed once per process; later calls only update the app key and folder.
     */
    public static synchronized void init(Context context, String key) {
        appKey = key;
        reportDir = new File(context.getFilesDir(), "obsato_crash");
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                writeReport(thread, e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    /**
     * Keeps a line for the next report; only the last MAX_LINES are kept.
     */
    public static void log(String msg) {
        synchronized (lines) {
            lines.add(msg);
            if (lines.size() > MAX_LINES) {
                lines.remove(0);
            }
        }
    }

    public static void setVersion(String v) {
        version = v;
    }

    /**
     * This install's id, made on first use and kept in Prefs.
     */
    public static String getUuid() {
        String uuid = Prefs.getString("CRASH_REPORTER_UUID");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            Prefs.putString("CRASH_REPORTER_UUID", uuid);
        }
        return uuid;
    }

    private static void writeReport(Thread thread, Throwable e) {
        reportDir.mkdirs();
        File file = new File(reportDir, "crash_" + System.currentTimeMillis() + ".txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("time: " + new Date());
            writer.println("appKey: " + appKey);
            writer.println("version: " + version);
            writer.println("uuid: " + getUuid());
            writer.println("thread: " + thread.getName());
            synchronized (lines) {
                for (String line : lines) {
                    writer.println("log: " + line);
                }
            }
            e.printStackTrace(writer);
        } catch (Throwable t) {
            DebugLog.log("CrashReporter", "write crash report failed: " + t);
        }
    }
}
