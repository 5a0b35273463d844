/*
 * Carries login's context and observer so HTApiImpl can post the call to the main thread; run
 * passes them to PluginInterfaceManager.login, which may show the loading screen.
 */
package com.obsato.sdk.proguard.plugin;

import android.content.Context;

import com.obsato.sdk.IHTUserObsv;

class LoginTask implements Runnable {

    final HTApiImpl owner;
    final Context context;
    final IHTUserObsv observer;

    LoginTask(HTApiImpl owner, Context context, IHTUserObsv observer) {
        this.owner = owner;
        this.context = context;
        this.observer = observer;
    }

    @Override
    public void run() {
        PluginInterfaceManager.getInstance().login(context, observer);
    }
}
