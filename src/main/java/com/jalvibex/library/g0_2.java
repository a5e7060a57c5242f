package com.jalvibex.library;

/**
 * Short-named helper that runs a task on the main thread after the current one (so a finishing
 * activity is gone before the task shows anything).
 */
public final class g0_2 {

    private g0_2() {
    }

    public static void a(Runnable runnable) {
        ThreadHelper.post(runnable);
    }
}
