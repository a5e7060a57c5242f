// Part of the replacement backend: profile changes, favourites, saved gift cards and the e-mail club.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.UUID;

/**
 * Changes to the signed-in user's profile (e-mail, password, name, phone, security question,
 * subscriptions), favourite dishes and restaurants, saved gift cards, and the e-mail club
 * (verify, register, account check). Profile calls need the session cookie and answer with the
 * updated profile.
 */
final class ProfileApi extends Api.Area {

    ProfileApi(Store store) {
        super(store);
    }

    @Override
    void register(Api.Routes r) {
        r.add("changeEmail", req -> withUser(req, this::changeEmail));
        r.add("changePassword", req -> withUser(req, this::changePassword));
        r.add("updateBasicInfo", req -> withUser(req, this::updateName));
        r.add("updatePhoneNumber", req -> withUser(req, this::updatePhone));
        r.add("updateSecurityQuestionAnswer", req -> withUser(req, this::updateSecurity));
        r.add("subscribe", req -> withUser(req, this::subscribe));
        r.add("addFavoriteMenu", req -> withUser(req, this::addFavoriteMenu));
        r.add("deleteFavoriteMenu", req -> withUser(req, this::deleteFavoriteMenu));
        r.add("addGiftCard", req -> withUser(req, this::addGiftCard));
        r.add("removeGiftCard", req -> withUser(req, this::removeGiftCard));
        r.add("setPreferredRestaurant", req -> withUser(req, this::setPreferredRestaurant));
        r.add("verifyEClub", this::verifyEClub);
        r.add("registerUpdateEClub", this::registerEClub);
        r.add("verifyUser", this::verifyUser);
    }

    /** A profile change: the session's account, the body, and the reply it builds. */
    private interface Change {
        BackendServer.Response apply(Store.Account account, JsonObject body, BackendServer.Request request);
    }

    /** Runs a change for the session's account; a user id in the body or query must be that account. */
    private BackendServer.Response withUser(BackendServer.Request request, Change change) {
        Store.Account a = store.sessionAccount(request);
        if (a == null) {
            return Api.noSession();
        }
        JsonObject b = body(request);
        String userId = Json.text(b, "userId");
        if (userId.isEmpty() && request.q("userId") != null) {
            userId = request.q("userId").trim();
        }
        if (!userId.isEmpty() && !userId.equals(a.userId)) {
            return Api.error("accessDenied", "This session belongs to another user.");
        }
        return change.apply(a, b, request);
    }

    private BackendServer.Response profile(Store.Account a) {
        return Api.ok(AccountApi.profile(store, a));
    }

    private BackendServer.Response changeEmail(Store.Account a, JsonObject b, BackendServer.Request request) {
        String email = Json.text(b, "email").toLowerCase(Locale.US);
        if (!Api.validEmail(email)) {
            return Api.error("invalidEmail", "Please enter a valid e-mail address.");
        }
        Store.Account owner = store.accountByEmail(email);
        if (owner != null && owner != a) {
            return Api.error("emailAlreadyExists", "An account with the e-mail " + email + " already exists.");
        }
        String old = a.email;
        a.email = email;
        store.mail(old, "Your e-mail was changed", "Your account now uses " + email + ".");
        return profile(a);
    }

    private BackendServer.Response changePassword(Store.Account a, JsonObject b, BackendServer.Request request) {
        String password = Json.str(b, "password");
        String problem = AccountApi.passwordProblem(password);
        if (problem != null) {
            return Api.error("invalidPassword", problem);
        }
        a.setPassword(store, password);
        JsonObject out = AccountApi.profile(store, a);
        out.addProperty("status", "Success");
        return Api.ok(out);
    }

    private BackendServer.Response updateName(Store.Account a, JsonObject b, BackendServer.Request request) {
        String first = Json.text(b, "name.firstname");
        String last = Json.text(b, "name.lastname");
        if (first.isEmpty() || last.isEmpty()) {
            return Api.error("invalidName", "First and last name are required.");
        }
        a.info.add("name", Json.o("firstname", first, "lastname", last));
        return profile(a);
    }

    private BackendServer.Response updatePhone(Store.Account a, JsonObject b, BackendServer.Request request) {
        String number = Json.digits(Json.str(b, "phone.phoneNumber"));
        if (number.length() != 10) {
            return Api.error("invalidPhone", "Please enter a 10-digit phone number.");
        }
        String action = request.q("action") == null ? "add" : request.q("action").toLowerCase(Locale.US);
        com.google.gson.JsonArray phones = Json.arr(a.info, "phones");
        JsonObject phone = null;
        if ("update".equals(action)) {
            String id = Json.text(b, "phone.phoneId");
            for (JsonElement p : phones) {
                if (id.isEmpty() || id.equals(Json.str(p.getAsJsonObject(), "phoneId"))) {
                    phone = p.getAsJsonObject();
                    break;
                }
            }
            if (phone == null) {
                return Api.error("phoneNotFound", "There is no phone number to update.");
            }
        } else {
            phone = Json.o("phoneId", "P" + (phones.size() + 1));
            phones.add(phone);
        }
        phone.addProperty("phoneNumber", number);
        phone.addProperty("type", Json.str(b, "phone.type", "Mobile"));
        phone.addProperty("extension", Json.text(b, "phone.extension"));
        a.info.add("phones", phones);
        a.info.addProperty("defaultPhoneId", Json.str(phone, "phoneId"));
        return profile(a);
    }

