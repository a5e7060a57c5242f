/*
 * Collects what a new account needs: e-mail, password, name and phone objects, an address object
 * plus a separate zipcode, birth date, preferred restaurant id, channel, sign-up source and three
 * social-account strings. Every field has a plain getter and setter with no check, so values are
 * sent exactly as the caller set them.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * User info of a new account.
 */
public class UserInfoRegister implements Serializable {

    private String email;
    /**
     * Password is a plain string held as given. Like every non-transient field, it is included
     * when the object is serialized, and nothing here hashes or clears it.
     */
    private String password;
    private NameUserModel name;
    private PhoneNumberModel phone;
    private AddressUserRegister address;
    /**
     * zipcode sits beside the address object, so the two can hold different values; nothing here
     * reconciles them.
     */
    private String zipcode;
    /**
     * Birth date as text, under an all-lower-case name; no format is checked.
     */
    private String dateofbirth;
    private String preferredRestaurantId;
    private String channel;
    private String signupSource;
    /**
     * socialId, socialProvider and socialMediaType are independent strings, each null unless set.
     */
    private String socialId;
    private String socialProvider;
    private String socialMediaType;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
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

    public void setAddress(AddressUserRegister address) {
        this.address = address;
    }

    public AddressUserRegister getAddress() {
        return address;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setDateofbirth(String dateofbirth) {
        this.dateofbirth = dateofbirth;
    }

    public String getDateofbirth() {
        return dateofbirth;
    }

    public void setPreferredRestaurantId(String preferredRestaurantId) {
        this.preferredRestaurantId = preferredRestaurantId;
    }

    public String getPreferredRestaurantId() {
        return preferredRestaurantId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setSignupSource(String signupSource) {
        this.signupSource = signupSource;
    }

    public String getSignupSource() {
        return signupSource;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialProvider(String socialProvider) {
        this.socialProvider = socialProvider;
    }

    public String getSocialProvider() {
        return socialProvider;
    }

    public void setSocialMediaType(String socialMediaType) {
        this.socialMediaType = socialMediaType;
    }

    public String getSocialMediaType() {
        return socialMediaType;
    }
}
