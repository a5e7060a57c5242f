// Stand-in for the Adobe Experience Platform SDK (not served by any registry): keeps calls local, sends nothing.
package com.adobe.marketing.mobile;

import java.util.HashMap;
import java.util.Map;

/**
 * Visitor identity: decorates URLs with the visitor ids and keeps synced customer ids in memory.
 */
public final class Identity {

    private static final Map<String, String> SYNCED_IDS = new HashMap<>();
    private static final Map<String, VisitorID.AuthenticationState> SYNCED_STATES = new HashMap<>();

    private Identity() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.log(LoggingMode.DEBUG, "Identity registered");
    }

    /**
     * Hands back the URL with an adobe_mc query parameter carrying the time stamp and the
     * Experience Cloud ID, put before any fragment. A null or empty URL comes back unchanged.
     */
    public static void appendVisitorInfoForURL(String baseURL, AdobeCallback<String> callback) {
        if (callback == null) {
            return;
        }
        if (baseURL == null || baseURL.isEmpty()) {
            callback.call(baseURL);
            return;
        }
        String value = "TS%3D" + (System.currentTimeMillis() / 1000L)
                + "%7CMCMID%3D" + MobileCore.experienceCloudId();
        String fragment = "";
        String url = baseURL;
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        String separator = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        callback.call(url + separator + "adobe_mc=" + value + fragment);
    }

    /** Keeps each id type with its value and state; a null value forgets the type. */
    public static void syncIdentifiers(Map<String, String> identifiers, VisitorID.AuthenticationState state) {
        if (identifiers == null) {
            return;
        }
        synchronized (SYNCED_IDS) {
            for (Map.Entry<String, String> entry : identifiers.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                if (entry.getValue() == null) {
                    SYNCED_IDS.remove(entry.getKey());
                    SYNCED_STATES.remove(entry.getKey());
                } else {
                    SYNCED_IDS.put(entry.getKey(), entry.getValue());
                    SYNCED_STATES.put(entry.getKey(), state);
                }
            }
        }
        MobileCore.log(LoggingMode.DEBUG, "synced identifiers " + identifiers.keySet() + " as " + state);
    }
}
