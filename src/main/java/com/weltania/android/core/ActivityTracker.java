/*
 * A process-wide singleton fed by the application's lifecycle callbacks: created and resumed
 * activities move to the end of a list, destroyed ones leave it, so the last element is the
 * current activity that the dialogs build on. Each callback updates the list where it needs to,
 * then loops over a copy-on-write listener list, so listeners may be added or removed during
 * dispatch. The activity list is guarded by locking on itself; the listener list needs no lock.
 */
package com.weltania.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.event.BRLifecycleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the game's living activities, the last resumed on top, and hands every lifecycle callback
 * to the listeners. The game's activity forwards the three callbacks the application never sees:
 * onRequestPermissionsResult, onActivityResult and onConfigurationChanged.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker sInstance = new ActivityTracker();

    /**
     * Ordered by last create or resume, newest last; holds each activity at most once because
     * moveToTop removes before it adds. Every access synchronizes on this list.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    /**
     * Copy-on-write: each for-each loop walks a snapshot, so a listener that removes itself inside
     * a callback does not disturb the loop.
     */
    private final List<BRLifecycleListener> listeners = new CopyOnWriteArrayList<BRLifecycleListener>();

    public static ActivityTracker getInstance() {
        return sInstance;
    }

    /**
     * The activity on top, or null when the game has none.
     */
    public static Activity getCurrentActivity() {
        // Locks the same monitor as moveToTop and onActivityDestroyed, so the empty check and the
        // get see one consistent list. With [A, B] this returns B.
        synchronized (sInstance.activities) {
            List<Activity> activities = sInstance.activities;
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public void addLifecycleListener(BRLifecycleListener listener) {
        // Adding a listener already present does nothing, so each listener receives each event
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifecycleListener(BRLifecycleListener listener) {
        listeners.remove(listener);
    }

    /**
     * Removing first keeps the list free of duplicates: with [A, B, C], resuming A gives [B, C,
     * A], and getCurrentActivity then returns A.
     */
    private void moveToTop(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
            activities.add(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The list is updated before listeners run, so a listener calling getCurrentActivity here
        // gets this activity.
        moveToTop(activity);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityCreated(activity, bundle);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Returning to an older activity, for example back from B to A, moves A on top again.
        moveToTop(activity);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivitySaveInstanceState(activity, bundle);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removed before listeners hear of it, so inside their onActivityDestroyed
        // getCurrentActivity already returns the activity below, or null if this was the last.
        synchronized (activities) {
            activities.remove(activity);
        }
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityDestroyed(activity);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BRLifecycleListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Forwards to the listener method named onConfiguration, not onConfigurationChanged.
     */
    public void onConfigurationChanged(Configuration configuration) {
        for (BRLifecycleListener listener : listeners) {
            listener.onConfiguration(configuration);
        }
    }
}
