package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Postal address of a guest in an e-mail club sign-up. Callers fill either zip or zipCode,
 * depending on the screen, and both keys are sent as set.
 */
public class AddressUser implements Serializable {
    private String addressLine1;
    private String city;
    private String state;
    private String zip;
    private String zipCode;

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
