/*
 * Wraps the guest's order history as a read-only list of Order entries.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Order history of a guest.
 */
public class Orders implements Serializable {
    private List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }
}
