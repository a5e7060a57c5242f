// Stand-in for the Adobe Experience Platform SDK (not served by any registry): keeps calls local, sends nothing.
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Map;

/**
 * Core of the SDK: start-up, configuration, privacy, tracking and lifecycle. Nothing leaves the
 * device: tracked actions and states are only logged. The Experience Cloud ID is generated once
 * per process and kept in memory, so calls that hand back identities answer at once.
 */
public final class MobileCore {

    private static final String TAG = "AEP";
    private static final String VERSION = "1.0.0-local";

    private static Application application;
    private static volatile LoggingMode logLevel = LoggingMode.ERROR;
    private static volatile MobilePrivacyStatus privacyStatus = MobilePrivacyStatus.UNKNOWN;
    private static volatile String appId;
    private static volatile String pushIdentifier;
    private static volatile String advertisingIdentifier;
    private static volatile boolean lifecycleRunning;
    private static String experienceCloudId;

    private MobileCore() {
    }

    public static synchronized void setApplication(Application app) {
        application = app;
    }

    /**
     * Starts the SDK. Fails with {@link AdobeError#EXTENSION_NOT_INITIALIZED} when no application
     * was set; otherwise calls back at once with null.
     */
    public static void start(AdobeCallback<?> callback) {
        boolean ready;
        synchronized (MobileCore.class) {
            ready = application != null;
        }
        if (!ready) {
            log(LoggingMode.ERROR, "start: no application set");
            if (callback instanceof AdobeCallbackWithError) {
                ((AdobeCallbackWithError<?>) callback).fail(AdobeError.EXTENSION_NOT_INITIALIZED);
            }
            return;
        }
        log(LoggingMode.DEBUG, "started");
        if (callback != null) {
            callback.call(null);
        }
    }

    public static void setPrivacyStatus(MobilePrivacyStatus status) {
        privacyStatus = status;
        log(LoggingMode.DEBUG, "privacy status " + status);
    }

    public static void configureWithAppID(String id) {
        appId = id;
        log(LoggingMode.DEBUG, "configured with app id " + id);
    }

    /**
     * Hands back the SDK identities as JSON: one user whose ids hold the Experience Cloud ID
     * (type "namespaceId"), plus the advertising and push ids when they are set.
     */
    public static void getSdkIdentities(AdobeCallback<String> callback) {
        if (callback == null) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        ids.append("{\"namespace\":\"4\",\"value\":\"").append(experienceCloudId())
                .append("\",\"type\":\"namespaceId\"}");
        if (advertisingIdentifier != null) {
            ids.append(",{\"namespace\":\"DSID_20914\",\"value\":\"").append(advertisingIdentifier)
                    .append("\",\"type\":\"integrationCode\"}");
        }
        if (pushIdentifier != null) {
            ids.append(",{\"namespace\":\"20919\",\"value\":\"").append(pushIdentifier)
                    .append("\",\"type\":\"integrationCode\"}");
        }
        callback.call("{\"users\":[{\"userIDs\":[" + ids + "]}]}");
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        if (privacyStatus == MobilePrivacyStatus.OPT_OUT) {
            return;
        }
        log(LoggingMode.DEBUG, "trackAction " + action + " " + contextData);
    }

    public static void trackState(String state, Map<String, String> contextData) {
        if (privacyStatus == MobilePrivacyStatus.OPT_OUT) {
            return;
        }
        log(LoggingMode.DEBUG, "trackState " + state + " " + contextData);
    }

    public static void setPushIdentifier(String token) {
        pushIdentifier = token;
    }

    public static void setAdvertisingIdentifier(String id) {
        advertisingIdentifier = id;
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        lifecycleRunning = true;
        log(LoggingMode.DEBUG, "lifecycle start " + additionalContextData);
    }

    public static void lifecyclePause() {
        lifecycleRunning = false;
        log(LoggingMode.DEBUG, "lifecycle pause");
    }

    public static void setLogLevel(LoggingMode mode) {
        if (mode != null) {
            logLevel = mode;
        }
    }

    public static String extensionVersion() {
        return VERSION;
    }

    /**
     * The Experience Cloud ID of this install: 38 random digits, made on first use and kept
     * in memory.
     */
    static synchronized String experienceCloudId() {
        if (experienceCloudId == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder(38);
            for (int i = 0; i < 38; i++) {
                sb.append(random.nextInt(10));
            }
            experienceCloudId = sb.toString();
        }
        return experienceCloudId;
    }

    /** Logs when the level is at or under the one set by {@link #setLogLevel}. */
    static void log(LoggingMode level, String message) {
        if (level.ordinal() > logLevel.ordinal()) {
            return;
        }
        if (level == LoggingMode.ERROR) {
            Log.e(TAG, message);
        } else {
            Log.d(TAG, message);
        }
    }
}
