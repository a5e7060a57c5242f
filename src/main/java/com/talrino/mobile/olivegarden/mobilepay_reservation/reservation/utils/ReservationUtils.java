/*
 * Static helpers behind the reservation screens: they build share text, turn hour and slot strings
 * into Dates in the restaurant's time zone, filter API time slots against opening hours and the
 * current moment, work out the earliest and latest time a picker may offer, and turn error JSON
 * into dialog messages. Much of the time work starts from instanceCalendarByTimeZone, which gives
 * the current moment in the zone named by RestaurantDetail. It also relies on WorkHour open and
 * close strings fetched through RestaurantHourUtil, which are split on colons and parsed as
 * integers. Slot lists can be narrowed by filterFutureTimes, getFutureTimeToReserve or
 * getAvailableTimeToReservation and turned into picker labels by timeslotArrayTimeFormatter. No
 * state is kept between calls; every formatter and Calendar is created inside the method that uses
 * it.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.WeeklyHoursUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WorkHour;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationAdapterListModel;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Extends the ocfframework CommonUtils, while the fully qualified calls to
 * com.talrino.mobile.olivegarden.utils.ui.CommonUtils go to a different class with the same simple
 * name; getActivity, used by the share and dialog helpers, is not declared here and comes from the
 * superclass.
 */
public class ReservationUtils extends CommonUtils {

    /**
     * Both error codes are matched ignoring case in mappingErrorResponse; for either one the
     * server's own message text is shown to the user.
     */
    public static final String FORM_VALIDATION_ERROR_CODE = "com.talrino.exceptions.TalrinoValidationException";
    public static final String ERROR_CODE_RESTAURANT_CLOSE = "atg.droplet.DropletException";
    /**
     * Matched as a substring of the error code or the message; a hit shows
     * RESERVATION_EXIST_MESSAGE instead of the server text.
     */
    public static final String ERROR_DINE_OVERLAPPING = "Diner has overlapping reservations. Please try a different slot";
    public static final String RESERVATION_UNAVAILABLE_MESSAGE = "Reservations are unavailable at your location.  Please find another location.";
    public static final String SUBJECT_SHARE_RESERVATION = "Our Reservation";
    public static final String RESERVATION_EXIST_MESSAGE = "You already have a reservation within 2 hours of the requested time.";
    /**
     * SERVICE_ERROR_MESSAGE is shown for any code or message containing SERVER_ERROR;
     * SERVICE_OFF_MESSAGE is the fallback for every other error.
     */
    public static final String SERVICE_ERROR_MESSAGE = "Unable to proceed with your request at this moment.";
    public static final String SERVICE_OFF_MESSAGE = "Sorry, there's been a problem completing your request. Please try again later.";
    /**
     * SimpleDateFormat patterns: DATE_FORMAT_TIME always pads the hour, so 9 am is 09:00:00, while
     * H_MM_SS formats it as 9:00:00; H_MM_A has no space before the marker, so 19:30:00 displays
     * as 7:30PM.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "h:mm a";
    public static final String DATE_FORMAT_TIME = "HH:mm:ss";
    public static final String H_MM_A = "h:mma";
    public static final String MM_DD_YYYY_H_MM_A = "MM-dd-yyyy h:mm a";
    public static final String EEEE_MMMM_D_YYYY = "EEEE, MMMM d, yyyy";
    public static final String BUTTON_TEXT_OK = "OK";
    public static final String MEDIA_TYPE_TEXT_PLAIN = "text/plain";
    public static final String H_MM_SS = "H:mm:ss";
    public static final String CLOSED_DAY_FORMAT = "MM/dd/yyyy";
    public static final String YYYY_MM_DDTHH_MM_SS = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * Both start with a space so they can be appended straight after the count, e.g. 4 followed by
     * GUESTS reads 4 Guests.
     */
    public static final String GUESTS = " Guests";
    public static final String GUEST = " Guest";
    /**
     * Appended as the last line of the share text, after a blank line.
     */
    public static final String URL_ABOUT_US = "https://m.restaurant.example/about-us";

    /**
     * getting text for share model
     *
     * @param reservationAdapterListModel - object model for ListView
     * @return glue text
     */
    public static String getTextToShare(ReservationAdapterListModel reservationAdapterListModel) {
        // The stored yyyy-MM-dd day becomes a long form with weekday and month names, and the h:mm
        // a time loses its space, e.g. 7:30 PM becomes 7:30PM.
        String dateFormatted = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(reservationAdapterListModel.getDayReservation(), ReservationUtils.DATE_FORMAT, ReservationUtils.EEEE_MMMM_D_YYYY,reservationAdapterListModel.getRestaurantDetail());
        String timeFormatted = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(reservationAdapterListModel.getTimeReservation(), TIME_FORMAT, H_MM_A,reservationAdapterListModel.getRestaurantDetail());
        String numberGuest = reservationAdapterListModel.getNumberOfGuests();
        String nameRestaurant = reservationAdapterListModel.getRestaurantName();
        String addressReservation = reservationAdapterListModel.getAddrLineOne();
        // Second address line in the shape City, ST zip, with only the zip passed through
        // displayFormattedZipCode.
        String addressCityAndZip = reservationAdapterListModel.getCity() + ", " + reservationAdapterListModel.getState() + " " + com.talrino.mobile.olivegarden.utils.ui.CommonUtils.displayFormattedZipCode(reservationAdapterListModel.getZipCode());
        String phoneNumberRestaurant = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.formatPhoneNumber(reservationAdapterListModel.getPhoneNumberRestaurant());
        String uriUS = Uri.parse(URL_ABOUT_US).toString();
        String textDefault = "";

        // Lines are joined with newlines: title with the restaurant name, date, time with party
        // size, street, city line, phone, then a blank line and the URL. A null name, street,
        // city, state or guest count shows up as the text null through string concatenation.
        return textDefault + "Reservation at Example Restaurant - " + nameRestaurant + "\n" + dateFormatted + "\n" + timeFormatted + " for " + numberGuest + " people" + "\n" + addressReservation + "\n" + addressCityAndZip + "\n" + phoneNumberRestaurant + "\n\n" + uriUS;
    }

