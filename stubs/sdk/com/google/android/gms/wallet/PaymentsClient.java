// Stand-in for the Google Pay client library (not served here): answers as a payer who did not pay.
package com.google.android.gms.wallet;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Payments client. The payer here has no payment method and does not pay: readiness is false
 * and a payment request ends cancelled.
 */
public class PaymentsClient {

    private static final String TAG = "PaymentsClient";

    private final Wallet.WalletOptions options;

    PaymentsClient(Context context, Wallet.WalletOptions options) {
        this.options = options;
    }

    /** Completes at once with false. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        Log.d(TAG, "isReadyToPay in environment " + environment() + ": no payment method");
        return Tasks.forResult(Boolean.FALSE);
    }

    /** Completes at once as cancelled, the way a payer closing the payment sheet ends it. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        Log.d(TAG, "loadPaymentData in environment " + environment() + ": payer cancelled");
        return Tasks.forCanceled();
    }

    private int environment() {
        return options == null ? WalletConstants.ENVIRONMENT_PRODUCTION : options.environment;
    }
}
