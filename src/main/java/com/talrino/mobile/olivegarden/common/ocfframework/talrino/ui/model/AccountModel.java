package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Payment account sent to the card tokeniser for a PayPal payment: its type and the PayPal payer.
 */
public class AccountModel implements Serializable {
    private String type;
    private PaypalModel paypal;

    public void setType(String type) {
        this.type = type;
    }

    public void setPaypal(PaypalModel paypal) {
        this.paypal = paypal;
    }
}
