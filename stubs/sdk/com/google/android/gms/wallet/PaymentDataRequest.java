// Stand-in for the Google Pay client library (not served here): answers as a payer who did not pay.
package com.google.android.gms.wallet;

/**
 * Asks for payment data; holds the request JSON.
 */
public final class PaymentDataRequest {

    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        if (json == null) {
            throw new NullPointerException("paymentDataRequestJson cannot be null!");
        }
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
