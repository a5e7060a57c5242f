package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to a mobile-pay payment: the transaction, the payments made and the totals. A
 * non-empty paymentErrorsInfo means the payment failed.
 */
public class MPayOrderPaymentRes implements Serializable {
    private String transactionId;
    private List<PaymentInfoModel> paymentInfo;
    private PaymentPricingSummary pricingSummary;
    private List<Object> paymentErrorsInfo;

    public String getTransactionId() {
        return transactionId;
    }

    public List<PaymentInfoModel> getPaymentInfo() {
        return paymentInfo;
    }

    public PaymentPricingSummary getPricingSummary() {
        return pricingSummary;
    }

    public List<Object> getPaymentErrorsInfo() {
        return paymentErrorsInfo;
    }

    /** Totals of the paid check; discount holds one amount per applied coupon. */
    public static class PaymentPricingSummary implements Serializable {
        private float subTotal;
        private float tax;
        private List<Float> discount;

        public float getSubTotal() {
            return subTotal;
        }

        public float getTax() {
            return tax;
        }

        public List<Float> getDiscount() {
            return discount;
        }
    }
}
