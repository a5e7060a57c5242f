/*
 * Write-only: every member is a setter, so the object is built and passed on. The amount, auth
 * amount and tip are set separately. Nothing here checks that they parse or how they relate, so a
 * caller must format each one to text before setting it.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Gift card part of a payment. Amounts are formatted decimal strings such as "12.50".
 */
public class GiftCardSubmitModel implements Serializable {
    private String amount;
    private String giftCardNumber;
    private String giftCardType;
    private String authAmount;
    private String tipAmount;
    /**
     * Together with customerLocalDate, the same fields appear on CreditCardSubmitModel, so a
     * payment that uses both can carry matching values.
     */
    private String correlationId;
    private String customerLocalDate;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }

    public void setGiftCardType(String giftCardType) {
        this.giftCardType = giftCardType;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public void setCustomerLocalDate(String customerLocalDate) {
        this.customerLocalDate = customerLocalDate;
    }
}
