// Part of the replacement backend: restaurant details and the search by distance.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Restaurant details by id or number (RestaurantDetail JSON, hours as restHourInfo entries that
 * RestaurantHourUtil turns into weekly hours), and restaurants nearest to a point, nearest first,
 * paged by offset/pageSize, within a radius in miles.
 */
final class LocationApi extends Api.Area {

    /** Hour codes and the names the app shows for them. */
    static final Map<String, String> HOUR_NAMES = new LinkedHashMap<>();

    static {
        HOUR_NAMES.put("OP", "Hours of Operation");
        HOUR_NAMES.put("OTG", "To Go");
        HOUR_NAMES.put("WL", "Waitlist");
        HOUR_NAMES.put("L", "Lunch");
        HOUR_NAMES.put("D", "Dinner");
        HOUR_NAMES.put("C", "Curbside");
        HOUR_NAMES.put("P", "Catering Pickup");
    }

    /** Keys of the data file that are the backend's own and not part of the reply. */
    private static final Set<String> PRIVATE_KEYS = Set.of("hours", "specialHours", "taxRate", "pickupSlotLimit",
            "reservationTablesPerSlot", "waitlist", "unavailableSkus");

    /** Validity window given to every hour entry (the app needs both dates). */
    private static final long HOURS_FROM = 1577836800000L;   // 2020-01-01
    private static final long HOURS_TO = 4102444800000L;     // 2100-01-01
    /** The zone in which the app reads the dates of hour entries. */
    private static final java.time.ZoneId EASTERN = java.time.ZoneId.of("America/New_York");

    LocationApi(Store store) {
        super(store);
    }

    @Override
    void register(Api.Routes r) {
        r.add("getRestaurantDetails", req -> details(store.restaurants.get(trim(req.q("restaurantId"))), req.q("restaurantId")));
        r.add("getRestaurantDetailsByRestaurantNumber", req -> details(byNumber(req.q("restaurantNumber")), req.q("restaurantNumber")));
        r.add("getRestaurantsListByLatLong", req -> search(req, false));
        r.add("getRestaurantsListByLatLongWithRadius", req -> search(req, true));
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private Store.Restaurant byNumber(String number) {
        for (Store.Restaurant r : store.restaurants.values()) {
            if (r.number.equalsIgnoreCase(trim(number))) {
                return r;
            }
        }
        return null;
    }

    private BackendServer.Response details(Store.Restaurant r, String asked) {
        if (r == null) {
            return Api.error(404, "restaurantNotFound", "No restaurant matches '" + trim(asked) + "'.");
        }
        return Api.ok(detail(store, r));
    }

    /** RestaurantDetail JSON of a restaurant. */
    static JsonObject detail(Store store, Store.Restaurant r) {
        JsonObject out = new JsonObject();
        for (String key : r.data.keySet()) {
            if (!PRIVATE_KEYS.contains(key)) {
                out.add(key, r.data.get(key).deepCopy());
            }
        }
        out.add("restHourInfo", hourInfo(r, null));
        JsonArray specials = specialHourInfo(r);
        out.add("specialHourInfo", specials);
        JsonArray messages = new JsonArray();
        for (com.google.gson.JsonElement e : specials) {
            if (!Json.str(e.getAsJsonObject(), "message", "").isEmpty()) {
                messages.add(e.deepCopy());
            }
        }
        out.add("messagesInfo", messages);
        out.add("indicatorCode", new JsonArray());
        JsonArray closed = Json.list(store.closedDays());
        for (com.google.gson.JsonElement e : Json.arr(r.data, "closedDays")) {
            closed.add(e.getAsString());
        }
        out.add("closedDays", closed);
        out.add("workHours", workHours(r));
        out.addProperty("isOpenNow", r.openAt("OP", r.now()));
        out.addProperty("isWaitlistOpenNow", r.openAt("WL", r.now()));
        return out;
    }

    /** The restaurant's hours as RestaurantHourInfo entries, optionally of one code only. */
    static JsonArray hourInfo(Store.Restaurant r, String onlyCode) {
        JsonArray out = new JsonArray();
        int order = 0;
        for (Map.Entry<String, List<int[]>> code : r.hours.entrySet()) {
            if (onlyCode != null && !onlyCode.equals(code.getKey())) {
                continue;
            }
            for (int[] e : code.getValue()) {
                out.add(Json.o("hourCode", Json.o("hourCode", code.getKey(), "hourTypeName", HOUR_NAMES.getOrDefault(code.getKey(), code.getKey())),
                        "startDate", Json.o("time", HOURS_FROM), "endDate", Json.o("time", HOURS_TO),
                        "startDayOfWeek", e[0], "endDayOfWeek", e[1],
                        "startTime", clock(e[2]), "endTime", clock(e[3]),
                        "displayOrder", order++, "hideRestHour", false, "showMessageOnly", false,
                        "message", "", "messageDefault", ""));
            }
        }
        return out;
    }

    /**
     * The restaurant's special hours (data "specialHours": code, from and to "MM/dd/yyyy", days
     * "a-b", open and close "HH:mm", none when closed, and a message) as RestaurantHourInfo
     * entries. Their dates are midnight and the end of the day as the app reads them, in US
     * Eastern time.
     */
    static JsonArray specialHourInfo(Store.Restaurant r) {
        JsonArray out = new JsonArray();
        int order = 100;
        for (com.google.gson.JsonElement e : Json.arr(r.data, "specialHours")) {
            JsonObject s = e.getAsJsonObject();
            String code = Json.str(s, "code", "OP");
            String[] days = Json.str(s, "days", "1-7").split("-");
            String open = Json.str(s, "open");
            out.add(Json.o("hourCode", Json.o("hourCode", code, "hourTypeName", HOUR_NAMES.getOrDefault(code, code)),
                    "startDate", Json.o("time", Store.epochMillis(LocalDate.parse(Json.str(s, "from"), Store.MDY), 0, EASTERN)),
                    "endDate", Json.o("time", Store.epochMillis(LocalDate.parse(Json.str(s, "to"), Store.MDY), 23 * 60 + 59, EASTERN)),
                    "startDayOfWeek", Integer.parseInt(days[0].trim()),
                    "endDayOfWeek", Integer.parseInt(days[days.length - 1].trim()),
                    "startTime", open == null ? "" : clock(Store.minutes(open)),
                    "endTime", open == null ? "" : clock(Store.minutes(Json.str(s, "close"))),
                    "displayOrder", order++, "hideRestHour", false, "showMessageOnly", false,
                    "message", Json.str(s, "message", ""), "messageDefault", ""));
        }
        return out;
    }

    /**
     * WorkHour entries, Sunday to Saturday, for each weekday's next date (today included): the
     * opening hours ("HH:mm:ss") with special hours and closed days applied; a closed day is a
     * holiday without hours.
     */
    static JsonArray workHours(Store.Restaurant r) {
        JsonArray out = new JsonArray();
        LocalDate today = r.now().toLocalDate();
        for (int day = 1; day <= 7; day++) {
            LocalDate date = today.plusDays((day - Store.calendarDay(today.getDayOfWeek()) + 7) % 7);
            int[] w = r.window("OP", date);
            out.add(Json.o("dayId", date.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US),
                    "open", w == null ? null : clock(w[0]), "close", w == null ? null : clock(w[1]), "holiday", w == null));
        }
        return out;
    }

