/*
 * Top of the tokeniser request: a token type string plus a CorsAccount that nests the Card and the
 * BillingAddress, all set through setters.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Request sent to the card tokeniser.
 */
public class CorsModel implements Serializable {
    private String paymentTokenType;
    private CorsAccount account;

    public void setPaymentTokenType(String paymentTokenType) {
        this.paymentTokenType = paymentTokenType;
    }

    public void setAccount(CorsAccount account) {
        this.account = account;
    }
}
