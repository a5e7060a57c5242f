/*
 * Holds a phone number, its type and its extension, like PhoneModel but without a phoneId.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Phone number sent with an order's or a new account's user info.
 */
public class PhoneNumberModel implements Serializable {

    private String phoneNumber;
    private String type;
    private String extension;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * A second spelling of setPhoneNumber with a lowercase n. Both write the same field, so the
     * value from the last call wins.
     */
    public void setPhonenumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
