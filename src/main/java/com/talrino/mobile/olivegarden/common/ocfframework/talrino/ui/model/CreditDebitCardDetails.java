package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Request that adds, updates or removes a saved card of a profile.
 */
public class CreditDebitCardDetails implements Serializable {
    private String userId;
    private CardUserInfo userInfo;
    private Transaction transaction;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserInfo(CardUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }
}
