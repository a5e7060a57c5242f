package com.talrino.mobile.mapp.bridge;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.BrowserSwitchResult;
import com.braintreepayments.api.PayPalAccountNonce;
import com.braintreepayments.api.PayPalCheckoutRequest;
import com.braintreepayments.api.PayPalClient;
import com.braintreepayments.api.PayPalLineItem;
import com.braintreepayments.api.PayPalPaymentIntent;
import com.braintreepayments.api.PayPalRequest;
import com.braintreepayments.api.PayPalVaultRequest;
import com.braintreepayments.api.PostalAddress;
import com.braintreepayments.api.UserCanceledException;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.talrino.mobile.mapp.bridge.model.LineItem;
import com.talrino.mobile.mapp.bridge.model.RNDataModel;
import com.talrino.mobile.mapp.bridge.model.ShippingAddressOverride;
import com.talrino.mobile.olivegarden.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge's browser-wallet module (one per process): turns the script's request
 * ({@link RNDataModel}) into a Braintree PayPal checkout ("checkout" flow, the default) or
 * billing agreement ("vault" flow), starts it in the browser from the current activity, and
 * settles the script's promise when the host comes back to the front ({@link #onHostResume()}):
 * with the nonce's JSON, or rejected ("CANCELED" when the payer cancelled).
 */
public final class BTPayPal implements NativeModule {

    static final String NAME = "BTPayPal";
    private static final String TAG = "BTPayPal";
    private static final String FLOW_VAULT = "vault";

    private static BTPayPal sInstance;

    private final ReactApplicationContext mContext;
    private BraintreeClient mBraintreeClient;
    private PayPalClient mPayPalClient;
    private Promise mPendingPromise;

    private BTPayPal(ReactApplicationContext context) {
        mContext = context;
    }

    /** The module; made with the first context given. */
    public static synchronized BTPayPal getInstance(ReactApplicationContext context) {
        if (sInstance == null) {
            sInstance = new BTPayPal(context);
        }
        return sInstance;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Starts the PayPal flow the map describes. Rejects at once without an authorization, without
     * a current FragmentActivity, or when the flow cannot start; a request still pending is
     * rejected when a new one starts.
     */
    public synchronized void requestPayment(ReadableMap readableMap, Promise promise) {
        RNDataModel model = new Gson().fromJson(new Gson().toJson(readableMap.toHashMap()), RNDataModel.class);
        if (model == null || model.getAuthorization() == null || model.getAuthorization().isEmpty()) {
            promise.reject("INVALID_REQUEST", "authorization is required");
            return;
        }
        Activity activity = mContext.getCurrentActivity();
        if (!(activity instanceof FragmentActivity)) {
            promise.reject("NO_ACTIVITY", "No FragmentActivity in front");
            return;
        }
        if (mPendingPromise != null) {
            mPendingPromise.reject("REPLACED", "A new PayPal request was started");
        }
        mPendingPromise = promise;
        mBraintreeClient = new BraintreeClient(activity, model.getAuthorization());
        mPayPalClient = new PayPalClient(mBraintreeClient);

        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        if (FLOW_VAULT.equalsIgnoreCase(model.getFlow())) {
            PayPalVaultRequest request = new PayPalVaultRequest();
            request.setShouldOfferCredit(Boolean.TRUE.equals(model.getOfferCredit()));
            fill(request, model);
            mPayPalClient.requestBillingAgreement(fragmentActivity, request, this::onFlowStarted);
        } else {
            PayPalCheckoutRequest request = new PayPalCheckoutRequest(model.getAmount());
            if (model.getCurrencyCode() != null) {
                request.setCurrencyCode(model.getCurrencyCode());
            }
            request.setIntent(model.getIntent() != null ? model.getIntent() : PayPalPaymentIntent.AUTHORIZE);
            if (PayPalCheckoutRequest.USER_ACTION_COMMIT.equalsIgnoreCase(model.getUserAction())) {
                request.setUserAction(PayPalCheckoutRequest.USER_ACTION_COMMIT);
            }
            request.setShouldOfferPayLater(Boolean.TRUE.equals(model.getOfferPayLater()));
            request.setShouldRequestBillingAgreement(Boolean.TRUE.equals(model.getRequestBillingAgreement()));
            fill(request, model);
            mPayPalClient.requestOneTimePayment(fragmentActivity, request, this::onFlowStarted);
        }
    }

    /**
     * Told by the host when its activity is in front again: hands the browser's result to
     * PayPal and settles the pending promise. Does nothing when no request is pending or the
     * browser has not answered yet.
     */
    public synchronized void onHostResume() {
        Activity activity = mContext.getCurrentActivity();
        if (mPendingPromise == null || mBraintreeClient == null || !(activity instanceof FragmentActivity)) {
            return;
        }
        BrowserSwitchResult result = mBraintreeClient.deliverBrowserSwitchResult((FragmentActivity) activity);
        if (result != null) {
            mPayPalClient.onBrowserSwitchResult(result, this::onResult);
        }
    }

    private synchronized void onFlowStarted(Exception error) {
        if (error != null && mPendingPromise != null) {
            LOG.e(TAG, "PayPal flow not started", error);
            mPendingPromise.reject("PAYPAL_ERROR", error);
            mPendingPromise = null;
        }
    }

    private synchronized void onResult(PayPalAccountNonce nonce, Exception error) {
        Promise promise = mPendingPromise;
        mPendingPromise = null;
        if (promise == null) {
            return;
        }
        if (nonce != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("nonce", nonce.getString());
                json.put("email", nonce.getEmail());
                json.put("firstName", nonce.getFirstName());
                json.put("lastName", nonce.getLastName());
                json.put("phone", nonce.getPhone());
                json.put("payerId", nonce.getPayerId());
                promise.resolve(json.toString());
            } catch (JSONException e) {
                promise.reject("PAYPAL_ERROR", e);
            }
        } else if (error instanceof UserCanceledException) {
            promise.reject("CANCELED", "The payer cancelled");
        } else {
            promise.reject("PAYPAL_ERROR", error);
        }
    }

