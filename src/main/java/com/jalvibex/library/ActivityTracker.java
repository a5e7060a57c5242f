/*
 * Follows the app's activities through the platform's lifecycle callbacks once register has run,
 * and keeps a weak reference to the last resumed one. Resume replaces the reference, and destroy
 * clears it only when the destroyed activity is the one held. The reference is read and replaced
 * under the instance's lock.
 */
package com.jalvibex.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the app's current (last resumed, not yet destroyed) activity.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker sInstance = new ActivityTracker();

    /**
     * Weak, so a tracked activity can still be garbage collected; get() then returns null even
     * without a destroy callback.
     */
    private WeakReference<Activity> mCurrent = new WeakReference<>(null);
    private boolean mRegistered;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return sInstance;
    }

    /** Starts following the application's activities; a second call changes nothing. */
    synchronized void register(Application application) {
        if (!mRegistered) {
            application.registerActivityLifecycleCallbacks(this);
            mRegistered = true;
        }
    }

    /** The current activity; null when there is none. */
    public synchronized Activity getCurrentActivity() {
        return mCurrent.get();
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        mCurrent = new WeakReference<>(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Identity check: destroying an older activity underneath must not drop the one on screen.
        if (mCurrent.get() == activity) {
            mCurrent = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
