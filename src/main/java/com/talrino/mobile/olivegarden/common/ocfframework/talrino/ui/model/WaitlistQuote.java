/*
 * Serializable holder of a quote's low, exact and high wait and their unit, all kept as strings
 * with plain getters and setters.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Quoted wait of a waitlist entry in minutes (as text).
 */
public class WaitlistQuote implements Serializable {

    /**
     * The times are text, so they must be parsed before they can be compared or added.
     * Integer.parseInt fails on a null or non-numeric value.
     */
    private String lowTime;
    private String exactTime;
    private String highTime;
    /**
     * The unit label is stored beside the three times, and nothing here converts the times by it.
     */
    private String units;

    public String getLowTime() {
        return lowTime;
    }

    public void setLowTime(String lowTime) {
        this.lowTime = lowTime;
    }

    public String getExactTime() {
        return exactTime;
    }

    public void setExactTime(String exactTime) {
        this.exactTime = exactTime;
    }

    public String getHighTime() {
        return highTime;
    }

    public void setHighTime(String highTime) {
        this.highTime = highTime;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
