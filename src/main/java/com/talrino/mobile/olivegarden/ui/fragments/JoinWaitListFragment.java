/*
 * Drives the screen where a guest picks a party size for a restaurant, sees the current wait
 * estimate, and then joins, updates or cancels a place on the wait list. Restaurant details come
 * from the fragment arguments or from a fresh details request. That response redraws the address
 * block, map marker, drive time and guest picker, then starts an availability check. The
 * availability result decides several things: whether the continue button is enabled, whether a
 * join is sent, or, in edit mode, whether the current visit is fetched and then updated or
 * cancelled. Steps share state through fields such as editMode and joinWaitList and through
 * PreferenceManager entries such as party counts, visit id and the stored wait-list restaurant, so
 * later network callbacks read what earlier steps wrote.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CancelWebAHead;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateWebHeadReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadSearchModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitlistData;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitlistQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebAheadInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebAheadInfoRequest;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.ui.adapters.NumberOfGuestsRecyclerViewAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.RestaurantAdapter;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.WinePromoUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.TextViewUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the listener for the embedded map and as the one click handler for most buttons. Views
 * are bound in onCreateView, but onTabResumed is where the restaurant-details request that drives
 * the rest of the screen is fired.
 */
public class JoinWaitListFragment extends OGBaseTabFragment implements OnMapReadyCallback, View.OnClickListener {

    private static final String TAG = JoinWaitListFragment.class.getSimpleName();

    /**
     * Fallback corporation id sent to the wait-list services when the restaurant has neither a
     * corporation id nor a location number. It is public, so code outside this class can reference
     * it.
     */
    public static final String CORPORATE_ID = "012";
    /**
     * System property key; its value separates the street line from the city line in the address
     * text.
     */
    private static final String LINE_SEPARATOR_STR = "line.separator";

    /**
     * Error codes compared against the code in a cancel error response. 550, 551 and 552 lead to a
     * message that also clears stored wait-list data and returns to the home stack. 900 and 901
     * only show a message.
     */
    private static final String DRI_550 = "DRI-550";
    private static final String DRI_551 = "DRI-551";
    private static final String DRI_552 = "DRI-552";
    private static final String DRI_900 = "DRI-900";
    private static final String DRI_901 = "DRI-901";

    public static final int DEFAULT_NUMBER_OF_GUESTS_LH = 5;
    public static final int DEFAULT_NUMBER_OF_GUESTS_OTHER_APP = 6;


    private TextView updateButton;
    private TextView cancelButton;
    private TextView singleButton;

    /**
     * Restaurant id from the arguments. It is used to request details when no location change is
     * pending, and as the second fallback in getOldRestaurantId.
     */
    private String restaurantId;
    /**
     * One-based party size from the last tapped guest item; adapter position 0 means one guest.
     */
    private int selectedNumberOfPeople;
    /**
     * True while editing an existing wait-list entry. It is read from the arguments and can be
     * overwritten later by showWaitListNoteModal when a bundle is passed to it.
     */
    private boolean editMode = false;
    /**
     * Set when a guest count is tapped in edit mode and the wine alert has been closed at most
     * once. It is one of the reasons setWinePromoAlert may show the banner again.
     */
    private boolean editPartySize;
    /**
     * Read from preferences on each resume. It is true when the screen comes back from choosing
     * another location, from this form or from the guest form respectively, and is cleared after
     * the new details load.
     */
    private boolean fromEditLocation;
    private boolean fromGuestUserForm;

    /**
     * Site settings parsed from preferences in onTabResumed. Methods that read the default party
     * size, thresholds or estimate text assume this was loaded before they run.
     */
    private SiteConfigModel mSiteConfig;
    private GuestInfo guestInfoModel;
    /**
     * Request body built by setRequestBodyCreateAndUpdateWebAhead and sent later by the create and
     * update calls. guestInfoModel is its guest part and is also stored in preferences after a
     * successful join.
     */
    private CreateWebHeadReq createWebHeadReq;
    private RestaurantDetail mRestaurantDetail;
    /**
     * Latest availability result. It always holds the status, but holds a quote only when the
     * status is available.
     */
    private WAHeadSearchModel waHeadSearchModel;
    /**
     * Copied from the checked-in flag of a bundle passed to showWaitListNoteModal.
     */
    private boolean isError = false;

    private TextView estimateTimeText;
    private TextView estimateTimeInfoBottomText;
    private TextView estimateTimeStatusText;
    private TextView restaurantDetailsText;
    private TextView restaurantDetailsPhoneText;
    private TextView restaurantNameText;
    private TextView restaurantPhoneText;
    private TextView locationLink;
    private TextView noteAutoRemoveWaitList;
    private TextView noteGuestThreshold;
    private TextView numberOfPositionText;
    private TextView numberIndicatorText;
    private ImageView wineWhileYouWaitClose;
    private RelativeLayout wineWhileYouWaitAlert;
    private TextView wineWhileYouWaitMessage;
    private ImageView locationIcon;

    private LinearLayout lastStatusLayout;
    private LinearLayout countdownStatusLayout;
    private LinearLayout loginUserLayout;
    private LinearLayout buttonsLayout;
    private LinearLayout singleButtonLayout;
    private RecyclerView recyclerView;
    private LinearLayout estimateTimeStatusLayout;
    private LinearLayout waitlistUnavailableLayout;
    private FrameLayout estimateWaitTimeLayout;
    private LinearLayout restaurantDriveTimeLayout;
    private TextView restaurantDriveTimeText;

    /**
     * Logged-in flag, refreshed on each resume. When it is false, the header offers a login
     * action.
     */
    private boolean loginStatus = false;
    /**
     * Set by successWebAhead from the status string. A status that matches none of the listed
     * strings keeps the previous value.
     */
    private boolean waitListSuspended = false;
    /**
     * Marks a join or update in progress, so the next availability or visit-details response
     * carries it on. It is cleared once it has been used or when the list turns out to be
     * unavailable.
     */
    private boolean joinWaitList = false;
    /**
     * Set when the user confirms the cancel modal. A successful cancel then opens the removed
     * screen instead of creating a new entry.
     */
    private boolean fromCancelWebAheadModal = false;
    private boolean dismissedWinePromo;
    /**
     * Counts how many times the wine alert has been closed during this fragment's life. The
     * guest-click handler compares it with 1.
     */
    private int dismissedPromoAlert = 0;
    /**
     * Wait-list entry under edit. It starts from the arguments and is replaced by the
     * visit-details response. Its visit id and queue position feed the removed screen and the
     * countdown.
     */
    private WaitList waitList;
    private boolean isRejoin;

