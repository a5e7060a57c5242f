package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A subscription of a profile, by brand concept code.
 */
public class SubscriptionModel implements Serializable {

    private String conceptCode;

    public String getConceptCode() {
        return conceptCode;
    }
}
