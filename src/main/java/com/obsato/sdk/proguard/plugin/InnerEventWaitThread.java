/*
 * Defers registering the inner-event observer until the plugin that handles
 * setSDKInnerEventObserver is loaded, then registers it on this background thread. It uses
 * innerEventQueue and callCounts[5], which PluginInterfaceManager raises before the thread starts;
 * no loading screen is involved.
 */
package com.obsato.sdk.proguard.plugin;

import com.obsato.sdk.IHTInnerEventObsv;
import com.obsato.sdk.proguard.loader.PluginLoader;
import com.obsato.sdk.proguard.util.DebugLog;

class InnerEventWaitThread extends Thread {

    final PluginInterfaceManager manager;
    final IHTInnerEventObsv observer;

    InnerEventWaitThread(PluginInterfaceManager manager, IHTInnerEventObsv observer) {
        this.manager = manager;
        this.observer = observer;
    }

    @Override
    public void run() {
        super.run();
        outLoop:
        while (true) {
            DebugLog.log("PluginInterfaceManager", "setSDKInnerEventObserver while");
            try {
                DebugLog.log("PluginInterfaceManager", "wait block");
                manager.innerEventQueue.take();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each token from releaseWaiters triggers one check. Until both conditions hold, the
            // token is spent and the loop blocks again.
            if (manager.callCounts[5] > 0
                    && PluginLoader.getInstance().hasPlugin("setSDKInnerEventObserver")) {
                DebugLog.log("PluginInterfaceManager", "setSDKInnerEventObserver ready");
                manager.callCounts[5]--;
                PluginLoader.getInstance().getPlugin("setSDKInnerEventObserver")
                        .setSDKInnerEventObserver(observer);
                break outLoop;
            }
        }
    }
}
