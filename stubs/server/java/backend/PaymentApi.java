// Part of the replacement backend: payment keys and tokens, gift card balances, charges, PayPal authorisation, receipts.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The payment side: RSA key and API token for the card tokeniser (getSecurityToken), the CORS
 * session (getSessionToken), checking a tokeniser nonce (validateToken), gift card balances,
 * PayPal authorisations (the reply encrypted with the shared message key), e-mailed receipts,
 * and {@link #charge} which takes the payments of an order or a check.
 */
final class PaymentApi extends Api.Area {

    private static final long TOKEN_MILLIS = 15 * 60 * 1000L;
    private static final Set<String> RSA_TRANSACTIONS = Set.of("profileRSAToken", "ToGoRSAToken", "MobilePayRSAToken");

    PaymentApi(Store store) {
        super(store);
    }

    @Override
    void register(Api.Routes r) {
        r.add("getSecurityToken", this::securityToken);
        r.add("getSessionToken", this::sessionToken);
        r.add("validateToken", this::validateToken);
        r.add("checkGiftCardBalance", this::giftCardBalance);
        r.add("getPaypalResponseFromServer", this::paypal);
        r.add("sendEmailReceipt", this::receipt);
    }

    // ------------------------------------------------------------------ tokens

    private BackendServer.Response securityToken(BackendServer.Request req) {
        JsonObject b = body(req);
        String type = Json.text(b, "transactionType");
        if (!RSA_TRANSACTIONS.contains(type)) {
            return Api.error("invalidTransactionType", "Unknown transaction type '" + type + "'.");
        }
        String tokenId = store.randomToken(16);
        String apiKey = "ak" + store.randomToken(10);
        store.securityTokens.put(tokenId, Json.o("apiKey", apiKey, "transactionType", type,
                "expires", store.nowMillis() + TOKEN_MILLIS));
        String publicKey = Base64.getEncoder().encodeToString(store.tokeniserKeys().getPublic().getEncoded());
        String correlation = Json.text(b, "correlationID").isEmpty() ? store.randomToken(8) : Json.text(b, "correlationID");
        return Api.ok(Json.o("publicKey", publicKey, "apiKey", apiKey, "tokenId", tokenId, "correlationID", correlation));
    }

    private BackendServer.Response sessionToken(BackendServer.Request req) {
        Store.Account a = store.sessionAccount(req);
        String token = "st" + store.randomToken(16);
        String correlation = store.randomToken(8);
        String customer = a == null ? "GUEST-" + store.randomDigits(6) : a.userId;
        store.sessionTokens.put(token, Json.o("correlationID", correlation, "customerID", customer,
                "expires", store.nowMillis() + TOKEN_MILLIS));
        return Api.ok(Json.o("sessionToken", token, "correlationID", correlation, "customerID", customer));
    }

    /** A live security token issued for an API key, or null. */
    JsonObject liveSecurityToken(String tokenId, String apiKey) {
        JsonObject t = tokenId == null ? null : store.securityTokens.get(tokenId.replaceFirst("(?i)^Bearer\\s+", "").trim());
        if (t == null || Json.num(t, "expires", 0) < store.nowMillis()) {
            return null;
        }
        return apiKey == null || apiKey.equals(Json.str(t, "apiKey")) ? t : null;
    }

    private BackendServer.Response validateToken(BackendServer.Request req) {
        JsonObject b = body(req);
        if (liveSecurityToken(Json.str(b, "tokenId"), null) == null) {
            return Api.ok(Json.o("status", "failure", "error", Json.o("code", "tokenExpired", "message", "The security token has expired.")));
        }
        String card = Json.text(b, "token");
        String vouched = store.nonces.get(Json.text(b, "nonce"));
        if (vouched == null || !vouched.equals(card) || !store.vault.containsKey(card)) {
            return Api.ok(Json.o("status", "failure", "error", Json.o("code", "CARD_VALIDATION_FAILED", "message", "The card could not be verified.")));
        }
        store.nonces.remove(Json.text(b, "nonce"));
        return Api.ok(Json.o("status", "success", "token", card));
    }

    // ------------------------------------------------------------------ gift cards

    private BackendServer.Response giftCardBalance(BackendServer.Request req) {
        JsonObject b = body(req);
        String number = Json.digits(Json.str(b, "giftCardNumber"));
        Store.GiftCard card = store.giftCards.get(number);
        if (card != null && card.disabled) {
            return Api.error("GIFTCARD_BALANCE_DISABLED_ERROR", "The balance of this gift card cannot be checked online.");
        }
        String pin = Json.digits(Json.str(b, "pin"));
        boolean valid = card != null && (pin.isEmpty() || pin.equals(card.pin));
        return Api.ok(Json.o("valid", valid, "giftCardNumber", number, "balance", valid ? card.balance : 0.0,
                "persist", valid ? "true" : "false"));
    }

    // ------------------------------------------------------------------ charges

    /** The outcome of taking the payments of an order or check. */
    static final class Charge {
        double amount;
        double tip;
        /** True when the guest pays at the restaurant (a payment entry with no card, gift card or wallet). */
        boolean payAtRestaurant;
        final JsonArray info = new JsonArray();
        final JsonArray failures = new JsonArray();
        BackendServer.Response error;
    }

    /**
     * Takes the payments in a list of PaymentDetails (or of the mobile-pay wrappers). Every card,
     * gift card and wallet is checked before anything is charged; gift card balances then go down.
     * Unless {@code partial}, the payments must cover {@code due}. In mobile pay a declined
     * method is reported in {@link Charge#failures} instead of failing the whole call.
     */
    Charge charge(JsonArray details, double due, boolean partial) {
        Charge c = new Charge();
        Map<Store.GiftCard, Double> giftDebits = new LinkedHashMap<>();
        List<JsonObject> accepted = new ArrayList<>();
        for (JsonElement e : details) {
            JsonObject d = e.getAsJsonObject();
            JsonObject card = Json.obj(d, "creditCard") != null ? Json.obj(d, "creditCard") : Json.obj(d, "vaultedCard");
            JsonObject gift = Json.obj(d, "giftCard");
            JsonObject paypal = Json.obj(d, "payPalPayment") != null ? Json.obj(d, "payPalPayment") : Json.obj(d, "paypalMobilePayPayment");
            JsonObject wallet = Json.obj(d, "talrinoDigitalWallet");
            if (card != null) {
                Store.VaultCard v = store.vault.get(Json.text(card, "paymentCardToken"));
                double amount = amount(card, d);
                double tip = Json.num(card, "tipAmount", Json.num(d, "tipAmount", 0));
                String problem = v == null ? "The card could not be found. Please enter it again."
                        : store.declinedCards.contains(v.number) ? "The card ending in " + v.last4 + " was declined."
                        : !store.notExpired(v.expMonth, v.expYear) ? "The card ending in " + v.last4 + " has expired." : null;
                if (problem != null) {
                    if (!fail(c, "CREDIT_CARD", v == null ? "" : v.last4, problem, partial)) {
                        return c;
                    }
                    continue;
                }
                accepted.add(paymentInfo("CREDIT_CARD", v.type, v.last4, amount, tip));
                c.amount += amount;
                c.tip += tip;
            }
            if (gift != null) {
                Store.GiftCard g = store.giftCards.get(Json.digits(Json.str(gift, "giftCardNumber")));
                double amount = amount(gift, card == null ? d : new JsonObject());
                double tip = Json.num(gift, "tipAmount", 0);
                double already = g == null ? 0 : giftDebits.getOrDefault(g, 0.0);
                String problem = g == null || g.disabled ? "The gift card could not be used."
                        : g.balance + 0.005 < already + amount + tip ? "The gift card balance of $" + Json.money(g.balance) + " is not enough." : null;
                if (problem != null) {
                    if (!fail(c, "GIFT_CARD", g == null ? "" : last4(g.number), problem, partial)) {
                        return c;
                    }
                    continue;
                }
                giftDebits.put(g, already + amount + tip);
                accepted.add(paymentInfo("GIFT_CARD", "GIFT_CARD", last4(g.number), amount, tip));
                c.amount += amount;
                c.tip += tip;
            }
            if (paypal != null) {
                String auth = Json.text(paypal, "authorizationId").isEmpty() ? Json.text(paypal, "authTransID") : Json.text(paypal, "authorizationId");
                boolean known = store.paypalAuthorisations.containsKey(auth)
                        || store.vault.containsKey(Json.text(paypal, "paymentCardToken"))
                        || !Json.text(paypal, "transcationInfo.nonce").isEmpty();
                double amount = amount(paypal, d);
                double tip = Json.num(paypal, "tipAmount", Json.num(paypal, "tipAmountCheckLevel", 0));
                if (!known) {
                    if (!fail(c, "PAYPAL", "", "The PayPal payment was not authorised.", partial)) {
                        return c;
                    }
                    continue;
                }
                accepted.add(paymentInfo("PAYPAL", "PAYPAL", "PayPal", amount, tip));
                c.amount += amount;
                c.tip += tip;
            }
            if (card == null && gift == null && paypal == null && wallet == null) {
                double amount = Math.max(0, Json.num(d, "amount", 0));
                accepted.add(paymentInfo("PAY_AT_RESTAURANT", "CASH", "", amount, 0));
                c.amount += amount;
                c.payAtRestaurant = true;
            }
            if (wallet != null) {
                String token = Json.text(wallet, "transcationInfo.tokenizationData.token");
                double amount = amount(wallet, d);
                double tip = Json.num(wallet, "tipAmountCheckLevel", Json.num(d, "tipAmount", 0));
                if (token.isEmpty()) {
                    if (!fail(c, "GOOGLE_PAY", "", "The wallet payment carried no payment data.", partial)) {
                        return c;
                    }
                    continue;
                }
                String details2 = Json.text(wallet, "transcationInfo.info.cardDetails");
                accepted.add(paymentInfo("GOOGLE_PAY", Json.str(wallet, "transcationInfo.info.cardNetwork", "WALLET"),
                        details2.isEmpty() ? "Wallet" : details2, amount, tip));
                c.amount += amount;
                c.tip += tip;
            }
        }
        c.amount = Json.cents(c.amount);
        c.tip = Json.cents(c.tip);
        if (!details.isEmpty() && accepted.isEmpty() && c.failures.size() == 0) {
            c.error = Api.error("paymentExceptions", "No usable payment was given.");
            return c;
        }
        if (!partial && !details.isEmpty() && c.amount + 0.01 < due) {
            c.error = Api.error("paymentExceptions", "The payments ($" + Json.money(c.amount) + ") do not cover the total of $"
                    + Json.money(due) + ".");
            return c;
        }
        for (Map.Entry<Store.GiftCard, Double> debit : giftDebits.entrySet()) {
            debit.getKey().balance = Json.cents(debit.getKey().balance - debit.getValue());
        }
        for (JsonObject info : accepted) {
            c.info.add(info);
        }
        return c;
    }

    /** Records a refused method; returns false when the whole call must stop. */
    private static boolean fail(Charge c, String type, String alias, String message, boolean partial) {
        c.failures.add(Json.o("type", type, "alias", alias, "message", message));
        if (!partial) {
            c.error = Api.error("paymentExceptions", message);
            return false;
        }
        return true;
    }

    private static double amount(JsonObject primary, JsonObject fallback) {
        double a = Json.num(primary, "amount", -1);
        return a >= 0 ? a : Math.max(0, Json.num(fallback, "amount", 0));
    }

    private static String last4(String number) {
        return number.length() > 4 ? number.substring(number.length() - 4) : number;
    }

    static JsonObject paymentInfo(String type, String cardType, String alias, double amount, double tip) {
        return Json.o("type", type, "sourceSystem", "APP", "cardInfo", Json.o("type", cardType, "alias", alias,
                "amount", Json.cents(amount), "approvedAmount", Json.cents(amount + tip), "approvedTipAmount", Json.cents(tip)));
    }

    // ------------------------------------------------------------------ PayPal and receipts

    /** Authorises a PayPal nonce for an order or check; the reply is encrypted. */
    private BackendServer.Response paypal(BackendServer.Request req) throws GeneralSecurityException {
        JsonObject b = body(req);
        String orderId = Json.text(b, "orderId");
        boolean known = store.drafts.containsKey(orderId) || store.orders.containsKey(orderId);
        for (JsonObject check : store.checks.values()) {
            known |= orderId.equals(Json.str(check, "orderId"));
        }
        JsonObject reply;
        if (Json.text(b, "nonce").isEmpty() || Json.text(b, "payerId").isEmpty()) {
            reply = Json.o("authStatus", "DECLINED", "errorResponse", Json.o("fault", Json.o("faultCode", "INVALID_NONCE",
                    "faultDescription", "The PayPal approval is missing. Please try again.")));
        } else if (!known) {
            reply = Json.o("authStatus", "DECLINED", "errorResponse", Json.o("fault", Json.o("faultCode", "ORDER_NOT_FOUND",
                    "faultDescription", "The order to pay could not be found.")));
        } else {
            Store.VaultCard token = store.tokenise("0000000000000000", "PayPal " + Json.text(b, "payerId"), "12", "99", "", "PAYPAL");
            token.type = "PAYPAL";
            token.last4 = "PayPal";
            String authorisation = "fd" + store.randomToken(8);
            store.paypalAuthorisations.put(authorisation, Json.o("paypalToken", token.token, "orderId", orderId,
                    "payerId", Json.text(b, "payerId")));
            reply = Json.o("authStatus", "APPROVED", "fdAuthorizationId", authorisation, "paypalToken", token.token,
                    "expiryMonth", "12", "expiryYear", "2099");
        }
        return new BackendServer.Response(200, "text/plain", store.encryptMessage(Json.GSON.toJson(reply)));
    }

    private BackendServer.Response receipt(BackendServer.Request req) {
        JsonObject b = body(req);
        String email = Json.text(b, "emailId");
        if (!Api.validEmail(email)) {
            return Api.error("invalidEmail", "Please enter a valid e-mail address.");
        }
        String orderId = req.q("orderId") == null ? "" : req.q("orderId").trim();
        String checkNumber = Json.text(b, "checkNumber");
        for (JsonObject check : store.checks.values()) {
            if (orderId.equals(Json.str(check, "orderId")) || (!checkNumber.isEmpty() && checkNumber.equals(Json.str(check, "checkNumber")))) {
                if (Json.arr(check, "payments").size() == 0) {
                    return Api.error("checkNotPaid", "There is no payment on this check yet.");
                }
                store.mail(email.toLowerCase(Locale.US), "Your receipt for check " + Json.str(check, "checkNumber"),
                        "Paid $" + Json.money(Json.num(check, "paidAmount", 0)) + " at " + store.restaurant(Json.str(check, "restaurantId")).name() + ".");
                return Api.ok(Json.o("status", "success", "emailId", email));
            }
        }
        JsonObject order = store.orders.get(orderId);
        if (order != null) {
            store.mail(email.toLowerCase(Locale.US), "Your receipt for order " + orderId,
                    "Total $" + Json.money(Json.num(order, "pricing.total", 0)) + ".");
            return Api.ok(Json.o("status", "success", "emailId", email));
        }
        return Api.error("orderNotFound", "We could not find that order.");
    }
}
