/*
 * Holds the reply of a PayPal authorisation: status, authorisation id, token and expiry on
 * success, or a nested error with fault code and description. Status, authorisation id and error
 * have only getters, while token and expiry can also be overwritten after the reply is read.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal.model;

import java.io.Serializable;

/**
 * Reply of a PayPal authorisation: authStatus "APPROVED" with the card token and expiry, or an
 * error with a fault description.
 */
public class PaypalResponse implements Serializable {

    /**
     * Nothing defaults it, so it is null when the reply lacks it; comparing as
     * "APPROVED".equals(getAuthStatus()) avoids a NullPointerException.
     */
    private String authStatus;
    private String fdAuthorizationId;
    private String paypalToken;
    private String expiryMonth;
    private String expiryYear;
    /**
     * Reading getErrorResponse().getFault().getFaultDescription() throws NullPointerException
     * unless both errorResponse and fault are checked for null first.
     */
    private ErrorResponse errorResponse;

    public String getAuthStatus() {
        return authStatus;
    }

    public String getFdAuthorizationId() {
        return fdAuthorizationId;
    }

    public String getPaypalToken() {
        return paypalToken;
    }

    public void setPaypalToken(String paypalToken) {
        this.paypalToken = paypalToken;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    /**
     * Error of a failed authorisation.
     */
    public static class ErrorResponse implements Serializable {

        private Fault fault;

        public Fault getFault() {
            return fault;
        }
    }

    /**
     * Fault details.
     */
    public static class Fault implements Serializable {

        private String faultCode;
        private String faultDescription;

        public String getFaultCode() {
            return faultCode;
        }

        public String getFaultDescription() {
            return faultDescription;
        }
    }
}
