package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Reply of the order service for a cart: the priced cart and the minutes the kitchen needs
 * for it. The catering and grey-out flags are worked out from the lines.
 */
public class OrdersModel implements Serializable {
    private CreateOrderModel orders;
    /** Minutes needed to prepare and cook the whole cart. */
    private long prepAndCookTime;

    public CreateOrderModel getOrders() {
        return orders;
    }

    public void setOrders(CreateOrderModel orders) {
        this.orders = orders;
    }

    public long getPrepAndCookTime() {
        return prepAndCookTime;
    }

    /** True when a line of the cart is a catering item. */
    public boolean isCartHasCateringItem() {
        if (orders != null && orders.getItems() != null) {
            for (MenuItemModel item : orders.getItems()) {
                if (item.isCateringItem()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when a line of the cart cannot be served now or at the pickup time. */
    public boolean isOrderHasGreyoutItem() {
        if (orders != null && orders.getItems() != null) {
            for (MenuItemModel item : orders.getItems()) {
                if (item.isGreyOut() || item.isGreyOutByTime()) {
                    return true;
                }
            }
        }
        return false;
    }
}
