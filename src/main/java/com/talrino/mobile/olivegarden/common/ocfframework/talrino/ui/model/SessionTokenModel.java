package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Session of the card-account service: token, correlation id and customer id.
 */
public class SessionTokenModel implements Serializable {

    private String sessionToken;
    private String correlationID;
    private String customerID;

    public String getSessionToken() {
        return sessionToken;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public String getCustomerID() {
        return customerID;
    }
}
