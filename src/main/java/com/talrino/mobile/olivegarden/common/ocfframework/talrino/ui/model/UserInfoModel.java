/*
 * Holds a profile's user data: e-mail, name, birth date, lists of phones, preferred restaurants,
 * gift cards, saved cards, favourites and subscriptions, plus a security object, two
 * default-selection values and a limit flag. Most fields have a getter and setter.
 * preferredRestaurant, defaultCreditCardPaymentToken, GCLimitExceeded and subscriptions have
 * getters only, so no method here sets them and they keep their defaults unless assigned some
 * other way.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user info of a profile.
 */
public class UserInfoModel implements Serializable {

    private String email;
    private NameModel name;
    /**
     * Birth date is a string; no format is parsed or checked.
     */
    private String dateOfBirth;
    private List<PhoneModel> phones;
    /**
     * The default phone is named by an id string rather than a reference, so nothing here checks
     * that it matches an entry in phones.
     */
    private String defaultPhoneId;
    private List<PreferredRestaurantModel> preferredRestaurant;
    private SecurityModel security;
    private List<GiftCardListModel> giftCards;
    private List<CreditCardSubmitModel> cardsList;
    /**
     * The default card is a payment-token string held apart from cardsList, and nothing here keeps
     * the two in step.
     */
    private String defaultCreditCardPaymentToken;
    /**
     * Starts false and, having no setter, is changed by no method here.
     */
    private boolean GCLimitExceeded;
    private List<UserInfoFavoriteMenu> favoriteMenus;
    private List<SubscriptionModel> subscriptions;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public NameModel getName() {
        return name;
    }

    public void setName(NameModel name) {
        this.name = name;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public List<PhoneModel> getPhones() {
        return phones;
    }

    public void setPhones(List<PhoneModel> phones) {
        this.phones = phones;
    }

    public String getDefaultPhoneId() {
        return defaultPhoneId;
    }

    public void setDefaultPhoneId(String defaultPhoneId) {
        this.defaultPhoneId = defaultPhoneId;
    }

    public List<PreferredRestaurantModel> getPreferredRestaurant() {
        return preferredRestaurant;
    }

    public SecurityModel getSecurity() {
        return security;
    }

    public void setSecurity(SecurityModel security) {
        this.security = security;
    }

    public List<GiftCardListModel> getGiftCards() {
        return giftCards;
    }

    public void setGiftCards(List<GiftCardListModel> giftCards) {
        this.giftCards = giftCards;
    }

    public List<CreditCardSubmitModel> getCardsList() {
        return cardsList;
    }

    public void setCardsList(List<CreditCardSubmitModel> cardsList) {
        this.cardsList = cardsList;
    }

    public String getDefaultCreditCardPaymentToken() {
        return defaultCreditCardPaymentToken;
    }

    public boolean isGCLimitExceeded() {
        return GCLimitExceeded;
    }

    public List<UserInfoFavoriteMenu> getFavoriteMenus() {
        return favoriteMenus;
    }

    public void setFavoriteMenus(List<UserInfoFavoriteMenu> favoriteMenus) {
        this.favoriteMenus = favoriteMenus;
    }

    public List<SubscriptionModel> getSubscriptions() {
        return subscriptions;
    }
}
