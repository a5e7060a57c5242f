package com.jalvibex.library;

import org.json.JSONObject;

/**
 * Builds an object back from the JSON its {@link JsonSerializable#toJsonObject()} wrote.
 *
 * @param <T> type built
 */
public interface JsonCreator<T> {
    T create(JSONObject jsonObject);
}
