/*
 * Holds an e-mail id and a list of payment-detail entries for one mobile-pay submission, each with
 * a getter and setter; nothing here checks or derives either value.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Mobile-pay bill payment with PayPal.
 */
public class SubmitMobilePayPaypalModel implements Serializable {

    private String emailId;
    private List<MobilePayPaypalPaymentDetails> paymentDetails;

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getEmailId() {
        return emailId;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in this
     * model.
     */
    public void setPaymentDetails(List<MobilePayPaypalPaymentDetails> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public List<MobilePayPaypalPaymentDetails> getPaymentDetails() {
        return paymentDetails;
    }
}
