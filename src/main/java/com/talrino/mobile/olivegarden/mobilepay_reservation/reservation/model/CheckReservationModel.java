package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import java.io.Serializable;

/**
 * Reply of a reservation availability check: the free times near the asked one
 * ("yyyy-MM-dd'T'HH:mm:ss") and a code that holds the check for the booking.
 */
public class CheckReservationModel implements Serializable {

    private String confirmationCode;
    private String[] slots;

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public String[] getSlots() {
        return slots;
    }
}
