package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart, kept on the device until the order is placed.
 * <p>
 * Two stored copies of the same cart are kept side by side, line for line:
 * <ul>
 * <li>the order cache, a {@link CreateOrders}: the body sent to create the order (menu lines,
 * pickup date and time, restaurant, coupon, guest details);</li>
 * <li>the order detail cache, an {@link OrdersModel}: what the cart screens show (names, images,
 * prices, subtotal).</li>
 * </ul>
 * The last placed order is kept as well, for reordering. All are stored as JSON in the app's
 * preference store through {@link PreferenceManager}, under keys of this class.
 */
public final class CacheUtils {

    private static final String TAG = "CacheUtils";

    private static final String KEY_ORDER_CACHE = "cache_create_orders";
    private static final String KEY_ORDER_DETAIL_CACHE = "cache_order_detail";
    private static final String KEY_LAST_ORDER_FOR_REORDER = "cache_last_order_for_reorder";

    private static final Gson GSON = new Gson();

    private CacheUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Order cache (create-order body)
    // ---------------------------------------------------------------------------------------

    /**
     * The stored create-order body; a new, empty one (no menu lines) when nothing is stored. The
     * menu list is never null.
     */
    public static CreateOrders getOrderCache(Context context) {
        CreateOrders createOrders = read(context, KEY_ORDER_CACHE, CreateOrders.class);
        if (createOrders == null) {
            createOrders = new CreateOrders();
        }
        if (createOrders.getMenus() == null) {
            createOrders.setMenus(new ArrayList<OrderMenuItem>());
        }
        return createOrders;
    }

    /**
     * Stores the create-order body; null removes it.
     */
    public static void setOrderCache(Context context, CreateOrders createOrders) {
        write(context, KEY_ORDER_CACHE, createOrders);
    }

    /**
     * Stores the create-order body after the cart changed (same as
     * {@link #setOrderCache(Context, CreateOrders)}).
     */
    public static void updateOrder(Context context, CreateOrders createOrders) {
        setOrderCache(context, createOrders);
    }

    /**
     * Removes the create-order body, so the next cart starts empty and the guest details are asked
     * again.
     */
    public static void clearOrderCache(Context context) {
        write(context, KEY_ORDER_CACHE, null);
        PreferenceManager.IS_ALREADY_INPUT_ORDER.setBooleanValue(context, false);
    }

    /**
     * Removes the menu lines of the stored create-order body and keeps its other fields.
     */
    public static void clearOrderMenuCache(Context context) {
        CreateOrders createOrders = read(context, KEY_ORDER_CACHE, CreateOrders.class);
        if (createOrders != null) {
            createOrders.setMenus(new ArrayList<OrderMenuItem>());
            write(context, KEY_ORDER_CACHE, createOrders);
        }
    }

    /**
     * Takes the coupon off the stored order and asks the next create-order call to drop it
     * (after the server refused the code).
     */
    public static void removeCouponCode(Context context) {
        CreateOrders createOrders = read(context, KEY_ORDER_CACHE, CreateOrders.class);
        if (createOrders != null) {
            createOrders.setCouponCode("");
            createOrders.setRemoveCouponFromOrder(true);
            write(context, KEY_ORDER_CACHE, createOrders);
        }
    }

    /**
     * True once the guest's details (name, e-mail, phone) are on the stored order, so adding an
     * item must not overwrite them.
     */
    public static boolean isAlreadyInputDeliveryData(Context context) {
        return PreferenceManager.IS_ALREADY_INPUT_ORDER.getBooleanValue(context);
    }

    /**
     * Puts a menu line into the create-order body and returns the body (a new one when
     * {@code createOrders} is null).
     *
     * @param createOrders       the body to change
     * @param orderMenuItem      the line; its quantity is the number ordered
     * @param isComplex          a configurable item: it is split into one line of quantity 1 per
     *                           unit, as the cart screens show it
     * @param isFromShoppingCart the line was edited from the cart and replaces the line at
     *                           {@code menuPosition}
     * @param editQuantity       quantity of the line being edited, used to find it when
     *                           {@code menuPosition} is not a valid index
     * @param options            option ids, in catalogue order, of the line being edited as it was
     *                           stored (empty for a new line); the new line keeps its own options
     * @param menuPosition       index of the edited line, -1 for a new line
     */
    public static CreateOrders insertOrderMenu(CreateOrders createOrders, OrderMenuItem orderMenuItem,
                                               boolean isComplex, boolean isFromShoppingCart, int editQuantity,
                                               List<String> options, int menuPosition) {
        CreateOrders orders = createOrders != null ? createOrders : new CreateOrders();
        List<OrderMenuItem> menus = new ArrayList<>();
        if (orders.getMenus() != null) {
            menus.addAll(orders.getMenus());
        }
        if (orderMenuItem == null) {
            orders.setMenus(menus);
            return orders;
        }
        List<OrderMenuItem> lines = new ArrayList<>();
        int quantity = Math.max(1, orderMenuItem.getQuantity());
        if (isComplex && quantity > 1) {
            for (int i = 0; i < quantity; i++) {
                OrderMenuItem line = copy(orderMenuItem);
                line.setQuantity(1);
                lines.add(line);
            }
        } else {
            if (isComplex) {
                orderMenuItem.setQuantity(1);
            }
            lines.add(orderMenuItem);
        }

        int index = -1;
        if (isFromShoppingCart) {
            index = menuPosition >= 0 && menuPosition < menus.size()
                    ? menuPosition : findLine(menus, orderMenuItem, editQuantity);
        }
        if (index >= 0) {
            menus.set(index, lines.get(0));
            menus.addAll(index + 1, lines.subList(1, lines.size()));
        } else {
            menus.addAll(lines);
        }
        orders.setMenus(menus);
        return orders;
    }

