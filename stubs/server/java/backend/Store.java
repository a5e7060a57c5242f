// Part of the replacement backend: all server state, in memory, seeded from the data files.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend's state: restaurants, menu, accounts and sessions, the card vault and gift cards,
 * orders, reservations, the waitlist, the e-mail club, mobile-pay checks and the e-mails it
 * "sent". Seeded from {@code stubs/server/data/*.json}, found through the system property
 * {@value #DATA_PROPERTY} or relative to the working directory. The route classes change it under
 * the store's lock (see {@link Api}).
 */
public final class Store {

    /** System property naming the data directory. */
    public static final String DATA_PROPERTY = "backend.data";

    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);

    private final SecureRandom random = new SecureRandom();
    private Clock clock = Clock.systemDefaultZone();
    private int sequence = 1000;

    JsonObject site;
    JsonObject texts;
    JsonObject menu;
    JsonObject paymentsData;

    final Map<String, Restaurant> restaurants = new LinkedHashMap<>();
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    final Map<String, JsonObject> groups = new LinkedHashMap<>();
    /** Choice sku to choice. */
    final Map<String, JsonObject> choices = new LinkedHashMap<>();
    /** Item sku to its item id. */
    final Map<String, String> skuItem = new LinkedHashMap<>();
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, JsonObject> coupons = new LinkedHashMap<>();

    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Session id to user id ("" for a guest session). */
    final Map<String, String> sessions = new HashMap<>();
    /** Password-reset token to {uid, expires}. */
    final Map<String, JsonObject> resetTokens = new HashMap<>();

    final Map<String, GiftCard> giftCards = new LinkedHashMap<>();
    final Set<String> declinedCards = new LinkedHashSet<>();
    /** Card token to the card behind it. */
    final Map<String, VaultCard> vault = new LinkedHashMap<>();
    /** Tokeniser security token id to {apiKey, transactionType, expires}. */
    final Map<String, JsonObject> securityTokens = new HashMap<>();
    /** CORS session token to {correlationID, customerID, expires}. */
    final Map<String, JsonObject> sessionTokens = new HashMap<>();
    /** Tokeniser nonce to the card token it vouches for. */
    final Map<String, String> nonces = new HashMap<>();
    /** PayPal authorisation id to {paypalToken, orderId, amount}. */
    final Map<String, JsonObject> paypalAuthorisations = new HashMap<>();
    private KeyPair tokeniserKeys;

    /** Cart drafts by order id, and the draft of each session. */
    final Map<String, JsonObject> drafts = new LinkedHashMap<>();
    final Map<String, String> sessionDrafts = new HashMap<>();
    /** Placed orders by order id. */
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();

    final Map<String, JsonObject> reservations = new LinkedHashMap<>();
    final Map<String, JsonObject> visits = new LinkedHashMap<>();
    final List<JsonObject> waitlistInfo = new ArrayList<>();
    final Map<String, JsonObject> eClub = new LinkedHashMap<>();

    final Map<String, JsonObject> checks = new LinkedHashMap<>();
    final Map<String, Integer> lockFailures = new HashMap<>();

    /** E-mails the backend would have sent: {to, subject, body, at}. */
    final List<JsonObject> outbox = new ArrayList<>();

    private Store() {
    }

    /** A store seeded from the data directory (system property, or found from the working dir). */
    public static Store seeded() throws IOException {
        return seeded(dataDir());
    }

    public static Store seeded(Path dir) throws IOException {
        Store store = new Store();
        store.load(dir);
        return store;
    }

    static Path dataDir() throws IOException {
        String configured = System.getProperty(DATA_PROPERTY);
        if (configured != null && !configured.isEmpty()) {
            return Paths.get(configured);
        }
        Path here = Paths.get("").toAbsolutePath();
        for (Path p = here; p != null; p = p.getParent()) {
            for (String candidate : new String[]{"stubs/server/data", "server/data", "data"}) {
                Path dir = p.resolve(candidate);
                if (Files.isRegularFile(dir.resolve("restaurants.json"))) {
                    return dir;
                }
            }
        }
        throw new IOException("Backend data not found; set -D" + DATA_PROPERTY + "=<dir>");
    }

    // ------------------------------------------------------------------ what tests may read

    /** The profile of an account by e-mail (as getProfileDetails answers it), or null. */
    public synchronized JsonObject profile(String email) {
        Account a = accountByEmail(email);
        return a == null ? null : AccountApi.profile(this, a);
    }

    /** A placed order (the backend's record: lines, pricing, payments, pickup), or null. */
    public synchronized JsonObject order(String orderId) {
        JsonObject o = orders.get(orderId);
        return o == null ? null : o.deepCopy();
    }

    public synchronized List<JsonObject> orders() {
        return copies(orders.values());
    }

    /** A cart not yet placed (lines, pricing, pickup date and minute), by order id, or null. */
    public synchronized JsonObject draft(String orderId) {
        JsonObject d = drafts.get(orderId);
        return d == null ? null : d.deepCopy();
    }

    public synchronized List<JsonObject> reservations() {
        return copies(reservations.values());
    }

    public synchronized List<JsonObject> waitlistVisits() {
        return copies(visits.values());
    }

    /** A mobile-pay check by payment code (digits), or null. */
    public synchronized JsonObject check(String paymentCode) {
        JsonObject c = checks.get(Json.digits(paymentCode));
        return c == null ? null : c.deepCopy();
    }

    /** Balance of an issuer gift card, or -1 when unknown. */
    public synchronized double giftCardBalance(String number) {
        GiftCard g = giftCards.get(Json.digits(number));
        return g == null ? -1 : g.balance;
    }

    /** Whether the account with this e-mail is linked to the social id. */
    public synchronized boolean socialLinked(String email, String socialId) {
        Account a = accountByEmail(email);
        return a != null && a.socialIds.contains(socialId);
    }

    public synchronized JsonObject eClubMember(String email) {
        JsonObject m = email == null ? null : eClub.get(email.trim().toLowerCase(Locale.US));
        return m == null ? null : m.deepCopy();
    }

    public synchronized List<JsonObject> feedback() {
        return copies(feedback);
    }

    /** E-mails the backend "sent": {to, subject, body, at}. */
    public synchronized List<JsonObject> outbox() {
        return copies(outbox);
    }

    private static List<JsonObject> copies(java.util.Collection<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
        }
        return out;
    }

    // ------------------------------------------------------------------ time and ids

    /** Replaces the clock (tests may fix the time). */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /**
     * Adds a restaurant, or replaces the one with the same id: a copy of restaurant likeId with the
     * given fields (as in restaurants.json, "hours" included) put over it. Tests make their own
     * restaurants this way.
     */
    public synchronized void putRestaurant(String likeId, JsonObject fields) {
        JsonObject data = restaurants.get(likeId).data.deepCopy();
        data.remove("locationNumber");
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            data.add(field.getKey(), field.getValue().deepCopy());
        }
        Restaurant restaurant = new Restaurant(data);
        restaurants.put(restaurant.id, restaurant);
    }

    /**
     * Puts the given fields (appRunMode, appcriticalModeMessage, appUpdate...) over the app status
     * the backend serves. Tests set a maintenance mode or a required version this way.
     */
    public synchronized void putAppStatus(JsonObject fields) {
        JsonObject status = site.getAsJsonObject("appStatus");
        if (status == null) {
            status = new JsonObject();
            site.add("appStatus", status);
        }
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            status.add(field.getKey(), field.getValue().deepCopy());
        }
    }

    /**
     * Puts the given fields (enableSavedCardMandate...) over the settings of the app's site. Tests
     * switch a site feature on this way.
     */
    public synchronized void putSiteSettings(JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            mainSite().add(field.getKey(), field.getValue().deepCopy());
        }
    }

    long nowMillis() {
        return clock.millis();
    }

    ZonedDateTime now(ZoneId zone) {
        return ZonedDateTime.now(clock.withZone(zone));
    }

    String nextId(String prefix) {
        return prefix + (++sequence);
    }

    String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ loading

    private void load(Path dir) throws IOException {
        site = read(dir, "site.json");
        texts = read(dir, "texts.json");
        menu = read(dir, "menu.json");
        paymentsData = read(dir, "payments.json");

        JsonObject r = read(dir, "restaurants.json");
        JsonObject defaults = Json.obj(r, "defaults");
        for (JsonElement e : Json.arr(r, "restaurants")) {
            JsonObject data = Json.copy(defaults);
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                data.add(field.getKey(), field.getValue().deepCopy());
            }
            Restaurant restaurant = new Restaurant(data);
            restaurants.put(restaurant.id, restaurant);
        }

        for (JsonElement e : Json.arr(menu, "items")) {
            JsonObject item = e.getAsJsonObject();
            items.put(Json.str(item, "id"), item);
            for (JsonElement s : Json.arr(item, "skus")) {
                skuItem.put(Json.str(s.getAsJsonObject(), "sku"), Json.str(item, "id"));
            }
        }
        for (JsonElement e : Json.arr(menu, "groups")) {
            JsonObject group = e.getAsJsonObject();
            groups.put(Json.str(group, "id"), group);
            for (JsonElement c : Json.arr(group, "choices")) {
                choices.put(Json.str(c.getAsJsonObject(), "sku"), c.getAsJsonObject());
            }
        }
        indexCategories(Json.arr(menu, "categories"), null);
        for (JsonElement e : Json.arr(menu, "coupons")) {
            coupons.put(Json.str(e.getAsJsonObject(), "code").toUpperCase(Locale.US), e.getAsJsonObject());
        }

        for (JsonElement e : Json.arr(paymentsData, "giftCards")) {
            JsonObject g = e.getAsJsonObject();
            GiftCard card = new GiftCard(Json.str(g, "number"), Json.str(g, "pin"), Json.num(g, "balance", 0),
                    Json.bool(g, "disabled", false));
            giftCards.put(card.number, card);
        }
        for (JsonElement e : Json.arr(paymentsData, "declinedCards")) {
            declinedCards.add(e.getAsString());
        }
        for (JsonElement e : Json.arr(paymentsData, "checks")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            String code = Json.digits(Json.str(c, "paymentCode"));
            c.addProperty("paymentCode", code);
            c.addProperty("orderId", "MP" + code.substring(Math.max(0, code.length() - 8)));
            c.add("couponCodes", new JsonArray());
            c.add("payments", new JsonArray());
            c.addProperty("paidAmount", 0.0);
            c.addProperty("paid", Json.bool(c, "paid", false));
            checks.put(code, c);
        }

        JsonObject a = read(dir, "accounts.json");
        for (JsonElement e : Json.arr(a, "accounts")) {
            seedAccount(e.getAsJsonObject());
        }
        for (JsonElement e : Json.arr(a, "eClub")) {
            String email = e.getAsString().toLowerCase(Locale.US);
            eClub.put(email, Json.o("email", email, "status", "active", "brands", Json.a("LH")));
        }
    }

    private void indexCategories(JsonArray list, String parent) {
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            if (parent != null) {
                c.addProperty("parent", parent);
            }
            categories.put(Json.str(c, "id"), c);
            indexCategories(Json.arr(c, "children"), Json.str(c, "id"));
        }
    }

    private void seedAccount(JsonObject s) {
        Account account = new Account(Json.str(s, "userId"), Json.str(s, "email"));
        account.setPassword(this, Json.str(s, "password"));
        for (JsonElement id : Json.arr(s, "socialIds")) {
            account.socialIds.add(id.getAsString());
        }
        JsonObject info = account.info;
        info.add("name", Json.o("firstname", Json.str(s, "firstName"), "lastname", Json.str(s, "lastName")));
        info.addProperty("dateOfBirth", Json.str(s, "dateOfBirth", ""));
        info.addProperty("zipCode", Json.str(s, "zipCode", ""));
        if (Json.str(s, "phone") != null) {
            info.add("phones", Json.a(Json.o("phoneId", "P1", "phoneNumber", Json.str(s, "phone"), "type", "Mobile", "extension", "")));
            info.addProperty("defaultPhoneId", "P1");
        }
        if (Json.str(s, "preferredRestaurant") != null) {
            account.setPreferred(Json.str(s, "preferredRestaurant"));
        }
        for (JsonElement id : Json.arr(s, "favoriteRestaurants")) {
            if (!account.favoriteRestaurants.contains(id.getAsString())) {
                account.favoriteRestaurants.add(id.getAsString());
            }
        }
        for (JsonElement id : Json.arr(s, "favoriteMenus")) {
            account.addFavoriteMenu(this, id.getAsString());
        }
        JsonObject security = Json.obj(s, "security");
        if (security != null) {
            account.securityQuestion = Json.str(security, "question");
            account.securityAnswer = Json.str(security, "answer");
        }
        for (JsonElement c : Json.arr(s, "cards")) {
            JsonObject card = c.getAsJsonObject();
            VaultCard v = tokenise(Json.str(card, "number"), Json.str(card, "name"), Json.str(card, "expMonth"),
                    Json.str(card, "expYear"), Json.str(card, "zip"), "LONGTERM");
            JsonObject billing = Json.o("firstName", Json.str(s, "firstName"), "lastName", Json.str(s, "lastName"),
                    "postalCode", Json.str(card, "zip"), "zip", Json.str(card, "zip"));
            account.saveCard(v, Json.str(card, "name"), billing, Json.bool(card, "default", false),
                    Json.bool(card, "accepted", true));
        }
        for (JsonElement g : Json.arr(s, "giftCards")) {
            GiftCard card = giftCards.get(g.getAsString());
            if (card != null) {
                account.giftCards.add(Json.o("giftCardInfoId", nextId("GC"), "giftCardNumber", card.number,
                        "giftCardName", "Gift Card", "country", "US", "userId", account.userId));
            }
        }
        for (JsonElement code : Json.arr(s, "subscriptions")) {
            account.subscriptions.add(code.getAsString());
        }
        accounts.put(account.userId, account);
    }

    private static JsonObject read(Path dir, String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ look-ups

    /** A restaurant by id or by restaurant number. */
    Restaurant restaurant(String idOrNumber) {
        if (idOrNumber == null) {
            return null;
        }
        Restaurant r = restaurants.get(idOrNumber.trim());
        if (r != null) {
            return r;
        }
        for (Restaurant candidate : restaurants.values()) {
            if (candidate.number.equalsIgnoreCase(idOrNumber.trim())) {
                return candidate;
            }
        }
        return null;
    }

    Account accountByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    JsonObject siteConfig(String siteId) {
        return Json.obj(site, "sites." + siteId);
    }

    /** The settings of the app's site, for values the routes need (intervals, thresholds). */
    JsonObject mainSite() {
        JsonObject sites = Json.obj(site, "sites");
        return sites == null || sites.entrySet().isEmpty() ? new JsonObject()
                : sites.entrySet().iterator().next().getValue().getAsJsonObject();
    }

    String sessionCookieName() {
        return Json.str(site, "sessionCookie", "SESSIONID");
    }

    /** Brand-wide closed days, "MM/dd/yyyy". */
    Set<String> closedDays() {
        Set<String> days = new LinkedHashSet<>();
        for (JsonElement e : Json.arr(mainSite(), "closedDays")) {
            days.add(e.getAsString());
        }
        return days;
    }

    // ------------------------------------------------------------------ passwords and messages

    String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] out = digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts a reply the way the app's message crypto reads it: AES-CBC with a key from the
     * first 16 bytes of SHA-256 of the shared key, Base64 of IV followed by cipher text.
     */
    String encryptMessage(String message) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, messageKey(), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    String decryptMessage(String text) throws GeneralSecurityException {
        byte[] data = Base64.getMimeDecoder().decode(text.trim());
        if (data.length <= 16 || (data.length - 16) % 16 != 0) {
            throw new GeneralSecurityException("Not an encrypted message");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, messageKey(), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private SecretKeySpec messageKey() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(Json.str(site, "messageKey", "").getBytes(StandardCharsets.UTF_8));
        byte[] key = new byte[16];
        System.arraycopy(digest, 0, key, 0, 16);
        return new SecretKeySpec(key, "AES");
    }

    /** The tokeniser's RSA key pair (made on first use). */
    KeyPair tokeniserKeys() {
        if (tokeniserKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048, random);
                tokeniserKeys = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return tokeniserKeys;
    }

    // ------------------------------------------------------------------ cards

    /** Card brand from the number, or null when not a card number the processor knows. */
    static String cardType(String number) {
        String n = Json.digits(number);
        if (n.length() < 13) {
            return null;
        }
        if (n.startsWith("4")) {
            return "VISA";
        }
        int two = Integer.parseInt(n.substring(0, 2));
        int four = Integer.parseInt(n.substring(0, 4));
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MASTERCARD";
        }
        if (two == 34 || two == 37) {
            return "AMEX";
        }
        if (n.startsWith("6011") || n.startsWith("65") || (two == 64 && n.charAt(2) >= '4')) {
            return "DISCOVER";
        }
        if (two == 35) {
            return "JCB";
        }
        if (two == 36 || two == 38 || two == 30) {
            return "DINERS";
        }
        return "UNKNOWN";
    }

    static boolean luhn(String number) {
        String n = Json.digits(number);
        if (n.length() < 13 || n.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = n.length() - 1; i >= 0; i--) {
            int d = n.charAt(i) - '0';
            if (doubleIt) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /** True when month/year ("MM", "YY" or "YYYY") is this month or later. */
    boolean notExpired(String month, String year) {
        try {
            int m = Integer.parseInt(month.trim());
            int y = Integer.parseInt(year.trim());
            if (y < 100) {
                y += 2000;
            }
            LocalDate today = now(ZoneId.systemDefault()).toLocalDate();
            return m >= 1 && m <= 12 && (y > today.getYear() || (y == today.getYear() && m >= today.getMonthValue()));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Puts a card in the vault and returns it with its new token. */
    VaultCard tokenise(String number, String name, String month, String year, String zip, String tokenType) {
        VaultCard card = new VaultCard();
        card.number = Json.digits(number);
        card.type = cardType(number);
        card.last4 = card.number.length() >= 4 ? card.number.substring(card.number.length() - 4) : card.number;
        // a card-vault token keeps the card's last four digits, which the app shows as the alias
        card.token = "9" + randomDigits(15 - card.last4.length()) + card.last4;
        card.name = name;
        card.expMonth = month;
        card.expYear = year;
        card.zip = zip;
        card.tokenType = tokenType;
        vault.put(card.token, card);
        return card;
    }

    // ------------------------------------------------------------------ sessions

    /** The session id carried in the Cookie header, if the backend knows it. */
    String sessionId(BackendServer.Request request) {
        String header = request.header("Cookie");
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].trim().equals(sessionCookieName()) && sessions.containsKey(kv[1].trim())) {
                return kv[1].trim();
            }
        }
        return null;
    }

    /** The signed-in account of the request's session, or null. */
    Account sessionAccount(BackendServer.Request request) {
        String id = sessionId(request);
        String userId = id == null ? null : sessions.get(id);
        return userId == null || userId.isEmpty() ? null : accounts.get(userId);
    }

    String openSession(String userId) {
        String id = randomToken(16);
        sessions.put(id, userId == null ? "" : userId);
        return id;
    }

    void mail(String to, String subject, String body) {
        outbox.add(Json.o("to", to, "subject", subject, "body", body, "at", nowMillis()));
    }

    // ------------------------------------------------------------------ nested types

    /** A restaurant: its data (as in the data file, defaults merged) and its hours. */
    final class Restaurant {
        final JsonObject data;
        final String id;
        final String number;
        final ZoneId zone;
        final double lat;
        final double lng;
        /** Hour code to entries {fromDay, toDay, fromMinute, toMinute}. */
        final Map<String, List<int[]>> hours = new LinkedHashMap<>();

        Restaurant(JsonObject data) {
            this.data = data;
            id = Json.str(data, "id");
            number = Json.str(data, "restaurantNumber");
            zone = ZoneId.of(Json.str(data, "timeZoneInUTC", "America/New_York"));
            lat = Json.num(data, "latitude", 0);
            lng = Json.num(data, "longitude", 0);
            if (Json.str(data, "locationNumber") == null) {
                data.addProperty("locationNumber", number);
            }
            JsonObject h = Json.obj(data, "hours");
            if (h != null) {
                for (Map.Entry<String, JsonElement> code : h.entrySet()) {
                    List<int[]> list = new ArrayList<>();
                    for (JsonElement entry : code.getValue().getAsJsonArray()) {
                        JsonArray t = entry.getAsJsonArray();
                        String[] days = t.get(0).getAsString().split("-");
                        int from = Integer.parseInt(days[0].trim());
                        int to = days.length > 1 ? Integer.parseInt(days[1].trim()) : from;
                        list.add(new int[]{from, to, minutes(t.get(1).getAsString()), minutes(t.get(2).getAsString())});
                    }
                    hours.put(code.getKey(), list);
                }
            }
        }

        String name() {
            return Json.str(data, "name");
        }

        boolean flag(String key) {
            return Json.bool(data, key, false);
        }

        ZonedDateTime now() {
            return Store.this.now(zone);
        }

        /** Closed days of this restaurant and of the brand, "MM/dd/yyyy". */
        boolean closedOn(LocalDate date) {
            String d = date.format(MDY);
            if (closedDays().contains(d)) {
                return true;
            }
            for (JsonElement e : Json.arr(data, "closedDays")) {
                if (d.equals(e.getAsString())) {
                    return true;
                }
            }
            return false;
        }

        /** Opening window of an hour code on a date, {from, to} in minutes of day, or null. */
        int[] window(String code, LocalDate date) {
            if (closedOn(date)) {
                return null;
            }
            for (JsonElement e : Json.arr(data, "specialHours")) {
                JsonObject special = e.getAsJsonObject();
                if (code.equals(Json.str(special, "code", "OP")) && covers(special, date)) {
                    String open = Json.str(special, "open");
                    return open == null ? null : new int[]{minutes(open), minutes(Json.str(special, "close"))};
                }
            }
            List<int[]> list = hours.get(code);
            if (list == null) {
                return null;
            }
            int day = calendarDay(date.getDayOfWeek());
            for (int[] e : list) {
                if (day >= e[0] && day <= e[1]) {
                    return new int[]{e[2], e[3]};
                }
            }
            return null;
        }

        boolean openAt(String code, ZonedDateTime at) {
            int[] w = window(code, at.toLocalDate());
            int m = at.getHour() * 60 + at.getMinute();
            return w != null && m >= w[0] && m <= w[1];
        }

        double taxRate() {
            return Json.num(data, "taxRate", 0);
        }

        Set<String> unavailableSkus() {
            Set<String> out = new LinkedHashSet<>();
            for (JsonElement e : Json.arr(data, "unavailableSkus")) {
                out.add(e.getAsString());
            }
            return out;
        }

        double milesFrom(double latitude, double longitude) {
            return distanceMiles(latitude, longitude, lat, lng);
        }
    }

    /** An account: sign-in data and the profile's user info. */
    static final class Account {
        final String userId;
        String email;
        String salt;
        String passwordHash;
        final Set<String> socialIds = new LinkedHashSet<>();
        String securityQuestion;
        String securityAnswer;
        /** userInfo as the profile shows it (name, phones, dateOfBirth, ...). */
        final JsonObject info = new JsonObject();
        final List<JsonObject> cards = new ArrayList<>();
        String defaultCardToken;
        final List<JsonObject> giftCards = new ArrayList<>();
        final List<String> favoriteRestaurants = new ArrayList<>();
        String preferredRestaurant;
        final List<JsonObject> favoriteMenus = new ArrayList<>();
        final Set<String> subscriptions = new LinkedHashSet<>();
        JsonObject emailSubscriptions;
        JsonObject textSubscriptions;

        Account(String userId, String email) {
            this.userId = userId;
            this.email = email.trim().toLowerCase(Locale.US);
        }

        void setPassword(Store store, String password) {
            salt = store.randomToken(8);
            passwordHash = password == null ? null : store.hash(salt, password);
        }

        boolean passwordMatches(Store store, String password) {
            return passwordHash != null && password != null && passwordHash.equals(store.hash(salt, password));
        }

        void setPreferred(String restaurantId) {
            preferredRestaurant = restaurantId;
            if (restaurantId != null && !favoriteRestaurants.contains(restaurantId)) {
                favoriteRestaurants.add(restaurantId);
            }
        }

        JsonObject addFavoriteMenu(Store store, String itemId) {
            for (JsonObject f : favoriteMenus) {
                if (itemId.equals(Json.str(f, "menuId"))) {
                    return f;
                }
            }
            JsonObject item = store.items.get(itemId);
            JsonObject f = Json.o("id", store.nextId("gi"), "menuId", itemId, "giftListId", "gl" + userId,
                    "displayName", item == null ? itemId : Json.str(item, "name"), "siteId", "longHornMobileSite");
            favoriteMenus.add(f);
            return f;
        }

        JsonObject card(String token) {
            for (JsonObject c : cards) {
                if (token != null && token.equals(Json.str(c, "paymentCardToken"))) {
                    return c;
                }
            }
            return null;
        }

        /** Adds or replaces a saved card in the profile. */
        JsonObject saveCard(VaultCard v, String nameOnCard, JsonObject billing, boolean makeDefault, boolean accepted) {
            JsonObject c = card(v.token);
            if (c == null) {
                c = new JsonObject();
                cards.add(0, c);
            }
            c.addProperty("paymentCardToken", v.token);
            c.addProperty("cardType", v.type);
            c.addProperty("creditCardType", v.type);
            c.addProperty("nameOnCard", nameOnCard == null ? v.name : nameOnCard);
            c.addProperty("nickName", v.type + " " + v.last4);
            c.addProperty("cardAlias", v.last4);
            c.addProperty("expirationMonth", v.expMonth);
            c.addProperty("expirationYear", v.expYear);
            if (billing != null) {
                c.add("billingAddress", billing);
            }
            c.addProperty("temporary", false);
            c.addProperty("accepted", accepted);
            c.addProperty("saveCardToProfile", true);
            if (makeDefault || defaultCardToken == null) {
                defaultCardToken = v.token;
            }
            for (JsonObject other : cards) {
                other.addProperty("isDefaultList", Json.str(other, "paymentCardToken").equals(defaultCardToken));
            }
            return c;
        }

        void removeCard(String token) {
            cards.removeIf(c -> token.equals(Json.str(c, "paymentCardToken")));
            if (token.equals(defaultCardToken)) {
                defaultCardToken = cards.isEmpty() ? null : Json.str(cards.get(0), "paymentCardToken");
            }
            for (JsonObject other : cards) {
                other.addProperty("isDefaultList", Json.str(other, "paymentCardToken").equals(defaultCardToken));
            }
        }
    }

    /** A card in the vault, known by its token. */
    static final class VaultCard {
        String token;
        String number;
        String type;
        String last4;
        String name;
        String expMonth;
        String expYear;
        String zip;
        String tokenType;
    }

    /** A gift card of the issuer. */
    static final class GiftCard {
        final String number;
        final String pin;
        double balance;
        final boolean disabled;

        GiftCard(String number, String pin, double balance, boolean disabled) {
            this.number = number;
            this.pin = pin;
            this.balance = balance;
            this.disabled = disabled;
        }
    }

    // ------------------------------------------------------------------ small utilities

    /** java.time day of week as Calendar.DAY_OF_WEEK (1 = Sunday). */
    static int calendarDay(DayOfWeek day) {
        return day.getValue() % 7 + 1;
    }

    /** Whether a special-hours entry {from, to ("MM/dd/yyyy"), days ("a-b")} covers a date. */
    static boolean covers(JsonObject special, LocalDate date) {
        String[] days = Json.str(special, "days", "1-7").split("-");
        int day = calendarDay(date.getDayOfWeek());
        return !date.isBefore(LocalDate.parse(Json.str(special, "from"), MDY))
                && !date.isAfter(LocalDate.parse(Json.str(special, "to"), MDY))
                && day >= Integer.parseInt(days[0].trim()) && day <= Integer.parseInt(days[days.length - 1].trim());
    }

    /** "HH:mm" or "HH:mm:ss" to minutes of day. */
    static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** A pickup or reservation time in any of the app's forms ("h:mm a", "hh:mm a", "HH:mm[:ss]"), or -1. */
    static int parseTime(String text) {
        if (text == null) {
            return -1;
        }
        String t = text.trim().toUpperCase(Locale.US).replace(".", "");
        try {
            boolean pm = t.endsWith("PM");
            boolean am = t.endsWith("AM");
            if (pm || am) {
                t = t.substring(0, t.length() - 2).trim();
            }
            String[] p = t.split(":");
            int h = Integer.parseInt(p[0].trim());
            int m = p.length > 1 ? Integer.parseInt(p[1].trim().substring(0, 2)) : 0;
            if (pm && h < 12) {
                h += 12;
            }
            if (am && h == 12) {
                h = 0;
            }
            return h >= 0 && h < 24 && m >= 0 && m < 60 ? h * 60 + m : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A date as "MM/dd/yyyy", "MM-dd-yyyy" or "yyyy-MM-dd", or null. */
    static LocalDate parseDate(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        for (String pattern : new String[]{"MM/dd/yyyy", "M/d/yyyy", "MM-dd-yyyy", "yyyy-MM-dd"}) {
            try {
                return LocalDate.parse(t.length() > 10 ? t.substring(0, 10) : t, DateTimeFormatter.ofPattern(pattern, Locale.US));
            } catch (RuntimeException ignored) {
                // try the next form
            }
        }
        return null;
    }

    static String slotText(int minutes) {
        return LocalTime.of(minutes / 60, minutes % 60).format(SLOT);
    }

    static long epochMillis(LocalDate date, int minutes, ZoneId zone) {
        return LocalDateTime.of(date, LocalTime.of(minutes / 60, minutes % 60)).atZone(zone).toInstant().toEpochMilli();
    }

    /** Great-circle distance in miles. */
    static double distanceMiles(double lat1, double lng1, double lat2, double lng2) {
        double r = 3958.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
