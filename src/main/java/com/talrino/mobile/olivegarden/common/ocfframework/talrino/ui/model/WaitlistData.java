/*
 * Plain serializable holder of a waitlist record's guest and quote details, which WebAheadInfo
 * carries. Every field has a getter and a setter that store values as given, with no checks.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Waitlist details stored with a waitlist record.
 */
public class WaitlistData implements Serializable {

    private String siteId;
    private String firstName;
    private String lastName;
    private String locale;
    /**
     * Party size is kept as text, unlike the int guest count in WaitList. A number must be turned
     * into a String before it is set here.
     */
    private String partySize;
    /**
     * The three wait values are Integer, not int, so they stay null when unset. Unboxing a null
     * one into an int throws NullPointerException.
     */
    private Integer exactWaitTime;
    /**
     * No check keeps lowQuote at or below highQuote, or exactWaitTime between them. Each setter
     * stores whatever it gets.
     */
    private Integer highQuote;
    private Integer lowQuote;

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    public void setPartySize(String partySize) {
        this.partySize = partySize;
    }

    public String getPartySize() {
        return partySize;
    }

    public void setExactWaitTime(Integer exactWaitTime) {
        this.exactWaitTime = exactWaitTime;
    }

    public Integer getExactWaitTime() {
        return exactWaitTime;
    }

    public void setHighQuote(Integer highQuote) {
        this.highQuote = highQuote;
    }

    public Integer getHighQuote() {
        return highQuote;
    }

    public void setLowQuote(Integer lowQuote) {
        this.lowQuote = lowQuote;
    }

    public Integer getLowQuote() {
        return lowQuote;
    }
}
