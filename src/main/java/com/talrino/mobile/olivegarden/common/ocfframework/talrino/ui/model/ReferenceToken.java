/*
 * Three string fields, each with a getter and setter, so one instance can be built as the outgoing
 * request and another filled from the reply.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Token of the card tokenizer: asked for by type and provider, answered with its id.
 */
public class ReferenceToken implements Serializable {

    /**
     * Null until set or filled from a reply; nothing here checks it against tokenType or
     * tokenProvider.
     */
    private String tokenId;
    private String tokenType;
    private String tokenProvider;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getTokenProvider() {
        return tokenProvider;
    }

    public void setTokenProvider(String tokenProvider) {
        this.tokenProvider = tokenProvider;
    }
}
