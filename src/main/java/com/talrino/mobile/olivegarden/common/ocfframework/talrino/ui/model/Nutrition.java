/*
 * Pairs a name with a list of Nutrient entries; both values are only read here, through getters.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of nutrients.
 */
public class Nutrition implements Serializable {
    private String name;
    private List<Nutrient> nutrients;

    public String getName() {
        return name;
    }

    public List<Nutrient> getNutrients() {
        return nutrients;
    }
}
