// Part of the replacement backend: menu categories, item details with options and prices, unavailable items, recommendations.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The menu as the app reads it. Categories answer as CategoryDetails (sub-categories with their
 * items and nested categories); an item answers as MenuDetails: one price and one portion
 * (complex) option per sku, each with its option groups; a choice in a group carries the
 * selectedId the cart sends back ("itemSku:choiceSku", nested choices append their sku), which
 * {@link OrderApi} prices. Items a restaurant cannot serve are its "86ed" skus.
 */
final class MenuApi extends Api.Area {

    private static final int MAX_DEPTH = 4;

    MenuApi(Store store) {
        super(store);
    }

    @Override
    void register(Api.Routes r) {
        r.add("getMenuSubCategories", this::subCategories);
        r.add("getMenuItemDetailById", this::itemDetails);
        r.add("getMenuUnavailable", this::unavailable);
        r.add("86edSkus", this::unavailable);
        r.add("getRecommendationMenu", this::recommendations);
    }

    // ------------------------------------------------------------------ categories

    private BackendServer.Response subCategories(BackendServer.Request req) {
        Store.Restaurant restaurant = store.restaurant(req.q("restaurantId"));
        if (restaurant == null || !restaurant.flag("enableViewMenu")) {
            return Api.ok(Api.errorBody("restaurantNotFound", "The menu of this restaurant is not available.", null));
        }
        String catId = req.q("catId") == null ? "" : req.q("catId").trim();
        JsonArray subCategories = new JsonArray();
        if (catId.isEmpty() || catId.equals(Json.str(store.menu, "allCategoryId"))) {
            for (JsonElement c : Json.arr(store.menu, "categories")) {
                subCategories.add(category(c.getAsJsonObject(), restaurant));
            }
        } else {
            JsonObject c = store.categories.get(catId);
            if (c == null) {
                return Api.ok(Api.errorBody("categoryNotFound", "No menu category " + catId + ".", null));
            }
            JsonArray children = Json.arr(c, "children");
            if (children.size() == 0) {
                subCategories.add(category(c, restaurant));
            } else {
                for (JsonElement child : children) {
                    subCategories.add(category(child.getAsJsonObject(), restaurant));
                }
            }
        }
        return Api.ok(Json.o("subCategories", subCategories, "restaurantId", restaurant.id));
    }

    /** SubCategory JSON: items of the category and its nested categories. */
    private JsonObject category(JsonObject c, Store.Restaurant restaurant) {
        JsonArray menu = new JsonArray();
        for (JsonElement id : Json.arr(c, "items")) {
            JsonObject item = store.items.get(id.getAsString());
            if (item != null) {
                menu.add(Json.o("id", Json.str(item, "id"), "name", Json.str(item, "name"),
                        "keywords", Json.arr(item, "keywords"), "longDescription", encode(Json.str(item, "description")),
                        "greyOut", unavailable(item, restaurant),
                        "mobileAppSmallImage", image(item), "imageURL", image(item),
                        "price", lowestPrice(item)));
            }
        }
        JsonArray nested = new JsonArray();
        for (JsonElement child : Json.arr(c, "children")) {
            nested.add(category(child.getAsJsonObject(), restaurant));
        }
        return Json.o("id", Json.str(c, "id"), "name", Json.str(c, "name"), "categoryName", Json.str(c, "name"),
                "menu", menu, "menucategories", nested);
    }

    private String image(JsonObject item) {
        return Json.str(store.menu, "imageBase", "") + Json.str(item, "id") + ".png";
    }

    static String encode(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }

    /** True when none of the item's skus can be served at the restaurant. */
    private boolean unavailable(JsonObject item, Store.Restaurant restaurant) {
        Set<String> out = restaurant == null ? Set.of() : restaurant.unavailableSkus();
        for (JsonElement s : Json.arr(item, "skus")) {
            if (!out.contains(Json.str(s.getAsJsonObject(), "sku"))) {
                return false;
            }
        }
        return true;
    }

    static double lowestPrice(JsonObject item) {
        double low = Double.MAX_VALUE;
        for (JsonElement s : Json.arr(item, "skus")) {
            low = Math.min(low, Json.num(s.getAsJsonObject(), "price", 0));
        }
        return low == Double.MAX_VALUE ? 0 : low;
    }

