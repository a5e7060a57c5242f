// Stand-in for the Google Pay client library (not served here): answers as a payer who did not pay.
package com.google.android.gms.wallet;

import android.content.Intent;

/**
 * The payment data of a finished payment, as JSON. No payment is ever made here, so none is
 * found in a result intent.
 */
public final class PaymentData {

    /** Key under which a result intent would carry the payment data JSON. */
    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    /** The payment data of a result intent, or null when it carries none. */
    public static PaymentData getFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return fromJson(data.getStringExtra(EXTRA_PAYMENT_DATA));
    }

    /** Payment data from its JSON; null for null. */
    public static PaymentData fromJson(String json) {
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
