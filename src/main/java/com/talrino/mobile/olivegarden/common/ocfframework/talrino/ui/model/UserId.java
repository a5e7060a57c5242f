/*
 * Wraps a single user id. The no-argument constructor leaves it null for later setting, while the
 * one-argument constructor sets it at creation.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Body naming a user by id.
 */
public class UserId implements Serializable {

    private String userId;

    public UserId() {
    }

    public UserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
