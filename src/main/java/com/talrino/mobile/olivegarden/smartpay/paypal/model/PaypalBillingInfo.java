/*
 * Holds the billing details of a PayPal account as ten text fields, namely name, email, phone, two
 * address lines, city, state, postal code and country code, each with a plain setter and getter
 * and null until set.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal.model;

import java.io.Serializable;

/**
 * Billing details of a PayPal account.
 */
public class PaypalBillingInfo implements Serializable {

    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * The address is split into parts here, while PayPalPayment keeps its billing address as one
     * string, so moving data between them means joining these parts.
     */
    private String line1;
    private String line2;
    private String city;
    private String state;
    private String postalCode;
    /**
     * Stored as given; nothing checks its length or letter case.
     */
    private String countryCode;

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

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getLine2() {
        return line2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
