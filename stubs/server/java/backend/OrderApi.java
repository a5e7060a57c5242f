// Part of the replacement backend: carts priced from the menu, placed orders, history, pickup capacity, feedback.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * To-go orders. createOrderService prices the cart lines from the menu (sku price plus the
 * chosen options), applies a coupon and the restaurant's tax, and keeps the draft under an order
 * id (one per session). submitOrderService checks the pickup slot against the restaurant's
 * per-slot limit, takes the payments (vaulted cards, gift cards, PayPal and wallet
 * authorisations) and stores the order, which then shows in the history, details and pickup
 * status. getCapacitySlot lists the day's slots with their availability.
 */
final class OrderApi extends Api.Area {

    OrderApi(Store store) {
        super(store);
    }

    @Override
    void register(Api.Routes r) {
        r.add("createOrderService", this::createOrder);
        r.add("submitOrderService", this::submitOrder);
        r.add("allRecentOrdersService", this::history);
        r.add("getOrderDetails", this::orderDetails);
        r.add("getOrderPickUpStatus", this::pickupStatus);
        r.add("setOrderPickUpDetails", this::setPickup);
        r.add("submitFeedback", this::feedback);
        r.add("getCapacitySlot", this::capacity);
    }

    // ------------------------------------------------------------------ pricing

    /** A priced cart, or the error that stopped pricing. */
    static final class Priced {
        final List<JsonObject> lines = new ArrayList<>();
        double subtotal;
        int quantity;
        long prepAndCook;
        BackendServer.Response error;
    }

    private static BackendServer.Response faultError(String code, String message, Set<String> skus) {
        String trace = Json.GSON.toJson(Json.o("errorResponse", Json.o("faultCatalogRefId", Json.list(skus))));
        return Api.ok(Api.errorBody(code, message, URLEncoder.encode(trace, StandardCharsets.UTF_8)));
    }

