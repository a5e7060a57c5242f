package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Account returned when an account is created.
 */
public class Profile implements Serializable {

    private String userId;
    private String email;
    private Userinfo userinfo;

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public Userinfo getUserinfo() {
        return userinfo;
    }

    /**
     * Part of the new account's user info that the app reads.
     */
    public static class Userinfo implements Serializable {

        private String preferredRestaurant;

        public String getPreferredRestaurant() {
            return preferredRestaurant;
        }
    }
}
