package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Asks for the details of an order placed with this e-mail address.
 */
public class OrderDetailsEmail implements Serializable {
    private String emailId;

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
