/*
 * Holds a placed order: its lines, pricing, loyalty points, coupon, pickup details, payments and
 * special instructions. A nested PickUpInfo says who collects the order and how. Only the order id
 * and the special instruction can be changed through methods; every other value is read-only here.
 * Lines are OrderItemModel entries and payments are PaymentInfoModel entries, while couponInfo
 * reuses the coupon type nested in CreateOrderModel.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A placed (or re-ordered) order: its lines, totals, payments, pickup information and special
 * instructions. orderDate and the pickup timestamp are epoch milliseconds.
 */
public class OrderDetails implements Serializable {
    private String orderId;
    private String orderName;
    private long orderDate;
    private String restaurantName;
    private List<OrderItemModel> items;
    private PricingSummary pricingSummary;
    /**
     * A primitive int, so it reads 0 when no value was set, which can't be told apart from an
     * order that earns zero points.
     */
    private int estimatedLoyaltyPoints;
    private CreateOrderModel.CouponInfo couponInfo;
    private PickUpInfo pickUpInfo;
    /**
     * Each entry is one payment applied to the order, read through getPaymentInfo as the list
     * itself.
     */
    private List<PaymentInfoModel> paymentInfo;
    /** Token that the car-side arrival notice sends back. */
    private String curbSidePickUpToken;
    private SpecialInstruction specialInstruction;
    /**
     * A primitive boolean, so it reads false unless a value was set.
     */
    private boolean catering;
    /**
     * Held as a long like the order's timestamps, but this class doesn't fix its unit.
     */
    private long prepAndCookTime;

    public String getOrderId() {
        return orderId;
    }

    /**
     * One of the two setters in the class, so the id can be written after the object is filled.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public long getOrderDate() {
        return orderDate;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public List<OrderItemModel> getItems() {
        return items;
    }

    public PricingSummary getPricingSummary() {
        return pricingSummary;
    }

    public int getEstimatedLoyaltyPoints() {
        return estimatedLoyaltyPoints;
    }

    public CreateOrderModel.CouponInfo getCouponInfo() {
        return couponInfo;
    }

    public PickUpInfo getPickUpInfo() {
        return pickUpInfo;
    }

    public List<PaymentInfoModel> getPaymentInfo() {
        return paymentInfo;
    }

    public String getCurbSidePickUpToken() {
        return curbSidePickUpToken;
    }

    public SpecialInstruction getSpecialInstruction() {
        return specialInstruction;
    }

    /**
     * The other setter, so special instructions can be swapped on details that are otherwise
     * read-only.
     */
    public void setSpecialInstruction(SpecialInstruction specialInstruction) {
        this.specialInstruction = specialInstruction;
    }

    public boolean isCatering() {
        return catering;
    }

    public long getPrepAndCookTime() {
        return prepAndCookTime;
    }

    /** Who picks the order up, where, when and how. */
    public static class PickUpInfo implements Serializable {
        private long timestamp;
        private String restaurantId;
        /**
         * The pickup name and firstName are separate values, so code showing who collects the
         * order has to pick the one it needs.
         */
        private String pickUpName;
        private String firstName;
        /**
         * carType and carColor are only read here and are kept as free text.
         */
        private String carType;
        private String carColor;
        /**
         * A primitive boolean, so it reads false when the value was never set.
         */
        private boolean includeSilverware;

        /** Pickup time in epoch milliseconds. */
        public long getTimestamp() {
            return timestamp;
        }

        public String getRestaurantId() {
            return restaurantId;
        }

        public String getPickUpName() {
            return pickUpName;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getCarType() {
            return carType;
        }

        public String getCarColor() {
            return carColor;
        }

        public boolean isIncludeSilverware() {
            return includeSilverware;
        }
    }
}
