// Stand-in for the Adobe Experience Platform SDK (not served by any registry): keeps calls local, sends nothing.
package com.adobe.marketing.mobile;

/**
 * Lifecycle extension: only registers; its events stay in the local log.
 */
public final class Lifecycle {

    private Lifecycle() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.log(LoggingMode.DEBUG, "Lifecycle registered");
    }
}
