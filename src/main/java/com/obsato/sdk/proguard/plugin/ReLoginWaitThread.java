/*
 * Holds one reLogin call on a background thread until the reLogin plugin is loaded, then closes
 * the loading screen and calls the plugin with the saved context and observer.
 * PluginInterfaceManager.reLogin raises callCounts[4] before starting the thread; tokens on
 * reLoginQueue wake the loop.
 */
package com.obsato.sdk.proguard.plugin;

import android.content.Context;

import com.obsato.sdk.IHTUserObsv;
import com.obsato.sdk.proguard.loader.PluginLoader;
import com.obsato.sdk.proguard.util.DebugLog;

class ReLoginWaitThread extends Thread {

    final PluginInterfaceManager manager;
    final Context context;
    final IHTUserObsv observer;

    ReLoginWaitThread(PluginInterfaceManager manager, Context context, IHTUserObsv observer) {
        this.manager = manager;
        this.context = context;
        this.observer = observer;
    }

    @Override
    public void run() {
        super.run();
        outLoop:
        while (true) {
            DebugLog.log("PluginInterfaceManager", "relogin while");
            try {
                DebugLog.log("PluginInterfaceManager", "wait block");
                manager.reLoginQueue.take();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Otherwise the token is spent, and the thread blocks for the next one from
            // releaseWaiters.
            if (manager.callCounts[4] > 0 && PluginLoader.getInstance().hasPlugin("reLogin")) {
                DebugLog.log("PluginInterfaceManager", "isreLoginReady");
                manager.dismissLoadingActivity();
                manager.callCounts[4]--;
                PluginLoader.getInstance().getPlugin("reLogin").reLogin(context, observer);
                break outLoop;
            }
        }
    }
}
