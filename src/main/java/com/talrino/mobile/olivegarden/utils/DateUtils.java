/*
 * Formats, parses and compares dates and times in a restaurant's time zone. Most entry points
 * accept a RestaurantDetail and pass its getTimeZoneInUTC value to TimeZone.getTimeZone. When the
 * detail or its zone is null, they fall back to the formatter's or Calendar's default zone.
 * instanceCalendarByTimeZone builds the restaurant-local "now" used by getTimeStampFromString and
 * isCurrentDay, and it can shift that instant for a daylight-saving mismatch. formatSimpleDate and
 * both RestaurantDetail-based formatDate calls funnel into the TimeZone-based formatDate.
 */
package com.talrino.mobile.olivegarden.utils;

import android.util.Log;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    private static final String TAG = "DateUtils";

    /**
     * Pattern for a weekday name followed by month/day/year.
     */
    public static final String DATE_FORMAT_WITH_DAY = "EEE, MM/dd/yyyy";

    public static final String SIMPLE_DATE_FORMAT = "MM/dd/yyyy";

    /**
     * Twelve-hour clock pattern with an AM/PM marker; joined to SIMPLE_DATE_FORMAT when pickup
     * times are parsed.
     */
    public static final String SIMPLE_TIME_FORMAT = "h:mm a";

    /**
     * Convert selected date and time with specific restaurant timezone data
     */
    public static Date convertOrderToGoPickupDate(String date, String time, RestaurantDetail restaurantDetail) {
        Date pickupDate = null;

        try {
            // Expects the time in "h:mm a" form, such as "6:30 PM", after the date and a single
            // space.
            SimpleDateFormatterUS format =
                    new SimpleDateFormatterUS(SIMPLE_DATE_FORMAT + " " + SIMPLE_TIME_FORMAT);
            if (restaurantDetail != null && restaurantDetail.getTimeZoneInUTC() != null) {
                format.setTimeZone(
                        TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
            }
            // Any text that cannot be parsed makes this method return null, so callers must handle
            // a null pickup date.
            pickupDate = format.parse(date + " " + time);

        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
            pickupDate = null;
        }

        return pickupDate;
    }

    public static String formatSimpleDate(long milliseconds, RestaurantDetail restaurantDetail) {

        return formatDate(milliseconds, SIMPLE_DATE_FORMAT, restaurantDetail);
    }

    public static String formatDate(long milliseconds, String template, RestaurantDetail restaurantDetail) {
        TimeZone timeZone = null;
        if (restaurantDetail != null && restaurantDetail.getTimeZoneInUTC() != null) {
            timeZone = TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC());
        }
        // A null zone here leaves the formatter in its default zone.
        return formatDate(milliseconds, template, timeZone);
    }

    public static String formatDate(long milliseconds, String templete, TimeZone timeZone) {
        SimpleDateFormatterUS sdf = new SimpleDateFormatterUS(templete);
        // With no zone given, the output uses the formatter's default zone rather than a
        // restaurant's.
        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }
        Date date = null;
        try {
            date = new Date(milliseconds);
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, e);
        }

        return sdf.format(date);
    }

    public static String formatDate(long milliseconds, String templete, String timeZoneText) {
        SimpleDateFormatterUS sdf = new SimpleDateFormatterUS(templete);
        // The zone is always applied here; TimeZone.getTimeZone returns GMT for an ID it does not
        // recognise.
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneText);
        sdf.setTimeZone(timeZone);
        Date date = null;
        try {
            date = new Date(milliseconds);
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, e);
        }

        return sdf.format(date);
    }

    public static String convert24Hours12HoursFormat(int pHour, int pMinute) {
        String lTimeFrom;

        // Midnight is mapped to 24 first, so the branch below can render it as "12 AM".
        if (pHour == 0) {
            pHour = 24;
        }

        // Worked cases: hour 9 gives "09 AM", hour 12 gives "12 PM", hour 15 becomes 3 and gives
        // "03 PM", and hour 0 gives "12 AM".
        if (pHour < 12) {
            lTimeFrom = "AM";
        } else if (pHour == 12) {
            lTimeFrom = "PM";
        } else if (pHour == 24) {
            pHour = 12;
            lTimeFrom = "AM";
        } else {
            pHour = pHour - 12;
            lTimeFrom = "PM";
        }

        String pHourString;
        String pMinuteString;

        // Pads single digits to two places; for example, (0, 5) returns "12:05 AM".
        pHourString = Integer.toString(pHour).length() > 1 ?
                Integer.toString(pHour) : "0" + Integer.toString(pHour);
        pMinuteString = Integer.toString(pMinute).length() > 1 ?
                Integer.toString(pMinute) : "0" + Integer.toString(pMinute);

        lTimeFrom = pHourString + ":" + pMinuteString + " " + lTimeFrom;
        return lTimeFrom;
    }

    public static String getDayOfWeekFromCalendar(Calendar calendar, boolean shortName) {
        String dayOfWeek = "";
        // A null calendar returns the empty string.
        if (calendar != null) {
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    dayOfWeek = "SUNDAY";
                    break;
                case Calendar.MONDAY:
                    dayOfWeek = "MONDAY";
                    break;
                case Calendar.TUESDAY:
                    dayOfWeek = "TUESDAY";
                    break;
                case Calendar.WEDNESDAY:
                    dayOfWeek = "WEDNESDAY";
                    break;
                case Calendar.THURSDAY:
                    dayOfWeek = "THURSDAY";
                    break;
                case Calendar.FRIDAY:
                    dayOfWeek = "FRIDAY";
                    break;
                case Calendar.SATURDAY:
                    dayOfWeek = "SATURDAY";
                    break;
            }
            if (shortName) {
                // Keeps the first three letters, so WEDNESDAY becomes "WED".
                dayOfWeek = dayOfWeek.substring(0, 3);
            }
        }
        return dayOfWeek;
    }

    public static Calendar instanceCalendarByTimeZone(RestaurantDetail restaurantDetail) {
        Calendar calendar = Calendar.getInstance();
        if (restaurantDetail != null && restaurantDetail.getTimeZoneInUTC() != null) {
            calendar.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
            // Checks whether the zone observes daylight time at the present instant.
            boolean inCurrentDSTPeriod =
                    TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()).inDaylightTime(new Date());
            boolean restaurantInDST = restaurantDetail.isDaylightSavingTime();

            // Daylight Savings overlapping check
            if (inCurrentDSTPeriod && !restaurantInDST) {
                int dstSavings = (int) TimeZone
                        .getTimeZone(restaurantDetail.getTimeZoneInUTC()).getDSTSavings();
                calendar.add(Calendar.MILLISECOND, -1 * dstSavings);
            }
        }
        return calendar;
    }

    public static Calendar instanceCalendarByTimeZone(String timeZoneInUTC) {
        Calendar calendar = Calendar.getInstance();
        // Null or empty text keeps the device's default zone.
        if (!CommonUtils.isEmptyTextOrNull(timeZoneInUTC)) {
            calendar.setTimeZone(TimeZone.getTimeZone(timeZoneInUTC));
        }
        return calendar;
    }

    public static String getCurrentTime() {
        Calendar now = Calendar.getInstance();
        // Uses the device's default zone, not any restaurant's.
        return convert24Hours12HoursFormat(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public static long getTimeStampFromString(String date, String time, RestaurantDetail restaurant) {
        long timeStamp = 0;
        // Restaurant must be non-null here: although instanceCalendarByTimeZone accepts null,
        // getTimeZoneInUTC is then called on it directly.
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurant);
        // Today's date in the restaurant zone, in MM/dd/yyyy form, includes any DST shift applied
        // by instanceCalendarByTimeZone.
        String today = formatDate(calendar.getTimeInMillis(), "MM/dd/yyyy",
                TimeZone.getTimeZone(restaurant.getTimeZoneInUTC()));
        Date date1 = CalenderUtils.getDateFromString(today, date, time, restaurant.getTimeZoneInUTC());
        if (date1 != null) {
            timeStamp = date1.getTime();
        }
        return timeStamp;
    }

    /**
     * Set a timeString with specific format to calendar
     */
    public static long setTimeStampFromString(String timeString, String format, Calendar calendar) {
        // The passed calendar is changed in place: only its hour and minute are replaced, and its
        // seconds and milliseconds are zeroed, so its date is kept.
        Date time = CalenderUtils.getDateFromTimeString(timeString, format);
        if (time != null) {
            // getHours and getMinutes read the parsed Date in the JVM default zone.
            calendar.set(Calendar.HOUR_OF_DAY, time.getHours());
            calendar.set(Calendar.MINUTE, time.getMinutes());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        // When the time string does not parse, the calendar is left unchanged and its current
        // instant is returned.
        return calendar.getTime().getTime();
    }

    public static boolean isCurrentDay(long time, RestaurantDetail restaurantDetail) {
        Calendar selectedDay = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        // Both calendars use the restaurant zone, so "today" is decided in restaurant-local time.
        Calendar currentDate = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        Date date = null;
        try {
            date = new Date(time);
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, e);
        }
        // setTime replaces any DST shift on selectedDay with the given instant, while currentDate
        // keeps its shifted "now".
        selectedDay.setTime(date);
        // A match needs both the same year and the same day-of-year, so the same date in different
        // years is not the current day.
        return (selectedDay.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
                && selectedDay.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Convert selected date and time with specific restaurant timezone data
     */
    public static Date convertSelectedDateAndTime(String date, String time, RestaurantDetail restaurantDetail) {
        Date selectedDate = null;
        String dayFormat = "MM/dd/yyyy";
        // Unlike convertOrderToGoPickupDate, this expects a 24-hour time with seconds, such as
        // "18:30:00".
        String timeFormat = "HH:mm:ss";
        try {
            SimpleDateFormatterUS format = new SimpleDateFormatterUS(dayFormat + " " + timeFormat);
            if (restaurantDetail != null && restaurantDetail.getTimeZoneInUTC() != null) {
                format.setTimeZone(
                        TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
            }
            selectedDate = format.parse(date + " " + time);
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
            selectedDate = null;
        }

        return selectedDate;
    }

    /**
     * Get day of week from int value
     */
    public static String getDayOfWeek(int dayValue) {
        String day = "";
        // The input is zero-based: Calendar.SUNDAY is 1, so 0 gives Sunday, 1 gives Monday and 6
        // gives Saturday. Values outside 0 to 6 return the empty string.
        switch (dayValue + 1) {
            case Calendar.MONDAY:
                day = "Monday";
                break;
            case Calendar.TUESDAY:
                day = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                day = "Wednesday";
                break;
            case Calendar.THURSDAY:
                day = "Thursday";
                break;
            case Calendar.FRIDAY:
                day = "Friday";
                break;
            case Calendar.SATURDAY:
                day = "Saturday";
                break;
            case Calendar.SUNDAY:
                day = "Sunday";
            default:
                break;
        }
        return day;
    }
}
