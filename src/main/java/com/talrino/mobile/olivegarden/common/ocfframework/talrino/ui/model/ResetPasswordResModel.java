package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Reply of a password reset: isReset "true" and the account's login.
 */
public class ResetPasswordResModel implements Serializable {

    private String isReset;
    private String login;

    public String getIsReset() {
        return isReset;
    }

    public String getLogin() {
        return login;
    }
}
