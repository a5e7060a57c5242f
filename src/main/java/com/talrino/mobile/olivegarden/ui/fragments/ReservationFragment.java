/*
 * Runs a restaurant reservation form. It picks a starting date and time in the restaurant's time
 * zone, asks the reservation service which tables are free around that time, and shows the free
 * times as selectable chips. From there it creates, updates or cancels a booking. Fields carry
 * state between the steps: mCalendar holds the chosen moment, hourOfDay and minute copy its time
 * for the availability request, and reservedDate, reservedTime and reservedGuest capture the
 * highlighted slot that the confirm button sends. initView must run before onTabResumed fills in
 * the restaurant and profile data, and each network reply either enables or greys out the confirm
 * button.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.CheckReservationModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.CheckReservationRequestModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.GuestInfoModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationAdapterListModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationCancelModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationPayloadModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationProfileModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationResponseModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.ReservationService;
import com.talrino.mobile.olivegarden.ui.adapters.ReservationTimeSlotAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.ui.view.ReservationCancelledDialog;
import com.talrino.mobile.olivegarden.ui.view.ReservationConfirmationDialog;
import com.talrino.mobile.olivegarden.ui.view.SpinnerGuestReservationDialog;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the click, time-slot, date-set and time-set listeners itself. Every user change to
 * guests, date, time or slot therefore arrives in this class, and most of those changes end in a
 * fresh call to checkReservation.
 */
