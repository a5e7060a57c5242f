/*
 * A plain bean with no checks or defaults: each setter stores its value as given. A caller fills
 * only the fields its kind of list needs and leaves the rest null. Nothing here checks that fields
 * fit together, such as name with recType.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.network.model;

import java.io.Serializable;

/**
 * Request for recommendations: which list (name, recType), for which restaurant, order type and
 * pickup, how many, and the menu ids to leave out.
 */
public class RecommendationMenuPayload implements Serializable {

    private String name;
    private String recType;
    private String restaurantId;
    private String orderType;
    /**
     * Date and time are kept as separate strings with no format check, so the caller supplies both
     * in the form the service expects.
     */
    private String pickupDate;
    private String pickupTime;
    /**
     * An int, so it reads 0 rather than null until setNumberOfRecommendations is called.
     */
    private int numberOfRecommendations;
    /** Comma-separated menu ids. */
    private String excludedIds;
    private String categoryId;
    private String categoryName;
    private String categoryType;
    /** Menu item the pairings are for. */
    private String id;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRecType(String recType) {
        this.recType = recType;
    }

    public String getRecType() {
        return recType;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    /**
     * No range check is made; a zero or negative count is stored as given.
     */
    public void setNumberOfRecommendations(int numberOfRecommendations) {
        this.numberOfRecommendations = numberOfRecommendations;
    }

    public int getNumberOfRecommendations() {
        return numberOfRecommendations;
    }

    /**
     * Stored as one string without splitting or trimming; to leave out items 12 and 34, a caller
     * passes "12,34".
     */
    public void setExcludedIds(String excludedIds) {
        this.excludedIds = excludedIds;
    }

    public String getExcludedIds() {
        return excludedIds;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getCategoryType() {
        return categoryType;
    }

    /**
     * Sets the menu item the pairings are for, which is separate from restaurantId and categoryId.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
