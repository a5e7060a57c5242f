/*
 * Shows the to-go shopping cart: the cached items in a swipeable list with their total quantity
 * and subtotal, the pickup location and time, and a checkout path that runs through
 * recommendation, upsell and confirm-location dialogs before the order is created on the server.
 * Two caches read and written through CacheUtils hold the state: the order request (CreateOrders,
 * one menu entry per item) and the order details (OrdersModel, one MenuItemModel per item);
 * duplicate, delete and upsell change both at matching positions, and populateScreen then reloads
 * them and redraws. onTabResumed drives most of the work, and screens opened with
 * setTargetFragment report back through onActivityResult by request code. A location change starts
 * a capacity-slot check that can repeat itself and ends in continueTabResume. Network replies
 * arrive on Retrofit callbacks that either drop the result when the fragment is detached or chain
 * the next request.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemUnAvailability;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PricingSummary;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenuPayload;
import com.talrino.mobile.olivegarden.smart_recommendation.network.services.SmartRecommendationService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.fragments.ShoppingCartRecommendationFragment;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.RecommendationsSiteConfig;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationConstants;
import com.talrino.mobile.olivegarden.ui.adapters.CartItemListViewAdapter;
import com.talrino.mobile.olivegarden.ui.view.ConfirmLocationDialog;
import com.talrino.mobile.olivegarden.ui.view.UpsellMenuDialog;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.UpsellManager;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Tab fragment that handles clicks on the checkout button and on the pickup time and location
 * rows; the state shared by its chained network calls and dialogs is kept in the fields below
 * rather than passed along.
 */
public class ShoppingCartFragment extends OGBaseTabFragment implements View.OnClickListener {
    private static final String TAG = ShoppingCartFragment.class.getSimpleName();
    public static final String TODAY = "Today";
    public static final String TOMORROW = "Tomorrow";
    public static final String DATE_PATTERN = "MM/dd/yyyy";
    public static final String PM = "PM";
    public static final String AM = "AM";
    public static final String P_M = "p.m.";
    public static final String A_M = "a.m.";
    public static final String DATE_TIME_PATTERN = "MM/dd/yyyy hh:mm a";
    public static final String ERROR = "error";
    public static final String FROM_POP_UP = "fromPopUp";

    // Slide Adapter for shopping cart
    private RecyclerView cartItemRecyclerView;
    private CartItemListViewAdapter mAdapter;
    /**
     * Items shown by the adapter; populateScreen and onTabResumed reassign it to the items list of
     * the OrdersModel just loaded from the cache, so a removal made through it also changes that
     * model's items.
     */
    private List<MenuItemModel> menuItemModelArrayList;

    /**
     * Time slots the capacity service reports as unavailable for the stored date;
     * onResponseGetCapacitySlot fills it, and populateAvailableTime and validateCapmanPickupTime
     * read it, so it stays null until a capacity reply arrives.
     */
    private List<AvailableSlotsItem> capmanUnavailableSlots;
    private RestaurantDetail restaurantDetail;
    private TextView locationDistanceInfo;
    private TextView locationInfo;
    private TextView timeInfo;
    private LinearLayout pickUpLocationLayout;
    private LinearLayout pickUpTimeLayout;
    private TextView subtotal;
    private TextView quantity;
    private LinearLayout quantityLayout;
    private LinearLayout subTotalPriceLayout;
    private LinearLayout checkOutButton;

    private MenuService mMenuService;
    /**
     * Time from SystemClock.elapsedRealtime of the last accepted click; onClick drops any tap that
     * comes within 2000 ms of it.
     */
    private long mLastClickTime;

    /**
     * Set before a delete rebuilds the cart and cleared again by
     * processCreateOrdersResponseSuccess, which clears isAdd only when isDelete was not set.
     */
    private boolean isDelete = false;
    private boolean isAdd = false;
    private OrdersModel ordersModel;
    public static final String DATE = "DATE";
    public static final String PICK_UP_TIME = "pickUp_time";
    /**
     * Pickup date and time being worked on; checkIdleTime, rollPickupTime, cateringItemModal and
     * displayPickupTimeInfo replace it, while checkIsRestaurantChanged and the lead-time checks
     * read it, so it can be null before any of those has run.
     */
    private Calendar calendar;
    /**
     * Argument keys read by the screens that are opened from the cart.
     */
    public static final String PREP_AND_COOK_TIME = "prepAndCookTime";
    public static final String SCREEN = "screen";
    public static final String ZIPCODE = "ZIPCODE";
    public static final String FROM_SHOPPING_CART = "FROM_SHOPPING_CART";
    /**
     * Order request loaded from the cache by populateScreen; the pickup date, time, restaurant and
     * menus set on it are written back with CacheUtils.updateOrder or sent to the create-orders
     * call.
     */
    private CreateOrders createOrders;
    /**
     * Fresh copy of the cached order request taken by the simple upsell path; the upsell item is
     * appended to its menu list, and that list is then set on createOrders.
     */
    private CreateOrders tempOrders;
    /**
     * Keeps showEmptyCartModal from showing its alert again until the alert's button resets the
     * flag; onTabResumed also sets it when the application reports that the alert has already been
     * shown.
     */
    private boolean isDialogShown = false;
    /**
     * Index of the swiped row for the duplicate and delete actions, copied from the adapter
     * callback.
     */
    private int position;
    private MenuItemModel duplicationData;
    /**
     * Phone number cut out of a quantity or amount threshold error by showErrorCreate and dialled
     * from the threshold popup.
     */
    private String phoneNumberOrderServices;
    /**
     * Prep and cook time from the cached order details, set by continueTabResume (0 when there is
     * no cache) and used by checkIdleTime and the capacity roll of the pickup time.
     */
    private long prepAndCookTime;
    /**
     * True only from the tap on Confirm in the location dialog until the create-orders reply has
     * been handled; while it is true, a successful reply opens PickupInfoFragment.
     */
    private boolean isNavigateToPickUpInfo;
    /**
     * Makes the first checkout tap with greyed-out items show the unavailable-items dialog and
     * stop there; later taps go on to checkOutButtonTapEvent.
     */
    private boolean isShowAlertNotAvailable;
    /**
     * Built once by greyoutItemModal and reused, so its button listeners act on whatever the
     * fields hold at the moment of the tap.
     */
    private TalrinoDialog greyOutItemDialog;
    private String mRestaurantId;
    /**
     * Set when a simple upsell item is added, so that the confirm-location dialog opens right
     * after the cart is rebuilt; it is reset as soon as that happens.
     */
    private boolean isShowUpsellModal = false;
    /**
     * Index of the cart item whose details were last requested by
     * getMenuItemDetailsInShoppingCart; it is set to -1 before the chain starts, so the first
     * request is for item 0.
     */
    private int shoppingCartIndex = -1;

    /**
     * Receives the unavailable-SKU list for the restaurant, stores the raw successResponse string
     * in MENU_NOT_AVAILABLE and starts the per-item price refresh, after which
     * validateUnavailableItem reads that preference. A non-200 code, an unparsable body or a
     * missing key closes the progress dialog and shows the service-off alert instead.
     */
    private RetrofitCallBack<String> menuUnAvailable = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The reply can arrive after the fragment has left its activity; views and the context
            // cannot be used then, so the result is dropped.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            if (response.code() == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObject = getJsonObjectFromResponse(MenuItemDetailsFragment.class, response);
                if (jsonObject != null) {
                    try {
                        String responseData = jsonObject.getString("successResponse");
                        PreferenceManager.MENU_NOT_AVAILABLE.setStringValue(getContext(), responseData);
                        // Reset so that the recursive refresh starts again at the first item
                        // instead of going on from an earlier pass.
                        shoppingCartIndex = -1;
                        getMenuItemDetailsInShoppingCart();

                    } catch (JSONException e) {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                } else {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Request codes for target-fragment results handled in onActivityResult; screens opened with
     * setTargetFragment report back under one of these.
     */
    private static final int GET_PICKUP_TIME = 100;
    private static final int CART_CLICK_EDIT_ITEM = 310;
    private static final int CART_CLICK_EDIT_LOCATION = 210;

    /**
     * Request code under which the recommendation screen reports back.
     */
    private static final int GET_CART_RECOMMENDATIONS_THRESHOLD = 1603;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        // Starts empty so that the list exists before populateScreen replaces it with the cached
        // items.
        menuItemModelArrayList = new ArrayList<>();
        mMenuService = MenuService.getInstance();
        timeInfo = (TextView) view.findViewById(R.id.time_info);
        subtotal = (TextView) view.findViewById(R.id.subtotal);
        quantity = (TextView) view.findViewById(R.id.quantity);
        quantityLayout = (LinearLayout) view.findViewById(R.id.quantity_layout);
        subTotalPriceLayout = (LinearLayout) view.findViewById(R.id.subtotal_price_layout);
        locationDistanceInfo = (TextView) view.findViewById(R.id.location_distance_info);
        locationInfo = (TextView) view.findViewById(R.id.location_info);
        pickUpTimeLayout = (LinearLayout) view.findViewById(R.id.pick_up_time);
        pickUpLocationLayout = (LinearLayout) view.findViewById(R.id.pick_up_location);
        checkOutButton = (LinearLayout) view.findViewById(R.id.checkOutButton);
        cartItemRecyclerView = view.findViewById(R.id.cart_item_list);//Slide adapter

        // Vertical list layout; adapterListener attaches the adapter later, each time the screen
        // is populated.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        cartItemRecyclerView.setLayoutManager(mLayoutManager);
        cartItemRecyclerView.setItemAnimator(new DefaultItemAnimator());

        setOnClickListeners();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recommendations are fetched once, when the view is created, so they can be ready by the
        // time checkout is tapped; onCheckoutButton shows them only if some have arrived.
        configShoppingCartRecommendations();
    }

    /**
     * Redraws the whole cart from the caches: pickup time text, restaurant name and travel time,
     * the logged-in user's details copied into the order request, item count, subtotal and a new
     * adapter. Because it reloads createOrders and ordersModel on every call, callers must write
     * their changes to the cache before calling it.
     */
    private void populateScreen() {

        updateTime();

        // The restaurant is read again from preferences on every redraw, so a location chosen on
        // another screen shows up here.
        restaurantDetail = (RestaurantDetail) com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()), RestaurantDetail.class);

        createOrders = CacheUtils.getOrderCache(getActivity());
        ordersModel = CacheUtils.getOrderDetailCache(getActivity());

        if (restaurantDetail != null) {
            getDistanceMatrix(restaurantDetail.getLatitude() + "," + restaurantDetail.getLongitude());
            locationInfo.setText(!CommonUtils.isEmptyTextOrNull(restaurantDetail.getName()) ? restaurantDetail.getName() : "");
            CommonUtils.checkLunchMenuAvailability(ordersModel, restaurantDetail, getContext(), TAG);
        }

