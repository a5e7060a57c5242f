/*
 * Combines a user id, the profile's user-info object and a mobile-pay flag with sign-up fields:
 * e-mail, channel, subscription labels and two subscription groups. Every field has a plain getter
 * and setter, so one class serves several request shapes, and fields a request does not use stay
 * null or false.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A user's profile, and the body of profile updates and e-mail club sign-ups.
 */
public class UserProfileModel implements Serializable {

    private String userId;
    private UserInfoModel userInfo;
    /**
     * Starts false, so it reads as false until it is set.
     */
    private boolean allowMobilePay;
    /** Set on e-mail club sign-ups. */
    private String email;
    private String channel;
    /**
     * subscriptionFor and secondarySubscriptions are single strings, not lists; nothing here
     * parses any list they might encode.
     */
    private String subscriptionFor;
    private String secondarySubscriptions;
    /**
     * Separate Subscriptions objects for e-mail and text. Each object also has its own e-mail and
     * text flags, and nothing here keeps those flags consistent with the slot that holds the
     * object.
     */
    private Subscriptions emailSubscriptions;
    private Subscriptions textSubscriptions;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserInfoModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isAllowMobilePay() {
        return allowMobilePay;
    }

    public void setAllowMobilePay(boolean allowMobilePay) {
        this.allowMobilePay = allowMobilePay;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setSubscriptionFor(String subscriptionFor) {
        this.subscriptionFor = subscriptionFor;
    }

    public String getSubscriptionFor() {
        return subscriptionFor;
    }

    public void setSecondarySubscriptions(String secondarySubscriptions) {
        this.secondarySubscriptions = secondarySubscriptions;
    }

    public String getSecondarySubscriptions() {
        return secondarySubscriptions;
    }

    public void setEmailSubscriptions(Subscriptions emailSubscriptions) {
        this.emailSubscriptions = emailSubscriptions;
    }

    public Subscriptions getEmailSubscriptions() {
        return emailSubscriptions;
    }

    public void setTextSubscriptions(Subscriptions textSubscriptions) {
        this.textSubscriptions = textSubscriptions;
    }

    public Subscriptions getTextSubscriptions() {
        return textSubscriptions;
    }
}
