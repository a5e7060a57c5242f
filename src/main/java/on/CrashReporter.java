package on;

import com.talrino.mobile.olivegarden.utils.LOG;

/**
 * Error reporting of the device-profiling SDK: reported exceptions are written to the log.
 */
public final class CrashReporter {

    private static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    public static void report(Exception exception) {
        LOG.e(TAG, "reported", exception);
    }
}
