package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Reply of the card tokenizer: the issued token, and the card (or PayPal account) it stands for.
 */
public class PayeezyResponseModel implements Serializable {

    private ReferenceToken token;
    private Credit credit;
    private Paypal paypal;

    public ReferenceToken getToken() {
        return token;
    }

    public Credit getCredit() {
        return credit;
    }

    public Paypal getPaypal() {
        return paypal;
    }

    /**
     * Tokenized card: its brand, token and expiry.
     */
    public static class Credit implements Serializable {

        private String cardType;
        private ReferenceToken token;
        private ExpiryDate expiryDate;

        public String getCardType() {
            return cardType;
        }

        public ReferenceToken getToken() {
            return token;
        }

        public ExpiryDate getExpiryDate() {
            return expiryDate;
        }
    }

    /**
     * Card expiry, month and year as sent by the tokenizer (e.g. "04", "27").
     */
    public static class ExpiryDate implements Serializable {

        private String month;
        private String year;

        public String getMonth() {
            return month;
        }

        public String getYear() {
            return year;
        }
    }

    /**
     * PayPal account tokenized as a card.
     */
    public static class Paypal implements Serializable {

        private Credit credit;

        public Credit getCredit() {
            return credit;
        }
    }
}
