/*
 * Parks one exit call on a background thread until the exit plugin is loaded, then dismisses the
 * loading screen and passes the observer to that plugin. It uses the same token loop as the other
 * wait threads, with exitQueue and callCounts[1]; PluginInterfaceManager.exit raises that count
 * before starting the thread.
 */
package com.obsato.sdk.proguard.plugin;

import com.obsato.sdk.IHTExitObsv;
import com.obsato.sdk.proguard.loader.PluginLoader;
import com.obsato.sdk.proguard.util.DebugLog;

class ExitWaitThread extends Thread {

    final PluginInterfaceManager manager;
    final IHTExitObsv observer;

    ExitWaitThread(PluginInterfaceManager manager, IHTExitObsv observer) {
        this.manager = manager;
        this.observer = observer;
    }

    @Override
    public void run() {
        super.run();
        outLoop:
        while (true) {
            DebugLog.log("PluginInterfaceManager", "exit while");
            try {
                DebugLog.log("PluginInterfaceManager", "wait block");
                manager.exitQueue.take();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A token taken while the plugin is still missing is consumed, and the thread waits
            // again.
            if (manager.callCounts[1] > 0 && PluginLoader.getInstance().hasPlugin("exit")) {
                manager.dismissLoadingActivity();
                DebugLog.log("PluginInterfaceManager", "isExitReady");
                manager.callCounts[1]--;
                PluginLoader.getInstance().getPlugin("exit").exit(observer);
                break outLoop;
            }
        }
    }
}
