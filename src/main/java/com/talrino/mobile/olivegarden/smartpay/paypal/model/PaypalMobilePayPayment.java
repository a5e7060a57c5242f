/*
 * Holds a PayPal payment of a mobile-pay bill: text values for amounts, authorisation transaction
 * id, currency, status, transaction type, correlation id and local date, plus a PaypalBillingInfo
 * and a PaypalTransactionInfo. Its fields follow the wallet payment classes, with authTransID
 * added, no sdkVersion, and PayPal's own billing and transaction types in place of the Google Pay
 * ones. The setters keep the given objects, not copies.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal.model;

import java.io.Serializable;

/**
 * PayPal payment of a mobile-pay bill.
 */
public class PaypalMobilePayPayment implements Serializable {

    /**
     * Amounts stay as text; nothing here parses, checks or rounds them.
     */
    private String amount;
    private String authAmount;
    private String tipAmountCheckLevel;
    private String authTransID;
    private String currencyCode;
    private String status;
    private String transType;
    private String correlationId;
    private String customerLocalDate;
    /**
     * Default serialization of this class needs both billingInfo and transcationInfo to hold
     * Serializable objects or null; otherwise it fails with NotSerializableException.
     */
    private PaypalBillingInfo billingInfo;
    private PaypalTransactionInfo transcationInfo;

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

    public void setTipAmountCheckLevel(String tipAmountCheckLevel) {
        this.tipAmountCheckLevel = tipAmountCheckLevel;
    }

    public String getTipAmountCheckLevel() {
        return tipAmountCheckLevel;
    }

    public void setAuthTransID(String authTransID) {
        this.authTransID = authTransID;
    }

    public String getAuthTransID() {
        return authTransID;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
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

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCustomerLocalDate(String customerLocalDate) {
        this.customerLocalDate = customerLocalDate;
    }

    public String getCustomerLocalDate() {
        return customerLocalDate;
    }

    public void setBillingInfo(PaypalBillingInfo billingInfo) {
        this.billingInfo = billingInfo;
    }

    public PaypalBillingInfo getBillingInfo() {
        return billingInfo;
    }

    public void setTranscationInfo(PaypalTransactionInfo transcationInfo) {
        this.transcationInfo = transcationInfo;
    }

    public PaypalTransactionInfo getTranscationInfo() {
        return transcationInfo;
    }
}
