package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import io.realm.RealmModel;
import java.io.Serializable;
import java.util.List;

/**
 * The menu of a restaurant as sub-categories with their items. It is kept in the local
 * database (RealmModel) so the menu can be searched and shown without a new request.
 */
public class CategoryDetails implements Serializable, RealmModel {
    private List<SubCategory> subCategories;
    /** Set instead of the menu when the service could not answer. */
    private ErrorModel.Error error;

    public List<SubCategory> getSubCategories() {
        return subCategories;
    }

    public ErrorModel.Error getError() {
        return error;
    }
}
