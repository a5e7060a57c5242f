/*
 * Pairs an e-mail id with a list of Google Pay payment entries. Both are set through setters
 * before the request is sent and are null until then.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Mobile-pay bill payment with Google Pay.
 */
public class SubmitMobilePayGooglePayModel implements Serializable {

    private String emailId;
    private List<MobilePayGooglePayPaymentDetails> paymentDetails;

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getEmailId() {
        return emailId;
    }

    /**
     * Stores the given list itself, so later changes to that list show up in this request.
     */
    public void setPaymentDetails(List<MobilePayGooglePayPaymentDetails> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public List<MobilePayGooglePayPaymentDetails> getPaymentDetails() {
        return paymentDetails;
    }
}
