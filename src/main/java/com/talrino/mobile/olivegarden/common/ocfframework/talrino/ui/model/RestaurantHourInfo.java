package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * One block of hours of a restaurant (or a site-wide special): the kind of hours (hourCode, e.g.
 * OP open, OTG to go, WL waitlist), the dates it is valid (startDate..endDate), the weekdays it
 * covers (startDayOfWeek..endDayOfWeek, 1 = Sunday as in Calendar) and the times
 * ("HH:mm:ss"), with an optional message shown instead of or beside the hours.
 */
public class RestaurantHourInfo implements Serializable {

    private HourCode hourCode;
    private DateTimeStamp startDate;
    private DateTimeStamp endDate;
    private int startDayOfWeek;
    private int endDayOfWeek;
    private String startTime;
    private String endTime;
    private int displayOrder;
    private boolean hideRestHour;
    private boolean showMessageOnly;
    private String message;
    private String messageDefault;

    public HourCode getHourCode() {
        return hourCode;
    }

    public DateTimeStamp getStartDate() {
        return startDate;
    }

    public DateTimeStamp getEndDate() {
        return endDate;
    }

    public int getStartDayOfWeek() {
        return startDayOfWeek;
    }

    public int getEndDayOfWeek() {
        return endDayOfWeek;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public boolean isHideRestHour() {
        return hideRestHour;
    }

    public boolean isShowMessageOnly() {
        return showMessageOnly;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageDefault() {
        return messageDefault;
    }

    /**
     * Code of a kind of hours (e.g. "OP") and its display name.
     */
    public static class HourCode implements Serializable {

        private String hourCode;
        private String hourTypeName;

        public String getHourCode() {
            return hourCode;
        }

        public String getHourTypeName() {
            return hourTypeName;
        }
    }

    /**
     * A point in time, epoch milliseconds.
     */
    public static class DateTimeStamp implements Serializable {

        private Long time;

        public Long getTime() {
            return time;
        }
    }
}
