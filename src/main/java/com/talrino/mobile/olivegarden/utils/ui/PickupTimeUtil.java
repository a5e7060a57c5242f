package com.talrino.mobile.olivegarden.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Pickup time slots of a to-go order.
 * <p>
 * A day is cut into slots every to-go interval (site setting {@code togoTimeInterval}, 15 minutes
 * by default), written "hh:mm a" (e.g. "09:15 AM"). The slots offered for a date are those inside
 * the restaurant's hours for the order type (hour code "OTG", or "P" for catering), after the
 * lead time on the current day, and not reported full by the capacity service.
 * <p>
 * The capacity service ({@code OrderService.getCapacitySlot}) answers
 * {@code {"availableSlots":[{"slotTime":"11:15 AM","available":false}, ...]}}; the slots whose
 * {@code available} is false are the unavailable ones.
 * <p>
 * The stored pickup is {@code PreferenceManager.DATE_PICK} ("MM/dd/yyyy") and
 * {@code PreferenceManager.TIME_PICK} ("h:mm a").
 */
public final class PickupTimeUtil {

    private static final String TAG = "PickupTimeUtil";

    /**
     * Slot length when the site settings give none.
     */
    public static final int DEFAULT_TOGO_INTERVAL = 15;

    private static final int MINUTES_PER_DAY = 24 * 60;

    private static final String SLOTS_KEY = "availableSlots";

    private PickupTimeUtil() {
    }

    // ---------------------------------------------------------------------------------------
    // Slot lists
    // ---------------------------------------------------------------------------------------

    /**
     * Every slot of a day, from "12:00 AM" on, one every to-go interval.
     */
    public static List<String> getPickupTimeList(Context context) {
        int interval = getTogoInterval(context);
        List<String> times = new ArrayList<>();
        for (int minutes = 0; minutes < MINUTES_PER_DAY; minutes += interval) {
            times.add(formatSlot(minutes));
        }
        return times;
    }

    /**
     * The slots of {@code pickupTimes} that can be picked on {@code date} ("MM/dd/yyyy"): none on
     * a closed or past day; otherwise those between opening and closing (both inclusive) for the
     * stored order type, at or after {@code minimumTime} when given, and, on the restaurant's
     * current day, later than now plus the base lead time. The order of the input is kept.
     */
    public static List<String> getPickupTimeAvailable(List<String> pickupTimes, String date,
                                                      RestaurantDetail restaurantDetail, String minimumTime) {
        List<String> available = new ArrayList<>();
        if (pickupTimes == null || pickupTimes.isEmpty() || TextUtils.isEmpty(date)) {
            return available;
        }
        int lowest = 0;
        int highest = MINUTES_PER_DAY - 1;
        int minimum = CalenderUtils.toMinutesOfDay(minimumTime);
        if (minimum > lowest) {
            lowest = minimum;
        }
        if (restaurantDetail != null) {
            Calendar day = CalenderUtils.getCalendarSelected(date, restaurantDetail);
            day.set(Calendar.HOUR_OF_DAY, 12);
            Calendar today = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            int dayOrder = compareDays(day, today);
            if (dayOrder < 0 || !isOpenDay(restaurantDetail, day)) {
                return available;
            }
            Map<String, String> hours = CommonUtils.getOpenAndCloseHours(getHourCode(), day, restaurantDetail);
            int open = CalenderUtils.toMinutesOfDay(hours.get(CommonUtils.OPEN_HOUR));
            int close = CalenderUtils.toMinutesOfDay(hours.get(CommonUtils.CLOSE_HOUR));
            if (open < 0 || close < 0) {
                return available;
            }
            // A close at midnight, or past it, keeps the rest of the day open.
            if (close <= open) {
                close = MINUTES_PER_DAY - 1;
            }
            lowest = Math.max(lowest, open);
            highest = Math.min(highest, close);
            if (dayOrder == 0) {
                Context context = getAppContext();
                int leadTime = context != null ? CommonUtils.getBaseLeadTime(context, today, 0L) : 0;
                int nowSeconds = today.get(Calendar.HOUR_OF_DAY) * 3600 + today.get(Calendar.MINUTE) * 60
                        + today.get(Calendar.SECOND);
                // A slot must start strictly later than now plus the lead time.
                int earliest = (nowSeconds + leadTime * 60) / 60 + 1;
                lowest = Math.max(lowest, earliest);
            }
        }
        for (String time : pickupTimes) {
            int minutes = CalenderUtils.toMinutesOfDay(time);
            if (minutes >= lowest && minutes <= highest) {
                available.add(time);
            }
        }
        return available;
    }

