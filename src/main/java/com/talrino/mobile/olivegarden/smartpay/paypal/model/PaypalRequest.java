/*
 * Holds the eight text fields of a PayPal authorisation request for an order: payer id, device
 * data, channel, nonce, transaction type, payment method, concept code and order id. Each has a
 * plain setter and getter with no checks, so unset fields stay null.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal.model;

import java.io.Serializable;

/**
 * Authorisation request of a PayPal payment for an order.
 */
public class PaypalRequest implements Serializable {

    private String payerId;
    /**
     * PayPalService keeps a device data string of its own; nothing copies it here, so the caller
     * has to set it.
     */
    private String deviceData;
    private String channel;
    /**
     * The nonce is not validated; whatever is set, null included, is passed on as is.
     */
    private String nonce;
    private String transactionType;
    private String paymentMethod;
    private String conceptCode;
    private String orderId;

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public String getPayerId() {
        return payerId;
    }

    public void setDeviceData(String deviceData) {
        this.deviceData = deviceData;
    }

    public String getDeviceData() {
        return deviceData;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setConceptCode(String conceptCode) {
        this.conceptCode = conceptCode;
    }

    public String getConceptCode() {
        return conceptCode;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
