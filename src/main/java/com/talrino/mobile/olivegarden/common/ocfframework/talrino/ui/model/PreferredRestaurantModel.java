package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * The preferred restaurant a profile holds for one site (siteId).
 */
public class PreferredRestaurantModel implements Serializable {

    private String siteId;
    private RestaurantMobileSiteModel preferredRestaurant;

    public String getSiteId() {
        return siteId;
    }

    public RestaurantMobileSiteModel getPreferredRestaurant() {
        return preferredRestaurant;
    }
}
