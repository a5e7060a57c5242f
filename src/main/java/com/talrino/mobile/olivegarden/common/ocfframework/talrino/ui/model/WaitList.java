/*
 * Holds one party's waitlist entry as plain serializable fields. Only the guest count and the
 * WaitlistQuote have setters; the other fields have no setter in this class.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A party's place on a restaurant's waitlist.
 */
public class WaitList implements Serializable {

    private String visitId;
    private String status;
    /**
     * This is an int, so it is 0 when never filled in. Nothing here tells an unknown place apart
     * from place zero.
     */
    private int placeInWaitingList;
    private int numberOfGuest;
    private String phoneNumber;
    /**
     * This stays null until setQuote is called, and getQuote returns the same instance as stored.
     */
    private WaitlistQuote quote;

    public String getVisitId() {
        return visitId;
    }

    public String getStatus() {
        return status;
    }

    public int getPlaceInWaitingList() {
        return placeInWaitingList;
    }

    public int getNumberOfGuest() {
        return numberOfGuest;
    }

    public void setNumberOfGuest(int numberOfGuest) {
        this.numberOfGuest = numberOfGuest;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public WaitlistQuote getQuote() {
        return quote;
    }

    public void setQuote(WaitlistQuote quote) {
        this.quote = quote;
    }
}
