package com.obsato.sdk.proguard.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UserNotifier {

    /**
     * Posted to the main thread, so it may be called from any thread.
     */
    public static void showToast(final CharSequence text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GlobalContext.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
