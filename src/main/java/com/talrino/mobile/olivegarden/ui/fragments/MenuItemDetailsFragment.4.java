package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.NestedListView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.zoomy.FlingListener;
import com.talrino.mobile.olivegarden.utils.zoomy.TapListener;
import com.talrino.mobile.olivegarden.utils.zoomy.ZoomListener;
import com.talrino.mobile.olivegarden.utils.zoomy.Zoomy;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import java.util.List;

/**
 * Detail screen for one menu item. It handles its own clicks, list item clicks and pairing or
 * recommendation callbacks, and it offers a zoomable item image.
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnPairingAndRecommendationListener {

    private static final String TAG;

    private CustomTextView mMenuDescriptionTextView, optionNameText;
    private CustomTextView mPriceTextView;
    private CustomTextView mCaloriesTextView, tooltipInfoText, valueOfOrders;
    private CustomTextView addToChartText, mCaloriesSizeContent, mLunchTimeAvailability, mCaloriesOptionsContent, mTypePriceTexView, caloriesMoreText;
    private CustomTextView rawMenuDescriptionText, dineInButtonText, sizePortionText, moreText, rawMenuDescriptionTextDefault;
    private NestedListView listViewMenuComplexContent;
    private ImageView menuItemDetailsImage, menuItemDetailsDefaultImage, minusIcon, plusIcon, imageFull, mTooltipInfoImage;
    private ImageView mVegetarianTooltip, chefSpecialityTooltip, gluteenSensitiveTooltip, tasteMediterraneanTooltip, sodiumLogo;
    private LinearLayout optionsContent, cartButtonContent, dineInButtonContent, addToChartButton, addCheckoutButton, newItemContent;

    private LinearLayout sizeSelectedContent, soupOrSaladSelectedContent, nutritionInfoSelectedContent, mLayoutItemInstructionContent;
    private LinearLayout mNutritionalFactsContent, lunchTimeLayout, mTooltipImageLayout, mTootipContentInfo, backgroundSodiumLogo;
    private LinearLayout cartComplimentariesLayout, cartButtonContentUpsell, addCheckoutButtonUpsell, cancelButtonUpsell;
    private LinearLayout containerImageComplex, mTooltipLayoutContent;
    private FrameLayout containerImageComplexLayer;
    private ImageView nutritionInfoArrow;
    private TextView mMoreNutritional;
    private EditText editTextLabelItem, mTxtSpecialInstruction;
    private RecyclerView mNutritionFactsListView;
    private List<MenuOption> menuOptionList;
    private String menuSubCatagoryName, menuCatagoryName, moreString, menuFavId, mRestaurantId;
    /**
     * Both quantities start at 1 for a new item and are overwritten from the arguments when
     * editing.
     */
    private int orderQtyTotal = 1, editQuantity = 1;
    private double mPrice;
    private MenuService mMenuService;
    private ImageView mPreferredIcon;
    private View rootView;

    private String menuCatalogRefId = "";

    private boolean isFromUpsellMenu;

    private boolean isFromShoppingCart = false, isFromQuickReOrder = false;
    /**
     * -1 is the default when the screen is not editing a cart or reorder entry, or when
     * "MenuPosition" is absent.
     */
    private int menuPosition = -1;

    private boolean isSingleMenu;

    private ViewGroup transitionsContainerImage;
    private FrameLayout transitionsContainerImageComplex;

    private RelativeLayout rlParent;
    /**
     * When true, a finished full-image download is shown at once. It is reset on load failure.
     */
    private boolean isLoadingMenuImage = false;
    private NestedScrollView scrollContentView;
    private Handler mHandler;
    private SiteConfigModel mSiteConfig;
    private boolean isFromRecommendation, hideParingAndRecommendation;
    private RestaurantDetail restaurantDetail;
    private boolean isFromShoppingCartRecommendation;
    /**
     * Tracks whether a zoom gesture is in progress between the start and end callbacks.
     */
    private boolean isZoomMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMenuService = MenuService.getInstance();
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
        // The instruction field gets its own filter helper, with 50 passed as the limit.
        CommonUtils.setEditTextInputFilterItemInstruction(mTxtSpecialInstruction, 50);
        mTxtSpecialInstruction.setContentDescription(getActivity().getResources().getString(R.string.talk_special_instruction_hint));
        nutritionInfoSelectedContent.setContentDescription(getResources().getString(R.string.talk_nutrition_info));


        // When the fragment is not added, mPreferredIcon stays null. setListener checks for that
        // before attaching the click handler.
        if (isAdded()) {
            mPreferredIcon = (ImageView) getActivity().findViewById(R.id.iv_header_preferred_icon);
        }

        // This changes the soft-input mode of the whole activity window, not just this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        moreString = getResources().getString(R.string.more_text);
        mHandler = new Handler();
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

            // Opening from the cart or a quick reorder restores the saved line item: its options,
            // label, instructions, price, quantity and catalog reference.
            if (isFromShoppingCart || isFromQuickReOrder) {
                menuPosition = bundle.getInt("MenuPosition", -1);
                menuOptionList = (List<MenuOption>) bundle.getSerializable("MenuOption");
                // A missing label or instruction becomes an empty string rather than null.
                editTextLabelItem.setText(bundle.getString("keys.KEY_CUSTOMIZE_LABEL") != null ? bundle.getString("keys.KEY_CUSTOMIZE_LABEL") : "");
                setMTxtSpecialInstruction(bundle.getString("keys.KEY_SPECIAL_INSTRUCTION") != null ? bundle.getString("keys.KEY_SPECIAL_INSTRUCTION") : "");
                // The edit path requires a "price" string in the arguments. Double.parseDouble
                // throws on a missing or non-numeric value, which would abort view creation.
                mPrice = Double.parseDouble(bundle.getString("price"));
                orderQtyTotal = bundle.getInt("qty");
                // Bundle.getString returns null when the key is absent, which replaces the
                // empty-string default.
                menuCatalogRefId = bundle.getString("keys.KEY_CATALOG_REF_ID");
                editQuantity = orderQtyTotal;
                // A quantity of zero or less leaves the quantity text as laid out. editQuantity
                // still copies the raw value.
                if (orderQtyTotal > 0) {
                    valueOfOrders.setText(String.valueOf(orderQtyTotal));
                }
            }

            isFromUpsellMenu = bundle.getBoolean("UPSELL_MENU");
            isFromRecommendation = bundle.getBoolean("FROM_RECOMMENDATION");

            // The fully qualified name is needed because a different CommonUtils class is
            // imported. The current restaurant is read from preferences as JSON.
            restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                    PreferenceManager.CURRENT_RESTAURANT
                            .getStringValue(
                                    getActivity()),
                    RestaurantDetail.class
            );
            // The unavailable-items request starts before the site settings are read below.
            getMenuItemDetails(restaurantId);
            mSiteConfig = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
            // Item instructions show only when the site setting and the current restaurant both
            // allow them. Both parsed objects must be non-null here.
            if (mSiteConfig.isEnableItemInstrsApprvlRule() && restaurantDetail.isEnableItemLevelInstructions()) {
                mLayoutItemInstructionContent.setVisibility(View.VISIBLE);
            } else {
                mLayoutItemInstructionContent.setVisibility(View.GONE);
            }
            hideParingAndRecommendation = bundle.getBoolean("HIDE_PAIRING_AND_RECOMMENDATION");
            isFromShoppingCartRecommendation = bundle.getBoolean("FROM_SHOPPING_CART_RECOMMENDATION");
        }
        //Clear the Deeplink Flag If MenuId from deeplink is not Empty
        if (!TextUtils.isEmpty(OliveGardenApplication.getInstance().getMenuIdFromDeepLink())) {
            OliveGardenApplication.getInstance().setMenuIdFromDeepLink("");
            OliveGardenApplication.getInstance().setDeeplink(false);
        }

        // Editing a cart entry turns the add button into Save and hides add-and-checkout.
        if (isFromShoppingCart) {

            addCheckoutButton.setVisibility(View.GONE);
            addToChartText.setText(getResources().getString(R.string.save));
        }

        smartRecommendationInitialization();

        return rootView;
    }

    /**
     * mPreferredIcon lives in the activity header, not in rootView, so it may be absent.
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
        if (mPreferredIcon != null) {
            mPreferredIcon.setOnClickListener(this);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A second loading dialog call follows in getMenuItemDetails, which onCreateView has
        // already called by this point.
        showLoadingProgressDialog(getContext());
        setListener();
        enableZoomy();
    }

    /**
     * Both image containers are registered here. disableZoomy unregisters the same two views.
     */
    private void enableZoomy() {
        registerZoomy(transitionsContainerImage);
        registerZoomy(containerImageComplex);
    }

    private void disableZoomy() {
        Zoomy.unregister(transitionsContainerImage);
        Zoomy.unregister(containerImageComplex);
    }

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
                        // Zoom callbacks can arrive after the fragment is detached, so the
                        // activity is checked first. The cast assumes the host is MainActivity.
                        if (getActivity() != null && isAdded()) {
                            ((MainActivity) getActivity()).setZoomyActive(true);
                            isZoomMode = true;
                            setScrollEnable(false);
                            // The label field is disabled during zoom and re-enabled when zooming
                            // ends. Scrolling follows the same pair.
                            editTextLabelItem.setEnabled(false);
                        }
                    }

                    @Override
                    public void onViewEndedZooming(View view) {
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
     * Each call replaces rootView's touch listener, so the last call wins. Returning true consumes
     * touches that reach rootView itself, which is how scrolling is blocked while zooming;
     * returning false lets them pass on.
     */
    private void setScrollEnable(final boolean isEnable) {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isEnable;
            }
        });
    }

    private void getMenuItemDetails(String id) {
        try {
            mRestaurantId = id;
            showLoadingProgressDialog(getContext());
            // The URL ends at the query key. The restaurant id is passed as a separate argument.
            mMenuService.getMenuUnavailable(getContext(), mRestaurantId,
                    "https://www.restaurant-site.example/web-api/restaurant/86edSkus?restaurantId=", menuUnAvailable);

        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }

    }

    /**
     * Shows the inline image and hides the full-image container and the default image before
     * loading.
     */
    private void setImageMenuItemDetail(String url) {
        menuItemDetailsImage.setVisibility(View.VISIBLE);
        transitionsContainerImage.setVisibility(View.GONE);
        menuItemDetailsDefaultImage.setVisibility(View.GONE);
        menuItemDetailsImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(getActivity())
                .load(url)
                .noPlaceholder()
                .into(menuItemDetailsImage);
        // The same URL is loaded twice: once into the inline image without a callback, and once
        // into imageFull, whose callback drives the full-image view.
        Picasso.with(getActivity())
                .load(url)
                .noPlaceholder()
                .into(imageFull, new Callback() {

                    @Override
                    public void onSuccess() {
                        // The full-size image appears only if isLoadingMenuImage was set before
                        // the download finished. Otherwise the bitmap waits in imageFull.
                        if (isLoadingMenuImage == true)
                            showFullImageContent();
                    }

                    // On failure both image views give way to the default image, even if the
                    // inline load succeeded, and the pending full-image request is dropped.
                    @Override
                    public void onError() {
                        isLoadingMenuImage = false;
                        menuItemDetailsImage.setVisibility(View.GONE);
                        transitionsContainerImage.setVisibility(View.GONE);
                        menuItemDetailsDefaultImage.setVisibility(View.VISIBLE);
                    }
                });
    }

}
