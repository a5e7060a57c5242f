/*
 * Bundles a user's e-mail, concept code, locale and name with one favourite-menu entry, through
 * plain getters and setters. The entry is a single object, not a list, so each instance carries
 * one favourite.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * User info of a favourite-menu request.
 */
public class UserInfoForFavMenu implements Serializable {

    private String email;
    private String conceptCode;
    private String locale;
    private NameModel name;
    private UserInfoFavoriteMenu favoriteMenu;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setConceptCode(String conceptCode) {
        this.conceptCode = conceptCode;
    }

    public String getConceptCode() {
        return conceptCode;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    public void setName(NameModel name) {
        this.name = name;
    }

    public NameModel getName() {
        return name;
    }

    /**
     * Stores the given entry object itself, so later edits to it show up here.
     */
    public void setFavoriteMenu(UserInfoFavoriteMenu favoriteMenu) {
        this.favoriteMenu = favoriteMenu;
    }

    public UserInfoFavoriteMenu getFavoriteMenu() {
        return favoriteMenu;
    }
}
