/*
 * Holds the payment data returned by the wallet sheet as a tree of plain classes that mirror its
 * JSON. The top level carries the API version and email, and paymentMethodData carries the display
 * description, info (card network, last digits and billing address) and tokenizationData (gateway
 * token). Nothing in these classes assigns a field except setDescription and setToken, so every
 * other value is only read. Every nested type is Serializable as well, so the whole tree can be
 * serialized as one; a field whose type is not Serializable would make default serialization fail
 * with NotSerializableException.
 */
package com.talrino.mobile.olivegarden.smartpay.googlepay.model;

import java.io.Serializable;

/**
 * Payment data returned by the wallet sheet (its JSON form): the chosen card with its billing
 * address and the gateway token.
 */
public class GooglePayResponse implements Serializable {

    /**
     * PaymentsUtil's requests send apiVersion 2 and apiVersionMinor 0; these ints are 0 when the
     * data lacks them.
     */
    private int apiVersion;
    private int apiVersionMinor;
    /**
     * PaymentsUtil's payment request sets no emailRequired flag, so this can be null.
     */
    private String email;
    private PaymentMethodData paymentMethodData;

    public int getApiVersion() {
        return apiVersion;
    }

    public int getApiVersionMinor() {
        return apiVersionMinor;
    }

    public String getEmail() {
        return email;
    }

    public PaymentMethodData getPaymentMethodData() {
        return paymentMethodData;
    }

    /**
     * The payment method: type, display description, card info and tokenization data.
     */
    public static class PaymentMethodData implements Serializable {

        private String type;
        private String description;
        private Info info;
        private TokenizationData tokenizationData;

        public String getType() {
            return type;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Changes the display text in place, so any object holding this same PaymentMethodData
         * reference also sees the change, for example a TalrinoDigitalWallet given it through
         * setTranscationInfo.
         */
        public void setDescription(String description) {
            this.description = description;
        }

        public Info getInfo() {
            return info;
        }

        public TokenizationData getTokenizationData() {
            return tokenizationData;
        }
    }

    /**
     * Card network, last digits and billing address.
     */
    public static class Info implements Serializable {

        private String cardNetwork;
        private String cardDetails;
        private BillingAddress billingAddress;

        public String getCardNetwork() {
            return cardNetwork;
        }

        public String getCardDetails() {
            return cardDetails;
        }

        public BillingAddress getBillingAddress() {
            return billingAddress;
        }
    }

    /**
     * Billing address of the card.
     */
    public static class BillingAddress implements Serializable {

        /**
         * PaymentsUtil asks for a FULL billing address with phoneNumberRequired, so these fields,
         * phoneNumber included, hold that address. Any field absent from the data stays null.
         */
        private String name;
        private String address1;
        private String address2;
        private String address3;
        private String locality;
        private String administrativeArea;
        private String countryCode;
        private String postalCode;
        private String phoneNumber;

        public String getName() {
            return name;
        }

        public String getAddress1() {
            return address1;
        }

        public String getAddress2() {
            return address2;
        }

        public String getAddress3() {
            return address3;
        }

        public String getLocality() {
            return locality;
        }

        public String getAdministrativeArea() {
            return administrativeArea;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

    /**
     * Gateway token of the payment.
     */
    public static class TokenizationData implements Serializable {

        private String type;
        private String token;

        public String getType() {
            return type;
        }

        public String getToken() {
            return token;
        }

        /**
         * Replaces the gateway token in place; like setDescription, the change shows in every
         * object holding this instance.
         */
        public void setToken(String token) {
            this.token = token;
        }
    }
}
