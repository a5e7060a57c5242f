/*
 * Builds the create-order request body and cart entries from the stored user profile, the order
 * details and preference values, and turns each order item's options into the id strings that the
 * body carries. It also flags catering items to switch the stored order type, marks cached order
 * items as greyed out by SKU, and prunes option menus down to the chosen options while adding up
 * calories. constructCreateOrderPostBody fills the body in a fixed sequence: phone, instruction,
 * dates and car data, user info, restaurant id, then payment and menus. Option matching compares
 * keys of the form "catalogRefId configurablePropertyId parentSkuHierarchy" with keys built as
 * "optionId listOptionId selectedIdPrefix".
 */
package com.talrino.mobile.olivegarden.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SpecialInstruction;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.network.model.MenuItemModel;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class for order util functions.
 */
public class OrderUtils {

    /**
     * Log tag for the date parse failure reported in getDate.
     */
    private static final String TAG = OrderUtils.class.getSimpleName();

    /**
     * Order type codes compared in setOrderType against the integer stored in
     * PreferenceManager.ORDER_TYPE; CATERING_PICKUP blocks any change, and the other two are the
     * values written back.
     */
    public static final int ORDER_TYPE_TOGO = 0;
    public static final int ORDER_TYPE_CATERING_PICKUP = 3;
    public static final int ORDER_TYPE_TOGO_CATERING = 4;

    /**
     * Passes isAtLtoInclude as true, so every item in the order goes into the body whatever its
     * time or restaurant availability flags say.
     */
    public static CreateOrders constructCreateOrderPostBody(Context context,
                                                            String specialInstruction,
                                                            String time,
                                                            String couponCode,
                                                            OrderDetails orderDetails,
                                                            boolean isDelivery,
                                                            RestaurantDetail restaurantDetail) {
        return constructCreateOrderPostBody(context, specialInstruction, time, couponCode,
                orderDetails, isDelivery, restaurantDetail, true);

    }


    /**
     * Fills the given phone model from the first phone in the profile, formatting the number
     * through CommonUtils. A blank type becomes "Mobile". With no phones at all, a placeholder
     * number with type "Primary" is used. The profile must be non-null.
     */
    private static PhoneNumberModel getUserPhone(PhoneNumberModel phone, UserProfileModel userProfileModel) {
        List<PhoneModel> temp = userProfileModel.getUserInfo().getPhones();
        // Only index 0 is read, so any further phones on the profile are ignored.
        if (temp != null && !temp.isEmpty()) {
            phone.setPhoneNumber(CommonUtils.formatPhoneNumber(temp.get(0).getPhoneNumber()));
            if (temp.get(0).getType() != null && !temp.get(0).getType().isEmpty()) {
                phone.setType(temp.get(0).getType());
            } else {
                phone.setType("Mobile");
            }
        } else {
            phone.setPhoneNumber("(555)555-5555");
            phone.setType("Primary");
        }
        return phone;
    }

    /**
     * Exactly one date/time pair is set: the pickup fields when isDelivery is false, the delivery
     * fields otherwise. The other pair keeps whatever the CreateOrders instance already held. The
     * date comes from DateUtils.formatSimpleDate with the restaurant passed along.
     */
    private static CreateOrders getTempOrders(RestaurantDetail restaurantDetail, String time, OrderDetails orderDetails, CreateOrders tempOrder, boolean isDelivery) {

        if (!isDelivery) {
            tempOrder.setPickupDate(DateUtils.formatSimpleDate(orderDetails.getOrderDate(), restaurantDetail));
            tempOrder.setPickupTime(time);
        } else {
            tempOrder.setDeliveryDate(DateUtils.formatSimpleDate(orderDetails.getOrderDate(), restaurantDetail));
            tempOrder.setDeliveryTime(time);
        }

        // Car-side pickup is turned on only when pickup info exists and both car colour and car
        // type are non-null; empty strings still count as present. Otherwise the flag becomes "NO"
        // and both car fields become empty strings.
        if (orderDetails.getPickUpInfo() != null && orderDetails.getPickUpInfo().getCarColor() != null
                && orderDetails.getPickUpInfo().getCarType() != null) {
            tempOrder.setCarSideEnabled("YES");
            tempOrder.setCarType(orderDetails.getPickUpInfo().getCarType());
            tempOrder.setCarColor(orderDetails.getPickUpInfo().getCarColor());
        } else {
            tempOrder.setCarSideEnabled("NO");
            tempOrder.setCarType("");
            tempOrder.setCarColor("");
        }
        return tempOrder;
    }

    /**
     * Fills the fields that remain after dates and user info. Silverware falls back to false and
     * pickup name to null when there is no pickup info. The coupon code is upper-cased, so
     * "save10" is sent as "SAVE10", and a null coupon code throws NullPointerException.
     */
    private static CreateOrders getTempOrdersPayment(boolean isAtLtoInclude, String specialInstruction, String couponCode, CreateOrders tempOrder, OrderDetails orderDetails) {
        tempOrder.setIncludeSilverware(orderDetails.getPickUpInfo() != null ? orderDetails.getPickUpInfo().isIncludeSilverware() : false);
        tempOrder.setPickUpName(orderDetails.getPickUpInfo() != null ? orderDetails.getPickUpInfo().getPickUpName() : null);
        tempOrder.setCouponCode(couponCode.toUpperCase());
        tempOrder.setInstructions(specialInstruction);
        tempOrder.setOrderName(orderDetails.getOrderName());
        // The menu list honours isAtLtoInclude, so items unavailable for the chosen time or
        // restaurant drop out when it is false.
        tempOrder.setMenus(getMenusOrder(orderDetails, isAtLtoInclude));
        return tempOrder;
    }

    /**
     * Mutates the caller's OrderDetails in place by wrapping the text in a new SpecialInstruction,
     * and returns that same instance rather than a copy.
     */
    private static OrderDetails getOrderDetails(OrderDetails tempDetailOrders, String specialInstruction) {
        SpecialInstruction instructionText = new SpecialInstruction();
        instructionText.setInstructionText(specialInstruction);
        tempDetailOrders.setSpecialInstruction(instructionText);
        return tempDetailOrders;
    }

