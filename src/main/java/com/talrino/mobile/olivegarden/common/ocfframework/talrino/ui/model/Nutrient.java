package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * One nutrient: its metric (name and unit) and amount.
 */
public class Nutrient implements Serializable {
    private String metric;
    private double value;

    public String getMetric() {
        return metric;
    }

    public double getValue() {
        return value;
    }
}