    // ---------------------------------------------------------------------------------------
    // Order detail cache (what the cart shows)
    // ---------------------------------------------------------------------------------------

    /**
     * The stored cart as shown; an empty one (orders with an empty item list) when nothing is
     * stored. Neither the orders nor their item list is ever null.
     */
    public static OrdersModel getOrderDetailCache(Context context) {
        OrdersModel ordersModel = read(context, KEY_ORDER_DETAIL_CACHE, OrdersModel.class);
        if (ordersModel == null) {
            ordersModel = new OrdersModel();
        }
        if (ordersModel.getOrders() == null) {
            ordersModel.setOrders(new CreateOrderModel());
        }
        if (ordersModel.getOrders().getItems() == null) {
            ordersModel.getOrders().setItems(new ArrayList<MenuItemModel>());
        }
        return ordersModel;
    }

    /**
     * Stores the cart as shown; null removes it.
     */
    public static void setOrderDetailCache(Context context, OrdersModel ordersModel) {
        write(context, KEY_ORDER_DETAIL_CACHE, ordersModel);
    }

    /**
     * Removes the cart as shown.
     */
    public static void clearOrderDetailCache(Context context) {
        write(context, KEY_ORDER_DETAIL_CACHE, null);
    }

    /**
     * Number of items in the cart: the sum of the quantities of its lines.
     */
    public static int getCartCount(Context context) {
        OrdersModel ordersModel = read(context, KEY_ORDER_DETAIL_CACHE, OrdersModel.class);
        if (ordersModel == null || ordersModel.getOrders() == null || ordersModel.getOrders().getItems() == null) {
            return 0;
        }
        int count = 0;
        for (MenuItemModel item : ordersModel.getOrders().getItems()) {
            if (item != null) {
                count += Math.max(1, item.getQuantity());
            }
        }
        return count;
    }

    // ---------------------------------------------------------------------------------------
    // Gift cards of the order
    // ---------------------------------------------------------------------------------------

    /**
     * Forgets the gift cards a guest entered to pay for the order.
     */
    public static void clearGiftCardOrderCache(Context context) {
        PreferenceManager.TEMPORARY_GIFTCARD.setStringValue(context, null);
    }

    // ---------------------------------------------------------------------------------------
    // Reorder
    // ---------------------------------------------------------------------------------------

    /**
     * Keeps a copy of the create-order body of the order just placed, for the confirmation
     * screen and a later reorder.
     */
    public static void saveLastOrderForReorder(Context context) {
        CreateOrders createOrders = read(context, KEY_ORDER_CACHE, CreateOrders.class);
        if (createOrders != null) {
            write(context, KEY_LAST_ORDER_FOR_REORDER, createOrders);
        }
    }

    /**
     * The create-order body of the last order placed; an empty one when there is none.
     */
    public static CreateOrders getLastOrderForReorder(Context context) {
        CreateOrders createOrders = read(context, KEY_LAST_ORDER_FOR_REORDER, CreateOrders.class);
        if (createOrders == null) {
            createOrders = new CreateOrders();
        }
        if (createOrders.getMenus() == null) {
            createOrders.setMenus(new ArrayList<OrderMenuItem>());
        }
        return createOrders;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    /**
     * Index of the first line of the same catalogue item with the given quantity; -1 if none.
     */
    private static int findLine(List<OrderMenuItem> menus, OrderMenuItem item, int quantity) {
        for (int i = 0; i < menus.size(); i++) {
            OrderMenuItem line = menus.get(i);
            if (line != null && line.getCatalogRefId() != null
                    && line.getCatalogRefId().equalsIgnoreCase(item.getCatalogRefId())
                    && line.getQuantity() == quantity) {
                return i;
            }
        }
        return -1;
    }

    private static OrderMenuItem copy(OrderMenuItem item) {
        return GSON.fromJson(GSON.toJson(item), OrderMenuItem.class);
    }

    private static <T> T read(Context context, String key, Class<T> type) {
        if (context == null) {
            return null;
        }
        String json = PreferenceManager.POPULATE_CREATE_ORDERS.getStringValue(context, key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LOG.e(TAG, "Stored " + key + " cannot be read", e);
            return null;
        }
    }

    private static void write(Context context, String key, Object value) {
        if (context == null) {
            return;
        }
        PreferenceManager.POPULATE_CREATE_ORDERS.setStringValue(context, key,
                value == null ? null : GSON.toJson(value));
    }
}
