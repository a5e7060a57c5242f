package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Restaurant chosen as preferred on a site.
 */
public class RestaurantMobileSiteModel implements Serializable {

    private String restaurantIdentifier;

    public String getRestaurantIdentifier() {
        return restaurantIdentifier;
    }
}
