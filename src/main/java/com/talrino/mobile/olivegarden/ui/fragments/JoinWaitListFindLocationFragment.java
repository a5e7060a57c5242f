/*
 * Shows a map screen where the user picks a nearby restaurant to join its waitlist. A search
 * (typed text, a place suggestion, a recent search, the device location or the stored preferred
 * restaurant) becomes a latitude/longitude pair, which getNearbyRestaurants sends to the location
 * service with a radius. The reply fills searchResultRestaurants, and each restaurant gets a
 * status from today's waitlist hours; open ones also start an availability request whose reply
 * fills in the status later. checkRestStatusToLoadMap waits until every restaurant has a non-empty
 * status before loadAllLocations draws one marker per restaurant and fits the camera.
 * locationLatLng keeps the last searched coordinates so onTabResumed can run the search again, and
 * tapping a marker opens the join screen or, in edit mode, records the choice and goes back.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.ui.adapters.PlaceSuggestAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.SearchHistoryAdapter;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.MapWrapperLayout;
import com.talrino.mobile.olivegarden.utils.ui.SearchResults;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own listener for three things: picks from the place-suggestion dropdown
 * (onItemClick), the map becoming available (onMapReady), and taps on the clear, current-location
 * and preferred-location icons (onClick).
 */
public class JoinWaitListFindLocationFragment extends OGBaseTabFragment implements AdapterView.OnItemClickListener, OnMapReadyCallback, View.OnClickListener {

    private static final String TAG = "JoinWaitListFindLocationFragment";

    /**
     * Request code for the fine location prompt; onRequestPermissionsResult only reacts to this
     * code.
     */
    public static final int PERMISSIONS_REQUEST_FINE_LOCATION = 55;
    /**
     * Request code for the follow-up coarse location prompt made from onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST_COARSE_LOCATION = 56;
    /**
     * Search radius used when the stored site settings give no waitlist radius or a value of zero
     * or less; it is sent to the service as a string.
     */
    public static final int DEFAULT_RADIUS = 100;
    private AutoCompleteTextView autoCompView;
    private GoogleMap mMap;
    private Context context;
    /**
     * Rebuilt on every touch of the search box from stored history, with duplicates removed and
     * the order reversed; the history list's click handler indexes into this list, so it must
     * match what the adapter shows.
     */
    private ArrayList<String> recentlySearched;
    /**
     * Current search results. Marker tags are indexes into this list, so its order must not change
     * between drawing markers and handling a marker tap.
     */
    private ArrayList<SearchResultRestaurant> searchResultRestaurants = new ArrayList<>();
    private RelativeLayout waitlistFindLocationLayout;
    /**
     * Restaurant name put back into the search box by handleMap and by the closest-restaurant
     * reply.
     */
    private String prepopulateEditRestaurantName = "";
    /**
     * Set by checkIsPreferredRestaurant while markers are drawn and reset by loadMap; the
     * preferred-location icon zooms to the stored point when true and runs a new search otherwise.
     */
    private boolean containsPreferredRestaurant = false;
    /**
     * Makes locationUpdate start a search only for the first location fix this instance receives.
     */
    private boolean calledWebMethod = false;
    /**
     * Makes the party-size snackbar appear after the first successful marker load only.
     */
    private boolean firstLaunched = true;
    /**
     * Kept as strings because getNearbyRestaurants passes them straight through to the service
     * request.
     */
    public static final String MAX_RESTAURANTS = "5";
    public static final String OFFSET = "0";
    private LocationService locationService;
    /**
     * Position of the preferred restaurant's marker, recorded only when that restaurant is among
     * the drawn results.
     */
    private LatLng latitudeLongitudePreferredRestaurant;
    /**
     * Read from the arguments; in edit mode a marker tap records the chosen restaurant and goes
     * back instead of opening a new join screen.
     */
    private boolean editMode = false;
    private ListView mCachedSearchView;
    private SearchResults searchResultsHistory;
    /**
     * onPause removes every pending callback and message posted to this handler.
     */
    private Handler loadMapHandler = new Handler();

    /**
     * Read once in onCreate; onCreateView uses it to decide whether the preferred-location icon is
     * shown.
     */
    private boolean loginStatus = false;
    /**
     * Cleared whenever a search ends, whether by error, by an empty result or after the markers
     * are drawn.
     */
    private boolean requesting = false;
    /**
     * Set when the tab is paused by anything other than the permission dialog; the next
     * onTabResumed shows the snackbar and clears it.
     */
    private boolean fragmentPaused = false;
    /**
     * True while the location permission prompt is up, so the pause it causes does not set
     * fragmentPaused.
     */
    private boolean requestPermissionDialogShowed = false;
    private String latitude = "";
    private String longitude = "";
    /**
     * Coordinates of the restaurant passed in the arguments; handleMap re-centres the search on
     * them on every resume while they are non-empty.
     */
    private String latitudeFromJoinWaitList = "";
    private String longitudeFromJoinWaitList = "";

    /**
     * Holds the last searched coordinates under the keys "keys.KEY_LATITUDE" and
     * "keys.KEY_LONGITUDE". It can become null when geocoding gives no map, so every reader checks
     * for null first.
     */
    private Map<String, String> locationLatLng = new HashMap<>();

