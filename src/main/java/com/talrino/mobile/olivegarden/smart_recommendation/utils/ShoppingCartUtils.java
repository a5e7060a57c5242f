/*
 * Sorts menu items into simple, semi-complex, complex and mixed-simple groups and adds an item
 * straight to the cached order without opening its detail screen. addItem resolves the sku from an
 * optional selected option, then appends an entry to the order cache and a display entry to the
 * order detail cache. It rebuilds the detail cache's subtotal from every item's price and saves
 * both caches before recording the item id for recommendation analytics. The navigation helpers
 * pass the current restaurant id and the menu id to a detail fragment and push it into the current
 * tab.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.content.Context;
import android.os.Bundle;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PricingSummary;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OGBaseTabFragment;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ShoppingCartUtils {

    private ShoppingCartUtils() {
    }

    /**
     * Simple means not flagged complex and having at most one price; null is never simple.
     */
    public static boolean isSimple(MenuDetails menuItem) {
        if (menuItem == null) {
            return false;
        }
        return !menuItem.isComplex() && !ShoppingCartUtils.isSemiComplex(menuItem);
    }

    public static boolean isSemiComplex(MenuDetails menuItem) {
        if (menuItem == null) {
            return false;
        }
        // More than one price on a non-complex item, such as several sizes, makes it semi-complex.
        return !menuItem.isComplex() && menuItem.getPrice().size() > 1;
    }

    public static boolean isComplex(MenuDetails menuItem) {
        if (menuItem == null) {
            return false;
        }
        // Complex items that qualify as mixed-simple are excluded, so the two groups never
        // overlap.
        return menuItem.isComplex() && !ShoppingCartUtils.isMixedSimple(menuItem);
    }

    public static boolean isMixedSimple(MenuDetails menuItem) {
        if (menuItem == null || menuItem.getComplexOptions() == null) {
            return false;
        }

        // Requires exactly one option group whose option list, when present, holds exactly one
        // mandatory option; allMatch is true on an empty stream, so a null group or null option
        // list also passes.
        boolean isMandatorySingle = menuItem.getComplexOptions().size() == 1 &&
                menuItem.getComplexOptions().stream()
                        .filter(Objects::nonNull)
                        .map(ComplexOptionsList::getOptions)
                        .filter(Objects::nonNull)
                        .allMatch(o -> o.size() == 1 && o.get(0).isMandatory());

        return menuItem.isComplex() && isMandatorySingle;
    }

    public static double getPrice(MenuDetails menuDetails, String catalogRefId) {
        if (menuDetails == null || menuDetails.getPrice() == null) {
            return 0;
        }

        // Takes the first price whose sku equals catalogRefId ignoring case and treats no match or
        // a null price as 0.
        return menuDetails.getPrice()
                .stream()
                .filter(p -> (p.getSkuId() != null) && (p.getSkuId().equalsIgnoreCase(catalogRefId)))
                .map(Price::getPrice)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(0d);
    }

    public static boolean addSimpleItem(Context context, MenuDetails menuDetails) {
        return addItem(context, menuDetails, null);
    }

    /**
     * Adds one unit of the item to both order caches; subItemId selects a complex option by its
     * option id, and null adds the item as is. Returns false only for a null context or item.
     */
    public static boolean addItem(Context context, MenuDetails menuDetails, final String subItemId) {

        if (context == null || menuDetails == null) {
            return false;
        }

        try {
            // Later steps call setCatalogRefId on this object; if clone throws, the code carries
            // on with the caller's original instance, which then gets changed.
            menuDetails = (MenuDetails) menuDetails.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        ComplexOptionsList complexOptionsList = getSelectedOptions(menuDetails, subItemId);

        // A selected option supplies both the sku and the display name; without one the item's own
        // catalog reference id and name are used.
        String catalogRefId = complexOptionsList != null ?
                complexOptionsList.getOptionId() : menuDetails.getCatalogRefId();

        String optionName = complexOptionsList != null ?
                complexOptionsList.getDisplayName() : menuDetails.getName();

        // Portion size is 3 unless an option is selected and the item has a lunch portion, in
        // which case the option's portion size is used.
        int portionSize = 3;

        if (complexOptionsList != null && menuDetails.isHasLunchPortion()) {
            portionSize = complexOptionsList.getPortionSize();
        }

        menuDetails.setCatalogRefId(catalogRefId);

        OrderMenuItem menu = new OrderMenuItem();
        double price = 0;
        // After the loop catalogId holds the sku where the scan stopped: the matched one, the last
        // price's sku if none matched, or "" when there are no prices; this value, not
        // catalogRefId, is used for preparation and cook times below.
        String catalogId = "";
        if (menuDetails.getPrice() != null && !menuDetails.getPrice().isEmpty()) {
            for (Price menuPrice : menuDetails.getPrice()) {
                catalogId = menuPrice.getSkuId();
                // The match is case-sensitive, unlike getPrice, and an unmatched sku leaves the
                // price at 0.
                if (catalogId.equals(catalogRefId)) {
                    price = menuPrice.getPrice();
                    break;
                }
            }
        }

        CreateOrders orderCache = CacheUtils.getOrderCache(context);

        menu.setId(menuDetails.getId());
        menu.setCatalogRefId(catalogRefId);
        menu.setPrice(price);
        menu.setName(menuDetails.getName());
        menu.setQuantity(1);
        menu.setAddOrderName("");
        menu.setCustomizeName("");
        menu.setOptions(Collections.emptyList());

        List<OrderMenuItem> menus = orderCache.getMenus();
        // Inserting at the current size appends the new entry to the end of the cached menus.
        menus.add(orderCache.getMenus().size(), menu);
        orderCache.setMenus(menus);

        MenuItemModel orderMenu = new MenuItemModel();
        orderMenu.setId(menuDetails.getId());
        orderMenu.setName(menuDetails.getName());
        orderMenu.setCatalogRefId(menuDetails.getCatalogRefId());
        orderMenu.setQuantity(1);
        orderMenu.setMobileAppLargeImage(menuDetails.getMobileAppLargeImage());

        orderMenu.setPortionSize(portionSize);
        orderMenu.setPreparationTime(menuDetails.getPreparationTime(catalogId));
        orderMenu.setMaxCookTime(menuDetails.getMaxCookTime(catalogId));

        orderMenu.setCateringItem(menuDetails.isCateringItem());
        orderMenu.setGreyOut(menuDetails.isGreyOut());
        orderMenu.setComplex(menuDetails.isComplex());
        orderMenu.setOptions(Collections.emptyList());
        orderMenu.setCustomizeName("");
        // The price is kept as a string, such as "12.5" for 12.5, and is parsed back with
        // Float.parseFloat when the subtotal is computed.
        orderMenu.setPrice("" + menu.getPrice());
        orderMenu.setListPrice((float) menu.getPrice());
        orderMenu.setDisplayName(optionName);

        OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(context);
        orderDetailCache.getOrders().getItems().add(orderMenu);

        float subTotal = 0.0f;
        PricingSummary pricingSummary = new PricingSummary();

        // The subtotal is rebuilt from every item in the detail cache, not just the new one; items
        // priced "12.5" and "4.99" give 17.49.
        for (int itemIndex = 0; itemIndex < orderDetailCache.getOrders().getItems().size(); itemIndex++) {
            subTotal = subTotal + Float.parseFloat(orderDetailCache.getOrders().getItems().get(itemIndex).getPrice());
        }
        pricingSummary.setSubTotalWithoutItemDiscount(subTotal);
        pricingSummary.setPrice(subTotal);
        // A fresh PricingSummary replaces the previous one, so only these two fields are set, both
        // to the same subtotal.
        orderDetailCache.getOrders().setPricingSummary(pricingSummary);

        // Both caches are written back before analytics records the item as a recommended product
        // added to the cart.
        CacheUtils.setOrderDetailCache(context, orderDetailCache);
        CacheUtils.updateOrder(context, orderCache);

        SmartRecommendationAnalytics.addRecommendedProductIdInCart(context, menuDetails.getId());

        return true;
    }

    private static ComplexOptionsList getSelectedOptions(MenuDetails menuDetails, final String subItemId) {
        ComplexOptionsList complexOptionsList = null;
        if ((subItemId != null) && (menuDetails.getComplexOptions() != null)) {
            for (ComplexOptionsList complexOptions : menuDetails.getComplexOptions()) {
                if (complexOptions != null && complexOptions.getOptionId().equals(subItemId)) {
                    complexOptionsList = complexOptions;
                    break;
                }
            }
        }
        return complexOptionsList;
    }

    /**
     * Reuses the fragment's existing arguments when present, so earlier keys stay alongside the
     * restaurant and menu ids added here.
     */
    public static boolean navigateToMenuItemDetails(OGBaseTabFragment baseFragment, MenuDetails menuDetails, MenuItemDetailsFragment menuFragment) {

        if (baseFragment == null || menuDetails == null || menuFragment == null) {
            return false;
        }

        String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(baseFragment.getContext());
        Bundle args = menuFragment.getArguments() != null ? menuFragment.getArguments() : new Bundle();
        args.putString("keys.KEY_RESTAURANT_ID", restaurantId);
        args.putString("keys.KEY_MENU_ID", menuDetails.getId());
        menuFragment.setArguments(args);
        // The detail fragment is pushed inside the current tab rather than replacing the tab.
        baseFragment.getTabFragmentManager().addFragmentInCurrentTab(menuFragment);

        return true;
    }

    /**
     * Sets the target fragment and request code before delegating; the delegate's null checks on
     * baseFragment and menuDetails run afterwards, so a false result can come after the target is
     * already set.
     */
    public static boolean navigateToMenuItemDetails(OGBaseTabFragment baseFragment, MenuDetails menuDetails, MenuItemDetailsFragment menuFragment, int returnCode) {
        if (menuFragment == null) {
            return false;
        }

        menuFragment.setTargetFragment(baseFragment, returnCode);
        return ShoppingCartUtils.navigateToMenuItemDetails(baseFragment, menuDetails, menuFragment);
    }

    public static void showAddedMessage(OGBaseTabFragment baseFragment) {
        if (baseFragment == null)
            return;

        // Sets the label from the added resource before showing the cart confirmation content.
        baseFragment.setCartAddedTextViewText(baseFragment.getString(R.string.added));
        baseFragment.showAddedChartContent();
    }
}