    private BackendServer.Response updateSecurity(Store.Account a, JsonObject b, BackendServer.Request request) {
        String question = Json.text(b, "userInfo.security.question");
        String answer = Json.text(b, "userInfo.security.answer");
        if (question.isEmpty() || answer.length() < 2) {
            return Api.error("invalidSecurityAnswer", "Choose a question and give an answer of at least 2 characters.");
        }
        boolean known = false;
        for (JsonElement q : Json.arr(store.mainSite(), "questionInfo")) {
            JsonObject info = q.getAsJsonObject();
            known |= question.equalsIgnoreCase(Json.text(info, "challengeQuestion")) || question.equalsIgnoreCase(Json.text(info, "challengeQuestionId"));
        }
        if (!known) {
            return Api.error("invalidSecurityQuestion", "Please choose one of the offered security questions.");
        }
        a.securityQuestion = question;
        a.securityAnswer = answer;
        return profile(a);
    }

    private BackendServer.Response subscribe(Store.Account a, JsonObject b, BackendServer.Request request) {
        JsonObject email = Json.obj(b, "emailSubscriptions");
        JsonObject text = Json.obj(b, "textSubscriptions");
        if (email != null) {
            a.emailSubscriptions = email;
        }
        if (text != null) {
            a.textSubscriptions = text;
        }
        String brand = Json.text(b, "subscriptionFor");
        boolean on = email == null || Json.bool(email, "emailSubscriptionStatus", true);
        if (!brand.isEmpty()) {
            if (on) {
                a.subscriptions.add(brand);
            } else {
                a.subscriptions.remove(brand);
            }
        }
        for (String code : Json.text(b, "secondarySubscriptions").split("[,\\s]+")) {
            if (!code.isEmpty()) {
                a.subscriptions.add(code);
            }
        }
        if (on) {
            store.eClub.put(a.email, Json.o("email", a.email, "status", "active", "brands", Json.list(a.subscriptions)));
        }
        return profile(a);
    }

    private BackendServer.Response addFavoriteMenu(Store.Account a, JsonObject b, BackendServer.Request request) {
        String itemId = Json.text(b, "userInfo.favoriteMenu.id");
        if (!store.items.containsKey(itemId)) {
            itemId = Json.text(b, "userInfo.favoriteMenu.menuId");
        }
        if (!store.items.containsKey(itemId)) {
            return Api.error("menuNotFound", "That dish is not on the menu.");
        }
        a.addFavoriteMenu(store, itemId);
        return profile(a);
    }

    private BackendServer.Response deleteFavoriteMenu(Store.Account a, JsonObject b, BackendServer.Request request) {
        String id = Json.text(b, "userInfo.favoriteMenu.id");
        String menuId = Json.text(b, "userInfo.favoriteMenu.menuId");
        boolean removed = a.favoriteMenus.removeIf(f -> id.equals(Json.str(f, "id"))
                || (!id.isEmpty() && id.equals(Json.str(f, "menuId"))) || (!menuId.isEmpty() && menuId.equals(Json.str(f, "menuId"))));
        if (!removed) {
            return Api.error("favoriteNotFound", "That dish is not in your favourites.");
        }
        return profile(a);
    }

    private BackendServer.Response addGiftCard(Store.Account a, JsonObject b, BackendServer.Request request) {
        String number = Json.digits(Json.str(b, "giftCardNumber"));
        Store.GiftCard card = store.giftCards.get(number);
        if (card == null) {
            return Api.error("invalidGiftCard", "Please enter a valid gift card number.");
        }
        for (JsonObject g : a.giftCards) {
            if (number.equals(Json.str(g, "giftCardNumber"))) {
                return Api.error("giftCardExists", "This gift card is already saved in your profile.");
            }
        }
        int limit = Json.integer(store.mainSite(), "numGiftCardsInProfile", 5);
        if (a.giftCards.size() >= limit) {
            return Api.error("giftCardLimit", "You can save up to " + limit + " gift cards.");
        }
        a.giftCards.add(Json.o("giftCardInfoId", store.nextId("GC"), "giftCardNumber", number,
                "giftCardName", Json.str(b, "giftCardName", "Gift Card"), "country", Json.str(b, "country", "US"),
                "userId", a.userId));
        return profile(a);
    }

