package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * PayPal account sent to the card tokenizer: the payer id and the Braintree nonce.
 */
public class PaypalModel implements Serializable {

    private String payerId;
    private String nonce;

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public String getPayerId() {
        return payerId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
