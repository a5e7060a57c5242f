// Stand-in for the React Native host (not rebuilt here): lets the native bridge code compile and run from plain Java.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of values passed from the script side, backed by a HashMap.
 */
public class ReadableMap {

    private final HashMap<String, Object> values;

    public ReadableMap(Map<String, ?> values) {
        this.values = values == null ? new HashMap<String, Object>() : new HashMap<String, Object>(values);
    }

    /** A copy of the entries. */
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }
}
