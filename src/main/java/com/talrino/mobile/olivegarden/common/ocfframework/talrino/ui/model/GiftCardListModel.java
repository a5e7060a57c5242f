package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A gift card of a profile, or one kept for this session only. Also the request that adds a
 * gift card to a profile.
 */
public class GiftCardListModel implements Serializable {
    /** Id of the card in the profile, used to remove it. */
    private String giftCardInfoId;
    private String giftCardNumber;
    private String giftCardName;
    private float giftCardBalance;
    private String country;
    private String userId;

    public String getGiftCardInfoId() {
        return giftCardInfoId;
    }

    public String getGiftCardNumber() {
        return giftCardNumber;
    }

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }

    public String getGiftCardName() {
        return giftCardName;
    }

    public void setGiftCardName(String giftCardName) {
        this.giftCardName = giftCardName;
    }

    public float getGiftCardBalance() {
        return giftCardBalance;
    }

    public void setGiftCardBalance(float giftCardBalance) {
        this.giftCardBalance = giftCardBalance;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
