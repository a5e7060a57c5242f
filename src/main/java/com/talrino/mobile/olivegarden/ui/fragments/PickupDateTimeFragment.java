/*
 * Lets the user choose a pickup date from a horizontal day list and a pickup time from three
 * WheelPicker wheels (hour, minute, AM/PM), then hands the choice back to the target fragment.
 * onViewCreated loads the cached order and restaurant data, reads the arguments and the day count,
 * and binds the views. The first onResume starts SetupTimePickerDataTask, which builds the day
 * list off the main thread and then, on the main thread, sets defaults, the date adapter and the
 * minimum time, and may fetch unavailable slots before the wheels are filled. The current
 * selection lives in shared fields (pickupDate, pickupHour, pickupMinute, am_pm, pickupTime) that
 * the listeners and helpers read and rewrite. Saving goes one of three ways: an order request
 * whose reply is handled by orderListener, a capman result, or a direct save through onSaveDate.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.ui.adapters.DateRecyclerViewAdapter;
import com.talrino.mobile.olivegarden.ui.model.CartDate;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Also acts as the save button's click listener. Every wheel and list callback runs on the main
 * thread and changes the shared selection fields in place, so a helper's result depends on which
 * callback ran last.
 */
public class PickupDateTimeFragment extends OGBaseTabFragment implements View.OnClickListener {

    /**
     * Patterns for the weekday name, two-digit day of month and full month name. These label each
     * CartDate, and getSelectedDatePosition matches on the same three strings.
     */
    public static final String EEEE = "EEEE";
    public static final String DD = "dd";
    public static final String MMMM = "MMMM";

    private static final String TAG = "PickupDateTimeFragment";
    /**
     * Intent extra keys that onSaveDate fills for the target fragment: the raw MM/dd/yyyy date,
     * two formatted forms of the date and the 12-hour time string.
     */
    public static final String DATE = "DATE";
    public static final String PICKUP_DATE = "pickUp_date";
    public static final String PICKUP_TIME = "pickUp_time";
    public static final String FORMAT_PICK_UP_DATE = "format_pickUp_date";
    /**
     * Used in isRestaurantClosed to render "now plus lead time" as HH:mm in the restaurant's zone,
     * so it can be compared with the close hour as a number.
     */
    private static final String _24HRS_FORMAT = "HH:mm";
    public static final String HH_MM_A = "hh:mm a";

    /**
     * Format of every pickupDate string. Cart dates, merged closed days and the current or
     * extended date are all compared as exact text in this format.
     */
    public static final String MM_DD_YYYY = "MM/dd/yyyy";
    /**
     * If a successful create-order response body holds this key, the server rejected the order,
     * and orderListener takes its error path instead of parsing an OrdersModel.
     */
    public static final String ERROR = "error";
    /**
     * Filled by SetupTimePickerDataTask with one entry per day, starting with the restaurant's
     * today, for offsetFutureOrders days. selectedDatePosition indexes into it.
     */
    private ArrayList<CartDate> cartDates;
    private WheelPicker timePickerHour;
    private WheelPicker timePickerMinute;
    private WheelPicker timePickerPeriod;
    private LinearLayout timePickerLayout;
    private LinearLayout savePickupDateBtn;
    private SimpleDateFormat dateFormatDay;
    private SimpleDateFormat dateFormatDate;
    private SimpleDateFormat dateFormatMonth;
    private RecyclerView dateRecyclerView;
    private int selectedDatePosition;
    /**
     * When true, save sends a create-order request first. handleArguments runs after getCacheData
     * and, when arguments exist, replaces this value with the CALLCREATEORDER argument (default
     * false).
     */
    private boolean callCreateOrder;
    private RestaurantDetail restaurantDetail;
    private boolean isToday;
    private String timeZone;
    private SimpleDateFormat compareTimeFormat;
    /**
     * pickupDate plus the current hour and minute, parsed with compareTimeFormat in setPickupDate.
     */
    private Date selectedTime;
    /**
     * Set on the first onPause. After that, onResume no longer rebuilds the dates and wheels, so
     * coming back to the screen keeps the user's current selection.
     */
    private boolean isPaused;
    /**
     * Time strings that remain after filtering. The helpers rely on their layout: a two-digit hour
     * at 0–1, a colon at 2, a two-digit minute at 3–4, and the text AM or PM somewhere in the
     * string.
     */
    private List<String> pickupTimeAvailableList;
    /**
     * null when the chosen date is after today, so there is no lower bound. For today it holds the
     * earliest allowed time, passed to PickupTimeUtil.getPickupTimeAvailable.
     */
    private String minimumPickupTime;
    private String pickupDate;
    private String pickupTime;
    private String day, mDate, month;
    /**
     * pickupHour is a two-digit 12-hour string such as "02", pickupMinute is two digits, and am_pm
     * is "AM" or "PM". These are the parts that generatePickupTime joins into pickupTime.
     */
    private String pickupHour;
    private String pickupMinute;
    private String am_pm;
    /**
     * Once true, initializeTimePicker moves all three wheels to their first entries instead of
     * restoring the earlier hour and minute.
     */
    private boolean hasDateChanged;
    private int selectedHourPos;
    private int selectedMinutePos;
    private int selectedPeriodPos;
    /**
     * Copied from the cached order detail. It is passed to every lead-time, minimum-time and
     * extended-time helper.
     */
    private long prepAndCookTime;
    /**
     * Values from the arguments. When not empty, setDefaultDataViews uses them in place of the
     * computed default date and time.
     */
    private String tempPickupTime;
    private String tempPickupDate;
    private CreateOrders createOrders;
    /**
     * Index of the last AM hour in the hour wheel, or -1 when there are no AM hours. Any hour
     * position at or below it counts as AM. For example, with wheel ["10","11","12","01"] and two
     * AM hours it is 1, so position 2 is PM.
     */
    private int maxAmPosition;
    /**
     * Number of days offered. It starts at 30 and setOffsetFutureOrders replaces it with the site
     * setting when that setting is not zero.
     */
    private int offsetFutureOrders = 30;
    private boolean isCapMan;
    /**
     * Set only by a successful capacity-slot call. On failure it keeps its previous value, which
     * starts as null, and removePickupTimeUnAvailable receives whatever it holds.
     */
    private List<AvailableSlotsItem> unavailableSlots;
    /**
     * When it equals "fromPopUp" (ignoring case), a successful save also sets the shopping cart
     * preference to true.
     */
    private String fromScreen = "";

