/*
 * Works out a restaurant's opening hours from lists of RestaurantHourInfo records. Regular and
 * special records are expanded into one WeeklyHours entry per weekday, for the days whose next
 * occurrence (today through six days later) falls inside each record's date range. A special entry
 * then replaces the times of a regular entry with the same weekday and hour code, and holiday
 * dates mark days closed. Other methods answer questions about one date: which WorkHour applies
 * (special records checked before regular), which days in a calendar range are closed, and which
 * holiday message applies now. Global holidays and special hours are read from preferences through
 * the Context of a lazily created shared instance, so initialize(Context) has to run before the
 * no-argument getInstance().
 */
package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WeeklyHours;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WorkHour;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One shared instance serves most callers, but the constructor is public as well. The methods are
 * instance methods because the preference-backed ones need the stored context.
 */
public class RestaurantHourUtil {

    /**
     * Hour codes listed here are dropped when records are expanded into weekly hours. Matching
     * uses List.contains, so it is exact and case-sensitive.
     */
    private static final String BANNED_HOUR_CODE[] = {"HOM_REST"};

    /**
     * This contains default date format for holiday;
     */
    private static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
    /**
     * Created by the first getInstance call. Later calls return this same object even when they
     * pass a different Context, so the first caller's context is kept.
     */
    private static RestaurantHourUtil restairantHourUtil;
    /**
     * Used only for PreferenceManager lookups. It stays null when the instance was created without
     * a context.
     */
    private Context context;

    /**
     * Creates the shared instance with this context when none exists yet. Once an instance exists,
     * the call has no effect.
     */
    public static void initialize(Context cotext) {
        getInstance(cotext);
    }

    /**
     * If no instance exists yet, the shared instance is created here with a null context.
     */
    public static RestaurantHourUtil getInstance() {
        return getInstance(null);
    }

    public static RestaurantHourUtil getInstance(Context context) {
        if (restairantHourUtil == null) {
            restairantHourUtil = new RestaurantHourUtil(context);
        }
        return restairantHourUtil;
    }

