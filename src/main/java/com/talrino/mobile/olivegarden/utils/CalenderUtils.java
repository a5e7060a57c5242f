package com.talrino.mobile.olivegarden.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers of the pickup flow. Pickup dates are "MM/dd/yyyy" and pickup times
 * "h:mm a", both read in the restaurant's time zone (the same role as {@link DateUtils}).
 */
public final class CalenderUtils {

    private static final String TAG = "CalenderUtils";

    /**
     * Format of every pickup date handled here.
     */
    public static final String DATE_FORMAT = "MM/dd/yyyy";

    private CalenderUtils() {
    }

    /**
     * Reads a time of day on a given date: {@code today} is "MM/dd/yyyy", {@code time} the time
     * written in {@code timeFormat} (e.g. "15:00:00" with "HH:mm:ss"), both in the zone
     * {@code timeZone} (device zone when empty). Returns null when either part does not parse.
     */
    public static Date getDateFromString(String today, String time, String timeFormat, String timeZone) {
        if (TextUtils.isEmpty(today) || TextUtils.isEmpty(time) || TextUtils.isEmpty(timeFormat)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT + " " + timeFormat, Locale.US);
        format.setLenient(false);
        if (!TextUtils.isEmpty(timeZone)) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        try {
            return format.parse(today.trim() + " " + time.trim());
        } catch (ParseException e) {
            LOG.d(TAG, "Cannot read " + today + " " + time + " as " + timeFormat);
            return null;
        }
    }

