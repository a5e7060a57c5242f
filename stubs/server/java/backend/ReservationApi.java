// Part of the replacement backend: table reservations.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Reservations. Availability gives the 15-minute slots between the asked start and end times
 * that fall in the restaurant's opening hours (the last an hour before closing), are in the
 * future and still have a table (a per-slot limit). Booking checks the time, the party, the
 * guest's details and overlapping bookings of the same guest; it answers with a confirmation
 * number. Search, update and cancel work by e-mail and confirmation number.
 */
final class ReservationApi extends Api.Area {

    static final String VALIDATION = "com.talrino.exceptions.TalrinoValidationException";
    static final String CLOSED = "atg.droplet.DropletException";
    static final String OVERLAP = "Diner has overlapping reservations. Please try a different slot";
    private static final int STEP = 15;
    private static final int MAX_PARTY = 12;
    private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private static final DateTimeFormatter LIST_DATE = DateTimeFormatter.ofPattern("MM-dd-yyyy", Locale.US);

    ReservationApi(Store store) {
        super(store);
    }

    @Override
    void register(Api.Routes r) {
        r.add("checkReservation", this::check);
        r.add("createReservation", this::create);
        r.add("updateReservation", this::update);
        r.add("cancelReservation", this::cancel);
        r.add("searchReservation", this::search);
    }

    private Store.Restaurant restaurant(BackendServer.Request req) {
        Store.Restaurant r = store.restaurant(req.q("storeId"));
        return r != null ? r : store.restaurant(req.q("reservationId"));
    }

    /** Active reservations at a restaurant in the slot of a minute. */
    private int booked(Store.Restaurant r, LocalDate date, int minute, String except) {
        int count = 0;
        for (JsonObject res : store.reservations.values()) {
            if (active(res) && r.id.equals(Json.str(res, "restaurantId")) && date.format(Store.MDY).equals(Json.str(res, "date"))
                    && Json.integer(res, "minute", -1) / STEP == minute / STEP && !Json.str(res, "confirmationNumber").equals(except)) {
                count++;
            }
        }
        return count;
    }

    private static boolean active(JsonObject res) {
        return "active".equals(Json.str(res, "status"));
    }

    private int tables(Store.Restaurant r) {
        return Json.integer(r.data, "reservationTablesPerSlot", 4);
    }

    /** Last bookable minute of a day: an hour before closing. */
    private static int[] bookable(Store.Restaurant r, LocalDate date) {
        int[] w = r.window("OP", date);
        return w == null ? null : new int[]{w[0], w[1] - 60};
    }

    private BackendServer.Response check(BackendServer.Request req) {
        Store.Restaurant r = restaurant(req);
        if (r == null || !r.flag("reservationEnabled")) {
            return Api.error(VALIDATION, "This restaurant does not take reservations.");
        }
        JsonObject b = body(req);
        int party = Json.integer(b, "numberOfGuest", 0);
        if (party < 1 || party > MAX_PARTY) {
            return Api.error(VALIDATION, "Reservations are for 1 to " + MAX_PARTY + " guests. Please call the restaurant for larger parties.");
        }
        String full = Json.text(b, "fullDateReserved");
        LocalDate date = Store.parseDate(full);
        if (date == null) {
            return Api.error(VALIDATION, "A reservation date is required.");
        }
        int start = Store.parseTime(Json.text(b, "startTime"));
        int end = Store.parseTime(Json.text(b, "endTime"));
        if (start < 0 || end < 0) {
            int asked = full.contains("T") ? Store.parseTime(full.substring(full.indexOf('T') + 1)) : 18 * 60;
            start = Math.max(0, asked - 180);
            end = Math.min(24 * 60 - 1, asked + 180);
        }
        JsonArray slots = new JsonArray();
        int[] w = bookable(r, date);
        ZonedDateTime now = r.now();
        if (w != null) {
            for (int m = (Math.max(start, w[0]) + STEP - 1) / STEP * STEP; m <= Math.min(end, w[1]); m += STEP) {
                ZonedDateTime at = date.atTime(m / 60, m % 60).atZone(r.zone);
                if (at.isAfter(now.plusMinutes(STEP)) && booked(r, date, m, "") < tables(r)) {
                    slots.add(LocalDateTime.of(date, at.toLocalTime()).format(FULL));
                }
            }
        }
        return Api.ok(Json.o("confirmationCode", "CHK" + store.randomDigits(6), "slots", slots,
                "restaurantNumber", r.number, "closed", w == null));
    }