    static String clock(int minutes) {
        return String.format("%02d:%02d:00", minutes / 60, minutes % 60);
    }

    /** WeeklyHours entries (one per day and code) for the coming week, "h:mm a" times. */
    static JsonArray weeklyHours(Store.Restaurant r) {
        JsonArray out = new JsonArray();
        LocalDate today = r.now().toLocalDate();
        int order = 0;
        for (String code : new String[]{"OP", "WL", "OTG"}) {
            for (int i = 0; i < 7; i++) {
                LocalDate day = today.plusDays(i);
                int[] w = r.window(code, day);
                int dow = Store.calendarDay(day.getDayOfWeek());
                boolean closed = w == null;
                out.add(Json.o("dayOfWeek", dow, "startDayOfWeek", dow, "endDayOfWeek", dow,
                        "startTime", closed ? null : Store.slotText(w[0]).replaceFirst("^0", ""),
                        "endTime", closed ? null : Store.slotText(w[1]).replaceFirst("^0", ""),
                        "hourCode", code, "hourTypeDesc", HOUR_NAMES.get(code), "displayOrder", order++,
                        "holidayToday", closed, "showMessageOnly", false, "hideRestHour", false));
            }
        }
        return out;
    }

    private BackendServer.Response search(BackendServer.Request req, boolean withRadius) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(trim(req.q("lat")));
            lng = Double.parseDouble(trim(req.q("long")));
        } catch (NumberFormatException e) {
            return Api.error(400, "invalidLocation", "Latitude and longitude are required.");
        }
        int offset = parseInt(req.q("offset"), 0);
        int pageSize = parseInt(req.q("pageSize"), 10);
        double radius = Json.num(store.mainSite(), "maxSearchRadius", 100);
        if (withRadius) {
            radius = Json.num(Json.o("r", trim(req.q("radius"))), "r", radius);
        }
        List<Store.Restaurant> found = new ArrayList<>();
        for (Store.Restaurant r : store.restaurants.values()) {
            if (r.milesFrom(lat, lng) <= radius) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparingDouble(r -> r.milesFrom(lat, lng)));
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, offset); i < found.size() && page.size() < Math.max(1, pageSize); i++) {
            page.add(result(found.get(i), lat, lng));
        }
        return Api.ok(Json.o("restaurants", page, "totalCount", found.size(), "offset", offset));
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** SearchResultRestaurant JSON. */
    private JsonObject result(Store.Restaurant r, double lat, double lng) {
        ZonedDateTime now = r.now();
        return Json.o("id", r.id, "name", r.name(), "restaurantNumber", r.number,
                "corporationId", Json.str(r.data, "corporationId"), "locationNumber", Json.str(r.data, "locationNumber"),
                "timeZoneInUTC", r.zone.getId(), "address", Json.obj(r.data, "address"),
                "phoneNumber", Json.str(r.data, "phoneNumber"),
                "latitude", r.lat, "longitude", r.lng, "distance", Json.cents(r.milesFrom(lat, lng)),
                "isComingSoon", r.flag("isComingSoon"), "orderToGo", String.valueOf(r.flag("orderToGo")),
                "enableLocationDetail", r.flag("enableLocationDetail"),
                "enableWebAheadForApp", r.flag("enableWebAheadForApp"),
                "displayWaitListTimeEnabled", r.flag("displayWaitListTimeEnabled"),
                "reservationEnabled", r.flag("reservationEnabled"),
                "waitListOpen", r.flag("enableWebAheadForApp") && r.openAt("WL", now),
                "restaurantWLHours", hourInfo(r, "WL"), "weeklyHours", weeklyHours(r));
    }
}
