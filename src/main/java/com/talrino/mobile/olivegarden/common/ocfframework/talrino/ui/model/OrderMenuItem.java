/*
 * Builds one cart line for an order request. Setters fill it; getters return the id, catalog
 * reference, quantity, price and options. The name, image, instructions, add-order name and
 * customized name can only be written. Options are plain id strings rather than option objects.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * One line of the cart as the app sends it to the order service. options holds the chosen
 * option ids ("id:..." or "hierarchy:catalogRefId:sku:propertyId:").
 */
public class OrderMenuItem implements Serializable {
    private String id;
    private String catalogRefId;
    /**
     * Starts at 0 until setQuantity is called.
     */
    private int quantity;
    /**
     * Starts at 0.0 until setPrice is called.
     */
    private double price;
    private String name;
    private String imageURL;
    /**
     * setOptions keeps the given list itself rather than a copy, so later changes the caller makes
     * to that list show in this line.
     */
    private List<String> options;
    private String itemInstructions;
    private String addOrderName;
    private String customizeName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    public void setAddOrderName(String addOrderName) {
        this.addOrderName = addOrderName;
    }

    public void setCustomizeName(String customizeName) {
        this.customizeName = customizeName;
    }
}
