package com.jalvibex.library;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class ThreadHelper {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ThreadHelper() {
    }

    /** Queues the runnable on the main thread, even when called from it. */
    public static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
