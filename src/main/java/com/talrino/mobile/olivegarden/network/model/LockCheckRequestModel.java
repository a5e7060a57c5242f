/*
 * Pairs a payment code with a concept code as two strings; setters store them unchecked and an
 * unset field reads back as null.
 */
package com.talrino.mobile.olivegarden.network.model;

import java.io.Serializable;

/**
 * Request asking whether a mobile-pay code is locked.
 */
public class LockCheckRequestModel implements Serializable {

    private String paymentCode;
    private String conceptCode;

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setConceptCode(String conceptCode) {
        this.conceptCode = conceptCode;
    }

    public String getConceptCode() {
        return conceptCode;
    }
}
