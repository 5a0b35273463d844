/*
 * Carries initSdk's arguments so HTApiImpl can post the call to the main thread, where run passes
 * them unchanged to PluginInterfaceManager.initSdk.
 */
package com.obsato.sdk.proguard.plugin;

import android.content.Context;

import com.obsato.sdk.IHTInitObsv;

class InitTask implements Runnable {

    final HTApiImpl owner;
    final Context context;
    final String pluginId;
    final String pluginKey;
    final IHTInitObsv observer;

    InitTask(HTApiImpl owner, Context context, String pluginId, String pluginKey, IHTInitObsv observer) {
        this.owner = owner;
        this.context = context;
        this.pluginId = pluginId;
        this.pluginKey = pluginKey;
        this.observer = observer;
    }

    @Override
    public void run() {
        // On the first call this also creates the manager, which starts plugin loading.
        PluginInterfaceManager.getInstance().initSdk(context, pluginId, pluginKey, observer);
    }
}
