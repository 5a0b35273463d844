/*
 * Holds one buy call on a background thread until the buy plugin is loaded, then hands it to that
 * plugin. PluginInterfaceManager.buy raises callCounts[0], shows the loading screen and starts
 * this thread. releaseWaiters later puts tokens on buyQueue, and each token wakes the loop for one
 * recheck.
 */
package com.obsato.sdk.proguard.plugin;

import com.obsato.sdk.HTBuyParams;
import com.obsato.sdk.IHTBuyObsv;
import com.obsato.sdk.proguard.util.DebugLog;
import com.obsato.sdk.proguard.loader.PluginLoader;

class BuyWaitThread extends Thread {

    final PluginInterfaceManager manager;
    final HTBuyParams params;
    final IHTBuyObsv observer;

    BuyWaitThread(PluginInterfaceManager manager, HTBuyParams params, IHTBuyObsv observer) {
        this.manager = manager;
        this.params = params;
        this.observer = observer;
    }

    @Override
    public void run() {
        super.run();
        outLoop:
        while (true) {
            DebugLog.log("PluginInterfaceManager", "buy while");
            try {
                DebugLog.log("PluginInterfaceManager", "wait block");
                manager.buyQueue.take();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the count is zero or the plugin is still missing, the token is spent and the loop
            // blocks for the next one; an interrupt in take is printed and still reaches this
            // check.
            if (manager.callCounts[0] > 0 && PluginLoader.getInstance().hasPlugin("buy")) {
                manager.dismissLoadingActivity();
                DebugLog.log("PluginInterfaceManager", "isBuyReady");
                manager.callCounts[0]--;
                PluginLoader.getInstance().getPlugin("buy").buy(params, observer);
                break outLoop;
            }
        }
    }
}
