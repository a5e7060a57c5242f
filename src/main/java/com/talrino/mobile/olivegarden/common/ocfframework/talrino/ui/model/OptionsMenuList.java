/*
 * Describes one option group of a menu item and the choices in it. Most values are only read; the
 * heading, the choice list and the two image flags can be replaced. Each choice is a
 * MoreOptionsMenu, whose moreOptions can hold further groups of this type, so groups and choices
 * nest. clone gives a shallow copy, which lets a caller give a copy of a group its own list
 * through setOptions without touching the original.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A group of options of a menu item (for example the choice of soup), with the choices in it.
 */
public class OptionsMenuList implements Serializable, Cloneable {
    private String optionId;
    private String optionName;
    private String description;
    private String heading;
    /**
     * setOptions on a clone replaces only the list reference. Unless the new list holds new
     * MoreOptionsMenu objects, changing a choice, such as its grey-out flag, shows in both groups.
     */
    private List<MoreOptionsMenu> options;
    private String selectedId;
    private double price;
    private boolean mandatory;
    /**
     * A primitive boolean with no setter, so it reads false unless a value was set when the object
     * was filled.
     */
    private boolean multiSelect;
    private boolean comboImage;
    private boolean dynamicImage;
    /** Option id chosen when the guest picks nothing. */
    private String defaultSelectedConfigOption;
    private String renderingOption;
    private String imageUrl;
    private String legalDisclaimer;

    public String getOptionId() {
        return optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public String getDescription() {
        return description;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public List<MoreOptionsMenu> getOptions() {
        return options;
    }

    public void setOptions(List<MoreOptionsMenu> options) {
        this.options = options;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public double getPrice() {
        return price;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isComboImage() {
        return comboImage;
    }

    public void setComboImage(boolean comboImage) {
        this.comboImage = comboImage;
    }

    public boolean isDynamicImage() {
        return dynamicImage;
    }

    public void setDynamicImage(boolean dynamicImage) {
        this.dynamicImage = dynamicImage;
    }

    public String getDefaultSelectedConfigOption() {
        return defaultSelectedConfigOption;
    }

    public String getRenderingOption() {
        return renderingOption;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLegalDisclaimer() {
        return legalDisclaimer;
    }

    /** Shallow copy: the copy shares the option list until setOptions replaces it. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field's value. The strings, numbers and flags of the copy can
        // then be set on their own, but the list reference points at the same object.
        return super.clone();
    }
}
