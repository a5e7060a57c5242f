// Stand-in for the device fingerprinting SDK of a fraud-protection service (not served by any registry): collects and sends nothing.
package com.microsoft.dynamicsfp.androidsdk;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Fraud-protection device profiling. {@link #start} keeps the instance id and opens a session;
 * each {@link #send} opens a new session for the page. A session id is a random UUID, which the
 * app forwards to its server as the correlation id of a payment.
 */
public final class DynamicsFP {

    private static final String TAG = "DynamicsFP";

    private static String instanceId;
    private static String sessionId;

    private DynamicsFP() {
    }

    public static synchronized void start(Context context, String instance) {
        instanceId = instance;
        sessionId = UUID.randomUUID().toString();
        Log.d(TAG, "started for instance " + instance + ", session " + sessionId);
    }

    /** Profiles the device for the given page: opens a new session whose id is then current. */
    public static synchronized void send(String pageId) {
        sessionId = UUID.randomUUID().toString();
        Log.d(TAG, "page " + pageId + " of instance " + instanceId + " profiled locally, session " + sessionId);
    }

    /** The current session id; a session is opened first when none exists yet. */
    public static synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }
}
