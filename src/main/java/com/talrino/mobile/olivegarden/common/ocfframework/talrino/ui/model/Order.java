package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * One order of the history, with its details inline. orderType tells a to-go order from
 * other kinds; submittedDateTimeStamp is in epoch milliseconds.
 */
public class Order implements Serializable {
    private String orderId;
    private String orderType;
    private String emailId;
    private OrderDetails orderDetails;
    private long submittedDateTimeStamp;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getEmailId() {
        return emailId;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public long getSubmittedDateTimeStamp() {
        return submittedDateTimeStamp;
    }
}
