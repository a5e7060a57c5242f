package com.talrino.mobile.olivegarden.smartpay.googlepay;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GooglePayConfig;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the Google Pay API objects: the payments client and the JSON requests (Google Pay API
 * version 2) for "is ready to pay" and for the payment sheet. Card payments are tokenised by the
 * payment gateway named in the site's Google Pay configuration; the billing address is asked for,
 * since the order needs it.
 * <p>
 * The configuration is read by key so that absent values fall back to defaults: "gateway",
 * "gatewayMerchantId", "merchantName", "allowedCardNetworks", "allowedAuthMethods",
 * "countryCode", "currencyCode".
 */
public final class PaymentsUtil {

    private static final String TAG = "PaymentsUtil";

    private static final List<String> DEFAULT_CARD_NETWORKS =
            Arrays.asList("AMEX", "DISCOVER", "MASTERCARD", "VISA");
    private static final List<String> DEFAULT_AUTH_METHODS = Arrays.asList("PAN_ONLY", "CRYPTOGRAM_3DS");
    private static final String DEFAULT_COUNTRY_CODE = "US";
    private static final String DEFAULT_CURRENCY_CODE = "USD";

    private PaymentsUtil() {
    }

    /**
     * Payments client for the activity: the production environment when the app runs against
     * production, the test environment otherwise.
     */
    public static PaymentsClient createPaymentsClient(Activity activity) {
        int environment = Constants.getEnvironment() == Constants.Environment.PRODUCTION
                ? WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST;
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(environment)
                .build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * Request asking whether the user can pay with a card accepted here; empty if it cannot be
     * built.
     */
    public static Optional<JSONObject> getIsReadyToPayRequest() {
        return getIsReadyToPayRequest(null);
    }

    /**
     * As {@link #getIsReadyToPayRequest()}, with the card networks of a configuration.
     */
    public static Optional<JSONObject> getIsReadyToPayRequest(GooglePayConfig config) {
        try {
            JsonObject settings = settingsOf(config);
            JSONObject request = baseRequest();
            request.put("allowedPaymentMethods", new JSONArray().put(baseCardPaymentMethod(settings)));
            return Optional.of(request);
        } catch (JSONException e) {
            LOG.e(TAG, "Error: ", e);
            return Optional.empty();
        }
    }

    /**
     * Request for the payment sheet: card payment through the configured gateway, final total
     * price, merchant name.
     *
     * @param price  total, formatted like "12.34"
     * @param config site's Google Pay configuration (may be null)
     * @return the request, or empty if it cannot be built
     */
    public static Optional<JSONObject> getPaymentDataRequest(String price, GooglePayConfig config) {
        try {
            JsonObject settings = settingsOf(config);
            JSONObject request = baseRequest();
            request.put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod(settings)));
            request.put("transactionInfo", transactionInfo(price, settings));
            request.put("merchantInfo", new JSONObject().put("merchantName", string(settings, "merchantName", "")));
            return Optional.of(request);
        } catch (JSONException e) {
            LOG.e(TAG, "Error: ", e);
            return Optional.empty();
        }
    }

    private static JSONObject baseRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    private static JSONObject baseCardPaymentMethod(JsonObject settings) throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray(strings(settings, "allowedAuthMethods", DEFAULT_AUTH_METHODS)))
                .put("allowedCardNetworks", new JSONArray(strings(settings, "allowedCardNetworks", DEFAULT_CARD_NETWORKS)))
                .put("billingAddressRequired", true)
                .put("billingAddressParameters", new JSONObject()
                        .put("format", "FULL")
                        .put("phoneNumberRequired", true));
        return new JSONObject().put("type", "CARD").put("parameters", parameters);
    }

    private static JSONObject cardPaymentMethod(JsonObject settings) throws JSONException {
        JSONObject tokenization = new JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", new JSONObject()
                        .put("gateway", string(settings, "gateway", "example"))
                        .put("gatewayMerchantId", string(settings, "gatewayMerchantId", "")));
        return baseCardPaymentMethod(settings).put("tokenizationSpecification", tokenization);
    }

    private static JSONObject transactionInfo(String price, JsonObject settings) throws JSONException {
        return new JSONObject()
                .put("totalPrice", price)
                .put("totalPriceStatus", "FINAL")
                .put("countryCode", string(settings, "countryCode", DEFAULT_COUNTRY_CODE))
                .put("currencyCode", string(settings, "currencyCode", DEFAULT_CURRENCY_CODE));
    }

    /**
     * The configuration as a JSON object (empty for null), so its values are read by key.
     */
    private static JsonObject settingsOf(GooglePayConfig config) {
        if (config == null) {
            return new JsonObject();
        }
        JsonElement tree = new Gson().toJsonTree(config);
        return tree != null && tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject settings, String key, String fallback) {
        JsonElement value = settings.get(key);
        if (value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty()) {
            return value.getAsString();
        }
        return fallback;
    }

    private static List<String> strings(JsonObject settings, String key, List<String> fallback) {
        JsonElement value = settings.get(key);
        if (value != null && value.isJsonArray() && value.getAsJsonArray().size() > 0) {
            JsonArray array = value.getAsJsonArray();
            String[] items = new String[array.size()];
            for (int i = 0; i < array.size(); i++) {
                items[i] = array.get(i).getAsString();
            }
            return Arrays.asList(items);
        }
        if (value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty()) {
            // also accepts a comma-separated list
            return Arrays.asList(value.getAsString().split("\\s*,\\s*"));
        }
        return fallback;
    }
}