    /** Prices the menus of a cart at a restaurant for a pickup date and minute of day. */
    Priced price(JsonArray menus, Store.Restaurant r, LocalDate date, int minute) {
        Priced p = new Priced();
        Set<String> unavailable = new LinkedHashSet<>();
        Set<String> wrongPeriod = new LinkedHashSet<>();
        Set<String> unknown = new LinkedHashSet<>();
        Set<String> out = r.unavailableSkus();
        int[] lunch = r.window("L", date);
        for (JsonElement e : menus) {
            JsonObject m = e.getAsJsonObject();
            String skuId = Json.text(m, "catalogRefId");
            String itemId = Json.text(m, "id");
            if (itemId.isEmpty() || !store.items.containsKey(itemId)) {
                itemId = store.skuItem.getOrDefault(skuId, itemId);
            }
            JsonObject item = store.items.get(itemId);
            JsonObject sku = item == null ? null : MenuApi.sku(item, skuId);
            if (sku == null && item != null && skuId.isEmpty()) {
                sku = MenuApi.sku(item, Json.str(item, "defaultSku", Json.str(Json.arr(item, "skus").get(0).getAsJsonObject(), "sku")));
            }
            if (sku == null) {
                unknown.add(skuId.isEmpty() ? itemId : skuId);
                continue;
            }
            skuId = Json.str(sku, "sku");
            int quantity = Json.integer(m, "quantity", 1);
            if (quantity < 1) {
                unknown.add(skuId);
                continue;
            }
            if (out.contains(skuId)) {
                unavailable.add(skuId);
            }
            if (Json.integer(sku, "portion", 3) == 1 && (lunch == null || minute < lunch[0] || minute > lunch[1])) {
                wrongPeriod.add(skuId);
            }
            Set<String> allowed = new LinkedHashSet<>();
            collectChoices(Json.arr(sku, "groups"), allowed, 0);
            double unit = Json.num(sku, "price", 0);
            JsonArray options = new JsonArray();
            for (JsonElement o : Json.arr(m, "options")) {
                String selected = o.getAsString();
                String[] tokens = selected.split(":");
                String choiceSku = null;
                for (int i = tokens.length - 1; i >= 0 && choiceSku == null; i--) {
                    if (store.choices.containsKey(tokens[i].trim())) {
                        choiceSku = tokens[i].trim();
                    }
                }
                if (choiceSku == null || !allowed.contains(choiceSku)) {
                    unknown.add(choiceSku == null ? selected : choiceSku);
                    continue;
                }
                if (out.contains(choiceSku)) {
                    unavailable.add(skuId);
                }
                JsonObject choice = store.choices.get(choiceSku);
                double price = Json.num(choice, "price", 0);
                unit += price;
                options.add(Json.o("name", Json.str(choice, "name"), "displayName", Json.str(choice, "name"),
                        "description", "", "catalogRefId", choiceSku, "configurablePropertyId", choiceSku,
                        "parentSkuHierarchy", skuId, "selectedId", selected, "optionType", Json.str(choice, "type", ""),
                        "price", price));
            }
            unit = Json.cents(unit);
            long prep = Json.integer(item, "prep", 10);
            long cook = Json.integer(item, "cook", 10);
            p.prepAndCook = Math.max(p.prepAndCook, prep + cook);
            p.quantity += quantity;
            p.subtotal += unit * quantity;
            p.lines.add(Json.o("id", itemId, "sku", skuId, "name", Json.str(item, "name"),
                    "skuName", Json.str(sku, "name"), "quantity", quantity, "unitPrice", unit,
                    "total", Json.cents(unit * quantity), "options", options,
                    "instructions", Json.str(m, "itemInstructions"), "customizeName", Json.str(m, "customizeName"),
                    "portion", Json.integer(sku, "portion", 3), "prep", prep, "cook", cook,
                    "alcohol", Json.bool(item, "alcohol", false), "food", Json.bool(item, "food", true),
                    "image", Json.str(store.menu, "imageBase", "") + itemId + ".png"));
        }
        p.subtotal = Json.cents(p.subtotal);
        JsonObject limits = Json.obj(store.menu, "limits");
        String phone = Json.str(r.data, "phoneNumber", "");
        if (!unknown.isEmpty()) {
            p.error = faultError("otherExceptions", "Some items or options in your cart are not on the menu.", unknown);
        } else if (!unavailable.isEmpty()) {
            p.error = faultError("itemNotAvailable", "Some items are not available at this restaurant.", unavailable);
        } else if (!wrongPeriod.isEmpty()) {
            p.error = faultError("itemMenuPeriodSwitch", "Lunch portions are only served during lunch hours.", wrongPeriod);
        } else if (p.quantity > Json.integer(limits, "maxItemQuantity", 40)) {
            p.error = Api.error("cart_qtyThreshold", "Orders of more than " + Json.integer(limits, "maxItemQuantity", 40)
                    + " items must be placed by phone. Please call " + phone + " to order.");
        } else if (p.subtotal > Json.num(limits, "maxOrderAmount", 500)) {
            p.error = Api.error("cart_AmtThreshold", "Orders over $" + Json.money(Json.num(limits, "maxOrderAmount", 500))
                    + " must be placed by phone. Please call " + phone + " to order.");
        }
        return p;
    }

    private void collectChoices(JsonArray groupIds, Set<String> into, int depth) {
        if (depth > 5) {
            return;
        }
        for (JsonElement g : groupIds) {
            JsonObject group = store.groups.get(g.getAsString());
            for (JsonElement c : Json.arr(group, "choices")) {
                into.add(Json.str(c.getAsJsonObject(), "sku"));
                collectChoices(Json.arr(c.getAsJsonObject(), "groups"), into, depth + 1);
            }
        }
    }

