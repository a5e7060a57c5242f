package com.jalvibex.library;

import com.talrino.mobile.olivegarden.utils.LOG;

/**
 * The reporting library's logger: writes through the app's {@link LOG}.
 */
public final class Logger {

    private Logger() {
    }

    /** Logs an error, with its throwable when there is one. */
    public static void error(String tag, String message, Throwable throwable) {
        if (throwable != null) {
            LOG.e(tag, message, throwable);
        } else {
            LOG.e(tag, message);
        }
    }

    public static void warning(String tag, String message) {
        LOG.w(tag, message);
    }

    /**
     * Logs a warning; {@code always} logs it even when the app's log level would drop warnings.
     */
    public static void warn(String tag, String message, boolean always) {
        if (always && !LOG.isLoggable(LOG.WARN)) {
            android.util.Log.w(tag, message);
        } else {
            LOG.w(tag, message);
        }
    }

    public static void log(String tag, String message) {
        LOG.d(tag, message);
    }
}
