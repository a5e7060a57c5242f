package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Reply of the gift card balance look-up. persist is "true" when the guest asked to save the
 * card.
 */
public class GiftCardBalanceResModel implements Serializable {
    private boolean valid;
    private String giftCardNumber;
    private float balance;
    private String persist;

    public boolean isValid() {
        return valid;
    }

    public String getGiftCardNumber() {
        return giftCardNumber;
    }

    public float getBalance() {
        return balance;
    }

    public String getPersist() {
        return persist;
    }
}