    /**
     * Discount of a coupon on a subtotal: {discount} or {error: code, message}. A coupon whose
     * minimum is not met applies with no discount.
     */
    JsonObject coupon(String code, double subtotal, LocalDate today) {
        JsonObject c = store.coupons.get(code.trim().toUpperCase(Locale.US));
        if (c == null) {
            return Json.o("error", "invalidCouponCode", "message", "The coupon code " + code + " is not valid.");
        }
        LocalDate expires = LocalDate.parse(Json.str(c, "expires", "2999-12-31"));
        if (today.isAfter(expires)) {
            return Json.o("error", "couponExpired", "message", "This coupon has expired.");
        }
        if (subtotal < Json.num(c, "minSubtotal", 0)) {
            return Json.o("discount", 0.0, "code", Json.str(c, "code"));
        }
        double discount = "percent".equals(Json.str(c, "type")) ? subtotal * Json.num(c, "value", 0) / 100.0
                : Math.min(subtotal, Json.num(c, "value", 0));
        return Json.o("discount", Json.cents(discount), "code", Json.str(c, "code"));
    }

    static JsonObject pricing(double subtotal, double discount, double taxRate, double tip) {
        double net = Json.cents(subtotal - discount);
        double tax = Json.cents(net * taxRate);
        return Json.o("price", Json.cents(subtotal), "subTotalWithoutItemDiscount", Json.cents(subtotal),
                "subTotal", net, "couponDiscount", Json.cents(discount), "discount", Json.cents(discount),
                "tax", tax, "tip", Json.cents(tip), "total", Json.cents(net + tax));
    }

    /** MenuItemModel JSON of priced lines, in cart order. */
    private static JsonArray cartItems(List<JsonObject> lines) {
        JsonArray items = new JsonArray();
        for (JsonObject l : lines) {
            items.add(Json.o("id", Json.str(l, "id"), "name", Json.str(l, "name"), "displayName", Json.str(l, "name"),
                    "catalogRefId", Json.str(l, "sku"), "quantity", Json.integer(l, "quantity", 1),
                    "price", Json.money(Json.num(l, "total", 0)), "listPrice", Json.num(l, "total", 0),
                    "mobileAppLargeImage", Json.str(l, "image"), "imageURL", Json.str(l, "image"),
                    "portionSize", Json.integer(l, "portion", 3), "preparationTime", Json.integer(l, "prep", 0),
                    "maxCookTime", Json.integer(l, "cook", 0), "cateringItem", false, "greyOut", false,
                    "greyOutByTime", false, "menuPeriodCheck", Json.integer(l, "portion", 3) != 1, "complex", Json.arr(l, "options").size() > 0,
                    "selectedComplexOption", new JsonArray(), "options", Json.arr(l, "options"),
                    "customizeName", Json.str(l, "customizeName"), "itemInstructions", Json.str(l, "instructions"),
                    "alcohol", Json.bool(l, "alcohol", false), "foodItem", Json.bool(l, "food", true)));
        }
        return items;
    }

    private int interval() {
        return Math.max(5, Json.integer(store.mainSite(), "togoTimeInterval", 15));
    }

    private int slotLimit(Store.Restaurant r) {
        return Json.integer(r.data, "pickupSlotLimit", 3);
    }

    /** Placed orders in the slot of a pickup minute. */
    private int ordersInSlot(Store.Restaurant r, LocalDate date, int minute) {
        int slot = minute / interval() * interval();
        int count = 0;
        for (JsonObject o : store.orders.values()) {
            if (r.id.equals(Json.str(o, "restaurantId")) && date.format(Store.MDY).equals(Json.str(o, "pickupDate"))
                    && Json.integer(o, "pickupMinute", -1) / interval() * interval() == slot
                    && !"Cancelled".equals(Json.str(o, "status"))) {
                count++;
            }
        }
        return count;
    }

    // ------------------------------------------------------------------ cart

