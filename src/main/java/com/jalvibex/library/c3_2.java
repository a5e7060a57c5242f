package com.jalvibex.library;

/**
 * Short-named debug logger used by the library's screens.
 */
public final class c3_2 {

    private c3_2() {
    }

    /** Logs a debug message. */
    public static void c(String tag, String message) {
        Logger.log(tag, message);
    }
}
