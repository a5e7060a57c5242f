// Part of the replacement backend: accounts, sign-in and sessions, password reset, saved cards.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Sign-in with password or social id (a session cookie on success), sign-up, the profile,
 * linking a social id, password reset by e-mailed link, and the saved cards of the profile
 * (cards enter by the token the card tokenisers issued).
 */
final class AccountApi extends Api.Area {

    static final String SITE_ID = "longHornMobileSite";
    private static final long RESET_LINK_MILLIS = 24L * 60 * 60 * 1000;

    AccountApi(Store store) {
        super(store);
    }

    @Override
    void register(Api.Routes r) {
        r.add("signIn", this::signIn);
        r.add("signInWSocialId", this::signInWithSocialId);
        r.add("signUp", this::signUp);
        r.add("getProfileDetails", this::profileDetails);
        r.add("relinkAccount", this::relink);
        r.add("resetPasswordByEmail", this::resetByEmail);
        r.add("verifyPassword", this::verifyReset);
        r.add("resetPassword", this::resetPassword);
        r.add("updateCardDetails", this::cardDetails);
        r.add("callDefaultCardDetails", this::cardDetails);
        r.add("updateCard", this::updateCard);
    }

    // ------------------------------------------------------------------ profile JSON

    /** The profile as the app reads it: userId, email and userInfo (UserProfileModel). */
    static JsonObject profile(Store store, Store.Account a) {
        JsonObject info = Json.copy(a.info);
        info.addProperty("email", a.email);
        if (!info.has("phones")) {
            info.add("phones", new JsonArray());
        }
        JsonArray preferred = new JsonArray();
        if (a.preferredRestaurant != null) {
            preferred.add(Json.o("siteId", SITE_ID,
                    "preferredRestaurant", Json.o("restaurantIdentifier", a.preferredRestaurant)));
        }
        info.add("preferredRestaurant", preferred);
        JsonArray favorites = new JsonArray();
        for (String id : a.favoriteRestaurants) {
            Store.Restaurant restaurant = store.restaurant(id);
            favorites.add(Json.o("id", id, "name", restaurant == null ? null : restaurant.name()));
        }
        info.add("favoriteRestaurants", favorites);
        if (a.securityQuestion != null) {
            info.add("security", Json.o("question", a.securityQuestion, "answer", a.securityAnswer));
        }
        JsonArray gift = new JsonArray();
        for (JsonObject g : a.giftCards) {
            JsonObject copy = Json.copy(g);
            Store.GiftCard card = store.giftCards.get(Json.str(g, "giftCardNumber"));
            copy.addProperty("giftCardBalance", card == null ? 0 : card.balance);
            gift.add(copy);
        }
        info.add("giftCards", gift);
        info.add("cardsList", Json.list(a.cards));
        info.addProperty("defaultCreditCardPaymentToken", a.defaultCardToken);
        int limit = Json.integer(store.mainSite(), "numGiftCardsInProfile", 5);
        info.addProperty("GCLimitExceeded", a.giftCards.size() >= limit);
        info.add("favoriteMenus", Json.list(a.favoriteMenus));
        JsonArray subscriptions = new JsonArray();
        for (String code : a.subscriptions) {
            subscriptions.add(Json.o("conceptCode", code));
        }
        info.add("subscriptions", subscriptions);
        JsonObject out = Json.o("userId", a.userId, "email", a.email, "userInfo", info,
                "allowMobilePay", true);
        if (a.emailSubscriptions != null) {
            out.add("emailSubscriptions", a.emailSubscriptions);
        }
        if (a.textSubscriptions != null) {
            out.add("textSubscriptions", a.textSubscriptions);
        }
        return out;
    }

    /** The profile reply with a new session cookie. */
    private BackendServer.Response signedIn(Store.Account a, JsonObject extra) {
        JsonObject body = profile(store, a);
        if (extra != null) {
            for (String key : extra.keySet()) {
                body.add(key, extra.get(key));
            }
        }
        return Api.ok(body).cookie(store.sessionCookieName(), store.openSession(a.userId));
    }

    static String passwordProblem(String password) {
        if (password == null || password.length() < 8) {
            return "Passwords must have at least 8 characters.";
        }
        if (!password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            return "Passwords must contain a letter and a number.";
        }
        return null;
    }

    // ------------------------------------------------------------------ sign-in

