package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Asks whether the restaurant can take an order for the requested pickup date and time.
 */
public class OrderPickUpReqModel implements Serializable {
    private String requestedPickupTime;
    private String requestedPickupDate;
    private String restaurantId;

    public void setRequestedPickupTime(String requestedPickupTime) {
        this.requestedPickupTime = requestedPickupTime;
    }

    public void setRequestedPickupDate(String requestedPickupDate) {
        this.requestedPickupDate = requestedPickupDate;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }
}
