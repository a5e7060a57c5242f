/*
 * Holds a list of reservations, each one a nested Reservation. Only getters exist and no
 * constructor sets the fields, so they hold whatever the creating code placed there, and null or 0
 * otherwise.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import java.io.Serializable;
import java.util.List;

/**
 * The reservations found for a guest's e-mail.
 */
public class ReservationProfileModel implements Serializable {

    /**
     * Starts null; getReservations returns this list itself, not a copy.
     */
    private List<Reservation> reservations;

    public List<Reservation> getReservations() {
        return reservations;
    }

    /**
     * A booked reservation.
     */
    public static class Reservation implements Serializable {

        private String confirmationNumber;
        private String confirmationCode;
        private String restaurantNumber;
        /** "MM-dd-yyyy". */
        private String dateReserved;
        /** "h:mm a". */
        private String timeReserved;
        /**
         * Guest count as an int, whereas ReservationAdapterListModel keeps it as a String.
         */
        private int numberOfGuests;
        private String specialInstructions;
        /**
         * The guest is a nested GuestInfoModel, returned by reference.
         */
        private GuestInfoModel guestInfo;

        public String getConfirmationNumber() {
            return confirmationNumber;
        }

        public String getConfirmationCode() {
            return confirmationCode;
        }

        public String getRestaurantNumber() {
            return restaurantNumber;
        }

        public String getDateReserved() {
            return dateReserved;
        }

        public String getTimeReserved() {
            return timeReserved;
        }

        public int getNumberOfGuests() {
            return numberOfGuests;
        }

        public String getSpecialInstructions() {
            return specialInstructions;
        }

        public GuestInfoModel getGuestInfo() {
            return guestInfo;
        }
    }
}
