package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Hours of a restaurant on one day (dayId, a day name): open and close ("HH:mm:ss") of the
 * main hours, the detail per kind of hours, and whether it is closed (holiday).
 */
public class WorkHour implements Serializable {

    private String dayId;
    private String open;
    private String close;
    private boolean holiday;
    private List<RestaurantWorkHourDetail> details;

    public String getDayId() {
        return dayId;
    }

    public void setDayId(String dayId) {
        this.dayId = dayId;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public List<RestaurantWorkHourDetail> getDetails() {
        return details;
    }

    public void setDetails(List<RestaurantWorkHourDetail> details) {
        this.details = details;
    }
}
