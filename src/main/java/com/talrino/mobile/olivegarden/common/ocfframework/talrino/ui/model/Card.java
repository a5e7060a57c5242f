/*
 * Holds the raw card fields as write-only state: every member is a setter, so the object is filled
 * field by field and then nested in a CorsAccount through setCard. Every value is a string,
 * including expiry and security code, so nothing here checks a format or a range.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Raw card data sent once to the card tokeniser, which answers with a payment token.
 */
public class Card implements Serializable {
    private String accountType;
    private String cardNumber;
    private String cardType;
    private String expMonth;
    private String expYear;
    private String nameOnCard;
    /**
     * The security code is a plain field, not transient, so Java serialisation of this object
     * includes it.
     */
    private String securityCode;

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