    // ------------------------------------------------------------------ item details

    private BackendServer.Response itemDetails(BackendServer.Request req) {
        Store.Restaurant restaurant = store.restaurant(req.q("restaurantId"));
        JsonObject item = store.items.get(req.q("menuId") == null ? "" : req.q("menuId").trim());
        if (item == null) {
            return Api.ok(Api.errorBody("menuNotFound", "That dish is not on the menu.", null));
        }
        if (restaurant == null) {
            return Api.ok(Api.errorBody("restaurantNotFound", "Choose a restaurant to see this dish.", null));
        }
        Set<String> out = restaurant.unavailableSkus();
        JsonArray prices = new JsonArray();
        JsonArray portions = new JsonArray();
        JsonArray nutrition = new JsonArray();
        boolean lunch = false;
        boolean complex = Json.arr(item, "skus").size() > 1;
        long prep = Json.integer(item, "prep", 10);
        long cook = Json.integer(item, "cook", 10);
        for (JsonElement e : Json.arr(item, "skus")) {
            JsonObject sku = e.getAsJsonObject();
            String id = Json.str(sku, "sku");
            prices.add(Json.o("skuId", id, "price", Json.num(sku, "price", 0)));
            JsonArray groupsOfSku = new JsonArray();
            for (JsonElement g : Json.arr(sku, "groups")) {
                JsonObject group = store.groups.get(g.getAsString());
                if (group != null) {
                    groupsOfSku.add(group(group, id, out, 0));
                    complex = true;
                }
            }
            lunch |= Json.integer(sku, "portion", 3) == 1;
            portions.add(Json.o("optionId", id, "displayName", Json.str(sku, "name"), "options", groupsOfSku,
                    "portionSize", Json.integer(sku, "portion", 3), "price", Json.num(sku, "price", 0),
                    "preparationTime", prep, "maxCookTime", cook,
                    "alcohol", Json.bool(item, "alcohol", false), "foodItem", Json.bool(item, "food", true),
                    "multiSelect", false, "greyOut", out.contains(id)));
            nutrition.add(Json.o("sku", id, "calories", String.valueOf(Json.integer(sku, "calories", 0)),
                    "nutritionDynamic", Json.arr(sku, "groups").size() > 0, "nutritionalFDAMessage", "",
                    "nutriCollections", new JsonArray(),
                    "nutritions", Json.a(Json.o("name", "Calories", "nutrients",
                            Json.a(Json.o("metric", "kcal", "value", Json.integer(sku, "calories", 0)))))));
        }
        String defaultSku = Json.str(item, "defaultSku", Json.str(Json.arr(item, "skus").get(0).getAsJsonObject(), "sku"));
        JsonObject defaultSkuData = sku(item, defaultSku);
        JsonObject details = Json.o("id", Json.str(item, "id"), "name", Json.str(item, "name"),
                "description", encode(Json.str(item, "description")),
                "calories", String.valueOf(Json.integer(defaultSkuData, "calories", 0)),
                "price", prices, "catalogRefId", defaultSku, "defaultSelectedSku", Json.str(item, "defaultSku"),
                "complexOptions", portions, "hasLunchPortion", lunch, "nutritionFacts", nutrition,
                "mobileAppLargeImage", image(item), "mobileAppSmallImage", image(item), "imageURL", image(item),
                "legalDisclaimer", "", "indicators", indicators(item), "dineInOnly", false,
                "greyOut", unavailable(item, restaurant),
                "guestMsgWhenAlcoholNtAllowedInToGo", Json.bool(item, "alcohol", false) && !restaurant.flag("alcoholAllowedForToGo")
                        ? "Alcohol is not available to go at this restaurant." : "",
                "availableDayTimePeriodInfo", new JsonArray(), "enableAppImageAnimation", false,
                "cateringItem", false, "complex", complex, "preparationTime", prep, "maxCookTime", cook,
                "categoryType", "togo");
        return Api.ok(details);
    }