    private BackendServer.Response signIn(BackendServer.Request request) {
        JsonObject b = body(request);
        String email = Json.text(b, "email");
        String password = Json.str(b, "password");
        if (email.isEmpty() || password == null || password.isEmpty()) {
            return Api.error("", "E-mail and password are required.");
        }
        Store.Account a = store.accountByEmail(email);
        if (a == null) {
            return Api.error("invalidLogin", "We could not find an account for " + email + ".");
        }
        if (!a.passwordMatches(store, password)) {
            return Api.error("invalidPassword", "The e-mail or password is incorrect.");
        }
        return signedIn(a, null);
    }

    private BackendServer.Response signInWithSocialId(BackendServer.Request request) {
        JsonObject b = body(request);
        String email = Json.text(b, "email");
        String socialId = Json.text(b, "socialId");
        if (socialId.isEmpty()) {
            return Api.error("invalidLogin", "A social id is required.");
        }
        for (Store.Account a : store.accounts.values()) {
            if (a.socialIds.contains(socialId)) {
                return signedIn(a, null);
            }
        }
        if (store.accountByEmail(email) != null) {
            return Api.error("accountNotLinked", "the account is not linked");
        }
        return Api.error("accountNotRegistered", "the account is not registered");
    }

    private BackendServer.Response signUp(BackendServer.Request request) {
        JsonObject b = body(request);
        JsonObject u = Json.obj(b, "userInfo");
        if (u == null) {
            return Api.error("invalidRequest", "The sign-up form is missing.");
        }
        String email = Json.text(u, "email").toLowerCase(Locale.US);
        String first = Json.text(u, "name.firstname");
        String last = Json.text(u, "name.lastname");
        String socialId = Json.text(u, "socialId");
        if (!Api.validEmail(email)) {
            return Api.error("invalidEmail", "Please enter a valid e-mail address.");
        }
        if (first.isEmpty() || last.isEmpty()) {
            return Api.error("invalidName", "First and last name are required.");
        }
        if (store.accountByEmail(email) != null) {
            return Api.error("userAlreadyExists", "An account with the e-mail " + email + " already exists.");
        }
        String password = Json.str(u, "password");
        String problem = passwordProblem(password);
        if (problem != null && socialId.isEmpty()) {
            return Api.error("invalidPassword", problem);
        }
        Store.Account a = new Store.Account(store.nextId("U"), email);
        a.setPassword(store, problem == null ? password : null);
        if (!socialId.isEmpty() && !"null".equals(socialId)) {
            a.socialIds.add(socialId);
        }
        a.info.add("name", Json.o("firstname", first, "lastname", last));
        a.info.addProperty("dateOfBirth", Json.text(u, "dateofbirth"));
        a.info.addProperty("zipCode", Json.text(u, "zipcode"));
        String phone = Json.digits(Json.str(u, "phone.phoneNumber"));
        JsonArray phones = new JsonArray();
        if (!phone.isEmpty()) {
            phones.add(Json.o("phoneId", "P1", "phoneNumber", phone, "type", Json.str(u, "phone.type", "Mobile"),
                    "extension", Json.text(u, "phone.extension")));
            a.info.addProperty("defaultPhoneId", "P1");
        }
        a.info.add("phones", phones);
        String preferred = Json.text(u, "preferredRestaurantId");
        if (store.restaurant(preferred) != null) {
            a.setPreferred(store.restaurant(preferred).id);
        }
        if (Json.str(b, "primaryEmailOptin") != null) {
            a.subscriptions.add("LH");
            store.eClub.put(email, Json.o("email", email, "status", "active", "brands", Json.a("LH"),
                    "source", Json.str(u, "signupSource")));
        }
        store.accounts.put(a.userId, a);
        store.mail(email, "Welcome", "Your account is ready, " + first + ".");
        return signedIn(a, Json.o("userinfo", Json.o("preferredRestaurant", a.preferredRestaurant)));
    }

    private BackendServer.Response profileDetails(BackendServer.Request request) {
        Store.Account a = store.sessionAccount(request);
        if (a == null) {
            return Api.noSession();
        }
        String userId = Json.text(body(request), "userId");
        if (!userId.isEmpty() && !userId.equals(a.userId)) {
            return Api.error("accessDenied", "This session belongs to another user.");
        }
        return Api.ok(profile(store, a));
    }

