package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWalletMobilePay;
import java.io.Serializable;

/**
 * One payment of a mobile-pay Google Pay submission: the wallet part or a gift card part.
 */
public class MobilePayGooglePayPaymentDetails implements Serializable {
    private TalrinoDigitalWalletMobilePay talrinoDigitalWallet;
    private GiftCardSubmitModel giftCard;

    public void setTalrinoDigitalWallet(TalrinoDigitalWalletMobilePay talrinoDigitalWallet) {
        this.talrinoDigitalWallet = talrinoDigitalWallet;
    }

    public void setGiftCard(GiftCardSubmitModel giftCard) {
        this.giftCard = giftCard;
    }
}
