/*
 * Mutable request with five string fields, each with a setter and getter. All start null, and the
 * class neither validates nor compares them.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Request setting a new password with the reset token of the e-mailed link.
 */
public class ResetPasswordReqModel implements Serializable {

    private String login;
    /**
     * Kept exactly as given; no format or expiry is checked here.
     */
    private String resetToken;
    private String uid;
    /**
     * password and confirmPassword are stored separately and never compared here, so any match
     * check has to run before the request is sent.
     */
    private String password;
    private String confirmPassword;

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public void setResetToken(String resetToken) {
        this.resetToken = resetToken;
    }

    public String getResetToken() {
        return resetToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }
}
