package logging;

import com.talrino.mobile.olivegarden.utils.LOG;

/**
 * Debug logger of the device-profiling SDK; writes through the app's {@link LOG}.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String message) {
        LOG.d(tag, message);
    }
}
