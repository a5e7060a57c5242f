/*
 * Holds one chosen option of a cart or order line as plain fields, each set one at a time.
 * selectedId has only a getter, so it keeps whatever value the object was created or read with.
 * description and displayName have only setters.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * An option chosen on a cart or order line. Orders read it back as selectedId, or as
 * parentSkuHierarchy with catalogRefId and configurablePropertyId.
 */
public class MenuOption implements Serializable {
    private String name;
    private String description;
    private String displayName;
    private String catalogRefId;
    private String configurablePropertyId;
    private String parentSkuHierarchy;
    /**
     * There is no setter for this field, so code that builds an option by hand cannot fill it.
     */
    private String selectedId;
    private String optionType;
    /**
     * The option's price as a float. It is 0 when unset, so a free option and an unpriced one look
     * the same.
     */
    private float price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public void setCatalogRefId(String catalogRefId) {
        this.catalogRefId = catalogRefId;
    }

    public String getConfigurablePropertyId() {
        return configurablePropertyId;
    }

    public void setConfigurablePropertyId(String configurablePropertyId) {
        this.configurablePropertyId = configurablePropertyId;
    }

    public String getParentSkuHierarchy() {
        return parentSkuHierarchy;
    }

    public void setParentSkuHierarchy(String parentSkuHierarchy) {
        this.parentSkuHierarchy = parentSkuHierarchy;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