    private BackendServer.Response removeGiftCard(Store.Account a, JsonObject b, BackendServer.Request request) {
        String id = Json.text(b, "giftCardId");
        String number = Json.digits(Json.str(b, "giftCardNumber"));
        boolean removed = a.giftCards.removeIf(g -> (!id.isEmpty() && id.equals(Json.str(g, "giftCardInfoId")))
                || (!number.isEmpty() && number.equals(Json.str(g, "giftCardNumber"))));
        if (!removed) {
            return Api.error("giftCardNotFound", "That gift card is not saved in your profile.");
        }
        return profile(a);
    }

    private BackendServer.Response setPreferredRestaurant(Store.Account a, JsonObject b, BackendServer.Request request) {
        Store.Restaurant restaurant = store.restaurant(request.q("restaurantId"));
        if (restaurant == null) {
            return Api.error("restaurantNotFound", "That restaurant could not be found.");
        }
        if (!restaurant.flag("allowFavoriteLocation")) {
            return Api.error("favoriteNotAllowed", "This restaurant cannot be chosen as a favourite.");
        }
        String action = request.q("action") == null ? "add" : request.q("action").toLowerCase(Locale.US);
        if ("default".equals(action)) {
            a.setPreferred(restaurant.id);
        } else if ("delete".equals(action) || "remove".equals(action)) {
            a.favoriteRestaurants.remove(restaurant.id);
            if (restaurant.id.equals(a.preferredRestaurant)) {
                a.preferredRestaurant = null;
            }
        } else {
            if (!a.favoriteRestaurants.contains(restaurant.id)) {
                a.favoriteRestaurants.add(restaurant.id);
            }
            if (a.preferredRestaurant == null) {
                a.preferredRestaurant = restaurant.id;
            }
        }
        return profile(a);
    }

    // ------------------------------------------------------------------ e-mail club

    private BackendServer.Response verifyEClub(BackendServer.Request request) {
        JsonObject b = body(request);
        String email = Json.text(b, "emailId").toLowerCase(Locale.US);
        if (email.isEmpty()) {
            email = Json.text(b, "email").toLowerCase(Locale.US);
        }
        JsonObject member = store.eClub.get(email);
        boolean active = member != null && "active".equalsIgnoreCase(Json.str(member, "status"));
        return Api.ok(Json.o("success", active ? "true" : "false", "email", email));
    }

    private BackendServer.Response registerEClub(BackendServer.Request request) {
        JsonObject b = body(request);
        String brand = request.q("concept") == null ? "LH" : request.q("concept");
        boolean knownBrand = false;
        for (JsonElement e : Json.arr(store.site, "eClubBrands")) {
            knownBrand |= e.getAsString().equalsIgnoreCase(brand);
        }
        if (!knownBrand) {
            return Api.error(400, "invalidBrand", "Unknown brand " + brand + ".");
        }
        JsonObject guest = Json.obj(b, "guestInfo");
        String email = Json.text(guest, "email").toLowerCase(Locale.US);
        if (!Api.validEmail(email)) {
            return Api.error(400, "invalidEmail", "Please enter a valid e-mail address.");
        }
        if (Json.text(guest, "firstName").isEmpty()) {
            return Api.error(400, "invalidName", "Please enter your first name.");
        }
        String zip = Json.text(guest, "address.zipCode");
        if (zip.isEmpty()) {
            zip = Json.text(guest, "address.zip");
        }
        if (!zip.isEmpty() && !zip.matches("\\d{5}(-\\d{4})?")) {
            return Api.error(400, "invalidZip", "Please enter a valid ZIP code.");
        }
        JsonObject member = store.eClub.get(email);
        if (member == null) {
            member = Json.o("email", email, "brands", Json.a());
            store.eClub.put(email, member);
        }
        String guestId = Json.text(guest, "guestId");
        member.addProperty("guestId", guestId.isEmpty() ? UUID.randomUUID().toString() : guestId);
        member.addProperty("status", Json.str(b, "status", "active"));
        member.addProperty("firstName", Json.text(guest, "firstName"));
        member.addProperty("lastName", Json.text(guest, "lastName"));
        member.addProperty("source", Json.str(b, "source"));
        member.addProperty("scenario", Json.str(b, "scenario"));
        boolean hasBrand = false;
        for (JsonElement e : Json.arr(member, "brands")) {
            hasBrand |= e.getAsString().equalsIgnoreCase(brand);
        }
        if (!hasBrand) {
            com.google.gson.JsonArray brands = Json.arr(member, "brands");
            brands.add(brand);
            member.add("brands", brands);
        }
        Store.Account account = store.accountByEmail(email);
        if (account != null) {
            account.subscriptions.add(brand);
        }
        store.mail(email, "Welcome to the e-mail club", "You are subscribed to " + brand + " news.");
        return Api.ok(Json.o("success", "true", "guestId", Json.str(member, "guestId"), "brand", brand));
    }

    private BackendServer.Response verifyUser(BackendServer.Request request) {
        String email = Json.text(body(request), "email");
        return Api.ok(Json.o("guestExist", store.accountByEmail(email) != null, "email", email));
    }
}
