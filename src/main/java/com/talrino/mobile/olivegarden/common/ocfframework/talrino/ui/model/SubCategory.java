/*
 * A node in the menu tree: menucategories holds child SubCategory nodes, so categories nest to any
 * depth and code walking them must recurse. It also implements Realm's RealmModel alongside
 * Serializable.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import io.realm.RealmModel;
import java.io.Serializable;
import java.util.List;

/**
 * A menu category: its items (menu) and nested categories (menucategories).
 */
public class SubCategory implements Serializable, RealmModel {

    private String id;
    private String name;
    private String categoryName;
    /**
     * Items and child categories are separate lists, and either may be null.
     */
    private List<MenuItem> menu;
    private List<SubCategory> menucategories;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Only name is settable; categoryName stays as loaded.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<MenuItem> getMenu() {
        return menu;
    }

    public List<SubCategory> getMenucategories() {
        return menucategories;
    }
}
