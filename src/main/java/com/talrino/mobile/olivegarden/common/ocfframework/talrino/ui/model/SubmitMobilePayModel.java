/*
 * Same shape as the Google Pay request but with PaymentDetails entries, so one request can carry
 * several payments.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Mobile-pay bill payment with cards and gift cards.
 */
public class SubmitMobilePayModel implements Serializable {

    private String emailId;
    private List<PaymentDetails> paymentDetails;

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getEmailId() {
        return emailId;
    }

    /**
     * Keeps the caller's list reference; an empty or null list is stored as is, with no check
     * here.
     */
    public void setPaymentDetails(List<PaymentDetails> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public List<PaymentDetails> getPaymentDetails() {
        return paymentDetails;
    }
}
