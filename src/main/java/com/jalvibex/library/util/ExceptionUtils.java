package com.jalvibex.library.util;

/**
 * Exception checks.
 */
public final class ExceptionUtils {

    /** Class name under which the library reports an application-not-responding (ANR) error. */
    public static final String ANR_ERROR_CLASS_NAME = "com.jalvibex.library.AnrError";

    private ExceptionUtils() {
    }

    /** True when the class name is the library's ANR error. */
    public static boolean isAnrError(String exceptionClassName) {
        return ANR_ERROR_CLASS_NAME.equals(exceptionClassName);
    }
}
