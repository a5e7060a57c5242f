package com.talrino.mobile.olivegarden.smartpay.paypal.retrofit;

import android.content.Context;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.Constants;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;
import com.talrino.mobile.olivegarden.utils.LOG;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Server side of a PayPal payment: builds the authorisation request for a Braintree nonce and
 * sends it to the API at the base URL it was created with, reporting the raw reply to an
 * {@link ApiResponseListener}.
 */
public class Repository {

    private static final String TAG = "Repository";

    private static Repository sRepository;

    private final String mBaseUrl;
    private final boolean mSsl;

    private Repository(String baseUrl, boolean ssl) {
        mBaseUrl = baseUrl;
        mSsl = ssl;
    }

    /**
     * Returns the repository for this base URL and SSL choice; a new one is made when either
     * differs from the current one (e.g. after an environment switch).
     *
     * @param baseUrl API base URL, ending in "/"
     * @param ssl     true to send through the client that presents the client certificate
     */
    public static synchronized Repository getInstance(String baseUrl, boolean ssl) {
        if (sRepository == null || sRepository.mSsl != ssl
                || (baseUrl != null && !baseUrl.equals(sRepository.mBaseUrl))) {
            sRepository = new Repository(baseUrl, ssl);
        }
        return sRepository;
    }

    /**
     * Builds the authorisation request of a PayPal payment.
     *
     * @param payerId         PayPal payer id of the approved account
     * @param deviceData      fraud correlation id collected from the device
     * @param channel         calling channel, e.g. "app"
     * @param nonce           Braintree payment-method nonce
     * @param transactionType e.g. "PAYPAL_TOGO"
     * @param paymentMethod   e.g. "PayPal"
     * @param conceptCode     brand concept code
     * @param orderId         order the payment is for
     */
    public PaypalRequest getPaymentRequest(String payerId, String deviceData, String channel, String nonce,
                                           String transactionType, String paymentMethod, String conceptCode,
                                           String orderId) {
        PaypalRequest request = new PaypalRequest();
        request.setPayerId(payerId);
        request.setDeviceData(deviceData);
        request.setChannel(channel);
        request.setNonce(nonce);
        request.setTransactionType(transactionType);
        request.setPaymentMethod(paymentMethod);
        request.setConceptCode(conceptCode);
        request.setOrderId(orderId);
        return request;
    }

    /**
     * Sends a PayPal authorisation request. The reply body goes to
     * {@link ApiResponseListener#onSuccess} on a 2xx status, anything else to
     * {@link ApiResponseListener#onFailure}.
     *
     * @param body        request built from {@link #getPaymentRequest}
     * @param listener    receives the outcome
     * @param cookie      session cookie to send; empty means the saved one
     * @param conceptCode brand concept code sent with the call
     */
    public void getPaypalResponseFromServer(RequestBody body, final ApiResponseListener listener,
                                            String cookie, String conceptCode) {
        Context context = OliveGardenApplication.getInstance();
        String lCookie = CommonUtils.isEmptyTextOrNull(cookie) ? getSavedCookie(context) : cookie;
        try {
            RetrofitServices services = RetrofitNetworkClient.getServicesCustom(context, mSsl, mBaseUrl);
            Call<String> call = services.getPaypalResponseFromServer(conceptCode,
                    Constants.CONCEPT_LOCALE_VALUE_EN, true, body, lCookie);
            RetrofitNetworkClient.enqueue(call, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        listener.onSuccess(response.body());
                    } else {
                        listener.onFailure(response);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LOG.e(TAG, "Error: ", t);
                    listener.onFailure(t);
                }
            });
        } catch (RuntimeException e) {
            // e.g. a malformed base URL
            LOG.e(TAG, "Error: ", e);
            listener.onFailure(e);
        }
    }

    /**
     * Saved session cookie, never null; "\u00f3" is replaced as the services do, since a header
     * may hold ASCII only.
     */
    private static String getSavedCookie(Context context) {
        String cookie = context == null ? null : PreferenceManager.SAVED_APP_COOKIE.getStringValue(context);
        return cookie == null ? "" : cookie.replace("\u00f3", "o");
    }
}
