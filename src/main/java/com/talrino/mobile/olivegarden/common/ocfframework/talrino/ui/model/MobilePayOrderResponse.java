/*
 * Read-only view of a check found by its mobile-pay code. The class has getters only, so every
 * value comes from the object as it was read.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A restaurant check found by its mobile-pay code: amounts, applied coupons, payments already
 * made and whether the check is locked.
 */
public class MobilePayOrderResponse implements Serializable {
    private String orderId;
    private String checkNumber;
    private String restaurantId;
    /**
     * amount, subTotal and tax are floats, and no relation among them is enforced here.
     */
    private float amount;
    private float subTotal;
    private float tax;
    /** Amount still to pay. */
    private float balance;
    /**
     * Applied coupon codes, with their discounts in the next list. The two lists are read
     * separately, and nothing here checks that their lengths match.
     */
    private List<String> couponCode;
    private List<Float> couponDiscount;
    /**
     * When this is true the check is flagged as locked. The class only reports the flag.
     */
    private boolean checkLockedForFraudSuspicion;
    /**
     * This is null unless a loyalty part was read into the object.
     */
    private Loyalty loyalty;
    /** Payments already made on the check. */
    private List<PaymentInfoModel> savedPaymentInfo;

    public String getOrderId() {
        return orderId;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public float getAmount() {
        return amount;
    }

    public float getSubTotal() {
        return subTotal;
    }

    public float getTax() {
        return tax;
    }

    public float getBalance() {
        return balance;
    }

    public List<String> getCouponCode() {
        return couponCode;
    }

    public List<Float> getCouponDiscount() {
        return couponDiscount;
    }

    public boolean isCheckLockedForFraudSuspicion() {
        return checkLockedForFraudSuspicion;
    }

    public Loyalty getLoyalty() {
        return loyalty;
    }

    public List<PaymentInfoModel> getSavedPaymentInfo() {
        return savedPaymentInfo;
    }

    /** Loyalty points the check earns. */
    public static class Loyalty implements Serializable {
        /**
         * Estimated points as an int. It is 0 when the value is absent.
         */
        private int estimatedLoyaltyPoints;

        public int getEstimatedLoyaltyPoints() {
            return estimatedLoyaltyPoints;
        }
    }
}
