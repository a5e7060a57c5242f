/*
 * Collects the sign-up request: the registration details as a UserInfoRegister plus three strings
 * for e-mail opt-in, notification id and site id. Setters store values unchecked; the opt-in is a
 * String, not a boolean, so its accepted values are set by whoever fills it.
 */
package com.talrino.mobile.olivegarden.network.model;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoRegister;
import java.io.Serializable;

/**
 * Request creating an account.
 */
public class CreateAccount implements Serializable {

    /**
     * Held by reference; the getter returns the same object that was set.
     */
    private UserInfoRegister userInfo;
    private String primaryEmailOptin;
    private String notificationId;
    private String siteId;

    public void setUserInfo(UserInfoRegister userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfoRegister getUserInfo() {
        return userInfo;
    }

    public void setPrimaryEmailOptin(String primaryEmailOptin) {
        this.primaryEmailOptin = primaryEmailOptin;
    }

    public String getPrimaryEmailOptin() {
        return primaryEmailOptin;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteId() {
        return siteId;
    }
}
