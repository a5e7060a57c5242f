/*
 * Write-only request of two strings. Nothing here checks the card number's length or digits.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Gift card balance look-up request.
 */
public class GiftCardBalanceReqModel implements Serializable {
    private String giftCardNumber;
    private String origin;

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
