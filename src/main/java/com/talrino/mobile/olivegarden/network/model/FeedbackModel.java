/*
 * Holds order id, rating and comment, all as strings stored unchecked; the rating is text, so any
 * numeric range is left to the caller.
 */
package com.talrino.mobile.olivegarden.network.model;

import java.io.Serializable;

/**
 * Rating and comment on an order.
 */
public class FeedbackModel implements Serializable {

    private String orderId;
    private String rate;
    /**
     * Unset fields read back as null.
     */
    private String comment;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRate() {
        return rate;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }
}
