/*
 * Cart as priced by the order service. The client can replace the restaurant id, the lines and the
 * PricingSummary through setters. The orderId and the coupon can only be read, so they hold what
 * the service sent. It keeps MenuItemModel lines, unlike CreateOrders, which keeps OrderMenuItem.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * The priced cart inside an OrdersModel: its lines, totals and applied coupon.
 */
public class CreateOrderModel implements Serializable {
    private String orderId;
    private String restaurantId;
    private List<MenuItemModel> items;
    private PricingSummary pricingSummary;
    /**
     * Read-only here. It stays null unless the loaded data carried a coupon.
     */
    private CouponInfo couponInfo;

    public String getOrderId() {
        return orderId;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public List<MenuItemModel> getItems() {
        return items;
    }

    public void setItems(List<MenuItemModel> items) {
        this.items = items;
    }

    public PricingSummary getPricingSummary() {
        return pricingSummary;
    }

    public void setPricingSummary(PricingSummary pricingSummary) {
        this.pricingSummary = pricingSummary;
    }

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }

    /** A coupon applied to a cart or an order, with the amount it took off. */
    public static class CouponInfo implements Serializable {
        private String couponCode;
        /**
         * Amount taken off, as a float, not as a formatted string like the payment amounts.
         */
        private float amount;

        public String getCouponCode() {
            return couponCode;
        }

        public float getAmount() {
            return amount;
        }
    }
}
