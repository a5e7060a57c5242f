package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Body that carries one e-mail address under the key emailId.
 */
public class EmailId implements Serializable {
    private String emailId;

    public EmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
