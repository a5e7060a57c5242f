/*
 * Shows one menu item's detail screen inside an ordering tab and turns the user's choices into a
 * line in the cached order. onCreateView reads the arguments and starts a request chain: the
 * unavailable-menu callback always goes on to fetch the item details, and the details callback
 * renders price, calories, description, indicators, images and the option list. Size and option
 * pickers open as child fragments with target request codes 220 and 230, and onActivityResult
 * merges their results into shared state. That state is mMenuDetails, availableOptions,
 * selectedComplexOption, options, the price fields and mCalories, which later steps read as
 * earlier steps left it. The add buttons run validateOrderItem, then validateCateringItemStatus,
 * then an optional capacity-slot check, then createOrder, createOrderOffline and
 * createOrderOfflineProcess, which saves the order caches and navigates.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.ui.adapters.MenuItemDetailListSelectionAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.NestedListView;
import com.talrino.mobile.olivegarden.utils.LOG;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Response;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.ui.model.NutritionDisclaimerModel;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.utils.zoomy.FlingListener;
import com.talrino.mobile.olivegarden.utils.zoomy.TapListener;
import com.talrino.mobile.olivegarden.utils.zoomy.ZoomListener;
import com.talrino.mobile.olivegarden.utils.zoomy.Zoomy;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import android.graphics.Typeface;
import android.util.TypedValue;
import androidx.fragment.app.Fragment;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DaySelectionModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrient;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrition;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NutritionFact;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import java.util.Date;
import java.util.HashMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.ui.adapters.NutritionFactAdapter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import android.content.Intent;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.utils.UpsellManager;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import androidx.core.content.ContextCompat;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ProfileForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoForFavMenu;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PricingSummary;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ViewTreeObserver;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.IndicatorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.TimeModel;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.utils.ui.FontEnum;
import android.graphics.Rect;
import androidx.recyclerview.widget.GridLayoutManager;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenuPayload;
import com.talrino.mobile.olivegarden.smart_recommendation.network.services.SmartRecommendationService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters.PairingRecommendationAdapter;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.RecommendationsSiteConfig;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ScreenUtils;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;
import com.google.gson.JsonSyntaxException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A tab fragment that is its own click listener for the buttons, icons and option rows, its own
 * item listener for the option list, and its own listener for taps on pairing recommendations.
 * Most handlers return early while an image zoom is active, so touches on the zoomed image do not
 * also reach the controls underneath.
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {

    public static final String MEDIA_URL = "https://media.menu-assets.example/stage/stage3/en_us/images/product/og-mapp-mh-";
    public static final String MEDIA_URL_PROD = "https://media.menu-assets.example/en_us/images/product/og-mapp-mh-";

    /**
     * Matches the bundle key that onCreateView reads to find out whether the screen was opened to
     * edit an existing cart line.
     */
    public final static String FROM_SHOPPING_CART = "FROM_SHOPPING_CART";

    private static final String TAG = MenuItemDetailsFragment.class.getSimpleName();
    /**
     * Has the same value as the 14 characters that showErrorCreate cuts from a threshold error
     * message, starting at the first opening parenthesis.
     */
    public static final int QTY_STRING_OF_PHONE_NUMBER_THRESHOLD = 14;
    /**
     * Angle bounds in degrees that match the literal sector limits onMenuImageFling uses to sort a
     * fling into up, down, left or right.
     */
    public final static int DEGREE_MINUS_180 = -180;
    public final static int DEGREE_MINUS_135 = -135;
    public final static int DEGREE_MINUS_45 = -45;
    public final static int DEGREE_45 = 45;
    public final static int DEGREE_135 = 135;
    public final static int DEGREE_180 = 180;
    /**
     * Has the same value as the "100" suffix added to an option id to tag the overlay frame of a
     * dynamic image, which keeps it apart from the base frame tagged with the bare id.
     */
    public final static int ADDITIONAL_TAG = 100;
    /**
     * Has the same value as the 3000 ms delay after which showTootipContent posts mRunnable to
     * hide the indicator tooltip.
     */
    private static final int DELAY_MILIS = 3000;
    /**
     * Has the same value as the three-line limit applied to the item description before a "more"
     * link is added.
     */
    private static final int MAX_LENGTH = 3;
    /**
     * Has the same value as the 300 ms expand and collapse duration of the nutrition facts panel.
     */
    private static final int MAX_DURATION = 300;
    /**
     * The string constants below have the same values as literals used in the code: the favorite
     * actions "add" and "delete", the bundle keys for cart editing, and the option names used when
     * sorting the list.
     */
    private static final String ORDER_ACTION_TYPE_DELETE = "delete";
    private static final String ORDER_ACTION_TYPE_ADD = "add";
    private static final String MENU_OPTION = "MenuOption";
    private static final String MENU_POSITION = "MenuPosition";
    private static final String ADD_DRINK = "Add Drink";
    private static final String BEVERAGE = "Beverage";
    private static final String PRICE = "price";
    private static final String QUANTITY = "qty";
    private static final String SOUP_OR_SALAD = "Soup or Salad";

    private EditText editTextLabelItem;

    /**
     * Id of the favorite record for this item, loaded by getUserData and sent when a favorite is
     * deleted.
     */
    private String menuId;
    /**
     * Item id taken from the arguments; it is the id requested from the menu service and the id
     * compared with favMenuID to decide the favorite icon.
     */
    private String menuFavId;
    /**
     * Product string for analytics, built as ";" plus the item id by analyticAddToCart and kept
     * from one call to the next.
     */
    private String prodId;
    private String pageName;
    /**
     * Gift list id of the favorite record; a delete request needs it together with menuId.
     */
    private String giftId;
    private String menuCatagoryName;
    private String menuSubCatagoryName;
    /**
     * SKU of the cart line being edited. It stays empty when the screen is not opened from the
     * cart or a reorder, and the details callback then leaves the server default SKU alone.
     */
    private String menuCatalogRefId = "";
    /**
     * Preparation time for the selected option, taken from the complex option or the cached order;
     * getItemPreparationTime uses whichever is larger, this or the SKU value.
     */
    private long prepAndCookTime;

    private NestedScrollView scrollContentView;

    /**
     * True when any complex option of the item is flagged alcohol; it can grey out the buttons and
     * is saved on the cart line.
     */
    private boolean isAlcohol = false;
    private boolean isFavorite = false;
    private boolean isSingleMenu;
    /**
     * Records which button started the add: true for add to cart, which stays on the flow and
     * returns to the caller, false for add and checkout, which goes on to the cart.
     */
    private boolean isAddToChart = false;
    private boolean isFoodItem = false;
    private boolean isComplex = false;
    /**
     * Set from the arguments when the item is reopened from order history; it follows the same
     * restore path as cart editing.
     */
    private boolean isFromQuickReOrder = false;
    private boolean isFromShoppingCart = false;
    /**
     * True while an image is zoomed. Click handlers return early on it so a pinch cannot also
     * press the controls underneath.
     */
    private boolean isZoomMode;

    /**
     * Whether the full-size image is currently revealed by a tap or a fling; it keeps a second
     * fling in the same direction from running the animation again.
     */
    private boolean showed = false;
    /**
     * Guards the nutrition panel so a second tap during a 300 ms expand or collapse is ignored
     * instead of starting the opposite animation halfway.
     */
    private boolean animating = false;

    /**
     * Quantity currently chosen. It never goes below 1, except when editing a cart line, where 0
     * turns the button into Remove.
     */
    private int orderQtyTotal = 1;
    /**
     * Quantity the cart line had when the screen opened; CacheUtils.insertOrderMenu gets it so the
     * cache can replace the old quantity instead of adding to it.
     */
    private int editQuantity = 1;
    /**
     * Portion code: 3 means none chosen yet, 1 is the lunch portion and 2 the dinner portion, as
     * setPortionSizeView shows them.
     */
    private int portionType = 3;
    /**
     * Running calorie total shown for the current choices; it is rebuilt from mStartCalories plus
     * option calories each time the options change.
     */
    private int mCalories = 0;
    /**
     * Calories of the selected SKU alone, the base that addCaloriesFromOptions starts from.
     */
    private int mStartCalories = 0;
    /**
     * Number of favorites before a favorite request; if the count in the response equals it, the
     * change is treated as not applied and the icon is reverted.
     */
    private int favMenuCount = 0;
    /**
     * Index of the edited line in the cached order items, or -1 when no cart line is being edited.
     */
    private int menuPosition = -1;

    /**
     * Line price passed in from the cart. While it is above zero it is shown instead of the
     * catalog price, until a new size choice sets it back to 0.
     */
    private double mPrice;
    /**
     * Unit price. It starts at the SKU price, and getComplexOptionList adds each selected option
     * price to it as a side effect.
     */
    private double mItemPrice = 0;
    /**
     * Sum of option prices collected while building MenuOption records; createOrderOffline adds it
     * to the line price.
     */
    private double mItemPriceOff = 0;
    /**
     * Base SKU price that handleComplexOptions goes back to before adding the prices of the newly
     * selected options.
     */
    private double mStartPrice = 0;

    /**
     * Ids of option categories whose choices form a composite image path; setComplexImage only
     * loads that path when every one of them has a selection.
     */
    private List<String> comboImagesSKU = new ArrayList<String>();

    /**
     * Set once a size or default complex option has been applied; several calorie displays stay
     * hidden until it is true.
     */
    private boolean moreOptionSelected = false;

    /**
     * Option categories shown in the list, each with at least one choice. The list is sorted in
     * place, so a list position in onItemClick indexes it directly.
     */
    private List<OptionsMenuList> availableOptions = new ArrayList<>();
    /**
     * Categories the user has chosen, each a copy trimmed to its chosen choices. Its order follows
     * options after handleComplexOptions runs.
     */
    private List<OptionsMenuList> selectedComplexOption = new ArrayList<>();
    /**
     * All categories of the selected SKU in server order; handleComplexOptions uses it to order
     * selections and drop stale ones.
     */
    private List<OptionsMenuList> options = new ArrayList<>();

    /**
     * True during the first image load, which makes showFullImageContent jump to full size at once
     * and then slide back as a reveal.
     */
    private boolean isLoadingMenuImage = false;
    /**
     * Whether the nutrition facts panel is expanded; it decides whether a tap collapses or expands
     * it.
     */
    private boolean nutritionalFactsExpanded = false;
    private Boolean isLogin = false;
    /**
     * Working copy of the cached order that createOrder and deleteMenuItem change before
     * createOrderOfflineProcess saves it.
     */
    private CreateOrders tempOrders;

    private MenuService mMenuService;
    private MenuDetails mMenuDetails;
    /**
     * Runs mRunnable to hide the tooltip; any pending hide is removed before a new tooltip is
     * shown, so each tooltip gets its full delay.
     */
    private Handler mHandler;

    private MenuItemDetailListSelectionAdapter mAdapter;
    private RecyclerView mNutritionFactsListView;

    private View rootView;

    private ImageView menuItemDetailsDefaultImage, menuItemDetailsImage;

    private ImageView nutritionInfoArrow;
    private CustomTextView mLunchTimeAvailability;
    private CustomTextView mCaloriesTextView, mCaloriesOptionsContent, mCaloriesSizeContent, mMenuDescriptionTextView;
    private CustomTextView rawMenuDescriptionText, rawMenuDescriptionTextDefault;
    private CustomTextView mTypePriceTexView, valueOfOrders;
    private CustomTextView mPriceTextView;
    private CustomTextView addToChartText;
    private CustomTextView dineInButtonText;
    private LinearLayout dineInButtonContent;
    private CustomTextView sizePortionText;
    private CustomTextView moreText;
    private CustomTextView optionNameText;
    private String moreString;

    private LinearLayout mTooltipImageLayout;
    private LinearLayout mTooltipLayoutContent;
    private LinearLayout mNutritionalFactsContent;
    private LinearLayout nutritionInfoSelectedContent;
    private LinearLayout sizeSelectedContent;
    private LinearLayout soupOrSaladSelectedContent;
    private LinearLayout optionsContent;
    private LinearLayout addToChartButton;
    private LinearLayout addCheckoutButton;
    private LinearLayout addCheckoutButtonUpsell;
    private LinearLayout cartButtonContent;
    private LinearLayout cartButtonContentUpsell;
    private LinearLayout cartComplimentariesLayout;
    private LinearLayout mLayoutItemInstructionContent;
    private LinearLayout mTootipContentInfo;
    private LinearLayout containerImageComplex;
    private FrameLayout containerImageComplexLayer;
    private FrameLayout transitionsContainerImageComplex;
    private ViewGroup transitionsContainerImage;
    private TextView mMoreNutritional;
    private ImageView plusIcon;
    private ImageView minusIcon;
    private ImageView mPreferredIcon;
    private NestedListView listViewMenuComplexContent;

    private TextView txtVwPairingTitle;
    private ImageView imageFull;
    private ImageView gluteenSensitiveTooltip;
    private ImageView mVegetarianTooltip;
    private ImageView tasteMediterraneanTooltip;
    private ImageView chefSpecialityTooltip;
    private LinearLayout backgroundSodiumLogo;
    private ImageView sodiumLogo;
    private ImageView mTooltipInfoImage;
    private CustomTextView tooltipInfoText;

    private LinearLayout lunchTimeLayout;
    private EditText mTxtSpecialInstruction;
    private LinearLayout pairRecommendationLayout;
    /**
     * SKU passed to the preparation and maximum cook time lookups when the cart line is built.
     */
    private String currentSelectedSku;
    private UserProfileModel userProfileModel;
    private SiteConfigModel mSiteConfig;
    private RecyclerView pairingRecommendationRecyclerView;
    /**
     * Latest recommendation results, kept so onTabResumed can show them again without a new
     * request.
     */
    List<RecommendationMenu.Entity> result_recommendation_list;
    private String mRestaurantId;
    /**
     * Deep copy of the complex options as the server sent them, untouched by the later in-place
     * sorting, so createOrder can put selections back into the original order.
     */
    List<ComplexOptionsList> rawComplexOptions;
    /**
     * Set when this screen was opened from a pairing tile; it adds recommendation analytics keys
     * and records the item as a recommended add.
     */
    private boolean isFromRecommendation;
    private boolean isFromShoppingCartRecommendation;
    /**
     * When true the pairing section is hidden and no recommendation request is made, which keeps a
     * screen opened from a pairing tile from showing its own pairings.
     */
    private boolean hideParingAndRecommendation;
    private List<MenuOption> menuOptionList;
    private boolean isPhillyLocation;
    /**
     * Set for screens opened from an upsell. onTabResumed then shows the upsell buttons, and a
     * finished add returns to the caller.
     */
    private boolean isFromUpsellMenu;
    private String favMenuID;
    /**
     * Current restaurant read from preferences in onCreateView; most availability, time zone and
     * alcohol checks read it.
     */
    private RestaurantDetail restaurantDetail;
    /**
     * Phone number cut from a threshold error message; the quantity popup and the call permission
     * result dial it.
     */
    private String phoneNumberOrderServices;

    private LinearLayout newItemContent;
    private RelativeLayout rlParent;

    /**
     * Pickup time the user chose, in the restaurant time zone, or now if none is set; the capacity
     * check compares its result against it.
     */
    private Calendar calendarCatering;
    /**
     * Slots that capacity management reports as unavailable; they are removed from the pickup list
     * and skipped when choosing the next time.
     */
    private List<AvailableSlotsItem> capmanUnavailableSlots;
    /**
     * Date being probed for an open slot after the chosen date had none. Null means no probe has
     * been made.
     */
    private String updatedPickupDate;
    /**
     * First open slot found on the probed date; checkIdleTime uses it with updatedPickupDate.
     */
    private String updatedPickupTime;
    private CustomTextView caloriesMoreText;
    /**
     * MenuOption records for the line being built; cleared and refilled on each add in
     * createOrderOffline.
     */
    private List<MenuOption> menuOptions = new ArrayList<>();
    private LinearLayout cancelButtonUpsell;

    /**
     * First request of the load. A 200 response stores the raw successResponse string under
     * MENU_NOT_AVAILABLE. Either way the details request follows, so item details still load when
     * this list cannot be fetched.
     */
    private RetrofitCallBack<String> menuUnAvailable = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Drops the result once the fragment is detached, because the chained request and
            // preference writes need a live context.
            if (getActivity() != null && isAdded()) {
                if (response.code() == 200) {

                    // The base helper parses the body; a null result skips the preference write
                    // but not the details request.
                    JSONObject jsonObject = getJsonObjectFromResponse(MenuItemDetailsFragment.class, response);

                    if (null != jsonObject) {
                        try {
                            PreferenceManager.MENU_NOT_AVAILABLE.setStringValue(getContext(), jsonObject.getString("successResponse"));
                        } catch (JSONException te) {
                            LOG.e(TAG, "Error: ", te);
                        }
                    }
                }

                // Outside the status check, so the details request also runs when the response was
                // not 200.
                try {
                    mMenuService.getMenuItemDetailById(getContext(), mRestaurantId, menuFavId, menuDetailsRetrofitCallBack);
                } catch (BaseException e) {
                    dismissProgressDialog();
                }
            }
        }

        // A failure is not reported to the user; loading simply goes on to the details request.
        @Override
        public void onFailure(Call<String> call, Throwable exception) {
            try {
                mMenuService.getMenuItemDetailById(getContext(), mRestaurantId, menuFavId, menuDetailsRetrofitCallBack);
            } catch (BaseException e) {
                dismissProgressDialog();
            }
        }
    };


















    /**
     * Handles the item details. A successful body fills every section of the screen; an error body
     * or failure pops the screen and shows a service dialog.
     */
    private RetrofitCallBack<MenuDetails> menuDetailsRetrofitCallBack = new RetrofitCallBack<MenuDetails>() {

        @Override
        public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {
            // Returns if detached, since nearly every step below touches views or resources.
            if (!isAdded()) {
                return;
            }
            if (response.isSuccessful()) {

                // mMenuDetails becomes the shared model that every later step reads and changes,
                // including its catalogRefId, which holds the selected SKU.
                mMenuDetails = response.body();

                // Starts the pairing request, unless hidden, before the rest of the screen is
                // filled.
                hidePairingAndRecommendationIfFromRecommendation();

                // Deep copy made through the clone helper so the later in-place sorting of option
                // lists cannot change the original order kept here.
                rawComplexOptions = CommonUtils.cloneObject(response.body(), MenuDetails.class)
                        .getComplexOptions();

                // A body that carries its own error object is treated as a failed load and leads
                // back to the category screen.
                if (mMenuDetails != null && mMenuDetails.getError() == null) {

                    // Marks the first image load so the full image reveal runs once when it
                    // arrives.
                    isLoadingMenuImage = true;

                    // Loads the profile and the favorite ids for this item before the count below
                    // is taken.
                    getUserData();

                    // Baseline for favoriteMenuCallback, which compares the favorite count after a
                    // request with it.
                    favMenuCount = getFavoriteMenuList().size();

                    // First analytics state; it is sent again once recommendations arrive.
                    setAnalyticsState();

                    // When editing a cart line or reordering, the stored SKU becomes the default,
                    // so sizes, prices and options open as they were ordered.
                    if (isFromShoppingCart || isFromQuickReOrder) {
                        String defaultSku = !CommonUtils.isEmptyTextOrNull(menuCatalogRefId) ? menuCatalogRefId : null;
                        mMenuDetails.setDefaultSelectedSku(defaultSku);

                        // For lunch or dinner items the portion comes from the complex option
                        // whose id matches the stored SKU; with no match portionType stays 3.
                        if (mMenuDetails.isHasLunchPortion()) {

                            for (ComplexOptionsList optionsList : mMenuDetails.getComplexOptions()) {
                                if (optionsList.getOptionId().equalsIgnoreCase(defaultSku)) {
                                    portionType = optionsList.getPortionSize();
                                }

                            }
                        }

                        // The selected SKU changes only when the cart supplied one; otherwise the
                        // server value stays.
                        if (!CommonUtils.isEmptyTextOrNull(defaultSku)) {
                            mMenuDetails.setCatalogRefId(defaultSku);
                        }

                        // Gathers the option categories of the stored SKU into options and marks
                        // the item complex when it has any.
                        for (ComplexOptionsList optionsList : mMenuDetails.getComplexOptions()) {

                            if (optionsList.getOptionId().equalsIgnoreCase(mMenuDetails.getDefaultSelectedSku())
                                    && optionsList.getOptions() != null && !optionsList.getOptions().isEmpty()) {
                                isComplex = true;
                                options.addAll(optionsList.getOptions());
                            }
                        }
                    }

                    // The description arrives URL-encoded HTML. It is decoded first, so "%20" or
                    // "+" becomes a space, and then rendered as HTML. If decoding throws, the raw
                    // string is rendered.
                    if (mMenuDetails.getDescription() != null) {
                        String decodedDesc;
                        try {
                            decodedDesc = URLDecoder.decode(mMenuDetails.getDescription(), "UTF-8");
                            mMenuDescriptionTextView.setText(Html.fromHtml(decodedDesc));
                        } catch (UnsupportedEncodingException e) {
                            Log.e("ERROR", "a unsupported encoding exception was thrown", e);
                            mMenuDescriptionTextView.setText(Html.fromHtml(mMenuDetails.getDescription()));
                        }
                        // Cuts the description to three lines and adds a tappable "more" link once
                        // it is laid out.
                        doResizeTextView(mMenuDescriptionTextView, 3, moreString, true);
                    }

                    // Works out the base unit price, which is also the price that
                    // handleComplexOptions goes back to later.
                    if (mMenuDetails.getPrice() != null && !mMenuDetails.getPrice().isEmpty()) {
                        double lowPrice = 0.00;
                        // Editing path: takes the price of the stored SKU, or 0 if none matches,
                        // but shows the cart price while it is above zero, so a line whose options
                        // raised its price keeps its total.
                        if (isFromShoppingCart || isFromQuickReOrder) {
                            // price of the selected sku, or 0 when none matches
                            for (Price price : mMenuDetails.getPrice()) {
                                if (price.getSkuId().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                                    lowPrice = price.getPrice();
                                    break;
                                }
                            }

                            mStartPrice = lowPrice;
                            mItemPrice = lowPrice;

                            // mPrice came from the cart arguments; a value of zero or less means
                            // there is no cart price to keep.
                            if (mPrice > 0) {
                                mPriceTextView.setText(String.format("$%.2f", mPrice));
                            } else {
                                mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                            }
                        } else {
                            // Browse path: shows the lowest SKU price, so the screen reads as a
                            // "from" price. Example: prices 12.99, 9.99 and 14.49 give 9.99.
                            for (Price price : mMenuDetails.getPrice()) {
                                double currentPrice = price.getPrice();
                                // Zero stands for "not set yet", so the first price always
                                // replaces it; the bitwise compare avoids a floating-point
                                // equality test.
                                if (Double.doubleToLongBits(lowPrice) == Double.doubleToLongBits(0.00) ||
                                        currentPrice < lowPrice) {
                                    lowPrice = currentPrice;
                                }
                            }

                            mStartPrice = lowPrice;
                            mItemPrice = lowPrice;
                            mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                        }
                    }

                    // Several nutrition facts mean several SKUs, so the calorie line stays hidden
                    // until one is chosen. With exactly one, the SKU calories become the base and
                    // the first complex option's "no"-type multi-select defaults are added.
                    if (mMenuDetails.getNutritionFacts().size() > 1) {
                        mCaloriesTextView.setVisibility(View.GONE);
                    } else if (mMenuDetails.getNutritionFacts().size() == 1) {
                        String calories = getCaloriesFromSku();

                        if (!CommonUtils.isEmptyTextOrNull(calories)) {
                            mStartCalories = Integer.parseInt(calories);
                            mCalories = mCalories + Integer.parseInt(calories);
                        }

                        // Calories of choices typed "no" in multi-select categories of the first
                        // complex option are counted from the start.
                        calculateTotalCaloriesFromNoOptionsDefaultToggleState(mMenuDetails.getComplexOptions()
                                .get(0));
                        getCalories();
                    }

                    // Image order of preference: large app image, then image URL, then the
                    // built-in default picture.
                    if (mMenuDetails.getMobileAppLargeImage() != null &&
                            !CommonUtils.isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage())) {
                        setImageMenuItemDetail(mMenuDetails.getMobileAppLargeImage());
                    } else if (!CommonUtils.isEmptyTextOrNull(mMenuDetails.getImageURL())) {
                        setImageMenuItemDetail(mMenuDetails.getImageURL());
                    } else {
                        // No image URL at all, so the reveal is cancelled and only the default
                        // picture is shown.
                        isLoadingMenuImage = false;
                        menuItemDetailsImage.setVisibility(View.GONE);
                        transitionsContainerImage.setVisibility(View.GONE);
                        menuItemDetailsDefaultImage.setVisibility(View.VISIBLE);
                    }

                    // Only items with their own legal disclaimer show the disclaimer block; the
                    // default disclaimer text comes from cached JSON in preferences.
                    if (!CommonUtils.isEmptyTextOrNull(mMenuDetails.getLegalDisclaimer())) {

                        // Only the first main content entry of the cached disclaimer is used, and
                        // only when its text is not empty.
                        NutritionDisclaimerModel nutritionDisclaimerDefault = CommonUtils
                                .convertJsonToClass(PreferenceManager.SET_NUTRITION_DISCLAIMER.getStringValue(getActivity()),
                                        NutritionDisclaimerModel.class);

                        if (nutritionDisclaimerDefault != null && nutritionDisclaimerDefault.getMainContent() != null
                                && nutritionDisclaimerDefault.getMainContent().get(0) != null && !TextUtils
                                .isEmpty(nutritionDisclaimerDefault.getMainContent().get(0).getContent())) {
                            rawMenuDescriptionTextDefault.setText(Html.fromHtml(nutritionDisclaimerDefault
                                    .getMainContent().get(0).getContent()));
                        }

                        // The item disclaimer HTML may contain images; the helper renders it into
                        // a spannable for this view and the result is trimmed before display.
                        rawMenuDescriptionText.setVisibility(View.VISIBLE);
                        SpannableStringBuilder spanBuilder = (SpannableStringBuilder) CommonUtils
                                .getHtmlParseWithImage(getContext(), mMenuDetails.getLegalDisclaimer(),
                                        rawMenuDescriptionText,
                                        2);
                        spanBuilder = CommonUtils.trimSpannable(spanBuilder);
                        rawMenuDescriptionText.setText(spanBuilder);

                    }

                    // Dietary indicator icons appear only when the item has indicators whose
                    // effective window includes now.
                    if (mMenuDetails.getIndicators() != null && mMenuDetails.getIndicators().size() > 0) {
                        setTooltipIndicator(mMenuDetails.getIndicators());
                    }

                    // Builds the size or options row and the option list; it also sets isAlcohol
                    // and isFoodItem, which the checks below read.
                    setMenuComplexView(mMenuDetails);

                    // Adds the nutrition panel listeners and rows after the SKU and calories are
                    // known.
                    setNutritionFactsView();

                    // Analytics for items opened as a single menu, sent only when a category name
                    // was passed.
                    if (isSingleMenu) {
                        if (menuCatagoryName != null) {
                            analyticSingleMenuItem(menuCatagoryName);
                        }
                    }

                    // Button state in order of precedence: dine-in only, then alcohol (greyed only
                    // when the restaurant does not allow alcohol to go), then greyed-out items,
                    // else left enabled. Each branch closes the progress dialog.
                    if (mMenuDetails.isDineInOnly()) {
                        dismissProgressDialog();
                        showGreyoutButton(getResources().getString(R.string.dine_in_only));
                    } else if (isAlcohol) {
                        if (restaurantDetail != null && !restaurantDetail.isAlcoholAllowedForToGo()) {
                            showGreyoutButton(!TextUtils.isEmpty(mMenuDetails
                                    .getGuestMsgWhenAlcoholNtAllowedInToGo()) ? mMenuDetails
                                    .getGuestMsgWhenAlcoholNtAllowedInToGo() : "");
                        }
                        dismissProgressDialog();
                    } else if (mMenuDetails.isGreyOut()) {
                        dismissProgressDialog();
                        showGreyoutButton(getResources().getString(R.string.not_available));
                    } else {
                        dismissProgressDialog();
                    }

                    // Header shows the item name once it is known.
                    setHeaderContent(true, mMenuDetails.getName(), false, true);

                    // The close button belongs to the activity layout, so it is looked up there
                    // and may be absent.
                    if ((ImageView) getActivity().findViewById(R.id.closeButton) != null) ((ImageView) getActivity()
                            .findViewById(R.id.closeButton)).setImageResource(R.drawable.icon_close_header);

                    // Sets the header heart from the favorite ids loaded by getUserData.
                    favoriteIconChecked();
                } else {
                    // A body carrying an error closes the screen after showing its message.
                    navigateBackToMenuCategory();
                }

                // The parent now takes focus before any of its children.
                rlParent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

                // Runs last so a day or time outside the item schedule can grey out the buttons
                // even when the checks above left them enabled.
                validateAvailableDayTimePeriodInfo();
            } else {
                // Non-2xx response: the error body is parsed for a message. Both branches pop this
                // screen, and a parse exception falls back to the HTTP status message.
                try {
                    if (response.errorBody() != null) {
                        ErrorModel errorMessage = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                .convertJsonToClass(response.errorBody().string(), ErrorModel.class);
                        dismissProgressDialog();
                        getTabFragmentManager().popFragmentInCurrentTab();
                        if (errorMessage != null && errorMessage.getError() != null) {
                            CommonUtils.showServiceOffDialog(getActivity(), errorMessage.getError().getMessage());
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                        getTabFragmentManager().popFragmentInCurrentTab();
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getActivity(), response.message());
                    dismissProgressDialog();
                    getTabFragmentManager().popFragmentInCurrentTab();
                }

            }

            // Builds the spoken description of the options row after the response, so it includes
            // the chosen size or option name.
            if (mMenuDetails != null && optionNameText != null) {
                optionsContent.setContentDescription(getResources().getString(R.string.options_text)
                        + ", " + optionNameText.getText() + ", "
                        + String.format(getString(R.string.talk_options_content), mMenuDetails.getName()));
            }

        }

        // A network failure closes the screen and shows the generic service dialog.
        @Override
        public void onFailure(Call<MenuDetails> call, Throwable t) {
            dismissProgressDialog();
            if (getTabFragmentManager() != null) {
                getTabFragmentManager().popFragmentInCurrentTab();
            }
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Hides the indicator tooltip. showTootipContent posts it three seconds after showing the
     * tooltip.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            mTootipContentInfo.setVisibility(View.INVISIBLE);
            mTootipContentInfo.setVisibility(View.GONE);

        }
    };


    /**
     * Result of a favorite add or delete. setFavoriteMenu flips isFavorite before the request, so
     * each failure path flips it back to keep the icon in step with the server.
     * checkCardAcknowledgement runs after every outcome.
     */
    RetrofitCallBack<String> favoriteMenuCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {

                JSONObject object = null;
                // The body is tried as plain JSON first; if that fails, the decrypted body is
                // tried. Only when both fail is the object still null.
                try {
                    object = new JSONObject(response.body());
                }catch(JSONException e){
                    LOG.e(TAG, "Error: ", e);
                    // The body may be encrypted; try again after decrypting it
                    try {
                        object = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e2){
                        LOG.e(TAG, "Error: ", e2);
                    }
                } catch (Exception e) {
                    // Any other exception while parsing reverts the flag and shows the service
                    // dialog.
                    isFavorite = !isFavorite;
                    LOG.e(TAG,"Error: ",e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }

                // Neither the plain nor the decrypted body parsed, so the toggle is undone and the
                // method returns before the checks below.
                if(object == null){
                        isFavorite = !isFavorite;
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                }

                try {
                    // An "error" key means the server refused the change; the flag is reverted.
                    if (object.has("error")) {

                        isFavorite = !isFavorite ? true:false;
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());

                    } else if (object.has("userId")) {
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), object.toString());
                        userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(object.toString(), UserProfileModel.class);

                        if( userProfileModel == null || userProfileModel.getUserInfo() == null) {
                            isFavorite = !isFavorite ? true:false;
                            CommonUtils.showServiceOffDialog(getContext());
                        }else if ( userProfileModel.getUserInfo().getFavoriteMenus() == null || userProfileModel.getUserInfo().getFavoriteMenus().size() == favMenuCount) {
                            // An unchanged favorites count means the update did not go through
                            isFavorite = !isFavorite ? true:false;
                            CommonUtils.showServiceOffDialog(getContext());
                        } else {
                            // Success: the icon follows isFavorite, analytics are sent, and the
                            // item id is remembered.
                            setFavoriteIcon(true,isFavorite,true);
                            analyticFavoriteMenu();
                            // Records this item id as the last favorite touched.
                            PreferenceManager.FAVORITE_MENU_ID.setStringValue(getActivity(),mMenuDetails.getId());
                            getUserData();
                            // Reloads ids and resets the baseline so the next toggle is compared
                            // with the new list.
                            favMenuCount = getFavoriteMenuList().size();
                        }
                        // Closes the dialog after any profile response; the "error" branch closes
                        // it itself.
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    isFavorite = !isFavorite;
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                }

            } else {
                isFavorite = !isFavorite;
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }

            // Runs whatever the response was, after the favorite state is settled.
            checkCardAcknowledgement();
        }

        // Transport failure: the optimistic flip is undone before the dialog is shown.
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            isFavorite = !isFavorite;
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
            checkCardAcknowledgement();
        }
    };

    /**
     * Pairing tiles for this screen. It is cleared and refilled on each result, and its emptiness
     * decides both the section visibility and an analytics key.
     */
    private final List<PairingRecommendationModel> greatPairingToYourMeals = new ArrayList<>();
    /**
     * A non-empty result list shows the pairing section. An empty or missing content object hides
     * it without an error. A failed or bodiless response hides it and shows the service dialog.
     */
    private final RetrofitCallBack<RecommendationMenu> greatPairingToYourMealCallBack = new RetrofitCallBack<RecommendationMenu>() {
        @Override
        public void onResponse(Call<RecommendationMenu> call, Response<RecommendationMenu> response) {
            dismissProgressDialog();
            if (response.isSuccessful()) {
                RecommendationMenu menu = response.body();
                if (menu != null) {
                    RecommendationMenu.Response successResponse = menu.getSuccessResponse();
                    if (successResponse != null) {
                        RecommendationMenu.Content content = successResponse.getContent();
                        // Results are kept so the section can be rebuilt on tab resume.
                        if(content!= null && content.getRecEntitiesResults().size() > 0) {
                            result_recommendation_list = content.getRecEntitiesResults();
                            onGreatPairingToYourMeal(content.getRecEntitiesResults());
                            return;
                        }else{
                            // Empty results just hide the section; no dialog is shown.
                            onGreatPairingToYourMeal(null);
                        }
                        return;
                    }
                }
            }
            // Reached for unsuccessful responses, a null body or a null success response.
            onGreatPairingToYourMeal(null);
            CommonUtils.showServiceOffDialog(getContext());
        }

        @Override
        public void onFailure(Call<RecommendationMenu> call, Throwable t) {
            dismissProgressDialog();
            onGreatPairingToYourMeal(null);
            CommonUtils.showServiceOffDialog(getContext());
        }
    };











    /**
     * Binds the views, reads the arguments and starts loading. On return only the request chain is
     * running; content arrives in the callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMenuService = MenuService.getInstance();
        // The layout is inflated once and kept in rootView, which
        // smartRecommendationInitialization and setScrollEnable use later.
        rootView = inflater.inflate(R.layout.fragment_menu_item_details, container, false);
        mMenuDescriptionTextView = (CustomTextView) rootView.findViewById(R.id.menu_description_textview);
        mPriceTextView = (CustomTextView) rootView.findViewById(R.id.price_textview);
        mCaloriesTextView = (CustomTextView) rootView.findViewById(R.id.calories_textview);
        mTypePriceTexView = (CustomTextView) rootView.findViewById(R.id.type_menu_price);
        listViewMenuComplexContent = (NestedListView) rootView.findViewById(R.id.listItemComplex);
        menuItemDetailsImage = rootView.findViewById(R.id.menu_details_image);
        menuItemDetailsDefaultImage = rootView.findViewById(R.id.menu_details_default_image);
        mVegetarianTooltip = rootView.findViewById(R.id.vegetarian);
        chefSpecialityTooltip = rootView.findViewById(R.id.chefSpeciality);
        gluteenSensitiveTooltip = rootView.findViewById(R.id.glutenSensitive);
        tasteMediterraneanTooltip = rootView.findViewById(R.id.tasteMediterranean);
        sodiumLogo = rootView.findViewById(R.id.sodium);
        backgroundSodiumLogo = rootView.findViewById(R.id.background_sodium_warning);
        mTootipContentInfo = rootView.findViewById(R.id.tootipInfoContent);
        optionsContent = (LinearLayout) rootView.findViewById(R.id.options_content);
        optionNameText = rootView.findViewById(R.id.option_name_text);
        mTooltipImageLayout = rootView.findViewById(R.id.background_image_tooltip);
        tooltipInfoText = rootView.findViewById(R.id.toolTipText);
        addToChartText = rootView.findViewById(R.id.add_to_chart_text);
        moreText = rootView.findViewById(R.id.moreText);
        rawMenuDescriptionText = rootView.findViewById(R.id.raw_menu_description_content);
        rawMenuDescriptionTextDefault = rootView.findViewById(R.id.raw_menu_description_content_default);
        sizeSelectedContent = rootView.findViewById(R.id.size_info_content);
        soupOrSaladSelectedContent = rootView.findViewById(R.id.soup_salad_content);
        nutritionInfoSelectedContent = rootView.findViewById(R.id.nutrition_info_content);
        minusIcon = rootView.findViewById(R.id.minusIcon);
        plusIcon = rootView.findViewById(R.id.plusIcon);
        valueOfOrders = rootView.findViewById(R.id.orderQtyText);
        cartButtonContent = rootView.findViewById(R.id.buttonContent);
        cartButtonContentUpsell = rootView.findViewById(R.id.buttonContentUpsell);
        addCheckoutButton = rootView.findViewById(R.id.addCheckoutButton);
        addCheckoutButtonUpsell = rootView.findViewById(R.id.addAndCheckoutUpsell);
        addToChartButton = rootView.findViewById(R.id.addToChartbutton);
        cancelButtonUpsell = (LinearLayout) rootView.findViewById(R.id.cancelButtonUpsell);
        dineInButtonContent = (LinearLayout) rootView.findViewById(R.id.dine_in_button);
        sizePortionText = (CustomTextView) rootView.findViewById(R.id.size_portion_text);
        dineInButtonText = (CustomTextView) rootView.findViewById(R.id.dine_in_text);
        mNutritionFactsListView = rootView.findViewById(R.id.nutritional_item_layout);
        mNutritionalFactsContent = rootView.findViewById(R.id.nutritional_facts_content);
        cartComplimentariesLayout = rootView.findViewById(R.id.cart_complimentaries);
        lunchTimeLayout = rootView.findViewById(R.id.lunch_time_layout);
        nutritionInfoArrow = rootView.findViewById(R.id.arrow_icon_nutrition);
        mMoreNutritional = rootView.findViewById(R.id.more_nutritional_details);
        mCaloriesOptionsContent = rootView.findViewById(R.id.options_cal_info);
        mCaloriesSizeContent = rootView.findViewById(R.id.size_cal_info);
        mLunchTimeAvailability = rootView.findViewById(R.id.available_text);
        mTooltipLayoutContent = rootView.findViewById(R.id.tooltipContent);
        mTooltipInfoImage = rootView.findViewById(R.id.toolTipImg);
        newItemContent = rootView.findViewById(R.id.tagNewContent);
        editTextLabelItem = rootView.findViewById(R.id.editTextLabelItem);
        // Applies the app's input filter to the custom label field.
        CommonUtils.setEditTextInputFilter(editTextLabelItem);
        transitionsContainerImage = (LinearLayout) rootView.findViewById(R.id.full_image_layout);
        transitionsContainerImageComplex = rootView.findViewById(R.id.fullframe_image_layout);
        containerImageComplexLayer = rootView.findViewById(R.id.full_image_layout_layer);
        containerImageComplex = rootView.findViewById(R.id.menu_details_image_layout);
        caloriesMoreText = (CustomTextView) rootView.findViewById(R.id.calories_more_text);
        rlParent = rootView.findViewById(R.id.RelativeMap);
        imageFull = rootView.findViewById(R.id.menu_image_full);
        scrollContentView = rootView.findViewById(R.id.scrollViewMenuContent);
        mLayoutItemInstructionContent = rootView.findViewById(R.id.item_instruction_content);
        mTxtSpecialInstruction = rootView.findViewById(R.id.et_special_instructions);
        // Item instructions go through the shared filter with a limit of 50.
        CommonUtils.setEditTextInputFilterItemInstruction(mTxtSpecialInstruction, 50);
        // Spoken hints for the instruction field and the nutrition row.
        mTxtSpecialInstruction.setContentDescription(getActivity().getResources().getString(R.string.talk_special_instruction_hint));
        nutritionInfoSelectedContent.setContentDescription(getResources().getString(R.string.talk_nutrition_info));


        // The header favorite icon lives in the activity, not in this layout, so it is found
        // through the activity.
        if (isAdded()) {
            mPreferredIcon = (ImageView) getActivity().findViewById(R.id.iv_header_preferred_icon);
        }

        // Pans the window rather than resizing it when the keyboard opens, so the fixed buttons
        // stay in place while typing a label or instruction.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        moreString = getResources().getString(R.string.more_text);
        mHandler = new Handler();
        // Nothing is requested without arguments; the screen then only shows its empty layout.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String restaurantId = bundle.getString("keys.KEY_RESTAURANT_ID");
            menuSubCatagoryName = bundle.getString("key.KEY_MENU_SUB_CATAGORY_NAME");
            menuCatagoryName = bundle.getString("key.KEY_MENU_CATAGORY_NAME");
            menuFavId = bundle.getString("keys.KEY_MENU_ID");
            isFromShoppingCart = bundle.getBoolean("FROM_SHOPPING_CART");
            isFromQuickReOrder = bundle.getBoolean("FROM_QUICK_REORDER");
            isSingleMenu = bundle.getBoolean("key.SINGLE_MENU");
            hideParingAndRecommendation = bundle.getBoolean("HIDE_PAIRING_AND_RECOMMENDATION");

            // Editing a cart line or reordering pre-fills the label, instruction, price, quantity
            // and SKU from the arguments.
            if (isFromShoppingCart || isFromQuickReOrder) {
                menuPosition = bundle.getInt("MenuPosition", -1);
                menuOptionList = (List<MenuOption>) bundle.getSerializable("MenuOption");
                editTextLabelItem.setText(bundle.getString("keys.KEY_CUSTOMIZE_LABEL") != null ? bundle.getString("keys.KEY_CUSTOMIZE_LABEL") : "");
                setMTxtSpecialInstruction(bundle.getString("keys.KEY_SPECIAL_INSTRUCTION") != null ? bundle.getString("keys.KEY_SPECIAL_INSTRUCTION") : "");
                // The cart passes the price as a string, parsed here into the price shown before
                // any new size choice.
                mPrice = Double.parseDouble(bundle.getString("price"));
                orderQtyTotal = bundle.getInt("qty");
                menuCatalogRefId = bundle.getString("keys.KEY_CATALOG_REF_ID");
                // Remembers the starting quantity so the cache can swap the old line rather than
                // add to it.
                editQuantity = orderQtyTotal;
                // A positive quantity replaces the default counter text.
                if (orderQtyTotal > 0) {
                    valueOfOrders.setText(String.valueOf(orderQtyTotal));
                }
            }

            // These flags decide where the screen returns after an add and which buttons
            // onTabResumed shows.
            isFromUpsellMenu = bundle.getBoolean("UPSELL_MENU");
            isFromRecommendation = bundle.getBoolean("FROM_RECOMMENDATION");

            // The current restaurant comes from cached JSON and is needed by the time, alcohol and
            // ordering checks.
            restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                    PreferenceManager.CURRENT_RESTAURANT
                            .getStringValue(
                                    getActivity()),
                    RestaurantDetail.class
            );
            // Starts the request chain; its callbacks fill the screen.
            getMenuItemDetails(restaurantId);
            // Item instructions are shown only when both the site setting and the restaurant allow
            // them.
            mSiteConfig = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
            if (mSiteConfig.isEnableItemInstrsApprvlRule() && restaurantDetail.isEnableItemLevelInstructions()) {
                mLayoutItemInstructionContent.setVisibility(View.VISIBLE);
            } else {
                mLayoutItemInstructionContent.setVisibility(View.GONE);
            }
            // Read again after the request starts; the value is the same as the one read above.
            hideParingAndRecommendation = bundle.getBoolean("HIDE_PAIRING_AND_RECOMMENDATION");
            isFromShoppingCartRecommendation = bundle.getBoolean("FROM_SHOPPING_CART_RECOMMENDATION");
        }
        //Clear the Deeplink Flag If MenuId from deeplink is not Empty
        if (!TextUtils.isEmpty(OliveGardenApplication.getInstance().getMenuIdFromDeepLink())) {
            // Clears the deep-link menu id and flag once this screen has opened, so the deep link
            // is not handled again.
            OliveGardenApplication.getInstance().setMenuIdFromDeepLink("");
            OliveGardenApplication.getInstance().setDeeplink(false);
        }

        // Editing from the cart replaces the two add buttons with a single Save.
        if (isFromShoppingCart) {

            addCheckoutButton.setVisibility(View.GONE);
            addToChartText.setText(getResources().getString(R.string.save));
        }

        // Sets up the pairing grid before any results arrive.
        smartRecommendationInitialization();

        return rootView;
    }

    /**
     * Called from onViewCreated once the views exist; the header icon listener is added only when
     * the activity has that icon.
     */
    private void setListener() {
        moreText.setOnClickListener(this);
        sizeSelectedContent.setOnClickListener(this);
        soupOrSaladSelectedContent.setOnClickListener(this);
        nutritionInfoSelectedContent.setOnClickListener(this);
        minusIcon.setOnClickListener(this);
        plusIcon.setOnClickListener(this);
        addToChartButton.setOnClickListener(this);
        addCheckoutButton.setOnClickListener(this);
        caloriesMoreText.setOnClickListener(this);

        mLayoutItemInstructionContent.setOnClickListener(this);
        // The header icon may be missing, so its listener is optional.
        if (mPreferredIcon != null) {
            mPreferredIcon.setOnClickListener(this);
        }

    }

    /**
     * Shows the progress dialog again after the view exists, which covers the request started in
     * onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showLoadingProgressDialog(getContext());
        setListener();
        // Makes both image containers zoomable.
        enableZoomy();
    }

    /**
     * Registers both the full-image layer and the inline image, since either can be on screen.
     */
    private void enableZoomy() {
        registerZoomy(transitionsContainerImage);
        registerZoomy(containerImageComplex);
    }

    /**
     * Removes zoom handling during the slide animations so a pinch cannot start while the layout
     * moves.
     */
    private void disableZoomy() {
        Zoomy.unregister(transitionsContainerImage);
        Zoomy.unregister(containerImageComplex);
    }

    /**
     * Wires zoom gestures to this screen: a tap toggles the full image, a fling reveals or hides
     * it, and zooming locks scrolling and label editing until it ends.
     */
    private void registerZoomy(View target) {
        new Zoomy.Builder(getActivity())
                .target(target)
                .tapListener(new TapListener() {
                    @Override
                    public void onTap(View v) {
                        onTapMenuImage();
                    }
                })
                .flingListener(new FlingListener() {
                    @Override
                    public void onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        onMenuImageFling(e1, e2, velocityX, velocityY);
                    }
                })
                .zoomListener(new ZoomListener() {
                    @Override
                    public void onViewStartedZooming(View view) {
                        // Tells the activity zoom is active and blocks touches on the root until
                        // zooming ends.
                        if (getActivity() != null && isAdded()) {
                            ((MainActivity) getActivity()).setZoomyActive(true);
                            isZoomMode = true;
                            setScrollEnable(false);
                            editTextLabelItem.setEnabled(false);
                        }
                    }

                    @Override
                    public void onViewEndedZooming(View view) {
                        // Undoes each step taken when zooming started.
                        if (getActivity() != null && isAdded()) {
                            ((MainActivity) getActivity()).setZoomyActive(false);
                            isZoomMode = false;
                            setScrollEnable(true);
                            editTextLabelItem.setEnabled(true);
                        }
                    }
                }).register();
    }

    /**
     * Replaces the root touch listener; returning true swallows touches, so false means scrolling
     * is blocked.
     */
    private void setScrollEnable(final boolean isEnable) {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isEnable;
            }
        });
    }

    /**
     * Records the restaurant id that the details, capacity and order calls reuse, then starts the
     * first request.
     */
    private void getMenuItemDetails(String id) {
        try {
            mRestaurantId = id;
            showLoadingProgressDialog(getContext());
            // The unavailable-menu request comes first; its callback always fetches the details.
            mMenuService.getMenuUnavailable(getContext(), mRestaurantId,
                    "https://www.restaurant-site.example/web-api/restaurant/86edSkus?restaurantId=", menuUnAvailable);

        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }

    }

    /**
     * Shows the inline image and loads the same URL into both the inline view and the hidden full
     * image. When the full image arrives during the first load it runs the reveal; on error both
     * are replaced by the default picture.
     */
    private void setImageMenuItemDetail(String url) {
        menuItemDetailsImage.setVisibility(View.VISIBLE);
        transitionsContainerImage.setVisibility(View.GONE);
        menuItemDetailsDefaultImage.setVisibility(View.GONE);
        menuItemDetailsImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The inline copy has no placeholder, so the area stays empty until the image arrives.
        Picasso.with(getActivity())
                .load(url)
                .noPlaceholder()
                .into(menuItemDetailsImage);
        // The full-image load drives the reveal and the fallback.
        Picasso.with(getActivity())
                .load(url)
                .noPlaceholder()
                .into(imageFull, new Callback() {

                    @Override
                    public void onSuccess() {
                        // Reveals only on the first load; later loads into this view do nothing
                        // extra.
                        if (isLoadingMenuImage == true)
                            showFullImageContent();
                    }

                    // A failed load drops back to the default picture and cancels the reveal.
                    @Override
                    public void onError() {
                        isLoadingMenuImage = false;
                        menuItemDetailsImage.setVisibility(View.GONE);
                        transitionsContainerImage.setVisibility(View.GONE);
                        menuItemDetailsDefaultImage.setVisibility(View.VISIBLE);
                    }
                });
    }





    /**
     * Greys out the add button when the pickup time is outside the item's available day and time period
     **/
    private void validateAvailableDayTimePeriodInfo() {
        // An item without a day schedule counts as always available and is never greyed here.
        if (mMenuDetails.getAvailableDayTimePeriodInfo() == null || mMenuDetails.getAvailableDayTimePeriodInfo().isEmpty()
                || mMenuDetails.getAvailableDayTimePeriodInfo().get(0).getDaysSelection() == null || mMenuDetails.getAvailableDayTimePeriodInfo().get(0).getDaysSelection().isEmpty()) {
            return;
        }

        // Only the first schedule entry's day list is checked.
        List<DaySelectionModel> availableDayTimePeriodInfo = mMenuDetails.getAvailableDayTimePeriodInfo().get(0).getDaysSelection();
        DaySelectionModel dayTimeModel = null;
        // The chosen pickup date and time come from preferences; if they cannot be turned into a
        // date, the current time is used.
        String date = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String time = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        // Parsed in the restaurant's setting, so the day and time compare in restaurant time.
        Date timeGivenByUser = DateUtils.convertOrderToGoPickupDate(date, time, restaurantDetail);
        Calendar calendar = Calendar.getInstance();
        if (timeGivenByUser != null) {
            calendar.setTime(timeGivenByUser);
        }
        // Compared with Calendar.DAY_OF_WEEK values, so the schedule days must use the same
        // numbering, where Sunday is 1.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < availableDayTimePeriodInfo.size(); i++) {
            if (currentDay == availableDayTimePeriodInfo.get(i).getDayName()) {
                dayTimeModel = availableDayTimePeriodInfo.get(i);
                break;
            }
        }

        // No entry for the pickup weekday means the item cannot be ordered that day.
        if (dayTimeModel == null) {
            showGreyoutButton(getResources().getString(R.string.item_currently_not_available));
            return;
        }

        // Start and end times are placed on the chosen pickup date so they compare against the
        // same day.
        Date timeStartRange = DateUtils.convertSelectedDateAndTime(date, dayTimeModel.getStartTime(), restaurantDetail);
        Date timeEndRange = DateUtils.convertSelectedDateAndTime(date, dayTimeModel.getEndTime(), restaurantDetail);
        if (timeGivenByUser != null && timeStartRange != null && timeEndRange != null) {
            // Both ends count as available. Example: with a window of 11:00 to 15:00, a 15:00
            // pickup keeps the button and 15:15 greys it out.
            if (timeGivenByUser.compareTo(timeStartRange) < 0 || timeEndRange.compareTo(timeGivenByUser) < 0) {
                showGreyoutButton(getResources().getString(R.string.item_currently_not_available));
            }
        }
    }


    /**
     * True if any complex option is flagged alcohol; false for a null item or no options.
     */
    private boolean isAlcohol(MenuDetails menuDetails) {

        if (menuDetails != null && menuDetails.getComplexOptions() != null && !menuDetails.getComplexOptions().isEmpty()) {

            for (ComplexOptionsList complexOptionsList : menuDetails.getComplexOptions()) {
                if (complexOptionsList.isAlcohol()) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * True if any complex option is flagged as a food item; false for a null item or no options.
     */
    private boolean isFoodItem(MenuDetails menuDetails) {

        if (menuDetails != null && menuDetails.getComplexOptions() != null && !menuDetails.getComplexOptions().isEmpty()) {

            for (ComplexOptionsList complexOptionsList : menuDetails.getComplexOptions()) {
                if (complexOptionsList.isFoodItem()) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Calories string of the fact whose SKU matches the selected one, ignoring case, or null when
     * none matches.
     */
    private String getCaloriesFromSku() {
        for (NutritionFact nutritionFact : mMenuDetails.getNutritionFacts()) {
            if (nutritionFact.getSku().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                return nutritionFact.getCalories();
            }
        }

        return null;
    }


    /**
     * Adds the calories of choices typed "no" in multi-select categories of one complex option;
     * single-select categories are not counted here.
     */
    private void calculateTotalCaloriesFromNoOptionsDefaultToggleState(ComplexOptionsList complexOptionsList) {
        if (complexOptionsList.getOptions() != null && !complexOptionsList.getOptions().isEmpty()) {

            for (OptionsMenuList optionsMenuList : complexOptionsList.getOptions()) {

                // Only multi-select categories with choices take part.
                if (optionsMenuList.getOptions() != null && !optionsMenuList.getOptions().isEmpty() && optionsMenuList.isMultiSelect()) {

                    for (MoreOptionsMenu moreOptionsMenu : optionsMenuList.getOptions()) {
                        // Blank calorie strings are skipped so parseInt never sees an empty value.
                        if (moreOptionsMenu.getOptionType() != null && moreOptionsMenu.getOptionType().equalsIgnoreCase("no")) {
                            if (!CommonUtils.isEmptyTextOrNull(moreOptionsMenu.getCalories())) {
                                mCalories += Integer.parseInt(moreOptionsMenu.getCalories());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For every selected category that belongs to the current SKU and is single-select in the
     * catalog, adds the calories of its selected choices and their sub-options.
     */
    private void calculateTotalCaloriesFromNoOptionDefaultToggleStateInMoreOptions() {

        if (selectedComplexOption != null && !selectedComplexOption.isEmpty()) {

            for (OptionsMenuList selelectedOptionsMenuList : selectedComplexOption) {
                for (ComplexOptionsList complexOptionsList : mMenuDetails.getComplexOptions()) {
                    // Looks only at the complex option of the selected SKU.
                    if (complexOptionsList.getOptionId().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                        if (complexOptionsList.getOptions() != null && !complexOptionsList.getOptions().isEmpty()) {

                            for (OptionsMenuList optionsMenuList : complexOptionsList.getOptions()) {

                                if (selelectedOptionsMenuList.getOptionId().equalsIgnoreCase(optionsMenuList.getOptionId())) {
                                    // Both the catalog category and the selection must have
                                    // choices before the two are matched.
                                    if (optionsMenuList.getOptions() != null && !optionsMenuList.getOptions().isEmpty() && !optionsMenuList.isMultiSelect()
                                            && selelectedOptionsMenuList.getOptions() != null && !selelectedOptionsMenuList.getOptions().isEmpty()) {
                                        calculateTotalCaloriesFromNoOptionToggleStateInOptionMenuList(selelectedOptionsMenuList, optionsMenuList);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Matches selected choices to catalog choices by id, adds each catalog choice's calories, and
     * goes into sub-options when the selection has them.
     */
    private void calculateTotalCaloriesFromNoOptionToggleStateInOptionMenuList(OptionsMenuList selelectedOptionsMenuList,
                                                                               OptionsMenuList optionsMenuList) {
        for (MoreOptionsMenu selectedMoreOptionsMenu : selelectedOptionsMenuList.getOptions()) {
            for (MoreOptionsMenu moreOptionsMenu : optionsMenuList.getOptions()) {
                // Ids are matched ignoring case, as everywhere in this screen.
                if (selectedMoreOptionsMenu.getOptionId().equalsIgnoreCase(moreOptionsMenu.getOptionId())) {
                    if (!CommonUtils.isEmptyTextOrNull(moreOptionsMenu.getCalories())) {
                        mCalories += Integer.parseInt(moreOptionsMenu.getCalories());
                    }
                    // Goes one level deeper when the selected choice carries sub-options.
                    if (selectedMoreOptionsMenu.getMoreOptions() != null) {
                        calculateTotalCaloriesFromNoOptionToggleStateInMoreOptions(selectedMoreOptionsMenu, moreOptionsMenu);
                    }
                }
            }
        }
    }

    /**
     * For each catalog sub-category: multi-select ones add their "no"-type choices, single-select
     * ones recurse into the matching selected sub-category. Together with the method above it
     * walks the option tree to any depth.
     */
    private void calculateTotalCaloriesFromNoOptionToggleStateInMoreOptions(MoreOptionsMenu selectedMoreOptionsMenu,
                                                                            MoreOptionsMenu moreOptionsMenu) {
        for (OptionsMenuList selectedMoreOptionsMenuList : moreOptionsMenu.getMoreOptions()) {
            if (selectedMoreOptionsMenuList.getOptions() != null && !selectedMoreOptionsMenuList.getOptions().isEmpty()) {
                // Multi-select sub-categories count "no" choices from the catalog side.
                if (selectedMoreOptionsMenuList.isMultiSelect()) {
                    for (MoreOptionsMenu moreOptionsMenu2 : selectedMoreOptionsMenuList.getOptions()) {
                        if (!CommonUtils.isEmptyTextOrNull(moreOptionsMenu2.getOptionType()) && moreOptionsMenu2.getOptionType().equalsIgnoreCase("no") && !CommonUtils.isEmptyTextOrNull(moreOptionsMenu2.getCalories())) {
                            mCalories += Integer.parseInt(moreOptionsMenu2.getCalories());
                        }
                    }
                } else if (selectedMoreOptionsMenu.getMoreOptions() != null && !selectedMoreOptionsMenu.getMoreOptions().isEmpty()) {
                    // Single-select sub-categories recurse only into selected sub-categories with
                    // the same id.
                    for (OptionsMenuList selectedOptionsMenuList : selectedMoreOptionsMenu.getMoreOptions()) {
                        if (selectedOptionsMenuList.getOptionId().equalsIgnoreCase(selectedMoreOptionsMenuList.getOptionId())) {
                            calculateTotalCaloriesFromNoOptionToggleStateInOptionMenuList(selectedOptionsMenuList, selectedMoreOptionsMenuList);
                        }
                    }
                }
            }
        }
    }

    /**
     * this method is used to show the calories of the selected sku
     */
    private void getCalories() {

        // Starts visible; the branches below may hide it again.
        mCaloriesTextView.setVisibility(View.VISIBLE);

        if (mMenuDetails.getNutritionFacts() != null) {
            for (NutritionFact nutritionFact : mMenuDetails.getNutritionFacts()) {
                if (nutritionFact.getSku().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                    String calories;

                    calories = nutritionFact.getCalories();
                    // Dynamic nutrition: calories depend on the choices, so the running total is
                    // shown, or the FDA message when the SKU has no calorie value.
                    if (nutritionFact.getNutritionDynamic()) {
                        // No calorie value: the FDA message is shown once a size is chosen or when
                        // there is only one price; otherwise the line is hidden.
                        if (CommonUtils.isEmptyTextOrNull(calories)) {
                            if (!CommonUtils.isEmptyTextOrNull(nutritionFact.getNutritionalFDAMessage()) && moreOptionSelected) {
                                mCaloriesTextView.setText(nutritionFact.getNutritionalFDAMessage());
                            } else if (!CommonUtils.isEmptyTextOrNull(nutritionFact.getNutritionalFDAMessage()) && mMenuDetails.getPrice() != null && mMenuDetails.getPrice().size() == 1) {
                                mCaloriesTextView.setText(nutritionFact.getNutritionalFDAMessage());
                            } else {
                                mCaloriesTextView.setVisibility(View.GONE);
                            }
                        } else {
                            // With several SKUs the total is hidden until one is selected, so a
                            // per-size value is not shown as if it covered every size.
                            if (mMenuDetails.getComplexOptions().size() > 1) {
                                if (!moreOptionSelected) {
                                    mCaloriesTextView.setVisibility(View.GONE);
                                } else {
                                    mCaloriesTextView.setText(String.format("%s%s", mCalories, getResources().getString(R.string.cal_text)));
                                }
                            } else {
                                mCaloriesTextView.setText(String.format("%s%s", mCalories, getResources().getString(R.string.cal_text)));
                            }
                        }
                        // The separate option calorie line shows the SKU calories only after a
                        // selection; the size line gets the same text.
                        if (!moreOptionSelected || CommonUtils.isEmptyTextOrNull(calories)) {
                            mCaloriesOptionsContent.setVisibility(View.GONE);
                        } else {
                            mCaloriesOptionsContent.setVisibility(View.VISIBLE);
                            mCaloriesOptionsContent.setText(String.format("%s%s", calories, getResources().getString(R.string.cal_text)));
                            mCaloriesSizeContent.setText(String.format("%s%s", calories, getResources().getString(R.string.cal_text)));
                        }
                        // Returns here so no other fact is looked at.
                        return;
                    } else if (nutritionFact.getNutriCollections() != null && !nutritionFact.getNutriCollections().isEmpty() && !CommonUtils.isEmptyTextOrNull(nutritionFact.getNutritionalFDAMessage())) {
                        // Static facts with collections show the FDA message cut to two lines with
                        // a "more" link.
                        mCaloriesTextView.setText(nutritionFact.getNutritionalFDAMessage());
                        // Two lines here, against three for the description.
                        doResizeTextView(mCaloriesTextView, 2, moreString, true);
                    } else if (nutritionFact.getNutritions() != null && !nutritionFact.getNutritions().isEmpty()) {
                        // Null marks "no calorie value found", which leads to the nutrition link
                        // instead of a number.
                        Integer finalCalories = null;
                        // Several nutrition groups: sums every nutrient with metric "cal".
                        // Example: groups holding 450 and 120 give 570 followed by the calorie
                        // suffix.
                        if (nutritionFact.getNutritions().size() > 1) {
                            for (Nutrition nutrition : nutritionFact.getNutritions()) {
                                for (Nutrient nutrient : nutrition.getNutrients()) {
                                    // Metrics other than "cal" are ignored, matched ignoring case.
                                    if (nutrient.getMetric().equalsIgnoreCase("cal")) {
                                        if (finalCalories == null) {
                                            finalCalories = 0;
                                        }
                                        finalCalories += (int) nutrient.getValue();
                                    }
                                }
                            }
                        } else {
                            // A single group uses the fact's own calorie string instead of summing
                            // nutrients.
                            if (!CommonUtils.isEmptyTextOrNull(calories)) {
                                finalCalories = Integer.parseInt(calories);
                            }
                        }
                        // Without any calorie figure the line becomes a link to the nutrition
                        // page.
                        if (finalCalories == null) {
                            showNutritionInfoLink();
                        } else {
                            mCaloriesTextView.setText(String.format("%s%s", finalCalories, getResources().getString(R.string.cal_text)));
                        }
                        return;
                    } else {
                        // No dynamic flag, collections or nutrition groups: the link is shown.
                        showNutritionInfoLink();
                        return;
                    }
                    // Reached only after the collections branch, which does not return.
                    break;
                }
            }
        }
    }//end getCalories()

    /**
     * this method is used to show View Nutrition link on product detail page
     */
    private void showNutritionInfoLink() {
        // Restyles the calorie line as a red, bold, 14dp link; the style stays until the view is
        // rebuilt.
        mCaloriesTextView.setText(getActivity().getResources().getString(R.string.view_complete_nutrition_link));
        mCaloriesTextView.setTextColor(getResources().getColor(R.color.red_color));
        mCaloriesTextView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), getResources().getString(R.string.montserrat_bold)));
        mCaloriesTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        // The listener replaces any earlier one on the calorie line.
        mCaloriesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while zooming so a pinch cannot open the nutrition page.
                if (isZoomMode) return;
                Bundle bundle = new Bundle();
                getTabFragmentManager().addFragmentInCurrentTab((NutritionInfoFragment)Fragment.instantiate(getActivity(), NutritionInfoFragment.class.getName(), bundle));
            }
        });
    }

    /**
     * setting  Analytics state tracking
     */
    private void setAnalyticsState() {
        // Needs the details, because the page name and product keys come from them.
        if (getActivity() != null && isAdded() && mMenuDetails != null) {
            // Builds the page name from fixed parts plus the category and item names. Example:
            // category "Pasta" and item "Baked Ziti" give "order togo|menu|Pasta|Baked Ziti".
            pageName = "order togo|menu";
            String productName = mMenuDetails.getName();

            if (!CommonUtils.isEmptyTextOrNull(menuCatagoryName)) {
                pageName = pageName + "|" + menuCatagoryName;
            }
            if (!CommonUtils.isEmptyTextOrNull(productName)) {
                pageName = pageName + "|" + productName;
            }

            // Context data sent with the state; the product key is ";" followed by the item id.
            HashMap<String, Object> contextData = new HashMap<>();
            contextData.put("talrino.lh.orderToGo.item", productName);
            contextData.put("talrino.lh.products", ";" + mMenuDetails.getId());
            contextData.put("talrino.lh.productview", "1");
            contextData.put("talrino.lh.orderTOGO.ProductView", "1");
            // Records whether capacity management is on for the current context.
            contextData.put("talrino.lh.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");

            if (isFromRecommendation) {
                contextData.put("talrino.recommendations.productview", "1");
            }

            // Called both after the details and after recommendations, so this key appears only
            // once pairings have arrived.
            if (!greatPairingToYourMeals.isEmpty()) {
                contextData.put("talrino.recommendations.present", "1");
            }

            // Sent under the "order togo" section.
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), pageName, "order togo", contextData);

        }
    }//end of setAnalyticsState()

    /**
     * Builds the option area from the complex options. Several prices mean several SKUs, shown
     * either as a lunch or dinner portion row or as an options row with the server default
     * applied. A single price lists the option categories of that one SKU. Editing then restores
     * the saved choices and their calories.
     */
    private void setMenuComplexView(final MenuDetails menuDetails) {
        if (menuDetails.getComplexOptions() != null && !menuDetails.getComplexOptions().isEmpty()) {
            // Several price entries mean several sizes or SKUs to choose from.
            if (menuDetails.getPrice().size() > 1) {
                // Items with a lunch portion use the portion row instead of the generic options
                // row.
                if (menuDetails.isHasLunchPortion()) {
                    sizeSelectedContent.setOnClickListener(this);
                    setPortionSizeView(null);
                    setDefaultComplexForSizePortion(menuDetails);
                    sizeSelectedContent.setVisibility(View.VISIBLE);
                } else {
                    // The options row opens the size picker and shows the default SKU name.
                    optionsContent.setVisibility(View.VISIBLE);
                    optionsContent.setOnClickListener(this);
                    setDefaultComplex(menuDetails);
                }
            } else {
                // One price with a lunch portion: the portion view is taken from the first complex
                // option.
                if (menuDetails.isHasLunchPortion()) {
                    setPortionSizeView(menuDetails.getComplexOptions().get(0));
                }
                // Only the complex option whose id matches the single price's SKU supplies
                // categories.
                for (ComplexOptionsList complexOptionsListItem : menuDetails.getComplexOptions()) {
                    // Matches the first price entry's SKU, ignoring case.
                    if (menuDetails.getPrice().get(0).getSkuId().equalsIgnoreCase(complexOptionsListItem.getOptionId())) {
                        if (complexOptionsListItem.getOptions() != null && !complexOptionsListItem.getOptions().isEmpty()) {
                            isComplex = true;
                            if(!isFromShoppingCart && !isFromQuickReOrder){
                                options.addAll(complexOptionsListItem.getOptions());
                            }
                        }
                        for (OptionsMenuList optionsMenuList : complexOptionsListItem.getOptions()) {

                            List<MoreOptionsMenu> moreOptionsMenuList = optionsMenuList.getOptions();
                            // Categories with no choices are left out of availableOptions, so list
                            // positions line up with categories the user can open.
                            boolean isValidCategory = moreOptionsMenuList != null && !moreOptionsMenuList.isEmpty();
                            //Only a category that has options is listed
                            if (isValidCategory) {
                                availableOptions.add(optionsMenuList);

                            }
                            // Combo categories take part in the composite image path.
                            if (optionsMenuList.isComboImage()) {
                                comboImagesSKU.add(optionsMenuList.getOptionId());
                            }

                            // Dynamic-image categories get two stacked frames: one tagged with the
                            // option id in the transition layer, one tagged with the id plus "100"
                            // in the overlay layer. setComplexImage finds them by those tags.
                            if (optionsMenuList.isDynamicImage()) {
                                FrameLayout container = new FrameLayout(getActivity());
                                // The tag is how setComplexImage finds this frame later.
                                container.setTag(optionsMenuList.getOptionId());
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                transitionsContainerImageComplex.addView(container, params);

                                FrameLayout frameLayout = new FrameLayout(getActivity());
                                // The "100" suffix tells the overlay frame apart from the base
                                // frame.
                                frameLayout.setTag(optionsMenuList.getOptionId() + "100");
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                containerImageComplexLayer.addView(frameLayout, layoutParams);
                            }
                        }
                    }
                }
            }
            // Editing: rebuilds the saved selections from the cart options and adds their
            // calories.
            if (isFromShoppingCart || isFromQuickReOrder) {
                selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
                mCalories += OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);

            }
            // Flags are set after options are known and are later saved on the cart line.
            isAlcohol = isAlcohol(menuDetails);
            isFoodItem = isFoodItem(menuDetails);
            // Builds the list adapter for the categories gathered above.
            setListViewMenuComplexContent(availableOptions);
        }
    }

    /**
     * Sets both the running and base calories to the selected SKU's value, or to 0 when it has
     * none.
     */
    private void resetCaloriesFromSelectedSku() {
        String selectedSKUCalories = getCaloriesFromSku();
        if (!CommonUtils.isEmptyTextOrNull(selectedSKUCalories)) {
            mCalories = mStartCalories = Integer.parseInt(selectedSKUCalories);
        } else {
            mStartCalories = mCalories = 0;
        }
    }




    /**
     * Shows lunch or dinner portion details for the pickup time, selects the matching SKU, and
     * updates price and calories. A null option keeps the current portion.
     */
    private void setPortionSizeView(ComplexOptionsList complexOptionsList) {
        // Pickup date and time from preferences; when they do not parse, the current time is used.
        Date availableTime = DateUtils.convertOrderToGoPickupDate(PreferenceManager.DATE_PICK.getStringValue(getActivity()), PreferenceManager.TIME_PICK.getStringValue(getActivity()), restaurantDetail);
        Calendar selectedTime = Calendar.getInstance();
        if (availableTime != null) {
            // A parsed pickup is moved into a calendar in the restaurant's time zone.
            selectedTime = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            selectedTime.setTimeInMillis(availableTime.getTime());
        }
        // The lunch closing time for the pickup day, shown in the "available until" text.
        String lunchCloseTime = (String) CommonUtils.getOpenAndCloseHours("L", selectedTime, restaurantDetail).get("close");
        // Only a portion still unset (3) is taken from the option; otherwise the earlier choice
        // stays.
        if (portionType == 3) {
            if (complexOptionsList != null && complexOptionsList.getPortionSize() == 1) {
                portionType = 1;
            } else if (complexOptionsList != null && complexOptionsList.getPortionSize() == 2) {
                portionType = 2;
            }
        }
        // Lunch shows the closing hour and the lunch price label.
        if (portionType == 1) {
            sizePortionText.setText(R.string.lunch_portion_text);
            mLunchTimeAvailability.setText(getResources().getString(R.string.available_text,
                    CommonUtils.uiTimeFormatter(lunchCloseTime, "hh:mm:ss", "ha", restaurantDetail)));
            lunchTimeLayout.setVisibility(View.VISIBLE);
            mTypePriceTexView.setVisibility(View.VISIBLE);
            mTypePriceTexView.setText(R.string.lunch_price);
        } else if (portionType == 2) {
            sizePortionText.setText(R.string.dine_portion_text);
            lunchTimeLayout.setVisibility(View.INVISIBLE);
            mTypePriceTexView.setVisibility(View.VISIBLE);
            mTypePriceTexView.setText(R.string.dinner_price);
        }
        // The last complex option with this portion size becomes the selected SKU.
        for (ComplexOptionsList complexOption : mMenuDetails.getComplexOptions()) {
            if (complexOption.getPortionSize() == portionType) {
                mMenuDetails.setCatalogRefId(complexOption.getOptionId());
            }
        }
        // Calories restart from the new SKU before the total is shown again.
        resetCaloriesFromSelectedSku();

        // Price of the newly selected SKU becomes both the unit and the base price.
        if (mMenuDetails.getPrice() != null) {
            for (int i = 0; i < mMenuDetails.getPrice().size(); i++) {
                if (mMenuDetails.getCatalogRefId().equalsIgnoreCase(mMenuDetails.getPrice().get(i).getSkuId())) {
                    mItemPrice = mMenuDetails.getPrice().get(i).getPrice();
                    mStartPrice = mMenuDetails.getPrice().get(i).getPrice();
                    /*
                      Items opened from the shopping cart or a reorder keep their existing price when it is set
                     */
                    if (!(isFromShoppingCart || isFromQuickReOrder) || mPrice <= 0) {
                        mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                    } else {
                        mPriceTextView.setText(String.format("$%.2f", mPrice));
                    }
                }
            }
        }
        // Refreshes the calorie line for the new SKU.
        getCalories();
        // Outside lunch hours the portion row cannot be tapped, so the lunch portion cannot be
        // chosen for a dinner-time pickup.
        if (!CommonUtils.isLunchTime(restaurantDetail, selectedTime)) {
            sizeSelectedContent.setOnClickListener(null);
        }
    }

    /**
     * Applies the first complex option whose portion matches portionType: lists its categories,
     * shows its name and non-zero price, selects its SKU and, when editing, restores the saved
     * choices.
     */
    private void setDefaultComplexForSizePortion(MenuDetails mMenuDetails) {
        if (mMenuDetails.getComplexOptions() == null || mMenuDetails.getComplexOptions().isEmpty()) {
            return;
        }
        for (ComplexOptionsList complexOption : mMenuDetails.getComplexOptions()) {
            // Stops at the first match.
            if (complexOption.getPortionSize() == portionType) {
                availableOptions.addAll(complexOption.getOptions());
                moreOptionSelected = true;
                optionNameText.setText(complexOption.getDisplayName());
                // A zero option price keeps the earlier price.
                if (complexOption.getPrice() != 0.0) {
                    mItemPrice = complexOption.getPrice();
                    mStartPrice = complexOption.getPrice();
                    mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                }
                mMenuDetails.setCatalogRefId(complexOption.getOptionId());
                // Editing restores saved selections and adds their calories.
                if (isFromShoppingCart || isFromQuickReOrder) {
                    selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
                    mCalories += OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);
                }
                setListViewMenuComplexContent(availableOptions);
                // options is replaced by the matched SKU's categories for later ordering.
                options.clear();
                options.addAll(complexOption.getOptions());
                break;
            }
        }
    }

    /**
     * Applies the server's default SKU: preparation time, categories, display name, non-zero
     * price, default choices and the list. Nothing happens without a default SKU or complex
     * options.
     */
    private void setDefaultComplex(MenuDetails mMenuDetails) {
        // A null default SKU or empty options leaves the options row on its placeholder text.
        if (mMenuDetails.getDefaultSelectedSku() == null || mMenuDetails.getComplexOptions() == null || mMenuDetails.getComplexOptions().isEmpty()) {
            return;
        }
        for (ComplexOptionsList complexOption : mMenuDetails.getComplexOptions()) {
            // The default SKU is matched ignoring case.
            if (complexOption.getOptionId().equalsIgnoreCase(mMenuDetails.getDefaultSelectedSku())) {
                // Preparation time of the default SKU, used when the pickup time is checked.
                prepAndCookTime = complexOption.getPreparationTime();
                isComplex = true;
                options.clear();
                options.addAll(complexOption.getOptions());
                availableOptions.addAll(complexOption.getOptions());
                moreOptionSelected = true;
                optionNameText.setText(complexOption.getDisplayName());
                if (complexOption.getPrice() != 0.0) {
                    mItemPrice = complexOption.getPrice();
                    mStartPrice = complexOption.getPrice();
                    mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                }
                mMenuDetails.setCatalogRefId(complexOption.getOptionId());
                // Calories restart from this SKU before defaults or saved choices are added.
                resetCaloriesFromSelectedSku();
                if (isFromShoppingCart || isFromQuickReOrder) {
                    selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
                    mCalories += OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);
                }
                // Default choices are applied before the list is built, so the adapter shows them
                // selected.
                setDefaultConfigOption(availableOptions);
                setListViewMenuComplexContent(availableOptions);
                break;
            }
        }
    }

    /**
     * Rebuilds the selection from each category's default choice. Copies are made through a JSON
     * round trip, so trimming sub-options never changes the catalog lists. Categories without a
     * default get no selection, and each default's calories are added.
     */
    private void setDefaultConfigOption(List<OptionsMenuList> options) {
        // Starts from an empty selection and the bare SKU calories.
        selectedComplexOption.clear();
        resetCaloriesFromSelectedSku();
        for (OptionsMenuList optionsMenuList : options) {
            // JSON round trip gives an independent copy of the category.
            String option = CommonUtils.convertClassToJson(optionsMenuList);
            OptionsMenuList defOption = CommonUtils.convertJsonToClass(getContext(), option, OptionsMenuList.class);
            List<MoreOptionsMenu> moreOptionsMenuList = new ArrayList<>();
            for (MoreOptionsMenu moreOptionsMenu : optionsMenuList.getOptions()) {
                // Skips every choice except the category's declared default.
                if ((optionsMenuList.getOptions() == null || optionsMenuList.getOptions().isEmpty() || optionsMenuList.getDefaultSelectedConfigOption() == null ||
                        !optionsMenuList.getDefaultSelectedConfigOption().equalsIgnoreCase(moreOptionsMenu.getOptionId()))) {
                    continue;
                }
                String moreOptionMenu = CommonUtils.convertClassToJson(moreOptionsMenu);
                MoreOptionsMenu defMoreOptionsMenu = CommonUtils.convertJsonToClass(getContext(), moreOptionMenu, MoreOptionsMenu.class);
                // Trims the copy's sub-options to their own defaults and adds their calories.
                setDefaultConfigMoreOption(defMoreOptionsMenu);
                moreOptionsMenuList.add(defMoreOptionsMenu);
                defOption.setOptions(moreOptionsMenuList);
                selectedComplexOption.add(defOption);
                // Only the first default in a category is taken, because of the break below.
                mCalories += CommonUtils.getCaloriesFromString(defMoreOptionsMenu.getCalories());
                getCalories();
                break;
            }

        }
        // Updates the item image for the default selection.
        setComplexImage(selectedComplexOption);
    }

    /**
     * Trims a choice's sub-categories in place. Those with a default keep only the choices kept by
     * setConfigOptionCalories, and deeper choices are trimmed the same way. Those without a
     * default are emptied, so nothing under them counts as selected.
     */
    private void setDefaultConfigMoreOption(MoreOptionsMenu option) {
        for (OptionsMenuList subOptionList : option.getMoreOptions()) {
            // A blank default means the sub-category starts with no choice.
            if (!TextUtils.isEmpty(subOptionList.getDefaultSelectedConfigOption())) {
                int index = 0;
                Iterator<MoreOptionsMenu> iterator = subOptionList.getOptions().iterator();
                while (iterator.hasNext()) {
                    MoreOptionsMenu subOption = iterator.next();
                    // Choices with their own sub-options are trimmed further instead of being
                    // removed.
                    if (subOption.getMoreOptions() != null && !subOption.getMoreOptions().isEmpty()) {
                        setDefaultConfigMoreOption(subOption);
                    } else {
                        setConfigOptionCalories(subOptionList, subOption, index, iterator);
                    }
                    index++;
                }
            } else {
                // The list is emptied rather than left null, so later loops over it do nothing.
                subOptionList.setOptions(new ArrayList<>());
            }
        }
    }

    /**
     * Decides which leaf choice stays in a default selection and adds its calories.
     */
    private void setConfigOptionCalories(OptionsMenuList subOptionList, MoreOptionsMenu subOption, int index, Iterator<MoreOptionsMenu> iterator) {
        if (subOptionList.isMultiSelect()) {
            // Multi-select: choices typed "no" add their calories and are removed; all others
            // stay.
            if ("no".equalsIgnoreCase(subOption.getOptionType())) {
                if (!CommonUtils.isEmptyTextOrNull(subOption.getCalories())) {
                    mCalories += Integer.parseInt(subOption.getCalories());
                }
                iterator.remove();
            }
        } else {
            // Single-select: only the first choice stays and adds its calories. Example: three
            // choices keep the first; the second and third are removed.
            if (index == 0) {
                if (!CommonUtils.isEmptyTextOrNull(subOption.getCalories())) {
                    mCalories += Integer.parseInt(subOption.getCalories());
                }
            } else if (index > 0) {
                // The index counts choices seen, so every later choice is removed.
                iterator.remove();
            }
        }
    }

    /**
     * Replaces the cart buttons with a disabled label and removes their listeners, so the item
     * cannot be added; the instruction field is hidden too.
     */
    private void showGreyoutButton(String label) {
        dineInButtonText.setText(label);
        dineInButtonContent.setVisibility(View.VISIBLE);
        cartButtonContent.setVisibility(View.GONE);
        cartComplimentariesLayout.setVisibility(View.INVISIBLE);
        // Without listeners the buttons stay inert even if they become visible again.
        addToChartButton.setOnClickListener(null);
        addCheckoutButton.setOnClickListener(null);
        // Instructions are hidden because the item cannot be ordered.
        mLayoutItemInstructionContent.setVisibility(View.GONE);
    }

    /**
     * Undoes showGreyoutButton after a size change makes the item orderable; the instruction field
     * stays as it was.
     */
    private void showButton() {
        dineInButtonContent.setVisibility(View.GONE);
        cartButtonContent.setVisibility(View.VISIBLE);
        cartComplimentariesLayout.setVisibility(View.VISIBLE);
        addToChartButton.setOnClickListener(this);
        addCheckoutButton.setOnClickListener(this);
    }

    /**
     * Wires the nutrition page link and the expand toggle, then fills the panel with one row per
     * nutrition group merged across every SKU.
     */
    private void setNutritionFactsView() {
        mMoreNutritional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isZoomMode) {
                    return;
                }
                Bundle bundle = new Bundle();
                getTabFragmentManager().addFragmentInCurrentTab(
                        (NutritionInfoFragment) Fragment.instantiate(getActivity(), NutritionInfoFragment.class.getName(), bundle));
            }
        });

        nutritionInfoSelectedContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isZoomMode) {
                    return;
                }
                // Collapses only when expanded and idle; a tap during an animation is ignored.
                if (nutritionalFactsExpanded && !animating) {
                    animating = true;
                    nutritionalFactsExpanded = false;
                    CommonUtils.expandOrCollapse(mNutritionalFactsContent, 1, 300,
                            new com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.AnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            animating = false;
                        }
                    });
                    nutritionInfoArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_chevron_black_right));
                } else if (!animating) {
                    // The expanded state and arrow are set inside expandedNutritionFact.
                    expandedNutritionFact();
                }
            }
        });

        if (mMenuDetails.getNutritionFacts() != null && !mMenuDetails.getNutritionFacts().isEmpty()) {
            // Insertion order keeps groups in first-seen order across SKUs.
            Map<String, Nutrition> mapNutritions = new LinkedHashMap<>();
            for (int i = 0; i < mMenuDetails.getNutritionFacts().size(); i++) {
                List<Nutrition> nutritions = mMenuDetails.getNutritionFacts().get(i).getNutritions();
                if (nutritions != null && !nutritions.isEmpty()) {
                    for (Nutrition nutrition : nutritions) {
                        String name = "";
                        if (!CommonUtils.isEmptyTextOrNull(nutrition.getName())) {
                            // Names are lowered, so "Calories" and "calories" from two SKUs become
                            // one row; the first group wins.
                            name = nutrition.getName().toLowerCase();
                        }
                        // Keeps the first group seen for each name.
                        if (!mapNutritions.containsKey(name)) {
                            mapNutritions.put(name, nutrition);
                        }
                    }
                }
            }
            List<Nutrition> nutrition = new ArrayList<>(mapNutritions.values());

            // The adapter is set only while the list is empty, so running this again does not
            // replace it.
            if (mNutritionFactsListView.getChildCount() == 0) {
                setNutritionFactContentView(nutrition);
            }
        } else {
            // No facts: the nutrition row is hidden.
            nutritionInfoSelectedContent.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the facts list with a vertical layout.
     */
    private void setNutritionFactContentView(List<Nutrition> nutrition) {
        NutritionFactAdapter nutritionFactAdapter = new NutritionFactAdapter(getActivity(), nutrition);
        mNutritionFactsListView.setAdapter(nutritionFactAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mNutritionFactsListView.setLayoutManager(layoutManager);
    }

    /**
     * Joins a name and unit. Example: "Sodium" and "mg" give "Sodium (mg)"; a blank unit returns
     * just the name.
     */
    protected String getCompleteNutrientName(String name, String measure) {
        if (!CommonUtils.isEmptyTextOrNull(measure)) {
            return name + " (" + measure + ")";
        }
        return name;
    }

    /**
     * Sets the flags before animating so a fast second tap is ignored.
     */
    private void expandedNutritionFact() {
        animating = true;
        nutritionalFactsExpanded = true;
        // Animates only while attached, since the arrow drawable needs resources; the flags are
        // set either way.
        if (isAdded()) {
            CommonUtils.expandOrCollapse(mNutritionalFactsContent, 0, 300,
                    new com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.AnimationListener() {
                @Override
                public void onAnimationEnd() {
                    animating = false;
                }
            });
            nutritionInfoArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_chevron_down));
        }
    }

    /**
     * Builds the option list. When editing a cart line it first makes sure the saved choices fit
     * the selected SKU and recalculates the price; when browsing it applies the default choices.
     * The same list, sorted in place, feeds the adapter, so adapter positions match
     * availableOptions.
     */
    private void setListViewMenuComplexContent(List<OptionsMenuList> options) {
        if (isFromShoppingCart || isFromQuickReOrder) { //if item is from Shopping Cart/Order History
            try {
                // Defaults are applied again only when the selected SKU differs from the cart SKU;
                // otherwise the restored choices stay.
                if (menuCatalogRefId == null || (mMenuDetails.getCatalogRefId() == null || !menuCatalogRefId.equalsIgnoreCase(mMenuDetails.getCatalogRefId()))) {
                    setDefaultConfigOption(options);
                }
                mCaloriesTextView.setVisibility(View.VISIBLE);
                mCaloriesTextView.setText(String.format("%s%s", mCalories, getResources().getString(R.string.cal_text)));
                getCalories();
                // The selected options pass through getComplexOptionList, which adds their prices
                // to mItemPrice.
                OrderMenuItem item = new OrderMenuItem();
                double price = getSelectedPrice();
                item.setId(mMenuDetails.getId());
                item.setCatalogRefId(mMenuDetails.getCatalogRefId());
                item.setQuantity(orderQtyTotal);
                item.setPrice(price);
                item.setName(mMenuDetails.getName());
                item.setOptions(new ArrayList<>());
                item.setAddOrderName("");
                item.setCustomizeName(editTextLabelItem.getText().toString());
                // Sets the item options and adds each selected option price to mItemPrice.
                item.setOptions(getComplexOptionList(selectedComplexOption));
                setComplexImage(selectedComplexOption);

            } catch (Exception e) {
                LOG.e(TAG, "Error: " + e);
            }
        } else { //if item is from menudetail listing
            // Browse path starts from the default choices.
            setDefaultConfigOption(options);
        }

        // Sorting changes options itself, and that is often availableOptions.
        List<OptionsMenuList> sortedOptions = sortOptionListForDisplay(options);
        // The adapter gets the live selection list, so notifyDataSetChanged shows later changes.
        mAdapter = new MenuItemDetailListSelectionAdapter(getActivity(), sortedOptions, selectedComplexOption, mMenuDetails);
        listViewMenuComplexContent.setAdapter(mAdapter);
        listViewMenuComplexContent.setOnItemClickListener(this);
        // Each layout pass recalculates calories from the adapter, so totals follow any change the
        // adapter draws.
        listViewMenuComplexContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                addCaloriesFromOptions();
                getCalories();
            }
        });
    }

    private List<OptionsMenuList> sortOptionListForDisplay(List<OptionsMenuList> optionsList) {
        // Sort the option list by mandatory options first.
        List<OptionsMenuList> sortedOptionList = sortOptionListMandatoryPriority(optionsList);

        // Move the Soup or Salad option to the first position in the sorted option list so it displays at the top of the menu detail page.
        moveOptionOrder(sortedOptionList, "Soup or Salad", 0);

        // Move optional Beverage or Add Drink option to the last position in the sorted option list so they display at the bottom of the menu detail page (if they exist).
        OptionsMenuList beverageOption = getOptionMenuByName(sortedOptionList, "Beverage");
        // The lookup matches names containing the text, but the move below needs an exact name, so
        // a partial match is not moved.
        OptionsMenuList addDrinkOption = getOptionMenuByName(sortedOptionList, "Add Drink");
        // Mandatory drink categories keep their place among the mandatory ones.
        if (beverageOption != null && !beverageOption.isMandatory()) {
            moveOptionOrder(sortedOptionList, "Beverage", sortedOptionList.size() - 1);
        }
        if (addDrinkOption != null && !addDrinkOption.isMandatory()) {
            moveOptionOrder(sortedOptionList, "Add Drink", sortedOptionList.size() - 1);
        }
        return sortedOptionList;
    }

    /**
     * Returns a clone of the first category whose name contains the text, ignoring case, or null.
     * Changes to the clone do not reach the list.
     */
    private OptionsMenuList getOptionMenuByName(List<OptionsMenuList> sortedOptionList, String optionName) {
        for (int index = 0; index < sortedOptionList.size(); index++) {
            // Cloned for each category checked.
            OptionsMenuList cloneOptionList = CommonUtils.cloneObject(sortedOptionList.get(index), OptionsMenuList.class);
            if (cloneOptionList.getOptionName().toLowerCase().contains(optionName.toLowerCase())) {
                return cloneOptionList;
            }
        }
        return null;
    }

    /**
     * Stable split that puts mandatory categories first in the same list. Example: Drink
     * (optional), Size (required), Sauce (optional), Side (required) become Size, Side, Drink,
     * Sauce.
     */
    private List<OptionsMenuList> sortOptionListMandatoryPriority(List<OptionsMenuList> optionList) {
        List<OptionsMenuList> mandatoryList = new ArrayList<>();
        List<OptionsMenuList> optionalList = new ArrayList<>();
        for (OptionsMenuList options : optionList) {
            if (options.isMandatory()) {
                mandatoryList.add(options);
            } else {
                optionalList.add(options);
            }
        }
        // The caller's list is cleared and refilled in place, which is how availableOptions and
        // the adapter share one order.
        optionList.clear();
        optionList.addAll(mandatoryList);
        optionList.addAll(optionalList);
        return optionList;
    }












































    /**
     * Runs each time the tab comes back. It leaves if the restaurant changed, shows pairings and
     * the header again, finishes a favorite that was waiting for login, and switches to the upsell
     * buttons when needed.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The activity can be gone when a resume arrives late.
        if(getActivity() == null || !isAdded()) {
            return;
        }

        if(mPreferredIcon != null) {
            mPreferredIcon.setOnClickListener(this);
        }

        hideFooterMenu();

        // A different restaurant makes these prices and options invalid, so the screen is left.
        if (CommonUtils.isRestaurantChanged(getContext(), mRestaurantId)) {
            getActivity().onBackPressed();
        } else {
            // Refreshes the nutrition disclaimer.
            OliveGardenApplication.getInstance().callNutritionDisclaimer(false);

            isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
            // Returning from the biometric page only clears its flag; nothing else is refreshed.
            boolean fromBiometricPage = PreferenceManager.FROM_BIOMETRIC_PAGE
                    .getBooleanValue(getActivity());
            boolean loginAndCreateAccountFromMenuDetail = PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL
                    .getBooleanValue(getActivity());

            // The flag is consumed once.
            if (fromBiometricPage) {
                PreferenceManager.FROM_BIOMETRIC_PAGE.setBooleanValue(getActivity(), false);
            } else if (mMenuDetails != null) {
                // Shows the stored pairings again.
                if (result_recommendation_list != null) {
                    onGreatPairingToYourMeal(result_recommendation_list);
                }

                setHeaderContent(true,
                        mMenuDetails.getName(),
                        false,
                        true);

                if (((ImageView) (getActivity().findViewById(R.id.closeButton))) != null) {
                    ((ImageView) (getActivity().findViewById(R.id.closeButton)))
                            .setImageResource(R.drawable.icon_close_header);
                }

                favoriteIconChecked();

                // The favorite tapped before login is completed automatically once the user comes
                // back logged in.
                if (isLogin && loginAndCreateAccountFromMenuDetail
                        && !isFavorite
                        && mMenuDetails != null
                        && CommonUtils.isNetworkAvailable(getActivity())) {
                    setFavoriteMenu();
                }

                // Cleared so the automatic favorite runs only once.
                PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL.
                        setBooleanValue(getActivity(), false);

                setAnalyticsState();
            }

            // Upsell screens show their own add and cancel buttons instead of the normal pair.
            if (isFromUpsellMenu || isFromShoppingCartRecommendation) {
                cartButtonContent.setVisibility(View.GONE);
                cartButtonContentUpsell.setVisibility(View.VISIBLE);

                addCheckoutButtonUpsell.setOnClickListener(this);
                cancelButtonUpsell.setOnClickListener(this);
            }
        }
    }

    /**
     * Moves the first category whose name equals the text, ignoring case, to the position. The
     * list keeps a clone. Example: moving B from A,B,C,D to position 3 removes it, giving A,C,D,
     * then inserts at 3, giving A,C,D,B.
     */
    private List<OptionsMenuList> moveOptionOrder(List<OptionsMenuList> list, String text, int position){
        for(int w=0;w<list.size();w++){
            // A clone is made for each category compared.
            OptionsMenuList tempObject = CommonUtils.cloneObject(list.get(w),OptionsMenuList.class);
            if(text.equalsIgnoreCase(tempObject.getOptionName())){
                // Removing first shifts later indexes, so position is read against the shortened
                // list.
                list.remove(w);
                list.add(position, tempObject);
                break;
            }
        }

        return list;
    }

    /**
     * Handles every registered click. Nothing happens without an activity or while zooming.
     */
    @Override
    public void onClick(View v) {
        // Returns early so a pinch cannot also press a button.
        if (getActivity() == null || isZoomMode) {
            return;
        }

        switch (v.getId()) {
            case R.id.addAndCheckoutUpsell:
                addAndCheckoutUpsellEvent();
                break;

            case R.id.addCheckoutButton:
                // The options row still showing the placeholder means no size was picked, so the
                // add is stopped with a reminder.
                if (optionsContent.getVisibility() == View.VISIBLE && (optionNameText.getText()
                        .toString().equalsIgnoreCase(getString(R.string.specify_text)))) {
                    showAlert(null, getResources().getString(R.string.you_forget_to_make_selection), null);
                    return;
                }

                // Details must have loaded before ordering.
                if (mMenuDetails != null) {
                    validateOrderItem(false);
                }
                break;

            case R.id.plusIcon:
                setOrderQty(true);
                break;

            case R.id.minusIcon:
                setOrderQty(false);
                break;

            case R.id.size_info_content:
                goToOptionSelectionPage();
                break;

            case R.id.addToChartbutton:
                // Same size check as add and checkout.
                if (optionsContent.getVisibility() == View.VISIBLE && (optionNameText.getText()
                        .toString().equalsIgnoreCase(getString(R.string.specify_text)))) {
                    showAlert(null, getResources().getString(R.string.you_forget_to_make_selection), null);
                    return;
                }

                if (mMenuDetails != null) {
                    // With quantity 0 the cart button reads Remove and deletes the line instead of
                    // saving it.
                    String buttontext = addToChartText.getText().toString();
                    if (getResources().getString(R.string.remove)
                            .equalsIgnoreCase(buttontext)) {
                        removeMenuFromCart();
                    } else {
                        validateOrderItem(true);
                    }
                }
                break;

            // The Philly sodium tooltip gets a dark background before the text is shown.
            case R.id.sodium:
                mTooltipImageLayout.setBackgroundColor(getResources().getColor(R.color.black_90));
                showDescriptionTooltip("Sodium");
                break;

            case R.id.chefSpeciality:
                showDescriptionTooltip("LH");
                break;

            case R.id.tasteMediterranean:
                showDescriptionTooltip("LIF");
                break;

            case R.id.vegetarian:
                showDescriptionTooltip("V");
                break;

            case R.id.glutenSensitive:
                showDescriptionTooltip("LH_GS");
                break;

            case R.id.options_content:
                goToOptionSelectionPage();
                break;

            case R.id.cancelButtonUpsell:
                cancelUpsellEvent();
                break;

            // Remembers the item, then either toggles the favorite or sends the user to log in.
            case R.id.iv_header_preferred_icon:
                try {
                    PreferenceManager.FAVORITE_MENU_ID.setStringValue(getActivity(), mMenuDetails.getId());
                    // Logged in: the toggle request is sent now.
                    if (isLogin) {
                        setFavoriteMenu();
                    } else {
                        // Logged out: the flag makes onTabResumed finish the favorite after login.
                        PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL
                                .setBooleanValue(getActivity(), true);
                        LoginFragment loginFragment = (LoginFragment) instantiate(getActivity(),
                                LoginFragment.class.getName());
                        getTabFragmentManager().addFragmentInCurrentTab(loginFragment);
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: " + e);
                }
                break;
        }
    }

    /**
     * Shows the text and icon of the first indicator whose code equals or contains the given code.
     * Example: "LH" also matches "LH_GS", so the first of those in list order is shown.
     */
    private void showDescriptionTooltip(String code) {
        for (int i = 0; i < mMenuDetails.getIndicators().size(); i++) {
            String indicatorCode = mMenuDetails.getIndicators().get(i).getIndicatorCode().getIndicatorCode();
            // Equality is checked ignoring case; the contains test does not ignore case.
            if (indicatorCode.equalsIgnoreCase(code) || indicatorCode.contains(code)) {
                // Cancels a pending hide so the new tooltip stays its full three seconds.
                mHandler.removeCallbacks(mRunnable);
                showTootipContent(mMenuDetails.getIndicators().get(i).getIndicatorCode().getLongDescription(),
                        mMenuDetails.getIndicators().get(i).getIndicatorCode().getImageUrl());
                break;
            }
        }
    }

    /**
     * Removes the edited line from the cart. The last line clears the whole order and shows the
     * empty-cart dialog; otherwise only that line is deleted.
     */
    private void removeMenuFromCart() {
        OrdersModel ordersModelItem = CacheUtils.getOrderDetailCache(getActivity());
        List<MenuItemModel> result = ordersModelItem.getOrders().getItems();
        // menuPosition comes from the cart arguments and indexes the cached order items.
        MenuItemModel orderMenuItem = result.get(menuPosition);
        // One item left means the cart becomes empty, so everything is cleared instead.
        if (result.size() == 1) { //show popup on delete item
            clearOrderCache();
            showEmptyCartModal();
        } else {
            deleteMenuItem(orderMenuItem, ordersModelItem.getPrepAndCookTime());
        }
    }

    /**
     * Shows the empty-cart message. Confirming it leaves the detail screens and returns to the
     * ordering categories.
     */
    private void showEmptyCartModal() {
        if (getActivity() == null) {
            return;
        }
        // The dialog cannot be cancelled by back or outside touches, so the user must confirm.
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        CommonUtils.showServiceOffDialog(getActivity(),
                getString(R.string.new_togo_order),
                getString(R.string.cart_dialog_title),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (getTabFragmentManager() != null) {
                            /*Check  current fragment is order fragment or not, If not
                             pop current fragment From stack*/
                            if (getCurrentSelectedTabFragmentTag() != null &&
                                    !getCurrentSelectedTabFragmentTag().equalsIgnoreCase("ORDER")) {
                                // Outside the order tab two screens are popped, this one and the
                                // one below it, and the empty-cart state is recorded.
                                OliveGardenApplication.getInstance().setEmptyCartShowed(true);
                                getTabFragmentManager().popFragmentInCurrentTab();
                                getTabFragmentManager().popFragmentInCurrentTab();
                            }
                            // Always returns to the order tab's category list.
                            selectOrderTabMenuCategory();
                        }
                    }
                }, false);
        dialog.show();
    }

    /**
     * Resets every order cache and the pickup choice, and rebuilds the in-memory order for
     * logged-in or guest users.
     */
    private void clearOrderCache() {
        CacheUtils.clearOrderCache(getActivity());
        CacheUtils.clearOrderMenuCache(getActivity());
        CacheUtils.clearOrderDetailCache(getActivity());
        CacheUtils.clearGiftCardOrderCache(getActivity());
        // Logged-in users keep their login data; guests get a fresh order model.
        if (isUserLoggedIn()) {
            OliveGardenApplication.getInstance().resetUserLoginAfterPayment();
        } else {
            OliveGardenApplication.getInstance().initializeCreateOrdersModel();
        }
        // Tip goes back to the ten percent string resource.
        PreferenceManager.TIP_PERCENTAGE.
                setStringValue(getContext(), getString(R.string.ten_per));
        // Empty pickup date and time mean none is chosen.
        PreferenceManager.DATE_PICK.setStringValue(getContext(), "");
        PreferenceManager.TIME_PICK.setStringValue(getContext(), "");
    }

    /**
     * Removes the matching entry from the cached order, moves the pickup time forward if it no
     * longer leaves enough preparation time, then rebuilds the detail cache without the line.
     */
    private void deleteMenuItem(MenuItemModel item_, long prepAndCookTime) {
        tempOrders = CacheUtils.getOrderCache(getActivity());
        List<OrderMenuItem> addOrder = tempOrders.getMenus();
        int ii = 0;
        OrderMenuItem orderMenuItem2 = null;
        // An entry matches on catalog ref and quantity, then either the cart line has no options
        // or both option lists match.
        for (OrderMenuItem item : addOrder) {
            if (item_.getCatalogRefId().equals(item.getCatalogRefId()) &&
                    item_.getQuantity() == item.getQuantity()) {
                // A line without options matches on SKU and quantity alone.
                if (item_.getOptions() == null) {
                    orderMenuItem2 = addOrder.get(ii);
                    break;
                } else if (item_.getOptions().size() == item.getOptions().size()) {
                    // Option names are turned into the string form the order cache stores before
                    // the lists are compared.
                    List<String> itemNew = OrderUtils
                            .getOptionMenu(item_.getOptions());
                    if (item.getOptions().equals(itemNew)) {
                        orderMenuItem2 = addOrder.get(ii);
                        break;
                    }
                }
            }
            ii++;
        }
        // Removes the first match; with no match the order is unchanged.
        addOrder.remove(orderMenuItem2);
        tempOrders.setMenus(addOrder);

        // Recalculate the pickup date and time when the order can no longer be placed for the current one
        if (!isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
            // The new pickup is computed from now in the restaurant's time zone plus the
            // preparation time.
            Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            CommonUtils.updatePickupTime(getActivity(), calendar, prepAndCookTime);

            String pickupDate = CommonUtils.convertPickupDate(calendar, restaurantDetail);
            String pickupTime = CommonUtils.convertPickupTime(calendar, restaurantDetail);

            tempOrders.setPickupTime(pickupTime);
            tempOrders.setPickupDate(pickupDate);
        }

        // The delete flag removes menuPosition from the detail cache as well.
        createOrderOffline(menuPosition, isFromShoppingCart, true);
    }

    /**
     * Leaves the upsell without adding. Tracks the cancel and clears the flag that reopens the
     * cart.
     */
    private void cancelUpsellEvent() {
        UpsellManager.trackUpSellMBox2(getString(R.string.cancel));
        UpsellManager.trackActionCancelUpsell(pageName);
        // False here keeps the cart from reopening after this screen closes.
        PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), false);
        getTabFragmentManager().popFragmentInCurrentTab();
    }

    /**
     * The upsell add button takes the add-and-checkout path.
     */
    private void addAndCheckoutUpsellEvent() {
        validateOrderItem(false);
    }

    /**
     * Checks the restaurant takes to-go orders, then records which button was pressed and goes on
     * to the pickup time checks. Nothing happens without a restaurant detail.
     */
    private void validateOrderItem(boolean isAddToChart) {
        if (restaurantDetail != null) {
            // Restaurants without to-go orders show a call-in popup or a not-available message
            // instead.
            if (!restaurantDetail.isOrderToGo()) {
                if (restaurantDetail.isInRestaurantTogo()) {
                    CommonUtils.showUnavailableOrderToGoPopup(getActivity(), this,
                            restaurantDetail.getPhoneNumber());
                } else {
                    CommonUtils.showDialogNotAvailableOrderTogo(getContext(),
                            getResources().getString(R.string.currently_not_available_to_go_message));
                }
            } else {
                // Stored for createOrderOfflineProcess, which chooses where to go from it.
                this.isAddToChart = isAddToChart;
                validateCateringItemStatus(restaurantDetail);
            }
        }
    }

    /**
     * Opens the size picker with the details and names; it replies under request code 220.
     */
    private void goToOptionSelectionPage() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_MENU_OPTION", mMenuDetails);
        bundle.putBoolean("keys.KEY_MENU_OPTION_SELECTED", moreOptionSelected);
        bundle.putString("key.KEY_MENU_SUB_CATAGORY_NAME", menuSubCatagoryName);
        bundle.putString("key.KEY_MENU_CATAGORY_NAME", menuCatagoryName);
        bundle.putString("key.KEY_MENU_NAME", mMenuDetails.getName());

        MenuDetailsMultipleOptionsFragment menuDetailsMultipleOptionsFragment = new
                MenuDetailsMultipleOptionsFragment();
        menuDetailsMultipleOptionsFragment.setArguments(bundle);
        // Request code 220 routes the reply to the size branch of onActivityResult.
        menuDetailsMultipleOptionsFragment.setTargetFragment(this, 220);
        getTabFragmentManager().addFragmentInCurrentTab(menuDetailsMultipleOptionsFragment);
    }

    /**
     * Takes results from child screens: 220 brings a chosen size, 230 one category's choices, 1603
     * an item added from a pairing screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The returned details hold the chosen SKU among their complex options.
            case 220:
                MenuDetails menuDetails = (MenuDetails) data.getSerializableExtra(
                        "keys.KEY_MENU_RETURN_DATA");

                Iterator<ComplexOptionsList> complexOptionsList = menuDetails.getComplexOptions()
                        .iterator();
                // Each returned complex option is applied in turn, so with several the last one
                // decides the final state.
                while (complexOptionsList.hasNext()) {
                    ComplexOptionsList complexOptionsList1 = complexOptionsList.next();
                    prepAndCookTime = complexOptionsList1.getPreparationTime();
                    // A SKU with categories replaces options and starts availableOptions again.
                    if (complexOptionsList1.getOptions() != null && !complexOptionsList1.getOptions().isEmpty()) {
                        isComplex = true;
                        options.clear();
                        options.addAll(complexOptionsList1.getOptions());
                        availableOptions.clear();
                    }

                    // A new size drops all earlier choices.
                    selectedComplexOption.clear();
                    moreOptionSelected = true;
                    optionNameText.setText(complexOptionsList1.getDisplayName());
                    if (complexOptionsList1.getPrice() != 0.0) {
                        // Clears the cart price so the new size price is shown from now on.
                        mPrice = 0.0;
                        mItemPrice = complexOptionsList1.getPrice();
                        mStartPrice = complexOptionsList1.getPrice();
                        mPriceTextView.setText(String.format("$%.2f",
                                mItemPrice));
                    }

                    mMenuDetails.setCatalogRefId(complexOptionsList1.getOptionId());
                    // Lunch items choose the portion, which also resets calories inside
                    // setPortionSizeView.
                    if (menuDetails.isHasLunchPortion()) {
                        portionType = complexOptionsList1.getPortionSize();
                        setPortionSizeView(complexOptionsList1);
                    } else {
                        resetCaloriesFromSelectedSku();
                    }

                    Iterator<OptionsMenuList> optionsMenuList1 = complexOptionsList1.getOptions()
                            .iterator();
                    // Categories without choices stay out of the list, as in setMenuComplexView.
                    while (optionsMenuList1.hasNext()) {
                        OptionsMenuList optionsMenuList = optionsMenuList1.next();

                        List<MoreOptionsMenu> optionsMenuList2 = optionsMenuList.getOptions();
                        if (optionsMenuList2 != null && !optionsMenuList2.isEmpty()) {
                            availableOptions.add(optionsMenuList);
                        }
                    }

                    // Same button precedence as the first load, but an orderable item gets its
                    // buttons back.
                    if (mMenuDetails.isDineInOnly()) {
                        dismissProgressDialog();
                        showGreyoutButton(getResources().getString(R.string.dine_in_only));
                    } else if (complexOptionsList1.isAlcohol()) { // Case for alcohol option
                        if (restaurantDetail != null && !restaurantDetail.isAlcoholAllowedForToGo()) {
                            showGreyoutButton(!TextUtils.isEmpty(mMenuDetails.getGuestMsgWhenAlcoholNtAllowedInToGo()) ?
                                    mMenuDetails.getGuestMsgWhenAlcoholNtAllowedInToGo() : "");
                        }

                        dismissProgressDialog();
                    } else if (mMenuDetails.isGreyOut()) { // Case for greyed out
                        dismissProgressDialog();
                        showGreyoutButton(getResources().getString(R.string.not_available));
                    }
                    else { // Case for available for purchase
                        // A size change can make a greyed item orderable again.
                        showButton();
                    }
                }

                // Runs after the loop so the calorie line reflects the final SKU.
                getCalories();
                setListViewMenuComplexContent(availableOptions);
                isAlcohol = isAlcohol(menuDetails);
                isFoodItem = isFoodItem(menuDetails);
                // The day and time window is checked again for the new SKU.
                validateAvailableDayTimePeriodInfo();
                break;

            // A single category's new choices are merged into the selection.
            case 230:
                handleComplexOptions((OptionsMenuList) data.getSerializableExtra(
                        "keys.KEY_MENU_OPTION_RETURN_DATA"));
                break;
            // A pairing screen added an item, so the added state is shown here too.
            case 1603:
                showAddedChartContent();
                break;
        }
    }

    /**
     * Merges one category's new choices into the selection, puts the selection into options order,
     * refreshes the list and image, and recalculates the shown price.
     */
    private void handleComplexOptions(OptionsMenuList option) {
        if (option != null) {
            boolean isAvailableOptions = false;
            // An existing entry with the same category id is replaced.
            for (int i = 0; i < selectedComplexOption.size(); i++) {
                if (selectedComplexOption.get(i).getOptionId().equalsIgnoreCase(option.getOptionId())) {
                    selectedComplexOption.set(i, option);
                    isAvailableOptions = true;
                    break;
                }
            }
            // A new category is appended and put into order below.
            if (!isAvailableOptions) {
                selectedComplexOption.add(option);
            }

            // Rebuilds the selection in options order and drops categories that are not part of
            // the current SKU. Example: options Size, Sauce, Side with selection Side, Size gives
            // Size, Side.
            List<OptionsMenuList> listcmOptList = new ArrayList<>();
            for (OptionsMenuList optionsMenuList : options) {
                for (OptionsMenuList optList : selectedComplexOption) {
                    if (optionsMenuList.getOptionId().equalsIgnoreCase(optList.getOptionId())) {
                        listcmOptList.add(optList);
                    }
                }
            }

            // Refilled in place because the adapter holds this same list.
            selectedComplexOption.clear();
            selectedComplexOption.addAll(listcmOptList);

            // The adapter exists only after a list was built.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // Recalculate the item price starting from the start price
            mItemPrice = mStartPrice;

            // Adds every selected option price back onto the base; the returned ids are not needed
            // here.
            getComplexOptionList(selectedComplexOption);
            setComplexImage(selectedComplexOption);
            // Shows unit price times quantity. Example: base 12.00 plus a 1.50 option with
            // quantity 2 gives "$27.00".
            mPriceTextView.setText(String.format("$%.2f",
                    mItemPrice * orderQtyTotal));
        }
    }
















    //catering item.



    /**
     * Calculate calories will be added when select complex option
     */
    private void addCaloriesFromOptions() {
        // Starts from the SKU calories and adds each calorie value the adapter reports. Example:
        // 600 plus 120, 0 and 80 gives 800.
        int total = mCalories = mStartCalories;
        if (mAdapter != null && mAdapter.getCaloriePerItems() != null &&
                !mAdapter.getCaloriePerItems().isEmpty()) {
            for (int calorie : mAdapter.getCaloriePerItems()) {
                total += calorie;
            }
        }
        // The running total is replaced, not added to.
        mCalories = total;
    }


    /**
     * Updates the item picture for the selection when animation is enabled. Dynamic categories
     * fill their tagged frames with one image per chosen choice. Combo categories extend a
     * composite path that loads only when every combo category has a selection.
     */
    private void setComplexImage(List<OptionsMenuList> optionsMenuLists) {

        //Enable animation.
        if (mMenuDetails.isEnableAppImageAnimation()) {

            // Path prefix plus item id; combo parts are appended below.
            String menuImagePath = getMediaURL() + mMenuDetails.getId();
            List<String> optionIdList = new ArrayList<>();

            // With no selection the path stays the bare item id and cannot load, because
            // comboImagesSKU does not match.
            if (optionsMenuLists != null && !optionsMenuLists.isEmpty()) {
                for (OptionsMenuList optionsMenuList : optionsMenuLists) {
                    //isDynamicImage = true - Complex option
                    if (optionsMenuList.isDynamicImage() && !CommonUtils
                            .isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage())) {
                        // Frames were tagged in setMenuComplexView; a category without frames is
                        // skipped.
                        FrameLayout frameLayout = transitionsContainerImageComplex
                                .findViewWithTag(optionsMenuList.getOptionId());

                        FrameLayout frameLayoutAsOverlay = containerImageComplexLayer
                                .findViewWithTag(optionsMenuList.getOptionId() +
                                        String.valueOf(100));

                        // Both frames are needed: base and overlay.
                        if (frameLayout != null && frameLayoutAsOverlay != null) {
                            frameLayout.removeAllViews();
                            frameLayoutAsOverlay.removeAllViews();

                            // One image per chosen choice, stacked in both frames.
                            for (MoreOptionsMenu moreOptionsMenu : optionsMenuList.getOptions()) {
                                ImageView mImageForLayout = new ImageView(getActivity());
                                ImageView mOverlay = new ImageView(getActivity());

                                FrameLayout.LayoutParams imageParams =
                                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                FrameLayout.LayoutParams.MATCH_PARENT);

                                mImageForLayout.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                mOverlay.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                frameLayout.addView(mImageForLayout, imageParams);
                                frameLayoutAsOverlay.addView(mOverlay, imageParams);

                                // Each choice image is loaded into both the base and the overlay.
                                Picasso.with(getActivity())
                                        .load(moreOptionsMenu.getMobileAppLargeImage())
                                        .into(mImageForLayout);

                                Picasso.with(getActivity())
                                        .load(moreOptionsMenu.getMobileAppLargeImage())
                                        .into(mOverlay);

                            }
                        }

                    }
                    //isComboImage = true - image path built from the selected PLU codes
                    else if (optionsMenuList.isComboImage()) {
                        // Adds "-" and the chosen PLU codes joined by "-". Example: item "123"
                        // with combo picks 11 and 22, then 33, gives the prefix plus
                        // "123-11-22-33".
                        menuImagePath += "-";
                        optionIdList.add(optionsMenuList.getOptionId());
                        // Codes follow the order of the choices.
                        for (int i = 0; i < optionsMenuList.getOptions().size(); i++) {
                            menuImagePath += optionsMenuList.getOptions().get(i).getPluCode();
                            if (i + 1 != optionsMenuList.getOptions().size())
                                menuImagePath += "-";
                        }

                    }
                }
            }
            // Loads the composite only when every combo category contributed a part, falling back
            // to the large image first and the image URL second.
            if (comboImagesSKU.size() != 0 && !CommonUtils
                    .isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage()) &&
                    optionIdList.size() == comboImagesSKU.size()) {
                // Both the full and inline views get the composite.
                loadImageWithPicasso(menuImagePath, imageFull, mMenuDetails.getMobileAppLargeImage());
                loadImageWithPicasso(menuImagePath, menuItemDetailsImage, mMenuDetails.getMobileAppLargeImage());
            } else if (comboImagesSKU.size() != 0 && !CommonUtils
                    .isEmptyTextOrNull(mMenuDetails.getImageURL()) && optionIdList.size() == comboImagesSKU.size()) {
                loadImageWithPicasso(menuImagePath, imageFull, mMenuDetails.getImageURL());
                loadImageWithPicasso(menuImagePath, menuItemDetailsImage, mMenuDetails.getImageURL());
            }
        }
    }

    /**
     * Loads the path with ".png" appended and, if that fails, the given fallback image into the
     * same view.
     */
    private void loadImageWithPicasso(String menuImagePath, ImageView image, final String placeholder) {
        Picasso.with(getActivity()).load(menuImagePath + ".png").into(image, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // The fallback is loaded with no further error handling.
                Picasso.with(getActivity()).load(placeholder).into(image);
            }
        });
    }

    /**
     * Update the matching default complex options with the values of the selected options.
     */
    private List<OptionsMenuList> setComplexValue(List<OptionsMenuList> defaultOptionsSg, List<OptionsMenuList> selectedOptions) {
        List<MoreOptionsMenu> moreOptionsMenusSelected;
        List<MoreOptionsMenu> mFinalOptionsList;

        // For each selected category, the default entry with the same id takes the selection's
        // image flags and heading, and its choices are replaced by the selected choices in default
        // order.
        for (OptionsMenuList optionsMenuListSelected : selectedOptions) {

            if (defaultOptionsSg != null && !defaultOptionsSg.isEmpty()) {
                for (OptionsMenuList optionsMenuListDefault : defaultOptionsSg) {

                    // Ids match ignoring case.
                    if (optionsMenuListSelected.getOptionId().equalsIgnoreCase(optionsMenuListDefault.getOptionId())) {
                        optionsMenuListDefault.setDynamicImage(optionsMenuListSelected.isDynamicImage());
                        optionsMenuListDefault.setComboImage(optionsMenuListSelected.isComboImage());
                        optionsMenuListDefault.setHeading(optionsMenuListSelected.getHeading());
                        // Default choices set the order; the selection supplies the values.
                        moreOptionsMenusSelected = optionsMenuListDefault.getOptions();
                        mFinalOptionsList = optionsMenuListSelected.getOptions();
                        optionsMenuListDefault.setOptions(setSubOptionValue(moreOptionsMenusSelected, mFinalOptionsList));
                    }
                }

            }
        }

        // The default list is changed in place and also returned.
        return defaultOptionsSg;
    }

    /**
     * For each default choice, keeps the first selected choice with the same id, so the result
     * follows default order and drops defaults that were not selected. Example: defaults A,B,C
     * with selection C,A give A,C.
     */
    private List<MoreOptionsMenu> setSubOptionValue(List<MoreOptionsMenu> moreOptionsMenusSelected, List<MoreOptionsMenu> mFinalOptionsList) {
        List<MoreOptionsMenu> result = new ArrayList<>();

        // Outer loop over defaults fixes the order.
        for (MoreOptionsMenu menuOptionSelected : moreOptionsMenusSelected) {
            for (MoreOptionsMenu moreOptionalMenu : mFinalOptionsList) {
                if (menuOptionSelected.getOptionId().equalsIgnoreCase(moreOptionalMenu.getOptionId())) {
                    result.add(moreOptionalMenu);
                    break;
                }
            }
        }
        // A new list; the inputs are not changed.
        return result;
    }

    /**
     * Changes the quantity by one and updates the price, counter and, when editing, the button.
     * Example: 9.99 times 3 shows "$29.97".
     */
    private void setOrderQty(boolean isIncrease) {
        // Editing a cart line may go down to 0, which means remove; elsewhere the minimum is 1.
        int minQty = 0;
        if (!isFromShoppingCart) {
            minQty = 1;
        }
        // No upper limit here; limits come back as server errors handled by showErrorCreate.
        if (isIncrease) {
            orderQtyTotal = orderQtyTotal + 1;
        } else {
            //qty may only go down to 0 when coming from the shopping cart, otherwise to 1
            if (orderQtyTotal > minQty) {
                orderQtyTotal = orderQtyTotal - 1;
            }
        }

        // mItemPrice already includes any option prices added through getComplexOptionList.
        double priceTotal = mItemPrice * orderQtyTotal;

        // At 0 the last price stays on screen.
        if (orderQtyTotal > 0) {
            mPriceTextView.setText(String.format("$%.2f", priceTotal));
        }

        valueOfOrders.setText(String.valueOf(orderQtyTotal));
        // In the cart the button switches between Remove on a red background and Save on the
        // primary one.
        if (isFromShoppingCart) {
            if (orderQtyTotal == 0) {
                addToChartText.setText(getResources().getString(R.string.remove));
                addToChartButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.error_gradient_layout));
            } else {
                addToChartText.setText(getResources().getString(R.string.save));
                addToChartButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.primary));
            }
        }
    }

    /**
     * show tooltip content with its text and icon
     */
    private void showTootipContent(String titleText, String iconUrl) {

        // Shows the indicator text with its icon.
        tooltipInfoText.setText(titleText);
        // Height is fixed at 20dp; width 0 lets the image keep its aspect ratio.
        Picasso.with(getActivity()).load(iconUrl).noPlaceholder().resize(0, dpToPx(20)).into(mTooltipInfoImage);
        mTootipContentInfo.setVisibility(View.VISIBLE);
        // Hidden again after three seconds by mRunnable.
        mHandler.postDelayed(mRunnable, 3000L); // hide after 3s.
    }

    /**
     * set selected Favorite Menu
     */
    public void setFavoriteMenu() {
        // Toggled before the request so the icon reacts at once; favoriteMenuCallback undoes it on
        // failure.
        isFavorite = !isFavorite;

        // Creating object for ProfileForFavoriteMenu class
        ProfileForFavMenu profileForFavoriteMenu = new ProfileForFavMenu();
        // Builds the profile payload from the stored user id, email and name.
        String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        profileForFavoriteMenu.setUserId(userId);

        // Creating object for UserInfoForFavoriteMenu class
        UserInfoForFavMenu userInfoForFavoriteMenu = new UserInfoForFavMenu();
        userInfoForFavoriteMenu.setEmail(CommonUtils.getEmail(getActivity()));
        // Concept and locale are fixed values in the payload.
        userInfoForFavoriteMenu.setConceptCode("OG");
        userInfoForFavoriteMenu.setLocale("en_US");
        NameModel nameModel = new NameModel();
        String firstName = CommonUtils.getUserFirstName(getActivity());
        String lastName = CommonUtils.getUserLastName(getActivity());
        nameModel.setFirstName(firstName);
        nameModel.setLastname(lastName);
        UserInfoFavoriteMenu userInfoFavoriteMenu = new UserInfoFavoriteMenu();
        String action;
        // An add needs only the item id; a delete needs the favorite's gift list id and record id
        // from getUserData.
        if (isFavorite) {
            userInfoFavoriteMenu.setId(mMenuDetails.getId());
            action = "add";
        } else {
            // Delete sends the gift list and favorite record ids.
            userInfoFavoriteMenu.setGiftListId(giftId);
            userInfoFavoriteMenu.setId(menuId);
            action = "delete";
            // The remembered favorite item is cleared.
            PreferenceManager.FAVORITE_MENU_ID.setStringValue(getActivity(), "");
            isFavorite = false;
        }

        userInfoFavoriteMenu.setAction(action);
        userInfoForFavoriteMenu.setName(nameModel);
        userInfoForFavoriteMenu.setFavoriteMenu(userInfoFavoriteMenu);
        profileForFavoriteMenu.setUserInfo(userInfoForFavoriteMenu);

        // The request method depends on the flag set above.
        callServiceFavoriteMenu(profileForFavoriteMenu);
    }

    /**
     * Call service Favorite Menu based on the clicked favorite button
     */
    private void callServiceFavoriteMenu(ProfileForFavMenu profileForFavoriteMenu) {
        // Shows the dialog before the request; the callback closes it.
        showLoadingProgressDialog(getActivity());
        // isFavorite already holds the new state, so true sends an add.
        if (isFavorite) {
            try {
                ProfileService.getInstance().addFavoriteMenu(getActivity(), profileForFavoriteMenu,
                        favoriteMenuCallback);
            } catch (BaseException exp) {
                LOG.e(TAG, "Error: ", exp);
            }
        } else {
            try {
                ProfileService.getInstance().deleteFavoriteMenu(getActivity(), profileForFavoriteMenu,
                        favoriteMenuCallback);
            } catch (BaseException exp) {
                LOG.e(TAG, "Error: ", exp);
            }
        }
    }

    /**
     * changed favorite icon based on the favorite value
     */
    private void favoriteIconChecked() {
        // Without an argument id, the last favorite item id stored in preferences is used.
        if (CommonUtils.isEmptyTextOrNull(menuFavId)) {
            menuFavId = PreferenceManager.FAVORITE_MENU_ID.getStringValue(getActivity());
        }
        // Favorite when the id is null or equals the favorite's menu id loaded by getUserData.
        isFavorite = (menuFavId == null || menuFavId.equals(favMenuID));
        setFavoriteIcon(true, isFavorite, true);
    }

    /**
     * Load the user profile and the favorite ids of the current menu item.
     */
    private void getUserData() {
        // The cached profile provides the favorites.
        userProfileModel = getUserProfileData();
        UserInfoFavoriteMenu userInfoFavoriteMenu = getFavoriteId(mMenuDetails);
        // Ids stay as they were when this item is not among the favorites.
        if (userInfoFavoriteMenu != null) {
            giftId = userInfoFavoriteMenu.getGiftListId();
            menuId = userInfoFavoriteMenu.getId();
            favMenuID = userInfoFavoriteMenu.getMenuId();
        }
    }

    /**
     * Opens the choice picker for the tapped category with the current choices for it, or an empty
     * one, and expects the reply under request code 230.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Ignore clicks while in zoom mode
        if (isZoomMode) {
            return;
        }

        Bundle bundleOptions = new Bundle();
        // Valid because the adapter and availableOptions share one list and one order.
        bundleOptions.putSerializable("key.KEY_MENU_OPTION_DATA", availableOptions.get(position));

        boolean isAddDefaultSelection = true;
        // A copy of the matching selection is passed so the picker edits its own copy.
        if (!selectedComplexOption.isEmpty()) {
            for (int i = 0; i < selectedComplexOption.size(); i++) {

                // A JSON round trip copies each selection compared.
                String jsonOptionsString = CommonUtils.convertClassToJson(selectedComplexOption.get(i));
                OptionsMenuList selectedOption = CommonUtils.convertJsonToClass(getContext(), jsonOptionsString, OptionsMenuList.class);
                if (selectedComplexOption.get(i).getOptionId().equalsIgnoreCase(availableOptions.get(position).getOptionId())) {
                    bundleOptions.putSerializable("key.KEY_MENU_SELECTED_OPTION_DATA", selectedOption);
                    isAddDefaultSelection = false;
                    break;
                }
            }
        } else {
            bundleOptions.putSerializable("key.KEY_MENU_SELECTED_OPTION_DATA", new OptionsMenuList());
        }
        // No matching selection: the picker starts from an empty one.
        if (isAddDefaultSelection) {
            bundleOptions.putSerializable("key.KEY_MENU_SELECTED_OPTION_DATA", new OptionsMenuList());
        }
        bundleOptions.putSerializable("keys.KEY_MENU_OPTION", mMenuDetails);
        bundleOptions.putString("key.KEY_MENU_CATAGORY_NAME", menuCatagoryName);
        bundleOptions.putString("key.KEY_MENU_NAME", mMenuDetails.getName());
        MenuDetailsOptionSelectionFragment menuDetailsOptionSelectionFragment = new MenuDetailsOptionSelectionFragment();
        menuDetailsOptionSelectionFragment.setArguments(bundleOptions);
        // Request code 230 routes the reply to handleComplexOptions.
        menuDetailsOptionSelectionFragment.setTargetFragment(this, 230);
        getTabFragmentManager().addFragmentInCurrentTab(menuDetailsOptionSelectionFragment);
    }

    /**
     * validate catering item status: date, time and CatRefIds
     */
    private void validateCateringItemStatus(RestaurantDetail detail) {
        // Reloads the cached order to see whether it already holds a catering item.
        tempOrders = CacheUtils.getOrderCache(getActivity());
        // The chosen pickup time, or now when none parses, in the restaurant's time zone.
        calendarCatering = Calendar.getInstance();
        String date = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String time = PreferenceManager.TIME_PICK.getStringValue(getActivity());

        // Pickup date and time come from preferences.
        Date dateOrderToGoPickup = DateUtils.convertOrderToGoPickupDate(date, time, detail);
        if (dateOrderToGoPickup != null) {
            calendarCatering = DateUtils.instanceCalendarByTimeZone(detail);
            calendarCatering.setTimeInMillis(dateOrderToGoPickup.getTime());
        }

        // Preparation time for the selected SKU, used in all the checks below.
        long prepTime = getItemPreparationTime();
        Calendar futurePickup = DateUtils.instanceCalendarByTimeZone(detail);
        // Fallback catering time: now extended by the preparation time with the helper's mode 3.
        Calendar calendarDefault = CommonUtils.getTimeExtended(getContext(), detail,
                futurePickup, 3, prepTime);
        // Whether the chosen pickup leaves enough time for a catering item.
        boolean isAvailableToOrderCateringItem = CommonUtils.isAvailableToOrderCatering(getContext(),
                date, time, detail, prepTime);

        // First catering item in an order: the capacity check runs. Otherwise the chosen time is
        // kept when it is still valid and replaced by the earliest valid time when it is not; both
        // paths then create the order.
        boolean isCatering = mMenuDetails != null && mMenuDetails.isCateringItem();
        // A cart with no catering item yet goes through capacity and slot checks first.
        if (!OrderUtils.hasCateringItem(tempOrders) && isCatering) {
            checkCapacityManagement();
        } else if (isCatering ? isAvailableToOrderCateringItem : isAvailableTimeToOrder(detail, prepTime)) {

            // The chosen time still works, so it is saved again as it is.
            updatePickUpTime(isCatering, calendarCatering);
            createOrder();
        } else {
            // Too soon: catering items get the extended default time, others the earliest time the
            // helper allows.
            updatePickUpTime(isCatering, isCatering ?
                    calendarDefault : CommonUtils.getTimeExtended(getContext(), detail, prepTime));
            createOrder();
        }
    }


    /**
     * get itemPrepareTime of current item or catering item.
     */
    private long getItemPreparationTime() {

        // The larger of the SKU time and the stored time wins. Example: SKU 20, stored 35 gives
        // 35.
        long prepAndCookTime = 0L;
        if (mMenuDetails != null) {
            String catRefId = mMenuDetails.getCatalogRefId();
            prepAndCookTime = mMenuDetails.getPrepAndCookTime(catRefId);
        }

        // The field can hold a time from the cached order or a chosen option.
        if (this.prepAndCookTime > prepAndCookTime) prepAndCookTime = this.prepAndCookTime;

        return prepAndCookTime;
    }

    /**
     * Update pickup time type as well as save today pickup date & time.
     *
     * @param calendarDefault the default pickup calendar
     */
    private void updatePickUpTime(boolean isCatering, Calendar calendarDefault) {
        // Catering pickups set the order type to 3.
        if (isCatering) PreferenceManager.ORDER_TYPE
                .setIntegerValue(getActivity(), 3);

        // The helper may move the calendar forward for the preparation time.
        CommonUtils.updatePickupTime(getActivity(), calendarDefault, getItemPreparationTime());

        // Closed days across every schedule.
        List<String> closedList = RestaurantHourUtil.getInstance(getActivity())
                .getMergedClosedDays(getActivity());

        String checkDate = CommonUtils.convertPickupDate(calendarDefault, restaurantDetail);
        // A closed pickup day moves one day later; only one day is checked.
        if (closedList.contains(checkDate))
            calendarDefault.add(Calendar.DATE, 1);

        PreferenceManager.DATE_PICK.setStringValue(getActivity(), CommonUtils.convertPickupDate(calendarDefault, restaurantDetail));
        PreferenceManager.TIME_PICK.setStringValue(getActivity(), CommonUtils.convertPickupTime(calendarDefault, restaurantDetail));
    }

    /**
     * Ask the user to confirm a changed pickup time before creating the order.
     */
    private void showChangePickupTimePopup(String message, final Calendar calendar) {
        // Offers the newer pickup time. OK saves it and creates the order, Cancel or back drops
        // the probed date.
        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getResources().getString(R.string.change_pickup_time_title));
        customDialog.setMessage(message);
        customDialog.setPositiveButtonText(R.string.button_text_ok);
        customDialog.setNegativeButtonText(R.string.cancel_text_caps);
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {

                // Confirms the new time with the preparation time, then saves date and time.
                CommonUtils.updatePickupTime(getActivity(), calendar, getItemPreparationTime());
                PreferenceManager.DATE_PICK.setStringValue(getActivity(), CommonUtils.convertPickupDate(calendar, restaurantDetail));
                PreferenceManager.TIME_PICK.setStringValue(getActivity(), CommonUtils.convertPickupTime(calendar, restaurantDetail));
                createOrder();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Clears the probe so the next attempt starts from the chosen date.
                updatedPickupDate = null;
                customDialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean isBackPressed) {
                updatedPickupDate = null;
                customDialog.dismiss();
            }
        });
        customDialog.show(getFragmentManager(), "");
    }












	private void createOrder() {
		// Cannot build a line without an activity or details.
		if (getActivity() == null || mMenuDetails == null) {
			return;
		}
		String date = PreferenceManager.DATE_PICK.getStringValue(getActivity());
		String time = PreferenceManager.TIME_PICK.getStringValue(getActivity());
		// Line for the order cache with SKU, quantity, unit price, options, label and encoded
		// instruction.
		OrderMenuItem item = new OrderMenuItem();
		double mItemPrice1 = getSelectedPrice();
		item.setId(mMenuDetails.getId());
		item.setCatalogRefId(mMenuDetails.getCatalogRefId());
		item.setQuantity(orderQtyTotal);
		item.setPrice(mItemPrice1);
		item.setName(mMenuDetails.getName());
		item.setOptions(new ArrayList<>());
		item.setAddOrderName("");
		item.setCustomizeName(editTextLabelItem.getText().toString());
		// Adds the selected option prices to mItemPrice.
		item.setOptions(getComplexOptionList(selectedComplexOption));
		// Null when encoding fails.
		item.setItemInstructions(getMTxtSpecialInstruction());


		// Checks that every mandatory category has a choice, including mandatory sub-categories
		// under the chosen choices, and names the first one still missing.
		if (availableOptions != null && !availableOptions.isEmpty()) {
			List<String> optionsMenuListMandatory = new ArrayList<>();


			// Collects the leading mandatory options; stops at the first optional one.
			for (int i = 0; i < availableOptions.size() && availableOptions.get(i).isMandatory(); i++) {
				// Collects the top-level mandatory category.
				optionsMenuListMandatory.add(availableOptions.get(i).getOptionId());
				OptionsMenuList optionMenu = availableOptions.get(i);


				// For the chosen choices of this category, adds their mandatory sub-categories
				// too.
				for (int j = 0; j < selectedComplexOption.size(); j++) {
					OptionsMenuList optionMenu2 = selectedComplexOption.get(j);
					if (optionMenu2.getOptions() != null
							&& !optionMenu2.getOptions().isEmpty()) {
						if (availableOptions.get(i).getOptionId().equalsIgnoreCase(optionMenu2.getOptionId())) {
							for (int k = 0; k < optionMenu2.getOptions().size(); k++) {

								String id = optionMenu2.getOptions().get(k).getOptionId();
								if(optionMenu.getOptions() != null && !optionMenu.getOptions().isEmpty()) {
									for (int p = 0; p < optionMenu.getOptions().size(); p++) {
										MoreOptionsMenu moreOptionsMenuData = optionMenu.getOptions().get(p);
										if (moreOptionsMenuData.getOptionId().equalsIgnoreCase(id)) {
											// Only sub-categories flagged mandatory are added.
											for (int l = 0; l < moreOptionsMenuData.getMoreOptions().size(); l++) {
												if (moreOptionsMenuData.getMoreOptions().get(l).isMandatory()) {
													optionsMenuListMandatory.add(moreOptionsMenuData.getMoreOptions().get(l).getOptionId());
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// Removes every category and sub-category that has choices, so what remains is still
			// missing.
			for (OptionsMenuList menu : selectedComplexOption) {
				if(!menu.getOptions().isEmpty()){
					// Top-level categories are removed by id.
					optionsMenuListMandatory.remove(menu.getOptionId());
					if(menu.getOptions() != null && !menu.getOptions().isEmpty()) {
						List<MoreOptionsMenu> moreOptionsMenuList = menu.getOptions();
						for(int k = 0; k < moreOptionsMenuList.size(); k++){
							if(moreOptionsMenuList.get(k).getMoreOptions() != null
							&& !moreOptionsMenuList.get(k).getMoreOptions().isEmpty()) {
								List<OptionsMenuList> moreOptionList = moreOptionsMenuList.get(k).getMoreOptions();
								if(moreOptionList != null && !moreOptionList.isEmpty()) {
									for (int kj = 0; kj < moreOptionList.size(); kj++) {
										if (moreOptionList.get(kj).getOptions() != null
												&& !moreOptionList.get(kj).getOptions().isEmpty())
											optionsMenuListMandatory.remove(moreOptionList.get(kj).getOptionId());
									}
								}
							}

						}
					}
				}
			}


			// The first remaining missing id picks the name in the alert. If the item has no
			// options at all and anything is missing, the first category is named. Example: Size
			// chosen and Sauce required but missing gives the reminder naming Sauce.
			for (OptionsMenuList optionMenu : availableOptions) {
				// The && binds before ||, so either condition alone triggers the alert.
				if (!optionsMenuListMandatory.isEmpty() && optionMenu.getOptionId().equalsIgnoreCase(optionsMenuListMandatory.get(0))
						|| item.getOptions().isEmpty() && !optionsMenuListMandatory.isEmpty()) {

					showAlert(null, getResources().getString(R.string.you_forget_to_make_selection_choice) + " " + optionMenu.getOptionName(), null);
					return;
				} else {

					// Also checks sub-categories for the first missing id.
					if(optionMenu.getOptions() != null && !optionMenu.getOptions().isEmpty()) {
						List<MoreOptionsMenu> moreOptionsMenuList = optionMenu.getOptions();
						for(int k = 0; k < moreOptionsMenuList.size(); k++){
							if(moreOptionsMenuList.get(k).getMoreOptions() != null
									&& !moreOptionsMenuList.get(k).getMoreOptions().isEmpty()) {
								List<OptionsMenuList> moreOptionList = moreOptionsMenuList.get(k).getMoreOptions();
								if(moreOptionList != null && !moreOptionList.isEmpty()) {
									for (int kj = 0; kj < moreOptionList.size(); kj++) {
										// Same rule as above, applied to sub-category names.
										if (!optionsMenuListMandatory.isEmpty() && moreOptionList.get(kj).getOptionId().equalsIgnoreCase(optionsMenuListMandatory.get(0))
												|| item.getOptions().isEmpty() && !optionsMenuListMandatory.isEmpty()) {
											showAlert(null, getResources().getString(R.string.you_forget_to_make_selection_choice) + " " + moreOptionList.get(kj).getOptionName(), null);
											return;
										}
									}
								}
							}

						}
					}
				}
			}
		}

		// Reloads the cache so the line is inserted into the latest order.
		tempOrders = CacheUtils.getOrderCache(getActivity());
		// Option ids of the cart line in the server's original category order.
		List<String> params = getComplexOptionList(sortRevertOptionListMandatoryPriority(
				OrderUtils.getSelectedOptions(
				getContext(), menuOptionList, availableOptions)));
		// Inserts or replaces the line using the old quantity and position when editing.
		tempOrders = CacheUtils.insertOrderMenu(tempOrders, item, isComplex, isFromShoppingCart, editQuantity, params, menuPosition);

		// Adds the user details to the order only when none were entered yet.
		if (!CacheUtils.isAlreadyInputDeliveryData(getActivity())) {
			tempOrders = setUserInfoToPostBody(tempOrders,true);
		}

		// Saves the final pickup date and time on the order.
		tempOrders.setPickupDate(date);
		tempOrders.setPickupTime(time);
		// Curbside fields and silverware are reset for every add.
		tempOrders.setCarSideEnabled("NO");
		tempOrders.setCarType("");
		tempOrders.setCarColor("");
		tempOrders.setIncludeSilverware(false);
		tempOrders.setRestaurantId(mRestaurantId);
		tempOrders.setCouponCode(!CommonUtils.isEmptyTextOrNull(tempOrders.getCouponCode()) ? tempOrders.getCouponCode() : "");
		// Rebuilds the detail cache and finishes the add.
		createOrderOffline(menuPosition, isFromShoppingCart, false);

	}

	/**
	 * Puts selections back into the server's original order across every SKU's categories;
	 * selections missing from that order are dropped.
	 */
	private List<OptionsMenuList> sortRevertOptionListMandatoryPriority(List<OptionsMenuList> selectedOptions) {

		List<OptionsMenuList> optionList = new ArrayList<>();
		// The raw copy keeps the order from before any in-place sorting.
		for(ComplexOptionsList complexOptionsList : rawComplexOptions) {
			for(OptionsMenuList optionMenu : complexOptionsList.getOptions()) {
				OptionsMenuList sortedOptionsMenuList = getOptionMenuById(selectedOptions, optionMenu.getOptionId());
				if(sortedOptionsMenuList != null) {
					optionList.add(sortedOptionsMenuList);
				}
			}
		}
		// A new list; the input is not changed.
		return optionList;
	}

	/**
	 * First selection with the id, ignoring case, or null.
	 */
	private OptionsMenuList getOptionMenuById(List<OptionsMenuList> selectedOptions, String optionId) {

		for(OptionsMenuList optionMenu : selectedOptions) {
			if(optionId.equalsIgnoreCase(optionMenu.getOptionId())) {
				return optionMenu;
			}
		}
		return null;
	}

	/**
	 * Collects selected ids depth first and adds each selected price to mItemPrice. Callers reset
	 * mItemPrice first when they need a fresh total.
	 */
	private List<String> getComplexOptionList(List<OptionsMenuList> optionsMenuList) {
		List<String> options = new ArrayList<>();
		if (optionsMenuList == null || optionsMenuList.isEmpty()) {
			return options;
		}
		for (OptionsMenuList optionsMenu : optionsMenuList) {
			// Only categories with a selected id add an id and a price.
			if (optionsMenu.getSelectedId() != null) {
				options.add(optionsMenu.getSelectedId());
				mItemPrice += optionsMenu.getPrice();
			}
			// Then goes into the chosen choices.
			options.addAll(getNestedComplexData(optionsMenu.getOptions()));
		}
		return options;
	}

	/**
	 * Same collection for choices, then their sub-categories.
	 */
	private List<String> getNestedComplexData(List<MoreOptionsMenu> optionsMenuListData) {
		List<String> options = new ArrayList<>();
		for(MoreOptionsMenu optionsMenu : optionsMenuListData) {
			if(optionsMenu.getSelectedId() != null) {
				options.add(optionsMenu.getSelectedId());
				mItemPrice += optionsMenu.getPrice();
			}
			// Goes into sub-categories of each choice.
			options.addAll(getNestedSubComplexData(optionsMenu, optionsMenu.getMoreOptions(), CommonUtils.getCaloriesFromString(optionsMenu.getCalories())));
		}
		return options;
	}

	/**
	 * Collects selected sub-categories and choices, going deeper while choices have
	 * sub-categories.
	 */
	private List<String> getNestedSubComplexData(MoreOptionsMenu moreOptionsMenu, List<OptionsMenuList> optionsMenuListData, int calories) {
		List<String> options = new ArrayList<>();
		for(OptionsMenuList optionsMenu : optionsMenuListData) {
			if(optionsMenu.getSelectedId() != null) {
				options.add(optionsMenu.getSelectedId());
				mItemPrice += optionsMenu.getPrice();
			}
			// Only choices with a selected id go deeper.
			for(MoreOptionsMenu subMenuData: optionsMenu.getOptions()){
				if(subMenuData.getSelectedId() != null) {
					options.add(subMenuData.getSelectedId());
					mItemPrice += subMenuData.getPrice();
					// Goes into a chosen choice's own sub-categories.
					if(subMenuData.getMoreOptions() != null && !subMenuData.getMoreOptions().isEmpty()) {
						options.addAll(getNestedSubComplexData(subMenuData, subMenuData.getMoreOptions(), CommonUtils.getCaloriesFromString(subMenuData.getCalories())));
					}
				}
			}
		}
		return options;
	}

	/**
	 * Builds one MenuOption for each selected category and its selected choices, adding their
	 * prices to mItemPriceOff.
	 */
	private void getComplexOptionListOff(List<OptionsMenuList> optionsMenuList) {
		if (optionsMenuList == null || optionsMenuList.isEmpty()) {
			return;
		}
		for (OptionsMenuList optionsMenu : optionsMenuList) {
			// The parent SKU is the part of the selected id before ":" when there is one. Example:
			// "sku1:opt9" gives "sku1"; otherwise the selected SKU is used.
			if (optionsMenu.getSelectedId() != null) {
				mItemPriceOff += optionsMenu.getPrice();
				MenuOption modifierModel = new MenuOption();
				modifierModel.setName(optionsMenu.getOptionName());
				modifierModel.setDescription(optionsMenu.getDescription());
				modifierModel.setCatalogRefId(optionsMenu.getOptionId());
				modifierModel.setConfigurablePropertyId(optionsMenu.getOptionId());
				String catalogRefId = mMenuDetails.getCatalogRefId();
				// Only the first ":" part is taken.
				if (optionsMenu.getSelectedId().contains(":")) {
					catalogRefId = optionsMenu.getSelectedId().split(":")[0];
				}
				modifierModel.setParentSkuHierarchy(catalogRefId);
				modifierModel.setOptionType(null);
				modifierModel.setDisplayName(optionsMenu.getOptionName());
				// The double price goes through its string form to become a float.
				modifierModel.setPrice(Float.parseFloat("" + optionsMenu.getPrice()));
				menuOptions.add(modifierModel);
			}
			// Then the choices of the same category.
			getNestedComplexDataOff(optionsMenu, optionsMenu.getOptions());

		}
	}

	/**
	 * MenuOption records for chosen choices, keyed to their category.
	 */
	private void getNestedComplexDataOff(OptionsMenuList optionsMenu, List<MoreOptionsMenu> moreOptionsMenuList) {
		for (MoreOptionsMenu optionsMenuData : moreOptionsMenuList) {
			if (optionsMenuData.getSelectedId() != null) {
				mItemPriceOff += optionsMenuData.getPrice();
				MenuOption modifierModel = new MenuOption();
				modifierModel.setName(optionsMenuData.getName());
				modifierModel.setDescription(optionsMenuData.getDescription());
				modifierModel.setCatalogRefId(optionsMenuData.getOptionId());
				// The category id becomes the property id.
				modifierModel.setConfigurablePropertyId(optionsMenu.getOptionId());
				String catalogRefId = mMenuDetails.getCatalogRefId();
				if (optionsMenuData.getSelectedId().contains(":")) {
					catalogRefId = optionsMenuData.getSelectedId().split(":")[0];
				}
				modifierModel.setParentSkuHierarchy(catalogRefId);
				// Only a "no" option type is kept; any other becomes null.
				modifierModel.setOptionType("no".equalsIgnoreCase(optionsMenuData.getOptionType()) ? optionsMenuData.getOptionType() : null);
				modifierModel.setDisplayName(optionsMenuData.getName());
				modifierModel.setPrice(Float.parseFloat("" + optionsMenuData.getPrice()));
				menuOptions.add(modifierModel);
			}
			// Goes into sub-categories of each choice.
			getNestedSubComplexDataOff(optionsMenuData, optionsMenuData.getMoreOptions());
		}
	}

	/**
	 * MenuOption records for sub-categories and their choices, going deeper through chosen ones.
	 */
	private void getNestedSubComplexDataOff(MoreOptionsMenu moreOptionsMenu, List<OptionsMenuList> optionsMenuListData) {

		for(OptionsMenuList optionsMenuList : optionsMenuListData) {
			if (optionsMenuList.getSelectedId() != null) {
				mItemPriceOff += optionsMenuList.getPrice();
				MenuOption modifierModel = new MenuOption();
				modifierModel.setName(optionsMenuList.getOptionName());
				modifierModel.setDescription(optionsMenuList.getDescription());
				modifierModel.setCatalogRefId(optionsMenuList.getOptionId());
				// The parent choice id becomes the property id.
				modifierModel.setConfigurablePropertyId(moreOptionsMenu.getOptionId());
				String catalogRefId = mMenuDetails.getCatalogRefId();
				if (optionsMenuList.getSelectedId().contains(":")) {
					catalogRefId = optionsMenuList.getSelectedId().split(":")[0];
				}
				modifierModel.setParentSkuHierarchy(catalogRefId);
				modifierModel.setOptionType(null);
				modifierModel.setDisplayName(optionsMenuList.getOptionName());
				modifierModel.setPrice(Float.parseFloat("" + optionsMenuList.getPrice()));
				menuOptions.add(modifierModel);
			}
			// Each chosen choice gets its own record.
			for(MoreOptionsMenu subMenuData: optionsMenuList.getOptions()){
				if(subMenuData.getSelectedId() != null) {
					mItemPriceOff += subMenuData.getPrice();
					MenuOption modifierModel = new MenuOption();
					modifierModel.setName(subMenuData.getName());
					modifierModel.setDescription(subMenuData.getDescription());
					modifierModel.setCatalogRefId(subMenuData.getOptionId());
					// The sub-category id becomes the property id.
					modifierModel.setConfigurablePropertyId(optionsMenuList.getOptionId());
					String catalogRefId = mMenuDetails.getCatalogRefId();
					if (subMenuData.getSelectedId().contains(":")) {
						catalogRefId = subMenuData.getSelectedId().split(":")[0];
					}
					modifierModel.setParentSkuHierarchy(catalogRefId);
					modifierModel.setOptionType("no".equalsIgnoreCase(subMenuData.getOptionType())
							? subMenuData.getOptionType() : null);
					modifierModel.setDisplayName(subMenuData.getName());
					modifierModel.setPrice(Float.parseFloat("" + subMenuData.getPrice()));
					menuOptions.add(modifierModel);

					// Goes deeper only from chosen choices.
					if(subMenuData.getMoreOptions() != null
							&& !subMenuData.getMoreOptions().isEmpty()) {
						getNestedSubComplexDataOff(subMenuData, subMenuData.getMoreOptions());
					}
				}
			}
		}
	}

	/**
	 * Catalog price of the selected SKU, ignoring option prices. Falls back to mItemPrice when no
	 * price entry matches.
	 */
	private double getSelectedPrice() {
		String key = mMenuDetails.getCatalogRefId();
		double mItemPrice1 = mItemPrice;
		if (mMenuDetails.getPrice() != null && !mMenuDetails.getPrice().isEmpty()) {
			for (Price price : mMenuDetails.getPrice()) {
				// Exact, case-sensitive match; if several match, the last one wins.
				if (price.getSkuId().equals(key)) {
					mItemPrice1 = price.getPrice();
				}
			}
		}
		// Without a match the current unit price, options included, is returned.
		return mItemPrice1;
	}

	/**
	 * Rebuilds the order detail cache from its current items. With deleteItem it removes
	 * menuPosition; otherwise it builds a new line and adds it or swaps it in. It then totals the
	 * prices and hands the result to createOrderOfflineProcess.
	 */
	private void createOrderOffline(int menuPosition, boolean isFromShoppingCardMenu, boolean deleteItem) {
		OrdersModel ordersOffline = new OrdersModel();
		CreateOrderModel orderOfflineDetail = new CreateOrderModel();
		List<MenuItemModel> menuItemModelList = new ArrayList<>();
		OrdersModel orderDetail = CacheUtils.getOrderDetailCache(getActivity());
		// A missing or empty cache starts with an empty item list.
		if (orderDetail.getOrders() == null
				|| orderDetail.getOrders().getItems() == null
				|| orderDetail.getOrders().getItems().isEmpty()) {
			CreateOrderModel createOrderModel = new CreateOrderModel();
			createOrderModel.setItems(new ArrayList<MenuItemModel>());
			orderDetail.setOrders(createOrderModel);
		}
		// Copies the cached items into a new list.
		menuItemModelList.addAll(orderDetail.getOrders().getItems());
		// Delete removes the line at menuPosition.
		if(deleteItem) {
			if (orderDetail != null && orderDetail.getOrders() != null
			&& orderDetail.getOrders().getItems() != null && !orderDetail.getOrders().getItems().isEmpty()) {
				menuItemModelList.remove(menuPosition);
			}
		} else {
			MenuItemModel menuItemModel = new MenuItemModel();
			menuItemModel.setId(mMenuDetails.getId());
			menuItemModel.setName(mMenuDetails.getName());
			menuItemModel.setCatalogRefId(mMenuDetails.getCatalogRefId());
			// Complex items are stored one unit per entry; others keep the quantity on one entry.
			if(mMenuDetails.isComplex()) {
				menuItemModel.setQuantity(1);
			} else {
				menuItemModel.setQuantity(orderQtyTotal);
			}
			menuItemModel.setMobileAppLargeImage(!CommonUtils.isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage())
					? mMenuDetails.getMobileAppLargeImage() : mMenuDetails.getImageURL());
			// Saves the chosen portion; 3 means none.
			menuItemModel.setPortionSize(portionType);
			// Preparation and cook times are looked up for currentSelectedSku.
			menuItemModel.setPreparationTime(mMenuDetails.getPreparationTime(currentSelectedSku));
			menuItemModel.setMaxCookTime(mMenuDetails.getMaxCookTime(currentSelectedSku));
			menuItemModel.setCateringItem(mMenuDetails.isCateringItem());
			menuItemModel.setGreyOut(mMenuDetails.isGreyOut());
			menuItemModel.setComplex(mMenuDetails.isComplex());
			// The selection list itself is stored on the line.
			menuItemModel.setSelectedComplexOption(selectedComplexOption);
			// Cleared so only this line's options are collected.
			menuOptions.clear();
			getComplexOptionListOff(selectedComplexOption);
			menuItemModel.setOptions(menuOptions);
			menuItemModel.setCustomizeName(editTextLabelItem.getText().toString());
			// Line price is SKU price times quantity plus option prices. Example: 10.00 times 2
			// plus 1.50 gives "21.5".
			double key = getSelectedPrice();
			double mItemPrice1 = key * menuItemModel.getQuantity();
			menuItemModel.setPrice(("" + (mItemPrice1 + mItemPriceOff)));
			menuItemModel.setListPrice(Float.parseFloat("" + menuItemModel.getPrice()));

			menuItemModel.setDisplayName(mMenuDetails.getName());

			// The display name becomes the selected SKU's name when one matches.
			if(mMenuDetails.getComplexOptions() != null) {
				for(int i = 0; i < mMenuDetails.getComplexOptions().size(); i++) {
					if(mMenuDetails.getComplexOptions().get(i).getOptionId().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
						menuItemModel.setDisplayName(mMenuDetails.getComplexOptions().get(i).getDisplayName());
						break;
					}
				}

			}

			menuItemModel.setAlcohol(isAlcohol);
			menuItemModel.setFoodItem(isFoodItem);
			menuItemModel.setItemInstructions(getMTxtSpecialInstruction() != null ? getMTxtSpecialInstruction() : "");

			// Editing replaces the line at its position; complex items insert quantity minus 1
			// more copies there, so 3 gives three entries.
			if(isFromShoppingCardMenu) {
				menuItemModelList.set(menuPosition, menuItemModel);
				if(mMenuDetails.isComplex()) {
					// Copies go in at the same index.
					for (int i = 0; i < (orderQtyTotal-1); i++) {
						menuItemModelList.add(menuPosition, menuItemModel);
					}
				}
			} else {
				// New complex items add one entry per unit.
				if(mMenuDetails.isComplex()) {
					for (int i = 0; i < orderQtyTotal; i++) {
						menuItemModelList.add(menuItemModel);
					}
				} else {
					menuItemModelList.add(menuItemModel);
				}
			}

		}
		// Subtotal and price are the sum of every line price parsed as a float.
		float totalPrice = 0;
		PricingSummary pricingSummary = new PricingSummary();
		for(int i = 0; i < menuItemModelList.size(); i++) {
			totalPrice += Float.parseFloat(menuItemModelList.get(i).getPrice());
		}
		pricingSummary.setSubTotalWithoutItemDiscount(totalPrice);
		pricingSummary.setPrice(totalPrice);
		orderOfflineDetail.setPricingSummary(pricingSummary);
		orderOfflineDetail.setRestaurantId(mRestaurantId);
		orderOfflineDetail.setItems(menuItemModelList);
		ordersOffline.setOrders(orderOfflineDetail);
		createOrderOfflineProcess(ordersOffline);
	}



    /**
     * Finishes an add or delete: sends analytics, saves the detail and order caches, vibrates,
     * then either stays with "added" and returns to the caller, closes back to the cart, or opens
     * the cart.
     */
    private void createOrderOfflineProcess(OrdersModel response) {
        LOG.e(TAG + "response", CommonUtils.convertClassToJson(response));

        // Upsell adds use their own tracking.
        if (isFromUpsellMenu) {
            UpsellManager.trackActionAddToCartUpsell(mMenuDetails, pageName);
        } else {
            analyticAddToCart(!isAddToChart);
        }
        if (isFromRecommendation) {
            SmartRecommendationAnalytics.addRecommendedProductIdInCart(requireContext(), menuId);
        }

        // Checks lunch availability for the items in the order.
        CommonUtils.checkLunchMenuAvailability(response, restaurantDetail, getContext(), TAG);

        LOG.e(TAG + "response", CommonUtils.convertClassToJson(response));
        // Records whether the order was entered while logged in.
        PreferenceManager.IS_ALREADY_INPUT_ORDER.setBooleanValue(getActivity(), isLogin);
        if (OrderUtils.hasCateringItem(response)) {
            PreferenceManager.ORDER_TYPE.setIntegerValue(getActivity(), 3);
        }
        // Saves both caches before navigating.
        CacheUtils.setOrderDetailCache(getActivity(), response);
        CacheUtils.updateOrder(getActivity(), tempOrders);
        Bundle bundle = new Bundle();
        // Short vibration to confirm.
        vibrate();
        // Add to cart stays in the flow, marks "added" and returns through the caller.
        if (isAddToChart) {
            setCartAddedTextViewText(getString(R.string.added));
            dismissProgressDialog();
            onShowToastAddedChart();
        } else if (isFromShoppingCart) {
            // Editing from the cart goes back to it.
            getTabFragmentManager().popFragmentInCurrentTab();
        } else if (isFromUpsellMenu || isFromShoppingCartRecommendation) {
            // Asks the cart to open after this screen closes.
            PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), true);
            getTabFragmentManager().popFragmentInCurrentTab();
        } else {
            // Add and checkout opens the cart.
            ShoppingCartFragment shoppingCartFragment = (ShoppingCartFragment) instantiate(getActivity(), ShoppingCartFragment.class.getName(), bundle);
            getTabFragmentManager().addFragmentInCurrentTab(shoppingCartFragment);
        }
    }

    /**
     * Vibrates for 100 ms when a vibrator is available.
     */
    private void vibrate() {
        if (getActivity() != null) {
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Devices without a vibrator skip it.
                vibrator.vibrate(100);
            }
        }
    }

    /**
     * Tells the caller an item was added, then goes back.
     */
    private void onShowToastAddedChart() {
        try {
            Intent data = new Intent();
            // Reports RESULT_OK with the request code this screen was opened with.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            getActivity().onBackPressed();
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            // Goes back even when the caller could not be told.
            getActivity().onBackPressed();
        }
    }

    /**
     * Cuts the text to maxLine lines with a "more" link once laid out. A non-positive maxLine
     * leaves the full text. The first full text is kept in the tag so the link can bring it back.
     */
    public void doResizeTextView(final CustomTextView tv, final int maxLine, final String expandText, final boolean viewMore) {
        // The tag is set only once, so later calls keep the original full text.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        // Line counts exist only after layout, so the check waits for it.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                String text;
                int lineEndIndex;
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // Removed after the first call so the cut runs once per request.
                obs.removeGlobalOnLayoutListener(this);
                // Text that already fits is left as it is.
                if (maxLine > 0 && tv.getLineCount() > maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    // Keeps text up to the end of the last allowed line minus the link length plus
                    // one, then adds "... more". Example: line end 120 with "more" gives 117
                    // characters.
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + "... " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // Renders the text again with the tappable link span.
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, expandText, viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    /**
     * Makes the first occurrence of the link text tappable, drawn in red without underline in the
     * app font. Tapping it shows the full text again.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final CustomTextView tv, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);
        TypedArray attributes = getActivity().obtainStyledAttributes(null, R.styleable.TypefaceTextView);
        // Font value from the styled attributes, default 2.
        int type = attributes.getInteger(0, 2);
        final Typeface typeface = FontEnum.getTypefaceByValue(getActivity(), type);
        // Without the link text no span is added.
        if (str.contains(spanableText)) {


            // The click is ignored while zooming.
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getActivity().getResources().getColor(R.color.red_color));
                    ds.setTypeface(typeface);
                }

                @Override
                public void onClick(View widget) {
                    if (isZoomMode) return;
                    // Shows the full text; -1 means no cut.
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        doResizeTextView(tv, -1, spanableText, false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        doResizeTextView(tv, 3, spanableText, true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    /**
     * Shows the indicator row and only the icons whose date window includes now.
     */
    private void setTooltipIndicator(List<IndicatorModel> indicatorModelList) {
        mTooltipLayoutContent.setVisibility(View.VISIBLE);
        for (int i = 0; i < indicatorModelList.size(); i++) {
            String indicatorCode = indicatorModelList.get(i).getIndicatorCode().getIndicatorCode();
            String longDescription = indicatorModelList.get(i).getIndicatorCode().getLongDescription();
            String imageUrl = indicatorModelList.get(i).getIndicatorCode().getImageUrl();
            TimeModel effectiveDate = indicatorModelList.get(i).getEffectiveDate();
            // Missing dates count as 0; the epoch strings are parsed as longs.
            long effectiveDateValue = 0;
            if (effectiveDate != null) {
                if (indicatorModelList.get(i).getEffectiveDate().getTime() != null)
                    effectiveDateValue = Long.parseLong(indicatorModelList.get(i).getEffectiveDate().getTime());
            }
            long expirationDateValue = 0;
            if (indicatorModelList.get(i).getExpirationDate() != null) {
                if (indicatorModelList.get(i).getExpirationDate().getTime() != null)
                    expirationDateValue = Long.parseLong(indicatorModelList.get(i).getExpirationDate().getTime());
            }
            // Checks today against the effective and expiration values.
            boolean isValid = RestaurantHourUtil.getInstance().validateWeeklyHourInterval(Calendar.getInstance(), effectiveDateValue, expirationDateValue);
            if (isValid) {

                setTooltipIcon(indicatorCode, longDescription, imageUrl);
            }
        }

    }

    /**
     * Shows and wires the icon for a known code; unknown codes show nothing.
     */
    public void setTooltipIcon(String indicatorCode, String description, String imageUrl) {
        // Set only for the Philly sodium code; reset on every call.
        isPhillyLocation = false;
        switch (indicatorCode) {
            case "V":
                mVegetarianTooltip.setVisibility(View.VISIBLE);
                mVegetarianTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(mVegetarianTooltip);
                break;
            case "LH":
                chefSpecialityTooltip.setVisibility(View.VISIBLE);
                chefSpecialityTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(chefSpecialityTooltip);
                break;
            case "LIF":
                tasteMediterraneanTooltip.setVisibility(View.VISIBLE);
                tasteMediterraneanTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(tasteMediterraneanTooltip);
                break;
            case "LH_GS":
                gluteenSensitiveTooltip.setVisibility(View.VISIBLE);
                gluteenSensitiveTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(gluteenSensitiveTooltip);
                break;
            // Dark background for the Philly sodium logo.
            case "LH-Sodium Philly":
                isPhillyLocation = true;
                backgroundSodiumLogo.setVisibility(View.VISIBLE);
                backgroundSodiumLogo.setBackgroundColor(getResources().getColor(R.color.black_90));
                sodiumLogo.setVisibility(View.VISIBLE);
                sodiumLogo.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(sodiumLogo);
                break;
            case "Sodium":
                backgroundSodiumLogo.setVisibility(View.VISIBLE);
                backgroundSodiumLogo.setBackgroundColor(getResources().getColor(R.color.white));
                sodiumLogo.setVisibility(View.VISIBLE);
                sodiumLogo.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(sodiumLogo);
                break;
            // Marks the item as new.
            case "NI":
                newItemContent.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Tells the user a quantity or amount limit was reached, offers a call to order services, or
     * returns.
     */
    private void showPopUpMaximumQuantity() {
        TalrinoDialog dialog = new TalrinoDialog(getActivity());
        // The message includes the phone number taken from the error.
        String messageNotice = getResources().getString(R.string.message_order_qty_amt_threshold, phoneNumberOrderServices);
        dialog.createDialog(getResources().getString(R.string.title_order_qty_amt_threshold),
                messageNotice,
                getResources().getString(R.string.call_popup_button),
                getResources().getString(R.string.return_popup_button));
        dialog.setSpannableMessage(null, R.color.popup_btn_light_blue);
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call checks permission before dialing.
                checkCallingPermission(false);
            }
        });
        // Shown only once.
        if (!dialog.isShowing()) dialog.show();
    }

    /**
     * Dials the restaurant or order services number, asking for call permission first when needed.
     */
    public void checkCallingPermission(boolean isRestaurantPhone) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 144 routes the answer to onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 144);
        } else {
            if (isRestaurantPhone) {
                callIntent(restaurantDetail.getPhoneNumber());
            } else {
                callIntent(phoneNumberOrderServices);
            }
        }
    }

    /**
     * After permission is granted, order services is dialed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 144:
                // Only a grant on the first permission dials.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callIntent(phoneNumberOrderServices);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Slides the full image down from 150dp above the top, corrected for scroll, to its place.
     * During the first load it jumps there at once and then slides back up, so the first image is
     * revealed and then hidden.
     */
    public void showFullImageContent() {
        containerImageComplex.setVisibility(View.INVISIBLE);
        transitionsContainerImage.setVisibility(View.VISIBLE);
        imageFull.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transitionsContainerImage.getLayoutParams();
        // Starts above the view so the slide begins off screen.
        params.topMargin = dpToPx(-150) - scrollContentView.getScrollY();
        transitionsContainerImage.requestLayout();

        // Animates the top margin to 0.
        ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                transitionsContainerImage.requestLayout();
            }
        });
        // Zoom is off while the image moves.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                disableZoomy();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isLoadingMenuImage) hideFullImageContent();
                enableZoomy();
            }
        });
        // Duration 0 during the first load, 800 ms otherwise.
        if (isLoadingMenuImage) {
            animator.setDuration(0);
        } else {
            animator.setDuration(800);
        }
        animator.start();

    }

    /**
     * Slides the full image back 150dp above the top, corrected for scroll, then shows the inline
     * image and turns zoom on again.
     */
    private void hideFullImageContent() {
        // Scroll converted to dp so it can be subtracted from the dp offset.
        int scrollY = dpFromPx(scrollContentView.getScrollY());
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transitionsContainerImage.getLayoutParams();

        // Target margin is -150dp minus the scroll.
        ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, dpToPx(-150 - scrollY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.topMargin = (Integer) valueAnimator.getAnimatedValue();
                transitionsContainerImage.requestLayout();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                disableZoomy();
            }

            // Restores the inline view and ends the first-load reveal.
            @Override
            public void onAnimationEnd(Animator animation) {
                containerImageComplex.setVisibility(View.VISIBLE);
                transitionsContainerImage.setVisibility(View.GONE);
                imageFull.setVisibility(View.GONE);
                isLoadingMenuImage = false;
                enableZoomy();
            }
        });
        animator.setDuration(800);
        animator.start();
    }

    /**
     * Uses system density. Example: density 2.0 turns -150 into -300.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Reverse of dpToPx, truncated to an int.
     */
    public static int dpFromPx(final float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A tap shows the full image when neither it nor the default picture is shown, and otherwise
     * hides it, blocking scrolling while it is shown.
     */
    private void onTapMenuImage() {
        // The default picture means no image to enlarge.
        if (imageFull.getVisibility() == View.GONE && menuItemDetailsDefaultImage.getVisibility() == View.GONE) {
            showFullImageContent();
            showed = true;
            enableScroll(false);
        } else {
            hideFullImageContent();
            showed = false;
            enableScroll(true);
        }
    }

    /**
     * Replaces the scroll view touch listener; returning true blocks scrolling.
     */
    private void enableScroll(final boolean enable) {
        scrollContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !enable;
            }
        });
    }

    /**
     * Sorts a fling by angle, with y flipped so up is positive. Swiping down reveals the image,
     * swiping up hides it, sideways does nothing. Example: (100,100) to (100,300) gives -90, which
     * reveals.
     */
    private void onMenuImageFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Missing events are ignored.
        if (e1 == null || e2 == null) return;

        float x1 = e1.getX();
        float y1 = e1.getY();
        float x2 = e2.getX();
        float y2 = e2.getY();

        // atan2 returns -180 to 180.
        float angle = (float) Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));

        // -45 to 45 is a right swipe; nothing happens.
        if ((angle > -45) & (angle <= 45)) {
            // Horizontal swipes are ignored

        } else if ((angle >= 135) & (angle < 180) || (angle < -135) & (angle > -180)) {
            // Horizontal swipes are ignored

        } else if ((angle < -45) & (angle >= -135)) {
            // Already revealed, so the reveal is not run again.
            if (showed) return;
            showFullImageContent();
            showed = true;

        } else if ((angle > 45) & (angle <= 135)) {
            // Hiding needs a reveal first.
            if (!showed) return;
            hideFullImageContent();
            showed = false;
        }

    }

    /**
     * Closes the screen after a failed load and shows the server message only when the network is
     * up.
     */
    private void navigateBackToMenuCategory() {
        dismissProgressDialog();
        // Offline shows no dialog.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            if (mMenuDetails.getError() != null) {
                CommonUtils.showServiceOffDialog(getActivity(), mMenuDetails.getError().getMessage());
            } else {
                CommonUtils.showServiceOffDialog(getContext());
            }
        }
        // Returns to the previous screen either way.
        getTabFragmentManager().popFragmentInCurrentTab();
    }

    /**
     * Tracks a successful favorite change with the page name and item name.
     */
    public void analyticFavoriteMenu() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.lh.traffic.linkName", "favorites");
        map.put("talrino.lh.traffic.pagename", pageName);
        map.put("talrino.lh.traffic.linkClick", "1");
        map.put("talrino.lh.orderToGo.item", mMenuDetails.getName());
        map.put("talrino.lh.orderToGo.favoritemeal", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, map);
    }














  // Smart Recommendation



  public void analyticAddToCart(final boolean isAddAndCheckout) {
    // Tracks an add as a link action; the argument switches the link name and the checkout key.
    HashMap<String, Object> contextData = new HashMap<>();
    // The product id is updated only when details exist.
    if(mMenuDetails != null && !TextUtils.isEmpty(mMenuDetails.getId())){
      prodId = ";" + mMenuDetails.getId();
      contextData.put("talrino.lh.togoFlow.orderType", mMenuDetails.isCateringItem() ? "catering pickup" : "order togo");
    }

    contextData.put("talrino.lh.traffic.linkName", isAddAndCheckout ? "add to cart and checkout" : "add to cart");
    if(mMenuDetails != null){
      contextData.put("talrino.lh.togoFlow.orderType", mMenuDetails.isCateringItem() ? "catering pickup" : "order togo");
    }
    contextData.put("talrino.lh.traffic.pagename", pageName);
    contextData.put("talrino.lh.traffic.linkClick", "1");

    // setting value for product id
    contextData.put("&&products", prodId);
    contextData.put("talrino.lh.cart.cartadd", "1");
    contextData.put("talrino.lh.orderToGo.addToCartLocation", pageName);
    // Add and checkout sets its own key.
    if(isAddAndCheckout){
      contextData.put("talrino.lh.orderToGo.addCheckout", "1");
    }
    // Adds from pairings are tracked as recommendation cart adds.
    if(isFromRecommendation) {
      contextData.put("talrino.recommendations.cartadd", "1");
    }
    TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, contextData);
  }

  /**
   * Turns an order error body into the right message. Threshold errors offer a call to order
   * services; unavailable-item codes show an apology; other codes show the server message.
   */
  private void showErrorCreate(String errorMessage) {
    try {
      ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(errorMessage, ErrorModel.class);
      if (errorModel != null && errorModel.getError() != null) {
        // Lets the base class handle unavailable items first.
        handleUnavailableItems(TAG, errorMessage);
        // Quantity and amount threshold codes, ignoring case.
        if (errorModel.getError().getCode().equalsIgnoreCase("cart_qtyThreshold")
                || errorModel.getError().getCode().equalsIgnoreCase("cart_AmtThreshold")) {
          String errorPhoneNumber = errorModel.getError().getMessage();
          // The number is 14 characters starting at the first "(", for example "(nnn) nnn-nnnn".
          int startIndex = errorPhoneNumber.indexOf("(");
          // Cut by position from the message text.
          phoneNumberOrderServices = errorPhoneNumber.substring(startIndex, startIndex + 14);
          showPopUpMaximumQuantity();
        } else if (("itemNotAvailable".equalsIgnoreCase(errorModel.getError().getCode()))
                || ("OrderService-601".equalsIgnoreCase(errorModel.getError().getCode()))
                || ("itemMenuPeriodSwitch".equalsIgnoreCase(errorModel.getError().getCode()))) {
          // Unavailable items or period switches show only the apology title.
          showAlert(getResources().getString(R.string.our_apologies), "", null);
        } else {
          showServiceOffDialog(errorMessage);
        }
      } else {
        CommonUtils.showServiceOffDialog(getActivity());
      }
    } catch (JsonSyntaxException e) {
      LOG.e(TAG, "Error: ", e);
      CommonUtils.showServiceOffDialog(getActivity());
    }
  }

  /**
   * Analytics Call Method
   */
  private void analyticSingleMenuItem(String itemId) {
    // State name is "order togo|menu|" followed by the category and item name.
    String trackingState = "order togo|menu|" + itemId + "|" + mMenuDetails.getName();
    HashMap<String, Object> contextData = new HashMap<>();
    contextData.put("talrino.lh.orderToGo.menuType", itemId);
    TalrinoAnalyticUtils.setTrackingForState(getActivity(), trackingState, "order togo", contextData);
  }

  /**
   * Clears the activity's zoom flag when the tab pauses so it does not stay set.
   */
  @Override
  public void onTabPaused() {
    ((MainActivity) getActivity()).setZoomyActive(false);
    super.onTabPaused();
  }

  /**
   * Checking the restaurant whether it is capmanEnabled or not
   * if capmanEnabled true then check the unavailable slots otherwise continue normal flow
   */
  private void checkCapacityManagement() {
    // Capacity is checked only when enabled for the restaurant and a pickup date is set.
    String pickUpDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
    // Otherwise the normal time check runs.
    if (CommonUtils.isCapmanEnable(getActivity(), restaurantDetail) && !CommonUtils.isEmptyTextOrNull(pickUpDate)) {
      checkUnavailableTimeSlot(pickUpDate);
    } else {
      continueTabResume();
    }
  }

  /**
   * Fetching time Slots which are not available
   *
   * @param pickUpDate pickUpDate
   */
  private void checkUnavailableTimeSlot(String pickUpDate) {
    // Requests unavailable slots for the date; failures go on with the normal time check.
    showLoadingProgressDialog(getActivity());
    String restaurantId = restaurantDetail.getId();
    try {
      // The arguments 3 and "DP" are passed to the capacity slot request as they are.
      OrderService.getInstance().getCapacitySlot(getActivity(), restaurantId, pickUpDate, 3, "DP", new RetrofitCallBack() {
        @Override
        public void onResponse(Call call, Response response) {
          onResponseGetCapacitySlot(response, pickUpDate);
          dismissProgressDialog();
        }

        @Override
        public void onFailure(Call call, Throwable throwable) {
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
   * Handling the response when the capacity slot API return any response
   * if response was success then populateAvailableTime(pickUpDate) otherwise continueTabResume()
   */
  private void onResponseGetCapacitySlot(Response response, final String pickUpDate) {
    // A body is turned into unavailable slots and the date is checked for open slots.
    if (response.isSuccessful() && response.body() != null) {
      capmanUnavailableSlots = PickupTimeUtil.getUnavailableSlotsFromResponse(response.body().toString());
      populateAvailableTime(pickUpDate);
    } else {
      continueTabResume();
    }
  }

  /**
   * Finds open slots for the date after removing unavailable and closed ones. If none remain, the
   * next day is requested, again and again until a date has a slot. Otherwise its first slot is
   * taken.
   */
  private void populateAvailableTime(String pickUpDate) {
    if (getActivity() == null || !isAdded()) {
      return;
    }

    List<String> pickUpTimeEntries = PickupTimeUtil.getPickupTimeList(getActivity());
    // Slots for the date in the restaurant's hours.
    List<String> pickUpTimeList = PickupTimeUtil.getPickupTimeAvailable(pickUpTimeEntries, pickUpDate, restaurantDetail, null);

    //remove the pick up time when capman enabled
    pickUpTimeList = PickupTimeUtil.removePickupTimeUnAvailable(pickUpTimeList, capmanUnavailableSlots);
    // Closed days rule out the whole date.
    List<String> closedDays= RestaurantHourUtil.getInstance(getActivity()).getMergedClosedDays(getActivity());

    // No slot or a closed day moves on to the next date.
    if (pickUpTimeList == null || pickUpTimeList.isEmpty() || closedDays.contains(pickUpDate)) {
      // Continues from the last probed date rather than the original.
      pickUpDate = CalenderUtils.getNextDate(updatedPickupDate != null ? updatedPickupDate : pickUpDate);
      updatedPickupDate = pickUpDate;
      checkUnavailableTimeSlot(pickUpDate);
    } else {
      // First open slot becomes the candidate time.
      updatedPickupTime = pickUpTimeList.get(0);
      continueTabResume();
    }
  }

  private void continueTabResume() {
    /*
    Handling catering flow that allow us to get prepAndCookTime at (menu details page) more accurate than (OrderToGO page) menu page and calculate the final time for popup.
     */
     OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
     // Uses the cached order's preparation time when it is not zero, otherwise this item's.
     prepAndCookTime = ordersModel != null && ordersModel.getPrepAndCookTime() != 0 ?
     ordersModel.getPrepAndCookTime() : getItemPreparationTime();

     // Goes on to the time comparison.
     checkIdleTime();
  }

  /**
   * Checking the idle time
   */
  private void checkIdleTime() {
    try {

      // The user's chosen pickup is the reference time.
      String selectedPickUpTime = PreferenceManager.TIME_PICK.getStringValue(getActivity());
      String selectedPickUpDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());

      // Without a probe the earliest time is now plus preparation; with one, the probed date and
      // slot.
      Calendar calendarToCheck = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
      // Null means no probe was made.
      if (updatedPickupDate == null) {
        calendarToCheck = CommonUtils.getTimeExtended(getContext(), restaurantDetail, calendarToCheck, 3, prepAndCookTime);
      } else {
        Date dateToPopulate = DateUtils.convertOrderToGoPickupDate(updatedPickupDate, updatedPickupTime, restaurantDetail);
        calendarToCheck.setTime(dateToPopulate);
      }
      // The chosen pickup in restaurant time.
      Calendar calendarPickUp = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
      Date dateToPopulate = DateUtils.convertOrderToGoPickupDate(selectedPickUpDate, selectedPickUpTime, restaurantDetail);
      calendarPickUp.setTime(dateToPopulate);

      // Never earlier than the chosen pickup.
      if (calendarToCheck.before(calendarPickUp)) {
        calendarToCheck.setTime(dateToPopulate);
      }

      // Candidate time text for the slot lookup.
      String date = getPopulatedTime(getActivity(), calendarToCheck, false);
      // Next open slot at or after the candidate.
      String newPickupTime = PickupTimeUtil.getNextPickupTime(getActivity(), date, capmanUnavailableSlots);
      boolean isCapManEnabled = CommonUtils.isCapmanEnable(getActivity(), restaurantDetail);

      // With capacity on and no probe yet, a slot earlier than the chosen time sends the check to
      // the next date.
      if (PickupTimeUtil.isNewTimeEarliest(selectedPickUpTime, date, newPickupTime) && CommonUtils.isEmptyTextOrNull(updatedPickupDate) && isCapManEnabled) {
        updatedPickupDate = CalenderUtils.getNextDate(selectedPickUpDate);
        checkUnavailableTimeSlot(updatedPickupDate);
      } else {
        // Puts the slot's 24-hour time on the candidate day.
        calendarToCheck.set(Calendar.HOUR_OF_DAY, Integer.parseInt(convertPeriodToFullTime(newPickupTime).split(":")[0]));
        calendarToCheck.set(Calendar.MINUTE, Integer.parseInt(convertPeriodToFullTime(newPickupTime).split(":")[1]));
        //compare if the new slot time is same as Original
        if (isSameDateTime(calendarToCheck, calendarCatering)) {
          // Same date and time as chosen: saves it as a catering pickup and creates the order.
          updatePickUpTime(true, calendarCatering);
          createOrder();
        } else {
          // Different: asks the user to accept the new time.
          String message = getChangePickupTimeMessage(calendarCatering, calendarToCheck, restaurantDetail);
          showChangePickupTimePopup(message, calendarToCheck);
        }
      }
    } catch (Exception e){
      com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: " + e );
    }
  }


  /**
   * To Convert from period time format to full time format
   */
  public String convertPeriodToFullTime(String periodTime) {
    // Turns "hh:mm a" into "HH:mm". Example: "04:30 PM" gives "16:30"; a parse failure returns
    // null.
    SimpleDateFormat simpleDateFormatInput = new SimpleDateFormat("hh:mm a", Locale.US);
    SimpleDateFormat simpleDateFormatOutput = new SimpleDateFormat("HH:mm", Locale.US);
    // Null when parsing fails.
    String fullTime = null;
    try {
      // US locale so AM and PM parse the same on every device.
      fullTime = simpleDateFormatOutput.format(simpleDateFormatInput.parse(periodTime));
    } catch (ParseException e) {
      Log.e(this.toString(), "Error Date Format : " + e.getMessage());
    }
    return fullTime;
  }

  /**
   * Compares the populated date and time of both calendars
   */
  public boolean isSameDateTime(Calendar firstCalendar, Calendar secondCalendar) {
    // Same populated date and time text for both calendars, ignoring case.
    return getPopulatedDate(getActivity(), firstCalendar, restaurantDetail, false)
            .equalsIgnoreCase(getPopulatedDate(getActivity(), secondCalendar, restaurantDetail, false))
            && getPopulatedTime(getActivity(), firstCalendar, false)
            .equalsIgnoreCase(getPopulatedTime(getActivity(), secondCalendar, false));
  }

  /**
   * URL-encodes the instruction as UTF-8. Example: "no onions" gives "no+onions". Returns null on
   * failure.
   */
  private String getMTxtSpecialInstruction() {
    try {
      // Encoded before storing; setMTxtSpecialInstruction decodes it.
      return URLEncoder.encode(mTxtSpecialInstruction.getText().toString(), "UTF-8");
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Decodes a stored instruction and shows the raw text when decoding fails.
   */
  private void setMTxtSpecialInstruction(String specialInstruction) {
    try {
      // Reverses getMTxtSpecialInstruction.
      String decodedInstruction = URLDecoder.decode(specialInstruction, "UTF-8");
      mTxtSpecialInstruction.setText(decodedInstruction);
    } catch (Exception e) {
      mTxtSpecialInstruction.setText(specialInstruction);
    }
  }

  /**
   * Sets up the two-column pairing grid and its title before results arrive.
   */
  private void smartRecommendationInitialization() {
    pairingRecommendationRecyclerView = rootView.findViewById(R.id.rv_pairing_recommendation);
    // Adds the spacing decoration defined below.
    pairingRecommendationRecyclerView.addItemDecoration(new PairingsItemDecoration());
    pairRecommendationLayout = rootView.findViewById(R.id.lL_pair_recommendation);
    txtVwPairingTitle = rootView.findViewById(R.id.txtVw_pairing_title);
    // Two columns, matching the decoration's spanCount.
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
    pairingRecommendationRecyclerView.setLayoutManager(layoutManager);
    // Title text from the recommendations site config.
    txtVwPairingTitle.setText(RecommendationsSiteConfig.getProductDetailsSmartDescription(getContext()));
  }

  /**
   * Requests pairings for the current restaurant unless this screen hides them.
   */
  private void hidePairingAndRecommendationIfFromRecommendation(){
    String favoriteRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
    // Pairing screens hide the section.
    if(!hideParingAndRecommendation) {
      greatPairingToYourMealConfig(favoriteRestaurantId);
    } else {
      pairRecommendationLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Shows the grid with a new adapter when there are tiles; otherwise hides the section.
   */
  private void showPairingsAndRecommendationSection() {
    // An empty list hides both views.
    if (greatPairingToYourMeals != null && !greatPairingToYourMeals.isEmpty()) {
      pairRecommendationLayout.setVisibility(View.VISIBLE);
      pairingRecommendationRecyclerView.setVisibility(View.VISIBLE);
      PairingRecommendationAdapter pairingRecommendationAdapter = new PairingRecommendationAdapter(greatPairingToYourMeals);
      pairingRecommendationRecyclerView.setAdapter(pairingRecommendationAdapter);
      pairingRecommendationAdapter.setPairingRecommendationListener(this);
    } else {
      pairRecommendationLayout.setVisibility(View.GONE);
      pairingRecommendationRecyclerView.setVisibility(View.GONE);
    }
  }

  /**
   * Opens the tapped pairing as a new detail screen without pairings of its own, under request
   * code 1603, so its add can mark this screen too.
   */
  @Override
  public void onPairingAndRecommendationItemClick(PairingRecommendationModel itemInfo) {
    SmartRecommendationAnalytics.trackActionForGreatPairingAndRecommendationProductOnClick(menuCatagoryName, mMenuDetails.getName());
    String favoriteRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
    Bundle bundle = new Bundle();
    // The new screen hides pairings and counts as from recommendation.
    bundle.putBoolean("HIDE_PAIRING_AND_RECOMMENDATION", true);
    bundle.putBoolean("FROM_RECOMMENDATION", true);
    bundle.putString("keys.KEY_RESTAURANT_ID", favoriteRestaurantId);
    bundle.putString("keys.KEY_MENU_ID", itemInfo.getId());
    MenuItemDetailsFragment menuItemDetailsFragment = (MenuItemDetailsFragment) instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), bundle);
    // 1603 brings the added result back to onActivityResult.
    menuItemDetailsFragment.setTargetFragment(this, 1603);
    getTabFragmentManager().addFragmentInCurrentTab(menuItemDetailsFragment);
  }

  /**
   * Requests pairings for this item, excluding the ids already in the cart, with a count from site
   * config.
   */
  private void getGreatPairingToYourMeal(String restaurantId) {
    try {
      RecommendationMenuPayload greatPairingMenuPayLoad = new RecommendationMenuPayload();
      greatPairingMenuPayLoad.setRestaurantId(restaurantId);
      greatPairingMenuPayLoad.setNumberOfRecommendations(RecommendationsSiteConfig.getProductDetailsSmartRecommendationsThreshold(getContext()));
      // Comma-separated cart item ids.
      greatPairingMenuPayLoad.setExcludedIds(getExcludeIds());
      greatPairingMenuPayLoad.setCategoryType(mMenuDetails.getCategoryType());
      greatPairingMenuPayLoad.setId(mMenuDetails.getId());
      SmartRecommendationService.getInstance().getGreatPairingWithYourMeal(getContext(), greatPairingMenuPayLoad, greatPairingToYourMealCallBack);
    } catch (BaseException e) {
      Log.e("ERROR", "an exception was thrown", e);
    }
  }

  /**
   * Replaces the tiles, then sends analytics and updates the section.
   */
  private void onGreatPairingToYourMeal(List<RecommendationMenu.Entity> response) {
    // Always cleared first, so null or empty results leave no tiles.
    greatPairingToYourMeals.clear();
    if (response != null && !response.isEmpty()) {
      greatPairingToYourMeals.addAll(getRecommendationModel(response));
    }
    setAnalyticsState();
    showPairingsAndRecommendationSection();
  }

  /**
   * One tile per result, marked favorite when its id is among the user's favorites.
   */
  private List<PairingRecommendationModel> getRecommendationModel(List<RecommendationMenu.Entity> entities) {
    List<PairingRecommendationModel> pairingRecommendationModels = new ArrayList<>();
    for (RecommendationMenu.Entity entity : entities) {
       pairingRecommendationModels.add(new PairingRecommendationModel(entity.getId(), entity.getName(), entity.getPlu(), entity.getPriceList(), entity.getImageUrl(), entity.isAlcohol(), isFavorite(entity.getId())));
    }
    return pairingRecommendationModels;
  }

  /**
   * True when any favorite's menu id equals the given id exactly.
   */
  private boolean isFavorite(String menuId) {
    List<UserInfoFavoriteMenu> favouriteMenuList = getFavoriteMenuList();
    if (favouriteMenuList != null) {
      for (int i = 0; i < favouriteMenuList.size(); i++) {
        if (menuId.equals(favouriteMenuList.get(i).getMenuId())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Requests pairings only when the site config enables them.
   */
  private void greatPairingToYourMealConfig(String favoriteRestaurantId) {
    if (RecommendationsSiteConfig.isEnableMenuDetailsSmartRecommendationsThreshold(getContext())) {
      getGreatPairingToYourMeal(favoriteRestaurantId);
    }
  }


  /**
   * Joins the non-null cart item ids with commas. Example: two items give "a1,b2". An empty string
   * when there is no cart.
   */
  private String getExcludeIds(){
    OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
      if (orderDetailCache != null){
        CreateOrderModel order = orderDetailCache.getOrders();
        if (order != null) {
          Collection<MenuItemModel> items = order.getItems();
          if (items != null) {
            // Null items are skipped.
            return items.stream().filter(Objects::nonNull).map(MenuItemModel::getId).collect(Collectors.joining(","));
          }
        }
      }



    // No cached order or items gives "".
    return "";
  }


  /**
   * Prefix to which setComplexImage appends the item id and combo codes.
   */
  private String getMediaURL(){
    return "https://media.restaurant.example/en_us/images/product/og-mapp-mh-";
  }

  /**
   * Spacing for a two-column grid. Without edges, items in a row share a 15dp gap, and rows after
   * the first get 15dp on top.
   */
  public static class PairingsItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount, spacing;
    private final boolean includeEdge;

    /**
     * Fixed at two columns and 15dp, without outer edges.
     */
    public PairingsItemDecoration() {
      spanCount = 2;
      // 15dp converted to pixels.
      spacing = ScreenUtils.dp(15);
      includeEdge = false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // Column comes from the adapter position.
      int position = parent.getChildAdapterPosition(view); // item position
      int column = position % spanCount; // item column

      // With edges, outer margins are added as well.
      if (includeEdge) {
        outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
        outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

        if (position < spanCount) { // top edge
          outRect.top = spacing;
        }
        outRect.bottom = spacing; // item bottom
      } else {
        // Example with a 30px gap: column 0 gets left 0 and right 15, column 1 gets left 15 and
        // right 0, so 30px sits between them.
        outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
        outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
        // The first row has no top gap.
        if (position >= spanCount) {
          outRect.top = spacing; // item top
        }
      }
    }
  }
}
