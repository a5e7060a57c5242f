/*
 * One cart line: identity and sku, quantity, images, timing, the flags that mark it unorderable,
 * the chosen portion and options, and the price in two forms. Most fields have a plain getter and
 * setter, each read or written directly with no checks or derived values. price (text) and
 * listPrice (number) are separate fields, and no setter updates both, so a caller who changes one
 * must set the other too.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * One line of the cart as the order service returns it (and as the app adds it to the cached
 * cart). price is text, e.g. "12.5"; listPrice is the same amount as a number.
 */
public class MenuItemModel implements Serializable {
    private String id;
    private String name;
    private String catalogRefId;
    /**
     * The count on this line. It is 0 until set, and no lower or upper bound is checked here.
     */
    private int quantity;
    private String mobileAppLargeImage;
    private String imageURL;
    private int portionSize;
    /**
     * Preparation time and, on the next field, max cook time can be copied from
     * MenuDetails.getPreparationTime(sku) and getMaxCookTime(sku). Those methods return a portion
     * option's own times when the sku matches one. Only setters exist for these two fields.
     */
    private long preparationTime;
    private long maxCookTime;
    /**
     * Like every boolean here except menuPeriodCheck, this starts false.
     */
    private boolean cateringItem;
    /** True when a sku of the line cannot be served. */
    private boolean greyOut;
    /** True when the item is not sold at the pickup time. */
    private boolean greyOutByTime;
    /**
     * True when the item is sold at the pickup time. A line the app adds itself has no period
     * restriction known yet, so it starts as sold.
     */
    private boolean menuPeriodCheck = true;
    private boolean complex;
    /**
     * The chosen portion options. This is null until set, because no default list is created.
     */
    private List<OptionsMenuList> selectedComplexOption;
    /**
     * The options chosen on the line, as MenuOption entries. This is null until set.
     */
    private List<MenuOption> options;
    private String customizeName;
    /**
     * The text form of the price, for example "12.5". Both setPrice overloads write this field.
     */
    private String price;
    /**
     * The numeric price. It is independent of price, so calling setPrice(9.99f) leaves listPrice
     * unchanged.
     */
    private float listPrice;
    private String displayName;
    private boolean alcohol;
    private boolean foodItem;
    private String itemInstructions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public void setCatalogRefId(String catalogRefId) {
        this.catalogRefId = catalogRefId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getMobileAppLargeImage() {
        return mobileAppLargeImage;
    }

    public void setMobileAppLargeImage(String mobileAppLargeImage) {
        this.mobileAppLargeImage = mobileAppLargeImage;
    }

    public String getImageURL() {
        return imageURL;
    }

    public int getPortionSize() {
        return portionSize;
    }

    public void setPortionSize(int portionSize) {
        this.portionSize = portionSize;
    }

    public void setPreparationTime(long preparationTime) {
        this.preparationTime = preparationTime;
    }

    public void setMaxCookTime(long maxCookTime) {
        this.maxCookTime = maxCookTime;
    }

    public boolean isCateringItem() {
        return cateringItem;
    }

    public void setCateringItem(boolean cateringItem) {
        this.cateringItem = cateringItem;
    }

    public boolean isGreyOut() {
        return greyOut;
    }

    public void setGreyOut(boolean greyOut) {
        this.greyOut = greyOut;
    }

    /**
     * Reports the time-based grey-out apart from greyOut, so a line can be flagged by one, both or
     * neither.
     */
    public boolean isGreyOutByTime() {
        return greyOutByTime;
    }

    public void setGreyOutByTime(boolean greyOutByTime) {
        this.greyOutByTime = greyOutByTime;
    }

    /**
     * This is the only accessor for menuPeriodCheck. With no setter, the field stays true from its
     * initializer unless deserialization overwrites it.
     */
    public boolean isMenuPeriodCheck() {
        return menuPeriodCheck;
    }

    public boolean isComplex() {
        return complex;
    }

    public void setComplex(boolean complex) {
        this.complex = complex;
    }

    public List<OptionsMenuList> getSelectedComplexOption() {
        return selectedComplexOption;
    }

    public void setSelectedComplexOption(List<OptionsMenuList> selectedComplexOption) {
        this.selectedComplexOption = selectedComplexOption;
    }

    public List<MenuOption> getOptions() {
        return options;
    }

    public void setOptions(List<MenuOption> options) {
        this.options = options;
    }

    public String getCustomizeName() {
        return customizeName;
    }

    public void setCustomizeName(String customizeName) {
        this.customizeName = customizeName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public float getListPrice() {
        return listPrice;
    }

    public void setListPrice(float listPrice) {
        this.listPrice = listPrice;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isAlcohol() {
        return alcohol;
    }

    public void setAlcohol(boolean alcohol) {
        this.alcohol = alcohol;
    }

    public boolean isFoodItem() {
        return foodItem;
    }

    public void setFoodItem(boolean foodItem) {
        this.foodItem = foodItem;
    }

    public String getItemInstructions() {
        return itemInstructions;
    }

    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    /** Stores a numeric price as its text form. */
    public void setPrice(float price) {
        // String.valueOf gives Java's float text: 12.5f becomes "12.5" and 12f becomes "12.0". It
        // is not "12" and not a currency format.
        this.price = String.valueOf(price);
    }
}
