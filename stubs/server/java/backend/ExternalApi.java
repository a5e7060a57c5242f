// Part of the replacement backend: the calls the app sends to other hosts (card tokenisers, drive time).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * Stand-ins for the hosts the app reaches beside its own API: the CORS card tokeniser (getCorp,
 * with the session of getSessionToken), the RSA card tokeniser (getPayeezyToken, with the API key
 * and token of getSecurityToken; card number and CVV arrive RSA-encrypted with the key it handed
 * out) and the drive-time matrix (distance and duration from the coordinates at a fixed speed).
 */
final class ExternalApi extends Api.Area {

    private static final Set<String> ACCEPTED = Set.of("VISA", "MASTERCARD", "AMEX", "DISCOVER");
    /** Road distance per straight-line distance, and driving speed. */
    private static final double ROAD_FACTOR = 1.3;
    private static final double MILES_PER_HOUR = 30.0;

    ExternalApi(Store store) {
        super(store);
    }

    @Override
    void register(Api.Routes r) {
        r.add("getCorp", this::corsToken);
        r.add("getPayeezyToken", this::payeezyToken);
        r.add("getDistanceMatrix", this::distanceMatrix);
    }

    /** Why a card cannot be tokenised (CARD_VALIDATION_FAILED / CARD_TYPE_NOT_SUPPORTED), or null. */
    private String cardProblem(String number, String cvv, String month, String year) {
        String type = Store.cardType(number);
        if (type == null || !Store.luhn(number)) {
            return "CARD_VALIDATION_FAILED";
        }
        if (!ACCEPTED.contains(type)) {
            return "CARD_TYPE_NOT_SUPPORTED";
        }
        String digits = Json.digits(cvv);
        if (digits.length() != ("AMEX".equals(type) ? 4 : 3) || !store.notExpired(month, year)) {
            return "CARD_VALIDATION_FAILED";
        }
        return null;
    }

    // ------------------------------------------------------------------ CORS tokeniser

    private BackendServer.Response corsToken(BackendServer.Request req) {
        JsonObject session = store.sessionTokens.get(req.header("Authorization") == null ? "" : req.header("Authorization").trim());
        if (session == null || Json.num(session, "expires", 0) < store.nowMillis()
                || !Json.text(session, "customerID").equals(req.header("Customer-Id") == null ? "" : req.header("Customer-Id").trim())) {
            return new BackendServer.Response(401, "application/json",
                    Json.GSON.toJson(Json.o("message", "SESSION_EXPIRED")));
        }
        JsonObject b = body(req);
        JsonObject card = Json.obj(b, "account.card");
        if (card == null) {
            return Api.ok(Json.o("message", "CARD_VALIDATION_FAILED"));
        }
        String number = Json.digits(Json.str(card, "cardNumber"));
        String problem = cardProblem(number, Json.str(card, "securityCode"), Json.text(card, "expMonth"), Json.text(card, "expYear"));
        if (problem != null) {
            return Api.ok(Json.o("message", problem));
        }
        Store.VaultCard v = store.tokenise(number, Json.text(card, "nameOnCard"), Json.text(card, "expMonth"),
                Json.text(card, "expYear"), Json.text(b, "account.billingAddress.zip"), Json.str(b, "paymentTokenType", "ONETIME"));
        return Api.ok(Json.o("message", "SUCCESS", "paymentToken", v.token, "cardType", v.type));
    }

    // ------------------------------------------------------------------ RSA tokeniser

    private BackendServer.Response payeezyToken(BackendServer.Request req) throws GeneralSecurityException {
        PaymentApi payments = new PaymentApi(store);
        if (payments.liveSecurityToken(req.header("Authorization"), req.header("apikey")) == null) {
            return payeezyError(401, "unauthorized", "The API key or token is not valid.");
        }
        JsonObject b = body(req);
        String tokenType = Json.str(b, "token.tokenType", "FORMAT_PRESERVING_MULTI_USE");
        JsonObject account = Json.obj(b, "account");
        String accountType = Json.text(account, "type").toLowerCase(Locale.US);
        if ("paypal".equals(accountType)) {
            if (Json.text(account, "paypal.payerId").isEmpty() || Json.text(account, "paypal.nonce").isEmpty()) {
                return payeezyError(400, "invalid_paypal", "The PayPal payer and nonce are required.");
            }
            Store.VaultCard v = store.tokenise("0000000000000000", "PayPal " + Json.text(account, "paypal.payerId"), "12", "99", "", tokenType);
            v.type = "PAYPAL";
            v.last4 = "PayPal";
            JsonObject credit = Json.o("cardType", "PAYPAL", "token", reference(v.token, tokenType),
                    "expiryDate", Json.o("month", "12", "year", "99"));
            return Api.ok(Json.o("token", reference(v.token, tokenType), "paypal", Json.o("credit", credit)));
        }
        JsonObject card = Json.obj(account, "credit_card");
        if (card == null) {
            return payeezyError(400, "invalid_account", "A card or PayPal account is required.");
        }
        String expiry = Json.text(card, "exp_date");
        String month = expiry.length() >= 4 ? expiry.substring(0, 2) : "";
        String year = expiry.length() >= 4 ? expiry.substring(2) : "";
        String cvv = decrypt(Json.str(card, "cvv"));
        String existing = Json.text(card, "card_token");
        if (!existing.isEmpty()) {
            // Re-check of a stored card: its token, expiry and CVV; the answer is a one-time nonce.
            Store.VaultCard v = store.vault.get(existing);
            if (v == null) {
                return payeezyError(400, "invalid_card_token", "The card token is not known.");
            }
            int cvvLength = "AMEX".equals(v.type) ? 4 : 3;
            if (cvv == null || Json.digits(cvv).length() != cvvLength || !store.notExpired(month, year)) {
                return payeezyError(400, "card_validation_failed", "The security code or expiry date is not valid.");
            }
            String nonce = store.randomToken(12);
            store.nonces.put(nonce, v.token);
            return Api.ok(Json.o("token", reference(nonce, tokenType), "credit", credit(v, tokenType)));
        }
        String number = decrypt(Json.str(card, "card_number"));
        if (number == null) {
            return payeezyError(400, "invalid_card_number", "The card number could not be read.");
        }
        String problem = cardProblem(number, cvv, month, year);
        if (problem != null) {
            return payeezyError(400, problem.toLowerCase(Locale.US), "CARD_TYPE_NOT_SUPPORTED".equals(problem)
                    ? "This card type is not accepted." : "The card details are not valid.");
        }
        Store.VaultCard v = store.tokenise(number, Json.text(card, "cardholder_name"), month, year,
                Json.text(card, "billing_address.zip_postal_code"), tokenType);
        store.nonces.put(v.token, v.token);
        return Api.ok(Json.o("token", reference(v.token, tokenType), "credit", credit(v, tokenType),
                "merchantId", Json.str(b, "merchantId")));
    }

