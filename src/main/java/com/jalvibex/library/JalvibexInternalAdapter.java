package com.jalvibex.library;

import android.app.Application;

/**
 * What the library's screens ask of the library: whether it runs, and noting a screen brought
 * back by the system after the process was killed while the library was not launched.
 */
public final class JalvibexInternalAdapter {

    private static volatile boolean sRestoredAfterKill;

    private JalvibexInternalAdapter() {
    }

    public static boolean isLaunched() {
        return Jalvibex.get().isLaunched();
    }

    /**
     * Notes that a library screen was restored after a kill (the screen then closes itself).
     */
    public static void markRestoredAfterKill(Application application) {
        sRestoredAfterKill = true;
        Logger.warning("JalvibexInternalAdapter", "screen restored after a kill in "
                + application.getPackageName() + "; library not launched");
    }

    /** True once a library screen was restored after a kill in this process. */
    public static boolean wasRestoredAfterKill() {
        return sRestoredAfterKill;
    }
}