    private BackendServer.Response relink(BackendServer.Request request) {
        Store.Account a = store.sessionAccount(request);
        if (a == null) {
            return Api.noSession();
        }
        JsonObject b = body(request);
        String socialId = Json.text(b, "userInfo.socialUID");
        if (socialId.isEmpty()) {
            return Api.error("invalidRequest", "No social id to link.");
        }
        for (Store.Account other : store.accounts.values()) {
            if (other != a && other.socialIds.contains(socialId)) {
                return Api.error("socialIdInUse", "This social account is linked to another account.");
            }
        }
        a.socialIds.add(socialId);
        return Api.ok(profile(store, a));
    }

    // ------------------------------------------------------------------ password reset

    private BackendServer.Response resetByEmail(BackendServer.Request request) {
        String email = Json.text(body(request), "email");
        Store.Account a = store.accountByEmail(email);
        if (a == null) {
            return Api.error(404, "userNotFound", "No account uses the e-mail " + email + ".");
        }
        // The token is itself a link (the app verifies only tokens that are links); the e-mailed
        // link carries it encoded.
        String token = "https://m.restaurant.example/password-token/" + store.randomToken(12);
        store.resetTokens.put(token, Json.o("uid", a.userId, "expires", store.nowMillis() + RESET_LINK_MILLIS));
        store.mail(a.email, "Reset your password", "https://m.restaurant.example/reset-password?fptoken="
                + java.net.URLEncoder.encode(token, java.nio.charset.StandardCharsets.UTF_8) + "&uid=" + a.userId);
        return Api.ok(Json.o("status", "success", "email", a.email));
    }

    /** The account a reset link names, or null when the link is unknown, used or expired. */
    private Store.Account resetAccount(String token, String uid) {
        if ((uid == null || uid.isEmpty()) && token != null && token.contains("uid=")) {
            uid = token;
        }
        token = linkValue(token, "fptoken");
        uid = linkValue(uid, "uid");
        JsonObject t = token == null ? null : store.resetTokens.get(token);
        if (t == null || Json.num(t, "expires", 0) < store.nowMillis() || !Json.text(t, "uid").equals(uid)) {
            return null;
        }
        return store.accounts.get(uid);
    }

    /** A value as sent, or taken from the reset link when the whole link was sent ("...?fptoken=x&uid=y"). */
    static String linkValue(String value, String name) {
        if (value == null) {
            return null;
        }
        int at = value.indexOf(name + "=");
        if (at < 0) {
            return value.trim();
        }
        String rest = value.substring(at + name.length() + 1);
        int end = rest.indexOf('&');
        return (end < 0 ? rest : rest.substring(0, end)).trim();
    }

    private BackendServer.Response verifyReset(BackendServer.Request request) {
        JsonObject b = body(request);
        Store.Account a = resetAccount(Json.str(b, "fptoken"), Json.text(b, "uid"));
        if (a == null) {
            return Api.error(400, "resetLinkExpired", "Reset Password link got expired. Please reset again");
        }
        return Api.ok(Json.o("valid", true, "uid", a.userId, "email", a.email));
    }

    private BackendServer.Response resetPassword(BackendServer.Request request) {
        JsonObject b = body(request);
        String token = Json.str(b, "resetToken");
        Store.Account a = resetAccount(token, Json.text(b, "uid"));
        if (a == null) {
            return Api.error(400, "resetLinkExpired", "Reset Password link got expired. Please reset again");
        }
        String password = Json.str(b, "password");
        if (password == null || !password.equals(Json.str(b, "confirmPassword"))) {
            return Api.error("passwordMismatch", "The passwords do not match.");
        }
        String problem = passwordProblem(password);
        if (problem != null) {
            return Api.error("invalidPassword", problem);
        }
        a.setPassword(store, password);
        store.resetTokens.remove(linkValue(token, "fptoken"));
        return Api.ok(Json.o("isReset", "true", "login", a.email));
    }

    // ------------------------------------------------------------------ saved cards

