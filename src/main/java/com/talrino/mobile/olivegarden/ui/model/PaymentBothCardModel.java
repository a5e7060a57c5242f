/*
 * Wraps one entry of the payment card strip, holding either a gift card model or a credit card
 * model. It also carries separate selected and highlighted flags for display. The class does not
 * tie the giftCard and creditCard flags to each other or to which model is filled; callers set
 * them together. Readers should check a flag before reading the matching model.
 */
package com.talrino.mobile.olivegarden.ui.model;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import java.io.Serializable;

/**
 * One card in the payment card strip: a gift card or a credit card, and whether it is selected
 * or highlighted.
 */
public class PaymentBothCardModel implements Serializable {
    private boolean giftCard;
    private boolean creditCard;
    /**
     * Selected and highlighted are independent flags with no link kept between them here.
     */
    private boolean selected;
    private boolean highlighted;
    /**
     * Filled for gift-card entries; ccModel plays the same role for credit-card entries.
     */
    private GiftCardListModel gcModel;
    private CreditCardSubmitModel ccModel;

    public boolean isGiftCard() {
        return giftCard;
    }

    public void setGiftCard(boolean giftCard) {
        this.giftCard = giftCard;
    }

    public boolean isCreditCard() {
        return creditCard;
    }

    public void setCreditCard(boolean creditCard) {
        this.creditCard = creditCard;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public GiftCardListModel getGcModel() {
        return gcModel;
    }

    public void setGcModel(GiftCardListModel gcModel) {
        this.gcModel = gcModel;
    }

    public CreditCardSubmitModel getCcModel() {
        return ccModel;
    }

    public void setCcModel(CreditCardSubmitModel ccModel) {
        this.ccModel = ccModel;
    }
}