    /**
     * Method to create Create Order Post Body.
     *
     * @param specialInstruction the special Instruction.
     * @param time               the pick up time.
     * @param couponCode         the coupon code.
     * @param orderDetails       the order details.
     * @param isDelivery         delivery flag.
     * @param restaurantDetail   the restaurant detail.
     * @param isAtLtoInclude     whether items unavailable at the selected time or restaurant are included.
     * @return the CreateOrders instance.
     */
    public static CreateOrders constructCreateOrderPostBody(Context context,
                                                            String specialInstruction,
                                                            String time,
                                                            String couponCode,
                                                            OrderDetails orderDetails,
                                                            boolean isDelivery,
                                                            RestaurantDetail restaurantDetail,
                                                            boolean isAtLtoInclude) {
        // The order of steps matters. The phone must be resolved before getUserInfo uses it, and
        // the special instruction is stored on orderDetails before that same object flows into
        // getTempOrders and getTempOrdersPayment.
        PhoneNumberModel phoneNumberModel = new PhoneNumberModel();
        CreateOrders tempOrder = new CreateOrders();
        // The profile is parsed from the USER_PROFILE JSON on every call. getUserPhone,
        // getUserName and getUserInfo all read userProfileModel.getUserInfo() from it.
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(
                PreferenceManager.USER_PROFILE.getStringValue(context), UserProfileModel.class);
        PhoneNumberModel phone = getUserPhone(phoneNumberModel, userProfileModel);
        OrderDetails tempDetailOrders = getOrderDetails(orderDetails, specialInstruction);
        tempOrder = getTempOrders(restaurantDetail, time, tempDetailOrders, tempOrder, isDelivery);
        NameUserModel userName = getUserName(userProfileModel);
        UserInfo userInfo = getUserInfo(userProfileModel, phone, userName);
        tempOrder.setUserInfo(userInfo);
        // The restaurant id comes from the CURRENT_RESTAURANT_ID preference; restaurantDetail is
        // used only to format the date.
        tempOrder.setRestaurantId(PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(context));
        // Runs last. The fields it writes (silverware, pickup name, coupon, instructions, order
        // name, menus) do not overlap those set earlier, so none of them are overwritten.
        tempOrder = getTempOrdersPayment(isAtLtoInclude, specialInstruction, couponCode, tempOrder, tempDetailOrders);
        return tempOrder;
    }

    /**
     * Combines the profile's email with the phone and name models the caller has already built;
     * the profile itself is not otherwise read.
     */
    public static UserInfo getUserInfo(UserProfileModel userProfileModel, PhoneNumberModel phone, NameUserModel userName) {
        UserInfo userInfo = new UserInfo();
        userInfo.setEmail(userProfileModel.getUserInfo().getEmail());
        userInfo.setPhone(phone);
        userInfo.setName(userName);
        return userInfo;
    }

    /**
     * Copies first and last name from the profile's name object. The profile, its user info and
     * its name must all be non-null.
     */
    public static NameUserModel getUserName(UserProfileModel userProfileModel) {
        NameUserModel userName = new NameUserModel();
        userName.setFirstName(userProfileModel.getUserInfo().getName().getFirstname());
        userName.setLastName(userProfileModel.getUserInfo().getName().getLastname());
        return userName;
    }

    /**
     * Method to get menu orders.
     *
     * @param orderDetails the order details.
     * @return the collection of OrderMenuItem instances.
     */
    public static List<OrderMenuItem> getMenusOrder(OrderDetails orderDetails) {
        // Includes every item, as isAtLtoInclude is true.
        return getMenusOrder(orderDetails, true);
    }


    /**
     * Method to get menu orders.
     *
     * @param orderDetails the order details.
     * @param isAtLtoInclude is At Lto Include Order
     * @return the collection of OrderMenuItem instances.
     */
    public static List<OrderMenuItem> getMenusOrder(OrderDetails orderDetails, boolean isAtLtoInclude) {
        // One OrderMenuItem is produced per kept item, in the same order as
        // orderDetails.getItems().
        List<OrderMenuItem> items = new ArrayList<>();

        for (int i = 0; i < orderDetails.getItems().size(); i++) {
            OrderItemModel orderItem = orderDetails.getItems().get(i);
            // When isAtLtoInclude is false, an item is kept only if it is available for both the
            // selected pickup time and the selected restaurant. An item available at the
            // restaurant but not at the chosen time is dropped.
            if (isAtLtoInclude || (orderItem.isAvailableForSelectedPickUpTime() && orderItem.isAvailableForSelectedRestaurant())) {
                OrderMenuItem menuItem = new OrderMenuItem();
                menuItem.setQuantity(orderItem.getQuantity());
                menuItem.setName(orderItem.getName());
                menuItem.setCatalogRefId(orderItem.getCatalogRefId());
                menuItem.setId(orderItem.getId());
                menuItem.setImageURL(orderItem.getImageURL());
                menuItem.setPrice(orderItem.getPrice());
                // Options become plain strings through getOptionMenu. Unlike getMenu, this path
                // does not copy item instructions or the customise name.
                menuItem.setOptions(getOptionMenu(orderItem.getOptions()));
                items.add(menuItem);
            }
        }

        return items;
    }

    /**
     * @param optionList list of options.
     * @return the selected ids of the options.
     */
    public static List<String> getOptionMenu(List<MenuOption> optionList) {
        // Each option adds at most one string. A non-empty selectedId is used as is. Failing that,
        // a non-empty parentSkuHierarchy produces a composite string. An option with neither is
        // skipped, and a null list gives an empty result.
        List<String> optionMenu = new ArrayList<>();
        if (optionList != null) {
            for (int i = 0; i < optionList.size(); i++) {
                if (!CommonUtils.isEmptyTextOrNull(optionList.get(i).getSelectedId())) {
                    optionMenu.add(optionList.get(i).getSelectedId());
                } else if (!CommonUtils.isEmptyTextOrNull(optionList.get(i).getParentSkuHierarchy())) {
                    // The lookahead regex splits just before each "sku" and keeps it in the
                    // following piece. "a1sku2sku3" becomes ["a1", "sku2", "sku3"], so the last
                    // element is the final "sku" segment. A hierarchy with no "sku" stays whole.
                    String[] array = optionList.get(i).getParentSkuHierarchy().split("(?=sku)");
                    // The composite is
                    // "hierarchy:catalogRefId:lastSkuSegment:configurablePropertyId:" with a
                    // trailing colon. Hierarchy "a1sku2", catalog "sku9" and property "p3" give
                    // "a1sku2:sku9:sku2:p3:".
                    optionMenu.add(optionList.get(i).getParentSkuHierarchy() + ":" + optionList.get(i).getCatalogRefId() + ":" + array[array.length - 1] + ":" + optionList.get(i).getConfigurablePropertyId() + ":");
                }
            }
        }
        return optionMenu;
    }

