package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Price of one sku of a menu item.
 */
public class Price implements Serializable {

    private String skuId;
    private double price;

    public String getSkuId() {
        return skuId;
    }

    public double getPrice() {
        return price;
    }
}