    /**
     * The slots minus those the capacity service reported full. Without slots the list is
     * returned unchanged (an empty list for null).
     */
    public static List<String> removePickupTimeUnAvailable(List<String> pickupTimes, List<AvailableSlotsItem> unavailableSlots) {
        List<String> result = new ArrayList<>();
        if (pickupTimes == null) {
            return result;
        }
        for (String time : pickupTimes) {
            if (!isUnavailable(CalenderUtils.toMinutesOfDay(time), unavailableSlots)) {
                result.add(time);
            }
        }
        return result;
    }

    /**
     * The distinct periods of the slots, "AM" before "PM".
     */
    public static List<String> getPeriods(List<String> pickupTimes) {
        boolean hasAm = false;
        boolean hasPm = false;
        if (pickupTimes != null) {
            for (String time : pickupTimes) {
                String value = time == null ? "" : time.toUpperCase(Locale.US);
                hasAm |= value.contains("AM");
                hasPm |= value.contains("PM");
            }
        }
        List<String> periods = new ArrayList<>();
        if (hasAm) {
            periods.add("AM");
        }
        if (hasPm) {
            periods.add("PM");
        }
        return periods;
    }

    // ---------------------------------------------------------------------------------------
    // Capacity
    // ---------------------------------------------------------------------------------------

    /**
     * The full slots of a capacity reply (see the class comment). An empty list when the reply
     * has none or cannot be read.
     */
    public static List<AvailableSlotsItem> getUnavailableSlotsFromResponse(String response) {
        List<AvailableSlotsItem> unavailable = new ArrayList<>();
        if (TextUtils.isEmpty(response)) {
            return unavailable;
        }
        try {
            JsonElement root = JsonParser.parseString(response);
            JsonArray slots = null;
            if (root.isJsonArray()) {
                slots = root.getAsJsonArray();
            } else if (root.isJsonObject()) {
                JsonObject object = root.getAsJsonObject();
                if (object.has(SLOTS_KEY) && object.get(SLOTS_KEY).isJsonArray()) {
                    slots = object.getAsJsonArray(SLOTS_KEY);
                }
            }
            if (slots == null) {
                return unavailable;
            }
            Gson gson = new Gson();
            for (JsonElement element : slots) {
                if (!element.isJsonObject()) {
                    continue;
                }
                AvailableSlotsItem item = gson.fromJson(element, AvailableSlotsItem.class);
                if (item != null && !item.isAvailable() && CalenderUtils.toMinutesOfDay(item.getSlotTime()) >= 0) {
                    unavailable.add(item);
                }
            }
        } catch (RuntimeException e) {
            LOG.e(TAG, "Capacity reply cannot be read", e);
        }
        return unavailable;
    }

    /**
     * True when the stored pickup time is not reported full.
     */
    public static boolean isPickupTimeAvailable(Activity activity, List<AvailableSlotsItem> unavailableSlots) {
        return isPickupTimeAvailable(activity, unavailableSlots, PreferenceManager.TIME_PICK.getStringValue(activity));
    }

