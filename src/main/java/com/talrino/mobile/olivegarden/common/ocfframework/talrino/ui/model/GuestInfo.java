/*
 * Plain read-write holder of the guest on a waitlist entry. CreateWebHeadReq nests it through
 * setGuestInfo.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Guest on a waitlist entry: name, contact and party size.
 */
public class GuestInfo implements Serializable {
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Kept as text so formatting characters and leading zeros survive; no format check is made
     * here.
     */
    private String phone;
    /**
     * Party size as an int. It is 0 when never set, and nothing here rejects zero or negative
     * counts.
     */
    private int numberOfGuest;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getNumberOfGuest() {
        return numberOfGuest;
    }

    public void setNumberOfGuest(int numberOfGuest) {
        this.numberOfGuest = numberOfGuest;
    }
}
