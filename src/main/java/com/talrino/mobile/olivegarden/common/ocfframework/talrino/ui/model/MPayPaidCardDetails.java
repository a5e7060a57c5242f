/*
 * Records how a check was paid, so the confirmation screen can show it. Four boolean flags mark
 * the method, and the card, amount and contact details are set one field at a time. The setters do
 * not clear each other, so choosing a method means setting its flag and leaving the other three
 * false. Values stay as the caller sets them, and nothing here validates or derives them.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * What the guest paid a check with (one of credit card, gift card, PayPal or Google Pay),
 * kept to show on the confirmation screen.
 */
public class MPayPaidCardDetails implements Serializable {
    /**
     * All four method flags start false. A fresh object therefore names no payment method until
     * one is set.
     */
    private boolean creditCard;
    private boolean giftCard;
    private boolean paypal;
    private boolean googlePay;
    /**
     * Free text set by the caller, alongside the flags. No value is checked against them.
     */
    private String type;
    private String alias;
    /**
     * The amount paid with this method, as a float. It is 0 until set.
     */
    private float amount;
    /**
     * The balance left as the caller reports it, read back through getBalanceAmount. It is 0 until
     * set.
     */
    private float balanceAmount;
    private String paymentToken;
    private String nameOnCard;
    /**
     * Expiry month and year are kept as separate strings, and no format or range is checked here.
     */
    private String expMonth;
    private String expYear;
    private String zipCode;
    private String email;

    public boolean isCreditCard() {
        return creditCard;
    }

    public void setCreditCard(boolean creditCard) {
        this.creditCard = creditCard;
    }

    public boolean isGiftCard() {
        return giftCard;
    }

    public void setGiftCard(boolean giftCard) {
        this.giftCard = giftCard;
    }

    public boolean isPaypal() {
        return paypal;
    }

    public void setPaypal(boolean paypal) {
        this.paypal = paypal;
    }

    public boolean isGooglePay() {
        return googlePay;
    }

    public void setGooglePay(boolean googlePay) {
        this.googlePay = googlePay;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(float balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
