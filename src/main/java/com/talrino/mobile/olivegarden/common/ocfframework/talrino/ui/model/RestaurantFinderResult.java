package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the restaurant search: the restaurants found, nearest first.
 */
public class RestaurantFinderResult implements Serializable {

    private List<SearchResultRestaurant> restaurants;

    public List<SearchResultRestaurant> getRestaurants() {
        return restaurants;
    }
}
