package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Owner of a saved card in a card add or update request.
 */
public class CardUserInfo implements Serializable {
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
