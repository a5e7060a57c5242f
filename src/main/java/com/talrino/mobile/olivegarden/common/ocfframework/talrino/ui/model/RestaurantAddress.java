/*
 * Address fields are read-only except country, which also has a setter so it can be filled or
 * replaced after the object is built.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Postal address of a restaurant.
 */
public class RestaurantAddress implements Serializable {

    private String lineOne;
    /**
     * Like every field here, null when absent from the source data, so code that formats the
     * address must check it.
     */
    private String lineTwo;
    private String city;
    private String state;
    private String zipCode;
    private String country;

    public String getLineOne() {
        return lineOne;
    }

    public String getLineTwo() {
        return lineTwo;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
