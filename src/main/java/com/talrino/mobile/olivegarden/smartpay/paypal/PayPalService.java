package com.talrino.mobile.olivegarden.smartpay.paypal;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.PayPalCheckoutRequest;
import com.braintreepayments.api.PayPalClient;
import com.braintreepayments.api.PayPalPaymentIntent;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.Currency;
import java.util.Locale;

/**
 * Holds the Braintree clients used for PayPal: the {@link BraintreeClient} (authorised with the
 * app's tokenization key), the {@link PayPalClient} that starts the browser checkout, and the
 * {@link DataCollector} whose correlation id goes with the authorisation request. The checkout
 * result comes back to {@link MainActivity} through the browser switch; errors starting the flow
 * are reported to {@code MainActivity.onError}.
 */
public class PayPalService {

    private static final String TAG = "PayPalService";

    private static PayPalService sPayPalService;

    private BraintreeClient mBraintreeClient;
    private PayPalClient mPayPalClient;
    private DataCollector mDataCollector;
    /** Correlation id from the data collector, sent as device data with the authorisation. */
    private String mDeviceData = "";
    /** False once Braintree rejected the authorisation; the clients are then built again. */
    private boolean mAuthorized;

    private PayPalService() {
    }

    public static PayPalService getInstance() {
        if (sPayPalService == null) {
            sPayPalService = new PayPalService();
        }
        return sPayPalService;
    }

    /**
     * (Re)creates the Braintree, PayPal and data-collector clients for the activity that
     * receives the browser-switch result.
     */
    public void brainTreeFragmentInitialization(Activity activity) {
        mBraintreeClient = new BraintreeClient(activity, Constants.AUTHORIZATION_KEY);
        mPayPalClient = new PayPalClient(mBraintreeClient);
        mDataCollector = new DataCollector(mBraintreeClient);
        mAuthorized = true;
    }

    /**
     * Starts the PayPal checkout in the browser for an amount.
     *
     * @param countryCode two-letter country, giving the locale and currency (e.g. "US" - USD)
     * @param amount      amount, formatted like "12.34"
     * @param displayName merchant name shown on the PayPal page
     * @param activity    activity hosting the flow; it gets the browser-switch result
     */
    public void setupBraintreeAndStartExpressCheckout(String countryCode, String amount, String displayName,
                                                      Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            LOG.e(TAG, "PayPal checkout needs a FragmentActivity");
            return;
        }
        if (mBraintreeClient == null || !mAuthorized) {
            brainTreeFragmentInitialization(activity);
        }

        PayPalCheckoutRequest request = new PayPalCheckoutRequest(amount);
        request.setIntent(PayPalPaymentIntent.AUTHORIZE);
        request.setCurrencyCode(currencyOf(countryCode));
        request.setLocaleCode(Locale.US.getLanguage() + "_" + countryCode);
        request.setDisplayName(displayName);

        mPayPalClient.requestOneTimePayment((FragmentActivity) activity, request, error -> {
            if (error != null) {
                LOG.e(TAG, "Error: ", error);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onError(error);
                }
            }
        });
    }

    /**
     * Currency of a country, USD when the country is unknown.
     */
    private static String currencyOf(String countryCode) {
        try {
            return Currency.getInstance(new Locale("", countryCode)).getCurrencyCode();
        } catch (RuntimeException e) {
            return "USD";
        }
    }

    public BraintreeClient getBraintreeClient() {
        return mBraintreeClient;
    }

    public PayPalClient getPayPalClient() {
        return mPayPalClient;
    }

    public DataCollector getDataCollector() {
        return mDataCollector;
    }

    public String getDeviceData() {
        return mDeviceData;
    }

    public void setDeviceData(String deviceData) {
        mDeviceData = deviceData;
    }

    public boolean ismAuthorized() {
        return mAuthorized;
    }

    public void setmAuthorized(boolean authorized) {
        mAuthorized = authorized;
    }
}
