package com.talrino.mobile.olivegarden.common.ocfframework.common.exception;

/**
 * Checked exception at the root of the app's own errors. Every service method declares it, so a
 * request that cannot be built or sent is always handled by its caller.
 */
public class BaseException extends Exception {

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
