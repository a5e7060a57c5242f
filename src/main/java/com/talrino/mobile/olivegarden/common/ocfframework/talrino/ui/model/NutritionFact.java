/*
 * Holds the nutrition of one sku: calories, a dynamic flag, an optional notice and two lists of
 * named Nutrition groups, each with its own Nutrient entries; nothing here changes it once filled.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Nutrition of one sku: calories, the nutrition groups and an optional notice.
 */
public class NutritionFact implements Serializable {
    private String sku;
    /**
     * The calorie value is kept as text, not as a number.
     */
    private String calories;
    private boolean nutritionDynamic;
    private String nutritionalFDAMessage;
    private List<Nutrition> nutriCollections;
    private List<Nutrition> nutritions;

    public String getSku() {
        return sku;
    }

    public String getCalories() {
        return calories;
    }

    /**
     * This boolean getter uses a get prefix rather than is.
     */
    public boolean getNutritionDynamic() {
        return nutritionDynamic;
    }

    public String getNutritionalFDAMessage() {
        return nutritionalFDAMessage;
    }

    public List<Nutrition> getNutriCollections() {
        return nutriCollections;
    }

    public List<Nutrition> getNutritions() {
        return nutritions;
    }
}
