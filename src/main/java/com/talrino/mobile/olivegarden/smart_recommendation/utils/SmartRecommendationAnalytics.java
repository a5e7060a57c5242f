/*
 * Sends the recommendation features' analytics events and keeps a list of cart item ids that were
 * added from a recommendation. Each public track method fills a parameter map and hands it to
 * action, which adds the page name and link name before passing everything to
 * TalrinoAnalyticUtils. State events go straight to setTrackingForState instead. The
 * recommended-ids list is a JSON array of strings under one preference key.
 * addRecommendedProductIdInCart rewrites it and prunes ids no longer in the cached cart, while
 * isRecommendedProductIdInCart only reads it.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analytics of the recommendation features (recommendations tab, "you might like" ribbons,
 * pairings on item details, cart popup), and the record of which cart items came from a
 * recommendation, kept in the app's preference store.
 */
public final class SmartRecommendationAnalytics {

    private static final String TAG = "SmartRecommendationAnalytics";

    /**
     * Preference key whose value is the JSON array of recommended product ids, such as ["a","b"].
     */
    private static final String KEY_RECOMMENDED_IN_CART = "sr_recommended_product_ids_in_cart";

    /**
     * Keys of the analytics parameter map. The page and link names are added by action, and the
     * rest come from the track methods.
     */
    private static final String KEY_LINK_NAME = "talrino.lh.traffic.linkName";
    private static final String KEY_PAGE_NAME = "talrino.lh.traffic.pagename";
    private static final String KEY_MODAL_NAME = "talrino.lh.traffic.modalname";
    private static final String KEY_PRODUCT = "talrino.lh.orderToGo.item";
    private static final String KEY_CATEGORY = "talrino.lh.orderToGo.category";
    private static final String KEY_PRODUCTS = "talrino.lh.products";
    private static final String KEY_ORDER_TYPE = "talrino.lh.togoFlow.orderType";

    private static final String PAGE_MENU = "order togo|menu";
    private static final String PAGE_RECOMMENDATIONS = "order togo|menu|recommendations";
    private static final String PAGE_CART = "order togo|cart";

    /**
     * A single shared Gson instance, which may be used from any thread.
     */
    private static final Gson GSON = new Gson();

    private SmartRecommendationAnalytics() {
    }

    // ---------------------------------------------------------------------------------------
    // Recommended items in the cart
    // ---------------------------------------------------------------------------------------

    /**
     * Records that the item was added from a recommendation. Ids of items no longer in the cart
     * are dropped at the same time.
     */
    public static void addRecommendedProductIdInCart(Context context, String productId) {
        // A null context or an empty id records nothing.
        if (context == null || TextUtils.isEmpty(productId)) {
            return;
        }
        // Ids of every item currently in the cached cart. Items that are null or have no id are
        // skipped.
        Set<String> cartIds = new LinkedHashSet<>();
        OrdersModel cart = CacheUtils.getOrderDetailCache(context);
        for (MenuItemModel item : cart.getOrders().getItems()) {
            if (item != null && item.getId() != null) {
                cartIds.add(item.getId());
            }
        }
        // Keeps stored ids only while they are still in the cart, in their order and without
        // duplicates, then appends the new id even if it is not in the cart yet. For example, with
        // stored ["a","b"], a cart holding "b" and "c", and "c" added, the result is ["b","c"].
        Set<String> ids = new LinkedHashSet<>();
        for (String id : readIds(context)) {
            if (cartIds.contains(id)) {
                ids.add(id);
            }
        }
        ids.add(productId);
        // Replaces the whole stored value with the pruned list.
        PreferenceManager.SR_MENU_RECOMMENDATION_LIST.setStringValue(context, KEY_RECOMMENDED_IN_CART,
                GSON.toJson(new ArrayList<>(ids)));
    }

    /**
     * True when the item was added to the cart from a recommendation.
     */
    public static boolean isRecommendedProductIdInCart(Context context, String productId) {
        // Does not prune, so an id whose item has left the cart still counts until the next add
        // rewrites the list.
        return context != null && !TextUtils.isEmpty(productId) && readIds(context).contains(productId);
    }

