/*
 * Declares encoding a payload with a token, with the result delivered through a Promise.
 */
package com.talrino.mobile.mapp.bridge;

import com.facebook.react.bridge.Promise;

public interface ITwilio {

    void encodePayload(String payload, String token, Promise promise);
}