        // Updating user info to the order
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            createOrders = setUserInfoToPostBody(createOrders, true);
            // Written back so that later getOrderCache reads, such as those in the swipe actions,
            // carry the user details.
            CacheUtils.updateOrder(getContext(), createOrders);
        }

        // ordersModel comes from the cache without a null check, so the cache has to return a
        // model; only its orders and items are checked for null.
        if (ordersModel.getOrders() != null) {
            if (ordersModel.getOrders().getItems() != null) {
                menuItemModelArrayList = ordersModel.getOrders().getItems();

                // ORDER_TYPE is reset to 0 when no item in the cart is a catering item and is left
                // unchanged otherwise; the capacity slot request later sends it.
                if (!CommonUtils.isCateringMenuItem(menuItemModelArrayList)) {
                    PreferenceManager.ORDER_TYPE.setIntegerValue(getActivity(), 0);
                }

                if (!ordersModel.getOrders().getItems().isEmpty()) {
                    // The number shown is the sum of the quantities, not the number of rows: rows
                    // with quantities 2, 1 and 3 show 6.
                    int quantityValue = 0;

                    for (MenuItemModel menuItemModel : menuItemModelArrayList) {
                        quantityValue += menuItemModel.getQuantity();
                    }

                    String quantityString = String.valueOf(quantityValue);
                    quantity.setText(quantityString);
                    quantityLayout.setContentDescription(quantityString + " " + getContext().getString(R.string.items));
                }
            }

            if (ordersModel.getOrders().getPricingSummary() != null) {

                // The subtotal comes from the cached pricing summary, which the swipe, upsell and
                // price-refresh paths rebuild before they save the cache.
                String totalSubtotal = CommonUtils.formatUSAmount(ordersModel.getOrders().getPricingSummary().getSubTotalWithoutItemDiscount());

                subtotal.setText(totalSubtotal);
                subTotalPriceLayout.setContentDescription(getString(R.string.subtotal) + " " + totalSubtotal);
            }
        }

        // A new adapter is built on every redraw so that it is bound to the list just loaded from
        // the cache.
        adapterListener();

        trackStateAnalytics(menuItemModelArrayList);
    }

    /**
     * Sends the cart-view state event. products lists the ids in cart order, so items A and B give
     * ";A, ;B". The order type is catering pickup when any item is a catering item, the capacity
     * flag follows CommonUtils.isCapmanEnable, and a null list sends an empty products string.
     */
    private void trackStateAnalytics(List<MenuItemModel> menuItemModelList) {
        String products = "";
        HashMap<String, Object> mapTrackingState = new HashMap<>();
        boolean isCateringorder = false;
        if (menuItemModelList != null) {
            for (int i = 0; i < menuItemModelList.size(); i++) {
                if (i == 0) {
                    products = ";" + menuItemModelList.get(i).getId();
                } else {
                    products += ", ;" + menuItemModelList.get(i).getId();
                }
                if (menuItemModelList.get(i).isCateringItem()) isCateringorder = true;
            }
        }
        mapTrackingState.put("talrino.lh.togoFlow.orderType", isCateringorder ? "catering pickup" : "order togo");
        mapTrackingState.put("&&products", products);
        mapTrackingState.put("talrino.lh.cart.cartview", "1");
        mapTrackingState.put("talrino.lh.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
        analyticAppendRecommendedProductIdInCart(menuItemModelList,mapTrackingState);
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order togo|cart", "order togo", mapTrackingState);
    }

    private void updateTime() {
        String orderTime = CommonUtils.getPickupTimeToDisplay(getActivity());
        timeInfo.setText(orderTime);
    }

    /**
     * Method to handle the tap events on list items
     */
    private void adapterListener() {
        // Builds the adapter with four callbacks: a row tap opens the item for editing, duplicate
        // and delete change both caches at the swiped index, and add-items goes back to the menu.
        // restaurantDetail must not be null here, because its item-level instruction flag is read
        // when the adapter is built.
        mAdapter = new CartItemListViewAdapter(getActivity(), new CartItemListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // An empty id is passed when no restaurant is loaded.
                String restaurantId = restaurantDetail != null ? restaurantDetail.getId() : "";
                MenuItemModel menuItemModel = menuItemModelArrayList.get(position);
                Bundle bundle = getBundleMenuDetails(menuItemModel, restaurantId, position);

                gotoMenuDetailsFragment(bundle);
            }

            @Override
            public void onDuplicateClick(SwipeLayout swipeLayout, int position) {
                // Duplicating inserts the same item right after the original in the detail cache
                // and in the order request, so their indexes stay aligned; duplicating position 1
                // of A, B, C gives A, B, B, C.
                ShoppingCartFragment.this.position = position;
                swipeLayout.close(true);
                duplicationData = mAdapter.getSelectedItem(ShoppingCartFragment.this.position);
                OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
                orderDetailCache.getOrders().getItems().add(ShoppingCartFragment.this.position + 1, duplicationData);
                // The subtotal is rebuilt from every item's stored price; dividing by the quantity
                // and multiplying back leaves each price as stored, so a "20.0" price with
                // quantity 2 adds 10 × 2 = 20.
                float price = 0;
                PricingSummary pricingSummary = new PricingSummary();
                for (int i = 0; i < orderDetailCache.getOrders().getItems().size(); i++) {
                    float itemPrice = Float.parseFloat(orderDetailCache.getOrders().getItems().get(i).getPrice()) / orderDetailCache.getOrders().getItems().get(i).getQuantity();
                    price += itemPrice * orderDetailCache.getOrders().getItems().get(i).getQuantity();
                }
                pricingSummary.setSubTotalWithoutItemDiscount(price);
                pricingSummary.setPrice(price);
                orderDetailCache.getOrders().setPricingSummary(pricingSummary);

                CacheUtils.setOrderDetailCache(getActivity(), orderDetailCache);
                CreateOrders createOrders = CacheUtils.getOrderCache(getActivity());
                // The request menu at the original index is inserted again after itself, matching
                // the change to the detail list above.
                createOrders.getMenus().add(ShoppingCartFragment.this.position + 1, createOrders.getMenus().get(ShoppingCartFragment.this.position));
                CacheUtils.updateOrder(getActivity(), createOrders);
                // The redraw comes after both caches are saved, because populateScreen reloads
                // them.
                ShoppingCartFragment.this.populateScreen();
                mAdapter.notifyDataSetChanged();
                // Tracks the added product by the original index, which after the redraw holds the
                // item that was copied.
                addItemAnalytics(ShoppingCartFragment.this.position);
            }

            @Override
            public void onDeleteClick(View view, int position) {

                // Any temporary gift card is removed before the cart changes.
                OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());
                // Deleting the last remaining item clears the whole cart and shows the empty-cart
                // alert, instead of rebuilding an empty order.
                if (menuItemModelArrayList.size() == 1) {
                    deleteItemAnalytics(true, menuItemModelArrayList.get(position).getId());
                    cleaCache();
                } else {
                    isDelete = true;
                    deleteItemAnalytics(true, menuItemModelArrayList.get(position).getId());

                    ShoppingCartFragment.this.position = position;
                    // Removes the same index from the detail cache and from the order request so
                    // the two lists stay aligned; the new subtotal is the sum of the remaining
                    // items' stored price strings, so "12.5" and "7.5" give 20.
                    OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
                    orderDetailCache.getOrders().getItems().remove(position);

                    float price = 0;
                    PricingSummary pricingSummary = new PricingSummary();
                    for (int i = 0; i < orderDetailCache.getOrders().getItems().size(); i++) {
                        price += Float.parseFloat(orderDetailCache.getOrders().getItems().get(i).getPrice());
                    }
                    pricingSummary.setSubTotalWithoutItemDiscount(price);
                    pricingSummary.setPrice(price);
                    orderDetailCache.getOrders().setPricingSummary(pricingSummary);

                    CacheUtils.setOrderDetailCache(getActivity(), orderDetailCache);
                    CreateOrders createOrders = CacheUtils.getOrderCache(getActivity());
                    createOrders.getMenus().remove(position);
                    CacheUtils.updateOrder(getActivity(), createOrders);
                    populateScreen();
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onAddItemClicked() {
                // Leaves the cart first, then opens the menu category screen in the current tab.
                if (getActivity() != null) getActivity().onBackPressed();
                getTabFragmentManager().addFragmentInCurrentTab((MenuCategoryFragment) Fragment.instantiate(getActivity(), MenuCategoryFragment.class.getName()));
            }
        },restaurantDetail.isEnableItemLevelInstructions());
        mAdapter.setMenuItemModel(menuItemModelArrayList);

        cartItemRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the arguments for editing a cart line: the item's id, price, quantity, customise
     * label, instructions, selected options, SKU and index, so the details screen can send the
     * edit back to the right position. ordersModel must already be loaded, because its prep and
     * cook time is read.
     */
    @NonNull
    private Bundle getBundleMenuDetails(MenuItemModel menuItemModel, String restaurantId, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_MENU_ID", menuItemModel.getId());
        bundle.putString("keys.KEY_RESTAURANT_ID", restaurantId);
        bundle.putBoolean(FROM_SHOPPING_CART, true);
        bundle.putLong(PREP_AND_COOK_TIME, ordersModel.getPrepAndCookTime());
        bundle.putString("price", menuItemModel.getPrice());
        bundle.putInt("qty", menuItemModel.getQuantity());
        bundle.putString("keys.KEY_CUSTOMIZE_LABEL", menuItemModel.getCustomizeName());
        bundle.putString("keys.KEY_SPECIAL_INSTRUCTION", menuItemModel.getItemInstructions());
        bundle.putSerializable("MenuOption", (Serializable) menuItemModel.getOptions());
        bundle.putString("keys.KEY_CATALOG_REF_ID", menuItemModel.getCatalogRefId());
        bundle.putInt("MenuPosition", position);
        return bundle;
    }

    /**
     * Minimal arguments for an upsell item, which has no cart line yet: only the menu id and the
     * restaurant id.
     */
    @NonNull
    private Bundle getBundleMenuDetails(MenuDetails menuDetails, String restaurantId) {
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_MENU_ID", menuDetails.getId());
        bundle.putString("keys.KEY_RESTAURANT_ID", restaurantId);
        return bundle;
    }

    /**
     * Opens the item details screen in the current tab with the given arguments.
     */
    private void gotoMenuDetailsFragment(Bundle bundle) {
        MenuItemDetailsFragment menuItemDetailsFragment = new MenuItemDetailsFragment();
        menuItemDetailsFragment.setArguments(bundle);

        getTabFragmentManager().addFragmentInCurrentTab(menuItemDetailsFragment);
    }

    /**
     * Empties the cart. The visible list is cleared first; then, only while the fragment is
     * attached, the order, menu, detail and gift card caches, the stored pickup date and time and
     * the tip choice (reset to the ten percent string) are cleared. The application's order model
     * is reset with resetUserLoginAfterPayment for a logged-in user or initializeCreateOrdersModel
     * otherwise, and the empty-cart alert is shown last.
     */
    private void cleaCache() {
        menuItemModelArrayList.clear();
        mAdapter.notifyDataSetChanged();
        // Without an activity the caches and preferences cannot be reached, so only the list in
        // memory is cleared.
        if (!isAdded()) return;
        CacheUtils.clearOrderCache(getActivity());
        CacheUtils.clearOrderMenuCache(getActivity());
        CacheUtils.clearOrderDetailCache(getActivity());
        CacheUtils.clearGiftCardOrderCache(getActivity());

        PreferenceManager.DATE_PICK.setStringValue(getActivity(), "");
        PreferenceManager.TIME_PICK.setStringValue(getActivity(), "");
        if (isUserLoggedIn()) {
            OliveGardenApplication.getInstance().resetUserLoginAfterPayment();
        } else {
            OliveGardenApplication.getInstance().initializeCreateOrdersModel();
        }
        PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), getString(R.string.ten_per));
        showEmptyCartModal();
    }

    /**
     * All three views report to onClick, which applies the 2000 ms debounce.
     */
    private void setOnClickListeners() {
        checkOutButton.setOnClickListener(this);
        pickUpTimeLayout.setOnClickListener(this);
        pickUpLocationLayout.setOnClickListener(this);
    }

    /**
     * Runs each time the cart tab comes to the front. It reloads the cached items, resumes
     * checkout when a picker was opened from the confirm dialog, and shows the empty-cart alert
     * when no items are left. It then redraws, moves a pickup time that has passed forward, sets
     * the header with a Clear action, and checks again for unavailable items if the cart's
     * restaurant has changed.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // When the empty-cart alert was already shown elsewhere, the application's flag is
        // consumed and isDialogShown is set, so the branch below is taken instead of another
        // alert.
        if (OliveGardenApplication.getInstance().isEmptyCartShowed()) {
            OliveGardenApplication.getInstance().setEmptyCartShowed(false);
            isDialogShown = true;
        }
        ordersModel = CacheUtils.getOrderDetailCache(getActivity());
        menuItemModelArrayList = ordersModel.getOrders().getItems();
        if ((menuItemModelArrayList != null && !menuItemModelArrayList.isEmpty()) || isDialogShown) {
            // PREFERENCE_SHOPPING_CART is set when the location or time was changed from inside
            // the confirm-location dialog; on the way back, checkout resumes at once and the flag
            // is cleared.
            if (PreferenceManager.PREFERENCE_SHOPPING_CART.getBooleanValue(getContext())) {
                onCheckoutButton(true);
                PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), false);
            }
        } else {
            showEmptyCartModal();
        }
        populateScreen();
        // A pickup time that can no longer be met is moved forward for regular orders; catering
        // carts keep their time, and checkout handles them with the lead-time alert.
        if (!isAvailableToOrders() && !ordersModel.isCartHasCateringItem()) {
            rollPickupTime();
        }

        setHeaderContent(true, getString(R.string.shopping_cart_screen_title), false, true);
        setCloseButtonListener();
        hideFooterMenu();
        // The header's Clear action asks for confirmation before it empties the cart.
        setTextLayout(true, getString(R.string.clear), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) return;
                showModalOnClear();
            }
        });


        // IS_CART_RESTAURANT_CHANGED is consumed here so that the unavailable-item check runs once
        // for each change; the order's own restaurant id is used first, and the selected
        // restaurant is the fallback.
        if (menuItemModelArrayList != null && !menuItemModelArrayList.isEmpty() &&
                PreferenceManager.IS_CART_RESTAURANT_CHANGED.getBooleanValue(getActivity())) {
            PreferenceManager.IS_CART_RESTAURANT_CHANGED.setBooleanValue(getActivity(), false);
            String restaurantId;
            if (CommonUtils.isEmptyTextOrNull(ordersModel.getOrders().getRestaurantId())) {
                restaurantId = restaurantDetail.getId();
            } else {
                restaurantId = ordersModel.getOrders().getRestaurantId();
            }
            checkMenuUnavailable(restaurantId);
        }
    }

    /**
     * this method will check if current restaurant selected in cart is changed or not
     */
    private void checkIsRestaurantChanged() {
        // Compares the restaurant stored on the order with the one now selected. When they differ,
        // it works out the pickup date and time for the new restaurant from calendar, puts them in
        // the order request, points the detail cache at the new restaurant, and stores both and
        // redraws through processCreateOrdersResponseSuccess. An empty stored id or no loaded
        // restaurant changes nothing; calendar must be set beforehand, which continueTabResume
        // does by calling checkIdleTime first.
        String restaurantIdLastSelected = "";
        String restaurantCurrent = "";
        if (ordersModel.getOrders() != null) {
            restaurantIdLastSelected = ordersModel.getOrders().getRestaurantId();
        }
        if (restaurantDetail != null) {
            restaurantCurrent = restaurantDetail.getId();
        }

        if (restaurantDetail != null) {
            if (!CommonUtils.isEmptyTextOrNull(restaurantIdLastSelected) && !restaurantIdLastSelected.equals(restaurantCurrent)) {
                String date = CommonUtils.convertPickupDate(calendar, restaurantDetail);
                String time = CommonUtils.convertPickupTime(calendar, restaurantDetail);
                createOrders.setRestaurantId(restaurantDetail.getId());
                createOrders.setPickupTime(time);
                createOrders.setPickupDate(date);
                CacheUtils.updateOrder(getContext(), createOrders);
                OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
                orderDetailCache.getOrders().setRestaurantId(restaurantDetail.getId());
                processCreateOrdersResponseSuccess(createOrders, orderDetailCache);
            }
        }

    }

    /**
     * Method to fetch menu details while open shopping cart
     * This will used to fetch price for menu and option items
     */
    private void getMenuItemDetailsInShoppingCart() {
        // Refreshes prices one item at a time: each call moves shoppingCartIndex on by one and
        // requests that item's details, and the callback calls this method again, so the requests
        // run strictly in order. With 3 items the calls fetch indexes 0, 1 and 2, and the next
        // call sees 2 >= 2 and stops; with no items, -1 >= -1 stops at once. On stopping it closes
        // the progress dialog, greys out unavailable items, and rebuilds the adapter if any item
        // is greyed out.
        showLoadingProgressDialog(getActivity());
        if (shoppingCartIndex >= ordersModel.getOrders().getItems().size() - 1) {
            dismissProgressDialog();
            validateUnavailableItem();
            if (ordersModel.isOrderHasGreyoutItem()) {
                adapterListener();
            }
            return;
        }
        shoppingCartIndex++;
        try {
            // Uses the order's restaurant when it has one and the selected restaurant otherwise.
            String restaurantId = CommonUtils.isEmptyTextOrNull(ordersModel.getOrders().getRestaurantId()) ? restaurantDetail.getId() : ordersModel.getOrders().getRestaurantId();
            mMenuService.getMenuItemDetailById(getContext(), restaurantId, ordersModel.getOrders().getItems().get(shoppingCartIndex).getId()
                    , new RetrofitCallBack<MenuDetails>() {
                        @Override
                        public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {
                            if (getActivity() != null && isAdded()) {
                                if (response.isSuccessful()) {
                                    MenuDetails menuDetails = response.body();
                                    double priceTotal = 0;
                                    OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
                                    double menuItemPrice = 0;
                                    double menuOptionPrice = 0;
                                    // Items with complex selections get their option list rebuilt
                                    // from the tree of selected options, and the option prices are
                                    // added up; options priced 1.5 and 2 give 3.5.
                                    if (orderDetailCache.getOrders().getItems().get(shoppingCartIndex).getSelectedComplexOption() != null
                                            && !orderDetailCache.getOrders().getItems().get(shoppingCartIndex).getSelectedComplexOption().isEmpty()) {
                                        orderDetailCache.getOrders().getItems().get(shoppingCartIndex).setOptions(getComplexOptionListOff(menuDetails,
                                                orderDetailCache.getOrders().getItems().get(shoppingCartIndex).getSelectedComplexOption()));
                                        for (int i = 0; i < orderDetailCache.getOrders().getItems().get(shoppingCartIndex).getOptions().size(); i++) {
                                            menuOptionPrice = menuOptionPrice + orderDetailCache.getOrders().getItems().get(shoppingCartIndex).getOptions().get(i).getPrice();
                                        }
                                    }
                                    // The base price is the menu price whose SKU matches the
                                    // item's catalogRefId, ignoring case; with no match it stays 0
                                    // and only the option prices count.
                                    for (Price price : menuDetails.getPrice()) {
                                        if (price.getSkuId().equalsIgnoreCase(orderDetailCache.getOrders().getItems().get(shoppingCartIndex).getCatalogRefId())) {
                                            menuItemPrice = price.getPrice();
                                            break;
                                        }
                                    }
                                    // Base price 14.99 plus options 3.5 gives 18.49, which is
                                    // stored as the item's price string, as its list price, and as
                                    // the price of the request menu at the same index.
                                    priceTotal = menuItemPrice + menuOptionPrice;

                                    orderDetailCache.getOrders().getItems().get(shoppingCartIndex).setPrice(priceTotal + "");
                                    orderDetailCache.getOrders().getItems().get(shoppingCartIndex).setListPrice((float) priceTotal);
                                    createOrders.getMenus().get(shoppingCartIndex).setPrice(priceTotal);
                                    // calculates price
                                    float price = 0;
                                    // This subtotal multiplies each stored price by its quantity,
                                    // so "18.49" with quantity 2 adds 36.98.
                                    PricingSummary pricingSummary = new PricingSummary();
                                    for (int i = 0; i < orderDetailCache.getOrders().getItems().size(); i++) {
                                        float itemPrice = Float.parseFloat(orderDetailCache.getOrders().getItems().get(i).getPrice());
                                        price += itemPrice * orderDetailCache.getOrders().getItems().get(i).getQuantity();
                                    }
                                    pricingSummary.setSubTotalWithoutItemDiscount(price);
                                    pricingSummary.setPrice(price);
                                    orderDetailCache.getOrders().setPricingSummary(pricingSummary);
                                    // Both caches are saved and the screen redrawn after each
                                    // item, so the cart updates as the prices come in.
                                    processCreateOrdersResponseSuccess(createOrders, orderDetailCache);
                                }
                                // The chain moves on even after an unsuccessful reply, so one item
                                // that fails does not stop the rest.
                                getMenuItemDetailsInShoppingCart();
                            }
                        }

                        @Override
                        public void onFailure(Call<MenuDetails> call, Throwable t) {
                            // A failed request also moves on to the next item.
                            getMenuItemDetailsInShoppingCart();
                        }
                    });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            // A request that cannot be started is skipped in the same way.
            getMenuItemDetailsInShoppingCart();
        }
    }

    /**
     * Starts the unavailable-item check for a restaurant; the reply goes to menuUnAvailable, which
     * then starts the price refresh.
     */
    private void checkMenuUnavailable(String restaurantId) {
        try {
            showLoadingProgressDialog(getContext());
            mMenuService.getMenuUnavailable(getContext(), restaurantId, "https://www.dining.example/web-api/restaurant/86edSkus?restaurantId=", menuUnAvailable);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Marks an item grey when its own SKU, or the SKU of any of its options, is in the stored
     * getSkus86ed list. It only ever sets the flag and never clears it, does nothing when the
     * preference parses to nothing or to an empty list, and changes ordersModel in memory without
     * saving the cache.
     */
    private void validateUnavailableItem() {
        MenuItemUnAvailability menuItemUnAvailability = (MenuItemUnAvailability) com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.MENU_NOT_AVAILABLE.getStringValue(getContext()), MenuItemUnAvailability.class);
        if (menuItemUnAvailability != null && menuItemUnAvailability.getSkus86ed().size() > 0) {
            for (int i = 0; i < ordersModel.getOrders().getItems().size(); i++) {
                if (menuItemUnAvailability.getSkus86ed().contains(ordersModel.getOrders().getItems().get(i).getCatalogRefId())) {
                    ordersModel.getOrders().getItems().get(i).setGreyOut(true);
                } else {
                    if (ordersModel.getOrders().getItems().get(i).getOptions() != null) {
                        for (int j = 0; j < ordersModel.getOrders().getItems().get(i).getOptions().size(); j++) {
                            if (menuItemUnAvailability.getSkus86ed().contains(ordersModel.getOrders().getItems().get(i).getOptions().get(j).getCatalogRefId())) {
                                ordersModel.getOrders().getItems().get(i).setGreyOut(true);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Handles the three clickable rows and ignores any tap that comes within 2000 ms of the last
     * accepted one: with taps at 0 s, 1.5 s and 2.1 s, the second is dropped and the third is
     * handled.
     */
    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.pick_up_time:
                onSaveDate(false);
                break;
            case R.id.checkOutButton:
                // Checkout first scans the cached items for any food item and any alcohol item,
                // then applies the restaurant's rules: alcohol is refused when the restaurant does
                // not allow it for to-go, and when the restaurant requires food with alcohol, a
                // cart of alcohol only is refused.
                OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());

                boolean isFoodItemNItem = false;
                boolean isAlcohol = false;
                for (int i = 0; i < orderDetailCache.getOrders().getItems().size(); i++) {
                    if (orderDetailCache.getOrders().getItems().get(i).isFoodItem()) {
                        isFoodItemNItem = true;
                    }

                    if (orderDetailCache.getOrders().getItems().get(i).isAlcohol()) {
                        isAlcohol = true;
                    }
                }

                // The grey-out flags are refreshed from the stored unavailable list before
                // deciding whether to warn.
                validateUnavailableItem();
                if (!restaurantDetail.isAlcoholAllowedForToGo() && isAlcohol) {
                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.alcohol_not_allowed));
                    return;
                } else if (restaurantDetail.isAlcoholAllowedForToGo()
                        && restaurantDetail.isAlcoholRequiredFoodItem()
                        && !isFoodItemNItem
                        && isAlcohol) {
                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.alcohol_require_food_item));
                    return;
                }

                // The unavailable-items dialog stops checkout only on the first such tap; the
                // adapter is rebuilt so that the greyed rows are drawn as such.
                if (ordersModel.isOrderHasGreyoutItem() && !isShowAlertNotAvailable) {
                    greyoutItemModal();
                    isShowAlertNotAvailable = true;
                    adapterListener();
                    return;
                }
                checkOutButtonTapEvent();
                break;
            case R.id.add_items:
                if (getActivity() != null) getActivity().onBackPressed();
                getTabFragmentManager().addFragmentInCurrentTab((MenuCategoryFragment) Fragment.instantiate(getActivity(), MenuCategoryFragment.class.getName()));
                break;
            case R.id.pick_up_location:
                onPickupLocationClick(false);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the next checkout step in order. A pickup time that has passed is moved forward for
     * a regular cart or explained by the lead-time alert for a catering cart; greyed items bring
     * up their dialog; checkout goes on only when neither applies. Moving the time forward does
     * not itself go on with checkout.
     */
    private void checkOutButtonTapEvent() {
        if (!isAvailableToOrders() && !ordersModel.isCartHasCateringItem()) {
            rollPickupTime();
        } else if (!isAvailableToOrders() && ordersModel.isCartHasCateringItem()) {
            cateringItemModal();
        } else if (ordersModel.isOrderHasGreyoutItem()) {
            greyoutItemModal();
        } else {
            onCheckoutButton(true);
        }
    }

    /**
     * Returns false when there is no order model. Otherwise it asks CommonUtils whether the
     * request's pickup date and time still leave room for the base lead time at the current
     * restaurant, where the lead time comes from calendar and the order's prep and cook time.
     */
    private boolean isAvailableToOrders() {
        if (ordersModel == null) {
            return false;
        }
        int leadTime = CommonUtils.getBaseLeadTime(getContext(), calendar, ordersModel.getPrepAndCookTime());
        return CommonUtils.isAvailableToOrders(leadTime, createOrders.getPickupDate(), createOrders.getPickupTime(), restaurantDetail);
    }

    /**
     * Opens the restaurant finder to pick a new location, filled in with the current restaurant's
     * name and a ZIP code worked out from its coordinates; the result comes back under
     * CART_CLICK_EDIT_LOCATION. When called from the confirm dialog, it sets the fromPopUp screen
     * value and PREFERENCE_SHOPPING_CART so that onTabResumed resumes checkout on return.
     * restaurantDetail must be loaded.
     */
    public void onPickupLocationClick(boolean isFromPopUp) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(FROM_SHOPPING_CART, true);
        bundle.putLong(PREP_AND_COOK_TIME, ordersModel.getPrepAndCookTime());

        String zipCodeForBloc = CommonUtils.getZipCodeFromLatLng(getActivity(), restaurantDetail.getLatitude(), restaurantDetail.getLongitude());
        bundle.putString(ZIPCODE, zipCodeForBloc);
        bundle.putString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME", restaurantDetail.getName());
        if (isFromPopUp) {
            bundle.putString(SCREEN, FROM_POP_UP);
            PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), true);
        }

        RestaurantFinderFragment fragment = new RestaurantFinderFragment();
        fragment.setArguments(bundle);
        fragment.setTargetFragment(this, CART_CLICK_EDIT_LOCATION);
        // Navigation is skipped once the fragment has lost its activity or its tab manager.
        if (getActivity() != null && isAdded() && getTabFragmentManager() != null) {
            getTabFragmentManager().addFragmentInCurrentTab(fragment);
        }
    }

    private boolean validatePickupTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_PATTERN);
        SimpleDateFormat formatterDate = new SimpleDateFormat(DATE_PATTERN);
        Date dateValidatePickup;
        Date currentDate;
        String createDate = null;
        Calendar cal = Calendar.getInstance();
        String date = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String time = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        if (PreferenceManager.TIME_PICK.getStringValue(getActivity()).contains(PM)) {
            time = PreferenceManager.TIME_PICK.getStringValue(getActivity()).replace(PM, P_M);
        } else if (PreferenceManager.TIME_PICK.getStringValue(getActivity()).contains(AM)) {
            time = PreferenceManager.TIME_PICK.getStringValue(getActivity()).replace(AM, A_M);
        }
        if (PreferenceManager.DATE_PICK.getStringValue(getActivity()).contains(TODAY)) {
            createDate = formatterDate.format(cal.getTime());
        } else if (PreferenceManager.DATE_PICK.getStringValue(getActivity()).contains(TOMORROW)) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            createDate = formatterDate.format(cal.getTime());
        } else {
            try {
                Date tempDate = formatter.parse(date + " " + time);
                createDate = formatter.format(tempDate);
            } catch (ParseException e) {
                Log.e(TAG, "Error: ", e);
            }
        }
        try {
            dateValidatePickup = formatter.parse(createDate + " " + time);
        } catch (ParseException e) {
            dateValidatePickup = null;
            Log.e(TAG, "Error: ", e);
        }
        String dateNow = formatter.format(cal.getTime());
        try {
            currentDate = formatter.parse(dateNow);
        } catch (ParseException e) {
            currentDate = null;
            Log.e(TAG, "Error: ", e);
        }

        return dateValidatePickup != null && dateValidatePickup.compareTo(currentDate) < 0;
    }

    /**
     * Shows the alert telling the guest that a catering order needs more lead time,
     * then rolls the pickup time forward and creates the order again
     */
    private void cateringItemModal() {
        // The lead time in minutes is split for display: 135 gives 2 hours and 15 minutes, 60
        // gives only the hours part and 45 only the minutes part; the result goes into the
        // need-more-time message.
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        int leadTime = CommonUtils.getBaseLeadTime(getContext(), calendar, ordersModel.getPrepAndCookTime());
        int hour = leadTime / 60;
        int min = leadTime % 60;
        String timeText = "";
        if (hour > 0) {
            timeText = hour + " " + getString(R.string.hours) + " ";
        }
        if (min > 0) {
            timeText += min + " " + getString(R.string.minutes);
        }
        dialog.createDialog(getResources().getString(R.string.need_more_time_modal_msg, String.valueOf(timeText)), "", getResources().getString(R.string.ok), null);
        TalrinoAnalyticUtils.setModalAnalytic(getResources().getString(R.string.need_more_time_modal_msg, String.valueOf(timeText)), "");
        // OK works out the pickup time again from the current time and the prep and cook time,
        // stores it in the preferences and in the request, and sends the order again.
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                calendar = OrderUtils.getCalenderFromDateTime(getActivity(), null);
                RestaurantDetail restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()), RestaurantDetail.class);
                CommonUtils.updatePickupTime(getActivity(), calendar, ordersModel.getPrepAndCookTime());
                String date = CommonUtils.convertPickupDate(calendar, restaurantDetail);
                String time = CommonUtils.convertPickupTime(calendar, restaurantDetail);
                PreferenceManager.DATE_PICK.setStringValue(getActivity(), date);
                PreferenceManager.TIME_PICK.setStringValue(getActivity(), time);
                createOrders.setPickupTime(time);
                createOrders.setPickupDate(date);
                createOrderRequest(createOrders);
            }
        });
        // Returning true for the back key consumes it, so OK is the only way to close the alert.
        dialog.setOnBackButtonClickListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.show();
    }

    /**
     * When corresponding menu is currently not available then alert message will be displayed to user with options.
     * Purchase Menu and Cancel
     */
    private void greyoutItemModal() {
        // The dialog and its listeners are built only once; later calls just show it again when it
        // is not already showing.
        if (greyOutItemDialog == null) {
            greyOutItemDialog = new TalrinoDialog(getActivity());
            greyOutItemDialog.createDialog(getResources().getString(R.string.items_not_available_modal_msg), "", getResources().getString(R.string.continuetext), getResources().getString(R.string.cancel_text));
            TalrinoAnalyticUtils.setErrorAnalytic(getResources().getString(R.string.items_not_available_modal_msg), "");
            greyOutItemDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    greyOutItemDialog.dismiss();
                    // Continue removes every item greyed out by availability or by time from the
                    // visible list, together with every request menu that has the same id
                    // (compared ignoring case), and saves the request after each removal. The
                    // subtotal is then the sum of the remaining stored prices, the caches and
                    // screen are refreshed, and checkout goes on if any menus remain; otherwise
                    // the empty-cart alert appears.
                    Iterator<MenuItemModel> iterator = menuItemModelArrayList.iterator();
                    while (iterator.hasNext()) {
                        MenuItemModel menuItemModel = iterator.next();
                        if (menuItemModel.isGreyOut() || menuItemModel.isGreyOutByTime()) {
                            // Because menus are removed by id, duplicated lines of a greyed item
                            // are removed as well.
                            List<OrderMenuItem> orderMenuItems = createOrders.getMenus();
                            Iterator<OrderMenuItem> iteratorORderItem = orderMenuItems.iterator();
                            while (iteratorORderItem.hasNext()) {
                                OrderMenuItem orderMenuItem = iteratorORderItem.next();
                                if (menuItemModel.getId().equalsIgnoreCase(orderMenuItem.getId())) {
                                    iteratorORderItem.remove();
                                }
                            }
                            createOrders.setMenus(orderMenuItems);
                            CacheUtils.setOrderCache(getActivity(), createOrders);
                            iterator.remove();
                        }

                    }
                    float price = 0;
                    PricingSummary pricingSummary = new PricingSummary();
                    // menuItemModelArrayList is normally this same items list of ordersModel, so
                    // the removals above are already reflected in this sum.
                    for (int i = 0; i < ordersModel.getOrders().getItems().size(); i++) {
                        price += Float.parseFloat(ordersModel.getOrders().getItems().get(i).getPrice());
                    }
                    pricingSummary.setSubTotalWithoutItemDiscount(price);
                    pricingSummary.setPrice(price);
                    ordersModel.getOrders().setPricingSummary(pricingSummary);
                    CacheUtils.setOrderDetailCache(getActivity(), ordersModel);
                    adapterListener();
                    populateScreen();
                    if (createOrders.getMenus().size() > 0) {
                        onCheckoutButton(true);
                    } else {
                        showEmptyCartModal();
                    }
                }
            });
            greyOutItemDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    greyOutItemDialog.dismiss();
                }
            });
        }
        if (greyOutItemDialog != null && !greyOutItemDialog.isShowing()) {
            greyOutItemDialog.show();
        }
    }

    /**
     * Moves the pickup time forward: it builds calendar from the current time, lets CommonUtils
     * update it using the prep and cook time, converts it into the restaurant's date and time
     * strings, and saves these in the preferences and in the order request. Both caches are then
     * stored through processCreateOrdersResponseSuccess, with no server call.
     */
    private void rollPickupTime() {
        calendar = OrderUtils.getCalenderFromDateTime(getActivity(), null);
        String restaurantCurrentStr = PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity());
        RestaurantDetail restaurantDefault = CommonUtils.convertJsonToRestaurantDetail(getActivity(), restaurantCurrentStr);
        CommonUtils.updatePickupTime(getActivity(), calendar, ordersModel.getPrepAndCookTime());

        String date = CommonUtils.convertPickupDate(calendar, restaurantDefault);
        String time = CommonUtils.convertPickupTime(calendar, restaurantDefault);

        PreferenceManager.DATE_PICK.setStringValue(getActivity(), date);
        PreferenceManager.TIME_PICK.setStringValue(getActivity(), time);
        createOrders.setPickupTime(time);
        createOrders.setPickupDate(date);
        OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
        orderDetailCache.getOrders().setRestaurantId(restaurantDefault.getId());
        processCreateOrdersResponseSuccess(createOrders, orderDetailCache);
    }

    /**
     * Built on first use by controlConfirmLocationDialog and kept, so later calls show it again
     * instead of building a new one.
     */
    ConfirmLocationDialog confirmLocationDialog;

    /**
     * Continue to navigation to display user information by calling the create orders service.
     */
    private void onClickConfirmLocationDialog() {
        // Records the start of the purchase, then either shows the unavailable-items dialog or
        // sends the cached request with isNavigateToPickUpInfo set, so that the success path opens
        // the pickup info screen. Any exception is logged and otherwise ignored.
        try {
            if (!isAdded()) return;

            HashMap<String, Object> dataTracking = new HashMap<>();
            dataTracking.put("talrino.lh.traffic.linkName", "Confirm");
            dataTracking.put("talrino.lh.traffic.pagename", getString(R.string.shopping_cart_screen_title));
            TalrinoAnalyticUtils.setTrackingStartPurchaseAnalytic("TimeUntilPurchase", dataTracking);

            if (ordersModel.isOrderHasGreyoutItem()) {
                greyoutItemModal();
            } else {
                isNavigateToPickUpInfo = true;
                createOrderRequest(CacheUtils.getOrderCache(getActivity()));
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
    }

    /**
     * Decides what follows a checkout tap. When cart recommendations are enabled and some were
     * loaded, the recommendation screen opens the first time the static
     * IsFirstShoppingRecommendationCart flag is still set, which then clears it, and the confirm
     * dialog opens on later taps. Otherwise an upsell suggestion is tried when UpsellManager
     * allows one and a restaurant is loaded, and failing both, the confirm-location dialog opens.
     */
    private void onCheckoutButton(boolean isFromPopUp) {
        if(RecommendationsSiteConfig.isEnableShoppingCartSmartRecommendationsThreshold(getContext())&&!shoppingCartRecommendations.isEmpty()){
            if(SmartRecommendationConstants.IsFirstShoppingRecommendationCart){
                SmartRecommendationConstants.IsFirstShoppingRecommendationCart=false;
                showShoppingCartRecommendationPopup();
            }else {
                controlConfirmLocationDialog(isFromPopUp);
            }
        }else if (UpsellManager.isShouldSuggestMenu(getActivity()) && restaurantDetail != null) {
            isSuggestionMenuAvailable(isFromPopUp);
        } else {
            controlConfirmLocationDialog(isFromPopUp);
        }
    }

    /**
     * Asks UpsellManager for a suggestion based on the cart; if a menu comes back, the upsell
     * dialog is shown, and any other outcome goes on to the confirm-location dialog.
     */
    private void isSuggestionMenuAvailable(boolean isFromPopUp) {
        showLoadingProgressDialog(getActivity());
        UpsellManager.isSuggestionMenuAvailable(getActivity(), menuItemModelArrayList, restaurantDetail.getId(), new UpsellManager.UpsellListener() {
            @Override
            public void onGetMenu(Boolean isSuccess, MenuDetails menuDetails) {
                dismissProgressDialog();
                if (isSuccess && menuDetails != null) {
                    showUpsellMenuDialog(menuDetails, isFromPopUp);
                } else {
                    controlConfirmLocationDialog(isFromPopUp);
                }
            }
        });
    }

    /**
     * Shows the upsell dialog. No thanks records the choice and moves on to the confirm dialog.
     * Accepting a complex item opens its details screen marked as an upsell, while a simple item
     * is added straight to both caches with quantity 1 and the confirm dialog then opens.
     */
    private void showUpsellMenuDialog(final MenuDetails menuDetails, final boolean isFromPopUp) {
        String noThanksButtonCTA = getString(R.string.link_acc_no_thanks_txt);
        UpsellMenuDialog upsellMenuDialog = new UpsellMenuDialog();
        upsellMenuDialog.setMenu(menuDetails);
        upsellMenuDialog.setListener(getActivity(), new UpsellMenuDialog.OnUpsellClickListener() {
            @Override
            public void onCancel() {
                UpsellManager.trackUpSellMBox2(noThanksButtonCTA);
                UpsellManager.trackActionCancelSmartUpsell("order togo|cart");
                controlConfirmLocationDialog(isFromPopUp);
            }

            @Override
            public void onConfirm() {
                UpsellManager.trackActionAcceptSmartUpsell("order togo|cart");
                if (menuDetails.isComplex()) {
                    Bundle bundle = getBundleMenuDetails(menuDetails, restaurantDetail.getId());
                    bundle.putBoolean("UPSELL_MENU", true);
                    gotoMenuDetailsFragment(bundle);
                } else {
                    isShowUpsellModal = true;
                    OrderMenuItem item = new OrderMenuItem();
                    ArrayList<String> options = new ArrayList<>();
                    double price = 0;
                    // The price comes from the SKU equal to the menu's catalogRefId, and
                    // configurablePropertyId ends up as that SKU; when no SKU matches, the price
                    // stays 0 and the id is the last SKU seen. With SKUs s1 and s2 and
                    // catalogRefId s2, the price is that of s2 and the id is s2.
                    String catalogRefId = menuDetails.getCatalogRefId();
                    String configurablePropertyId = "";
                    if (menuDetails.getPrice() != null && !menuDetails.getPrice().isEmpty()) {
                        for (Price priceItem : menuDetails.getPrice()) {
                            String skuId = priceItem.getSkuId();
                            if (skuId.equals(catalogRefId)) {
                                price = priceItem.getPrice();
                                configurablePropertyId = skuId;
                                break;
                            }
                            configurablePropertyId = skuId;
                        }
                    }
                    tempOrders = CacheUtils.getOrderCache(getActivity());

                    item.setId(menuDetails.getId());
                    item.setCatalogRefId(catalogRefId);
                    item.setPrice(price);
                    item.setName(menuDetails.getName());
                    item.setQuantity(1);
                    item.setAddOrderName("");
                    item.setCustomizeName("");
                    item.setOptions(options);
                    // The request's menus come from a fresh cache read and get the new item at the
                    // end, so the cart list and the request list grow together.
                    List<OrderMenuItem> array = tempOrders.getMenus();
                    array.add(tempOrders.getMenus().size(), item);
                    createOrders.setMenus(array);

                    MenuItemModel menuItemModel = new MenuItemModel();
                    menuItemModel.setId(menuDetails.getId());
                    menuItemModel.setName(menuDetails.getName());
                    menuItemModel.setCatalogRefId(menuDetails.getCatalogRefId());
                    menuItemModel.setQuantity(1);
                    menuItemModel.setMobileAppLargeImage(menuDetails.getMobileAppLargeImage());
                    menuItemModel.setPortionSize(3);
                    menuItemModel.setPreparationTime(menuDetails.getPreparationTime(configurablePropertyId));
                    menuItemModel.setMaxCookTime(menuDetails.getMaxCookTime(configurablePropertyId));
                    menuItemModel.setCateringItem(menuDetails.isCateringItem());
                    menuItemModel.setGreyOut(menuDetails.isGreyOut());
                    menuItemModel.setComplex(menuDetails.isComplex());
                    menuItemModel.setOptions(new ArrayList<>());
                    menuItemModel.setCustomizeName("");
                    menuItemModel.setPrice(item.getPrice() + "");
                    menuItemModel.setListPrice((float) item.getPrice());
                    menuItemModel.setDisplayName(menuDetails.getName());
                    // The subtotal is the sum of every stored price string, now including the new
                    // item's.
                    OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
                    orderDetailCache.getOrders().getItems().add(menuItemModel);
                    float price1 = 0;
                    PricingSummary pricingSummary = new PricingSummary();
                    for (int i = 0; i < orderDetailCache.getOrders().getItems().size(); i++) {
                        price1 += Float.parseFloat(orderDetailCache.getOrders().getItems().get(i).getPrice());
                    }
                    pricingSummary.setSubTotalWithoutItemDiscount(price1);
                    pricingSummary.setPrice(price1);
                    orderDetailCache.getOrders().setPricingSummary(pricingSummary);

                    CacheUtils.setOrderDetailCache(getActivity(), orderDetailCache);
                    CacheUtils.updateOrder(getActivity(), createOrders);
                    // The redraw uses the caches just saved.
                    ShoppingCartFragment.this.populateScreen();
                    mAdapter.notifyDataSetChanged();
                    if (isShowUpsellModal) {
                        isShowUpsellModal = false;
                        controlConfirmLocationDialog(true);
                    }
                }
            }
        });
        if (getFragmentManager() != null) {
            upsellMenuDialog.show(getFragmentManager(), TAG);
            UpsellManager.trackStateSmarterUpsell(menuDetails.getName());
        }

    }

    /**
     * Shows the confirm-location dialog, never twice at once. It is built only once, marked as
     * catering when any cart item is a catering item, and made not cancelable. It opens when
     * called from a popup path while no item is greyed out, and otherwise only when
     * PREFERENCE_SHOPPING_CART marks a return from one of the dialog's own picker screens.
     */
    private void controlConfirmLocationDialog(boolean isFromPopUp) {

        // Without a fragment manager the dialog cannot be shown.
        if (getFragmentManager() == null) {
            return;
        }

        if (confirmLocationDialog == null) {
            confirmLocationDialog = new ConfirmLocationDialog();
            confirmLocationDialog.setValue(getActivity(), confirmLocationDialogListener);
            confirmLocationDialog.setCancelable(false);
            confirmLocationDialog.setCancelableOutside(false);
            // Only true is ever passed, so a single catering item is enough to mark the dialog;
            // this is checked only when the dialog is first built.
            for (int i = 0; i < menuItemModelArrayList.size(); i++) {
                if (menuItemModelArrayList.get(i).isCateringItem()) {
                    confirmLocationDialog.setMenuCatering(menuItemModelArrayList.get(i).isCateringItem());
                }

            }
        }

        // A dialog that is already added is left as it is and not shown a second time.
        if (confirmLocationDialog != null && confirmLocationDialog.isAdded()) {
            return;
        }

        if (getFragmentManager() != null && isFromPopUp && !confirmLocationDialog.isAdded() && !ordersModel.isOrderHasGreyoutItem()) {
            try {
                confirmLocationDialog.show(getFragmentManager(), TAG);
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
            }
        } else if (getFragmentManager() != null && confirmLocationDialog != null && !confirmLocationDialog.isAdded()) {
            if (PreferenceManager.PREFERENCE_SHOPPING_CART.getBooleanValue(getContext())) {
                confirmLocationDialog.show(getFragmentManager(), TAG);
            }
        }
    }

    /**
     * Routes the dialog's three actions: location and time open their pickers marked as coming
     * from the popup, and confirm goes on to the create-order call.
     */
    ConfirmLocationDialog.OnDialogClickListener confirmLocationDialogListener = new ConfirmLocationDialog.OnDialogClickListener() {
        @Override
        public void onClickLocation() {
            onPickupLocationClick(true);
        }

        @Override
        public void onClickTime() {
            onSaveDate(true);
        }

        @Override
        public void onClickConfirm() {
            onClickConfirmLocationDialog();
        }
    };

    /**
     * Method used to navigate to Date & Time screen..
     */
    private void onSaveDate(boolean isFromPopUp) {
        // Opens the pickup date and time picker with the current text and CALLCREATEORDER set to
        // false; the result comes back under GET_PICKUP_TIME. When called from the popup,
        // PREFERENCE_SHOPPING_CART is set so that checkout resumes when the cart tab comes back.
        PickupDateTimeFragment fragment = new PickupDateTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TIME", timeInfo.getText().toString());
        bundle.putBoolean("CALLCREATEORDER", false);
        if (isFromPopUp) {
            bundle.putString("screen", "fromPopUp");
            PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), true);
        }
        fragment.setArguments(bundle);
        fragment.setTargetFragment(this, GET_PICKUP_TIME);
        if (getTabFragmentManager() != null) {
            getTabFragmentManager().addFragmentInCurrentTab(fragment);
        }

    }

    // region Listeners
    // region Clear Shopping cart
    private void showModalOnClear() {
        // Confirmation before clearing; continuing records the removal of every item, removes the
        // temporary gift card and empties the cart.
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(getActivity().getResources().getString(R.string.clear_cart_confirmation), "", getActivity().getResources().getString(R.string.clear_continue), getActivity().getResources().getString(R.string.cancel_text));
        TalrinoAnalyticUtils.setModalAnalytic(getActivity().getResources().getString(R.string.clear_cart_confirmation), "");
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteItemAnalytics(false, null);
                OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());
                cleaCache();

            }
        });
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tracking delete item
     *
     * @param isDeleteItem true when a single item is removed, false when the whole cart is cleared
     * @param menuItemId   id of the removed item
     */
    private void deleteItemAnalytics(boolean isDeleteItem, String menuItemId) {
        // For a single removal, products is ";id"; for a full clear it lists every cart id, such
        // as ";A, ;B", which is why the list is read here before it is emptied.
        Map<String, Object> dataTracking = new HashMap<>();
        String products = "";
        if (isDeleteItem) {
            dataTracking.put("talrino.lh.traffic.linkName", "one item remove");
            products = ";" + menuItemId;
        } else {
            dataTracking.put("talrino.lh.traffic.linkName", "all cart item removed");
            if (menuItemModelArrayList != null) {
                for (int i = 0; i < menuItemModelArrayList.size(); i++) {
                    if (i == 0) {
                        products = ";" + menuItemModelArrayList.get(i).getId();
                    } else {
                        products += ", ;" + menuItemModelArrayList.get(i).getId();
                    }

                }
            }
        }

        dataTracking.put("talrino.lh.traffic.pagename", "order togo|cart");
        dataTracking.put("talrino.lh.traffic.linkClick", "1");
        dataTracking.put("&&products", products);
        dataTracking.put("talrino.lh.cart.cartremove", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam("order togo|cart", dataTracking);
    }

    //endregion

    /**
     * this method will display the alert if cart is empty
     */
    private void showEmptyCartModal() {
        // Shows the new-order alert for an empty cart unless isDialogShown says it is already up.
        // Its button pops this screen when the current tab is not ORDER, opens the order tab's
        // menu categories, and resets the flag so that a later empty cart can alert again.
        if (getActivity() == null) {
            return;
        }
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.new_togo_order), getString(R.string.cart_dialog_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (getTabFragmentManager() != null) {
                    if(getCurrentSelectedTabFragmentTag()!=null){
                        if(!getCurrentSelectedTabFragmentTag().equalsIgnoreCase("ORDER")) {
                            getTabFragmentManager().popFragmentInCurrentTab();
                        }}
                    selectOrderTabMenuCategory();
                }
                isDialogShown = false;
            }
        }, false);
        if (!isDialogShown) {
            dialog.show();
            isDialogShown = true;
        }
    }
    // endregion Listeners

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GET_PICKUP_TIME:
                populateScreen();
                break;
            case CART_CLICK_EDIT_ITEM:
                populateScreen();
                break;
            case CART_CLICK_EDIT_LOCATION:
                setRestaurantDetail();
                populateScreen();
                checkCapacityManagement(); // the method will handle for both : HOP time & CAPMAN time
                break;
            case GET_CART_RECOMMENDATIONS_THRESHOLD:
                showAddedChartContent();
                break;
        }
    }

    /*
     Shows the pickup date and time from the result intent.
    */
    private void setTimeDetail(Intent data) {
        String date = data.getStringExtra(DATE);
        String time = data.getStringExtra(PICK_UP_TIME);
        String orderTimeText = date + " " + time;
        timeInfo.setText(orderTimeText);
    }

    /**
     * Reloads the selected restaurant from the preferences and refreshes its name and travel time.
     */
    private void setRestaurantDetail() {
        restaurantDetail = (RestaurantDetail) com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()), RestaurantDetail.class);

        if (restaurantDetail != null) {
            getDistanceMatrix(restaurantDetail.getLatitude() + "," + restaurantDetail.getLongitude());
            locationInfo.setText(!CommonUtils.isEmptyTextOrNull(restaurantDetail.getName()) ? restaurantDetail.getName() : "");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Method used to get the travel time from the current location to the restaurant
     *
     * @param destinationLatLng destination as "latitude,longitude".
     */
    public void getDistanceMatrix(String destinationLatLng) {
        // Without a current location nothing is requested, and the travel time text keeps its
        // previous value.
        Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (currentLocation != null) {
            try {
                final LocationService locationService = LocationService.getInstance();
                String latLng = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
                String apiKey = CommonUtils.getGoogleApiKey(getActivity());
                // The travel time text comes from the duration in the first element of the first
                // row of the reply; a missing duration hides the view, and an empty or malformed
                // reply is caught and logged.
                locationService.getDistanceMatrix(getContext(), latLng, destinationLatLng, apiKey, new RetrofitCallBack<DistanceMatrix>() {
                    @Override
                    public void onResponse(Call<DistanceMatrix> call, Response<DistanceMatrix> response) {
                        if (response.isSuccessful()) {
                            try {
                                if (response.body().getRows().get(0).getElements().get(0).getDuration() != null) {
                                    locationDistanceInfo.setText(response.body().getRows().get(0).getElements().get(0).getDuration().getText());
                                    locationDistanceInfo.setVisibility(View.VISIBLE);
                                } else {
                                    locationDistanceInfo.setText("");
                                    locationDistanceInfo.setVisibility(View.GONE);

                                }
                            } catch (Exception ex) {
                                LOG.e(TAG, "Error: ", ex);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                });
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * Sends the order request to the create-orders service, tagged as coming from the cart. Before
     * sending, it removes item instructions when the restaurant does not allow them, and it turns
     * curbside pickup off and blanks the car type and colour when curbside is not offered or not
     * available now. These changes are made on the object that was passed in.
     */
    private void createOrderRequest(CreateOrders createOrders) {
        try {
            showLoadingProgressDialog(getContext());
            OrderService orderService = OrderService.getInstance();
            // Handled for item level instruction null
            if (!restaurantDetail.isEnableItemLevelInstructions()) {
                for (int i = 0; i < createOrders.getMenus().size(); i++) {
                    createOrders.getMenus().get(i).setItemInstructions(null);
                }
            }
            // Clear car details when curbside pickup is not available
            if (!restaurantDetail.isCarPickup() || !CommonUtils.isCurbSidePickupTimeAvailable(getActivity(), restaurantDetail, null, null)) {
                createOrders.setCarSideEnabled("NO");
                createOrders.setCarType("");
                createOrders.setCarColor("");
            }
            orderService.createOrders(getActivity(), createOrders, "cart", getCallBack(createOrders));
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Handles the create-orders reply. A successful body is read as JSON, and if that fails a
     * decrypted form of the body is tried; a body with an error key, or an error body, goes to
     * showErrorCreate, and otherwise the parsed OrdersModel is stored through
     * processCreateOrdersResponseSuccess. isNavigateToPickUpInfo is reset only after that, so the
     * success path still sees it set.
     */
    private RetrofitCallBack<String> getCallBack(final CreateOrders createOrders) {

        return new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    dismissProgressDialog();
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(response.body());
                        dismissProgressDialog();
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        try {
                            jsonObj = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                        } catch (Exception e1) {
                            LOG.e(TAG, "Error: ", e1);
                        }
                    } catch (Exception e2) {
                        LOG.e(TAG, "Error: ", e2);
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                    // Neither form of the body could be parsed, so there is nothing to store.
                    if (jsonObj == null) {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }

                    try {
                        if (jsonObj.has(ERROR)) {
                            dismissProgressDialog();
                            showErrorCreate(jsonObj.toString());
                        } else {
                            OrdersModel orders = (OrdersModel) com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObj.toString(), OrdersModel.class);
                            processCreateOrdersResponseSuccess(createOrders, orders);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                    }

                } else {
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            showErrorCreate(jObjError.toString());
                        } else {
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                    dismissProgressDialog();

                }
                isNavigateToPickUpInfo = false;
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure also ends any pending move to the pickup info screen.
                isNavigateToPickUpInfo = false;
                CommonUtils.showServiceOffDialog(getContext());
                dismissProgressDialog();

            }
        };
    }

    /***
     * This method  will perform the operation after createOrder service is called..
     *
     * @param createOrders order request to cache
     * @param orders       order details to cache
     */
    public void processCreateOrdersResponseSuccess(CreateOrders createOrders, OrdersModel orders) {
        // Stores a create-orders result and refreshes the screen. Food and alcohol flags are
        // copied by index from the cached items onto the new ones, so they survive the replacement
        // of the cached details. If no pickup time is stored, one is saved in the restaurant's
        // time zone; then the screen is redrawn, the confirm dialog opens after a simple upsell,
        // and finally either the unavailable-items dialog or, after Confirm, the pickup info
        // screen is shown.
        if (isDelete) {
            isDelete = false;
        } else if (isAdd) {
            isAdd = false;
        }

        CommonUtils.checkLunchMenuAvailability(orders, restaurantDetail, getContext(), TAG);

        OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
        // The loop runs to the cached list's size and indexes both lists, so orders must hold at
        // least as many items, in the same order.
        for (int i = 0; i < orderDetailCache.getOrders().getItems().size(); i++) {
            orders.getOrders().getItems().get(i).setFoodItem(orderDetailCache.getOrders().getItems().get(i).isFoodItem());
            orders.getOrders().getItems().get(i).setAlcohol(orderDetailCache.getOrders().getItems().get(i).isAlcohol());
        }
        CacheUtils.setOrderDetailCache(getActivity(), orders);

        CacheUtils.updateOrder(getActivity(), createOrders);

        if (CommonUtils.isEmptyTextOrNull(PreferenceManager.TIME_PICK.getStringValue(getContext()))) {
            calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            CommonUtils.savePickupTime(getActivity(), calendar, restaurantDetail);
        }
        populateScreen();
        mAdapter.notifyDataSetChanged();
        if (isShowUpsellModal) {
            isShowUpsellModal = false;
            controlConfirmLocationDialog(true);
        }
        // populateScreen has just reloaded ordersModel, so this checks the details that were just
        // stored.
        if (ordersModel.isOrderHasGreyoutItem()) {
            greyoutItemModal();
        } else if (isNavigateToPickUpInfo) {

            Bundle bundle = new Bundle();
            bundle.putBoolean(FROM_SHOPPING_CART, true);
            bundle.putLong(PREP_AND_COOK_TIME, ordersModel.getPrepAndCookTime());
            getTabFragmentManager().addFragmentInCurrentTab((PickupInfoFragment) Fragment.instantiate(getActivity(), PickupInfoFragment.class.getName(), bundle));
        }

    }

    /**
     * Handled Error Popup when the order reaches the quantity or amount threshold
     */
    private void showPopUpMaximumQuantity() {
        // Threshold alert whose message carries the phone number taken from the error; Call asks
        // for the call permission and then calls that number, and Return closes the alert.
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        String message = getResources().getString(R.string.message_order_qty_amt_threshold, phoneNumberOrderServices);
        dialog.createDialog(getResources().getString(R.string.title_order_qty_amt_threshold), message, getResources().getString(R.string.call_popup_button), getResources().getString(R.string.return_popup_button)
        );
        TalrinoAnalyticUtils.setErrorAnalytic(getResources().getString(R.string.title_order_qty_amt_threshold), message);
        dialog.setSpannableMessage(null, R.color.popup_btn_light_blue);
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCallingPermission(false);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Method to check permission for contact calls
     */
    public void checkCallingPermission(boolean checkCallingNow) {
        // Without the CALL_PHONE permission, the permission is requested under code 144 and
        // onRequestPermissionsResult places the call once it is granted; with the permission,
        // makeCall dials the restaurant or callIntent calls the order-services number.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 144);
        } else {
            if (checkCallingNow) {
                makeCall();
            } else
                callIntent(phoneNumberOrderServices);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], @NonNull int[] grantResults) {
        // Only a grant for request 144 places the call; a refusal does nothing.
        if (requestCode == 144 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callIntent(phoneNumberOrderServices);
        }
    }

    /**
     * Method used to dial to contact number
     */
    private void makeCall() {
        Uri numberAtlServices = Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + restaurantDetail.getPhoneNumber());
        startActivity(new Intent(Intent.ACTION_DIAL, numberAtlServices));
    }

    /**
     * Tracking add item in cart
     *
     * @param position position of the added item
     */
    private void addItemAnalytics(int position) {
        // products holds only the item at the given index, such as ";B" for index 1 of A, B, C;
        // the order type is catering pickup when any cart item is a catering item.
        Map<String, Object> dataTracking = new HashMap<>();
        dataTracking.put("talrino.lh.traffic.linkName", "add to cart");
        dataTracking.put("talrino.lh.traffic.pagename", "order togo|cart");
        dataTracking.put("talrino.lh.traffic.linkClick", "1");

        String products = "";
        boolean isCateringorder = false;
        if (menuItemModelArrayList != null) {
            for (int i = 0; i < menuItemModelArrayList.size(); i++) {
                if (i == position) {
                    products = ";" + menuItemModelArrayList.get(i).getId();
                }
                if (menuItemModelArrayList.get(i).isCateringItem()) isCateringorder = true;
            }
        }
        dataTracking.put("&&products", products);
        dataTracking.put("talrino.lh.cart.cartadd", "1");
        dataTracking.put("talrino.lh.orderToGo.addToCartLocation", "order togo|cart");
        dataTracking.put("talrino.lh.togoFlow.orderType", isCateringorder ? "catering pickup" : "order togo");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order togo|cart", dataTracking);
    }

    /**
     * This method handle the error JSON on Create Orders service
     */
    private void showErrorCreate(String errorJSON) {
        // Maps a create-orders error to a message. handleUnavailableItems processes the JSON
        // first; then threshold codes show the call popup, item-not-available and menu-period
        // codes show a general apology, the OrderService-601 and otherExceptions codes show their
        // own message and redraw, and any other code shows the generic service-off dialog. JSON
        // that does not fit ErrorModel shows the service-off alert.
        try {

            ErrorModel errorModel = (ErrorModel) com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(errorJSON, ErrorModel.class);
            if (errorModel != null && errorModel.getError() != null) {
                handleUnavailableItems(TAG, errorJSON);
                // quantity or amount threshold reached
                if (errorModel.getError().getCode().equalsIgnoreCase("cart_qtyThreshold") || errorModel.getError().getCode().equalsIgnoreCase("cart_AmtThreshold")) {
                    // get phone number from message
                    String message = errorModel.getError().getMessage();
                    // The phone number is taken as the 14 characters that start at the first "("
                    // of the message.
                    int phoneNumberStartIndex = message.indexOf("(");
                    int phoneNumberEndIndex = phoneNumberStartIndex + 14;
                    phoneNumberOrderServices = message.substring(phoneNumberStartIndex, phoneNumberEndIndex);
                    showPopUpMaximumQuantity();
                } else if ("itemNotAvailable".equalsIgnoreCase(errorModel.getError().getCode())
                        || "itemMenuPeriodSwitch".equalsIgnoreCase(errorModel.getError().getCode())) {
                    showAlert(getResources().getString(R.string.our_apologies), "", null);
                } else if ("OrderService-601".equalsIgnoreCase(errorModel.getError().getCode())
                        || "otherExceptions".equalsIgnoreCase(errorModel.getError().getCode())) {
                    showAlert(errorModel.getError().getMessage(), "", null);
                    populateScreen();
                    mAdapter.notifyDataSetChanged();
                } else {
                    showServiceOffDialog(errorJSON);
                }
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } catch (JsonSyntaxException e) {
            CommonUtils.showServiceOffDialog(getActivity());
            LOG.e(TAG, "Error: ", e);
        }
    }


    /**
     * For Capacity Management -- check session idle time
     */
    private void checkIdleTime() {

        // Builds calendar in the restaurant's time zone from the stored pickup date and time. If
        // that time can no longer be ordered, an extended time replaces it and is saved; when that
        // save lands on another date, capacity is checked again, because the capacity request is
        // made for one date.
        try {
            String currentDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
            Date date = DateUtils.convertOrderToGoPickupDate(currentDate, PreferenceManager.TIME_PICK.getStringValue(getActivity()), restaurantDetail);
            this.calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            if (date != null) {
                calendar.setTimeInMillis(date.getTime());
            }
            boolean isAvailableTime = isAvailableTimeToOrder(restaurantDetail, prepAndCookTime);
            if (!isAvailableTime && this.calendar != null) {
                this.calendar = CommonUtils.getTimeExtended(getContext(), restaurantDetail, prepAndCookTime);
                CommonUtils.savePickupTime(getActivity(), calendar, restaurantDetail);
                if (!currentDate.equalsIgnoreCase(PreferenceManager.DATE_PICK.getStringValue(getActivity()))) {
                    checkCapacityManagement(); // the method will handle for both : HOP time & CAPMAN time
                }
            }
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: " + e);
        }

    }

    /**
     * this method does the following:
     * - check if Capacity Management is enabled or not
     * - if enabled, checks if a pickup time has already been selected, if it is already selected, it checks for its availability using HOP & Capman
     * - if pickup time availability is false, it changes the pickup time based on both HOP and Capman pickup time
     */
    private void checkCapacityManagement() {
        // Capacity is checked only when it is enabled for this restaurant and a pickup date is
        // stored; otherwise the resume work goes on directly. populateAvailableTime,
        // displayPickupTimeInfo and checkIdleTime can call this again.
        String pickupDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());

        if (CommonUtils.isCapmanEnable(getActivity(), restaurantDetail)
                && !CommonUtils.isEmptyTextOrNull(pickupDate)) {
            checkUnavailableTimeSlot();
        } else {
            continueTabResume();
        }

    }

    private void checkUnavailableTimeSlot() {
        // Fetches the capacity slots for the stored pickup date, the restaurant and the order
        // type; a failure or an exception goes straight to continueTabResume, so the resume work
        // still happens.
        showLoadingProgressDialog(getActivity());
        String pickupDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String restaurantId = restaurantDetail.getId();
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity());

        try {
            OrderService.getInstance().getCapacitySlot(getActivity(),
                    restaurantId, pickupDate, orderType, "DP",
                    new RetrofitCallBack() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            onResponseGetCapacitySlot(response);
                            dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            continueTabResume();
                            dismissProgressDialog();
                        }
                    });
        } catch (BaseException e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, e.toString());
            continueTabResume();
            dismissProgressDialog();
        }
    }

    private void onResponseGetCapacitySlot(Response response) {
        // The unavailable slots are parsed from the string form of the body and kept for the later
        // checks.
        if (response.isSuccessful() && response.body() != null) {
            capmanUnavailableSlots = PickupTimeUtil.getUnavailableSlotsFromResponse(response.body().toString());
            populateAvailableTime();
        } else {
            continueTabResume();
        }
    }

    /**
     * The available pickup times are the HOP times for the stored date minus the unavailable
     * capacity slots. If none remain, or the date is among the merged closed days,
     * PickupTimeUtil.updateToNextDate changes the stored date and the capacity check runs again,
     * until a date with times is found.
     */
    private void populateAvailableTime() {
        if (getActivity() != null && isAdded()) {
            String pickupDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
            List<String> pickupTimeList = PickupTimeUtil.getPickupTimeList(getActivity());
            List<String> hopTime = PickupTimeUtil.getPickupTimeAvailable(pickupTimeList, pickupDate, restaurantDetail, null);

            List<String> finalPickupTimes = PickupTimeUtil.removePickupTimeUnAvailable(hopTime,
                    capmanUnavailableSlots);

            List<String> filteredDate = RestaurantHourUtil.getInstance(getActivity()).getMergedClosedDays(getActivity());

            if (finalPickupTimes == null || finalPickupTimes.isEmpty() || filteredDate.contains(pickupDate)) {
                PickupTimeUtil.updateToNextDate(getActivity());
                checkCapacityManagement();
            } else {
                continueTabResume();
            }
        }

    }
    /**
     * Finishes the resume work in a fixed order: the prep and cook time (0 without cached
     * details), then checkIdleTime to settle calendar, then the location and time display, and
     * last the restaurant-change check, which needs calendar.
     */
    private void continueTabResume() {
        OrdersModel tempOrderDetail = CacheUtils.getOrderDetailCache(getActivity());
        prepAndCookTime = tempOrderDetail != null ? tempOrderDetail.getPrepAndCookTime() : 0;
        checkIdleTime();
        mappingDataLocationInfo();
        checkIsRestaurantChanged();
    }
    private void mappingDataLocationInfo() {

        // Null coordinates are set to 0 first, so the destination string reads "0.0,0.0" instead
        // of "null,null".
        if (restaurantDetail != null) {
            normalizeDoubleValue(restaurantDetail);
            locationInfo.setText(restaurantDetail.getName());
            locationInfo.setContentDescription(restaurantDetail.getName() + ", " + getString(R.string.talk_change_location));
            getDistanceMatrix(restaurantDetail.getLatitude() + "," + restaurantDetail.getLongitude());
            displayPickupTimeInfo();
        }
    }

    private void displayPickupTimeInfo() {
        if (getActivity() != null && isAdded()) {
            // The capacity check runs first, so the time it may move is the one that gets
            // displayed.
            validateCapmanPickupTime();

            String pickupDateString = PreferenceManager.DATE_PICK.getStringValue(getActivity());
            String pickupTimeString = PreferenceManager.TIME_PICK.getStringValue(getActivity());
            mRestaurantId = restaurantDetail.getId();

            // When both date and time are stored, calendar is built from them; otherwise an
            // extended time is worked out and the capacity check runs again.
            if (!TextUtils.isEmpty(pickupDateString) && !TextUtils.isEmpty(pickupTimeString)) {
                calendar = CommonUtils.convertPickupTimeToCalendar(pickupDateString, pickupTimeString);
                String orderTime = CommonUtils.getPickupTimeToDisplay(getActivity());
                timeInfo.setText(orderTime);
            } else {
                calendar = CommonUtils.getTimeExtended(getContext(), restaurantDetail, prepAndCookTime);
                checkCapacityManagement();
            }

            // The spoken description drops the dashes from the display text and adds a hint for
            // screen readers.
            timeInfo.setContentDescription(CommonUtils.getPickupTimeToDisplay(getActivity()).replace("-", "") + ". Double tap here to set ToGo order pickup date and time");

        }

    }

    /**
     * Method to validate current pickup time is enabled and available
     */
    private void validateCapmanPickupTime() {
        // When the stored time falls in an unavailable capacity slot, PickupTimeUtil moves it to
        // an available one.
        String pickupTimeString = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        boolean isCapmanTimeAvailable = PickupTimeUtil.isPickupTimeAvailable(getActivity(), capmanUnavailableSlots, pickupTimeString);
        if (!isCapmanTimeAvailable) {
            // guest selected time is unavailable, rolling up time available for order
            PickupTimeUtil.updatePickupTimeCapMan(getActivity(), capmanUnavailableSlots, restaurantDetail, prepAndCookTime);
        }
    }

    /**
     * Sets a null latitude, longitude or distance to 0 on the given object.
     */
    private void normalizeDoubleValue(RestaurantDetail restaurantDetail) {
        if (restaurantDetail.getLatitude() == null) {
            restaurantDetail.setLatitude(0D);
        }
        if (restaurantDetail.getLongitude() == null) {
            restaurantDetail.setLongitude(0D);
        }
        if (restaurantDetail.getDistance() == null) {
            restaurantDetail.setDistance(0D);
        }
    }

    /**
     * Flattens the selected complex options into a list of MenuOption, depth first, with each
     * selection ahead of its nested ones. Entries without a selectedId are not added, but their
     * children are still visited. The parent SKU is the part of selectedId before ":" ("S1:X"
     * gives "S1"), or the menu's catalogRefId when there is no ":"; each price is turned into a
     * float through its string form.
     */
    private List<MenuOption> getComplexOptionListOff(MenuDetails menuDetails, List<OptionsMenuList> selectedOption) {
        List<MenuOption> optionMenuList = new ArrayList<>();
        if (selectedOption != null && !selectedOption.isEmpty()) {
            for (OptionsMenuList option : selectedOption) {
                if (option.getSelectedId() != null) {
                    MenuOption menuOption = new MenuOption();
                    menuOption.setName(option.getOptionName());
                    menuOption.setDescription(option.getDescription());
                    menuOption.setCatalogRefId(option.getOptionId());
                    menuOption.setConfigurablePropertyId(option.getOptionId());
                    String catalogRefId = menuDetails.getCatalogRefId();
                    if (option.getSelectedId().contains(":")) {
                        catalogRefId = option.getSelectedId().split(":")[0];
                    }
                    menuOption.setParentSkuHierarchy(catalogRefId);
                    menuOption.setOptionType(null);
                    menuOption.setDisplayName(option.getOptionName());
                    menuOption.setPrice(Float.parseFloat(option.getPrice() + ""));
                    optionMenuList.add(menuOption);
                }

                optionMenuList.addAll(getNestedComplexDataOff(menuDetails, option, option.getOptions()));
            }
        }
        return optionMenuList;
    }

    /**
     * Second level: the same mapping, except that the configurable property id is the parent
     * option's id and the option type is kept only when it is "no" in any case, else null; the
     * more-options of every entry are visited, selected or not.
     */
    private List<MenuOption> getNestedComplexDataOff(MenuDetails menuDetails, OptionsMenuList optionMenuList, List<MoreOptionsMenu> options) {
        List<MenuOption> optionMenuList1 = new ArrayList<>();
        for (MoreOptionsMenu option1 : options) {
            if (option1.getSelectedId() != null) {
                MenuOption menuOption = new MenuOption();
                menuOption.setName(option1.getName());
                menuOption.setDescription(option1.getDescription());
                menuOption.setCatalogRefId(option1.getOptionId());
                menuOption.setConfigurablePropertyId(optionMenuList.getOptionId());
                String catalogRefId = menuDetails.getCatalogRefId();
                if (option1.getSelectedId().contains(":")) {
                    catalogRefId = option1.getSelectedId().split(":")[0];
                }
                menuOption.setParentSkuHierarchy(catalogRefId);
                menuOption.setOptionType("no".equalsIgnoreCase(option1.getOptionType())?option1.getOptionType():null);
                menuOption.setDisplayName(option1.getName());
                menuOption.setPrice(Float.parseFloat(option1.getPrice() + ""));
                optionMenuList1.add(menuOption);
            }
                optionMenuList1.addAll(getNestedSubComplexDataOff(menuDetails, option1, option1.getMoreOptions()));

        }
        return optionMenuList1;
    }
    /**
     * Third and deeper levels: every option at this level is mapped if selected and its entries
     * are visited either way; each selected entry is mapped as above and recurses into its
     * more-options, so the depth follows the data. An unselected entry is skipped together with
     * everything under it.
     */
    private List<MenuOption> getNestedSubComplexDataOff(MenuDetails menuDetails, MoreOptionsMenu optionMenuList, List<OptionsMenuList> options) {
        List<MenuOption> optionMenuList1 = new ArrayList<>();
        for (OptionsMenuList option1 : options) {
            if (option1.getSelectedId() != null) {
                MenuOption menuOption = new MenuOption();
                menuOption.setName(option1.getOptionName());
                menuOption.setDescription(option1.getDescription());
                menuOption.setCatalogRefId(option1.getOptionId());
                menuOption.setConfigurablePropertyId(optionMenuList.getOptionId());
                String catalogRefId = menuDetails.getCatalogRefId();
                if (option1.getSelectedId().contains(":")) {
                    catalogRefId = option1.getSelectedId().split(":")[0];
                }
                menuOption.setParentSkuHierarchy(catalogRefId);
                menuOption.setOptionType(null);
                menuOption.setDisplayName(option1.getOptionName());
                menuOption.setPrice(Float.parseFloat(option1.getPrice() + ""));
                optionMenuList1.add(menuOption);
            }
            for (MoreOptionsMenu o:option1.getOptions()) {
                if (o.getSelectedId() != null) {
                    MenuOption menuOption = new MenuOption();
                    menuOption.setName(o.getName());
                    menuOption.setDescription(o.getDescription());
                    menuOption.setCatalogRefId(o.getOptionId());
                    menuOption.setConfigurablePropertyId(option1.getOptionId());
                    String catalogRefId = menuDetails.getCatalogRefId();
                    if (o.getSelectedId().contains(":")) {
                        catalogRefId = o.getSelectedId().split(":")[0];
                    }
                    menuOption.setParentSkuHierarchy(catalogRefId);
                    menuOption.setOptionType("no".equalsIgnoreCase(o.getOptionType())?o.getOptionType():null);
                    menuOption.setDisplayName(o.getName());
                    menuOption.setPrice(Float.parseFloat(o.getPrice() + ""));
                    optionMenuList1.add(menuOption);
                    if (o.getMoreOptions()!=null && !o.getMoreOptions().isEmpty()) {
                        optionMenuList1.addAll(getNestedSubComplexDataOff(menuDetails, o, o.getMoreOptions()));
                    }
                }
            }
        }
        return optionMenuList1;
    }
    private void configShoppingCartRecommendations() {
        // Fetches recommendations only when the site config turns on the cart threshold feature.
        if (RecommendationsSiteConfig.isEnableShoppingCartSmartRecommendationsThreshold(getContext())) {
            getShoppingCartRecommendations();
        }
    }
    private void getShoppingCartRecommendations() {
        try {
            // The request asks for the configured number of recommendations for the current
            // restaurant, as "catering" when the cart holds a catering item and "togo" otherwise,
            // leaving out the ids already in the cart.
            showLoadingProgressDialog(getContext());
            String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());
            RecommendationMenuPayload request = new RecommendationMenuPayload();
            request.setRestaurantId(restaurantId);
            request.setNumberOfRecommendations(RecommendationsSiteConfig.getShoppingCartSmartRecommendationsThreshold(getContext()));
            request.setOrderType(hasCateringItem() ? "catering" : "togo");
            request.setExcludedIds(getExcludeIds());
            SmartRecommendationService.getInstance().getRecommendationShoppingCartItem(getContext(),request, shoppingCartRecommendationCallBack);
        } catch (BaseException e) {
            Log.e("ERROR", "an exception was thrown", e);
        }
    }
    private void showShoppingCartRecommendationPopup() {
        // Opens the recommendation screen with the fetched details in the order the service ranked
        // them; its result comes back under GET_CART_RECOMMENDATIONS_THRESHOLD.
        final ShoppingCartRecommendationFragment fragment = ShoppingCartRecommendationFragment.initiate(reorder(shoppingCartRecommendationEntities, shoppingCartRecommendations));
        fragment.setTargetFragment(this, GET_CART_RECOMMENDATIONS_THRESHOLD);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }
    private void onRecommendationShoppingCartItem(final List<RecommendationMenu.Entity> recommendations) {
        // Keeps the recommended entities and requests the menu details of each one; the details
        // arrive one by one and are added in arrival order, which reorder later puts back in
        // ranking order. A null or empty input only clears the entities.
        shoppingCartRecommendationEntities.clear();
        if (recommendations!=null&&!recommendations.isEmpty()) {
            shoppingCartRecommendationEntities.addAll(recommendations);
            for (RecommendationMenu.Entity entity:recommendations) {
                getMenuDetailsForCartRecommendation(entity.getId());
            }
        }

    }
    /**
     * Details of the recommended items, filled by menuDetailsForCartRecommendationCallback;
     * onCheckoutButton shows the recommendation step only when this list is not empty.
     */
    private final List<MenuDetails> shoppingCartRecommendations = new ArrayList<>();
    private final List<RecommendationMenu.Entity> shoppingCartRecommendationEntities = new ArrayList<>();
    /**
     * Walks from the body to successResponse to content; results that contain entities are passed
     * on, and every other outcome passes null, which clears the entity list.
     */
    private final RetrofitCallBack<RecommendationMenu> shoppingCartRecommendationCallBack = new RetrofitCallBack<RecommendationMenu>() {
        @Override
        public void onResponse(Call<RecommendationMenu> call, Response<RecommendationMenu> response) {
            dismissProgressDialog();
            if (response.isSuccessful()) {
                RecommendationMenu result = response.body();
                if (result != null) {
                    RecommendationMenu.Response successResponse = result.getSuccessResponse();
                    if (successResponse != null) {
                        RecommendationMenu.Content content = successResponse.getContent();
                        if (content != null && content.getRecEntitiesResults().size() > 0) {
                            onRecommendationShoppingCartItem(content.getRecEntitiesResults());
                        } else {
                            onRecommendationShoppingCartItem(null);
                        }
                        return;
                    }
                }
            }
            onRecommendationShoppingCartItem(null);
        }

        @Override
        public void onFailure(Call<RecommendationMenu> call, Throwable t) {
            dismissProgressDialog();
            onRecommendationShoppingCartItem(null);
            CommonUtils.showServiceOffDialog(getContext());
        }
    };
    /**
     * Returns the details in the order of the entities, matched by id; entities without details
     * are left out, and a detail that matches two entities appears twice. Entities B, A with
     * details A, B give B, A.
     */
    private static List<MenuDetails> reorder(final List<RecommendationMenu.Entity> list, final List<MenuDetails> listMenuDetailsUnordered) {
        final List<MenuDetails> listMenuDetailsOrdered = new ArrayList<>();
        for (RecommendationMenu.Entity max:list) {
            for (MenuDetails menuDetailsUnordered:listMenuDetailsUnordered) {
                if (menuDetailsUnordered.getId().equals(max.getId())) {
                    listMenuDetailsOrdered.add(menuDetailsUnordered);
                }
            }
        }
        return listMenuDetailsOrdered;
    }
    /**
     * Ids of the cached items joined by commas, such as "A,B", leaving out null items; the result
     * is an empty string when the cache, its orders or its items are missing.
     */
    private String getExcludeIds() {
        final OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
        if (ordersModel != null) {
            final CreateOrderModel orders = ordersModel.getOrders();
            if(orders != null) {
                final Collection<MenuItemModel> listMenuItemModel = orders.getItems();
                if(listMenuItemModel != null) {
                    return listMenuItemModel.stream().
                            filter(menuItemModel -> menuItemModel != null).
                            map(MenuItemModel::getId).
                            collect(Collectors.joining(","));
                }
            }
        }
        return "";
    }
    /**
     * True when any cached item is a catering item; false when the cache, its orders or its items
     * are missing.
     */
    private boolean hasCateringItem() {
        final OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
        if (ordersModel != null) {
            final CreateOrderModel orders = ordersModel.getOrders();
            if (orders != null) {
                final List<MenuItemModel> listMenuItemModel = orders.getItems();
                if (listMenuItemModel != null) {
                    for (MenuItemModel menuItemModel:listMenuItemModel) {
                        if (menuItemModel.isCateringItem()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    private void getMenuDetailsForCartRecommendation(final String menuId) {
        try {
            showLoadingProgressDialog(getContext());
            // The restaurant id comes from CURRENT_RESTAURANT_ID, then from the order's
            // restaurant, then from the loaded restaurant; with none of these, no request is sent.
            String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
            if (TextUtils.isEmpty(restaurantId)) {
                if (ordersModel != null && ordersModel.getOrders() != null && !TextUtils.isEmpty(ordersModel.getOrders().getRestaurantId())) {
                    restaurantId = ordersModel.getOrders().getRestaurantId();
                } else if (restaurantDetail != null) {
                    restaurantId = restaurantDetail.getId();
                } else {
                    restaurantId = null;
                }
            }
            if (!TextUtils.isEmpty(restaurantId)) {
                mMenuService.getMenuItemDetailById(getContext(), restaurantId, menuId, menuDetailsForCartRecommendationCallback);
            }
        } catch (BaseException exception) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }
    /**
     * Each successful reply adds its details to shoppingCartRecommendations; an empty or
     * unsuccessful reply shows the service-off alert with the HTTP message.
     */
    private final RetrofitCallBack<MenuDetails> menuDetailsForCartRecommendationCallback = new RetrofitCallBack<MenuDetails>() {
        @Override
        public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {
            dismissProgressDialog();
            if (response.isSuccessful()) {
                MenuDetails result = response.body();
                if (result != null) {
                    shoppingCartRecommendations.add(result);
                    return;
                }
            }
            CommonUtils.showServiceOffDialog(getActivity(), response.message());
        }

        @Override
        public void onFailure(Call<MenuDetails> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };


    /**
     * Adds "talrino.recommendations.incart" = "1" only when at least one cart item was a
     * recommended product. Once a match is found, the short-circuit skips the remaining lookups.
     */
    private void analyticAppendRecommendedProductIdInCart(final List<MenuItemModel> menuItemModelList,Map<String, Object> mapTrackingState) {
        boolean hasRecommendedProductInCart = false;
        if (menuItemModelList != null) {
            hasRecommendedProductInCart = false;
            for (MenuItemModel menuItemModel : menuItemModelList) {
                if (hasRecommendedProductInCart || SmartRecommendationAnalytics.isRecommendedProductIdInCart(getContext(), menuItemModel.getId())) {
                    hasRecommendedProductInCart = true;
                }
            }
        }
        if (hasRecommendedProductInCart) {
            mapTrackingState.put("talrino.recommendations.incart", "1");
        }
    }
}
