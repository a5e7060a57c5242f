package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Details of one menu item as the menu service returns them: names, images, prices per sku,
 * portion (complex) options with their option groups, nutrition, indicators and the times it
 * takes to prepare. getPreparationTime, getMaxCookTime and getPrepAndCookTime take a sku: a
 * portion option with that sku answers with its own times, any other sku with the item's times.
 */
public class MenuDetails implements Serializable, Cloneable {
    private String id;
    private String name;
    private String description;
    private String calories;
    private List<Price> price;
    /** Sku currently chosen; callers set it to the chosen portion option. */
    private String catalogRefId;
    private String defaultSelectedSku;
    /** Portion options; each optionId is a sku of the price list. */
    private List<ComplexOptionsList> complexOptions;
    private boolean hasLunchPortion;
    private List<NutritionFact> nutritionFacts;
    private String mobileAppLargeImage;
    private String mobileAppSmallImage;
    private String imageURL;
    private String legalDisclaimer;
    private List<IndicatorModel> indicators;
    private boolean dineInOnly;
    private boolean greyOut;
    private String guestMsgWhenAlcoholNtAllowedInToGo;
    /** Days and hours when the item is sold; empty means always. */
    private List<AvailableDayTimePeriod> availableDayTimePeriodInfo;
    private boolean enableAppImageAnimation;
    private boolean cateringItem;
    private boolean complex;
    /** Minutes to prepare the item. */
    private long preparationTime;
    /** Longest cooking time of the item, in minutes. */
    private long maxCookTime;
    private String categoryType;
    /** Set instead of the item when the service could not answer. */
    private ErrorModel.Error error;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCalories() {
        return calories;
    }

    public List<Price> getPrice() {
        return price;
    }

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public void setCatalogRefId(String catalogRefId) {
        this.catalogRefId = catalogRefId;
    }

    public String getDefaultSelectedSku() {
        return defaultSelectedSku;
    }

    public void setDefaultSelectedSku(String defaultSelectedSku) {
        this.defaultSelectedSku = defaultSelectedSku;
    }

    public List<ComplexOptionsList> getComplexOptions() {
        return complexOptions;
    }

    public void setComplexOptions(List<ComplexOptionsList> complexOptions) {
        this.complexOptions = complexOptions;
    }

    public boolean isHasLunchPortion() {
        return hasLunchPortion;
    }

    public List<NutritionFact> getNutritionFacts() {
        return nutritionFacts;
    }

    public String getMobileAppLargeImage() {
        return mobileAppLargeImage;
    }

    public String getMobileAppSmallImage() {
        return mobileAppSmallImage;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getLegalDisclaimer() {
        return legalDisclaimer;
    }

    public List<IndicatorModel> getIndicators() {
        return indicators;
    }

    public boolean isDineInOnly() {
        return dineInOnly;
    }

    public boolean isGreyOut() {
        return greyOut;
    }

    public String getGuestMsgWhenAlcoholNtAllowedInToGo() {
        return guestMsgWhenAlcoholNtAllowedInToGo;
    }

    public List<AvailableDayTimePeriod> getAvailableDayTimePeriodInfo() {
        return availableDayTimePeriodInfo;
    }

    public boolean isEnableAppImageAnimation() {
        return enableAppImageAnimation;
    }

    public boolean isCateringItem() {
        return cateringItem;
    }

    public boolean isComplex() {
        return complex;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public ErrorModel.Error getError() {
        return error;
    }

    /** Minutes to prepare the given sku: its portion option's time when it has one. */
    public long getPreparationTime(String sku) {
        ComplexOptionsList option = findOption(sku);
        return option != null ? option.getPreparationTime() : preparationTime;
    }

    /** Longest cooking time of the given sku: its portion option's time when it has one. */
    public long getMaxCookTime(String sku) {
        ComplexOptionsList option = findOption(sku);
        return option != null ? option.getMaxCookTime() : maxCookTime;
    }

    /** Preparation plus cooking time of the given sku, in minutes. */
    public long getPrepAndCookTime(String sku) {
        return getPreparationTime(sku) + getMaxCookTime(sku);
    }

    private ComplexOptionsList findOption(String sku) {
        if (sku != null && complexOptions != null) {
            for (ComplexOptionsList option : complexOptions) {
                if (sku.equalsIgnoreCase(option.getOptionId())) {
                    return option;
                }
            }
        }
        return null;
    }

    /** Shallow copy: the copy shares lists with this item until a setter replaces them. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** One period in which the item is sold, as a list of days with their hours. */
    public static class AvailableDayTimePeriod implements Serializable {
        private List<DaySelectionModel> daysSelection;

        public List<DaySelectionModel> getDaysSelection() {
            return daysSelection;
        }
    }
}