    private static JsonObject reference(String tokenId, String tokenType) {
        return Json.o("tokenId", tokenId, "tokenType", tokenType, "tokenProvider", "UCOM");
    }

    private static JsonObject credit(Store.VaultCard v, String tokenType) {
        return Json.o("cardType", v.type, "token", reference(v.token, tokenType),
                "expiryDate", Json.o("month", v.expMonth, "year", v.expYear));
    }

    private static BackendServer.Response payeezyError(int status, String code, String description) {
        return new BackendServer.Response(status, "application/json", Json.GSON.toJson(Json.o("Error",
                Json.o("messages", Json.a(Json.o("code", code, "description", description))))));
    }

    /** RSA-decrypts a Base64 field encrypted with the public key of getSecurityToken; null if unreadable. */
    private String decrypt(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, store.tokeniserKeys().getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ drive time

    /** A "lat,lng" point, or a known city / ZIP / restaurant address; null when unknown. */
    private double[] point(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        String[] parts = t.split(",");
        if (parts.length == 2) {
            try {
                return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            } catch (NumberFormatException ignored) {
                // not coordinates
            }
        }
        // Google geocodes any address, while this stub reads only "lat,lng" pairs or text that
        // contains a known restaurant's ZIP, first address line or city. That text resolves to
        // that restaurant's coordinates, so any other place gives a NOT_FOUND element.
        String lower = t.toLowerCase(Locale.US);
        for (Store.Restaurant r : store.restaurants.values()) {
            JsonObject a = Json.obj(r.data, "address");
            if (lower.contains(Json.text(a, "zipCode")) || lower.contains(Json.text(a, "lineOne").toLowerCase(Locale.US))
                    || lower.contains(Json.text(a, "city").toLowerCase(Locale.US))) {
                return new double[]{r.lat, r.lng};
            }
        }
        return null;
    }

    private BackendServer.Response distanceMatrix(BackendServer.Request req) {
        // Google's Distance Matrix checks the key against an account, while this stub accepts any
        // non-empty key. Only a missing or blank key gives REQUEST_DENIED, with an empty rows
        // array.
        if (req.q("key") == null || req.q("key").trim().isEmpty()) {
            return Api.ok(Json.o("status", "REQUEST_DENIED", "error_message", "An API key is required.", "rows", new JsonArray()));
        }
        String[] origins = (req.q("origins") == null ? "" : req.q("origins")).split("\\|");
        String[] destinations = (req.q("destinations") == null ? "" : req.q("destinations")).split("\\|");
        JsonArray rows = new JsonArray();
        for (String origin : origins) {
            double[] from = point(origin);
            JsonArray elements = new JsonArray();
            for (String destination : destinations) {
                double[] to = point(destination);
                if (from == null || to == null) {
                    elements.add(Json.o("status", "NOT_FOUND"));
                    continue;
                }
                // Google measures routes over real roads with traffic, while this stub multiplies
                // the straight-line miles by 1.3 and drives them at a constant 30 mph. For
                // example, 10 straight miles gives 13.0 mi, a value of 20921 metres, and 1560
                // seconds, shown as "26 mins".
                double miles = Store.distanceMiles(from[0], from[1], to[0], to[1]) * ROAD_FACTOR;
                long seconds = Math.round(miles / MILES_PER_HOUR * 3600);
                elements.add(Json.o("status", "OK",
                        "distance", Json.o("text", String.format(Locale.US, "%.1f mi", miles), "value", Math.round(miles * 1609.344)),
                        "duration", Json.o("text", durationText(seconds), "value", seconds)));
            }
            rows.add(Json.o("elements", elements));
        }
        // Google returns the resolved, formatted addresses, while this stub echoes the origin and
        // destination strings exactly as they were sent.
        return Api.ok(Json.o("status", "OK", "origin_addresses", Json.list(java.util.Arrays.asList(origins)),
                "destination_addresses", Json.list(java.util.Arrays.asList(destinations)), "rows", rows));
    }

    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        if (minutes < 60) {
            return minutes + (minutes == 1 ? " min" : " mins");
        }
        long hours = minutes / 60;
        long rest = minutes % 60;
        return hours + (hours == 1 ? " hour" : " hours") + (rest == 0 ? "" : " " + rest + (rest == 1 ? " min" : " mins"));
    }
}