    /**
     * Inflates the layout, binds every view, reads the arguments and registers listeners. If a
     * restaurant is passed in, setArguments already fills the address and starts the drive-time
     * lookup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_join_wait_list, container, false);

        wineWhileYouWaitAlert = (RelativeLayout) rootView.findViewById(R.id.wine_while_you_wait_alert_layout);
        wineWhileYouWaitClose = (ImageView) rootView.findViewById(R.id.close_alert_button);
        wineWhileYouWaitMessage = (TextView) rootView.findViewById(R.id.wine_while_you_wait_alert_message);

        estimateTimeStatusLayout = (LinearLayout) rootView.findViewById(R.id.waitlist_estimate_wait_time_info);
        estimateTimeStatusText = (TextView) rootView.findViewById(R.id.estimated_wait_time_info);
        estimateTimeText = (TextView) rootView.findViewById(R.id.estimated_wait_time);
        estimateTimeInfoBottomText = (TextView) rootView.findViewById(R.id.estimated_wait_time_info_bottom);
        estimateWaitTimeLayout = (FrameLayout)  rootView.findViewById(R.id.waitlist_status_info_layout);

        countdownStatusLayout = (LinearLayout) rootView.findViewById(R.id.waitlist_countdown_status);
        numberOfPositionText = (TextView) rootView.findViewById(R.id.waitlist_number_position);
        numberIndicatorText = (TextView) rootView.findViewById(R.id.waitlist_number_indicator);

        lastStatusLayout = (LinearLayout) rootView.findViewById(R.id.waitlist_last_status);

        restaurantNameText = (TextView) rootView.findViewById(R.id.waitlist_location_details_name);
        restaurantDetailsText = (TextView) rootView.findViewById(R.id.waitlist_location_detail);
        restaurantDriveTimeLayout = (LinearLayout) rootView.findViewById(R.id.waitlist_drive_time_layout);
        restaurantDriveTimeText = (TextView) rootView.findViewById(R.id.waitlist_max_drive_time);
        restaurantDetailsPhoneText = (TextView) rootView.findViewById(R.id.waitlist_restaurant_details_phone_number);
        locationLink = (TextView) rootView.findViewById(R.id.waitlist_change_location_and_direction_link);
        locationIcon = (ImageView) rootView.findViewById(R.id.waitlist_change_location_and_direction_icon);

        loginUserLayout = (LinearLayout) rootView.findViewById(R.id.waitlist_login_user_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.waitlist_recycler_view_guest);

        restaurantPhoneText = (TextView) rootView.findViewById(R.id.waitlist_restaurant_phone_number);
        noteAutoRemoveWaitList = (TextView) rootView.findViewById(R.id.note_auto_remove_waitlist);
        noteGuestThreshold = (TextView) rootView.findViewById(R.id.waitlist_guest_threshold_note);

        singleButtonLayout = (LinearLayout) rootView.findViewById(R.id.waitlist_single_button_layout);
        singleButton = (TextView) rootView.findViewById(R.id.waitlist_single_button);
        buttonsLayout = (LinearLayout) rootView.findViewById(R.id.waitlist_buttons_layout);
        cancelButton = (TextView) rootView.findViewById(R.id.waitlist_cancel_and_return_to_home_button);
        updateButton = (TextView) rootView.findViewById(R.id.waitlist_edit_update_button);

        // The spoken label joins the button text and a hint, so screen readers announce both.
        singleButton.setContentDescription(getResources().getString(R.string.clear_continue) + ", " +
                getResources().getString(R.string.talk_continue_join_wait_list));

        waitlistUnavailableLayout = (LinearLayout) rootView.findViewById(R.id.waitlist_unavailable_layout);

        // Order matters: setArguments must set editMode before the analytics call and the
        // party-count reset below read it.
        setArguments();
        setAllListeners();
        setPageAnalyticTrackState();

        // On a fresh join, blank counts make getPartyCount fall back to the site default. Edit
        // mode keeps both stored counts so the original and updated sizes survive.
        if (!editMode) {
            PreferenceManager.PARTY_COUNT.setStringValue(getContext(), "");
            PreferenceManager.UPDATED_PARTY_COUNT.setStringValue(getContext(), "");
        }

        return rootView;
    }

    /**
     * Toggles clickability and swaps text color and background. The button stays visible either
     * way; only the colors show that it is disabled.
     */
    private void enableSingleButtonLayout(boolean enabled) {
        singleButton.setClickable(enabled);

        if (enabled) {
            singleButton.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
            singleButton.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.bg_red_with_5dp_curve));
        } else {
            singleButton.setTextColor(ContextCompat.getColor(getContext(),R.color.line_view));
            singleButton.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.btn_pay_drawable));
        }
    }

    /**
     * Rebuilds the horizontal guest picker each time restaurant details load or fail to load. It
     * returns early when the fragment is detached.
     */
    private void setNumberOfGuestsView() {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // Re-reads the edit entry from the arguments, which replaces any entry set by the
        // visit-details callback.
        waitList = (WaitList) getArguments().getSerializable("keys.KEY_WAITLIST_EDIT_DATA");

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // In edit mode without a location change, the entry's own guest count wins; otherwise the
        // stored counts or the site default apply. Example: an entry with 3 guests gives "3", so
        // item index 2 starts selected.
        String partyCount = editMode && !fromEditLocation ? waitList.getNumberOfGuest() + "" : getPartyCount();
        // Counts are one-based and adapter positions zero-based. A count that is not a number
        // throws NumberFormatException here.
        int positionGuestSelected = Integer.parseInt(partyCount) - 1;
        // Guest limit handed to the picker. A missing restaurant or a threshold of 0 or less falls
        // back to 4; for example, threshold 0 gives 4 and threshold 8 gives 8.
        int threshold = mRestaurantDetail != null && mRestaurantDetail.getWaitlistGuestThreshold() > 0 ? mRestaurantDetail.getWaitlistGuestThreshold(): 4;

        estimateTimeStatusText.setText(getResources().getString(R.string.waitlist_estimated_time_party, String.valueOf(partyCount)));
        noteGuestThreshold.setText(getResources().getString(R.string.waitlist_info_more_parties));

        NumberOfGuestsRecyclerViewAdapter adapter = new NumberOfGuestsRecyclerViewAdapter(
                threshold, getActivity(), positionGuestSelected, editMode,
                new NumberOfGuestsRecyclerViewAdapter.CustomItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Turns the zero-based position back into a count: position 4 means 5
                        // guests.
                        selectedNumberOfPeople = position + 1;

                        if (editMode) {
                            // Once the wine alert has been closed twice or more, a party change no
                            // longer counts as a reason to show it again.
                            editPartySize = dismissedPromoAlert <= 1;
                            // Edit mode writes only the updated count and leaves the original
                            // alone, so updateSuccessTrackAction can compare the two later.
                            PreferenceManager.UPDATED_PARTY_COUNT.setStringValue(getActivity(), String.valueOf(selectedNumberOfPeople));
                        } else {
                            PreferenceManager.PARTY_COUNT.setStringValue(getActivity(), String.valueOf(selectedNumberOfPeople));
                        }

                        estimateTimeStatusText.setText(getResources().getString(R.string.waitlist_estimated_time_party, String.valueOf(selectedNumberOfPeople)));
                        // Each tap queries availability again, because the quote shown depends on
                        // party size.
                        showLoadingProgressDialog(getActivity());
                        checkWaitListAvailability();
                    }
                });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the party size as a string through a fallback chain. In edit mode the order is
     * updated count, then original count, then the site default. Otherwise the stored count is
     * used unless it is empty or "0". Example: not editing with a stored "0" gives the default
     * from getDefaultPartyCount. mSiteConfig must be loaded when a default is needed.
     */
    private String getPartyCount() {
        String partyCount = PreferenceManager.PARTY_COUNT.getStringValue(getActivity());
        String updatedPartyCount = PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity());
        String partyCountResult;

        if (editMode) {
            if (!TextUtils.isEmpty(updatedPartyCount)) {
                partyCountResult = updatedPartyCount;
            } else if (!TextUtils.isEmpty(partyCount)) {
                partyCountResult = partyCount;
            } else {
                partyCountResult = String.valueOf(CommonUtils.getDefaultPartyCount(mSiteConfig.getDefaultWaitTimePartySize()));
            }
        } else {
            if (TextUtils.isEmpty(partyCount) || "0".equalsIgnoreCase(partyCount)) {
                partyCountResult = String.valueOf(CommonUtils.getDefaultPartyCount(mSiteConfig.getDefaultWaitTimePartySize()));
            } else {
                partyCountResult = partyCount;
            }
        }

        return partyCountResult;
    }

    /**
     * Copies bundle values into fields and registers the passed restaurant as sticky before any
     * request runs. With a restaurant present it fills the address block at once. Without a
     * bundle, every field keeps its default.
     */
    private void setArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            restaurantId = arguments.getString("keys.KEY_RESTAURANT_ID");
            mRestaurantDetail = (RestaurantDetail) arguments.getSerializable("keys.KEY_RESTAURANT_DETAIL");
            CommonUtils.setStickyRestaurant(getActivity(), mRestaurantDetail);
            waitList = (WaitList) arguments.getSerializable("keys.KEY_WAITLIST_EDIT_DATA");
            editMode = arguments.getBoolean("keys.KEY_EDIT_MODE");
            isRejoin = arguments.getBoolean("keys.REJOIN_WAITLIST");

            if (null != mRestaurantDetail) {
                mappingRestaurantDetailsDataToView();
            }
        }
    }

    /**
     * Shows the progress dialog, then asks for details; restaurantDetailsCallBack carries the flow
     * on. If the request cannot be made, the picker and buttons are still built from whatever
     * state exists and the dialog is closed.
     */
    private void requestRestaurantDetails(String id) {
        try {
            showLoadingProgressDialog(getActivity());
            LocationService.getInstance().getRestaurantDetails(getContext(), id, restaurantDetailsCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            setNumberOfGuestsView();
            setUserView();
            dismissProgressDialog();
        }
    }

    /**
     * Handles the details response. Only a successful response is processed; a success response is
     * what leads to the availability check and the rebuilt picker.
     */
    private RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                // Captures the old id before the field is replaced, so a switch to another
                // restaurant can be detected.
                String restaurantOldId = getOldRestaurantId();

                mRestaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), response.body());

                // If the body cannot be parsed, the service-off dialog is shown and the method
                // stops before any view is touched.
                if (mRestaurantDetail == null) {
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                    return;
                }

                // Switching restaurants resets the stored party count to the site default: old id
                // "A" with new id "B" resets it. An empty old id skips the reset.
                if (!CommonUtils.isEmptyTextOrNull(restaurantOldId) && !restaurantOldId.equalsIgnoreCase(mRestaurantDetail.getId())) {
                    PreferenceManager.PARTY_COUNT.setStringValue(getActivity(), String.valueOf(CommonUtils.getDefaultPartyCount(mSiteConfig.getDefaultWaitTimePartySize())));
                }

                // The fragment detached while the request ran, so view work is skipped. The
                // preference write above has already happened.
                if (!isAdded()) {
                    return;
                }

                CommonUtils.setStickyRestaurant(getActivity(), mRestaurantDetail);

                // The marker is added in onMapReady, which reads the mRestaurantDetail just
                // loaded.
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.waitlist_location_details);
                mapFragment.getMapAsync(JoinWaitListFragment.this);

                // The location-change flags are one-shot. They are cleared here after logging the
                // change, so the next resume loads the normal restaurant id.
                if (fromEditLocation || fromGuestUserForm) {
                    changeLocationTrackAction();
                    PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.setBooleanValue(getActivity(), false);
                    PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST_GUEST_FORM.setBooleanValue(getActivity(), false);
                }

                // Text is filled first, then availability is requested, then the picker and
                // buttons are built. The availability response may arrive after the rest has run.
                mappingRestaurantDetailsDataToView();
                checkWaitListAvailability();
                setNumberOfGuestsView();
                setUserView();
                setNoteAutoRemoveWaitlistText();
            }
        }

        // On failure the screen is still made usable with whatever is loaded, then the service-off
        // dialog is shown.
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            setNumberOfGuestsView();
            setUserView();
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };

    /**
     * Asks a distance-matrix service for the drive time from the device's current position to
     * location, given as "lat,lng". With no current location nothing is sent and the drive-time
     * row keeps its visibility. Failures and malformed answers hide the row.
     */
    public void getDistanceMatrix(String location) {
        Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();

        if (currentLocation != null) {
            try {
                LocationService.getInstance().getDistanceMatrix(
                        getContext(),
                        currentLocation.getLatitude() + "," + currentLocation.getLongitude(),
                        location,
                        CommonUtils.getGoogleApiKey(getActivity()),
                        new RetrofitCallBack<DistanceMatrix>() {

                            @Override
                            public void onResponse(Call<DistanceMatrix> call, Response<DistanceMatrix> response) {
                                // A non-successful response or a null body leaves the row as it
                                // was.
                                if (response.isSuccessful() && response.body() != null) {
                                    try {
                                        // Reads only the first row and its first element. An empty
                                        // list or a missing duration throws into the catch below,
                                        // which hides the row.
                                        if (response.body().getRows().get(0).getElements().get(0) != null) {
                                            restaurantDriveTimeLayout.setVisibility(View.VISIBLE);
                                            restaurantDriveTimeText.setText(response.body().getRows().get(0).getElements().get(0).getDuration().getText());
                                        } else {
                                            restaurantDriveTimeLayout.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        restaurantDriveTimeLayout.setVisibility(View.GONE);
                                        LOG.e(TAG, "Error: ", e);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                                restaurantDriveTimeLayout.setVisibility(View.GONE);
                            }
                        });
            } catch (BaseException e) {
                restaurantDriveTimeLayout.setVisibility(View.GONE);
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * Fills the name, a two-line address and both phone fields, then starts the drive-time lookup
     * to the restaurant's coordinates. mRestaurantDetail and its address must be non-null. The
     * address reads line one, a line break, then city, a comma, the state and the formatted zip.
     */
    private void mappingRestaurantDetailsDataToView() {
        String fullPostalCode = CommonUtils.displayFormattedZipCode(mRestaurantDetail.getAddress().getZipCode());
        String restaurantDetailsMapper = mRestaurantDetail.getAddress().getLineOne() + System.getProperty(LINE_SEPARATOR_STR) +
                mRestaurantDetail.getAddress().getCity() + ", " +
                mRestaurantDetail.getAddress().getState() + " " + fullPostalCode;

        String restaurantName = mRestaurantDetail.getName();

        restaurantNameText.setText(restaurantName);
        restaurantDetailsText.setText(restaurantDetailsMapper);
        restaurantDetailsPhoneText.setText(CommonUtils.formatPhoneNumber(mRestaurantDetail.getPhoneNumber()));
        restaurantPhoneText.setText(CommonUtils.formatPhoneNumber(mRestaurantDetail.getPhoneNumber()));

        getDistanceMatrix(mRestaurantDetail.getLatitude() + "," + mRestaurantDetail.getLongitude());
    }

    /**
     * Sends most clicks to onClick. The details phone number gets its own listener, which checks
     * for a loaded restaurant and a non-empty number before dialing.
     */
    private void setAllListeners() {
        locationLink.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
        singleButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        wineWhileYouWaitClose.setOnClickListener(this);

        restaurantPhoneText.setOnClickListener(this);
        restaurantDetailsPhoneText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mRestaurantDetail != null && !TextUtils.isEmpty(mRestaurantDetail.getPhoneNumber())) {
                    TalrinoAnalyticUtils.callTrackActionWaitListCall("waitlist|select guest");
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Uri number = Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + mRestaurantDetail.getPhoneNumber());
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }
            }
        });
    }

    /**
     * Edit mode shows the update and cancel pair; otherwise the single continue button is shown.
     * onClick compares button text with these same strings, so the text set here decides which
     * click branch runs.
     */
    private void setUserView() {
        if (!isAdded()) {
            return;
        }

        loginUserLayout.setVisibility(View.VISIBLE);
        locationLink.setText(getResources().getString(R.string.waitlist_change_location));

        if (editMode) {
            buttonsLayout.setVisibility(View.VISIBLE);
            singleButtonLayout.setVisibility(View.GONE);
            updateButton.setText(getResources().getString(R.string.waitlist_update));
            cancelButton.setText(getResources().getString(R.string.waitlist_cancel_visit));
        } else {
            buttonsLayout.setVisibility(View.GONE);
            singleButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders the availability result. Without a quote it shows the unavailable message. Edit mode
     * shows the queue position; join mode shows the estimate and turns the continue button on or
     * off.
     */
    private void setWaitlistStatus() {
        if (getActivity() == null) {
            return;
        }

        boolean isWaitListStatusAvailable = waHeadSearchModel != null && waHeadSearchModel.getmWaHeadQuote() != null;

        if (isWaitListStatusAvailable) {
            setNoteAutoRemoveWaitlistText();

            String estimatedTextWaitTime = CommonUtils.getWaitListTimeStatus(waHeadSearchModel, getActivity());

            if (editMode) {
                estimateTimeStatusLayout.setVisibility(View.GONE);
                estimateWaitTimeLayout.setVisibility(View.VISIBLE);

                if (waitList != null) {
                    int position = waitList.getPlaceInWaitingList();

                    // Position 1 swaps the counter for the final-status layout. Otherwise the
                    // number is shown with its suffix; for example, 3 shows "3" plus the suffix
                    // from getSuffixNumber.
                    if (position == 1) {
                        countdownStatusLayout.setVisibility(View.GONE);
                        lastStatusLayout.setVisibility(View.VISIBLE);
                    } else {
                        lastStatusLayout.setVisibility(View.GONE);
                        countdownStatusLayout.setVisibility(View.VISIBLE);
                        numberOfPositionText.setText(String.valueOf(position));
                        numberIndicatorText.setText(CommonUtils.getSuffixNumber(position));
                    }
                }

                estimateWaitTimeLayout.setVisibility(View.VISIBLE);
            } else {
                countdownStatusLayout.setVisibility(View.GONE);
                estimateTimeStatusLayout.setVisibility(View.VISIBLE);
                estimateTimeText.setText(estimatedTextWaitTime);

                // The estimate frame appears only when the restaurant enables wait-time display.
                if (mRestaurantDetail.isDisplayWaitListTimeEnabled()) {
                    estimateWaitTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    estimateWaitTimeLayout.setVisibility(View.GONE);
                }

                SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(getActivity());

                // A no-wait estimate disables continue unless the site setting allows joining with
                // no wait.
                if (estimatedTextWaitTime.equalsIgnoreCase(getString(R.string.waitlist_no_wait))) {
                    if (!siteConfigModel.isEnableJoinWaitListforNoWait()) {
                        enableSingleButtonLayout(false);
                    }

                    estimateTimeInfoBottomText.setText(getString(R.string.waitlist_no_wait_info_bottom));
                    estimateTimeText.setText(getString(R.string.waitlist_no_wait_full));
                } else {
                    estimateTimeInfoBottomText.setText(getString(R.string.estimated_wait_time_message_greather_zero));

                    // A threshold of 0 or less turns the restriction off. Example: threshold 30
                    // with low quote 20 enables continue. Low 30 with high 45 disables it and
                    // shows the unavailable note. Low 30 with high 25 matches neither branch, so
                    // the button keeps its earlier state.
                    int thresholdTime = mSiteConfig.getRestrictWaitlistThreshold();

                    if (thresholdTime > 0) {
                        String lowQuote = waHeadSearchModel.getmWaHeadQuote().getLowTime();
                        String highQuote = waHeadSearchModel.getmWaHeadQuote().getHighTime();

                        // Both quotes are parsed as integers; a quote that is not a number throws
                        // NumberFormatException.
                        if (thresholdTime > Integer.parseInt(lowQuote)) {
                            enableSingleButtonLayout(true);
                            waitlistUnavailableLayout.setVisibility(View.GONE);
                        } else if (thresholdTime <= Integer.parseInt(highQuote)) {
                            enableSingleButtonLayout(false);
                            waitlistUnavailableLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        enableSingleButtonLayout(true);
                        waitlistUnavailableLayout.setVisibility(View.GONE);
                    }
                }
            }

            // The party line uses the count that matches the mode. In edit mode it shows the
            // updated count, which can be blank if no guest item was tapped.
            String count = editMode ? PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity())
                    : PreferenceManager.PARTY_COUNT.getStringValue(getActivity());

            // The party line is hidden when the estimate equals the site's threshold text, or the
            // built-in text when the site gives none.
            String defaultNoWaitInfoText = CommonUtils.isEmptyTextOrNull(mSiteConfig.getEstimatedThresholdText()) ? "Estimated Wait:Call Restaurant" : mSiteConfig.getEstimatedThresholdText();

            if (estimatedTextWaitTime.equalsIgnoreCase(defaultNoWaitInfoText)) {
                estimateTimeStatusText.setVisibility(View.GONE);
            } else {
                estimateTimeStatusText.setVisibility(View.VISIBLE);
                estimateTimeStatusText.setText(getResources().getString(R.string.waitlist_estimated_time_party, count));
            }
        } else {
            // No quote at all; the boolean asks the helper for its join-attempt variant of the
            // message.
            CommonUtils.showUnavailableJoinWaitList(getActivity(), true);
        }
    }

    /**
     * Places one custom marker at the restaurant and zooms to level 10. Any error, for example
     * missing details, is logged and the map stays without a marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            googleMap.getUiSettings().setScrollGesturesEnabled(true);

            LatLng location = new LatLng(mRestaurantDetail.getLatitude(), mRestaurantDetail.getLongitude());

            googleMap.addMarker(new MarkerOptions()
                    .position(location)
                    .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.icon_pinned_map))));

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 10));
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Runs on each visit to the tab. Site settings load first because later steps read
     * mSiteConfig; the wine banner is hidden and the login flag refreshed. If the guest form asked
     * to return, it marks an update and goes back without loading data. Otherwise it sets the
     * header for the mode, and setDataFromEditLocation fires the details request.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();

        mSiteConfig = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        wineWhileYouWaitAlert.setVisibility(View.GONE);

        // One-shot flag, cleared before going back so the next resume behaves normally.
        boolean needToBack = PreferenceManager.FROM_GUEST_USER_EDIT_MODE.getBooleanValue(getActivity());

        loginStatus = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());

        if (needToBack) {
            PreferenceManager.FROM_GUEST_USER_EDIT_MODE.setBooleanValue(getActivity(), false);
            PreferenceManager.FROM_UPDATE_WAIT_LIST.setBooleanValue(getActivity(), true);
            if (getActivity() != null)  {
                getActivity().onBackPressed();
            }
        } else {
            if (editMode)  {
                setHeaderContent(true, getResources().getString(R.string.waitlist_edit_waitlist), true, false);
                setTextLayout(false, "", 0, null);
            } else {
                setHeaderContent(true, getResources().getString(R.string.join_wait_list_button_text), true, false);
                setHeaderLoginOption();
            }

            hideFooterMenu();
            setDataFromEditLocation();
        }

        // Runs in both branches; with no restaurant loaded yet it only hides the note.
        setNoteAutoRemoveWaitlistText();
    }

    /**
     * Shows the wine promo banner when four conditions hold. The promo must be enabled for the
     * site, the restaurant and the current high quote, and a message must exist. Then one reason
     * must apply: an edit after a location change, an edit or join while not dismissed, or a party
     * change in edit mode. A banner already showing is left alone, so the slide and the analytics
     * run once per showing.
     */
    private void setWinePromoAlert() {
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(getActivity());
        // Wraps the current high quote in a WaitList, because the promo check takes that type.
        WaitList waitList = getWaitListHighTime();

        boolean enable = WinePromoUtils.isWineWhileYouWaitEnable(siteConfigModel, mRestaurantDetail, waitList);
        String message = WinePromoUtils.getWineWhileYouWaitMessage(siteConfigModel, mRestaurantDetail);
        boolean dismissed = PreferenceManager.WINE_PROMO_DISMISSED.getBooleanValue(getActivity());

        boolean editLocationFromModal = editMode && fromEditLocation;
        boolean endFromModal = editMode && !dismissed;
        boolean joinFromModal = !editMode && !dismissed;

        // Example: join mode with the stored dismissed flag false sets joinFromModal, which is
        // enough when the promo is enabled and a message exists.
        if (enable && !TextUtils.isEmpty(message) && (editLocationFromModal || endFromModal || joinFromModal || editPartySize)) {
            if (wineWhileYouWaitAlert.getVisibility() != View.VISIBLE)  {
                slideDownBannerWithDelay(wineWhileYouWaitAlert, 250);
                TalrinoAnalyticUtils.callTrackActionShowWWYW();
                wineWhileYouWaitMessage.setText(message);
                wineWhileYouWaitMessage.setTag(null);
                TextViewUtil.makeTextViewResizable(wineWhileYouWaitMessage, 2, "show more", true);
            }
        } else {
            wineWhileYouWaitAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the auto-remove note unless the restaurant enables it. Otherwise it passes the current
     * high quote, or 0 when there is none, to the shared note helper.
     */
    private void setNoteAutoRemoveWaitlistText() {
        if (mRestaurantDetail == null || !mRestaurantDetail.getWaitlistAutoRemoveEnabled()) {
            noteAutoRemoveWaitList.setVisibility(View.GONE);
        } else {
            int timeToRemove = getHighTime();
            CommonUtils.setNoteAutoRemoveWaitlistText(getActivity(), noteAutoRemoveWaitList, timeToRemove, null);
        }
    }

    /**
     * Builds a WaitList whose quote carries only the high time, for example "45".
     */
    private WaitList getWaitListHighTime() {
        WaitList waitList = new WaitList();
        WaitlistQuote waitlistQuote = new WaitlistQuote();
        waitlistQuote.setHighTime(String.valueOf(getHighTime()));
        waitList.setQuote(waitlistQuote);
        return waitList;
    }

    /**
     * Returns the high quote as an int, or 0 when there is no quote or it is blank. Example: "45"
     * gives 45; a value that is not a number throws NumberFormatException.
     */
    private int getHighTime() {
        int timeToRemove = 0;
        if (waHeadSearchModel != null && waHeadSearchModel.getmWaHeadQuote() != null
                && !CommonUtils.isEmptyTextOrNull(waHeadSearchModel.getmWaHeadQuote().getHighTime())) {
            String highQuote = waHeadSearchModel.getmWaHeadQuote().getHighTime();
            timeToRemove = Integer.valueOf(highQuote);
        }

        return timeToRemove;
    }

    /**
     * For guests who are not logged in, adds a login text to the header. Tapping it opens the
     * login screen in this tab, with a flag saying it came from here.
     */
    private void setHeaderLoginOption() {
        if (!loginStatus) {
            setTextLayout(true, getResources().getString(R.string.log_in_btn), 0, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("keys.KEY_FROM_JOIN_WAIT_LIST", true);
                    getTabFragmentManager().addFragmentInCurrentTab(
                            (LoginFragment) Fragment.instantiate(getActivity(), LoginFragment.class.getName(), bundle));
                }
            });
        }
    }

    /**
     * Chooses which restaurant to load. A pending location change with a stored id wins, and both
     * party counts are reset to the site default. Otherwise the argument id is used, then the
     * loaded restaurant's id. With none of these, no request is sent and the picker is never
     * built.
     */
    private void setDataFromEditLocation() {
        fromEditLocation = PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.getBooleanValue(getActivity());
        fromGuestUserForm = PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST_GUEST_FORM.getBooleanValue(getActivity());

        if ((fromEditLocation || fromGuestUserForm) && !CommonUtils.isEmptyTextOrNull(OliveGardenApplication.getInstance().getEditLocationIdJoinWaitList())) {
            String restaurantId = OliveGardenApplication.getInstance().getEditLocationIdJoinWaitList();
            PreferenceManager.UPDATED_PARTY_COUNT.setStringValue(getActivity(), String.valueOf(CommonUtils.getDefaultPartyCount(mSiteConfig.getDefaultWaitTimePartySize())));
            PreferenceManager.PARTY_COUNT.setStringValue(getActivity(), String.valueOf(CommonUtils.getDefaultPartyCount(mSiteConfig.getDefaultWaitTimePartySize())));
            requestRestaurantDetails(restaurantId);
        } else {
            if (!TextUtils.isEmpty(restaurantId)) {
                requestRestaurantDetails(restaurantId);
            } else if (mRestaurantDetail != null) {
                requestRestaurantDetails(mRestaurantDetail.getId());
            }
        }
    }

    /**
     * Each click builds the same bundle with the restaurant and the latest availability result, so
     * every target screen gets the current state. Cancel and update act only when the button text
     * matches the edit-mode labels set in setUserView.
     */
    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);
        bundle.putSerializable("waHeadSearchModelV2", waHeadSearchModel);

        switch (view.getId()) {
            case R.id.waitlist_single_button:
                continueTrackAction();
                navigateToGuestUserFormLayout(bundle);
                // Runs after navigation, so it records whether the banner was still showing when
                // the guest continued.
                handleWineNotification();
                break;
            case R.id.waitlist_change_location_and_direction_link:
                editJoinWaitListFindLocation(bundle);
                break;
            case R.id.waitlist_change_location_and_direction_icon:
                editJoinWaitListFindLocation(bundle);
                break;
            case R.id.waitlist_cancel_and_return_to_home_button:
                String cancelActionText = cancelButton.getText().toString();

                if (getResources().getString(R.string.waitlist_cancel_visit).equalsIgnoreCase(cancelActionText)) {
                    cancelVisitTrackAction();
                    // Cancelling goes through a confirmation modal; the request is sent only after
                    // Yes.
                    showConfirmationDilaog();
                }
                break;
            case R.id.waitlist_edit_update_button:
                String updateTextButton = updateButton.getText().toString();

                if (getResources().getString(R.string.waitlist_update).equalsIgnoreCase(updateTextButton)) {
                    continueTrackAction();
                    bundle.putBoolean("keys.KEY_EDIT_MODE", true);
                    bundle.putSerializable("keys.KEY_WAITLIST_EDIT_DATA", waitList);
                    // Update shows the note modal with edit flags. Its OK opens the guest form in
                    // edit mode; no update request is sent from this click.
                    showWaitListNoteModal(bundle);
                    handleWineNotification();
                }
                break;
            case R.id.close_alert_button:
                wineAlertHide();
                break;
            case R.id.waitlist_restaurant_phone_number:
                TalrinoAnalyticUtils.callTrackActionWaitListCall("waitlist|select guest");
                // The number comes straight from mRestaurantDetail, with no null check here,
                // unlike the other phone field.
                startCall();
                break;
        }
    }

    /**
     * Stores the opposite of the banner's visibility. Visible means not dismissed, so the banner
     * may return; hidden means dismissed, which blocks the non-edit reasons in setWinePromoAlert.
     */
    private void handleWineNotification() {
        if (wineWhileYouWaitAlert.getVisibility() == View.VISIBLE) {
            PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), false);
        } else {
            PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), true);
        }
    }

    /**
     * Closing the banner bumps the close counter, which limits the party-change reason for showing
     * it again.
     */
    private void wineAlertHide() {
        dismissedWinePromo = true;
        dismissedPromoAlert++;
        slideUpBanner(wineWhileYouWaitAlert);
        TalrinoAnalyticUtils.callTrackActionHideWWYW();
    }

    /**
     * Builds a new create or update request. It uses the stored user name and email, the
     * restaurant's location and restaurant numbers, the party count for the current mode and the
     * default phone. An empty party count leaves the guest count unset; an empty default phone
     * sends an empty string.
     */
    private void setRequestBodyCreateAndUpdateWebAhead() {
        String firstName = CommonUtils.getUserFirstName(getActivity());
        String lastName = CommonUtils.getUserLastName(getActivity());
        String email = CommonUtils.getUserEmail(getActivity());

        createWebHeadReq = new CreateWebHeadReq();

        if (mRestaurantDetail != null) {
            createWebHeadReq.setLocationId(mRestaurantDetail.getLocationNumber());
            createWebHeadReq.setRestaurantNumber(mRestaurantDetail.getRestaurantNumber());
        }

        guestInfoModel = new GuestInfo();
        guestInfoModel.setEmail(email);
        guestInfoModel.setFirstName(firstName);
        guestInfoModel.setLastName(lastName);

        String partySize = editMode ? PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity())
                : PreferenceManager.PARTY_COUNT.getStringValue(getActivity());

        if (!TextUtils.isEmpty(partySize)) {
            // A stored count that is not a number throws NumberFormatException here.
            guestInfoModel.setNumberOfGuest(Integer.parseInt(partySize));
        }

        String phoneNumber = "";

        PhoneModel phoneTemp = getDefaultPhoneNumber();

        if (!TextUtils.isEmpty(phoneTemp.getPhoneNumber())) {
            phoneNumber = CommonUtils.formatPhoneNumber(phoneTemp.getPhoneNumber());
        }

        guestInfoModel.setPhone(phoneNumber);
        createWebHeadReq.setGuestInfo(guestInfoModel);
    }

    /**
     * Rebuilds the request and, when a restaurant is loaded, marks a pending join and fetches the
     * current visit. getWebAHeadCallBack then updates or cancels depending on whether the location
     * changed.
     */
    private void updateWebAhead() {
        setRequestBodyCreateAndUpdateWebAhead();

        if (mRestaurantDetail != null) {
            joinWaitList = true;
            showLoadingProgressDialog(getActivity());
            getWaitListDetails();
        }
    }

    /**
     * Opens the location finder in this tab with the edit flag set, carrying the restaurant and
     * latest result.
     */
    private void editJoinWaitListFindLocation(Bundle bundle) {
        bundle.putBoolean("keys.KEY_EDIT_MODE", true);
        getTabFragmentManager().addFragmentInCurrentTab(
                (JoinWaitListFindLocationFragment) Fragment.instantiate(getContext(), JoinWaitListFindLocationFragment.class.getName(), bundle));
    }

    /**
     * Opens the guest form with the latest availability result and the rejoin flag added. A null
     * bundle, which the note modal passes after a successful update, starts empty.
     */
    private void navigateToGuestUserFormLayout(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putSerializable("waHeadSearchModelV2", waHeadSearchModel);
        bundle.putBoolean("keys.REJOIN_WAITLIST", isRejoin);

        getTabFragmentManager().addFragmentInCurrentTab(
                (JoinWaitListGuestUserFormFragment) Fragment.instantiate(getContext(), JoinWaitListGuestUserFormFragment.class.getName(), bundle));
    }

    /**
     * Renders the marker layout off-screen into a bitmap: inflate, set the icon, measure with no
     * size limit, lay out at the measured size, then draw onto a canvas. Any failure is logged and
     * null is returned.
     */
    private Bitmap getMarkerBitmapFromView(int resId) {
        Bitmap returnedBitmap = null;

        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customMarkerView = inflater.inflate(R.layout.map_icon, null);
            ImageView markerImageView = (ImageView) customMarkerView.findViewById(R.id.ImageView_mapicon);
            markerImageView.setImageResource(resId);
            // UNSPECIFIED lets the view size itself to its content, and that size sets the
            // bitmap's dimensions below.
            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
            customMarkerView.buildDrawingCache();
            returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            // SRC_IN against a fresh transparent bitmap leaves it transparent, so only the
            // background and the view drawn next appear.
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            Drawable drawable = customMarkerView.getBackground();

            if (drawable != null) {
                drawable.draw(canvas);
            }

            customMarkerView.draw(canvas);
        } catch (Exception e) {
            LOG.e(RestaurantAdapter.class.getSimpleName(), "Error: ", e);
        }

        return returnedBitmap;
    }

    /**
     * Opens the dialer with the restaurant number prefixed by the rest_find_tel_numb string
     * resource.
     */
    private void startCall() {
        Uri number = Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + mRestaurantDetail.getPhoneNumber());
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(callIntent);
    }

    /**
     * Logs the modal, then asks Yes or No. Only Yes cancels; No just closes the dialog.
     */
    private void showConfirmationDilaog() {
        cancelDialogTrackAction();

        final TalrinoDialog commonPopupDialog = new TalrinoDialog(getActivity());
        commonPopupDialog.createDialog("", getResources().getString(R.string.waitlist_cancel_confirmation), getResources().getString(R.string.yes_button), getResources().getString(R.string.no_button));

        TalrinoAnalyticUtils.setModalAnalytic("NULL", getResources().getString(R.string.waitlist_cancel_confirmation));

        commonPopupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commonPopupDialog.dismiss();
                // The flag is set before cancelling so the cancel callback opens the removed
                // screen instead of creating a new visit.
                fromCancelWebAheadModal = true;
                cancelJoinWaitList();
            }
        });

        commonPopupDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commonPopupDialog.dismiss();
            }
        });

        commonPopupDialog.show();
    }

    /**
     * Rebuilds the request, marks a join as pending and checks availability again. successWebAhead
     * sends the create request only when the status is available.
     */
    private void joinWaitListButtonEvent() {
        setRequestBodyCreateAndUpdateWebAhead();

        if (mRestaurantDetail != null) {
            joinWaitList = true;
            showLoadingProgressDialog(getActivity());
            checkWaitListAvailability();
        }
    }

    /**
     * Sends the request built earlier, so createWebHeadReq must already be set. Any exception
     * closes the dialog and shows the service-off message.
     */
    public void createWebAheadJoinWaitList() {
        showLoadingProgressDialog(getActivity());
        try {
            WebAheadService.getInstance().createWebAhead(getContext(), createWebHeadReq, joinWaitListCallback);
        } catch(Exception e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Handles the create response. Only HTTP 200 is parsed; any other code or a failure shows the
     * service-off dialog.
     */
    private RetrofitCallBack<String> joinWaitListCallback = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();

            if (response.code() == 200) {
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);

                    // The body may be encrypted; retry after decrypting it.
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        LOG.e(TAG, "Error: ", e1);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }
                }

                // A 200 body can still carry an error object. Its message is shown when present;
                // otherwise the generic dialog appears.
                if (jsonObject.has("error")) {
                    dismissProgressDialog();

                    try {
                        ErrorModel errorModel = (ErrorModel) CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);

                        if (errorModel != null && errorModel.getError() != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
                            CommonUtils.showServiceOffDialog(getActivity(), errorModel.getError().getMessage());
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } catch (JsonSyntaxException e) {
                        LOG.e(TAG, "Error: ", e);
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                } else {
                    // A body without an error is treated as the new visit and passed on as JSON
                    // text.
                    successJoinWaitListCallback(jsonObject.toString());
                }
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Persists the new visit: the raw response, the on-list flag, the visit id, the restaurant and
     * the guest info. It also stores the join time as 12-hour text in the restaurant's time zone
     * and the device's join time in milliseconds. Then it records the visit with the info service.
     */
    private void successJoinWaitListCallback(String jsonResponse) {
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(mRestaurantDetail);
        // Example: hour 18 and minute 5 in the restaurant's zone are passed to
        // convert24Hours12HoursFormat to get the stored time text.
        String timeHour = DateUtils.convert24Hours12HoursFormat(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        Calendar timeNow = Calendar.getInstance();
        WaitList waitList = new Gson().fromJson(jsonResponse, WaitList.class);

        PreferenceManager.WAITLIST.setStringValue(getContext(), jsonResponse);
        PreferenceManager.ON_WAIT_LIST.setBooleanValue(getContext(), true);
        PreferenceManager.VISIT_ID.setStringValue(getContext(), waitList.getVisitId());
        PreferenceManager.WAITLIST_RESTAURANT_DETAIL.setStringValue(getContext(), CommonUtils.convertClassToJson(mRestaurantDetail));
        PreferenceManager.TIME_JOIN_WAITLIST.setStringValue(getContext(), timeHour);
        PreferenceManager.WAITLIST_GUEST_INFO.setStringValue(getContext(), CommonUtils.convertClassToJson(guestInfoModel));
        PreferenceManager.DATE_JOIN_WAITLIST.setLongValue(getContext(), timeNow.getTimeInMillis());

        getWebAheadInfo(waitList);
    }

    /**
     * Sends the info record, but success, failure and a BaseException all continue to
     * successJoinWaitListEvent, so the join does not depend on this record.
     */
    private void getWebAheadInfo(WaitList waitList) {
        showLoadingProgressDialog(getActivity());

        WebAheadInfoRequest webAheadInfoRequest = getWebAheadInfoRequest(waitList);

        try {
            WebAheadService.getInstance().getWebAheadInfoRecord(getContext(), webAheadInfoRequest, new RetrofitCallBack() {
                @Override
                public void onResponse(Call call, Response response) {
                    successJoinWaitListEvent();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    successJoinWaitListEvent();
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            successJoinWaitListEvent();
        }
    }

    /**
     * Copies visit, restaurant and guest data into the info request. The corporation id is the
     * location number, or CORPORATE_ID when that is blank; unlike the availability check, the
     * corporation id field is not tried first. The quote times go through Integer.valueOf, so a
     * missing or non-numeric quote throws.
     */
    private WebAheadInfoRequest getWebAheadInfoRequest(WaitList waitList) {
        WebAheadInfoRequest webAheadInfoRequest = new WebAheadInfoRequest();

        WebAheadInfo webAheadInfo = new WebAheadInfo();
        webAheadInfo.setVisitId(waitList.getVisitId());
        webAheadInfo.setRestaurantId(mRestaurantDetail.getId());
        if (CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getLocationNumber())) {
            webAheadInfo.setCorporationId(CORPORATE_ID);
        } else {
            webAheadInfo.setCorporationId(mRestaurantDetail.getLocationNumber());
        }
        webAheadInfo.setPhone(waitList.getPhoneNumber());
        webAheadInfo.setRestaurantNumber(mRestaurantDetail.getRestaurantNumber());
        webAheadInfo.setProfileId("");
        webAheadInfo.setPositionInWailtList(waitList.getPlaceInWaitingList());
        webAheadInfo.setStatus(waitList.getStatus());

        WaitlistData waitlistData = new WaitlistData();
        waitlistData.setExactWaitTime(Integer.valueOf(waitList.getQuote().getExactTime()));
        waitlistData.setFirstName(guestInfoModel.getFirstName());
        waitlistData.setLastName(guestInfoModel.getLastName());
        waitlistData.setLocale(CommonUtils.getCurrentLocale(getActivity()).getCountry());
        waitlistData.setHighQuote(Integer.valueOf(waitList.getQuote().getHighTime()));
        waitlistData.setLowQuote(Integer.valueOf(waitList.getQuote().getLowTime()));
        // The party size comes from the guest model built before the create call, not from the
        // response.
        waitlistData.setPartySize(String.valueOf(guestInfoModel.getNumberOfGuest()));
        waitlistData.setSiteId("longHornMobileSite");

        webAheadInfo.setWaitlistData(waitlistData);
        webAheadInfoRequest.setWebAheadInfo(webAheadInfo);

        return webAheadInfoRequest;
    }

    /**
     * Edit mode sets the edit-location flag and shows the note modal. A fresh join logs the end of
     * the join funnel and opens the confirmation.
     */
    private void successJoinWaitListEvent() {
        if (editMode) {
            PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.setBooleanValue(getContext(), true);
            showWaitListNoteModal(null);
        } else {
            trackEndPurchaseJoinWaitList();
            navigateToJoinWaitListConfirmation();
        }
    }

    /**
     * Resets the wine-dismiss flag for the next visit. It sets the home-navigation and
     * transaction-type preferences before opening the confirmation in this tab.
     */
    private void navigateToJoinWaitListConfirmation() {
        PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), false);

        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), true);
        PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.setStringValue(getActivity(), "keys.TRANSACTION_WAIT_LIST");
        JoinWaitListConfirmationFragment joinWaitListConfirmationFragment = (JoinWaitListConfirmationFragment)
                instantiate(getActivity(), JoinWaitListConfirmationFragment.class.getName(), bundle);

        getTabFragmentManager().addFragmentInCurrentTab(joinWaitListConfirmationFragment);
    }

    /**
     * Handles the availability response. The activity check avoids parsing after the fragment
     * detaches, and the progress dialog is closed after any parsing.
     */
    private RetrofitCallBack<String> webAheadCallBack = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            boolean isActivityAvailable = getActivity() != null;

            if (response.isSuccessful() && isActivityAvailable) {
                successWebAhead(response.body());
            }

            dismissProgressDialog();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };

    /**
     * Prefers the loaded restaurant's id, then the argument id, and returns "" when neither is
     * set.
     */
    private String getOldRestaurantId() {
        if (mRestaurantDetail != null && !CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getId())) {
            return mRestaurantDetail.getId();
        } else if (!CommonUtils.isEmptyTextOrNull(restaurantId)) {
            return restaurantId;
        }

        return "";
    }

    /**
     * Gatekeeper before the availability request. If joining is enabled and the restaurant is
     * within wait-list hours, it requests availability. Outside hours it shows a closed message,
     * including open and close times when both exist. When joining is not enabled, a pending join
     * shows unavailable; otherwise the current status is redrawn. Any exception closes the dialog
     * and is logged.
     */
    private void checkWaitListAvailability() {
        if (getActivity() == null) {
            return;
        }

        try {
            // The restaurant's app flag goes to isAvailableToJoinWaitList, whose result gates
            // everything below.
            boolean isEnableWebAhead = CommonUtils.isAvailableToJoinWaitList(getActivity(), mRestaurantDetail.isEnableWebAheadForApp());

            if (isEnableWebAhead) {
                Calendar calendar = DateUtils.instanceCalendarByTimeZone(mRestaurantDetail);

                // Wait-list hours are checked against a calendar in the restaurant's own time
                // zone.
                if (CommonUtils.isWaitlistTime(mRestaurantDetail, calendar)) {
                    try {
                        // The corporation id falls back from the restaurant's corporation id to
                        // its location number, then to CORPORATE_ID.
                        String corporateId = CORPORATE_ID;

                        if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getCorporationId())) {
                            corporateId = mRestaurantDetail.getCorporationId();
                        } else if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getLocationNumber())) {
                            corporateId = mRestaurantDetail.getLocationNumber();
                        }

                        // The answer arrives in webAheadCallBack, which hands the body to
                        // successWebAhead.
                        WebAheadService.getInstance().getWebAheadAvailabilityV2(getContext(), 0, mRestaurantDetail.getRestaurantNumber(), corporateId, webAheadCallBack);
                    } catch (final Exception e) {
                        dismissProgressDialog();
                        LOG.e(TAG, "Error: ", e);
                    }
                } else {
                    dismissProgressDialog();
                    // Example: an open time of "11:00:00" is reformatted from HH:mm:ss to h:mm a
                    // before display.
                    Map<String, String> map = CommonUtils.getOpenAndCloseHours("WL", calendar, mRestaurantDetail);
                    String open = map.get("open");
                    String close = map.get("close");

                    if ((!TextUtils.isEmpty(open) && !TextUtils.isEmpty(close))) {
                        // The boolean passed to the message helpers is true only when a join was
                        // pending. The pending flag is cleared so a later redraw does not repeat
                        // the join.
                        if (joinWaitList) {
                            joinWaitList = false;
                            CommonUtils.showUnavailableJoinWaitListCurrentRestaurant(getActivity(),
                                    mRestaurantDetail.getName(),
                                    CommonUtils.uiTimeFormatter(open, "HH:mm:ss", "h:mm a", ""),
                                    CommonUtils.uiTimeFormatter(close, "HH:mm:ss", "h:mm a", ""), true);
                        } else {
                            CommonUtils.showUnavailableJoinWaitListCurrentRestaurant(getActivity(),
                                    mRestaurantDetail.getName(),
                                    CommonUtils.uiTimeFormatter(open, "HH:mm:ss", "h:mm a", ""),
                                    CommonUtils.uiTimeFormatter(close, "HH:mm:ss", "h:mm a", ""), false);
                        }
                    } else {
                        if (joinWaitList) {
                            joinWaitList = false;
                            CommonUtils.showUnavailableJoinWaitList(getActivity(), true);
                        } else {
                            CommonUtils.showUnavailableJoinWaitList(getActivity(), false);
                        }
                    }
                }
            } else if (joinWaitList) {
                // Joining is disabled and a join was pending: show unavailable and clear the flag.
                CommonUtils.showUnavailableJoinWaitList(getActivity(), false);
                dismissProgressDialog();
                joinWaitList = false;
            } else {
                setWaitlistStatus();
                dismissProgressDialog();
            }
        } catch(Exception e) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Parses the XML envelope into a fresh result, replacing any earlier quote. An available
     * status reads the quote for the current party count and refreshes the note and wine banner.
     * When not suspended, a pending join sends the create request, edit mode fetches the visit,
     * and otherwise the status is redrawn.
     */
    private void successWebAhead(String response) {
        if (getActivity() == null) {
            return;
        }

        Envelope envelope = CommonUtils.convertXMLToClass(response, Envelope.class);
        String status = CommonUtils.getWebAheadStatus(envelope);
        // A new model each time means a non-available status carries no quote, so
        // setWaitlistStatus shows unavailable for it.
        waHeadSearchModel = new WAHeadSearchModel();
        waHeadSearchModel.setStatus(status);

        if (getString(R.string.available).equalsIgnoreCase(status)) {
            waitListSuspended = false;
            // getPartyCount follows the mode, so in edit mode the quote is for the updated count
            // when one is set.
            WAHeadQuote waHeadQuote = CommonUtils.getWaHeadQuote(envelope, Integer.valueOf(getPartyCount()));
            waHeadSearchModel.setmWaHeadQuote(waHeadQuote);
            setNoteAutoRemoveWaitlistText();
            setWinePromoAlert();
        } else if (getString(R.string.notaccepting).equalsIgnoreCase(status) ||
                getString(R.string.disabled).equalsIgnoreCase(status) ||
                getString(R.string.not_available).equalsIgnoreCase(status)) {
            waitListSuspended = true;
        }

        if (!waitListSuspended) {
            if (joinWaitList) {
                createWebAheadJoinWaitList();
                // Cleared once the create request is sent; the create callback does not read it.
                joinWaitList = false;
            } else if (editMode) {
                getWaitListDetails();
            } else {
                setWaitlistStatus();
            }
        } else if (joinWaitList) {
            CommonUtils.showUnavailableJoinWaitList(getActivity(), true);
        } else {
            CommonUtils.showUnavailableJoinWaitList(getActivity(), false);
        }

        dismissProgressDialog();
    }

    /**
     * Sends the rebuilt request for the stored visit id; updateWebAheadCallback handles the
     * answer.
     */
    private void updateWebAheadJoinWaitList() {
        String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());

        try {
            showLoadingProgressDialog(getActivity());
            WebAheadService.getInstance().updateWebAhead(getContext(), createWebHeadReq, visitId, null, null, updateWebAheadCallback);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Handles the update response. On 200 it parses the body, stores the new visit id and
     * restaurant, flags the update for the next screen, logs analytics and shows the note modal.
     * Any other code shows the modal with the checked-in flag, which showWaitListNoteModal copies
     * into isError.
     */
    private RetrofitCallBack<String> updateWebAheadCallback = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();

            if (response.code() == 200) {
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);

                    // The body may be encrypted; retry after decrypting it.
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        LOG.e(TAG, "Error: ", e1);
                        return;
                    }
                }

                WaitList waitList = new Gson().fromJson(jsonObject.toString(), WaitList.class);

                PreferenceManager.VISIT_ID.setStringValue(getContext(), waitList.getVisitId());
                PreferenceManager.WAITLIST_RESTAURANT_DETAIL.setStringValue(getContext(), CommonUtils.convertClassToJson(mRestaurantDetail));
                // Read by onTabResumed and other screens after the modal leads back to the guest
                // form.
                PreferenceManager.FROM_UPDATE_WAIT_LIST.setBooleanValue(getActivity(), true);

                updateSuccessTrackAction(waitList);
                showWaitListNoteModal(null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("keys.KEY_CHECKED_IN", true);
                showWaitListNoteModal(bundle);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Cancels the stored visit, not the one on screen. Restaurant number and location number come
     * from the restaurant saved when joining. With no saved restaurant, nothing is sent.
     */
    private void cancelJoinWaitList() {
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity()));

        if (restaurantDetail != null) {
            showLoadingProgressDialog(getActivity());
            try {
                CancelWebAHead cancelWebAHead = new CancelWebAHead();
                cancelWebAHead.setEmail(CommonUtils.getUserEmail(getActivity()));

                String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());

                String corporateId = CORPORATE_ID;

                if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getLocationNumber())) {
                    corporateId = restaurantDetail.getLocationNumber();
                }

                WebAheadService.getInstance().cancelWebAhead(getContext(), cancelWebAHead, visitId, restaurantDetail.getRestaurantNumber(), corporateId, cancelWebAheadCallback);
            } catch (final BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * For non-200 or empty responses, the error body is parsed for an error code. A 200 body with
     * status SUCCESS opens the removed screen when the user confirmed the cancel. Otherwise it
     * creates a new entry, which is how a location change in edit mode moves the visit.
     */
    private RetrofitCallBack<String> cancelWebAheadCallback = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();

            if (response.code() != 200 || response.body() == null) {
                try {
                    // errorBody is read as JSON; reading or parsing problems fall to the generic
                    // dialog.
                    JSONObject jsonObject = new JSONObject(response.errorBody().string());

                    if (jsonObject.has("error")) {
                        cancelWebAheadErrorHandler(jsonObject.toString());
                    } else {
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);

                    // The body may be encrypted; retry after decrypting it.
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        LOG.e(TAG, "Error: ", e1);
                        return;
                    }
                }

                if (jsonObject.has("error")) {
                    cancelWebAheadErrorHandler(jsonObject.toString());
                } else {
                    String status = jsonObject.optString("status");

                    // A missing status or any other value does nothing further.
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        if (fromCancelWebAheadModal) {
                            navigateToJoinWaitListRemoved();
                        } else {
                            createWebAheadJoinWaitList();
                        }

                        // Cleared after a successful cancel so the banner can show for the next
                        // visit.
                        PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), false);
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Maps the error code to a modal. When the model parses with a non-blank message, its code
     * picks the branch; anything else shows the generic dialog.
     */
    private void cancelWebAheadErrorHandler(String jsonObjectError) {
        ErrorModel errorModel = (ErrorModel) CommonUtils.convertJsonToClass(jsonObjectError, ErrorModel.class);

        if (errorModel != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
            String code = errorModel.getError().getCode();

            if (DRI_551.equalsIgnoreCase(code) || DRI_550.equalsIgnoreCase(code) || DRI_552.equalsIgnoreCase(code)) {
                showDRI551ErrorModal();
            } else if (DRI_900.equalsIgnoreCase(code) || DRI_901.equalsIgnoreCase(code)) {
                showDRI900ErrorModal();
            } else {
                CommonUtils.showServiceOffDialog(getContext());
            }
        } else {
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    private void showDRI900ErrorModal() {
        String errorMessage = getString(R.string.cancel_waitlist_error_message_900_901);
        CommonUtils.showServiceOffDialog(getContext(), errorMessage);
    }

    /**
     * Shows the message, clears stored wait-list data and returns to the home stack.
     */
    private void showDRI551ErrorModal() {
        String errorMessage = getString(R.string.cancel_waitlist_error_message_550_551);

        CommonUtils.showServiceOffDialog(getContext(), errorMessage);
        CommonUtils.resetWaitListData(getActivity());
        gotoHomeScreen();
    }

    /**
     * Clears the home-navigation flag and the stored guest info, then pops every tab screen except
     * home.
     */
    private void gotoHomeScreen() {
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
        PreferenceManager.WAITLIST_GUEST_INFO.setStringValue(getContext(), "");
        getTabFragmentManager().clearAllStackExceptHome();
    }

    /**
     * Clears stored wait-list data before navigating. The visit id comes from the waitList field,
     * which must be non-null here.
     */
    private void navigateToJoinWaitListRemoved() {
        CommonUtils.resetWaitListData(getActivity());
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);
        bundle.putString("keys.KEY_WAITLIST_ID", waitList.getVisitId());
        getTabFragmentManager().addFragmentInCurrentTab(
                (JoinWaitListRemovedListFragment) instantiate(getContext(), JoinWaitListRemovedListFragment.class.getName(), bundle));
    }

    /**
     * Fetches the current visit using the stored restaurant and visit id, with the same
     * corporation-id fallback as the availability check. Without a stored restaurant it only
     * closes the dialog and redraws status.
     */
    private void getWaitListDetails() {
        RestaurantDetail restaurantDetail = (RestaurantDetail) CommonUtils.convertJsonToClass(PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity()),
                RestaurantDetail.class);

        if (restaurantDetail != null) {
            try {
                CancelWebAHead cancelWebAHead = new CancelWebAHead();
                cancelWebAHead.setEmail(CommonUtils.getUserEmail(getActivity()));

                String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());
                String corporateId = CORPORATE_ID;

                if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getCorporationId())) {
                    corporateId = restaurantDetail.getCorporationId();
                } else if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getLocationNumber())) {
                    corporateId = restaurantDetail.getLocationNumber();
                }

                WebAheadService.getInstance().getWebAheadDetails(getContext(), cancelWebAHead, visitId, restaurantDetail.getRestaurantNumber(), corporateId, getWebAHeadCallBack);
            } catch (BaseException e) {
                dismissProgressDialog();
                LOG.e(TAG, "Error: ", e);
            }
        } else {
            dismissProgressDialog();
            setWaitlistStatus();
        }
    }

    /**
     * After a 200 with no error, the returned visit replaces waitList and the status is redrawn.
     * If a join is pending in edit mode, a changed location cancels the old visit, and the cancel
     * callback then creates a new one. An unchanged location sends the update. Non-200 responses
     * check the error body first and then take the same path.
     */
    private RetrofitCallBack<String> getWebAHeadCallBack = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (getActivity() == null || !isAdded()) {
                return;
            }

            if (response.code() == 200) {
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);

                    // The body may be encrypted; retry after decrypting it.
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        LOG.e(TAG, "Error: ", e1);
                        return;
                    }
                }

                // The error key comes from a string resource here, while the other callbacks use a
                // literal.
                if (jsonObject.has(getString(R.string.error))) {
                    try {
                        ErrorModel errorModel = (ErrorModel) CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                        CommonUtils.checkErrorWaitList(errorModel, getActivity());
                        dismissProgressDialog();
                    } catch (JsonSyntaxException e) {
                        dismissProgressDialog();
                        LOG.e(TAG, "Error: ", e);
                    }
                } else {
                    waitList = new Gson().fromJson(jsonObject.toString(), WaitList.class);
                    setWaitlistStatus();

                    // Edit mode plus a pending join is the update path; both branches send a
                    // request and clear the flag.
                    if (editMode && joinWaitList) {
                        if (CommonUtils.checkLocationChanged(getActivity(), mRestaurantDetail)) {
                            cancelJoinWaitList();
                        } else {
                            updateWebAheadJoinWaitList();
                        }

                        joinWaitList = false;
                    } else {
                        dismissProgressDialog();
                    }
                }
            } else {
                try {
                    if (response.errorBody() != null) {
                        CommonUtils.checkErrorWaitList((ErrorModel) CommonUtils.convertJsonToClass(response.errorBody().string(), ErrorModel.class), getActivity());
                    }

                    setWaitlistStatus();

                    if (editMode && joinWaitList) {
                        if (CommonUtils.checkLocationChanged(getActivity(), mRestaurantDetail)) {
                            cancelJoinWaitList();
                        } else {
                            updateWebAheadJoinWaitList();
                        }

                        joinWaitList = false;
                    } else {
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (getActivity() == null || !isAdded()) {
                return;
            }

            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };

    /**
     * Shows a success modal whose OK opens the guest form with the same bundle. A non-null bundle
     * overwrites editMode and isError from its flags, each false when absent; null keeps them.
     */
    public void showWaitListNoteModal(Bundle bundle) {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        final TalrinoDialog commonPopupDialog = new TalrinoDialog(getActivity());

        if (bundle != null) {
            editMode = bundle.getBoolean("keys.KEY_EDIT_MODE");
            isError = bundle.getBoolean("keys.KEY_CHECKED_IN");
        }

        commonPopupDialog.createDialog("",
                getActivity().getResources().getString(R.string.waitlist_success_validation),
                getActivity().getResources().getString(R.string.ok_button), null);

        TalrinoAnalyticUtils.setModalAnalytic("NULL", getActivity().getResources().getString(R.string.waitlist_success_validation));

        commonPopupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener captures bundle; Java allows this because the parameter is never
                // reassigned.
                navigateToGuestUserFormLayout(bundle);
                commonPopupDialog.dismiss();
            }
        });

        commonPopupDialog.show();
    }

    /**
     * Reports the page state. Edit mode adds the stored visit id and restaurant id when each
     * exists.
     */
    private void setPageAnalyticTrackState() {
        if (editMode) {
            HashMap map = new HashMap();
            WaitList waitList = CommonUtils.getWaitListData(getActivity());
            RestaurantDetail restaurantDetail = CommonUtils.getWaitListRestaurantDetail(getActivity());

            if (waitList != null) {
                map.put("talrino.lh.waitlist.waitlistID", waitList.getVisitId());
            }

            if (restaurantDetail != null) {
                map.put("talrino.lh.orderConfirmation.restaurantid", restaurantDetail.getId());
            }

            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "waitlist|edit waitlist", "waitlist", map);
        } else {
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "waitlist|select guest", "waitlist");
        }
    }

    /**
     * Reports a click on the update link with the edit page name.
     */
    private void updateTrackAction() {
        HashMap map = new HashMap();
        map.put("talrino.lh.traffic.pagename", "waitlist|edit waitlist");
        map.put("talrino.lh.traffic.linkName", "update waitlist");
        map.put("talrino.lh.traffic.linkClick", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam("update waitlist", map);
    }

    /**
     * Reports a click on the cancel-visit link with the edit page name.
     */
    private void cancelVisitTrackAction() {
        HashMap map = new HashMap();
        map.put("talrino.lh.traffic.pagename", "waitlist|edit waitlist");
        map.put("talrino.lh.traffic.linkName", "cancel visit");
        map.put("talrino.lh.traffic.linkClick", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam("cancel visit", map);
    }

    /**
     * Classifies the update by comparing the updated and original counts. Example: original "4"
     * and updated "6" gives Guests Increased; "4" and "4" gives No Changes. A blank or non-numeric
     * count makes both 0, so it reports No Changes.
     */
    private void updateSuccessTrackAction(WaitList waitList) {
        HashMap map = new HashMap();

        int editCount = 0;
        int currentCount = 0;
        String updatePartySize = PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity());
        String partySize = PreferenceManager.PARTY_COUNT.getStringValue(getActivity());
        String tag = "";

        try {
            editCount = Integer.parseInt(updatePartySize);
            currentCount = Integer.parseInt(partySize);
        } catch (NumberFormatException e) {
            // Either count unreadable: report it as unchanged.
            editCount = 0;
            currentCount = 0;
        }

        if (editCount == currentCount) {
            tag = "No Changes";
        } else if (editCount > currentCount) {
            tag = "Guests Increased";
        } else if (editCount < currentCount) {
            tag = "Guests Decreased";
        }

        map.put("talrino.lh.waitlist.updateNoOfGuests", updatePartySize);
        map.put("talrino.lh.waitlist.waitListUpdateType", tag);
        map.put("talrino.lh.waitlist.waitlistID", waitList.getVisitId());

        TalrinoAnalyticUtils.setActionAnalyticWithParam("update waitlist", map);
    }

    /**
     * Reports that the cancel-visit modal was shown.
     */
    private void cancelDialogTrackAction() {
        HashMap map = new HashMap();
        map.put("talrino.lh.modal.modalname", "cancel visit modal");

        TalrinoAnalyticUtils.setActionAnalyticWithParam("waitlist|edit waitlist", map);
    }

    /**
     * Reports a click on a join link from the guest-selection page.
     */
    private void joinTrackAction() {
        HashMap map = new HashMap();
        map.put("talrino.lh.traffic.pagename", "waitlist|select guest");
        map.put("talrino.lh.traffic.linkName", "Join");
        map.put("talrino.lh.traffic.linkClick", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam("Join", map);
    }

    /**
     * Reports a continue click; both the continue and update buttons use it.
     */
    private void continueTrackAction() {
        HashMap map = new HashMap();
        map.put("talrino.lh.traffic.pagename", "waitlist|select guest");
        map.put("talrino.lh.traffic.linkName", "Continue");
        map.put("talrino.lh.traffic.linkClick", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam("Continue", map);
    }

    /**
     * Reports a location change, with an extra key marking the change; it runs after new details
     * load.
     */
    private void changeLocationTrackAction() {
        HashMap map = new HashMap();
        map.put("talrino.lh.traffic.pagename", "waitlist|select guest");
        map.put("talrino.lh.traffic.linkName", "Change Location");
        map.put("talrino.lh.traffic.linkClick", "1");
        map.put("talrino.lh.waitlist.waitlistchangelocation", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam("Change Location", map);
    }

    /**
     * Reports the start of the join funnel with the join page name.
     */
    private void trackStartPurchaseJoinWaitList() {
        HashMap map = new HashMap();
        map.put("talrino.lh.traffic.linkName", "Join");
        map.put("talrino.lh.traffic.pagename", getResources().getString(R.string.join_wait_list_button_text));

        TalrinoAnalyticUtils.setTrackingStartPurchaseAnalytic("JoinAWaitlist", map);
    }

    /**
     * Reports the end of the join funnel under the on-wait-list page name. It runs only for a
     * fresh join.
     */
    private void trackEndPurchaseJoinWaitList() {
        HashMap map = new HashMap();
        map.put("talrino.lh.traffic.pagename", getResources().getString(R.string.waitlist_on_waitlist_button));

        TalrinoAnalyticUtils.setTrackingEndPurchaseAnalytic("JoinAWaitlist", map);
        HashMap map1 = new HashMap();
        map1.put("talrino.lh.traffic.pagename", "waitlist|waitlist confirmation");
        map1.put("talrino.lh.traffic.linkName", "Join");
        map1.put("talrino.lh.traffic.linkClick", "1");
        map1.put("partySize", guestInfoModel.getNumberOfGuest() + "");
    }
}
