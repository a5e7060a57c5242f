/*
 * Mutable request body with four string fields, each set and read through a plain setter and
 * getter. Every field stays null until its setter runs, and nothing here checks that any is
 * filled.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Request that removes a gift card from a profile.
 */
public class RemoveGiftCardModel implements Serializable {

    private String userId;
    /**
     * Free text; no value is checked or limited here.
     */
    private String action;
    /**
     * giftCardId and giftCardNumber are independent: setting one neither fills nor checks the
     * other.
     */
    private String giftCardId;
    /** Last digits only. */
    private String giftCardNumber;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setGiftCardId(String giftCardId) {
        this.giftCardId = giftCardId;
    }

    public String getGiftCardId() {
        return giftCardId;
    }

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }

    public String getGiftCardNumber() {
        return giftCardNumber;
    }
}
