package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Details of every menu category of a restaurant, in the order of Categories.
 */
public class CategoryDetailsList implements Serializable {
    private List<CategoryDetails> categoriesDetailsList;

    public List<CategoryDetails> getCategoriesDetailsList() {
        return categoriesDetailsList;
    }
}
