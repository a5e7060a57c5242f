/*
 * Holds six strings describing one token check: transaction type, provider, token type, token id,
 * the token itself and a nonce, each with a plain getter and setter. Nothing links them, so the
 * caller must fill the ones the check needs, and unset fields stay null.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Request validating a card token (claim-check nonce) before payment.
 */
public class ValidateTokenModel implements Serializable {

    private String transactionType;
    private String tokenProvider;
    private String tokenType;
    private String tokenId;
    /**
     * token, tokenId and nonce are three separate values, and none is derived from another.
     */
    private String token;
    private String nonce;

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTokenProvider(String tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public String getTokenProvider() {
        return tokenProvider;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
