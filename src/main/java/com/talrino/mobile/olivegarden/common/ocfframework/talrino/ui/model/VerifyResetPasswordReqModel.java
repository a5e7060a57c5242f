/*
 * Carries the two values of a reset-link check, fptoken and uid, as plain strings with getters and
 * setters. Neither is checked or parsed, so both are sent as the caller set them.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Request checking the token of a password-reset link.
 */
public class VerifyResetPasswordReqModel implements Serializable {

    private String fptoken;
    private String uid;

    public void setFptoken(String fptoken) {
        this.fptoken = fptoken;
    }

    public String getFptoken() {
        return fptoken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