    /**
     * Finds the unit price whose skuId equals the item's catalogRefId. If several entries match,
     * the last one wins; if none match, the price is 0.0. A null menuItemModel leaves nothing
     * changed, while menuDetails must be non-null.
     */
    public static void updatePriceData(MenuDetails menuDetails, MenuItemModel menuItemModel) {
        if (menuItemModel != null) {
            double price = 0.0;
            if (menuDetails.getPrice() != null && !menuDetails.getPrice().isEmpty()) {
                for (Price item : menuDetails.getPrice()) {
                    if (item.getSkuId().equals(menuItemModel.getCatalogRefId())) {
                        price = item.getPrice();
                    }
                }
            }
            // The unit price is multiplied only for quantities above 1, so quantity 0 or 1 both
            // store the unit price. A unit price of 4.5 with quantity 3 stores 13.5 as a float.
            menuItemModel.setPrice((float) (menuItemModel.getQuantity() > 1 ? price * menuItemModel.getQuantity() : price));
        }
    }

    /**
     * Accepts OrdersModel, OrderDetails or MenuDetails; null or any other type yields false. For
     * the two order types, a single item with a non-null id and the catering flag set is enough.
     * MenuDetails reports its own catering flag.
     */
    public static boolean hasCateringItem(Object item) {
        boolean have = false;
        if (null != item) {
            if (item instanceof OrdersModel) {
                OrdersModel order = (OrdersModel) item;
                CreateOrderModel createOrders = order.getOrders();
                // Fully qualified because this MenuItemModel is the ui.model class, not the
                // network MenuItemModel imported at the top.
                List<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel> items = null;
                if (null != createOrders) {
                    items = createOrders.getItems();
                }
                if (null != items) {
                    for (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel menuItemModel : items) {
                        if (menuItemModel.getId() != null && menuItemModel.isCateringItem()) {
                            have = true;
                            break;
                        }
                    }
                }
            }
            if (item instanceof OrderDetails) {
                OrderDetails orderDetails = (OrderDetails) item;
                List<OrderItemModel> orderItems = orderDetails.getItems();
                if (null != orderItems) {
                    for (OrderItemModel orderItem : orderItems) {
                        if (orderItem.getId() != null && orderItem.getIsCateringItem()) {
                            have = true;
                            break;
                        }
                    }
                }
            }
            if (item instanceof MenuDetails) {
                have = ((MenuDetails) item).isCateringItem();
            }
        }
        return have;
    }

    /**
     * The three two-argument overloads pass a null Calendar; the three-argument overloads read the
     * prep-and-cook time from the model before delegating.
     */
    public static void setOrderTypeByOrderResponse(Context context, OrdersModel model) {
        setOrderTypeByOrderResponse(context, model, null);
    }

    public static void setOrderTypeByOrderResponse(Context context, OrderDetails model) {
        setOrderTypeByOrderResponse(context, model, null);
    }

    public static void setOrderTypeByOrderResponse(Context context, MenuDetails model) {
        setOrderTypeByOrderResponse(context, model, null);
    }

    public static void setOrderTypeByOrderResponse(Context context, OrdersModel model, Calendar calendar) {
        long prepAndCookTime = model.getPrepAndCookTime();
        setOrderTypeByOrderResponse(context, model, calendar, prepAndCookTime);
    }

    public static void setOrderTypeByOrderResponse(Context context, OrderDetails model, Calendar calendar) {
        long prepAndCookTime = model.getPrepAndCookTime();
        setOrderTypeByOrderResponse(context, model, calendar, prepAndCookTime);
    }

    public static void setOrderTypeByOrderResponse(Context context, MenuDetails model, Calendar calendar) {
        // MenuDetails looks up the prep time by its own catalogRefId, while the order models
        // expose a single value.
        long prepAndCookTime = model.getPrepAndCookTime(model.getCatalogRefId());
        setOrderTypeByOrderResponse(context, model, calendar, prepAndCookTime);
    }

    /**
     * When the current type is CATERING_PICKUP (3), nothing is tagged. Otherwise a catering item
     * tags TOGO_CATERING (4). A cart with no catering items while the type is 4 is tagged back to
     * TOGO (0). Any other case leaves the type alone; for example, stored 0 with no catering stays
     * 0.
     */
    public static void setOrderType(long prepAndCookTime, Calendar calendar, int orderType, Context context, Object model) {
        if (orderType != ORDER_TYPE_CATERING_PICKUP) {
            if (hasCateringItem(model)) {
                CommonUtils.tagOrderTypeEntryPoint(context, ORDER_TYPE_TOGO_CATERING, calendar, prepAndCookTime);
            } else if (orderType == ORDER_TYPE_TOGO_CATERING) {
                CommonUtils.tagOrderTypeEntryPoint(context, ORDER_TYPE_TOGO, calendar, prepAndCookTime);
            }
        }
    }

    public static void setOrderTypeByOrderResponse(Context context, Object model, Calendar calendar, long prepAndCookTime) {
        // The current type is read from preferences at each call, so the decision reflects what
        // was last stored.
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(context);
        setOrderType(prepAndCookTime, calendar, orderType, context, model);
    }

    /**
     * Copies the basic fields into the given item and returns it. A null price leaves the item's
     * existing price untouched. A blank customise name and addOrderName become empty strings.
     * Options are reset to an empty list; addToCart replaces that list afterwards.
     */
    private static OrderMenuItem getMenu(OrderMenuItem orderMenuItem, OrderItemModel orderItemModel) {
        orderMenuItem.setId(orderItemModel.getId());
        orderMenuItem.setCatalogRefId(orderItemModel.getCatalogRefId());
        orderMenuItem.setQuantity(orderItemModel.getQuantity());
        orderMenuItem.setItemInstructions(orderItemModel.getItemInstructions());
        if (orderItemModel.getPrice() != null) {
            orderMenuItem.setPrice(orderItemModel.getPrice());
        }
        orderMenuItem.setName(orderItemModel.getName());
        orderMenuItem.setOptions(new ArrayList<>());
        orderMenuItem.setAddOrderName("");

        if (!TextUtils.isEmpty(orderItemModel.getCustomizeName())) {
            orderMenuItem.setCustomizeName(orderItemModel.getCustomizeName());
        } else {
            orderMenuItem.setCustomizeName("");

        }
        orderMenuItem.setOptions(new ArrayList<>());
        return orderMenuItem;
    }