    private BackendServer.Response createOrder(BackendServer.Request req) {
        JsonObject b = body(req);
        Store.Restaurant r = store.restaurant(Json.str(b, "restaurantId"));
        if (r == null) {
            return Api.error("OrderService-601", "Please choose a restaurant for your order.");
        }
        if (!r.flag("orderToGo")) {
            return Api.error("OrderService-601", r.name() + " does not take to-go orders.");
        }
        ZonedDateTime now = r.now();
        LocalDate date = Store.parseDate(Json.str(b, "pickupDate"));
        int minute = Store.parseTime(Json.str(b, "pickupTime"));
        if (date == null) {
            date = now.toLocalDate();
        }
        if (minute < 0) {
            minute = now.getHour() * 60 + now.getMinute();
        }
        Priced p = price(Json.arr(b, "menus"), r, date, minute);
        if (p.error != null) {
            return p.error;
        }
        String code = Json.text(b, "couponCode");
        JsonObject couponInfo = null;
        double discount = 0;
        if (!code.isEmpty() && !Json.bool(b, "removeCouponFromOrder", false)) {
            JsonObject c = coupon(code, p.subtotal, now.toLocalDate());
            if (c.has("error")) {
                return Api.error(Json.str(c, "error"), Json.str(c, "message"));
            }
            discount = Json.num(c, "discount", 0);
            couponInfo = Json.o("couponCode", Json.str(c, "code"), "amount", discount);
        }
        String session = store.sessionId(req);
        String orderId = session == null ? null : store.sessionDrafts.get(session);
        if (orderId == null || store.orders.containsKey(orderId)) {
            orderId = store.nextId("9000");
            if (session != null) {
                store.sessionDrafts.put(session, orderId);
            }
        }
        JsonObject pricing = pricing(p.subtotal, discount, r.taxRate(), 0);
        store.drafts.put(orderId, Json.o("orderId", orderId, "restaurantId", r.id, "lines", Json.list(p.lines),
                "pricing", pricing, "couponCode", couponInfo == null ? null : Json.str(couponInfo, "couponCode"),
                "pickupDate", date.format(Store.MDY), "pickupMinute", minute, "updatedAt", store.nowMillis()));
        JsonObject orders = Json.o("orderId", orderId, "restaurantId", r.id, "items", cartItems(p.lines),
                "pricingSummary", pricing, "couponInfo", couponInfo == null ? Json.o("couponCode", "", "amount", 0.0) : couponInfo);
        return Api.ok(Json.o("orders", orders, "prepAndCookTime", p.prepAndCook));
    }

    // ------------------------------------------------------------------ submit

