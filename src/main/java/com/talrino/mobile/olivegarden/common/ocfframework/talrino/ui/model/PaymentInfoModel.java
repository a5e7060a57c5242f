package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A payment already applied to an order or bill: its kind (type), the system that took it
 * (sourceSystem, e.g. PAYPAL, GOOGLEPAY, MOBILEPAY) and the card details.
 */
public class PaymentInfoModel implements Serializable {

    private String type;
    private String sourceSystem;
    private CardInfo cardInfo;

    public String getType() {
        return type;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    /**
     * Card side of a payment: brand/type, alias, amount charged and the approved amount and tip.
     */
    public static class CardInfo implements Serializable {

        private String type;
        private String alias;
        private double amount;
        private double approvedAmount;
        private double approvedTipAmount;

        public String getType() {
            return type;
        }

        public String getAlias() {
            return alias;
        }

        public double getAmount() {
            return amount;
        }

        public double getApprovedAmount() {
            return approvedAmount;
        }

        public double getApprovedTipAmount() {
            return approvedTipAmount;
        }
    }
}
