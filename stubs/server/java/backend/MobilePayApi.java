// Part of the replacement backend: paying an open table check by its payment code.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * Open checks (seeded in payments.json) found by payment code: the bill with its tax, coupons
 * and what is still due; coupons on the check; payments by card, gift card, PayPal or wallet
 * (partial payments leave a balance, a declined method next to an accepted one is reported in
 * paymentErrorsInfo, a payment that takes nothing fails); and the lock of a code that the app
 * reports after repeated failed payments.
 */
final class MobilePayApi extends Api.Area {

    MobilePayApi(Store store) {
        super(store);
    }

    @Override
    void register(Api.Routes r) {
        r.add("getPaymentDetails", this::details);
        r.add("applyCoupon", this::coupon);
        r.add("submitMobilePayPayment", this::pay);
        r.add("submitMobilePayPaypalPayment", this::pay);
        r.add("submitMobilePayGooglePayPayment", this::pay);
        r.add("mobilepayLockCheck", this::lockCheck);
    }

    private JsonObject checkByOrder(String orderId) {
        for (JsonObject c : store.checks.values()) {
            if (Json.str(c, "orderId").equals(orderId == null ? "" : orderId.trim())) {
                return c;
            }
        }
        return null;
    }

    /** Subtotal, discounts, tax, total and balance of a check. */
    private JsonObject amounts(JsonObject check) {
        double subtotal = 0;
        for (JsonElement e : Json.arr(check, "items")) {
            subtotal += Json.num(e.getAsJsonObject(), "price", 0) * Json.integer(e.getAsJsonObject(), "quantity", 1);
        }
        subtotal = Json.cents(subtotal);
        JsonArray codes = new JsonArray();
        JsonArray discounts = new JsonArray();
        double discount = 0;
        OrderApi orders = new OrderApi(store);
        for (JsonElement code : Json.arr(check, "couponCodes")) {
            JsonObject c = orders.coupon(code.getAsString(), subtotal - discount, store.now(java.time.ZoneId.systemDefault()).toLocalDate());
            double d = Json.num(c, "discount", 0);
            codes.add(code.getAsString());
            discounts.add(d);
            discount += d;
        }
        Store.Restaurant r = store.restaurant(Json.str(check, "restaurantId"));
        double net = Json.cents(subtotal - discount);
        double tax = Json.cents(net * r.taxRate());
        double total = Json.cents(net + tax);
        double balance = Math.max(0, Json.cents(total - Json.num(check, "paidAmount", 0)));
        return Json.o("subTotal", subtotal, "tax", tax, "amount", total, "balance", balance,
                "couponCode", codes, "couponDiscount", discounts, "discount", Json.cents(discount));
    }

    /** MobilePayOrderResponse JSON. */
    private JsonObject bill(JsonObject check) {
        JsonObject out = amounts(check);
        boolean locked = Json.bool(check, "lockedForFraud", false);
        out.addProperty("orderId", Json.str(check, "orderId"));
        out.addProperty("checkNumber", Json.str(check, "checkNumber"));
        out.addProperty("restaurantId", Json.str(check, "restaurantId"));
        out.addProperty("paymentCode", Json.str(check, "paymentCode"));
        out.addProperty("server", Json.str(check, "server"));
        out.addProperty("checkLockedForFraudSuspicion", locked);
        out.add("loyalty", Json.o("estimatedLoyaltyPoints", (int) Math.floor(Json.num(out, "amount", 0))));
        out.add("savedPaymentInfo", Json.arr(check, "payments").deepCopy());
        out.add("items", Json.arr(check, "items").deepCopy());
        return out;
    }

    private BackendServer.Response details(BackendServer.Request req) {
        String code = Json.digits(req.q("paymentcode"));
        JsonObject check = store.checks.get(code);
        if (check == null) {
            return Api.error("checkNotFound", "Check not found");
        }
        if (Json.bool(check, "paid", false)) {
            return Api.error("closedCheck", "This check has already been paid.");
        }
        return Api.ok(bill(check));
    }