    /** Adds, updates, deletes or makes default a saved card (transaction.action). */
    private BackendServer.Response cardDetails(BackendServer.Request request) {
        Store.Account a = store.sessionAccount(request);
        if (a == null) {
            return Api.noSession();
        }
        JsonObject b = body(request);
        String userId = Json.text(b, "userId");
        if (!userId.isEmpty() && !userId.equals(a.userId)) {
            return Api.error("accessDenied", "This session belongs to another user.");
        }
        JsonObject t = Json.obj(b, "transaction");
        if (t == null) {
            return Api.error("invalidRequest", "The card transaction is missing.");
        }
        String action = Json.text(t, "action").toLowerCase(Locale.US);
        billingZip(Json.obj(t, "billingAddress"));
        String token = Json.text(t, "cardToken");
        Store.VaultCard v = store.vault.get(token);
        switch (action) {
            case "add": {
                if (v == null) {
                    return Api.error("invalidCardToken", "The card could not be verified. Please enter it again.");
                }
                if (a.card(token) == null && a.cards.size() >= 10) {
                    return Api.error("cardLimit", "You can save up to 10 cards.");
                }
                applyTransaction(v, t);
                a.saveCard(v, Json.str(t, "nameOnCard"), Json.obj(t, "billingAddress"), Json.bool(t, "isDefault", false),
                        Json.bool(t, "accepted", true));
                break;
            }
            case "update": {
                if (v == null || a.card(token) == null) {
                    return Api.error("cardNotFound", "That card is not saved in your profile.");
                }
                applyTransaction(v, t);
                JsonObject billing = Json.obj(t, "billingAddress");
                a.saveCard(v, Json.str(t, "nameOnCard"), billing != null ? billing : Json.obj(a.card(token), "billingAddress"),
                        Json.bool(t, "isDefault", token.equals(a.defaultCardToken)),
                        Json.bool(t, "accepted", Json.bool(a.card(token), "accepted", true)));
                break;
            }
            case "delete":
            case "remove":
                if (a.card(token) == null) {
                    return Api.error("cardNotFound", "That card is not saved in your profile.");
                }
                a.removeCard(token);
                break;
            case "default":
                if (v == null || a.card(token) == null) {
                    return Api.error("cardNotFound", "That card is not saved in your profile.");
                }
                a.saveCard(v, null, null, true, Json.bool(a.card(token), "accepted", true));
                break;
            default:
                return Api.error("invalidAction", "Unknown card action '" + action + "'.");
        }
        return Api.ok(profile(store, a));
    }

    /** The profile keeps a billing postcode under both of its names ("postalCode" and "zip"). */
    private static void billingZip(JsonObject billing) {
        if (billing == null) {
            return;
        }
        String zip = Json.text(billing, "postalCode").isEmpty() ? Json.text(billing, "zip") : Json.text(billing, "postalCode");
        if (!zip.isEmpty()) {
            billing.addProperty("postalCode", zip);
            billing.addProperty("zip", zip);
        }
    }

    private void applyTransaction(Store.VaultCard v, JsonObject t) {
        if (!Json.text(t, "expirationMonth").isEmpty()) {
            v.expMonth = Json.text(t, "expirationMonth");
        }
        if (!Json.text(t, "expirationYear").isEmpty()) {
            v.expYear = Json.text(t, "expirationYear");
        }
        if (!Json.text(t, "nameOnCard").isEmpty()) {
            v.name = Json.text(t, "nameOnCard");
        }
        if (v.type == null && !Json.text(t, "cardType").isEmpty()) {
            v.type = Json.text(t, "cardType").toUpperCase(Locale.US);
        }
    }

    /** Updates expiry, security code and address of a vaulted card (CORS route, by session token). */
    private BackendServer.Response updateCard(BackendServer.Request request) {
        JsonObject b = body(request);
        JsonObject session = store.sessionTokens.get(Json.text(b, "sessionToken"));
        if (session == null || Json.num(session, "expires", 0) < store.nowMillis()) {
            return Api.error("invalidSession", "The card session has expired. Please try again.");
        }
        Store.VaultCard v = store.vault.get(Json.text(b, "paymentToken"));
        if (v == null) {
            return Api.error("CARD_VALIDATION_FAILED", "The card could not be found.");
        }
        String cvv = Json.digits(Json.str(b, "securityCode"));
        int cvvLength = "AMEX".equals(v.type) ? 4 : 3;
        if (cvv.length() != cvvLength) {
            return Api.error("CARD_VALIDATION_FAILED", "The security code is not valid.");
        }
        if (!store.notExpired(Json.text(b, "expMonth"), Json.text(b, "expYear"))) {
            return Api.error("CARD_VALIDATION_FAILED", "The expiry date is in the past.");
        }
        v.expMonth = Json.text(b, "expMonth");
        v.expYear = Json.text(b, "expYear");
        if (!Json.text(b, "zip").isEmpty()) {
            v.zip = Json.text(b, "zip");
        }
        return Api.ok(Json.o("status", "success", "paymentToken", v.token, "cardType", v.type));
    }
}
