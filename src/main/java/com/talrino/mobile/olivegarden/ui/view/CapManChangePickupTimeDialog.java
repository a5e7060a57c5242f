/*
 * Offers a replacement pickup choice when the picked pickup time cannot be used. It shows two
 * options: the next usable time on or after the picked date, and the first free slot found by
 * searching forward day by day against the capacity service. Callers fill the fields through the
 * setters before the dialog is shown, and onViewCreated does nothing when no context was set.
 * getDayAndDate resolves the first option, walking later dates through
 * checkUnavailableTimeSlotNext when needed, and then checkUnavailableTimeSlot and
 * populateAvailableTime resolve the second. The newPickupTime and newPickupDate pair is what
 * cancel and confirm report, and each option tap reloads it from that option's saved defaults.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class CapManChangePickupTimeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Earliest pickup time passed to the day search; populateAvailableTime sets it to null once
     * the search moves past the first day, so later days are not limited by it.
     */
    private String minimumPickupTime;
    private LinearLayout nextPickupButton;
    private LinearLayout selectAvailableTimeButton;
    private FrameLayout selectAvailableArrowButton;
    private LinearLayout cancelButton;
    private LinearLayout confirmButton;
    private ProgressBar progressCircle;
    private LinearLayout dialogContainer;

    private CustomTextView nextavailableTextView;
    private CustomTextView selectAvailableFirstSlot;

    /**
     * Date string parsed with the MM/dd/yyyy pattern; the forward search for the next option moves
     * it one day at a time.
     */
    private String selectedPickupDate;
    /**
     * Current choice handed to the listener on cancel or confirm; the two option handlers and the
     * search results overwrite it.
     */
    private String newPickupDate;
    private String newPickupTime;

    /**
     * Values for the next-available option, stored once that option is resolved so that tapping it
     * restores them.
     */
    private String newPickupDateNextDefault;
    private String newPickupTimeNextDefault;

    /**
     * Values for the select-available option, filled by the capacity search or by the caller's own
     * choice, and passed to onArrowButton.
     */
    private String newPickupDateSelectedDefault;
    private String newPickupTimeSelectedDefault;

    private Context context;
    private RestaurantDetail restaurantDetail;
    /**
     * Slots given by the caller; the two capman lists come from capacity responses for the day
     * being searched by each of the two options.
     */
    private List<AvailableSlotsItem> unavailableSlots;
    private List<AvailableSlotsItem> capmanUnavailableSlots;
    private List<AvailableSlotsItem> capmanUnavailableSlotsNext;

    private OnChangePickupTimeButtonListener changePickupTimeButtonListener;

    private String selectedAvailableTime;
    private String nextPickupTime;
    /**
     * toDate is the preference date used for the next option's label; day and date are derived
     * from the start date in getDayAndDate.
     */
    private String day, date, toDay, toDate;
    /**
     * Picked time read from the TIME_PICK preference; it is written back once the select option is
     * resolved.
     */
    String userTime;
    /**
     * Set by hide and reshow so that onResume can hide the dialog again.
     */
    private boolean isDialogHidden;
    /**
     * True when the caller gave a non-empty time or date; it decides which option is highlighted
     * first.
     */
    private boolean isSelectPickupButtonEvent;
    /**
     * When true and both selected date and time are non-empty, the select option shows the
     * caller's values and no capacity search runs for it.
     */
    private boolean isChangeSelectedByUser;
    private long prepAndCookTime;

    String userDate;


    private final String TAG = getClass().getName();
    /**
     * Number of days added to the prep-extended restaurant time for the select-option search; it
     * grows by one for each full or closed day.
     */
    private int dateStateCount = 0;

    public void setPrepTimd(long prepTimd) {
        this.prepAndCookTime = prepTimd;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(OnChangePickupTimeButtonListener changePickupTimeButtonListener) {
        this.changePickupTimeButtonListener = changePickupTimeButtonListener;
    }

    public void setMinimumPickupTime(String minimumPickupTime) {
        this.minimumPickupTime = minimumPickupTime;
    }

    /**
     * An empty input falls back to getAvailableMinimumTime, which reads context, unavailableSlots
     * and minimumPickupTime, so those setters must be called first or the raw minimum time is
     * kept.
     */
    public void setSelectedAvailableTime(String selectedAvailableTime) {
        isSelectPickupButtonEvent = !CommonUtils.isEmptyTextOrNull(selectedAvailableTime);
        // If there's no previous selected available time, fall back to the first available minimum time
        this.selectedAvailableTime = isSelectPickupButtonEvent ? selectedAvailableTime : getAvailableMinimumTime();
    }

    /**
     * Both this and setSelectedAvailableTime overwrite isSelectPickupButtonEvent, so the setter
     * called last decides the default option.
     */
    public void setSelectedAvailableDate(String selectedPickupDate) {
        isSelectPickupButtonEvent = !CommonUtils.isEmptyTextOrNull(selectedPickupDate);
        this.selectedPickupDate = selectedPickupDate;
    }

    public void setRestaurantDetail(RestaurantDetail restaurantDetail) {
        this.restaurantDetail = restaurantDetail;
    }

    public void setUnavailableSlots(List<AvailableSlotsItem> unavailableSlots) {
        this.unavailableSlots = unavailableSlots;
    }

    public void setChangeSelectedByUser(boolean changeSelectedByUser) {
        isChangeSelectedByUser = changeSelectedByUser;
    }

    /**
     * Returns minimumPickupTime unchanged unless both context and unavailableSlots are set;
     * otherwise it asks PickupTimeUtil for the next time after it that is not in the unavailable
     * slots.
     */
    private String getAvailableMinimumTime() {
        String availableMinimumTime = minimumPickupTime;
        if(context != null && unavailableSlots != null) {
            availableMinimumTime = PickupTimeUtil.getNextPickupTime(context, minimumPickupTime, unavailableSlots);
        }
        return availableMinimumTime;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The window background is cleared so that only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.capman_change_pickup_time_dialog_layout, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Context is needed for drawables and preferences, so without it no views are bound and no
        // search starts.
        if (context == null) return;
        initViews(view);
        setOnClickListener();
        // Runs before getDayAndDate, so the first selection copies defaults that are still empty;
        // the search results later assign the choice directly.
        setDefaultSelection();
        trackingState();
        getDayAndDate();
    }

    /**
     * Reports the payment state to analytics with a yes or no capacity-management flag and a
     * time-not-available marker.
     */
    private void trackingState() {
            HashMap<String, Object> trackDataMap = new HashMap<>();
            trackDataMap.put("talrino.lh.orderToGo.capacitymgmt", (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no"));
            trackDataMap.put("talrino.lh.orderToGo.timenotavailable", "1");
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order togo|payment", "order togo", trackDataMap);
    }



    private void initViews(View view) {
        dialogContainer = view.findViewById(R.id.capman_dialog_container);
        progressCircle = view.findViewById(R.id.progressCircle);
        nextPickupButton = view.findViewById(R.id.next_available_pickup_time_layout);
        nextavailableTextView = view.findViewById(R.id.next_available_pickup_time_text_view);
        selectAvailableTimeButton = view.findViewById(R.id.select_available_pickup_time_layout);
        selectAvailableFirstSlot = view.findViewById(R.id.select_available_pickup_time_text_view);
        selectAvailableArrowButton = view.findViewById(R.id.select_available_time_arrow_image);
        cancelButton = view.findViewById(R.id.change_pickup_time_confirm_button);
        confirmButton = view.findViewById(R.id.change_pickup_time_cancel_button);
    }

    private void setOnClickListener() {
        nextPickupButton.setOnClickListener(this);
        selectAvailableTimeButton.setOnClickListener(this);
        selectAvailableArrowButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Label for the next option, such as the formatted toDate followed by " at 6:15 PM".
     */
    private void setDataToView() {
        String viewText = CalenderUtils.getFormattedDateCapman(toDate, getActivity()) + " at " + nextPickupTime;
        nextavailableTextView.setText(viewText);
    }


    /**
     * Builds the times open on userDate, removes slots marked unavailable (the capacity list if
     * one was fetched, else the caller's list), and keeps userTime if it is still listed,
     * otherwise userTime plus one interval. If that time fails isNewTimeEarliest, the list is
     * empty, or the next time is not listed, the search moves to the following date; otherwise the
     * next option is shown for the picked date.
     */
    private void getDayAndDate() {
        // Get date and time
        Calendar cal = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        Date today = cal.getTime();

        userDate = PreferenceManager.DATE_PICK.getStringValue(context);
        userTime = PreferenceManager.TIME_PICK.getStringValue(context);

        // first next available time
        String defaultTime = userTime;
        defaultTime = PickupTimeUtil.getTimePlusInterval(context, defaultTime);



        List<String> pickupTimeList = PickupTimeUtil.getPickupTimeList(getActivity());
        List<String> stringList = PickupTimeUtil.getPickupTimeAvailable(pickupTimeList, userDate, restaurantDetail, null);

        if (capmanUnavailableSlots == null) {
            stringList = PickupTimeUtil.removePickupTimeUnAvailable(stringList, unavailableSlots);
        } else {
            stringList = PickupTimeUtil.removePickupTimeUnAvailable(stringList, capmanUnavailableSlots);
        }

        // Bring the picked time into the list's "hh:mm a" format
        String pickTime = userTime;
        // The preference time may lack a leading zero, so "9:30 AM" is parsed with h:mm a and
        // reformatted to "09:30 AM" to match the list; on a parse failure pickTime stays as
        // userTime.
        SimpleDateFormat format1 = new SimpleDateFormat("h:mm a");
        SimpleDateFormat format2 = new SimpleDateFormat("hh:mm a");
        try {
            Date date = format1.parse(userTime);
            pickTime = format2.format(date);
        } catch (ParseException e) {
            Log.i(toString(), e.toString());
        }

        // For example, if the list holds "09:30 AM" the default reverts to the picked "9:30 AM";
        // otherwise it stays at the picked time plus one interval.
        defaultTime = stringList.contains(pickTime) ? userTime : defaultTime;


        // If the next available time is not usable for the picked date, search the following dates
        nextPickupTime = PickupTimeUtil.getNextPickupTime(context, defaultTime, unavailableSlots);
        boolean noDefaultTime = PickupTimeUtil.isNewTimeEarliest(userTime, defaultTime, nextPickupTime);
        if (noDefaultTime || stringList.size() == 0 || !stringList.contains(nextPickupTime)) {
            // The forward search starts on the day after userDate and shows loading until a day
            // with a free slot is found.
            selectedPickupDate = CalenderUtils.getNextDate(userDate);
            checkUnavailableTimeSlotNext(selectedPickupDate);

        } else {
            showLoading();

            String pickDate = PreferenceManager.DATE_PICK.getStringValue(context);
            Locale locale = CommonUtils.getCurrentLocale(context);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", locale); // the day of the week spelled out completely
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", locale);
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy", locale);

            // startDate defaults to today in the restaurant's time zone and is replaced by a
            // parsed selectedPickupDate; with no selected date, userDate is used so the select
            // option has a date. A parse failure keeps the last value.
            Date startDate = today;
            try {
                Date systemDate;
                if (!CommonUtils.isEmptyTextOrNull(selectedPickupDate)) {
                    systemDate = sdf2.parse(selectedPickupDate);
                    startDate = systemDate;
                } else {
                    selectedPickupDate = userDate;
                }
                systemDate = sdf2.parse(userDate);
            } catch (ParseException e) {
                Log.e(TAG, "Error: ", e);
            }
            day = simpleDateformat.format(startDate).toString();
            date = sdf.format(startDate).toString();
            toDate = pickDate;

            // The next option becomes nextPickupTime on the preference date, saved as its
            // defaults.
            newPickupTime = nextPickupTime;
            newPickupDate = pickDate;

            newPickupTimeNextDefault = newPickupTime;
            newPickupDateNextDefault = newPickupDate;

            setDataToView();
            // The select-option search starts at the current day offset, which is 0 on the first
            // call.
            checkUnavailableTimeSlot(dateStateCount);
        }
    }


    @Override
    public void onClick(View view) {
        // Cancel and confirm both report the current choice (time first, then date) and close the
        // dialog; the arrow passes the select option's defaults with the date first.
        switch (view.getId()) {
            case R.id.next_available_pickup_time_layout:
                nextPickupButtonEvent();
                break;
            case R.id.select_available_pickup_time_layout:
                selectPickupButtonEvent();
                break;
            case R.id.select_available_time_arrow_image:
                changePickupTimeButtonListener.onArrowButton(newPickupDateSelectedDefault, newPickupTimeSelectedDefault);
                break;
            case R.id.change_pickup_time_cancel_button:
                changePickupTimeButtonListener.onCancel(newPickupTime, newPickupDate);
                dismiss();
                break;
            case R.id.change_pickup_time_confirm_button:
                changePickupTimeButtonListener.onConfirm(newPickupTime, newPickupDate);
                dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Highlights the select option when the caller supplied a date or time, else the next option.
     */
    private void setDefaultSelection() {
        if (isSelectPickupButtonEvent) {
            selectPickupButtonEvent();
        } else {
            nextPickupButtonEvent();
        }
    }

    /**
     * Marks the next option with the green border, greys the other, and restores the next option's
     * saved time and date as the current choice.
     */
    private void nextPickupButtonEvent() {
        nextPickupButton.setBackground(ContextCompat.getDrawable(context, R.drawable.border_green));
        selectAvailableTimeButton.setBackground(ContextCompat.getDrawable(context, R.drawable.border_gray_radius));
        newPickupTime = newPickupTimeNextDefault;
        newPickupDate = newPickupDateNextDefault;
    }

    private void selectPickupButtonEvent() {
        nextPickupButton.setBackground(ContextCompat.getDrawable(context, R.drawable.border_gray_radius));
        selectAvailableTimeButton.setBackground(ContextCompat.getDrawable(context, R.drawable.border_green));

        // The caller's own choice wins only when the user changed it and both values are
        // non-empty; otherwise the first free slot found by the search is used.
        if (isChangeSelectedByUser && !TextUtils.isEmpty(selectedPickupDate) && !TextUtils.isEmpty(selectedAvailableTime)) {
            newPickupTime = selectedAvailableTime;
            newPickupDate = selectedPickupDate;
        } else {
            newPickupTime = newPickupTimeSelectedDefault;
            newPickupDate = newPickupDateSelectedDefault;
        }
    }

    public void hide() {

        // Hiding keeps the fragment alive so reshow can bring the same dialog back; with no dialog
        // the fragment is dismissed instead.
        if (getDialog() != null) {
            getDialog().hide();
            isDialogHidden = true;
        } else {
            dismiss();
        }
    }

    public void reshow() {
        if (getDialog() != null) {
            getDialog().show();
            isDialogHidden = false;
        } else {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // DialogFragment shows its dialog when it starts, so a dialog hidden earlier is hidden
        // again here on resume.
        if (getDialog() == null) {
            dismiss();
        }
        if (isDialogHidden && getDialog() != null) {
            getDialog().hide();
        }
    }


    //For Show Next Day Next Available Date and Time
    private void checkUnavailableTimeSlot(int datestateCount) {

        // A choice made by the user is shown as is, and loading ends with no request. Otherwise
        // the searched day is the restaurant time extended by prepAndCookTime plus datestateCount
        // days (offset 2 means two days after that time), and its capacity slots are requested
        // with the preference order type and the source "DASH". This branch also replaces the
        // current choice.
        if (isChangeSelectedByUser && !TextUtils.isEmpty(selectedPickupDate) && !TextUtils.isEmpty(selectedAvailableTime)) {
            String populatedDate = CalenderUtils.getFormattedDateCapman(selectedPickupDate, getActivity());
            String populatedTime = selectedAvailableTime;
            String text = populatedDate + " at " + populatedTime;
            selectAvailableFirstSlot.setText(text);

            newPickupTime = selectedAvailableTime;
            newPickupDate = selectedPickupDate;

            newPickupTimeSelectedDefault = newPickupTime;
            newPickupDateSelectedDefault = newPickupDate;

            hideLoading();
        } else {
            Calendar cal = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getTimeExtended(
                    getContext(), restaurantDetail, prepAndCookTime);
            cal.add(Calendar.DATE, datestateCount);
            String todayOrTommorrow = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertPickupDate(cal, restaurantDetail);
            String restaurantNo = restaurantDetail.getId();
            int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity());
            String orderSource = "DASH";

            try {
                OrderService.getInstance().getCapacitySlot(getActivity(), restaurantNo, todayOrTommorrow, orderType, orderSource, new RetrofitCallBack() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        onResponseGetCapacitySlot(response);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {

                    }
                });
            } catch (BaseException e) {
                // A service exception is logged and this search step stops.
                LOG.e(TAG, e.toString());
            }
        }
    }


    private void checkUnavailableTimeSlotNext(String selectedPickupDate) {

        // Loading is shown on every step, since populateAvailableTimeNext calls back into this
        // method for the next date until one has a free slot.
        showLoading();

        String restaurantNo = restaurantDetail.getId();
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity());
        String orderSource = "DASH";

        try {
            OrderService.getInstance().getCapacitySlot(getActivity(), restaurantNo, selectedPickupDate, orderType, orderSource, new RetrofitCallBack() {
                @Override
                public void onResponse(Call call, Response response) {
                    onResponseGetCapacitySlotNext(response);
                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, e.toString());
        }
    }


    private void onResponseGetCapacitySlot(Response response) {
        // A failed response or an empty body leaves the search where it is; the body's string form
        // is parsed into the day's unavailable slots.
        if (response.isSuccessful() && response.body() != null) {
            capmanUnavailableSlots = PickupTimeUtil.getUnavailableSlotsFromResponse(response.body().toString());
            populateAvailableTime();
        }
    }

    /**
     * Builds the offset day's open times limited by minimumPickupTime and removes full slots. With
     * nothing left, or on a closed day, the offset grows by one, the minimum is cleared, and the
     * next day is requested. For example, a full day 0 leads to day 1 with no minimum. Otherwise
     * the first slot is shown.
     */
    private void populateAvailableTime() {

        // Be sure there is Activity and it's attached to update UI
        if (getActivity() == null || !isAdded()) return;

        Calendar cal = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getTimeExtended(
                getContext(), restaurantDetail, prepAndCookTime);
        cal.add(Calendar.DATE, dateStateCount);
        String todayOrTommorrow = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertPickupDate(cal, restaurantDetail);
        // Combine closed place, cap man response and next to minimum time
        List<String> pickupTimeAvailable = PickupTimeUtil.getPickupTimeAvailable(
                PickupTimeUtil.getPickupTimeList(getActivity()), todayOrTommorrow, restaurantDetail, minimumPickupTime);
        List<String> stringList = PickupTimeUtil.removePickupTimeUnAvailable(pickupTimeAvailable, capmanUnavailableSlots);

        List<String> listClosedDays = getCloseDays();

        if (stringList == null || stringList.isEmpty() || listClosedDays.contains(todayOrTommorrow)) {

            dateStateCount = dateStateCount + 1;
            minimumPickupTime = null;
            checkUnavailableTimeSlot(dateStateCount);

        } else {
            String populatedDate = CalenderUtils.getFormattedDateCapman(todayOrTommorrow, getActivity());
            String populatedTime = stringList.get(0);
            // Normalises the time label: "06:30PM" and "06:30 PM" both become "06:30 PM" by
            // stripping whitespace and then inserting a space before AM or PM.
            populatedTime = populatedTime.replaceAll("\\s", "");
            populatedTime = populatedTime.replaceAll("AM", " AM");
            populatedTime = populatedTime.replaceAll("PM", " PM");
            selectAvailableFirstSlot.setText(populatedDate + " at " + populatedTime);

            newPickupTimeSelectedDefault = populatedTime;
            newPickupDateSelectedDefault = todayOrTommorrow;

            // Writes back the date and time read at the start of getDayAndDate, so the stored pick
            // matches them once the search ends.
            PreferenceManager.DATE_PICK.setStringValue(context, userDate);
            PreferenceManager.TIME_PICK.setStringValue(context, userTime);

            hideLoading();
        }
    }

    /**
     * Closed-day list merged by RestaurantHourUtil; the search checks the current date string
     * against it with contains.
     */
    public List<String> getCloseDays() {
        RestaurantHourUtil restaurantHourUtil = RestaurantHourUtil.getInstance(getActivity());
        return restaurantHourUtil.getMergedClosedDays(getActivity());
    }

    private void onResponseGetCapacitySlotNext(Response response) {
        // Same handling as onResponseGetCapacitySlot, but for the next-option search, storing into
        // capmanUnavailableSlotsNext.
        if (response.isSuccessful() && response.body() != null) {
            capmanUnavailableSlotsNext = PickupTimeUtil.getUnavailableSlotsFromResponse(response.body().toString());
            populateAvailableTimeNext();
        }
    }

    /**
     * Searches for the next option without a minimum time. A full or closed day moves
     * selectedPickupDate forward one day and requests it again; otherwise the first free slot, or
     * the stored time for today, becomes the next option.
     */
    private void populateAvailableTimeNext() {

        // Be sure there is Activity and it's attached to update UI
        if (getActivity() == null || !isAdded()) return;

        // Combine closed place and cap man response
        List<String> pickupTimeAvailable = PickupTimeUtil.getPickupTimeAvailable(
                PickupTimeUtil.getPickupTimeList(getActivity()), selectedPickupDate, restaurantDetail, null);
        List<String> stringList = PickupTimeUtil.removePickupTimeUnAvailable(pickupTimeAvailable, capmanUnavailableSlotsNext);

        List<String> listClosedDays = getCloseDays();

        if (stringList == null || stringList.isEmpty() || listClosedDays.contains(selectedPickupDate)) {
            // Find next available date and time
            selectedPickupDate = CalenderUtils.getNextDate(selectedPickupDate);
            checkUnavailableTimeSlotNext(selectedPickupDate);
        } else {

            Calendar cal = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getTimeExtended(
                    getContext(), restaurantDetail, prepAndCookTime);

            com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getPopulatedDate(getActivity(), cal, restaurantDetail, true);

            String populatedTime = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getPopulatedTime(getActivity(), cal, true);
            // When the prep-extended time is not free under this day's capacity list,
            // updatePickupTimeCapMan is asked to adjust it before TIME_PICK is read below.
            if (!PickupTimeUtil.isPickupTimeAvailable(getActivity(), capmanUnavailableSlotsNext, populatedTime)) {
                PickupTimeUtil.updatePickupTimeCapMan(getActivity(), capmanUnavailableSlotsNext, restaurantDetail, prepAndCookTime);
            }
            String populatedDate = selectedPickupDate;
            populatedTime = PreferenceManager.TIME_PICK.getStringValue(context);
            populatedDate = CalenderUtils.getFormattedDateCapman(populatedDate, getActivity());

            // When the formatted date holds the localised "today" text, the stored picked time is
            // shown; for any other day the first free slot is shown.
            boolean containsToday = populatedDate.contains(context.getString(R.string.today_date));
            String time = stringList.get(0);
            time = time.replaceAll("\\s", "");
            time = time.replaceAll("AM", " AM");
            time = time.replaceAll("PM", " PM");
            nextavailableTextView.setText(populatedDate + " at " + (containsToday ? populatedTime : time));

            newPickupTime = containsToday ? populatedTime : time;
            newPickupDate = selectedPickupDate;

            newPickupTimeNextDefault = newPickupTime;
            newPickupDateNextDefault = newPickupDate;
            // Once the next option is set, the select-option search starts from the current
            // offset.
            checkUnavailableTimeSlot(dateStateCount);
        }
    }

    private void showLoading() {
        // INVISIBLE keeps the container's size while hidden; the listener shows its own progress,
        // and dimming is removed until hideLoading sets it back to 0.5.
        dialogContainer.setVisibility(View.INVISIBLE);
        progressCircle.setVisibility(View.GONE);
        changePickupTimeButtonListener.onProgressDialogVisibility(true);
        getDialog().getWindow().setDimAmount(0.0f);
    }

    private void hideLoading() {
        dialogContainer.setVisibility(View.VISIBLE);
        progressCircle.setVisibility(View.GONE);
        changePickupTimeButtonListener.onProgressDialogVisibility(false);
        getDialog().getWindow().setDimAmount(0.5f);
    }

    /**
     * Callbacks receive time then date, except onArrowButton, which receives date then time.
     */
    public interface OnChangePickupTimeButtonListener {
        void onCancel(String time, String date);

        void onConfirm(String time, String date);

        void onArrowButton(String date, String time);

        void onProgressDialogVisibility(boolean onProgressDialogVisibility);
    }
}
