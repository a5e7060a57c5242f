/*
 * Describes the reservation to send as mutable fields: date, time, party size, special
 * instructions and a nested GuestInfoModel. Setters store values unchecked; numberOfGuest starts
 * at 0, and confirmationNumber and the other reference fields stay null unless set.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import java.io.Serializable;

/**
 * A reservation to book or change (confirmationNumber set when changing).
 */
public class ReservationPayloadModel implements Serializable {

    private String confirmationNumber;
    /**
     * Date and time are two separate strings here, unlike the single fullDateReserved of the
     * availability check.
     */
    private String dateReserved;
    private String timeReserved;
    private int numberOfGuest;
    private String specialInstructions;
    /**
     * Held by reference: the getter returns the same GuestInfoModel that was set, so later edits
     * to it show through this object.
     */
    private GuestInfoModel guestInfo;

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setDateReserved(String dateReserved) {
        this.dateReserved = dateReserved;
    }

    public String getDateReserved() {
        return dateReserved;
    }

    public void setTimeReserved(String timeReserved) {
        this.timeReserved = timeReserved;
    }

    public String getTimeReserved() {
        return timeReserved;
    }

    public void setNumberOfGuest(int numberOfGuest) {
        this.numberOfGuest = numberOfGuest;
    }

    public int getNumberOfGuest() {
        return numberOfGuest;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setGuestInfo(GuestInfoModel guestInfo) {
        this.guestInfo = guestInfo;
    }

    public GuestInfoModel getGuestInfo() {
        return guestInfo;
    }
}
