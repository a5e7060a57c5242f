/*
 * Holds one payment for an order or a mobile-pay bill, with a setter and a getter for every field.
 * Amounts, authorization values, status and flags such as makePayment and validateBillingAddress
 * are all strings, so formatting and any parsing to numbers are left to the caller. The method is
 * given by which of five payment objects is set: credit card, vaulted card, gift card, PayPal
 * payment or digital wallet. Nothing in the class ties these together, so setting one does not
 * clear another.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * One payment of an order or mobile-pay bill: how much, with which method (card, vaulted card,
 * gift card, PayPal or wallet) and the tip.
 */
public class PaymentDetails implements Serializable {

    /**
     * The amount is text; tipAmount is kept apart from it and is not added to it here.
     */
    private String amount;
    /**
     * authAmount and authTransID are stored apart from amount, so the two amounts can hold
     * different values.
     */
    private String authAmount;
    private String authTransID;
    private String tipAmount;
    /**
     * Kept as text rather than a boolean, so whatever value the caller writes is sent as is.
     */
    private String makePayment;
    private String acceptClientType;
    private String validateBillingAddress;
    private String status;
    private String transType;
    private String userId;
    /**
     * cardOnFile and defaultCard are primitive booleans and read false unless set.
     */
    private boolean cardOnFile;
    private boolean defaultCard;
    private CreditCardSubmitModel creditCard;
    /**
     * Same type as creditCard. Which of the two fields holds the card is what tells a vaulted card
     * from a newly entered one.
     */
    private CreditCardSubmitModel vaultedCard;
    private GiftCardSubmitModel giftCard;
    /**
     * The PayPal payment type comes from the smartpay PayPal model package and is named by its
     * full package name in the field and its accessors.
     */
    private com.talrino.mobile.olivegarden.smartpay.paypal.model.PayPalPayment payPalPayment;
    /**
     * The wallet type comes from the smartpay Google Pay submit-order package and is also named by
     * its full package name.
     */
    private com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWallet talrinoDigitalWallet;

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

    public void setAuthTransID(String authTransID) {
        this.authTransID = authTransID;
    }

    public String getAuthTransID() {
        return authTransID;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public void setMakePayment(String makePayment) {
        this.makePayment = makePayment;
    }

    public String getMakePayment() {
        return makePayment;
    }

    public void setAcceptClientType(String acceptClientType) {
        this.acceptClientType = acceptClientType;
    }

    public String getAcceptClientType() {
        return acceptClientType;
    }

    public void setValidateBillingAddress(String validateBillingAddress) {
        this.validateBillingAddress = validateBillingAddress;
    }

    public String getValidateBillingAddress() {
        return validateBillingAddress;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getTransType() {
        return transType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Writes only this flag; nothing else in the payment changes with it.
     */
    public void setCardOnFile(boolean cardOnFile) {
        this.cardOnFile = cardOnFile;
    }

    public boolean isCardOnFile() {
        return cardOnFile;
    }

    public void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }

    public boolean isDefaultCard() {
        return defaultCard;
    }

    public void setCreditCard(CreditCardSubmitModel creditCard) {
        this.creditCard = creditCard;
    }

    public CreditCardSubmitModel getCreditCard() {
        return creditCard;
    }

    public void setVaultedCard(CreditCardSubmitModel vaultedCard) {
        this.vaultedCard = vaultedCard;
    }

    public CreditCardSubmitModel getVaultedCard() {
        return vaultedCard;
    }

    public void setGiftCard(GiftCardSubmitModel giftCard) {
        this.giftCard = giftCard;
    }

    public GiftCardSubmitModel getGiftCard() {
        return giftCard;
    }

    public void setPayPalPayment(com.talrino.mobile.olivegarden.smartpay.paypal.model.PayPalPayment payPalPayment) {
        this.payPalPayment = payPalPayment;
    }

    public com.talrino.mobile.olivegarden.smartpay.paypal.model.PayPalPayment getPayPalPayment() {
        return payPalPayment;
    }

    public void setTalrinoDigitalWallet(com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWallet talrinoDigitalWallet) {
        this.talrinoDigitalWallet = talrinoDigitalWallet;
    }

    public com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWallet getTalrinoDigitalWallet() {
        return talrinoDigitalWallet;
    }
}