    /**
     * Its measured width and height size the camera update that fits all markers in
     * loadAllLocations.
     */
    private MapWrapperLayout mMapLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login state is read only here, so the preferred icon reflects the state at creation
        // time.
        loginStatus = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_join_wait_list_find_location, container, false);
        autoCompView = view.findViewById(R.id.waitlist_auto_complete_text_view);
        waitlistFindLocationLayout = view.findViewById(R.id.waitlist_find_location_layout);
        ImageView currentLocationImgView = view.findViewById(R.id.waitlist_img_current_location);
        ImageView preferredLocationImgView = view.findViewById(R.id.waitlist_preferred_location_icon);
        ImageView clearSearch = view.findViewById(R.id.waitlist_clear_search);
        mMapLayout = view.findViewById(R.id.waitlist_relative_layout_map);
        mCachedSearchView = view.findViewById(R.id.waitlist_search_history);
        // Kept for onMapReady's permission checks; onPause later replaces it with the activity.
        context = inflater.getContext();
        locationService = LocationService.getInstance();

        searchResultsHistory = new SearchResults();
        // Supplies place suggestions while typing; choosing one calls onItemClick because of the
        // listener set below.
        PlaceSuggestAdapter placeSuggestAdapter = new PlaceSuggestAdapter(getActivity(), R.layout.placesuggest_row, context);
        autoCompView.setAdapter(placeSuggestAdapter);
        // Shows a search key on the keyboard; the editor action listener reacts only to this
        // action.
        autoCompView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        autoCompView.setOnItemClickListener(this);
        currentLocationImgView.setOnClickListener(this);
        clearSearch.setOnClickListener(this);
        preferredLocationImgView.setOnClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("keys.LOGGED_IN");
        filter.addAction("keys.UPDATE_HOME_UI");

        // Lets the keyboard cover the layout instead of resizing or panning the map.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (loginStatus)
            preferredLocationImgView.setVisibility(View.VISIBLE);

        // The permission prompt is only shown when the network is reachable; without it, no prompt
        // is shown from here.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            checkLocationPermission();
        }

        // Arguments are read before the map and listeners are set up; they fill locationLatLng and
        // the passed-in coordinates that handleMap uses when the tab is resumed.
        handleArguments();
        initializeMapView();
        setAutoCompleteTextViewListeners();
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.lh.waitlist.waitliststart", "1");
        // Records the screen view for analytics with a waitlist-start flag in the context data.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "waitlist|select restaurant map", "waitlist", contextData);
        return view;
    }

    /**
     * Asks only for fine location, and sets the flag first so onTabPaused ignores the pause the
     * system dialog causes.
     */
    private void checkLocationPermission() {
        if (!CommonUtils.isLocationPermissionGranted(getActivity())) {
            requestPermissionDialogShowed = true;
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

    /**
     * Looks up the child map fragment and asks for the map; onMapReady runs later. The isAdded
     * guard is needed because the child fragment manager cannot be used before the fragment is
     * attached.
     */
    private void initializeMapView() {
        if (!isAdded()) return;
        final SupportMapFragment mSupportMapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.waitlist_map));
        mSupportMapFragment.getMapAsync(this);
        if (mSupportMapFragment.getView() != null) {
            // Any touch on the map hides the keyboard, suggestions and history; returning false
            // lets the map still receive the gesture for panning and zooming.
            mSupportMapFragment.getView().setOnTouchListener((v, event) -> {
                resetMapView();
                mSupportMapFragment.getView().performClick();
                return false;
            });
        }
    }

    /**
     * Wires the search box: a touch shows deduplicated recent searches, typing hides them, and the
     * keyboard search key runs a search.
     */
    private void setAutoCompleteTextViewListeners() {
        autoCompView.setOnTouchListener((view, motionEvent) -> {
            mCachedSearchView.setVisibility(View.GONE);
            recentlySearched = new ArrayList<>();
            recentlySearched.clear();
            autoCompView.setCursorVisible(true);
            // The history list stays hidden when no stored searches exist.
            if (searchResultsHistory.getSearchResults(getContext()) != null) {
                mCachedSearchView.setVisibility(View.VISIBLE);
                recentlySearched.addAll(searchResultsHistory.getSearchResults(getContext()));
                // A LinkedHashSet keeps each entry at its first position, and reversing then shows
                // later entries first. Stored [A, B, A, C] becomes [A, B, C] and then [C, B, A].
                Set<String> hs = new LinkedHashSet<>(recentlySearched);
                recentlySearched.clear();
                recentlySearched.addAll(hs);
                Collections.reverse(recentlySearched);
                mCachedSearchView.setAdapter(new SearchHistoryAdapter(recentlySearched));
            }
            // Tapping a recent search fills the box without showing the suggestion dropdown (the
            // false argument), geocodes the text and searches around it; any exception closes the
            // progress dialog and shows the not-found message.
            mCachedSearchView.setOnItemClickListener((adapterView, view1, i, l) -> {
                try {
                    resetMapView();
                    autoCompView.setText(recentlySearched.get(i), false);
                    if (locationLatLng == null) {
                        locationLatLng = new HashMap<>();
                    }
                    clearMap();

                    // Replaces the saved coordinates with the geocoded ones, so a resumed tab
                    // searches the same place again.
                    locationLatLng = CommonUtils.getLatLngMapFromAddress(getContext(), recentlySearched.get(i));
                    showLoadingProgressDialog(getActivity());
                    getNearbyRestaurants(locationLatLng.get("keys.KEY_LATITUDE"), locationLatLng.get("keys.KEY_LONGITUDE"), OFFSET, MAX_RESTAURANTS);
                } catch (Exception e) {
                    dismissProgressDialog();
                    CommonUtils.showNotFoundLocation(getActivity());
                }
            });
            // Returning false lets the touch reach the text view so it still gains focus and opens
            // the keyboard.
            return false;
        });

        autoCompView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any edit hides the history list so it does not overlap the suggestion dropdown.
            public void afterTextChanged(Editable s) {
                mCachedSearchView.setVisibility(View.GONE);
            }
        });

        // Only the search key is handled and consumed; other editor actions return false and keep
        // their default behaviour.
        autoCompView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Old markers are removed even when the box is empty, so an empty search leaves a
                // blank map along with the empty-input message.
                clearMap();
                if (!TextUtils.isEmpty(textView.getText().toString())) {
                    doSearchLocation();
                } else {
                    CommonUtils.showEmptyInputLocation(getActivity());
                }
                hideSoftKeyboard();
                return true;
            } else {
                return false;
            }
        });
    }

    /**
     * With arguments, reads edit mode, the name to show and the coordinates of the passed
     * restaurant, which handleMap applies on each resume. Without arguments, puts the stored
     * preferred restaurant's coordinates straight into locationLatLng, so the first resume
     * searches around it.
     */
    private void handleArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            editMode = bundle.getBoolean("keys.KEY_EDIT_MODE");
            prepopulateEditRestaurantName = bundle.getString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME");
            RestaurantDetail restaurantDetail = (RestaurantDetail) bundle.getSerializable("keys.KEY_RESTAURANT_DETAIL");
            if (restaurantDetail != null) {
                latitudeFromJoinWaitList = String.valueOf(restaurantDetail.getLatitude());
                longitudeFromJoinWaitList = String.valueOf(restaurantDetail.getLongitude());
            }
        } else {
            String preferredRestaurant = CommonUtils.getHierarchicalRestaurant(getActivity());
            RestaurantDetail detail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), preferredRestaurant);
            if (detail != null) {
                setLatLongForMapView(String.valueOf(detail.getLatitude()), String.valueOf(detail.getLongitude()));
                prepopulateEditRestaurantName = detail.getName();
            }
        }
    }

    /**
     * Saves the typed text in history before geocoding, so searches that fail to geocode are still
     * offered later.
     */
    private void doSearchLocation() {
        searchResultsHistory.addSearchResults(getContext(), autoCompView.getText().toString());
        // Setting the text fires the text watcher, which hides the history list.
        autoCompView.setText(autoCompView.getText().toString());
        fetchRestaurantsFromLocation(autoCompView.getText().toString());
    }

    /**
     * Uses the last known device location; when there is none, nothing is requested and no
     * progress dialog is shown.
     */
    private void checkNearestRestaurant() {
        Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (location != null) {
            try {
                //Call web service to check which restaurant is closest to the users device based on GPS
                showLoadingProgressDialog(getActivity());
                ((OliveGardenApplication) getActivity().getApplication()).getClosestRestaurantUsingLatLng(closestRestaurantCallBack, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));

            } catch (Exception e) {
                //Error finding closest restaurant
                dismissProgressDialog();
                Log.e("ERROR", "an exception was thrown", e);
            }
        }
    }

    /**
     * On a successful reply with a parsable restaurant, puts its name in the search box and
     * searches around its coordinates; the progress dialog stays open until that search's callback
     * closes it.
     */
    RetrofitCallBack<String> closestRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), response.body());
                if (restaurantDetail != null) {
                    prepopulateEditRestaurantName = restaurantDetail.getName();
                    autoCompView.setText(prepopulateEditRestaurantName);
                    resetMapView();
                    try {
                        getNearbyRestaurants(String.valueOf(restaurantDetail.getLatitude()), String.valueOf(restaurantDetail.getLongitude()), OFFSET, MAX_RESTAURANTS);
                    } catch (Exception e) {
                        dismissProgressDialog();
                        LOG.e(TAG, "Error: ", e);
                    }
                } else {
                    dismissProgressDialog();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
        }
    };

    /**
     * When fine location was granted but the helper still reports location as not granted, coarse
     * location is requested as well. The dialog flag is cleared in every case so later pauses
     * count again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!CommonUtils.isLocationPermissionGranted(getActivity())) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_COARSE_LOCATION);
                }
            }
            requestPermissionDialogShowed = false;

        }
    }

    @Override
    public void locationServicesOFF() {
    }

    @Override
    public void locationServicesON() {
    }

    @Override
    public void onTabPaused() {
        super.onTabPaused();
        if (!requestPermissionDialogShowed) {
            fragmentPaused = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        context = getActivity();
        if (loadMapHandler != null) {
            loadMapHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onTabResumed() {
        // Announces the preferred restaurant's name to accessibility services when one is stored,
        // then sets the header and hides the footer menu before the map is refreshed.
        super.onTabResumed();
        String preferredRestaurantString = CommonUtils.getHierarchicalRestaurant(getActivity());
        if (CommonUtils.convertJsonToRestaurantDetail(getActivity(), preferredRestaurantString) != null) {
            getView().announceForAccessibility(String.format(getResources().getString(R.string.talk_restaurant_name), CommonUtils.convertJsonToRestaurantDetail(getActivity(), preferredRestaurantString).getName()));
        }
        setHeaderContent(false, "", false, false);
        hideFooterMenu();
        //when fragment was paused by showing a diffrent screen or alert
        //footer alert is shownup to let user know about the default value of the party size
        if (fragmentPaused) {
            showFooterInfo();
            fragmentPaused = false;
        }
        // Runs on every resume, so each return to this tab repeats the last search.
        handleMap();
    }

    /**
     * Coordinates from the arguments take priority: they overwrite locationLatLng before the
     * search below. For example, arguments with 40.1 and -83.0 store those two strings, and the
     * next branch searches around them. With no saved coordinates, the closest restaurant is
     * looked up only when permission is granted and location is switched on.
     */
    private void handleMap() {
        if (!TextUtils.isEmpty(latitudeFromJoinWaitList) && !TextUtils.isEmpty(longitudeFromJoinWaitList)) {
            resetMapView();
            setLatLongForMapView(latitudeFromJoinWaitList, longitudeFromJoinWaitList);
            autoCompView.setText(prepopulateEditRestaurantName);
        }

        if (locationLatLng != null && !TextUtils.isEmpty(locationLatLng.get("keys.KEY_LATITUDE")) && !TextUtils.isEmpty(locationLatLng.get("keys.KEY_LONGITUDE"))) {
            try {
                showLoadingProgressDialog(getActivity());
                getNearbyRestaurants(locationLatLng.get("keys.KEY_LATITUDE"), locationLatLng.get("keys.KEY_LONGITUDE"), OFFSET, MAX_RESTAURANTS);
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
            }
        } else if (CommonUtils.isLocationPermissionGranted(getContext())
                && CommonUtils.isLocationEnabled(getContext())) {
            checkNearestRestaurant();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //Get the suggestion text at the selected position
        String str = (String) adapterView.getItemAtPosition(i);
        if (!str.equalsIgnoreCase("")) {
            searchResultsHistory.addSearchResults(getContext(), str);
        }
        clearMap();
        fetchRestaurantsFromLocation(str);
    }

    /**
     * Geocodes free text and searches around it. When the geocoder gives no map, locationLatLng
     * becomes null and the get call throws; the catch closes the dialog and shows the not-found
     * message, and later readers see the null map and skip the saved-coordinates search.
     */
    public void fetchRestaurantsFromLocation(String location) {
        resetMapView();
        if (locationLatLng == null) {
            locationLatLng = new HashMap<>();
        }
        locationLatLng = CommonUtils.getLatLngMapFromAddress(getContext(), location);
        try {
            showLoadingProgressDialog(getActivity());
            getNearbyRestaurants(locationLatLng.get("keys.KEY_LATITUDE"), locationLatLng.get("keys.KEY_LONGITUDE"), OFFSET, MAX_RESTAURANTS);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showNotFoundLocation(getActivity());
        }

    }

    @Override
    public void locationUpdate(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        try {
            if (CommonUtils.isLocationEnabled(getContext())) {
                if (!calledWebMethod) {
                    try {
                        locationService = LocationService.getInstance();
                        setLatLongForMapView(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                        getNearbyRestaurants(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), OFFSET, MAX_RESTAURANTS);
                        calledWebMethod = true;
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                    }
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setScrollGesturesEnabled(true);
            LatLng usaLatLng = new LatLng(44.19270777344374, -97.1660150);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(usaLatLng, (float) 3.3));
            mMap.setOnMapClickListener(latLng -> resetMapView());
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Called once after statuses are assigned and again after each availability reply. The map is
     * drawn only when no restaurant has an empty status: with three results, two of them open, it
     * waits until both replies have set their status. An empty list only closes the dialog.
     */
    private void checkRestStatusToLoadMap() {
        boolean isReadyToLoadMap = true;
        if (searchResultRestaurants.size() == 0) {
            dismissProgressDialog();
            isReadyToLoadMap = false;
        }
        for (int i = 0; i < searchResultRestaurants.size(); i++) {
            if (CommonUtils.isEmptyTextOrNull(searchResultRestaurants.get(i).getStatus())) {
                isReadyToLoadMap = false;
                break;
            }
        }

        if (isReadyToLoadMap) {
            dismissProgressDialog();
            loadMap();
        }
    }

    /**
     * Status starts as "Unavailable". The first merged hours entry that covers today's day of
     * week, passes the date check and has hour code "WL" decides the result, with the time
     * compared in the restaurant's own time zone. Calendar counts Sunday as 1, so on Tuesday (3)
     * an entry spanning 2 to 6 matches.
     */
    public void setRestaurantStatus(final SearchResultRestaurant searchResultRestaurant) {
        String rStatus = "Unavailable";
        boolean isOpen = false;
        final Calendar calendar = Calendar.getInstance();
        final int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        List<RestaurantHourInfo> restaurantHours = searchResultRestaurant.getRestaurantWLHours();
        if (restaurantHours != null) {
            List<RestaurantHourInfo> restaurantHourInfos = RestaurantHourUtil.getInstance().getMergedSpecialHours(searchResultRestaurant);
            for (RestaurantHourInfo info : restaurantHourInfos) {
                boolean isWaitListValid = CommonUtils.getWaitListValidateDate(info.getStartDate().getTime(), info.getEndDate().getTime());
                if (currentDayOfWeek >= info.getStartDayOfWeek() && currentDayOfWeek <= info.getEndDayOfWeek() && isWaitListValid) {
                    if ("WL".equalsIgnoreCase(info.getHourCode().getHourCode())) {
                        String timeZoneInUTC = searchResultRestaurant.getTimeZoneInUTC();
                        Calendar calendarForCurrentHour = Calendar.getInstance();
                        if (!TextUtils.isEmpty(timeZoneInUTC)) {
                            calendarForCurrentHour.setTimeZone(TimeZone.getTimeZone(timeZoneInUTC));
                        }
                        isOpen = CommonUtils.isAfterOpenHour(calendarForCurrentHour, info.getStartTime()) && !CommonUtils.isAfterCloseHour(calendarForCurrentHour, info.getEndTime());
                        rStatus = getRestaurantStatus(isOpen, timeZoneInUTC, info.getStartTime(), info.getEndTime());
                        break;
                    }
                }
            }
        } else {
            // With no waitlist hours at all the restaurant is marked "Unavailable"; isOpen stays
            // false, so the same status is also set below.
            searchResultRestaurant.setStatus(rStatus);
        }
        // An open restaurant keeps an empty status until the availability reply fills it in, which
        // holds back checkRestStatusToLoadMap until then.
        if (isOpen) {
            getWebAheadAvailability(searchResultRestaurant);
        } else {
            searchResultRestaurant.setStatus(rStatus);
        }
    }

    /**
     * Gives "Open" when open. Otherwise gives "Closed" only when the time is past opening and past
     * closing, and "Open at" in every other case. With hours 11:00 to 22:00, 09:00 gives "Open at"
     * and 23:00 gives "Closed".
     */
    private String getRestaurantStatus(boolean isOpen, String timeZoneInUTC, String startTime, String endTime) {
        String rStatus = "Open at";
        if (!isOpen) {
            Calendar calendarForCurrentHour = Calendar.getInstance();
            if (!TextUtils.isEmpty(timeZoneInUTC)) {
                calendarForCurrentHour.setTimeZone(TimeZone.getTimeZone(timeZoneInUTC));
            }
            boolean beforeOpen = !CommonUtils.isAfterOpenHour(calendarForCurrentHour, startTime);
            boolean afterClose = CommonUtils.isAfterCloseHour(calendarForCurrentHour, endTime);
            if (beforeOpen || !afterClose) {
                rStatus = "Open at";
            } else {
                rStatus = "Closed";
            }
        } else {
            rStatus = "Open";
        }
        return rStatus;
    }

    /**
     * Reads the radius from the stored site settings JSON and sends the search to the location
     * service, with the reply going to retrofitGetRestaurantCallBack. Only BaseException is
     * handled here; other exceptions reach the caller's own catch block.
     */
    public void getNearbyRestaurants(String corpLatitude, String corpLongitude, String restaurantOffset, String restaurantMaxResults) {
        try {
            String siteSettings = PreferenceManager.SITE_SETTINGS.getStringValue(getActivity());
            SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(siteSettings, SiteConfigModel.class);
            String radius = String.valueOf(DEFAULT_RADIUS);
            if (siteConfigModel != null && siteConfigModel.getWaitlistRadius() > 0) {
                radius = String.valueOf(siteConfigModel.getWaitlistRadius());
            }
            locationService.getRestaurantsListByLatLongWithRadius(getContext(), corpLatitude, corpLongitude, restaurantOffset, restaurantMaxResults, radius, retrofitGetRestaurantCallBack);
        } catch (BaseException e) {
            dismissProgressDialog();
            requesting = false;
            CommonUtils.showServiceOffDialog(getContext());
            LOG.e(TAG, "Error: ", e);
        }

    }

    /**
     * A successful reply saves the cookie, drops restaurants marked as coming soon and replaces
     * the list contents; an empty list shows the not-found message, any other outcome the
     * service-off dialog.
     */
    RetrofitCallBack<RestaurantFinderResult> retrofitGetRestaurantCallBack = new RetrofitCallBack<RestaurantFinderResult>() {
        @Override
        public void onResponse(Call<RestaurantFinderResult> call, Response<RestaurantFinderResult> response) {
            if (response.isSuccessful()) {
                saveCookie(getActivity(), response);
                List<SearchResultRestaurant> restaurantList = CommonUtils.removeComingSoonRestaurant(response.body().getRestaurants());
                searchResultRestaurants.clear();
                searchResultRestaurants.addAll(restaurantList);
                if (searchResultRestaurants.size() >0) {
                    getRestaurantsWaitListAvailability();
                } else {
                    dismissProgressDialog();
                    CommonUtils.showNotFoundLocation(getActivity());
                    requesting = false;
                }
            } else {
                requesting = false;
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(Call<RestaurantFinderResult> call, Throwable t) {
            requesting = false;
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
            LOG.e(TAG, "Error: " + t.getMessage());
        }
    };

    /**
     * Picks the corporation id: the restaurant's own when set, otherwise "OGC" for country "CA",
     * otherwise "012". The reply is ignored once the fragment is detached, so no map is drawn for
     * a search whose screen has gone.
     */
    private void getWebAheadAvailability(final SearchResultRestaurant searchResultRestaurant) {
        try {
            String corpId = "012";
            if (!CommonUtils.isEmptyTextOrNull(searchResultRestaurant.getCorporationId())) {
                corpId = searchResultRestaurant.getCorporationId();
            } else if (!CommonUtils.isEmptyTextOrNull(searchResultRestaurant.getAddress().getCountry()) && searchResultRestaurant.getAddress().getCountry().equalsIgnoreCase("CA")) {
                corpId = "OGC";
            }
            WebAheadService.getInstance().getWebAheadAvailabilityV2(this.getActivity(), 0, searchResultRestaurant.getRestaurantNumber(), corpId, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (getActivity() != null && isAdded()) {
                        // The status is reset to "Unavailable" before parsing, so any reply that
                        // is not an "available" envelope still leaves a non-empty status for
                        // checkRestStatusToLoadMap.
                        searchResultRestaurant.setWebaHeadCalled(true);
                        searchResultRestaurant.setStatus("Unavailable");
                        if (response.isSuccessful() && response.body() != null) {
                            Envelope envelope = CommonUtils.convertXMLToClass(response.body(), Envelope.class);
                            String wStatus = CommonUtils.getWebAheadStatus(envelope);
                            String availableStatus = getActivity().getResources().getString(R.string.available);
                            // The available text comes from resources and is compared ignoring
                            // case; only then is the wait quote for the default party size written
                            // into the restaurant.
                            if (!CommonUtils.isEmptyTextOrNull(wStatus) && availableStatus.equalsIgnoreCase(wStatus)) {
                                WAHeadQuote waHeadQuote = CommonUtils.getWaHeadQuote(envelope, com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).getDefaultWaitTimePartySize());
                                CommonUtils.setWaitListStatus(searchResultRestaurant, waHeadQuote, getActivity());
                            }
                        }
                        checkRestStatusToLoadMap();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() != null && isAdded()) {
                        searchResultRestaurant.setStatus("Unavailable");
                        searchResultRestaurant.setWebaHeadCalled(true);
                        checkRestStatusToLoadMap();
                    }
                }
            });
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            searchResultRestaurant.setStatus("Unavailable");
            checkRestStatusToLoadMap();
        }
    }

    /**
     * Draws a pin plus status text into a bitmap. loadAllLocations passes the label as the third
     * argument and the status text as the fourth, so the title shows the label, the subtitle shows
     * the status, and "Closed" or "Waitlist Closed" in the fourth argument shows a single coloured
     * text instead. A color of 0 hides all text. Any exception returns null.
     */
    private Bitmap getMarkerBitmapFromView(@DrawableRes int resId, @ColorRes int color, String waitListStatus, String estTime) {
        Bitmap returnedBitmap = null;
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customMarkerView = layoutInflater.inflate(R.layout.waitlist_map_icon, null);
            TextView titleTextView = customMarkerView.findViewById(R.id.waitlist_title);
            TextView subTitleTextView = customMarkerView.findViewById(R.id.waitlist_subtitle);
            TextView closedTextView = customMarkerView.findViewById(R.id.restaurant_closed);
            TextView waitListClosedTextVew = customMarkerView.findViewById(R.id.wait_list_closed);
            if (color != 0) {
                if ("Closed".equalsIgnoreCase(estTime)) {
                    titleTextView.setVisibility(View.GONE);
                    subTitleTextView.setVisibility(View.GONE);
                    closedTextView.setVisibility(View.VISIBLE);
                    closedTextView.setTextColor(getResources().getColor(color));
                } else if ("Waitlist Closed".equalsIgnoreCase(estTime)) {
                    titleTextView.setVisibility(View.GONE);
                    subTitleTextView.setVisibility(View.GONE);
                    closedTextView.setVisibility(View.GONE);
                    waitListClosedTextVew.setVisibility(View.VISIBLE);
                    waitListClosedTextVew.setTextColor(getResources().getColor(color));
                } else {
                    titleTextView.setVisibility(View.VISIBLE);
                    subTitleTextView.setVisibility(View.VISIBLE);
                    closedTextView.setVisibility(View.GONE);
                    titleTextView.setText(waitListStatus);
                    subTitleTextView.setText(estTime);
                    subTitleTextView.setTextColor(getResources().getColor(color));
                }
            } else {
                titleTextView.setVisibility(View.GONE);
                subTitleTextView.setVisibility(View.GONE);
                closedTextView.setVisibility(View.GONE);
            }
            ImageView markerImageView = customMarkerView.findViewById(R.id.pin_map_icon);
            markerImageView.setImageResource(resId);
            // Measuring with zero specs (unspecified) gives the layout its natural size, which
            // then sets the bitmap size.
            customMarkerView.measure(0, 0);
            customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
            customMarkerView.buildDrawingCache();
            returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(returnedBitmap);
            // On the new, fully transparent bitmap SRC_IN keeps the destination's zero alpha, so
            // the area around the pin stays transparent.
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            Drawable drawable = customMarkerView.getBackground();
            if (drawable != null)
                drawable.draw(canvas);
            customMarkerView.draw(canvas);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
        return returnedBitmap;
    }

    /**
     * Clears the preferred-restaurant flag before drawing so a preferred restaurant from an
     * earlier result does not stay selectable.
     */
    public void loadMap() {
        try {
            containsPreferredRestaurant = false;
            loadAllLocations();
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Drops restaurants without a name, gives each remaining one a status (or "Unavailable" when
     * the app may not join its waitlist), then checks once whether the map can be drawn, which
     * happens at once when no availability reply is pending.
     */
    public void getRestaurantsWaitListAvailability() {
        searchResultRestaurants = CommonUtils.removeRestWithNullName(searchResultRestaurants);
        for (int i = 0; i < searchResultRestaurants.size(); i++) {
            final SearchResultRestaurant searchResultRestaurant = searchResultRestaurants.get(i);
            if (CommonUtils.isAvailableToJoinWaitList(getActivity(), searchResultRestaurant.isEnableWebAheadForApp())) {
                setRestaurantStatus(searchResultRestaurant);
            } else {
                searchResultRestaurant.setStatus("Unavailable");
            }
        }
        checkRestStatusToLoadMap();
    }

    /**
     * Matches only for a logged-in user with a stored preferred id, comparing ids ignoring case; a
     * match also records the marker position for the preferred-location icon.
     */
    private boolean checkIsPreferredRestaurant(int i, LatLng latLng) {
        String prefRestaurantId = PreferenceManager.PREFERRED_RESTAURANT_ID.getStringValue(getActivity());
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            if (!TextUtils.isEmpty(prefRestaurantId)) {
                if (searchResultRestaurants.get(i).getId().equalsIgnoreCase(prefRestaurantId)) {
                    containsPreferredRestaurant = true;
                    latitudeLongitudePreferredRestaurant = latLng;
                    return true;
                }
            }
        }
        return false;
    }

    //Load marker locations for each restaurant
    public void loadAllLocations() {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext());

            for (int i = 0; i < searchResultRestaurants.size(); i++) {
                final SearchResultRestaurant searchResultRestaurant = searchResultRestaurants.get(i);
                LatLng latLng = new LatLng(searchResultRestaurant.getLatitude(), searchResultRestaurant.getLongitude());
                int resId = R.drawable.pin_location_wait_list;

                if (checkIsPreferredRestaurant(i, latLng)) {
                    resId = R.drawable.pin_preffered_location;
                }
                // Calling this again for the same restaurant writes the same values, so the marker
                // icon chosen above is unchanged.
                checkIsPreferredRestaurant(i, latLng);

                List<RestaurantHourInfo> restaurantHours = searchResultRestaurant.getRestaurantWLHours();
                if (restaurantHours != null) {
                    final Calendar calendar = Calendar.getInstance();
                    final int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    List<RestaurantHourInfo> restaurantHourInfos = RestaurantHourUtil.getInstance().getMergedSpecialHours(searchResultRestaurant);
                    for (int j = 0; j < restaurantHourInfos.size(); j++) {
                        if (restaurantHourInfos.get(j).getStartDayOfWeek() <= currentDayOfWeek && currentDayOfWeek <= restaurantHourInfos.get(j).getEndDayOfWeek()
                                && "WL".equalsIgnoreCase(restaurantHourInfos.get(j).getHourCode().getHourCode())) {
                            String waitListStatus = searchResultRestaurant.getStatus();
                            String estTime = "";
                            int color;
                            String thresholdText = siteConfigModel.getEstimatedThresholdText();
                            // When the site gives no threshold text, the default "Estimated
                            // Wait:Call Restaurant" is used for the comparison below.
                            thresholdText = CommonUtils.isEmptyTextOrNull(thresholdText) ? "Estimated Wait:Call Restaurant" : thresholdText;
                            // Closed, unavailable, not-yet-open or empty statuses get a red label:
                            // "Closed" shows the waitlist-closed text with an empty label, "Open
                            // at" shows the opens-at label and the start time turned from HH:mm:ss
                            // into h:mm a (17:00:00 becomes 5:00 PM), and the rest show the
                            // unavailable text.
                            if ("Closed".equalsIgnoreCase(waitListStatus) || "Unavailable".equalsIgnoreCase(waitListStatus) || "Open at".equalsIgnoreCase(waitListStatus) || CommonUtils.isEmptyTextOrNull(waitListStatus)) {
                                if ("Closed".equalsIgnoreCase(waitListStatus)) {
                                    waitListStatus = getResources().getString(R.string.waitlist_closed);
                                } else {
                                    if ("Open at".equalsIgnoreCase(waitListStatus)) {
                                        estTime = getResources().getString(R.string.waitlist_opens_at);
                                        waitListStatus = CommonUtils.uiTimeFormatter(restaurantHourInfos.get(j).getStartTime(), "HH:mm:ss",
                                                "h:mm a", "");
                                    } else {
                                        estTime = getResources().getString(R.string.waitlist_text);
                                        waitListStatus = getResources().getString(R.string.waitlist_unavailable);
                                    }

                                }
                                color = R.color.red_color;
                            } else {
                                estTime = getResources().getString(R.string.waitlist_est_time);
                                if ("Currently No Wait".equalsIgnoreCase(waitListStatus)) {
                                    waitListStatus = getResources().getString(R.string.waitlist_no_wait);
                                } else if (waitListStatus.equalsIgnoreCase(thresholdText)) {
                                    if (waitListStatus.contains(":")) {
                                        waitListStatus = waitListStatus.substring(waitListStatus.indexOf(':') + 1);
                                    }
                                } else {
                                    // Any other status is a wait value with the minutes text
                                    // added, so "15" becomes "15" plus a space and the mins
                                    // string.
                                    waitListStatus = waitListStatus + " " + getActivity().getResources().getString(R.string.mins);
                                }
                                boolean displayWaitTime = searchResultRestaurants.get(i).isDisplayWaitListTimeEnabled();
                                // When wait times may not be shown, the marker uses the red icon
                                // and color 0, which hides all marker text.
                                if (!displayWaitTime) {
                                    checkIsPreferredRestaurant(i, latLng);
                                    resId = R.drawable.icon_location_red;
                                    color = 0;
                                } else {
                                    color = R.color.red_color;
                                }
                            }
                            // A non-empty status derived from the weekly hours replaces the text
                            // chosen above; a value matching the waitlist-closed string ignoring
                            // case is replaced by that string.
                            String waitListStatusFromWeeklyHours = CommonUtils.getWaitListStatusFromWeeklyHours(getContext(), searchResultRestaurant.getWeeklyHours(), searchResultRestaurant.getTimeZoneInUTC(), getClass().getSimpleName());
                            if (getActivity() != null && getActivity().getResources() != null && getActivity().getResources().getString(R.string.waitlist_status_waitlist_closed).equalsIgnoreCase(waitListStatusFromWeeklyHours)) {
                                waitListStatusFromWeeklyHours = getActivity().getResources().getString(R.string.waitlist_status_waitlist_closed);
                            }
                            if (!CommonUtils.isEmptyTextOrNull(waitListStatusFromWeeklyHours)) {
                                waitListStatus = waitListStatusFromWeeklyHours;
                            }
                            // Saved on the restaurant so the marker tap handler can decide from
                            // the same text.
                            searchResultRestaurants.get(i).setEstimateTimeText(waitListStatus);

                            Marker marker = mMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(resId, color, estTime, waitListStatus))));
                            // The tag is the index into searchResultRestaurants; the tap handler
                            // returns false when the index is past the end of the current list.
                            marker.setTag(i);

                            // Each call replaces the map's only marker click listener; the last
                            // one set serves every marker, which works because it reads the
                            // restaurant from the tapped marker's tag.
                            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    if (searchResultRestaurants.size() > 0) {
                                        int index = (int) marker.getTag();
                                        if (index >= searchResultRestaurants.size())
                                            return false;
                                        SearchResultRestaurant searchResultRestaurant = searchResultRestaurants.get(index);
                                        String estTime = searchResultRestaurant.getEstimateTimeText() == null ? "" : searchResultRestaurant.getEstimateTimeText();
                                        String waitListStatus = searchResultRestaurant.getStatus();
                                        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                                        List<RestaurantHourInfo> list = RestaurantHourUtil.getInstance().getMergedSpecialHours(searchResultRestaurant);
                                        for (int j = 0; j < list.size(); j++) {
                                            if (list.get(j).getStartDayOfWeek() <= currentDay && currentDay <= list.get(j).getEndDayOfWeek() && "WL".equalsIgnoreCase(list.get(j).getHourCode().getHourCode())) {
                                                // Joinable only when neither the saved text nor the
                                                // status says closed, unavailable, "Open at" or
                                                // empty.
                                                if (!"Closed".equalsIgnoreCase(estTime) && !"Waitlist Closed".equalsIgnoreCase(estTime) && !estTime.contains("Open at") &&
                                                        !"Closed".equalsIgnoreCase(waitListStatus) && !"Unavailable".equalsIgnoreCase(waitListStatus) && !"Open at".equalsIgnoreCase(waitListStatus) && !"".equalsIgnoreCase(waitListStatus)) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("keys.KEY_RESTAURANT_ID", searchResultRestaurant.getId());
                                                    // In edit mode the chosen id goes into preferences
                                                    // and the application object, and the screen backs
                                                    // out instead of opening a new join screen in the
                                                    // current tab.
                                                    if (editMode) {
                                                        PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.setBooleanValue(getActivity(), true);
                                                        OliveGardenApplication.getInstance().setEditLocationIdJoinWaitList(searchResultRestaurant.getId());
                                                        getActivity().onBackPressed();
                                                    } else {
                                                        getTabFragmentManager().addFragmentInCurrentTab((JoinWaitListFragment) Fragment.instantiate(getContext(),
                                                                JoinWaitListFragment.class.getName(), bundle));
                                                    }
                                                } else if (!"Closed".equalsIgnoreCase(estTime) && !"Waitlist Closed".equalsIgnoreCase(estTime) && !estTime.contains("Open at") && !"Open at".equalsIgnoreCase(waitListStatus) && !"Closed".equalsIgnoreCase(waitListStatus)) {
                                                    CommonUtils.showUnavailableJoinWaitList(getActivity(), false);
                                                } else {
                                                    CommonUtils.showUnavailableJoinWaitListCurrentRestaurant(getActivity(), searchResultRestaurant.getName(), CommonUtils.uiTimeFormatter(list.get(j).getStartTime(), "HH:mm:ss",
                                                            "h:mm a", ""), CommonUtils.uiTimeFormatter(list.get(j).getEndTime(), "HH:mm:ss",
                                                            "h:mm a", ""), false);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    // Returning true stops the map's default tap behaviour of
                                    // centring on the marker and opening an info window.
                                    return true;
                                }
                            });
                            // Only drawn markers go into the bounds; the break stops at the first
                            // matching hours entry so each restaurant gets one marker.
                            builder.include(marker.getPosition());
                            break;
                        }
                    }
                }
            }

            // Building the bounds throws when no marker was added; the catch below then leaves the
            // camera where it was, shows no snackbar and does not clear requesting.
            LatLngBounds bounds = builder.build();
            int width = mMapLayout.getWidth();
            int height = mMapLayout.getHeight();
            // Padding is a fifth of the map width, so a 1080-pixel-wide map keeps markers at least
            // 216 pixels from the edges.
            int padding = (int) (width * 0.20);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            // Insets the map's usable area by 50, 250, 50 and 10 pixels (left, top, right,
            // bottom), which also affects where the bounds update places the markers.
            mMap.setPadding(50, 250, 50, 10);
            mMap.animateCamera(cu);
            if (firstLaunched) {
                showFooterInfo();
                firstLaunched = false;
            }
            requesting = false;
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.waitlist_clear_search:
                getActivity().onBackPressed();
                setPromoAlertWhenBackToHome();
                break;
            case R.id.waitlist_img_current_location:
                if (isGPSEnabled() && CommonUtils.isLocationEnabled(getActivity())) {
                    Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
                    // With no known fix nothing is searched, but the keyboard and text are still
                    // cleared below.
                    if (location != null) {
                        String lat = String.valueOf(location.getLatitude());
                        String lng = String.valueOf(location.getLongitude());
                        if (!CommonUtils.isEmptyTextOrNull(lat) && !CommonUtils.isEmptyTextOrNull(lng)) {
                            setLatLongForMapView(lat, lng);
                            showLoadingProgressDialog(getActivity());
                            getNearbyRestaurants(lat, lng, OFFSET, MAX_RESTAURANTS);
                        }
                    }

                } else {
                    CommonUtils.showEnabledLocationService(getActivity());
                }
                resetMapView();
                autoCompView.setText("");
                break;
            case R.id.waitlist_preferred_location_icon:
                if (containsPreferredRestaurant) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeLongitudePreferredRestaurant.latitude,
                            latitudeLongitudePreferredRestaurant.longitude), 13);
                    mMap.animateCamera(cameraUpdate);
                } else {
                    String prefRestaurant = PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity());
                    RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), prefRestaurant);
                    showLoadingProgressDialog(getActivity());
                    if (restaurantDetail != null) {
                        try {
                            searchResultRestaurants.clear();
                            setLatLongForMapView(String.valueOf(restaurantDetail.getLatitude()), String.valueOf(restaurantDetail.getLongitude()));
                            getNearbyRestaurants(String.valueOf(restaurantDetail.getLatitude()), String.valueOf(restaurantDetail.getLongitude()), OFFSET, MAX_RESTAURANTS);
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                    } else {
                        // With no stored preferred restaurant the dialog just shown is closed
                        // again and nothing is searched.
                        dismissProgressDialog();
                    }
                }
                resetMapView();
                autoCompView.setText("");
                break;
        }
    }

    /**
     * After going back, resets the promo-dismissed flag to false when the home screen is the
     * current tab, so the promo can show there again; otherwise it writes back the value read
     * before.
     */
    private void setPromoAlertWhenBackToHome() {
        final Fragment fragment = getTabFragmentManager().getCurrentTabFragment();
        boolean isDissmissed = PreferenceManager.WINE_PROMO_DISMISSED.getBooleanValue(getActivity());
        if (fragment instanceof HomeScreenFragment) {
            PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), false);
        } else {
            PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), isDissmissed);
        }
    }

    /**
     * Shows a centred three-second snackbar with the site's default party size and the regular
     * font from assets, on a red gradient background.
     */
    private void showFooterInfo() {
        SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext());
        String message = getResources().getString(R.string.waitlist_time_find_location_info, String.valueOf(CommonUtils.getDefaultPartyCount(siteConfigModel.getDefaultWaitTimePartySize())));
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.montserrat_regular));
        Snackbar snackbar = Snackbar.make(waitlistFindLocationLayout, message, 3000);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundResource(R.drawable.bg_red_gradient_without_radius);
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTypeface(font);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font11));
        textView.setGravity(Gravity.CENTER);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.show();
    }

    /**
     * Hides the keyboard, suggestions, cursor and history list; called before searches and on map
     * touches so nothing covers the map.
     */
    private void resetMapView() {
        hideSoftKeyboard();
        autoCompView.dismissDropDown();
        autoCompView.setCursorVisible(false);
        mCachedSearchView.setVisibility(View.GONE);
    }
    /**
     * Clearing first leaves only these two keys, so coordinates from an earlier geocoded map never
     * remain.
     */
    private void setLatLongForMapView(String lat, String lng) {
        if (locationLatLng == null) {
            locationLatLng = new HashMap<>();
        }
        locationLatLng.clear();
        locationLatLng.put("keys.KEY_LATITUDE", lat);
        locationLatLng.put("keys.KEY_LONGITUDE", lng);
    }
    /**
     * Does nothing before onMapReady has stored the map.
     */
    private void clearMap() {
        if (mMap != null) {
            mMap.clear();
        }
    }
}
