package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * An indicator of a menu item (an icon with a description) and the period it is shown in.
 */
public class IndicatorModel implements Serializable {
    private IndicatorCodeModel indicatorCode;
    private TimeModel effectiveDate;
    private TimeModel expirationDate;

    public IndicatorCodeModel getIndicatorCode() {
        return indicatorCode;
    }

    public TimeModel getEffectiveDate() {
        return effectiveDate;
    }

    public TimeModel getExpirationDate() {
        return expirationDate;
    }
}