    /**
     * Get time list from time string
     *
     * @param timeString   string time return from API
     * @param isTimeRanger get time ranger
     * @return time list
     */
    public static String[] getTimeList(String timeString, boolean isTimeRanger) {
        // Stays empty when the input is null or empty or lacks the separator, so callers that
        // index the result must check its length first.
        String[] times = new String[]{};
        if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(timeString)) {
            // Ranges split on the dash, e.g. 11:00-14:00 gives [11:00, 14:00]; times split on the
            // colon, e.g. 19:30:00 gives [19, 30, 00].
            if (isTimeRanger) {
                if (timeString.contains("-")) {
                    times = timeString.split("-");
                }
            } else {
                if (timeString.contains(":")) {
                    times = timeString.split(":");
                }
            }
        }
        return times;
    }

    /**
     * Check if the restaurant is available for booking.
     *
     * @param c                 - context
     * @param selectedTime      selected time from UI
     * @param selectedDate      selected Date
     * @param restaurantDetails restaurant details
     * @return true or false
     */
    public static boolean isAvailableToReserve(Context c, String selectedTime, String selectedDate, RestaurantDetail restaurantDetails) {

        // The H:mm:ss slot is rewritten to hh:mm a and the yyyy-MM-dd day to MM/dd/yyyy, the forms
        // then handed to parsePickupDate to build one Date.
        String selectedTimeUI = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(selectedTime, H_MM_SS, "hh:mm a",restaurantDetails);
        String selectedDateUI = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(selectedDate, DATE_FORMAT, CLOSED_DAY_FORMAT,restaurantDetails);
        // The raw date is checked here, but for the time it is the reformatted value that must be
        // non-empty.
        if (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(selectedDate)
                || com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(selectedTimeUI)) {
            return false;
        }
        if (restaurantDetails == null) {
            return false;
        }
        Date curDate = ReservationUtils.instanceCalendarByTimeZone(restaurantDetails).getTime();

        Date tempDate = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.parsePickupDate(selectedDateUI, selectedTimeUI, restaurantDetails);
        if (curDate == null || tempDate == null) {
            return false;
        } else {
            long milliseconds = tempDate.getTime() - curDate.getTime();
            // A moment equal to the current millisecond gives 0 and is rejected; only a strictly
            // later moment is bookable.
            return mathIsAvailableToReserve(milliseconds);
        }
    }

    /**
     * A positive difference means the selected moment is still ahead of now.
     */
    private static boolean mathIsAvailableToReserve(long difference) {
        return difference > 0;
    }

    public static ArrayList<String> getAvailableTimeToReservation(String typeHour, ArrayList<String> timeSlotArray, String nextDateInputFromDate,Calendar nextBtnCalendar, RestaurantDetail restaurantDetails, int offSetTime, String inputFormat) {

        // Keeps only slots inside the restaurant's hours for the chosen date and hour type,
        // opening time included and closing time excluded. Null or empty slots, an empty date, a
        // null calendar or null details give an empty list; the input list is not modified.
        ArrayList<String> timeShowTimePickerList = new ArrayList<>();
        if(timeSlotArray == null || timeSlotArray.isEmpty() || com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(nextDateInputFromDate) || nextBtnCalendar == null || restaurantDetails == null) {
            return timeShowTimePickerList;
        }
        try {
            // Hours come from nextBtnCalendar's day, while the date text used to build the open
            // and close instants comes from nextDateInputFromDate; the two are not checked against
            // each other.
            WorkHour workHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDateWithDefault(typeHour, nextBtnCalendar.getTime(), restaurantDetails.getRestHourInfo(), restaurantDetails.getSpecialHourInfo(),restaurantDetails.getTimeZoneInUTC());
            boolean isReservation = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getReservationTimeStatus(typeHour);

            // The close time is first adjusted by getUpdateRestaurantCloseTime using offSetTime
            // and whether typeHour counts as a reservation type.
            String closeTime = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getUpdateRestaurantCloseTime(workHour.getClose(), offSetTime, isReservation);
            String openTime = workHour.getOpen();
            // The same formatter parses the date text and every slot, so nextDateInputFromDate
            // must also be in inputFormat.
            SimpleDateFormat inputTimeFormatter = new SimpleDateFormat(inputFormat, Locale.ENGLISH);//slot time from api
            SimpleDateFormat expectedDateFormatter = new SimpleDateFormat(DATE_FORMAT);
            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(YYYY_MM_DDTHH_MM_SS);
            // All three formatters use the restaurant's zone so slot, open and close instants are
            // built on the same wall clock.
            inputTimeFormatter.setTimeZone(TimeZone.getTimeZone(restaurantDetails.getTimeZoneInUTC()));
            expectedDateFormatter.setTimeZone(TimeZone.getTimeZone(restaurantDetails.getTimeZoneInUTC()));
            dateTimeFormatter.setTimeZone(TimeZone.getTimeZone(restaurantDetails.getTimeZoneInUTC()));

            // Reduces the date input to yyyy-MM-dd so it can be joined with the open and close
            // times and parsed as yyyy-MM-dd'T'HH:mm:ss.
            String selectedDate = expectedDateFormatter.format(inputTimeFormatter.parse(nextDateInputFromDate));

            //Get date closeTime
            String closeTimeDateString = selectedDate + "T" + closeTime;
            Date closeTimeDate = dateTimeFormatter.parse(closeTimeDateString);

            //Get date openTime
            String openTimeDateString = selectedDate + "T" + openTime;
            Date openTimeDate = dateTimeFormatter.parse(openTimeDateString);

            // check reservation time over date
            // Ex: close time date: 2021-01-01T00:30:00 -> increase 1 day
            if (closeTimeDate.before(openTimeDate)) {
                Calendar c = Calendar.getInstance();
                c.setTime(closeTimeDate);
                c.add(Calendar.DATE, 1);
                closeTimeDate = c.getTime();
            }

            for (int i = 0; i < timeSlotArray.size(); i++) {
                String curTimeSlot = timeSlotArray.get(i);
                //Get date time slot String
                Date slotTime = inputTimeFormatter.parse(curTimeSlot);

                // Both bounds are rebuilt for each slot from the same fixed open and close Dates;
                // their values do not change across iterations.
                Calendar helper = Calendar.getInstance();
                helper.setTime(closeTimeDate);
                Calendar openTimeHelper = Calendar.getInstance();
                openTimeHelper.setTime(openTimeDate);
                // Moving the open one millisecond back makes after behave as inclusive: with open
                // 11:00 and close 22:00 a slot at 11:00 is kept and one at 22:00 is not.
                openTimeHelper.add(Calendar.MILLISECOND, -1);
                if (slotTime.after(openTimeHelper.getTime()) && slotTime.before(helper.getTime())) {
                    timeShowTimePickerList.add(timeSlotArray.get(i));
                }
            }
        } catch (Exception e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
        return timeShowTimePickerList;
    }

    //time slot will added to textview time picker hh:mma

    public static ArrayList<String> timeslotArrayTimeFormatter(ArrayList<String> timeSlotArray, RestaurantDetail restaurantDetails) {
        // Converts each HH:mm:ss slot to the picker label form h:mma, e.g. 19:30:00 to 7:30PM,
        // keeping size and order so labels line up with the source list by index.
        ArrayList<String> timeShowTimePickerArray = new ArrayList<>();
        for (int i = 0; i < timeSlotArray.size(); i++) {
            String timeAtigoFormat = timeSlotArray.get(i);
            String timeUSFormat = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(timeAtigoFormat, DATE_FORMAT_TIME, H_MM_A, restaurantDetails);
            timeShowTimePickerArray.add(timeUSFormat);
        }
        return timeShowTimePickerArray;
    }

    /**
     * Picks the date closest to inputDate and returns it as H:mm:ss in the restaurant's zone; a
     * null inputDate gives an empty string, and with an empty list nearestDate is still null when
     * it reaches the formatter.
     */
    public static String getNearestDate(ArrayList<Date> dates, Date inputDate, RestaurantDetail restaurantDetails) {
        long currDateMilis;
        if(inputDate == null) {
            return "";
        }
        currDateMilis = inputDate.getTime();
        long diff = -1;
        Date nearestDate = null;
        for (Date date : dates) {
            long dateMilis = date.getTime();
            // Dates after the input get one extra millisecond of distance, so of two dates equally
            // far away the earlier wins: for input 12:00, candidates 12:15 and 11:45 give 15 min
            // plus 1 ms and 15 min, and 11:45 is returned whatever the order.
            long newDiff = currDateMilis - dateMilis;
            // found a date after the input date
            if (newDiff < 0) {
                newDiff = newDiff * -1;
                newDiff++; // ensure to round up
            }
            // round to absolute value
            newDiff = Math.abs(newDiff);

            // A diff of -1 marks that nothing has been chosen yet; the strict less-than keeps the
            // first of several dates at the same distance.
            if (diff == -1 || newDiff >= 0 && newDiff < diff) {
                nearestDate = date;
                diff = newDiff;
            }
        }
        SimpleDateFormat dateNextFormat = new SimpleDateFormatterUS(H_MM_SS);
        dateNextFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetails.getTimeZoneInUTC()));

        return dateNextFormat.format(nearestDate);
    }

    /**
     * Parses every string with pattern in the restaurant's zone; strings that fail to parse are
     * logged and left out, so the output can be shorter than the input and indexes may no longer
     * match.
     */
    public static ArrayList<Date> getDateFromDateString(String pattern, ArrayList<String> timeSlotArrayRemainString, RestaurantDetail restaurantDetails) {
        ArrayList<Date> output = new ArrayList<>();
        for (int i = 0; i < timeSlotArrayRemainString.size(); i++) {
            SimpleDateFormat inputFormater = new SimpleDateFormat(pattern, Locale.ENGLISH);
            inputFormater.setTimeZone(TimeZone.getTimeZone(restaurantDetails.getTimeZoneInUTC()));
            try {
                Date dateConverted = inputFormater.parse(timeSlotArrayRemainString.get(i));
                output.add(dateConverted);
            } catch (ParseException e) {
                Log.e("ERROR", "a parse exception was thrown", e);
            }
        }
        return output;
    }

    //time slot will compare with current time. if time slot > current, will be added
    public static ArrayList<String> filterFutureTimes(ArrayList<String> timeSlotArray, String nextDateFromInput, RestaurantDetail restaurantDetails, FragmentActivity context) {
        // Each slot is joined to the yyyy-MM-dd date as yyyy-MM-dd HH:mm:ss, read in the
        // restaurant's zone and compared with the current moment there; slots that fail to parse
        // are dropped and the order is kept.
        ArrayList<String> timeSlotArrayRemainString = new ArrayList<>();
        //Get Current time
        Calendar calendar = instanceCalendarByTimeZone(restaurantDetails);
        //we are checking current time and date to check if the timeslots are for future time/future dates.
        for (int i = 0; i < timeSlotArray.size(); i++) {
            SimpleDateFormat inputFormat = new SimpleDateFormatterUS(YYYY_MM_DD_HH_MM_SS);
            inputFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetails.getTimeZoneInUTC()));
            try {
                //Get date time slot input
                String timeSlotString = nextDateFromInput + " " + timeSlotArray.get(i);
                Date dateConverted = inputFormat.parse(timeSlotString);
                // Example: at 18:30:40 an 18:30:00 slot becomes 18:30:59, which is not before now
                // and is kept; 18:29:00 becomes 18:29:59 and is dropped.
                dateConverted.setTime(dateConverted.getTime() + 59000); //adding 59 sec so a slot in the current minute is still kept
                if (!dateConverted.before(calendar.getTime())) {
                    timeSlotArrayRemainString.add(timeSlotArray.get(i));
                }
            } catch (ParseException e) {
                Log.e("ERROR", "a parse exception was thrown", e);
            }
        }
        return timeSlotArrayRemainString;
    }

    /**
     * Text that is not a JSON object, including empty text, lands in the catch and shows the
     * service-off dialog, as does a JSON object without an error key.
     */
    public static void errorHandlerReservationService(Context context, String errorResponse) {
        try {
            // response can come in with status 200 and type {error: "some description"}, so we need a manual check to decide how to handle it
            JSONObject jsonObj = new JSONObject(errorResponse);
            // check error case in case case json invalid tag
            if (jsonObj.has("error")) {
                mappingErrorResponse(context, errorResponse);
            } else {
                com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(context);
            }
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(context);
        }
    }

    /**
     * Flattens the body, converts it to ErrorModel and picks one dialog text. The checks run in
     * order, so overlap text wins over SERVER_ERROR, which wins over the two exception codes, and
     * anything else shows SERVICE_OFF_MESSAGE.
     */
    private static void mappingErrorResponse(Context context, String errorResponse) {
        try {
            // remove backslash n(\n)
            errorResponse = errorResponse.replace("\n", "");
            // collapse runs of white space(\s) into one space
            errorResponse = errorResponse.replaceAll("\\s+", " ");
            ErrorModel errorModel = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToClass(errorResponse, ErrorModel.class);
            if (errorModel == null || errorModel.getError() == null) {
                com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(context);
                return;
            }
            // The code and the message are both dereferenced by contains below, so the error
            // object is expected to carry both.
            String talrinoValidationErrorCode = errorModel.getError().getCode();
            String talrinoErrorMessage = errorModel.getError().getMessage();
            String talrinoMessageToDisplay = SERVICE_OFF_MESSAGE;
            //if the error contains diners has overlapping reservations, the existing reservation message is displayed
            if (talrinoValidationErrorCode.contains(ERROR_DINE_OVERLAPPING) || talrinoErrorMessage.contains(ERROR_DINE_OVERLAPPING)) {
                talrinoMessageToDisplay = RESERVATION_EXIST_MESSAGE;
            } else if (talrinoValidationErrorCode.contains("SERVER_ERROR") || talrinoErrorMessage.contains("SERVER_ERROR")) {
                talrinoMessageToDisplay = SERVICE_ERROR_MESSAGE;
            } else if (ERROR_CODE_RESTAURANT_CLOSE.equalsIgnoreCase(talrinoValidationErrorCode) || FORM_VALIDATION_ERROR_CODE.equalsIgnoreCase(talrinoValidationErrorCode)) {
                talrinoMessageToDisplay = errorModel.getError().getMessage();
            }

            showErrorReservationMessage(context, talrinoMessageToDisplay);
        } catch (JsonSyntaxException e) {
            Log.e("ERROR", "a json syntax exception was thrown", e);
            com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(context);
        }
    }

    /**
     * A null context returns without showing anything; otherwise a dialog with the given text and
     * an OK label is shown, and both buttons only dismiss it.
     */
    public static void showErrorReservationMessage(Context context, String talrinoMessageToDisplay) {
        if (context == null) {
            return;
        }
        final TalrinoDialog mDialog = new TalrinoDialog(context);
        mDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.createDialog(null, talrinoMessageToDisplay, ReservationUtils.BUTTON_TEXT_OK, null);
        mDialog.show();
    }

    //return max time picker for each day
    public static Calendar getMaxTimePicker(int offsetMinute, String selectedDateFromUser, RestaurantDetail restaurantDetails, Calendar defaultMaxTime, String typeHour) {

        // The selected day, read as EEE, MMMM dd, yyyy, or defaultMaxTime when that fails, is used
        // only to look up that day's hours. The returned Calendar is a fresh current-moment
        // Calendar whose hour and minute are replaced, so its date and seconds are today's.
        Calendar calWorkMaxTimePicker = instanceCalendarByTimeZone(restaurantDetails);

        SimpleDateFormat formatter = new SimpleDateFormatterUS("EEE, MMMM dd, yyyy");
        formatter.setTimeZone(TimeZone.getTimeZone(restaurantDetails.getTimeZoneInUTC()));
        try {
            Date date = formatter.parse(selectedDateFromUser);
            calWorkMaxTimePicker.setTime(date);
        } catch (Exception e) {
            Log.e("ERROR", "a parse exception was thrown", e);
            calWorkMaxTimePicker.setTime(defaultMaxTime.getTime());
        }

        Calendar calCheckEarlierThanCurrent = instanceCalendarByTimeZone(restaurantDetails);

        String closeTime = ReservationUtils.getRestaurantHourFromDay(calWorkMaxTimePicker, false, restaurantDetails, typeHour);
        String openTime = ReservationUtils.getRestaurantHourFromDay(calWorkMaxTimePicker, true, restaurantDetails, typeHour);
        // Hours are expected as colon-separated text; fewer than two parts or non-numeric parts
        // throw here.
        String[] arrayCloseTime = closeTime.split(":");
        String[] arrayOpenTime = openTime.split(":");
        int closeHour = Integer.parseInt(arrayCloseTime[0]);
        int closeMinute = Integer.parseInt(arrayCloseTime[1]);
        calCheckEarlierThanCurrent.set(Calendar.HOUR_OF_DAY, closeHour);
        calCheckEarlierThanCurrent.set(Calendar.MINUTE, closeMinute);

        // not change closeTime to max time picker at this case LUNCH
        // add minute from close time, for make sure user can select last time on the list
        if (!typeHour.equalsIgnoreCase("L")){
            // Example: close 22:00 with offsetMinute 15 gives 22:15 for the other hour types,
            // while L keeps 22:00.
            calCheckEarlierThanCurrent.add(Calendar.MINUTE, offsetMinute);
        }

        // when the restaurant closes at or past midnight, max time is 23:45
        if (closeHour <= Integer.parseInt(arrayOpenTime[0])) {
            calCheckEarlierThanCurrent.set(Calendar.HOUR_OF_DAY, 23);
            calCheckEarlierThanCurrent.set(Calendar.MINUTE, 45);
        }

        return calCheckEarlierThanCurrent;
    }

    //return min time picker for each day
    public static Calendar getMinTimePicker(String selectedDateFromUser, RestaurantDetail restaurantDetails, Calendar minTimePicker, String typeHour, boolean isUpdateAvailableTimePicker) {
        // Starts from now in the restaurant's zone, rounded up to the next quarter hour. For today
        // the earliest time is that rounded value, raised to the opening time if it is earlier;
        // for a later day it is the opening time on that day.
        Calendar calCurrentMinPickerTime = instanceCalendarByTimeZone(restaurantDetails);
        // round current minute up to the next 15 minute step
        int roundUpMinute = getRoundUpMinute(calCurrentMinPickerTime.get(Calendar.MINUTE), 15);
        // getRoundUpMinute always moves forward, even when already on a step: 30 becomes 45 and 52
        // becomes 60, which the lenient Calendar turns into minute 0 of the next hour.
        calCurrentMinPickerTime.set(Calendar.MINUTE, roundUpMinute);
        // Today's date is read after the rounding, so at 23:52 the rounded time is 00:00 of the
        // next day and that day counts as today.
        int currentYear = calCurrentMinPickerTime.get(Calendar.YEAR);
        int currentMonth = calCurrentMinPickerTime.get(Calendar.MONTH);
        int currentDay = calCurrentMinPickerTime.get(Calendar.DAY_OF_MONTH);
        Calendar calMinOpenTime = instanceCalendarByTimeZone(restaurantDetails);

        SimpleDateFormat formatter = new SimpleDateFormatterUS("EEE, MMMM dd, yyyy");
        formatter.setTimeZone(TimeZone.getTimeZone(restaurantDetails.getTimeZoneInUTC()));
        String open;
        String[] arrayOpenTime = new String[0];
        int openHour = 0;
        int openMinute = 0;

        try {
            // An empty date falls back to minTimePicker for the day.
            if (selectedDateFromUser == null || TextUtils.isEmpty(selectedDateFromUser)) {
                calMinOpenTime.setTime(minTimePicker.getTime());
            } else {
                Date date = formatter.parse(selectedDateFromUser);
                calMinOpenTime.setTime(date);
            }
            // With isUpdateAvailableTimePicker the opening time is replaced by the rounded current
            // time itself, so for today the result is just that rounded time.
            if (isUpdateAvailableTimePicker) {
                arrayOpenTime = getDefaultCalendarTime(restaurantDetails, calCurrentMinPickerTime);
            } else {
                open = ReservationUtils.getRestaurantHourFromDay(calMinOpenTime, true, restaurantDetails, typeHour);
                arrayOpenTime = open.split(":");
            }

            // Fewer than two parts leaves the opening time as minTimePicker's hour and minute.
            if (arrayOpenTime.length > 1) {
                openHour = Integer.parseInt(arrayOpenTime[0]);
                openMinute = Integer.parseInt(arrayOpenTime[1]);
            } else {
                openHour = minTimePicker.get(Calendar.HOUR_OF_DAY);
                openMinute = minTimePicker.get(Calendar.MINUTE);
            }

            calMinOpenTime.set(Calendar.HOUR_OF_DAY, openHour);
            calMinOpenTime.set(Calendar.MINUTE, openMinute);

        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
            calMinOpenTime.setTime(minTimePicker.getTime());
            openHour = minTimePicker.get(Calendar.HOUR_OF_DAY);
            openMinute = minTimePicker.get(Calendar.MINUTE);
        }

        //just consider if no date has been input
        int selectedYear = calMinOpenTime.get(Calendar.YEAR);
        int selectedMonth = calMinOpenTime.get(Calendar.MONTH);
        int selectedDay = calMinOpenTime.get(Calendar.DAY_OF_MONTH);

        // Compares year, then month, then day; the current day and any past day both take the
        // today branch.
        boolean isFutureDate = (selectedYear > currentYear) ||
                (selectedYear == currentYear && selectedMonth > currentMonth) ||
                (selectedYear == currentYear && selectedMonth == currentMonth && selectedDay > currentDay);

        // Example with opening 11:00: now 9:07 rounds to 9:15 and is raised to 11:00; now 11:20
        // rounds to 11:30 and stays.
        if (!isFutureDate) {
            if (calCurrentMinPickerTime.get(Calendar.HOUR_OF_DAY) < openHour) {
                calCurrentMinPickerTime.set(Calendar.HOUR_OF_DAY, openHour);
                calCurrentMinPickerTime.set(Calendar.MINUTE, openMinute);
            } else if (calCurrentMinPickerTime.get(Calendar.HOUR_OF_DAY) == openHour) {
                if (calCurrentMinPickerTime.get(Calendar.MINUTE) < openMinute) {
                    calCurrentMinPickerTime.set(Calendar.MINUTE, openMinute);
                }
            }
            return calCurrentMinPickerTime;
        } else {
            return calMinOpenTime;
        }
    }

    //method return open or close in each day
    private static String getRestaurantHourFromDay(Calendar cal, boolean isOpenOpening, RestaurantDetail restaurantDetails, String typeHour) {
        // Uses the lookup with defaults and returns open when isOpenOpening is true, close
        // otherwise, both as stored in WorkHour.
        WorkHour workHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDateWithDefault(typeHour, cal.getTime(), restaurantDetails.getRestHourInfo(), restaurantDetails.getSpecialHourInfo(), restaurantDetails.getTimeZoneInUTC());
        String close = workHour.getClose();
        String open = workHour.getOpen();
        return isOpenOpening ? open : close;

    }

    /**
     * isUpdate selects the two lunch default times and lets them through even past the dine close;
     * otherwise the five dine default times are used and those at or past today's close are
     * dropped. In both cases times not after now are removed.
     */
    public static ArrayList<String> filterSiteConfigDefaultTime(Context context, RestaurantDetail restaurantDetails, boolean isUpdate) {
        Calendar currentCal = instanceCalendarByTimeZone(restaurantDetails);
        SiteConfigModel siteConfigModel = getReservationSiteConfig(context);
        return isUpdate ? filterAvailableDefaultTime(new String[]{siteConfigModel.getLunchDefaultTime(), siteConfigModel.getLunchUnavailableDefaultTime()}, currentCal, restaurantDetails, true) : filterAvailableDefaultTime(new String[]{siteConfigModel.getDineDefaultTime(), siteConfigModel.getDineDefaultTime2(), siteConfigModel.getDineDefaultTime3(), siteConfigModel.getDineDefaultTime4(), siteConfigModel.getDineDefaultTime5()}, currentCal, restaurantDetails, false);
    }

    /**
     * The server copy is kept only when the dine, lunch, lunch-unavailable and reservation default
     * times are all non-empty; otherwise the whole model comes from siteConfig.json. The second to
     * fifth dine times are not part of this check.
     */
    public static SiteConfigModel getReservationSiteConfig(Context c) {
        SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getSiteConfig(c);
        if (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(siteConfigModel.getDineDefaultTime())
                || com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(siteConfigModel.getLunchDefaultTime())
                || com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(siteConfigModel.getLunchUnavailableDefaultTime())
                || com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(siteConfigModel.getReservationDefaultTime())) {
            // get from extra json if cant load from server
            siteConfigModel = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertStreamToJsonClass(c, "siteConfig.json", SiteConfigModel.class);
        }
        return siteConfigModel;
    }

    /**
     * Keeps the config order and skips times that convertAndGetAvailableTime turned into an empty
     * string.
     */
    private static ArrayList<String> filterAvailableDefaultTime(String[] defaultTime, Calendar currentCal, RestaurantDetail restaurantDetails, boolean isUpdate) {
        ArrayList<String> availableTimes = new ArrayList<>();
        for (String time : defaultTime) {
            String availableTime = convertAndGetAvailableTime(time, currentCal, restaurantDetails, isUpdate);
            if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(availableTime)) {
                availableTimes.add(availableTime);
            }
        }
        return availableTimes;
    }

    /**
     * Returns time unchanged when today at that time is strictly after currentCal and, unless
     * isUpdate, before the dine close for today; otherwise an empty string. Example with now 17:10
     * and close 22:00: 17:00:00 gives empty, 18:00:00 is kept, and 22:00:00 is kept only with
     * isUpdate.
     */
    public static String convertAndGetAvailableTime(String time, Calendar currentCal, RestaurantDetail restaurantDetails, boolean isUpdate) {
        Calendar calModify = getCalendarModify(time, currentCal);
        // check if restaurant close on current day
        String restaurantClose = getCloseRestaurant(currentCal, restaurantDetails, "D");
        boolean isRestaurantClose = isRestaurantClose(time, restaurantClose, currentCal);
        return !(calModify.getTime().getTime() <= currentCal.getTime().getTime()) && (isUpdate || !isRestaurantClose) ? time : "";
    }

    /**
     * Copies dataCal's zone and instant into a new Calendar and overwrites hour, minute and second
     * from an H:mm:ss string, so the day and milliseconds stay and dataCal is not changed. The
     * string needs three colon parts, otherwise indexing or parseInt throws.
     */
    public static Calendar getCalendarModify(String time, Calendar dataCal) {
        Calendar calendarNow = Calendar.getInstance();
        // set time zone for calendar
        calendarNow.setTimeZone(TimeZone.getTimeZone(dataCal.getTimeZone().getID()));
        calendarNow.setTime(dataCal.getTime());
        String[] mListTime = getTimeList(time, false);
        int mHours = Integer.parseInt(mListTime[0]);
        int mMinutes = Integer.parseInt(mListTime[1]);
        int sec = Integer.parseInt(mListTime[2]);
        calendarNow.set(Calendar.HOUR_OF_DAY, mHours);
        calendarNow.set(Calendar.MINUTE, mMinutes);
        calendarNow.set(Calendar.SECOND, sec);
        return calendarNow;
    }

    /**
     * Uses the lookup without defaults, so a day without hours for typeHour yields an empty
     * string.
     */
    public static String getCloseRestaurant(Calendar cal, RestaurantDetail restaurantDetails, String typeHour) {
        WorkHour workHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDate(typeHour, cal.getTime(), restaurantDetails.getRestHourInfo(), restaurantDetails.getSpecialHourInfo(),restaurantDetails.getTimeZoneInUTC());
        return workHour != null ? workHour.getClose() : "";
    }

    /**
     * Both times are placed on the calendar's day; true when the checked time is at or after the
     * close.
     */
    public static boolean isRestaurantClose(String timeCheck, String timeClose, Calendar calendar) {
        Calendar calCheck = getCalendarModify(timeCheck, calendar);
        Calendar calClose = getCalendarModify(timeClose, calendar);
        return calCheck.getTime().getTime() >= calClose.getTime().getTime();
    }

    /**
     * Open means the current hour in the restaurant's zone lies from the opening hour up to, but
     * not including, the closing hour, and the minutes since that opening hour began exceed the
     * opening minute. Example with open 10:30 and close 22:00: 10:45 gives 45 > 30 and is open,
     * 10:20 is closed, 22:05 is closed. Only the hour of the close time is used; null details give
     * false.
     */
    public static boolean checkStatusOpenRestaurant(RestaurantDetail restaurantDetails) {
        boolean isOpen = false;
        if (restaurantDetails != null) {
            Calendar c = Calendar.getInstance();
            // set time zone for calendar
            c.setTimeZone(TimeZone.getTimeZone(restaurantDetails.getTimeZoneInUTC()));
            List<WorkHour> weeklyHour = WeeklyHoursUtil.getInstance().getWeeklyHours(restaurantDetails.getWeeklyHours(), "OP");
            int mCurrHour = c.get(Calendar.HOUR_OF_DAY);
            int mCurrMinute = c.get(Calendar.MINUTE);

            // The index comes from getCurrentDayNumber, which reads the weekday in the device's
            // default zone, not the restaurant's zone used for c.
            String openTime = weeklyHour.get(getCurrentDayNumber(restaurantDetails)).getOpen();
            String closeTime = weeklyHour.get(getCurrentDayNumber(restaurantDetails)).getClose();

            String minuteOpenTime = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(openTime, H_MM_SS, "mm", restaurantDetails);
            String hourOpenTime = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(openTime, H_MM_SS, "HH", restaurantDetails);

            String hourCloseTime = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(closeTime, H_MM_SS, "HH", restaurantDetails);

            if ((Integer.parseInt(hourOpenTime) <= mCurrHour) && (mCurrHour < Integer.parseInt(hourCloseTime))) {
                //divide hour round 60
                int mCurrHour_minute = (mCurrHour - Integer.parseInt(hourOpenTime)) * 60;

                if (Integer.parseInt(minuteOpenTime) < (mCurrMinute + mCurrHour_minute)) {
                    isOpen = true;
                } else {
                    isOpen = false;
                }

            } else {
                isOpen = false;
            }

            return isOpen;
        } else {
            return false;
        }
    }

    /**
     * Maps the device's current weekday to an index with Sunday 0 and Monday to Saturday 1 to 6.
     * If the weekly list has fewer entries than Calendar's DAY_OF_WEEK value (Sunday 1 to Saturday
     * 7), 7 is returned instead.
     */
    public static int getCurrentDayNumber(RestaurantDetail restaurantDetails) {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK);
        // only map the day when the weekly hours list is long enough for it
        if (day <= restaurantDetails.getWeeklyHours().size()) {
            switch (day) {
                case Calendar.MONDAY:
                    return 1;
                case Calendar.TUESDAY:
                    return 2;
                case Calendar.WEDNESDAY:
                    return 3;
                case Calendar.THURSDAY:
                    return 4;
                case Calendar.FRIDAY:
                    return 5;
                case Calendar.SATURDAY:
                    return 6;
                default:
                    return 0;
            }
        } else {
            return 7;
        }
    }

    /**
     * true gives HH:mm:ss and false gives yyyy-MM-dd, both in the restaurant's zone; a null
     * Boolean fails when unboxed.
     */
    public static String getTimeFormatted(Boolean isTimeFormat, Calendar mCalendar, RestaurantDetail restaurantDetails) {
        SimpleDateFormat formatter = new SimpleDateFormatterUS(isTimeFormat ? ReservationUtils.DATE_FORMAT_TIME : ReservationUtils.DATE_FORMAT);
        formatter.setTimeZone(TimeZone.getTimeZone(restaurantDetails.getTimeZoneInUTC()));
        return formatter.format(mCalendar.getTime());
    }

    public static String[] getDefaultCalendarTime(RestaurantDetail restaurantDetails, Calendar calCurrentMinPickerTime) {
        // Splits the formatted time on colons, e.g. a Calendar at 11:30:20 gives [11, 30, 20].
        return getTimeList(ReservationUtils.getTimeFormatted(true, calCurrentMinPickerTime, restaurantDetails), false);
    }

    /**
     * More than 1 gives GUESTS, and 1 or less, including 0, gives GUEST; empty, null or
     * non-numeric text gives an empty string.
     */
    public static String getGuestStringByCountOfGuest(String guestCountStringValue) {
        String optionOne = "";
        if (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(guestCountStringValue)) {
            return optionOne;
        }
        try {
            int guestCount = Integer.parseInt(guestCountStringValue);
            if (guestCount > 1) {
                optionOne = ReservationUtils.GUESTS;
            } else {
                optionOne = ReservationUtils.GUEST;
            }
        } catch (NumberFormatException e) {
            // not a number: no guest suffix
        }

        return optionOne;
    }

    /**
     * Chooses a window of at most maxQualifyTimeSlot slots around compareTime. It collects the
     * slots at or before it; after the first later slot it adds up to half the window when enough
     * earlier slots exist, otherwise enough to fill the window, and then keeps only the last
     * maxQualifyTimeSlot. A list shorter than the maximum is returned as the same object.
     */
    public static ArrayList<String> getQualifyTimeSlots(String pattern, String compareTime, ArrayList<String> resultTimeSlot, int maxQualifyTimeSlot) {
        int beforeTimeSlot = maxQualifyTimeSlot / 2;
        ArrayList<String> qualifyTimeSlot = new ArrayList<>();
        // if it too small, return as orig
        if (resultTimeSlot.size() < maxQualifyTimeSlot) {
            return resultTimeSlot;
        }
        try {
            Date compareDate = new SimpleDateFormat(pattern).parse(compareTime);

            boolean hasFoundCurrentTime = false;
            // how many bigger slot need to add
            int maxAddedTimeSlot = 0;

            for (int i = 0; i < resultTimeSlot.size(); i++) {
                String currTimeSlot = resultTimeSlot.get(i);
                // A slot equal to compareTime counts as earlier, since only compareTo greater than
                // 0 is later; both sides use the same default-zone parsing, so the zone cancels
                // out.
                if (new SimpleDateFormat(pattern).parse(currTimeSlot).compareTo(compareDate) > 0) {
                    // Example with max 5 and quarter-hour slots 10:00 to 12:15: compareTime 11:10
                    // leaves 10:00 to 11:00 as 5 earlier slots, at least 5 - 2, so 11:15 and 11:30
                    // are added and trimming keeps 10:30 to 11:30; compareTime 10:05 leaves one
                    // earlier slot, so four later ones are added.
                    if (!hasFoundCurrentTime) {
                        // example: input 10 time slots
                        if (qualifyTimeSlot.size() >= maxQualifyTimeSlot - beforeTimeSlot) {
                            // beforeTimeSlot have enough, we only need to add
                            // enough number for bigger slot
                            maxAddedTimeSlot = beforeTimeSlot;
                        } else {
                            // before timeslot: current have to added, still need
                            // add some bigger slot
                            maxAddedTimeSlot = maxQualifyTimeSlot - qualifyTimeSlot.size();
                        }

                        hasFoundCurrentTime = true;
                    }

                    // Reaching zero stops the loop, so later slots are never looked at.
                    if (maxAddedTimeSlot == 0) {
                        break;
                    }
                    qualifyTimeSlot.add(currTimeSlot);
                    maxAddedTimeSlot--;
                } else {
                    qualifyTimeSlot.add(currTimeSlot);
                }

            }
            // if more slots than the max were collected,
            // keep only the last ones
            if (qualifyTimeSlot.size() > maxQualifyTimeSlot) {
                ArrayList<String> newQualifySlot = new ArrayList<>();
                newQualifySlot.addAll(qualifyTimeSlot.subList(qualifyTimeSlot.size() - maxQualifyTimeSlot, qualifyTimeSlot.size()));
                return newQualifySlot;
            }
        } catch (ParseException e) {
            // On a parse failure the slots collected so far are returned untrimmed.
            LOG.e("ERROR", "an ParseException was thrown", e);
        }

        return qualifyTimeSlot;
    }

    /**
     * Reformats each entry from inputFormat to outputFormat, e.g. yyyy-MM-dd HH:mm:ss to HH:mm:ss;
     * entries that fail to parse are logged and left out.
     */
    public static ArrayList<String> extractTimeFromDateTimeArray(String inputFormat, ArrayList<String> arrayList, String outputFormat) {
        ArrayList<String> tempList = new ArrayList<>();
        SimpleDateFormat inputSdf = new SimpleDateFormatterUS(inputFormat);
        SimpleDateFormat outputSdf = new SimpleDateFormatterUS(outputFormat);
        for (int i = 0; i < arrayList.size(); i++) {
            String dateTime = arrayList.get(i);
            try {
                tempList.add(outputSdf.format(inputSdf.parse(dateTime)));
            } catch (ParseException e) {
                LOG.e("ERROR", "an ParseException was thrown", e);
            }
        }
        return tempList;
    }

    /**
     * check next day is closing or not
     *
     * @param restaurantDetail
     * @param date             - next click date
     * @return - it a close day return next date click + 1 day else return the original date
     */
    public static Date getValidRSelectedDate(RestaurantDetail restaurantDetail, Date date) {
        // Null closedDays returns the date as is. Otherwise each entry is trimmed and matched as a
        // substring of the MM/dd/yyyy text of date; a match moves on one day and checks again, so
        // consecutive closed days are skipped one call per day.
        if (restaurantDetail.getClosedDays() == null) {
            return date;
        }
        boolean isNextDateAvailable = true;
        List<String> noteDays = restaurantDetail.getClosedDays();
        SimpleDateFormat readableSdf = new SimpleDateFormatterUS(CLOSED_DAY_FORMAT);
        String nextClickString = readableSdf.format(date);
        readableSdf.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        for (String day : noteDays) {
            if (nextClickString.contains(day.trim())) {
                isNextDateAvailable = false;
                break;
            }
        }

        if (!isNextDateAvailable) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DATE, 1);
            return getValidRSelectedDate(restaurantDetail, c.getTime());
        }

        return date;
    }

    //time slot will compare with current time. if time slot > current, will be added
    public static ArrayList<String> getFutureTimeToReserve(Context context, String pattern, ArrayList<String> timeSlotArray,RestaurantDetail restaurantDetails) {

        // get result time min second
        Date compareDate = getTime(context, pattern,restaurantDetails);
        // Keeps slots strictly after the current minute: with pattern HH:mm at 18:30:40, an 18:30
        // slot is dropped and 18:45 kept, whereas filterFutureTimes still keeps a slot in the
        // current minute. Unparsable slots are skipped.
        ArrayList<String> timeSlotArrayAfterTime = new ArrayList<>();

        //we are checking current time and date to check if the timeslots are for future time/future dates.
        for (int i = 0; i < timeSlotArray.size(); i++) {
            String s = timeSlotArray.get(i);
            // Slots are parsed in the device's default zone, the same way getTime rebuilds the
            // current time, so both sides compare as restaurant wall-clock values.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            Date d = null;
            try {
                d = sdf.parse(s);
            } catch (ParseException e) {
                LOG.e("ERROR", "an ParseException was thrown", e);
            }

            // check null s
            if (d != null && d.compareTo(compareDate) > 0) {
                // after the current time
                timeSlotArrayAfterTime.add(s);
            }
        }

        return timeSlotArrayAfterTime;
    }

    /**
     * remove second before select time
     *
     * @param pattern time pattern
     * @return time added second 00
     */
    private static Date getTime(Context context, String pattern, RestaurantDetail restaurantDetails) {
        // Formats now in the restaurant's zone with pattern and parses the text back in the
        // device's default zone, giving a Date whose wall-clock fields match the restaurant's. If
        // the text cannot be parsed back, the device's current Date is returned.
        Date result;
        SimpleDateFormat inputDate = new SimpleDateFormat(pattern);
        SimpleDateFormat formatter2 = new SimpleDateFormat(pattern);
        formatter2.setTimeZone(TimeZone.getTimeZone(restaurantDetails.getTimeZoneInUTC()));
        Calendar c = ReservationUtils.instanceCalendarByTimeZone(restaurantDetails);
        // Zeroing seconds only matters for patterns that include seconds; a pattern like HH:mm
        // drops them anyway.
        c.set(Calendar.SECOND, 0);
        result = new Date();
        String dateString = formatter2.format(c.getTime());
        try {
            result = inputDate.parse(dateString);
        } catch (ParseException e) {
            LOG.e("ERROR", "an ParseException was thrown", e);
        }

        return result;
    }

    public static Calendar getMaxTimeToReserve(RestaurantDetail restaurantDetails, Calendar currentNextClick, String typeHour) {
        // Sets the hour and minute of currentNextClick's day to that day's close time, keeping its
        // seconds and milliseconds; unlike getMaxTimePicker it adds no offset and does not handle
        // a close after midnight.
        Calendar calWorkMaxTimePicker = instanceCalendarByTimeZone(restaurantDetails);
        calWorkMaxTimePicker.setTime(currentNextClick.getTime());
        String closeTime = ReservationUtils.getRestaurantHourFromDay(calWorkMaxTimePicker, false, restaurantDetails, typeHour);
        String[] arrayCloseTime = closeTime.split(":");
        int closeHour = Integer.parseInt(arrayCloseTime[0]);
        int closeMinute = Integer.parseInt(arrayCloseTime[1]);
        calWorkMaxTimePicker.set(Calendar.HOUR_OF_DAY, closeHour);
        calWorkMaxTimePicker.set(Calendar.MINUTE, closeMinute);
        return calWorkMaxTimePicker;
    }

    public static Calendar instanceCalendarByTimeZone(RestaurantDetail restaurantDetail) {
        Calendar calendar = Calendar.getInstance();
        // Falls back to the device's default zone when the details or the zone id are null; an id
        // that TimeZone does not recognise gives GMT.
        if (restaurantDetail == null || restaurantDetail.getTimeZoneInUTC() == null) {
            return calendar;
        }
        calendar.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        return calendar;
    }

    public static void shareInfoButtonClicked(ReservationAdapterListModel model) {
        // Sends getTextToShare as plain text with ACTION_SEND, started from the activity returned
        // by getActivity.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getTextToShare(model));
        shareIntent.setType(MEDIA_TYPE_TEXT_PLAIN);
        getActivity().startActivity(shareIntent);
    }

    /**
     * dialog if not available reservation at your location
     */
    public static void notAvailableReservationDialog() {
        // Shows RESERVATION_UNAVAILABLE_MESSAGE with an OK button that only dismisses the dialog.
        TalrinoDialog mDialog = new TalrinoDialog(getActivity());
        mDialog.createDialog("", RESERVATION_UNAVAILABLE_MESSAGE,
                BUTTON_TEXT_OK, null);
        mDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }

        });

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public static boolean getReservationTimeStatus(String typeSelectedTime) {
        // D and OP count as reservation hour types and any other value gives false; a null value
        // throws, as any switch on a null String does. getAvailableTimeToReservation calls the
        // same-named method in ui.CommonUtils, not this one.
        switch (typeSelectedTime) {
            case "D":
            case "OP":
                return true;
        }
        return false;
    }

    public static int getRoundUpMinute(int selectedMinute, int minuteStep) {
        // Returns the next multiple of minuteStep strictly above selectedMinute: 7 with step 15
        // gives 15, 30 gives 45 and 52 gives 60. A step of 0 returns 0.
        if (minuteStep != 0) {
            return minuteStep - (selectedMinute % minuteStep) + selectedMinute;
        }
        return 0;
    }
}
