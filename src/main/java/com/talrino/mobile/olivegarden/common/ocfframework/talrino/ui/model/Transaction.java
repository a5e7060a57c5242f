/*
 * Carries one card operation as plain serializable fields: an action label, card details given as
 * a token (there is no card-number field), expiry, a default flag and a billing address. Each
 * setter stores its argument unchecked and each getter returns it, so the object holds exactly
 * what the caller set.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Card added to or edited in a profile.
 */
public class Transaction implements Serializable {

    private String action;
    private String cardType;
    private String nameOnCard;
    private String acceptClientType;
    private String cardToken;
    /**
     * Month and year are strings, so a leading zero such as "07" is kept and no range is checked.
     */
    private String expirationMonth;
    private String expirationYear;
    /**
     * Starts false; its accessors are named setDefault and isDefault rather than after the field.
     */
    private boolean isDefault;
    /**
     * Held as text rather than a boolean, so null means it was never set.
     */
    private String accepted;
    private BillingAddress billingAddress;

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardType() {
        return cardType;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setAcceptClientType(String acceptClientType) {
        this.acceptClientType = acceptClientType;
    }

    public String getAcceptClientType() {
        return acceptClientType;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public String getCardToken() {
        return cardToken;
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

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setAccepted(String accepted) {
        this.accepted = accepted;
    }

    public String getAccepted() {
        return accepted;
    }

    /**
     * Holds the given address object itself, so changing that object after this call also changes
     * this transaction.
     */
    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }
}
