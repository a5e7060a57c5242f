/*
 * Serializable row of weekly hours with a getter and setter for every field. compareTo gives the
 * natural order, so sorting a list of rows arranges them by day, then display order, then hour
 * code.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Hours of one kind (hourCode) on one weekday (dayOfWeek, 1 = Sunday), times as "h:mm a".
 * Ordered by weekday, then display order, then hour code.
 */
public class WeeklyHours implements Serializable, Comparable<WeeklyHours> {

    /**
     * No check keeps the day in 1 to 7, and compareTo sorts whatever int is stored.
     */
    private int dayOfWeek;
    private String startTime;
    private String endTime;
    private String hourCode;
    private String hourTypeDesc;
    private int displayOrder;
    private String message;
    private boolean showMessageOnly;
    private boolean hideRestHour;
    /** Closed that day. */
    private boolean holidayToday;
    /**
     * The start and end days are kept apart from dayOfWeek, and compareTo ignores both.
     */
    private int startDayOfWeek;
    private int endDayOfWeek;

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getHourCode() {
        return hourCode;
    }

    public void setHourCode(String hourCode) {
        this.hourCode = hourCode;
    }

    public String getHourTypeDesc() {
        return hourTypeDesc;
    }

    public void setHourTypeDesc(String hourTypeDesc) {
        this.hourTypeDesc = hourTypeDesc;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isShowMessageOnly() {
        return showMessageOnly;
    }

    public void setShowMessageOnly(boolean showMessageOnly) {
        this.showMessageOnly = showMessageOnly;
    }

    public boolean isHideRestHour() {
        return hideRestHour;
    }

    public void setHideRestHour(boolean hideRestHour) {
        this.hideRestHour = hideRestHour;
    }

    public boolean isHolidayToday() {
        return holidayToday;
    }

    public void setHolidayToday(boolean holidayToday) {
        this.holidayToday = holidayToday;
    }

    public int getStartDayOfWeek() {
        return startDayOfWeek;
    }

    public void setStartDayOfWeek(int startDayOfWeek) {
        this.startDayOfWeek = startDayOfWeek;
    }

    public int getEndDayOfWeek() {
        return endDayOfWeek;
    }

    public void setEndDayOfWeek(int endDayOfWeek) {
        this.endDayOfWeek = endDayOfWeek;
    }

    /**
     * Rows with equal day, display order and hour code compare as 0 even when their times or
     * messages differ. A TreeSet or TreeMap keyed on rows would keep only one of them.
     */
    @Override
    public int compareTo(WeeklyHours other) {
        // Integer.compare keeps the sign right for any ints. For example, day 2 against day 5
        // gives -1, so the Monday row comes first.
        if (dayOfWeek != other.dayOfWeek) {
            return Integer.compare(dayOfWeek, other.dayOfWeek);
        }
        // This step is reached only on the same day. For example, displayOrder 1 against 3 gives
        // -1, so the lower order comes first.
        if (displayOrder != other.displayOrder) {
            return Integer.compare(displayOrder, other.displayOrder);
        }
        // A null code counts as empty text. A row without a code therefore sorts before any coded
        // row with the same day and order, and two null codes compare as 0 instead of throwing.
        String code = hourCode == null ? "" : hourCode;
        String otherCode = other.hourCode == null ? "" : other.hourCode;
        // String.compareTo orders by char value and is case-sensitive. For example, "B" (66) sorts
        // before "a" (97).
        return code.compareTo(otherCode);
    }
}