    /** Copies the fields both flows share. */
    private static void fill(PayPalRequest request, RNDataModel model) {
        request.setShippingAddressRequired(Boolean.TRUE.equals(model.getIsShippingAddressRequired()));
        request.setShippingAddressEditable(Boolean.TRUE.equals(model.getIsShippingAddressEditable()));
        request.setLocaleCode(model.getLocaleCode());
        request.setDisplayName(model.getDisplayName());
        request.setBillingAgreementDescription(model.getBillingAgreementDescription());
        request.setLandingPageType(model.getLandingPageType());
        request.setMerchantAccountId(model.getMerchantAccountID());
        request.setRiskCorrelationId(model.getRiskCorrelationId());
        ShippingAddressOverride address = model.getShippingAddressOverride();
        if (address != null) {
            PostalAddress postalAddress = new PostalAddress();
            postalAddress.setRecipientName(address.getRecipientName());
            postalAddress.setStreetAddress(address.getStreetAddress());
            postalAddress.setExtendedAddress(address.getExtendedAddress());
            postalAddress.setLocality(address.getLocality());
            postalAddress.setRegion(address.getRegion());
            postalAddress.setPostalCode(address.getPostalCode());
            postalAddress.setCountryCodeAlpha2(address.getCountryCodeAlpha2());
            request.setShippingAddressOverride(postalAddress);
        }
        if (model.getLineItems() != null) {
            List<PayPalLineItem> lineItems = new ArrayList<>();
            for (LineItem item : model.getLineItems()) {
                PayPalLineItem lineItem = new PayPalLineItem(
                        item.getKind() != null ? item.getKind() : PayPalLineItem.KIND_DEBIT,
                        item.getName(), item.getQuantity(), item.getUnitAmount());
                lineItem.setDescription(item.getDescription());
                lineItem.setProductCode(item.getProductCode());
                lineItem.setUnitTaxAmount(item.getUnitTaxAmount());
                lineItem.setUrl(item.getUrl());
                lineItems.add(lineItem);
            }
            request.setLineItems(lineItems);
        }
    }
}
