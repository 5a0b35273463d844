/*
 * Lets SDK code outside any activity ask for permissions or show a loading screen. The caller sets
 * the static runnables, then starts this activity with the matching extras. The request's result
 * picks one runnable, which runs before the activity finishes. The runnables are never cleared
 * here, so a request started without setting them reuses the previous pair.
 */
package com.obsato.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Translucent activity with two uses, chosen by its extras: HT_SDK_REQUEST_PERMISSION asks for the
 * permissions in HT_SDK_REQUEST_PERMISSION_LIST and runs mRequestSuccessRunnable when all are
 * granted, else mRequestFailRunnable, then finishes; HT_SDK_LOADINGACTIVITY shows the loading
 * screen until PluginInterfaceManager.dismissLoadingActivity finishes it.
 */
public class PluginActivity extends Activity {

    /**
     * Static, so the caller's runnables are seen by whichever instance the intent creates.
     */
    public static Runnable mRequestSuccessRunnable;
    public static Runnable mRequestFailRunnable;
    /**
     * Keeps the loading instance so that code without a reference to it can finish it.
     */
    public static Activity mLoadingActivity;

    /**
     * Checked in onRequestPermissionsResult, so answers to other requests are ignored.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x4854;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Tested first, so an intent carrying both flags shows the loading screen.
        if (intent.getBooleanExtra("HT_SDK_LOADINGACTIVITY", false)) {
            setContentView(new ProgressBar(this));
            mLoadingActivity = this;
        } else if (intent.getBooleanExtra("HT_SDK_REQUEST_PERMISSION", false)) {
            String[] permissions = intent.getStringArrayExtra("HT_SDK_REQUEST_PERMISSION_LIST");
            List<String> missing = new ArrayList<String>();
            // Below API 23 there are no runtime permissions, so missing stays empty; a null list
            // also ends as success at once.
            if (permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : permissions) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
            if (missing.isEmpty()) {
                onRequestEnd(true);
            } else {
                // Only the permissions not yet held are requested; the answer comes to
                // onRequestPermissionsResult.
                requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE_PERMISSION);
            }
        } else {
            // An intent with neither flag finishes at once and runs no runnable.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }
        // An empty answer means the request was interrupted, which counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // For {GRANTED, DENIED} the result is false, and the fail runnable runs.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        onRequestEnd(granted);
    }

    private void onRequestEnd(boolean granted) {
        Runnable runnable = granted ? mRequestSuccessRunnable : mRequestFailRunnable;
        if (runnable != null) {
            runnable.run();
        }
        // Finishes in both outcomes, after the runnable has run.
        finish();
    }
}
