/*
 * Holds the values of one recommended item as given to the constructor. Only the favourite mark
 * can change afterwards, through setFavorite.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A recommended menu item as the recommendation lists show it.
 */
public class PairingRecommendationModel implements Serializable {

    private String id;
    private String name;
    private String plu;
    /** Prices of its skus. */
    private List<Double> priceList;
    private String imageUrl;
    private boolean alcohol;
    private boolean favorite;

    public PairingRecommendationModel(String id, String name, String plu, List<Double> priceList, String imageUrl, boolean alcohol, boolean favorite) {
        this.id = id;
        this.name = name;
        this.plu = plu;
        this.priceList = priceList;
        this.imageUrl = imageUrl;
        this.alcohol = alcohol;
        this.favorite = favorite;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlu() {
        return plu;
    }

    public List<Double> getPriceList() {
        return priceList;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isAlcohol() {
        return alcohol;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * The only mutator of the class.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