    /**
     * True when the time is not reported full (also when there is no capacity information or the
     * time cannot be read).
     */
    public static boolean isPickupTimeAvailable(Activity activity, List<AvailableSlotsItem> unavailableSlots, String time) {
        int minutes = CalenderUtils.toMinutesOfDay(time);
        return minutes < 0 || !isUnavailable(minutes, unavailableSlots);
    }

    /**
     * The first slot at or after {@code time} that is not full, "hh:mm a". When every later slot
     * is full the search goes on from the start of the day, so the result is earlier than
     * {@code time} (see {@link #isNewTimeEarliest(String, String, String)}); "" when all are full.
     */
    public static String getNextPickupTime(Context context, String time, List<AvailableSlotsItem> unavailableSlots) {
        int start = Math.max(0, CalenderUtils.toMinutesOfDay(time));
        List<String> slots = getPickupTimeList(context);
        for (String slot : slots) {
            int minutes = CalenderUtils.toMinutesOfDay(slot);
            if (minutes >= start && !isUnavailable(minutes, unavailableSlots)) {
                return slot;
            }
        }
        for (String slot : slots) {
            if (!isUnavailable(CalenderUtils.toMinutesOfDay(slot), unavailableSlots)) {
                return slot;
            }
        }
        return "";
    }

    /**
     * True when the new time lies before the later of the selected and default times (the search
     * for a free slot ran past the end of the day), or cannot be read.
     */
    public static boolean isNewTimeEarliest(String selectedTime, String defaultTime, String newTime) {
        int newMinutes = CalenderUtils.toMinutesOfDay(newTime);
        if (newMinutes < 0) {
            return true;
        }
        int reference = Math.max(CalenderUtils.toMinutesOfDay(selectedTime), CalenderUtils.toMinutesOfDay(defaultTime));
        return newMinutes < reference;
    }

    /**
     * Moves the stored pickup to the first free slot at or after the stored time on the stored
     * date (not before the earliest possible pickup on the current day). When the date has no
     * such slot the pickup moves to the next date, see {@link #updateToNextDate(Activity)}.
     */
    public static void updatePickupTimeCapMan(Activity activity, List<AvailableSlotsItem> unavailableSlots,
                                              RestaurantDetail restaurantDetail, long prepAndCookTime) {
        if (activity == null) {
            return;
        }
        RestaurantDetail restaurant = restaurantDetail != null ? restaurantDetail : OrderUtils.getRestaurantDetail(activity);
        String date = PreferenceManager.DATE_PICK.getStringValue(activity);
        if (TextUtils.isEmpty(date)) {
            date = CalenderUtils.getCurrentDate(restaurant);
            PreferenceManager.DATE_PICK.setStringValue(activity, date);
        }
        String minimumTime = null;
        if (restaurant != null && date.equals(CalenderUtils.getCurrentDate(restaurant))) {
            minimumTime = getMinimumPickupTime(activity, restaurant, prepAndCookTime);
        }
        List<String> times = removePickupTimeUnAvailable(
                getPickupTimeAvailable(getPickupTimeList(activity), date, restaurant, minimumTime), unavailableSlots);
        int current = Math.max(0, CalenderUtils.toMinutesOfDay(PreferenceManager.TIME_PICK.getStringValue(activity)));
        for (String time : times) {
            if (CalenderUtils.toMinutesOfDay(time) >= current) {
                PreferenceManager.TIME_PICK.setStringValue(activity, toPickupTime(time));
                LOG.d(TAG, "Pickup moved to " + date + " " + time);
                return;
            }
        }
        updateToNextDate(activity);
    }

