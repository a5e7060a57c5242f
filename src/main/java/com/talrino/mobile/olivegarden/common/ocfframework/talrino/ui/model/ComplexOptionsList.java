/*
 * Read-only view of one portion: every field has a getter and none has a setter, so code can only
 * read what was loaded into the object. Unset fields keep Java defaults: null for text and lists,
 * 0 for numbers and false for flags.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * One portion (sku) of a menu item, with its own price, times and option groups.
 */
public class ComplexOptionsList implements Serializable {
    /** Sku of this portion. */
    private String optionId;
    private String displayName;
    /**
     * Option groups for this portion; null rather than empty when the data had none.
     */
    private List<OptionsMenuList> options;
    private int portionSize;
    private double price;
    /**
     * Preparation and maximum cook times are bare longs; no unit is fixed here, so read both in
     * the same unit.
     */
    private long preparationTime;
    private long maxCookTime;
    private boolean alcohol;
    private boolean foodItem;
    private boolean multiSelect;

    public String getOptionId() {
        return optionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<OptionsMenuList> getOptions() {
        return options;
    }

    public int getPortionSize() {
        return portionSize;
    }

    public double getPrice() {
        return price;
    }

    public long getPreparationTime() {
        return preparationTime;
    }

    public long getMaxCookTime() {
        return maxCookTime;
    }

    public boolean isAlcohol() {
        return alcohol;
    }

    public boolean isFoodItem() {
        return foodItem;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }
}
