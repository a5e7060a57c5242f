/*
 * Lets the user pick a restaurant for a reservation from a paged list of nearby restaurants. The
 * location comes from a typed or suggested place, the device's current position, a zip code passed
 * in the arguments, or the zip code of the restaurant closest to the device. Each search turns
 * into a latitude and longitude stored in locationLatLng, then getNearbyRestaurants asks
 * LocationService for one page. retrofitGetRestaurantCallBack adds that page to
 * searchResultRestaurants after removing coming-soon and reservation-disabled entries, and
 * requests a drive time for each listed restaurant. Scrolling to the bottom moves paging forward
 * by the page size and reuses the stored coordinates, guarded by isLoading and isMaxRestaurants.
 * Tapping a restaurant fetches its details, saves them as the current restaurant preference and
 * pops this fragment from the tab.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Elements;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Rows;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.ui.adapters.PlaceSuggestAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.RestaurantAdapter;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.SearchResults;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click listener for the current-location icon and as the item listener for the
 * place suggestion drop-down; the restaurant list uses a separate anonymous item listener.
 */
public class FindLocationReservationFragment extends OGBaseTabFragment implements
        AdapterView.OnItemClickListener,View.OnClickListener {

    private static final String TAG = "FindLocationReservationFragment";
    /**
     * Holds the layout inflated in onCreateView.
     */
    View rootView = null;
    private Context context;
    private LocationService locationService;
    private RestaurantAdapter restaurantsAdapter;
    /**
     * Page size sent with each request, and also the step added to paging for each scroll load;
     * after the first page, paging moves from 0 to 5.
     */
    private static final int MAX_NUMBER_OF_RESTAURANT = 5;
    /**
     * Backing list shared with RestaurantAdapter. Pages are appended here, clear() empties it, and
     * restaurant list taps index into it by position.
     */
    private ArrayList<SearchResultRestaurant> searchResultRestaurants = new ArrayList<>();
    private AutoCompleteTextView autoCompView;
    private TextView enterLabel;
    private ImageView searchIcon;
    private ListView restaurantsList;
    /**
     * Name of the closest restaurant, set together with zipCode from that restaurant's details.
     */
    private String prepopulateEditRestaurantName;
    /**
     * Zip code from the fragment arguments, or, when none was given, the formatted zip code of the
     * restaurant closest to the device.
     */
    private String zipCode;
    /**
     * Latitude and longitude of the current search, stored under keys.KEY_LATITUDE and
     * keys.KEY_LONGITUDE; the scroll listener reads them so that later pages are for the same
     * place.
     */
    private Map<String, String> locationLatLng = new HashMap<>();
    private SearchResults searchResultsHistory;
    private ListView mCachedSearchView;
    /**
     * Offset sent as the page argument. clear() and a zip code search reset it to 0, and each
     * scroll load raises it by MAX_NUMBER_OF_RESTAURANT.
     */
    int paging = 0;
    /**
     * Loading row added below the list while a scroll page is pending.
     */
    private View footerView;
    /**
     * JSON text of the chosen restaurant's details, as written to the CURRENT_RESTAURANT
     * preference.
     */
    private String currentUserSelectedRestaurant;
    /**
     * Restaurant last tapped in the list; its country fills in a missing country in the fetched
     * details.
     */
    private SearchResultRestaurant selectedResultRestaurant;
    /**
     * Becomes true when a page response adds no restaurants to the list, so the scroll listener
     * stops requesting pages; the list callback resets it at the start of each response.
     */
    private boolean isMaxRestaurants = false;
    /**
     * True while a scroll-triggered page request is pending. It blocks further scroll loads and
     * tells the list callback to keep the existing adapter instead of attaching a new one.
     */
    private boolean isLoading = false;
    private boolean restValue = false;

    /**
     * view creation
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the inflated layout in rootView and returns it.
        return rootView = inflater.inflate(R.layout.find_location_reservation_fragment, container, false);
    }

    /**
     * on view Created
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. initView must bind the views and create locationService and the
        // search history before the other steps use them, and getArgumentsDetail must set zipCode
        // before autoRequestLocation branches on it.
        initView(view);
        getArgumentsDetail();
        onTaps();
        setRestaurantListListeners();
        autoRequestLocation();
    }

    /**
     * Handle listeners of the restaurant list: item selection and loading more restaurants on scroll.
     */
    private void setRestaurantListListeners() {
        restaurantsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int i, long l) {
                // The position indexes searchResultRestaurants, the same list the adapter shows;
                // details are then requested by the tapped restaurant's id.
                selectedResultRestaurant = searchResultRestaurants.get(i);
                callRestaurantDetails(selectedResultRestaurant.getId());
            }
        });

        restaurantsList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // No new page is requested while one is pending, or after a page that added
                    // nothing to the list.
                    if (isLoading || isMaxRestaurants) {
                        return;
                    }
                    // Loads only when the last adapter item is visible; a totalItemCount of 0
                    // means the list is empty, so nothing is loaded.
                    if (totalItemCount != 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                        View lastItemView = (View) restaurantsList.getChildAt(restaurantsList.getChildCount() - 1);
                        // Requires the last child's bottom edge to lie within the list's height,
                        // so the last row is fully on screen before the next page is requested.
                        if (lastItemView.getBottom() <= restaurantsList.getHeight()) {
                            // With a page size of 5, the first scroll load asks for page 5 and the
                            // next one for page 10.
                            paging = paging + MAX_NUMBER_OF_RESTAURANT;
                            isLoading = true;
                            // The footer is added as not selectable; retrofitGetRestaurantCallBack
                            // removes it when the page arrives.
                            restaurantsList.addFooterView(footerView, null, false);
                            // Reuses the coordinates of the current search. String.valueOf turns a
                            // missing key into the text "null".
                            getNearbyRestaurants(String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")), String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")), String.valueOf(paging), String.valueOf(MAX_NUMBER_OF_RESTAURANT));
                        }
                    }
                } catch (Exception e) {
                    // Any exception while checking the scroll position or starting the request is
                    // only logged.
                    Log.e("ERROR", "an exception was thrown", e);
                }
            }
        });

    }

    private void callRestaurantDetails(String restaurantId) {
        try {
            // The progress dialog stays up until restaurantDetailsCallBack dismisses it. If the
            // request throws BaseException, the dialog is dismissed here.
            showLoadingProgressDialog(getActivity());
            restValue = true;
            LocationService.getInstance().getRestaurantDetails(getContext(), restaurantId, restaurantDetailsCallBack);
        } catch (BaseException e) {
            com.talrino.mobile.olivegarden.utils.LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
        }
    }

    /**
     * Retrieve extra data from fragment arguments
     */
    private void getArgumentsDetail() {
        Bundle bundle = getArguments();
        // Without arguments, zipCode stays null and autoRequestLocation falls back to the closest
        // restaurant.
        if (!CommonUtils.isNull(bundle)) {
            zipCode = bundle.getString("keys.KEY_ZIPCODE");
        }
    }

    /**
     * Set tap and editor listeners
     */
    private void onTaps() {
        searchIcon.setOnClickListener(this);
        autoCompView.setOnItemClickListener(this);
        autoCompView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs the search only when there is text; empty text
                // shows a prompt instead. Returning true consumes the search action, and other
                // actions go to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        doSearchLocation();
                        autoCompView.dismissDropDown();
                    } else {
                        CommonUtils.showEmptyInputLocation(getActivity());
                    }
                    return true;
                }
                return false;
            }
        });
        // Attaches the restaurant adapter at setup, over the still empty searchResultRestaurants.
        setAutoCompleteTextViewListeners();
    }

    /**
     * do search location
     */
    private void doSearchLocation() {
        autoCompView.dismissDropDown();
        // Saves the typed text in search history before searching for it.
        searchResultsHistory.addSearchResults(getContext(), autoCompView.getText().toString());
        fetchRestaurantsFromLocation(autoCompView.getText().toString());
    }

    /**
     * Fetch restaurant with given location
     */
    public void fetchRestaurantsFromLocation(String location) {
        // Hides the hint label and the cached search list so the results can be seen.
        enterLabel.setVisibility(View.GONE);
        mCachedSearchView.setVisibility(View.GONE);
        if (locationLatLng == null) {
            locationLatLng = new HashMap<>();
        }
        // Replaces the map with the geocoded coordinates of the given text; the earlier map is
        // dropped.
        locationLatLng = CommonUtils.getLatLngMapFromAddress(getContext(), location);
        hideSoftKeyboard();
        // clear() resets paging to 0, so the request below asks for the first page of the new
        // place.
        clear();
        showLoadingProgressDialog(getActivity());
        try {
            locationLatLng.get("keys.KEY_ZIPCODE");
            getNearbyRestaurants(String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")), String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")),
                    String.valueOf(paging), String.valueOf(MAX_NUMBER_OF_RESTAURANT));
        } catch (Exception e) {
            // Any exception while reading the map or starting the request restores the hint label,
            // removes the footer and the progress dialog, and shows a not-found message.
            com.talrino.mobile.olivegarden.utils.LOG.e(TAG, "Error: ", e);
            enterLabel.setVisibility(View.VISIBLE);
            restaurantsList.removeFooterView(footerView);
            dismissProgressDialog();
            CommonUtils.showNotFoundLocation(getActivity());
        }
    }

    /**
     * initialise views
     */
    private void initView(View view) {
        autoCompView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView);
        searchIcon = (ImageView) view.findViewById(R.id.img_current_location);
        restaurantsList = (ListView) view.findViewById(R.id.restaurants_list);
        mCachedSearchView = (ListView) view.findViewById(R.id.ListView_cacheSearch);
        enterLabel = (TextView) view.findViewById(R.id.enter_label);
        // The footer is inflated only while attached to an activity; otherwise footerView stays
        // null.
        if (getActivity() != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                footerView = inflater.inflate(R.layout.footer_landing_listview, null, false);
            }
        }
        // Keeps the activity as context for the later callbacks, which use it for distances,
        // geocoding, the distance request and preferences.
        context = getActivity();
        locationService = LocationService.getInstance();
        searchResultsHistory = new SearchResults();
        // The suggestion adapter fills the search box drop-down, and picks from it reach
        // onItemClick.
        PlaceSuggestAdapter pAdapter = new PlaceSuggestAdapter(getActivity(), R.layout.placesuggest_row, getActivity());
        autoCompView.setAdapter(pAdapter);
        // Sets the keyboard action to search, the action that onEditorAction handles.
        autoCompView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Setting Header of view
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Skips the header update when detached, because getResources needs the fragment to be
        // attached.
        if (getActivity() == null) {
            return;
        }

        setHeaderContent(true, getResources().getString(R.string.select_a_location_title),
                true, false);
    }

    /**
     * If location service is enabled and permission is granted, load nearby restaurants for the given zip code,
     * or for the restaurant closest to the current location when no zip code was given.
     */
    private void autoRequestLocation() {
        // Three paths follow. A zip code from the arguments is geocoded and its first address is
        // used. With no zip code, the app falls back to the restaurant closest to the device. When
        // location is off or permission is missing, only the hint label is shown and nothing
        // loads.
        if (CommonUtils.isLocationEnabled(getContext())) {
            try {
                if (CommonUtils.isLocationPermissionGranted(getContext())) {
                    if (!TextUtils.isEmpty(zipCode)) {
                        showLoadingProgressDialog(getActivity());
                        List<Address> addressList = CommonUtils.getGeoAddressList(getActivity(), zipCode);
                        // Only the first geocoded address is used; when none is found, the search
                        // box and list are cleared and a not-found message is shown.
                        if (addressList != null && addressList.size() > 0) {
                            try {
                                LatLng latLng = new LatLng(addressList.get(0).getLatitude(), addressList.get(0).getLongitude());
                                // Stores the coordinates so that scroll paging reuses them.
                                saveLocationLatitudeLongitude(latLng);
                                // Starts from the first page for this zip code.
                                paging = 0;
                                getNearbyRestaurants(String.valueOf(addressList.get(0).getLatitude()), String.valueOf(addressList.get(0).getLongitude()),
                                        String.valueOf(paging), String.valueOf(MAX_NUMBER_OF_RESTAURANT));
                            } catch (Exception e) {
                                dismissProgressDialog();
                                com.talrino.mobile.olivegarden.utils.LOG.e(TAG, "Error: ", e);
                            }

                        } else {
                            autoCompView.setText("");
                            clear();
                            dismissProgressDialog();
                            CommonUtils.showNotFoundLocation(getActivity());
                            enterLabel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        checkNearestRestaurant();
                    }
                } else {
                    enterLabel.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                dismissProgressDialog();
                com.talrino.mobile.olivegarden.utils.LOG.e(TAG, "Error: ", e);
            }


        } else {
            enterLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This Method is used for check nearest restaurant
     */
    private void checkNearestRestaurant() {

        // When no current location is known, nothing is requested and the list stays empty.
        Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (currentLocation != null) {
            // This progress dialog is dismissed later, along the closestRestaurantCallBack path.
            showLoadingProgressDialog(getContext());
            try {
                ((OliveGardenApplication) getActivity().getApplication()).getClosestRestaurantUsingLatLng(
                        closestRestaurantCallBack, String.valueOf(currentLocation.getLatitude()),
                        String.valueOf(currentLocation.getLongitude()));
            } catch (Exception e) {
                // An exception while starting the closest-restaurant request is only logged.
                Log.e("ERROR", "an exception was thrown", e);
            }
        }
    }

    /**
     * Take the zip code and name from the restaurant details
     */
    private void getZipCodeFromRestaurantDetails(RestaurantDetail restaurantDetails) {

        // Null details or a null address leave zipCode and the name unchanged.
        if (restaurantDetails != null && restaurantDetails.getAddress() != null) {
            zipCode = CommonUtils.displayFormattedZipCode(restaurantDetails.getAddress().getZipCode());
            prepopulateEditRestaurantName = restaurantDetails.getName();
        }

    }

    /**
     * This Method is used for nearby restaurants detail
     */
    public void getNearbyRestaurants(String latitude, String longitude, String page, String pageSize) {
        // The result arrives later in retrofitGetRestaurantCallBack. Page and size go as strings,
        // for example "0" and "5" for the first page.
        try {
            locationService.getRestaurantsListByLatLong(getContext(), latitude, longitude, page, pageSize,
                    retrofitGetRestaurantCallBack);
        } catch (BaseException e) {
            // A BaseException means the request was not sent, so the progress dialog and the
            // not-found message are handled here.
            dismissProgressDialog();
            CommonUtils.showNotFoundLocation(getActivity());
            com.talrino.mobile.olivegarden.utils.LOG.e(TAG, "Error: ", e);
        }

    }

    /**
     * This Method is used for get distance matrix
     */
    public void getDistanceMatrix(String destination, final SearchResultRestaurant searchResultRestaurant) {
        // Drive time is measured from the device's current location; with no location, the drive
        // time is set to empty and no request is made.
        Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (currentLocation != null) {

            try {
                // The origin is sent as "latitude,longitude" text, for example "40.1,-74.2"; the
                // list callback builds the destination in the same form.
                locationService.getDistanceMatrix(context, currentLocation.getLatitude() + "," + currentLocation.getLongitude(),
                        destination, CommonUtils.getGoogleApiKey(getActivity()), new RetrofitCallBack<DistanceMatrix>() {
                            @Override
                            public void onResponse(Call<DistanceMatrix> call, Response<DistanceMatrix> response) {
                                // The drive time is blanked first, so an unsuccessful or empty
                                // answer leaves it empty rather than showing an older value.
                                searchResultRestaurant.setExactDriveTime("");
                                if (response.isSuccessful() && response.body() != null) {
                                    try {
                                        // Reads the duration text of the first element in the
                                        // first row, which is the one origin and destination pair
                                        // sent.
                                        if (((Elements) ((Rows) response.body().getRows().get(0)).getElements().get(0)).getDuration() != null) {
                                            searchResultRestaurant.setExactDriveTime(((Elements) ((Rows) response.body().getRows().get(0)).getElements().get(0)).getDuration().getText());
                                        }
                                        // Redraws the list so the new drive time appears; the
                                        // adapter may not exist yet.
                                        if (restaurantsAdapter != null) {
                                            restaurantsAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        // An empty rows or elements list throws here and is
                                        // logged, which leaves the drive time empty.
                                        com.talrino.mobile.olivegarden.utils.LOG.e(TAG, "Error: ", e);
                                    }
                                }


                            }

                            @Override
                            public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                                // Each failed drive-time request shows the service dialog and
                                // leaves that restaurant's drive time empty.
                                CommonUtils.showServiceOffDialog(getContext());
                                searchResultRestaurant.setExactDriveTime("");
                            }
                        });
            } catch (BaseException e) {
                com.talrino.mobile.olivegarden.utils.LOG.e(TAG, "Error: ", e);
                searchResultRestaurant.setExactDriveTime("");
            }
        } else {
            searchResultRestaurant.setExactDriveTime("");
        }
    }

    /**
     * Restaurant details callback
     */
    RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {

        // Receives the answer to callRestaurantDetails; the body is JSON text that is parsed into
        // RestaurantDetail.
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            // Ignores answers that arrive after the fragment is detached, since dialogs and the
            // tab fragment manager need an activity.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            if (response.isSuccessful() && !CommonUtils.isEmptyTextOrNull(response.body())) {
                RestaurantDetail restaurantDetails = null;
                try {
                    // restaurantDetails only decides the outcome below: null shows the service
                    // dialog, and anything else pops this fragment.
                    restaurantDetails = CommonUtils.convertJsonToClass(response.body(), RestaurantDetail.class);
                    if (!CommonUtils.isEmptyTextOrNull(response.body())) {
                        RestaurantDetail result = CommonUtils.convertJsonToClass(response.body(),
                                RestaurantDetail.class);
                        // The details are saved as the current restaurant. When they lack a
                        // country, it is taken from the list item the user tapped.
                        if (result != null && CommonUtils.isEmptyTextOrNull(result.getAddress().getCountry())) {
                            result.getAddress().setCountry(selectedResultRestaurant.getAddress().getCountry());
                        }
                        if (result != null) {
                            // Saves the details as JSON in the CURRENT_RESTAURANT preference, so
                            // the choice is still available after this fragment closes.
                            currentUserSelectedRestaurant = CommonUtils.convertClassToJson(result);
                            PreferenceManager.CURRENT_RESTAURANT.setStringValue(context,
                                    currentUserSelectedRestaurant);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // If the first parse throws, restaurantDetails stays null and the service
                    // dialog is shown below.
                    LOG.e(TAG, "Error: ", e);
                }
                if (restaurantDetails == null) {
                    CommonUtils.showServiceOffDialog(getContext());
                } else {
                    // A parsed answer closes this screen and returns to the previous fragment in
                    // the current tab.
                    getTabFragmentManager().popFragmentInCurrentTab();
                }

                dismissProgressDialog();

            } else {
                CommonUtils.showServiceOffDialog(getContext());
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Ignores failures that arrive after the fragment is detached.
            if (getContext() == null || getActivity() == null || !isAdded()) {
                return;
            }
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Closest restaurant callback; loads nearby restaurants around its zip code.
     */
    RetrofitCallBack<String> closestRestaurantCallBack = new RetrofitCallBack<String>() {

        // Receives the answer to checkNearestRestaurant. That restaurant's zip code is geocoded,
        // and the list is built around that point rather than the device's own coordinates.
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                RestaurantDetail restaurantDetails = CommonUtils.convertJsonToClass(response.body(),
                        RestaurantDetail.class);
                // Sets zipCode from the details; null details leave zipCode as it was.
                getZipCodeFromRestaurantDetails(restaurantDetails);
                // Only the first address is used; a null or empty list just closes the progress
                // dialog.
                List<Address> gpsAddresstList = CommonUtils.getGeoAddressList(context, zipCode);
                if (gpsAddresstList != null && gpsAddresstList.size() > 0) {
                    try {
                        LatLng latLng = new LatLng(gpsAddresstList.get(0).getLatitude(), gpsAddresstList.get(0).getLongitude());
                        // Stores the coordinates so that scroll paging reuses them.
                        saveLocationLatitudeLongitude(latLng);
                        getNearbyRestaurants(String.valueOf(gpsAddresstList.get(0).getLatitude()), String.valueOf(gpsAddresstList.get(0).getLongitude()),
                                String.valueOf(paging), String.valueOf(MAX_NUMBER_OF_RESTAURANT));
                    } catch (Exception e) {
                        dismissProgressDialog();
                        com.talrino.mobile.olivegarden.utils.LOG.e(TAG, "Error: ", e);
                    }

                } else {
                    dismissProgressDialog();
                }
            }


        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A failed closest-restaurant request only closes the progress dialog.
            dismissProgressDialog();
        }
    };

    /**
     * Nearby restaurants list callback.
     */
    RetrofitCallBack<RestaurantFinderResult> retrofitGetRestaurantCallBack = new RetrofitCallBack<RestaurantFinderResult>() {
        // Handles both first pages and scroll pages; isLoading tells the two apart.
        @Override
        public void onResponse(Call<RestaurantFinderResult> call, Response<RestaurantFinderResult> response) {
            isMaxRestaurants = false;
            if (response.isSuccessful() && response.body() != null) {
                // Saves the response cookie before the body is processed.
                saveCookie(getActivity(), response);
                if (response.body().getRestaurants().size() > 0) {
                    enterLabel.setVisibility(View.GONE);
                }
                List restaurantList = response.body().getRestaurants();

                for (int i = 0; i < response.body().getRestaurants().size(); i++) {

                    // Each returned restaurant gets a distance text computed from its own
                    // coordinates before any filtering.
                    String distance = CommonUtils.getDistance(context, ((SearchResultRestaurant) restaurantList.get(i)).getLatitude(),
                            ((SearchResultRestaurant) restaurantList.get(i)).getLongitude());
                    ((SearchResultRestaurant) restaurantList.get(i)).setExactDistance(distance);

                }
                // Copies the page into a new list and removes coming-soon restaurants;
                // reservation-disabled ones are then removed in place from that copy.
                List<SearchResultRestaurant> filterRest = CommonUtils.removeComingSoonRestaurant(new ArrayList<SearchResultRestaurant>(restaurantList));
                // The size before appending decides isMaxRestaurants. If the list held 5 and the
                // page adds nothing after filtering, both sizes are 5 and scroll loading stops; if
                // it adds 3, the size becomes 8 and more pages are allowed.
                int previousSize = searchResultRestaurants.size();
                if (!CommonUtils.isNull(filterRest) && filterRest.size() > 0) {
                    List<SearchResultRestaurant> filterResult = removeRestaurantNotEnableReservation(filterRest);
                    searchResultRestaurants.addAll(filterResult);
                }
                isMaxRestaurants = previousSize == searchResultRestaurants.size();
                // A scroll page whose filtered result is empty ends here: the footer is removed,
                // loading is cleared and the existing list is kept.
                if (paging > 0 && !CommonUtils.isNull(filterRest) && filterRest.size() == 0) {
                    dismissProgressDialog();
                    isLoading = false;
                    restaurantsList.removeFooterView(footerView);
                    return;
                }
                if (searchResultRestaurants.size() > 0) {
                    // Requests a drive time for each restaurant in the list, including those from
                    // earlier pages.
                    for (int i = 0; i < searchResultRestaurants.size(); i++) {
                        SearchResultRestaurant searchResultRestaurant = searchResultRestaurants.get(i);
                        String restaurantLatitude = String.valueOf(searchResultRestaurant.getLatitude());
                        String restaurantLongitude = String.valueOf(searchResultRestaurant.getLongitude());
                        getDistanceMatrix(restaurantLatitude + "," + restaurantLongitude, searchResultRestaurant);
                    }
                    // A first-page load attaches a new adapter over searchResultRestaurants. A
                    // scroll load keeps the adapter, removes the footer, notifies the adapter of
                    // the new rows and clears isLoading.
                    if (!isLoading) {
                        setAutoCompleteTextViewListeners();
                    } else {
                        restaurantsList.removeFooterView(footerView);
                        restaurantsAdapter.notifyDataSetChanged();
                        isLoading = false;
                    }
                    dismissProgressDialog();
                } else {
                    // With nothing left after filtering, a not-found message and the hint label
                    // are shown.
                    dismissProgressDialog();
                    CommonUtils.showNotFoundLocation(getActivity());
                    enterLabel.setVisibility(View.VISIBLE);
                }

            } else {
                dismissProgressDialog();
                CommonUtils.showNotFoundLocation(getActivity());
                // After the not-found message, the hint label is shown only for an HTTP 500
                // answer; any other code, including a successful answer with no body, hides it.
                if (response.raw().code() != 500) {
                    enterLabel.setVisibility(View.GONE);
                } else {
                    enterLabel.setVisibility(View.VISIBLE);
                }

            }
        }

        @Override
        public void onFailure(Call<RestaurantFinderResult> call, Throwable t) {
            // A network failure clears the end-of-list flag, shows the hint label and shows the
            // not-found message.
            isMaxRestaurants = false;
            dismissProgressDialog();
            enterLabel.setVisibility(View.VISIBLE);
            CommonUtils.showNotFoundLocation(getActivity());

        }
    };

    /**
     * This Method is used for remove restaurant with reservation not enable
     *
     * @param filterRest restaurants to filter in place
     * @return list of SearchResultRestaurant
     */
    public static List<SearchResultRestaurant> removeRestaurantNotEnableReservation(List<SearchResultRestaurant>
                                                                                            filterRest) {
        // Removes entries in place and returns the same list. The i-- after a removal re-checks
        // the index that the next element moved into. For example, [on, off, off, on] removes
        // index 1, checks the new index 1 again, removes it and leaves [on, on]. Null or empty
        // input is returned unchanged.
        if (filterRest != null && filterRest.size() > 0) {
            for (int i = 0; i < filterRest.size(); i++) {
                if (!filterRest.get(i).isReservationEnabled()) {
                    filterRest.remove(i);
                    i--;
                }
            }
        }
        return filterRest;
    }

    /**
     * Reset paging and clear the restaurant list
     */
    private void clear() {
        // Goes back to the first page and empties the shared list; the list is redrawn only if an
        // adapter exists.
        paging = 0;
        searchResultRestaurants.clear();
        if (restaurantsAdapter != null) {
            restaurantsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This Method is used for set current location latitude longitude
     */
    private void saveLocationLatitudeLongitude(LatLng latLng) {
        if (locationLatLng == null) {
            locationLatLng = new HashMap<>();
        }
        // Clears the map first so that only the two coordinate keys remain, stored as strings in
        // the form getNearbyRestaurants takes.
        locationLatLng.clear();
        locationLatLng.put("keys.KEY_LATITUDE", String.valueOf(latLng.latitude));
        locationLatLng.put("keys.KEY_LONGITUDE", String.valueOf(latLng.longitude));
    }

    /**
     * Attach a new adapter for the restaurant list
     */
    private void setAutoCompleteTextViewListeners() {
        // Each call creates a new adapter over the shared searchResultRestaurants list, so later
        // changes to that list appear after notifyDataSetChanged.
        restaurantsAdapter = new RestaurantAdapter(searchResultRestaurants, context, true);
        restaurantsList.setAdapter(restaurantsAdapter);
    }

    /**
     * Perform operations against view tap.
     */
    @Override
    public void onClick(View view) {
        // Only the current-location icon is handled; taps on other ids do nothing.
        switch (view.getId()) {
            case R.id.img_current_location:
                currentLocationTapEvent();
                break;
        }
    }


    /**
     * Check location permission, if permission granted then check current location and get nearby retaurants for that location
     * If permission denied then request for permission.
     */
    private void currentLocationTapEvent() {
        if (getActivity() == null) {
            return;
        }
        // With permission granted and both GPS and location services on, the search box and list
        // are reset and the device's coordinates are searched. Otherwise the user is asked to
        // enable location, or permission is requested.
        if (CommonUtils.isLocationPermissionGranted(getActivity())) {
            if (isGPSEnabled() && CommonUtils.isLocationEnabled(getActivity())) {
                autoCompView.setText("");
                clear();
                getCurrentForNearbyRestaurant();
                autoCompView.dismissDropDown();
                hideSoftKeyboard();
            } else {
                CommonUtils.showEnabledLocationService(getActivity());
            }
        } else {
            checkLocationPermission();
        }
    }

    /**
     * Request location permission if it is not granted
     */
    private void checkLocationPermission() {
        if (!CommonUtils.isLocationPermissionGranted(getActivity())) {
            // Asks only for fine location.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    55);
        }
    }

    /**
     * Retrieve current location latitude and longitude then get nearby restaurants for this location.
     */
    private void getCurrentForNearbyRestaurant() {
        // When no location is known, nothing loads.
        Location currentLatLng = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (currentLatLng != null) {
            String latitude = String.valueOf(currentLatLng.getLatitude());
            String longitude = String.valueOf(currentLatLng.getLongitude());
            if (!CommonUtils.isEmptyTextOrNull(latitude) && !CommonUtils.isEmptyTextOrNull(longitude)) {
                LatLng latLng = new LatLng(currentLatLng.getLatitude(), currentLatLng.getLongitude());
                // Stores the coordinates so that scroll loads reuse them; paging is 0 here because
                // currentLocationTapEvent called clear() first.
                saveLocationLatitudeLongitude(latLng);
                showLoadingProgressDialog(getActivity());
                getNearbyRestaurants(String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")), String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")),
                        String.valueOf(paging), String.valueOf(MAX_NUMBER_OF_RESTAURANT));

            }

        }
    }

    /**
     * Retrive search result location from list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Suggestion items are place description strings. Non-empty ones are saved to history, and
        // the place is searched in either case.
        String placeDescription = (String) adapterView.getItemAtPosition(i);
        if (!placeDescription.equalsIgnoreCase("")) {
            searchResultsHistory.addSearchResults(getContext(), placeDescription);
        }
        fetchRestaurantsFromLocation(placeDescription);
    }

}
