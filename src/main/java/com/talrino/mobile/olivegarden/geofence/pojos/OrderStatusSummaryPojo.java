package com.talrino.mobile.olivegarden.geofence.pojos;

import java.io.Serializable;

/**
 * Pickup status of an order, as the order status call returns it.
 */
public class OrderStatusSummaryPojo implements Serializable {
    private String orderId;
    private String status;

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }
}
