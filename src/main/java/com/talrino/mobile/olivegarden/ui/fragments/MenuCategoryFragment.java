/*
 * Runs the ToGo ordering landing screen, which has three switchable tabs: a menu category list
 * cached in Realm, a quick-reorder list built from past orders, and a two-column recommendation
 * grid. Each tab resume reloads site settings and the current restaurant and may first check
 * capacity slots for the stored pickup date. It then fills the location, travel-time and pickup
 * labels, consumes any pending deep link and opens the tab named by the FROM_REORDER preference.
 * Typing three or more characters searches the cached menu items and shows suggestions over a
 * mask. Reorder actions build the cart locally and store it through the cache helpers, while
 * pickup date, time and restaurant id are shared through preferences.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetailsEmail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Orders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PricingSummary;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenuPayload;
import com.talrino.mobile.olivegarden.smart_recommendation.network.services.SmartRecommendationService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters.RecommendationAdapter;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnRecommendationIntroTooltipListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.view.RecommendationIntroTooltip;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.RecommendationsSiteConfig;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationConstants;
import com.talrino.mobile.olivegarden.ui.adapters.MenuSearchSuggestionAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.MenuSubCategoryAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.ReorderRecyclerViewAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.ui.view.CustomTabLayout;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;

import io.realm.Case;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment implements the click, item-click, text, scroll and recommendation listener
 * interfaces itself. One instance is therefore registered on many widgets in setListeners and
 * initializeSmartRecommendation, and onClick tells them apart by view id.
 */
public class MenuCategoryFragment extends OGBaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextWatcher, AbsListView.OnScrollListener, OnRecommendationIntroTooltipListener, OnRecommendationListener {

    /**
     * Request code handed to the pickup date/time picker through setTargetFragment.
     * onActivityResult matches it to store the date and time that were picked.
     */
    public static final int DATE_TIME_PICKER_REQ_CODE = 300;
    private static final String ERROR = "error";
    /**
     * Top margin in dp that is restored above the category list when the search bar reappears.
     * onScrollStateChanged multiplies it by screen density, so 44 at density 2.0 gives 88 px.
     */
    private static final int MARGIN_TOP_SEARCH = 44;
    /**
     * Bundle keys read by the restaurant finder. goToFindFragment sets the change-restaurant flag
     * and passes the zip code found for the current restaurant.
     */
    public static final String ZIPCODE_FROM_SELECT_RESTAURANT_BROWSE_MENU =
            "ZIPCODE_BROWSE_CHANGE_RESTAURANT_";
    public static final String KEY_FROM_CHANGE_RESTAURANT_BROWSE_MENU =
            "FROM_BROWSE_CHANGE_RESTAURANT_MENU";
    public static final String KEY_FROM_SELECT_RESTAURANT_BROWSE_MENU =
            "FROM_BROWSE_MENUSELECT_RESTAURANT_";
    public static final String KEY_FROM_SELECT_RESTAURANT_BROWSE_MENU_DEEPLINK =
            "FROM_BROWSE_MENUSELECT_RESTAURANT_DEEPLINK";
    /**
     * Bundle flag telling the item details screen that it was opened from a past-order line. It is
     * sent along with that line's price, quantity, options and instructions.
     */
    public static final String FROM_QUICK_REORDER = "FROM_QUICK_REORDER";
    public static final String DINNER_CATEGORY = "Dinner";
    private static final String TAG = "MenuCategoryFragment";

    /**
     * Which content tab is showing. The recommendation tab also records MENU, and SEARCH is never
     * assigned in this class.
     */
    enum MenuFragmentTabState {
        MENU,
        MENU_REORDER,
        SEARCH
    }

    /**
     * List position of the favorites placeholder, which resetData always inserts first.
     * onItemClick therefore sends position 0 to the favorites screen instead of indexing a
     * category.
     */
    public static final int FAVORITE = 0;

    public static final int MINIMUM_SEARCH_LENGTH = 2;
    /**
     * Menu cache lifetime in milliseconds: 14,400,000 ms is four hours. Production uses it as is,
     * and other environments fall back to it when their configured value is zero.
     */
    public static final int MENU_CACHE_DURATION = 14400000;
    public static final String ORDER_TYPE_MENU = "menu";
    public static final String ORDER_TYPE_TO_GO = "toGo";
    /**
     * Extra names read from the picker's result Intent in onActivityResult.
     */
    private static String KEY_PICK_UP_TIME = "pickUp_time";
    private static String KEY_FORMAT_PICK_UP_DATE = "format_pickUp_date";
    private ListView menuListView;
    private RelativeLayout menuListRelativeLayout;
    private RecyclerView reorderMenuRecyclerView;
    private LinearLayout menuTabContentLayout;
    private LinearLayout reorderTabContentLayout;
    private TextView locationInfo;
    private TextView distanceInfo;
    private TextView timeInfo;
    private AutoCompleteTextView searchField;
    private FrameLayout searchMask;
    private LinearLayout gradientMask;
    private LinearLayout bottomSearchMask;
    private FrameLayout bgSearchSuggestion;
    private ListView searchSuggestion;
    private LinearLayout searchContent;
    private LinearLayout reorderButton;
    private LinearLayout menuButton;
    private TextView menuText;
    private TextView reorderText;
    private ImageView locationInfoIcon;
    private ImageView pickupInfoIcon;
    private LinearLayout locationInfoLayout;
    private LinearLayout pickupInfoLayout;
    private MenuSearchSuggestionAdapter searchSuggestionAdapter;
    private LinearLayout footerTabMask;
    private CustomTabLayout tabLayout;
    MenuFragmentTabState tabState;
    /**
     * Set from the application's deep-link flag in setArguments or checkOnDeeplink. While it is
     * true and the menu tab is active, a freshly loaded menu jumps straight to the linked
     * category. goToSubCategoryMenuFromDeepLink clears it only when a category matches.
     */
    private boolean isFromDeepLink;
    private MenuSubCategoryAdapter mMenuAdapter;
    public static final String ORDERS = "orders";
    /**
     * Category id requested for the full menu when the site config gives no all-category id.
     */
    private static final String SUB_CATEGORY_ID = "cat1000034";
    /**
     * Lunch category id used by removeLunchCategory when the site config leaves that id empty.
     */
    private static final String LUNCH_MENU_ID = "cat3060004";
    public static final String MY_FAVORITES_TEXT = "My Favorites";
    public static final String MY_FAVORITES_TEXT_ESP = "Mis Favoritos";
    View rootView = null;
    /**
     * Realm field names used by getMenusFromDB. keywordsString and longDescriptionText are
     * flattened fields that modifiedMenuKeywords fills before the menu is saved.
     */
    static final String ID_KEY = "id";
    static final String NAME_KEY = "name";
    static final String KEYWORDS_KEY = "keywordsString";
    static final String LONG_DESC_KEY = "longDescriptionText";
    public static final String KEY_FAVORITE_MENU = "FAVORITE_MENU";
    private static final String MENU_OPTION = "MenuOption";
    private static String MENU_ID = "id";
    private String QUANTITY = "qty";
    /**
     * Language the menu was last fetched in. isLanguageChanged overwrites it from preferences,
     * getMenuData stores the current language before a network fetch, and the value is passed to
     * the menu service.
     */
    private String language = "";
    private LinearLayout guestUserLayout;
    private MenuService menuService;
    private String mRestaurantId;
    /**
     * Deep-link category path in the form parent:child. goToSubCategoryMenuFromDeepLink splits it
     * on the colon, and loadSubCategoryMenu keeps the part after the first colon.
     */
    private String mCategoryIdDeepLink = "";
    List<Order> orderList;
    private OrderService orderService;
    /**
     * True while the reorder tab is showing. It blocks the deep-link jump after a menu load and is
     * copied into the cart order as the reorder-flow flag.
     */
    private boolean isReorderTabActive = false;
    /**
     * Order details keyed by order id. getOrderDetails fills it from details embedded in each
     * history entry, and the reorder adapter receives it.
     */
    HashMap<String, OrderDetails> orderDetailsList;
    /**
     * Cart order loaded from the order cache. createOrder reloads it before adding items, and
     * processReorderResponse writes it back.
     */
    private CreateOrders createOrders;
    private Calendar mCalendar = Calendar.getInstance();
    private int lastVisibleItem = 0;
    /**
     * Zip code looked up from the restaurant coordinates and passed to the restaurant finder as a
     * prefill.
     */
    private String zipCode = "";
    /**
     * First visible row at the previous scroll-state change. It is compared with the new row to
     * tell the scroll direction.
     */
    private int mLastFirstVisibleItem = 0;
    private ReorderRecyclerViewAdapter mAdapter;
    /**
     * Items of the latest reorder action. onAddItemMenu clears it and keeps one item;
     * onAddAllItemMenu replaces it with a copied list.
     */
    private List<OrderItemModel> reorderItems = new ArrayList<>();
    /**
     * Countdown pair for getOrderDetails: startSize keeps the order count while size drops toward
     * zero as orders with embedded details are stored.
     */
    private int startSize;
    private int size;
    /**
     * Preparation and cook time fed to the pickup-time helpers. It is read from the cached order
     * on resume and replaced by the item's own time in onAddItemMenu.
     */
    private long prepAndCookTime;
    private boolean isSingleItemAdded;
    private RestaurantDetail restaurantDetail;
    /**
     * Rows shown in the category list: the favorites placeholder at index 0, then the fetched
     * subcategories. onItemClick indexes this list by the tapped position.
     */
    private List<SubCategory> mMenuSubCategoryList;
    /**
     * Slots the capacity service reported as unavailable. They are set in
     * onResponseGetCapacitySlot and used to filter or move the stored pickup time.
     */
    private List<AvailableSlotsItem> capmanUnavailableSlots;
    private boolean isCardMandateShowed;

    /**
     * Set by onAddAllItemMenu so that processReorderResponse uses the all-added text and its
     * one-line vibration rule. processReorderResponse resets it after use.
     */
    private boolean isAddAllToCartClicked;