    /**
     * Parses a time (or date) written in {@code format}, in the device zone; null on failure.
     */
    public static Date getDateFromTimeString(String timeString, String format) {
        if (TextUtils.isEmpty(timeString) || TextUtils.isEmpty(format)) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.US).parse(timeString.trim());
        } catch (ParseException e) {
            LOG.d(TAG, "Cannot read " + timeString + " as " + format);
            return null;
        }
    }

    /**
     * A calendar in the restaurant's zone at midnight of the "MM/dd/yyyy" date. An empty or
     * unreadable date gives the restaurant's current date at midnight.
     */
    public static Calendar getCalendarSelected(String date, RestaurantDetail restaurantDetail) {
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        int[] parts = splitDate(date);
        if (parts != null) {
            calendar.set(Calendar.YEAR, parts[2]);
            calendar.set(Calendar.MONTH, parts[0] - 1);
            calendar.set(Calendar.DAY_OF_MONTH, parts[1]);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * "h:mm a" (or "hh:mm a", "hh:mma") to 24-hour "HH:mm", e.g. "7:45 PM" gives "19:45". A value
     * already in 24-hour form is normalised; "" when it cannot be read.
     */
    public static String get_24HrsFormat(String time) {
        int minutes = toMinutesOfDay(time);
        return minutes < 0 ? "" : String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * Like {@link #get_24HrsFormat(String)} with seconds, "HH:mm:ss" (e.g. "7:45 PM" gives
     * "19:45:00"), the form the restaurant hours are written in.
     */
    public static String get24HrsFormat(String time) {
        int minutes = toMinutesOfDay(time);
        return minutes < 0 ? "" : String.format(Locale.US, "%02d:%02d:00", minutes / 60, minutes % 60);
    }

    /**
     * A 24-hour "H:m" value to the 12-hour clock without the period, e.g. "22:1" gives "10:01",
     * "00:30" gives "12:30" and "12:00" gives "12:00". The caller appends AM or PM. "" when it
     * cannot be read.
     */
    public static String get_12HrsFormat(String time24) {
        int minutes = toMinutesOfDay(time24);
        if (minutes < 0) {
            return "";
        }
        int hour = (minutes / 60) % 12;
        if (hour == 0) {
            hour = 12;
        }
        return String.format(Locale.US, "%02d:%02d", hour, minutes % 60);
    }

    /**
     * The pickup date as shown to the guest: "Today", "Tomorrow" or the day name, judged in the
     * current restaurant's zone. With {@code withDate} the month and day follow, e.g.
     * "Today, May 14"; without it other days read "Fri, May 17". "" for an unreadable date.
     */
    public static String getFormattedDate(String date, boolean withDate, Context context) {
        int[] parts = splitDate(date);
        if (parts == null || context == null) {
            return "";
        }
        RestaurantDetail restaurantDetail = OrderUtils.getRestaurantDetail(context);
        Calendar selected = getCalendarSelected(date, restaurantDetail);
        String label = getDayLabel(selected, restaurantDetail, context);
        SimpleDateFormat monthDay = new SimpleDateFormat("MMMM d", Locale.US);
        monthDay.setTimeZone(selected.getTimeZone());
        if (label != null) {
            return withDate ? label + ", " + monthDay.format(selected.getTime()) : label;
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat(withDate ? "EEEE, MMMM d" : "EEE, MMM d", Locale.US);
        dayFormat.setTimeZone(selected.getTimeZone());
        return dayFormat.format(selected.getTime());
    }

    /**
     * The date shown in the capacity dialog, e.g. "Today, May 14" or "Friday, May 17".
     */
    public static String getFormattedDateCapman(String date, Context context) {
        return getFormattedDate(date, true, context);
    }

    /**
     * True when the instant falls on the restaurant's current date (device zone without a
     * restaurant).
     */
    public static boolean isToday(Date date, RestaurantDetail restaurantDetail) {
        if (date == null) {
            return false;
        }
        Calendar now = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        Calendar other = Calendar.getInstance(now.getTimeZone());
        other.setTime(date);
        return isSame(now, other);
    }

    /**
     * True when both calendars show the same year and day of the year.
     */
    public static boolean isSame(Calendar first, Calendar second) {
        if (first == null || second == null) {
            return false;
        }
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The "MM/dd/yyyy" date after the given one, e.g. "12/31/2024" gives "01/01/2025". An
     * unreadable date is returned unchanged.
     */
    public static String getNextDate(String date) {
        int[] parts = splitDate(date);
        if (parts == null) {
            return date;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(parts[2], parts[0] - 1, parts[1]);
        calendar.add(Calendar.DATE, 1);
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * Formats an epoch time in milliseconds in the device zone.
     */
    public static String getDisplayTimefromTimeStamp(long timeStamp, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        return dateFormat.format(new Date(timeStamp));
    }

    /**
     * The restaurant's current date, "MM/dd/yyyy".
     */
    public static String getCurrentDate(RestaurantDetail restaurantDetail) {
        return format(DateUtils.instanceCalendarByTimeZone(restaurantDetail));
    }

    /**
     * The restaurant's date of tomorrow, "MM/dd/yyyy".
     */
    public static String getTomorrowDate(RestaurantDetail restaurantDetail) {
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        calendar.add(Calendar.DATE, 1);
        return format(calendar);
    }

    private static String format(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * "Today" / "Tomorrow" for the selected day relative to the restaurant's date, else null.
     */
    private static String getDayLabel(Calendar selected, RestaurantDetail restaurantDetail, Context context) {
        Calendar today = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        Calendar probe = Calendar.getInstance(selected.getTimeZone());
        probe.setTimeInMillis(today.getTimeInMillis());
        if (isSame(probe, selected)) {
            return context.getString(R.string.today_date);
        }
        probe.add(Calendar.DATE, 1);
        if (isSame(probe, selected)) {
            return context.getString(R.string.tomorrow_date);
        }
        return null;
    }

    /**
     * Splits "MM/dd/yyyy" into {month, day, year}; null when it is not a valid date.
     */
    private static int[] splitDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        String[] parts = date.trim().split("/");
        if (parts.length != 3) {
            return null;
        }
        try {
            int month = Integer.parseInt(parts[0].trim());
            int day = Integer.parseInt(parts[1].trim());
            int year = Integer.parseInt(parts[2].trim());
            if (month < 1 || month > 12 || day < 1 || day > 31 || year < 1) {
                return null;
            }
            return new int[]{month, day, year};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Minutes since midnight of a time written "h:mm a", "hh:mma", "HH:mm" or "HH:mm:ss"; -1 when
     * it cannot be read. "12:xx AM" is just after midnight and "12:xx PM" just after noon.
     */
    public static int toMinutesOfDay(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        String value = time.trim().toUpperCase(Locale.US);
        boolean am = value.endsWith("AM");
        boolean pm = value.endsWith("PM");
        if (am || pm) {
            value = value.substring(0, value.length() - 2).trim();
        }
        String[] parts = value.split(":");
        if (parts.length < 2) {
            return -1;
        }
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = Integer.parseInt(parts[1].trim());
            if (minute < 0 || minute > 59 || hour < 0 || hour > 24) {
                return -1;
            }
            if (am || pm) {
                if (hour < 1 || hour > 12) {
                    return -1;
                }
                hour = hour % 12 + (pm ? 12 : 0);
            }
            return (hour % 24) * 60 + minute;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
