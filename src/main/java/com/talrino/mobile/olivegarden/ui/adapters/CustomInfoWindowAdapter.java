package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.MapWrapperLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bubble shown over a restaurant pin: name, address and, where the restaurant shows it, the
 * current wait. For the search map the marker itself carries the data (title = name, snippet =
 * JSON with "address", "status" and "isDisplay"); for a single restaurant (confirmation screens)
 * the {@link RestaurantDetail} given here is used.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private static final String TAG = CustomInfoWindowAdapter.class.getSimpleName();

    private final Activity mActivity;
    private final MapWrapperLayout mMapWrapperLayout;
    private final SearchResultRestaurant mSearchResultRestaurant;
    private final RestaurantDetail mRestaurantDetail;

    /**
     * @param activity               the hosting activity
     * @param mapWrapperLayout       the layout around the map
     * @param searchResultRestaurant restaurant of the search map (its marker carries the data)
     * @param restaurantDetail       restaurant of a single-pin map; used when the marker carries none
     */
    public CustomInfoWindowAdapter(Activity activity, MapWrapperLayout mapWrapperLayout,
                                   SearchResultRestaurant searchResultRestaurant, RestaurantDetail restaurantDetail) {
        mActivity = activity;
        mMapWrapperLayout = mapWrapperLayout;
        mSearchResultRestaurant = searchResultRestaurant;
        mRestaurantDetail = restaurantDetail;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        if (mActivity == null) {
            return null;
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.custom_info_window, null, false);
        TextView nameView = view.findViewById(R.id.info_window_title);
        TextView addressView = view.findViewById(R.id.info_window_address);
        TextView statusView = view.findViewById(R.id.info_window_status);

        String name = marker.getTitle();
        String address = null;
        String status = null;
        boolean showStatus = false;

        JSONObject snippet = parseSnippet(marker.getSnippet());
        if (snippet != null) {
            address = snippet.optString("address", null);
            status = snippet.optString("status", null);
            showStatus = snippet.optBoolean("isDisplay", false);
        } else if (mRestaurantDetail != null) {
            name = mRestaurantDetail.getName();
            address = formatAddress(mRestaurantDetail.getAddress());
        } else if (mSearchResultRestaurant != null) {
            name = mSearchResultRestaurant.getName();
            address = formatAddress(mSearchResultRestaurant.getAddress());
            status = mSearchResultRestaurant.getStatus();
            showStatus = mSearchResultRestaurant.isDisplayWaitListTimeEnabled();
        }

        setTextOrHide(nameView, name);
        setTextOrHide(addressView, address);
        if (showStatus && !TextUtils.isEmpty(status) && !"null".equalsIgnoreCase(status)) {
            statusView.setText(mActivity.getString(R.string.info_window_wait_status, status));
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow always supplies the whole bubble.
        return null;
    }

    /** The layout around the map this adapter was made for. */
    public MapWrapperLayout getMapWrapperLayout() {
        return mMapWrapperLayout;
    }

    private static JSONObject parseSnippet(String snippet) {
        if (TextUtils.isEmpty(snippet) || !snippet.trim().startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(snippet);
        } catch (JSONException e) {
            LOG.e(TAG, "Unreadable marker snippet", e);
            return null;
        }
    }

    /** Street line, then "City, ST 12345". */
    private static String formatAddress(RestaurantAddress address) {
        if (address == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(address.getLineOne())) {
            text.append(address.getLineOne()).append('\n');
        }
        text.append(address.getCity() == null ? "" : address.getCity());
        if (!TextUtils.isEmpty(address.getState())) {
            text.append(", ").append(address.getState());
        }
        if (!TextUtils.isEmpty(address.getZipCode())) {
            text.append(' ').append(CommonUtils.displayFormattedZipCode(address.getZipCode()));
        }
        return text.toString().trim();
    }

    private static void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
