package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantWorkHourDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WeeklyHours;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WorkHour;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Turns a restaurant's weekly hours (one {@link WeeklyHours} entry per day and hour code, as made
 * by {@link RestaurantHourUtil#restHourToWeeklyHours}) into one {@link WorkHour} per day of the
 * week, Sunday first.
 * <p>
 * A day's {@link WorkHour} carries the opening and closing time ("HH:mm:ss") of the asked hour
 * code, and in its details the times of every hour code that day (e.g. "OP" open hours, "L"
 * lunch). A day without an open entry of the asked code is a holiday: closed, with no times. Day
 * ids are the full day names in {@link #getLocale()}, e.g. "Monday".
 */
public class WeeklyHoursUtil {

    private static final String TAG = WeeklyHoursUtil.class.getSimpleName();
    /** How {@link WeeklyHours} keeps its times. */
    private static final String WEEKLY_TIME_FORMAT = "h:mm a";
    /** How {@link WorkHour} and its details keep their times. */
    private static final String WORK_TIME_FORMAT = "HH:mm:ss";
    private static final int DAYS_IN_WEEK = 7;

    private static WeeklyHoursUtil sInstance;

    public static synchronized WeeklyHoursUtil getInstance() {
        if (sInstance == null) {
            sInstance = new WeeklyHoursUtil();
        }
        return sInstance;
    }

    private WeeklyHoursUtil() {
    }

    /**
     * @return the locale of the day names: the app's current locale
     */
    public Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * The week for one hour code.
     * <p>
     * When no entry carries the given code at all, the text cannot be an hour code of this
     * restaurant (RestaurantHourUtil passes the restaurant's time zone here to learn on which
     * days the restaurant is closed). Then the week is built from all codes together: a day is
     * open when any of its entries is open, from the earliest opening to the latest closing, and
     * the day ids are the short English names ("Mon") that caller compares with.
     *
     * @param weeklyHours the restaurant's weekly hours
     * @param hourCode    the hour code, e.g. "OP"
     * @return seven days, Sunday first; empty when there are no weekly hours
     */
    public List<WorkHour> getWeeklyHours(List<WeeklyHours> weeklyHours, String hourCode) {
        if (weeklyHours == null || weeklyHours.isEmpty()) {
            return new ArrayList<>();
        }
        boolean codeKnown = false;
        for (WeeklyHours entry : weeklyHours) {
            if (entry != null && hourCode != null && hourCode.equalsIgnoreCase(entry.getHourCode())) {
                codeKnown = true;
                break;
            }
        }
        if (codeKnown) {
            return buildWeek(weeklyHours, hourCode, Calendar.LONG, getLocale());
        }
        return buildWeek(weeklyHours, null, Calendar.SHORT, Locale.ENGLISH);
    }

    /**
     * The week for one hour code of a restaurant in the given time zone. The entries were already
     * resolved to the restaurant's zone when RestaurantHourUtil built them (which weekdays fall in
     * their date ranges, which are holidays), and their times are the restaurant's wall-clock
     * times, so the zone changes nothing more here.
     *
     * @param timeZone the restaurant's time zone id
     */
    public List<WorkHour> getWeeklyHours(List<WeeklyHours> weeklyHours, String hourCode, String timeZone) {
        if (weeklyHours == null || weeklyHours.isEmpty()) {
            return new ArrayList<>();
        }
        return buildWeek(weeklyHours, hourCode, Calendar.LONG, getLocale());
    }

    /**
     * @param hourCode the code whose times become the day's open and close; null for all codes
     */
    private List<WorkHour> buildWeek(List<WeeklyHours> weeklyHours, String hourCode,
                                     int dayNameStyle, Locale dayNameLocale) {
        Calendar dayNames = Calendar.getInstance(dayNameLocale);
        List<WorkHour> week = new ArrayList<>(DAYS_IN_WEEK);
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            dayNames.set(Calendar.DAY_OF_WEEK, day);
            WorkHour workHour = new WorkHour();
            workHour.setDayId(dayNames.getDisplayName(Calendar.DAY_OF_WEEK, dayNameStyle, dayNameLocale));

            List<RestaurantWorkHourDetail> details = new ArrayList<>();
            String open = null;
            String close = null;
            for (WeeklyHours entry : weeklyHours) {
                if (entry == null || entry.getDayOfWeek() != day) {
                    continue;
                }
                String entryOpen = entry.isHolidayToday() ? null : toWorkTime(entry.getStartTime());
                String entryClose = entry.isHolidayToday() ? null : toWorkTime(entry.getEndTime());
                details.add(new RestaurantWorkHourDetail(entry.getHourCode(), entryOpen, entryClose));

                boolean counts = hourCode == null || hourCode.equalsIgnoreCase(entry.getHourCode());
                if (counts && entryOpen != null && entryClose != null) {
                    if (open == null || entryOpen.compareTo(open) < 0) {
                        open = entryOpen;
                    }
                    if (close == null || entryClose.compareTo(close) > 0) {
                        close = entryClose;
                    }
                }
            }
            workHour.setDetails(details);
            workHour.setOpen(open);
            workHour.setClose(close);
            workHour.setHoliday(open == null);
            week.add(workHour);
        }
        return week;
    }

    /**
     * "1:30 PM" becomes "13:30:00"; text already in "HH:mm:ss" is kept; anything else gives null.
     */
    private static String toWorkTime(String time) {
        if (time == null || time.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormatterUS workFormat = new SimpleDateFormatterUS(WORK_TIME_FORMAT);
        workFormat.setLenient(false);
        try {
            Date parsed = new SimpleDateFormatterUS(WEEKLY_TIME_FORMAT).parse(time.trim());
            return workFormat.format(parsed);
        } catch (ParseException e) {
            try {
                return workFormat.format(workFormat.parse(time.trim()));
            } catch (ParseException e1) {
                LOG.d(TAG, "Unreadable time " + time);
                return null;
            }
        }
    }
}
