package com.jalvibex.library;

import org.json.JSONObject;

/**
 * An object the library keeps on disk as JSON.
 */
public interface JsonSerializable {
    JSONObject toJsonObject();
}