    private BackendServer.Response submitOrder(BackendServer.Request req) {
        JsonObject b = body(req);
        Store.Restaurant r = store.restaurant(Json.str(b, "restaurantId"));
        if (r == null || !r.flag("orderToGo")) {
            return Api.error("OrderService-601", "This restaurant does not take to-go orders.");
        }
        String orderId = Json.text(b, "orderId");
        if (!orderId.isEmpty() && store.orders.containsKey(orderId)) {
            return Api.error("otherExceptions", "Order " + orderId + " has already been placed.");
        }
        ZonedDateTime now = r.now();
        LocalDate date = Store.parseDate(Json.str(b, "pickupDate"));
        int minute = Store.parseTime(Json.str(b, "pickupTime"));
        if (date == null || minute < 0) {
            return Api.error("otherExceptions", "Please choose a pickup date and time.");
        }
        ZonedDateTime pickup = date.atTime(minute / 60, minute % 60).atZone(r.zone);
        if (pickup.isBefore(now.minusMinutes(5))) {
            return Api.error("otherExceptions", "The pickup time has passed. Please choose another time.");
        }
        if (!r.openAt("OTG", pickup)) {
            return Api.error("otherExceptions", r.name() + " is not taking to-go orders at "
                    + Store.slotText(minute) + " on " + date.format(Store.MDY) + ".");
        }
        if (Json.bool(r.data, "enableOrderCapacity", true) && ordersInSlot(r, date, minute) >= slotLimit(r)) {
            return Api.error("OrderService-800", "The kitchen is full at " + Store.slotText(minute)
                    + ". Please choose another pickup time.");
        }
        Priced p = price(Json.arr(b, "menus"), r, date, minute);
        if (p.error != null) {
            return p.error;
        }
        if (p.lines.isEmpty()) {
            return Api.error("otherExceptions", "Your cart is empty.");
        }
        String loyalty = Json.digits(Json.str(b, "loyaltyPhoneNumber"));
        if (!Json.text(b, "loyaltyPhoneNumber").isEmpty() && (loyalty.length() != 10 || !loyaltyMember(loyalty))) {
            return Api.error("rewardExceptions", "Invalid Loyalty Rewards Number");
        }
        String code = Json.text(b, "couponCode");
        double discount = 0;
        String couponCode = null;
        if (!code.isEmpty() && !Json.bool(b, "removeCouponFromOrder", false)) {
            JsonObject c = coupon(code, p.subtotal, now.toLocalDate());
            if (c.has("error")) {
                return Api.error(Json.str(c, "error"), Json.str(c, "message"));
            }
            discount = Json.num(c, "discount", 0);
            couponCode = Json.str(c, "code");
        }
        JsonObject pricing = pricing(p.subtotal, discount, r.taxRate(), 0);
        double total = Json.num(pricing, "total", 0);
        JsonArray paymentDetails = Json.arr(b, "paymentDetails");
        String method = Json.str(r.data, "togoPickupPaymentMethod", "BOTH");
        boolean payLater = paymentDetails.size() == 0;
        for (JsonElement d : paymentDetails) {
            JsonObject pd = d.getAsJsonObject();
            payLater |= !pd.has("creditCard") && !pd.has("vaultedCard") && !pd.has("giftCard")
                    && !pd.has("payPalPayment") && !pd.has("talrinoDigitalWallet");
        }
        if (payLater && "PAY_ONLINE".equalsIgnoreCase(method)) {
            return Api.error("paymentExceptions", r.name() + " asks you to pay online for to-go orders.");
        }
        if (!payLater && "PAY_REST".equalsIgnoreCase(method)) {
            return Api.error("paymentExceptions", r.name() + " takes payment at the restaurant only.");
        }
        PaymentApi.Charge charge = new PaymentApi(store).charge(paymentDetails, total, false);
        if (charge.error != null) {
            return charge.error;
        }
        pricing.addProperty("tip", Json.cents(charge.tip));
        if (orderId.isEmpty() || !store.drafts.containsKey(orderId)) {
            orderId = store.nextId("9000");
        }
        store.drafts.remove(orderId);
        Store.Account account = store.sessionAccount(req);
        String email = Json.text(b, "userInfo.email").toLowerCase(Locale.US);
        JsonObject order = Json.o("orderId", orderId, "restaurantId", r.id, "restaurantName", r.name(),
                "userId", account == null ? null : account.userId,
                "email", account != null ? account.email : email,
                "firstName", Json.text(b, "userInfo.name.firstname"),
                "orderName", Json.str(b, "orderName"), "pickUpName", Json.str(b, "pickUpName"),
                "pickupDate", date.format(Store.MDY), "pickupMinute", minute,
                "pickupMillis", Store.epochMillis(date, minute, r.zone),
                "lines", Json.list(p.lines), "pricing", pricing, "couponCode", couponCode,
                "payments", charge.info, "paymentOption", Json.str(b, "paymentOption"),
                "carSideEnabled", Json.str(b, "carSideEnabled"), "carType", Json.str(b, "carType"), "carColor", Json.str(b, "carColor"),
                "includeSilverware", Json.bool(b, "includeSilverware", false),
                "instructions", Json.str(b, "instructions"), "breadIncluded", Json.bool(b, "breadIncluded", false),
                "condiments", Json.arr(b, "condimentsList"), "plateQty", Json.integer(b, "plateQty", 0),
                "cupQty", Json.integer(b, "cupQty", 0), "bowlQty", Json.integer(b, "bowlQty", 0), "iceQty", Json.integer(b, "iceQty", 0),
                "loyaltyPhoneNumber", loyalty.isEmpty() ? null : loyalty,
                "curbSidePickUpToken", "YES".equalsIgnoreCase(Json.str(b, "carSideEnabled")) ? store.randomToken(8) : null,
                "prepAndCookTime", p.prepAndCook, "submittedAt", store.nowMillis(), "status", "Received");
        store.orders.put(orderId, order);
        if (!Json.text(order, "email").isEmpty()) {
            store.mail(Json.str(order, "email"), "Order " + orderId + " confirmed",
                    "Pickup at " + r.name() + " on " + date.format(Store.MDY) + " at " + Store.slotText(minute)
                            + ". Total $" + Json.money(total + charge.tip) + ".");
        }
        JsonObject orders = Json.o("orderId", orderId, "restaurantId", r.id, "items", cartItems(p.lines),
                "pricingSummary", pricing, "couponInfo", Json.o("couponCode", couponCode == null ? "" : couponCode, "amount", discount),
                "status", "Received", "estimatedLoyaltyPoints", loyalty.isEmpty() ? 0 : (int) Math.floor(total));
        return Api.ok(Json.o("orders", orders, "prepAndCookTime", p.prepAndCook, "orderDetails", details(order)));
    }

