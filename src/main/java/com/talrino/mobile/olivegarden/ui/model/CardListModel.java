/*
 * Holds the gift cards and credit cards saved for the current session as two separate lists, the
 * form in which they are stored as JSON in the preferences. Either list stays null until it is
 * set.
 */
package com.talrino.mobile.olivegarden.ui.model;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import java.io.Serializable;
import java.util.List;

/**
 * Cards kept for this session only (stored as JSON in the preferences).
 */
public class CardListModel implements Serializable {
    /**
     * Gift cards in the order they were set; no copy is made in either direction.
     */
    private List<GiftCardListModel> giftcardList;
    private List<CreditCardSubmitModel> creditCardList;

    public List<GiftCardListModel> getGiftcardList() {
        return giftcardList;
    }

    public void setGiftcardList(List<GiftCardListModel> giftcardList) {
        this.giftcardList = giftcardList;
    }

    public List<CreditCardSubmitModel> getCreditCardList() {
        return creditCardList;
    }

    public void setCreditCardList(List<CreditCardSubmitModel> creditCardList) {
        this.creditCardList = creditCardList;
    }
}
