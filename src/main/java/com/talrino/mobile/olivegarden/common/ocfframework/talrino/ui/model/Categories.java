/*
 * Read-only wrapper around the list of SubCategory entries; there is no setter.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * The menu categories of a restaurant.
 */
public class Categories implements Serializable {
    private List<SubCategory> categories;

    /**
     * Returns the stored list itself, not a copy, and null when it was never filled.
     */
    public List<SubCategory> getCategories() {
        return categories;
    }
}
