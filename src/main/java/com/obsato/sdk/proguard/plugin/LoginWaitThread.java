/*
 * Holds one login call on a background thread until the login plugin is loaded, then closes the
 * loading screen and calls the plugin. PluginInterfaceManager.login raises callCounts[3] and
 * starts the thread. Each token releaseWaiters puts on loginQueue wakes the loop for one check.
 */
package com.obsato.sdk.proguard.plugin;

import android.content.Context;

import com.obsato.sdk.IHTUserObsv;
import com.obsato.sdk.proguard.loader.PluginLoader;
import com.obsato.sdk.proguard.util.DebugLog;

class LoginWaitThread extends Thread {

    final PluginInterfaceManager manager;
    final Context context;
    final IHTUserObsv observer;

    LoginWaitThread(PluginInterfaceManager manager, Context context, IHTUserObsv observer) {
        this.manager = manager;
        this.context = context;
        this.observer = observer;
    }

    @Override
    public void run() {
        super.run();
        outLoop:
        while (true) {
            DebugLog.log("PluginInterfaceManager", "login while");
            try {
                DebugLog.log("PluginInterfaceManager", "wait block");
                manager.loginQueue.take();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the count is zero or the plugin is missing, the token is spent and the loop waits
            // again.
            if (manager.callCounts[3] > 0 && PluginLoader.getInstance().hasPlugin("login")) {
                DebugLog.log("PluginInterfaceManager", "isLoginReady");
                manager.dismissLoadingActivity();
                // Locks the manager, the same monitor login uses to raise this count.
                synchronized (manager) {
                    manager.callCounts[3]--;
                }
                PluginLoader.getInstance().getPlugin("login").login(context, observer);
                break outLoop;
            }
        }
    }
}
