/*
 * Pairs a user id with one user-info object that holds contact and social-account fields. Both are
 * set and read through plain accessors, and the info object is stored as given, not copied.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Request linking a social account to a profile.
 */
public class UserProfile implements Serializable {

    private String userId;
    private UserInfo userInfo;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
