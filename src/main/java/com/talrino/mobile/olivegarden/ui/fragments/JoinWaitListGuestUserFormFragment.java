/*
 * Runs the screen where a guest enters name, phone and email to join a restaurant waitlist or to
 * edit an existing entry, alongside the restaurant's address, map, drive time and current wait
 * estimate. On each tab resume a restaurant-details request starts a chain: details response, then
 * the local availability and hours check in checkWaitListAvailability, then the remote
 * availability query whose XML result successWebAhead turns into a quote for the status views. The
 * join button validates the form, builds createWebHeadReq and guestInfo and sets joinWaitList, so
 * the same chain continues into creating an entry. In edit mode it instead continues into fetching
 * the current entry, then cancelling and recreating it or updating it in place. Results are kept
 * in preferences (visit id, guest info, restaurant) because the update, cancel and details calls
 * read them back from there.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AddressUser;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CancelWebAHead;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateWebHeadReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EClubModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Elements;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Rows;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadSearchModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitlistData;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitlistQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebAheadInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebAheadInfoRequest;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.ui.adapters.RestaurantAdapter;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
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

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own map-ready, click and switch listener, so setAllListeners and the
 * restaurant-details callback can pass this. The Retrofit callbacks below are fields because
 * several methods hand the same instance to different service calls.
 */
