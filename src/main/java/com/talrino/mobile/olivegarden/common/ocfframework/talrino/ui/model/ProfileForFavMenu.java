package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Request that adds or deletes a favourite menu item of a user.
 */
public class ProfileForFavMenu implements Serializable {

    private String userId;
    private UserInfoForFavMenu userInfo;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserInfo(UserInfoForFavMenu userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfoForFavMenu getUserInfo() {
        return userInfo;
    }
}
