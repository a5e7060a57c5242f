/*
 * Static helpers that turn menu data into display text and store smart-recommendation responses in
 * shared preferences. Descriptions are URL-decoded and then stripped of HTML markup. Prices get a
 * dollar sign and two decimals, and a list with several prices is shown as a "starting at"
 * minimum. Calorie text is found by matching an item's catalog reference id to a nutrition fact's
 * sku, then choosing between summed calories, the total of the fact's nutrient list, and its FDA
 * message. Two preference entries hold recommendation JSON: one for a single recommendation menu,
 * and one JSON object of category keys to recommendation JSON strings that setMenuListingMap
 * merges into and getMenuListingByCategory reads.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrient;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrition;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NutritionFact;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.OptionalDouble;

import org.json.JSONObject;

/**
 * Utility class related to format various string
 */
public final class FormatUtils {

    /**
     * Default private constructor
     */
    private FormatUtils() {
    }

    /**
     * Format a given description from UI Components JSON to be used in the
     * application, it will replace coded special strings with appropriate symbols
     */
    public static String formatDescription(String searchItemDescription) {
        // Null and empty input come back unchanged, so a null description stays null rather than
        // becoming text.
        if (searchItemDescription == null || searchItemDescription.isEmpty()) {
            return searchItemDescription;
        }

        Spanned htmlContent;
        try {
            // Decoding runs before HTML parsing, so "+" becomes a space and %XX escapes become
            // UTF-8 characters; for example "Pasta%20%26amp%3B+Salad" decodes to "Pasta &amp;
            // Salad", which Html.fromHtml renders as "Pasta & Salad". A malformed % escape makes
            // URLDecoder throw IllegalArgumentException, which this catch does not handle.
            searchItemDescription = URLDecoder.decode(searchItemDescription, "UTF-8");
            htmlContent = Html.fromHtml(searchItemDescription);

        } catch (UnsupportedEncodingException e) {
            // The fallback parses the undecoded text, so markup is still removed even when
            // decoding fails.
            htmlContent = Html.fromHtml(searchItemDescription);
            Log.e("ERROR", "a unsupported encoding exception was thrown", e);
        }

        // String.valueOf on the Spanned keeps only the plain characters and drops any styling
        // spans.
        return htmlContent != null ? String.valueOf(htmlContent) : null;
    }

    /**
     * Format prices in the expected format to use in the application
     */
    public static String formatPrice(double price) {
        // The default locale sets the decimal separator, so 3.5 becomes "$3.50" in an English
        // locale and "$3,50" in a German one, while the dollar sign is always literal.
        return String.format(Locale.getDefault(), "$%.2f", price);
    }


    /**
     * Builds the price label for a menu item from all its sku prices, using a string resource for
     * the "starting at" prefix of the multi-price form.
     */
    public static String getPriceFromList(List<Double> priceList, Context context) {
        if (priceList == null || priceList.isEmpty()) {
            // A null or empty list is shown as a zero price, "$0.00" in an English locale.
            return FormatUtils.formatPrice(0.0);
        }

        String price = "";
        // With several prices only the smallest is shown; for [12.99, 9.49] the result is the
        // starting_at text, a space, then "$9.49".
        if (priceList.size() > 1) {
            OptionalDouble minFoodPrice = priceList.stream().mapToDouble(Double::doubleValue).min();
            double price2 = minFoodPrice.getAsDouble();
            price = context.getResources().getString(R.string.starting_at)
                    + " " + FormatUtils.formatPrice(price2);
        } else if (priceList.size() == 1 && priceList.get(0) > 0 && priceList.get(0) > 0.0001) {
            price = FormatUtils.formatPrice(priceList.get(0));
        }
        return price;
    }

    /**
     * Same as the three-argument form with nothing added to the calorie count.
     */
    public static void setCaloriesText(TextView caloriesTv, MenuDetails item) {
        setCaloriesText(caloriesTv, item, 0);
    }

