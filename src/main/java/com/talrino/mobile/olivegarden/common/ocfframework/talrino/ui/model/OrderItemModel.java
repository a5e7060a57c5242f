/*
 * Holds one line of a placed order: quantity, price, images, chosen options, instructions,
 * catering and timing values and availability flags. There are no setters, so it is only read once
 * filled. Unlike OrderMenuItem, which carries option ids as strings, its options are MenuOption
 * objects.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * One line of a placed order, as order details and order history return it.
 */
public class OrderItemModel implements Serializable {
    private String id;
    private String catalogRefId;
    private String name;
    /**
     * A primitive int, so it reads 0 when no quantity was set.
     */
    private int quantity;
    /** Line price; null when the service sent none. */
    private Double price;
    private String imageURL;
    private String mobileAppLargeImage;
    /**
     * The getter returns this list itself; callers see any change made to it.
     */
    private List<MenuOption> options;
    private String itemInstructions;
    private String customizeName;
    /**
     * Its getter is getIsCateringItem, not isCateringItem.
     */
    private boolean isCateringItem;
    private int portionSize;
    /**
     * preparationTime and maxCookTime are separate long values; this class doesn't fix their unit.
     */
    private long preparationTime;
    private long maxCookTime;
    private boolean greyOut;
    /**
     * The two availability flags are independent, so a line can be marked available at the
     * restaurant and not at the chosen pickup time, and each flag must be checked on its own.
     */
    private boolean availableForSelectedPickUpTime;
    private boolean availableForSelectedRestaurant;

    public String getId() {
        return id;
    }

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public Double getPrice() {
        return price;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getMobileAppLargeImage() {
        return mobileAppLargeImage;
    }

    public List<MenuOption> getOptions() {
        return options;
    }

    public String getItemInstructions() {
        return itemInstructions;
    }

    public String getCustomizeName() {
        return customizeName;
    }

    public boolean getIsCateringItem() {
        return isCateringItem;
    }

    public int getPortionSize() {
        return portionSize;
    }

    public long getPreparationTime() {
        return preparationTime;
    }

    public long getMaxCookTime() {
        return maxCookTime;
    }

    public boolean isGreyOut() {
        return greyOut;
    }

    public boolean isAvailableForSelectedPickUpTime() {
        return availableForSelectedPickUpTime;
    }

    public boolean isAvailableForSelectedRestaurant() {
        return availableForSelectedRestaurant;
    }
}
