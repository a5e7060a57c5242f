// Stand-in for the Adobe Experience Platform SDK (not served by any registry): keeps calls local, sends nothing.
package com.adobe.marketing.mobile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User profile attributes, kept in memory for the life of the process.
 */
public final class UserProfile {

    private static final Map<String, Object> ATTRIBUTES = new HashMap<>();

    private UserProfile() {
    }

    public static void registerExtension() throws InvalidInitException {
        MobileCore.log(LoggingMode.DEBUG, "UserProfile registered");
    }

    /** Stores the value under the key; a null value removes the key. */
    public static void updateUserAttribute(String attributeName, Object attributeValue) {
        if (attributeName == null) {
            return;
        }
        synchronized (ATTRIBUTES) {
            if (attributeValue == null) {
                ATTRIBUTES.remove(attributeName);
            } else {
                ATTRIBUTES.put(attributeName, attributeValue);
            }
        }
    }

    /** Hands back a map of the asked keys that are stored (empty when none is). */
    public static void getUserAttributes(List<String> keys, AdobeCallback<Map<String, Object>> callback) {
        if (callback == null) {
            return;
        }
        Map<String, Object> found = new HashMap<>();
        synchronized (ATTRIBUTES) {
            if (keys != null) {
                for (String key : keys) {
                    if (ATTRIBUTES.containsKey(key)) {
                        found.put(key, ATTRIBUTES.get(key));
                    }
                }
            }
        }
        callback.call(found);
    }
}