    /** IndicatorModel JSON of the item's indicator codes, in effect from a day ago for 30 days. */
    private JsonArray indicators(JsonObject item) {
        JsonArray indicators = new JsonArray();
        long day = 24L * 60 * 60 * 1000;
        for (JsonElement code : Json.arr(item, "indicators")) {
            JsonObject texts = Json.obj(store.menu, "indicatorTexts");
            indicators.add(Json.o("indicatorCode", Json.o("indicatorCode", code.getAsString(),
                            "longDescription", texts == null ? "" : Json.str(texts, code.getAsString(), ""),
                            "imageUrl", Json.str(store.menu, "imageBase", "") + "indicator-" + code.getAsString() + ".png"),
                    "effectiveDate", Json.o("time", String.valueOf(store.nowMillis() - day)),
                    "expirationDate", Json.o("time", String.valueOf(store.nowMillis() + 30 * day))));
        }
        return indicators;
    }

    static JsonObject sku(JsonObject item, String skuId) {
        for (JsonElement e : Json.arr(item, "skus")) {
            if (Json.str(e.getAsJsonObject(), "sku").equals(skuId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** OptionsMenuList JSON of a group; the choices' selectedId extends the given prefix. */
    private JsonObject group(JsonObject g, String prefix, Set<String> unavailable, int depth) {
        boolean multi = Json.bool(g, "multi", false);
        JsonArray options = new JsonArray();
        for (JsonElement e : Json.arr(g, "choices")) {
            JsonObject c = e.getAsJsonObject();
            String sku = Json.str(c, "sku");
            String selectedId = prefix + ":" + sku;
            JsonArray more = new JsonArray();
            if (depth < MAX_DEPTH) {
                for (JsonElement sub : Json.arr(c, "groups")) {
                    JsonObject subGroup = store.groups.get(sub.getAsString());
                    if (subGroup != null) {
                        more.add(group(subGroup, selectedId, unavailable, depth + 1));
                    }
                }
            }
            options.add(Json.o("optionId", sku, "name", Json.str(c, "name"), "description", Json.str(c, "description", Json.str(c, "name")),
                    "optionType", Json.str(c, "type", ""), "calories", String.valueOf(Json.integer(c, "calories", 0)),
                    "price", Json.num(c, "price", 0), "selectedId", selectedId,
                    "mobileAppLargeImage", "", "mobileAppSmallImage", "", "skuThumbNailImageUrl", "",
                    "pluCode", sku, "mandatory", false, "alcohol", false, "greyOut", unavailable.contains(sku),
                    "moreOptions", more));
        }
        return Json.o("optionId", Json.str(g, "id"), "optionName", Json.str(g, "name"), "description", "",
                "heading", Json.str(g, "name"), "options", options, "price", 0.0,
                "mandatory", Json.bool(g, "mandatory", false), "multiSelect", multi,
                "comboImage", false, "dynamicImage", false,
                "defaultSelectedConfigOption", Json.str(g, "default"),
                "renderingOption", multi ? "checkbox" : "radio", "imageUrl", "", "legalDisclaimer", "");
    }

    // ------------------------------------------------------------------ unavailable items

    private BackendServer.Response unavailable(BackendServer.Request req) {
        Store.Restaurant restaurant = store.restaurant(req.q("restaurantId"));
        if (restaurant == null) {
            return new BackendServer.Response(404, "application/json",
                    Json.GSON.toJson(Json.o("errorResponse", Json.o("code", "restaurantNotFound",
                            "message", "No restaurant " + req.q("restaurantId") + "."))));
        }
        return Api.ok(Json.o("successResponse", Json.o("restaurantId", restaurant.id,
                "skus86ed", Json.list(restaurant.unavailableSkus()))));
    }

    // ------------------------------------------------------------------ recommendations

    /**
     * Recommended dishes: for a dish ("productDetail" with id) the dishes most often ordered with
     * it, from other categories; for a cart the best sellers of categories not in the cart; else
     * the best sellers, with the signed-in guest's own past dishes first. Sold-out and excluded
     * dishes are left out.
     */
    private BackendServer.Response recommendations(BackendServer.Request req) {
        JsonObject b = body(req);
        Store.Restaurant restaurant = store.restaurant(Json.str(b, "restaurantId"));
        int count = Json.integer(b, "numberOfRecommendations", 4);
        if (count <= 0) {
            count = 4;
        }
        Set<String> excluded = new LinkedHashSet<>(Arrays.asList(Json.text(b, "excludedIds").split("\\s*,\\s*")));
        String recType = Json.text(b, "recType").toLowerCase(Locale.US);
        String focus = Json.text(b, "id");
        Map<String, Double> score = new HashMap<>();
        for (JsonObject item : store.items.values()) {
            score.put(Json.str(item, "id"), Json.num(item, "popularity", 0));
        }
        Map<String, Integer> together = new HashMap<>();
        Store.Account account = store.sessionAccount(req);
        for (JsonObject order : store.orders.values()) {
            List<String> ids = new ArrayList<>();
            for (JsonElement line : Json.arr(order, "lines")) {
                ids.add(Json.str(line.getAsJsonObject(), "id"));
            }
            boolean mine = account != null && account.userId.equals(Json.str(order, "userId"));
            for (String id : ids) {
                score.merge(id, mine ? 50.0 : 5.0, Double::sum);
            }
            if (ids.contains(focus)) {
                for (String id : ids) {
                    together.merge(id, 1, Integer::sum);
                }
            }
        }
        Set<String> avoidCategories = new LinkedHashSet<>();
        if (recType.contains("productdetail") && store.items.containsKey(focus)) {
            avoidCategories.add(topCategory(focus));
            excluded.add(focus);
        } else if (recType.contains("shoppingcart")) {
            for (String id : excluded) {
                if (store.items.containsKey(id)) {
                    avoidCategories.add(topCategory(id));
                }
            }
        }
        Set<String> within = null;
        JsonObject listed = store.categories.get(Json.text(b, "categoryId"));
        if (recType.contains("menulist") && listed != null) {
            within = new LinkedHashSet<>();
            for (JsonElement id : Json.arr(listed, "items")) {
                within.add(id.getAsString());
            }
        }
        List<JsonObject> candidates = new ArrayList<>();
        for (JsonObject item : store.items.values()) {
            String id = Json.str(item, "id");
            if (excluded.contains(id) || (within != null && !within.contains(id)) || avoidCategories.contains(topCategory(id))
                    || (restaurant != null && unavailable(item, restaurant))
                    || (restaurant != null && !restaurant.flag("alcoholAllowedForToGo") && Json.bool(item, "alcohol", false))) {
                continue;
            }
            candidates.add(item);
        }
        candidates.sort(Comparator.comparingDouble((JsonObject item) ->
                together.getOrDefault(Json.str(item, "id"), 0) * 100.0 + score.getOrDefault(Json.str(item, "id"), 0.0)).reversed());
        JsonArray results = new JsonArray();
        for (JsonObject item : candidates.subList(0, Math.min(count, candidates.size()))) {
            JsonArray priceList = new JsonArray();
            for (JsonElement s : Json.arr(item, "skus")) {
                priceList.add(Json.num(s.getAsJsonObject(), "price", 0));
            }
            results.add(Json.o("id", Json.str(item, "id"), "name", Json.str(item, "name"),
                    "plu", Json.str(item, "defaultSku", Json.str(Json.arr(item, "skus").get(0).getAsJsonObject(), "sku")),
                    "priceList", priceList, "imageUrl", image(item), "alcohol", Json.bool(item, "alcohol", false)));
        }
        return Api.ok(Json.o("successResponse", Json.o("content", Json.o("recEntitiesResults", results,
                "name", Json.str(b, "name"), "recType", Json.str(b, "recType")))));
    }

    /** The top-level category an item is listed in (lunch lists are skipped). */
    private String topCategory(String itemId) {
        for (JsonObject c : store.categories.values()) {
            if (c.get("parent") == null && Json.str(c, "id").equals(Json.str(store.menu, "lunchCategoryId"))) {
                continue;
            }
            for (JsonElement id : Json.arr(c, "items")) {
                if (id.getAsString().equals(itemId)) {
                    String top = Json.str(c, "id");
                    JsonObject parent = c;
                    while (Json.str(parent, "parent") != null) {
                        top = Json.str(parent, "parent");
                        parent = store.categories.get(top);
                    }
                    return top;
                }
            }
        }
        return "";
    }
}
