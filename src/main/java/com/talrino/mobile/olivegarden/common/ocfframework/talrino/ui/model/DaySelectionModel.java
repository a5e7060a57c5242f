package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * One day of an item's selling period: the day (1 = Sunday to 7 = Saturday) and its hours
 * as "HH:mm" (24-hour) text.
 */
public class DaySelectionModel implements Serializable {
    private int dayName;
    private String startTime;
    private String endTime;

    public int getDayName() {
        return dayName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
