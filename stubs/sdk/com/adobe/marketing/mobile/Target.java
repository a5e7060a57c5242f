// Stand-in for the Adobe Experience Platform SDK (not served by any registry): keeps calls local, sends nothing.
package com.adobe.marketing.mobile;

import java.util.List;

/**
 * Target extension. No campaign server is reached, so every request is answered with the
 * caller's default content.
 */
public final class Target {

    private Target() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.log(LoggingMode.DEBUG, "Target registered");
    }

    public static void retrieveLocationContent(List<TargetRequest> requests, TargetParameters parameters) {
        if (requests == null) {
            return;
        }
        for (TargetRequest request : requests) {
            if (request == null) {
                continue;
            }
            MobileCore.log(LoggingMode.DEBUG, "Target mbox " + request.mboxName + " " + request.parameters
                    + (parameters == null ? "" : " " + parameters));
            if (request.contentCallback != null) {
                request.contentCallback.call(request.defaultContent);
            }
        }
    }
}
