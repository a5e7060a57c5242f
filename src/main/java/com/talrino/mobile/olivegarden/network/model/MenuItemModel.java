/*
 * Holds a catalog reference, a quantity and a price, all mutable; nothing here multiplies quantity
 * by price, so any line total is computed elsewhere.
 */
package com.talrino.mobile.olivegarden.network.model;

import java.io.Serializable;

/**
 * A cart line whose price is recomputed from the menu's sku prices.
 */
public class MenuItemModel implements Serializable {

    private String catalogRefId;
    private int quantity;
    /**
     * A float, so cent amounts such as 0.10 are only approximated; sums over many lines can drift
     * by a fraction of a cent.
     */
    private float price;

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public void setCatalogRefId(String catalogRefId) {
        this.catalogRefId = catalogRefId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