    /** Checks a booking request; returns an error reply or null. Fills date and minute into {@code into}. */
    private BackendServer.Response validate(Store.Restaurant r, JsonObject b, JsonObject into, String except) {
        JsonObject guest = Json.obj(b, "guestInfo");
        String email = Json.text(guest, "email").toLowerCase(Locale.US);
        if (Json.text(guest, "firstName").isEmpty() || Json.text(guest, "lastName").isEmpty()) {
            return Api.error(VALIDATION, "Please enter the first and last name of the guest.");
        }
        if (!Api.validEmail(email)) {
            return Api.error(VALIDATION, "Please enter a valid e-mail address.");
        }
        if (Json.digits(Json.str(guest, "phone")).length() != 10) {
            return Api.error(VALIDATION, "Please enter a 10-digit phone number.");
        }
        int party = Json.integer(b, "numberOfGuest", 0);
        if (party < 1 || party > MAX_PARTY) {
            return Api.error(VALIDATION, "Reservations are for 1 to " + MAX_PARTY + " guests.");
        }
        LocalDate date = Store.parseDate(Json.str(b, "dateReserved"));
        int minute = Store.parseTime(Json.str(b, "timeReserved"));
        if (date == null || minute < 0) {
            return Api.error(VALIDATION, "Please choose a date and time.");
        }
        ZonedDateTime at = date.atTime(minute / 60, minute % 60).atZone(r.zone);
        if (!at.isAfter(r.now())) {
            return Api.error(VALIDATION, "Please choose a time in the future.");
        }
        int[] w = bookable(r, date);
        if (w == null || minute < w[0] || minute > w[1]) {
            return Api.error(CLOSED, r.name() + " is not taking reservations at " + Store.slotText(minute) + " on " + date.format(Store.MDY) + ".");
        }
        if (booked(r, date, minute, except) >= tables(r)) {
            return Api.error(VALIDATION, "That time is no longer available. Please choose another time.");
        }
        for (JsonObject res : store.reservations.values()) {
            if (active(res) && email.equals(Json.str(res, "email")) && date.format(Store.MDY).equals(Json.str(res, "date"))
                    && !Json.str(res, "confirmationNumber").equals(except)
                    && Math.abs(Json.integer(res, "minute", 0) - minute) < 120) {
                return Api.error(VALIDATION, OVERLAP);
            }
        }
        into.addProperty("restaurantId", r.id);
        into.addProperty("restaurantNumber", r.number);
        into.addProperty("date", date.format(Store.MDY));
        into.addProperty("minute", minute);
        into.addProperty("numberOfGuests", party);
        into.addProperty("email", email);
        into.add("guestInfo", Json.o("firstName", Json.text(guest, "firstName"), "lastName", Json.text(guest, "lastName"),
                "email", email, "phone", Json.digits(Json.str(guest, "phone"))));
        String instructions = Json.text(b, "specialInstructions");
        try {
            instructions = URLDecoder.decode(instructions, StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException ignored) {
            // kept as sent
        }
        into.addProperty("specialInstructions", instructions);
        return null;
    }

    private BackendServer.Response create(BackendServer.Request req) {
        Store.Restaurant r = restaurant(req);
        if (r == null || !r.flag("reservationEnabled")) {
            return Api.error(VALIDATION, "This restaurant does not take reservations.");
        }
        JsonObject res = new JsonObject();
        BackendServer.Response problem = validate(r, body(req), res, "");
        if (problem != null) {
            return problem;
        }
        String number = "R" + store.randomDigits(8);
        res.addProperty("confirmationNumber", number);
        res.addProperty("confirmationCode", store.randomToken(4).toUpperCase(Locale.US));
        res.addProperty("status", "active");
        res.addProperty("createdAt", store.nowMillis());
        store.reservations.put(number, res);
        store.mail(Json.str(res, "email"), "Reservation " + number, confirmationText(r, res));
        return Api.ok(confirmation(res));
    }

    private String confirmationText(Store.Restaurant r, JsonObject res) {
        return "Table for " + Json.integer(res, "numberOfGuests", 0) + " at " + r.name() + " on " + Json.str(res, "date")
                + " at " + Store.slotText(Json.integer(res, "minute", 0)) + ".";
    }

    private static JsonObject confirmation(JsonObject res) {
        return Json.o("confirmation", Json.o("confirmationNumber", Json.str(res, "confirmationNumber"),
                "confirmationCode", Json.str(res, "confirmationCode")), "reservation", listEntry(res));
    }

    private BackendServer.Response update(BackendServer.Request req) {
        JsonObject b = body(req);
        String number = Json.text(b, "confirmationNumber");
        JsonObject res = store.reservations.get(number.isEmpty() ? (req.q("reservationId") == null ? "" : req.q("reservationId")) : number);
        if (res == null || !active(res)) {
            return Api.error(VALIDATION, "No reservation was found with that confirmation number.");
        }
        Store.Restaurant r = restaurant(req);
        if (r == null) {
            r = store.restaurant(Json.str(res, "restaurantId"));
        }
        if (!r.id.equals(Json.str(res, "restaurantId"))) {
            return Api.error(VALIDATION, "A reservation cannot move to another restaurant; book a new one instead.");
        }
        JsonObject changed = Json.copy(res);
        BackendServer.Response problem = validate(r, b, changed, Json.str(res, "confirmationNumber"));
        if (problem != null) {
            return problem;
        }
        if (!Json.str(changed, "email").equals(Json.str(res, "email"))) {
            return Api.error(VALIDATION, "The e-mail does not match this reservation.");
        }
        for (String key : changed.keySet()) {
            res.add(key, changed.get(key));
        }
        res.addProperty("updatedAt", store.nowMillis());
        store.mail(Json.str(res, "email"), "Reservation " + Json.str(res, "confirmationNumber") + " changed", confirmationText(r, res));
        return Api.ok(confirmation(res));
    }

    private BackendServer.Response cancel(BackendServer.Request req) {
        JsonObject b = body(req);
        JsonObject res = store.reservations.get(Json.text(b, "confirmationNumber"));
        if (res == null || !active(res) || !Json.text(b, "email").equalsIgnoreCase(Json.str(res, "email"))) {
            return Api.error(VALIDATION, "No reservation was found for that confirmation number and e-mail.");
        }
        res.addProperty("status", "cancelled");
        res.addProperty("cancelledAt", store.nowMillis());
        store.mail(Json.str(res, "email"), "Reservation " + Json.str(res, "confirmationNumber") + " cancelled", "Your reservation was cancelled.");
        return Api.ok(Json.o("status", "success", "confirmationNumber", Json.str(res, "confirmationNumber")));
    }

    private BackendServer.Response search(BackendServer.Request req) {
        String email = Json.text(body(req), "email").toLowerCase(Locale.US);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject res : store.reservations.values()) {
            Store.Restaurant r = store.restaurant(Json.str(res, "restaurantId"));
            LocalDate date = Store.parseDate(Json.str(res, "date"));
            if (active(res) && email.equals(Json.str(res, "email")) && r != null
                    && !date.atTime(Json.integer(res, "minute", 0) / 60, Json.integer(res, "minute", 0) % 60).atZone(r.zone).isBefore(r.now())) {
                found.add(res);
            }
        }
        found.sort(Comparator.comparing((JsonObject res) -> Store.parseDate(Json.str(res, "date")))
                .thenComparingInt(res -> Json.integer(res, "minute", 0)));
        JsonArray list = new JsonArray();
        for (JsonObject res : found) {
            list.add(listEntry(res));
        }
        return Api.ok(Json.o("reservations", list, "email", email));
    }

    /** A reservation as the search lists it: date "MM-dd-yyyy", time "h:mm a". */
    private static JsonObject listEntry(JsonObject res) {
        int minute = Json.integer(res, "minute", 0);
        return Json.o("confirmationNumber", Json.str(res, "confirmationNumber"), "confirmationCode", Json.str(res, "confirmationCode"),
                "restaurantNumber", Json.str(res, "restaurantNumber"), "restaurantId", Json.str(res, "restaurantId"),
                "dateReserved", Store.parseDate(Json.str(res, "date")).format(LIST_DATE),
                "timeReserved", Store.slotText(minute).replaceFirst("^0", ""),
                "numberOfGuests", Json.integer(res, "numberOfGuests", 0),
                "specialInstructions", Json.str(res, "specialInstructions"), "guestInfo", Json.obj(res, "guestInfo"));
    }
}