    private static List<String> readIds(Context context) {
        String json = PreferenceManager.SR_MENU_RECOMMENDATION_LIST.getStringValue(context, KEY_RECOMMENDED_IN_CART);
        // A missing or empty value means no recommended ids.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            // The TypeToken supplies the generic List<String> type that a plain class literal
            // cannot express. A value of "null" parses to null and is returned as an empty list.
            List<String> ids = GSON.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            return ids != null ? ids : new ArrayList<String>();
        } catch (JsonParseException e) {
            // Unreadable JSON is logged and treated as empty, so the next add overwrites it with a
            // valid list.
            LOG.e(TAG, "Recommended ids cannot be read", e);
            return new ArrayList<>();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Recommendations tab
    // ---------------------------------------------------------------------------------------

    public static void trackActionForRecommendationsTabOnClick() {
        action("recommendations|tab", PAGE_MENU, "recommendations tab", null);
    }

    /**
     * The recommendations tab is reported with the flag "1" under "present" when it has items. The
     * method below uses "none" instead when it has none.
     */
    public static void trackStateForRecommendationTabWithRecords(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.recommendations.present", "1");
        TalrinoAnalyticUtils.setTrackingForState(context, PAGE_RECOMMENDATIONS, "order togo", params);
    }

    public static void trackStateForRecommendationTabWithNoRecords(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.recommendations.none", "1");
        TalrinoAnalyticUtils.setTrackingForState(context, PAGE_RECOMMENDATIONS, "order togo", params);
    }

    public static void trackActionForRecommendationTabProductOnClick() {
        action("recommendations|product", PAGE_RECOMMENDATIONS, "recommended product", null);
    }

    public static void trackActionForRecommendationTabIntroductionModalOnDisplay() {
        // Introduction display and close differ only in their action name. The modal helper uses
        // the modal name as the link name too.
        modal("recommendations|introduction|display", PAGE_MENU, "recommendations introduction");
    }

    public static void trackActionForRecommendationTabIntroductionModalOnClose() {
        modal("recommendations|introduction|close", PAGE_MENU, "recommendations introduction");
    }

    // ---------------------------------------------------------------------------------------
    // Menu lists and item details
    // ---------------------------------------------------------------------------------------

    /**
     * A pairing under an item's details was tapped.
     */
    public static void trackActionForGreatPairingAndRecommendationProductOnClick(String categoryName, String productName) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_CATEGORY, categoryName);
        // The page name ends with the category, so "Soups" gives "order togo|menu|Soups". The same
        // name is also sent under the category key.
        action("recommendations|pairing|product", "order togo|menu|" + categoryName, productName, params);
    }

    public static void trackActionForMenuListingYouMightLikeModalOnDisplay(String subCategoryName, SubCategory subCategory, String menuId) {
        Map<String, Object> params = listingParams(subCategory);
        // The product id is prefixed with ";", so the menu id "123" is sent as ";123".
        params.put(KEY_PRODUCTS, ";" + menuId);
        params.put(KEY_MODAL_NAME, "you might like");
        action("recommendations|you might like|display", "order togo|menu|" + subCategoryName, "you might like", params);
    }

    public static void trackActionForMenuListingYouMightLikeModalOnClose(String subCategoryName, SubCategory subCategory, String menuId) {
        Map<String, Object> params = listingParams(subCategory);
        params.put(KEY_PRODUCTS, ";" + menuId);
        params.put(KEY_MODAL_NAME, "you might like");
        action("recommendations|you might like|close", "order togo|menu|" + subCategoryName, "you might like", params);
    }

    public static void trackActionForMenuListingRecommendationProductOnClick(String subCategoryName, SubCategory subCategory) {
        // Sends only the page and the optional category, with no product id.
        action("recommendations|menu listing|product", "order togo|menu|" + subCategoryName,
                "recommended product", listingParams(subCategory));
    }

    // ---------------------------------------------------------------------------------------
    // Cart popup
    // ---------------------------------------------------------------------------------------

    public static void trackActionForShoppingCartRecommendationPopupOnDisplay(String productName) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_PRODUCT, productName);
        params.put(KEY_MODAL_NAME, "cart recommendation");
        action("recommendations|cart|display", PAGE_CART, "cart recommendation", params);
    }

    public static void trackActionForShoppingCartRecommendationPopupOnClose(String productName) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_PRODUCT, productName);
        params.put(KEY_MODAL_NAME, "cart recommendation");
        // Unlike the display event, the link name here is "close".
        action("recommendations|cart|close", PAGE_CART, "close", params);
    }

    public static void trackActionForShoppingCartProductOnClick() {
        action("recommendations|cart|product", PAGE_CART, "recommended product", null);
    }

    public static void trackActionForShoppingCartRecommendationAddToCart(String orderType, String productName) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_ORDER_TYPE, orderType);
        params.put(KEY_PRODUCT, productName);
        // The flag "1" marks the event as an add to cart from a recommendation.
        params.put("talrino.recommendations.cartadd", "1");
        action("recommendations|cart|add to cart", PAGE_CART, "add to cart", params);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private static Map<String, Object> listingParams(SubCategory subCategory) {
        // A null subcategory leaves out the category key rather than sending null.
        Map<String, Object> params = new HashMap<>();
        if (subCategory != null) {
            params.put(KEY_CATEGORY, subCategory.getName());
        }
        return params;
    }

    /**
     * The modal name is sent both as the modal parameter and as the link name.
     */
    private static void modal(String actionName, String pageName, String modalName) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_MODAL_NAME, modalName);
        action(actionName, pageName, modalName, params);
    }

    private static void action(String actionName, String pageName, String linkName, Map<String, Object> extra) {
        // A passed map is changed in place. The page and link names overwrite any entries the
        // caller put under the same keys, and a null link name leaves the link key out.
        Map<String, Object> params = extra != null ? extra : new HashMap<String, Object>();
        params.put(KEY_PAGE_NAME, pageName);
        if (linkName != null) {
            params.put(KEY_LINK_NAME, linkName);
        }
        TalrinoAnalyticUtils.setActionAnalyticWithParam(actionName, params);
    }
}
