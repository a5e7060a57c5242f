package com.talrino.mobile.olivegarden.smartpay.paypal.retrofit;

/**
 * Result of a {@link Repository} call.
 */
public interface ApiResponseListener {

    /**
     * The server answered with a 2xx status; message is the raw body (plain or encrypted).
     */
    void onSuccess(String message);

    /**
     * The call failed: response is the unsuccessful {@code retrofit2.Response}, or the
     * {@code Throwable} of a network failure.
     */
    void onFailure(Object response);
}
