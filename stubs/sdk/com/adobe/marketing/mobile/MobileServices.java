// Stand-in for the Adobe Experience Platform SDK (not served by any registry): keeps calls local, sends nothing.
package com.adobe.marketing.mobile;

import android.content.Context;
import android.content.Intent;

/**
 * Acquisition services: the install referrer is only logged.
 */
public final class MobileServices {

    private MobileServices() {
    }

    public static void processReferrer(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        MobileCore.log(LoggingMode.DEBUG, "referrer " + referrer);
    }
}
