/*
 * Turns typed text into place suggestions. The Filter from getFilter runs lookUp off the UI
 * thread. lookUp asks the Geocoder for up to MAX_RESULTS places and keeps those in COUNTRIES or
 * with no country code. It turns each kept place into one line through describe, append and join.
 * publishResults then replaces mSuggestions, which getCount, getItem and getView read instead of
 * the ArrayAdapter's own list; this class never fills that list. Repeated lines collapse, and the
 * geocoder's order is kept.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Place suggestions for the location search field (an AutoCompleteTextView): as the guest types
 * a city, address or ZIP code, the device geocoder is asked for matching places in the US and
 * Canada, and each is offered as one line ("Orlando, FL 32801"). The items are Strings, which the
 * screens geocode again when one is picked.
 */
public class PlaceSuggestAdapter extends ArrayAdapter<String> implements Filterable {

    private static final String TAG = PlaceSuggestAdapter.class.getSimpleName();

    /** Fewest characters before places are looked up. */
    private static final int MIN_QUERY_LENGTH = 3;
    /**
     * Cap on places asked of the geocoder per lookup. Fewer lines can remain after the country
     * check and the removal of repeats.
     */
    private static final int MAX_RESULTS = 5;
    /** Countries whose places are offered. */
    private static final String[] COUNTRIES = {"US", "CA"};

    private final Activity mActivity;
    private final Context mContext;
    private final int mLayoutResource;
    /**
     * Lines now offered. They are written only in publishResults, which the Filter runs on the UI
     * thread, and read by getCount, getItem and getView.
     */
    private final List<String> mSuggestions = new ArrayList<>();

    /**
     * @param activity       the hosting activity
     * @param layoutResource row layout: a TextView, or a layout holding R.id.place_suggest_text
     * @param context        context for the geocoder
     */
    public PlaceSuggestAdapter(Activity activity, int layoutResource, Context context) {
        super(activity, layoutResource);
        mActivity = activity;
        // A null context falls back to the activity, so the null check in lookUp only stops a
        // lookup when both are null.
        mContext = context != null ? context : activity;
        mLayoutResource = layoutResource;
    }

    @Override
    public int getCount() {
        // Counts mSuggestions rather than the ArrayAdapter's own list, which stays empty; getItem
        // reads the same list, so positions agree.
        return mSuggestions.size();
    }

    @Override
    public String getItem(int position) {
        return mSuggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A recycled convertView is reused as it is and only its text is rewritten; new rows
            // are inflated without being attached to the parent.
            view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResource, parent, false);
        }
        // The row layout may be a bare TextView or a container. If the container lacks
        // R.id.place_suggest_text, the row stays blank instead of failing.
        TextView text = view instanceof TextView ? (TextView) view : view.findViewById(R.id.place_suggest_text);
        if (text != null) {
            text.setText(getItem(position));
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Runs on the filter's worker thread, so the blocking geocoder call in lookUp does
                // not hold up typing. A null constraint yields an empty list.
                List<String> found = constraint == null ? new ArrayList<String>() : lookUp(constraint.toString());
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the whole list on each result. An empty result reports the data as
                // invalidated rather than changed.
                mSuggestions.clear();
                if (results != null && results.values != null) {
                    mSuggestions.addAll((List<String>) results.values);
                }
                if (!mSuggestions.isEmpty()) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // When a suggestion is picked, the field gets the display line itself; null
                // becomes an empty string.
                return resultValue == null ? "" : resultValue.toString();
            }
        };
    }

    /** Places matching the text, as display lines without repeats. */
    List<String> lookUp(String query) {
        List<String> lines = new ArrayList<>();
        String text = query.trim();
        // Surrounding spaces don't count: "  Or " trims to 2 characters, which is under
        // MIN_QUERY_LENGTH, so nothing is looked up. A device without a geocoder backend also gets
        // an empty list.
        if (text.length() < MIN_QUERY_LENGTH || mContext == null || !Geocoder.isPresent()) {
            return lines;
        }
        // The LinkedHashSet drops repeated lines, such as two results both described as "Orlando,
        // FL", and keeps the geocoder's order.
        LinkedHashSet<String> unique = new LinkedHashSet<>();
        try {
            // Asks for results in US English whatever the device language; the call blocks until
            // the geocoder answers.
            List<Address> addresses = new Geocoder(mContext, Locale.US).getFromLocationName(text, MAX_RESULTS);
            if (addresses != null) {
                for (Address address : addresses) {
                    if (isOffered(address)) {
                        String line = describe(address);
                        if (!TextUtils.isEmpty(line)) {
                            unique.add(line);
                        }
                    }
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // After an I/O failure or a rejected argument, the error is logged and the lines
            // collected so far are returned.
            LOG.e(TAG, "Place lookup failed", e);
        }
        lines.addAll(unique);
        return lines;
    }

    /**
     * Addresses with no country code are kept rather than dropped. A code is compared ignoring
     * case, so "us" matches "US".
     */
    private static boolean isOffered(Address address) {
        if (address == null) {
            return false;
        }
        String country = address.getCountryCode();
        if (country == null) {
            return true;
        }
        for (String offered : COUNTRIES) {
            if (offered.equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }

    /** "123 Main St, Orlando, FL 32801", leaving out missing parts. */
    static String describe(Address address) {
        StringBuilder line = new StringBuilder();
        String street = address.getThoroughfare();
        if (!TextUtils.isEmpty(street)) {
            // The house number is used only together with a street, so "123" never stands alone at
            // the start of the line.
            if (!TextUtils.isEmpty(address.getSubThoroughfare())) {
                line.append(address.getSubThoroughfare()).append(' ');
            }
            line.append(street);
        }
        append(line, address.getLocality());
        // join("FL", "32801") gives "FL 32801". With one part, that part comes back alone; with
        // neither, the result is null or empty, which append skips.
        String stateAndZip = join(address.getAdminArea(), address.getPostalCode());
        append(line, stateAndZip);
        // If no street, city, state or ZIP was found, the geocoder's first full address line is
        // used instead. An address with no lines gives an empty string, which lookUp discards.
        if (line.length() == 0 && address.getMaxAddressLineIndex() >= 0) {
            line.append(address.getAddressLine(0));
        }
        return line.toString();
    }

    private static void append(StringBuilder line, String part) {
        if (TextUtils.isEmpty(part)) {
            return;
        }
        // The separator goes only between parts, so a line never begins with ", ".
        if (line.length() > 0) {
            line.append(", ");
        }
        line.append(part);
    }

    private static String join(String state, String zip) {
        if (TextUtils.isEmpty(state)) {
            return zip;
        }
        return TextUtils.isEmpty(zip) ? state : state + " " + zip;
    }
}