    /**
     * Overwrites pickup date and time with the given strings and sets the restaurant id from
     * restaurantDetail. An empty car-side flag becomes "NO" and a null or empty coupon becomes "".
     * Car type, car colour and silverware are written back with their current values.
     */
    public static void setCreateOrders(RestaurantDetail restaurantDetail,
                                       String order_time, String order_date, CreateOrders cOrders) {
        cOrders.setPickupDate(order_date);
        cOrders.setPickupTime(order_time);
        cOrders.setCarSideEnabled(TextUtils.isEmpty(cOrders.getCarSideEnabled()) ? "NO" : cOrders.getCarSideEnabled());
        cOrders.setCarType(cOrders.getCarType());
        cOrders.setCarColor(cOrders.getCarColor());
        cOrders.setIncludeSilverware(cOrders.getIncludeSilverware());
        cOrders.setRestaurantId(restaurantDetail.getId());
        cOrders.setCouponCode(CommonUtils.isEmptyTextOrNull(cOrders.getCouponCode()) ? "" : cOrders.getCouponCode());
    }

    /**
     * Uses the framework's CommonUtils, not the utils.ui CommonUtils used elsewhere, to parse the
     * CURRENT_RESTAURANT JSON.
     */
    public static RestaurantDetail getCurrentRestaurantDetails(Activity activity) {
        String restaurantJson = PreferenceManager.CURRENT_RESTAURANT.getStringValue(activity);
        return com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(restaurantJson, RestaurantDetail.class);
    }

    /**
     * Builds a cart line from the item, inserts it through CacheUtils, fills user info if needed,
     * then stamps pickup data. Every path returns true.
     */
    public static boolean addToCart(Activity activity, CreateOrders cOrders, OrderItemModel orderItemModel, RestaurantDetail restaurantDetail) {
        String order_date = PreferenceManager.DATE_PICK.getStringValue(activity);
        String order_time = PreferenceManager.TIME_PICK.getStringValue(activity);
        OrderMenuItem orderMenuItem = new OrderMenuItem();
        orderMenuItem = getMenu(orderMenuItem, orderItemModel);
        // Option strings are computed once and reused, both as the line's options and to tell
        // insertOrderMenu whether the line has any options.
        List<String> optionSkuIds = getOptionMenu(orderItemModel.getOptions());
        orderMenuItem.setOptions(optionSkuIds);

        // cOrders is reassigned to the returned instance, so the user info and pickup fields below
        // go onto the object insertOrderMenu produced.
        cOrders = CacheUtils.insertOrderMenu(cOrders, orderMenuItem, optionSkuIds.size() > 0, false, 0, null, -1);
        // User info is written only when delivery data has not been entered yet, so earlier input
        // is not overwritten by profile or guest values.
        if (!CacheUtils.isAlreadyInputDeliveryData(activity)) {
            final boolean isUserLoggedIn = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(activity);
            final String userProfileJson = PreferenceManager.USER_PROFILE.getStringValue(activity);
            setUserInfoToPostBody(isUserLoggedIn, cOrders, userProfileJson);
        }
        // Runs last, so pickup date/time and restaurant id always reflect the current DATE_PICK,
        // TIME_PICK and restaurantDetail, even on an existing order.
        setCreateOrders(restaurantDetail, order_time, order_date, cOrders);
        return true;
    }

    /**
     * With a profile that has user info, copies name, email and the first phone; no phones gives
     * the placeholder number with type "Primary". A null profile, or one without user info, gets
     * fixed guest name, email and phone. In both cases the result is attached to cOrders.
     */
    private static void setUserInformation(CreateOrders cOrders, PhoneNumberModel phone, UserInfo userInfo, NameUserModel userName, UserProfileModel profileModel) {
        if (null != profileModel && profileModel.getUserInfo() != null) {
            userName.setFirstName(profileModel.getUserInfo().getName().getFirstname());
            userName.setLastName(profileModel.getUserInfo().getName().getLastname());
            userInfo.setEmail(profileModel.getUserInfo().getEmail());
            List<PhoneModel> temp = profileModel.getUserInfo().getPhones();
            if (temp != null && !temp.isEmpty()) {
                // A NullPointerException while formatting the phone is logged, not rethrown. The
                // phone may then be left without a number or type, but the order still receives
                // the user info.
                try {
                    phone.setPhoneNumber(CommonUtils.formatPhoneNumber(temp.get(0).getPhoneNumber()));
                    if (temp.get(0).getType() != null && !temp.get(0).getType().isEmpty()) {
                        phone.setType(temp.get(0).getType());
                    } else {
                        phone.setType("Mobile");
                    }
                } catch (NullPointerException e) {
                    Log.e("ERROR", "a null pointer exception was thrown", e);
                }
            } else {
                phone.setPhoneNumber("(555)555-5555");
                phone.setType("Primary");
            }
        } else {
            userName.setFirstName("Guest");
            userName.setLastName("User");
            userInfo.setEmail("guest@user.com");
            phone.setPhoneNumber("(555)555-5555");
            phone.setType("Primary");
        }

        userInfo.setPhone(phone);
        userInfo.setName(userName);
        cOrders.setUserInfo(userInfo);
    }

    /**
     * Creates fresh phone, user info and name models on every call. The profile is parsed only
     * when the user is logged in and the JSON is non-null; otherwise the guest values are used.
     */
    private static void setUserInfoToPostBody(boolean isUserLoggedIn, CreateOrders cOrders, String userProfileJson) {
        PhoneNumberModel phone;
        UserInfo userInfo;
        NameUserModel userName;
        phone = new PhoneNumberModel();
        userInfo = new UserInfo();
        userName = new NameUserModel();
        if (isUserLoggedIn && userProfileJson != null) {

            UserProfileModel profileModel = CommonUtils.convertJsonToClass(userProfileJson, UserProfileModel.class);
            setUserInformation(cOrders, phone, userInfo, userName, profileModel);
        } else {
            UserProfileModel profileModel = null;
            setUserInformation(cOrders, phone, userInfo, userName, profileModel);
        }
    }