    /**
     * Handles the create-order reply. A successful body is parsed as JSON, or decrypted and then
     * parsed if the plain parse fails. Any other exception falls back to the error body. A null
     * result, or an exception while handling the parsed reply, shows the service-off dialog.
     */
    RetrofitCallBack<String> orderListener = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                dismissProgressDialog();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ",e);
                    // Fall back to decrypting the response body
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        LOG.e(TAG, "Error: ",e1);
                    }
                } catch (Exception e) {
                    // Covers failures other than JSONException while parsing, for example a null
                    // body, by trying the error body instead.
                    try {
                        jsonObject = new JSONObject(response.errorBody().string());

                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ",ex);
                    }
                }
                if (jsonObject == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }
                try {
                    // Even when the server reports an error, a non-empty result from
                    // handleUnavailableItems still saves the date and closes the screen with
                    // RESULT_OK. Otherwise the service-off dialog is shown.
                    if (jsonObject.has(ERROR)) {
                        dismissProgressDialog();
                        if (!handleUnavailableItems(TAG, jsonObject.toString()).isEmpty()) {
                            onSaveDate(true, false);
                        } else {
                            showServiceOffDialog(TAG, response);
                        }
                    } else {
                        // The reply has no error, so it becomes the new order detail, and
                        // checkLunchMenuAvailability is run against the current restaurant.
                        OrdersModel orderDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), OrdersModel.class);
                        CommonUtils.checkLunchMenuAvailability(orderDetail, restaurantDetail, getContext(), TAG);
                        OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
                        // Copies the food and alcohol flags from the cached items to the new ones
                        // by index. The loop runs over the cached list's size and indexes the
                        // response list with the same i, so it relies on the response having at
                        // least as many items in the same order.
                        if (orderDetailCache != null && orderDetailCache.getOrders() != null && orderDetailCache.getOrders().getItems() != null) {
                            for (int i = 0; i < orderDetailCache.getOrders().getItems().size(); i++) {
                                orderDetail.getOrders().getItems().get(i).setFoodItem(orderDetailCache.getOrders().getItems().get(i).isFoodItem());
                                orderDetail.getOrders().getItems().get(i).setAlcohol(orderDetailCache.getOrders().getItems().get(i).isAlcohol());
                            }
                        }
                        // The new detail is cached before the order cache is updated from
                        // createOrders, and only then is the date saved and the screen closed.
                        CacheUtils.setOrderDetailCache(getActivity(), orderDetail);
                        CacheUtils.updateOrder(getActivity(), createOrders);
                        onSaveDate(true, false);

                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ",e);
                    dismissProgressDialog();
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getActivity());
                }
            } else {
                // For a non-successful reply, the error body is parsed and the order cache is
                // updated whatever it holds. If unavailable items are found, onSaveDate(true,
                // true) returns RESULT_CANCELED and clears the shopping cart flag.
                try {
                    dismissProgressDialog();
                    if (response.errorBody() != null) {
                        JSONObject jsonErrorMessage = new JSONObject(response.errorBody().string());
                        CacheUtils.updateOrder(getActivity(), createOrders);
                        if (!handleUnavailableItems(TAG, jsonErrorMessage.toString()).isEmpty()) {
                            onSaveDate(true, true);
                        } else {
                            showServiceOffDialog(TAG,response);
                        }
                    } else {
                        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ",e);
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                }
                // Dismisses the progress dialog on every failure path, including after the catch.
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A network failure shows the service-off dialog and leaves the selection and caches
            // unchanged.
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    public PickupDateTimeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pickup_date_time, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The call order matters. Cache data comes first so restaurantDetail exists for the
        // formatters. The arguments then override callCreateOrder. The day count must be set
        // before the task in onResume builds cartDates. Views and compareTimeFormat must exist
        // before setPickupDate uses them.
        super.onViewCreated(view, savedInstanceState);
        getCacheData();
        handleArguments();
        setOffsetFutureOrders();
        initView(view);
        initTimeFormat();

    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume (before any pause) starts the setup task. Later resumes keep the
        // current state.
        if (!isPaused) {
            new SetupTimePickerDataTask().execute();
        }
    }


    /**
     * Both branches end by filling the wheels and dismissing the loading dialog that the setup
     * task or setPickupDate opened. When the capman check is on, the wheels are filled only after
     * the slot call returns.
     */
    private void checkCapacityManagementEnable() {
        if (CommonUtils.isCapmanEnable(getActivity())) {
            getUnavailableSlots();
        } else {
            setTimePicker();
            dismissProgressDialog();
        }
    }

    private void getUnavailableSlots() {
        String pickUpDate = pickupDate;
        String restaurantId = restaurantDetail.getId();
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity());
        // The order type text is "DASH" when the CAPMAN argument was true, otherwise "DP".
        String orderTypeValue = isCapMan ? "DASH" : "DP";
        try {
            showLoadingProgressDialog(getActivity());
            OrderService.getInstance().getCapacitySlot(getActivity(), restaurantId, pickUpDate, orderType, orderTypeValue, new RetrofitCallBack() {
                @Override
                public void onResponse(Call call, Response response) {
                    // The wheels are always built, whether the call succeeds, fails or throws
                    // BaseException. Only a successful call with a non-null body refreshes
                    // unavailableSlots.
                    if (response.isSuccessful() && response.body() != null) {
                        unavailableSlots = PickupTimeUtil.getUnavailableSlotsFromResponse(response.body().toString());
                    }
                    setTimePicker();
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    setTimePicker();
                    dismissProgressDialog();
                }
            });
        } catch (BaseException e) {
            Log.e(TAG, "Error: ",e);
            setTimePicker();
            dismissProgressDialog();
        }
    }

    /**
     * Sets up the horizontal day list. Tapping a different day marks the date as changed,
     * recomputes the date and minimum time, and reloads slots and wheels. The initial position
     * comes from matching pickupDate against cartDates.
     */
    private void setDateAdapter() {
        LinearLayoutManager horizontalLayoutManager =
                new LinearLayoutManager(
                        getActivity(), LinearLayoutManager.HORIZONTAL, false);
        dateRecyclerView.setLayoutManager(horizontalLayoutManager);
        DateRecyclerViewAdapter dateRecyclerViewAdapter = new DateRecyclerViewAdapter(
                cartDates, restaurantDetail.getClosedDays(), getActivity(), new DateRecyclerViewAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (selectedDatePosition != position) {
                    hasDateChanged = true;
                    selectedDatePosition = position;
                    // setPickupDate runs before the wheels are reset to 0, so the parse of
                    // selectedTime inside it still uses the hour and minute from before the tap.
                    setPickupDate(position);
                    timePickerHour.setSelectedItemPosition(0);
                    timePickerMinute.setSelectedItemPosition(0);
                    timePickerPeriod.setSelectedItemPosition(0);
                }
            }

        });
        selectedDatePosition = getSelectedDatePosition(pickupDate);
        dateRecyclerViewAdapter.setDefaultPosition(selectedDatePosition);
        dateRecyclerView.setAdapter(dateRecyclerViewAdapter);
        // Scrolls to the day before the selection; for example, selection 5 scrolls to 4. Position
        // 0 needs no scroll.
        if (selectedDatePosition > 0) {
            dateRecyclerView.scrollToPosition(selectedDatePosition - 1);
        }
    }

    private void setTimePicker() {
        // If any wheel view is missing, the whole time area is hidden rather than partly filled.
        if (timePickerHour != null && timePickerMinute != null && timePickerPeriod != null) {
            initializeTimePicker();
        } else {
            timePickerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the selection to the given day, recomputes minimumPickupTime (which depends on whether
     * that day is today), then rebuilds slots and wheels. If parsing fails, it only logs, and the
     * wheels are not rebuilt.
     */
    private void setPickupDate(int position) {
        pickupDate = cartDates.get(position).getPickup_date();
        setMinimumPickupTime();
        try {
            selectedTime = compareTimeFormat.parse(pickupDate + " " + pickupHour + ":" + pickupMinute);
            checkCapacityManagementEnable();
        } catch (ParseException e) {
            LOG.e(TAG, "Error: " + e);
        }
    }


    /**
     * Runs on the background thread. Every formatter uses Locale.US and the restaurant's time
     * zone, and the calendar starts at the restaurant's current time, adding one day per step. For
     * example, with offsetFutureOrders 30 the list holds today and the next 29 days. It also
     * overwrites the day, month and dateFormat fields.
     */
    private ArrayList<CartDate> getCartDates() {
        ArrayList<CartDate> cartDates = new ArrayList<>();


        Locale locale = Locale.US;
        this.dateFormatDay = new SimpleDateFormat(EEEE, locale);
        this.dateFormatDate = new SimpleDateFormat(DD, locale);
        this.dateFormatMonth = new SimpleDateFormat(MMMM, locale);
        SimpleDateFormat formatter = new SimpleDateFormat(MM_DD_YYYY, Locale.US);
        SimpleDateFormat timeFormatter = new SimpleDateFormat(HH_MM_A, Locale.US);
        setFormatter(dateFormatDay);
        setFormatter(dateFormatDate);
        setFormatter(dateFormatMonth);
        setFormatter(formatter);
        setFormatter(timeFormatter);

        // The restaurant is read again from preferences here, for the time zone of the starting
        // calendar.
        String strRestaurantDetail = PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity());
        RestaurantDetail detail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), strRestaurantDetail);

        Calendar calendar = DateUtils.instanceCalendarByTimeZone(detail);

        for (int i = 0; i < offsetFutureOrders; i++) {
            CartDate cartDate = new CartDate();
            day = dateFormatDay.format(calendar.getTime());
            String date = dateFormatDate.format(calendar.getTime());
            month = dateFormatMonth.format(calendar.getTime());
            cartDate.setDate(date);
            cartDate.setDay(day);
            cartDate.setMonth(month);
            String pickupDate = formatter.format(calendar.getTime());
            cartDate.setPickup_date(pickupDate);
            cartDates.add(setClosedDays(cartDate, pickupDate));
            calendar.add(Calendar.DATE, 1);
        }
        return cartDates;
    }

    /**
     * Marks the entry closed only if its MM/dd/yyyy string exactly equals one of the merged closed
     * days. The merged list is fetched again for each date, and a null list leaves every date
     * open.
     */
    private CartDate setClosedDays(CartDate cartDate, String date) {
        List<String> closeDays = getMergedCloseDays();
        if (null != closeDays) {
            for (int i = 0; i < closeDays.size(); i++) {
                if (closeDays.get(i).equals(date)) {
                    cartDate.setClosedDay(true);
                    break;
                }
            }
        }
        return cartDate;
    }

    private void initView(View view) {
        dateRecyclerView = view.findViewById(R.id.recycler_view_date);
        timePickerLayout = view.findViewById(R.id.time_picker_layout);
        timePickerHour = view.findViewById(R.id.time_picker_hour);
        timePickerMinute = view.findViewById(R.id.time_picker_minute);
        timePickerPeriod = view.findViewById(R.id.time_picker_period);
        savePickupDateBtn =view.findViewById(R.id.save_pickup_date);
        // Hidden until buildPickupTime finds at least one available time and makes it visible.
        timePickerLayout.setVisibility(View.GONE);
        savePickupDateBtn.setOnClickListener(this);
    }

    private void initTimeFormat() {

        // No time zone is set here, so parsing uses the device's default zone.
        compareTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
    }

    /**
     * Filters times in three steps: the full list, then the times allowed for pickupDate at or
     * after minimumPickupTime, then the removal of unavailable capacity slots. If anything is left
     * and the date is neither closed nor disabled, the wheels are filled and the earlier hour and
     * minute are restored. Otherwise the date is marked unavailable and the next day is tried.
     */
    private void initializeTimePicker() {

        pickupTimeAvailableList = PickupTimeUtil.getPickupTimeList(getActivity());

        pickupTimeAvailableList = PickupTimeUtil.getPickupTimeAvailable(pickupTimeAvailableList
                , pickupDate, restaurantDetail, minimumPickupTime);

        pickupTimeAvailableList = PickupTimeUtil.removePickupTimeUnAvailable(pickupTimeAvailableList, unavailableSlots);

        Calendar extendedCal = CommonUtils.getTimeExtended(getContext(), restaurantDetail, prepAndCookTime);
        String extendedTime = CommonUtils.convertPickupDate(extendedCal, OrderUtils.getRestaurantDetail(getActivity()));

        // Today is disabled when the extended pickup time already falls on another date
        String currentDate = CommonUtils.convertPickupDate(DateUtils.instanceCalendarByTimeZone(restaurantDetail), OrderUtils.getRestaurantDetail(getActivity()));
        // True only when the selected date is today and the earliest extended time falls on
        // another date, for example a late-evening order whose prep time pushes pickup past
        // midnight.
        boolean isDisableDate = currentDate.equalsIgnoreCase(pickupDate) && !extendedTime.equalsIgnoreCase(pickupDate);
        if (pickupTimeAvailableList != null && !pickupTimeAvailableList.isEmpty()
                && !cartDates.get(selectedDatePosition).isClosedDay() && !isDisableDate) {
            buildPickupTime(pickupTimeAvailableList);
            timePickerHour.setOnItemSelectedListener(onItemSelectedListener);
            timePickerMinute.setOnItemSelectedListener(onItemSelectedListener);
            timePickerPeriod.setOnItemSelectedListener(onItemSelectedListener);
            timePickerHour.setOnWheelChangeListener(timePickerScrollListener);
            timePickerMinute.setOnWheelChangeListener(timePickerScrollListener);
            timePickerPeriod.setOnWheelChangeListener(timePickerScrollListener);

            // If pickupHour is not among the wheel's data, selectedHourPos keeps its earlier
            // value. The same holds for the minute search below.
            for (int position = 0; position < timePickerHour.getData().size(); position++) {
                String data = (String) timePickerHour.getData().get(position);

                if (pickupHour.equalsIgnoreCase(data)) {
                    selectedHourPos =position;
                    break;
                }

            }
            timePickerHour.setSelectedItemPosition(selectedHourPos);


            for (int position = 0; position < timePickerMinute.getData().size(); position++) {
                String data = (String) timePickerMinute.getData().get(position);

                if (pickupMinute.equalsIgnoreCase(data)) {
                    selectedMinutePos =position;
                    break;
                }

            }
            timePickerMinute.setSelectedItemPosition(selectedMinutePos);

            // After a date change, all three wheels go to their first entries and the minutes are
            // rebuilt for that first hour and period, so the new day starts at its earliest slot.
            if (hasDateChanged) {
                timePickerHour.setSelectedItemPosition(0);
                timePickerMinute.setSelectedItemPosition(0);
                timePickerPeriod.setSelectedItemPosition(0);
                pickupHour = timePickerHour.getData().get(0).toString();
                pickupMinute =  timePickerMinute.getData().get(0).toString();
                am_pm =  timePickerPeriod.getData().get(0).toString();
                setAvailableMinutesByHour(pickupHour, am_pm);
                pickupTime = PickupTimeUtil.generatePickupTime(pickupHour, pickupMinute, am_pm);
                timePickerLayout.setContentDescription(pickupTime);
            }

        } else {
            // setEntireDateNotAvailable calls setPickupDate, which comes back here through
            // checkCapacityManagementEnable. Each day with no available time is therefore skipped
            // in turn until one has times.
            timePickerLayout.setVisibility(View.INVISIBLE);
            setEntireDateNotAvailable();
        }
        // Runs on both branches. The accessibility description reflects whatever the wheels show
        // at this point.
        timePickerLayout.setContentDescription(getPickupTime());
    }


    /**
     * Builds the time string from the item each wheel currently shows, not from the cached fields.
     * Each wheel must hold data at its current position.
     */
    private String getPickupTime(){
        List<String> listHour = timePickerHour.getData();
        List<String> listMinute = timePickerMinute.getData();
        List<String> listPeriod = timePickerPeriod.getData();

        int positionHour = timePickerHour.getCurrentItemPosition();
        int positionMinute = timePickerMinute.getCurrentItemPosition();
        int positionPeriod = timePickerPeriod.getCurrentItemPosition();


        String strHour = listHour.get(positionHour);
        String strMinute = listMinute.get(positionMinute);
        String strPeriod = listPeriod.get(positionPeriod);

        return PickupTimeUtil.generatePickupTime(strHour,strMinute,strPeriod);
    }
    private void setSelectedTimeDefault(WheelPicker timePickerPeriod) {
        // Splits pickupTime back into pickupHour, pickupMinute and am_pm.
        setPickupHourMinutePeriods(pickupTime);
    }


    /**
     * Finds the first list entry that contains the normalized current time, ignoring spaces and
     * case. Returns 0 when nothing matches.
     */
    private int getDefaultSelectedPickupTime(List<String> pickupTimeList) {
        int selectedPos = 0;
        String switchData = PickupTimeUtil.getPickupTimeNormalFormat(pickupTime, pickupHour);
        for (int i = 0; i < pickupTimeList.size(); i++) {
            if (pickupTimeList.get(i).replaceAll(" ", "").toLowerCase().contains(switchData.replaceAll(" ", "").toLowerCase())) {
                selectedPos = i;
                break;
            }
        }
        return selectedPos;
    }

    /**
     * Fills the period wheel and the hour/minute wheels from the available pickup times.
     */
    private void buildPickupTime(List<String> pickupTimeList) {
        // Called from asynchronous callbacks, so it returns early once the fragment is detached.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (pickupTimeList != null && !pickupTimeList.isEmpty()) {
            List<String> periods;
            periods = PickupTimeUtil.getPeriods(pickupTimeList);
            timePickerPeriod.setData(periods);
            // Position 0 for AM and 1 for anything else. The period list comes from
            // PickupTimeUtil.getPeriods over the available times.
            if ("AM".equalsIgnoreCase(am_pm)) {
                timePickerPeriod.setSelectedItemPosition(0);

            } else {
                timePickerPeriod.setSelectedItemPosition(1);
            }
            setAvailableHourByPeriod();
            timePickerLayout.setVisibility(View.VISIBLE);
        } else {
            timePickerLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Closes the current day in the list, moves the selection one day ahead, and reloads slots and
     * wheels for it. hasDateChanged makes the new day start at its first slot. The adapter refresh
     * is posted so that it runs after the current layout pass.
     */
    private void setEntireDateNotAvailable() {
        hasDateChanged = true;
        dateRecyclerView.scrollToPosition(selectedDatePosition + 2);
        cartDates.get(selectedDatePosition).setClosedDay(true);
        selectedDatePosition++;
        DateRecyclerViewAdapter adapter = (DateRecyclerViewAdapter) dateRecyclerView.getAdapter();
        adapter.setDefaultPosition(selectedDatePosition);
        dateRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        setPickupDate(selectedDatePosition);
    }

    /**
     * Sends a page-state analytics event with the capman flag and, when the cached order has
     * items, the to-go flow type.
     */
    private void stateAnalyticsTracking() {
        HashMap<String, Object> eventMap = new HashMap<>();
        String capmanEnable = CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no";
        eventMap.put("talrino.lh.orderToGo.capacitymgmt", capmanEnable);

        OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
        if (orderDetailCache != null && orderDetailCache.getOrders().getItems() != null && orderDetailCache.getOrders().getItems().size() > 0) {
            eventMap.put("talrino.lh.togoFlow.orderType", CommonUtils.getToGoFlow(orderDetailCache.getOrders().getItems()));
        }
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order togo|checkout|pickup Date and time", "order togo", eventMap);
    }

    /**
     * Loads the cached order, the restaurant and its UTC zone id, and the prep-and-cook time. It
     * expects CacheUtils.getOrderDetailCache to return an object, because getOrders is called on
     * it directly.
     */
    private void getCacheData() {
        createOrders = CacheUtils.getOrderCache(getActivity());
        restaurantDetail = OrderUtils.getRestaurantDetail(getActivity());
        if (restaurantDetail != null) {
            timeZone = restaurantDetail.getTimeZoneInUTC();
        }
        OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
        if (orderDetailCache.getOrders() != null) {
            prepAndCookTime = orderDetailCache.getPrepAndCookTime();
            if (orderDetailCache.getOrders().getItems() != null && !orderDetailCache.getOrders().getItems().isEmpty()) {
                // Only a cached order with items can turn callCreateOrder on here, and only when
                // isCapMan is false at this point.
                if (!isCapMan)
                    callCreateOrder = true;
            }
        }
    }

    private void setOffsetFutureOrders() {
        //set offset future order
        SiteConfigModel siteConfigModel = (SiteConfigModel) com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass((PreferenceManager.SITE_SETTINGS.getStringValue(getActivity())), SiteConfigModel.class);
        // A missing setting or a value of 0 keeps the default of 30. For example, a setting of 14
        // limits the list to 14 days.
        int offsetFutureOrder = (siteConfigModel != null) ? siteConfigModel.getOffsetFutureOrders() : 0;
        if (offsetFutureOrder != 0) {
            offsetFutureOrders = siteConfigModel.getOffsetFutureOrders();
        }
    }

    /**
     * Parses the MM/dd/yyyy date and formats its weekday, day and month in the app's current
     * locale. It returns the first cart date whose three labels all match, or 0 if none match. It
     * also overwrites the day, mDate, month and dateFormat fields.
     */
    private int getSelectedDatePosition(String selectedDate) {
        Locale locale = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getCurrentLocale(getActivity());
        dateFormatDay = new SimpleDateFormat(EEEE, locale);
        dateFormatDate = new SimpleDateFormat(DD, locale);
        dateFormatMonth = new SimpleDateFormat(MMMM, locale);
        SimpleDateFormat formatter = new SimpleDateFormat(MM_DD_YYYY, locale);
        Date myDate = null;
        try {
            myDate = formatter.parse(selectedDate);
        } catch (ParseException e) {
            Log.e(TAG, "Error: ",e);
        }

        day = dateFormatDay.format(myDate);
        mDate = dateFormatDate.format(myDate);
        month = dateFormatMonth.format(myDate);
        int selectedDate_pos = 0;

        for (int i = 0; i < cartDates.size(); i++) {
            String date = cartDates.get(i).getDate();
            String day = cartDates.get(i).getDay();
            String month = cartDates.get(i).getMonth();
            if (date.equals(mDate) && day.equals(this.day) && month.equals(this.month)) {
                selectedDate_pos = i;
                break;
            }
        }

        return selectedDate_pos;
    }

    /**
     * Computes the default pickup from selectedTime pushed forward by the prep-and-cook time.
     * Non-empty temp values from the arguments then win. The period position is 0 when the time
     * contains "AM" and 1 otherwise, including when it is null.
     */
    private void setDefaultDataViews() {
        Calendar calendar = OrderUtils.getCalenderFromDateTime(getActivity(), selectedTime);
        CommonUtils.updatePickupTime(getActivity(), calendar, prepAndCookTime);

        pickupDate = CommonUtils.convertPickupDate(calendar, OrderUtils.getRestaurantDetail(getActivity()));
        pickupTime = CommonUtils.convertPickupTime(calendar, OrderUtils.getRestaurantDetail(getActivity()));

        if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(tempPickupDate))
            pickupDate = tempPickupDate;

        if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(tempPickupTime))
            pickupTime = tempPickupTime;
        setPickupHourMinutePeriods(pickupTime);
        if (pickupTime != null && pickupTime.contains("AM")) {
            selectedPeriodPos = 0;
        } else {
            selectedPeriodPos = 1;
        }
    }


    /**
     * A later date has no minimum. For today, the minimum is one minute past close when the lead
     * time already reaches the close hour; otherwise it is the helper's lead-time minimum.
     */
    private void setMinimumPickupTime() {
        if (isSelectedTimeAfterToday()) {
            isToday = false;
            minimumPickupTime = null;
        } else {
            isToday = true;
            minimumPickupTime = (isRestaurantClosed()) ? getMinimumTimeAfterHour() :
                    PickupTimeUtil.getMinimumPickupTime(getActivity(), restaurantDetail, prepAndCookTime);
        }
    }

    /**
     * Sets both calendars to midnight of their own day in the restaurant's zone, so only the dates
     * are compared. The result is true only for a date strictly after today.
     */
    private boolean isSelectedTimeAfterToday() {
        Calendar selectedCal = CalenderUtils.getCalendarSelected(pickupDate, restaurantDetail);
        selectedCal.set(selectedCal.get(Calendar.YEAR), selectedCal.get(Calendar.MONTH), selectedCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Date selectedDate = selectedCal.getTime();

        Calendar todayCal = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        todayCal.set(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Date todayDate = todayCal.getTime();

        return selectedDate.after(todayDate);
    }

    // Minimum pickup time one minute after today's close hour
    private String getMinimumTimeAfterHour() {
        // Expects close as "HH:mm". For example, "21:30" gives strHr "21" and minutes 31; the hour
        // is above 12, so the result is get_12HrsFormat("21:31") + " PM".
        Calendar todayCal = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        Map<String, String> openCloseHour = CommonUtils.getOpenAndCloseHours("OTG", todayCal, restaurantDetail);
        String close = openCloseHour.get("close");
        String strHr = close.substring(0, 2);
        String strMin = close.substring(3, 5);
        int minutes = Integer.valueOf(strMin);
        minutes = minutes + 1;
        String period = "AM";
        if (Integer.parseInt(strHr) > 12) {
            period = "PM";
        }
        return CalenderUtils.get_12HrsFormat(strHr + ":" + minutes) + " " + period;
    }

    // If current hour + base lead time >= close hour
    private boolean isRestaurantClosed() {
        // Turns both times into HHmm integers and compares them. For example, now 20:15 plus a
        // lead time of 45 minutes gives "21:00" and so 2100, which is then compared with the close
        // value from getPickupTimeIntFrom24hrFormat.
        Calendar todayCal = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        Map<String, String> openCloseHour = CommonUtils.getOpenAndCloseHours("OTG", todayCal, restaurantDetail);
        String close = openCloseHour.get("close");
        Calendar restaurantCal = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        int baseLeadTime = CommonUtils.getBaseLeadTime(getActivity(), restaurantCal, PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity()), prepAndCookTime);

        // current time + base lead time
        long restaurantCurrentTimeMillis = todayCal.getTime().getTime();
        // Multiplied in int and then widened to long. For example, 45 minutes gives 2,700,000 ms.
        long leadTimeMillis = baseLeadTime * 60 * 1000;
        Date toGoStartTime = new Date(restaurantCurrentTimeMillis + leadTimeMillis);
        DateFormat dateFormat = new SimpleDateFormat(_24HRS_FORMAT);
        // Formats in the restaurant's zone so that the HH:mm text is restaurant-local, like the
        // close hour.
        dateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        String shortStartHour = dateFormat.format(toGoStartTime);

        int a = PickupTimeUtil.getPickupTimeIntFrom24hrFormat(close);
        int b = Integer.valueOf(shortStartHour.replace(":", ""));

        return b >= a;
    }


    /**
     * @param pickupTime 12-hour pickup time, split into hour, minute and period fields
     */
    private void setPickupHourMinutePeriods(String pickupTime) {
        // Converts to 24-hour form, splits on the colon, and maps hours above 12 back to 12-hour,
        // padded to two digits. For example, "02:30 PM" becomes "14:30", which gives hour "02",
        // minute "30" and PM. The period is taken from the input text, so pickupTime must not be
        // null.
        String strPickupTime = CalenderUtils.get_24HrsFormat(pickupTime);
        if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(strPickupTime)) {
            String arr[] = strPickupTime.split(":");
            this.pickupHour = arr[0];
            if (Integer.valueOf(this.pickupHour) > 12) {
                this.pickupHour = String.valueOf(Integer.valueOf(this.pickupHour) - 12);
            }
            if (this.pickupHour.length() == 1) {
                this.pickupHour = "0" + this.pickupHour;
            }
            this.pickupMinute = arr[1];

        }
        am_pm = pickupTime.contains("PM") ? "PM" : "AM";
    }

    private void handleArguments() {
        // All keys are optional. A missing bundle leaves every default in place, and a null
        // "screen" keeps fromScreen as an empty string.
        Bundle bundle = getArguments();
        if (bundle != null) {
            callCreateOrder = bundle.getBoolean("CALLCREATEORDER", false);
            isCapMan = bundle.getBoolean("CAPMAN",false);
            tempPickupTime = bundle.getString("tempPickupTime");
            tempPickupDate = bundle.getString("tempPickupDate");
            if (bundle.getString("screen")!=null) {
                fromScreen = bundle.getString("screen");
            }
        }
    }

    @Override
    public void onTabResumed() {
        // Runs whenever this tab is shown again. It sets the header title, hides the footer and
        // logs the page-state analytics.
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.pickUp_data_time), true, false);
        hideFooterMenu();
        stateAnalyticsTracking();
    }

    private List<String> getMergedCloseDays() {
        return RestaurantHourUtil.getInstance(getActivity()).getMergedClosedDays(getActivity());
    }

    /**
     * Applies the restaurant's zone only when it is known; otherwise the formatter keeps the
     * device's default zone.
     */
    public void setFormatter(SimpleDateFormat formatter) {
        if (restaurantDetail!=null && restaurantDetail.getTimeZoneInUTC()!=null) {
            formatter.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        }
    }

    /**
     * Builds the day list in the background, then on the main thread runs the steps in a fixed
     * order. Defaults set pickupDate, the adapter needs that to find selectedDatePosition,
     * initializeTimePicker reads that position, and the minimum time must exist before slots and
     * wheels load. The final step dismisses the loading dialog.
     */
    private class SetupTimePickerDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... param) {
            // Writes the field from the worker thread. It is read only after onPostExecute starts.
            cartDates = getCartDates();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingProgressDialog(getActivity());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setDefaultDataViews();
            setDateAdapter();
            setMinimumPickupTime();
            checkCapacityManagementEnable();
        }
    }

    /**
     * Builds the hour wheel from the AM hours followed by the PM hours. When "12" is among the PM
     * hours, it is moved to the front of the PM part and the last entry of the sorted PM list is
     * dropped. For example, AM ["10","11"] and PM ["01","05","12"] give
     * ["10","11","12","01","05"], with maxAmPosition 1.
     */
    private void setAvailableHourByPeriod() {
        List<String> availableItems = new ArrayList<>();
        List<String> amPmAvailableList = getAvailableHourByPeriod("AM");
        List<String> pmAvailableList;
        pmAvailableList = getAvailableHourByPeriod("PM");
        maxAmPosition = amPmAvailableList.isEmpty() ? -1 : amPmAvailableList.size() - 1;
        if (!pmAvailableList.isEmpty() && pmAvailableList.contains("12")) {
            availableItems.addAll(amPmAvailableList);
            List<String> dummyPmAvailableList = new ArrayList<>();
            dummyPmAvailableList.add("12");
            dummyPmAvailableList.addAll(pmAvailableList);
            dummyPmAvailableList.remove(dummyPmAvailableList.size() - 1);
            availableItems.addAll(dummyPmAvailableList);
        } else {
            availableItems.addAll(amPmAvailableList);
            availableItems.addAll(pmAvailableList);
        }
        timePickerHour.setData(availableItems);
        List<String> currentPeriodAvailableList = getAvailableHourByPeriod(am_pm);
        // If the current period has no slot for pickupHour, the selection falls back to the first
        // hour of that period. If that period is empty, it switches to the other period and starts
        // at position 0.
        if (currentPeriodAvailableList.contains(pickupHour)) {
            updateAvailablePickupHour(availableItems);
        } else {
            if (am_pm.equalsIgnoreCase("AM") && !amPmAvailableList.isEmpty()) {
                timePickerHour.setSelectedItemPosition(0);
                pickupHour = availableItems.get(0);
            } else if (am_pm.equalsIgnoreCase("PM") && !pmAvailableList.isEmpty()) {
                // Index of the first PM entry. For the example above, 5 − 3 = 2, which is "12".
                timePickerHour.setSelectedItemPosition(availableItems.size() - pmAvailableList.size());
                pickupHour = pmAvailableList.get(0);
            } else if (am_pm.equalsIgnoreCase("AM") && amPmAvailableList.isEmpty()) {
                am_pm = "PM";
                timePickerHour.setSelectedItemPosition(0);
                pickupHour = availableItems.get(0);
            } else if (am_pm.equalsIgnoreCase("PM") && pmAvailableList.isEmpty()) {
                am_pm = "AM";
                timePickerHour.setSelectedItemPosition(0);
                pickupHour = availableItems.get(0);
            }
        }
        // Always rebuilds the minute wheel for the hour and period that were finally chosen.
        setAvailableMinutesByHour(pickupHour, am_pm);
    }

    /**
     * If the hour is missing, it tries the next hour, where any hour past 12 becomes "01" PM, and
     * recurses. When PM is chosen and both periods exist, the loop keeps the last match so that an
     * hour shown in both parts lands in the PM part. Otherwise it stops at the first match.
     */
    private void updateAvailablePickupHour(List<String> listHour) {
        boolean isHourAvailable = listHour.contains(pickupHour);
        if (!isHourAvailable) {
            pickupHour = getFormattedPickupHour(Integer.valueOf(pickupHour) + 1);
            updateAvailablePickupHour(listHour);
        } else {
            for (int i = 0; i < listHour.size(); i++) {
                String availableHour = listHour.get(i);
                if (!am_pm.equalsIgnoreCase("AM") && (!getAvailableHourByPeriod("AM").isEmpty() || getAvailableHourByPeriod("PM").isEmpty())) {
                    if (am_pm.equalsIgnoreCase("PM") && !getAvailableHourByPeriod("AM").isEmpty() && !getAvailableHourByPeriod("PM").isEmpty()) {
                        if (availableHour.equalsIgnoreCase(pickupHour)) {
                            timePickerHour.setSelectedItemPosition(i);
                        }
                    }
                } else if (availableHour.equalsIgnoreCase(pickupHour)) {
                    timePickerHour.setSelectedItemPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * If the minute is missing, it advances by the to-go interval, wraps to 00 past 55, and tries
     * again. For example, with a 15-minute interval, "50" becomes 65, which is past 55, so it
     * becomes "00". The caller ensures the list is not empty.
     */
    private void updateAvailablePickupMinute(List<String> listMinute) {
        boolean isMinuteAvailable = listMinute.contains(pickupMinute);
        if (isMinuteAvailable) {
            for (int i = 0; i < listMinute.size(); i++) {
                String item = listMinute.get(i);
                if (item.equalsIgnoreCase(pickupMinute)) {
                    timePickerMinute.setSelectedItemPosition(i);
                    break;
                }
            }
        } else {
            int currentMinute = Integer.valueOf(pickupMinute) + PickupTimeUtil.getTogoInterval(getContext());
            int minute;
            if (currentMinute>55) {
                minute = 0;
            }else{
                minute = currentMinute;
            }
            pickupMinute = getFormattedPickupMinute(minute);
            updateAvailablePickupMinute(listMinute);
        }
    }
    /**
     * Pads to two digits, for example 5 becomes "05", to match the minute text in the time
     * strings.
     */
    private String getFormattedPickupMinute(int pickupMinute) {
        String strMinute = String.valueOf(pickupMinute);
        if (strMinute.length() == 1) {
            strMinute = "0" + strMinute;
        }
        return strMinute;
    }

    /**
     * Also sets am_pm as a side effect. Any hour above 12 becomes "01" PM; for example, 13 gives
     * "01" and PM, and 9 gives "09" and AM.
     */
    private String getFormattedPickupHour(int pickupHour) {
        String strHour;
        if (pickupHour > 12) {
            am_pm = "PM";
            strHour = "01";
        }else{
            am_pm = "AM";
            strHour = String.valueOf(pickupHour);
        }

        if (strHour.length() == 1) {
            strHour = "0" + strHour;
        }
        return strHour;
    }

    /**
     * Collects the two-digit hour of each time containing the period and removes duplicates
     * through a HashSet. String sorting puts two-digit hours in numeric order, so "12" comes last.
     */
    private List<String> getAvailableHourByPeriod(String period) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < pickupTimeAvailableList.size(); i++) {
            String item = pickupTimeAvailableList.get(i);
            if (item.contains(period)) {
                list.add(item.substring(0, 2));
            }
        }
        // remove duplicate items
        List<String> dummyList = new ArrayList<>(new HashSet<String>(list));
        Collections.sort(dummyList);
        return dummyList;
    }

    /**
     * @param hour {@link String}
     * @param amPm {@link String}
     * List Minutes depending by Hour and Period
     */
    private void setAvailableMinutesByHour(String hour, String amPm) {
        // Collects the minutes of every time with this hour and period. The wheel is given the
        // list even when it is empty, but a minute is selected only when the list has entries.
        List<String> listMinute = new ArrayList<>();
        for (int i = 0; i < pickupTimeAvailableList.size(); i++) {
            String item = pickupTimeAvailableList.get(i);
            String availableHour = item.substring(0, 2);
            if (item.contains(amPm) && availableHour.equalsIgnoreCase(hour)) {
                listMinute.add(item.substring(3, 5));
            }
        }
        timePickerMinute.setData(listMinute);
        if(!listMinute.isEmpty()){
            updateAvailablePickupMinute(listMinute);
        }
    }

    /**
     * Disables the save button while any wheel is scrolling.
     */
    private WheelPicker.OnWheelChangeListener timePickerScrollListener =
            new WheelPicker.OnWheelChangeListener() {
                @Override
                public void onWheelScrolled(int i) {

                }

                @Override
                public void onWheelSelected(int i) {

                }

                @Override
                public void onWheelScrollStateChanged(int i) {
                    // Idle state restores full opacity and enables save. Any other scroll state
                    // dims and disables it, so save reads only settled wheel positions.
                    if (i == WheelPicker.SCROLL_STATE_IDLE) {
                        savePickupDateBtn.setAlpha(1.0f);
                        savePickupDateBtn.setEnabled(true);
                    } else {
                        savePickupDateBtn.setAlpha(0.5f);
                        savePickupDateBtn.setEnabled(false);
                    }
                }
            };

    /**
     * [WheelPicker Listener, once selected item will update pickUp time]
     */
    private WheelPicker.OnItemSelectedListener onItemSelectedListener =
            new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker picker, Object data, int position) {
                    // The value is read from the picker's own data at the selected position, and
                    // the picker is told apart by its view id.
                    String value = (String) picker.getData().get(position);
                    int pickerId = picker.getId();

                    switch (pickerId) {
                        case R.id.time_picker_hour:
                            pickupHour = value;
                            selectedHourPos=position;
                            // Starts from the remembered period position when both periods exist,
                            // but the hour's position relative to maxAmPosition then decides the
                            // period and moves the period wheel to match.
                            if (timePickerPeriod.getData().size()==2) {
                                am_pm =(String) timePickerPeriod.getData().get(selectedPeriodPos);
                            }else{
                                am_pm =(String) timePickerPeriod.getData().get(0);
                            }
                            if (position <=maxAmPosition){
                                am_pm = "AM";
                                selectedPeriodPos = 0;
                                timePickerPeriod.setSelectedItemPosition(0);
                            }else{
                                am_pm = "PM";
                                if (timePickerPeriod.getData().size()==2) {
                                    selectedPeriodPos= 1;
                                    timePickerPeriod.setSelectedItemPosition(1);
                                }else{
                                    selectedPeriodPos=0;
                                    timePickerPeriod.setSelectedItemPosition(0);
                                }
                            }
                            // A new hour changes which minutes are valid, so the minute wheel is
                            // rebuilt.
                            setAvailableMinutesByHour(pickupHour, am_pm);
                            break;
                        case R.id.time_picker_minute:
                            pickupMinute = value;
                            selectedMinutePos = position;
                            break;
                        case R.id.time_picker_period:
                            am_pm = value;
                            selectedPeriodPos = position;
                            // A new period rebuilds the hour wheel, which in turn rebuilds the
                            // minutes.
                            setAvailableHourByPeriod();
                            break;
                    }
                    // Runs after every wheel change, so pickupTime and the accessibility
                    // description always match the latest field values.
                    pickupTime = PickupTimeUtil.generatePickupTime(pickupHour, pickupMinute, am_pm);
                    timePickerLayout.setContentDescription(pickupTime);
                }
            };


    @Override
    public void onClick(View v) {
        // Checks in order: a stale time on today shows the idle dialog; then an order request;
        // then a capman return; otherwise a direct save.
        if (v.getId() == R.id.save_pickup_date) {
            if (isIdleTimeValid()) {
                showIdleModalPickupTimeDialog();
            } else {
                if (callCreateOrder) {
                    createOrderRequest(createOrders);
                } else if(isCapMan){
                    onSaveCapManDate();
                }
                else {
                    onSaveDate(true, false);
                }
            }

        }
    }

    /**
     * True only when the selected time is on the restaurant's today and isAvailableToOrders says
     * it can no longer be ordered with the current base lead time. A true result makes the save
     * click show the idle dialog.
     */
    private boolean isIdleTimeValid() {
        Calendar selectedCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        String pickUpTime = CalenderUtils.get_12HrsFormat(pickupHour + ":" + pickupMinute) + " " + am_pm;
        selectedCalendar.setTime(DateUtils.convertOrderToGoPickupDate(pickupDate,
                pickUpTime, restaurantDetail));
        Calendar restaurantCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        int baseLeadTime = CommonUtils.getBaseLeadTime(getActivity(), restaurantCalendar,
                PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity()), prepAndCookTime);
        return CalenderUtils.isToday(selectedCalendar.getTime(), OrderUtils.getRestaurantDetail(getActivity())) &&
                !CommonUtils.isAvailableToOrders(baseLeadTime, pickupDate, pickUpTime, restaurantDetail);
    }


    /**
     * The dialog cannot be cancelled or closed by tapping outside. Its OK button reruns the setup
     * task, which rebuilds the dates and wheels from the current time.
     */
    private void showIdleModalPickupTimeDialog() {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        String message = getResources().getString(R.string.idle_pickup_modal_msg);
        dialog.createDialog(getResources().getString(R.string.idle_pickup_modal_title), message,
                getResources().getString(R.string.ok), null);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new SetupTimePickerDataTask().execute();
            }
        });
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils.setModalAnalytic("Idle Dialog", message);
    }


    /**
     * Sets the validated time and the possibly adjusted date on the createOrders field, then sends
     * the order with orderListener as the callback. When called from onClick, the parameter and
     * the field are the same object.
     */
    private void createOrderRequest(CreateOrders createOrders) {
        try {
            showLoadingProgressDialog(getContext());
            OrderService orderService = OrderService.getInstance();
            String pickupTime = getValidationPickupTime();
            this.createOrders.setPickupTime(pickupTime);
            this.createOrders.setPickupDate(pickupDate);
            orderService.createOrders(getActivity(), createOrders, "payment", orderListener);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ",e);
        }
    }

    /**
     * Saves the wheel time, then reads the earlier stored date and time before overwriting them.
     * The analytics flag is "1" when there was no earlier value or the new time is not later, and
     * "0" when it is later. The intent goes to the target fragment, and the screen is closed when
     * isFinish is true.
     */
    private void onSaveDate(boolean isFinish, boolean isServiceError) {
        //Analytics tracking for pickup time choice, when pickup date/time is saved.
        pickupTime = getPickupTime();

        // Must run before the two setStringValue calls below; otherwise the comparison would be
        // against the new values.
        Date defaultADOTG_pickupTime = DateUtils.convertOrderToGoPickupDate(PreferenceManager.DATE_PICK.getStringValue(getContext()),
                PreferenceManager.TIME_PICK.getStringValue(getContext()), restaurantDetail);
        PreferenceManager.DATE_PICK.setStringValue(getContext(),pickupDate);
        PreferenceManager.TIME_PICK.setStringValue(getContext(),pickupTime);

        CreateOrders createOrders = CacheUtils.getOrderCache(getActivity());
        if (createOrders!=null){
            createOrders.setPickupDate(pickupDate);
            createOrders.setPickupTime(pickupTime);
            CacheUtils.setOrderCache(getActivity(),createOrders);
        }

        Date userSelected_pickupTime = DateUtils.convertOrderToGoPickupDate(pickupDate,
                pickupTime, restaurantDetail);

        if (defaultADOTG_pickupTime == null){
            TalrinoAnalyticUtils.callTrackActionDefaultPickupTime("order togo|checkout|pickup Date and time", "1");
        }
        else if (userSelected_pickupTime.compareTo(defaultADOTG_pickupTime) > 0){
            TalrinoAnalyticUtils.callTrackActionDefaultPickupTime("order togo|checkout|pickup Date and time", "0");
        }else{
            TalrinoAnalyticUtils.callTrackActionDefaultPickupTime("order togo|checkout|pickup Date and time", "1");
        }

        Intent intent = new Intent();
        intent.putExtra(FORMAT_PICK_UP_DATE, pickupDate);
        intent.putExtra(PICKUP_DATE, CalenderUtils.getFormattedDate(pickupDate, true, getActivity()));
        intent.putExtra(DATE, CalenderUtils.getFormattedDate(pickupDate, false, getActivity()));
        intent.putExtra(PICKUP_TIME, pickupTime);
        if (getTargetFragment() != null && getActivity() != null) {
            // A service error returns RESULT_CANCELED and turns the shopping cart flag off.
            // Success returns RESULT_OK and turns the flag on only when the screen was opened from
            // the pop-up.
            if (isServiceError) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(),false);
            }
            else {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                if (fromScreen.equalsIgnoreCase("fromPopUp")){
                    PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(),true);
                }
            }
            if (isFinish) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Returns the current fields under capman keys without reading the wheels again. pickupTime is
     * kept current by the item-selected listener.
     */
    private void onSaveCapManDate() {
        Intent intent = new Intent();
        intent.putExtra("capmanPickupDate", pickupDate);
        intent.putExtra("capmanPickupTime", pickupTime);
        if (getTargetFragment() != null && getActivity() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            getActivity().onBackPressed();
        }
    }

    /**
     * Looks up the open and close hours for the selected day. A time between open and close is
     * kept. On today past close, the extended earliest time replaces it and may also move
     * pickupDate. Any other case falls back to the opening hour; for example, open "11:00" gives
     * get_12HrsFormat("11:00") + " AM".
     */
    private String getValidationPickupTime() {
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);

        String strpickupTime = CalenderUtils.get_12HrsFormat(pickupHour + ":" + pickupMinute) + " " + am_pm;
        calendar.setTime(DateUtils.convertOrderToGoPickupDate(pickupDate,
                strpickupTime, restaurantDetail));
        Map<String, String> openCloseHour = CommonUtils.getOpenAndCloseHours("OTG", calendar, restaurantDetail);
        String strOpen = openCloseHour.get("open");
        String strClose = openCloseHour.get("close");

        String openHr = strOpen.substring(0, 2);
        String openMin = strOpen.substring(3, 5);
        String period = "AM";
        if (Integer.parseInt(openHr) > 12) {
            period = "PM";
        }
        String openHrDefault = CalenderUtils.get_12HrsFormat(openHr + ":" + openMin) + " " + period;


        if (CommonUtils.isAfterOpenHour(calendar, strOpen)
                && (!CommonUtils.isAfterCloseHour(calendar, strClose) || CalenderUtils.isToday(calendar.getTime(), OrderUtils.getRestaurantDetail(getActivity())))) {
            if (CommonUtils.isAfterCloseHour(calendar, strClose) && CalenderUtils.isToday(calendar.getTime(), OrderUtils.getRestaurantDetail(getActivity()))) {
                Calendar extendedCal = CommonUtils.getTimeExtended(getContext(), restaurantDetail, prepAndCookTime);
                calendar.setTimeInMillis(extendedCal.getTime().getTime());
                pickupTime = CommonUtils.convertPickupTime(calendar, OrderUtils.getRestaurantDetail(getActivity()));
                pickupDate = CommonUtils.convertPickupDate(calendar, OrderUtils.getRestaurantDetail(getActivity()));
            } else {
                pickupTime = strpickupTime;
            }
        } else {
            pickupTime = openHrDefault;
        }
        return pickupTime;
    }

    /**
     * Recomputes pickupTime and pickupDate from selectedTime pushed forward by the prep-and-cook
     * time, in the restaurant's format.
     */
    private void setUpdatedTime() {
        Calendar calendar = OrderUtils.getCalenderFromDateTime(getActivity(), selectedTime);
        CommonUtils.updatePickupTime(getActivity(), calendar, prepAndCookTime);
        pickupTime = CommonUtils.convertPickupTime(calendar, OrderUtils.getRestaurantDetail(getActivity()));
        pickupDate = CommonUtils.convertPickupDate(calendar, OrderUtils.getRestaurantDetail(getActivity()));
    }
}