    private BackendServer.Response coupon(BackendServer.Request req) {
        JsonObject check = checkByOrder(req.q("orderId"));
        if (check == null) {
            return Api.error("checkNotFound", "Check not found");
        }
        if (Json.bool(check, "paid", false)) {
            return Api.error("closedCheck", "This check has already been paid.");
        }
        JsonObject b = body(req);
        String code = Json.text(b, "couponCode").toUpperCase();
        JsonArray codes = Json.arr(check, "couponCodes");
        if (Json.bool(b, "isApply", true)) {
            JsonObject c = new OrderApi(store).coupon(code, Json.num(amounts(check), "subTotal", 0), store.now(java.time.ZoneId.systemDefault()).toLocalDate());
            if (c.has("error")) {
                return Api.error(400, "couponExceptions", Json.str(c, "message"));
            }
            if (Json.num(c, "discount", 0) <= 0) {
                return Api.error(400, "couponExceptions", "");
            }
            if (Json.arr(check, "payments").size() > 0) {
                return Api.error(400, "couponExceptions", "Coupons cannot be added after a payment on this check.");
            }
            boolean present = false;
            for (JsonElement e : codes) {
                present |= e.getAsString().equalsIgnoreCase(code);
            }
            if (!present) {
                codes.add(Json.str(c, "code"));
            }
        } else {
            JsonArray kept = new JsonArray();
            for (JsonElement e : codes) {
                if (!code.isEmpty() && !e.getAsString().equalsIgnoreCase(code)) {
                    kept.add(e);
                }
            }
            codes = kept;
        }
        check.add("couponCodes", codes);
        return Api.ok(bill(check));
    }

    private BackendServer.Response pay(BackendServer.Request req) {
        JsonObject check = checkByOrder(req.q("orderId"));
        if (check == null) {
            return Api.error("checkNotFound", "Check not found");
        }
        if (Json.bool(check, "paid", false)) {
            return Api.error("closedCheck", "This check has already been paid.");
        }
        if (Json.bool(check, "lockedForFraud", false)) {
            return Api.error("checkLocked", "This check is locked. Please pay your server.");
        }
        JsonObject b = body(req);
        double balance = Json.num(amounts(check), "balance", 0);
        PaymentApi.Charge charge = new PaymentApi(store).charge(Json.arr(b, "paymentDetails"), balance, true);
        if (charge.error != null) {
            return charge.error;
        }
        if (charge.amount > balance + 0.01) {
            return Api.error("paymentExceptions", "The payment of $" + Json.money(charge.amount)
                    + " is more than the $" + Json.money(balance) + " due.");
        }
        if (charge.amount <= 0) {
            // nothing was taken: a single declined method fails the payment as a whole
            return Api.error("paymentExceptions", charge.failures.size() == 0 ? "No payment was given."
                    : Json.str(charge.failures.get(0).getAsJsonObject(), "message"));
        }
        JsonArray payments = Json.arr(check, "payments");
        for (JsonElement info : charge.info) {
            payments.add(info);
        }
        check.add("payments", payments);
        check.addProperty("paidAmount", Json.cents(Json.num(check, "paidAmount", 0) + charge.amount));
        check.addProperty("tipAmount", Json.cents(Json.num(check, "tipAmount", 0) + charge.tip));
        JsonObject after = amounts(check);
        if (Json.num(after, "balance", 0) <= 0.005) {
            check.addProperty("paid", true);
            check.addProperty("paidAt", store.nowMillis());
        }
        String email = Json.text(b, "emailId");
        if (Api.validEmail(email) && charge.amount > 0) {
            store.mail(email, "Payment received for check " + Json.str(check, "checkNumber"),
                    "Paid $" + Json.money(charge.amount) + " plus $" + Json.money(charge.tip) + " tip.");
        }
        JsonObject orders = Json.o("transactionId", "T" + store.randomDigits(10), "orderId", Json.str(check, "orderId"),
                "paymentInfo", charge.info,
                "pricingSummary", Json.o("subTotal", Json.num(after, "subTotal", 0), "tax", Json.num(after, "tax", 0),
                        "discount", Json.arr(after, "couponDiscount")),
                "paymentErrorsInfo", charge.failures, "balance", Json.num(after, "balance", 0),
                "paid", Json.bool(check, "paid", false), "tipAmount", charge.tip);
        return Api.ok(Json.o("orders", orders));
    }

    private BackendServer.Response lockCheck(BackendServer.Request req) {
        String code = Json.digits(Json.str(body(req), "paymentCode"));
        JsonObject check = store.checks.get(code);
        if (check == null) {
            return Api.error("checkNotFound", "Check not found");
        }
        // the app reports a code only once its own count of failed payments blocked it
        check.addProperty("lockedForFraud", true);
        check.addProperty("lockedAt", store.nowMillis());
        return Api.ok(Json.o("paymentCode", code, "locked", true));
    }
}
