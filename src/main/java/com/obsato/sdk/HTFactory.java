/*
 * Creates the game API after binding the application context globally. On devices where
 * GlobalContext reports an SDK level of Android M or higher, it first launches PluginActivity with
 * a permission request and defers the callback. Both static runnables placed on PluginActivity
 * deliver a fresh HTApiImpl, so the caller gets an API whichever one runs. On older levels the
 * callback runs at once, on the calling thread.
 */
package com.obsato.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obsato.sdk.proguard.plugin.HTApiImpl;
import com.obsato.sdk.proguard.util.GlobalContext;

import java.util.ArrayList;

public class HTFactory {
    static IHTApi doGetApi() {
        return new HTApiImpl();
    }

    public static void getHTApi(Context context, final HTCallback callback) {
        // Must run first, because the later branch reads the SDK level from GlobalContext and
        // starts the activity from the stored application.
        GlobalContext.setApplication((Application) context.getApplicationContext());

        // From API 23, runtime permissions apply, so the callback waits for the permission
        // activity instead of firing here.
        if (GlobalContext.getSdkVersion() >= Build.VERSION_CODES.M) {
            PluginActivity.mRequestSuccessRunnable = new Runnable() {
                @Override
                public void run() {
                    callback.onCallBack(doGetApi());
                }
            };
            PluginActivity.mRequestFailRunnable = new Runnable() {
                @Override
                public void run() {
                    callback.onCallBack(doGetApi());
                }
            };

            Intent intent = new Intent(GlobalContext.getApplication(), PluginActivity.class);
            // The intent is started from an application context rather than an Activity, so
            // NEW_TASK is needed to launch it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("HT_SDK_REQUEST_PERMISSION", true);

            ArrayList<String> permissionList = new ArrayList<String>();
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
            // The permission list is sent as a String array under a fixed extra key, next to a
            // boolean flag that marks this launch as a permission request.
            intent.putExtra("HT_SDK_REQUEST_PERMISSION_LIST", permissionList.toArray(new String[permissionList.size()]));

            GlobalContext.getApplication().startActivity(intent);
        } else {
            callback.onCallBack(doGetApi());
        }
    }
}
