package com.talrino.mobile.mapp.bridge.model;

import ve.a_2;
import ve.c_2;

/**
 * One line of a browser-wallet request as sent from the script side: kind ("debit" or
 * "credit"), name, quantity and unit amount, with optional description, product code, unit tax
 * and address. Each annotation string equals its field's name.
 */
public class LineItem {

    @a_2
    @c_2("description")
    private String description;
    @a_2
    @c_2("kind")
    private String kind;
    @a_2
    @c_2("name")
    private String name;
    @a_2
    @c_2("productCode")
    private String productCode;
    @a_2
    @c_2("quantity")
    private String quantity;
    @a_2
    @c_2("unitAmount")
    private String unitAmount;
    @a_2
    @c_2("unitTaxAmount")
    private String unitTaxAmount;
    @a_2
    @c_2("url")
    private String url;

    public String getDescription() {
        return description;
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getUnitAmount() {
        return unitAmount;
    }

    public String getUnitTaxAmount() {
        return unitTaxAmount;
    }

    public String getUrl() {
        return url;
    }
}
