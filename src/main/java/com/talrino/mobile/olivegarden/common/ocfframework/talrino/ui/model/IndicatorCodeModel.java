/*
 * Read-only holder for an indicator's code, long description and image URL. It has no setters or
 * constructor, so its fields stay null unless deserialization writes them.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Code, text and icon of an indicator.
 */
public class IndicatorCodeModel implements Serializable {
    private String indicatorCode;
    private String longDescription;
    private String imageUrl;

    public String getIndicatorCode() {
        return indicatorCode;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
