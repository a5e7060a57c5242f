/*
 * Carries the guest's name and contact details as four strings; setters store values unchecked,
 * and any field left unset reads back as null.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import java.io.Serializable;

/**
 * The guest a reservation is for.
 */
public class GuestInfoModel implements Serializable {

    private String firstName;
    private String lastName;
    /**
     * No format check is made here: a value is stored exactly as passed, including an empty string
     * or null.
     */
    private String email;
    private String phone;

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

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
