/*
 * Holds contact details, as an e-mail string plus name and phone objects, alongside three
 * social-account strings, all with plain accessors. The two groups are independent: nothing
 * requires either to be set or clears the other, so an instance may carry either, both or neither.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Who an order is for (name, e-mail, phone), or the social account being linked.
 */
public class UserInfo implements Serializable {

    private String email;
    private NameUserModel name;
    private PhoneNumberModel phone;
    /**
     * Social e-mail is kept separate from email, so the two may differ.
     */
    private String socialEmail;
    private String socialUID;
    private String socialMediaType;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setName(NameUserModel name) {
        this.name = name;
    }

    public NameUserModel getName() {
        return name;
    }

    public void setPhone(PhoneNumberModel phone) {
        this.phone = phone;
    }

    public PhoneNumberModel getPhone() {
        return phone;
    }

    public void setSocialEmail(String socialEmail) {
        this.socialEmail = socialEmail;
    }

    public String getSocialEmail() {
        return socialEmail;
    }

    public void setSocialUID(String socialUID) {
        this.socialUID = socialUID;
    }

    public String getSocialUID() {
        return socialUID;
    }

    public void setSocialMediaType(String socialMediaType) {
        this.socialMediaType = socialMediaType;
    }

    public String getSocialMediaType() {
        return socialMediaType;
    }
}
