/*
 * Looks up this process's pid in the running-process list and compares the process name there to
 * the package name.
 */
package com.obsato.sdk.proguard.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Tells the game's main process, whose name is the package name, from its other processes.
 */
public class ProcessUtil {

    public static boolean isMainProcess() {
        Context context = GlobalContext.getContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without a manager or a process list, the process is treated as not the main one.
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                // A process named as the package plus ":remote", for example, gives false.
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
