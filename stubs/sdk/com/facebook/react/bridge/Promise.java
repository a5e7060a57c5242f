// Stand-in for the React Native host (not rebuilt here): lets the native bridge code compile and run from plain Java.
package com.facebook.react.bridge;

/**
 * The answer a native method gives to the script side. The first resolve or reject settles it and
 * is recorded; later calls are ignored.
 */
public class Promise {

    private boolean settled;
    private boolean resolved;
    private Object value;
    private String errorCode;
    private String errorMessage;
    private Throwable error;

    public synchronized void resolve(Object value) {
        if (settled) {
            return;
        }
        settled = true;
        resolved = true;
        this.value = value;
    }

    public void reject(String code, String message) {
        settle(code, message, null);
    }

    public void reject(String code, Throwable throwable) {
        settle(code, throwable == null ? null : throwable.getMessage(), throwable);
    }

    public void reject(String code, String message, Throwable throwable) {
        settle(code, message, throwable);
    }

    public void reject(Throwable throwable) {
        settle(null, throwable == null ? null : throwable.getMessage(), throwable);
    }

    /** True once resolve or reject was called. */
    public synchronized boolean isSettled() {
        return settled;
    }

    /** True when settled by resolve. */
    public synchronized boolean isResolved() {
        return resolved;
    }

    /** The resolved value. */
    public synchronized Object getValue() {
        return value;
    }

    public synchronized String getErrorCode() {
        return errorCode;
    }

    public synchronized String getErrorMessage() {
        return errorMessage;
    }

    public synchronized Throwable getError() {
        return error;
    }

    private synchronized void settle(String code, String message, Throwable throwable) {
        if (settled) {
            return;
        }
        settled = true;
        errorCode = code;
        errorMessage = message;
        error = throwable;
    }
}
