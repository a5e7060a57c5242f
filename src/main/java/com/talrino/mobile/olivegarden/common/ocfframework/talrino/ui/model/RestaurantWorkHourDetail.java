/*
 * Mutable holder for one kind of hours on a day. It is built either empty and filled through
 * setters, or in one step through the three-argument constructor.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Open and close time ("HH:mm:ss") of one kind of hours (hourCode) on a day.
 */
public class RestaurantWorkHourDetail implements Serializable {

    private String hourCode;
    private String open;
    private String close;

    /**
     * Leaves all three fields null until the setters run.
     */
    public RestaurantWorkHourDetail() {
    }

    /**
     * Stores the arguments as given, without checking their format or that open comes before
     * close.
     */
    public RestaurantWorkHourDetail(String hourCode, String open, String close) {
        this.hourCode = hourCode;
        this.open = open;
        this.close = close;
    }

    public String getHourCode() {
        return hourCode;
    }

    public void setHourCode(String hourCode) {
        this.hourCode = hourCode;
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
}
