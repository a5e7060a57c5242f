/*
 * Declares Google Pay operations: setting the environment, plus readiness checks and payment
 * requests that report through a Promise.
 */
package com.talrino.mobile.mapp.bridge;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

public interface IGooglePay {

    void setEnvironment(String environment);

    void isReadyToPay(final ReadableMap readableMap,final Promise promise);

    void requestPayment(ReadableMap readableMap,final Promise promise);
}
