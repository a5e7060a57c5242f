package com.talrino.mobile.olivegarden.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The upsell offered at checkout: one extra item, taken from the site settings' upsell product
 * ids ({@code mappABTestupsellProducts}) in their order, skipping items already in the cart or not
 * available at the restaurant. It is offered once per order; the flag is reset after payment.
 * Also reports the upsell steps to analytics.
 */
public final class UpsellManager {

    private static final String TAG = "UpsellManager";

    private static final String KEY_PAGE_NAME = "talrino.lh.traffic.pagename";
    private static final String KEY_LINK_NAME = "talrino.lh.traffic.linkName";
    private static final String KEY_PRODUCT = "talrino.lh.upsell.product";
    private static final String KEY_UPSELL = "talrino.lh.upsell";

    /**
     * Whether the upsell was already offered for the current order.
     */
    private static boolean sIsAlreadySuggest;

    /**
     * Id of the item last offered, to tell whether the placed order contains it.
     */
    private static String sSuggestedMenuId;

    /**
     * Result of the upsell look-up.
     */
    public interface UpsellListener {
        /**
         * @param isSuccess   true when an item can be offered
         * @param menuDetails the item, or null
         */
        void onGetMenu(Boolean isSuccess, MenuDetails menuDetails);
    }

    private UpsellManager() {
    }

    public static void setIsAlreadySuggest(boolean isAlreadySuggest) {
        sIsAlreadySuggest = isAlreadySuggest;
        if (!isAlreadySuggest) {
            sSuggestedMenuId = null;
        }
    }

    /**
     * True when the upsell was not offered yet for this order and the site settings list upsell
     * items.
     */
    public static boolean isShouldSuggestMenu(Activity activity) {
        return !sIsAlreadySuggest && !getUpsellProductIds(activity).isEmpty();
    }

    /**
     * Looks for the first upsell item not in the cart and available at the restaurant, asking the
     * menu service for its details. The listener gets the item, or false when none can be offered.
     */
    public static void isSuggestionMenuAvailable(Activity activity, List<MenuItemModel> cartItems,
                                                 String restaurantId, UpsellListener listener) {
        List<String> candidates = new ArrayList<>();
        for (String productId : getUpsellProductIds(activity)) {
            if (!isInCart(productId, cartItems)) {
                candidates.add(productId);
            }
        }
        if (activity == null || TextUtils.isEmpty(restaurantId) || candidates.isEmpty()) {
            deliver(listener, null);
            return;
        }
        requestCandidate(activity, restaurantId, candidates, 0, listener);
    }

    private static void requestCandidate(final Activity activity, final String restaurantId,
                                         final List<String> candidates, final int index, final UpsellListener listener) {
        if (index >= candidates.size()) {
            deliver(listener, null);
            return;
        }
        try {
            MenuService.getInstance().getMenuItemDetailById(activity, restaurantId, candidates.get(index),
                    new RetrofitCallBack<MenuDetails>() {
                        @Override
                        public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {
                            MenuDetails details = response.isSuccessful() ? response.body() : null;
                            if (details != null && !TextUtils.isEmpty(details.getId()) && !details.isGreyOut()) {
                                deliver(listener, details);
                            } else {
                                requestCandidate(activity, restaurantId, candidates, index + 1, listener);
                            }
                        }

                        @Override
                        public void onFailure(Call<MenuDetails> call, Throwable t) {
                            LOG.e(TAG, "Upsell item cannot be loaded", t);
                            requestCandidate(activity, restaurantId, candidates, index + 1, listener);
                        }
                    });
        } catch (BaseException e) {
            LOG.e(TAG, "Upsell item cannot be requested", e);
            deliver(listener, null);
        }
    }

    private static void deliver(UpsellListener listener, MenuDetails details) {
        if (details != null) {
            sIsAlreadySuggest = true;
            sSuggestedMenuId = details.getId();
        }
        if (listener != null) {
            listener.onGetMenu(details != null, details);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Analytics
    // ---------------------------------------------------------------------------------------

    /**
     * The upsell modal was answered with the given button text.
     */
    public static void trackUpSellMBox2(String buttonText) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_LINK_NAME, buttonText);
        params.put(KEY_PRODUCT, sSuggestedMenuId);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("upsell|modal response", params);
    }

    /**
     * The upsell item's details page was left without adding it.
     */
    public static void trackActionCancelUpsell(String pageName) {
        trackAction("upsell|cancel", pageName, null);
    }

    /**
     * The upsell item was added to the cart from its details page.
     */
    public static void trackActionAddToCartUpsell(MenuDetails menuDetails, String pageName) {
        trackAction("upsell|add to cart", pageName, menuDetails != null ? menuDetails.getName() : null);
    }

    /**
     * The upsell modal was declined.
     */
    public static void trackActionCancelSmartUpsell(String pageName) {
        trackAction("smart upsell|no thanks", pageName, null);
    }

    /**
     * The upsell modal was accepted.
     */
    public static void trackActionAcceptSmartUpsell(String pageName) {
        trackAction("smart upsell|add", pageName, null);
    }

    /**
     * The upsell modal was shown for the named item.
     */
    public static void trackStateSmarterUpsell(String menuName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(KEY_PAGE_NAME, "order togo|cart|upsell");
        params.put(KEY_PRODUCT, menuName);
        TalrinoAnalyticUtils.setStateAnalytic("order togo|cart|upsell", params);
    }

    /**
     * After payment: reports whether the placed order contains the item offered.
     */
    public static void trackUpSellConfirmation(CreateOrderModel order) {
        if (TextUtils.isEmpty(sSuggestedMenuId) || order == null || order.getItems() == null) {
            return;
        }
        if (isInCart(sSuggestedMenuId, order.getItems())) {
            Map<String, Object> params = new HashMap<>();
            params.put(KEY_UPSELL, "1");
            params.put(KEY_PRODUCT, sSuggestedMenuId);
            TalrinoAnalyticUtils.setActionAnalyticWithParam("upsell|purchase", params);
        }
    }

    private static void trackAction(String action, String pageName, String productName) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_PAGE_NAME, pageName);
        params.put(KEY_PRODUCT, productName != null ? productName : sSuggestedMenuId);
        TalrinoAnalyticUtils.setActionAnalyticWithParam(action, params);
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private static List<String> getUpsellProductIds(Activity activity) {
        List<String> ids = new ArrayList<>();
        SiteConfigModel siteConfig = activity != null ? CommonUtils.getSiteConfig(activity) : null;
        if (siteConfig != null && siteConfig.getMappABTestupsellProducts() != null) {
            for (String id : siteConfig.getMappABTestupsellProducts()) {
                if (!TextUtils.isEmpty(id) && !ids.contains(id.trim())) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private static boolean isInCart(String productId, List<MenuItemModel> items) {
        if (items == null) {
            return false;
        }
        for (MenuItemModel item : items) {
            if (item != null && (productId.equalsIgnoreCase(item.getId())
                    || productId.equalsIgnoreCase(item.getCatalogRefId()))) {
                return true;
            }
        }
        return false;
    }
}
