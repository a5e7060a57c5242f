package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Reply of the card tokeniser: the payment token, or a message when the card was refused.
 */
public class CorpResponse implements Serializable {
    private String message;
    private String paymentToken;

    public String getMessage() {
        return message;
    }

    public String getPaymentToken() {
        return paymentToken;
    }
}
