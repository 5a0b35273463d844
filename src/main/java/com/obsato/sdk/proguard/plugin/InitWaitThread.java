/*
 * Holds one initSdk call on a background thread until the initSdk plugin is loaded, then calls it
 * with the saved context, id, key and observer. PluginInterfaceManager.initSdk raises
 * callCounts[2] and starts the thread. Each token releaseWaiters adds to initQueue wakes the loop
 * once.
 */
package com.obsato.sdk.proguard.plugin;

import android.content.Context;

import com.obsato.sdk.IHTInitObsv;
import com.obsato.sdk.proguard.loader.PluginLoader;
import com.obsato.sdk.proguard.util.DebugLog;

class InitWaitThread extends Thread {

    final PluginInterfaceManager manager;
    final Context context;
    final String pluginId;
    final String pluginKey;
    final IHTInitObsv observer;

    InitWaitThread(PluginInterfaceManager manager, Context context, String pluginId, String pluginKey, IHTInitObsv observer) {
        this.manager = manager;
        this.context = context;
        this.pluginId = pluginId;
        this.pluginKey = pluginKey;
        this.observer = observer;
    }

    @Override
    public void run() {
        super.run();
        outLoop:
        while (true) {
            DebugLog.log("PluginInterfaceManager", "init while");
            try {
                DebugLog.log("PluginInterfaceManager", "wait block");
                manager.initQueue.take();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Unlike the buy and login waits, this one dismisses no loading screen, because
            // initSdk does not show one. A failed check spends the token, and the thread waits
            // again.
            if (manager.callCounts[2] > 0 && PluginLoader.getInstance().hasPlugin("initSdk")) {
                DebugLog.log("PluginInterfaceManager", "isInitReady");
                manager.callCounts[2]--;
                PluginLoader.getInstance().getPlugin("initSdk").initSdk(context, pluginId, pluginKey, observer);
                break outLoop;
            }
        }
    }


}
