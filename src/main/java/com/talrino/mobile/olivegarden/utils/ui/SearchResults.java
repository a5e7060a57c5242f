package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * History of the places typed in the restaurant searches, oldest first, at most
 * {@link #MAX_RESULTS} entries. It is kept in the app's preference store.
 */
public class SearchResults {

    private static final String TAG = "SearchResults";

    /**
     * Entries kept; the oldest is dropped beyond this.
     */
    public static final int MAX_RESULTS = 10;

    private static final String KEY_SEARCH_RESULTS = "search_results_history";

    private final Gson mGson = new Gson();

    public SearchResults() {
    }

    /**
     * The stored searches, oldest first; an empty list when there are none.
     */
    public List<String> getSearchResults(Context context) {
        List<String> results = new ArrayList<>();
        if (context == null) {
            return results;
        }
        String json = PreferenceManager.NEAREST_RESTAURANT.getStringValue(context, KEY_SEARCH_RESULTS);
        if (TextUtils.isEmpty(json)) {
            return results;
        }
        try {
            List<String> stored = mGson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            if (stored != null) {
                results.addAll(stored);
            }
        } catch (JsonParseException e) {
            LOG.e(TAG, "Search history cannot be read", e);
        }
        return results;
    }

    /**
     * Adds a search as the newest entry; a search already stored (case ignored) moves to the end.
     * Blank text is ignored.
     */
    public void addSearchResults(Context context, String search) {
        if (context == null || search == null || TextUtils.isEmpty(search.trim())) {
            return;
        }
        String value = search.trim();
        List<String> results = getSearchResults(context);
        for (int i = results.size() - 1; i >= 0; i--) {
            if (value.equalsIgnoreCase(results.get(i))) {
                results.remove(i);
            }
        }
        results.add(value);
        while (results.size() > MAX_RESULTS) {
            results.remove(0);
        }
        PreferenceManager.NEAREST_RESTAURANT.setStringValue(context, KEY_SEARCH_RESULTS, mGson.toJson(results));
    }
}
