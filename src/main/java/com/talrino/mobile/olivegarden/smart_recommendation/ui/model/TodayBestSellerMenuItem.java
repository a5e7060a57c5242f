package com.talrino.mobile.olivegarden.smart_recommendation.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A best-selling menu item of the day, with whether the user has it as a favourite.
 */
public class TodayBestSellerMenuItem implements Serializable {

    private String id;
    private String name;
    /** Prices of its skus. */
    private List<Double> priceList;
    private String imageUrl;
    private boolean favorite;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Double> getPriceList() {
        return priceList;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
