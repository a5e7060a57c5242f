/*
 * Wraps the booking reply's confirmation one level deep: read getConfirmation, then its number and
 * code. Only getters exist, so a missing confirmation reads as null and must be checked before
 * use.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import java.io.Serializable;

/**
 * Reply of a booking or change: the confirmation.
 */
public class ReservationResponseModel implements Serializable {

    private Confirmation confirmation;

    public Confirmation getConfirmation() {
        return confirmation;
    }

    /**
     * Confirmation of a reservation.
     */
    public static class Confirmation implements Serializable {

        private String confirmationNumber;
        private String confirmationCode;

        public String getConfirmationNumber() {
            return confirmationNumber;
        }

        public String getConfirmationCode() {
            return confirmationCode;
        }
    }
}
