/*
 * Holds one queryCertInfo call on a background thread until its plugin is loaded, then closes the
 * loading screen and passes the observer to the plugin. PluginInterfaceManager.queryCertInfo
 * raises callCounts[6] and starts the thread. Each token on queryCertQueue wakes one recheck.
 */
package com.obsato.sdk.proguard.plugin;

import com.obsato.sdk.IHTQueryCertInfoObsv;
import com.obsato.sdk.proguard.loader.PluginLoader;
import com.obsato.sdk.proguard.util.DebugLog;

class QueryCertWaitThread extends Thread {

    final PluginInterfaceManager manager;
    final IHTQueryCertInfoObsv observer;

    QueryCertWaitThread(PluginInterfaceManager manager, IHTQueryCertInfoObsv observer) {
        this.manager = manager;
        this.observer = observer;
    }

    @Override
    public void run() {
        super.run();
        outLoop:
        while (true) {
            DebugLog.log("PluginInterfaceManager", "queryCertInfo while");
            try {
                DebugLog.log("PluginInterfaceManager", "wait block");
                manager.queryCertQueue.take();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A token taken before both conditions hold is consumed, and the loop blocks again.
            if (manager.callCounts[6] > 0 && PluginLoader.getInstance().hasPlugin("queryCertInfo")) {
                manager.dismissLoadingActivity();
                DebugLog.log("PluginInterfaceManager", "isQueryCertInfoReady");
                manager.callCounts[6]--;
                PluginLoader.getInstance().getPlugin("queryCertInfo").queryCertInfo(observer);
                break outLoop;
            }
        }
    }
}
