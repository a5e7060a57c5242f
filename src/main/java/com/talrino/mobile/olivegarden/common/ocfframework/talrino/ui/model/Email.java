package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Body that carries one e-mail address, e.g. for the reservation search.
 */
public class Email implements Serializable {
    private String email;

    public Email(String email) {
        this.email = email;
    }
}
