// Stand-in for the Google Pay client library (not served here): answers as a payer who did not pay.
package com.google.android.gms.wallet;

/**
 * Asks whether the payer can pay with the allowed methods; holds the request JSON.
 */
public final class IsReadyToPayRequest {

    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        if (json == null) {
            throw new NullPointerException("isReadyToPayRequestJson cannot be null!");
        }
        return new IsReadyToPayRequest(json);
    }

    public String toJson() {
        return json;
    }
}
