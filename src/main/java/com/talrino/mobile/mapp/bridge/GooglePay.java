package com.talrino.mobile.mapp.bridge;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.WalletConstants;
import com.talrino.mobile.olivegarden.utils.LOG;

import vb.n_2;

/**
 * The bridge's device-wallet module: asks whether the payer can pay and requests a payment,
 * with request JSON taken as it is from the script's map. The environment is the test one until
 * the script sets "PRODUCTION".
 */
public class GooglePay implements NativeModule, IGooglePay {

    static final String NAME = "GooglePay";
    private static final String TAG = "GooglePay";

    private final ReactApplicationContext mContext;
    private int mEnvironment = WalletConstants.ENVIRONMENT_TEST;

    public GooglePay(ReactApplicationContext context) {
        mContext = context;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** "PRODUCTION" (any case) picks production, "TEST" the test environment; others are ignored. */
    @Override
    public void setEnvironment(String environment) {
        if ("PRODUCTION".equalsIgnoreCase(environment)) {
            mEnvironment = WalletConstants.ENVIRONMENT_PRODUCTION;
        } else if ("TEST".equalsIgnoreCase(environment)) {
            mEnvironment = WalletConstants.ENVIRONMENT_TEST;
        } else {
            LOG.w(TAG, "unknown environment " + environment + ", kept " + mEnvironment);
        }
    }

    /** Resolves with true or false. */
    @Override
    public void isReadyToPay(ReadableMap readableMap, final Promise promise) {
        n_2 client = client(promise);
        if (client == null) {
            return;
        }
        IsReadyToPayRequest request =
                IsReadyToPayRequest.fromJson(PaymentsUtil.getPaymentDataRequest(readableMap).toString());
        client.isReadyToPay(request).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                promise.resolve(task.getResult());
            } else {
                promise.reject("IS_READY_TO_PAY_ERROR", task.getException());
            }
        });
    }

    /** Resolves with the payment data JSON; rejects "CANCELED" when the payer closes the sheet. */
    @Override
    public void requestPayment(ReadableMap readableMap, final Promise promise) {
        n_2 client = client(promise);
        if (client == null) {
            return;
        }
        PaymentDataRequest request =
                PaymentDataRequest.fromJson(PaymentsUtil.getPaymentDataRequest(readableMap).toString());
        client.loadPaymentData(request).addOnCompleteListener(task -> {
            if (task.isCanceled()) {
                promise.reject("CANCELED", "The payer cancelled the payment");
            } else if (task.isSuccessful()) {
                PaymentData data = task.getResult();
                promise.resolve(data == null ? null : data.toJson());
            } else {
                promise.reject("PAYMENT_ERROR", task.getException());
            }
        });
    }

    /** A payments client for the current activity; rejects the promise when there is none. */
    private n_2 client(Promise promise) {
        Activity activity = mContext.getCurrentActivity();
        if (activity == null) {
            promise.reject("NO_ACTIVITY", "No activity in front");
            return null;
        }
        return PaymentsUtil.createPaymentsClient(mEnvironment, activity);
    }
}
