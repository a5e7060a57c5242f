/*
 * Plain serializable holder: each of the four string fields is written and read only through its
 * own setter and getter, with no checks, so a field stays null until set.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal.model;

import java.io.Serializable;

/**
 * Braintree details of a PayPal payment: nonce, type, payer and correlation id.
 */
public class PaypalTransactionInfo implements Serializable {

    private String nonce;
    private String type;
    private String payerId;
    private String correlationId;

    /**
     * Each setter stores the reference as given and replaces any earlier value.
     */
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public String getPayerId() {
        return payerId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getCorrelationId() {
        return correlationId;
    }
}
