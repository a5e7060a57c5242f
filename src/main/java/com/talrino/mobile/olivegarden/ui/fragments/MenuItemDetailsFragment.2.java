package com.talrino.mobile.olivegarden.ui.fragments;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.ui.model.NutritionDisclaimerModel;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {

    private static final String TAG = MenuItemDetailsFragment.class.getSimpleName();

    private int portionType = 3;

    private CustomTextView mPriceTextView, mMenuDescriptionTextView;
    private CustomTextView rawMenuDescriptionText, rawMenuDescriptionTextDefault;

    private double mPrice;
    private double mItemPrice = 0.00, mStartPrice = 0.00;
    private int mCalories = 0, mStartCalories = 0;
    private String menuCatagoryName;

    private String menuCatalogRefId = "";

    private ImageView menuItemDetailsImage;
    private ImageView menuItemDetailsDefaultImage;

    private boolean isComplex = false;
    private boolean isSingleMenu;
    private boolean isFromShoppingCart = false;
    private boolean isFromQuickReOrder = false;

    private List<OptionsMenuList> options = new ArrayList<>();

    List<ComplexOptionsList> rawComplexOptions;

    private String moreString;
    private RelativeLayout rlParent;
    private CustomTextView mCaloriesTextView;
    private LinearLayout mTootipContentInfo;

    private RestaurantDetail restaurantDetail;

    private CustomTextView optionNameText;

    private LinearLayout optionsContent;

    private int favMenuCount = 0;

    private boolean isLoadingMenuImage = false;
    private ViewGroup transitionsContainerImage;
    private boolean isAlcohol = false;

    private MenuDetails mMenuDetails;

    private RetrofitCallBack<MenuDetails> menuDetailsRetrofitCallBack = new RetrofitCallBack<MenuDetails>() {

        @Override
        public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {
            // The response can arrive after the fragment has left its activity, and getResources()
            // and getActivity() below need it attached, so the reply is dropped then.
            if (!isAdded()) {
                return;
            }
            if (response.isSuccessful()) {

                mMenuDetails = response.body();

                hidePairingAndRecommendationIfFromRecommendation();

                // Options are read from CommonUtils.cloneObject of the body, not from
                // mMenuDetails, which the steps below change (default SKU, catalog ref id).
                rawComplexOptions = CommonUtils.cloneObject(response.body(), MenuDetails.class)
                        .getComplexOptions();

                if (mMenuDetails != null && mMenuDetails.getError() == null) {

                    isLoadingMenuImage = true;

                    getUserData();

                    // The favorite count is a snapshot taken when details load.
                    favMenuCount = getFavoriteMenuList().size();

                    setAnalyticsState();

                    if (isFromShoppingCart || isFromQuickReOrder) {
                        // An empty ref id becomes null, so no option id can match it below
                        // (equalsIgnoreCase(null) is false).
                        String defaultSku = !CommonUtils.isEmptyTextOrNull(menuCatalogRefId) ? menuCatalogRefId : null;
                        mMenuDetails.setDefaultSelectedSku(defaultSku);

                        // If several options match, the last one sets the portion size; if none
                        // match, portionType keeps its starting value.
                        if (mMenuDetails.isHasLunchPortion()) {

                            for (ComplexOptionsList optionsList : mMenuDetails.getComplexOptions()) {
                                if (optionsList.getOptionId().equalsIgnoreCase(defaultSku)) {
                                    portionType = optionsList.getPortionSize();
                                }

                            }
                        }

                        // The catalog ref id is only replaced when a SKU was passed in, so the
                        // server value stays otherwise.
                        if (!CommonUtils.isEmptyTextOrNull(defaultSku)) {
                            mMenuDetails.setCatalogRefId(defaultSku);
                        }

                        // Options from every option with the default SKU that has sub-options are
                        // appended, and the item is then treated as complex.
                        for (ComplexOptionsList optionsList : mMenuDetails.getComplexOptions()) {

                            if (optionsList.getOptionId().equalsIgnoreCase(mMenuDetails.getDefaultSelectedSku())
                                    && optionsList.getOptions() != null && !optionsList.getOptions().isEmpty()) {
                                isComplex = true;
                                options.addAll(optionsList.getOptions());
                            }
                        }
                    }

                    if (mMenuDetails.getDescription() != null) {
                        String decodedDesc;
                        try {
                            // The description is URL-decoded (a '+' becomes a space) before HTML
                            // parsing; if UTF-8 is not supported the raw text is parsed as HTML.
                            decodedDesc = URLDecoder.decode(mMenuDetails.getDescription(), "UTF-8");
                            mMenuDescriptionTextView.setText(Html.fromHtml(decodedDesc));
                        } catch (UnsupportedEncodingException e) {
                            Log.e("ERROR", "a unsupported encoding exception was thrown", e);
                            mMenuDescriptionTextView.setText(Html.fromHtml(mMenuDetails.getDescription()));
                        }
                        // Collapses the description to 3 lines behind the "more" label.
                        doResizeTextView(mMenuDescriptionTextView, 3, moreString, true);
                    }

                    if (mMenuDetails.getPrice() != null && !mMenuDetails.getPrice().isEmpty()) {
                        double lowPrice = 0.00;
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

                            // A positive mPrice wins for display only; mStartPrice and mItemPrice
                            // still hold the SKU price.
                            if (mPrice > 0) {
                                mPriceTextView.setText(String.format("$%.2f", mPrice));
                            } else {
                                mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                            }
                        } else {
                            for (Price price : mMenuDetails.getPrice()) {
                                double currentPrice = price.getPrice();
                                // A low price of exactly 0 counts as no price yet, so any later
                                // entry replaces it. For prices 12.99, 9.99 and 15.49 it ends at
                                // 9.99 and shows "$9.99".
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

                    // With several nutrition facts the calories depend on the selection, so the
                    // static label is hidden.
                    if (mMenuDetails.getNutritionFacts().size() > 1) {
                        mCaloriesTextView.setVisibility(View.GONE);
                    } else if (mMenuDetails.getNutritionFacts().size() == 1) {
                        String calories = getCaloriesFromSku();

                        if (!CommonUtils.isEmptyTextOrNull(calories)) {
                            mStartCalories = Integer.parseInt(calories);
                            // Calories are added to whatever mCalories already holds, not
                            // assigned.
                            mCalories = mCalories + Integer.parseInt(calories);
                        }

                        // With exactly one nutrition fact this needs at least one complex option,
                        // since it reads index 0.
                        calculateTotalCaloriesFromNoOptionsDefaultToggleState(mMenuDetails.getComplexOptions()
                                .get(0));
                        getCalories();
                    }

                    // The large image is preferred, then the plain image URL; with neither, the
                    // default image shows and the loading flag is cleared.
                    if (mMenuDetails.getMobileAppLargeImage() != null &&
                            !CommonUtils.isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage())) {
                        setImageMenuItemDetail(mMenuDetails.getMobileAppLargeImage());
                    } else if (!CommonUtils.isEmptyTextOrNull(mMenuDetails.getImageURL())) {
                        setImageMenuItemDetail(mMenuDetails.getImageURL());
                    } else {
                        isLoadingMenuImage = false;
                        menuItemDetailsImage.setVisibility(View.GONE);
                        transitionsContainerImage.setVisibility(View.GONE);
                        menuItemDetailsDefaultImage.setVisibility(View.VISIBLE);
                    }

                    if (!CommonUtils.isEmptyTextOrNull(mMenuDetails.getLegalDisclaimer())) {

                        // The fallback disclaimer comes from preferences, and only its first main
                        // content entry is used.
                        NutritionDisclaimerModel nutritionDisclaimerDefault = CommonUtils
                                .convertJsonToClass(PreferenceManager.SET_NUTRITION_DISCLAIMER.getStringValue(getActivity()),
                                        NutritionDisclaimerModel.class);

                        if (nutritionDisclaimerDefault != null && nutritionDisclaimerDefault.getMainContent() != null
                                && nutritionDisclaimerDefault.getMainContent().get(0) != null && !TextUtils
                                .isEmpty(nutritionDisclaimerDefault.getMainContent().get(0).getContent())) {
                            rawMenuDescriptionTextDefault.setText(Html.fromHtml(nutritionDisclaimerDefault
                                    .getMainContent().get(0).getContent()));
                        }

                        rawMenuDescriptionText.setVisibility(View.VISIBLE);
                        SpannableStringBuilder spanBuilder = (SpannableStringBuilder) CommonUtils
                                .getHtmlParseWithImage(getContext(), mMenuDetails.getLegalDisclaimer(),
                                        rawMenuDescriptionText,
                                        2);
                        spanBuilder = CommonUtils.trimSpannable(spanBuilder);
                        rawMenuDescriptionText.setText(spanBuilder);

                    }

                    if (mMenuDetails.getIndicators() != null && mMenuDetails.getIndicators().size() > 0) {
                        setTooltipIndicator(mMenuDetails.getIndicators());
                    }

                    setMenuComplexView(mMenuDetails);

                    setNutritionFactsView();

                    if (isSingleMenu) {
                        if (menuCatagoryName != null) {
                            analyticSingleMenuItem(menuCatagoryName);
                        }
                    }

                    // Order sets the priority: dine-in only, then alcohol, then greyed out. Every
                    // branch closes the progress dialog.
                    if (mMenuDetails.isDineInOnly()) {
                        dismissProgressDialog();
                        showGreyoutButton(getResources().getString(R.string.dine_in_only));
                    } else if (isAlcohol) {
                        // The button is greyed out only when the restaurant is known and forbids
                        // alcohol to go; with no guest message the label is empty.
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

                    setHeaderContent(true, mMenuDetails.getName(), false, true);

                    if ((ImageView) getActivity().findViewById(R.id.closeButton) != null) ((ImageView) getActivity()
                            .findViewById(R.id.closeButton)).setImageResource(R.drawable.icon_close_header);

                    favoriteIconChecked();
                } else {
                    // A body that is null or carries an error sends the user back to the menu
                    // category.
                    navigateBackToMenuCategory();
                }

                // Runs for every successful HTTP reply, whether or not the body held an error.
                rlParent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

                validateAvailableDayTimePeriodInfo();
            } else {
                try {
                    // Every error path leaves this screen and shows the service-off dialog, with
                    // the server message when the error body parses.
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

            // Runs after both success and error replies. It reads as "Options, <option name>,
            // <talk text>".
            if (mMenuDetails != null && optionNameText != null) {
                optionsContent.setContentDescription(getResources().getString(R.string.options_text)
                        + ", " + optionNameText.getText() + ", "
                        + String.format(getString(R.string.talk_options_content), mMenuDetails.getName()));
            }

        }

        @Override
        public void onFailure(Call<MenuDetails> call, Throwable t) {
            dismissProgressDialog();
            // onFailure does not check isAdded(), so the tab manager may be null here.
            if (getTabFragmentManager() != null) {
                getTabFragmentManager().popFragmentInCurrentTab();
            }
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            mTootipContentInfo.setVisibility(View.INVISIBLE);
            mTootipContentInfo.setVisibility(View.GONE);

        }
    };
}