    /**
     * Fills caloriesTv from the item's nutrition facts, adding addition to the calorie number
     * wherever a numeric calories value is shown; null view or item leaves the view untouched.
     */
    public static void setCaloriesText(TextView caloriesTv, MenuDetails item, int addition) {
        if (caloriesTv == null || item == null) {
            return;
        }

        List<NutritionFact> nutritions = item.getNutritionFacts();
        String calories = null;

        if (nutritions != null && !nutritions.isEmpty()) {
            // Uses only the first non-null fact whose sku equals the item's catalog reference id,
            // ignoring case; if none matches, calories stays null and the view is hidden.
            calories = nutritions.stream()
                    .filter(Objects::nonNull)
                    .filter(nf -> ((nf.getSku() != null) && (nf.getSku().equalsIgnoreCase(item.getCatalogRefId()))))
                    .map(nf -> FormatUtils.getCalories(caloriesTv.getContext(), nf, addition))
                    .findFirst()
                    .orElse(null);

            // INVISIBLE rather than GONE keeps the view's space in the layout, so rows stay
            // aligned whether or not calories are known.
            caloriesTv.setVisibility(calories != null ? View.VISIBLE : View.INVISIBLE);
            caloriesTv.setText(calories);
        } else {
            caloriesTv.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Format calories including the subfix cal text.
     */
    private static String formatCalories(Context context, int caloriesValue) {
        // The int goes straight before the cal_text resource with no separator added, for example
        // 570 followed by that resource's text.
        return String.format("%s%s", caloriesValue, context.getString(R.string.cal_text));
    }

    /**
     * Picks the calorie text for one nutrition fact; addition starts as the caller's extra
     * calories and, when the fact has a calories string, becomes their sum.
     */
    private static String getCalories(Context context, NutritionFact nutritionFact, int addition) {
        if (nutritionFact == null) {
            return null;
        }
        String nutritionCalories = nutritionFact.getCalories();
        if (nutritionCalories != null && !nutritionCalories.isEmpty()) {
            // For calories "450" and addition 120 the shown number is 570; a non-numeric calories
            // string makes Integer.parseInt throw NumberFormatException out of this method.
            addition += Integer.parseInt(nutritionCalories);
        }

        String fdaMessage = nutritionFact.getNutritionalFDAMessage();
        List<Nutrition> nutritions = nutritionFact.getNutritions();
        String displayCalories = null;

        // Facts flagged dynamic show the summed calories when present and otherwise the FDA
        // message, without looking at the nutrient list.
        if (nutritionFact.getNutritionDynamic()) {
            if (nutritionCalories != null && !nutritionCalories.isEmpty()) {
                displayCalories = FormatUtils.formatCalories(context, addition);
            } else {
                displayCalories = fdaMessage;
            }
        } else if (nutritions != null && !nutritions.isEmpty() &&
                fdaMessage != null && fdaMessage.isEmpty()) {
            displayCalories = fdaMessage;
        } else {

            // A total of "cal" nutrients takes precedence here; only when none is found does it
            // fall back to summed calories, then to the FDA message.
            displayCalories = FormatUtils.getCalories(context, nutritionFact.getNutritions());

            if (displayCalories == null) {
                if (nutritionCalories != null && !nutritionCalories.isEmpty()) {
                    displayCalories = FormatUtils.formatCalories(context, addition);
                } else {
                    displayCalories = nutritionFact.getNutritionalFDAMessage();
                }
            }
        }
        return displayCalories;
    }

    /**
     * Sums every nutrient whose metric is "cal", ignoring case, across all nutrition entries;
     * calories starts at -1 so that "no cal nutrient" (null result) differs from a real total of
     * 0.
     */
    private static String getCalories(Context context, List<Nutrition> nutritions) {
        String displayCalories = null;
        String calorieMetricName = "cal";
        int calories = -1;
        // Only lists with two or more entries are summed; null or a single entry returns null. For
        // two entries holding 300 and 150 cal the result is the formatted 450.
        if (nutritions != null && nutritions.size() > 1) {
            for (Nutrition nutrition : nutritions) {
                List<Nutrient> nutrients = nutrition.getNutrients();
                for (Nutrient nutrient : nutrients) {
                    if (nutrient.getMetric().equalsIgnoreCase(calorieMetricName)) {
                        if (calories < 0) {
                            // The first match resets the -1 marker to 0 so it is not counted in
                            // the total.
                            calories = 0;

                        }
                        calories += nutrient.getValue();
                    }
                }
            }
            if (calories >= 0) {
                displayCalories = FormatUtils.formatCalories(context, calories);
            }
        }
        return displayCalories;
    }

    /***
     * Will store smart recommendation menu list to shared preferences
     */
    public static void setMenuRecommendationTab(Context context, RecommendationMenu recommendationMenu) {
        // Serialises the whole response to JSON with CommonUtils; each call replaces the
        // previously stored menu.
        PreferenceManager.SR_MENU_RECOMMENDATION_LIST.setStringValue(context,
                CommonUtils.convertClassToJson(recommendationMenu));
    }

    /***
     * Will return preferred list of recommended menu items
     */
    public static List<RecommendationMenu.Entity> getRecommendationMenuList(Context context) {
        // Reads the JSON stored by setMenuRecommendationTab back into a RecommendationMenu;
        // returns null when nothing parses or there is no success response.
        RecommendationMenu recommendationMenu = CommonUtils.convertJsonToClass(context,
                PreferenceManager.SR_MENU_RECOMMENDATION_LIST.getStringValue(context), RecommendationMenu.class);

        if (recommendationMenu != null) {
            RecommendationMenu.Response response = recommendationMenu.getSuccessResponse();
            if (response != null) {
                return response.getContent().getRecEntitiesResults();
            }
        }

        return null;
    }

    /***
     * Will clear if any saved smart recommendation menu data
     */
    public static void clearMenuRecommendationTab(Context context) {
        // Writing the empty string replaces the stored menu JSON.
        PreferenceManager.SR_MENU_RECOMMENDATION_LIST.setStringValue(context, "");
    }

    /***
     * Will save smart rec menu items by category
     */
    public static void setMenuListingMap(Context context, String key, String valueJson) {
        // Read-merge-write: the stored map is loaded, the key is added or overwritten, and the
        // whole map is stored again, so other categories survive the update.
        HashMap<String, String> hashMap = new HashMap<>();

        String existingMap = PreferenceManager.SR_MENU_LISTING_RECOMMENDATION_LIST.getStringValue(context);

        if (existingMap != null && existingMap.length() > 0) {
            //Get previous data
            Type type = TypeToken.getParameterized(HashMap.class, String.class, String.class).getType();
            // Gson parses the stored JSON object into String-to-String entries, each value being
            // one category's recommendation JSON.
            hashMap.putAll(new Gson().fromJson(existingMap, type));
        }

        //Add new data
        hashMap.put(key, valueJson);

        // JSONObject escapes each value, so valueJson is stored as a JSON string inside the map
        // rather than as a nested object.
        String stringHashMap = new JSONObject(hashMap).toString();
        //Clear existing
        PreferenceManager.SR_MENU_LISTING_RECOMMENDATION_LIST.setStringValue(context, "");
        // The empty-string write is immediately followed by the new map, so the entry ends holding
        // only the new map.
        PreferenceManager.SR_MENU_LISTING_RECOMMENDATION_LIST.setStringValue(context, stringHashMap);
    }

    /**
     * Looks up the recommendation entities saved for a category key by setMenuListingMap; returns
     * null when no key matches or nothing usable parses.
     */
    public static List<RecommendationMenu.Entity> getMenuListingByCategory(Context context, String key) {
        String existingMap = PreferenceManager.SR_MENU_LISTING_RECOMMENDATION_LIST.getStringValue(context);

        if (existingMap.length() > 0) {
            Type type = TypeToken.getParameterized(HashMap.class, String.class, String.class).getType();
            HashMap<String, String> hashMap = new Gson().fromJson(existingMap, type);

            // Keys are compared ignoring case; if two keys differ only by case, HashMap order
            // decides which is tried first, and a match without a success response lets the loop
            // go on to later keys.
            for (String item : hashMap.keySet()) {
                if (item.toLowerCase().equalsIgnoreCase(key.toLowerCase())) {

                    RecommendationMenu recommendationMenu = CommonUtils.convertJsonToClass(context,
                            hashMap.get(item), RecommendationMenu.class);


                    if (recommendationMenu != null) {
                        RecommendationMenu.Response response = recommendationMenu.getSuccessResponse();
                        if (response != null) {
                            return response.getContent().getRecEntitiesResults();
                        }
                    }

                }
            }
        }
        return null;
    }

    /***
     * Will clear if any saved smart recommendation menu listing data
     */
    public static void clearMenuListingRecommendation(Context context) {
        // Writing the empty string empties the whole category map, not just one key.
        PreferenceManager.SR_MENU_LISTING_RECOMMENDATION_LIST.setStringValue(context, "");
    }
}
