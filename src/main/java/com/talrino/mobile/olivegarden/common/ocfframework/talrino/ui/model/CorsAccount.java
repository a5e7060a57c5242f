package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Account part of a tokeniser request: the card and its billing address.
 */
public class CorsAccount implements Serializable {
    private Card card;
    private BillingAddress billingAddress;

    public void setCard(Card card) {
        this.card = card;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }
}
