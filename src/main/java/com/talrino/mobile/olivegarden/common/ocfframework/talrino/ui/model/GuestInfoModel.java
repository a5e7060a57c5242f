/*
 * Collects a guest's e-mail club sign-up details through setters alone. The class has no getters,
 * so its values leave it only as a whole object, for instance when it is serialized.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Guest in an e-mail club sign-up.
 */
public class GuestInfoModel implements Serializable {
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private AddressUser address;
    /**
     * Date of birth is kept as free text, and no format is checked here.
     */
    private String dateOfBirth;
    /**
     * This is false until setTransactional(true) is called, because boolean fields start as false.
     */
    private boolean transactional;
    /**
     * This is null until a caller sets it, so a guest without an id is still a valid object.
     */
    private String guestId;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(AddressUser address) {
        this.address = address;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setTransactional(boolean transactional) {
        this.transactional = transactional;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }
}