    /** Whether a phone number (10 digits) is one of an account's phones: the rewards members. */
    private boolean loyaltyMember(String phone) {
        for (Store.Account a : store.accounts.values()) {
            for (JsonElement p : Json.arr(a.info, "phones")) {
                if (phone.equals(Json.digits(Json.str(p.getAsJsonObject(), "phoneNumber")))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ history and details

    /** OrderDetails JSON of a placed order. */
    JsonObject details(JsonObject o) {
        Store.Restaurant r = store.restaurant(Json.str(o, "restaurantId"));
        Set<String> out = r == null ? Set.of() : r.unavailableSkus();
        JsonArray items = new JsonArray();
        for (JsonElement e : Json.arr(o, "lines")) {
            JsonObject l = e.getAsJsonObject();
            items.add(Json.o("id", Json.str(l, "id"), "catalogRefId", Json.str(l, "sku"), "name", Json.str(l, "name"),
                    "quantity", Json.integer(l, "quantity", 1), "price", Json.num(l, "unitPrice", 0),
                    "imageURL", Json.str(l, "image"), "mobileAppLargeImage", Json.str(l, "image"),
                    "options", Json.arr(l, "options"), "itemInstructions", Json.str(l, "instructions"),
                    "customizeName", Json.str(l, "customizeName"), "isCateringItem", false,
                    "portionSize", Json.integer(l, "portion", 3), "preparationTime", Json.integer(l, "prep", 0),
                    "maxCookTime", Json.integer(l, "cook", 0), "greyOut", out.contains(Json.str(l, "sku")),
                    "availableForSelectedPickUpTime", true,
                    "availableForSelectedRestaurant", !out.contains(Json.str(l, "sku"))));
        }
        double total = Json.num(o, "pricing.total", 0);
        String couponCode = Json.str(o, "couponCode");
        return Json.o("orderId", Json.str(o, "orderId"), "orderName", Json.str(o, "orderName"),
                "orderDate", (long) Json.num(o, "submittedAt", 0), "restaurantName", Json.str(o, "restaurantName"),
                "restaurantId", Json.str(o, "restaurantId"),
                "items", items, "pricingSummary", Json.obj(o, "pricing"),
                "estimatedLoyaltyPoints", Json.str(o, "loyaltyPhoneNumber") == null ? 0 : (int) Math.floor(total),
                "couponInfo", Json.o("couponCode", couponCode == null ? "" : couponCode, "amount", Json.num(o, "pricing.couponDiscount", 0)),
                "pickUpInfo", Json.o("timestamp", (long) Json.num(o, "pickupMillis", 0), "restaurantId", Json.str(o, "restaurantId"),
                        "pickUpName", Json.str(o, "pickUpName"), "firstName", Json.str(o, "firstName"),
                        "carType", Json.str(o, "carType"), "carColor", Json.str(o, "carColor"),
                        "includeSilverware", Json.bool(o, "includeSilverware", false)),
                "paymentInfo", Json.arr(o, "payments"), "curbSidePickUpToken", Json.str(o, "curbSidePickUpToken"),
                "specialInstruction", Json.o("instructionText", Json.str(o, "instructions", ""),
                        "bread", Json.bool(o, "breadIncluded", false) ? "yes" : "no",
                        "condiments", String.join(", ", strings(Json.arr(o, "condiments"))),
                        "cups", String.valueOf(Json.integer(o, "cupQty", 0)), "bowls", String.valueOf(Json.integer(o, "bowlQty", 0)),
                        "ice", String.valueOf(Json.integer(o, "iceQty", 0)), "plates", String.valueOf(Json.integer(o, "plateQty", 0))),
                "catering", false, "prepAndCookTime", Json.integer(o, "prepAndCookTime", 0), "status", status(o));
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsString());
        }
        return out;
    }

    private BackendServer.Response history(BackendServer.Request req) {
        Store.Account a = store.sessionAccount(req);
        if (a == null) {
            return Api.noSession();
        }
        String userId = Json.text(body(req), "userId");
        if (!userId.isEmpty() && !userId.equals(a.userId)) {
            return Api.error("accessDenied", "This session belongs to another user.");
        }
        int days = Math.abs((int) Json.num(Json.o("d", req.q("dateFilter")), "d", 365));
        long since = store.nowMillis() - days * 24L * 60 * 60 * 1000;
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : store.orders.values()) {
            if (a.userId.equals(Json.str(o, "userId")) && Json.num(o, "submittedAt", 0) >= since) {
                mine.add(o);
            }
        }
        Comparator<JsonObject> byTime = Comparator.comparingDouble(o -> Json.num(o, "submittedAt", 0));
        mine.sort("1".equals(req.q("sortOrder")) ? byTime : byTime.reversed());
        int pageIndex = Math.max(0, (int) Json.num(Json.o("p", req.q("pageIndex")), "p", 0));
        int pageCount = Math.max(1, (int) Json.num(Json.o("c", req.q("pageCount")), "c", 10));
        JsonArray list = new JsonArray();
        for (int i = pageIndex * pageCount; i < mine.size() && list.size() < pageCount; i++) {
            JsonObject o = mine.get(i);
            list.add(Json.o("orderId", Json.str(o, "orderId"), "orderType", "TOGO", "emailId", Json.str(o, "email"),
                    "orderDetails", details(o), "submittedDateTimeStamp", (long) Json.num(o, "submittedAt", 0)));
        }
        return Api.ok(Json.o("orders", list, "totalCount", mine.size()));
    }

    private BackendServer.Response orderDetails(BackendServer.Request req) {
        JsonObject o = store.orders.get(req.q("orderId") == null ? "" : req.q("orderId").trim());
        String email = Json.text(body(req), "emailId");
        Store.Account a = store.sessionAccount(req);
        boolean owner = o != null && ((a != null && a.userId.equals(Json.str(o, "userId")))
                || (!email.isEmpty() && email.equalsIgnoreCase(Json.str(o, "email"))));
        if (!owner) {
            return Api.error("orderNotFound", "We could not find that order.");
        }
        return Api.ok(details(o));
    }

    /** Received until cooking starts, InProgress while cooking, Ready at pickup, Completed two hours later. */
    private String status(JsonObject o) {
        long pickup = (long) Json.num(o, "pickupMillis", 0);
        long cookStart = pickup - Json.integer(o, "prepAndCookTime", 20) * 60_000L;
        long now = store.nowMillis();
        if (now < cookStart) {
            return "Received";
        }
        if (now < pickup) {
            return "InProgress";
        }
        return now < pickup + 2 * 60 * 60_000L ? "Ready" : "Completed";
    }

    private BackendServer.Response pickupStatus(BackendServer.Request req) {
        JsonObject o = store.orders.get(req.q("orderId") == null ? "" : req.q("orderId").trim());
        String email = req.q("email") == null ? "" : req.q("email").trim();
        if (o == null || (!email.isEmpty() && !email.equalsIgnoreCase(Json.str(o, "email")))) {
            return Api.error(404, "orderNotFound", "We could not find that order.");
        }
        return Api.ok(Json.o("orderId", Json.str(o, "orderId"), "status", status(o)));
    }

    /** Moves the session's cart to a new pickup time, when that slot still has room. */
    private BackendServer.Response setPickup(BackendServer.Request req) {
        JsonObject b = body(req);
        Store.Restaurant r = store.restaurant(Json.str(b, "restaurantId"));
        LocalDate date = Store.parseDate(Json.str(b, "requestedPickupDate"));
        int minute = Store.parseTime(Json.str(b, "requestedPickupTime"));
        if (r == null || date == null || minute < 0) {
            return Api.error("otherExceptions", "Please choose a restaurant, date and time.");
        }
        if (!r.openAt("OTG", date.atTime(minute / 60, minute % 60).atZone(r.zone))) {
            return Api.error("otherExceptions", r.name() + " is not taking to-go orders at that time.");
        }
        if (ordersInSlot(r, date, minute) >= slotLimit(r)) {
            return Api.error("OrderService-800", "The kitchen is full at " + Store.slotText(minute) + ".");
        }
        String session = store.sessionId(req);
        String orderId = session == null ? null : store.sessionDrafts.get(session);
        JsonObject draft = orderId == null ? null : store.drafts.get(orderId);
        if (draft != null) {
            draft.addProperty("pickupDate", date.format(Store.MDY));
            draft.addProperty("pickupMinute", minute);
            draft.addProperty("restaurantId", r.id);
        }
        return Api.ok(Json.o("status", "success", "orderId", orderId, "restaurantId", r.id,
                "requestedPickupDate", date.format(Store.MDY), "requestedPickupTime", Store.slotText(minute)));
    }

    private BackendServer.Response feedback(BackendServer.Request req) {
        JsonObject b = body(req);
        String orderId = Json.text(b, "orderId");
        int rate = (int) Json.num(b, "rate", 0);
        if (rate < 1 || rate > 5) {
            return Api.error("invalidRating", "Please rate your visit from 1 to 5.");
        }
        JsonObject checkOrOrder = store.orders.get(orderId);
        if (checkOrOrder == null) {
            for (JsonObject c : store.checks.values()) {
                if (orderId.equals(Json.str(c, "orderId"))) {
                    checkOrOrder = c;
                }
            }
        }
        if (checkOrOrder == null) {
            return Api.error("orderNotFound", "We could not find that order.");
        }
        String comment = Json.text(b, "comment");
        for (JsonElement word : Json.arr(store.mainSite(), "profanityWords")) {
            if (comment.toLowerCase(Locale.US).contains(word.getAsString().toLowerCase(Locale.US))) {
                return Api.error("invalidComment", "Please remove inappropriate words from your comment.");
            }
        }
        store.feedback.add(Json.o("orderId", orderId, "rate", rate, "comment", comment, "at", store.nowMillis()));
        return Api.ok(Json.o("status", "success", "orderId", orderId));
    }

    // ------------------------------------------------------------------ capacity

    /**
     * Slots of a date at a restaurant. The app may send the date and the restaurant in either of
     * the two parameters; the one that reads as a date is the date.
     */
    private BackendServer.Response capacity(BackendServer.Request req) {
        String a = req.q("date") == null ? "" : req.q("date");
        String b = req.q("restaurantId") == null ? "" : req.q("restaurantId");
        LocalDate date = Store.parseDate(a);
        String restaurantId = b;
        if (date == null) {
            date = Store.parseDate(b);
            restaurantId = a;
        }
        Store.Restaurant r = store.restaurant(restaurantId);
        if (r == null || date == null) {
            return Api.error("invalidRequest", "A restaurant and a date are required.");
        }
        int orderType = (int) Json.num(Json.o("t", req.q("ordertype")), "t", 1);
        int[] w = r.window(orderType == 2 && r.hours.containsKey("P") ? "P" : "OTG", date);
        JsonArray slots = new JsonArray();
        if (w != null) {
            int step = interval();
            for (int m = (w[0] + step - 1) / step * step; m <= w[1]; m += step) {
                int used = ordersInSlot(r, date, m);
                slots.add(Json.o("slotTime", Store.slotText(m), "available", used < slotLimit(r), "orders", used));
            }
        }
        return Api.ok(Json.o("restaurantId", r.id, "date", date.format(Store.MDY), "slotLimit", slotLimit(r),
                "closed", w == null, "availableSlots", slots));
    }
}
