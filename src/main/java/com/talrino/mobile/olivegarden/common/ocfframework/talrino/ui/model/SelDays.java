/*
 * Read-only override fields: dayName is a String and baseLeadTime a boxed Integer, so either reads
 * null when absent.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Lead-time override for one weekday (dayName "1".."7", 1 = Sunday) while startTime..endTime.
 */
public class SelDays implements Serializable {

    /**
     * Bounds are epoch-millisecond stamps, not "HH:mm:ss" strings like other hour fields. Either
     * stamp, or its time, may be null.
     */
    private RestaurantHourInfo.DateTimeStamp startTime;
    private RestaurantHourInfo.DateTimeStamp endTime;
    private String dayName;
    private Integer baseLeadTime;

    public RestaurantHourInfo.DateTimeStamp getStartTime() {
        return startTime;
    }

    public RestaurantHourInfo.DateTimeStamp getEndTime() {
        return endTime;
    }

    public String getDayName() {
        return dayName;
    }

    public Integer getBaseLeadTime() {
        return baseLeadTime;
    }
}
