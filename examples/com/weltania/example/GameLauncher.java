/*
 * Plays the Android side of the game in one test. setup takes GameActivity through create and
 * resume, which sends init. Each pass of the loop builds a PluginActivity from the next started
 * intent and grants everything it asks for. It then runs the main looper's queued work. The loop
 * ends after six events or thirty seconds, and the assertion checks for six.
 */
package com.weltania.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obsato.sdk.PluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * Android's part, played by Robolectric: starts the game, starts each activity that the SDK asks
 * for, grants its permission request, and runs the main looper until the six events have come.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void runTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // A thirty-second deadline makes a stalled chain fail the assertion instead of hanging the
        // test.
        long end = System.currentTimeMillis() + 30000;
        while (game.getEventCount() < 6 && System.currentTimeMillis() < end) {
            // Takes the intent off the queue, or returns null when no activity was started since
            // the last pass.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                Activity activity = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null) {
                    // One PERMISSION_GRANTED per requested permission; for two permissions,
                    // {GRANTED, GRANTED}, which leads PluginActivity to its success runnable.
                    int[] granted = new int[request.requestedPermissions.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                }
            }
            // Runs the work posted to the main thread, such as the chain's next step when it came
            // from another thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(6, game.getEventCount());
    }
}
