package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Key material for the card tokenizer: its public key, API key and token id.
 */
public class RSATokenModel implements Serializable {

    private String publicKey;
    private String apiKey;
    private String tokenId;

    public String getPublicKey() {
        return publicKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getTokenId() {
        return tokenId;
    }
}