    /**
     * Site settings parsed from preferences. They supply the all-category id for the menu request.
     */
    SiteConfigModel mSiteConfig;
    private static String FOOD_ITEM = "FoodItem";
    /**
     * Daily clock time after which the cached menu is dropped. setInitialNextInvalidationTimestamp
     * parses it with the pattern h:mm a.
     */
    public static final String MENU_INVALIDATION_SCHEDULE = "00:00 AM";
    private LinearLayout recommendation_tab_layout, recommendationTabContent, recommendationNoRecord;
    private LinearLayout recommendationButton;
    private RecyclerView recommendationMenuRecyclerView;
    private TextView recommendationText, recommendationHint, recommendationNoRecordTextView;
    private LinearLayout menu_tab_button_layout;
    private RecommendationAdapter recommendationAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Site settings are parsed before any menu call needs the category id. onTabResumed parses
        // them again to pick up changes.
        super.onCreate(savedInstanceState);
        mSiteConfig = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        resetData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept in a field because onViewCreated and initializeSmartRecommendation look
        // up their views through it.
        rootView = inflater.inflate(R.layout.fragment_menu_list_category, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuService = MenuService.getInstance();
        menuListView = rootView.findViewById(R.id.menu_list);
        menuListRelativeLayout = rootView.findViewById(R.id.menuListRelativeLayout);
        reorderMenuRecyclerView = rootView.findViewById(R.id.reorder_menu_list);
        menuButton = rootView.findViewById(R.id.menu_button);
        menuText = rootView.findViewById(R.id.menu_text);
        menuTabContentLayout = rootView.findViewById(R.id.menu_tab_content);
        reorderButton = rootView.findViewById(R.id.reorder_button);
        reorderText = rootView.findViewById(R.id.reorder_text);
        reorderTabContentLayout = rootView.findViewById(R.id.reorder_tab_content);
        locationInfoLayout = rootView.findViewById(R.id.menu_category_location_layout);
        locationInfoIcon = rootView.findViewById(R.id.menu_category_location_icon);
        pickupInfoLayout = rootView.findViewById(R.id.pickup_info_layout);
        pickupInfoIcon = rootView.findViewById(R.id.pickup_info_icon);
        locationInfo = rootView.findViewById(R.id.location_info);
        distanceInfo = rootView.findViewById(R.id.location_distance_info);
        timeInfo = rootView.findViewById(R.id.time_info);
        searchField = rootView.findViewById(R.id.autoCompleteTextView);
        searchMask = rootView.findViewById(R.id.search_mask);
        gradientMask = rootView.findViewById(R.id.gradient_mask);
        bottomSearchMask = rootView.findViewById(R.id.bottom_search_mask);
        searchSuggestion = rootView.findViewById(R.id.search_suggestion);
        searchContent = rootView.findViewById(R.id.search_content);
        guestUserLayout = rootView.findViewById(R.id.guest_user_layout);
        // Two vertical gradients are built in code: one behind the suggestion list and one along
        // the bottom mask. The touch listeners on these masks close the suggestions.
        gradientMask.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{Color.parseColor("#CC171717"), Color.parseColor("#FFFFFF")}));
        bottomSearchMask.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{Color.parseColor("#000000"), Color.parseColor("#CC171717")}));
        bgSearchSuggestion = rootView.findViewById(R.id.search_suggestion_bg);
        // The footer tab mask and the tab bar belong to the hosting activity's layout, not to this
        // fragment's view. They are looked up only while attached, and setTabMask checks them for
        // null.
        if (isAdded()) {
            footerTabMask = getActivity().findViewById(R.id.tab_mask);
            tabLayout = getActivity().findViewById(R.id.tab_layout);
        }
        orderService = OrderService.getInstance();
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        reorderMenuRecyclerView.setLayoutManager(mLayoutManager);
        reorderMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The keyboard search key opens the full results screen only for text longer than two
        // characters. It returns true even for shorter text, so the search action is consumed
        // either way.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(view.getText().toString()) && view.getText().toString().length() > 2) {
                        analyticSearchSuggestion(view.getText().toString());
                        goToSearchSuggestionFragment();
                        resetSearchMenuLayout();
                    }
                    return true;
                }
                return false;
            }
        });

        // When the field gains focus with text already in it, the hint is rewritten to include
        // that text.
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(searchField.getText().toString())) {
                    searchField.setHint(String.format("Menu search field %s",
                            searchField.getText().toString()));
                }
            }
        });

        // Recommendation views must be bound before setListeners,
        // configurationsForRecommendationTab or any tab switch runs, because
        // hideAllTabContentLayout touches them.
        initializeSmartRecommendation();

        // Reads the restaurant id and consumes any pending deep link before the first tab resume
        // uses them.
        setArguments();
        setListeners();
        configurationsForRecommendationTab();
    }

    /**
     * Sends the menu page state, with a yes/no flag for whether capacity management is enabled.
     */
    private void trackStateAnalyticMenu() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("talrino.lh.orderTOGO.startyourorder", "1");
        param.put("talrino.lh.orderToGo.capacitymgmt",
                CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
        TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                "order togo|menu",
                "order togo", param);
    }

    /**
     * Shown when the order history reports an error or holds no orders. Both buttons only dismiss
     * it.
     */
    private void showEmptyOrderModal() {
        final TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
        talrinoDialog.createDialog(getResources().getString(R.string.you_have_no_previous_order),
                "", getResources().getString(R.string.ok_btn),
                "");
        TalrinoAnalyticUtils.setModalAnalytic("", getResources().getString(R.string.you_have_no_previous_order));
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                talrinoDialog.dismiss();
            }
        });
        talrinoDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talrinoDialog.dismiss();
            }
        });
        talrinoDialog.show();

    }

    /**
     * Opens the full search results screen in the current tab, passing the typed text as its
     * argument.
     */
    private void goToSearchSuggestionFragment() {
        Bundle args = new Bundle();
        args.putSerializable("keys.KEY_SEARCH_SUGGESTION", searchField.getText().toString());
        getTabFragmentManager().addFragmentInCurrentTab((SearchResultFragment) Fragment.instantiate(getActivity(), SearchResultFragment.class.getName(), args));

    }


    /**
     * Fills the restaurant header and starts the asynchronous travel-time lookup and the zip
     * lookup. Nothing happens when no current restaurant was parsed.
     */
    private void mappingDataLocationInfo() {
        if (restaurantDetail != null) {
            // Null coordinates and distance become 0.0 first, so the lat,lng string and the zip
            // lookup do not receive null. For example, a missing latitude with longitude -81.7
            // yields "0.0,-81.7".
            normalizeDoubleValue(restaurantDetail);
            locationInfo.setText(restaurantDetail.getName());
            if (getActivity() != null) {
                locationInfo.setContentDescription(restaurantDetail.getName() +
                        ", " + getActivity().getResources().getString(R.string.talk_change_location));
            }
            getDistanceMatrix(restaurantDetail.getLatitude() + "," + restaurantDetail.getLongitude());
            zipCode = CommonUtils.getZipCodeFromLatLng(getActivity(),
                    restaurantDetail.getLatitude(), restaurantDetail.getLongitude());
            displayPickupTimeInfo();
        }
    }

    /**
     * With a stored date and time, the formatted stored value is shown. Otherwise the earliest
     * time from the restaurant hours plus prep time is computed and shown, and the capacity check
     * is run again.
     */
    private void displayPickupTimeInfo() {
        if (getActivity() != null && isAdded()) {
            // Runs first, so a stored time that capacity management marked unavailable is replaced
            // before the label is read.
            validateCapmanPickupTime();
            String dateTimePickup = PreferenceManager.DATE_PICK.getStringValue(getActivity());
            String timePick = PreferenceManager.TIME_PICK.getStringValue(getActivity());
            mRestaurantId = restaurantDetail.getId();
            if (TextUtils.isEmpty(dateTimePickup) || TextUtils.isEmpty(timePick)) {
                mCalendar = CommonUtils.getTimeExtended(getContext(),
                        restaurantDetail, prepAndCookTime);
                getPopulatedDate(getActivity(), mCalendar, restaurantDetail, true);
                getPopulatedTime(getActivity(), mCalendar, true);
                checkCapacityManagement();
            } else {
                String strTimeDisplay = CommonUtils.getPickupTimeToDisplay(getActivity());
                timeInfo.setText(strTimeDisplay);

            }
            // The accessibility text drops hyphens from the displayed value and adds a hint that a
            // double tap changes the pickup.
            timeInfo.setContentDescription(CommonUtils.getPickupTimeToDisplay(getActivity()).replace("-", "")
                    + ". Double tap here to set ToGo order pickup date and time");
        }
    }

    /**
     * Keeps the stored pickup time only when it is outside the unavailable capacity slots.
     * Otherwise the helper chooses a replacement using the restaurant and the prep time.
     */
    private void validateCapmanPickupTime() {
        String strTimePick = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        boolean isPickupTimeAvailable = PickupTimeUtil.isPickupTimeAvailable(getActivity(),
                capmanUnavailableSlots, strTimePick);
        if (!isPickupTimeAvailable) {
            PickupTimeUtil.updatePickupTimeCapMan(getActivity(),
                    capmanUnavailableSlots, restaurantDetail, prepAndCookTime);
        }
    }

    private void normalizeDoubleValue(RestaurantDetail detail) {
        if (detail.getLatitude() == null) {
            detail.setLatitude(0.0);
        }
        if (detail.getLongitude() == null) {
            detail.setLongitude(0.0);
        }
        if (detail.getDistance() == null) {
            detail.setDistance(0.0);
        }
    }

    /**
     * Refreshes the pickup label from stored preferences as "date - time". It does nothing when
     * either value is empty.
     */
    private void updateUIPickupTime() {
        String dateTimePickup = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String timePick = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        mRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        if (!TextUtils.isEmpty(dateTimePickup) && !TextUtils.isEmpty(timePick)) {
            String strTimeDisplay = CommonUtils.getSelectedDateFormat(dateTimePickup, getActivity())
                    + " - " + timePick;
            timeInfo.setText(strTimeDisplay);
        }
    }

    /**
     * Rebuilds the category list with only the favorites placeholder. Its label comes from
     * resources when attached; otherwise it depends on the language, and because
     * getCurrentLanguage returns en_US that fallback is the English text.
     */
    private void resetData() {
        mMenuSubCategoryList = new ArrayList<SubCategory>();
        SubCategory restriction = new SubCategory();
        restriction.setName(getActivity() != null ? getActivity().getResources().getString(R.string.my_favorites) :
                (getCurrentLanguage().equalsIgnoreCase("es_US") ? MY_FAVORITES_TEXT_ESP : MY_FAVORITES_TEXT));
        mMenuSubCategoryList.add(restriction);
    }

    /**
     * Looks up the travel time from the device's current location to latlngEnd, a "lat,lng"
     * string. Without a current location no request is made, and the distance label keeps its
     * previous state.
     */
    public void getDistanceMatrix(String latlngEnd) {
        Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
        try {
            if (location != null) {
                LocationService.getInstance().getDistanceMatrix(getContext(), String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()),
                        latlngEnd, CommonUtils.getGoogleApiKey(getActivity()), new RetrofitCallBack<DistanceMatrix>() {
                            @Override
                            public void onResponse(Call<DistanceMatrix> call, Response<DistanceMatrix> response) {
                                if (response.isSuccessful()) {
                                    response.body();
                                    try {
                                        // Only the first element of the first row is read. An
                                        // empty response throws on the index and is caught below,
                                        // leaving the label unchanged.
                                        if (response.body().getRows().get(0).getElements().get(0).getDuration() != null) {
                                            distanceInfo.setText(response.body().getRows().get(0).getElements().get(0).getDuration().getText());
                                            distanceInfo.setVisibility(View.VISIBLE);
                                        } else {
                                            distanceInfo.setText("");
                                            distanceInfo.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        LOG.e(TAG, "Error: ", e);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                                LOG.e(TAG, "Error: ", t.toString());
                            }
                        });
            }
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }


    }

    /**
     * Chooses between cached and fresh menu data. The cache is dropped when the restaurant or
     * language changed, the cache lifetime ran out, or the daily invalidation time passed. A
     * surviving cache fills the list directly; otherwise the menu service is called.
     */
    private void getMenuData() {

        boolean isRestaurantChanged = isRestaurantChanged();
        boolean isLanguageChanged = isLanguageChanged();
        boolean forceRefreshCache = isRestaurantChanged || isLanguageChanged;

        Long currentTimestamp = Calendar.getInstance().getTimeInMillis();
        // The timestamp is taken once, so the expiry check and the schedule check use the same
        // instant.
        boolean isCacheExpired = isCacheExpired(currentTimestamp);

        // Must run before hasPassedSchedule so that a first launch has a stored invalidation time
        // to compare against.
        setInitialNextInvalidationTimestamp();
        boolean hasPassedSchedule = hasPassedSchedule(currentTimestamp);
        try {
            CategoryDetails details = realm.where(CategoryDetails.class).findFirst();
            boolean isValidMenu = details != null;
            // Drop the cached menu when the restaurant or language changed, the cache expired or the schedule passed
            if (isValidMenu && (forceRefreshCache || isCacheExpired || hasPassedSchedule)) {
                // The query is repeated after clearing, so isValidMenu reflects what is left and
                // an empty store leads to the network branch.
                removeAllFromRealm();
                details = realm.where(CategoryDetails.class).findFirst();
                isValidMenu = details != null;
            }
            // isLanguageChanged is called again and re-reads the stored language, so a language
            // change sends the flow to the network branch even when data remains.
            if (isValidMenu && !isLanguageChanged()) {

                if (details.getSubCategories() != null) {
                    resetData();
                    mMenuSubCategoryList.addAll(details.getSubCategories());
                    // The lunch category is removed when the stored pickup falls outside lunch
                    // hours, before the adapter is built.
                    removeLunchCategory();
                    mMenuAdapter = new MenuSubCategoryAdapter(getContext(), mMenuSubCategoryList);
                    menuListView.setAdapter(mMenuAdapter);
                    if (isFromDeepLink && !isReorderTabActive) {
                        goToSubCategoryMenuFromDeepLink();
                    }
                }
            } else {
                language = getCurrentLanguage();
                PreferenceManager.MENU_LANGUAGE.setStringValue(getContext(), language);
                // The all-category id comes from the site config and falls back to the built-in id
                // when empty.
                String categoryId = CommonUtils.isEmptyTextOrNull(mSiteConfig.getAllCategoryId())
                        ? SUB_CATEGORY_ID : mSiteConfig.getAllCategoryId();
                onMenuSubCategoryServiceCall(mRestaurantId, categoryId);
            }
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: " + e);
        }
    }

    /**
     * True only when both the saved menu restaurant and the current one are non-empty and differ,
     * ignoring case. A first fetch with no saved id counts as unchanged.
     */
    private boolean isRestaurantChanged() {
        String previousRestaurantId = PreferenceManager.SAVED_MENU_RESTAURANT_ID.getStringValue(getContext());
        return !CommonUtils.isEmptyTextOrNull(previousRestaurantId)
                && !CommonUtils.isEmptyTextOrNull(mRestaurantId)
                && !mRestaurantId.equalsIgnoreCase(previousRestaurantId);
    }

    /**
     * Compares the stored menu language with getCurrentLanguage, which returns en_US. As a side
     * effect it overwrites the language field with the stored value.
     */
    private boolean isLanguageChanged() {
        language = PreferenceManager.MENU_LANGUAGE.getStringValue(getContext());
        return !language.equalsIgnoreCase(getCurrentLanguage());
    }

    /**
     * Expired when a timestamp was saved and at least the cache duration has passed. For example,
     * saved at 10:00 and checked at 14:00 with 14,400,000 ms: the difference reaches the limit, so
     * it is expired. A zero timestamp means nothing was saved and never counts as expired.
     */
    private boolean isCacheExpired(Long currentTimestamp) {
        Long previousTimestamp = PreferenceManager.SAVED_MENU_TIMESTAMP.getLongValue(getContext());
        int configuredCacheDurationInMillis = getMenuCacheDuration();
        return previousTimestamp != 0 && currentTimestamp - previousTimestamp >= configuredCacheDurationInMillis;
    }

    /**
     * Production uses the fixed four-hour value. Other environments read a configured value from
     * preferences, and a zero there falls back to four hours.
     */
    private int getMenuCacheDuration() {
        boolean isProductionEnvironment = Constants.getEnvironment().equals(Constants.Environment.PRODUCTION);
        int configuredCacheDurationInMillis = isProductionEnvironment ? MENU_CACHE_DURATION
                : PreferenceManager.MENU_CACHE_DURATION_CONFIG.getIntegerValue(getContext());
        return configuredCacheDurationInMillis != 0 ? configuredCacheDurationInMillis : MENU_CACHE_DURATION;
    }

    /**
     * Seeds the next invalidation time only when none is stored. It uses today's date with the
     * hour, minute and AM/PM of MENU_INVALIDATION_SCHEDULE, with seconds and milliseconds zeroed.
     * A parse failure leaves the stored value at zero.
     */
    private void setInitialNextInvalidationTimestamp() {
        Long nextInvalidationTimestamp = PreferenceManager.SAVED_MENU_NEXT_INVALIDATION_TIMESTAMP
                .getLongValue(getContext());
        if (nextInvalidationTimestamp == 0) {
            Date date = null;
            try {
                date = new SimpleDateFormatterUS("h:mm a").parse(MENU_INVALIDATION_SCHEDULE);
                Calendar timeFromSchedule = Calendar.getInstance();
                timeFromSchedule.setTime(date);
                Calendar nextInvalidationCalendar = Calendar.getInstance();
                nextInvalidationCalendar.set(Calendar.HOUR, timeFromSchedule.get(Calendar.HOUR));
                nextInvalidationCalendar.set(Calendar.MINUTE, timeFromSchedule.get(Calendar.MINUTE));
                nextInvalidationCalendar.set(Calendar.SECOND, 0);
                nextInvalidationCalendar.set(Calendar.MILLISECOND, 0);
                nextInvalidationCalendar.set(Calendar.AM_PM, timeFromSchedule.get(Calendar.AM_PM));

                PreferenceManager.SAVED_MENU_NEXT_INVALIDATION_TIMESTAMP.setLongValue(getContext(), nextInvalidationCalendar.getTimeInMillis());
            } catch (ParseException e) {
                Log.e("ERROR", "a parse exception was thrown", e);
            }
        }
    }

    /**
     * Returns true when now is after the stored invalidation time, and then moves that time
     * forward a day at a time until it is no longer before now. Example: stored today 00:00 and
     * now 09:30 gives true and stores tomorrow 00:00, so a later call today returns false.
     */
    private boolean hasPassedSchedule(Long currentTimestamp) {
        Long nextInvalidationTimestamp = PreferenceManager.SAVED_MENU_NEXT_INVALIDATION_TIMESTAMP
                .getLongValue(getContext());
        Calendar nextInvalidationCalendar = Calendar.getInstance();
        nextInvalidationCalendar.setTimeInMillis(nextInvalidationTimestamp);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(currentTimestamp);
        boolean isCurrentDateAfterNextInvalidationDate = currentCalendar.after(nextInvalidationCalendar);
        if (isCurrentDateAfterNextInvalidationDate) {
            while (currentCalendar.after(nextInvalidationCalendar)) {
                nextInvalidationCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            PreferenceManager.SAVED_MENU_NEXT_INVALIDATION_TIMESTAMP.setLongValue(getContext(), nextInvalidationCalendar.getTimeInMillis());
        }
        return isCurrentDateAfterNextInvalidationDate;
    }

    /**
     * Registers this fragment as the handler for the tab buttons, header taps, category rows,
     * search text and list scrolling. onClick dispatches by view id.
     */
    private void setListeners() {
        menuButton.setOnClickListener(this);
        reorderButton.setOnClickListener(this);
        menuListView.setOnItemClickListener(this);
        searchField.addTextChangedListener(this);
        locationInfoIcon.setOnClickListener(this);
        locationInfoLayout.setOnClickListener(this);
        pickupInfoIcon.setOnClickListener(this);
        pickupInfoLayout.setOnClickListener(this);
        menuListView.setOnScrollListener(this);
        setOnTouchListener();
    }

    /**
     * Touching either mask closes the suggestion overlay and hides the keyboard. Returning false
     * lets the touch continue to the views underneath.
     */
    private void setOnTouchListener() {
        bottomSearchMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetSearchMenuLayoutRetainData();
                return false;
            }
        });
        gradientMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetSearchMenuLayoutRetainData();
                return false;
            }
        });
    }

    /**
     * When leaving this tab, clears the footer mask and sets the tab bar transparent.
     */
    @Override
    public void onTabPaused() {
        super.onTabPaused();
        setTabMask(false, true);
    }

    /**
     * Each resume re-reads the site config and current restaurant, then calls
     * checkCapacityManagement. That reaches continueTabResume either directly or after the slot
     * request, and continueTabResume fills the screen. A restaurant without ToGo gets a
     * non-cancelable dialog whose button returns to the home tab.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.menu_page_title),
                true, false);
        mSiteConfig = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        String firstRestaurantJson = PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity());
        restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), firstRestaurantJson);
        setCartLayout(true);
        showMenuTabContentLayout();
        checkCapacityManagement();

        if (restaurantDetail != null && !restaurantDetail.isOrderToGo()) {
            final TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
            talrinoDialog.createDialog(getResources().getString(R.string.currently_not_available_to_go_message),
                    "", getResources().getString(R.string.dismiss_txt_btn),
                    "");
            talrinoDialog.setCancelAble(false);
            talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    talrinoDialog.dismiss();
                    getTabFragmentManager().clearStackInTabAndSelect(OGTabId.HOME);
                }
            });
            talrinoDialog.show();
        }
    }

    /**
     * Start of the resume chain. When capacity management is enabled for this restaurant and a
     * pickup date is stored, slot availability is fetched first; otherwise the screen is filled at
     * once.
     */
    private void checkCapacityManagement() {
        String pickupDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        if (CommonUtils.isCapmanEnable(getActivity(), restaurantDetail) && !CommonUtils.isEmptyTextOrNull(pickupDate)){
            checkUnavailableTimeSlot();
        } else {
            continueTabResume();
        }
    }


    /**
     * Order matters. Prep time is loaded before checkIdleTime and the pickup label use it. The
     * deep link is consumed before setMenuCategoryTab starts the menu load that reads
     * isFromDeepLink.
     */
    private void continueTabResume() {
        OrdersModel preference = CacheUtils.getOrderDetailCache(getActivity());
        prepAndCookTime = preference != null ? preference.getPrepAndCookTime() : 0;
        checkIdleTime();
        mappingDataLocationInfo();
        hideSearchMenuLayout();
        checkOnDeeplink();
        setMenuCategoryTab();
    }


    /**
     * The reorder tab opens when FROM_REORDER is set, for example after logging in from the guest
     * reorder prompt. A deep-link visit clears the flag so the next resume shows the menu, and
     * every call resets the fingerprint-screen flag.
     */
    private void setMenuCategoryTab() {
        // Select the tab to show
        isReorderTabActive = PreferenceManager.FROM_REORDER.getBooleanValue(getActivity());
        if (isReorderTabActive) {
            onClickReorderTab();
        } else if (!isReorderTabActive) {
            onClickMenuTab();
        }
        if (isFromDeepLink) {
            PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(), false);
        }
        PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.setBooleanValue(getContext(), false);
    }

    /**
     * Consumes the application-level deep link once. It copies the restaurant id, category path
     * and flag into fields, then clears them on the application so later resumes ignore them.
     */
    private void checkOnDeeplink() {
        if (OliveGardenApplication.getInstance().isDeepLink()) {
            mRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());
            mCategoryIdDeepLink = OliveGardenApplication.getInstance().getCategoryIdFromDeepLink();
            isFromDeepLink = OliveGardenApplication.getInstance().isDeepLink();
            OliveGardenApplication.getInstance().setDeeplink(false);
            OliveGardenApplication.getInstance().setCategoryIdFromDeepLink("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_button:
                onClickMenuTab();
                break;
            case R.id.menu_category_location_icon:
                goToFindFragment();
                break;
            case R.id.menu_category_location_layout:
                goToFindFragment();
                break;
            case R.id.pickup_info_icon:
                showDateTimePicker();
                break;
            case R.id.pickup_info_layout:
                showDateTimePicker();
                break;
            case R.id.reorder_button:
                onClickReorderTab();
                break;
            case R.id.recommendation_button:
                onClickRecommendationTab();
                break;
        }
    }

    /**
     * Opens the pickup picker with the current label and CALLCREATEORDER set to false. Its result
     * comes back through onActivityResult under DATE_TIME_PICKER_REQ_CODE.
     */
    private void showDateTimePicker() {
        PickupDateTimeFragment dateTimePickerFragment = new PickupDateTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TIME", timeInfo.getText().toString());
        bundle.putBoolean("CALLCREATEORDER", false);
        dateTimePickerFragment.setArguments(bundle);
        dateTimePickerFragment.setTargetFragment(this, DATE_TIME_PICKER_REQ_CODE);
        getTabFragmentManager().addFragmentInCurrentTab(dateTimePickerFragment);
    }

    /**
     * Menu data is loaded only when the network is available. Offline, the tab shows whatever
     * adapter is already set.
     */
    private void onClickMenuTab() {
        trackStateAnalyticMenu();
        showMenuTabContentLayout();
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            getMenuData();
        }
    }

    /**
     * The search overlay is cleared first. History is fetched only for logged-in users; guests get
     * the sign-up/login prompt from showReorderTabContentLayout.
     */
    private void onClickReorderTab() {
        resetSearchMenuLayout();
        showReorderTabContentLayout();
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            orderHistoryRequest();
        }
    }


    /**
     * The picked date and time are only stored here; this method does not refresh the label.
     * Request 1603 comes from the item details screens opened in this class and shows the cart
     * content.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DATE_TIME_PICKER_REQ_CODE:
                String strDisplayDate = data.getStringExtra(KEY_FORMAT_PICK_UP_DATE);
                String strDisplayTime = data.getStringExtra(KEY_PICK_UP_TIME);
                PreferenceManager.DATE_PICK.setStringValue(getActivity(), strDisplayDate);
                PreferenceManager.TIME_PICK.setStringValue(getActivity(), strDisplayTime);
                break;
            case 156:
                onClickMenuTab();
                break;
            case 1603:
                showAddedChartContent();
                break;
        }
    }

    /**
     * Opens the restaurant finder prefilled with the current zip code and restaurant name.
     */
    private void goToFindFragment() {
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_CHANGE_RESTAURANT_BROWSE_MENU, true);
        args.putString(ZIPCODE_FROM_SELECT_RESTAURANT_BROWSE_MENU, zipCode);
        if (restaurantDetail != null) {
            args.putString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME", restaurantDetail.getName());
        }
        getTabFragmentManager().addFragmentInCurrentTab((RestaurantFinderFragment) Fragment.instantiate(getActivity(), RestaurantFinderFragment.class.getName(), args));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Searches the cached menu once the text has at least three characters. Shorter, empty or
     * matchless text hides the overlay and restores the hint. For example, "al" hides it and "alf"
     * runs the search.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!CommonUtils.isEmptyTextOrNull(s.toString()) && s.toString().length() >= 3) {
            List<MenuItem> menuItems = getMenusFromDB(s.toString());
            if (!menuItems.isEmpty()) {
                showSearchMenuResults(s, menuItems);
            } else {
                hideSearchMenuLayout();
                searchField.setHint(getString(R.string.search_menu));
            }
        } else {
            hideSearchMenuLayout();
            searchField.setHint(getString(R.string.search_menu));
        }
    }

    /**
     * A new adapter is built for each keystroke. Picking a suggestion opens item details with
     * request 1603 and closes the overlay, scrolling hides the keyboard, and the footer mask
     * blocks tab taps while suggestions show.
     */
    private void showSearchMenuResults(final Editable s, final List<MenuItem> menuItems) {
        searchSuggestionAdapter = new MenuSearchSuggestionAdapter(getActivity(), menuItems, false, s.toString());
        searchSuggestion.setAdapter(searchSuggestionAdapter);
        searchSuggestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long itemId) {
                MenuItem menuItem = (MenuItem) parent.getItemAtPosition(position);
                try {
                    analyticSearchSuggestion(menuItem.getName());
                    Bundle args = new Bundle();
                    args.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
                    args.putString("keys.KEY_MENU_ID", menuItem.getId());
                    Fragment nextFragment = (MenuItemDetailsFragment) Fragment.instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), args);
                    nextFragment.setTargetFragment(MenuCategoryFragment.this, 1603);
                    getTabFragmentManager().addFragmentInCurrentTab(nextFragment);
                    resetSearchMenuLayoutRetainData();
                } catch (IllegalStateException e) {
                    LOG.e(TAG, "Error: ", e);
                }
            }
        });
        searchSuggestion.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        searchMask.setVisibility(View.VISIBLE);
        bgSearchSuggestion.setVisibility(View.VISIBLE);
        setTabMask(true, false);
    }

    /**
     * Closes the overlay and hides the keyboard; the typed text stays in the field.
     */
    private void resetSearchMenuLayoutRetainData() {
        searchSuggestion.setAdapter(null);
        bgSearchSuggestion.setVisibility(View.GONE);
        searchMask.setVisibility(View.GONE);
        hideSoftKeyboard();
        setTabMask(false, false);
    }

    /**
     * Same as resetSearchMenuLayoutRetainData, except that the keyboard is left as it is.
     */
    private void resetSearchMenuLayout() {
        searchSuggestion.setAdapter(null);
        bgSearchSuggestion.setVisibility(View.GONE);
        searchMask.setVisibility(View.GONE);
        setTabMask(false, false);
    }

    /**
     * Runs two case-insensitive substring queries. Keyword matches come first, sorted by keyword
     * string. Name or description matches follow, sorted by name and then description, and are
     * appended only if their id is not already present. For example, "cre" lists items with a
     * matching keyword before items that match only by name.
     */
    private List<MenuItem> getMenusFromDB(String value) {
        RealmResults<MenuItem> resultKeywords = realm.where(MenuItem.class).contains(KEYWORDS_KEY, value,
                Case.INSENSITIVE).distinct(ID_KEY).sort(KEYWORDS_KEY, Sort.ASCENDING);
        RealmResults<MenuItem> resultNameDescription = realm.where(MenuItem.class).contains(NAME_KEY, value, Case.INSENSITIVE).
                or().contains(LONG_DESC_KEY, value, Case.INSENSITIVE).distinct(ID_KEY)
                .sort(NAME_KEY, Sort.ASCENDING, LONG_DESC_KEY, Sort.ASCENDING);
        List<MenuItem> listData = new ArrayList<>(resultKeywords);
        for (MenuItem item : new ArrayList<>(resultNameDescription)) {
            if (!isMenuIdExisted(item.getId(), listData)) {
                listData.add(item); //Data distinct for searching
            }
        }
        return listData;
    }

    /**
     * Linear, case-insensitive id check, so merging costs one pass over the list for each
     * candidate item.
     */
    private boolean isMenuIdExisted(String id, List<MenuItem> list) {
        for (MenuItem object : list) {
            if (id.equalsIgnoreCase(object.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the overlay but keeps the suggestion adapter, unlike the two reset methods.
     */
    private void hideSearchMenuLayout() {
        searchMask.setVisibility(View.GONE);
        bgSearchSuggestion.setVisibility(View.GONE);
        setTabMask(false, false);
    }


    /**
     * Guests see the guest prompt instead of the order list. The reorder tab is marked active both
     * here and on the application object.
     */
    private void showReorderTabContentLayout() {
        hideAllTabContentLayout();
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            reorderTabContentLayout.setVisibility(View.VISIBLE);
            guestUserLayout.setVisibility(View.GONE);
        } else {
            guestUserLayout.setVisibility(View.VISIBLE);
            reorderTabContentLayout.setVisibility(View.GONE);
            reorderGuestUser();
        }
        reorderButton.setBackground(getResources().getDrawable(R.drawable.background_red_left_radius));
        reorderText.setTextColor(getResources().getColor(R.color.white));
        menuText.setTextColor(getResources().getColor(R.color.black));
        recommendationText.setTextColor(getResources().getColor(R.color.black));
        reorderMenuRecyclerView.setVisibility(View.VISIBLE);
        tabState = MenuFragmentTabState.MENU_REORDER;
        isReorderTabActive = true;
        OliveGardenApplication.getInstance().setReorderTabSelected(true);
    }

    /**
     * Shows the menu list and marks the menu tab active. It is skipped entirely when the fragment
     * is detached.
     */
    private void showMenuTabContentLayout() {
        if (getActivity() != null && isAdded()) {
            hideAllTabContentLayout();
            reorderTabContentLayout.setVisibility(View.GONE);
            guestUserLayout.setVisibility(View.GONE);
            menuTabContentLayout.setVisibility(View.VISIBLE);
            menuButton.setBackground(getResources().getDrawable(R.drawable.background_red_left_radius));
            menuText.setTextColor(getResources().getColor(R.color.white));
            reorderText.setTextColor(getResources().getColor(R.color.black));
            recommendationText.setTextColor(getResources().getColor(R.color.black));
            menuListView.setVisibility(View.VISIBLE);
            tabState = MenuFragmentTabState.MENU;
            isReorderTabActive = false;
            OliveGardenApplication.getInstance().setReorderTabSelected(false);
        }
    }

    /**
     * Resets all three tabs to their unselected look and hides every content area, so each show
     * method only needs to reveal one.
     */
    private void hideAllTabContentLayout() {
        if (getActivity() != null && isAdded()) {
            CommonUtils.hideSoftKeyboard(getActivity());
            menuTabContentLayout.setVisibility(View.GONE);
            reorderTabContentLayout.setVisibility(View.GONE);
            menuListView.setVisibility(View.GONE);
            reorderMenuRecyclerView.setVisibility(View.GONE);
            recommendationMenuRecyclerView.setVisibility(View.GONE);
            menuButton.setBackground(getResources().getDrawable(R.drawable.border_green_left_radius));
            reorderButton.setBackground(getResources().getDrawable(R.drawable.border_green_right_radius));
            recommendationButton.setBackground(getResources().getDrawable(R.drawable.sr_border_green_center_radius));
            menuText.setTextColor(getActivity().getResources().getColor(R.color.black));
            reorderText.setTextColor(getActivity().getResources().getColor(R.color.black));
            recommendationTabContent.setVisibility(View.GONE);
            recommendationText.setTextColor(getActivity().getResources().getColor(R.color.black));
        }
    }

    /**
     * Inflates the guest prompt and adds it to guestUserLayout. Login sets FROM_REORDER first so
     * the next resume reopens this tab; sign-up opens account creation with the more-page flag.
     */
    private void reorderGuestUser() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        if (mInflater != null) {
            view = mInflater.inflate(R.layout.guest_user_reorder_layout, null, false);
            final Bundle args = new Bundle();
            args.putBoolean("keys.KEY_IS_FROM_MORE_PAGE", true);
            LinearLayout signUpButton = view.findViewById(R.id.create_acc_button);
            signUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTabFragmentManager().addFragmentInCurrentTab((CreateAccountFragment) Fragment.instantiate(getActivity(), CreateAccountFragment.class.getName(), args));
                }
            });

            LinearLayout loginButton = view.findViewById(R.id.login_button);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(), true);
                    getTabFragmentManager().addFragmentInCurrentTab((LoginFragment) Fragment.instantiate(getActivity(), LoginFragment.class.getName(), args));
                }
            });
        }
        guestUserLayout.addView(view);

    }

    /**
     * Position 0 opens favorites with the user's profile data. Other positions index
     * mMenuSubCategoryList, the same list the adapter shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        args.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
        if (position == FAVORITE) {
            Fragment nextFragment = null;
            args.putSerializable(KEY_FAVORITE_MENU, getUserProfileData());
            nextFragment = (FavoriteMenuFragment) Fragment.instantiate(getActivity(), FavoriteMenuFragment.class.getName(), args);
            getTabFragmentManager().addFragmentInCurrentTab(nextFragment);
        } else {
            loadSubCategoryMenu(mMenuSubCategoryList.get(position), args);
        }
    }

    /**
     * Fetches the category tree and shows it. A body without subcategories shows its error
     * message. A failed response empties the list only when the restaurant changed and has no
     * ToGo.
     */
    private void onMenuSubCategoryServiceCall(final String mRestaurantId, String mCategoryId) {
        try {
            final Context context = getContext();
            showLoadingProgressDialog(getActivity());
            menuService.getMenuSubCategories(context, mRestaurantId, mCategoryId,
                    new RetrofitCallBack<CategoryDetails>() {
                        @Override
                        public void onResponse(Call<CategoryDetails> call, Response<CategoryDetails> response) {
                            if (response.isSuccessful()) {
                                // When a menu is already stored, the response is shown but not
                                // saved or stamped. Otherwise it is flattened, saved and stamped
                                // with the restaurant id and the current time.
                                CategoryDetails savedCategoryDetails = realm.where(CategoryDetails.class).findFirst();
                                CategoryDetails categoryDetails = response.body();
                                boolean isValidMenu = savedCategoryDetails == null;
                                if (isValidMenu) {
                                    categoryDetails = modifiedMenuKeywords(categoryDetails);
                                    saveToRealm(categoryDetails);
                                    PreferenceManager.SAVED_MENU_RESTAURANT_ID.setStringValue(context, mRestaurantId);
                                    PreferenceManager.SAVED_MENU_TIMESTAMP.setLongValue(context, Calendar.getInstance().getTimeInMillis());
                                }

                                if (categoryDetails.getSubCategories() != null) {
                                    resetData();
                                    mMenuSubCategoryList.addAll(categoryDetails.getSubCategories());
                                    removeLunchCategory();
                                    mMenuAdapter = new MenuSubCategoryAdapter(context, mMenuSubCategoryList);
                                    menuListView.setAdapter(mMenuAdapter);
                                    if (isFromDeepLink && !isReorderTabActive) {
                                        goToSubCategoryMenuFromDeepLink();
                                    }
                                } else if (categoryDetails.getError().toString() != null) {
                                    CommonUtils.showServiceOffDialog(context, categoryDetails.getError().getMessage());
                                }
                            } else {
                                if (isRestaurantChanged() && !restaurantDetail.isOrderToGo()) {
                                    mMenuSubCategoryList = new ArrayList<>();
                                    mMenuAdapter = new MenuSubCategoryAdapter(context, mMenuSubCategoryList);
                                    menuListView.setAdapter(mMenuAdapter);
                                }
                            }
                            // The progress dialog is dismissed after both the success branch and
                            // the failure branch.
                            dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<CategoryDetails> call, Throwable t) {
                            CommonUtils.showServiceOffDialog(getContext());
                            dismissProgressDialog();
                        }
                    }, language);
        } catch (BaseException e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
        }
    }

    /**
     * Fills the searchable fields for items one and two levels deep: keywords are joined with
     * spaces, and long descriptions become trimmed plain text. For example, keywords [pasta,
     * cream] become "pasta cream". Deeper levels are left untouched.
     */
    private CategoryDetails modifiedMenuKeywords(CategoryDetails categoryDetails) {
        for (SubCategory subCategory : categoryDetails.getSubCategories()) {
            for (MenuItem menuItem : subCategory.getMenu()) {
                String keywords = TextUtils.join(" ", menuItem.getKeywords());
                String longDescription = getLongDescriptionText(menuItem.getLongDescription());
                menuItem.setKeywordsString(keywords);
                menuItem.setLongDescriptionText(longDescription.trim());
            }
            for (SubCategory nestedSubCategory : subCategory.getMenucategories()) {
                for (MenuItem menuItem : nestedSubCategory.getMenu()) {
                    String keywords = TextUtils.join(" ", menuItem.getKeywords());
                    String longDescription = getLongDescriptionText(menuItem.getLongDescription());
                    menuItem.setKeywordsString(keywords);
                    menuItem.setLongDescriptionText(longDescription.trim());
                }
            }
        }
        return categoryDetails;
    }

    /**
     * URL-decodes the text, strips tags outside Jsoup's simple-text whitelist, then renders the
     * rest with Html.fromHtml and returns its plain string. For example,
     * "%3Cp%3EFresh+pasta%3C%2Fp%3E" decodes to "<p>Fresh pasta</p>" and returns "Fresh pasta".
     * Null returns an empty string; an encoding error returns the rendered raw text with a More
     * suffix.
     */
    private String getLongDescriptionText(String encodedLongDescription) {
        if (encodedLongDescription != null) {
            try {
                String decodedLongDescription = URLDecoder.decode(encodedLongDescription, "UTF-8");
                Whitelist removedTags = Whitelist.simpleText();
                String cleanedDescription = Jsoup.clean(decodedLongDescription, removedTags);
                return String.valueOf(Html.fromHtml(cleanedDescription));
            } catch (UnsupportedEncodingException e) {
                Log.e("ERROR", "a unsupported encoding exception was thrown", e);
                return String.valueOf(Html.fromHtml(encodedLongDescription) + "\n[More]");
            }
        }
        return "";
    }

    /**
     * Shows the progress dialog and fetches one item's details. The caller's callback must dismiss
     * the dialog; a thrown BaseException dismisses it here.
     */
    private void onMenuDetailsServiceCall(String mRestaurantId, String mItemId, RetrofitCallBack<MenuDetails> callBack) {
        try {
            showLoadingProgressDialog(getActivity());
            MenuService.getInstance().getMenuItemDetailById(getContext(), mRestaurantId, mItemId, callBack);
        } catch (BaseException e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
        }
    }

    /**
     * Routes a category tap only when the restaurant offers ToGo. Nested categories open the
     * subcategory screen, exactly one item opens its details directly, and any other count opens
     * the item listing. The category is stored on the application object for the next screen.
     */
    public void loadSubCategoryMenu(SubCategory mMenuSubCategory, Bundle args) {
        if (mMenuSubCategory != null && getActivity() != null && getTabFragmentManager() != null) {
            try {
                Fragment nextFragment = null;
                if (restaurantDetail != null && restaurantDetail.isOrderToGo()) {
                    //Set SubCategory as global.
                    OliveGardenApplication.getInstance().setMenuSubcategory(mMenuSubCategory);
                    if (mMenuSubCategory.getMenucategories() != null && mMenuSubCategory.getMenucategories().size() > 0) {
                        String categoryDeepLinkFilter = "";
                        if (!TextUtils.isEmpty(mCategoryIdDeepLink)) {
                            // Keeps the text after the first colon, so "parent:child" gives
                            // "child". With no colon, indexOf returns -1 and the whole string is
                            // kept.
                            categoryDeepLinkFilter = mCategoryIdDeepLink.substring(mCategoryIdDeepLink.indexOf(":") + 1);
                        }
                        OliveGardenApplication.getInstance().setCategoryIdFromDeepLink(categoryDeepLinkFilter);
                        nextFragment = (MenuSubCategoryFragment) Fragment.instantiate(getActivity(), MenuSubCategoryFragment.class.getName(), args);
                        if (getTabFragmentManager() != null) {
                            getTabFragmentManager().addFragmentInCurrentTab(nextFragment);
                        }
                    } else if (mMenuSubCategory.getMenu().size() == 1) {
                        gotoMenuDetails(mMenuSubCategory.getMenu().get(0), mMenuSubCategory.getName());
                    } else {
                        nextFragment = (MenuItemListingFragment) Fragment.instantiate(getActivity(), MenuItemListingFragment.class.getName(), args);
                        if (getTabFragmentManager() != null) {
                            getTabFragmentManager().addFragmentInCurrentTab(nextFragment);
                        }
                    }

                } else {
                    CommonUtils.showDialogNotAvailableOrderTogo(getContext(), getResources().getString(R.string.currently_not_available_to_go_message));
                }
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    }


    /**
     * Finds the subcategory whose id equals the first part of the deep-link path, passes the
     * second part (if any) as the subcategory key, and opens it. The application deep-link flag is
     * set again so the next screen sees it. The local flag clears only on a match.
     */
    private void goToSubCategoryMenuFromDeepLink() {
        Bundle args = new Bundle();
        List<String> items = new ArrayList<>();
        SubCategory menuSubCategory = null;
        if (!TextUtils.isEmpty(mCategoryIdDeepLink)) {
            items = Arrays.asList(mCategoryIdDeepLink.split(":"));
        }
        args.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
        if (mMenuSubCategoryList != null) {
            for (int i = 0; i < mMenuSubCategoryList.size(); i++) {
                menuSubCategory = mMenuSubCategoryList.get(i);
                if (menuSubCategory.getId() != null && !items.isEmpty() &&
                        menuSubCategory.getId().equalsIgnoreCase(items.get(0))) {
                    if (items.size() > 1) {
                        args.putString("keys.KEY_MENU_SUB_CATEGORY", items.get(1));
                    }
                    OliveGardenApplication.getInstance().setDeeplink(isFromDeepLink);
                    isFromDeepLink = false;
                    loadSubCategoryMenu(menuSubCategory, args);
                    return;
                }
            }
        }
    }

    /**
     * Takes the restaurant id from the arguments. A pending deep link then overrides it with the
     * stored current restaurant and is consumed.
     */
    private void setArguments() {
        Bundle args = getArguments();
        if (args != null) {
            mRestaurantId = args.getString("keys.KEY_RESTAURANT_ID");
        }
        if (OliveGardenApplication.getInstance().isDeepLink()) {
            mRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());
            mCategoryIdDeepLink = OliveGardenApplication.getInstance().getCategoryIdFromDeepLink();
            isFromDeepLink = OliveGardenApplication.getInstance().isDeepLink();
            OliveGardenApplication.getInstance().setDeeplink(false);
            OliveGardenApplication.getInstance().setCategoryIdFromDeepLink("");
        }
    }

    /**
     * Scroll direction drives the search bar. A higher first visible row than last time hides the
     * bar and removes the list's top margin; a lower one shows the bar and restores the
     * density-scaled margin; an equal row changes nothing. The keyboard is hidden on every state
     * change.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int bottom = 0;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) menuListView.getLayoutParams();
        float scale = getContext().getResources().getDisplayMetrics().density;
        int pixels = (int) (MARGIN_TOP_SEARCH * scale);
        if (view.getId() == menuListView.getId()) {
            final int currentFirstVisibleItem = menuListView.getFirstVisiblePosition();
            if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                mlp.setMargins(0, bottom, 0, 0);
                searchContent.setVisibility(View.GONE);

            } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                mlp.setMargins(0, pixels, 0, 0);
                searchContent.setVisibility(View.VISIBLE);
            }
            mLastFirstVisibleItem = currentFirstVisibleItem;
        }
        hideSoftKeyboard();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
    

    /**
     * Handles the order-history response. A JSON body is parsed directly; if that fails it goes
     * through decryptMessage, and if both fail the service-off dialog shows. An error key leads to
     * the menu tab with the no-orders modal. An orders key stores the cookie, sorts the orders and
     * builds the reorder list.
     */
    private RetrofitCallBack<String> orderHistoryCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Returns early when detached, so no view or dialog work runs.
            if (!isAdded()) {
                dismissProgressDialog();
                return;
            }
            if (response.code() == 200) {
                JSONObject restaurantDetails = null;
                try {
                    restaurantDetails = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    //If response get Encryption then try decrypt the response
                    try {
                        restaurantDetails = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                    }
                } catch (Exception e) {
                    dismissProgressDialog();
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                if (restaurantDetails == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }
                try {
                    if (restaurantDetails.has(ERROR)) {
                        dismissProgressDialog();
                        onClickMenuTab();
                        showEmptyOrderModal();
                    } else if (restaurantDetails.has(ORDERS)) {
                        saveCookie(getActivity(), response);
                        Orders orders = CommonUtils.convertJsonToClass(restaurantDetails.toString(), Orders.class);
                        if (orders != null) {
                            // Sorts newest first by comparing each order's submitted timestamp as
                            // decimal text, so "1700000500" sorts before "1700000100".
                            Collections.sort(orders.getOrders(), new Comparator<Order>() {
                                @Override
                                public int compare(Order o1, Order o2) {
                                    return (Long.toString(o2.getSubmittedDateTimeStamp())).compareTo(Long.toString(o1
                                            .getSubmittedDateTimeStamp()));
                                }
                            });
                            orderList = new ArrayList<>();
                            orderList = orders.getOrders();
                            // An empty orders array also sends the user to the menu tab with the
                            // no-orders modal.
                            if (orderList.size() > 0) {
                                getOrderDetails(orderList);
                            } else {
                                onClickMenuTab();
                                showEmptyOrderModal();
                            }
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
            // Reached after every handled response except the detached and unparseable early
            // returns.
            checkCardAcknowledgement();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
            checkCardAcknowledgement();
        }
    };

    /**
     * Reloads the cart cache and clears the details map, then requests recent orders with fixed
     * query arguments. The result arrives in orderHistoryCallBack.
     */
    private void orderHistoryRequest() {
        createOrders = CacheUtils.getOrderCache(getActivity());
        orderDetailsList = new HashMap<>();
        UserId mUserId = new UserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
        try {
            showLoadingProgressDialog(getContext());
            OrderService.getInstance().getAllRecentMenuOrders(getContext(), mUserId, 0, 10, "4", orderHistoryCallBack, "-365");
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            checkCardAcknowledgement();
        }
    }


    /**
     * Collects the details already embedded in each menu or ToGo order; no extra request is made.
     * The countdown starts at the order count, and the list is built once it reaches zero. For
     * example, three orders with details count 3, 2, 1, 0, populate after the third, and reset
     * size to 3.
     */
    private void getOrderDetails(List<Order> orderList) {
        startSize = orderList.size();
        size = orderList.size();
        for (int index = 0; index < orderList.size(); index++) {
            String orderType = orderList.get(index).getOrderType();
            if (orderType.equalsIgnoreCase(ORDER_TYPE_MENU)
                    || orderType.equalsIgnoreCase(ORDER_TYPE_TO_GO)) {
                OrderDetailsEmail orderDetailEmail = new OrderDetailsEmail();
                orderDetailEmail.setEmailId(orderList.get(index).getEmailId());
                String orderNumber = orderList.get(index).getOrderId();
                try {
                    showLoadingProgressDialog(getActivity());
                    OrderDetails orderDetailsObject = orderList.get(index).getOrderDetails();
                    // An order without embedded details shows the service-off dialog and does not
                    // count down, so the list is not built from that response.
                    if (orderDetailsObject != null) {
                        orderDetailsList.put(orderDetailsObject.getOrderId(), orderDetailsObject);
                        size--;
                        if (size == 0) {
                            size = startSize;
                            populateReorderItems(orderDetailsList);
                        }
                    } else {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                } catch (Exception e) {
                    dismissProgressDialog();
                    LOG.e(TAG, "Error: ", e);
                }
            } else {
                // Other order types only dismiss the dialog and leave the countdown unchanged.
                dismissProgressDialog();
            }
        }
    }

    /**
     * Builds the reorder adapter. Its callbacks add a whole order or one line to the cart, open
     * item details, or open a static menu link. Clearing FROM_REORDER afterwards makes the next
     * resume default to the menu tab.
     */
    private void populateReorderItems(HashMap<String, OrderDetails> orderDetailsList) {
        trackingStateReorder();
        mAdapter = new ReorderRecyclerViewAdapter(getActivity(), new ReorderRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onAddAllToCartClick(View view, int position, OrderDetails orderItem) {
                if (restaurantDetail != null) {
                    // A restaurant with a static menu link opens that link instead of adding
                    // items. Without one, ToGo restaurants add the order, in-restaurant ToGo ones
                    // get a call popup, and the rest get the not-available dialog.
                    if (CommonUtils.isEmptyTextOrNull(restaurantDetail.getRestStaticMenuLink())) {
                        if (restaurantDetail.isOrderToGo()) {
                            onAddAllItemMenu(orderItem);
                        } else if (restaurantDetail.isInRestaurantTogo()) {
                            CommonUtils.showUnavailableOrderToGoPopup(getActivity(), MenuCategoryFragment.this, restaurantDetail.getPhoneNumber());
                        } else {
                            CommonUtils.showDialogNotAvailableOrderTogo(getContext(), getResources().getString(R.string.currently_not_available_to_go_message));
                        }
                    } else {
                        String link = restaurantDetail.getRestStaticMenuLink();
                        String googleDocUrl = "https://docs.google.com/viewer?embedded=true&url=";
                        if (restaurantDetail.getRestStaticMenuLink().contains("pdf")) {
                            link = googleDocUrl + restaurantDetail.getRestStaticMenuLink();
                        } else if (!restaurantDetail.getRestStaticMenuLink().contains("https://")) {
                            link = "https://" + restaurantDetail.getRestStaticMenuLink();
                        }
                        Uri uriUrl = Uri.parse(link);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onItemClick(View view, int position, OrderDetails orderDetails, final OrderItemModel mOrderItems) {
                if (restaurantDetail != null && orderDetails != null && mOrderItems != null) {
                    // Fresh details are fetched so that a greyed-out item shows the apology modal.
                    // Otherwise item details open prefilled from the past line and return through
                    // request 1603.
                    onMenuDetailsServiceCall(restaurantDetail.getId(), mOrderItems.getId(), new RetrofitCallBack<MenuDetails>() {
                        @Override
                        public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {
                            dismissProgressDialog();
                            if (response.isSuccessful()) {
                                MenuDetails mMenuDetails = response.body();
                                if (!mMenuDetails.isGreyOut()) {
                                    Bundle args = new Bundle();
                                    args.putString("keys.KEY_MENU_ID", mOrderItems.getId());
                                    args.putString("keys.KEY_RESTAURANT_ID", restaurantDetail.getId());
                                    args.putBoolean(FROM_QUICK_REORDER, true);
                                    // A missing price is sent as "0.0".
                                    args.putString("price", String.valueOf(mOrderItems.getPrice() != null ? mOrderItems.getPrice().doubleValue() : 0.0));
                                    args.putInt(QUANTITY, mOrderItems.getQuantity());
                                    args.putString("keys.KEY_CATALOG_REF_ID", mOrderItems.getCatalogRefId());
                                    args.putSerializable(MENU_OPTION, (Serializable) mOrderItems.getOptions());
                                    args.putString("keys.KEY_SPECIAL_INSTRUCTION", mOrderItems.getItemInstructions());
                                    Fragment nextFragment = (MenuItemDetailsFragment) Fragment.instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), args);
                                    nextFragment.setTargetFragment(MenuCategoryFragment.this, 1603);
                                    getTabFragmentManager().addFragmentInCurrentTab(nextFragment);
                                } else {
                                    itemGreyOutModal();
                                }
                            } else {
                                itemGreyOutModal();
                            }

                        }

                        @Override
                        public void onFailure(Call<MenuDetails> call, Throwable t) {
                            CommonUtils.showServiceOffDialog(getContext());
                            dismissProgressDialog();
                        }
                    });
                }
            }

            @Override
            public void onAddToCartClick(View view, int position, OrderItemModel mOrderItems) {
                // The flag is set before any check, even when nothing ends up being added.
                isSingleItemAdded = true;
                if (mOrderItems != null && restaurantDetail != null) {
                    if (CommonUtils.isEmptyTextOrNull(restaurantDetail.getRestStaticMenuLink())) {
                        if (restaurantDetail.isOrderToGo()) {
                            onAddItemMenu(mOrderItems);
                        } else if (restaurantDetail.isInRestaurantTogo()) {
                            CommonUtils.showUnavailableOrderToGoPopup(getActivity(), MenuCategoryFragment.this, restaurantDetail.getPhoneNumber());
                        } else {
                            CommonUtils.showDialogNotAvailableOrderTogo(getContext(), getResources().getString(R.string.currently_not_available_to_go_message));
                        }
                    } else {
                        String link = restaurantDetail.getRestStaticMenuLink();
                        String googleDocUrl = "https://docs.google.com/viewer?embedded=true&url=";
                        if (restaurantDetail.getRestStaticMenuLink().contains("pdf")) {
                            link = googleDocUrl + restaurantDetail.getRestStaticMenuLink();
                        } else if (!restaurantDetail.getRestStaticMenuLink().contains("https://")) {
                            link = "https://" + restaurantDetail.getRestStaticMenuLink();
                        }
                        Uri uriUrl = Uri.parse(link);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onExpandedClick(View view, int position) {
            }
        });
        mAdapter.setData(orderDetailsList, orderList);
        reorderMenuRecyclerView.setAdapter(mAdapter);
        PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(), false);
        dismissProgressDialog();
    }

    /**
     * Adds every line of a past order. If an item is catering and the stored pickup cannot take
     * catering, the user is first offered the catering time. Otherwise the cart is built with the
     * earliest ToGo time as the fallback.
     */
    private void onAddAllItemMenu(OrderDetails mOrderItems) {
        List<OrderItemModel> items = new ArrayList<>();
        items.addAll(mOrderItems.getItems());
        if (items.size() > 0) {
            reorderItems = items;
            isAddAllToCartClicked = true;
            // A one-line order counts as a single add.
            isSingleItemAdded = items.size() == 1;
            boolean isContainCateringItem = CommonUtils.isCateringOrderItem(items);
            String pickupDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
            String pickupTime = PreferenceManager.TIME_PICK.getStringValue(getActivity());

            // The stored pickup in the restaurant's time zone, or now when it cannot be parsed. It
            // is used only to word the popup message.
            Date calendar = DateUtils.convertOrderToGoPickupDate(pickupDate, pickupTime, restaurantDetail);
            Calendar pickupTimeReorder = Calendar.getInstance();
            if (calendar != null) {
                pickupTimeReorder = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
                pickupTimeReorder.setTimeInMillis(calendar.getTime());
            }

            // Two candidate times: the earliest ToGo pickup after prep time, and a catering pickup
            // that the helper computes with the extra argument 3. The catering time is the one
            // offered in the popup.
            Calendar pickupTimeTogo = CommonUtils.getTimeExtended(getContext(),
                    restaurantDetail, prepAndCookTime);
            Calendar pickupTimeCatering = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            pickupTimeCatering = CommonUtils.getTimeExtended(getContext(),
                    restaurantDetail, pickupTimeCatering, 3, prepAndCookTime);

            boolean isAvailableToOrderCatering = CommonUtils.isAvailableToOrderCatering(getContext(), pickupDate, pickupTime, restaurantDetail, prepAndCookTime);
            if (!isAvailableToOrderCatering && isContainCateringItem) {
                String changePickupTimeMsg = getChangePickupTimeMessage(pickupTimeReorder, pickupTimeCatering, restaurantDetail);
                showChangePickupTimePopup(changePickupTimeMsg, pickupTimeCatering, pickupTimeTogo, items, mOrderItems);
            } else {
                createOrder(pickupTimeTogo, items, mOrderItems);
            }
        }
    }

    /**
     * Single-line version of onAddItemMenu's counterpart. prepAndCookTime is replaced by this
     * item's preparation time. No OrderDetails is passed, so the past order's instructions and car
     * details are not copied.
     */
    private void onAddItemMenu(OrderItemModel mOrderItem) {
        reorderItems.clear();
        reorderItems.add(mOrderItem);
        prepAndCookTime = mOrderItem.getPreparationTime();
        String pickupDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String pickupTime = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        Date calendar = DateUtils.convertOrderToGoPickupDate(pickupDate, pickupTime, restaurantDetail);
        Calendar pickupTimeReorder = Calendar.getInstance();
        if (calendar != null) {
            pickupTimeReorder = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            pickupTimeReorder.setTimeInMillis(calendar.getTime());
        }
        Calendar pickupTimeTogo = CommonUtils.getTimeExtended(getContext(),
                restaurantDetail, prepAndCookTime);
        Calendar pickupTimeCatering = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        pickupTimeCatering = CommonUtils.getTimeExtended(getContext(),
                restaurantDetail, pickupTimeCatering, 3, prepAndCookTime);
        boolean isAvailableToOrderCatering = CommonUtils.isAvailableToOrderCatering(getContext(), pickupDate, pickupTime, restaurantDetail, prepAndCookTime);
        List<OrderItemModel> items = new ArrayList<>();
        items.add(mOrderItem);
        if (!isAvailableToOrderCatering && mOrderItem.getIsCateringItem()) {
            String changePickupTimeMsg = getChangePickupTimeMessage(pickupTimeReorder, pickupTimeCatering, restaurantDetail);
            showChangePickupTimePopup(changePickupTimeMsg, pickupTimeCatering, pickupTimeTogo, items, null);
        } else {
            createOrder(pickupTimeTogo, items, null);
        }
    }

    private void trackingStateReorder() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("talrino.lh.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
        TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                "order togo|reorder",
                "order togo", param);
    }

    /**
     * Offers to move the pickup to the catering time. Confirming stores order type 3 and the new
     * date and time, refreshes the label and adds the items. Cancel or back only closes the
     * dialog, so nothing is added.
     */
    private void showChangePickupTimePopup(String message, final Calendar calendar,
                                           final Calendar pickUpTimeTogo,
                                           final List<OrderItemModel> orderItems, final OrderDetails mOrderItems) {
        CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getResources().getString(R.string.change_pickup_time_title));
        customDialog.setMessage(message);
        TalrinoAnalyticUtils.setModalAnalytic(getResources().getString(R.string.change_pickup_time_title), message);
        customDialog.setPositiveButtonText(R.string.button_text_ok);
        customDialog.setNegativeButtonText(R.string.cancel_text_caps);
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {

            @Override
            public void onPositiveButtonClicked() {
                PreferenceManager.ORDER_TYPE.setIntegerValue(getActivity(), 3);
                CommonUtils.updatePickupTime(getActivity(), calendar, prepAndCookTime);
                PreferenceManager.DATE_PICK.setStringValue(getActivity(), CommonUtils.convertPickupDate(calendar, restaurantDetail));
                PreferenceManager.TIME_PICK.setStringValue(getActivity(), CommonUtils.convertPickupTime(calendar, restaurantDetail));
                updateUIPickupTime();
                createOrder(pickUpTimeTogo, orderItems, mOrderItems);
            }

            @Override
            public void onBackPressed(boolean isExit) {
                customDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }
        });
        customDialog.show(getFragmentManager(), "");
    }

    /**
     * The products field lists each id with a leading semicolon, joined by ", ". Ids A and B give
     * ";A, ;B", and null or empty items give an empty string.
     */
    private void addItemAnalytics(List<OrderItemModel> items) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.lh.traffic.linkName", "Add All To Cart");
        params.put("talrino.lh.traffic.pagename", "order togo|reorder");
        params.put("talrino.lh.traffic.linkClick", "1");
        params.put("talrino.lh.cart.cartadd", "1");
        params.put("talrino.lh.orderToGo.addToCartLocation", "Quick Reorder");
        String product = "";
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (i == 0) {
                    product = ";" + items.get(i).getId();
                } else {
                    product = product + ", " + ";" + items.get(i).getId();
                }
            }
        }
        params.put("&&products", product);
        params.put("talrino.lh.orderTOGO.TOGOreorder", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order togo|reorder", params);
    }

    /**
     * Used when the current pickup can no longer be ordered. It stores the given time as the new
     * pickup, refreshes the label, then builds the order.
     */
    private void rollPickupTime(Calendar calendar, List<OrderItemModel> items) {
        CommonUtils.updatePickupTime(getActivity(), calendar, prepAndCookTime);
        PreferenceManager.DATE_PICK.setStringValue(getActivity(), CommonUtils.convertPickupDate(calendar, restaurantDetail));
        PreferenceManager.TIME_PICK.setStringValue(getActivity(), CommonUtils.convertPickupTime(calendar, restaurantDetail));
        updateUIPickupTime();
        createOrderRequest(createOrders, items);
    }

    private void itemGreyOutModal() {
        showAlert(getResources().getString(R.string.our_apologies), "", null);
    }

    /**
     * Builds the cart locally without a network call: cached cart lines come first, then each new
     * line converted to a menu item model. The subtotal is the sum of every line's price string,
     * so cached "12.5" plus new "8.0" gives 20.5 for both pricing fields.
     */
    private void createOrderOffline(List<OrderItemModel> items) {

        OrdersModel orders = new OrdersModel();
        CreateOrderModel ordersItem = new CreateOrderModel();
        List<MenuItemModel> orderItems = new ArrayList<>();
        OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
        if (orderDetailCache != null && orderDetailCache.getOrders() != null &&
                orderDetailCache.getOrders().getItems() != null && !orderDetailCache.getOrders().getItems().isEmpty()) {
            orderItems.addAll(orderDetailCache.getOrders().getItems());
        }
        for (int index = 0; index < items.size(); index++) {
            OrderItemModel orderItemModel = items.get(index);
            MenuItemModel menuItemModel = new MenuItemModel();
            menuItemModel.setId(orderItemModel.getId());
            menuItemModel.setName(orderItemModel.getName());
            menuItemModel.setCatalogRefId(orderItemModel.getCatalogRefId());
            menuItemModel.setQuantity(orderItemModel.getQuantity());
            menuItemModel.setMobileAppLargeImage(orderItemModel.getMobileAppLargeImage());
            menuItemModel.setPortionSize(orderItemModel.getPortionSize());
            menuItemModel.setPreparationTime(orderItemModel.getPreparationTime());
            menuItemModel.setMaxCookTime(orderItemModel.getMaxCookTime());
            menuItemModel.setCateringItem(orderItemModel.getIsCateringItem());
            menuItemModel.setGreyOut(orderItemModel.isGreyOut());
            menuItemModel.setItemInstructions(orderItemModel.getItemInstructions());

            // An empty customize name is stored as an empty string rather than null.
            if (!TextUtils.isEmpty(orderItemModel.getCustomizeName())) {
                menuItemModel.setCustomizeName(orderItemModel.getCustomizeName());
            } else {
                menuItemModel.setCustomizeName("");
            }

            // Lines with options keep them and are marked complex; the others get an empty option
            // list.
            if (orderItemModel.getOptions() != null && !orderItemModel.getOptions().isEmpty()) {
                menuItemModel.setOptions(orderItemModel.getOptions());
                menuItemModel.setComplex(true);
            } else {
                menuItemModel.setOptions(new ArrayList<>());
                menuItemModel.setComplex(false);
            }

            menuItemModel.setFoodItem(true);
            // The price is copied as text and parsed back for the list price, so it must print as
            // a number.
            menuItemModel.setPrice(orderItemModel.getPrice() + "");
            menuItemModel.setDisplayName(orderItemModel.getName());
            menuItemModel.setListPrice(Float.parseFloat(menuItemModel.getPrice() + ""));

            orderItems.add(menuItemModel);
        }
        float subTotal = 0;
        PricingSummary pricingSummary = new PricingSummary();
        for (int i = 0; i < orderItems.size(); i++) {
            subTotal = subTotal + Float.parseFloat(orderItems.get(i).getPrice());
        }
        pricingSummary.setSubTotalWithoutItemDiscount(subTotal);
        pricingSummary.setPrice(subTotal);
        ordersItem.setPricingSummary(pricingSummary);
        ordersItem.setItems(orderItems);
        orders.setOrders(ordersItem);

        processReorderResponse(orders);
    }

    /**
     * Stamps the reorder-flow flag from the active tab before building the cart.
     */
    private void createOrderRequest(CreateOrders createOrders, List<OrderItemModel> items) {
        createOrders.setReOrderFlow(isReorderTabActive);
        createOrderOffline(items);
    }

    /**
     * Finishes an add: checks lunch availability, picks the all-added or added text, persists the
     * order and cart caches, and shows the cart content. Add-all vibrates only when the whole cart
     * has one line, so adding one line to a two-line cart gives three lines and no vibration. A
     * single add always vibrates.
     */
    private void processReorderResponse(final OrdersModel createOrder) {
        CommonUtils.checkLunchMenuAvailability(createOrder, restaurantDetail, getContext(), TAG);
        ArrayList<String> catalogRefIds = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        List<MenuItemModel> orderItems = createOrder.getOrders().getItems();
        for (int i = 0; i < orderItems.size(); i++) {
            MenuItemModel temp = orderItems.get(i);
            if (temp.isGreyOut() || temp.isGreyOutByTime()) {
                String menuItemId = temp.getId();
                String catalogRefId = temp.getCatalogRefId();
                catalogRefIds.add(catalogRefId);
                keys.add(menuItemId);

            }
        }
        dismissProgressDialog();
        if (isAddAllToCartClicked) {
            setCartAddedTextViewText(getString(R.string.all_added));
        } else {
            setCartAddedTextViewText(getString(R.string.added));
        }
        PreferenceManager.IS_ALREADY_INPUT_ORDER.setBooleanValue(getActivity(), true);
        CacheUtils.setOrderDetailCache(getActivity(), createOrder);
        CacheUtils.updateOrder(getActivity(), createOrders);
        if (isAddAllToCartClicked) {
            isAddAllToCartClicked = false;
            if (orderItems.size() == 1) {
                vibrate();
            }
            showAddedChartContent();
            updateCartView();
        } else {
            showAddedChartContent();
            updateCartView();
            vibrate();

        }
    }

    /**
     * A 100 ms pulse, skipped when detached or when no vibrator service is returned.
     */
    private void vibrate() {
        if (getActivity() != null) {
            Vibrator mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrator != null) {
                mVibrator.vibrate(100);
            }
        }
    }

    /**
     * Removes the lunch category when the stored pickup falls outside lunch hours, widened by the
     * configured extension when it is positive. The pickup defaults to now when it cannot be
     * parsed. The loop runs over a copy so removal does not disturb it.
     */
    private void removeLunchCategory() {
        String pickupDate = PreferenceManager.DATE_PICK.getStringValue(getContext());
        String pickupTime = PreferenceManager.TIME_PICK.getStringValue(getContext());
        String formattedPickup = CalenderUtils.get24HrsFormat(pickupTime);
        Date calendar = DateUtils.convertOrderToGoPickupDate(pickupDate, pickupTime, restaurantDetail);
        Calendar pickupTimeTogo = Calendar.getInstance();
        if (calendar != null) {
            pickupTimeTogo = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            pickupTimeTogo.setTimeInMillis(calendar.getTime());
        }
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(getContext());
        String lunchCategoryId = (siteConfigModel != null && !CommonUtils.isEmptyTextOrNull(siteConfigModel.getLunchCategoryId())) ? siteConfigModel.getLunchCategoryId() : LUNCH_MENU_ID;
        int lunchHourExtension = (siteConfigModel != null && siteConfigModel.getLunchHourExtensionTime() > 0) ? siteConfigModel.getLunchHourExtensionTime() : 0;
        if (restaurantDetail != null && !CommonUtils.isEmptyTextOrNull(lunchCategoryId)) {
            boolean isLunchTime = CommonUtils.isLunchTime(restaurantDetail, pickupTimeTogo, formattedPickup, lunchHourExtension);
            List<SubCategory> mTempList = new ArrayList<>(mMenuSubCategoryList);
            for (SubCategory category : mTempList) {
                if (lunchCategoryId.equalsIgnoreCase(category.getId())) {
                    if (!isLunchTime) {
                        mMenuSubCategoryList.remove(category);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds mCalendar from the stored pickup in the restaurant's time zone. If ordering at that
     * time is no longer possible, it saves the next valid time. When that changes the date, it
     * restarts the capacity check, which re-enters continueTabResume. Errors are logged and
     * ignored.
     */
    private void checkIdleTime() {
        try {
            String pickupDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
            Date calendar = DateUtils.convertOrderToGoPickupDate(pickupDate, PreferenceManager.TIME_PICK.getStringValue(getActivity()), restaurantDetail);
            mCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            if (calendar != null) {
                mCalendar.setTimeInMillis(calendar.getTime());
            }
            if (!isAvailableTimeToOrder(restaurantDetail, prepAndCookTime) && mCalendar != null) {
                mCalendar = CommonUtils.getTimeExtended(getContext(), restaurantDetail, prepAndCookTime);
                CommonUtils.savePickupTime(getActivity(), mCalendar, restaurantDetail);
                if (!pickupDate.equalsIgnoreCase(PreferenceManager.DATE_PICK.getStringValue(getActivity()))) {
                    checkCapacityManagement();
                }
            }
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: " + e);
        }

    }


    /**
     * Sends a search action carrying the keyword on the menu page.
     */
    private void analyticSearchSuggestion(String keywork) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("talrino.lh.traffic.pagename", "order togo|menu");
        param.put("talrino.lh.traffic.linkName", "Search");
        param.put("talrino.lh.traffic.linkClick", "1");
        param.put("talrino.lh.orderToGo.menuSearch", "1");
        param.put("talrino.lh.orderToGo.menuSearchKeyword", keywork);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order togo|menu", param);
    }

    /**
     * Fixed to en_US; every language comparison in this class uses this value.
     */
    private String getCurrentLanguage() {
        return "en_US";
    }

    /**
     * When visible, a black mask covers the footer tabs and takes their clicks, and the tab bar
     * turns white. When hidden, the mask is cleared and the tab bar is transparent if
     * isMenuSelected, otherwise it gets the white bottom-menu background.
     */
    public void setTabMask(boolean visibility, boolean isMenuSelected) {
        if (isAdded() && tabLayout != null) {
            if (footerTabMask != null) {
                if (visibility) {
                    footerTabMask.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                            new int[]{Color.parseColor("#000000"), Color.parseColor("#000000")}));
                    footerTabMask.setVisibility(View.VISIBLE);
                    footerTabMask.setClickable(true);
                    footerTabMask.setFocusable(true);
                    tabLayout.setBackground(getResources().getDrawable(R.color.white));
                } else {
                    footerTabMask.setBackgroundResource(0);
                    footerTabMask.setVisibility(View.GONE);
                    footerTabMask.setClickable(false);
                    footerTabMask.setFocusable(false);
                    if (isMenuSelected) {
                        tabLayout.setBackground(getResources().getDrawable(R.color.transparent_background));
                    } else {
                        tabLayout.setBackground(getResources().getDrawable(R.drawable.background_bottom_menu_white));
                    }
                }
            }
        }
    }

    /**
     * Reloads the cart and copies the past order's special instructions. When both car color and
     * car type exist, it also copies the car details and enables car side. Then it adds each item
     * and builds the order at the current pickup or, if that pickup is no longer available, at
     * pickupTimeTogo.
     */
    private void createOrder(Calendar pickupTimeTogo, List<OrderItemModel> items, OrderDetails mOrderItems) {
        addItemAnalytics(items);
        createOrders = CacheUtils.getOrderCache(getActivity());
        if (mOrderItems != null && mOrderItems.getSpecialInstruction() != null
                && !TextUtils.isEmpty(mOrderItems.getSpecialInstruction().getInstructionText())) {
            createOrders.setInstructions(mOrderItems.getSpecialInstruction().getInstructionText());
        }
        if (mOrderItems != null && mOrderItems.getPickUpInfo() != null &&
                !TextUtils.isEmpty(mOrderItems.getPickUpInfo().getCarColor()) &&
                !TextUtils.isEmpty(mOrderItems.getPickUpInfo().getCarType())) {
            createOrders.setCarColor(mOrderItems.getPickUpInfo().getCarColor());
            createOrders.setCarType(mOrderItems.getPickUpInfo().getCarType());
            createOrders.setCarSideEnabled("YES");
        }
        for (int i = 0; i < items.size(); i++) {
            OrderUtils.addToCart(getActivity(), createOrders, items.get(i), OrderUtils.getCurrentRestaurantDetails(getActivity()));
        }
        if (isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
            createOrderRequest(createOrders, items);
        } else {
            rollPickupTime(pickupTimeTogo, items);
        }
    }

    /**
     * Requests the call permission with request code 144 when it is missing; once granted, dials
     * the restaurant's phone.
     */
    public void checkCallingPermission(boolean isPhoneCallRequest) {
        /* Permission for the phone call */
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 144);
        } else {
            callIntent(restaurantDetail.getPhoneNumber());
        }
    }

    /**
     * Asks the capacity service for slots on the stored pickup date and order type. The response
     * continues in onResponseGetCapacitySlot. A failure or exception goes straight to
     * continueTabResume, so the screen still fills.
     */
    private void checkUnavailableTimeSlot() {
        showLoadingProgressDialog(getActivity());
        String pickupTime = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String restaurantId = "";
        if (restaurantDetail != null && (restaurantDetail.getId() != null
                && !restaurantDetail.getId().isEmpty())) {
            restaurantId = restaurantDetail.getId();
        }
        int type = PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity());
        try {
            OrderService.getInstance().getCapacitySlot(getActivity(),
                    restaurantId, pickupTime, type,
                    "DP", new RetrofitCallBack() {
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

    /**
     * A successful, non-null body is parsed into unavailable slots. Anything else skips the
     * capacity filtering.
     */
    private void onResponseGetCapacitySlot(Response response) {
        if (response.isSuccessful() && response.body() != null) {
            capmanUnavailableSlots = PickupTimeUtil.getUnavailableSlotsFromResponse(response.body().toString());
            populateAvailableTime();
        } else {
            continueTabResume();
        }
    }

    /**
     * Filters the day's pickup times by restaurant hours and unavailable slots. If none remain or
     * the date is a closed day, it moves to the next date and repeats the capacity check;
     * otherwise it continues the resume. Nothing runs when detached.
     */
    private void populateAvailableTime() {
        if (getActivity() != null && isAdded()) {
            String strDisplayDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
            List<String> mListTime = PickupTimeUtil.getPickupTimeList(getActivity());
            mListTime = PickupTimeUtil.getPickupTimeAvailable(mListTime, strDisplayDate, restaurantDetail, null);
            mListTime = PickupTimeUtil.removePickupTimeUnAvailable(mListTime, capmanUnavailableSlots);
            List<String> newClosedDays = RestaurantHourUtil.getInstance(getActivity()).getMergedClosedDays(getActivity());
            if (mListTime == null || mListTime.isEmpty() || newClosedDays.contains(strDisplayDate)) {
                PickupTimeUtil.updateToNextDate(getActivity());
                checkCapacityManagement();
            } else {
                continueTabResume();
            }
        }

    }

    /**
     * Opens details for a category's only item, marked as a single menu. A missing or greyed-out
     * item shows the apology alert instead.
     */
    private void gotoMenuDetails(MenuItem menuData, String categoryName) {
        if (menuData == null || menuData.isGreyOut()) {
            showAlert(getResources().getString(R.string.our_apologies), "", null);
            return;
        }
        Bundle args = new Bundle();
        args.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
        args.putString("keys.KEY_MENU_ID", menuData.getId());
        args.putString("key.KEY_MENU_SUB_CATAGORY_NAME", "");
        args.putString("key.KEY_MENU_CATAGORY_NAME", categoryName);
        args.putBoolean("key.SINGLE_MENU", true);
        Fragment nextFragment = (MenuItemDetailsFragment) Fragment.instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), args);
        nextFragment.setTargetFragment(this, 1603);
        getTabFragmentManager().addFragmentInCurrentTab(nextFragment);
    }

    /**
     * Binds the recommendation tab's views, registers its button, sets a two-column grid, and
     * reads every label from the site config.
     */
    private void initializeSmartRecommendation() {

        recommendation_tab_layout = rootView.findViewById(R.id.recommendation_tab_layout);
        recommendationTabContent = rootView.findViewById(R.id.recommendation_tab_content);
        recommendationMenuRecyclerView = rootView.findViewById(R.id.recommendation_menu_rv);
        recommendationHint = rootView.findViewById(R.id.recommendation_hint);
        recommendationNoRecord = rootView.findViewById(R.id.recommendation_tab_content_no_record);
        recommendationButton = rootView.findViewById(R.id.recommendation_button);
        recommendationButton.setOnClickListener(this);
        recommendationTabContent = rootView.findViewById(R.id.recommendation_tab_content);
        recommendationText = rootView.findViewById(R.id.recommendation_text);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(),
                2);
        recommendationMenuRecyclerView.setLayoutManager(layoutManager);
        recommendationMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());

        menu_tab_button_layout = rootView.findViewById(R.id.menu_tab_button_layout);
        recommendationNoRecordTextView = rootView.findViewById(R.id.recommendation_no_record_one);
        recommendationText.setText(RecommendationsSiteConfig.getSmartRecTabModalLabel(getContext()));
        recommendationHint.setText(RecommendationsSiteConfig.getSmartRecMenuGridOrderHistoryText(getContext()));
        recommendationNoRecordTextView.setText(RecommendationsSiteConfig.getSmartRecMenuGridNoRecord(getContext()));

    }

    /**
     * The tab and its hint show only when the site config enables menu-grid recommendations.
     */
    private void configurationsForRecommendationTab() {
        if (RecommendationsSiteConfig.isEnableMenuGridSmartRecommendationsThreshold(getContext())) {
            recommendation_tab_layout.setVisibility(View.VISIBLE);
            recommendationHint.setVisibility(View.VISIBLE);
        } else {
            recommendation_tab_layout.setVisibility(View.GONE);
            recommendationHint.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the recommendation content. Like the menu tab, it records tabState as MENU and clears
     * the reorder flags.
     */
    private void showRecommendationTabContentLayout() {

        if (getActivity() != null && isAdded()) {
            hideAllTabContentLayout();
            reorderTabContentLayout.setVisibility(View.GONE);
            guestUserLayout.setVisibility(View.GONE);
            menuTabContentLayout.setVisibility(View.GONE);
            recommendationTabContent.setVisibility(View.VISIBLE);
            recommendationButton.setBackground(getResources().getDrawable(R.drawable.background_red_left_radius));
            recommendationText.setTextColor(getResources().getColor(R.color.white));
            menuText.setTextColor(getResources().getColor(R.color.black));
            reorderText.setTextColor(getResources().getColor(R.color.black));
            tabState = MenuFragmentTabState.MENU;
            isReorderTabActive = false;
            OliveGardenApplication.getInstance().setReorderTabSelected(false);
        }
    }

    /**
     * Uses cached recommendations when present; otherwise it fetches them for the current
     * restaurant if online. The intro tooltip is requested on every tap but shows only the first
     * time.
     */
    private void onClickRecommendationTab() {

        SmartRecommendationAnalytics.trackActionForRecommendationsTabOnClick();
        showRecommendationTabContentLayout();
        final List<RecommendationMenu.Entity> recommendationMenuList = FormatUtils.getRecommendationMenuList(getActivity());

        if (recommendationMenuList != null && recommendationMenuList.size() > 0) {
            onRecommendationMenuItem(recommendationMenuList);
        } else {
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                mRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());
                getRecommendationsMenuItem(mRestaurantId);
            }
        }

        showRecommendationPopup();
    }

    private final List<PairingRecommendationModel> recommendationsMenuItems = new ArrayList<>();

    /**
     * A non-empty result is cached and shown. An empty result shows the no-record state, and error
     * or missing bodies also show the service-off dialog.
     */
    private final RetrofitCallBack<RecommendationMenu> recommendationsMenuItemCallBack = new RetrofitCallBack<RecommendationMenu>() {
        @Override
        public void onResponse(Call<RecommendationMenu> call, Response<RecommendationMenu> response) {
            dismissProgressDialog();
            if (response.isSuccessful()) {
                RecommendationMenu recommendationResponseModel = response.body();
                if (recommendationResponseModel != null) {
                    RecommendationMenu.Response responseData = recommendationResponseModel.getSuccessResponse();
                    if (responseData != null) {
                        RecommendationMenu.Content content = responseData.getContent();
                        if (content != null && content.getRecEntitiesResults().size() > 0) {
                            FormatUtils.setMenuRecommendationTab(getActivity(), recommendationResponseModel);
                            onRecommendationMenuItem(content.getRecEntitiesResults());
                        } else {
                            onRecommendationMenuItem(null);
                        }
                    } else {
                        onRecommendationMenuItem(null);
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                } else {
                    onRecommendationMenuItem(null);
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                onRecommendationMenuItem(null);
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(Call<RecommendationMenu> call, Throwable t) {
            dismissProgressDialog();
            onRecommendationMenuItem(null);
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Requests as many recommendations as the configured menu-grid threshold for the given
     * restaurant. Results go to recommendationsMenuItemCallBack.
     */
    public void getRecommendationsMenuItem(String tempRestaurantID) {
        try {
            RecommendationMenuPayload payload = new RecommendationMenuPayload();
            payload.setRestaurantId(tempRestaurantID);
            payload.setNumberOfRecommendations(RecommendationsSiteConfig.getMenuGridSmartRecommendationsThreshold(getContext()));
            SmartRecommendationService.getInstance().getRecommendationMenuListItem(getContext(), payload, recommendationsMenuItemCallBack);
        } catch (BaseException e) {
            Log.e("ERROR", "an exception was thrown", e);
        }
    }

    List<PairingRecommendationModel> recommendationsMenuItemArrayList = new ArrayList<>();

    /**
     * Rebuilds the shared model list from the entities, checking each id against the user's
     * favorites. A null or empty list hides the grid and hint and shows the no-record view. Each
     * branch logs its own analytics state.
     */
    private void onRecommendationMenuItem(final List<RecommendationMenu.Entity> productList) {
        if (productList != null && !productList.isEmpty()) {
            recommendationsMenuItems.clear();
            for (RecommendationMenu.Entity entity : productList) {
                PairingRecommendationModel tempModel = new PairingRecommendationModel(entity.getId(),
                        entity.getName(), entity.getPlu(), entity.getPriceList(), entity.getImageUrl(), false, isFavorite(entity.getId()));
                recommendationsMenuItems.add(tempModel);
            }
            setRecommendationsMenuListItem(recommendationsMenuItems);
            SmartRecommendationAnalytics.trackStateForRecommendationTabWithRecords(getContext());
        } else {
            recommendationHint.setVisibility(View.GONE);
            recommendationMenuRecyclerView.setVisibility(View.GONE);
            recommendationNoRecord.setVisibility(View.VISIBLE);
            SmartRecommendationAnalytics.trackStateForRecommendationTabWithNoRecords(getContext());
        }
    }

    /**
     * A new adapter is created for each result, with this fragment as its click listener.
     */
    private void setRecommendationsMenuListItem(final List<PairingRecommendationModel> productList) {
        recommendationMenuRecyclerView.setVisibility(View.VISIBLE);
        recommendationHint.setVisibility(View.VISIBLE);
        recommendationAdapter = new RecommendationAdapter(productList);
        recommendationMenuRecyclerView.setAdapter(recommendationAdapter);
        recommendationAdapter.setOnRecommendationListener(this);
    }

    /**
     * Opens item details for the tapped recommendation with the current restaurant id from
     * preferences, flagged as coming from recommendations.
     */
    @Override
    public void onRecommendationItemClick(PairingRecommendationModel pairingRecommendationModel) {

        SmartRecommendationAnalytics.trackActionForRecommendationTabProductOnClick();
        String restaurantJson = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        Bundle args = new Bundle();
        args.putBoolean("HIDE_PAIRING_AND_RECOMMENDATION", false);
        args.putString("keys.KEY_RESTAURANT_ID", restaurantJson);
        args.putString("keys.KEY_MENU_ID", pairingRecommendationModel.getId());
        args.putBoolean("FROM_RECOMMENDATION", true);
        final Fragment nextFragment = (MenuItemDetailsFragment) Fragment.instantiate(getActivity(),
                MenuItemDetailsFragment.class.getName(), args);
        getTabFragmentManager().addFragmentInCurrentTab(nextFragment);

    }

    /**
     * Linear scan of the favorites list by exact menu id; a null list means the item is not a
     * favorite.
     */
    private boolean isFavorite(final String productId) {
        List<UserInfoFavoriteMenu> userInfoFavoriteMenus = getFavoriteMenuList();
        if (userInfoFavoriteMenus != null)
            for (int i = 0; i < userInfoFavoriteMenus.size(); i++) {
                if (productId.equals(userInfoFavoriteMenus.get(i).getMenuId())) {
                    return true;
                }
            }
        return false;
    }

    @Override
    public void onShowRecommendationIntroTooltip() {
        SmartRecommendationAnalytics.trackActionForRecommendationTabIntroductionModalOnDisplay();
    }

    @Override
    public void onCloseRecommendationIntroTooltip(boolean gotIt) {
        SmartRecommendationAnalytics.trackActionForRecommendationTabIntroductionModalOnClose();
    }

    /**
     * Shows the intro tooltip once and then clears the first-time flag. The heading gets a
     * greeting line only when both greeting texts are configured. Logged-in users get the hi text
     * with their first name and guests get the configured there text, so hi text "Hi" with first
     * name F gives "Hi F," on its own line before the title. The tooltip closes itself after 5000
     * ms.
     */
    private void showRecommendationPopup() {
        if (PreferenceManager.FIRST_TIME_RECOMMENDATION_TAB.getBooleanValue(getContext())) {
            String hi = "";
            String there = "";
            String title = "";
            if (RecommendationsSiteConfig.getSmartRecHiText(getContext()).trim().length() > 0 &&
                    RecommendationsSiteConfig.getSmartRecThereText(getContext()).trim().length() > 0) {
                if (isUserLoggedIn()) {
                    there = getUserProfileData().getUserInfo().getName().getFirstname();
                } else {
                    there = RecommendationsSiteConfig.getSmartRecThereText(getContext()).trim();
                }
                if (there.trim().length() > 0) {
                    hi = RecommendationsSiteConfig.getSmartRecHiText(getContext()).trim();
                    title = hi + " " + there + ",\n";
                }
            }

            title = title + RecommendationsSiteConfig.getSmartRecTabPopUpTitle(getContext());

            RecommendationIntroTooltip.on(recommendationButton)
                    .heading(title)
                    .description(RecommendationsSiteConfig.getSmartRecTabPopUpDescription(getContext()))
                    .overlayTargetStrokeColor(SmartRecommendationConstants.RECOMMENDATION_POPUP_STOKE_COLOR)
                    .listener(this)
                    .closeDelay(5000L)
                    .gotItText(RecommendationsSiteConfig.getSmartRecGotItText(getContext()))
                    .show();
            PreferenceManager.FIRST_TIME_RECOMMENDATION_TAB.setBooleanValue(getContext(), false);
        }
    }
}
