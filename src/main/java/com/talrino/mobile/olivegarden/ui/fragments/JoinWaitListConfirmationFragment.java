/*
 * Shows the confirmation screen for a party already on a restaurant wait list: restaurant name,
 * address, phone, map pin, drive time, the party's place in line and an optional wine-promo
 * banner. Restaurant detail comes from the fragment arguments when the view is created, or is
 * fetched again after the user edits the location. Each time the tab resumes, onTabResumed reads
 * stored preferences, fills the confirmation block and asks the wait-list service for the live
 * entry. The status of that entry decides whether to show the queue position, pop this screen, or
 * offer a rejoin modal. The fields waitList, partySize, firstName and address hold shared state
 * that later clicks, sharing and analytics read back.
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

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CancelWebAHead;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.ui.adapters.RestaurantAdapter;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class JoinWaitListConfirmationFragment extends OGBaseTabFragment implements OnMapReadyCallback, View.OnClickListener {

    private static final String TAG = "JoinWaitListConfirmationFragment";

    /**
     * Restaurant shown on this screen. It is set from the arguments bundle or replaced by
     * restaurantDetailsCallBack after an edited location. The map, directions, phone dialing and
     * the wine-promo request all read it.
     */
    private RestaurantDetail mRestaurantDetail;
    private LinearLayout confirmationLayout;
    private TextView confirmationUserInfoText;
    private TextView confirmationNumberOfPeopleText;
    private LinearLayout guestUserCreateAccountLayout;
    private TextView confirmationCreateAccountTextLink;
    private LinearLayout buttonsLayout;
    private TextView returnToHomeButton;
    private TextView editCancelButton;
    private TextView noteAutoRemoveWaitList;
    /**
     * Two-line street address built in mappingRestaurantDetailsDataToView. The directions intent
     * and the share text reuse it, so it stays null until restaurant detail has been mapped.
     */
    private String address;
    /**
     * Refreshed from preferences on every onTabResumed. setConfirmationLayout uses it to hide the
     * create-account prompt for signed-in users.
     */
    private boolean loginStatus = false;
    private ImageView directionIcon;
    private TextView directionLink;
    /**
     * Guest first name and email come from the stored wait-list guest info in setUserData. The
     * email is sent in the wait-list lookup, and the first name appears in the greeting and the
     * share text.
     */
    private String firstName = "";
    private String email = "";
    private FrameLayout estimatedWaitTimeLayout;
    private TextView restaurantNameText;
    private TextView restaurantDetailsText;
    private TextView restaurantDetailsPhoneText;
    private LinearLayout restaurantDriveTimeLayout;
    private TextView restaurantDriveTimeText;
    private LinearLayout estimateTimeStatusLayout;
    private TextView estimateTimeStatusText;
    private LinearLayout countdownStatusLayout;
    private TextView numberOfPositionText;
    private TextView numberIndicatorText;
    private LinearLayout lastStatusLayout;
    /**
     * Live wait-list entry parsed from the service response in getWebAHeadCallBack. It stays null
     * until that response arrives, and the edit button, the share text and setWinePromoAlert all
     * depend on it.
     */
    private WaitList waitList;
    /**
     * Party size as text, chosen in setConfirmationLayout from the updated or the original stored
     * count. It is later parsed as an integer for the wine-promo quote and for the edit screen.
     */
    private String partySize = "";
    private ImageView wineWhileYouWaitClose;
    private TextView wineWhileYouWaitMessage;
    private RelativeLayout wineWhileYouWaitAlert;
    /**
     * Set by gotoJoinWaitListFragment when the user goes on to rejoin. On the next onTabResumed it
     * causes the stored wait-list data to be reset once, and then it is cleared.
     */
    private boolean isFromRejoin;
    /**
     * Restaurant id taken from the application-wide edit-location value, used only by
     * requestRestaurantDetails.
     */
    private String mRestaurantId = "";
    private static final String SHARE_WAIT_LIST_URL = "http://m.share-link.example";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_join_wait_list, container, false);
        estimateTimeStatusLayout = view.findViewById(R.id.waitlist_estimate_wait_time_info);
        estimateTimeStatusText = view.findViewById(R.id.estimated_wait_time_info);
        wineWhileYouWaitAlert = view.findViewById(R.id.wine_while_you_wait_alert_layout);
        wineWhileYouWaitClose = view.findViewById(R.id.close_alert_button);
        wineWhileYouWaitMessage = view.findViewById(R.id.wine_while_you_wait_alert_message);
        countdownStatusLayout = view.findViewById(R.id.waitlist_countdown_status);
        numberOfPositionText = view.findViewById(R.id.waitlist_number_position);
        numberIndicatorText = view.findViewById(R.id.waitlist_number_indicator);
        lastStatusLayout = view.findViewById(R.id.waitlist_last_status);
        restaurantNameText = view.findViewById(R.id.waitlist_location_details_name);
        restaurantDetailsText = view.findViewById(R.id.waitlist_location_detail);
        restaurantDriveTimeLayout = view.findViewById(R.id.waitlist_drive_time_layout);
        restaurantDriveTimeText = view.findViewById(R.id.waitlist_max_drive_time);
        restaurantDetailsPhoneText = view.findViewById(R.id.waitlist_restaurant_details_phone_number);
        directionLink = view.findViewById(R.id.waitlist_change_location_and_direction_link);
        directionIcon = view.findViewById(R.id.waitlist_change_location_and_direction_icon);
        confirmationLayout = view.findViewById(R.id.waitlist_confirmation_layout);
        confirmationUserInfoText = view.findViewById(R.id.waitlist_user_info);
        confirmationNumberOfPeopleText = view.findViewById(R.id.waitlist_number_of_people);
        guestUserCreateAccountLayout = view.findViewById(R.id.guest_user_create_account_layout);
        confirmationCreateAccountTextLink = view.findViewById(R.id.waitlist_create_account_link);
        // Signed-in and guest users each have their own auto-remove note view in the layout. The
        // choice is made once here, and setNoteAutoRemoveWaitlistText then fills or hides
        // whichever view was picked.
        if (isUserLoggedIn()) {
            noteAutoRemoveWaitList = view.findViewById(R.id.note_auto_remove_waitlist);
        } else {
            noteAutoRemoveWaitList = view.findViewById(R.id.note_auto_remove_waitlist_confirmation);
        }
        buttonsLayout = view.findViewById(R.id.waitlist_buttons_layout);
        returnToHomeButton = view.findViewById(R.id.waitlist_cancel_and_return_to_home_button);
        editCancelButton = view.findViewById(R.id.waitlist_edit_update_button);
        estimatedWaitTimeLayout = view.findViewById(R.id.waitlist_status_info_layout);

        // The map fragment loads asynchronously. onMapReady reads mRestaurantDetail, which
        // setArguments fills on the next line, well before the map callback can arrive.
        initializeSupportMapFragment();
        setArguments();
        setAllListeners();
        // The analytics state is sent once per view creation, not on each tab resume.
        setPageAnalyticTrackState();
        return view;
    }

    private void initializeSupportMapFragment() {
        // getChildFragmentManager throws when the fragment is detached, so a detached fragment
        // skips the map setup entirely.
        if (!isAdded()) {
            return;
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.waitlist_location_details);
        mapFragment.getMapAsync(this);
    }

    private void setArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The detail is optional. Without it the name, address and phone views stay empty
            // until an edited-location reload supplies one.
            mRestaurantDetail = (RestaurantDetail) bundle.getSerializable("keys.KEY_RESTAURANT_DETAIL");
            if (mRestaurantDetail != null) {
                mappingRestaurantDetailsDataToView();
            }
        }
    }

    private void mappingRestaurantDetailsDataToView() {
        String zipCode = CommonUtils.displayFormattedZipCode(mRestaurantDetail.getAddress().getZipCode());
        // Builds the address as line one, then the platform line separator, then "City, State
        // Zip". The zip code goes through the shared formatter first.
        address = mRestaurantDetail.getAddress().getLineOne() + System.getProperty("line.separator") + mRestaurantDetail.getAddress().getCity() + ", " + mRestaurantDetail.getAddress().getState() + " " + zipCode;
        String name = mRestaurantDetail.getName();
        restaurantNameText.setText(name);
        restaurantDetailsText.setText(address);
        restaurantDetailsPhoneText.setText(CommonUtils.formatPhoneNumber(mRestaurantDetail.getPhoneNumber()));
        // The destination is passed as "latitude,longitude". getDistanceMatrix pairs it with the
        // device location to fetch the drive time.
        getDistanceMatrix(mRestaurantDetail.getLatitude() + "," + mRestaurantDetail.getLongitude());
    }

    @Override
    public void onMapReady(GoogleMap map) {
        try {
            // Enabling all gestures already covers scrolling, so the next call only repeats that
            // setting.
            map.getUiSettings().setAllGesturesEnabled(true);
            map.getUiSettings().setScrollGesturesEnabled(true);
            // When mRestaurantDetail is absent, or the marker bitmap cannot be built, the
            // resulting exception is caught below and only logged. The map is then shown without a
            // pin.
            LatLng position = new LatLng(mRestaurantDetail.getLatitude(), mRestaurantDetail.getLongitude());
            map.addMarker(new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.icon_pinned_map))));
            // Zoom level 10 centres the camera on the restaurant at roughly city scale.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 10));
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }

    }

    public void getDistanceMatrix(String destination) {
        // Drive time needs a current device fix. With no known location the request is skipped and
        // the drive-time row keeps its layout default.
        Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (location != null) {
            try {
                // Origin is formatted as "lat,lng" to match the destination string built by the
                // caller.
                String currentLocation = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
                LocationService.getInstance().getDistanceMatrix(getContext(), currentLocation, destination, CommonUtils.getGoogleApiKey(getActivity()), new RetrofitCallBack<DistanceMatrix>() {
                    @Override
                    public void onResponse(@NonNull Call<DistanceMatrix> call, @NonNull Response<DistanceMatrix> response) {
                        if (response.isSuccessful()) {
                            DistanceMatrix matrix = response.body();
                            try {
                                // Drive time is shown only when the first element is present
                                if (response.body().getRows().get(0).getElements().get(0) != null) {
                                    restaurantDriveTimeLayout.setVisibility(View.VISIBLE);
                                    restaurantDriveTimeText.setText(response.body().getRows().get(0).getElements().get(0).getDuration().getText());
                                }
                            } catch (Exception e) {
                                LOG.e(TAG, "Error: ", e);
                            }

                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<DistanceMatrix> call, @NonNull Throwable t) {
                        // A transport failure shows the shared service-off dialog. An unsuccessful
                        // HTTP response, by contrast, is silently ignored above.
                        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                    }
                });

            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }

        }

    }

    private void setAllListeners() {
        directionLink.setOnClickListener(this);
        directionIcon.setOnClickListener(this);
        confirmationCreateAccountTextLink.setOnClickListener(this);
        returnToHomeButton.setOnClickListener(this);
        editCancelButton.setOnClickListener(this);
        wineWhileYouWaitClose.setOnClickListener(this);
        // The share icon belongs to the activity's header, not to this fragment's view. It is
        // wired only when the activity and the icon exist, and the shared onClick recognises it by
        // its id.
        if (getActivity() != null && getActivity().findViewById(R.id.header_share_icon) != null) {
            getActivity().findViewById(R.id.header_share_icon).setOnClickListener(this);
        }
        restaurantDetailsPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRestaurantDetail != null && !TextUtils.isEmpty(mRestaurantDetail.getPhoneNumber())) {
                    TalrinoAnalyticUtils.callTrackActionWaitListCall("waitlist|waitlist confirmation");
                    // The tel-prefix string resource is joined directly to the raw phone number.
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    Uri callNumberUri = Uri.parse(String.format("%s%s", getResources().getString(R.string.rest_find_tel_numb), mRestaurantDetail.getPhoneNumber()));
                    Intent intent = new Intent(Intent.ACTION_DIAL, callNumberUri);
                    startActivity(intent);
                }
            }
        });

    }

    private void setConfirmationLayout() {
        // After an edit, UPDATED_PARTY_COUNT holds the new size and WAITLIST_UPDATED is true.
        // Otherwise the original PARTY_COUNT is used.
        partySize = PreferenceManager.WAITLIST_UPDATED.getBooleanValue(getActivity()) ?
                PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity()) : PreferenceManager.PARTY_COUNT.getStringValue(getActivity());

        // An empty size only raises the service-off dialog, and the method carries on with the
        // empty value.
        if (CommonUtils.isEmptyTextOrNull(partySize)) {
            CommonUtils.showServiceOffDialog(getActivity());
        }
        // Writing the chosen size back to PARTY_COUNT and clearing WAITLIST_UPDATED makes the
        // updated count the new baseline. The next resume therefore reads PARTY_COUNT and gets the
        // same value.
        PreferenceManager.PARTY_COUNT.setStringValue(getActivity(), partySize);

        PreferenceManager.WAITLIST_UPDATED.setBooleanValue(getActivity(), false);
        confirmationLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);

        directionLink.setText(getResources().getString(R.string.waitlist_direction_location));
        // onClick compares the current texts of these buttons with these same string resources
        // before it acts. The text set here is what enables the edit and return-home actions.
        editCancelButton.setText(getResources().getString(R.string.waitlist_edit_cancel));
        returnToHomeButton.setText(getResources().getString(R.string.waitlist_return_home));
        confirmationNumberOfPeopleText.setText(partySize);
        guestUserCreateAccountLayout.setVisibility(loginStatus ? View.GONE : View.VISIBLE);
        confirmationUserInfoText.setText(getResources().getString(R.string.waitlist_confirmation_user, firstName));
    }

    private void setWaitlistStatus() {
        // The estimate block is hidden whenever the position is redrawn, even though its text is
        // set.
        estimateTimeStatusLayout.setVisibility(View.GONE);
        estimateTimeStatusText.setText(getResources().getString(R.string.waitlist_estimated_time_party));

        if (waitList != null) {
            int place = waitList.getPlaceInWaitingList();
            // Being first in line shows the dedicated last-status layout instead of a number. Any
            // other place, for example 3, shows "3" next to the suffix CommonUtils.getSuffixNumber
            // returns for 3.
            if (place == 1) {
                countdownStatusLayout.setVisibility(View.GONE);
                lastStatusLayout.setVisibility(View.VISIBLE);
            } else {
                lastStatusLayout.setVisibility(View.GONE);
                countdownStatusLayout.setVisibility(View.VISIBLE);
                numberOfPositionText.setText(String.valueOf(place));
                numberIndicatorText.setText(CommonUtils.getSuffixNumber(place));
            }
        }
    }

    /**
     * Renders the map_icon layout, with the given drawable, into a bitmap for a custom map marker.
     * Any failure is logged and returns null, or the bitmap as far as it was drawn.
     */
    private Bitmap getMarkerBitmapFromView(@DrawableRes int resId) {
        Bitmap returnedBitmap = null;
        try {
            LayoutInflater inflater =
                    (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customMarkerView = inflater.inflate(R.layout.map_icon, null);
            ImageView markerImageView = customMarkerView.findViewById(R.id.ImageView_mapicon);
            markerImageView.setImageResource(resId);
            // Measuring with UNSPECIFIED lets the view take its natural size. The layout call and
            // the bitmap then use exactly those measured pixels.
            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
            customMarkerView.buildDrawingCache();
            returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            Drawable drawable = customMarkerView.getBackground();
            // The background is drawn separately before the view itself.
            if (drawable != null)
                drawable.draw(canvas);
            customMarkerView.draw(canvas);
        } catch (Exception e) {
            LOG.e(RestaurantAdapter.class.getSimpleName(), "Error: ", e);
        }

        return returnedBitmap;
    }

    /**
     * Handles the restaurant reload that follows an edited location. On success it replaces
     * mRestaurantDetail, asks the map for a fresh callback so the pin uses the new coordinates,
     * remaps the texts and then looks up the wait-list entry.
     */
    private RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
            if (response.isSuccessful()) {
                mRestaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), response.body());
                // Unparseable detail stops the chain here. The progress dialog from
                // requestRestaurantDetails is closed, and the wait-list lookup is not made.
                if (mRestaurantDetail == null) {
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                    return;
                }
                initializeSupportMapFragment();
                mappingRestaurantDetailsDataToView();
                getWaitListDetails();
            }
        }

        @Override
        public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };


    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // A rejoin started from this screen means the previous wait-list entry is gone, so its
        // stored data is cleared once on return.
        if (isFromRejoin) {
            isFromRejoin = false;
            CommonUtils.resetWaitListData(getActivity());
        }
        // The wine banner starts hidden on each resume. Only a fresh setWinePromoAlert response
        // can slide it back in.
        wineWhileYouWaitAlert.setVisibility(View.GONE);
        boolean waitlistPartyUpdated = PreferenceManager.FROM_UPDATE_WAIT_LIST.getBooleanValue(getActivity());
        estimatedWaitTimeLayout.setVisibility(View.VISIBLE);
        // Coming back from an update sets SHOULD_NAVIGATE_TO_HOME_PAGE, and clearing
        // FROM_UPDATE_WAIT_LIST makes that happen only once. onClick resets the home flag to false
        // on any click, except the share icon, which sets it back to true.
        if (waitlistPartyUpdated) {
            PreferenceManager.FROM_UPDATE_WAIT_LIST.setBooleanValue(getActivity(), false);
            PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), true);
        }
        loginStatus = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
        setHeaderContent(true, getResources().getString(R.string.waitlist_on_waitlist_button),false, true);
        setShareIcon(true);
        hideFooterMenu();
        // Order matters here. setUserData must run before setDataFromEditLocation, because the
        // wait-list lookup sends the email. setConfirmationLayout also sets partySize, which the
        // later wine-promo response reads.
        setUserData();
        setDataFromEditLocation();
        setConfirmationLayout();
        setNoteAutoRemoveWaitlistText();
    }

    private void setWinePromoAlert() {
        // Corporate id falls back from the corporation id to the location number, then to the
        // fixed "012". The same chain is used in getWaitListDetails.
        String corporateId = !CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getCorporationId()) ?
                mRestaurantDetail.getCorporationId() : !CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getLocationNumber()) ?
                mRestaurantDetail.getLocationNumber() : "012";

        // Asks the availability service for current quotes. The response is XML, which is
        // converted to an Envelope before the quote for this party size is picked.
        WebAheadService.getInstance().getWebAheadAvailabilityV2(getContext(), 0, mRestaurantDetail.getRestaurantNumber(), corporateId, new RetrofitCallBack<String>() {

            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // A response that arrives after the fragment has lost its activity skips all view
                // work. The progress dialog is still dismissed below.
                boolean isResponseValid = getActivity() != null;
                if (response.isSuccessful() && isResponseValid) {
                    Envelope envelope = CommonUtils.convertXMLToClass(response.body(), Envelope.class);
                    // When partySize is empty, the site config's default wait-time party size
                    // stands in. CommonUtils.getDefaultPartyCount turns that into the count used
                    // for the quote.
                    int partySizeCount = Integer.parseInt(CommonUtils.isEmptyTextOrNull(partySize) ?
                            String.valueOf(CommonUtils.getDefaultPartyCount(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).getDefaultWaitTimePartySize())) : partySize);
                    WAHeadQuote headQuote = CommonUtils.getWaHeadQuote(envelope, partySizeCount);
                    // The fresh quote times are copied into the live waitList. The promo check and
                    // later sharing then see current times, not the times from the first lookup.
                    waitList.getQuote().setExactTime(headQuote.getExactTime());
                    waitList.getQuote().setHighTime(headQuote.getHighTime());
                    waitList.getQuote().setLowTime(headQuote.getLowTime());
                    waitList.getQuote().setUnits(headQuote.getUnits());
                    SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(getActivity());
                    RestaurantDetail restaurantDetail = CommonUtils.getJWLRestaurant(getActivity());
                    boolean isWineAlertShow = WinePromoUtils.isWineWhileYouWaitEnable(siteConfigModel, restaurantDetail, waitList);
                    boolean isDismiss = PreferenceManager.WINE_PROMO_DISMISSED.getBooleanValue(getActivity());
                    String wineWhileYouWaitMessageText = WinePromoUtils.getWineWhileYouWaitMessage(siteConfigModel, restaurantDetail);
                    // The banner appears only if the promo is enabled for this site, restaurant
                    // and wait list, the user has not dismissed it before, and there is a
                    // non-empty message.
                    if (isWineAlertShow && !isDismiss && !TextUtils.isEmpty(wineWhileYouWaitMessageText)) {
                        slideDownBannerWithDelay(wineWhileYouWaitAlert, 250);
                        TalrinoAnalyticUtils.callTrackActionShowWWYW();
                        wineWhileYouWaitMessage.setText(wineWhileYouWaitMessageText);
                        wineWhileYouWaitMessage.setTag(null);
                        // The message is collapsed to two lines with a "show more" link, after its
                        // tag has been cleared.
                        TextViewUtil.makeTextViewResizable(wineWhileYouWaitMessage, 2, "show more", true);
                    } else {
                        wineWhileYouWaitAlert.setVisibility(View.GONE);
                    }

                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        });
    }

    private void setNoteAutoRemoveWaitlistText() {
        // The auto-remove flag is a nullable Boolean. Null is treated like false, and the note is
        // hidden.
        if (mRestaurantDetail != null && mRestaurantDetail.getWaitlistAutoRemoveEnabled() != null &&
                mRestaurantDetail.getWaitlistAutoRemoveEnabled()) {
            WaitList waitListData = CommonUtils.getWaitListData(getActivity());
            // Wait time defaults to 0 minutes when no stored quote or high time exists. Otherwise
            // the stored high end of the quote is used, so a quote of 10 to 20 passes 20.
            int expectedWaitTimeInMinute = 0;
            if (waitListData != null && waitListData.getQuote() != null && !CommonUtils.isEmptyTextOrNull(waitListData.getQuote().getHighTime())) {
                expectedWaitTimeInMinute = CommonUtils.stringToInteger(waitListData.getQuote().getHighTime());
            }
            CommonUtils.setNoteAutoRemoveWaitlistText(getActivity(), noteAutoRemoveWaitList, expectedWaitTimeInMinute, null);
        } else {
            noteAutoRemoveWaitList.setVisibility(View.GONE);
        }
    }

    private void setUserData() {
        GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity());
        if (guestInfo != null) {
            firstName = guestInfo.getFirstName();
            email = guestInfo.getEmail();
        }
    }

    private void setDataFromEditLocation() {
        // The edit-location flag is consumed here. It is handed on as the confirmation-screen flag
        // and then cleared, so the restaurant reload happens only on the first resume after the
        // edit.
        boolean isFromEditLocation = PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.getBooleanValue(getActivity());
        if (isFromEditLocation) {
            PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST_CONFIRMATION.setBooleanValue(getActivity(), true);
            PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.setBooleanValue(getActivity(), false);
            // The edited restaurant's id is held on the application object. The reload callback
            // then fetches its detail and continues to the wait-list lookup.
            mRestaurantId = OliveGardenApplication.getInstance().getEditLocationIdJoinWaitList();
            requestRestaurantDetails();
        } else {
            getWaitListDetails();
        }
    }

    private void requestRestaurantDetails() {
        try {
            // The progress dialog opened here is closed by restaurantDetailsCallBack on failure or
            // on unparseable detail. On success it stays open for the wait-list lookup.
            showLoadingProgressDialog(getActivity());
            LocationService.getInstance().getRestaurantDetails(getContext(), mRestaurantId, restaurantDetailsCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    @Override
    public void onClick(View view) {
        // One bundle carrying the current restaurant detail is built for every click. Only the
        // create-account and edit branches use it.
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);
        // Any click except the share icon leaves the home-navigation flag cleared.
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
        switch (view.getId()) {
            case R.id.waitlist_change_location_and_direction_link:
                openNativeGoogleMapDirection();
                break;
            case R.id.waitlist_change_location_and_direction_icon:
                openNativeGoogleMapDirection();
                break;
            case R.id.waitlist_create_account_link:
                bundle.putBoolean("keys.KEY_FROM_JOIN_WAIT_LIST_GUEST_FORM", true);
                CreateAccountFragment createAccountFragment = (CreateAccountFragment) instantiate(getContext(),
                        CreateAccountFragment.class.getName(), bundle);
                getTabFragmentManager().addFragmentInCurrentTab(createAccountFragment);
                break;
            case R.id.waitlist_cancel_and_return_to_home_button:
                String returnToHomeText = returnToHomeButton.getText().toString();
                // Return-home acts only while the button shows the text set in
                // setConfirmationLayout.
                if (getResources().getString(R.string.waitlist_return_home).equalsIgnoreCase(returnToHomeText)) {
                    gotoHomeScreen();
                }
                break;
            case R.id.waitlist_edit_update_button:
                String editCancelText = editCancelButton.getText().toString();
                if (getResources().getString(R.string.waitlist_edit_cancel).equalsIgnoreCase(editCancelText)) {
                    // With a live entry, the edit screen gets that entry in edit mode, and its
                    // guest count is set from partySize, or 2 when partySize is empty. Without an
                    // entry the user is sent to rejoin instead.
                    if (waitList != null) {
                        editCancelTrackAction();
                        bundle.putBoolean("keys.KEY_EDIT_MODE", true);
                        if (!CommonUtils.isEmptyTextOrNull(partySize)) {
                            waitList.setNumberOfGuest(Integer.parseInt(partySize));
                        } else {
                            waitList.setNumberOfGuest(2);
                        }
                        bundle.putSerializable("keys.KEY_WAITLIST_EDIT_DATA", waitList);
                        JoinWaitListFragment joinWaitListFragment = (JoinWaitListFragment) instantiate(getContext(),
                                JoinWaitListFragment.class.getName(), bundle);
                        getTabFragmentManager().addFragmentInCurrentTab(joinWaitListFragment);
                    } else {
                        gotoJoinWaitListFragment(true);
                    }
                }
                break;
            case R.id.close_alert_button:
                wineAlertHide();
                break;
            case R.id.header_share_icon:
                PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), true);
                sharedWaitList();
                break;
            default:
                break;
        }
    }

    /**
     * Records the return-home action, then clears the tab's back stack down to home. It does
     * nothing more when the fragment is detached or has no tab manager.
     */
    private void gotoHomeScreen() {
        returnHomeTrackAction();
        if (getActivity() != null && isAdded() && getTabFragmentManager() != null) {
            getTabFragmentManager().clearAllStackExceptHome();
        }
    }

    private void wineAlertHide() {
        slideUpBanner(wineWhileYouWaitAlert);
        // The dismissal is stored, so setWinePromoAlert stops showing the banner on later resumes.
        PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), true);
        TalrinoAnalyticUtils.callTrackActionHideWWYW();
    }

    /**
     * The share text is the added-party line with firstName and partySize, then the address and
     * the estimate line with the lowercased wait range and the stored join time, then a blank line
     * and the share link. Fields not filled yet appear as "null" or empty.
     */
    private void sharedWaitList() {
        String time = PreferenceManager.TIME_JOIN_WAITLIST.getStringValue(getActivity());
        String shareInfo = getString(R.string.waitlist_share_added_party, firstName, partySize);
        shareInfo = shareInfo.concat(address + ". " + getString(R.string.waitlist_share_estimated_time, getEstimatedText(waitList).toLowerCase(), time));
        shareInfo = shareInfo.concat("\n\n" + SHARE_WAIT_LIST_URL);
        setTextToShare(shareInfo);
    }

    private void setTextToShare(String shareText) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        // The chooser lets the user pick any app that accepts plain text. Its title is empty.
        startActivity(Intent.createChooser(share, ""));
    }

    /**
     * Turns the quote into display text. Low 10 and high 20 gives "10-20 minutes", and low and
     * high both 15 give "15 minutes". If either end is empty or "0", the result is "0 minutes".
     * With no wait list or no quote it returns an empty string.
     */
    private String getEstimatedText(WaitList waitList) {
        String quote = "";
        if (waitList != null && waitList.getQuote() != null) {
            String maxTime = waitList.getQuote().getHighTime();
            String minTime = waitList.getQuote().getLowTime();
            if (TextUtils.isEmpty(maxTime) || "0".equalsIgnoreCase(maxTime) || TextUtils.isEmpty(minTime) || "0".equalsIgnoreCase(minTime)) {
                quote = "0 minutes";
            } else {
                quote = (maxTime.equalsIgnoreCase(minTime)) ? minTime + " minutes" : waitList.getQuote().getLowTime() + "-" + waitList.getQuote().getHighTime() + " minutes";
            }

        }
        return quote;
    }

    private void getWaitListDetails() {
        // The lookup uses the restaurant stored when the user joined, not mRestaurantDetail. If
        // nothing is stored, or it cannot be parsed, no request is made and no progress dialog is
        // shown.
        String json = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity());
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), json);
        if (restaurantDetail != null) {
            showLoadingProgressDialog(getContext());
            try {
                CancelWebAHead cancelWebAHead = new CancelWebAHead();
                cancelWebAHead.setEmail(email);
                // The email and the saved visit id identify the party. The same-business-day
                // option asks for entries in any status, so completed or removed entries come back
                // too and can be handled below.
                cancelWebAHead.setIncludeAllStatusForSameBusinessDay(true);
                String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());
                String storeNumber = restaurantDetail.getRestaurantNumber() != null ? restaurantDetail.getRestaurantNumber() : "";
                String corporateId = !CommonUtils.isEmptyTextOrNull(restaurantDetail.getCorporationId()) ? restaurantDetail.getCorporationId() :
                        !CommonUtils.isEmptyTextOrNull(restaurantDetail.getLocationNumber()) ? restaurantDetail.getLocationNumber() :
                                "012";
                WebAheadService.getInstance().getWebAheadDetails(getContext(), cancelWebAHead, visitId, storeNumber, corporateId, getWebAHeadCallBack);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * Parses the wait-list lookup and chooses what happens next. A live entry shows the place in
     * line and requests a wine-promo quote. A completed entry pops this screen. Any other status,
     * an error body or a failed call goes to the auto-remove and rejoin handling.
     */
    private RetrofitCallBack<String> getWebAHeadCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
            // A response after the fragment has left its activity is dropped before any view or
            // preference work.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            JSONObject jsonObject = null;
            if (response.code() == 200) {
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    // When the plain parse fails, the same body is decrypted and parsed again. If
                    // that also fails, the handler returns at once, skipping the status handling
                    // and the dismissal below.
                    try {
                        // Body is not plain JSON; try decrypting it first
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        LOG.e(TAG, "Error: ", e1);
                        return;
                    }
                }
                // An "error" key means no usable entry was found, which is handled the same way as
                // a non-200 response.
                if (jsonObject.has("error")) {
                    checkAutoRemoveWaitListEnable();
                } else {
                    // Gson maps the whole JSON object onto WaitList, replacing any earlier entry.
                    // waitList must hold the entry before setWaitlistStatus and setWinePromoAlert
                    // run.
                    waitList = new Gson().fromJson(jsonObject.toString(), WaitList.class);
                    String waitListStatus = waitList.getStatus();
                    if (waitListStatus.equalsIgnoreCase("NotYetArrived") || waitListStatus.equalsIgnoreCase("Waiting")) {
                        setWaitlistStatus();
                        setWinePromoAlert();
                    } else if (waitListStatus.equalsIgnoreCase("Completed")) {
                        getTabFragmentManager().popFragmentInCurrentTab();
                    } else {
                        showAutoRemoveWaitListModal();
                    }
                }

            } else {
                checkAutoRemoveWaitListEnable();
            }
            dismissProgressDialog();
        }


        @Override
        public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            dismissProgressDialog();
            checkAutoRemoveWaitListEnable();
        }
    };


    private void openNativeGoogleMapDirection() {
        // Directions need both the restaurant and an activity. The prepared address string goes
        // into the intent together with the coordinates.
        if (mRestaurantDetail != null && getActivity() != null) {
            Intent intent = CommonUtils.getDirectionsIntent(getActivity(),
                    mRestaurantDetail.getLatitude(),
                    mRestaurantDetail.getLongitude(), address);
            getActivity().startActivity(intent);
        }
    }


    private void setPageAnalyticTrackState() {
        HashMap<String, Object> contextData = new HashMap<>();
        // Reads stored wait-list data rather than the live fields, because this runs at view
        // creation before any lookup returns. The local waitList and partySize shadow the fields
        // of the same names.
        WaitList waitList = CommonUtils.getWaitListData(getActivity());
        RestaurantDetail restaurantDetail = CommonUtils.getWaitListRestaurantDetail(getActivity());
        String partySize = PreferenceManager.PARTY_COUNT.getStringValue(getActivity());
        Date currentTime = new Date();

        // Locale.US keeps the digits and the AM/PM marker fixed. The two formats are joined as
        // month/day/year, then a pipe, then the 12-hour time.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a", Locale.US);
        if (waitList != null) {
            contextData.put("talrino.lh.waitlist.waitlistID", waitList.getVisitId());
            contextData.put("talrino.lh.waitlist.waitListStatus", waitList.getStatus());
            // The wait time is sent as the lowercased estimate text from getEstimatedText.
            contextData.put("talrino.lh.waitlist.waitListTime", getEstimatedText(waitList).toLowerCase());
        }
        if (restaurantDetail != null) {
            contextData.put("talrino.lh.orderConfirmation.restaurantid", restaurantDetail.getId());
        }
        contextData.put("talrino.lh.waitlist.waitListConfirm", "1");
        contextData.put("talrino.lh.waitlist.dateandtime", dateFormatter.format(currentTime) + "|" + timeFormatter.format(currentTime));
        contextData.put("talrino.lh.waitlist.NoOfGuest", partySize);
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "waitlist|waitlist confirmation", "waitlist", contextData);
    }

    private void editCancelTrackAction() {
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.lh.traffic.pagename", "waitlist|waitlist confirmation");
        contextData.put("talrino.lh.traffic.linkName", "Edit/Cancel");
        contextData.put("talrino.lh.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Edit/Cancel", contextData);
    }

    private void returnHomeTrackAction() {
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.lh.traffic.pagename", "waitlist|waitlist confirmation");
        contextData.put("talrino.lh.traffic.linkName", "Return Home");
        contextData.put("talrino.lh.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Return Home", contextData);
    }

    /**
     * Decides what happens when no live entry exists. If auto-remove is enabled for the stored
     * restaurant, the rejoin modal is shown. Otherwise the stored wait-list data is cleared and
     * the user returns home.
     */
    private void checkAutoRemoveWaitListEnable() {
        String restaurantJson = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity());
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), restaurantJson);
        if (CommonUtils.isWaitlistAutoRemoveEnabled(getContext(), restaurantDetail)) {
            showAutoRemoveWaitListModal();
        } else {
            checkNoRecordsData();
        }
    }

    private void showAutoRemoveWaitListModal() {
        String title = getString(R.string.auto_remove_waitlist_pop_up_title);
        String message = getString(R.string.auto_remove_waitlist_pop_up_message);
        String positiveText = getString(R.string.rejoin_wait_list);
        String negativeText = getString(R.string.cancel_text);
        final TalrinoDialog dialogs = new TalrinoDialog(getActivity());
        dialogs.createDialog(title, message, positiveText, negativeText);
        // The modal cannot be dismissed by back or by an outside tap, so one of its two buttons
        // has to be chosen.
        dialogs.setCancelAble(false);
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalrinoAnalyticUtils.trackActionRejoinWaitList("Return Home");
                dialogs.dismiss();
                // Rejoin opens the join screen with isFromRejoin set, which makes the next
                // onTabResumed clear the old wait-list data.
                gotoJoinWaitListFragment(true);
            }
        });
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalrinoAnalyticUtils.trackActionCancelRejoinWaitList("Return Home");
                dialogs.dismiss();
                // Declining the rejoin clears the stored wait-list data and returns home.
                checkNoRecordsData();
            }
        });
        TalrinoAnalyticUtils.trackActionAutoRemoveWaitListModal("Return Home");
        dialogs.show();
    }

    private void checkNoRecordsData() {
        // The stored wait-list data is cleared before leaving, so nothing points to the gone entry
        // afterwards.
        CommonUtils.resetWaitListData(getActivity());
        gotoHomeScreen();
    }

    private void gotoJoinWaitListFragment(boolean isFromRejoin) {
        // The flag is stored on this fragment and acted on by onTabResumed when the user comes
        // back to this tab. The same value is also passed to the join screen in its bundle.
        this.isFromRejoin = isFromRejoin;
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);
        bundle.putBoolean("keys.REJOIN_WAITLIST", isFromRejoin);
        JoinWaitListFragment f = (JoinWaitListFragment) instantiate(getContext(), JoinWaitListFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(f);
    }
}
