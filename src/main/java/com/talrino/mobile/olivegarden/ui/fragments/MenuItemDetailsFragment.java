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

public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {

    /**
     * Staging and production forms of the same product image prefix. They differ only in the
     * "stage/stage3" path segments, and both end in a hyphen.
     */
    public static final String MEDIA_URL = "https://media.menu-assets.example/stage/stage3/en_us/images/product/og-mapp-mh-";
    public static final String MEDIA_URL_PROD = "https://media.menu-assets.example/en_us/images/product/og-mapp-mh-";

    /**
     * Key string used to mark that the screen was opened from the shopping cart.
     */
    public final static String FROM_SHOPPING_CART = "FROM_SHOPPING_CART";

    private static final String TAG;
    public static final int QTY_STRING_OF_PHONE_NUMBER_THRESHOLD = 14;
    public final static int DEGREE_MINUS_180 = -180;
    public final static int DEGREE_MINUS_135 = -135;
    public final static int DEGREE_MINUS_45 = -45;
    public final static int DEGREE_45 = 45;
    public final static int DEGREE_135 = 135;
    public final static int DEGREE_180 = 180;
    public final static int ADDITIONAL_TAG = 100;
    private static final int DELAY_MILIS = 3000;
    private static final int MAX_LENGTH = 3;
    private static final int MAX_DURATION = 300;
    /**
     * Action type values "delete" and "add", compared or sent as plain strings, so the case must
     * stay lowercase.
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

    private String menuId;
    private String menuFavId;
    private String prodId;
    private String pageName;
    private String giftId;
    private String menuCatagoryName;
    private String menuSubCatagoryName;
    /**
     * Starts as an empty string rather than null, so it can be read before a catalog reference is
     * set.
     */
    private String menuCatalogRefId = "";
    private long prepAndCookTime;

    private NestedScrollView scrollContentView;

    private boolean isAlcohol = false;
    private boolean isFavorite = false;
    private boolean isSingleMenu;
    private boolean isAddToChart = false;
    private boolean isFoodItem = false;
    private boolean isComplex = false;
    private boolean isFromQuickReOrder = false;
    private boolean isFromShoppingCart = false;
    private boolean isZoomMode;

    private boolean showed = false;
    private boolean animating = false;

    /**
     * Quantities start at 1, so an item opened without an edit is ordered once.
     */
    private int orderQtyTotal = 1;
    private int editQuantity = 1;
    private int portionType = 3;
    private int mCalories = 0;
    private int mStartCalories = 0;
    private int favMenuCount = 0;
    /**
     * -1 lies outside any list index and marks that no menu position has been set.
     */
    private int menuPosition = -1;

    private double mPrice;
    private double mItemPrice = 0;
    private double mItemPriceOff = 0;
    private double mStartPrice = 0;

    private List<String> comboImagesSKU = new ArrayList<String>();

    private boolean moreOptionSelected = false;

    private List<OptionsMenuList> availableOptions = new ArrayList<>();
    private List<OptionsMenuList> selectedComplexOption = new ArrayList<>();
    private List<OptionsMenuList> options = new ArrayList<>();

    private boolean isLoadingMenuImage = false;
    private boolean nutritionalFactsExpanded = false;
    /**
     * Boxed Boolean, initialised to false so unboxing it before login state is known does not
     * throw.
     */
    private Boolean isLogin = false;
    private CreateOrders tempOrders;

    private MenuService mMenuService;
    private MenuDetails mMenuDetails;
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
    private String currentSelectedSku;
    private UserProfileModel userProfileModel;
    private SiteConfigModel mSiteConfig;
    private RecyclerView pairingRecommendationRecyclerView;
    List<RecommendationMenu.Entity> result_recommendation_list;
    private String mRestaurantId;
    List<ComplexOptionsList> rawComplexOptions;
    private boolean isFromRecommendation;
    private boolean isFromShoppingCartRecommendation;
    private boolean hideParingAndRecommendation;
    private List<MenuOption> menuOptionList;
    private boolean isPhillyLocation;
    private boolean isFromUpsellMenu;
    private String favMenuID;
    private RestaurantDetail restaurantDetail;
    private String phoneNumberOrderServices;

    private LinearLayout newItemContent;
    private RelativeLayout rlParent;

    private Calendar calendarCatering;
    private List<AvailableSlotsItem> capmanUnavailableSlots;
    private String updatedPickupDate;
    private String updatedPickupTime;
    private CustomTextView caloriesMoreText;
    private List<MenuOption> menuOptions = new ArrayList<>();
    private LinearLayout cancelButtonUpsell;

    /**
     * Fetches the "menu not available" message, stores it in preferences, then starts the item
     * detail request. The detail request goes out after a 200, after any other code and after a
     * failure, so this message only adds to the screen and never blocks it.
     */
    private RetrofitCallBack<String> menuUnAvailable = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Responses that arrive after the fragment has left its activity are dropped, and the
            // chained detail request is dropped with them. getContext() and the preference write
            // both need an attached fragment.
            if (getActivity() != null && isAdded()) {
                // Only a 200 body is read. Any other code leaves the stored message as it was and
                // goes straight on to the detail request.
                if (response.code() == 200) {

                    JSONObject jsonObject = getJsonObjectFromResponse(MenuItemDetailsFragment.class, response);

                    // A null object skips the preference write but still falls through to the
                    // detail request below.
                    if (null != jsonObject) {
                        // getString throws JSONException when "successResponse" is absent or not
                        // convertible. The error is only logged, and the previously stored value
                        // stays in place.
                        try {
                            PreferenceManager.MENU_NOT_AVAILABLE.setStringValue(getContext(), jsonObject.getString("successResponse"));
                        } catch (JSONException te) {
                            LOG.e(TAG, "Error: ", te);
                        }
                    }
                }

                // Sits outside the status check, so the item still loads when the message request
                // returns an error code.
                try {
                    mMenuService.getMenuItemDetailById(getContext(), mRestaurantId, menuFavId, menuDetailsRetrofitCallBack);
                } catch (BaseException e) {
                    dismissProgressDialog();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable exception) {
            // The failure path mirrors onResponse and still requests the details with the same
            // restaurant and menuFavId, so a lost message request never leaves the screen empty.
            try {
                mMenuService.getMenuItemDetailById(getContext(), mRestaurantId, menuFavId, menuDetailsRetrofitCallBack);
            } catch (BaseException e) {
                dismissProgressDialog();
            }
        }
    };

}
