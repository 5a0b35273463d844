/*
 * Runs on its own thread and opens the certificate window once a call is counted and the plugin
 * loader can supply an openCertWindow plugin. It blocks on the manager's openCertQueue, then
 * dismisses the loading activity, uses up one count and passes the observer to the plugin.
 */
package com.obsato.sdk.proguard.plugin;

import com.obsato.sdk.IHTOpenCertObsv;
import com.obsato.sdk.proguard.loader.PluginLoader;
import com.obsato.sdk.proguard.util.DebugLog;

class CertWindowThread extends Thread {

    final PluginInterfaceManager manager;
    final IHTOpenCertObsv observer;

    CertWindowThread(PluginInterfaceManager manager, IHTOpenCertObsv observer) {
        this.manager = manager;
        this.observer = observer;
    }

    @Override
    public void run() {
        super.run();

        // 等待直到有待处理的调用且插件提供了 openCertWindow
        do {
            DebugLog.log("PluginInterfaceManager", "openCertWindow while");

            try {
                DebugLog.log("PluginInterfaceManager", "wait block");
                // The loop always takes at least one queue item. An exception from take is
                // printed, and the exit condition is then checked again.
                manager.openCertQueue.take();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (manager.callCounts[7] <= 0
                || !PluginLoader.getInstance().hasPlugin("openCertWindow"));

        manager.dismissLoadingActivity();
        DebugLog.log("PluginInterfaceManager", "isOpenCertWindowReady");
        manager.callCounts[7]--;
        PluginLoader.getInstance().getPlugin("openCertWindow").openCertWindow(observer);
    }
}
