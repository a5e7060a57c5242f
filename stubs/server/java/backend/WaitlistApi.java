// Part of the replacement backend: the waitlist ("web-ahead"), with its SOAP availability call.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The waitlist of each restaurant is the queue of today's active visits. A quote for a party is
 * a base wait plus a few minutes per party ahead (more for large parties), spread into low and
 * high times. Availability is answered as a SOAP envelope; joining, details, update and cancel
 * as JSON (WaitList), errors with the DRI-5xx/9xx codes the app knows. A visit stays
 * NotYetArrived until its high quote plus the auto-remove time has passed; then it is Removed.
 */
final class WaitlistApi extends Api.Area {

    private static final int[] PARTY_SIZES = {2, 4, 6, 8};
    private static final Pattern NUMBER = Pattern.compile("<(?:\\w+:)?Number>\\s*([^<]*?)\\s*</(?:\\w+:)?Number>");

    WaitlistApi(Store store) {
        super(store);
    }

    @Override
    void register(Api.Routes r) {
        r.add("searchWebAHeadV2", this::availability);
        r.add("createWebAHead", this::join);
        r.add("getWebAHeadDetails", this::details);
        r.add("updateWebAHead", this::update);
        r.add("cancelWebAHead", this::cancel);
        r.add("getWebAheadInfoRecord", this::infoRecord);
    }

    // ------------------------------------------------------------------ queue and quotes

    private boolean isActive(JsonObject v) {
        refresh(v);
        return "NotYetArrived".equals(Json.str(v, "status")) || "Waiting".equals(Json.str(v, "status"));
    }

    /** Removes a visit whose quote has long passed (when auto-removal is on). */
    private void refresh(JsonObject v) {
        String status = Json.str(v, "status");
        if (!"NotYetArrived".equals(status) && !"Waiting".equals(status)) {
            return;
        }
        long joined = (long) Json.num(v, "joinedAt", 0);
        int grace = Json.integer(store.mainSite(), "waitlistAutoRemoveTime", 30);
        long deadline = joined + (Json.integer(v, "quote.highTime", 30) + grace) * 60_000L;
        if (store.nowMillis() > deadline) {
            v.addProperty("status", Json.bool(store.mainSite(), "waitlistAutoRemoveEnabled", true) ? "Removed" : "Completed");
        }
    }

