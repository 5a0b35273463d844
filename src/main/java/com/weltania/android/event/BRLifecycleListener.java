package com.weltania.android.event;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity lifecycle callbacks, with the three that the game forwards from its activity.
 */
public interface BRLifecycleListener extends Application.ActivityLifecycleCallbacks {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfiguration(Configuration configuration);
}
