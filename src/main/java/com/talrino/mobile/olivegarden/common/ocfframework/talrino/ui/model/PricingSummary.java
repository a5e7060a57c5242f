/*
 * Holds the money totals of a cart or order as eight independent float fields, each with a plain
 * getter and setter. Nothing here derives one amount from another, so whatever sets them must keep
 * subTotal, tax, tip, discounts and total consistent.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Totals of a cart or order.
 */
public class PricingSummary implements Serializable {

    /**
     * All eight fields start at 0.0f until set, so a summary that was never filled reads as zero.
     * A float cannot tell an absent amount from a real zero.
     */
    private float price;
    private float subTotalWithoutItemDiscount;
    private float subTotal;
    private float tax;
    private float total;
    private float tip;
    /**
     * couponDiscount and discount are stored apart; no code here adds them together or subtracts
     * either from total.
     */
    private float couponDiscount;
    private float discount;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getSubTotalWithoutItemDiscount() {
        return subTotalWithoutItemDiscount;
    }

    public void setSubTotalWithoutItemDiscount(float subTotalWithoutItemDiscount) {
        this.subTotalWithoutItemDiscount = subTotalWithoutItemDiscount;
    }

    public float getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(float subTotal) {
        this.subTotal = subTotal;
    }

    public float getTax() {
        return tax;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getTip() {
        return tip;
    }

    public void setTip(float tip) {
        this.tip = tip;
    }

    public float getCouponDiscount() {
        return couponDiscount;
    }

    public void setCouponDiscount(float couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }
}
