/*
 * Gathers one card update as strings: session and identity ids, expiry, security code, a billing
 * address split into lines, card type, two yes/no choices, the name on the card and a payment
 * token. Each accessor pair only stores or returns its field. Nothing is validated, trimmed or
 * derived, so callers must supply each value in the form the request needs.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Card update sent to the card-account service.
 */
public class UpdateCard implements Serializable {

    private String sessionToken;
    private String customerID;
    private String agentID;
    /**
     * Expiry month and year are text. No range or length is checked, and a value such as "07"
     * keeps its leading zero.
     */
    private String expMonth;
    private String expYear;
    /**
     * Security code is held as given and, like every non-transient field, is included when the
     * object is serialized.
     */
    private String securityCode;
    /**
     * The billing address is spread over six string fields here rather than a nested object, so
     * each part is set on its own.
     */
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String country;
    private String zip;
    private String creditCardType;
    /**
     * saveToProfile and makeDefault are strings, not booleans, so the caller decides how they are
     * spelled, and null stays distinct from any explicit choice.
     */
    private String saveToProfile;
    private String makeDefault;
    private String nameOnCard;
    /**
     * The card is identified by this token; the class has no field for a card number.
     */
    private String paymentToken;

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getAgentID() {
        return agentID;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getAddressLine2() {
        return addressLine2;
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

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getZip() {
        return zip;
    }

    public void setCreditCardType(String creditCardType) {
        this.creditCardType = creditCardType;
    }

    public String getCreditCardType() {
        return creditCardType;
    }

    public void setSaveToProfile(String saveToProfile) {
        this.saveToProfile = saveToProfile;
    }

    public String getSaveToProfile() {
        return saveToProfile;
    }

    public void setMakeDefault(String makeDefault) {
        this.makeDefault = makeDefault;
    }

    public String getMakeDefault() {
        return makeDefault;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getPaymentToken() {
        return paymentToken;
    }
}