    /**
     * Sets the calendar to the date only when one exists. With a null date, the calendar is
     * returned as the caller created it. The calendar's time zone is not changed here.
     */
    private static Calendar getCalendar(Calendar calendar, Date date, RestaurantDetail restaurantDetail) {

        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;

    }

    /**
     * A non-null orderDate wins. Otherwise DATE_PICK and TIME_PICK are joined with a space and
     * parsed with the pattern "MM/dd/yyyy hh:mm a", which uses a 12-hour clock with an AM/PM
     * marker. Parsing uses the restaurant's zone when one is given and the device default
     * otherwise.
     */
    private static Date getDate(Context context, Date date, Date orderDate, RestaurantDetail restaurantDetail) {

        if (orderDate != null) {
            date = orderDate;
        } else {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                if (restaurantDetail != null && restaurantDetail.getTimeZoneInUTC() != null) {
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
                }
                date = simpleDateFormat.parse(PreferenceManager.DATE_PICK.getStringValue(context) + " " + PreferenceManager.TIME_PICK.getStringValue(context));
            } catch (ParseException e) {
                Log.e(TAG, "Error: ", e);
            }
        }

        return date;

    }

    /**
     * Resolves the order date, then returns a calendar created by DateUtils for the current
     * restaurant's time zone. The calendar is set to that date when one was found.
     */
    public static Calendar getCalenderFromDateTime(Context context, Date orderDate) {
        String restaurantString = PreferenceManager.CURRENT_RESTAURANT.getStringValue(context);
        RestaurantDetail restDetail = CommonUtils.convertJsonToRestaurantDetail(context, restaurantString);
        Date date = null;
        date = getDate(context, date, orderDate, restDetail);
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(restDetail);
        calendar = getCalendar(calendar, date, restDetail);

        return calendar;
    }


    /**
     * Parses the restaurant JSON chosen by CommonUtils.getHierarchicalRestaurant, not the
     * CURRENT_RESTAURANT preference used above.
     */
    public static RestaurantDetail getRestaurantDetail(Context context) {
        String restaurantJsonString =  CommonUtils.getHierarchicalRestaurant(context);
        return CommonUtils.convertJsonToRestaurantDetail(context, restaurantJsonString);
    }

    /**
     * Sets greyOut on every item whose catalogRefId equals any SKU in the list, ignoring case.
     * Items are changed in place and written back to the same list. The orders model and its inner
     * orders must be non-null.
     */
    private static OrdersModel getOrdersModelIsGreyOut(OrdersModel orders, ArrayList<String> skuList) {
        List<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel> items = orders.getOrders().getItems();

        for (int i = 0; i < items.size(); i++) {
            com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel menuItemModel = items.get(i);
            for (int catalogRef = 0; catalogRef < skuList.size(); catalogRef++) {
                if (skuList.get(catalogRef).equalsIgnoreCase(menuItemModel.getCatalogRefId())) {
                    menuItemModel.setGreyOut(true);
                    items.set(i, menuItemModel);
                }
            }
        }

        orders.getOrders().setItems(items);
        return orders;
    }

    /**
     * A read-modify-write on the order detail cache. The greyed items persist only because the
     * model is written back with setOrderDetailCache.
     */
    public static void setIsGreyOut(ArrayList<String> skuList, Context context) {
        OrdersModel orders = CacheUtils.getOrderDetailCache(context);
        orders = getOrdersModelIsGreyOut(orders, skuList);
        CacheUtils.setOrderDetailCache(context, orders);
    }

    /**
     * For each SKU, a match on the item's own catalogRefId sets greyOutByTime. Only when that SKU
     * does not match the item are its options checked, and an option match sets greyOut instead.
     * With list ["SKU5"], an item "sku1" whose option is "sku5" gets greyOut, not greyOutByTime.
     */
    private static OrdersModel getOrdersModelIsGreyOutByTime(OrdersModel orders, ArrayList<String> skuList) {
        List<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel> items = orders.getOrders().getItems();
        for (int i = 0; i < items.size(); i++) {
            com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel menuItemModel = items.get(i);
            for (int catalogRef = 0; catalogRef < skuList.size(); catalogRef++) {
                if (skuList.get(catalogRef).equalsIgnoreCase(menuItemModel.getCatalogRefId())) {
                    menuItemModel.setGreyOutByTime(true);
                    items.set(i, menuItemModel);
                } else if (menuItemModel.getOptions() != null && !menuItemModel.getOptions().isEmpty()) {
                    for (int j = 0; j < menuItemModel.getOptions().size(); j++) {
                        if (skuList.get(catalogRef).equalsIgnoreCase(menuItemModel.getOptions().get(j).getCatalogRefId())) {
                            menuItemModel.setGreyOut(true);
                            items.set(i, menuItemModel);
                        }
                    }
                }
            }
        }

        orders.getOrders().setItems(items);
        return orders;
    }

    /**
     * Same cache round trip as setIsGreyOut, but applies the time-based marking.
     */
    public static void setIsGreyOutByTime(ArrayList<String> skuList, Context context) {
        OrdersModel orders = CacheUtils.getOrderDetailCache(context);
        orders = getOrdersModelIsGreyOutByTime(orders, skuList);
        CacheUtils.setOrderDetailCache(context, orders);
    }

    /**
     * Adds each option whose key is found in optionSkuIds to selectedSubOptions and returns that
     * list. The key is the option's id, the list id from subOptionsMenuList and the selectedId up
     * to its first colon. Option "o1" in list "L2" with selectedId "sku7:x" gives "o1 L2 sku7". A
     * selectedId without a colon makes substring throw StringIndexOutOfBoundsException.
     */
    public static List<MoreOptionsMenu> getMoreSubOptions(List<MoreOptionsMenu> selectedSubOptions, OptionsMenuList optionsMenuList, OptionsMenuList subOptionsMenuList, LinkedHashSet<String> optionSkuIds) {

        for (MoreOptionsMenu subOption : optionsMenuList.getOptions()) {

            if (optionSkuIds
                    .contains(subOption.getOptionId() + " " + subOptionsMenuList.getOptionId()
                            + " " + subOption.getSelectedId().substring(0, subOption.getSelectedId().indexOf(":")))) {

                selectedSubOptions.add(subOption);
            }
        }
        return selectedSubOptions;
    }

    public static List<OptionsMenuList> getMoreOptionMenus(MoreOptionsMenu moreOptionsParent, LinkedHashSet<String> optionSkuIds, List<OptionsMenuList> subOptionsMenuList) {

        // Each child list is cloned and its options filtered to the selected ones. Only clones
        // with at least one selection are appended, so unselected child lists vanish from the
        // result.
        for (OptionsMenuList subOptionsMenu : moreOptionsParent.getMoreOptions()) {
            OptionsMenuList subOptionsMenuCopy = CommonUtils.cloneObject(subOptionsMenu, OptionsMenuList.class);
            // The clone supplies the options, while the original supplies the list id for the key;
            // the options added therefore belong to the clone.
            List<MoreOptionsMenu> moreOptionsMenu = getMoreSubOptions(new ArrayList<>(), subOptionsMenuCopy, subOptionsMenu, optionSkuIds);
            if (!moreOptionsMenu.isEmpty()) {
                subOptionsMenuCopy.setOptions(moreOptionsMenu);
                subOptionsMenuList.add(subOptionsMenuCopy);
            }
        }

        return subOptionsMenuList;
    }

    /**
     * An option with nested lists is added as a clone whose nested lists are pruned to the
     * selected entries. One without nested lists is added as the same object.
     */
    public static List<MoreOptionsMenu> getSubOptions(List<MoreOptionsMenu> selectedSubOptions, MoreOptionsMenu subOptions, LinkedHashSet<String> optionSkuIds) {
        if (subOptions.getMoreOptions() != null && !subOptions.getMoreOptions().isEmpty()) {

            MoreOptionsMenu moreOptionsCopy = CommonUtils.cloneObject(subOptions, MoreOptionsMenu.class);

            List<OptionsMenuList> subOptionsMenuList = new ArrayList<>();
            subOptionsMenuList = getMoreOptionMenus(subOptions, optionSkuIds, subOptionsMenuList);
            moreOptionsCopy.setMoreOptions(subOptionsMenuList);
            selectedSubOptions.add(moreOptionsCopy);
        } else {
            selectedSubOptions.add(subOptions);
        }
        return selectedSubOptions;
    }

    /**
     * When isAdded is true, a copy of the sub option is added whatever its own key says, because
     * something nested under it was chosen. Otherwise the copy is added only if its own key is in
     * optionSkuIds. Either way the copy carries subOptionsMenuList as its nested lists.
     */
    public static List<MoreOptionsMenu> getSelectedMoreOption(LinkedHashSet<String> optionSkuIds, List<MoreOptionsMenu> selectedSubOptions, boolean isAdded, Context context, List<OptionsMenuList> subOptionsMenuList, MoreOptionsMenu subOptions, OptionsMenuList option, String subOptionsJson) {

        MoreOptionsMenu moreOptionsCopy = new MoreOptionsMenu();
        if (isAdded) {

            moreOptionsCopy = CommonUtils.convertJsonToClass(context, subOptionsJson, MoreOptionsMenu.class);
            if (moreOptionsCopy != null) {
                moreOptionsCopy.setMoreOptions(subOptionsMenuList);
            }
            selectedSubOptions.add(moreOptionsCopy);
        } else {

            /**
             * This will pick the details of the sub option if it is among
             * the selected option keys
             **/

            if (optionSkuIds.contains(subOptions.getOptionId() + " " + option.getOptionId() + " " + subOptions.getSelectedId().substring(0, subOptions.getSelectedId().indexOf(":")))) {
                moreOptionsCopy = CommonUtils.convertJsonToClass(context, subOptionsJson, MoreOptionsMenu.class);
                /**
                 * This will set the selected more sub options if found
                 **/
                if (moreOptionsCopy != null) {
                    moreOptionsCopy.setMoreOptions(subOptionsMenuList);
                }
                selectedSubOptions.add(moreOptionsCopy);
            }
        }

        return selectedSubOptions;
    }

    /**
     * The incoming copy is ignored. A fresh deep copy of optionsMenuList is made by a JSON round
     * trip and given the selectedOptions list itself, not a copy of that list.
     */
    public static OptionsMenuList getSelectedOptionList(List<MoreOptionsMenu> selectedOptions,
                                                        OptionsMenuList optionsMenuListCopy,
                                                        Context context, OptionsMenuList optionsMenuList) {
        optionsMenuListCopy = CommonUtils.convertJsonToClass(context, CommonUtils.convertClassToJson(optionsMenuList), OptionsMenuList.class);
        /**
         *Set the selected options
         */
        if (optionsMenuListCopy != null) {
            optionsMenuListCopy.setOptions(selectedOptions);
        }
        return optionsMenuListCopy;
    }

    /**
     * Returns one pruned copy for each top-level list that has options, keeping only the chosen
     * sub options and nested entries. A top-level list with nothing chosen still appears, with an
     * empty options list. Null or empty options give an empty result.
     */
    public static List<OptionsMenuList> getSelectedOptions(Context context, List<MenuOption> options, List<OptionsMenuList> menuOptionsList) {
        List<OptionsMenuList> selectedOptionsMenuList = new ArrayList<>();
        if (options != null && options.size() > 0) {
            LinkedHashSet<String> optionSkuIds = new LinkedHashSet<>();
            for (int orderItemOptions = 0; orderItemOptions < options.size(); orderItemOptions++) {
                // Each chosen option adds "catalogRefId configurablePropertyId
                // parentSkuHierarchy"; "sku3", "p1" and "sku0" give "sku3 p1 sku0". The set
                // removes duplicate keys, and it is compared against the optionId/list
                // id/selectedId-prefix keys built from the menu.
                optionSkuIds.add(options.get(orderItemOptions).getCatalogRefId() + " " + options.get(orderItemOptions).getConfigurablePropertyId() + " " + options.get(orderItemOptions).getParentSkuHierarchy());
            }
            for (OptionsMenuList optionsMenuList : menuOptionsList) {
                /**
                 * Handle the sub options
                 **/
                if (optionsMenuList.getOptions() != null && !optionsMenuList.getOptions().isEmpty()) {
                    OptionsMenuList optionsMenuListCopy = new OptionsMenuList();
                    List<MoreOptionsMenu> selectedSubOptions = new ArrayList<>();
                    for (MoreOptionsMenu subOptions : optionsMenuList.getOptions()) {
                        /**
                         * Handle the More Options
                         **/
                        if (subOptions.getMoreOptions() != null && !subOptions.getMoreOptions().isEmpty()) {
                            MoreOptionsMenu moreOptionsCopy = new MoreOptionsMenu();
                            List<OptionsMenuList> selectedSubOptionsMenuList = new ArrayList<>();
                            boolean isAdded = false;
                            for (OptionsMenuList subOptionsMenuList : subOptions.getMoreOptions()) {
                                // The JSON round trip makes an independent copy, so setting its
                                // options below leaves the menu's own list intact.
                                OptionsMenuList subOptionsMenuListCopy = CommonUtils.convertJsonToClass(context, CommonUtils.convertClassToJson(subOptionsMenuList), OptionsMenuList.class);
                                /**
                                 * Handle the sub menu options
                                 **/
                                List<MoreOptionsMenu> selectedMoreSubOptions = new ArrayList<>();
                                for (MoreOptionsMenu moreSubOptions : subOptionsMenuList.getOptions()) {
                                    /**
                                     * This will pick the details of selected sub options you have
                                     * chosen from order item options
                                     **/
                                    if (optionSkuIds.contains(moreSubOptions.getOptionId() + " " + subOptionsMenuList.getOptionId()
                                            + " " + moreSubOptions.getSelectedId().substring(0, moreSubOptions.getSelectedId().indexOf(":")))) {
                                        /**
                                         * This will pick the details of selected sub options if
                                         * found in more sub options
                                         **/
                                        selectedMoreSubOptions = getSubOptions(selectedMoreSubOptions, moreSubOptions, optionSkuIds);
                                        // isAdded stays true once any nested entry in any child
                                        // list of this sub option matches, which makes
                                        // getSelectedMoreOption include the parent.
                                        isAdded = true;
                                    }
                                }
                                /**
                                 * Set the selected sub options
                                 **/
                                if (subOptionsMenuListCopy != null) {
                                    subOptionsMenuListCopy.setOptions(selectedMoreSubOptions);
                                }
                                // The copy is appended even when none of its entries were
                                // selected, leaving an empty options list.
                                selectedSubOptionsMenuList.add(subOptionsMenuListCopy);
                            }
                            // The sub option is serialised to JSON so that getSelectedMoreOption
                            // can build an independent copy to attach the pruned nested lists to.
                            selectedSubOptions = getSelectedMoreOption(optionSkuIds, selectedSubOptions, isAdded, context, selectedSubOptionsMenuList, subOptions, optionsMenuList, CommonUtils.convertClassToJson(subOptions));
                        } else {
                            /**
                             * This will pick the details of selected sub options
                             **/
                            if (optionSkuIds.contains(subOptions.getOptionId() + " " + optionsMenuList.getOptionId()
                                    + " " + subOptions.getSelectedId().substring(0, subOptions.getSelectedId().indexOf(":")))) {
                                selectedSubOptions.add(subOptions);
                            }
                        }

                        // Rebuilt after every sub option, so only the last copy survives. It holds
                        // the shared selectedSubOptions list and therefore every selection made
                        // for this top-level list.
                        optionsMenuListCopy = getSelectedOptionList(selectedSubOptions, optionsMenuListCopy,
                                context, optionsMenuList);

                    }
                    selectedOptionsMenuList.add(optionsMenuListCopy);
                }
            }
        }
        return selectedOptionsMenuList;
    }

    /**
     * For an option type of "no" (any case), calories are added only when the option is not
     * selected; for any other type, including null, they are added only when it is selected. From
     * a total of 200 with 50 parsed calories, an unselected "No" option gives 250 and a selected
     * one keeps 200.
     */
    public static int getCaloriesFromSubOption(MoreOptionsMenu moreSubOptions, boolean isSelected,
                                               int caloriesOfSelectedOptions) {

        if ("no".equalsIgnoreCase(moreSubOptions.getOptionType())) {
            if (isSelected) {
                return caloriesOfSelectedOptions;
            } else {
                int calories = CommonUtils.getCaloriesFromString(moreSubOptions.getCalories());
                caloriesOfSelectedOptions += calories;
            }
        } else {
            if (isSelected) {
                int calories = CommonUtils.getCaloriesFromString(moreSubOptions.getCalories());
                caloriesOfSelectedOptions += calories;
            } else {
                return caloriesOfSelectedOptions;
            }
        }
        return caloriesOfSelectedOptions;
    }

    /**
     * Appends the option when it is selected and returns true. Otherwise the incoming flag is
     * returned unchanged, so once set it stays true for the rest of the loop.
     */
    public static boolean getSubOptionAvailable(boolean isSelected, MoreOptionsMenu moreSubOptions,
                                                List<MoreOptionsMenu> availableSubOptions, boolean isSubOptionAvailable) {
        if (isSelected) {
            availableSubOptions.add(moreSubOptions);
            isSubOptionAvailable = true;

        }
        return isSubOptionAvailable;
    }

    /**
     * Appends a JSON-made copy of the sub option, carrying the given nested lists, only when
     * isAdded is true. Otherwise the list is returned as it was.
     */
    public static List<MoreOptionsMenu> getSelectedMoreOptions(List<MoreOptionsMenu> selectedMoreOptions, boolean isAdded, Context context, List<OptionsMenuList> selectedSubOptionsMenuList, String subOptionsJson) {
        MoreOptionsMenu moreOptionsCopy = new MoreOptionsMenu();
        if (isAdded) {
            moreOptionsCopy = CommonUtils.convertJsonToClass(context, subOptionsJson, MoreOptionsMenu.class);
            /**
             * This will set the selected more sub options if found
             **/
            if (moreOptionsCopy != null) {
                moreOptionsCopy.setMoreOptions(selectedSubOptionsMenuList);
            }
            selectedMoreOptions.add(moreOptionsCopy);
        }
        return selectedMoreOptions;
    }

    /**
     * When any entry was selected, a JSON copy of the original list with the selected entries is
     * added. Otherwise the caller's placeholder list receives the empty selection and is added
     * instead, so each nested list yields exactly one entry.
     */
    public static List<OptionsMenuList> getOptionMenus(OptionsMenuList optionsMenuList, List<MoreOptionsMenu> availableSubOptions, List<OptionsMenuList> selectedOptions, Context context, boolean isSubMenuAvailable, OptionsMenuList availableOption) {
        if (isSubMenuAvailable) {
            OptionsMenuList copySubOptionsMenuList = CommonUtils.convertJsonToClass(context,
                    CommonUtils.convertClassToJson(optionsMenuList), OptionsMenuList.class);
            if (copySubOptionsMenuList != null) {
                copySubOptionsMenuList.setOptions(availableSubOptions);
                selectedOptions.add(copySubOptionsMenuList);
            }
        } else {
            availableOption.setOptions(availableSubOptions);
            selectedOptions.add(availableOption);
        }
        return selectedOptions;
    }

    /**
     * Appends moreSubOptions to availableSubOptions when its key is in optionSkuIds; that list is
     * the only thing this method changes.
     */
    public static void setCaloriesFromMoreOption(int caloriesOfSelectedOptions, List<MoreOptionsMenu> availableSubOptions, OptionsMenuList subOptionsMenuList,
                                                 MoreOptionsMenu moreSubOptions, LinkedHashSet<String> optionSkuIds) {
        if (optionSkuIds.contains(moreSubOptions.getOptionId() + " " + subOptionsMenuList.getOptionId()
                + " " + moreSubOptions.getSelectedId().substring(0, moreSubOptions.getSelectedId().indexOf(":")))) {
            availableSubOptions.add(moreSubOptions);
            CommonUtils.getCaloriesFromString(moreSubOptions.getCalories());
        }
    }

    /**
     * The returned total changes only through getCaloriesFromSubOption, for entries nested under a
     * sub option's more-options lists. Calories of the top-level sub options are not added. Null
     * or empty options return 0.
     */
    public static int getCaloriesFromSelectedOptions(Context context, List<MenuOption> options,
                                                     List<OptionsMenuList> menuOptionsList) {
        int caloriesOfSelectedOptions = 0;
        if (options != null && options.size() > 0) {
            LinkedHashSet<String> optionSkuIds = new LinkedHashSet<>();

            for (int orderItemOptions = 0; orderItemOptions < options.size(); orderItemOptions++) {
                optionSkuIds.add(options.get(orderItemOptions).getCatalogRefId() + " "
                        + options.get(orderItemOptions).getConfigurablePropertyId() + " " + options.get(orderItemOptions).getParentSkuHierarchy());
            }

            List<OptionsMenuList> selectedOptions = new ArrayList<>();
            List<MoreOptionsMenu> availableSubOptions;
            for (OptionsMenuList subOptionsMenuList : menuOptionsList) {
                availableSubOptions = new ArrayList<>();
                /**
                 * Handle the sub options
                 **/
                OptionsMenuList copySubOptionsMenuList = new OptionsMenuList();
                // Each top-level list must have a non-null options list, since it is iterated
                // without a check here.
                for (MoreOptionsMenu moreSubOptions : subOptionsMenuList.getOptions()) {
                    /**
                     * This will pick the details of selected sub options you have
                     * chosen from order item options
                     **/

                    setCaloriesFromMoreOption(caloriesOfSelectedOptions, availableSubOptions, subOptionsMenuList, moreSubOptions, optionSkuIds);

                    /**
                     * Handle the More Options
                     **/
                    if (moreSubOptions.getMoreOptions() != null && !moreSubOptions.getMoreOptions().isEmpty()) {

                        /**
                         * Handle the sub menu options
                         **/
                        List<OptionsMenuList> selectedSubOptionsMenuList = new ArrayList<>();
                        boolean isAdded = false;
                        for (OptionsMenuList moreSubMenuOptions : moreSubOptions.getMoreOptions()) {
                            List<MoreOptionsMenu> availableMoreSubOptions = new ArrayList<>();
                            boolean isSubOptionAvailable = false;
                            OptionsMenuList availableSubOptionsMenuList = new OptionsMenuList();
                            /**
                             * This will pick the details of selected sub options if found
                             **/
                            for (MoreOptionsMenu moreSubMenuOptionsDetail : moreSubMenuOptions.getOptions()) {

                                // Uses the same key rule as elsewhere, so the nested entry's
                                // selectedId must contain a colon.
                                boolean isSelected = optionSkuIds.contains(moreSubMenuOptionsDetail.getOptionId()
                                        + " " + moreSubMenuOptions.getOptionId() + " " + moreSubMenuOptionsDetail.getSelectedId().substring(0, moreSubMenuOptionsDetail.getSelectedId().indexOf(":")));

                                // The running total is threaded through each call and reassigned,
                                // so each nested entry's contribution builds on all earlier ones.
                                caloriesOfSelectedOptions = getCaloriesFromSubOption(moreSubMenuOptionsDetail, isSelected,
                                        caloriesOfSelectedOptions);

                                isSubOptionAvailable = getSubOptionAvailable(isSelected, moreSubMenuOptionsDetail, availableMoreSubOptions, isSubOptionAvailable);
                            }

                            selectedSubOptionsMenuList = getOptionMenus(moreSubMenuOptions, availableMoreSubOptions, selectedSubOptionsMenuList, context, isSubOptionAvailable, availableSubOptionsMenuList);
                            // Set for every nested list processed, whether or not anything in it
                            // was selected.
                            isAdded = true;
                        }

                        availableSubOptions = getSelectedMoreOptions(availableSubOptions, isAdded, context, selectedSubOptionsMenuList, CommonUtils.convertClassToJson(moreSubOptions));

                    }
                    copySubOptionsMenuList = CommonUtils.convertJsonToClass(context,
                            CommonUtils.convertClassToJson(subOptionsMenuList), OptionsMenuList.class);
                    if (copySubOptionsMenuList != null) {
                        copySubOptionsMenuList.setOptions(availableSubOptions);
                    }
                }
                selectedOptions.add(copySubOptionsMenuList);
            }
        }

        // Only the calorie total leaves this method.
        return caloriesOfSelectedOptions;
    }
}
