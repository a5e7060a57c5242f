package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Body of the card tokenizer call: the account to tokenize (card or PayPal), the kind of
 * reference token wanted back and the merchant the token is issued for.
 */
public class PayeezyRequestModel implements Serializable {

    private AccountModel account;
    private ReferenceToken token;
    private String merchantId;

    public AccountModel getAccount() {
        return account;
    }

    public void setAccount(AccountModel account) {
        this.account = account;
    }

    public ReferenceToken getToken() {
        return token;
    }

    public void setToken(ReferenceToken token) {
        this.token = token;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