    private List<JsonObject> queue(Store.Restaurant r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : store.visits.values()) {
            if (r.id.equals(Json.str(v, "restaurantId")) && isActive(v)) {
                out.add(v);
            }
        }
        out.sort((a, b) -> Double.compare(Json.num(a, "joinedAt", 0), Json.num(b, "joinedAt", 0)));
        return out;
    }

    /** Quote {low, exact, high} in minutes for a party with some parties ahead. */
    private int[] quote(Store.Restaurant r, int partySize, int ahead) {
        JsonObject w = Json.obj(r.data, "waitlist");
        int exact = Json.integer(w, "baseMinutes", 10) + Json.integer(w, "minutesPerParty", 6) * ahead
                + (partySize > 4 ? 10 : 0) + (partySize > 8 ? 10 : 0);
        int spread = Json.integer(w, "spread", 5);
        return new int[]{Math.max(0, exact - spread), exact, exact + spread};
    }

    /** Available, NotAccepting or Disabled. */
    private String status(Store.Restaurant r) {
        if (!r.flag("enableWebAheadForApp") || r.flag("isComingSoon")) {
            return "Disabled";
        }
        if (!r.openAt("WL", r.now()) || queue(r).size() >= Json.integer(r.data, "waitlistGuestThreshold", 10) * 3) {
            return "NotAccepting";
        }
        return "Available";
    }

    // ------------------------------------------------------------------ SOAP availability

    private BackendServer.Response availability(BackendServer.Request req) {
        String number = req.q("locationNumber");
        Matcher m = NUMBER.matcher(req.body == null ? "" : req.body);
        if (m.find() && !m.group(1).isEmpty() && !"null".equals(m.group(1))) {
            number = m.group(1);
        }
        Store.Restaurant r = store.restaurant(number);
        if (r == null) {
            return new BackendServer.Response(500, "text/xml", fault("Location " + number + " was not found."));
        }
        String status = status(r);
        int ahead = queue(r).size();
        StringBuilder sizes = new StringBuilder();
        if ("Available".equals(status)) {
            for (int size : PARTY_SIZES) {
                int[] q = quote(r, size, ahead);
                sizes.append("<locWaitListStatus:WaitListStatus>")
                        .append("<locWaitListStatus:PartySize>").append(size).append("</locWaitListStatus:PartySize>")
                        .append("<locWaitListStatus:Quotes><locWaitListStatus:Quote>")
                        .append("<locWaitListStatus:LowTime>").append(q[0]).append("</locWaitListStatus:LowTime>")
                        .append("<locWaitListStatus:ExactTime>").append(q[1]).append("</locWaitListStatus:ExactTime>")
                        .append("<locWaitListStatus:HighTime>").append(q[2]).append("</locWaitListStatus:HighTime>")
                        .append("</locWaitListStatus:Quote></locWaitListStatus:Quotes>")
                        .append("</locWaitListStatus:WaitListStatus>");
            }
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body>"
                + "<webahd:GetLocationWaitListStatusResponse xmlns:webahd=\"http://www.dining-group.example/Message/WebAheadService\""
                + " xmlns:locWaitListStatus=\"http://www.dining-group.example/EBO/LocationWaitListStatusV2\">"
                + "<locWaitListStatus:LocationWaitListStatus>"
                + "<locWaitListStatus:Status>" + status + "</locWaitListStatus:Status>"
                + (sizes.length() == 0 ? "" : "<locWaitListStatus:WaitListStatusPerSize>" + sizes + "</locWaitListStatus:WaitListStatusPerSize>")
                + "</locWaitListStatus:LocationWaitListStatus>"
                + "</webahd:GetLocationWaitListStatusResponse>"
                + "</soapenv:Body>"
                + "</soapenv:Envelope>";
        return BackendServer.Response.xml(xml);
    }

    private static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + message
                + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }

    // ------------------------------------------------------------------ visits

    /** WaitList JSON of a visit, with its place and remaining quote. */
    private JsonObject waitList(JsonObject v) {
        Store.Restaurant r = store.restaurant(Json.str(v, "restaurantId"));
        int place = 0;
        if (isActive(v)) {
            place = queue(r).indexOf(v) + 1;
        }
        int elapsed = (int) ((store.nowMillis() - (long) Json.num(v, "joinedAt", 0)) / 60_000L);
        JsonObject q = Json.obj(v, "quote");
        int low = Math.max(0, Json.integer(q, "lowTime", 0) - elapsed);
        int exact = Math.max(0, Json.integer(q, "exactTime", 0) - elapsed);
        int high = Math.max(0, Json.integer(q, "highTime", 0) - elapsed);
        return Json.o("visitId", Json.str(v, "visitId"), "status", Json.str(v, "status"), "placeInWaitingList", place,
                "numberOfGuest", Json.integer(v, "partySize", 2), "phoneNumber", Json.str(v, "guestInfo.phone"),
                "quote", Json.o("lowTime", String.valueOf(low), "exactTime", String.valueOf(exact),
                        "highTime", String.valueOf(high), "units", "minutes"),
                "restaurantId", r.id, "restaurantNumber", r.number, "guestInfo", Json.obj(v, "guestInfo"),
                "joinedAt", (long) Json.num(v, "joinedAt", 0));
    }

    /**
     * The visit named by the visitId parameter. A restaurantNumber or corpId sent with it must
     * name the visit's restaurant (the corporation id, or the restaurant's own number that the app
     * sends in its place); otherwise there is no such visit there.
     */
    private JsonObject visit(BackendServer.Request req) {
        String id = req.q("visitId");
        JsonObject v = id == null ? null : store.visits.get(id.trim());
        if (v == null) {
            return null;
        }
        Store.Restaurant r = store.restaurant(Json.str(v, "restaurantId"));
        String number = req.q("restaurantNumber");
        String corp = req.q("corpId");
        boolean sameRestaurant = number == null || number.trim().equals(r.number);
        boolean sameCorporation = corp == null || corp.trim().equals(Json.str(r.data, "corporationId"))
                || corp.trim().equals(r.number);
        return sameRestaurant && sameCorporation ? v : null;
    }

    private BackendServer.Response guestProblem(JsonObject guest) {
        if (Json.text(guest, "firstName").isEmpty() || Json.text(guest, "lastName").isEmpty()) {
            return Api.error("DRI-901", "Please enter the first and last name of the guest.");
        }
        if (Json.digits(Json.str(guest, "phone")).length() != 10) {
            return Api.error("DRI-901", "Please enter a 10-digit mobile number.");
        }
        String email = Json.text(guest, "email");
        if (!email.isEmpty() && !Api.validEmail(email)) {
            return Api.error("DRI-901", "Please enter a valid e-mail address.");
        }
        int party = Json.integer(guest, "numberOfGuest", 0);
        if (party < 1 || party > 20) {
            return Api.error("DRI-901", "Parties of 1 to 20 guests can join the waitlist.");
        }
        return null;
    }

    private BackendServer.Response join(BackendServer.Request req) {
        JsonObject b = body(req);
        Store.Restaurant r = store.restaurant(Json.text(b, "restaurantNumber"));
        if (r == null) {
            r = store.restaurant(Json.text(b, "locationId"));
        }
        if (r == null) {
            r = store.restaurant(req.q("locationId"));
        }
        if (r == null) {
            return Api.error("DRI-900", "The restaurant could not be found.");
        }
        if (!"Available".equals(status(r))) {
            return Api.error("DRI-900", r.name() + " is not accepting waitlist guests right now.");
        }
        JsonObject guest = Json.obj(b, "guestInfo");
        BackendServer.Response problem = guestProblem(guest);
        if (problem != null) {
            return problem;
        }
        String phone = Json.digits(Json.str(guest, "phone"));
        for (JsonObject v : store.visits.values()) {
            if (isActive(v) && phone.equals(Json.str(v, "guestInfo.phone"))) {
                return Api.error("DRI-901", "This phone number is already on a waitlist (visit " + Json.str(v, "visitId") + ").");
            }
        }
        int party = Json.integer(guest, "numberOfGuest", 2);
        int[] q = quote(r, party, queue(r).size());
        String visitId = store.nextId("V");
        JsonObject v = Json.o("visitId", visitId, "restaurantId", r.id, "partySize", party, "status", "NotYetArrived",
                "joinedAt", store.nowMillis(),
                "guestInfo", Json.o("firstName", Json.text(guest, "firstName"), "lastName", Json.text(guest, "lastName"),
                        "email", Json.text(guest, "email").toLowerCase(Locale.US), "phone", phone, "numberOfGuest", party),
                "quote", Json.o("lowTime", q[0], "exactTime", q[1], "highTime", q[2]));
        store.visits.put(visitId, v);
        return Api.ok(waitList(v));
    }

    private BackendServer.Response details(BackendServer.Request req) {
        JsonObject b = body(req);
        JsonObject v = visit(req);
        String email = Json.text(b, "email");
        if (v == null || (!email.isEmpty() && !Json.text(v, "guestInfo.email").isEmpty()
                && !email.equalsIgnoreCase(Json.str(v, "guestInfo.email")))) {
            return Api.error("DRI-552", "No records found");
        }
        refresh(v);
        boolean all = Json.bool(b, "includeAllStatusForSameBusinessDay", false);
        if ("Cancelled".equals(Json.str(v, "status")) || (!isActive(v) && !all)) {
            return Api.error("DRI-552", "No records found");
        }
        return Api.ok(waitList(v));
    }

    private BackendServer.Response update(BackendServer.Request req) {
        JsonObject v = visit(req);
        if (v == null || !isActive(v)) {
            return Api.error("DRI-552", "No records found");
        }
        JsonObject b = body(req);
        Store.Restaurant r = store.restaurant(Json.str(v, "restaurantId"));
        Store.Restaurant asked = store.restaurant(Json.text(b, "restaurantNumber"));
        if (asked != null && asked != r) {
            return Api.error("DRI-901", "A visit cannot move to another restaurant; cancel it and join there.");
        }
        JsonObject guest = Json.obj(b, "guestInfo");
        BackendServer.Response problem = guestProblem(guest);
        if (problem != null) {
            return problem;
        }
        int party = Json.integer(guest, "numberOfGuest", 2);
        if (party != Json.integer(v, "partySize", 2)) {
            int ahead = queue(r).indexOf(v);
            int elapsed = (int) ((store.nowMillis() - (long) Json.num(v, "joinedAt", 0)) / 60_000L);
            int[] q = quote(r, party, Math.max(0, ahead));
            v.add("quote", Json.o("lowTime", q[0] + elapsed, "exactTime", q[1] + elapsed, "highTime", q[2] + elapsed));
            v.addProperty("partySize", party);
        }
        v.add("guestInfo", Json.o("firstName", Json.text(guest, "firstName"), "lastName", Json.text(guest, "lastName"),
                "email", Json.text(guest, "email").toLowerCase(Locale.US), "phone", Json.digits(Json.str(guest, "phone")),
                "numberOfGuest", party));
        v.addProperty("updatedAt", store.nowMillis());
        return Api.ok(waitList(v));
    }

    private BackendServer.Response cancel(BackendServer.Request req) {
        JsonObject v = visit(req);
        if (v == null) {
            return Api.error("DRI-552", "No records found");
        }
        String email = Json.text(body(req), "email");
        if (!Json.text(v, "guestInfo.email").isEmpty() && !email.equalsIgnoreCase(Json.str(v, "guestInfo.email"))) {
            return Api.error("DRI-550", "The e-mail does not match this visit.");
        }
        if ("Cancelled".equals(Json.str(v, "status"))) {
            return Api.error("DRI-551", "This visit was already cancelled.");
        }
        if (!isActive(v)) {
            return Api.error("DRI-551", "This visit is no longer on the waitlist.");
        }
        v.addProperty("status", "Cancelled");
        v.addProperty("cancelledAt", store.nowMillis());
        return Api.ok(Json.o("status", "SUCCESS", "visitId", Json.str(v, "visitId")));
    }

    private BackendServer.Response infoRecord(BackendServer.Request req) {
        JsonObject info = Json.obj(body(req), "webAheadInfo");
        JsonObject v = info == null ? null : store.visits.get(Json.text(info, "visitId"));
        if (v == null) {
            return Api.error("DRI-552", "No records found");
        }
        JsonObject record = Json.copy(info);
        record.addProperty("at", store.nowMillis());
        store.waitlistInfo.add(record);
        return Api.ok(Json.o("status", "success", "visitId", Json.str(v, "visitId")));
    }
}
