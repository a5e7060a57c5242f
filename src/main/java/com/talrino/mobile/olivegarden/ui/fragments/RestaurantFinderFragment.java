/*
 * Lets the user search for restaurants around a place and choose one, showing results page by page
 * in a list beside a map of numbered pins. The search point comes from a typed or suggested
 * address, a stored search, the device location, a zip code passed in by the opening screen, or
 * the restaurant closest to the device; it is kept in locationLatLng and sent to
 * getNearbyRestaurants, whose callback appends the results. Each new result then gets a wait-list
 * status and a drive time from separate asynchronous calls, and checkRestStatusToLoadMap draws the
 * pins once every result has both. Tapping a result either opens its details or, depending on the
 * from* flags read from the arguments, runs a chain of service callbacks that checks pickup
 * capacity, rewrites the cached order and stores the choice as the current or preferred restaurant
 * before leaving.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.FavoriteService;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.ui.adapters.CustomInfoWindowAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.PlaceSuggestAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.RestaurantAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.SearchHistoryAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.MapWrapperLayout;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment is itself the listener for picks from the address suggestion dropdown
 * (onItemClick), the receiver of the map from getMapAsync (onMapReady) and a click listener; the
 * restaurant list, the search history list and the map get their own anonymous listeners.
 */
public class RestaurantFinderFragment extends OGBaseTabFragment
        implements AdapterView.OnItemClickListener, OnMapReadyCallback, View.OnClickListener {
    /**
     * Written into the analytics map for city or zip when the search centre has no such value.
     */
    private static final String NA = "na";
    /**
     * Page size sent with every restaurant request and also the step by which paging advances on
     * scroll, so the third page is requested with offset "10" and size "5".
     */
    private static final int MAX_NUMBER_OF_RESTAURANT = 5;
    private static final String TAG = "RestaurantFinderFragment";
    /**
     * Request code that onRequestPermissionsResult matches against the fine-location prompt
     * started in checkLocationPermission.
     */
    public static final int PERMISSIONS_REQUEST_FINE_LOCATION = 55;
    /**
     * Key whose presence in a favourite-service response is treated as a failure by both
     * preferred-restaurant callbacks.
     */
    public static final String ERROR = "error";
    private MapWrapperLayout mMapLayout;
    private AutoCompleteTextView autoCompView;
    private ListView restaurantsList, mCachedSearchView;
    private RestaurantAdapter restaurantsAdapter;
    /**
     * Results across all loaded pages: cleared by clear(), appended by
     * retrofitGetRestaurantCallBack and read by position when a row is tapped, so row positions
     * must match list indexes.
     */
    private ArrayList<SearchResultRestaurant> searchResultRestaurants = new ArrayList<>();
    private GoogleMap mMap;
    private String selectedPreferredLocationID, zipCodeFromShoppingCart;
    private Context context;
    private LocationService locationService;
    private Handler loadMapHandler = new Handler();
    /**
     * Current search centre. It holds keys.KEY_LATITUDE and keys.KEY_LONGITUDE as strings, plus
     * keys.KEY_ZIPCODE and keys.KEY_CITYNAME when it came from geocoding an address; paging and
     * analytics read it, and it can become null when an address cannot be geocoded.
     */
    private Map<String, String> locationLatLng = new HashMap<>();
    private SearchResults searchResultsHistory;
    /**
     * Stored searches shown under the search box, rebuilt on each touch of the box, newest first
     * with repeats removed.
     */
    private ArrayList<String> recentlySearched = new ArrayList<>();
    /**
     * currentUserSelectedRestaurant holds the JSON of the last fetched restaurant details and is
     * what successChangeRestaurant stores as the current restaurant; FROMSCREEN comes from the
     * "screen" argument.
     */
    private String zipcodeFromCreateAccount = "", currentUserSelectedRestaurant, FROMSCREEN, prepopulateEditRestaurantName;
    private String zipCodeFromMyAccount = "";
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * These flags name the screen that opened the finder. They are set once in handleArguments and
     * decide both which results are kept and what a tap on a result does.
     */
    private boolean fromCreateAccount = false, fromMyAccount = false, fromBrowseMenuChangeRestaurant = false;
    /**
     * isDateUpdated is set when a capacity retry moves the pickup to the next date.
     */
    private boolean isDateUpdated, fromBrowseMenuSelectRestaurant = false;
    /**
     * Preparation time from the "prepAndCookTime" argument, 0 when absent, passed to every
     * pickup-time adjustment.
     */
    private long preparationTime;
    /**
     * isCheckCapmanAgain stays false until the user confirms the unavailable-time dialog; after
     * that, capacity responses adjust date or time and query again instead of asking again.
     */
    private boolean isCheckCapmanAgain, fromBrowseMenuSelectRestaurantDeeplink = false;
    /**
     * True while a next page is being fetched: it stops further scroll loads and tells the results
     * callback to keep the current adapter instead of building a new one.
     */
    private boolean isLoading = false;
    /**
     * Set when a response added no restaurants, which stops scroll paging; each new response
     * resets it before deciding again.
     */
    private boolean isMaxRestaurants = false;
    /**
     * Makes location updates start at most one search for the lifetime of this fragment instance.
     */
    private boolean calledWebMethod = false;
    private TextView enterLabel;
    private View footerView;
    private ImageView closeButton;
    private boolean deepLink, fromQuickReorder;
    private ImageView finderRestaurant;
    /**
     * Stays true when the fragment has no arguments; when arguments exist but lack the key,
     * getBoolean returns false and the header is hidden.
     */
    private boolean isShowHeader = true;
    /**
     * Offset of the next page in restaurants, 0 for the first page and raised by
     * MAX_NUMBER_OF_RESTAURANT on each scroll load.
     */
    int paging = 0;
    private boolean fromPickupInfo = false;
    private String zipcodeFromPickupInfo;
    private boolean fromShoppingCart = false;
    private String zipCodeFromBrowseMenuChangeRestaurant;
    private SearchResultRestaurant selectedResultRestaurant;
    /**
     * Cached order loaded in callRestaurantDetailsService and written back by
     * successChangeRestaurant.
     */
    private CreateOrders createOrders;
    /**
     * Zip code searched automatically on tab resume; filled from the current restaurant, from an
     * argument, or from the closest restaurant.
     */
    private String zipCode = "";
    /**
     * True between callRestaurantDetails and the first successChangeRestaurant, making that call
     * start the order update pass instead of leaving the screen.
     */
    private boolean restValue = false;
    /**
     * JSON of the restaurant that was current before the user chose, used to tell whether the
     * restaurant changes and written back to preferences when the order update fails.
     */
    private String oldRestDetails = null;
    private View view = null;
    /**
     * Limits the "choose location" tracking call to once per tab resume.
     */
    private boolean analChoose = false;
    /**
     * Marks the next analytics payload as a menu search; analyticTrackState consumes it.
     */
    private boolean pagename = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restaurant_finder, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        autoCompView = view.findViewById(R.id.autoCompleteTextView);
        restaurantsList = view.findViewById(R.id.restaurantsList);
        mMapLayout = (MapWrapperLayout) view.findViewById(R.id.RelativeLayout_map);
        mCachedSearchView = view.findViewById(R.id.ListView_cacheSearch);
        enterLabel = view.findViewById(R.id.enterLabel);
        closeButton = view.findViewById(R.id.search_close_button);
        finderRestaurant = view.findViewById(R.id.finder_restaurant_current_location);
        // The footer row is inflated without a parent so it can be added to and removed from the
        // restaurant list as the loading indicator for later pages.
        if (getActivity() != null) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                footerView = inflater.inflate(R.layout.footer_landing_listview, null, false);
            }
        }
        // Kept as a field because the service callbacks below run after this method and use it.
        context = getActivity();
        locationService = LocationService.getInstance();
        searchResultsHistory = new SearchResults();
        // Suggestions for the typed text; picking one calls this fragment's onItemClick, which
        // searches that address.
        PlaceSuggestAdapter adapter = new PlaceSuggestAdapter(getActivity(),
                R.layout.placesuggest_row, getActivity());
        autoCompView.setAdapter(adapter);
        autoCompView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        autoCompView.setOnItemClickListener(this);

        IntentFilter intentFilters = new IntentFilter();
        intentFilters.addAction("keys.LOGGED_IN");
        intentFilters.addAction("keys.UPDATE_HOME_UI");

        // SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing when the keyboard opens, so the
        // map and list keep their size while typing.
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The location prompt is shown just when a network is available; offline, no permission is
        // requested here.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            checkLocationPermission();
        }
        // handleArguments must run before the header check below, because isShowHeader is read
        // from the arguments, and before onTabResumed reads the zip codes it sets.
        handleArguments();
        initializeMapView();
        setAutoCompleteTextViewListeners();
        setRestaurantListListeners();

        // Snapshot of the current restaurant before any choice; checkCapacityManagementValid
        // compares against it.
        oldRestDetails = PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity());

        // Without a header the screen shows a close button instead of the current-location button
        // and drops its top and bottom padding.
        if (!isShowHeader) {
            closeButton.setVisibility(View.VISIBLE);
            finderRestaurant.setVisibility(View.GONE);

            view.setPadding(view.getLeft(), 0, view.getPaddingRight(), 0);
        } else {
            finderRestaurant.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }

        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "find location|find location landing", "find location");
    }

    private void checkLocationPermission() {
        // Asks for fine location; the answer arrives in onRequestPermissionsResult.
        if (!CommonUtils.isLocationPermissionGranted(getActivity())) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

    private void initializeMapView() {
        // getChildFragmentManager cannot be used once the fragment is detached, so the map setup
        // is skipped then.
        if (!isAdded()) {
            return;
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady receives the map later; until then mMap is null, which is why clear() and
        // clearMap check it.
        mapFragment.getMapAsync(this);
        if (mapFragment.getView() != null) {
            mapFragment.getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touching the map hides the search history; returning false lets the map
                    // still handle the gesture.
                    mCachedSearchView.setVisibility(View.GONE);
                    return false;
                }
            });
        }
    }

    private void setRestaurantListListeners() {
        restaurantsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes searchResultRestaurants directly; the loading footer is
                // added as not selectable, so it does not produce a row click.
                selectedResultRestaurant = searchResultRestaurants.get(position);
                onRestaurantItemClick(selectedResultRestaurant);
            }
        });

        restaurantsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
                // Load the next page once the last row is fully visible
                try {
                    // Ignores scroll events while a page request is pending or after a response
                    // that added nothing.
                    if (isLoading || isMaxRestaurants)
                        return;

                    // firstVisibleItem + visibleItemCount equals totalItemCount when the last
                    // adapter row is on screen, for example 2 + 3 == 5 with five rows; the
                    // getBottom test then requires that row's bottom edge to be inside the list.
                    if (totalItemCount != 0
                            && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                        if (restaurantsList.getChildAt(
                                (restaurantsList.getChildCount() - 1)).getBottom() <= restaurantsList.getHeight()) {

                            // Offset moves 0, 5, 10 and so on; isLoading is set before the request
                            // so scroll events arriving during it return early.
                            paging = paging + 5;
                            isLoading = true;

                            // The footer stays until the results callback,
                            // checkRestStatusToLoadMap or fetchRestaurantsFromLocation removes it.
                            restaurantsList.addFooterView(footerView, null, false);
                            // Reuses the stored search centre; if it is null after a failed
                            // geocode, the exception is only logged by the catch below.
                            getNearbyRestaurants(
                                    String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")),
                                    String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")),
                                    String.valueOf(paging), String.valueOf(MAX_NUMBER_OF_RESTAURANT));
                        }
                    }
                } catch (Exception e) {
                    Log.e("ERROR", "an exception was thrown", e);
                }
            }
        });
    }

    private void checkCapacityManagementValid(final RestaurantDetail selectedRestaurant) {
        // The old id is "" when there was no stored restaurant, and then, as when the same
        // restaurant is chosen again, the capacity check is skipped.
        RestaurantDetail oldRestaurantDetail = CommonUtils
                .convertJsonToClass(oldRestDetails, RestaurantDetail.class);
        String oldRestaurantId = oldRestaurantDetail != null ? oldRestaurantDetail.getId() : "";

        if (oldRestaurantId.isEmpty() || oldRestaurantId
                .equalsIgnoreCase(selectedRestaurant.getId())) {
            successChangeRestaurant(selectedRestaurant);
            return;
        }

        // Capacity slots are checked just when CommonUtils reports the feature enabled for the
        // newly chosen restaurant; otherwise the change goes ahead.
        boolean isCapBookEnable = CommonUtils.isCapmanEnable(context, selectedRestaurant);
        if (isCapBookEnable) {
            checkUnavailableTimeSlot(selectedRestaurant);
        } else {
            successChangeRestaurant(selectedRestaurant);
        }
    }

    private void checkUnavailableTimeSlot(final RestaurantDetail selectedRestaurant) {
        // Uses the stored pickup date and order type as the query, so the result describes the
        // pickup the user already set up.
        showLoadingProgressDialog(getActivity());
        String pickUpDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String restaurantId = selectedRestaurant.getId();
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity());

        try {
            OrderService.getInstance().getCapacitySlot(
                    getActivity(),
                    restaurantId,
                    pickUpDate, orderType,
                    "DP", new RetrofitCallBack() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            // In retry mode the progress dialog stays open because
                            // onResponseGetCapacitySlot may start another request at once.
                            if (!isCheckCapmanAgain) {
                                dismissProgressDialog();
                            }
                            onResponseGetCapacitySlot(response, selectedRestaurant);
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            // A network failure, like the BaseException below, lets the change go
                            // ahead without capacity data.
                            dismissProgressDialog();
                            successChangeRestaurant(selectedRestaurant);
                        }
                    });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            successChangeRestaurant(selectedRestaurant);
        }
    }

    private void onResponseGetCapacitySlot(Response response, RestaurantDetail selectedRestaurant) {
        if (response.isSuccessful() && response.body() != null) {
            // The body string is parsed into the slots that are not available.
            String slotResponse = response.body().toString();

            List<AvailableSlotsItem> currentUnavailableTimeSlotCap = PickupTimeUtil
                    .getUnavailableSlotsFromResponse(slotResponse);

            // isTimeAvailable tells whether the currently stored pickup time is still free.
            boolean isTimeAvailable = PickupTimeUtil.isPickupTimeAvailable(getActivity(),
                                                                           currentUnavailableTimeSlotCap);

            String pickUpDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
            // When no pickup date is stored yet, today's date for this restaurant is stored so the
            // later steps have one.
            if (CommonUtils.isEmptyTextOrNull(pickUpDate)) {
                pickUpDate = CommonUtils
                        .convertPickupDate(Calendar.getInstance(), selectedRestaurant);
                PreferenceManager.DATE_PICK.setStringValue(context, pickUpDate);
            }

            // Closed days come from merged restaurant hours; timeCapAvailable is the list of
            // candidate pickup times for the date with the unavailable slots taken out.
            List<String> closeDateList = RestaurantHourUtil.getInstance(getActivity())
                    .getMergedClosedDays(getActivity());
            List<String> timeCapAvailable = PickupTimeUtil.getPickupTimeAvailable(PickupTimeUtil
                                                                                          .getPickupTimeList(getActivity()),
                    pickUpDate, selectedRestaurant, null);
            timeCapAvailable = PickupTimeUtil
                    .removePickupTimeUnAvailable(timeCapAvailable, currentUnavailableTimeSlotCap);

            boolean isDateClose = closeDateList.contains(pickUpDate);

            // On the first pass a closed date shows the dialog and nothing else happens until the
            // user confirms.
            if (isDateClose && !isCheckCapmanAgain) {
                showChangeRestaurantPickupTimeNotAvailable(selectedRestaurant,
                                                           currentUnavailableTimeSlotCap);
            } else {
                // Not ready when the stored time is taken or no candidate time remains. On the
                // first pass this asks the user; on a retry pass the date is moved forward when
                // nothing is left or the date is closed, otherwise the time is shifted past the
                // unavailable slots, and the slots are queried again for the new value.
                if (!isTimeAvailable || timeCapAvailable.isEmpty()) {
                    if (isCheckCapmanAgain) {
                        if (timeCapAvailable == null || timeCapAvailable.isEmpty()
                            || isDateClose) {
                            isDateUpdated = true;
                            PickupTimeUtil.updateToNextDate(getActivity());
                        } else {
                            PickupTimeUtil.updatePickupTimeCapMan(getActivity(),
                                                                  currentUnavailableTimeSlotCap, selectedRestaurant, preparationTime);
                        }
                        showLoadingProgressDialog(getActivity());
                        checkUnavailableTimeSlot(selectedRestaurant);
                    } else {
                        showChangeRestaurantPickupTimeNotAvailable(selectedRestaurant,
                                                                   currentUnavailableTimeSlotCap);
                    }
                } else {
                    // The first remaining candidate becomes the pickup time; for candidates 5:30
                    // and 5:45 with 5:30 taken, the list is reduced to 5:45 and that is stored
                    // before the restaurant change completes.
                    String firstAvailableTimeSlot = timeCapAvailable.get(0);
                    PreferenceManager.TIME_PICK.setStringValue(context, firstAvailableTimeSlot);
                    PickupTimeUtil.updatePickupTimeCapMan(getActivity(),
                                                          currentUnavailableTimeSlotCap,
                                                          selectedRestaurant,
                                                          preparationTime);
                    successChangeRestaurant(selectedRestaurant);
                }
            }
        } else {
            // An unsuccessful or empty response lets the change go ahead without capacity data.
            successChangeRestaurant(selectedRestaurant);
        }
    }

    private void onRestaurantItemClick(SearchResultRestaurant selectedResultRestaurant) {
        // Kept for the service calls started from here, which read it later.
        selectedPreferredLocationID = selectedResultRestaurant.getId();

        // Routing by opener: my account asks for confirmation, the ordering flows fetch details
        // and then check capacity and update the order, create account hands the result to the
        // application and goes back, and any other opener shows the details screen.
        if (fromMyAccount) {
            showChangePreferredRestaurantPopup(getChangePreferredLocationPopUpMessage());
        } else if (fromPickupInfo || fromShoppingCart || fromBrowseMenuChangeRestaurant
                   || fromBrowseMenuSelectRestaurant
                   || fromQuickReorder) {
            callRestaurantDetails(selectedPreferredLocationID);
        } else if (fromCreateAccount) {
            OliveGardenApplication.getInstance()
                    .setSearchResultRestaurant(selectedResultRestaurant);
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else {
            goToRestaurantDetailsFragment();
        }
    }

    private void goToRestaurantDetailsFragment() {
        Bundle bundle = new Bundle();
        // The details screen gets the id and the country of the tapped result.
        bundle.putString("keys.KEY_RESTAURANT_ID", selectedPreferredLocationID);
        bundle.putString("key.country", selectedResultRestaurant.getAddress().getCountry());
        RestaurantDetailsFragment restaurantDetailsFragment = (RestaurantDetailsFragment) instantiate(
                getContext(), RestaurantDetailsFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(restaurantDetailsFragment);
    }

    private void callRestaurantDetails(String restaurantId) {
        try {
            showLoadingProgressDialog(getActivity());
            // Tells successChangeRestaurant, reached from the details callback, to continue into
            // callRestaurantDetailsService instead of leaving.
            restValue = true;
            LocationService.getInstance().getRestaurantDetails(getContext(), restaurantId, restaurantDetailsCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
        }
    }

    private void setAutoCompleteTextViewListeners() {
        autoCompView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View argV, MotionEvent argMotion) {
                autoCompView.setCursorVisible(true);
                mCachedSearchView.setVisibility(View.VISIBLE);
                // The history list is rebuilt on every touch so it includes searches added since
                // the last one.
                recentlySearched.clear();

                if (searchHistoryAdapter != null) {
                    searchHistoryAdapter.notifyDataSetChanged();
                }

                if (searchResultsHistory.getSearchResults(getContext()) != null) {
                    // LinkedHashSet keeps the first position of each entry and reverse puts the
                    // latest first: stored A, B, A, C becomes A, B, C and then C, B, A.
                    LinkedHashSet<String> noDuplicateSet = new LinkedHashSet<String>(
                            searchResultsHistory.getSearchResults(getContext()));
                    recentlySearched.addAll(noDuplicateSet);
                    Collections.reverse(recentlySearched);
                    searchHistoryAdapter = new SearchHistoryAdapter(recentlySearched);
                    mCachedSearchView.setAdapter(searchHistoryAdapter);
                }
                // The listener is replaced on each touch and reads recentlySearched, which was
                // rebuilt just above.
                mCachedSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                        try {
                            // Passing false sets the text without filtering, so the suggestion
                            // dropdown does not open for it.
                            autoCompView.setText(recentlySearched.get(position), false);
                            enterLabel.setVisibility(View.GONE);
                            autoCompView.setCursorVisible(false);
                            hideSoftKeyboard();
                            mCachedSearchView.setVisibility(View.GONE);
                            if (locationLatLng == null) {
                                locationLatLng = new HashMap<>();
                            }
                            // The geocoded point replaces the search centre; clear() then resets
                            // paging, so the request below asks for the first page.
                            locationLatLng = CommonUtils
                                    .getLatLngMapFromAddress(getContext(), recentlySearched.get(position));
                            clear();

                            if (locationLatLng != null) {
                                showLoadingProgressDialog(getActivity());
                                // The zip of the geocoded address is kept for later automatic
                                // searches.
                                zipCode = locationLatLng.get("keys.KEY_ZIPCODE");
                                getNearbyRestaurants(
                                        String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")),
                                        String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")),
                                        String.valueOf(paging), String.valueOf(MAX_NUMBER_OF_RESTAURANT));
                            } else {
                                enterLabel.setVisibility(View.VISIBLE);
                                CommonUtils.showNotFoundLocation(getActivity());
                                TalrinoAnalyticUtils.setActionAnalyticWithParam("find locations|No search results", analyticTrackState(0));
                            }

                        } catch (Exception e) {
                            // On an exception the list gets a new adapter over the current
                            // results, the progress dialog is closed and the map is redrawn.
                            restaurantsAdapter = new RestaurantAdapter(searchResultRestaurants,
                                    RestaurantFinderFragment.this.context, false);
                            restaurantsList.setAdapter(restaurantsAdapter);
                            dismissProgressDialog();
                            loadMap();
                        }

                    }
                });
                // Returning false lets the text view still take focus and place the cursor.
                return false;
            }
        });

        autoCompView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing hides the history list so that only address suggestions remain.
                mCachedSearchView.setVisibility(View.GONE);
            }
        });
        autoCompView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; empty input shows a message
                // instead of searching, and returning true keeps the action from being handled
                // again.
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

    }

    private void handleArguments() {
        // Two pairs of fields read the same key, "ZIP_CODE" and "ZIPCODE"; autoRequestLocation
        // picks one by the matching from* flag. Missing booleans read as false and the preparation
        // time defaults to 0.
        Bundle args = getArguments();
        if (args != null) {
            zipcodeFromCreateAccount = args.getString("ZIP_CODE");
            fromCreateAccount = args.getBoolean("FROM_CREATE_ACCOUNT");
            zipCodeFromMyAccount = args.getString("ZIP_CODE");
            fromMyAccount = args.getBoolean("FROM_MY_ACCOUNT");
            fromPickupInfo = args.getBoolean("FROM_PICKUP");
            zipcodeFromPickupInfo = args.getString("ZIPCODE");
            fromQuickReorder = args.getBoolean("keys.KEY_IS_FROM_MORE_PAGE");
            fromShoppingCart = args.getBoolean("FROM_SHOPPING_CART");
            preparationTime = args.getLong("prepAndCookTime", 0);
            zipCodeFromShoppingCart = args.getString("ZIPCODE");
            fromBrowseMenuChangeRestaurant = args.getBoolean("FROM_BROWSE_CHANGE_RESTAURANT_MENU");
            fromBrowseMenuSelectRestaurant = args.getBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_");
            fromBrowseMenuSelectRestaurantDeeplink = args.getBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_DEEPLINK");
            isShowHeader = args.getBoolean("keys.IS_SHOW_HEADER");
            zipCodeFromBrowseMenuChangeRestaurant = args.getString("ZIPCODE_BROWSE_CHANGE_RESTAURANT_");
            prepopulateEditRestaurantName = args.getString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME");
            FROMSCREEN = args.getString("screen");
        }
        // The deep-link state comes from the application, whether or not arguments exist.
        deepLink = OliveGardenApplication.getInstance().isDeepLink();

    }

    private void getCurrentRestaurant() {
        // With GPS enabled, the restaurant from getHierarchicalRestaurant becomes the new snapshot
        // and the source of zipCode, so autoRequestLocation searches around it when no zip
        // argument applies.
        if (isGPSEnabled()) {
            String currentRestaurant = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                    .getHierarchicalRestaurant(getActivity());
            RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(currentRestaurant, RestaurantDetail.class);
            oldRestDetails = currentRestaurant;
            getZipCodeFromRestaurantDetails(restaurantDetail);
        }
    }

    private void getZipCodeFromRestaurantDetails(RestaurantDetail restaurantDetail) {
        if (restaurantDetail != null && restaurantDetail.getAddress() != null) {
            // The zip is formatted for display before being used as the geocoding query.
            zipCode = CommonUtils.displayFormattedZipCode(restaurantDetail.getAddress().getZipCode());
            prepopulateEditRestaurantName = restaurantDetail.getName();
        }
    }

    private void doSearchLocation() {
        // The typed text is saved to history before the search, so it appears the next time the
        // box is touched.
        autoCompView.dismissDropDown();
        searchResultsHistory.addSearchResults(getContext(), autoCompView.getText().toString());
        fetchRestaurantsFromLocation(autoCompView.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Callback received when a permissions request has been completed.
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_FINE_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (CommonUtils.isLocationPermissionGranted(getActivity()) == false) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            1035);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The context is refreshed and queued handler messages are removed so nothing posted
        // earlier runs while paused.
        context = getActivity();
        if (loadMapHandler != null) {
            loadMapHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onTabResumed() {
        // Runs on every return to this tab, so the click listeners and the automatic search below
        // are set up again each time.
        super.onTabResumed();
        if (getActivity() == null) {
            return;
        }
        // The header follows isShowHeader; without it the footer menu is hidden as well.
        setHeaderContent(isShowHeader, getResources().getString(R.string.find_restaurant_page_title),
                false, false);
        setCartLayout(true);
        if (!isShowHeader) {
            hideFooterMenu();
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        finderRestaurant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current-location button needs GPS enabled and system location on. With a
                // location it resets the centre, clears old results and requests the first page;
                // without one nothing is searched, but the keyboard is still hidden and the text
                // cleared.
                if (isGPSEnabled() && CommonUtils.isLocationEnabled(getActivity())) {
                    Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();

                    if (currentLocation != null) {
                        String lat = String.valueOf(currentLocation.getLatitude());
                        String lng = String.valueOf(currentLocation.getLongitude());
                        if (!CommonUtils.isEmptyTextOrNull(lat) && !CommonUtils.isEmptyTextOrNull(lng)) {
                            setLatLongForMapView(lat, lng);
                            showLoadingProgressDialog(getActivity());
                            clear();
                            getNearbyRestaurants(lat, lng, "0", String.valueOf(MAX_NUMBER_OF_RESTAURANT));
                        }
                    }
                } else {
                    CommonUtils.showEnabledLocationService(getActivity());
                }
                resetMapView();
                autoCompView.setText("");
            }
        });

        // Refreshes the snapshot and zip code before autoRequestLocation reads them.
        getCurrentRestaurant();
        if (restaurantsAdapter == null) {
            enterLabel.setVisibility(View.VISIBLE);
        }
        // The browse-menu flows label the next search in analytics as a menu search.
        if (fromBrowseMenuChangeRestaurant || fromBrowseMenuSelectRestaurant ) {
            pagename = true;
        }
        // Allows one "choose location" tracking call after this resume.
        analChoose = false;
        // Searches automatically just when there are no results yet; coming back with results only
        // redraws the rows.
        if (searchResultRestaurants == null || searchResultRestaurants.isEmpty()) {
            autoRequestLocation();
        } else if (restaurantsAdapter != null) {
            restaurantsAdapter.notifyDataSetChanged();
        }
    }

    private void setLatLongForMapView(String lat, String lng) {
        // The whole map is cleared, so zip and city keys from an earlier geocoded address are
        // dropped and analyticTrackState then reports "na" for them.
        if (locationLatLng == null) {
            locationLatLng = new HashMap<>();
        }
        locationLatLng.clear();
        locationLatLng.put("keys.KEY_LATITUDE", lat);
        locationLatLng.put("keys.KEY_LONGITUDE", lng);
    }

    private void clearMap() {
        if (mMap != null) {
            mMap.clear();
        }
    }

    private void resetMapView() {
        hideSoftKeyboard();
        autoCompView.dismissDropDown();
        autoCompView.setCursorVisible(false);
        // Hides the keyboard, suggestions, cursor and history list without touching the results.
        mCachedSearchView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A non-empty suggestion is saved to history; an empty one is still searched.
        String selectedAddress = (String) adapterView.getItemAtPosition(position);
        if (!selectedAddress.equalsIgnoreCase("")) {
            searchResultsHistory.addSearchResults(getContext(), selectedAddress);
        }
        fetchRestaurantsFromLocation(selectedAddress);
    }

    public void fetchRestaurantsFromLocation(String selectedAddress) {
        // Hides the prompt and history before geocoding the address into a new search centre.
        enterLabel.setVisibility(View.GONE);
        mCachedSearchView.setVisibility(View.GONE);
        if (locationLatLng == null) {
            locationLatLng = new HashMap<>();
        }
        // When geocoding returns null, the get calls below throw and the catch shows the not-found
        // message instead of searching.
        locationLatLng = CommonUtils.getLatLngMapFromAddress(getContext(), selectedAddress);
        hideSoftKeyboard();
        // clear() resets paging to 0, so the request below asks for the first page.
        clear();
        showLoadingProgressDialog(getActivity());
        try {

            locationLatLng.get("keys.KEY_ZIPCODE");
            getNearbyRestaurants(String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")),
                    String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")), String.valueOf(paging),
                    String.valueOf(MAX_NUMBER_OF_RESTAURANT));

        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            enterLabel.setVisibility(View.VISIBLE);
            // Removes the footer in case a page load had added it.
            restaurantsList.removeFooterView(footerView);
            dismissProgressDialog();
            CommonUtils.showNotFoundLocation(getActivity());
            TalrinoAnalyticUtils.setActionAnalyticWithParam("find locations|No search results", analyticTrackState(0));
        }
    }

    @Override
    public void locationServicesON() {
        // Location services turning on or off redraws the rows with the new state.
        if (restaurantsAdapter != null) {
            restaurantsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void locationServicesOFF() {
        if (restaurantsAdapter != null) {
            restaurantsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void locationUpdate(Location location) {
        // A location update starts a search only when location is enabled, no centre has been set
        // by another search and no search was started from here before.
        LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        try {
            // A search started from a zip or the nearest restaurant has set the centre already.
            if (CommonUtils.isLocationEnabled(getContext())
                    && !calledWebMethod && (locationLatLng == null || locationLatLng.isEmpty())) {
                try {
                    locationService = LocationService.getInstance();
                    saveLocationLatitudeLongitude(
                            new LatLng(location.getLatitude(), location.getLongitude()));
                    getNearbyRestaurants(String.valueOf(currentLocation.latitude),
                            String.valueOf(currentLocation.longitude), String.valueOf(paging),
                            String.valueOf(MAX_NUMBER_OF_RESTAURANT));
                    // Set only when the request call returned without throwing, so a throw leaves
                    // the next update free to try again.
                    calledWebMethod = true;
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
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
            // Gestures stay on; the map toolbar is turned off so tapping a pin shows no map
            // toolbar buttons.
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setScrollGesturesEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(false);

            // Fixed starting centre at the wide zoom 3.3 until results arrive; the maximum zoom of
            // 17 caps how far the camera zooms in when fitting close pins.
            LatLng location = new LatLng(44.19270777344374, -97.166015);

            mMap.setMaxZoomPreference(17.0F);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 3.3F));

            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    // Tapping the map hides the search history.
                    mCachedSearchView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    private void checkRestStatusToLoadMap() {
        // Ready means every result has a non-empty status and a non-null drive time. A drive time
        // of "" counts as done, which is how failed distance lookups still let the map draw; with
        // five results and four done, the call returns without drawing and the fifth callback
        // draws.
        boolean isReady = true;
        if (searchResultRestaurants.size() != 0) {
            for (int i = 0; i < searchResultRestaurants.size(); i++) {
                String status = searchResultRestaurants.get(i).getStatus();
                String drive = searchResultRestaurants.get(i).getExactDriveTime();
                if (CommonUtils.isEmptyTextOrNull(status) || drive == null) {
                    isReady = false;
                    break;
                }
            }
        } else {
            // With no results there is nothing to wait for, so the loading footer, the paging flag
            // and the progress dialog are cleared.
            isReady = false;
            restaurantsList.removeFooterView(footerView);
            if(isLoading){
                isLoading = false;
            }
            dismissProgressDialog();
        }

        if (isReady) {
            // Draws the pins, closes the progress dialog and redraws the rows with their new
            // statuses.
            loadMap();
            dismissProgressDialog();
            if (restaurantsAdapter != null) {
                restaurantsAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setRestaurantStatus(SearchResultRestaurant restaurant) {
        // Check webahead enabled from API
        if (CommonUtils.isAvailableToJoinWaitList(getActivity(), restaurant.isEnableWebAheadForApp())) {
            // Check available time
            boolean restaurantShow = false;
            Calendar calendar = Calendar.getInstance();
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (restaurant.getRestaurantWLHours() != null) {
                // The first merged range whose weekday span contains today, whose dates cover
                // today and whose hour code is "WL" decides, and the loop stops there even if its
                // time check fails.
                List<RestaurantHourInfo> mergedHours = RestaurantHourUtil.getInstance().getMergedSpecialHours(restaurant);
                for (RestaurantHourInfo hourInfo : mergedHours) {
                    boolean validDate = getWaitListValidateDate(hourInfo.getStartDate().getTime(),
                            hourInfo.getEndDate().getTime());
                    // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is
                    // compared as plain integers, so a span of 2 to 6 matches Monday to Friday.
                    if (dayOfWeek >= hourInfo.getStartDayOfWeek() && dayOfWeek <= hourInfo.getEndDayOfWeek()
                            && validDate && "WL".equalsIgnoreCase(hourInfo.getHourCode().getHourCode())) {
                        String endTime = hourInfo.getEndTime();
                        String startTime = hourInfo.getStartTime();
                        try {
                            // A ParseException leaves restaurantShow false, so the restaurant is
                            // marked "Closed".
                            restaurantShow = CommonUtils
                                    .checkWaitlistHourAgaintsTimezone(startTime, endTime,
                                            restaurant.getTimeZoneInUTC());
                        } catch (ParseException e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                        break;
                    }
                }
            } else {
                restaurant.setStatus("Unavailable");
            }
            if (restaurantShow) {
                getWaitListStatus(restaurant);
            } else {
                restaurant.setStatus("Closed");
            }
        } else {
            restaurant.setStatus("Unavailable");
        }
    }

    protected boolean getWaitListValidateDate(long mStartDateTime, long mEndDateTime) {
        // The Timestamp step keeps the same milliseconds. The start is inclusive and the end
        // exclusive: a range ending at midnight of day 8 is valid on day 7 but not at that
        // midnight.
        Timestamp mStartTimesstamp = new Timestamp(mStartDateTime);
        Date mStartDate = new Date(mStartTimesstamp.getTime());

        Timestamp mEndTimesstamp = new Timestamp(mEndDateTime);
        Date mEndDate = new Date(mEndTimesstamp.getTime());
        Date todayDate = Calendar.getInstance().getTime();

        return (todayDate.compareTo(mStartDate) == 0 || todayDate.after(mStartDate))
                && todayDate.before(mEndDate);
    }

    public void getNearbyRestaurants(String latitude, String longitude, String paging,
            String defaultRestaurantPageSize) {
        try {
            // One page per call; the answer goes to retrofitGetRestaurantCallBack. A BaseException
            // means the request was not made, so the progress dialog is closed and the service-off
            // dialog shown.
            locationService.getRestaurantsListByLatLong(getContext(), latitude, longitude,
                    paging, defaultRestaurantPageSize, retrofitGetRestaurantCallBack);
        } catch (BaseException e) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
            LOG.e(TAG, "Error: ", e);
        }
    }

    private void getWaitListStatus(
            final SearchResultRestaurant mainRestaurant) {
        try {
            // The default corporation id is used unless the restaurant carries its own; without
            // one, a Canadian address ("CA") selects "OGC".
            String corporationId = "012";
            if (!CommonUtils.isEmptyTextOrNull(mainRestaurant.getCorporationId())) {
                corporationId = mainRestaurant.getCorporationId();
            } else if (!CommonUtils.isEmptyTextOrNull(mainRestaurant.getAddress().getCountry())
                    && mainRestaurant.getAddress().getCountry().equalsIgnoreCase("CA")) {
                corporationId = "OGC";
            }

            WebAheadService.getInstance().getWebAheadAvailabilityV2(getActivity(), 0,
                    mainRestaurant.getRestaurantNumber(), corporationId, new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // The answer can arrive after the fragment has left; getString and
                            // getActivity need it attached, so the callback stops here.
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            mainRestaurant.setWebaHeadCalled(true);
                            // The status defaults to "Unavailable" and is replaced only when the
                            // envelope reports the available status and a quote is applied.
                            mainRestaurant.setStatus("Unavailable");
                            if (response.isSuccessful() && response.body() != null) {
                                Envelope envlope = CommonUtils.convertXMLToClass(response.body(), Envelope.class);
                                String status = CommonUtils.getWebAheadStatus(envlope);

                                if (getString(R.string.available).equalsIgnoreCase(status)) {

                                    // The quote is taken for the default party size from the site
                                    // configuration.
                                    WAHeadQuote quote = CommonUtils.getWaHeadQuote(envlope, com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).getDefaultWaitTimePartySize());
                                    CommonUtils.setWaitListStatus(mainRestaurant, quote, getActivity());
                                }
                            }
                            // Both callbacks and the catch below end in checkRestStatusToLoadMap,
                            // so this restaurant counts as resolved whatever happens.
                            checkRestStatusToLoadMap();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            mainRestaurant.setStatus("Unavailable");
                            mainRestaurant.setWebaHeadCalled(true);
                            checkRestStatusToLoadMap();
                        }
                    });
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            mainRestaurant.setStatus("Unavailable");
            mainRestaurant.setWebaHeadCalled(true);
            checkRestStatusToLoadMap();
        }
    }

    private Bitmap getMarkerBitmapFromView(int resId, int count) {
        // Returns null when there is no activity or drawing fails.
        Bitmap returnedBitmap = null;
        try {
            if (getActivity() != null
                    && getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) != null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null && inflater.inflate(R.layout.map_icon, null) != null) {
                    View customMarkerView = (View) inflater.inflate(R.layout.map_icon, null);
                    TextView markerTextView = customMarkerView.findViewById(R.id.TextView_count);
                    // count is the zero-based result index, so the first pin shows "1".
                    markerTextView.setText(String.valueOf(count + 1));
                    ImageView markerImageView = customMarkerView.findViewById(R.id.ImageView_mapicon);
                    markerImageView.setImageResource(resId);
                    // Measure and lay out the detached marker view before drawing it into a bitmap
                    customMarkerView.measure(View.MeasureSpec.UNSPECIFIED,
                            View.MeasureSpec.UNSPECIFIED);
                    customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(),
                            customMarkerView.getMeasuredHeight());
                    customMarkerView.buildDrawingCache();
                    returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(),
                            customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(returnedBitmap);
                    canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    Drawable drawable = customMarkerView.getBackground();
                    if (drawable != null) {
                        drawable.draw(canvas);
                    }
                    customMarkerView.draw(canvas);
                }
            }
        } catch (Exception e) {
            LOG.e(RestaurantAdapter.class.getSimpleName(), "Error: ", e);
        }

        return returnedBitmap;
    }

    public void loadMap() {
        try {
            // Clears the paging flag so scrolling can request the next page once pins are drawn.
            if(isLoading){
                isLoading = false;
            }
            loadAllLocations();
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }

    }

    public void getRestaurantsWaitListAvailability() {
        // Restaurants without a name are dropped before any request is made.
        searchResultRestaurants = CommonUtils.removeRestWithNullName(searchResultRestaurants);
        restaurantsAdapter.notifyDataSetChanged();
        for (int i = 0; i < searchResultRestaurants.size(); i++) {
            SearchResultRestaurant mainRestaurant = searchResultRestaurants.get(i);
            String latitude = String.valueOf(mainRestaurant.getLatitude());
            String longitude = String.valueOf(mainRestaurant.getLongitude());

            // Only results still missing a status or drive time get requests, so earlier pages are
            // not queried again when a page is appended.
            if (mainRestaurant.getStatus() == null) {
                setRestaurantStatus(mainRestaurant);
            }
            if (mainRestaurant.getExactDriveTime() == null) {
                // The destination is passed as "latitude,longitude".
                getDistanceMatrix(latitude + "," + longitude, mainRestaurant);
            }
        }
        // This direct check covers results that all resolved without a callback, for example
        // statuses set at once and no device location for drive times.
        checkRestStatusToLoadMap();

    }

    public void loadAllLocations() {
        try {
            // Pins are replaced as a whole, so the map shows every loaded page together.
            mMap.clear();
            SearchResultRestaurant mainRestaurant;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (int i = 0; i < searchResultRestaurants.size(); i++) {
                mainRestaurant = searchResultRestaurants.get(i);
                LatLng locationLatLng = new LatLng(mainRestaurant.getLatitude(),
                        mainRestaurant.getLongitude());

                // Info-window anchor: 0.5 + 0.5 × sin 12° ≈ 0.604 across and −(0.5 × cos −70° −
                // 0.5) ≈ 0.329 down, placing the window right of centre in the upper part of the
                // pin.
                double anchorU = 0.5 + 0.5 * Math.sin(Math.toRadians(12));
                double anchorV = -(0.5 * Math.cos(Math.toRadians(-70)) - 0.5);

                JsonObject snippetObject = new JsonObject();
                snippetObject.addProperty("address",
                        getRestaurantAddress(mainRestaurant.getAddress()));
                // The long status text is shortened to "1+ hours" for the info window.
                if ("More than 1 hour".equalsIgnoreCase(mainRestaurant.getStatus())) {
                    snippetObject.addProperty("status", "1+ hours");
                } else {
                    snippetObject.addProperty("status", mainRestaurant.getStatus());
                }
                snippetObject.addProperty("isDisplay",
                        mainRestaurant.isDisplayWaitListTimeEnabled());
                // The snippet carries the JSON built above as a string, and the pin image is drawn
                // with the result's number.
                MarkerOptions options = new MarkerOptions().position(locationLatLng)
                        .title(mainRestaurant.getName())
                        .snippet(snippetObject.toString()).infoWindowAnchor((float) anchorU,
                                (float) anchorV)
                        .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                        getMarkerBitmapFromView(R.drawable.pin_find_location, i)));

                if (getActivity() != null) {
                    // The adapter and markers need the activity, so markers are added inside this
                    // check and a detached fragment adds none.
                    mMapLayout.init(mMap, CommonUtils.getPixelsFromDp(getActivity(), 45.0F));
                    CustomInfoWindowAdapter infoWindowAdapter = new CustomInfoWindowAdapter(getActivity(), mMapLayout, mainRestaurant, null);
                    mMap.setInfoWindowAdapter(infoWindowAdapter);
                    mMap.addMarker(options);

                    builder.include(options.getPosition());

                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // offset is half the visible height in latitude: with centre 40.0 and
                            // south edge 39.0 it is 1.0, so a pin at 40.5 moves the centre to 41.5
                            // and the pin sits at the bottom edge, leaving room above for its info
                            // window.
                            double offset = mMap.getCameraPosition().target.latitude - mMap.getProjection()
                                    .getVisibleRegion().latLngBounds.southwest.latitude;
                            double latitude = marker.getPosition().latitude + offset;

                            CameraUpdate center = CameraUpdateFactory.newLatLng(
                                    new LatLng(latitude, marker.getPosition().longitude));
                            mMap.animateCamera(center);
                            marker.showInfoWindow();
                            // Returning true stops the map's default centring, which would undo
                            // the camera move above.
                            return true;
                        }
                    });
                }
            }
            // build() throws IllegalStateException when no point was included, for example with no
            // results; the catch below logs it and the map stays cleared.
            LatLngBounds bounds = builder.build();

            // The fitted area is the size of the map layout with 10% of its width as padding, so a
            // 1080-pixel-wide map gets 108 pixels.
            int padding = mMapLayout.getWidth();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding, mMapLayout.getHeight(), (int) (padding * 0.1));
            mMap.animateCamera(cu);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    private String getRestaurantAddress(RestaurantAddress address) {
        // Formats "line one", a line separator, then "city, state zip".
        String zipCodeTxt = CommonUtils.displayFormattedZipCode(address.getZipCode());
        return address.getLineOne() + System.getProperty("line.separator")
                + address.getCity() + ", " + address.getState() + " " + zipCodeTxt;
    }

    public void getDistanceMatrix(final String latLongKey,
            final SearchResultRestaurant searchResultRestaurant) {

        // The origin is the device's current location; without one the drive time is set to "" at
        // once so the map is not held back.
        Location locationGPS = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (locationGPS != null) {
            try {
                locationService.getDistanceMatrix(context,
                        String.valueOf(locationGPS.getLatitude()) + "," + String.valueOf(locationGPS.getLongitude()),
                        latLongKey, CommonUtils.getGoogleApiKey(getActivity()),
                        new RetrofitCallBack<DistanceMatrix>() {
                            @Override
                            public void onResponse(Call<DistanceMatrix> call,
                                    Response<DistanceMatrix> response) {
                                // "" is set before parsing so any outcome marks the restaurant
                                // resolved; only a non-null duration text replaces it.
                                searchResultRestaurant.setExactDriveTime("");
                                if (response.isSuccessful() && response.body() != null) {
                                    try {
                                        // One origin and one destination give one row with one
                                        // element.
                                        if (response.body().getRows().get(0).getElements()
                                                .get(0).getDuration() != null) {
                                            searchResultRestaurant.setExactDriveTime(
                                                    response.body()
                                                            .getRows()
                                                            .get(0).getElements().get(0).getDuration()
                                                            .getText());
                                        }
                                    } catch (Exception e) {
                                        LOG.e(TAG, "Error: ", e);
                                    }
                                }
                                checkRestStatusToLoadMap();
                            }

                            @Override
                            public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                                // A failure shows the service-off dialog but still releases the
                                // map with a drive time of "".
                                CommonUtils.showServiceOffDialog(getContext());
                                searchResultRestaurant.setExactDriveTime("");
                                checkRestStatusToLoadMap();
                            }
                        });
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
                searchResultRestaurant.setExactDriveTime("");
                checkRestStatusToLoadMap();
            }
        } else {
            searchResultRestaurant.setExactDriveTime("");
            checkRestStatusToLoadMap();
        }
    }

    private void showChangePreferredRestaurantPopup(String mMessage) {

        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getResources().getString(R.string.change_preferred_title));
        customDialog.setMessage(mMessage);

        TalrinoAnalyticUtils.setErrorAnalytic(getResources().getString(R.string.change_preferred_title),mMessage);
        customDialog.setPositiveButtonText(R.string.ok_button);
        customDialog.setNegativeButtonText(R.string.cancel_text_caps);

        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {

            @Override
            public void onPositiveButtonClicked() {

                // OK goes through callRestaurantDetailsService, which for the my-account flow
                // takes the favourite-service branch, and then records the action in analytics.
                callRestaurantDetailsService(selectedResultRestaurant.getId());
                myAccountAnalyticTrackAction();

            }

            @Override
            public void onBackPressed(boolean backPressed) {
                // Back and Cancel just close the dialog, leaving the preferred restaurant as it
                // was.
                customDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }
        });
        if (getFragmentManager() != null) {
            customDialog.show(getFragmentManager(), "");
        }

    }

    private void showChangeRestaurantPickupTimeNotAvailable(final RestaurantDetail selectedRestaurant,
            final List<AvailableSlotsItem> unAvailableTimeSlots) {
        String message = getString(R.string.your_selected_time_not_available);
        String positiveText = getString(R.string.confirm_restaurant);
        String negativeText = getString(R.string.cancel_text);

        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(null);
        customDialog.setMessage(message);

        customDialog.setPositiveButtonText(positiveText);
        customDialog.setNegativeButtonText(negativeText);

        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // The first confirmation resets the pickup date to today's date for the
                // restaurant; later ones shift the time past the unavailable slots. Both set retry
                // mode and query the slots again.
                if(!isCheckCapmanAgain){
                    PreferenceManager.DATE_PICK.setStringValue(getActivity(), CommonUtils.convertPickupDate
                            (Calendar.getInstance(), selectedRestaurant));
                }else{
                    PickupTimeUtil.updatePickupTimeCapMan(getActivity(),
                                                          unAvailableTimeSlots,
                                                          selectedRestaurant,
                                                          preparationTime);
                }
                isCheckCapmanAgain = true;
                checkUnavailableTimeSlot(selectedRestaurant);
            }

            @Override
            public void onBackPressed(boolean backPressed) {
                customDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }
        });
        if (getFragmentManager() != null) {
            customDialog.show(getFragmentManager(), "");
        }
    }

    private void myAccountAnalyticTrackAction() {
        HashMap<String, Object> contextData = new HashMap<>();
        // Fixed analytics payload for a preferred-location change from my account.
        contextData.put("talrino.lh.traffic.pagename", "More Options | My Account : My Account Screen");
        contextData.put("talrino.lh.traffic.linkName", "Search");
        contextData.put("talrino.lh.traffic.linkClick", "1");
        contextData.put("talrino.lh.location.preferredLocation", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Search", contextData);
    }

    public void callRestaurantDetailsService(String restaurantId) {
        try {
            // The ordering flows update the cached order; other openers go through the favourite
            // service.
            if (fromShoppingCart || fromPickupInfo || fromBrowseMenuChangeRestaurant
                    || fromBrowseMenuSelectRestaurant
                    || fromQuickReorder) {
                showLoadingProgressDialog(getActivity());
                createOrders = CacheUtils.getOrderCache(getActivity());
                // Details are fetched straight away when not coming from the cart or pickup
                // screens and the cached order has no menus; otherwise the cached order is
                // rewritten for the new restaurant first.
                if (!fromShoppingCart && !fromPickupInfo &&
                    (createOrders == null || createOrders.getMenus().isEmpty())) {
                    LocationService.getInstance()
                            .getRestaurantDetails(getContext(), restaurantId,
                                                  restaurantDetailsCallBack);

                } else {
                    RestaurantDetail restautrantDetail = OrderUtils.getRestaurantDetail(getActivity());
                    Calendar calendar = PickupTimeUtil.getCalendar(getActivity(), restautrantDetail);

                    // When the stored pickup time still works with the preparation time only the
                    // restaurant id changes; otherwise a new pickup time is computed and its date
                    // and time strings are set on the order.
                    if (isAvailableTimeToOrder(restautrantDetail, preparationTime)) {
                        createOrders.setRestaurantId(restaurantId);
                    } else {
                        CommonUtils.updatePickupTime(getActivity(), calendar, preparationTime);
                        String date = CommonUtils.convertPickupDate(calendar, restautrantDetail);
                        String time = CommonUtils.convertPickupTime(calendar, restautrantDetail);

                        createOrders.setRestaurantId(restaurantId);
                        createOrders.setPickupTime(time);
                        createOrders.setPickupDate(date);
                    }
                    OrdersModel model = CacheUtils.getOrderDetailCache(getActivity());
                    if(model != null && model.getOrders() != null) {
                        // A different restaurant marks the cart as changed before the order detail
                        // is rewritten.
                        if(!restaurantId.equalsIgnoreCase(model.getOrders().getRestaurantId())) {
                            PreferenceManager.IS_CART_RESTAURANT_CHANGED.setBooleanValue(getActivity(), true);
                        }
                        model.getOrders().setRestaurantId(restaurantId);
                        // The model goes through JSON so successGetOrderService can parse it back
                        // and cache it.
                        successGetOrderService(CommonUtils.convertClassToJson(model), restaurantId, calendar);
                    }
                }
            } else {
                showLoadingProgressDialog(getActivity());
                // Adds the restaurant as a favourite; addPreferredRestaurantCallBack then makes it
                // the default.
                FavoriteService.getInstance().setPreferredRestaurant(getContext(),
                        selectedPreferredLocationID, "add",
                        addPreferredRestaurantCallBack);
            }
        } catch (Exception e) {
            // Any exception closes the progress dialog and shows the service-off dialog.
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }

    }

    private void successGetOrderService(String response, String restaurantId, Calendar calendar) {
        try {
            // Saves the pickup time, caches the order detail, then fetches details again; that
            // second pass reaches successChangeRestaurant with restValue false and finishes the
            // navigation.
            CommonUtils
                    .savePickupTime(getActivity(), calendar, OrderUtils.getRestaurantDetail(getActivity()));
            OrdersModel model = CommonUtils
                    .convertJsonToClass(response, OrdersModel.class);
            CacheUtils.setOrderDetailCache(getActivity(), model);

            LocationService.getInstance()
                    .getRestaurantDetails(getContext(), restaurantId, restaurantDetailsCallBack);

        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            // On failure the snapshot taken when the screen opened becomes the current restaurant
            // again.
            if (oldRestDetails != null) {
                PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(), oldRestDetails);
            }
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private JSONObject getOrderResponseJSON(String response) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            LOG.e(TAG, "Error: ", e);
            try {
                String decryptedData = CommonUtils.decryptMessage(response, getActivity());
                jsonObject = new JSONObject(decryptedData);
            } catch (Exception e1) {
                LOG.e(TAG, "Error: ", e1);
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
        return jsonObject;
    }

    RetrofitCallBack<RestaurantFinderResult> retrofitGetRestaurantCallBack = new RetrofitCallBack<RestaurantFinderResult>() {
        @Override
        public void onResponse(Call<RestaurantFinderResult> call,
                Response<RestaurantFinderResult> response) {
            // Reset for every response so a later page can lift the stop set by an earlier one.
            isMaxRestaurants = false;
            if (response.isSuccessful() && response.body() != null && response.body().getRestaurants() != null) {
                // Stores the response's cookie through the base class.
                saveCookie(getActivity(), response);

                if (response.body().getRestaurants() != null
                        && response.body().getRestaurants().size() > 0) {
                    enterLabel.setVisibility(View.GONE);
                    if (!analChoose) {
                        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "location services|choose location", "location services");
                        analChoose = true;
                    }
                }

                List<SearchResultRestaurant> searchResultsRestaurantList = response.body().getRestaurants();
                if (searchResultsRestaurantList != null) {
                    // Distance from the device to each restaurant is computed and stored on the
                    // result.
                    for (int i = 0; i < searchResultsRestaurantList.size(); i++) {
                        String distance = CommonUtils.getDistance(context,
                                searchResultsRestaurantList.get(i).getLatitude(),
                                searchResultsRestaurantList.get(i).getLongitude());
                        searchResultsRestaurantList.get(i).setExactDistance(distance);
                    }
                }
                // Coming-soon restaurants are removed from a copy; the account, cart, pickup and
                // browse-change flows also drop restaurants not enabled for to-go ordering.
                List<SearchResultRestaurant> tempSearchResultRestaurant = CommonUtils.removeComingSoonRestaurant(new ArrayList<>(searchResultsRestaurantList));
                int restListSize = searchResultRestaurants.size();
                if ((fromMyAccount || fromCreateAccount || fromShoppingCart || fromPickupInfo || fromBrowseMenuChangeRestaurant)
                        && !CommonUtils.isNull(tempSearchResultRestaurant) && tempSearchResultRestaurant.size() > 0) {
                    List<SearchResultRestaurant> tempList = CommonUtils.removeRestaurantNotEnableToGo(tempSearchResultRestaurant);
                    searchResultRestaurants.addAll(tempList);
                } else {
                    searchResultRestaurants.addAll(tempSearchResultRestaurant);
                }

                // If 10 results were loaded and this page adds none, sizes match and paging stops.
                isMaxRestaurants = restListSize == searchResultRestaurants.size();

                // An empty later page ends paging: the footer goes and the rows already shown
                // stay.
                if (paging > 0 && tempSearchResultRestaurant.size() == 0) {
                    dismissProgressDialog();
                    isLoading = false;
                    try {
                        restaurantsList.removeFooterView(footerView);
                        restaurantsAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        footerView.setVisibility(View.GONE);
                    }
                    return;
                }
                if (searchResultRestaurants.size() > 0) {
                    // The first page gets a new adapter; a later page keeps the adapter and just
                    // removes the footer.
                    if (!isLoading) {
                        restaurantsAdapter = new RestaurantAdapter(searchResultRestaurants, context, false);
                        restaurantsList.setAdapter(restaurantsAdapter);
                    } else {
                        restaurantsList.removeFooterView(footerView);
                    }

                    // Statuses and drive times are requested next; the pins are drawn when they
                    // are all in.
                    getRestaurantsWaitListAvailability();
                    TalrinoAnalyticUtils.setTrackingForState(getActivity(), "find locations|location search results", "find location", analyticTrackState(searchResultRestaurants.size()));
                } else {
                    dismissProgressDialog();
                    CommonUtils.showNotFoundLocation(getActivity());
                    enterLabel.setVisibility(View.VISIBLE);
                    TalrinoAnalyticUtils.setActionAnalyticWithParam("find locations|No search results", analyticTrackState(0));
                }
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
                // A 500 shows the prompt to enter a location; other errors redraw the map with the
                // results already loaded.
                if (response.raw().code() != 500) {
                    enterLabel.setVisibility(View.GONE);
                    loadMap();
                } else {
                    enterLabel.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFailure(Call<RestaurantFinderResult> call, Throwable t) {
            // A failed call lifts the paging stop, closes the progress dialog and shows the prompt
            // again.
            isMaxRestaurants = false;
            dismissProgressDialog();
            enterLabel.setVisibility(View.VISIBLE);
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    RetrofitCallBack<String> addPreferredRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The callback may run after the fragment left; nothing is done then.
            if (!isAdded()) {
                return;
            }
            JSONObject responseObject = getJsonObjectFromResponse(RestaurantDetailsFragment.class, response);
            if (responseObject == null) {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
                return;
            }

            try {
                // An "error" key is a failure; a "userId" means success, so the profile JSON is
                // stored and a second call makes the restaurant the default.
                if (responseObject.has(ERROR)) {
                    CommonUtils.showServiceOffDialog(getActivity());
                    dismissProgressDialog();
                } else if (responseObject.has("userId")) {

                    PreferenceManager.USER_PROFILE
                            .setStringValue(context, responseObject.toString());
                    try {
                        FavoriteService.getInstance().setPreferredRestaurant(getContext(),
                                selectedPreferredLocationID,
                                "default",
                                defaultPreferredRestaurantCallBack);
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                    }
                }

            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
                CommonUtils.showServiceOffDialog(getActivity());
                dismissProgressDialog();
            }


        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (!isAdded()) {
                return;
            }
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    RetrofitCallBack<String> defaultPreferredRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (!isAdded()) {
                return;
            }
            // A response that cannot be read as JSON closes the progress dialog and shows the
            // service-off dialog.
            JSONObject responseObject = getJsonObjectFromResponse(RestaurantDetailsFragment.class, response);
            if (responseObject == null) {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
                return;
            }

            try {
                if (responseObject.has(ERROR)) {
                    CommonUtils.showServiceOffDialog(getActivity());
                    dismissProgressDialog();
                } else if (responseObject.has("userId")) {
                    PreferenceManager.USER_PROFILE
                            .setStringValue(context, responseObject.toString());

                    // With "userInfo" present, the restaurant details are fetched, and
                    // restaurantDetailsCallBack finishes the change through
                    // successChangeRestaurant.
                    if (responseObject.has("userInfo")) {
                        showLoadingProgressDialog(getActivity());
                        try {
                            LocationService.getInstance()
                                    .getRestaurantDetails(getContext(),
                                            selectedPreferredLocationID,
                                            restaurantDetailsCallBack);
                        } catch (BaseException e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                    } else {
                        dismissProgressDialog();
                    }
                } else {
                    dismissProgressDialog();
                }

            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
                CommonUtils.showServiceOffDialog(getActivity());
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (!isAdded()) {
                return;
            }
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            // Nothing is done once the fragment is detached.
            if (getActivity() == null || !isAdded()) {
                return;
            }

            // An unsuccessful response or an empty body ends the flow with the service-off dialog.
            if (!response.isSuccessful() || CommonUtils.isEmptyTextOrNull(response.body())) {
                CommonUtils.showServiceOffDialog(getContext());
                dismissProgressDialog();
                return;
            }

            RestaurantDetail restaurantDetail = null;

            try {
                // restaurantDetail drives the flow below; the second parse, selectedDetail, is
                // what gets stored as JSON in currentUserSelectedRestaurant.
                restaurantDetail = CommonUtils.convertJsonToClass(response.body(), RestaurantDetail.class);

                if (!CommonUtils.isEmptyTextOrNull(response.body())) {

                    RestaurantDetail selectedDetail = CommonUtils.convertJsonToClass(response.body(), RestaurantDetail.class);
                    // Details without a country get the country of the tapped search result; the
                    // details are kept as currentUserSelectedRestaurant.
                    if (selectedDetail != null && CommonUtils.isEmptyTextOrNull(selectedDetail.getAddress().getCountry())) {
                        selectedDetail.getAddress().setCountry(selectedResultRestaurant.getAddress().getCountry());
                    }
                    currentUserSelectedRestaurant = CommonUtils.convertClassToJson(selectedDetail);
                }

            } catch (JsonSyntaxException e) {
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
            }
            // A body that cannot be parsed ends the flow with the service-off dialog.
            if (restaurantDetail == null) {
                CommonUtils.showServiceOffDialog(getContext());
                dismissProgressDialog();
                return;
            }

            // The ordering flows check pickup capacity first; other flows complete the change at
            // once.
            if (fromPickupInfo || fromShoppingCart || fromBrowseMenuChangeRestaurant
                    || fromBrowseMenuSelectRestaurant
                    || fromQuickReorder) {
                checkCapacityManagementValid(restaurantDetail);
            } else {
                successChangeRestaurant(restaurantDetail);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (getContext() != null && getActivity() != null && isAdded()) {
                CommonUtils.showServiceOffDialog(getContext());
                dismissProgressDialog();
            }
        }
    };

    @Override
    public void onClick(View view) {
        view.getId();
    }

    RetrofitCallBack<String> closestRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (!response.isSuccessful()) {
                return;
            }
            // The closest restaurant's zip becomes the search zip and its first geocoded address
            // the centre for the first page.
            RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(response.body(), RestaurantDetail.class);
            getZipCodeFromRestaurantDetails(restaurantDetail);
            List<Address> randomLatLong = CommonUtils.getGeoAddressList(context, zipCode);
            if (randomLatLong != null && randomLatLong.size() > 0) {
                try {
                    LatLng mCurrentLatLng = new LatLng(randomLatLong.get(0).getLatitude(),
                            randomLatLong.get(0).getLongitude());
                    saveLocationLatitudeLongitude(mCurrentLatLng);
                    getNearbyRestaurants(String.valueOf(randomLatLong.get(0).getLatitude()),
                            String.valueOf(randomLatLong.get(0).getLongitude()), String.valueOf(paging),
                            String.valueOf(MAX_NUMBER_OF_RESTAURANT));
                } catch (Exception e) {
                    dismissProgressDialog();
                    LOG.e(TAG, "Error: ", e);
                }
            } else {
                // No geocoded address: the empty search is tracked and the progress dialog closed.
                TalrinoAnalyticUtils.setActionAnalyticWithParam("find locations|No search results", analyticTrackState(0));
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            TalrinoAnalyticUtils.setActionAnalyticWithParam("find locations|No search results", analyticTrackState(0));
            dismissProgressDialog();
        }
    };

    private void currentLocationTapEvent() {
        if (getActivity() == null) {
            return;
        }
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

    private void getCurrentForNearbyRestaurant() {
        Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (location != null) {
            String lat = String.valueOf(location.getLatitude());
            String lng = String.valueOf(location.getLongitude());
            if (!CommonUtils.isEmptyTextOrNull(lat) && !CommonUtils.isEmptyTextOrNull(lng)) {
                saveLocationLatitudeLongitude(
                        new LatLng(location.getLatitude(), location.getLongitude()));
                showLoadingProgressDialog(getActivity());
                getNearbyRestaurants(String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")),
                        String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")), String.valueOf(paging),
                        String.valueOf(MAX_NUMBER_OF_RESTAURANT));
            }
        }

    }

    private void successChangeRestaurant(RestaurantDetail restaurantDetail) {
        if (getActivity() == null) {
            return;
        }
        // A restaurant that does not take to-go orders shows a popup with its phone number and
        // stops the change.
        if (!restaurantDetail.isOrderToGo()) {
            CommonUtils.showUnavailableOrderToGoPopup(getActivity(), this, restaurantDetail.getPhoneNumber());
            dismissProgressDialog();
            return;
        }
        // Lunch-menu availability is checked on the cached order for the new restaurant and saved
        // back.
        OrdersModel model = CacheUtils.getOrderDetailCache(getActivity());
        CommonUtils.checkLunchMenuAvailability(model, restaurantDetail, getContext(), TAG);
        CacheUtils.setOrderDetailCache(getActivity(), model);

        // Except in the my-account flow, the chosen details become the current restaurant, its id
        // and the have-restaurant flag are stored, and a missing country is filled from the stored
        // JSON.
        if (!fromMyAccount) {
            PreferenceManager.CURRENT_RESTAURANT.setStringValue(context, currentUserSelectedRestaurant);
            PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(context, restaurantDetail.getId());
            PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(context, true);
            if (CommonUtils.isEmptyTextOrNull(restaurantDetail.getAddress().getCountry())) {
                RestaurantDetail currentRest = CommonUtils.convertJsonToClass(currentUserSelectedRestaurant, RestaurantDetail.class);
                restaurantDetail.getAddress().setCountry(currentRest.getAddress().getCountry());
            }
            if (!CommonUtils.isNull(restaurantDetail) && restaurantDetail
                    .isEnableLocationDetail()) {
                // The sticky restaurant is set when location details are enabled for it.
                CommonUtils.setStickyRestaurant(getActivity(), restaurantDetail);
            }
        }

        // The first pass, started by callRestaurantDetails, updates the order and comes back here
        // through the details callback; the second pass stores the order and leaves.
        if (restValue) {
            dismissProgressDialog();
            restValue = false;
            callRestaurantDetailsService(restaurantDetail.getId());
        } else {
            dismissProgressDialog();
            CacheUtils.updateOrder(getActivity(), createOrders);

            // Browse-change pops back; pickup and cart set the shopping-cart flag when opened from
            // the popup, report RESULT_OK to the target fragment and pop.
            if (fromBrowseMenuChangeRestaurant) {
                getTabFragmentManager().popFragmentInCurrentTab();
            } else if (fromPickupInfo || fromShoppingCart) {

                if (!CommonUtils.isEmptyTextOrNull(FROMSCREEN)) {
                    if (FROMSCREEN.equalsIgnoreCase("fromPopUp")) {
                        PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), true);
                    }
                }

                if (getTargetFragment() != null) {
                    getTargetFragment()
                            .onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
                }
                getTabFragmentManager().popFragmentInCurrentTab();
            } else {
                if (fromBrowseMenuSelectRestaurant) {
                    // The deep link is cleared so later choices take the normal path; the finder
                    // is popped before the next screen is added, so that screen sits above the one
                    // the finder covered.
                    if (deepLink) {
                        deepLink = false;
                        getTabFragmentManager().popFragmentInCurrentTab();
                        if (fromBrowseMenuSelectRestaurantDeeplink) {
                            selectOrderTabMenuCategory();
                        } else {
                            gotoMenuItemDetailsFragment();
                        }
                    } else {
                        selectOrderTabMenuCategory();
                    }
                } else if (fromQuickReorder) {
                    // Quick reorder marks the reorder, sets today's date for the restaurant as
                    // pickup date and switches to the reorder tab.
                    PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(), true);
                    String pickupDate = CommonUtils.convertPickupDate(Calendar.getInstance(), restaurantDetail);
                    PreferenceManager.DATE_PICK.setStringValue(getActivity(), pickupDate);
                    selectOrderTabReorder();
                } else {
                    setRestaurantAsPreferred(restaurantDetail);
                }
            }
        }
    }

    private void gotoMenuItemDetailsFragment() {
        if (getActivity() == null) {
            return;
        }
        // Reads the restaurant id that successChangeRestaurant has just stored.
        String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_RESTAURANT_ID", restaurantId);
        bundle.putString("keys.KEY_MENU_ID", OliveGardenApplication.getInstance().getMenuIdFromDeepLink());
        MenuItemDetailsFragment menuitemFragment = (MenuItemDetailsFragment) instantiate(
                getActivity(), MenuItemDetailsFragment.class.getName(), bundle);
        // the screen the finder covered (the finder itself is being removed)
        menuitemFragment.setTargetFragment(getTabFragmentManager().getCurrentTabFragment(), 1603);
        getTabFragmentManager().addFragmentInCurrentTab(menuitemFragment);
    }

    private void gotoOrderContainer(RestaurantDetail detail) {
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_RESTAURANT_ID", detail.getId());
        OrderContainer orderContainer = (OrderContainer) instantiate(getActivity(), OrderContainer.class.getName(), bundle);
        getTabFragmentManager().replaceFragmentInTab(R.id.order_container, orderContainer);
    }

    private void setRestaurantAsPreferred(RestaurantDetail selectedRestaurant) {
        // The same JSON is stored as the preferred and the nearest restaurant, then the success
        // popup is shown.
        String restaurantJson = CommonUtils.convertClassToJson(selectedRestaurant);
        PreferenceManager.PREFERRED_RESTAURANT.setStringValue(getActivity(), restaurantJson);
        PreferenceManager.PREFERRED_RESTAURANT_ID
                .setStringValue(getActivity(), selectedPreferredLocationID);
        PreferenceManager.NEAREST_RESTAURANT.setStringValue(getActivity(), restaurantJson);
        showSuccessChangePreferredRestaurantPopup();
    }

    private void checkNearestRestaurant() {
        // Without a device location nothing is requested, and the screen keeps its prompt.
        Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (location != null) {
            showLoadingProgressDialog(getContext());
            try {
                ((OliveGardenApplication) getActivity().getApplication())
                        .getClosestRestaurantUsingLatLng(closestRestaurantCallBack,
                                String.valueOf(location.getLatitude()),
                                String.valueOf(location.getLongitude()));
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
            }
        }
    }

    private void autoRequestLocation() {
        // The automatic search needs location enabled and permission granted; otherwise nothing is
        // searched.
        if (CommonUtils.isLocationEnabled(getContext())) {
            try {
                if (CommonUtils.isLocationPermissionGranted(getContext())) {
                    // && binds tighter than ||, so each clause pairs a flag with its own zip. A
                    // null zip string passes the "" test, is copied into zipCode, and
                    // TextUtils.isEmpty(null) then sends the search to the closest restaurant.
                    if (fromCreateAccount && (!"".equalsIgnoreCase(zipcodeFromCreateAccount)) ||
                        fromMyAccount && (!"".equalsIgnoreCase(zipCodeFromMyAccount)) ||
                        (fromPickupInfo && !CommonUtils.isEmptyTextOrNull(zipcodeFromPickupInfo)) ||
                        (fromShoppingCart && !CommonUtils.isEmptyTextOrNull(zipCodeFromShoppingCart)) ||
                        (fromBrowseMenuChangeRestaurant &&
                         !CommonUtils.isEmptyTextOrNull(zipCodeFromBrowseMenuChangeRestaurant))) {
                        paging = 0;
                        if (fromCreateAccount) {
                            zipCode = zipcodeFromCreateAccount;
                        } else if (fromMyAccount) {
                            zipCode = zipCodeFromMyAccount;
                        } else if (fromPickupInfo) {
                            zipCode = zipcodeFromPickupInfo;
                        } else if (fromShoppingCart) {
                            zipCode = zipCodeFromShoppingCart;
                        } else if (fromBrowseMenuChangeRestaurant) {
                            zipCode = zipCodeFromBrowseMenuChangeRestaurant;
                        }
                    }

                    // No zip means searching around the restaurant closest to the device;
                    // otherwise the zip is geocoded and its first address becomes the centre.
                    if (TextUtils.isEmpty(zipCode)) {
                        checkNearestRestaurant();
                    } else {
                        showLoadingProgressDialog(getActivity());
                        List<Address> randomLatLong = CommonUtils.getGeoAddressList(getActivity(), zipCode);
                        if (randomLatLong != null && randomLatLong.size() > 0) {
                            try {
                                saveLocationLatitudeLongitude(new LatLng(randomLatLong.get(0).getLatitude(),
                                        randomLatLong.get(0).getLongitude()));
                                paging = 0;
                                getNearbyRestaurants(String.valueOf(randomLatLong.get(0).getLatitude()),
                                        String.valueOf(randomLatLong.get(0).getLongitude()), String.valueOf(paging),
                                        String.valueOf(MAX_NUMBER_OF_RESTAURANT));
                            } catch (Exception e) {
                                dismissProgressDialog();
                                LOG.e(TAG, "Error: ", e);
                            }
                        } else {
                            // An unknown zip clears the box and results, closes the progress
                            // dialog and shows the not-found message with the prompt.
                            autoCompView.setText("");
                            clear();
                            dismissProgressDialog();
                            CommonUtils.showNotFoundLocation(getActivity());
                            enterLabel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                dismissProgressDialog();
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    private void saveLocationLatitudeLongitude(LatLng mCurrentLatLng) {
        if (locationLatLng == null) {
            // Like setLatLongForMapView but taking a LatLng; zip and city keys are dropped too.
            locationLatLng = new HashMap<>();
        }
        locationLatLng.clear();
        locationLatLng.put("keys.KEY_LATITUDE", String.valueOf(mCurrentLatLng.latitude));
        locationLatLng.put("keys.KEY_LONGITUDE", String.valueOf(mCurrentLatLng.longitude));
    }

    private void showErrorDialogChangeLocation(String title, String message, final Boolean isFromTimeError) {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(title, message,
                getActivity().getResources().getString(R.string.ok_button),
                getActivity().getResources().getString(R.string.cancel_text));
        TalrinoAnalyticUtils.setErrorAnalytic(title, message);
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isAdded()) {
                    getTabFragmentManager().popFragmentInCurrentTab();
                }
            }
        });
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFromTimeError) {
                    getTabFragmentManager().addFragmentInCurrentTab(
                            (ShoppingCartFragment) Fragment
                                    .instantiate(getActivity(),
                                            ShoppingCartFragment.class.getName()));
                }
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private HashMap analyticTrackState (int searchCount) {
        // With results: search flag, count and centre; without: a no-results flag. Example: 3
        // results from a geocoded address give search "1", resultCounts 3, its coordinates, city
        // and zip, and searchType "find location" unless pagename was set.
        HashMap hashmap = new HashMap();
        if (searchCount >0) {
            hashmap.put("talrino.lh.location.search", "1");
            hashmap.put("talrino.lh.location.resultCounts", searchCount);
            if (locationLatLng != null) {
                hashmap.put("talrino.lh.location.searchpoilat", String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")));
                hashmap.put("talrino.lh.location.searchpoilong", String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")));
            }
        } else {
            hashmap.put("talrino.lh.location.noSearchesResults", "1");
        }
        if (pagename) {
            hashmap.put("talrino.lh.location.searchType", "menu search");
            pagename = false;
        } else {
            hashmap.put("talrino.lh.location.searchType", "find location");
        }
        // Records the current search box text with the payload.
        hashmap.put("talrino.lh.searchlocation", autoCompView.getText());
        if (locationLatLng != null) {
            if (locationLatLng.get("keys.KEY_CITYNAME") != null) {
                hashmap.put("talrino.lh.location.city", locationLatLng.get("keys.KEY_CITYNAME"));
            } else {
                hashmap.put("talrino.lh.location.city", NA);
            }
            if (locationLatLng.get("keys.KEY_ZIPCODE") !=null) {
                hashmap.put("talrino.lh.location.zip", locationLatLng.get("keys.KEY_ZIPCODE"));
            } else {
                hashmap.put("talrino.lh.location.zip", NA);
            }
        } else {
            hashmap.put("talrino.lh.location.city", NA);
            hashmap.put("talrino.lh.location.zip", NA);
        }
        return hashmap;
    }

    private void showErrorCreate(String response, String message) {
        try {
            String errorCode = null;
            ErrorModel errorModel = CommonUtils.convertJsonToClass(response, ErrorModel.class);

            if (errorModel != null) {
                errorCode = errorModel.getError().getCode();
            }
            if ("itemNotAvailable".equalsIgnoreCase(errorCode)
                || "OrderService-601".equalsIgnoreCase(errorCode)
                || "itemMenuPeriodSwitch".equalsIgnoreCase(errorCode)) {
                this.handleUnavailableItems(TAG, response);
            } else {
                if (oldRestDetails != null) {
                    PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(), oldRestDetails);
                }
                dismissProgressDialog();
                showErrorDialogChangeLocation(null, errorModel != null ? errorModel.getError().getMessage() : null, false);
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            if (oldRestDetails != null) {
                PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(), oldRestDetails);
            }
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void showSuccessChangePreferredRestaurantPopup() {
        if (getActivity() == null) {
            return;
        }
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());

        dialog.createDialog("",
                getResources().getString(R.string.title_success_change_preferred),
                getResources().getString(R.string.ok_btn), null);
        TalrinoAnalyticUtils.setErrorAnalytic("",getResources().getString(R.string.title_success_change_preferred));


        // The popup cannot be dismissed by touching outside or pressing back, so OK is the way
        // out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelAble(false);

        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // OK hands the selected result to the application and goes back before the dialog
                // closes.
                OliveGardenApplication.getInstance()
                        .setSearchResultRestaurant(selectedResultRestaurant);

                getActivity().onBackPressed();
                dialog.dismiss();

            }
        });
        dialog.show();


    }

    private String getChangePreferredLocationPopUpMessage() {

        String currentLocationAddress = "";
        String currentRestaurnatName = "";
        String selectedLocationAddress = "";
        String selectedLocationName = "";

        // The message compares the stored preferred restaurant with the tapped result; a part that
        // is missing stays "", leaving a blank line in its place.
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity()), RestaurantDetail.class);

        if (restaurantDetail != null && restaurantDetail.getAddress() != null) {
            RestaurantAddress restaurantAddress = restaurantDetail.getAddress();
            String zipCodeStr = CommonUtils.displayFormattedZipCode(restaurantAddress.getZipCode());
            currentLocationAddress = restaurantAddress.getLineOne() + "\n" + restaurantAddress.getCity() + ", "
                    + restaurantAddress.getState() + " " + zipCodeStr;
            currentRestaurnatName = restaurantDetail.getName();
        }


        if (selectedResultRestaurant != null && selectedResultRestaurant.getAddress() != null) {

            RestaurantAddress address = selectedResultRestaurant.getAddress();
            String zipCode = CommonUtils.displayFormattedZipCode(address.getZipCode());

            selectedLocationAddress = address.getLineOne() + "\n" + address.getCity() + ", " + address.getState()
                    + " " + zipCode;
            selectedLocationName = selectedResultRestaurant.getName();
        }

        // Example layout: current name, current address over two lines, the change text, then the
        // new name and its two address lines.
        return currentRestaurnatName + "\n" + currentLocationAddress + "\n" + getResources().getString(R.string.change_preferred_to_text) +
                "\n" + selectedLocationName + "\n" + selectedLocationAddress;

    }

    private void clear() {
        // Resets paging, empties the results, redraws the rows and removes the pins so a new
        // search starts from the first page.
        paging = 0;
        searchResultRestaurants.clear();
        if (restaurantsAdapter != null) {
            restaurantsAdapter.notifyDataSetChanged();
        }
        if (mMap != null) {
            mMap.clear();
        }
    }
}
