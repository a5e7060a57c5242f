/*
 * Names the reservation to cancel by two strings, confirmation number and e-mail; setters store
 * them unchecked and unset fields read back as null.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import java.io.Serializable;

/**
 * Request cancelling a reservation, named by confirmation number and guest e-mail.
 */
public class ReservationCancelModel implements Serializable {

    private String confirmationNumber;
    /**
     * Stored as given, with no format check.
     */
    private String email;

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
