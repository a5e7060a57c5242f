/*
 * Holds a PayPal payment of a to-go order as fifteen text fields: type, card token, alias,
 * authorisation id, payer name and contact, billing and shipping addresses, card expiry, and three
 * amounts. Each field has a plain setter and getter with no checks or conversions, so a field left
 * unset stays null. Because every field is a String, default serialization needs nothing further.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal.model;

import java.io.Serializable;

/**
 * PayPal payment of a to-go order, as authorised and tokenized.
 */
public class PayPalPayment implements Serializable {

    private String type;
    /**
     * Token and authorisation id are plain text; nothing here fills them from another object, so
     * the caller must set each one.
     */
    private String paymentCardToken;
    private String cardAlias;
    private String authorizationId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * Each address is one string here, unlike PaypalBillingInfo, which splits lines, city, state
     * and postal code; any joining is left to the caller.
     */
    private String billingAddress;
    private String shippingAddress;
    /**
     * Month and year are separate strings; neither range nor digit count is enforced.
     */
    private String expirationMonth;
    private String expirationYear;
    /**
     * amount, authAmount and tipAmount are independent strings; nothing checks that they are
     * numbers or that they agree with each other.
     */
    private String amount;
    private String authAmount;
    private String tipAmount;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setPaymentCardToken(String paymentCardToken) {
        this.paymentCardToken = paymentCardToken;
    }

    public String getPaymentCardToken() {
        return paymentCardToken;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    public String getAuthorizationId() {
        return authorizationId;
    }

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

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public String getAuthAmount() {
        return authAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getTipAmount() {
        return tipAmount;
    }
}
