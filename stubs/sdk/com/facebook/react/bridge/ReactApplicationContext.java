// Stand-in for the React Native host (not rebuilt here): lets the native bridge code compile and run from plain Java.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

/**
 * The context handed to native modules: wraps the application's context.
 */
public class ReactApplicationContext extends ContextWrapper {

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ReactApplicationContext(Context context) {
        super(context);
    }

    /** The activity now in front of the script host; null when there is none. */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** Told by the host when its activity comes to the front (it becomes the current one). */
    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
