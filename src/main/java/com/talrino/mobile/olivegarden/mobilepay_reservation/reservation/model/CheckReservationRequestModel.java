/*
 * Holds the fields of an availability check as plain mutable state: each setter stores its
 * argument unchecked and each getter returns it, so the format of the strings is left to whoever
 * fills the object.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import java.io.Serializable;

/**
 * Reservation availability check: party size, the asked date and time
 * ("yyyy-MM-dd'T'HH:mm:ss") and the window of times ("HH:mm:ss") to look in.
 */
public class CheckReservationRequestModel implements Serializable {

    private String fullDateReserved;
    /**
     * Stays 0 until set, because an int field cannot be absent the way the String fields can.
     */
    private int numberOfGuest;
    /**
     * Start and end of the window are kept as given; nothing here checks that start comes before
     * end.
     */
    private String startTime;
    private String endTime;

    public void setFullDateReserved(String fullDateReserved) {
        this.fullDateReserved = fullDateReserved;
    }

    public String getFullDateReserved() {
        return fullDateReserved;
    }

    public void setNumberOfGuest(int numberOfGuest) {
        this.numberOfGuest = numberOfGuest;
    }

    public int getNumberOfGuest() {
        return numberOfGuest;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
