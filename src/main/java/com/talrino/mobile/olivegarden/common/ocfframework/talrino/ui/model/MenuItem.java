package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import io.realm.RealmModel;
import java.io.Serializable;
import java.util.List;

/**
 * A menu item as listed in a menu category. It is kept in the local database (RealmModel),
 * where the search queries the fields name, keywordsString, longDescriptionText and id; the
 * last two search fields are filled from keywords and longDescription before saving.
 */
public class MenuItem implements Serializable, RealmModel {
    private String id;
    private String name;
    private List<String> keywords;
    /** URL-encoded HTML text. */
    private String longDescription;
    /** The keywords joined with spaces, for the search. */
    private String keywordsString;
    /** longDescription as plain text, for the search. */
    private String longDescriptionText;
    private boolean greyOut;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setKeywordsString(String keywordsString) {
        this.keywordsString = keywordsString;
    }

    public void setLongDescriptionText(String longDescriptionText) {
        this.longDescriptionText = longDescriptionText;
    }

    public boolean isGreyOut() {
        return greyOut;
    }
}
