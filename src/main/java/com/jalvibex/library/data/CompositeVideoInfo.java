package com.jalvibex.library.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The video pieces of a report: for each video file (key: its path) the length of the piece in
 * milliseconds, in recording order.
 */
public class CompositeVideoInfo implements Serializable {

    private final LinkedHashMap<String, Long> mPieces = new LinkedHashMap<>();

    public CompositeVideoInfo() {
    }

    /** A copy of another info. */
    public CompositeVideoInfo(CompositeVideoInfo other) {
        if (other != null) {
            mPieces.putAll(other.mPieces);
        }
    }

    /** A copy of the file paths, so the info may be changed while they are walked through. */
    public Set<String> getKeys() {
        return new LinkedHashSet<>(mPieces.keySet());
    }

    public Long get(String key) {
        return mPieces.get(key);
    }

    public void put(String key, Long durationMs) {
        mPieces.put(key, durationMs);
    }

    public void remove(String key) {
        mPieces.remove(key);
    }

    public void clear() {
        mPieces.clear();
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Long> piece : mPieces.entrySet()) {
                json.put(piece.getKey(), piece.getValue() == null ? JSONObject.NULL : piece.getValue());
            }
        } catch (JSONException e) {
            // Keys are non-null strings and values longs, so this does not happen.
        }
        return json;
    }

    /** The info written by {@link #toJsonObject()}; an empty info for null. */
    public static CompositeVideoInfo fromJsonObject(JSONObject json) {
        CompositeVideoInfo result = new CompositeVideoInfo();
        if (json == null) {
            return result;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, json.isNull(key) ? null : json.optLong(key));
        }
        return result;
    }
}