public class ReservationFragment extends OGBaseTabFragment implements View.OnClickListener,
        ReservationTimeSlotAdapter.TimeSlotClickedListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * Bundle key given to LoginFragment when the header login button is tapped. The login screen
     * can read it to tell that it was opened from the reservation form.
     */
    public static final String FROM_RESERVATION_PAGE = "FROM_RESERVATION";
    public static final String SPACE = " ";
    public static final int IN_TIME = 2;
    private static final String TAG = JoinWaitListFragment.class.getSimpleName();
    private static final int INDEX_0 = 0;
    private static final int INDEX_1 = 1;
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * DATE_FORMAT_FULL is the shape of the slot strings passed through ReservationUtils.
     * DATE_FORMAT_FOR_CHECK_RESERVATION plus a literal ":00" suffix produces that same shape for
     * the request date, so the request date can be parsed back with DATE_FORMAT_FULL.
     */
    private static final String DATE_FORMAT_FULL = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DATE_FORMAT_FULL_DAY = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT_FULL_DAY_12H = "yyyy-MM-dd h:mma";
    private static final String HOURS_FORMAT_24 = "HH:mm:ss";
    /**
     * HOURS_FORMAT_12 has no space before the AM/PM marker. It matches the chip labels and the
     * time label, for example "6:30PM". HOURS_FORMAT_24 is the form kept in reservedTime, for
     * example "18:30:00".
     */
    private static final String HOURS_FORMAT_12 = "h:mma";
    private static final String DATE_FORMAT_WITH_NAME_OF_DAY = "EEE, MMMM d, yyyy";
    private static final String DATE_FORMAT_FOR_CHECK_RESERVATION = "yyyy-MM-dd'T'HH:mm";
    /**
     * Step used by the idle popup to round the current minute up to a quarter hour before it
     * queries availability again.
     */
    private static final int ROUNDUP_MINUTE_VALUE = 15;
    /**
     * Number of days after today, in the restaurant's time zone, that the date picker allows as
     * its maximum date.
     */
    private static final int DAY_TO_MONTH_FROM_TODAY = 365;
    private static final String LABEL_FIRST_NAME = "firstName";
    private static final String LABEL_LAST_NAME = "lastName";
    private static final String LABEL_PHONE_NUMBER = "phoneNumber";
    private static final String LABEL_EMAIL_ADDRESS = "emailAddress";
    /**
     * Accepts only letters, whitespace, dots and apostrophes. The star also matches an empty
     * string, which is why both name validators check for empty text before they apply this
     * pattern.
     */
    private static final Pattern namePattern = Pattern.compile("^[a-zA-Z\\s\\.']*$");
    private static final Pattern emailPattern = Pattern
                                                        .compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}");
    private static final Pattern phonePattern = Pattern
                                                        .compile("^(\\+\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$");
    /**
     * States dispatched by showSelectTimeLayout. Each one sets the visibility of the slot row and
     * the "no tables" message; TIME_SLOT_UNAVAILABLE_VIP changes nothing.
     */
    private static final int TIME_SLOT_AVAILABLE = 0;
    private static final int TIME_SLOT_UNAVAILABLE = 1;
    private static final int TIME_SLOT_UNAVAILABLE_VIP = 2;
    private static final int TIME_SLOT_NOT_SELECTED = 3;
    private static final int TIME_SLOT_SELECTED = 4;
    private static final int TIME_SLOT_UNAVAILABLE_FIRST_TIME = 5;
    private static final int ZERO_VALUE = 0;
    private static final String ZERO_VALUE_IN_STRING = "0";
    /**
     * The reservation moment the user is choosing. initView usually replaces it with a calendar in
     * the restaurant's time zone, and the date, time and idle handlers write into it.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Site-configured default reservation time split on the colon: index 0 is the hour and index 1
     * the minute, so "17:30" gives 17 and 30. It is applied when the day is advanced and whenever
     * a new date is picked.
     */
    private String[] mTimeArray;
    /**
     * Set while editing an existing booking. mappingResponseCheckReservation clears it the first
     * time it runs, so the old time is re-highlighted only once even though availability is
     * fetched again later.
     */
    private boolean prepopulateData = false;
    private boolean isLocationChanged = false;
    private View rootView;
    private TextView mNumberOfGuestField;
    private TextView reservationDateText;
    private TextView reservationTimeText;
    private TextView noTablesHoursAvailable;
    private TextView noNearesthourAvailableLayout;
    private EditText mPhoneNumberEditText;
    private EditText mEmailEditText;
    private LinearLayout mDistanceLinearLayout;
    private TextView mRestaurantDistanceTxt;
    private TextView mRestaurantPhoneNumber;
    private TextView mRestaurantName;
    private TextView mRestaurantAddress;
    private ImageView mPhoneIconError;
    private TextView mPhoneNumberErrorMessage;
    private TextView mEmailErrorMessage;
    private TextView mConfirmReservationBtn;
    private TextView mPhoneNumberLine;
    private TextView mEmailLine;
    private ImageView mEmailIconError;
    private EditText reservationSpecialRequest;
    private LinearLayout mRestaurantDistanceLayout;
    private ReservationAdapterListModel editUserData;
    private ReservationTimeSlotAdapter reservationTimeSlotAdapter;
    private HorizontalScrollView reservationTimeSlotOption;
    /**
     * Party size sent with every availability check. Both updateNumberText and the guest dialog
     * keep it in step with the guest label.
     */
    private int selectedGuest = 2;
    /**
     * True until one availability check succeeds. setUpInterface uses it to show the service-off
     * dialog only for the first failure when not editing.
     */
    private boolean firstTimeRequest = true;
    private boolean editFromProfile = false;
    private boolean editFromReservationFlow = false;
    private boolean editFromReservationList = false;
    private boolean editStatus = false;
    private ReservationConfirmationDialog reservationConfirmationDialog;
    /**
     * Profile JSON re-read from preferences on every resume. An empty or null value is treated as
     * logged out, which shows the login button and skips the profile cache updates.
     */
    private String userProfile;
    /**
     * reservedDate ("yyyy-MM-dd"), reservedTime ("HH:mm:ss") and reservedGuest are written by
     * setHighlightTime. They describe the slot currently highlighted, which can differ from the
     * time shown in the time label.
     */
    private String reservedDate;
    private String reservedTime;
    private int reservedGuest;
    private String restaurantNumber;
    /**
     * Filled after a successful booking and passed to the confirmation dialog. When the user
     * chooses to edit from that dialog, it becomes editUserData.
     */
    private ReservationAdapterListModel reservationItemListModel = new ReservationAdapterListModel();
    private boolean mIsLoginButtonClicked;
    private boolean mIsPagePaused;
    /**
     * Last successful availability response. A new (non-edit) booking is sent only when this is
     * non-null.
     */
    private CheckReservationModel checkReservationData;
    private RestaurantDetail mRestaurantDetail;
    private String address;
    /**
     * selectedDate and selectedTime hold the display strings for the date and time labels. They
     * are parsed back into mCalendar after returning from login and are passed to the time picker
     * bounds.
     */
    private String selectedDate;
    private String selectedTime;
    /**
     * Text shown in the date label. It is kept as is unless updateDateText is forced or the text
     * is still empty, so returning to the tab does not recompute it.
     */
    private String dateToRetain;
    private String clickToCallDate;
    private LinearLayout mChangeLocationLayout;
    private ImageView mFirstNameIconError;
    private EditText mFNReservationEditText;
    private EditText mLastNameResvEditText;
    private ImageView mLastNameIconError;
    private TextView mFirstNameErrorMsg;
    private TextView mLastNameErrorMessage;
    private TextView mFirstNameLine;
    private TextView mLastNameLine;
    private SiteConfigModel siteConfigModel;
    /**
     * Copies of mCalendar's hour and minute, set by updateTimeText. checkReservation builds its
     * time window from these fields rather than from mCalendar, so updateTimeText must run before
     * each check.
     */
    int hourOfDay = 0;
    int minute = 0;
    /**
     * Optional prefill values applied in initView when non-null: the time is split on a dot, the
     * date on dashes in year-month-day order, and the guest count is parsed as an integer.
     */
    private String autoFillDate;
    private String autoFillTime;
    private String autoFillGuestNumber;
    /**
     * When true, initView rebuilds mCalendar from selectedDate and selectedTime, and the first
     * slot highlight uses reservedTime. The flag is cleared after that highlight.
     */
    private boolean goToLoginPage;
    private String selectedRestaurantId;
    /**
     * Set just before the change-location screen opens. It changes initView, onTabResumed and the
     * confirm path: an edited booking is then cancelled and booked again at the new restaurant.
     */
    private boolean editFromChangeLocation = false;
    /**
     * Raw special-request text saved while the payload is built. It is copied into the booking
     * model shown in the confirmation dialog.
     */
    private String specialInstructions;
    /**
     * Any edit to first name, last name, phone or email turns the confirm button back on. The
     * fields are validated only when confirm is tapped.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            setConfirmReservationButton(true);
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };
    /**
     * Shared by the create and update requests. It parses the reply, shows errors, and on success
     * records the booking before the confirmation dialog is shown.
     */
    RetrofitCallBack<String> callBackConfirmReservation = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The body is parsed as plain JSON first. If that fails, it is decrypted with
            // CommonUtils and parsed again. If both fail, the body stripped of HTML goes to the
            // error handler and the method returns early.
            JSONObject jsonObject = null;
            if (response.code() == HttpURLConnection.HTTP_OK) {
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception ex) {
                        setConfirmReservationButton(false);
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        String errorContent = Html.fromHtml(response.body()).toString();
                        ReservationUtils.errorHandlerReservationService(getActivity(), errorContent);
                        return;
                    }
                }
                // A reply that contains the error key is a failure even with HTTP 200. The button
                // is greyed out and the JSON goes to the shared error handler.
                if (jsonObject.has(getString(R.string.error))) {
                    setConfirmReservationButton(false);
                    ReservationUtils.errorHandlerReservationService(getActivity(), jsonObject.toString());
                    dismissProgressDialog();
                } else {
                    setConfirmReservationButton(true);
                    ReservationResponseModel responseModel = CommonUtils.convertJsonToClass(jsonObject.toString(),
                            ReservationResponseModel.class);
                    // Only a non-blank confirmation number counts as a completed booking. Any
                    // other successful reply just leaves the button enabled and closes the
                    // progress dialog.
                    if (responseModel != null && responseModel.getConfirmation() != null && !CommonUtils
                            .isEmptyTextOrNull(responseModel.getConfirmation().getConfirmationNumber())) {
                        String confNumber = responseModel.getConfirmation().getConfirmationNumber();
                        mappingDataToReservationObject(confNumber);
                        // Logged-in users first get their reservation list refreshed by email,
                        // with the profile email preferred over the typed one. The confirmation
                        // dialog opens after that request returns. Guests go straight to the
                        // dialog.
                        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
                            UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(userProfile,
                                    UserProfileModel.class);
                            String email = userProfileModel.getUserInfo() != null && !CommonUtils
                                    .isEmptyTextOrNull(userProfileModel.getUserInfo().getEmail())
                                    ? userProfileModel.getUserInfo().getEmail()
                                    : mEmailEditText.getText().toString();
                            requestSearchReservation(null, email.toLowerCase(), false, false);
                        } else {
                            sendNotification(null, false);
                        }
                    }
                }
            } else {
                setConfirmReservationButton(false);
                ReservationUtils.errorHandlerReservationService(getActivity(), response.toString());
            }
            // Closes the progress dialog on every path except the early return after a failed
            // decryption, which already closed it.
            dismissProgressDialog();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            setConfirmReservationButton(false);
            // Transport failure: greys out the button and reports the call description through the
            // shared error handler.
            ReservationUtils.errorHandlerReservationService(getActivity(), call.toString());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the inflated view in rootView so initView and onTaps can find the child views.
        rootView = inflater.inflate(R.layout.fragment_reservation, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView must run before onTaps because onTaps attaches listeners to the views that
        // initView looks up. The site settings are parsed afterwards and are needed later for the
        // special-request indicator.
        super.onViewCreated(view, savedInstanceState);
        initView();
        onTaps();
        siteConfigModel = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()),
                SiteConfigModel.class);
        if(getActivity() != null) {
            // Uses pan mode so the soft keyboard shifts the window instead of resizing the form
            // layout.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Reads the restaurant, the edit-from-list flag and any booking being edited. Arguments must
     * be present, because getSerializable is called on the bundle before the null check. The slot
     * adapter must already exist, since a time may be preselected in it.
     */
    private void setArgumentDetails() {
        Bundle bundle = getArguments();
        mRestaurantDetail = (RestaurantDetail) bundle.getSerializable("keys.KEY_RESTAURANT_DETAIL");
        editFromReservationList = bundle.getBoolean("keys.KEY_EDIT_FROM_RESERVATION_LIST");
        editUserData = (ReservationAdapterListModel) bundle
                .getSerializable("keys.KEY_EDIT_USER_DATA");
        if (!CommonUtils.isNull(bundle) && !CommonUtils.isNull(editUserData)) {
            prepopulateData = true;
            selectedRestaurantId = editUserData.getRestaurantId();
            // Converts the stored time from the "h:mm a" pattern to the chip label pattern, for
            // example "6:30 PM" to "6:30PM", so the adapter can preselect the matching chip when
            // the slots arrive.
            String timePrepopulate = CommonUtils.uiTimeFormatter(editUserData.getTimeReservation(), "h:mm a",
                    HOURS_FORMAT_12, mRestaurantDetail);
            if (!CommonUtils.isEmptyTextOrNull(timePrepopulate)) {
                reservationTimeSlotAdapter.setSelectedTimeSlot(timePrepopulate);
            }
        }
    }

    /**
     * Looks up all views, builds the slot adapter, loads the default time, applies the arguments,
     * positions mCalendar, refreshes the labels and starts the first availability check. Each step
     * depends on the one before it.
     */
    private void initView() {
        mChangeLocationLayout = rootView.findViewById(R.id.reservation_change_location_and_direction_layout);
        mNumberOfGuestField = rootView.findViewById(R.id.nmbr_guest_txt);
        mRestaurantName = rootView.findViewById(R.id.reservation_location_details_name);
        mRestaurantAddress = rootView.findViewById(R.id.reservation_location_detail);
        mRestaurantPhoneNumber = rootView.findViewById(R.id.reservation_restaurant_phone_number);
        mRestaurantDistanceLayout = rootView.findViewById(R.id.reservation_drive_time_layout);
        mRestaurantDistanceTxt = rootView.findViewById(R.id.reservation_max_drive_time);
        mFNReservationEditText = rootView.findViewById(R.id.first_name_reservation_field);
        mFirstNameIconError = rootView.findViewById(R.id.empty_warning_first_name);
        mFirstNameLine = rootView.findViewById(R.id.first_name_reservation_line);
        mFirstNameErrorMsg = rootView.findViewById(R.id.first_name_inline_error);
        mLastNameResvEditText = rootView.findViewById(R.id.last_name_reservation_field);
        mLastNameLine = rootView.findViewById(R.id.last_name_reservation_line);
        mLastNameIconError = rootView.findViewById(R.id.empty_warning_last_name);
        mLastNameErrorMessage = rootView.findViewById(R.id.last_name_inline_error);
        mPhoneNumberEditText = rootView.findViewById(R.id.phone_number_reservation_field);
        mPhoneNumberLine = rootView.findViewById(R.id.phone_number_reservation_line);
        mPhoneIconError = rootView.findViewById(R.id.empty_warning_phone_number);
        mPhoneNumberErrorMessage = rootView.findViewById(R.id.phone_number_inline_error);
        mEmailEditText = rootView.findViewById(R.id.email_reservation_field);
        mEmailLine = rootView.findViewById(R.id.email_reservation_line);
        mEmailErrorMessage = rootView.findViewById(R.id.email_inline_error);
        mEmailIconError = rootView.findViewById(R.id.empty_warning_email);
        mDistanceLinearLayout = rootView.findViewById(R.id.distance_restaurant_layout);
        reservationSpecialRequest = rootView.findViewById(R.id.special_request_reservation_field);
        // Caps the special-request field at 150 characters through the shared input filter.
        CommonUtils.setEditTextInputFilterItemInstruction(reservationSpecialRequest, 150);
        reservationTimeSlotOption = rootView.findViewById(R.id.timeslot_layout);
        mConfirmReservationBtn = rootView.findViewById(R.id.confirm_reservation_button);
        noTablesHoursAvailable = rootView.findViewById(R.id.no_tables_hours_available);
        noNearesthourAvailableLayout = rootView.findViewById(R.id.no_nearest_hours_available);
        reservationDateText = rootView.findViewById(R.id.date_reservation);
        reservationTimeText = rootView.findViewById(R.id.time_reservation_txt);
        LinearLayout scrollView = rootView.findViewById(R.id.time_slots);
        // The adapter is created before setArgumentDetails because an edit preselects a time slot
        // in it.
        reservationTimeSlotAdapter = new ReservationTimeSlotAdapter(getActivity(), scrollView, null, true);
        // The configured default time must be "hour:minute", because both parts are parsed as
        // integers throughout the class.
        mTimeArray = ReservationUtils.getReservationSiteConfig(getActivity()).getReservationDefaultTime().split(":");
        setArgumentDetails();
        if (!editFromChangeLocation) {
            // Starts from the current time in the restaurant's zone. This is skipped after a
            // location change so the date already chosen is kept.
            mCalendar = DateUtils.instanceCalendarByTimeZone(mRestaurantDetail);
        }
        // Editing: take the date and time from the stored booking, and copy its guest count, day
        // and time into the reserved fields so they are set even before a slot is tapped.
        if (editUserData != null && !editFromChangeLocation) {
            setTimeToCalendarByEditUserData();
            updateNumberText(Integer.parseInt(editUserData.getNumberOfGuests()));
            reservedTime = editUserData.getTimeReservation();
            reservedDate = editUserData.getDayReservation();
        } else if (!editFromChangeLocation) {
            boolean needToAddDay = false;
            // Moves forward one day at a time, resetting to the default time each time, until the
            // hours helper returns 2 for the calendar. needToAddDay then forces the default time
            // instead of the current time.
            while (CommonUtils.getReservationTime(mCalendar, mRestaurantDetail, "OP") != 2) {
                mCalendar.add(Calendar.DAY_OF_YEAR, 1);
                needToAddDay = true;
                mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mTimeArray[INDEX_0]));
                mCalendar.set(Calendar.MINUTE, Integer.parseInt(mTimeArray[INDEX_1]));
                mCalendar.set(Calendar.SECOND, 0);
            }
            setTimeToCalendar(needToAddDay, mTimeArray);
        }
        // After a location change: the year, month and day are kept, but the calendar is switched
        // to the new restaurant's zone, and the hour and minute are re-applied from reservedTime,
        // for example "18:30:00" giving 18 and 30.
        if (editFromChangeLocation) {
            Calendar selectedDateCalendar = Calendar.getInstance();
            selectedDateCalendar.setTime(mCalendar.getTime());
            mCalendar.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
            mCalendar.set(Calendar.YEAR, selectedDateCalendar.get(Calendar.YEAR));
            mCalendar.set(Calendar.MONTH, selectedDateCalendar.get(Calendar.MONTH));
            mCalendar.set(Calendar.DAY_OF_MONTH, selectedDateCalendar.get(Calendar.DAY_OF_MONTH));
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(reservedTime.split(":")[INDEX_0]));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(reservedTime.split(":")[INDEX_1]));
        }
        if (autoFillTime != null) {
            // The prefill time uses a dot separator, so "18.30" sets 18:30.
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(autoFillTime.split("\\.")[INDEX_0]));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(autoFillTime.split("\\.")[INDEX_1]));
        }
        if (autoFillDate != null) {
            // Calendar months are zero-based, so a month part of 3 becomes index 2.
            mCalendar.set(Calendar.YEAR, Integer.parseInt(autoFillDate.split("-")[INDEX_0]));
            mCalendar.set(Calendar.MONTH, Integer.parseInt(autoFillDate.split("-")[INDEX_1]) - 1);
            mCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(autoFillDate.split("-")[2]));
        }
        if (autoFillGuestNumber != null) {
            updateNumberText(Integer.parseInt(autoFillGuestNumber));
        }
        // Normally the date and time labels are refreshed from mCalendar. After a login round
        // trip, mCalendar is instead parsed back from the saved labels using "EEE, MMMM d, yyyy
        // h:mma" in the restaurant's zone.
        if (!goToLoginPage) {
            updateDateText(false);
            updateTimeText();
        } else {
            SimpleDateFormatterUS dateFormat = new SimpleDateFormatterUS(DATE_FORMAT_WITH_NAME_OF_DAY + SPACE + HOURS_FORMAT_12);
            dateFormat.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
            try {
                mCalendar.setTime(dateFormat.parse(selectedDate + SPACE + selectedTime));
            } catch (Exception e) {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
        // The first check passes true so the chip preselected by an edit is not cleared before the
        // slots load.
        checkReservation(true);
    }

    /**
     * Parses the stored "MM-dd-yyyy h:mm a" day and time in the restaurant's zone. If parsing
     * fails, it uses the Date already kept on the booking.
     */
    private void setTimeToCalendarByEditUserData() {
        SimpleDateFormatterUS dateFormat = new SimpleDateFormatterUS("MM-dd-yyyy h:mm a");
        dateFormat.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
        try {
            mCalendar.setTime(dateFormat.parse(editUserData.getDayReservation() + SPACE + editUserData.getTimeReservation()));
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
            mCalendar.setTime(editUserData.getDateTime());
        }
    }

    /**
     * Decides the starting time of day. Both the restaurant-local current time and the default
     * time are placed on today's device calendar, so only hour and minute are compared. Earlier
     * than the default, or a day was skipped, gives the default time; otherwise the current minute
     * is rounded up in steps of 15. Example: default 11:00 and local time 09:40 gives 11:00.
     */
    private void setTimeToCalendar(boolean needToAddDay, String[] timeArray) {
        Calendar calendarDefaultTime = Calendar.getInstance();
        calendarDefaultTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArray[INDEX_0]));
        calendarDefaultTime.set(Calendar.MINUTE, Integer.parseInt(timeArray[INDEX_1]));
        calendarDefaultTime.set(Calendar.SECOND, 0);
        String timePattern = "HH:mm:SS";
        SimpleDateFormat sdf = new SimpleDateFormat(timePattern);
        sdf.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
        // Formats mCalendar in the restaurant's zone. Only the hour and minute parts, split on the
        // colon, are read afterwards.
        String currentTime = sdf.format(mCalendar.getTime());
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(currentTime.split(":")[INDEX_0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(currentTime.split(":")[INDEX_1]));
        cal.set(Calendar.SECOND, 0);

        if (cal.before(calendarDefaultTime) || needToAddDay) {
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeArray[INDEX_0]));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(timeArray[INDEX_1]));
            mCalendar.set(Calendar.SECOND, 0);
        } else {
            mCalendar.set(Calendar.MINUTE, ReservationUtils.getRoundUpMinute(mCalendar.get(Calendar.MINUTE), 15));
        }
    }

    /**
     * Writes the guest label with a plural suffix above one guest, for example "1 Guest" or "4
     * Guests". The guest click handler later parses the leading number back out of this label.
     */
    private void updateNumberText(int number) {
        String guest = number + " Guest";
        if (number > 1) {
            guest += "s";
        }
        mNumberOfGuestField.setText(guest);
        selectedGuest = number;
    }

    /**
     * Turns an availability reply into chips. Raw slots pass through the ReservationUtils filters
     * in turn (period "OP", future times, qualifying slots), are reduced to times of day and then
     * formatted as labels. The method then picks which chip to highlight and whether to show the
     * "nothing near your time" banner.
     */
    private void mappingResponseCheckReservation(String response, String currentTime,
                                                 String currentTime12H, boolean isFromIdle) {
        checkReservationData = CommonUtils.convertResponseStringToJsonClass(response, CheckReservationModel.class);
        // Keeps the confirmation code from the availability reply in preferences.
        PreferenceManager.CONFIRMATION_CODE.setStringValue(getActivity(), checkReservationData.getConfirmationCode());
        SimpleDateFormatterUS dateFormatHour = new SimpleDateFormatterUS(HOURS_FORMAT_24);
        dateFormatHour.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
        SimpleDateFormat dateFormat = new SimpleDateFormatterUS(DATE_FORMAT_FULL_DAY);
        dateFormat.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
        SimpleDateFormatterUS dateFormatFullDay = new SimpleDateFormatterUS(DATE_FORMAT_FULL_DAY_12H);
        dateFormatFullDay.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
        // A check started by the user hides the slot row and clears the current highlight before
        // the list is rebuilt. The initial check skips this so an edit's preselection survives.
        if (!isFromIdle) {
            clearUISelection();
            reservationTimeSlotAdapter.setSelectedTimeSlot(null);
            reservationTimeSlotAdapter.notifyDataSetChanged();
        }
        if (checkReservationData.getSlots() != null) {
            ArrayList<String> listSlot = new ArrayList<>();
            String timePeriod = "OP";
            listSlot.addAll(Arrays.asList(checkReservationData.getSlots()));
            // The fixed arguments (period "OP" and the counts 14 and 5) go to ReservationUtils
            // unchanged. Each stage only narrows or reshapes the list built from the service's
            // slots.
            ArrayList<String> availableTime = ReservationUtils.getAvailableTimeToReservation(timePeriod, listSlot,
                    currentTime, mCalendar, mRestaurantDetail, 14, DATE_FORMAT_FULL);
            ArrayList<String> arrRoundedAvai = ReservationUtils.getFutureTimeToReserve(getActivity(),
                    DATE_FORMAT_FULL, availableTime, mRestaurantDetail);
            ArrayList<String> arrQualified = ReservationUtils
                    .getQualifyTimeSlots(DATE_FORMAT_FULL, currentTime, arrRoundedAvai, 5);
            ArrayList<String> arrSelectedTime = ReservationUtils
                    .extractTimeFromDateTimeArray(DATE_FORMAT_FULL, arrQualified, HOURS_FORMAT_24);
            ArrayList<String> arrTimeUI = ReservationUtils.timeslotArrayTimeFormatter(arrSelectedTime, mRestaurantDetail);
            boolean editPrepopulateTimeAvail = false;
            String editReservationTime = reservationTimeText.getText().toString();
            // Runs once per edit. It checks whether the original booking time is still among the
            // offered labels, comparing case-insensitively.
            if (prepopulateData && editUserData != null) {
                prepopulateData = false;
                editReservationTime = CommonUtils.uiTimeFormatter(editUserData.getTimeReservation(), "h:mm a",
                        HOURS_FORMAT_12, mRestaurantDetail);
                for (int i = 0; i < arrTimeUI.size(); i++) {
                    if (editReservationTime.equalsIgnoreCase(arrTimeUI.get(i))) {
                        editPrepopulateTimeAvail = true;
                    }
                }
            }
            if (!arrTimeUI.isEmpty()) {
                showSelectTimeLayout(TIME_SLOT_AVAILABLE);
                setConfirmReservationButton(true);
                // Rebuilds the chip row from scratch: clear, attach this class as the tap
                // listener, append the labels, then create the views.
                reservationTimeSlotAdapter.clear();
                reservationTimeSlotAdapter.setTimeSlotClickedListener(this);
                reservationTimeSlotAdapter.appendData(arrTimeUI);
                reservationTimeSlotAdapter.createView();
                ArrayList<Date> arrDateSelected = ReservationUtils.getDateFromDateString(DATE_FORMAT_FULL,
                        arrRoundedAvai, mRestaurantDetail);
                // Highlight priority: the original edit time if still offered, then the time saved
                // before login, and otherwise the slot nearest to mCalendar.
                if (editPrepopulateTimeAvail && !editReservationTime.isEmpty()) {
                    setHighlightTime(editReservationTime);
                } else if (goToLoginPage) {
                    setHighlightTime(CommonUtils.uiTimeFormatter(reservedTime, HOURS_FORMAT_24,
                            HOURS_FORMAT_12, mRestaurantDetail));
                    goToLoginPage = false;
                } else {
                    setHighlightTime(CommonUtils.uiTimeFormatter(ReservationUtils.getNearestDate(arrDateSelected,
                            mCalendar.getTime(), mRestaurantDetail), HOURS_FORMAT_24, HOURS_FORMAT_12, mRestaurantDetail));
                }
                SimpleDateFormat currentDateFormat = new SimpleDateFormat(DATE_FORMAT_FULL, Locale.ENGLISH);
                currentDateFormat.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
                // The banner appears only when none of the requested time, plus or minus 15 or 30
                // minutes, is among the slots. Example: a request for 19:00 with slots at 18:00
                // and 20:00 matches none of 18:30, 18:45, 19:00, 19:15 or 19:30, so the banner is
                // shown.
                try {
                    Date dateSelected = currentDateFormat.parse(currentTime);

                    Calendar calCurrentAfter30M = Calendar.getInstance();
                    calCurrentAfter30M.setTime(dateSelected);
                    calCurrentAfter30M.add(Calendar.MINUTE, 30);

                    Calendar calCurrentAfter15M = Calendar.getInstance();
                    calCurrentAfter15M.setTime(dateSelected);
                    calCurrentAfter15M.add(Calendar.MINUTE, 15);

                    Calendar calCurrentBefore30M = Calendar.getInstance();
                    calCurrentBefore30M.setTime(dateSelected);
                    calCurrentBefore30M.add(Calendar.MINUTE, -30);

                    Calendar calCurrentBefore15M = Calendar.getInstance();
                    calCurrentBefore15M.setTime(dateSelected);
                    calCurrentBefore15M.add(Calendar.MINUTE, -15);
                    if (!arrDateSelected.isEmpty() && !arrDateSelected.contains(dateSelected)
                            && !arrDateSelected.contains(calCurrentAfter30M.getTime())
                            && !arrDateSelected
                                    .contains(calCurrentBefore30M.getTime()) && !arrDateSelected
                            .contains(
                                    calCurrentAfter15M.getTime()) && !arrDateSelected
                            .contains(calCurrentBefore15M.getTime())) {
                        noNearesthourAvailableLayout.setVisibility(View.VISIBLE);
                    } else {
                        noNearesthourAvailableLayout.setVisibility(View.GONE);
                        setConfirmReservationButton(true);
                    }
                } catch (Exception e) {
                    Log.i(this.toString(), "Error Parse - " + e);
                }
                // Gives the adapter the measured width of the horizontal scroll container so it
                // can lay out the chips.
                int width = reservationTimeSlotOption.getMeasuredWidth();
                reservationTimeSlotAdapter.setReservationTimeSlotContainerWidth(width);
                reservationTimeSlotAdapter.notifyDataSetChanged();
                if (arrTimeUI.isEmpty()) {
                    setUpInterface();
                }
            } else {
                showSelectTimeLayout(TIME_SLOT_UNAVAILABLE);
                setConfirmReservationButton(false);
            }
        }
    }

    /**
     * Recomputes the date label when forced or when no label exists yet. ReservationUtils may move
     * the chosen day to a valid one, and mCalendar is reset to that date. For the current
     * restaurant day, the first three characters are replaced, so "Mon, ..." becomes "Today, ...".
     */
    private void updateDateText(boolean changeDateText) {
        if (changeDateText || CommonUtils.isEmptyTextOrNull(dateToRetain)) {
            SimpleDateFormatterUS dateFormat = new SimpleDateFormatterUS(DATE_FORMAT_WITH_NAME_OF_DAY);
            dateFormat.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
            SimpleDateFormatterUS clickToCallFormat = new SimpleDateFormatterUS("MMM dd");
            clickToCallFormat.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
            clickToCallDate = clickToCallFormat.format(mCalendar.getTime());
            Date currentDate = ReservationUtils.getValidRSelectedDate(mRestaurantDetail, mCalendar.getTime());
            ReservationUtils.getReservationSiteConfig(getActivity());
            Calendar calendarCurrentTime = Calendar.getInstance();
            long currentTime = calendarCurrentTime.getTime().getTime() / 1000;
            mCalendar.setTime(currentDate);
            selectedDate = dateFormat.format(currentDate);
            dateToRetain = dateFormat.format(currentDate);

            if (currentDate != null) {
                if (DateUtils.isCurrentDay(currentDate.getTime(), mRestaurantDetail)) {
                    dateToRetain = "Today" + dateToRetain.substring(3);
                }
            }
        }
        // Without recomputation the previous label is shown again, which keeps "Today" or the
        // chosen date across tab resumes.
        reservationDateText.setText(dateToRetain);
    }

    /**
     * Failure display. The first failure outside edit mode shows the service-off dialog and hides
     * both the slots and the message; later failures, or failures in edit mode, show the "no
     * tables" message.
     */
    private void setUpInterface() {
        if (firstTimeRequest && !isEditReservationStatus()) {
            CommonUtils.showServiceOffDialog(getActivity());
            showSelectTimeLayout(TIME_SLOT_UNAVAILABLE_FIRST_TIME);
            firstTimeRequest = false;
        } else {
            showSelectTimeLayout(TIME_SLOT_UNAVAILABLE);
        }
    }

    /**
     * True for any of the edit entry points: the confirmation dialog, the profile, the reservation
     * list, or the general edit flag.
     */
    private boolean isEditReservationStatus() {
        return editFromReservationFlow || editFromProfile || editFromReservationList
                || editStatus;
    }

    /**
     * Marks a chip and records what confirm will send. The chip label is converted to 24-hour
     * form, for example "6:30PM" to "18:30:00", and the date comes from mCalendar in the
     * restaurant's zone as "yyyy-MM-dd", together with the current guest count and restaurant
     * number.
     */
    private void setHighlightTime(String readyTimeString) {
        showSelectTimeLayout(TIME_SLOT_SELECTED);
        reservationTimeSlotAdapter.setSelectedTimeSlot(readyTimeString);
        reservationTimeSlotAdapter.notifyDataSetChanged();
        SimpleDateFormatterUS dateFormat = new SimpleDateFormatterUS(DATE_FORMAT);
        dateFormat.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
        final String date = dateFormat.format(mCalendar.getTime());
        final String time = CommonUtils.uiTimeFormatter(readyTimeString, HOURS_FORMAT_12, HOURS_FORMAT_24,
                mRestaurantDetail);
        reservedDate = date;
        restaurantNumber = mRestaurantDetail.getRestaurantNumber();
        reservedGuest = selectedGuest;
        reservedTime = time;
    }

    /**
     * Maps a TIME_SLOT_* state to view visibility. TIME_SLOT_NOT_SELECTED only hides the slot row
     * and leaves the messages as they are.
     */
    private void showSelectTimeLayout(int timeSlotState) {
        switch (timeSlotState) {
            case TIME_SLOT_AVAILABLE:
                timeSlotAvailableContent();
                break;
            case TIME_SLOT_UNAVAILABLE:
                timeSlotUnAvailableContent();
                break;
            case TIME_SLOT_UNAVAILABLE_VIP:
                break;
            case TIME_SLOT_NOT_SELECTED:
                reservationTimeSlotOption.setVisibility(View.GONE);
                break;
            case TIME_SLOT_SELECTED:
                timeSlotSelectedContent();
                break;
            case TIME_SLOT_UNAVAILABLE_FIRST_TIME:
                timeSlotUnAvailableFirstTimeContent();
                break;
        }
    }

    private void clearUISelection() {
        // Returns early once the fragment is detached, so no views are touched from a late
        // callback.
        if (!isAdded()) {
            return;
        }
        showSelectTimeLayout(TIME_SLOT_NOT_SELECTED);
    }

    private void timeSlotUnAvailableFirstTimeContent() {
        noTablesHoursAvailable.setVisibility(View.GONE);
        reservationTimeSlotOption.setVisibility(View.GONE);
    }

    private void timeSlotAvailableContent() {
        noTablesHoursAvailable.setVisibility(View.GONE);
        reservationTimeSlotOption.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the "nearest hour" banner here keeps it from staying visible next to the "no tables"
     * message.
     */
    private void timeSlotUnAvailableContent() {
        reservationTimeSlotOption.setVisibility(View.GONE);
        noNearesthourAvailableLayout.setVisibility(View.GONE);
        noTablesHoursAvailable.setVisibility(View.VISIBLE);
    }

    private void timeSlotSelectedContent() {
        noTablesHoursAvailable.setVisibility(View.GONE);
        reservationTimeSlotOption.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs each time the tab is shown. It records the analytics page state, reloads the profile,
     * reloads the restaurant and re-checks availability after a location change, and switches to
     * editing the last booking after an edit from the confirmation dialog. Finally it refreshes
     * the header and views.
     */
    public void onTabResumed() {
        super.onTabResumed();
        String titlePage = getString(R.string.reservation_title_page);
        HashMap<String, Object> map = new HashMap<>();
        if (isEditReservationStatus()) {
            titlePage = getString(R.string.edit_reservation_page);
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "edit reservation",
                    "reservations", map);
        } else {
            final String key = "talrino.lh.reservation.start";
            final String value = "1";
            map.put(key, value);
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "make a reservation",
                    "reservations", map);
        }
        userProfile = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (editFromChangeLocation) {
            // The chosen restaurant is read from the CURRENT_RESTAURANT preference, which is
            // expected to hold the selection made on the change-location screen.
            mRestaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.
                    CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(getContext()), RestaurantDetail.class);
            checkReservation(false);
        }
        if (editFromReservationFlow) {
            // The booking just made becomes the edit source. Its time is re-highlighted on the
            // next availability reply and the contact fields are locked.
            prepopulateData = true;
            editUserData = reservationItemListModel;
            selectedRestaurantId = editUserData.getRestaurantId();
            disableFieldEditReservatio();
        }
        setHeaderContent(true, titlePage, true, false);
        if (CommonUtils.isEmptyTextOrNull(userProfile)) {
            setLoginLayout();
            setCartLayout(false);
        }
        hideFooterMenu();
        // After returning from login with a profile, the paused flag is cleared before
        // setDataToView so the profile fields are filled in.
        if (!TextUtils.isEmpty(userProfile) && mIsLoginButtonClicked) {
            mIsPagePaused = false;
        }

        setDataToView();
        mIsLoginButtonClicked = false;
        mIsPagePaused = false;
        setConfirmReservationButton(true);
    }

    /**
     * On edits the contact fields cannot take focus and are shown in the disabled color. Only
     * date, time, guests and special request remain editable.
     */
    private void disableFieldEditReservatio() {
        mFNReservationEditText.setFocusable(false);
        mFNReservationEditText
                .setTextColor(getResources().getColor(R.color.disable_text_view_color));
        mLastNameResvEditText.setFocusable(false);
        mLastNameResvEditText
                .setTextColor(getResources().getColor(R.color.disable_text_view_color));
        mEmailEditText.setFocusable(false);
        mEmailEditText.setTextColor(getResources().getColor(R.color.disable_text_view_color));
        mPhoneNumberEditText.setFocusable(false);
        mPhoneNumberEditText
                .setTextColor(getResources().getColor(R.color.disable_text_view_color));
    }

    public void onTabPaused() {
        super.onTabPaused();
        // While paused, mappingUserProfileDataToView returns without writing the form.
        mIsPagePaused = true;
    }

    /**
     * Puts a login text button in the header. Tapping it records the click and pushes
     * LoginFragment into the current tab with the reservation-page flag.
     */
    private void setLoginLayout() {
        View.OnClickListener loginClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsLoginButtonClicked = true;
                Bundle bundle = new Bundle();
                bundle.putBoolean(FROM_RESERVATION_PAGE, true);
                getTabFragmentManager()
                        .addFragmentInCurrentTab((LoginFragment) Fragment.instantiate(getActivity(),
                                LoginFragment.class.getName(), bundle));
            }
        };

        setTextLayout(true, getString(R.string.login), INDEX_0, loginClick);
    }

    private void onTaps() {
        mChangeLocationLayout.setOnClickListener(this);
        mConfirmReservationBtn.setOnClickListener(this);
        mNumberOfGuestField.setOnClickListener(this);
        reservationDateText.setOnClickListener(this);
        reservationTimeText.setOnClickListener(this);
        mRestaurantPhoneNumber.setOnClickListener(this);
        mFNReservationEditText.addTextChangedListener(filterTextWatcher);
        mLastNameResvEditText.addTextChangedListener(filterTextWatcher);
        mPhoneNumberEditText.addTextChangedListener(filterTextWatcher);
        mEmailEditText.addTextChangedListener(filterTextWatcher);
        // The phone formatting watcher is attached only on API level 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setPhoneNumberFormatting();
        }
    }

    /**
     * Numbers starting with 1 are formatted by CommonUtils and other numbers by the platform US
     * formatter. The custom path reformats only after insertions (mAfter is non-zero), so deleting
     * is not undone. mFormatting blocks re-entry because setText fires the watcher again. The
     * cursor is then moved to the end.
     */
    private void setPhoneNumberFormatting() {
        mPhoneNumberEditText
                .addTextChangedListener(
                        new PhoneNumberFormattingTextWatcher("US") {
                            private boolean mFormatting;
                            private int mAfter;

                            public void beforeTextChanged(
                                    CharSequence s, int start,
                                    int count, int after) {
                                mAfter = after;
                            }

                            public synchronized void afterTextChanged(Editable s) {
                                if (mPhoneNumberEditText.getText().toString()
                                        .startsWith("1")) {
                                    if (!mFormatting) {
                                        mFormatting = true;
                                        if (mAfter != 0) {
                                            mPhoneNumberEditText.setText(
                                                    CommonUtils.formatPhoneNumber(String.valueOf(s)));
                                            int pos = mPhoneNumberEditText.getText().length();
                                            mPhoneNumberEditText.setSelection(pos, pos);
                                        }
                                        mFormatting = false;
                                    }
                                } else {
                                    super.afterTextChanged(s);
                                }
                            }
                        }
                );
    }

    /**
     * Shows name, address and phone, starts the drive-time request with "lat,lng" as the
     * destination, and then fills in the contact fields. Example address: "line one, line two" on
     * the first line and "city, state zip" on the second; the ", line two" part is dropped when
     * line two is empty.
     */
    private void setDataToView() {
        mRestaurantName.setText(mRestaurantDetail.getName());
        String addressLineTwo = CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getAddress().getLineTwo()) ? ""
                : ", " + mRestaurantDetail.getAddress().getLineTwo();
        String zipCode = CommonUtils.displayFormattedZipCode(mRestaurantDetail.getAddress().getZipCode());
        String restaurantAddress = mRestaurantDetail.getAddress().getLineOne() + addressLineTwo + "\n"
                + mRestaurantDetail.getAddress().getCity() + ", " + mRestaurantDetail.getAddress().getState() +
                " " + zipCode;
        address = restaurantAddress;
        mRestaurantAddress.setText(restaurantAddress);
        String phoneNumber = CommonUtils.formatPhoneNumber(
                mRestaurantDetail.getPhoneNumber());
        mRestaurantPhoneNumber.setText(phoneNumber);
        getDistanceMatrix(mRestaurantDetail.getLatitude() + "," + mRestaurantDetail.getLongitude());
        mappingUserProfileDataToView();
    }

    /**
     * This function is used for updating user Details from the userProfile
     */
    private void mappingUserProfileDataToView() {
        // Skips filling the form when detached or paused, so a resume after login cannot overwrite
        // fields at the wrong moment.
        if (!isAdded() || mIsPagePaused) {
            return;
        }

        String firstName = "", lastName = "", phoneNumber = "", emailAddress = "", specialInstruction = "";

        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(
                PreferenceManager.USER_PROFILE.getStringValue(getActivity()),
                UserProfileModel.class);
        // Source priority: the booking being edited in edit mode, otherwise the logged-in profile.
        // The edit phone keeps only digits and dots, so "(555) 123-4567" becomes "5551234567".
        if (isEditReservationStatus() && editUserData != null) {
            firstName = editUserData.getFirstName();
            lastName = editUserData.getLastName();
            if (!TextUtils.isEmpty(editUserData.getPhoneNo())) {
                phoneNumber = editUserData.getPhoneNo().replaceAll("[^\\d.]", "");
            }

            emailAddress = editUserData.getEmail();
            specialInstruction = !CommonUtils.isEmptyTextOrNull(editUserData.getSpecialInstructions()) ? editUserData.getSpecialInstructions() : "";
        } else if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
            firstName = userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getName() != null ?
                    userProfileModel.getUserInfo().getName().getFirstname() : "";
            lastName = userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getName() != null ?
                    userProfileModel.getUserInfo().getName().getLastname() : "";

            phoneNumber = getPhoneNumber(userProfileModel);
            emailAddress = userProfileModel.getUserInfo() != null ?
                    userProfileModel.getUserInfo().getEmail() : "";
        }

        mFNReservationEditText.setText(firstName);
        mLastNameResvEditText.setText(lastName);

        if (phoneNumber != null) {
            mPhoneNumberEditText.setText(phoneNumber);
        }

        // Only in edit mode is the special request restored. Plus signs become spaces and each
        // configured indicator followed by a space is removed. Example: indicator "X" and stored
        // "X+window+seat" give "X window seat" and then "window seat".
        if (isEditReservationStatus()) {
            if (emailAddress != null) {
                List<String> listIndicator;
                String specialInstructionReplaceSpace = specialInstruction.replace("+", " ");
                if (CommonUtils.isNull(siteConfigModel)) {
                    listIndicator = new ArrayList<>();
                } else {
                    listIndicator = siteConfigModel.getReservationIndicatorList();
                }
                if (listIndicator != null) {
                    for (int i = 0; i < listIndicator.size(); i++) {
                        specialInstructionReplaceSpace =
                                specialInstructionReplaceSpace
                                        .replace(listIndicator.get(i) + " ", "");
                    }
                }
                if (isLocationChanged) {
                    reservationSpecialRequest.setText(specialInstructions);
                    isLocationChanged = false;
                } else {
                    reservationSpecialRequest.setText(specialInstructionReplaceSpace);
                }
            }
        }
        // The email is set after the special request so that, in edit mode, both are written
        // before the fields are locked.
        mEmailEditText.setText(emailAddress);

        if (isEditReservationStatus()) {
            disableFieldEditReservatio();
        } else {
            resetErrorMessage();
        }
        // Asks the activity to rebuild its options menu after the form data changes.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Returns the profile phone whose id equals the default phone id, or null if none matches. The
     * phone list must be non-null because size() is called on it directly.
     */
    private String getPhoneNumber(UserProfileModel userProfileModel) {
        String defaultPhoneID = userProfileModel.getUserInfo().getDefaultPhoneId();
        for (int i = 0; i < userProfileModel.getUserInfo().getPhones().size(); i++) {
            if (userProfileModel.getUserInfo().getPhones().get(i).getPhoneId().equals(defaultPhoneID)) {
                return userProfileModel.getUserInfo().getPhones().get(i).getPhoneNumber();
            }
        }
        return null;
    }

    /**
     * Requests the drive time only when GPS has a current location, with "lat,lng" as the origin.
     * A duration of more than two words is split across two lines: "1 hour 5 mins" becomes "1
     * hour" and "5 mins".
     */
    public void getDistanceMatrix(String destinationAddr) {
        Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (currentLocation != null) {
            try {
                LocationService.getInstance().getDistanceMatrix(getContext(),
                        currentLocation.getLatitude() + "," + currentLocation.getLongitude(), destinationAddr, CommonUtils.getGoogleApiKey(getActivity()),
                        new RetrofitCallBack<DistanceMatrix>() {
                            public void onResponse(
                                    Call<DistanceMatrix> call,
                                    Response<DistanceMatrix> response
                            ) {
                                if (response.isSuccessful()
                                        && response.body() != null) {
                                    try {
                                        // An empty rows or elements list throws here, and the
                                        // catch block below then hides the distance row.
                                        if (response.body().getRows().get(INDEX_0)
                                                .getElements().get(INDEX_0) != null) {
                                            mDistanceLinearLayout.setVisibility(View.VISIBLE);
                                            String textDurationTime = response.body().getRows()
                                                    .get(INDEX_0).getElements().get(INDEX_0)
                                                    .getDuration().getText();
                                            if (!CommonUtils.isEmptyTextOrNull(textDurationTime)) {
                                                if (textDurationTime.split(" ").length > 2) {
                                                    String[] timeDistance = textDurationTime
                                                            .split(" ");
                                                    textDurationTime =
                                                            timeDistance[INDEX_0] + SPACE
                                                                    + timeDistance[INDEX_1] + "\n" +
                                                                    timeDistance[2] + SPACE
                                                                    + timeDistance[3];
                                                }
                                                mRestaurantDistanceTxt.setText(textDurationTime);
                                            }
                                        } else {
                                            mDistanceLinearLayout.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        mDistanceLinearLayout.setVisibility(View.GONE);
                                        LOG.e(TAG, "Error: ", e);
                                    }
                                }
                            }

                            public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                                // A failed request hides the drive-time layout but keeps its
                                // space, since it is set to INVISIBLE rather than GONE.
                                mRestaurantDistanceLayout.setVisibility(View.INVISIBLE);
                            }
                        });
            } catch (BaseException e) {
                mRestaurantDistanceLayout.setVisibility(View.INVISIBLE);
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The date picker runs from today in the restaurant's zone to DAY_TO_MONTH_FROM_TODAY
            // days ahead, with the current mCalendar preselected.
            case R.id.date_reservation:
                showDatePickerHolidayHours(mCalendar,
                        DateUtils.instanceCalendarByTimeZone(mRestaurantDetail), DAY_TO_MONTH_FROM_TODAY, mRestaurantDetail,
                        this);
                break;
            case R.id.reservation_change_location_and_direction_layout:
                gotoChangeLocationPage();
                break;
            case R.id.reservation_restaurant_phone_number:
                CommonUtils.makeCall(getContext(), mRestaurantDetail);
                break;
            case R.id.confirm_reservation_button:
                confirmButtonClicked();
                break;
            case R.id.nmbr_guest_txt:
                // Reads the guest count back from the label's first word, so "4 Guests" gives 4.
                int guestTextNumber = Integer.parseInt(mNumberOfGuestField.getText().toString().split(" ")[INDEX_0]);
                showSpinnerGuestReservationDialog(guestTextNumber);
                break;
            case R.id.time_reservation_txt:
                showTimePicker();
                break;
        }
    }

    /**
     * Sets editFromChangeLocation before the location search is pushed, so the next initView and
     * onTabResumed keep the date and reload the restaurant. The current zip code is passed as the
     * starting search.
     */
    private void gotoChangeLocationPage() {
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_ZIPCODE",
                CommonUtils.displayFormattedZipCode(mRestaurantDetail.getAddress().getZipCode()));
        editFromChangeLocation = true;
        getTabFragmentManager()
                .addFragmentInCurrentTab((FindLocationReservationFragment) instantiate(getActivity(),
                        FindLocationReservationFragment.class.getName(), bundle));
    }

    /**
     * This method is used for showing DatePickerDialog with holiday hours data
     */
    protected void showDatePickerHolidayHours(Calendar selectedCalendar, Calendar calendarMinDate,
                                              int daysFromToMonth,
                                              RestaurantDetail model,
                                              DatePickerDialog.OnDateSetListener selectDateListener) {
        // The maximum date is counted from today in the restaurant's zone, for example 365 days
        // ahead.
        Calendar calendarMaxDate = DateUtils.instanceCalendarByTimeZone(model);
        calendarMaxDate.add(Calendar.DATE, daysFromToMonth);

        showDatePickerHolidayHours(selectedCalendar, calendarMinDate, calendarMaxDate, model,
                selectDateListener);
    }

    protected void showDatePickerHolidayHours(Calendar selectedDate, Calendar calendarMinDate,
                                              Calendar calendarMaxDate,
                                              RestaurantDetail model,
                                              DatePickerDialog.OnDateSetListener selectDateListener) {

        // A missing minimum date defaults to today in the restaurant's zone. Holiday days are
        // computed only when a restaurant is given, from its closed days, regular hours and
        // special hours.
        if (calendarMinDate == null) {
            calendarMinDate = DateUtils.instanceCalendarByTimeZone(model);
        }
        Calendar[] listCalendarHoliday = null;
        if (model != null) {
            List<String> listClosedDay = model.getClosedDays();
            List<RestaurantHourInfo> restaurantHourInfos = model.getRestHourInfo();
            List<RestaurantHourInfo> specialHourInfos = model.getSpecialHourInfo();
            String timeZoneInUTC = model.getTimeZoneInUTC();
            listCalendarHoliday = RestaurantHourUtil.getInstance(getActivity().getApplicationContext())
                    .getCalendarHoliday(listClosedDay, calendarMinDate, calendarMaxDate, restaurantHourInfos,
                            timeZoneInUTC, specialHourInfos);
        }
        showDatePicker(selectedDate, calendarMinDate, calendarMaxDate, listCalendarHoliday, selectDateListener);
    }

    /**
     * The minimum and maximum dates are cloned so the picker cannot change the caller's calendars.
     * The zero-based month from selectedDate is passed straight to the dialog, and no dialog is
     * shown without a minimum date.
     */
    protected void showDatePicker(Calendar selectedDate, Calendar calendarMinDate,
                                  Calendar calendarMaxDate,
                                  Calendar[] listCalendarHoliday,
                                  DatePickerDialog.OnDateSetListener selectDateListener) {

        if (calendarMinDate != null) {
            calendarMinDate = (Calendar) calendarMinDate.clone();
        }
        if (calendarMaxDate != null) {
            calendarMaxDate = (Calendar) calendarMaxDate.clone();
        }

        if (calendarMinDate != null) {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(selectDateListener,
                    selectedDate.get(Calendar.YEAR),
                    selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setMinDate(calendarMinDate);
            datePickerDialog.setMaxDate(calendarMaxDate);
            datePickerDialog.setThemeDark(true);
            datePickerDialog.setAccentColor(
                    getResources().getColor(R.color.primary_color));

            if (listCalendarHoliday != null) {
                datePickerDialog.setDisabledDays(listCalendarHoliday);
            }
            datePickerDialog
                    .show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * This method is used for showing SpinnerGuest Dialog
     */
    private void showSpinnerGuestReservationDialog(int currentValue) {
        // The dialog starts from the current guest label. " Guests" is stripped before " Guest";
        // in the other order "4 Guests" would become "4s" and parseInt would fail. A new count
        // triggers a fresh availability check.
        final SpinnerGuestReservationDialog spinnerGuestReservationDialog = new SpinnerGuestReservationDialog(
                mNumberOfGuestField.getText().toString());
        spinnerGuestReservationDialog.setListener(new SpinnerGuestReservationDialog.OnClickListenerGuestReservation() {
            public void dismissSpinnerGuest() {
                spinnerGuestReservationDialog.dismiss();

            }

            @Override
            public void onGuestSet(String content) {
                spinnerGuestReservationDialog.dismiss();
                selectedGuest = Integer.parseInt(
                        content
                                .replace(" Guests", "")
                                .replace(" Guest", ""));
                updateNumberText(selectedGuest);
                checkReservation(false);
            }
        });
        spinnerGuestReservationDialog.show(getFragmentManager(), "reservation");
    }

    /**
     * This method is used for validate form Data of customer
     */
    private boolean isFormValid() {
        // All four validators run before their results are combined, so every invalid field shows
        // its own error at once. The email is lowercased before it is checked.
        String firstName = mFNReservationEditText.getText().toString();
        String lastName = mLastNameResvEditText.getText().toString();
        String phoneNumber = mPhoneNumberEditText.getText().toString();
        String email = mEmailEditText.getText().toString().toLowerCase();
        boolean isValid;
        resetErrorMessage();
        boolean isFirstNameValid = validateFirstName(firstName);
        boolean isLastNameValid = validateLastName(lastName);
        boolean isPhoneNumberValid = validatePhoneNumber(phoneNumber);
        boolean isEmailValid = validateEmail(email);
        isValid = isFirstNameValid && isLastNameValid && isPhoneNumberValid && isEmailValid;
        return isValid;
    }

    private void confirmButtonClicked() {
        // Confirm needs a valid form and a highlighted slot (both reserved date and time set). If
        // the slot has since passed, as judged by ReservationUtils, the idle popup is shown
        // instead of sending the request.
        if (isFormValid() && reservedTime != null && reservedDate != null) {
            if (ReservationUtils.isAvailableToReserve(getActivity(), reservedTime, reservedDate, mRestaurantDetail)) {
                checkEditReservationStatusForNavigation();
            } else {
                if (!isAdded()) {
                    return;
                }
                showIdlePopUp();
            }

        }
    }

    private void checkEditReservationStatusForNavigation() {
        // Routing: an edit after a location change cancels the old booking, and the cancel reply
        // creates the new one. Other edits send an update. A new booking is sent only when an
        // availability reply has been received.
        if (isEditReservationStatus()) {
            if (editFromChangeLocation) {
                cancelReservation(editUserData);
            } else {
                confirmReservationAnalytics("edit reservation");
                sendUpdateReservation();
            }
        } else {
            if (checkReservationData != null) {
                confirmReservationAnalytics("make a reservation");
                sendConfirmReservation();
            }
        }
    }

    /**
     * Sends the confirm-tap analytics. preferredTime comes from mCalendar, while selectedTime is
     * the highlighted slot converted from 24-hour form to "h:mm a".
     */
    private void confirmReservationAnalytics(String titlePage) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.lh.traffic.linkName", "Confirm");
        map.put("talrino.lh.traffic.pagename", titlePage);
        map.put("talrino.lh.traffic.linkClick", "1");
        map.put("talrino.lh.reservation.submit", "1");
        map.put("talrino.lh.reservation.location", mRestaurantDetail.getName());
        map.put("talrino.lh.reservation.date", CommonUtils.calendarFormattedToString(mCalendar, "yyyy-M-d",
                mRestaurantDetail.getTimeZoneInUTC()));
        map.put("talrino.lh.reservation.guests", "" + selectedGuest);
        map.put("talrino.lh.reservation.preferredTime",
                CommonUtils.calendarFormattedToString(mCalendar, "h:mm a", mRestaurantDetail.getTimeZoneInUTC()));
        map.put("talrino.lh.reservation.selectedTime",
                CommonUtils.uiTimeFormatter(reservedTime, HOURS_FORMAT_24, "h:mm a", mRestaurantDetail));
        map.put("talrino.lh.reservation.specialRequest", reservationSpecialRequest.getText().toString());
        TalrinoAnalyticUtils.setActionAnalyticWithParam("reservations", map);
    }

    /**
     * Sends the completion analytics when the confirmation dialog opens. It adds the lowercase
     * weekday name of mCalendar in the restaurant's zone.
     */
    private void reservationConfirmationModalAnalytic() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.lh.traffic.pagename", "make a reservation");
        map.put("talrino.lh.traffic.modalname", "reservation complete");
        map.put("talrino.lh.traffic.modaldisplayed", "1");
        map.put("talrino.lh.reservation.complete", "1");
        map.put("talrino.lh.reservation.location", mRestaurantDetail.getName());
        map.put("talrino.lh.reservation.date", CommonUtils.calendarFormattedToString(mCalendar, "yyyy-M-d",
                mRestaurantDetail.getTimeZoneInUTC()));
        map.put("talrino.lh.reservation.guests", "" + selectedGuest);
        map.put("talrino.lh.reservation.preferredTime",
                CommonUtils.calendarFormattedToString(mCalendar, "h:mm a", mRestaurantDetail.getTimeZoneInUTC()));
        map.put("talrino.lh.reservation.selectedTime",
                CommonUtils.uiTimeFormatter(reservedTime, HOURS_FORMAT_24, "h:mm a", mRestaurantDetail));
        map.put("talrino.lh.reservation.specialRequest", reservationSpecialRequest.getText().toString());
        map.put("talrino.lh.reservation.dayOfWeek", CommonUtils.calendarFormattedToString(mCalendar, "EEEE",
                mRestaurantDetail.getTimeZoneInUTC()).toLowerCase());
        TalrinoAnalyticUtils.setActionAnalyticWithParam("reservation complete", map);
    }

    private void reservationCancelledModalAnalytic() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.lh.traffic.pagename", "make a reservation");
        map.put("talrino.lh.traffic.modalname", "reservation cancelled");
        map.put("talrino.lh.traffic.modaldisplayed", "1");
        map.put("talrino.lh.reservation.cancel", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("reservation complete", map);
    }

    /**
     * Builds the create or update body. The date is mCalendar as "MM/dd/yyyy" and the time is
     * reservedTime as "hh:mm a", so "18:30:00" becomes "06:30 PM". The special request is the site
     * indicator, a space and the typed text, encoded together. The phone is reduced to its digits,
     * and edits add the original confirmation number.
     */
    private ReservationPayloadModel getReservationPostBody(boolean isEdit) {
        final String date = CommonUtils.calendarFormattedToString(mCalendar, "MM/dd/yyyy", mRestaurantDetail.getTimeZoneInUTC());
        final String time = CommonUtils.uiTimeFormatter(reservedTime, HOURS_FORMAT_24, "hh:mm a", mRestaurantDetail);
        String specialInstruction;
        // siteConfigModel must be non-null here, because getReservationIndicator is called on it
        // directly.
        if (CommonUtils.isEmptyTextOrNull(siteConfigModel.getReservationIndicator())) {
            specialInstruction = "";
        } else {
            specialInstruction = siteConfigModel.getReservationIndicator();
        }
        specialInstruction = CommonUtils.encode(specialInstruction + SPACE + reservationSpecialRequest.getText().toString());
        // Also keeps the unencoded text so the confirmation model and the location-change flow can
        // show it again.
        specialInstructions = reservationSpecialRequest.getText().toString();
        String firstName = mFNReservationEditText.getText().toString();
        String lastName = mLastNameResvEditText.getText().toString();
        String phoneNumber = mPhoneNumberEditText.getText().toString();
        String email = mEmailEditText.getText().toString().toLowerCase();
        String phoneNumberString = CommonUtils.extractNumberFromString(phoneNumber);
        ReservationPayloadModel body = new ReservationPayloadModel();
        if (isEdit) {
            body.setConfirmationNumber(editUserData.getConfirmationNumber());
        }
        body.setDateReserved(date);
        body.setTimeReserved(time);
        body.setNumberOfGuest(selectedGuest);
        body.setSpecialInstructions(specialInstruction);
        GuestInfoModel guestInfoModel = new GuestInfoModel();
        guestInfoModel.setFirstName(firstName);
        guestInfoModel.setLastName(lastName);
        guestInfoModel.setEmail(email);
        guestInfoModel.setPhone(phoneNumberString);
        body.setGuestInfo(guestInfoModel);
        return body;
    }

    /**
     * Sends the edited booking for the current restaurant id through the shared confirm callback.
     */
    private void sendUpdateReservation() {
        showLoadingProgressDialog(getContext());
        ReservationPayloadModel body = getReservationPostBody(true);
        try {
            ReservationService.getInstance().updateReservation(getContext(), body,
                    mRestaurantDetail.getId(), callBackConfirmReservation);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * This method is used to send a new reservation
     */
    private void sendConfirmReservation() {
        // Any exception while sending closes the progress dialog and shows the service-off dialog.
        showLoadingProgressDialog(getContext());
        ReservationPayloadModel body = getReservationPostBody(false);

        try {
            ReservationService.getInstance()
                    .confirmReservation(getActivity(), body, mRestaurantDetail.getId(),
                            callBackConfirmReservation);
        } catch (Exception e) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Fetches the user's reservations by email. When logged in, the reply is cached as the
     * reservation profile. Then the confirmation dialog is shown, either through sendNotification
     * (not a cancel) or directly for updates. On failure, non-update calls still show the
     * confirmation.
     */
    private void requestSearchReservation(final ReservationAdapterListModel reservationItem,
                                          final String email,
                                          final boolean isCancelReservation,
                                          final boolean isUpdateReservation) {
        try {
            ReservationService.getInstance().searchReservation(getContext(), email,
                    new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            JSONObject object = getJsonObjectFromResponse(ReservationFragment.class,
                                 response);
                            if (!CommonUtils.isEmptyTextOrNull(userProfile)) {
                                PreferenceManager.RESERVATION_PROFILE
                                        .setStringValue(getActivity(), object.toString());
                            }
                            if (!isUpdateReservation) {
                                sendNotification(reservationItem, isCancelReservation);
                            } else {
                                showReservationConfirmationDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            if (!isUpdateReservation) {
                                sendNotification(reservationItem, isCancelReservation);
                            }
                            dismissProgressDialog();
                            ReservationUtils
                                    .errorHandlerReservationService(getActivity(), call.toString());
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", e.toString());
            dismissProgressDialog();
        }

    }

    /**
     * Shows the confirmation dialog unless the call is for a cancellation.
     */
    private void sendNotification(ReservationAdapterListModel reservationItemListModel,
                                  boolean isCancelReservation) {
        if (!isCancelReservation) {
            showReservationConfirmationDialog();
        }
    }

    /**
     * This method is used to mapping Object into ReservationItemListModel
     */
    private void mappingDataToReservationObject(String confirmationNumber) {

        // Copies the submitted booking into reservationItemListModel. The phone is reduced to
        // digits, the time is reformatted as "hh:mm a", and the guest count comes from
        // reservedGuest, which was captured when the slot was highlighted.
        String phoneNoItem = mPhoneNumberEditText.getText().toString();
        reservationItemListModel.setPhoneNo(CommonUtils.extractNumberFromString(phoneNoItem));
        reservationItemListModel.setRestaurantNumber(restaurantNumber);
        reservationItemListModel
                .setRestaurantId(mRestaurantDetail.getId());
        reservationItemListModel.setDayReservation(reservedDate);
        final String inputTimeFormat = HOURS_FORMAT_24;
        final String time = CommonUtils.uiTimeFormatter(reservedTime, inputTimeFormat, "hh:mm a",
                mRestaurantDetail);
        reservationItemListModel.setTimeReservation(time);
        reservationItemListModel.setFirstName(
                mFNReservationEditText.getText().toString());
        reservationItemListModel.setLastName(mLastNameResvEditText.getText().toString());
        reservationItemListModel.setEmail(mEmailEditText.getText().toString());
        reservationItemListModel.setNumberOfGuests(Integer.toString(reservedGuest));
        reservationItemListModel.setConfirmationNumber(confirmationNumber);
        reservationItemListModel.setPhoneNumberRestaurant(mRestaurantDetail.getPhoneNumber());
        reservationItemListModel.setLatitude(mRestaurantDetail.getLatitude());
        reservationItemListModel.setLongitude(mRestaurantDetail.getLongitude());
        reservationItemListModel.setSpecialInstructions(specialInstructions);
    }

    /**
     * This method is used to set and show a popup for user if reservation time is idle
     */
    private void showIdlePopUp() {
        // The dialog has a single OK button. OK moves mCalendar to the device's current hour,
        // rounds the minute up to a quarter hour, refreshes the time label and checks availability
        // again.
        final TalrinoDialog idleDialog = new TalrinoDialog(getActivity());
        idleDialog.createDialog("",
                getResources().getString(R.string.idle_reservation_time),
                getResources().getString(R.string.ok_button),
                null);
        idleDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendar.set(Calendar.HOUR_OF_DAY, new Date().getHours());
                mCalendar.set(Calendar.MINUTE, ReservationUtils
                        .getRoundUpMinute(new Date().getMinutes(), ROUNDUP_MINUTE_VALUE));
                updateTimeText();
                checkReservation(false);
                idleDialog.dismiss();
            }
        });
        // Shows the popup only if it is not already showing.
        if (!idleDialog.isShowing()) {
            idleDialog.show();
        }
    }

    /**
     * Uses matches(), so the whole string must fit the pattern, not just part of it.
     */
    public boolean isValid(String stringData, Pattern pattern) {
        Matcher matcher = pattern.matcher(stringData);
        return matcher.matches();
    }

    /**
     * This method is used to reset error message for edit text
     */
    private void resetErrorMessage() {
        mFirstNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
        mFNReservationEditText.setTextColor(getResources().getColor(R.color.text_black));
        mFirstNameErrorMsg.setVisibility(View.GONE);
        mFirstNameIconError.setVisibility(View.GONE);

        mLastNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
        mLastNameResvEditText.setTextColor(getResources().getColor(R.color.text_black));
        mLastNameErrorMessage.setVisibility(View.GONE);
        mLastNameIconError.setVisibility(View.GONE);

        mPhoneNumberLine.setBackgroundColor(getResources().getColor(R.color.text_black));
        mPhoneNumberEditText.setTextColor(getResources().getColor(R.color.text_black));
        mPhoneNumberErrorMessage.setVisibility(View.GONE);
        mPhoneIconError.setVisibility(View.GONE);

        mEmailLine.setBackgroundColor(getResources().getColor(R.color.text_black));
        mEmailEditText.setTextColor(getResources().getColor(R.color.text_black));
        mEmailErrorMessage.setVisibility(View.GONE);
        mEmailIconError.setVisibility(View.GONE);
    }

    /**
     * This method is used to show the reservation confirmation dialog page
     */
    private void showReservationConfirmationDialog() {
        // Adds the restaurant name and address to the booking before showing the confirmation
        // dialog. The dialog cannot be dismissed by back or outside taps, and closing it clears
        // the tab back to home.
        reservationConfirmationModalAnalytic();
        reservationItemListModel.setRestaurantName(mRestaurantDetail.getName());
        reservationItemListModel.setAddrLineOne(mRestaurantDetail.getAddress().getLineOne());
        reservationItemListModel.setAddrLineTwo(mRestaurantDetail.getAddress().getLineTwo());
        reservationItemListModel.setState(mRestaurantDetail.getAddress().getState());
        reservationItemListModel.setCity(mRestaurantDetail.getAddress().getCity());
        reservationItemListModel.setZipCode(mRestaurantDetail.getAddress().getZipCode());
        reservationItemListModel.setRestaurantDetail(mRestaurantDetail);
        reservationConfirmationDialog = new ReservationConfirmationDialog();
        reservationConfirmationDialog.setDataReservation(reservationItemListModel);
        reservationConfirmationDialog.setCancelable(false);
        reservationConfirmationDialog
                .setListener(new ReservationConfirmationDialog.OnClickListenerReservation() {
                    @Override
                    public void onCloseReservationDialog() {
                        if (getTabFragmentManager() != null) {
                            getTabFragmentManager().clearAllStackExceptHome();
                        }
                        reservationConfirmationDialog.dismiss();
                    }

                    @Override
                    public void onSelectDirectionReservation(
                            ReservationAdapterListModel reservationListItem) {
                        getActivity().startActivity(CommonUtils
                                .getDirectionsIntent(getActivity(),
                                        mRestaurantDetail.getLatitude(),
                                        mRestaurantDetail.getLongitude(),
                                        address));
                    }

                    @Override
                    public void onEditReservation(ReservationAdapterListModel reservationListItem) {
                        TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("Edit",
                                isEditReservationStatus() ? "edit reservation"
                                        : "make a reservation");
                        showEditReservationModal(reservationConfirmationDialog);
                    }

                    @Override
                    public void onShareReservation(ReservationAdapterListModel reservationListItem) {
                        TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("Share",
                                isEditReservationStatus() ? "edit reservation"
                                        : "make a reservation");
                        ReservationUtils.shareInfoButtonClicked(reservationListItem);
                    }

                    @Override
                    public void onCancelReservation(
                            ReservationAdapterListModel reservationListItem) {
                        TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction(
                                "Cancel Reservation",
                                isEditReservationStatus() ? "edit reservation"
                                        : "make a reservation");
                        showCancelReservationAlert(reservationListItem);
                    }
                });
        if (getFragmentManager() != null) {
            reservationConfirmationDialog.show(getFragmentManager(), TAG);
        }
    }

    /**
     * Asks whether to edit. Yes sets editFromReservationFlow, closes both dialogs and calls
     * onTabResumed directly, which reloads the form in edit mode with the booking just made.
     */
    private void showEditReservationModal(final ReservationConfirmationDialog reservationConfirmationDialog) {
        if(getActivity() == null || !isAdded()) {
            return;
        }
        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getString(R.string.edit_reservation_modal_title));
        customDialog.setMessage(getString(R.string.edit_reservation_modal_message));
        customDialog.setPositiveButtonText(R.string.yes_button);
        customDialog.setNegativeButtonText(R.string.no_button);
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                editFromReservationFlow = true;
                customDialog.dismiss();
                reservationConfirmationDialog.dismiss();
                onTabResumed();
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean isPressed) {
                //Do nothing
            }
        });
        customDialog.show(getFragmentManager(), "Edit Reservation");
    }

    public void showCancelReservationAlert(
            final ReservationAdapterListModel reservationItem) {
        // Builds the prompt text: the guest count with its singular or plural word, the day
        // reformatted from "yyyy-MM-dd" to the long weekday form, and the stored time.
        String nmbrGuest = reservationItem.getNumberOfGuests() + ReservationUtils
                .getGuestStringByCountOfGuest(reservationItem.getNumberOfGuests());
        String dateReservation = CommonUtils.uiTimeFormatter(reservationItem.getDayReservation(),
                DATE_FORMAT, "EEEE, MMMM d, yyyy",
                mRestaurantDetail);
        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getString(R.string.cancel_reservation_modal_title));
        customDialog.setMessage(getString(R.string.cancel_reservation_modal_message, nmbrGuest,
                dateReservation, reservationItem.getTimeReservation()));
        customDialog.setPositiveButtonText(R.string.yes_button);
        customDialog.setNegativeButtonText(R.string.no_button);
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                customDialog.dismiss();
                // On yes, both the prompt and the confirmation dialog are closed before the cancel
                // request starts.
                reservationConfirmationDialog.dismiss();
                cancelReservation(reservationItem);
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean isPressed) {
                //do nothing
            }
        });
        customDialog.show(getFragmentManager(), "Edit Reservation");
    }

    /**
     * Cancels by confirmation number and email. After a location change, success goes on to book
     * at the new restaurant. Otherwise a logged-in user's cached list drops the cancelled booking
     * and the cancelled dialog is shown.
     */
    private void cancelReservation(ReservationAdapterListModel reservationItemList) {
        showLoadingProgressDialog(getContext());
        ReservationCancelModel reservationCancelModel = new ReservationCancelModel();
        reservationCancelModel.setConfirmationNumber(reservationItemList.getConfirmationNumber());
        reservationCancelModel.setEmail(reservationItemList.getEmail());
        try {
            ReservationService.getInstance()
                    .cancelReservation(getActivity(), reservationCancelModel,
                            new RetrofitCallBack<String>() {
                                public void onResponse(
                                        Call<String> call,
                                        Response<String> response
                                ) {
                                    if (getActivity() == null || !isAdded()) {
                                        return;
                                    }
                                    if (response.code() == HttpURLConnection.HTTP_OK) {
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(response.body());
                                        } catch (JSONException e) {
                                            LOG.e(TAG, "Error: ", e);
                                            dismissProgressDialog();
                                            CommonUtils.showServiceOffDialog(getActivity());
                                        }
                                        if (jsonObject != null && jsonObject.has("error")) {
                                            dismissProgressDialog();
                                            ReservationUtils
                                                    .errorHandlerReservationService(getActivity(),
                                                            jsonObject.toString());
                                        } else {
                                            if (editFromChangeLocation) {
                                                sendConfirmReservation();
                                                // The flag is cleared right after the new booking is
                                                // sent, before its reply comes back.
                                                editFromChangeLocation = false;
                                            } else {
                                                if (!CommonUtils
                                                        .isEmptyTextOrNull(userProfile)) {
                                                    ReservationProfileModel reservationProfile =
                                                            CommonUtils
                                                                    .convertJsonToClass(PreferenceManager.RESERVATION_PROFILE
                                                                            .getStringValue(
                                                                                    getActivity()), ReservationProfileModel.class);
                                                    // Removes the first cached booking whose
                                                    // confirmation number matches the last booking made,
                                                    // ignoring case, and then saves the list back to
                                                    // preferences.
                                                    for (int i = 0; i < reservationProfile
                                                            .getReservations().size(); i++) {
                                                        if (reservationProfile.getReservations()
                                                                .get(i)
                                                                .getConfirmationNumber()
                                                                .equalsIgnoreCase(
                                                                        reservationItemListModel
                                                                                .getConfirmationNumber())) {
                                                            reservationProfile.getReservations()
                                                                    .remove(i);
                                                            break;
                                                        }
                                                    }
                                                    PreferenceManager.RESERVATION_PROFILE
                                                            .setStringValue(getContext(),
                                                                    CommonUtils
                                                                            .convertClassToJson(
                                                                                    reservationProfile));
                                                }
                                                dismissProgressDialog();
                                                showCancelReservationModal(reservationItemList);
                                            }
                                        }
                                    }
                                }

                                public void onFailure(Call<String> call, Throwable t) {
                                    dismissProgressDialog();
                                    ReservationUtils
                                            .errorHandlerReservationService(getActivity(),
                                                    call.toString());
                                }
                            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Changes the passed booking in place: the day goes from "yyyy-MM-dd" to "MM-dd-yyyy" and the
     * time from "hh:mm a" to "h:mm a" for the cancelled dialog. Back to home and dismiss both
     * clear the tab stack; find another location reopens the location search.
     */
    private void showCancelReservationModal(
            ReservationAdapterListModel reservationItemList) {
        reservationCancelledModalAnalytic();
        reservationItemList.setDayReservation(CommonUtils
                .uiTimeFormatter(reservationItemList.getDayReservation(),
                        DATE_FORMAT, "MM-dd-yyyy", mRestaurantDetail));
        reservationItemList.setTimeReservation(CommonUtils
                .uiTimeFormatter(reservationItemList.getTimeReservation(), "hh:mm a", "h:mm a",
                        mRestaurantDetail));

        final ReservationCancelledDialog reservationCancelDialog = new ReservationCancelledDialog();
        reservationCancelDialog.setCancelable(false);
        reservationCancelDialog.setDataReservation(reservationItemList);
        reservationCancelDialog
                .setListener(new ReservationCancelledDialog.OnClickListenerCancelReservation() {
                    @Override
                    public void onDismissDialog() {
                        reservationCancelDialog.dismiss();
                        getTabFragmentManager().clearAllStackExceptHome();
                    }

                    @Override
                    public void onFindAnotherLocation() {
                        reservationCancelDialog.dismiss();
                        TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction(
                                "Find Another Location",
                                isEditReservationStatus() ? "edit reservation"
                                        : "make a reservation");
                        gotoChangeLocationPage();
                    }

                    @Override
                    public void onBackToHome() {
                        TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction(
                                "Back to Home",
                                isEditReservationStatus() ? "edit reservation"
                                        : "make a reservation");
                        reservationCancelDialog.dismiss();
                        getTabFragmentManager().clearAllStackExceptHome();
                    }
                });
        if (getFragmentManager() != null) {
            reservationCancelDialog.show(getFragmentManager(), "Cancel Reservation");
        }
    }

    /**
     * Empty text shows the empty-name message. Text that fails namePattern shows the format
     * message. Either case colors the line and text as an error and shows the icon; valid text
     * restores the normal colors.
     */
    private boolean validateLastName(String lastName) {
        boolean isValid;
        if (!CommonUtils.isEmptyTextOrNull(lastName)) {
            if (isValid(lastName, namePattern)) {
                mLastNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                mLastNameResvEditText.setTextColor(getResources().getColor(R.color.text_black));
                mLastNameErrorMessage.setVisibility(View.GONE);
                mLastNameIconError.setVisibility(View.GONE);
                isValid = true;
            } else {
                mLastNameErrorMessage.setText(R.string.invalid_format_ln_error_message);
                mLastNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                mLastNameResvEditText.setTextColor(getResources().getColor(R.color.error_color));
                mLastNameIconError.setVisibility(View.VISIBLE);
                mLastNameErrorMessage.setVisibility(View.VISIBLE);
                isValid = false;
            }
        } else {
            mLastNameErrorMessage.setText(R.string.last_name_empty_error_message);
            mLastNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            mLastNameResvEditText.setTextColor(getResources().getColor(R.color.error_color));
            mLastNameErrorMessage.setVisibility(View.VISIBLE);
            mLastNameIconError.setVisibility(View.VISIBLE);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Same rules as the last-name check, but the error cases share one tail that shows the icon
     * and message and returns false. Only valid text returns early.
     */
    private boolean validateFirstName(String firstName) {
        boolean isValid;
        if (CommonUtils.isEmptyTextOrNull(firstName)) {
            mFirstNameErrorMsg.setText(R.string.first_name_empty_error_message);
            mFirstNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            mFNReservationEditText.setTextColor(getResources().getColor(R.color.error_color));
        } else {
            if (isValid(firstName, namePattern)) {
                mFirstNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                mFNReservationEditText.setTextColor(getResources().getColor(R.color.text_black));
                mFirstNameErrorMsg.setVisibility(View.GONE);
                mFirstNameIconError.setVisibility(View.GONE);
                isValid = true;
                return isValid;
            }
            mFirstNameErrorMsg.setText(R.string.invalid_format_fn_error_message);
            mFirstNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            mFNReservationEditText.setTextColor(getResources().getColor(R.color.error_color));
        }
        mFirstNameIconError.setVisibility(View.VISIBLE);
        mFirstNameErrorMsg.setVisibility(View.VISIBLE);
        isValid = false;
        return isValid;
    }

    /**
     * Empty text shows the required message, and text failing Constants.PHONE_PATTERN shows the
     * invalid message. The check is applied to the formatted text, with its punctuation.
     */
    private boolean validatePhoneNumber(String phoneNumber) {
        boolean isValid;
        if (CommonUtils.isEmptyTextOrNull(phoneNumber)) {
            mPhoneNumberLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            mPhoneNumberEditText.setTextColor(getResources().getColor(R.color.error_color));
            mPhoneIconError.setVisibility(View.VISIBLE);
            mPhoneNumberErrorMessage.setText(R.string.phone_number_reserv_empty_error_message);
            mPhoneNumberErrorMessage.setVisibility(View.VISIBLE);
            isValid = false;
        } else {
            if (isValid(phoneNumber, Constants.PHONE_PATTERN)) {
                mPhoneNumberLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                mPhoneNumberEditText.setTextColor(getResources().getColor(R.color.text_black));
                mPhoneNumberErrorMessage.setVisibility(View.GONE);
                mPhoneIconError.setVisibility(View.GONE);
                isValid = true;
            } else {
                mPhoneNumberLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                mPhoneNumberEditText.setTextColor(getResources().getColor(R.color.error_color));
                mPhoneIconError.setVisibility(View.VISIBLE);
                mPhoneNumberErrorMessage.setText(R.string.phone_invalid_error_message);
                mPhoneNumberErrorMessage.setVisibility(View.VISIBLE);
                isValid = false;
            }
        }
        return isValid;
    }

    private boolean validateEmail(String email) {
        boolean isValid;
        // Emptiness is tested on the trimmed text, so spaces alone count as empty. ValidationUtils
        // then checks the untrimmed lowercase text.
        if (CommonUtils.isEmptyTextOrNull(email.trim())) {
            mEmailErrorMessage.setText(R.string.email_empty_error_message);
            mEmailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            mEmailEditText.setTextColor(getResources().getColor(R.color.error_color));
            mEmailErrorMessage.setVisibility(View.VISIBLE);
            mEmailIconError.setVisibility(View.VISIBLE);
            isValid = false;
        } else {
            if (ValidationUtils.validateEmail(email)) {
                mEmailLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                mEmailEditText.setTextColor(getResources().getColor(R.color.text_black));
                mEmailErrorMessage.setVisibility(View.GONE);
                mEmailIconError.setVisibility(View.GONE);
                isValid = true;
            } else {
                mEmailErrorMessage.setText(R.string.email_invalid_error_message);
                mEmailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                mEmailEditText.setTextColor(getResources().getColor(R.color.error_color));
                mEmailErrorMessage.setVisibility(View.VISIBLE);
                mEmailIconError.setVisibility(View.VISIBLE);
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    public void onTimeSlotItemClick(String time, int timeSlotCount) {
        // A chip tap only changes the highlighted slot and the reserved fields; it does not query
        // availability again.
        setHighlightTime(time);
    }

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year,
            int monthOfYear, int dayOfMonth) {
        // Recreates mCalendar in the restaurant's zone if it is missing, before the picked date is
        // applied.
        if (mCalendar == null) {
            mCalendar = DateUtils.instanceCalendarByTimeZone(mRestaurantDetail);
        }

        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // A new date resets the time to the configured default. updateTimeText must run before
        // checkReservation because the check reads hourOfDay and minute. The date label is then
        // forced to refresh.
        mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mTimeArray[INDEX_0]));
        mCalendar.set(Calendar.MINUTE, Integer.parseInt(mTimeArray[INDEX_1]));
        mCalendar.set(Calendar.SECOND, 0);
        updateTimeText();
        checkReservation(false);
        updateDateText(true);
    }

    /**
     * Copies the hour and minute into the fields used by checkReservation and builds the label. A
     * leading zero and all spaces are removed, so a result such as "09:05 AM" becomes "9:05AM",
     * which is also stored as selectedTime.
     */
    private void updateTimeText() {
        hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
        minute = mCalendar.get(Calendar.MINUTE);

        String formattedTime = DateUtils.convert24Hours12HoursFormat(hourOfDay, minute);
        if (formattedTime.startsWith("0")) {
            formattedTime = formattedTime.substring(1);
        }
        reservationTimeText.setText(formattedTime.replace(" ", ""));
        selectedTime = formattedTime.replace(" ", "");
    }

    /**
     * This method is used to check reservation
     *
     * @param isFromIdle true ->  is from idle false -> not from idle
     */
    private void checkReservation(final boolean isFromIdle) {
        // Queries slots for the chosen date within three hours either side of hourOfDay:minute.
        // The times are parsed without a date, and a window that runs into the next day is clamped
        // to 23:59. Example: 22:00 gives start 19:00 and end 01:00 the next day, so the end
        // becomes "23:59:00".
        showLoadingProgressDialog(getActivity());
        try {

            SimpleDateFormat currentDateFormat;
            SimpleDateFormatterUS timeFormat;
            currentDateFormat = new SimpleDateFormatterUS(
                    DATE_FORMAT_FOR_CHECK_RESERVATION);
            timeFormat = new SimpleDateFormatterUS(
                    HOURS_FORMAT_24);

            currentDateFormat.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));

            Calendar currentTime = Calendar.getInstance();
            currentTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentTime.set(Calendar.MINUTE, minute);
            currentTime.set(Calendar.SECOND, 0);

            // The request date is mCalendar in the restaurant's zone plus ":00", for example
            // "...T19:00:00". It is also passed on as the reference time for filtering the slots.
            final String currentDate = currentDateFormat.format(mCalendar.getTime()) + ":00";
            // Both formatter and calendar use the device zone, so this only turns hourOfDay and
            // minute into an "HH:mm:ss" string with no zone shift.
            final String currentTimePush = timeFormat.format(currentTime.getTime());

            Date currentTimeDate = new SimpleDateFormat(HOURS_FORMAT_24).parse(currentTimePush);

            Date startTimeDate = org.apache.commons.lang3.time.DateUtils.addHours(
                    currentTimeDate, -3);
            Date endTimeDate = org.apache.commons.lang3.time.DateUtils.addHours(
                    currentTimeDate, +3);
            Calendar calStart = Calendar.getInstance();
            calStart.setTime(startTimeDate);
            Calendar calEnd = Calendar.getInstance();
            calEnd.setTime(endTimeDate);
            // Comparing the day of month detects when adding three hours crossed midnight.
            if (calStart.get(Calendar.DATE) < calEnd.get(Calendar.DATE)) {
                endTimeDate = new SimpleDateFormat(HOURS_FORMAT_24).parse("23:59:59");
            }
            final String startTime = new SimpleDateFormat(
                    "HH:mm").format(
                    startTimeDate);
            final String endTime = new SimpleDateFormat(
                    "HH:mm").format(
                    endTimeDate);

            final String currentTimeUi = currentTimePush;
            CheckReservationRequestModel checkReservationRequestModel = new CheckReservationRequestModel();
            checkReservationRequestModel.setFullDateReserved(currentDate);
            checkReservationRequestModel.setNumberOfGuest(selectedGuest);
            // The service expects seconds, so ":00" is appended to each "HH:mm" bound.
            checkReservationRequestModel.setStartTime(startTime + ":00");
            checkReservationRequestModel.setEndTime(endTime + ":00");
            ReservationService.getInstance().checkReservation(getContext(),
                    mRestaurantDetail.getRestaurantNumber(), checkReservationRequestModel,
                    new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Ignores replies that arrive after the fragment has left its
                            // activity.
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                JSONObject jsonObject = getJsonObjectFromResponse(
                                        ReservationFragment.class, response);
                                // An error key in an HTTP 200 reply is treated as "no
                                // availability": the button is greyed out and the failure layout
                                // is shown.
                                if (jsonObject.has(getString(R.string.error))) {
                                    setConfirmReservationButton(false);
                                    setUpInterface();
                                } else {
                                    // A successful reply ends the first-request state, so later
                                    // failures show the "no tables" message instead of the
                                    // service-off dialog.
                                    firstTimeRequest = false;
                                    mappingResponseCheckReservation(jsonObject.toString(),
                                                currentDate, currentTimeUi, isFromIdle);
                                }
                            } else {
                                setUpInterface();
                                setConfirmReservationButton(false);
                            }
                            dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            setUpInterface();
                            setConfirmReservationButton(false);
                            dismissProgressDialog();
                        }
                    });
        } catch (Exception e) {
            setConfirmReservationButton(false);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Sets only hour and minute on mCalendar and keeps the date. The label and then
        // availability are refreshed in the same order as after a date change.
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        updateTimeText();
        checkReservation(false);
    }

    private void showTimePicker() {
        if (!isAdded()) {
            return;
        }
        // Opens the time picker at mCalendar's time with 15-minute steps. Its bounds come from
        // ReservationUtils, using the selected date label, the restaurant hours for period "OP"
        // and the offset -29 for the maximum.
        final TimePickerFragment timePickerDialog = new TimePickerFragment();
        timePickerDialog.setTime(mCalendar);
        timePickerDialog.setCalendar(DateUtils.instanceCalendarByTimeZone(mRestaurantDetail));
        timePickerDialog.setInterval(15);
        timePickerDialog.setOnTimeSetListener(this);
        timePickerDialog.setMax(ReservationUtils.getMaxTimePicker(-29, selectedDate,
                mRestaurantDetail, mCalendar,
                "OP"));
        timePickerDialog.setMin(ReservationUtils
                .getMinTimePicker(selectedDate, mRestaurantDetail, mCalendar,
                        "OP", false));
        timePickerDialog.show(getFragmentManager(), getResources().getString(R.string.time_picker));
    }

    /**
     * Enabled shows white text on the primary background and accepts taps. Disabled uses the
     * shadow text color and the grey rounded background and ignores taps.
     */
    private void setConfirmReservationButton(boolean isEnabled) {
        if (isEnabled) {
            mConfirmReservationBtn
                    .setTextColor(getResources().getColor((R.color.white)));
            mConfirmReservationBtn
                    .setBackground(getResources().getDrawable(R.drawable.primary));
            mConfirmReservationBtn.setClickable(true);
        } else {
            mConfirmReservationBtn.setClickable(false);
            mConfirmReservationBtn
                    .setTextColor(getResources().getColor(R.color.text_shadow_color));
            mConfirmReservationBtn.setBackground(
                    getResources().getDrawable(R.drawable.bg_grey_with_5dp_curve));
        }
    }

}