public class JoinWaitListGuestUserFormFragment extends OGBaseTabFragment implements OnMapReadyCallback, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "JoinWaitListGuestUserFormFragment";
    /**
     * Each of the four form fields has an input, an error text, a warning icon and an underline;
     * the validate methods show or hide the icon and error text and recolor the underline red or
     * black.
     */
    private EditText createFirstName;
    private TextView createFirstNameErrorMessage;
    private ImageView createFirstNameWarningIcon;
    private TextView createFirstNameWarningLine;
    private EditText createLastName;
    private TextView createLastNameErrorMessage;
    private ImageView createLastNameWarningIcon;
    private TextView createLastNameWarningLine;
    private EditText createMobilePhone;
    private TextView createMobilePhoneErrorMessage;
    private ImageView createMobilePhoneWarningIcon;
    private TextView createMobilePhoneWarningLine;
    private EditText createEmail;
    private TextView createEmailErrorMessage;
    private ImageView createEmailWarningIcon;
    private TextView createEmailWarningLine;
    private LinearLayout countdownStatusRelativeLayout;
    private RelativeLayout wineWhileYouWaitAlert;
    private ImageView wineWhileYouWaitClose;
    private LinearLayout lastStatusLinearLayout;
    private TextView numberOfPositionTextView;
    private TextView numberIndicatorTextView;
    private TextView restaurantNameTextView;
    private TextView restaurantDetailsTextView;
    private TextView restaurantDriveTimeTextView;
    private TextView wineWhileYouWaitMessage;
    private LinearLayout estimateTimeStatusLinearLayout;
    private TextView estimateTimeStatusTextView;
    private TextView estimateTimeTextView;
    private TextView estimateTimeInfoBottomText;
    private FrameLayout estimateWaitTimeLayout;
    private LinearLayout offersLayout;
    private TextView noteAutoRemoveWaitList;
    private TextView singleButton;
    private LinearLayout singleButtonLayout;
    private LinearLayout guestUserFormLayout;
    private LinearLayout buttonsLayout;
    private TextView restaurantDetailsPhoneTextView;
    private LinearLayout restaurantDriveTimeLinearLayout;
    private TextView locationLinkTextView;
    private ImageView locationIconImage;
    /**
     * Restaurant being joined; first read from the arguments, then replaced by every successful
     * restaurant-details response. The map, address mapping and request builders read it without a
     * null check, so they must run only after it is set.
     */
    private RestaurantDetail mRestaurantDetail;
    private SwitchCompat switchSendOGOffer;
    /**
     * Built by joinWaitListButtonEvent on a valid submit; the join and update callbacks persist it
     * and encrypt its email, so those callbacks rely on a submit having happened first.
     */
    private GuestInfo guestInfo;
    /**
     * Quote passed in by the previous screen; used only to override the displayed estimate text,
     * never to decide availability.
     */
    private WAHeadSearchModel waHeadSearchModelV2;
    /**
     * Request body for both the create and the update service calls; stays null until the form
     * first passes validation.
     */
    private CreateWebHeadReq createWebHeadReq;
    /**
     * Mirrors the offers switch; initialised from the layout's checked state and kept in step by
     * onCheckedChanged.
     */
    private boolean toggleOn = false;
    /**
     * True when the screen edits an existing entry; it switches the button label, the header, the
     * status layout (position instead of estimate) and the submit route.
     */
    private boolean editMode = false;
    private boolean waitListOpen = false;
    /**
     * Set from the remote status string; only "available" clears it and only the three unavailable
     * statuses set it, so any other status leaves the previous value in place.
     */
    private boolean waitListSuspended = false;
    /**
     * Marks that the running availability or details request was started by the join button, so
     * its callback goes on to create, update or cancel instead of only refreshing the display.
     * Every branch that consumes it sets it back to false.
     */
    private boolean joinWaitList = false;
    /**
     * Reset to 0 at each submit and incremented by every failing validator; errorMessage keeps the
     * text of the last failing field, which is reported alone when exactly one field failed.
     */
    private int errorCount = 0;
    private String errorMessage = "";
    /**
     * Copied from editMode at the moment the button is pressed; decides whether party size is read
     * from UPDATED_PARTY_COUNT or from PARTY_COUNT in every later step.
     */
    private boolean updateButtonClicked;
    private boolean isRejoin;
    /**
     * Entry being edited; comes from the arguments and is replaced by the details response. Its
     * place in the waiting list drives the countdown view in edit mode.
     */
    private WaitList waitList;
    /**
     * Both flags are reloaded from preferences by setDataFromEditLocation on every resume and
     * cleared once the edited restaurant's details arrive.
     */
    private boolean fromConfirmationPage;
    private boolean fromEditLocation;
    /**
     * Built fresh by each successWebAhead call; stays null until the first remote availability
     * answer, which makes setWaitlistStatus and getHighTime fall back to their empty branches.
     */
    private WAHeadSearchModel waHeadSearchModel;

    /**
     * Format for the sign-up timestamp: date, time with milliseconds, then the zone offset.
     */
    public static final String DATE_PATTERN =
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    /**
     * Handles the reply to updateWebAhead. On HTTP 200 it stores the new visit id, the restaurant
     * and the guest info, encrypts and stores the email, reports the change and leaves the screen;
     * other codes only close the progress dialog.
     */
    private RetrofitCallBack<String> updateWebAheadCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();

            if (HttpURLConnection.HTTP_OK == response.code()) {
                JSONObject respJsonObj = getJsonObjectFromResponse(JoinWaitListGuestUserFormFragment.class,
                        response);
                WaitList waitListModel = new Gson().fromJson(respJsonObj.toString(), WaitList.class);
                // Later update, cancel and details requests read the visit id back from this
                // preference, so it has to change whenever the server returns a new one.
                PreferenceManager.VISIT_ID.setStringValue(getContext(), waitListModel.getVisitId());
                PreferenceManager.WAITLIST_RESTAURANT_DETAIL.setStringValue(getContext(), CommonUtils.convertClassToJson(mRestaurantDetail));
                PreferenceManager.WAITLIST_GUEST_INFO.setStringValue(getContext(), CommonUtils.convertClassToJson(guestInfo));
                // These two flags are written only when the submit came from edit mode, which is
                // always the case for this callback's normal route.
                if (updateButtonClicked) {
                    PreferenceManager.FROM_GUEST_USER_EDIT_MODE.setBooleanValue(getActivity(), true);
                    PreferenceManager.WAITLIST_UPDATED.setBooleanValue(getActivity(), true);
                }

                // Encryption failure is only logged; the stored email keeps its previous value and
                // the success flow continues.
                SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
                try {
                    String encryptEmail = simpleCrypto.encrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", guestInfo.getEmail());
                    PreferenceManager.USER_EMAIL.setStringValue(getContext(), encryptEmail);
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }

                // Reports using the waitList field filled by the details response, not the model
                // parsed just above.
                updateSuccessTrackAction(waitList);
                getActivity().onBackPressed();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
        }
    };
    /**
     * Handles the create-entry reply. The body is parsed as JSON; if that fails it is decrypted
     * and parsed again, and only when both fail is the service-off dialog shown. A JSON body with
     * an "error" key counts as a failure even with status 200.
     */
    private RetrofitCallBack<String> joinWaitListCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();
            if (HttpURLConnection.HTTP_OK == response.code()) {
                JSONObject jsonResponse;
                try {
                    jsonResponse = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        // Second attempt for bodies that arrive encrypted; any exception here ends
                        // the callback after showing the dialog.
                        jsonResponse = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception ee) {
                        LOG.e(TAG, "Error: ", ee);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }
                }
                // The server reports business errors inside a 200 response, so the HTTP code alone
                // does not mean the entry was created.
                if (jsonResponse.has("error")) {
                    //error block
                    try {
                        ErrorModel errorModel = CommonUtils.convertJsonToClass(jsonResponse.toString(),ErrorModel.class);
                        // Shows the server's own message when the error model has a non-empty one,
                        // otherwise the generic service-off dialog.
                        if (errorModel != null && errorModel.getError() != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
                            CommonUtils.showServiceOffDialog(getActivity(), errorModel.getError().getMessage());
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }  catch (com.google.gson.JsonSyntaxException e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                } else {
                    //success block
                    successJoinWaitListCallback(jsonResponse.toString());
                }
                // Closes the dialog after either branch, including the success branch, which may
                // already have opened a new one for the info-record request.
                dismissProgressDialog();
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
     * Second half of a location change in edit mode: after the old entry is cancelled, a new entry
     * is created at the new restaurant with the same createWebHeadReq.
     */
    private RetrofitCallBack<String> cancelWebAheadCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();
            if (HttpURLConnection.HTTP_OK == response.code()) {
                JSONObject respJsonObj = getJsonObjectFromResponse(JoinWaitListGuestUserFormFragment.class,
                        response);
                // optString gives an empty string when "status" is missing, so a missing status is
                // treated like any non-success and nothing further happens.
                if (respJsonObj.optString("status").equals("SUCCESS")) {
                    createWebAheadJoinWaitList();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
        }
    };
    /**
     * Handles the current-entry lookup from getWaitListDetails. An "error" key or a non-200 code
     * is passed to checkErrorWaitList; otherwise the entry refreshes the status views and, if a
     * submit is in progress, decides between cancel-and-recreate and update.
     */
    private RetrofitCallBack<String> getWebAHeadCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (HttpURLConnection.HTTP_OK == response.code()) {

                JSONObject respJsonObj = getJsonObjectFromResponse(JoinWaitListGuestUserFormFragment.class,
                        response);

                // The error key is read from a string resource here, whereas the join callback
                // checks the literal "error".
                if (respJsonObj.has(getString(R.string.error))) {
                    try {
                        CommonUtils.checkErrorWaitList(CommonUtils.convertJsonToClass(respJsonObj
                                .toString(), ErrorModel.class), getActivity());
                        dismissProgressDialog();
                    }  catch (JsonSyntaxException e) {
                        dismissProgressDialog();
                        LOG.e(TAG, "Error: ", e);
                    }
                } else {
                    // Replaces the waitList field so setWaitlistStatus and
                    // updateSuccessTrackAction see the server's current position and visit id.
                    waitList = new Gson().fromJson(respJsonObj.toString(), WaitList.class);
                    setWaitlistStatus();

                    // When the location changed, cancel the guest's current entry before
                    // joining again, otherwise update it
                    if (editMode && joinWaitList) {
                        if (CommonUtils.checkLocationChanged(getActivity(), mRestaurantDetail)) {
                            cancelJoinWaitList();
                        } else {
                            updateWebAheadJoinWaitList();
                        }
                        // Cleared whichever branch ran, so a later details refresh does not repeat
                        // the submission.
                        joinWaitList = false;
                    } else {
                        // Not part of a submit: the request only refreshed the status display, so
                        // the dialog can close here.
                        dismissProgressDialog();
                    }
                }
            } else {
                try {
                    // Error bodies are parsed into ErrorModel when present; a parse or read
                    // failure is caught and only logged.
                    if (response.errorBody() != null) {
                        CommonUtils.checkErrorWaitList(CommonUtils.convertJsonToClass(response
                                .errorBody()
                                .string(), ErrorModel.class), getActivity());
                    }

                    dismissProgressDialog();
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };
    /**
     * Handles the remote availability query; a successful non-null body is XML and goes to
     * successWebAhead, anything else just closes the dialog.
     */
    private RetrofitCallBack<String> webAheadCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Stops early when the fragment has no activity, since the handlers below need a
            // context and string resources.
            if (getActivity() == null && !isAdded()) {
                return;
            }
            if (response.isSuccessful() && response.body() != null) {
                successWebAhead(response.body());
            } else {
                dismissProgressDialog();

            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (getActivity() == null && !isAdded()) {
                return;
            }
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };

    /**
     * Handles the restaurant-details response requested on each resume. It replaces
     * mRestaurantDetail, starts loading the map and, when the screen came back from a location
     * change, remaps the address views. It then continues to the availability check or hides the
     * wait-time block.
     */
    private RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()){
                mRestaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(),
                        response.body());
                // A body that cannot be converted ends the chain here with the service-off dialog.
                if (mRestaurantDetail == null) {
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                    return;
                }
                // Stops before touching the child fragment manager once the fragment is detached.
                if (!isAdded()) return;
                    // The map fragment lives in the inflated layout; onMapReady is called later
                    // and reads the restaurant coordinates set above.
                    SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                            .findFragmentById(R.id.waitlist_location_details);
                mapFragment.getMapAsync(JoinWaitListGuestUserFormFragment.this);
                // Both edit-location flags are cleared so the next resume requests the current
                // restaurant again instead of the edited location id.
                if (fromConfirmationPage || fromEditLocation) {
                    PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST_CONFIRMATION.setBooleanValue(getActivity(), false);
                    PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.setBooleanValue(getActivity(), false);
                    mappingRestaurantDetailsDataToView();
                    setNoteAutoRemoveWaitlistText();
                }
                // Restaurants that hide wait times skip the remote query entirely, so no quote is
                // built and the estimate block stays hidden.
                if (mRestaurantDetail.isDisplayWaitListTimeEnabled()) {
                    checkWaitListAvailability();
                } else {
                    estimateWaitTimeLayout.setVisibility(View.GONE);
                    dismissProgressDialog();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };

    /**
     * Binds every view, applies the input filters, content descriptions and listeners, reads the
     * arguments and pre-fills the form for signed-in users. No network call starts here; the first
     * one comes from onTabResumed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View mRootView = inflater.inflate(R.layout.fragment_join_wait_list, container, false);
        wineWhileYouWaitAlert = mRootView.findViewById(R.id.wine_while_you_wait_alert_layout);
        wineWhileYouWaitClose = mRootView.findViewById(R.id.close_alert_button);
        wineWhileYouWaitMessage = mRootView.findViewById(R.id.wine_while_you_wait_alert_message);
        wineWhileYouWaitClose = mRootView.findViewById(R.id.close_alert_button);
        estimateTimeStatusLinearLayout = mRootView.findViewById(R.id.waitlist_estimate_wait_time_info);
        estimateTimeStatusTextView = mRootView.findViewById(R.id.estimated_wait_time_info);
        estimateTimeTextView = mRootView.findViewById(R.id.estimated_wait_time);
        estimateTimeInfoBottomText = mRootView.findViewById(R.id.estimated_wait_time_info_bottom);
        estimateWaitTimeLayout = mRootView.findViewById(R.id.waitlist_status_info_layout);
        countdownStatusRelativeLayout = mRootView.findViewById(R.id.waitlist_countdown_status);
        numberOfPositionTextView = mRootView.findViewById(R.id.waitlist_number_position);
        numberIndicatorTextView = mRootView.findViewById(R.id.waitlist_number_indicator);
        lastStatusLinearLayout = mRootView.findViewById(R.id.waitlist_last_status);
        restaurantNameTextView = mRootView.findViewById(R.id.waitlist_location_details_name);
        restaurantDetailsTextView = mRootView.findViewById(R.id.waitlist_location_detail);
        restaurantDriveTimeLinearLayout = mRootView.findViewById(R.id.waitlist_drive_time_layout);
        restaurantDriveTimeTextView = mRootView.findViewById(R.id.waitlist_max_drive_time);
        restaurantDetailsPhoneTextView = mRootView.findViewById(R.id.waitlist_restaurant_details_phone_number);
        locationLinkTextView = mRootView.findViewById(R.id.waitlist_change_location_and_direction_link);
        locationIconImage = mRootView.findViewById(R.id.waitlist_change_location_and_direction_icon);

        guestUserFormLayout = (LinearLayout) mRootView.findViewById(R.id.waitlist_guest_user_layout);
        createFirstName = mRootView.findViewById(R.id.waitlist_create_acc_first_name);
        // Name fields get the shared input filter; phone and email are restricted only by the
        // phone watcher and the validators.
        CommonUtils.setEditTextInputFilter(createFirstName);
        createFirstNameWarningIcon = mRootView.findViewById(R.id.waitlist_create_acc_first_name_warning_icon);
        createFirstNameWarningLine = mRootView.findViewById(R.id.waitlist_create_acc_first_name_line);
        createFirstNameErrorMessage = mRootView.findViewById(R.id.waitlist_create_acc_first_name_error_message);
        createLastName = mRootView.findViewById(R.id.waitlist_create_acc_last_name);
        CommonUtils.setEditTextInputFilter(createLastName);
        createLastNameWarningIcon = mRootView.findViewById(R.id.waitlist_create_acc_last_name_warning_icon);
        createLastNameWarningLine = mRootView.findViewById(R.id.waitlist_create_acc_last_name_line);
        createLastNameErrorMessage = mRootView.findViewById(R.id.waitlist_create_acc_last_name_error_message);
        createMobilePhone = mRootView.findViewById(R.id.waitlist_create_acc_mobile_phone);
        createMobilePhoneWarningIcon = mRootView.findViewById(R.id.waitlist_create_acc_phone_warning_icon);
        createMobilePhoneWarningLine = mRootView.findViewById(R.id.waitlist_create_acc_phone_line);
        createMobilePhoneErrorMessage = mRootView.findViewById(R.id.waitlist_create_acc_phone_error_message);
        createEmail = mRootView.findViewById(R.id.waitlist_create_acc_email);
        createEmailWarningIcon = mRootView.findViewById(R.id.waitlist_create_acc_email_warning_icon);
        createEmailWarningLine = mRootView.findViewById(R.id.waitlist_create_acc_email_line);
        createEmailErrorMessage = mRootView.findViewById(R.id.waitlist_create_acc_email_error_message);
        switchSendOGOffer = mRootView.findViewById(R.id.waitlist_create_acc_send_offer);
        offersLayout = (LinearLayout) mRootView.findViewById(R.id.offers_layout);

        noteAutoRemoveWaitList = (TextView) mRootView.findViewById(R.id.note_auto_remove_waitlist);
        singleButtonLayout = (LinearLayout) mRootView.findViewById(R.id.waitlist_single_button_layout);
        singleButton = (TextView) mRootView.findViewById(R.id.waitlist_single_button);
        buttonsLayout = (LinearLayout) mRootView.findViewById(R.id.waitlist_buttons_layout);

        createFirstName.setContentDescription("First Name field");
        createLastName.setContentDescription("Last Name field");
        createMobilePhone.setContentDescription(getString(R.string.mobile_number_field));
        createEmail.setContentDescription("Email field");

        // Reads the switch's initial state from the layout so toggleOn matches it before the user
        // touches the switch.
        toggleOn = switchSendOGOffer.isChecked();
        CommonUtils.setSwitchTrackColor(toggleOn, switchSendOGOffer, getActivity());
        // Adjust-pan keeps the focused field visible by moving the window when the keyboard opens.
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must come after the views are bound, because it maps restaurant data into the address
        // and phone views.
        setArguments();
        setAllListeners();
        setPhoneNumberFormatting();
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "waitlist|enter guest information", "waitlist");

        // Signed-in users get name and email from their account; the offers block is made
        // INVISIBLE, so it keeps its space in the layout.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            offersLayout.setVisibility(View.INVISIBLE);
            prePopulateLoggedInData();
        }

        return mRootView;
    }

    /**
     * Shows the auto-remove note only when the restaurant's flag is exactly TRUE; a null or false
     * flag hides it. The note uses the quote's high time, which is 0 until a quote exists.
     */
    private void setNoteAutoRemoveWaitlistText() {
        // set text message for restaurant has auto remove waitlist enable
        if (mRestaurantDetail != null && Boolean.TRUE.equals(mRestaurantDetail.getWaitlistAutoRemoveEnabled())) {
            int hightTime = getHighTime();
            // Inside this branch the flag is already TRUE, so this always passes Boolean.TRUE.
            Boolean waitlistAutoRemoveEnabled = isRestAutoRemoveEnable();

            CommonUtils.setNoteAutoRemoveWaitlistText(getActivity(),
                    noteAutoRemoveWaitList,
                    hightTime
                    , waitlistAutoRemoveEnabled);
        } else {
            noteAutoRemoveWaitList.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the restaurant's flag as a nullable Boolean: null when the restaurant or the flag is
     * missing, otherwise its value.
     */
    private Boolean isRestAutoRemoveEnable() {
        if (mRestaurantDetail != null && mRestaurantDetail.getWaitlistAutoRemoveEnabled() != null) {
            return mRestaurantDetail.getWaitlistAutoRemoveEnabled();
        }
        return null;
    }

    /**
     * Numbers starting with "1" are formatted by CommonUtils.formatPhoneNumber; all other input
     * goes through the platform US formatter in the superclass.
     */
    private void setPhoneNumberFormatting() {
        createMobilePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US") {
            // Guards against re-entry: setText below fires afterTextChanged again, and without
            // this flag it would format its own output in a loop.
            private boolean mFormatting;
            // Number of characters being inserted; 0 means the change was a deletion.
            private int mAfter;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

                mAfter = after; // flag to detect backspace..

            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                String cellNumber = createMobilePhone.getText().toString();
                // Numbers starting with 1 are formatted here instead of by the US formatter
                if (cellNumber.startsWith("1")) {
                    // Make sure to ignore calls to afterTextChanged caused by the //
                    // work done below
                    if (!mFormatting) {
                        mFormatting = true;
                        // On deletion the text is not reformatted, so backspace can remove
                        // characters without the formatter putting them back.
                        if (mAfter != 0) // in case back space ain't clicked...
                        {
                            String cellphone = CommonUtils.formatPhoneNumber(String.valueOf(s));
                            createMobilePhone.setText(cellphone);
                            // setText moves the cursor to the start, so it is put back at the end;
                            // for example, after typing a sixth digit of a number starting with
                            // "1", the cursor sits after the new formatted text.
                            int curpos = createMobilePhone.getText().length();
                            createMobilePhone.setSelection(curpos, curpos);
                        }

                        mFormatting = false;
                    }
                } else {
                    super.afterTextChanged(s);
                }
            }

        });
    }

    /**
     * get data received from previous fragment.
     */
    private void setArguments() {
        // Reads the restaurant, the entry being edited, the edit and rejoin flags and the V2
        // quote; a missing boolean key reads as false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRestaurantDetail = (RestaurantDetail) bundle.getSerializable("keys.KEY_RESTAURANT_DETAIL");
            waitList = (WaitList) bundle.getSerializable("keys.KEY_WAITLIST_EDIT_DATA");
            editMode = (boolean) bundle.getBoolean("keys.KEY_EDIT_MODE");
            waHeadSearchModelV2 = (WAHeadSearchModel) bundle.getSerializable("waHeadSearchModelV2");
            isRejoin = bundle.getBoolean("keys.REJOIN_WAITLIST");

            // The address is mapped as soon as a restaurant arrives, before the details request
            // refreshes it.
            if (mRestaurantDetail != null) {
                mappingRestaurantDetailsDataToView();
            }
        }
    }

    /**
     * Opens the progress dialog that the details callback or a later step of the chain closes.
     */
    private void requestRestaurantDetails(String restaurantId) {
        try {
            showLoadingProgressDialog(getActivity());
            LocationService.getInstance().getRestaurantDetails(getContext(), restaurantId,
                    restaurantDetailsCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Three stages: app-level availability, then whether the restaurant's waitlist hours include
     * now in its own time zone, then the remote availability query. When joinWaitList is set, the
     * closed and unavailable branches show the dialog variant for a join attempt and clear the
     * flag.
     */
    private void checkWaitListAvailability() {
        try {
            if (CommonUtils.isAvailableToJoinWaitList(getActivity(), mRestaurantDetail.isEnableWebAheadForApp())) {
                // The calendar is built in the restaurant's time zone, so the open check and the
                // hours shown match local restaurant time rather than the device's.
                final Calendar calendar = DateUtils.instanceCalendarByTimeZone(
                        mRestaurantDetail);
                waitListOpen = CommonUtils.isWaitlistTime(mRestaurantDetail, calendar);

                if (waitListOpen) {

                    try {
                        // get webAheadId
                        String webAheadCorpId = "012";
                        // Corporation id takes precedence, then the location number, then the
                        // fixed default literal.
                        if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getCorporationId())) {
                            webAheadCorpId = mRestaurantDetail.getCorporationId();
                        } else if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getLocationNumber())) {
                            webAheadCorpId = mRestaurantDetail.getLocationNumber();
                        }
                        WebAheadService.getInstance().getWebAheadAvailabilityV2(getContext(), 0,
                                mRestaurantDetail.getRestaurantNumber(), webAheadCorpId,
                                webAheadCallBack);
                    } catch (Exception e) {
                        dismissProgressDialog();
                        LOG.e(TAG, "Error: ", e);
                    }
                } else {
                    // No remote request in this branch, so the dialog is closed before the
                    // closed-hours message.
                    dismissProgressDialog();
                    // Hours come back as "HH:mm:ss" strings and are shown as "h:mm a"; for example
                    // "17:30:00" displays as "5:30 PM". When either is empty the message without
                    // hours is used.
                    Map<String, String> openCloseTimeMap = CommonUtils.getOpenAndCloseHours("WL", calendar,
                            mRestaurantDetail);
                    String openTime = openCloseTimeMap.get("open");
                    String closeTime = openCloseTimeMap.get("close");
                    if (!TextUtils.isEmpty(openTime) && !TextUtils.isEmpty(closeTime)) {
                        if (joinWaitList) {
                            joinWaitList = false;
                            CommonUtils.showUnavailableJoinWaitListCurrentRestaurant(getActivity(),
                                    mRestaurantDetail.getName(), CommonUtils.uiTimeFormatter(openTime,
                                            "HH:mm:ss", "h:mm a", ""),
                                    CommonUtils.uiTimeFormatter(closeTime, "HH:mm:ss",
                                            "h:mm a", ""), true);
                        } else {
                            CommonUtils.showUnavailableJoinWaitListCurrentRestaurant(getActivity(),
                                    mRestaurantDetail.getName(), CommonUtils.uiTimeFormatter(openTime,
                                            "HH:mm:ss", "h:mm a", ""),
                                    CommonUtils.uiTimeFormatter(closeTime, "HH:mm:ss",
                                            "h:mm a", ""), false);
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
            } else {
                // Joining is not available in the app: a join press shows the unavailable dialog,
                // while a plain refresh only updates the status views.
                if (joinWaitList) {
                    CommonUtils.showUnavailableJoinWaitList(getActivity(), false);
                    dismissProgressDialog();
                    joinWaitList = false;
                } else {
                    setWaitlistStatus();
                    dismissProgressDialog();
                }
            }
        } catch (Exception e) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Parses the XML envelope, records the status in a new WAHeadSearchModel and, when available,
     * attaches the quote for the current party size. It then routes: create when a join is
     * pending, fetch the current entry in edit mode, otherwise just refresh the display. Status
     * strings are compared case-insensitively against string resources.
     */
    private void successWebAhead(String response) {
        Envelope envelope = CommonUtils.convertXMLToClass(response, Envelope.class);
        String webAheadStatus = CommonUtils.getWebAheadStatus(envelope);
        waHeadSearchModel = new WAHeadSearchModel();
        waHeadSearchModel.setStatus(webAheadStatus);

        if (webAheadStatus.equalsIgnoreCase(getString(R.string.available))) {
            waitListSuspended = false;
            // An empty party size preference gives 0; for example "4" gives 4 and the quote for a
            // party of four is picked from the envelope. A non-numeric value makes Integer.valueOf
            // throw.
            final String partySize = updateButtonClicked ? PreferenceManager.UPDATED_PARTY_COUNT
                    .getStringValue(getActivity()) : PreferenceManager.PARTY_COUNT.getStringValue(getActivity());
            int partySizeInt = !CommonUtils.isEmptyTextOrNull(partySize) ? Integer.valueOf(partySize) : 0;
            WAHeadQuote waHeadQuote = CommonUtils.getWaHeadQuote(envelope, partySizeInt);
            waHeadSearchModel.setmWaHeadQuote(waHeadQuote);
            setNoteAutoRemoveWaitlistText();

            //set up WWYW alert
            setWinePromoAlert();

        } else if (webAheadStatus.equalsIgnoreCase(getString(R.string.notaccepting)) ||
                webAheadStatus.equalsIgnoreCase(getString(R.string.disabled)) ||
                webAheadStatus.equalsIgnoreCase
                        (getString(R.string.not_available))) {
            waitListSuspended = true;
        }
        // A suspended waitlist never creates or updates; it shows the unavailable dialog, in its
        // join-attempt form when the button started this.
        if (!waitListSuspended) {
            if (joinWaitList) {
                createWebAheadJoinWaitList();
                // Cleared after the create call is queued, so a later availability refresh does
                // not create a second entry.
                joinWaitList = false;
            } else if (editMode) {
                getWaitListDetails();
            } else {
                setWaitlistStatus();
            }
        } else {
            if (joinWaitList) {
                CommonUtils.showUnavailableJoinWaitList(getActivity(), true);
            } else {
                CommonUtils.showUnavailableJoinWaitList(getActivity(), false);
            }
        }
        dismissProgressDialog();
    }

    /**
     * Sends the prepared createWebHeadReq against the stored visit id; the reply goes to
     * updateWebAheadCallback.
     */
    private void updateWebAheadJoinWaitList() {
        String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());
        try {
            showLoadingProgressDialog(getActivity());
            WebAheadService.getInstance().updateWebAhead(getContext(), createWebHeadReq, visitId,null,null,
                    updateWebAheadCallback);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Builds the origin as "latitude,longitude" from the device's last known location and asks the
     * distance service for the drive time. Without a location no request is made and the
     * drive-time row keeps its current visibility.
     */
    public void getDistanceMatrix(String destination) {
        Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (currentLocation != null) {
            try {
                LocationService.getInstance().getDistanceMatrix(getContext(), String.valueOf(
                        currentLocation.getLatitude()) + "," + String.valueOf(currentLocation.getLongitude())
                        , destination, CommonUtils.getGoogleApiKey(getActivity()), new RetrofitCallBack<DistanceMatrix>() {
                    @Override
                    public void onResponse(Call<DistanceMatrix> call, Response<DistanceMatrix> response) {
                        if (response.isSuccessful()) {
                            DistanceMatrix driveTime = response.body();
                            try {
                                // Only the first element of the first row is used; a null body or
                                // empty lists throw and are caught below, which hides the row.
                                if ((((Rows) driveTime.getRows().get(0)).getElements().get(0))
                                        != null) {
                                    restaurantDriveTimeLinearLayout.setVisibility(View.VISIBLE);
                                    restaurantDriveTimeTextView.setText(((Elements) ((Rows) driveTime.getRows().get(0)).getElements().get(0)).getDuration().getText());
                                } else {
                                    restaurantDriveTimeLinearLayout.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception e) {
                                restaurantDriveTimeLinearLayout.setVisibility(View.INVISIBLE);
                                LOG.e(TAG, "Error: ", e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                        restaurantDriveTimeLinearLayout.setVisibility(View.INVISIBLE);
                    }
                });
            } catch (BaseException e) {
                restaurantDriveTimeLinearLayout.setVisibility(View.INVISIBLE);
                LOG.e(TAG, "Error: ", e);
            }
        }
    }


    /**
     * Formats the address as two lines (street, then "city, state zip") and the phone number, then
     * starts the drive-time lookup using the restaurant's coordinates as destination.
     */
    private void mappingRestaurantDetailsDataToView() {
        String zipCodeFormatted = CommonUtils.displayFormattedZipCode(mRestaurantDetail.getAddress().getZipCode());
        String formattedAddress = mRestaurantDetail.getAddress().getLineOne() + System.getProperty("line.separator") + mRestaurantDetail.getAddress().getCity() + ", " + mRestaurantDetail.getAddress().getState() + " " + zipCodeFormatted;

        String restaurantName = mRestaurantDetail.getName();
        //set restaurant name and address
        restaurantNameTextView.setText(restaurantName);
        restaurantDetailsTextView.setText(formattedAddress);
        //set phone number
        restaurantDetailsPhoneTextView.setText(CommonUtils.formatPhoneNumber(mRestaurantDetail.getPhoneNumber()));

        getDistanceMatrix(mRestaurantDetail.getLatitude() + "," + mRestaurantDetail.getLongitude());

    }

    private void setAllListeners() {
        locationLinkTextView.setOnClickListener(this);
        locationIconImage.setOnClickListener(this);
        singleButton.setOnClickListener(this);
        wineWhileYouWaitClose.setOnClickListener(this);
        switchSendOGOffer.setOnCheckedChangeListener(this);
        // ACTION_DIAL opens the dialer with the number filled in without placing the call; the tel
        // prefix comes from a string resource.
        restaurantDetailsPhoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRestaurantDetail != null && !TextUtils.isEmpty(mRestaurantDetail.getPhoneNumber())) {
                    TalrinoAnalyticUtils.callTrackActionWaitListCall("waitlist|enter guest information");
                    Uri number = Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + mRestaurantDetail.getPhoneNumber());
                    Intent intentCallRest = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(intentCallRest);

                }
            }
        });
    }

    /**
     * Always shows the form with a single button; the button reads "update" in edit mode and
     * "join" otherwise.
     */
    private void setGuestUserFormLayout() {
        guestUserFormLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.GONE);
        singleButtonLayout.setVisibility(View.VISIBLE);
        locationLinkTextView.setText(getResources().getString(R.string.waitlist_change_location));

        if (editMode) {
            singleButton.setText(getResources().getString(R.string.waitlist_update));
        } else {
            singleButton.setText(getResources().getString(R.string.waitlist_join_text));
        }
    }

    /**
     * Fills the wait block only when a quote exists. Edit mode shows the place in line (1 switches
     * to the last-in-line view, any other number shows the countdown with its suffix); otherwise
     * it shows the estimated wait, possibly overridden by the V2 quote. With no quote, a failed
     * entry status shows the unavailable dialog.
     */
    private void setWaitlistStatus() {
        if (waHeadSearchModel != null && waHeadSearchModel.getmWaHeadQuote() != null) {
            String waitListTime = CommonUtils.getWaitListTimeStatus(waHeadSearchModel, getActivity());

            //set wait time status as countdown or message and set bottom info for wait time message
            if (editMode) {
                //set visibility
                estimateTimeStatusLinearLayout.setVisibility(View.GONE);

                if (waitList!= null){
                    int positionInWaitingList = waitList.getPlaceInWaitingList();

                    //if position number is equal to 1, then show last people on the waitlist
                    // message
                    if (positionInWaitingList == 1) {
                        countdownStatusRelativeLayout.setVisibility(View.GONE);
                        lastStatusLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        //show counting down position
                        lastStatusLinearLayout.setVisibility(View.GONE);
                        countdownStatusRelativeLayout.setVisibility(View.VISIBLE);
                        numberOfPositionTextView.setText(String.valueOf(positionInWaitingList));
                        numberIndicatorTextView.setText(CommonUtils.getSuffixNumber(positionInWaitingList));
                    }
                }

            } else {
                countdownStatusRelativeLayout.setVisibility(View.GONE);
                estimateTimeStatusLinearLayout.setVisibility(View.VISIBLE);
                // The V1 text is set first, then setEstimateTimeTextV2 may replace it; the no-wait
                // check below still compares the V1 text.
                estimateTimeTextView.setText(waitListTime);

                //set WaitListTime from API V2
                setEstimateTimeTextV2();
                if (waitListTime.equalsIgnoreCase(getString(R.string.waitlist_no_wait))) {
                    estimateTimeInfoBottomText.setText(getString(R.string.waitlist_no_wait_info_bottom));
                    estimateTimeTextView.setText(getString(R.string.waitlist_no_wait_full));
                } else {
                    estimateTimeInfoBottomText.setText(getString(R.string.estimated_wait_time_message_greather_zero));
                }
            }

            // Party size for the header line follows the same preference choice as the submit.
            final String partySize = updateButtonClicked ?
                    PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity()) :
                    PreferenceManager.PARTY_COUNT.getStringValue(getActivity());

            estimateTimeStatusTextView.setText(getResources().getString(R.string
                    .waitlist_estimated_time_party, partySize));

            //set visibility
            estimateWaitTimeLayout.setVisibility(View.VISIBLE);

        } else {
            //display error message when waHeadSearchModel is null
            if (waitList != null && !CommonUtils.isEmptyTextOrNull(waitList.getStatus()) && !"SUCCESS".equalsIgnoreCase(waitList.getStatus())) {
                // Only a non-empty status other than "SUCCESS" counts as a failure here; a null
                // waitList or an empty status shows nothing.
                CommonUtils.showUnavailableJoinWaitList(getActivity(), true);
            }
        }
        setNoteAutoRemoveWaitlistText();

    }

    /**
     * Replaces the estimate text only when the V2 quote gives a non-empty time.
     */
    private void setEstimateTimeTextV2() {
        if (waHeadSearchModelV2 != null && waHeadSearchModelV2.getmWaHeadQuote() != null) {
            String waitListTime = CommonUtils.getWaitListTimeStatus(waHeadSearchModelV2, getActivity());
            if (!CommonUtils.isEmptyTextOrNull(waitListTime)) {
                estimateTimeTextView.setText(waitListTime);
            }
        }
    }

    /**
     * Adds one marker rendered from the map icon layout at the restaurant and zooms to level 10
     * around it. Any exception, such as a missing restaurant, is only logged and leaves the map
     * without a marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            googleMap.getUiSettings().setScrollGesturesEnabled(true);

            //set up camera position
            LatLng latLng = new LatLng(mRestaurantDetail.getLatitude(), mRestaurantDetail.getLongitude());
            googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable
                            .icon_pinned_map))));

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * After a login started from this form, the flag is cleared and the screen steps back instead
     * of refreshing. Otherwise it sets the header for edit or join, pre-fills saved guest data in
     * edit or rejoin mode, hides the footer and starts the restaurant-details request.
     */
    @Override
    public void onTabResumed(){
        super.onTabResumed();
        if (PreferenceManager.AFTER_LOGIN_GUEST_FORM_JOIN_WAIT_LIST.getBooleanValue(getActivity())) {
            //display previous fragment from back button when the user logs in from guest user form fragment
            PreferenceManager.AFTER_LOGIN_GUEST_FORM_JOIN_WAIT_LIST.setBooleanValue(getActivity(), false);
            getActivity().onBackPressed();
        } else {
            if (editMode) {
                setHeaderContent(true, getResources().getString(R.string.waitlist_edit_waitlist),
                        true, false);
                prePopulateDataGuestUser();
                setTextLayout(false, "", 0, null);
            } else {
                setHeaderContent(true, getResources().getString(R.string.join_wait_list_button_text),
                        true, false);
                setHeaderLoginOption();
                if(isRejoin) {
                    prePopulateDataGuestUser();
                }
            }
            hideFooterMenu();
            // This starts the network chain on every resume, so wait status is refreshed each time
            // the tab returns.
            setDataFromEditLocation();
            setGuestUserFormLayout();
        }

        // check the restaurant auto remove suspended
        setNoteAutoRemoveWaitlistText();
    }

    /**
     * Shows the promo banner after 250 ms only when the promo is enabled for this restaurant and
     * wait, has not been dismissed, and has a non-empty message. The message is collapsed to two
     * lines with a "show more" link.
     */
    private void setWinePromoAlert() {
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(getActivity());
        // The enable check receives a WaitList holding only the quote's high time, since no real
        // entry exists yet.
        WaitList waitList = getWaitListHighTime();
        boolean enableWineWhileYouWait = WinePromoUtils.isWineWhileYouWaitEnable(siteConfigModel,mRestaurantDetail,waitList);
        boolean hasDismissWineAlert= PreferenceManager.WINE_PROMO_DISMISSED.getBooleanValue(getActivity());
        String wineAlertMessage = WinePromoUtils.getWineWhileYouWaitMessage(siteConfigModel,mRestaurantDetail);
        if (enableWineWhileYouWait && !hasDismissWineAlert && !TextUtils.isEmpty(wineAlertMessage)) {
            slideDownBannerWithDelay(wineWhileYouWaitAlert, 250L);
            TalrinoAnalyticUtils.callTrackActionShowWWYW();
            wineWhileYouWaitMessage.setText(wineAlertMessage);
            wineWhileYouWaitMessage.setTag(null);
            TextViewUtil.makeTextViewResizable(wineWhileYouWaitMessage, 2, "show more", true);
        } else {
            wineWhileYouWaitAlert.setVisibility(View.GONE);
        }
    }

    private WaitList getWaitListHighTime() {
        WaitList waitList = new WaitList();
        WaitlistQuote waitlistQuote = new WaitlistQuote();
        waitlistQuote.setHighTime(String.valueOf(getHighTime()));
        waitList.setQuote(waitlistQuote);
        return waitList;
    }

    /**
     * Parses the quote's high time; for example "25" gives 25, and a missing model, quote or value
     * gives 0. A non-numeric string makes Integer.valueOf throw.
     */
    private int getHighTime() {
        return (waHeadSearchModel != null) && (waHeadSearchModel.getmWaHeadQuote() != null) &&
                (!CommonUtils.isEmptyTextOrNull
                        (waHeadSearchModel.getmWaHeadQuote().getHighTime())) ? Integer.valueOf(
                waHeadSearchModel.getmWaHeadQuote().getHighTime()) : 0;
    }

    /**
     * Prepopulates the form with the guest information saved from the last waitlist join.
     */
    private void prePopulateDataGuestUser() {
        // The offers switch is restored from the preference saved at the last submit, and its
        // track color is updated to match.
        boolean guestSendOfferSharedPref = PreferenceManager.WAIT_LIST_USER_SEND_OFFER.getBooleanValue(getActivity());
        GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity());
        String phoneNumber;
        String phoneNumberClean;

        if (guestInfo != null) {
            createFirstName.setText(guestInfo.getFirstName());
            createLastName.setText(guestInfo.getLastName());
            createEmail.setText(guestInfo.getEmail());
            phoneNumber = guestInfo.getPhone();
            phoneNumberClean = CommonUtils.extractNumberFromString(phoneNumber);
            // The phone passes through extractNumberFromString before being set; setting the text
            // also runs the formatting watcher on it.
            createMobilePhone.setText(phoneNumberClean);
            switchSendOGOffer.setChecked(guestSendOfferSharedPref);
            CommonUtils.setSwitchTrackColor(guestSendOfferSharedPref, switchSendOGOffer, getActivity());
        }
    }

    /**
     * Fills name and email from the signed-in account and makes those fields non-focusable and
     * grey so they cannot be edited. The phone stays editable and is filled only when a default
     * phone number exists.
     */
    private void prePopulateLoggedInData() {
        String loggedInFirstName = CommonUtils.getUserFirstName(getActivity());
        String loggedInLastName = CommonUtils.getUserLastName(getActivity());
        String loggedInEmail = CommonUtils.getUserEmail(getActivity());
        String phoneNumber;
        String phoneNumberClean;
        PhoneModel defaultPhoneModel;

        createFirstName.setText(loggedInFirstName);
        createLastName.setText(loggedInLastName);
        createEmail.setText(loggedInEmail);
        createFirstName.setFocusable(false);
        createLastName.setFocusable(false);
        createEmail.setFocusable(false);
        createFirstName.setTextColor(getResources().getColor(R.color.disable_text_view_color));
        createLastName.setTextColor(getResources().getColor(R.color.disable_text_view_color));
        createEmail.setTextColor(getResources().getColor(R.color.disable_text_view_color));

        defaultPhoneModel = getDefaultPhoneNumber();
        if (defaultPhoneModel != null && defaultPhoneModel.getPhoneNumber() != null) {
            phoneNumber = CommonUtils.formatPhoneNumber(defaultPhoneModel.getPhoneNumber());

            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneNumberClean = CommonUtils.extractNumberFromString(phoneNumber);
                createMobilePhone.setText(phoneNumberClean);
            }
        }
    }

    /**
     * Adds a header login action only for guests; it opens the login screen with flags telling it
     * the request came from this form.
     */
    private void setHeaderLoginOption() {
        if (!PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            setTextLayout(true, getResources().getString(R.string.log_in_btn), 0,
                new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("keys.KEY_FROM_JOIN_WAIT_LIST", true);
                    bundle.putBoolean("keys.KEY_FROM_JOIN_WAIT_LIST_GUEST_FORM", true);
                    getTabFragmentManager().addFragmentInCurrentTab((LoginFragment)Fragment.instantiate(
                        getActivity(),
                        LoginFragment.class.getName(), bundle));
                }
            });
        }
    }

    /**
     * When returning from a location change, the edited location id is requested and a flag for
     * this form is set; otherwise the current restaurant is refreshed by id. Without a restaurant
     * id no request is made and no availability check runs.
     */
    private void setDataFromEditLocation() {
        fromEditLocation = PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.getBooleanValue(getActivity());
        fromConfirmationPage = PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST_CONFIRMATION.getBooleanValue(getActivity());
        if (fromEditLocation || fromConfirmationPage) {
            //Hitting location service
            PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST_GUEST_FORM.setBooleanValue(getActivity(), true);
            requestRestaurantDetails(OliveGardenApplication.getInstance().getEditLocationIdJoinWaitList());
        } else {
            if ((mRestaurantDetail != null) && mRestaurantDetail.getId() != null) {
                requestRestaurantDetails(mRestaurantDetail.getId());
            }
        }

    }
    @Override
    public void onClick(View view) {
        // The bundle is built for every click, though only the two change-location cases use it.
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);

        switch (view.getId()) {
        case R.id.waitlist_change_location_and_direction_link:
            changeLocationTrackAction();
            editJoinWaitListFindLocation(bundle);
            break;
        case R.id.waitlist_change_location_and_direction_icon:
            changeLocationTrackAction();
            editJoinWaitListFindLocation(bundle);
            break;
        case R.id.waitlist_single_button:
            // Captures the mode at press time so every later step reads the matching party-count
            // preference.
            updateButtonClicked = editMode;
            joinTrackAction();
            joinWaitListButtonEvent();
            break;
        case R.id.close_alert_button:
            wineAlertHide();
            break;

        default:
            break;
        }
    }

    /**
     * The dismissal is stored so the banner stays hidden until a successful join resets the
     * preference.
     */
    private void wineAlertHide() {
        slideUpBanner(wineWhileYouWaitAlert);
        PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), true);
        TalrinoAnalyticUtils.callTrackActionHideWWYW();
    }

    /**
     * Always opens the location finder in edit mode, passing the current restaurant and its name
     * for pre-filling.
     */
    private void editJoinWaitListFindLocation(Bundle bundle) {
        bundle.putBoolean("keys.KEY_EDIT_MODE", true);

        if (mRestaurantDetail != null) {
            bundle.putString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME", mRestaurantDetail.getName());
        }

        JoinWaitListFindLocationFragment fragment = (JoinWaitListFindLocationFragment)instantiate
            (getContext(), JoinWaitListFindLocationFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.waitlist_create_acc_send_offer) {
            toggleOn = isChecked;
            CommonUtils.setSwitchTrackColor(toggleOn, switchSendOGOffer, getActivity());
        }
    }


    /**
     * Runs all four validators before combining their results, so every bad field shows its error
     * in one pass. With a restaurant and valid data it builds the request, saves the offers
     * choice, sets joinWaitList and continues either to the availability check (new entry) or to
     * the current-entry lookup (edit).
     */
    private void joinWaitListButtonEvent() {
        errorCount = 0;
        String firstNameEntered = createFirstName.getText().toString();
        String lastNameEntered = createLastName.getText().toString();
        String mobilePhoneEntered = createMobilePhone.getText().toString();
        // Email is lowercased before validation and before it goes into the request.
        String emailEntered = String.valueOf(createEmail.getText()).toLowerCase();

        //check data entered and if there is an error display user to fix it
        boolean firstNameValid = validateFirstName(firstNameEntered);
        boolean lastNameValid = validateLastName(lastNameEntered);
        boolean mobilePhoneValid = validatePhoneNumber(mobilePhoneEntered);
        boolean emailValid = validateEmail(emailEntered);

        if (errorCount != 0 ) {
            // One error reports that field's message; two or more report a single generic label,
            // for example a missing first name plus a bad email.
            String inlineErrorMsg = (errorCount == 1) ? errorMessage : "form validation error";
            TalrinoAnalyticUtils.setInlineErrorAnalytic(inlineErrorMsg);
        }

        if ((mRestaurantDetail != null) && firstNameValid && lastNameValid && mobilePhoneValid && emailValid) {
            createWebHeadReq = new CreateWebHeadReq();
            createWebHeadReq.setLocationId(mRestaurantDetail.getLocationNumber());
            createWebHeadReq.setRestaurantNumber(mRestaurantDetail.getRestaurantNumber());
            guestInfo = new GuestInfo();
            guestInfo.setEmail(emailEntered);
            guestInfo.setFirstName(firstNameEntered);
            guestInfo.setLastName(lastNameEntered);
            final String partySize = updateButtonClicked ?
                    PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity()) : PreferenceManager.PARTY_COUNT.getStringValue(getActivity());
            // An empty party size leaves the guest count at its default; a non-numeric value makes
            // parseInt throw.
            if (!TextUtils.isEmpty(partySize)) {
                guestInfo.setNumberOfGuest(Integer.parseInt(partySize));
            }
            guestInfo.setPhone(mobilePhoneEntered);
            createWebHeadReq.setGuestInfo(guestInfo);
            // The sign-up check runs on its own callbacks and does not hold up the join.
            if (toggleOn) {
                PreferenceManager.WAIT_LIST_USER_SEND_OFFER.setBooleanValue(getActivity(), true);
                try {
                    verifyEClub(emailEntered);
                } catch (BaseException e) {
                    LOG.e(TAG, "Error: ", e);
                }
            } else {
                PreferenceManager.WAIT_LIST_USER_SEND_OFFER.setBooleanValue(getActivity(), false);
            }
            // Set before the requests start, because their callbacks read it to know a submission
            // is pending.
            joinWaitList = true;
            showLoadingProgressDialog(getActivity());
            if (mRestaurantDetail != null && !editMode) {
                checkWaitListAvailability();
            } else {
                //Fire join dialog analytics here
                updateTrackAction();
                getWaitListDetails();
            }
        }
    }

    /**
     * Guest User Info scenario
     */
    public void createWebAheadJoinWaitList() {
        showLoadingProgressDialog(getActivity());
        //hitting service
        try {
            WebAheadService.getInstance().createWebAhead(getContext(), createWebHeadReq, joinWaitListCallback);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Stores the raw response, the on-waitlist flag, the visit id, the restaurant, the join time
     * in the restaurant's time zone, the join date in device milliseconds and the guest info. It
     * then either records the entry's info first or goes straight to the confirmation screen.
     */
    private void successJoinWaitListCallback(String response) {
        final Calendar calendar = DateUtils.instanceCalendarByTimeZone(
                mRestaurantDetail);
        final String waitListTime = DateUtils.convert24Hours12HoursFormat(calendar.get(Calendar.HOUR_OF_DAY), calendar
                .get(Calendar.MINUTE));
        Calendar dateCalendar = Calendar.getInstance();
        WaitList waitList = new Gson().fromJson(response, WaitList.class);
        setNoteAutoRemoveWaitlistText();

        PreferenceManager.WAITLIST.setStringValue(getContext(), response);
        PreferenceManager.ON_WAIT_LIST.setBooleanValue(getContext(), true);
        PreferenceManager.VISIT_ID.setStringValue(getContext(), waitList.getVisitId());
        PreferenceManager.WAITLIST_RESTAURANT_DETAIL.setStringValue(getContext(), CommonUtils.convertClassToJson(mRestaurantDetail));
        PreferenceManager.TIME_JOIN_WAITLIST.setStringValue(getContext(), waitListTime);
        PreferenceManager.DATE_JOIN_WAITLIST.setLongValue(getContext(), dateCalendar.getTimeInMillis());
        PreferenceManager.WAITLIST_GUEST_INFO.setStringValue(getContext(), CommonUtils.convertClassToJson(guestInfo));

        SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
        try {
            String encryptEmail = simpleCrypto.encrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", guestInfo.getEmail());
            PreferenceManager.USER_EMAIL.setStringValue(getContext(), encryptEmail);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }

        // When auto-remove is enabled an info record is sent first; the confirmation screen
        // follows either way.
        if (CommonUtils.isWaitlistAutoRemoveEnabled(getContext())) {
            getWebAheadInfo(waitList);
        } else {
            successJoinWaitListEvent();
        }
    }

    /**
     * Navigation to confirmation happens on response, on failure and on a synchronous exception
     * alike, so the record never blocks the guest.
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
     * The quote's exact, high and low times must be numeric strings, since Integer.valueOf throws
     * otherwise. The corporation id here comes only from the location number with the fixed
     * default, and the profile id is left empty for a guest.
     */
    private WebAheadInfoRequest getWebAheadInfoRequest(WaitList waitList) {
        WebAheadInfoRequest webAheadInfoRequest = new WebAheadInfoRequest();
        WebAheadInfo webAheadInfo = new WebAheadInfo();
        webAheadInfo.setVisitId(waitList.getVisitId());
        webAheadInfo.setRestaurantId(mRestaurantDetail.getId());
        String locationId = CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getLocationNumber()) ?
                "012" : mRestaurantDetail.getLocationNumber();
        webAheadInfo.setCorporationId(locationId);
        webAheadInfo.setPhone(guestInfo.getPhone());
        webAheadInfo.setRestaurantNumber(mRestaurantDetail.getRestaurantNumber());
        webAheadInfo.setProfileId("");
        webAheadInfo.setPositionInWailtList(waitList.getPlaceInWaitingList());
        webAheadInfo.setStatus(waitList.getStatus());

        WaitlistData webAheadInfoData = new WaitlistData();
        webAheadInfoData.setExactWaitTime(Integer.valueOf(waitList.getQuote().getExactTime()));
        webAheadInfoData.setFirstName(guestInfo.getFirstName());
        webAheadInfoData.setLastName(guestInfo.getLastName());
        webAheadInfoData.setLocale(CommonUtils.getCurrentLocale(getActivity()).getCountry());
        webAheadInfoData.setHighQuote(Integer.valueOf(waitList.getQuote().getHighTime()));
        webAheadInfoData.setLowQuote(Integer.valueOf(waitList.getQuote().getLowTime()));
        webAheadInfoData.setPartySize(String.valueOf(guestInfo.getNumberOfGuest()));
        webAheadInfoData.setSiteId("longHornMobileSite");

        webAheadInfo.setWaitlistData(webAheadInfoData);

        webAheadInfoRequest.setWebAheadInfo(webAheadInfo);

        return webAheadInfoRequest;
    }

    private void successJoinWaitListEvent() {
        trackEndPurchaseJoinWaitList();
        navigateToJoinWaitListConfirmation();
    }

    /**
     * Sets the navigation and transaction-type preferences and resets the promo dismissal so the
     * banner can appear for the next wait.
     */
    private void navigateToJoinWaitListConfirmation() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), true);
        PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.setStringValue(getActivity(), "keys.TRANSACTION_WAIT_LIST");
        PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(),false);
        getTabFragmentManager().addFragmentInCurrentTab((JoinWaitListConfirmationFragment)instantiate(
            getActivity(), JoinWaitListConfirmationFragment.class.getName(), bundle));

    }

    /**
     * Empty input gets the empty-number message; otherwise the whole text must match
     * Constants.PHONE_PATTERN, or the invalid-number message is shown.
     */
    private boolean validatePhoneNumber(String mobilePhoneEntered) {

        if (CommonUtils.isEmptyTextOrNull(mobilePhoneEntered)) {
            errorCount++;
            createMobilePhoneWarningLine.setBackgroundColor(getResources().getColor(R.color
                    .red_text));
            createMobilePhoneWarningIcon.setVisibility(View.VISIBLE);
            createMobilePhoneErrorMessage.setText(R.string.phone_number_empty_error_message);
            createMobilePhoneErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = createMobilePhoneErrorMessage.getText().toString();

            return false;
        } else if (isValid(mobilePhoneEntered, Constants.PHONE_PATTERN)) {
            createMobilePhoneWarningLine.setBackgroundColor(getResources().getColor(R.color
                    .text_black));
            createMobilePhoneErrorMessage.setVisibility(View.GONE);
            createMobilePhoneWarningIcon.setVisibility(View.GONE);

            return true;
        } else {
            errorCount++;
            createMobilePhoneWarningLine.setBackgroundColor(getResources().getColor(R.color.red_text));
            createMobilePhoneWarningIcon.setVisibility(View.VISIBLE);
            createMobilePhoneErrorMessage.setText(R.string.phone_invalid_error_message);
            createMobilePhoneErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = createMobilePhoneErrorMessage.getText().toString();

            return false;
        }

    }

    /**
     * matches() requires the entire string to fit the pattern, not just a substring.
     */
    public boolean isValid(String value, Pattern pattern) {

        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * Only emptiness is checked; any non-empty text passes.
     */
    private boolean validateFirstName(String firstNameEntered) {
        if (CommonUtils.isEmptyTextOrNull(firstNameEntered)) {
            errorCount++;
            createFirstNameWarningLine.setBackgroundColor(getResources().getColor(R.color
                    .red_text));
            createFirstNameWarningIcon.setVisibility(View.VISIBLE);
            createFirstNameErrorMessage.setText(R.string.first_name_empty_error_message);
            createFirstNameErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = createFirstNameErrorMessage.getText().toString();

            return false;
        } else {
            createFirstNameWarningLine.setBackgroundColor(getResources().getColor(R.color
                    .text_black));
            createFirstNameErrorMessage.setVisibility(View.GONE);
            createFirstNameWarningIcon.setVisibility(View.GONE);

            return true;
        }

    }

    private boolean validateLastName(String lastNameEntered) {
        if (CommonUtils.isEmptyTextOrNull(lastNameEntered)) {
            errorCount++;
            createLastNameWarningLine.setBackgroundColor(getResources().getColor(R.color.red_text));
            createLastNameWarningIcon.setVisibility(View.VISIBLE);
            createLastNameErrorMessage.setText(R.string.last_name_empty_error_message);
            createLastNameErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = createLastNameErrorMessage.getText().toString();

            return false;
        } else {
            createLastNameWarningLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            createLastNameErrorMessage.setVisibility(View.GONE);
            createLastNameWarningIcon.setVisibility(View.GONE);

            return true;
        }

    }

    /**
     * Emptiness is judged on the trimmed text, so "   " gets the empty-email message, while the
     * format check receives the untrimmed text.
     */
    private boolean validateEmail(String emailEntered) {
        if (!TextUtils.isEmpty(emailEntered.trim())) {
            if (ValidationUtils.validateEmail(emailEntered)) {
                createEmailWarningLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                createEmailErrorMessage.setVisibility(View.GONE);
                createEmailWarningIcon.setVisibility(View.GONE);

                return true;
            } else {
                errorCount++;
                createEmailWarningLine.setBackgroundColor(getResources().getColor(R.color.red_text));
                createEmailErrorMessage.setText(R.string.email_invalid_error_message);
                createEmailErrorMessage.setVisibility(View.VISIBLE);
                createEmailWarningIcon.setVisibility(View.VISIBLE);
                errorMessage = createEmailErrorMessage.getText().toString();

                return false;
            }
        } else {
            errorCount++;
            createEmailWarningLine.setBackgroundColor(getResources().getColor(R.color.red_text));
            createEmailErrorMessage.setText(R.string.email_empty_error_message);
            createEmailErrorMessage.setVisibility(View.VISIBLE);
            createEmailWarningIcon.setVisibility(View.VISIBLE);
            errorMessage = createEmailErrorMessage.getText().toString();

            return false;
        }

    }

    /**
     * Inflates the marker layout and measures it with 0 specs (unspecified), so it takes its
     * natural size. It then draws the background and the view onto a bitmap of that size. Any
     * exception leaves the result null.
     */
    private Bitmap getMarkerBitmapFromView(int resId) {

        Bitmap returnedBitmap = null;
        try {
            View mapIconLayout = ((LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.map_icon, null);

            ImageView mImageView = (ImageView) mapIconLayout
                    .findViewById(R.id.ImageView_mapicon);
            mImageView.setImageResource(resId);
            mapIconLayout.measure(0, 0);
            mapIconLayout.layout(0, 0, mapIconLayout.getMeasuredWidth(), mapIconLayout.getMeasuredHeight());
            mapIconLayout.buildDrawingCache();
            returnedBitmap = Bitmap.createBitmap(mapIconLayout
                    .getMeasuredWidth(), mapIconLayout.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            canvas.drawColor(android.graphics.Color.WHITE,
                    android.graphics.PorterDuff.Mode.SRC_IN);

            Drawable drawable = mapIconLayout.getBackground();

            if (drawable != null) {
                drawable.draw(canvas);
            }

            mapIconLayout.draw(canvas);
        } catch (Exception e) {
            LOG.e(RestaurantAdapter.class.getSimpleName(), "Error: ", e);
        }
        return returnedBitmap;

    }

    /**
     * Checks whether the email is already signed up; sign-up is attempted unless the reply is JSON
     * whose "success" is exactly "true", so HTTP errors, parse errors and failures all lead to a
     * sign-up.
     */
    private void verifyEClub(String emailId) throws BaseException {
        EmailId email = new EmailId(emailId);
        email.setEmailId(emailId);

        ProfileService.getInstance().verifyEClub(getContext(), email, new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        String success = jsonObject.optString("success");
                        if(!"true".equals(success))
                            onSignupEclub();
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        onSignupEclub();
                    }
                } else {
                    onSignupEclub();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LOG.e(TAG, "Error: ", t);
                onSignupEclub();
            }
        });
    }

    /**
     * invoke eclub API for user sign up.
     */
    private void onSignupEclub(){
        // Source, channel and scenario are fixed literals sent with every sign-up.
        EClubModel eClubModel = new EClubModel();
        eClubModel.setSource("DARDENMOBILEAPP");
        eClubModel.setChannel("DARDENMOBILEAPP");
        eClubModel.setScenario("lh_mapp_waitlist");

        GuestInfoModel guestInfoModel = new GuestInfoModel();
        // Names are sent only when both are non-empty; email and phone are always sent as typed.
        if (!TextUtils.isEmpty(createFirstName.getText().toString())
            && !TextUtils.isEmpty(createLastName.getText().toString())) {
            guestInfoModel.setFirstName(createFirstName.getText().toString());
            guestInfoModel.setLastName(createLastName.getText().toString());
        }

        guestInfoModel.setEmail(createEmail.getText().toString());
        guestInfoModel.setPhone(createMobilePhone.getText().toString());

        // The address is sent with every part empty, since the form does not collect it.
        AddressUser addressUser=new AddressUser();
        addressUser.setAddressLine1("");
        addressUser.setCity("");
        addressUser.setState("");
        addressUser.setZip("");
        guestInfoModel.setAddress(addressUser);
        guestInfoModel.setTransactional(isTransactional(createEmail.getText().toString()));
        guestInfoModel.setGuestId(getGuid(createEmail.getText().toString()));


        eClubModel.setGuestInfo(guestInfoModel);
        eClubModel.setStatus("active");
        SimpleDateFormatterUS dateFormatterUS = new SimpleDateFormatterUS(DATE_PATTERN);
        String timestamp = dateFormatterUS.format(new Date());
        eClubModel.setTimestamp(timestamp);
        try {
            // The sign-up result is only logged; it never affects the waitlist flow.
            ProfileService.getInstance().registerUpdateEClub(getContext(), eClubModel,
                "LH", new RetrofitCallBack<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        LOG.i(TAG, "message", response);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        LOG.e(TAG, "Error: ", t);
                    }
                });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Looks up the current entry using the restaurant and guest stored at the last join, not the
     * one on screen, with corporation id taken before location number and then the fixed default.
     * Without a stored restaurant no request is made.
     */
    private void getWaitListDetails() {
        RestaurantDetail restaurantDetails = CommonUtils.convertJsonToRestaurantDetail(getActivity(),
                PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity()));
        GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity());
        String guestUserEmail;

        if (guestInfo != null) {
            guestUserEmail = guestInfo.getEmail();
        } else {
            guestUserEmail = "";
        }

        if (restaurantDetails != null) {
            try {
                CancelWebAHead cancelWebAHead = new CancelWebAHead();
                cancelWebAHead.setEmail(guestUserEmail);
                cancelWebAHead.setIncludeAllStatusForSameBusinessDay(true);
                String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());
                String webAheadCorpId = "012";
                if (!CommonUtils.isEmptyTextOrNull(restaurantDetails.getCorporationId())) {
                    webAheadCorpId = restaurantDetails.getCorporationId();
                } else if (!CommonUtils.isEmptyTextOrNull(restaurantDetails.getLocationNumber())) {
                    webAheadCorpId = restaurantDetails.getLocationNumber();
                }
                WebAheadService.getInstance().getWebAheadDetails(getContext(), cancelWebAHead, visitId,
                        restaurantDetails.getRestaurantNumber(), webAheadCorpId, getWebAHeadCallBack);
            } catch (BaseException e) {
                dismissProgressDialog();
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * Cancels the stored entry so it can be recreated at a new location. The email comes from the
     * stored guest info, or from the form if none is stored. The corporation id uses the location
     * number or the fixed default.
     */
    private void cancelJoinWaitList() {
        RestaurantDetail restaurantDetails = CommonUtils.convertJsonToRestaurantDetail(getActivity(),
                PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity()));

        if (restaurantDetails != null) {
            showLoadingProgressDialog(getActivity());

            try {
                GuestInfo guestUserInfo = CommonUtils.getWaitListGuestInfo(getActivity());
                CancelWebAHead cancelWebAHead = new CancelWebAHead();
                String email;

                if (guestUserInfo != null) {
                    email = guestUserInfo.getEmail();
                } else {
                    email = createEmail.getText().toString();
                }

                cancelWebAHead.setEmail(email);
                String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());
                String webAheadCorpId = CommonUtils.isEmptyTextOrNull(restaurantDetails.getLocationNumber()) ?
                        "012" : restaurantDetails.getLocationNumber();
                WebAheadService.getInstance().cancelWebAhead(getContext(), cancelWebAHead, visitId,
                        restaurantDetails.getRestaurantNumber(), webAheadCorpId, cancelWebAheadCallback);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    private void updateTrackAction() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.lh.traffic.pagename", "waitlist|edit waitlist");
        map.put("talrino.lh.traffic.linkName", "update waitlist");
        map.put("talrino.lh.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("update" + " " + "waitlist", map);
    }

    private void updateSuccessTrackAction(WaitList waitList) {
        HashMap<String, Object> map = new HashMap<>();
        String updatedPartyCount = TextUtils.isEmpty(PreferenceManager.UPDATED_PARTY_COUNT
                .getStringValue(getActivity())) ? "0" : PreferenceManager.UPDATED_PARTY_COUNT
            .getStringValue(getActivity());
        String prePartyCount = TextUtils.isEmpty(PreferenceManager.PARTY_COUNT
                .getStringValue(getActivity())) ? "0" : PreferenceManager.PARTY_COUNT
                .getStringValue(getActivity());
        // Compares the updated and previous party counts, each defaulting to "0" when empty; for
        // example 6 against 4 gives "Guests Increased" and 4 against 4 gives "No Changes".
        String updateType = Integer.parseInt(updatedPartyCount) == Integer.parseInt(prePartyCount) ?
                "No Changes" : (Integer.parseInt(updatedPartyCount) > Integer.parseInt(prePartyCount)) ?
                "Guests Increased" : "Guests Decreased";

        // The count reported here is the previous party size; the direction of the change is in
        // the update type.
        map.put("talrino.lh.waitlist.updateNoOfGuests", prePartyCount);
        map.put("talrino.lh.waitlist.waitListUpdateType", updateType);
        map.put("talrino.lh.waitlist.waitlistID", waitList.getVisitId());
        TalrinoAnalyticUtils.setActionAnalyticWithParam("update" + " " + "waitlist", map);
    }

    private void joinTrackAction() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.lh.traffic.pagename", "waitlist|enter guest information");
        map.put("talrino.lh.traffic.linkName", "Join");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Join", map);
    }

    private void changeLocationTrackAction() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.lh.traffic.pagename", "waitlist|enter guest information");
        map.put("talrino.lh.traffic.linkName", "Change Location");
        map.put("talrino.lh.traffic.linkClick", "1");
        map.put("talrino.lh.waitlist.waitlistchangelocation", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Change Location", map);
    }

    /**
     * Reports the completed join with the page name from a string resource.
     */
    private void trackEndPurchaseJoinWaitList() {
        HashMap<String, Object> mapForEndPurchase = new HashMap<>();
        mapForEndPurchase.put("talrino.lh.traffic.pagename", getResources().getString(R.string
                .waitlist_on_waitlist_button));
        TalrinoAnalyticUtils.setTrackingEndPurchaseAnalytic("JoinAWaitlist", mapForEndPurchase);

        HashMap<String, Object> mapState = new HashMap<>();
        mapState.put("talrino.lh.traffic.pagename", "waitlist|waitlist confirmation");
        mapState.put("talrino.lh.traffic.linkName", "Join");
        mapState.put("talrino.lh.traffic.linkClick", "1");
        mapState.put("partySize", guestInfo.getNumberOfGuest() + "");
    }

}
