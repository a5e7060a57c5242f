/*
 * Describes one favourite item through six strings: its own id, a menu item id, a list id, a
 * display name, a site id and an action, each with a getter and setter. The action is plain text
 * with no check; the class only stores it and removes nothing itself.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A favourite menu item of a profile; action "delete" removes it.
 */
public class UserInfoFavoriteMenu implements Serializable {

    /**
     * id and menuId are separate fields, so the entry's own id need not equal the menu item id.
     */
    private String id;
    private String menuId;
    private String giftListId;
    private String displayName;
    private String siteId;
    private String action;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getGiftListId() {
        return giftListId;
    }

    public void setGiftListId(String giftListId) {
        this.giftListId = giftListId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
