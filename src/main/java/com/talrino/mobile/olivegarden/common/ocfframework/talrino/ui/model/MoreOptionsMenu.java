/*
 * Holds one selectable choice of an option group, and is mostly read-only once filled; only the
 * grey-out flag and the nested groups can be changed through methods. Its moreOptions list holds
 * OptionsMenuList groups, whose own options lists hold MoreOptionsMenu choices again. Choices and
 * groups therefore form a tree of any depth, and any code that walks it has to recurse through
 * both types.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * One choice inside an option group. A choice may open nested option groups (moreOptions).
 * selectedId is the value sent in an order line, in the form "id:..."; optionType "no"
 * marks a choice that removes an ingredient.
 */
public class MoreOptionsMenu implements Serializable {
    private String optionId;
    private String name;
    private String description;
    private String optionType;
    private String calories;
    /**
     * Kept as a primitive double, so it reads 0.0 when no price was set.
     */
    private double price;
    private String selectedId;
    private String mobileAppLargeImage;
    private String mobileAppSmallImage;
    private String skuThumbNailImageUrl;
    private String pluCode;
    /**
     * A primitive boolean, so it reads false unless a value was set.
     */
    private boolean mandatory;
    private boolean alcohol;
    /**
     * This is the one plain flag with a setter. OptionsMenuList.clone shares the choices of the
     * group, so greying out a choice reached through a clone also greys it out in the original
     * group.
     */
    private boolean greyOut;
    /**
     * The getter returns this list and the setter stores the given list as is, so changes made to
     * the list later are seen through this choice.
     */
    private List<OptionsMenuList> moreOptions;

    public String getOptionId() {
        return optionId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getOptionType() {
        return optionType;
    }

    public String getCalories() {
        return calories;
    }

    public double getPrice() {
        return price;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public String getMobileAppLargeImage() {
        return mobileAppLargeImage;
    }

    public String getMobileAppSmallImage() {
        return mobileAppSmallImage;
    }

    public String getSkuThumbNailImageUrl() {
        return skuThumbNailImageUrl;
    }

    public String getPluCode() {
        return pluCode;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isAlcohol() {
        return alcohol;
    }

    public boolean isGreyOut() {
        return greyOut;
    }

    public void setGreyOut(boolean greyOut) {
        this.greyOut = greyOut;
    }

    public List<OptionsMenuList> getMoreOptions() {
        return moreOptions;
    }

    public void setMoreOptions(List<OptionsMenuList> moreOptions) {
        this.moreOptions = moreOptions;
    }
}
