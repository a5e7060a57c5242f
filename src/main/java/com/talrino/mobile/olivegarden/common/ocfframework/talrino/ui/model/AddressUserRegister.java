/*
 * Holds an account address's name and postal fields as plain strings, filled one by one through
 * setters; nothing is checked or trimmed, and any field never set stays null.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Postal address given when an account is created.
 */
public class AddressUserRegister implements Serializable {
    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    private String city;
    private String state;
    /**
     * Spelled zipcode here, unlike zip and postalCode in BillingAddress; because the class is
     * Serializable, renaming a field changes its serialised form.
     */
    private String zipcode;
    private String country;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
