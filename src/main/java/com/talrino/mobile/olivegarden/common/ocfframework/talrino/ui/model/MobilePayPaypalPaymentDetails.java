package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalMobilePayPayment;
import java.io.Serializable;

/**
 * One payment of a mobile-pay PayPal submission: the PayPal part or a gift card part.
 */
public class MobilePayPaypalPaymentDetails implements Serializable {
    private PaypalMobilePayPayment paypalMobilePayPayment;
    private GiftCardSubmitModel giftCard;

    public void setPaypalMobilePayPayment(PaypalMobilePayPayment paypalMobilePayPayment) {
        this.paypalMobilePayPayment = paypalMobilePayPayment;
    }

    public void setGiftCard(GiftCardSubmitModel giftCard) {
        this.giftCard = giftCard;
    }
}