    /**
     * A null context leaves the field unset rather than overwriting anything.
     */
    public RestaurantHourUtil(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * Delegates with a null timezone, so the current-week checks use the device's default zone.
     */
    public List<WeeklyHours> mergeRestHourAndSpecialHour(List<RestaurantHourInfo> regularHourInfos, List<RestaurantHourInfo> specailHours, List<String> holidays) {
        return mergeRestHourAndSpecialHour(regularHourInfos, specailHours, holidays, null);
    }

    /**
     * This method will generate list of weekly hours based on rest hours and
     * special hours and also filter data with respect to days.
     *
     * @param regularHourInfos
     * @param specailHours
     * @param holidays
     * @param timezone
     * @return
     */

    public List<WeeklyHours> mergeRestHourAndSpecialHour(List<RestaurantHourInfo> regularHourInfos, List<RestaurantHourInfo> specailHours, List<String> holidays, String timezone) {

        // Both lists are expanded with the same holidays and zone. The regular list has to exist
        // first, because the merge writes special times into its entries in place.
        List<WeeklyHours> regularWeeklyHours = restHourToWeeklyHours(regularHourInfos, holidays, timezone);
        List<WeeklyHours> specialWeeklyHours = restHourToWeeklyHours(specailHours, holidays, timezone);
        // The merge changes and returns the regular list itself, so filteredWeeklyHours is the
        // same ArrayList as regularWeeklyHours.
        List<WeeklyHours> filteredWeeklyHours = mergeWeeklyHourAndSpecialHour(regularWeeklyHours, specialWeeklyHours);

        // Sorts by the natural ordering of WeeklyHours, which therefore has to implement
        // Comparable.
        Collections.sort(filteredWeeklyHours);
        return filteredWeeklyHours;
    }

    /**
     * Parse the RestHourInfo parameter and convert into list of
     * weekly hours.
     *
     * @param hourInfos
     * @param holidays
     * @param timezone
     * @return
     */
    public List<WeeklyHours> restHourToWeeklyHours(List<RestaurantHourInfo> hourInfos, List<String> holidays, String timezone) {

        // Simulation is applied only when a non-empty list is passed. The helper adds today's date
        // into this same list object, so the caller's list changes too.
        if (holidays != null && !holidays.isEmpty()) {
            holidays = checkForHolidaySimulation(holidays);
        }

        List<WeeklyHours> weeklyHours = new ArrayList<WeeklyHours>();

        if (hourInfos != null) {
            // Each record spans getStartDayOfWeek to getEndDayOfWeek inclusive, and these values
            // are compared with Calendar.DAY_OF_WEEK numbers. A record from 2 to 6 yields at most
            // five entries, one per day.
            for (int i = 0; i < hourInfos.size(); i++) {
                RestaurantHourInfo workHour = hourInfos.get(i);
                // Null records and records without an hour code produce no entries.
                if ((workHour != null) && (workHour.getHourCode() != null)) {
                    RestaurantHourInfo.HourCode hourCode = workHour.getHourCode();
                    if (!Arrays.asList(BANNED_HOUR_CODE).contains(hourCode.getHourCode())) {
                        int startDayIndex = workHour.getStartDayOfWeek();
                        int endDayIndex = workHour.getEndDayOfWeek();

                        // A record missing its start date, end date, start time or end time yields
                        // nothing. Because this check runs first, getStartDate() and getEndDate()
                        // are non-null in the loop below.
                        boolean validWorkHour = validateWorkHour(workHour.getStartDate(), workHour.getEndDate(), workHour.getStartTime(), workHour.getEndTime());
                        // validWorkHour never changes inside the loop, so an invalid record skips
                        // the loop entirely.
                        while ((startDayIndex <= endDayIndex) && validWorkHour) {
                            // Keeps the day only if its next occurrence, counting today, lies by
                            // date within the record's start and end dates. For example, if today
                            // is Wednesday (4) and the day is Monday (2), the difference is -2+7=5
                            // days ahead.
                            boolean varidateCurrentWeek = validateDayInCurrentWeek(startDayIndex, workHour.getStartDate().getTime(), workHour.getEndDate().getTime(), timezone);

                            if (varidateCurrentWeek) {
                                WeeklyHours weeklyHour = new WeeklyHours();

                                weeklyHour.setDayOfWeek(startDayIndex);
                                // Converts from the HH:mm:ss pattern to the h:mm a pattern, so
                                // 13:30:00 becomes 1:30 PM. Empty or unparseable times give null.
                                String startTime = convert24HourTo12Hour(workHour.getStartTime());
                                String endTime = convert24HourTo12Hour(workHour.getEndTime());

                                // A day whose times cannot be converted is kept but flagged as a
                                // holiday, not dropped.
                                if ((startTime != null) && (endTime != null)) {
                                    weeklyHour.setHolidayToday(false);
                                    weeklyHour.setStartTime(startTime);
                                    weeklyHour.setEndTime(endTime);
                                } else {
                                    weeklyHour.setHolidayToday(true);
                                }

                                // A holiday date that falls in the coming seven days on this
                                // weekday flags the day closed, even when its times parsed.
                                if (holidays != null) {
                                    for (String holiday : holidays) {
                                        boolean isHolidayDate = isHolidayDate(startDayIndex, holiday, timezone);

                                        if (isHolidayDate) {
                                            weeklyHour.setHolidayToday(true);
                                            break;
                                        }
                                    }
                                }

                                // dayOfWeek holds the single expanded day, while the start and end
                                // day fields keep the record's whole range.
                                weeklyHour.setHourCode(hourCode.getHourCode());
                                weeklyHour.setHourTypeDesc(hourCode.getHourTypeName());
                                weeklyHour.setDisplayOrder(workHour.getDisplayOrder());
                                weeklyHour.setHideRestHour(workHour.isHideRestHour());
                                weeklyHour.setShowMessageOnly(workHour.isShowMessageOnly());
                                weeklyHour.setMessage(workHour.getMessage());
                                weeklyHour.setStartDayOfWeek(workHour.getStartDayOfWeek());
                                weeklyHour.setEndDayOfWeek(workHour.getEndDayOfWeek());

                                weeklyHours.add(weeklyHour);
                            }
                            startDayIndex++;
                        }
                    }
                }
            }
        }
        return weeklyHours;
    }

    /**
     * Special hours while merging with rest hours will replace the rest hour with the same weekday values.
     *
     * @param weeklyHours
     * @param specialWeeklyHours
     * @return
     */
    public List<WeeklyHours> mergeWeeklyHourAndSpecialHour(List<WeeklyHours> weeklyHours, List<WeeklyHours> specialWeeklyHours) {

        // Every special entry is applied in list order. Because unmatched ones are appended to
        // weeklyHours, a later special entry can match an earlier special one.
        for (int i = 0; i < specialWeeklyHours.size(); i++) {
            // Reset to null at the end of each non-matching pass, so after the inner loop it is
            // non-null only when the break was taken.
            WeeklyHours weeklyHour = null;
            WeeklyHours specialWeeklyHour = specialWeeklyHours.get(i);
            for (int j = 0; j < weeklyHours.size(); j++) {
                weeklyHour = weeklyHours.get(j);

                // Matching needs equal dayOfWeek and exactly equal hour codes (case-sensitive).
                // The special entry's hour code must be non-null.
                if ((specialWeeklyHour.getDayOfWeek() == weeklyHour.getDayOfWeek()) && specialWeeklyHour.getHourCode().equals(weeklyHour.getHourCode())) {
                    break;
                }
                weeklyHour = null;
            }

            // Only the times, display order, message and the two display flags are copied. The
            // regular entry keeps its own holidayToday and hour type description.
            if (weeklyHour != null) {
                weeklyHour.setStartTime(specialWeeklyHour.getStartTime());
                weeklyHour.setEndTime(specialWeeklyHour.getEndTime());
                weeklyHour.setDisplayOrder(specialWeeklyHour.getDisplayOrder());
                weeklyHour.setMessage(specialWeeklyHour.getMessage());
                weeklyHour.setShowMessageOnly(specialWeeklyHour.isShowMessageOnly());
                weeklyHour.setHideRestHour(specialWeeklyHour.isHideRestHour());
            } else {
                // A special entry with no regular counterpart is appended unchanged, so
                // weeklyHours has to be a mutable list.
                weeklyHours.add(specialWeeklyHour);
            }
        }
        return weeklyHours;
    }

    /**
     * These methods will check for the valid holiday dates
     *
     * @param weekDayInt
     * @param dateInMMDDYYYY
     * @param timeZone
     * @return boolean value for is holiday date
     */

    public boolean isHolidayDate(int weekDayInt, String dateInMMDDYYYY, String timeZone) {

        // Stays false on a parse failure, which is logged, and when the date falls outside the
        // seven-day window.
        boolean isHoliDay = false;
        try {

            // The calendar and the parser share one zone, so the weekday read back belongs to the
            // same zone the date was parsed in.
            Calendar dayOfWeekCalendar = Calendar.getInstance();
            SimpleDateFormatterUS simpleDateFormatterUS = new SimpleDateFormatterUS(DEFAULT_DATE_FORMAT);
            if (timeZone != null) {
                TimeZone timeZoneValue = TimeZone.getTimeZone(timeZone);
                dayOfWeekCalendar.setTimeZone(timeZoneValue);
                simpleDateFormatterUS.setTimeZone(timeZoneValue);
            }
            Date selectedDate = simpleDateFormatterUS.parse(dateInMMDDYYYY);
            // The window is today plus the next six days, not a Sunday-to-Saturday week.
            if (isDateInCurrentWeek(selectedDate, 0, timeZone)) {
                dayOfWeekCalendar.setTime(selectedDate);
                int weekday = dayOfWeekCalendar.get(Calendar.DAY_OF_WEEK);
                // Compared with the Calendar.DAY_OF_WEEK numbering that restHourToWeeklyHours
                // passes in as startDayIndex.
                if (weekday == weekDayInt) {
                    isHoliDay = true;
                }
            }
        } catch (ParseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
        }
        return isHoliDay;
    }

    /**
     * Adds today's date to the holidays list when holiday simulation is enabled in the preferences.
     *
     * @param holidays
     * @return Holidays list
     */
    private List<String> checkForHolidaySimulation(List<String> holidays) {
        // Ensures a list exists to add to. In this class the only caller passes a non-empty list.
        if (holidays == null) {
            holidays = new ArrayList<String>();
        }

        if (PreferenceManager.SIMULATE_HOLIDAY.getBooleanValue(context)) {

            // No zone is set on this formatter, so "today" is the device-local date, while holiday
            // strings elsewhere are parsed in the restaurant zone.
            SimpleDateFormatterUS dateFormatterUS = new SimpleDateFormatterUS(DEFAULT_DATE_FORMAT);
            String date = dateFormatterUS.format(Calendar.getInstance().getTime());
            // Prevents a second copy of today when it is already listed.
            if (!holidays.contains(date)) {
                holidays.add(date);
            }
        }
        return holidays;
    }

    /**
     * the method validates if the given date falls in current week, according to given parameter
     *
     * @param date
     * @param weekToBeAdded
     * @param timeZone
     * @return boolean value for the selected date in the current week.
     */
    private boolean isDateInCurrentWeek(Date date, int weekToBeAdded, String timeZone) {
        // Formats the input as MM/dd/yyyy and looks it up in the seven date strings that
        // getDateOfWeek builds from today. Matching is by date text, so the time of day is
        // ignored.
        Calendar calendar = Calendar.getInstance();
        Calendar calendarInput = Calendar.getInstance();

        if (timeZone != null) {
            TimeZone timeZoneValue = TimeZone.getTimeZone(timeZone);
            calendar.setTimeZone(timeZoneValue);
            calendarInput.setTimeZone(timeZoneValue);
        }

        calendarInput.setTime(date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.ENGLISH);
        String weekEndDate = simpleDateFormat.format(calendarInput.getTime());
        return getDateOfWeek(calendar).contains(weekEndDate);
    }

    /**
     * Advances the passed calendar by six days as a side effect. The first string is the
     * calendar's own date, and seven strings are returned.
     */
    private List<String> getDateOfWeek(Calendar calendar) {

        List<String> weekDates = new ArrayList<String>();

        for (int i = 1; i < 8; i++) {
            if (i != 1) {
                // The first pass skips the increment so that the starting day itself is included.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.ENGLISH);
            String dateString = simpleDateFormat.format(calendar.getTime());
            weekDates.add(dateString);
        }
        return weekDates;
    }

    /**
     * Both formatters are created per call. The parse exception is logged and then falls through
     * to the null return.
     */
    private String convert24HourTo12Hour(String time) {

        if ((time != null) && (!time.isEmpty())) {
            SimpleDateFormatterUS f1 = new SimpleDateFormatterUS("HH:mm:ss");
            Date d = null;
            try {
                d = f1.parse(time);
                SimpleDateFormatterUS f2 = new SimpleDateFormatterUS("h:mm a");
                return (f2.format(d));
            } catch (ParseException e) {
                Log.e("ERROR", "a base exception was thrown", e);
            }
        }
        return null;
    }

    /**
     * Appends the message of every record whose start-to-end interval contains the current moment,
     * with angle-bracket tags removed and no separator between messages. The default message is
     * used when a record has no message of its own.
     */
    public String searchLocalHolidayMessage(List<RestaurantHourInfo> regularHourInfos) {

        if (regularHourInfos != null && !regularHourInfos.isEmpty()) {
            String localHolidayMessage = "";
            Calendar calendar = Calendar.getInstance();
            for (RestaurantHourInfo restaurantHourInfo : regularHourInfos) {
                // Records without both timestamps, or with a zero timestamp, are skipped. Zero
                // would fail the interval check anyway.
                if (restaurantHourInfo.getStartDate() != null && restaurantHourInfo.getStartDate().getTime() != 0 && restaurantHourInfo.getEndDate() != null && restaurantHourInfo.getEndDate().getTime() != 0) {
                    // Uses the two-argument form, so times are not trimmed and the exact current
                    // instant is compared. If start and end are equal, only the day of month is
                    // compared.
                    if (validateWeeklyHourInterval(calendar, restaurantHourInfo.getStartDate().getTime(), restaurantHourInfo.getEndDate().getTime())) {
                        // Holiday date... get message
                        localHolidayMessage = localHolidayMessage + (restaurantHourInfo.getMessage() != null ? restaurantHourInfo.getMessage().replaceAll("\\<.*?\\>", "") : restaurantHourInfo.getMessageDefault() != null ? restaurantHourInfo.getMessageDefault().replaceAll("\\<.*?\\>", "") : restaurantHourInfo.getMessageDefault());
                    }
                }
            }
            // An empty concatenation is reported as null, the same as empty input.
            return !localHolidayMessage.isEmpty() ? localHolidayMessage : null;
        }
        return null;
    }

    /**
     * Gathers closed days in this order: today when simulation is on, then each parsed global
     * holiday date, then each day from startCalendar to endCalendar inclusive whose weekly hours
     * are flagged holiday. Duplicates are not removed.
     */
    public Calendar[] getCalendarHoliday(List<String> globalHolidayList, Calendar startCalendar, Calendar endCalendar, List<RestaurantHourInfo> regularHourInfos, String timezone, List<RestaurantHourInfo> specialInfos) {
        List<Calendar> calendarList = new ArrayList<Calendar>();
        if (PreferenceManager.SIMULATE_HOLIDAY.getBooleanValue(context)) {
            calendarList.add(Calendar.getInstance());
        }
        if (globalHolidayList != null && !globalHolidayList.isEmpty()) {
            addCalendarFromClosedDays(globalHolidayList, calendarList, timezone);
        }
        // Verify holiday from rest hour info
        if (startCalendar != null && endCalendar != null) {
            // Clones are passed because the range loop advances the start calendar. Null hour
            // lists are fine, because restHourToWeeklyHours returns an empty list for null input.
            addCalendarFromRestHourInfo((Calendar) startCalendar.clone(), (Calendar) endCalendar.clone(), regularHourInfos, calendarList, timezone, specialInfos);
        }
        return calendarList.toArray(new Calendar[calendarList.size()]);
    }

    private void addCalendarFromClosedDays(List<String> globalHolidayList, List<Calendar> calendarList, String timezone) {

        try {
            // The try surrounds the whole loop, so one unparseable date stops it. Dates before it
            // stay added and later dates are skipped.
            for (String holidayDate : globalHolidayList) {
                Calendar closedDay = Calendar.getInstance();
                SimpleDateFormatterUS fmt = new SimpleDateFormatterUS("MM/dd/yyyy");
                if (timezone != null) {
                    TimeZone timeZoneValue = TimeZone.getTimeZone(timezone);
                    closedDay.setTimeZone(timeZoneValue);
                    fmt.setTimeZone(timeZoneValue);
                }
                // The parser and the calendar share the zone, so each holiday is kept as midnight
                // of that date in the restaurant zone.
                closedDay.setTime(fmt.parse(holidayDate));
                calendarList.add(closedDay);
            }
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
    }

    /**
     * An empty holiday list is passed to the merge, so neither simulation nor date holidays apply
     * here. Closed flags come only from the weekly hours as WeeklyHoursUtil converts them.
     */
    private void addCalendarFromRestHourInfo(Calendar startCalendar, Calendar endCalendar, List<RestaurantHourInfo> regularHourInfos, List<Calendar> calendarList, String timezone, List<RestaurantHourInfo> specialInfos) {

        // Get weekly hours from rest hour info
        List<WeeklyHours> weeklyHours = mergeRestHourAndSpecialHour(regularHourInfos, specialInfos, new ArrayList<String>(), timezone);
        List<WorkHour> workHours = WeeklyHoursUtil.getInstance().getWeeklyHours(weeklyHours, timezone);
        // The loop is inclusive and compares instants, so the end day is checked only if the start
        // time of day does not exceed the end's. Each matching holiday WorkHour adds one clone of
        // the day, so several matches add several copies.
        while (startCalendar.compareTo(endCalendar) <= 0) {
            // An English short name such as Mon is matched case-insensitively against each day id.
            String day = startCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
            for (int i = 0; i < workHours.size(); i++) {
                WorkHour weeklyHour = workHours.get(i);
                if (weeklyHour.getDayId().equalsIgnoreCase(day)) {
                    if (weeklyHour.isHoliday()) {
                        calendarList.add((Calendar) startCalendar.clone());
                    }
                }
            }
            startCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * The preference holds comma-separated dates, which are split without trimming. The result is
     * Arrays.asList (fixed size) or null when the preference is empty.
     */
    private List<String> getGlobalHolidayHours() {

        String holidays = PreferenceManager.GLOBAL_HOLIDAY_DATES.getStringValue(context);
        if (holidays != null && !holidays.isEmpty()) {
            return Arrays.asList(holidays.split(","));
        }
        return null;
    }

    /**
     * Parses the site settings JSON stored in preferences. Returns null when the string is empty
     * or the parse gives no model.
     */
    public List<RestaurantHourInfo> getGlobalSpecialHours() {

        // Parse site config to confirm information
        String siteConfig = PreferenceManager.SITE_SETTINGS.getStringValue(context);

        if (!TextUtils.isEmpty(siteConfig)) {

            SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(siteConfig, SiteConfigModel.class);
            if (siteConfigModel != null) {
                return siteConfigModel.getSpecialHourInfo();
            }
        }
        return null;
    }

    /**
     * Produces the union of global holidays and the given closure days, sorted by date. Example:
     * global [A,B] with closure [B,C] leaves [A] after removal, then becomes [A,B,C]. Duplicates
     * inside closureDays itself survive.
     */
    public List<String> mergeClosedDays(List<String> closureDays) {

        List<String> globalHolidays = getGlobalHolidayHours();
        if (globalHolidays == null) {
            globalHolidays = new ArrayList<String>();
        }
        // Copied into an ArrayList because the global list may be a fixed-size Arrays.asList
        // result that removeAll and addAll cannot change.
        List<String> mergedDays = new ArrayList<String>(globalHolidays);

        if (closureDays != null) {
            // Removing the closure days from the global copy before adding them back keeps one
            // copy of each date shared by the two lists.
            List<String> tempClosedDays = new ArrayList<String>(closureDays);
            // Remove duplicates before adding the closed days
            mergedDays.removeAll(tempClosedDays);
            mergedDays.addAll(tempClosedDays);
        }

        Collections.sort(mergedDays, new Comparator<String>() {

            @Override
            public int compare(String string1, String string2) {
                // A new formatter is built for each comparison. If either string fails to parse,
                // the comparison returns 0 and that pair is treated as equal.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                int returnValue = 0;
                try {
                    Date date1 = dateFormat.parse(string1);
                    Date date2 = dateFormat.parse(string2);
                    returnValue = date1.compareTo(date2);
                } catch (ParseException e) {
                    Log.e("ERROR", "a parse exception was thrown", e);
                }
                return returnValue;
            }
        });
        return mergedDays;
    }

    /**
     * Starts from the global records, then adds each local record unless it conflicts with a
     * record already in the merged list that has the same hour code (case-insensitive). Returns
     * null rather than an empty list.
     */
    public List<RestaurantHourInfo> mergeGlobalSpecialHourInfo(List<RestaurantHourInfo> localSpecialHourInfo, List<RestaurantHourInfo> globalSpecialHourInfo) {

        List<RestaurantHourInfo> mergeedSpecialHourInfo = new ArrayList<RestaurantHourInfo>();
        if (globalSpecialHourInfo != null) {
            mergeedSpecialHourInfo.addAll(globalSpecialHourInfo);
        }

        if (localSpecialHourInfo != null) {
            // With no global records there is nothing to conflict with, so all local records are
            // taken as they are.
            if (mergeedSpecialHourInfo.isEmpty()) {
                mergeedSpecialHourInfo.addAll(localSpecialHourInfo);
            } else {
                for (int localCounter = 0; localCounter < localSpecialHourInfo.size(); localCounter++) {
                    boolean hourConflicted = false;
                    RestaurantHourInfo tempLocalSpecialHourInfo = localSpecialHourInfo.get(localCounter);
                    // The size is read again on each pass, so local records accepted earlier are
                    // also checked against later ones.
                    for (int globalCounter = 0; globalCounter < mergeedSpecialHourInfo.size(); globalCounter++) {
                        RestaurantHourInfo tempGlobalSpecialHourInfo = mergeedSpecialHourInfo.get(globalCounter);
                        boolean globalHourCode = tempGlobalSpecialHourInfo != null && tempGlobalSpecialHourInfo.getHourCode() != null && !CommonUtils.isEmptyTextOrNull(tempGlobalSpecialHourInfo.getHourCode().getHourCode());
                        boolean localHourCode = tempLocalSpecialHourInfo != null && tempLocalSpecialHourInfo.getHourCode() != null && !CommonUtils.isEmptyTextOrNull(tempLocalSpecialHourInfo.getHourCode().getHourCode());
                        // Records with an empty or missing hour code are never compared, so they
                        // are always added.
                        if (globalHourCode && localHourCode && tempLocalSpecialHourInfo.getHourCode().getHourCode().equalsIgnoreCase(tempGlobalSpecialHourInfo.getHourCode().getHourCode())) {
                            hourConflicted = isHourConflicted(tempLocalSpecialHourInfo, tempGlobalSpecialHourInfo);
                            if (hourConflicted) {
                                break;
                            }
                        }
                    }
                    if (!hourConflicted) {
                        mergeedSpecialHourInfo.add(tempLocalSpecialHourInfo);
                    }
                }
            }
        }
        // An empty merge yields null, which callers must handle.
        return mergeedSpecialHourInfo.isEmpty() ? null : mergeedSpecialHourInfo;
    }

    /**
     * Returns true only when all four timestamps exist, the date test passes and the weekday
     * ranges overlap.
     */
    private boolean isHourConflicted(RestaurantHourInfo tempLocalSpecialHourInfo, RestaurantHourInfo tempGlobalSpecialHourInfo) {

        Calendar startTimeCalendarLocal = Calendar.getInstance();
        Calendar startTimeCalendarGlobal = Calendar.getInstance();
        Calendar endTimeCalendarLocal = Calendar.getInstance();
        Calendar endTimeCalendarGlobal = Calendar.getInstance();

        RestaurantHourInfo.DateTimeStamp localStartDateTimeStamp = tempLocalSpecialHourInfo.getStartDate();
        RestaurantHourInfo.DateTimeStamp globalStartDateTimeStamp = tempGlobalSpecialHourInfo.getStartDate();

        RestaurantHourInfo.DateTimeStamp localEndDateTimeStamp = tempLocalSpecialHourInfo.getEndDate();
        RestaurantHourInfo.DateTimeStamp globalEndDateTimeStamp = tempGlobalSpecialHourInfo.getEndDate();

        Long startTimeLocal = localStartDateTimeStamp != null ? localStartDateTimeStamp.getTime() : null;
        Long startTimeGlobal = globalStartDateTimeStamp != null ? globalStartDateTimeStamp.getTime() : null;
        Long endTimeLocal = localEndDateTimeStamp != null ? localEndDateTimeStamp.getTime() : null;
        Long endTimeGlobal = globalEndDateTimeStamp != null ? globalEndDateTimeStamp.getTime() : null;

        boolean hourConflicted = false;

        // A missing timestamp on either record means no conflict.
        if (startTimeLocal != null && startTimeGlobal != null && endTimeLocal != null && endTimeGlobal != null) {

            startTimeCalendarLocal.setTimeInMillis(startTimeLocal);
            startTimeCalendarGlobal.setTimeInMillis(startTimeGlobal);

            endTimeCalendarLocal.setTimeInMillis(endTimeLocal);
            endTimeCalendarGlobal.setTimeInMillis(endTimeGlobal);

            // Condition to confirm either start date lies between the local end and the global end date
            boolean conflictDayTime = validateWeeklyHourInterval(startTimeCalendarLocal, endTimeCalendarLocal.getTimeInMillis(), endTimeCalendarGlobal.getTimeInMillis()) || validateWeeklyHourInterval(startTimeCalendarGlobal, endTimeCalendarLocal.getTimeInMillis(), endTimeCalendarGlobal.getTimeInMillis());
            // Condition to confirm if week days lies between the global start and end week day
            int weekStartDay = tempLocalSpecialHourInfo.getStartDayOfWeek();
            // The date test above is true when the local start or the global start falls between
            // the local end and the global end. If both end timestamps are equal, only the day of
            // month is compared.
            boolean conflictDays = false;
            // Checks local weekdays from the start day up to, but not including, the end day
            // against the global range. A local range from 2 to 4 checks days 2 and 3, and a local
            // range whose start and end are equal never overlaps.
            while (weekStartDay < tempLocalSpecialHourInfo.getEndDayOfWeek()) {

                if (weekStartDay >= tempGlobalSpecialHourInfo.getStartDayOfWeek() && weekStartDay <= tempGlobalSpecialHourInfo.getEndDayOfWeek()) {
                    conflictDays = true;
                } else {
                    conflictDays = false;
                }

                if (conflictDays) {
                    break;
                }
                weekStartDay++;
            }
            // Both the date test and the weekday overlap must hold for a conflict.
            hourConflicted = (conflictDayTime && conflictDays);
        }

        return hourConflicted;
    }

    /**
     * Finds the next date, 0 to 6 days ahead, that falls on dayOfWeek in the given zone, then
     * checks that date against the start and end dates.
     */
    public boolean validateDayInCurrentWeek(int dayOfWeek, long startDate, long endDate, String timeZone) {

        Calendar calendar = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();
        if (timeZone != null) {
            TimeZone timeZoneValue = TimeZone.getTimeZone(timeZone);
            calendar.setTimeZone(timeZoneValue);
            todayCalendar.setTimeZone(timeZoneValue);
        }

        int currentDay = todayCalendar.get(Calendar.DAY_OF_WEEK);
        // For example, on a Friday (6) asking for Tuesday (3) gives -3, which the next line turns
        // into 4 days ahead.
        int differenceDays = dayOfWeek - currentDay;
        // Maps -6..6 onto 0..6, so today itself counts as its own weekday.
        differenceDays = differenceDays < 0 ? (differenceDays + 7) : differenceDays;
        todayCalendar.add(Calendar.DATE, differenceDays);

        // Passing false trims the calendar and both bounds to midnight, so only dates are
        // compared.
        return validateWeeklyHourInterval(todayCalendar, startDate, endDate, false);
    }

    public boolean validateWeeklyHourInterval(Calendar calendar, long startDate, long endDate) {
        return validateWeeklyHourInterval(calendar, startDate, endDate, true);
    }

    /**
     * Returns false when the calendar is null or either timestamp is 0. Equal timestamps compare
     * only the calendar's day of month with that timestamp's day in US/Eastern, ignoring month and
     * year.
     */
    public boolean validateWeeklyHourInterval(Calendar calendar, long startDate, long endDate, boolean isTodayDate) {

        boolean holidate = false;
        if ((calendar != null) && (startDate != 0) && (endDate != 0)) {

            if (startDate == endDate) {
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                return (dayOfMonth == getTimeIntervalCalendar(startDate).get(Calendar.DAY_OF_MONTH));
            } else {
                // Only the four-argument call with false trims. The three-argument form keeps
                // exact times.
                if (!isTodayDate) {
                    // Normalize Dates for startDate and endDate without concerning time values...
                    calendar = trimToMidnight(calendar);
                    // The long overload trims to midnight in US/Eastern, while the calendar is
                    // trimmed in its own zone.
                    startDate = trimToMidnight(startDate);
                    endDate = trimToMidnight(endDate);
                }
                long currentTime = calendar.getTimeInMillis();

                // The bounds are read as US/Eastern wall-clock values and rebuilt in the
                // calendar's zone. A bound at US/Eastern midnight therefore becomes midnight in
                // that zone, keeping its date rather than its instant.
                Calendar startCalendar = changeTimezone(getTimeIntervalCalendar(startDate), calendar.getTimeZone());
                Calendar endCalendar = changeTimezone(getTimeIntervalCalendar(endDate), calendar.getTimeZone());

                // The range is inclusive at both ends.
                holidate = (currentTime >= startCalendar.getTimeInMillis() && currentTime <= endCalendar.getTimeInMillis());
            }
        }
        return holidate;
    }

    /**
     * Works on a clone, so the caller's calendar is unchanged. A null input is returned as null.
     */
    public Calendar trimToMidnight(Calendar calendar) {
        if (calendar != null) {
            calendar = (Calendar) calendar.clone();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar;
    }

    /**
     * Reads the instant in US/Eastern and returns that day's US/Eastern midnight in milliseconds.
     */
    public long trimToMidnight(long time) {
        Calendar calendar = getTimeIntervalCalendar(time);
        return trimToMidnight(calendar).getTimeInMillis();
    }

    /**
     * All record timestamps are interpreted through this fixed zone, whatever zone the restaurant
     * uses.
     */
    public Calendar getTimeIntervalCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * Copies the wall-clock fields into a new calendar in newTimeZone, giving the same local date
     * and time at a different instant. All the fields come from one consistent calendar, so
     * however Calendar resolves them the result is the same. Returns null if either argument is
     * null.
     */
    public Calendar changeTimezone(Calendar originalCalendar, TimeZone newTimeZone) {

        if ((originalCalendar != null) && (newTimeZone != null)) {
            Calendar changedCal = Calendar.getInstance(newTimeZone);
            changedCal.set(Calendar.ERA, originalCalendar.get(Calendar.ERA));
            changedCal.set(Calendar.YEAR, originalCalendar.get(Calendar.YEAR));
            changedCal.set(Calendar.MONTH, originalCalendar.get(Calendar.MONTH));
            changedCal.set(Calendar.WEEK_OF_YEAR, originalCalendar.get(Calendar.WEEK_OF_YEAR));
            changedCal.set(Calendar.WEEK_OF_MONTH, originalCalendar.get(Calendar.WEEK_OF_MONTH));
            changedCal.set(Calendar.DATE, originalCalendar.get(Calendar.DATE));
            changedCal.set(Calendar.DAY_OF_YEAR, originalCalendar.get(Calendar.DAY_OF_YEAR));
            changedCal.set(Calendar.DAY_OF_WEEK, originalCalendar.get(Calendar.DAY_OF_WEEK));
            changedCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, originalCalendar.get(Calendar.DAY_OF_WEEK_IN_MONTH));
            changedCal.set(Calendar.AM_PM, originalCalendar.get(Calendar.AM_PM));
            changedCal.set(Calendar.HOUR, originalCalendar.get(Calendar.HOUR));
            changedCal.set(Calendar.HOUR_OF_DAY, originalCalendar.get(Calendar.HOUR_OF_DAY));
            changedCal.set(Calendar.MINUTE, originalCalendar.get(Calendar.MINUTE));
            changedCal.set(Calendar.SECOND, originalCalendar.get(Calendar.SECOND));
            changedCal.set(Calendar.MILLISECOND, originalCalendar.get(Calendar.MILLISECOND));

            return changedCal;
        }
        return null;
    }

    /**
     * Requires both timestamps with non-null values and both time strings. Empty time strings
     * still pass.
     */
    private boolean validateWorkHour(RestaurantHourInfo.DateTimeStamp dateTimeStart, RestaurantHourInfo.DateTimeStamp dateTimeEnd, String startTime, String endTime) {

        Long startDateValue = dateTimeStart != null ? dateTimeStart.getTime() : null;
        Long endDateValue = dateTimeEnd != null ? dateTimeEnd.getTime() : null;
        boolean dateNotNull = startDateValue != null && endDateValue != null;
        boolean timeNotNull = startTime != null && endTime != null;

        return (dateNotNull && timeNotNull);
    }

    /**
     * Delegates with a null timezone, so the device default zone is used.
     */
    public WorkHour getWorkHourForSelectedDateWithDefault(String hourCode, Date selectedDate, List<RestaurantHourInfo> regularHours, List<RestaurantHourInfo> specialHours) {

        return getWorkHourForSelectedDateWithDefault(hourCode, selectedDate, regularHours, specialHours, null);
    }

    /**
     * Tries the requested code first. When that finds nothing and the ORDER_TYPE preference is 3
     * or 4, it tries OTG, and then OP if still nothing is found.
     */
    public WorkHour getWorkHourForSelectedDateWithDefault(String hourCode, Date selectedDate, List<RestaurantHourInfo> regularHours, List<RestaurantHourInfo> specialHours, String timeZone) {

        WorkHour workHour = getWorkHourForSelectedDate(hourCode, selectedDate, regularHours, specialHours, timeZone);
        // With no holiday list the lookup below returns null only when regular hours lack the
        // selected weekday for that code, so only then does the fallback run.
        if (workHour == null) {

            if (PreferenceManager.ORDER_TYPE.getIntegerValue(context) == 3 || PreferenceManager.ORDER_TYPE.getIntegerValue(context) == 4) {
                // Get OTG default
                workHour = getWorkHourForSelectedDate("OTG", selectedDate, regularHours, specialHours, timeZone);
            }

            if (workHour == null) {
                // Fall back to OP if OTG not listed
                workHour = getWorkHourForSelectedDate("OP", selectedDate, regularHours, specialHours, timeZone);
            }
        }
        return workHour;
    }

    public WorkHour getWorkHourForSelectedDate(String hourCode, Date selectedDate, List<RestaurantHourInfo> regularHours, List<RestaurantHourInfo> specialHours, String timeZone) {

        return getWorkHourForSelectedDate(hourCode, selectedDate, null, regularHours, specialHours, timeZone);
    }

    public WorkHour getWorkHourForSelectedDate(String hourCode, Date selectedDate, List<String> holidays, List<RestaurantHourInfo> regularHours, List<RestaurantHourInfo> specialHours) {
        return getWorkHourForSelectedDate(hourCode, selectedDate, holidays, regularHours, specialHours, null);
    }

    /**
     * The result starts out as closed, with 00:00:00 open and close times and an English short day
     * id. Special records are checked first, and regular hours only when no special record
     * matches.
     */
    public WorkHour getWorkHourForSelectedDate(String hourCode, Date selectedDate, List<String> holidays, List<RestaurantHourInfo> regularHours, List<RestaurantHourInfo> specialHours, String timeZone) {

        WorkHour workHour = new WorkHour();
        // Both branches below overwrite this flag, so the default only matters as the starting
        // state.
        workHour.setHoliday(true);
        workHour.setOpen("00:00:00");
        workHour.setClose("00:00:00");

        Calendar selectedDateCalendar = Calendar.getInstance();
        if (timeZone != null) {
            selectedDateCalendar.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        selectedDateCalendar.setTime(selectedDate);
        workHour.setDayId(selectedDateCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH));

        // The holiday check uses the MM/dd/yyyy text of the selected date in the given zone.
        // Without holidays the day is open.
        if (holidays != null && !holidays.isEmpty()) {
            SimpleDateFormatterUS dateFormatterUS = new SimpleDateFormatterUS("MM/dd/yyyy");
            if (timeZone != null) {
                dateFormatterUS.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            String dateString = dateFormatterUS.format(selectedDate);
            workHour.setHoliday(holidays.contains(dateString));
        } else {
            workHour.setHoliday(false);
        }

        // A holiday keeps the 00:00:00 times and skips both hour lookups.
        if (!workHour.isHoliday()) {

            RestaurantHourInfo restaurantHourInfo = getHourInfo(hourCode, selectedDate, specialHours, timeZone);
            if (restaurantHourInfo != null) {
                // The record's raw time strings are used here, not the 12-hour form that the
                // weekly-hours path produces.
                workHour.setOpen(restaurantHourInfo.getStartTime());
                workHour.setClose(restaurantHourInfo.getEndTime());
            } else {
                // Replaces the whole object, so the result may be null or lack the day id set
                // above.
                workHour = getRegularWorkHour(hourCode, selectedDate, regularHours, timeZone);
            }
        }

        return workHour;
    }

    /**
     * Returns the first special record, in list order, whose hour code matches case-insensitively,
     * whose date range contains the selected date, and whose weekday range includes its weekday.
     * hourCode must be non-null.
     */
    public RestaurantHourInfo getHourInfo(String hourCode, Date selectedDate, List<RestaurantHourInfo> specialHours, String timeZone) {

        for (int counter = 0; specialHours != null && counter < specialHours.size(); counter++) {
            RestaurantHourInfo localRestHourInfoData = specialHours.get(counter);
            if (localRestHourInfoData != null && localRestHourInfoData.getHourCode() != null && !CommonUtils.isEmptyTextOrNull(localRestHourInfoData.getHourCode().getHourCode()) && hourCode.equalsIgnoreCase(localRestHourInfoData.getHourCode().getHourCode())) {

                Calendar referenceCalendar = Calendar.getInstance();
                if (timeZone != null) {
                    referenceCalendar.setTimeZone(TimeZone.getTimeZone(timeZone));
                }
                referenceCalendar.setTime(selectedDate);

                int selectedDayOfWeek = referenceCalendar.get(Calendar.DAY_OF_WEEK);
                // Compared by date only, because false trims both bounds and the reference date to
                // midnight.
                boolean selectedDate1 = validateWeeklyHourInterval(referenceCalendar, localRestHourInfoData.getStartDate().getTime(), localRestHourInfoData.getEndDate().getTime(), false);
                boolean selectedDate2 = (selectedDayOfWeek >= localRestHourInfoData.getStartDayOfWeek() && selectedDayOfWeek <= localRestHourInfoData.getEndDayOfWeek());
                boolean isHolidate = (selectedDate1 && selectedDate2);
                if (isHolidate) {
                    return localRestHourInfoData;
                }
            }
        }
        return null;
    }

    public WorkHour getRegularWorkHour(String hourCode, Date selectedDate, List<RestaurantHourInfo> regularHours) {
        return getRegularWorkHour(hourCode, selectedDate, regularHours, null);
    }

    /**
     * Expands the regular records without holidays and converts them through WeeklyHoursUtil
     * filtered by hourCode. It looks for the English long day name such as Monday, then the name
     * in WeeklyHoursUtil's locale. Returns null if neither matches.
     */
    public WorkHour getRegularWorkHour(String hourCode, Date selectedDate, List<RestaurantHourInfo> regularHours, String timeZone) {

        Calendar referenceCalendar = Calendar.getInstance();
        if (timeZone != null) {
            referenceCalendar.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        referenceCalendar.setTime(selectedDate);

        String defaultDay = referenceCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
        List<WeeklyHours> weeklyHourList = restHourToWeeklyHours(regularHours, new ArrayList<String>(), timeZone);
        List<WorkHour> workHoursList = WeeklyHoursUtil.getInstance().getWeeklyHours(weeklyHourList, hourCode, timeZone);
        for (int counter = 0; counter < workHoursList.size(); counter++) {
            WorkHour workHour = workHoursList.get(counter);
            if (workHour.getDayId().equalsIgnoreCase(defaultDay)) {
                return workHour;
            }
        }

        // The second pass covers day ids written in the locale WeeklyHoursUtil reports, not in
        // English.
        defaultDay = referenceCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, WeeklyHoursUtil.getInstance().getLocale());
        for (int counter = 0; counter < workHoursList.size(); counter++) {
            WorkHour workHour = workHoursList.get(counter);
            if (workHour.getDayId().equalsIgnoreCase(defaultDay)) {
                return workHour;
            }
        }
        return null;
    }

    /**
     * Reads through the Context argument, not the stored one. The current restaurant's closed days
     * come first, then the site config's, with no deduplication or sorting.
     */
    public List<String> getMergedClosedDays(Context context) {
        List<String> closedays = new ArrayList<String>();

        // Get lcoal closed days
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(context), RestaurantDetail.class);
        if (restaurantDetail != null && restaurantDetail.getClosedDays() != null) {
            closedays.addAll(restaurantDetail.getClosedDays());
        }

        // Get site settings
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(context);
        if (siteConfigModel != null && siteConfigModel.getClosedDays() != null) {
            closedays.addAll(siteConfigModel.getClosedDays());
        }
        return closedays;
    }


    /**
     * Concatenates the global special hours and then the restaurant's WL hours without any
     * conflict check. The returned list is never null.
     */
    public List<RestaurantHourInfo> getMergedSpecialHours(SearchResultRestaurant restaurant) {
        List<RestaurantHourInfo> mergedSpecialHours = new ArrayList<RestaurantHourInfo>();

        // Get global special hours
        List<RestaurantHourInfo> globalSpecialHours = getGlobalSpecialHours();
        if (globalSpecialHours != null) {
            mergedSpecialHours.addAll(globalSpecialHours);
        }

        // Get restuarnat special hours
        if (restaurant != null && restaurant.getRestaurantWLHours() != null) {
            mergedSpecialHours.addAll(restaurant.getRestaurantWLHours());
        }

        return mergedSpecialHours;
    }

    /**
     * Same as the overload above, taking the restaurant's records from getSpecialHourInfo.
     */
    public List<RestaurantHourInfo> getMergedSpecialHours(RestaurantDetail restaurant) {
        List<RestaurantHourInfo> mergedSpecialHours = new ArrayList<RestaurantHourInfo>();

        // Get global special hours
        List<RestaurantHourInfo> globalSpecialHours = getGlobalSpecialHours();
        if (globalSpecialHours != null) {
            mergedSpecialHours.addAll(globalSpecialHours);
        }

        // Get restuarnat special hours
        if (restaurant != null && restaurant.getSpecialHourInfo() != null) {
            mergedSpecialHours.addAll(restaurant.getSpecialHourInfo());
        }

        return mergedSpecialHours;
    }
}
