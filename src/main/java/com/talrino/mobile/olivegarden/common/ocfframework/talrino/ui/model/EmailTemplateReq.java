package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Asks for the receipt of a paid check to be e-mailed.
 */
public class EmailTemplateReq implements Serializable {
    private String emailId;
    private String checkNumber;

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }
}
