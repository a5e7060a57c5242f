/*
 * Carries a card's billing address both ways: the setters fill a request and the getters read a
 * saved card, and paired fields are not linked. Setting addressLine1 leaves address1 unchanged,
 * and setting postalCode leaves zip unchanged, so a caller must fill or read the same variant the
 * other side uses. Every field starts null, and savedAddress is a Boolean, so it stays null, not
 * false, until set.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Billing address of a card. Requests fill postalCode (and, for the tokeniser, zip and
 * addressLine1/2); saved cards come back with zip, address1 and address2.
 */
public class BillingAddress implements Serializable {
    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    /**
     * Only settable, with no getter, so code reading line one of an address must use address1.
     */
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String country;
    private String zip;
    private String postalCode;
    private Boolean savedAddress;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Like firstName and lastName, this value has a setter but no getter.
     */
    public void setSavedAddress(Boolean savedAddress) {
        this.savedAddress = savedAddress;
    }
}
