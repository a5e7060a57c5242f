// Stand-in for the Adobe Experience Platform SDK (not served by any registry): keeps calls local, sends nothing.
package com.adobe.marketing.mobile;

/**
 * Reason a call could not be answered.
 */
public final class AdobeError {

    /** The SDK was started before an application was set. */
    public static final AdobeError EXTENSION_NOT_INITIALIZED = new AdobeError("extension_not_initialized", 11);

    private final String errorName;
    private final int errorCode;

    private AdobeError(String errorName, int errorCode) {
        this.errorName = errorName;
        this.errorCode = errorCode;
    }

    public String getErrorName() {
        return errorName;
    }

    @Override
    public String toString() {
        return errorName + " (" + errorCode + ")";
    }
}