    /**
     * Moves the stored pickup date one day on, with the first slot of that day as the time (the
     * time is left alone when that day has none).
     */
    public static void updateToNextDate(Activity activity) {
        if (activity == null) {
            return;
        }
        RestaurantDetail restaurant = OrderUtils.getRestaurantDetail(activity);
        String date = PreferenceManager.DATE_PICK.getStringValue(activity);
        if (TextUtils.isEmpty(date)) {
            date = CalenderUtils.getCurrentDate(restaurant);
        }
        String nextDate = CalenderUtils.getNextDate(date);
        PreferenceManager.DATE_PICK.setStringValue(activity, nextDate);
        List<String> times = getPickupTimeAvailable(getPickupTimeList(activity), nextDate, restaurant, null);
        if (!times.isEmpty()) {
            PreferenceManager.TIME_PICK.setStringValue(activity, toPickupTime(times.get(0)));
        }
        LOG.d(TAG, "Pickup date moved to " + nextDate);
    }

    /**
     * The stored pickup as a calendar in the restaurant's zone; now when nothing usable is stored.
     */
    public static Calendar getCalendar(Activity activity, RestaurantDetail restaurantDetail) {
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        if (activity == null) {
            return calendar;
        }
        String date = PreferenceManager.DATE_PICK.getStringValue(activity);
        String time = PreferenceManager.TIME_PICK.getStringValue(activity);
        if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
            Date pickup = DateUtils.convertOrderToGoPickupDate(date, time, restaurantDetail);
            if (pickup != null) {
                calendar.setTime(pickup);
            }
        }
        return calendar;
    }

    // ---------------------------------------------------------------------------------------
    // Times
    // ---------------------------------------------------------------------------------------

    /**
     * Slot length in minutes from the site settings ({@code togoTimeInterval}), 15 by default.
     */
    public static int getTogoInterval(Context context) {
        SiteConfigModel siteConfig = context != null ? CommonUtils.getSiteConfig(context) : null;
        int interval = siteConfig != null ? siteConfig.getTogoTimeInterval() : 0;
        return interval > 0 && interval <= 12 * 60 ? interval : DEFAULT_TOGO_INTERVAL;
    }

    /**
     * The time one to-go interval later, "h:mm a" (wrapping past midnight); unchanged when it
     * cannot be read.
     */
    public static String getTimePlusInterval(Context context, String time) {
        int minutes = CalenderUtils.toMinutesOfDay(time);
        if (minutes < 0) {
            return time;
        }
        return toPickupTime(formatSlot((minutes + getTogoInterval(context)) % MINUTES_PER_DAY));
    }

    /**
     * The earliest possible pickup from now in the restaurant's zone (lead time and preparation
     * time added, moved into opening hours), "hh:mm a".
     */
    public static String getMinimumPickupTime(Activity activity, RestaurantDetail restaurantDetail, long prepAndCookTime) {
        Calendar calendar = CommonUtils.getTimeExtended(activity, restaurantDetail, prepAndCookTime);
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);
        if (restaurantDetail != null && restaurantDetail.getTimeZoneInUTC() != null) {
            format.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        } else {
            format.setTimeZone(calendar.getTimeZone());
        }
        return format.format(calendar.getTime());
    }

    /**
     * Builds the stored pickup time "h:mm a" from the picker wheels, e.g. ("09", "15", "AM")
     * gives "9:15 AM".
     */
    public static String generatePickupTime(String hour, String minute, String period) {
        int hourValue;
        int minuteValue;
        try {
            hourValue = Integer.parseInt(hour.trim());
            minuteValue = Integer.parseInt(minute.trim());
        } catch (RuntimeException e) {
            LOG.e(TAG, "Cannot build a pickup time from " + hour + ":" + minute, e);
            return "";
        }
        String amPm = period == null ? "" : period.trim().toUpperCase(Locale.US);
        return String.format(Locale.US, "%d:%02d %s", hourValue, minuteValue, amPm).trim();
    }

    /**
     * The stored time in slot form "hh:mm a", e.g. "9:15 AM" gives "09:15 AM". When the time
     * cannot be read, its hour part is replaced by {@code pickupHour}.
     */
    public static String getPickupTimeNormalFormat(String pickupTime, String pickupHour) {
        int minutes = CalenderUtils.toMinutesOfDay(pickupTime);
        if (minutes >= 0) {
            return formatSlot(minutes);
        }
        if (pickupTime == null) {
            return "";
        }
        int colon = pickupTime.indexOf(':');
        return colon > 0 && pickupHour != null ? pickupHour + pickupTime.substring(colon) : pickupTime;
    }

    /**
     * A 12-hour time ("hh:mm a" or "hh:mma") as the number HHmm on the 24-hour clock, e.g.
     * "09:30 PM" gives 2130; -1 when it cannot be read.
     */
    public static int getPickupTimeInt(String time) {
        int minutes = CalenderUtils.toMinutesOfDay(time);
        return minutes < 0 ? -1 : (minutes / 60) * 100 + minutes % 60;
    }

    /**
     * A 24-hour time ("HH:mm" or "HH:mm:ss") as the number HHmm, e.g. "22:00:00" gives 2200; a
     * midnight close "00:00:00" gives 2400. -1 when it cannot be read.
     */
    public static int getPickupTimeIntFrom24hrFormat(String time) {
        int minutes = CalenderUtils.toMinutesOfDay(time);
        if (minutes < 0) {
            return -1;
        }
        if (minutes == 0) {
            return 2400;
        }
        return (minutes / 60) * 100 + minutes % 60;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private static boolean isUnavailable(int minutes, List<AvailableSlotsItem> unavailableSlots) {
        if (minutes < 0 || unavailableSlots == null) {
            return false;
        }
        for (AvailableSlotsItem slot : unavailableSlots) {
            if (slot != null && CalenderUtils.toMinutesOfDay(slot.getSlotTime()) == minutes) {
                return true;
            }
        }
        return false;
    }

    /**
     * "hh:mm a" of minutes since midnight.
     */
    private static String formatSlot(int minutes) {
        int hour24 = (minutes / 60) % 24;
        int hour = hour24 % 12 == 0 ? 12 : hour24 % 12;
        return String.format(Locale.US, "%02d:%02d %s", hour, minutes % 60, hour24 < 12 ? "AM" : "PM");
    }

    /**
     * Slot form "09:15 AM" to the stored form "9:15 AM".
     */
    private static String toPickupTime(String slot) {
        int minutes = CalenderUtils.toMinutesOfDay(slot);
        if (minutes < 0) {
            return slot;
        }
        int hour24 = minutes / 60;
        int hour = hour24 % 12 == 0 ? 12 : hour24 % 12;
        return String.format(Locale.US, "%d:%02d %s", hour, minutes % 60, hour24 < 12 ? "AM" : "PM");
    }

    /**
     * Negative when {@code day} is before {@code today}, 0 on the same date, positive after.
     */
    private static int compareDays(Calendar day, Calendar today) {
        Calendar probe = Calendar.getInstance(day.getTimeZone());
        probe.setTimeInMillis(today.getTimeInMillis());
        int yearDiff = day.get(Calendar.YEAR) - probe.get(Calendar.YEAR);
        if (yearDiff != 0) {
            return yearDiff;
        }
        return day.get(Calendar.DAY_OF_YEAR) - probe.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isOpenDay(RestaurantDetail restaurantDetail, Calendar day) {
        try {
            return CommonUtils.isDayOpen(restaurantDetail, day);
        } catch (RuntimeException e) {
            // No work hour found for the day: the opening hours below decide.
            LOG.d(TAG, "Open day check skipped: " + e);
            return true;
        }
    }

    /**
     * Hour code of the stored order type: "OTG" for to-go, "P" for catering.
     */
    private static String getHourCode() {
        Context context = getAppContext();
        int orderType = context != null ? PreferenceManager.ORDER_TYPE.getIntegerValue(context) : 0;
        String hourCode = CommonUtils.getOrderHourCode(orderType);
        return hourCode != null ? hourCode : "OTG";
    }

    private static Context getAppContext() {
        return OliveGardenApplication.getInstance();
    }
}
