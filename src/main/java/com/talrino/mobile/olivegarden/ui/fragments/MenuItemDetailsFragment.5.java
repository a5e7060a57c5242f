package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DaySelectionModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrient;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrition;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NutritionFact;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {

    private MenuDetails mMenuDetails;
    private RestaurantDetail restaurantDetail;
    private CustomTextView mCaloriesTextView, mCaloriesSizeContent, mCaloriesOptionsContent;
    private LinearLayout sizeSelectedContent, optionsContent;
    private FrameLayout transitionsContainerImageComplex, containerImageComplexLayer;

    private List<OptionsMenuList> availableOptions = new ArrayList();
    private List<OptionsMenuList> selectedComplexOption = new ArrayList();
    private boolean moreOptionSelected = false;
    private int mCalories = 0;
    private int mStartCalories = 0;
    private boolean isZoomMode;
    private boolean isComplex = false;
    private boolean isFromShoppingCart = false;
    private boolean isFromQuickReOrder = false;
    private List<MenuOption> menuOptionList;
    private List<String> comboImagesSKU = new ArrayList<>();
    private String moreString;
    private String menuCatagoryName;
    private String pageName;
    private boolean isFromRecommendation;
    private List<OptionsMenuList> options = new ArrayList<>();
    private boolean isAlcohol = false;
    private boolean isFoodItem = false;
    private final List<PairingRecommendationModel> greatPairingToYourMeals = new ArrayList<>();


    /**
     * Greys out the add button when the pickup time is outside the item's available day and time period
     **/
    private void validateAvailableDayTimePeriodInfo() {
        // With no period info or no day list, the item counts as always available and the button
        // is not touched.
        if (mMenuDetails.getAvailableDayTimePeriodInfo() == null || mMenuDetails.getAvailableDayTimePeriodInfo().isEmpty()
                || mMenuDetails.getAvailableDayTimePeriodInfo().get(0).getDaysSelection() == null || mMenuDetails.getAvailableDayTimePeriodInfo().get(0).getDaysSelection().isEmpty()) {
            return;
        }

        // Only the first period entry is consulted. Any further entries in the list are ignored.
        List<DaySelectionModel> availableDayTimePeriodInfo = mMenuDetails.getAvailableDayTimePeriodInfo().get(0).getDaysSelection();
        DaySelectionModel dayTimeModel = null;
        String date = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String time = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        Date timeGivenByUser = DateUtils.convertOrderToGoPickupDate(date, time, restaurantDetail);
        Calendar calendar = Calendar.getInstance();
        if (timeGivenByUser != null) {
            calendar.setTime(timeGivenByUser);
        }
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is compared directly with
        // getDayName(), so day names must use the same numbering. If the pickup date could not be
        // converted, the day of the device's current time is used instead.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < availableDayTimePeriodInfo.size(); i++) {
            if (currentDay == availableDayTimePeriodInfo.get(i).getDayName()) {
                dayTimeModel = availableDayTimePeriodInfo.get(i);
                break;
            }
        }

        // A pickup day missing from the list makes the item unavailable, whatever the time.
        if (dayTimeModel == null) {
            showGreyoutButton(getResources().getString(R.string.item_currently_not_available));
            return;
        }

        // Start and end times are combined with the stored pickup date string, so both bounds fall
        // on the same day as the pickup time.
        Date timeStartRange = DateUtils.convertSelectedDateAndTime(date, dayTimeModel.getStartTime(), restaurantDetail);
        Date timeEndRange = DateUtils.convertSelectedDateAndTime(date, dayTimeModel.getEndTime(), restaurantDetail);
        // If the pickup time, start time or end time cannot be converted, the button is left as it
        // is rather than greyed out.
        if (timeGivenByUser != null && timeStartRange != null && timeEndRange != null) {
            // The range is inclusive at both ends. A pickup time exactly at the start or end time
            // is allowed. Only a time strictly before the start or strictly after the end greys
            // out the button.
            if (timeGivenByUser.compareTo(timeStartRange) < 0 || timeEndRange.compareTo(timeGivenByUser) < 0) {
                showGreyoutButton(getResources().getString(R.string.item_currently_not_available));
            }
        }
    }


    /**
     * True when any complex option is alcohol; null or empty options give false.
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
     * True when any complex option is a food item; null or empty options give false.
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


    private String getCaloriesFromSku() {
        for (NutritionFact nutritionFact : mMenuDetails.getNutritionFacts()) {
            // The first SKU match wins, compared without regard to case. Returns null when no
            // nutrition fact matches.
            if (nutritionFact.getSku().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                return nutritionFact.getCalories();
            }
        }

        return null;
    }


    /**
     * Adds to mCalories, so the base must already be set by resetCaloriesFromSelectedSku; calling
     * it twice counts the same calories twice. Only "no"-type entries of multi-select categories
     * count.
     */
    private void calculateTotalCaloriesFromNoOptionsDefaultToggleState(ComplexOptionsList complexOptionsList) {
        if (complexOptionsList.getOptions() != null && !complexOptionsList.getOptions().isEmpty()) {

            for (OptionsMenuList optionsMenuList : complexOptionsList.getOptions()) {

                if (optionsMenuList.getOptions() != null && !optionsMenuList.getOptions().isEmpty() && optionsMenuList.isMultiSelect()) {

                    for (MoreOptionsMenu moreOptionsMenu : optionsMenuList.getOptions()) {
                        if (moreOptionsMenu.getOptionType() != null && moreOptionsMenu.getOptionType().equalsIgnoreCase("no")) {
                            if (!CommonUtils.isEmptyTextOrNull(moreOptionsMenu.getCalories())) {
                                // parseInt throws NumberFormatException if the calories text is
                                // not a plain integer.
                                mCalories += Integer.parseInt(moreOptionsMenu.getCalories());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches each user selection against the complex option whose id equals the current
     * catalogRefId. Only single-select categories are summed here; multi-select ones are handled
     * through their "no"-type defaults.
     */
    private void calculateTotalCaloriesFromNoOptionDefaultToggleStateInMoreOptions() {

        if (selectedComplexOption != null && !selectedComplexOption.isEmpty()) {

            for (OptionsMenuList selelectedOptionsMenuList : selectedComplexOption) {
                for (ComplexOptionsList complexOptionsList : mMenuDetails.getComplexOptions()) {
                    if (complexOptionsList.getOptionId().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                        if (complexOptionsList.getOptions() != null && !complexOptionsList.getOptions().isEmpty()) {

                            for (OptionsMenuList optionsMenuList : complexOptionsList.getOptions()) {

                                if (selelectedOptionsMenuList.getOptionId().equalsIgnoreCase(optionsMenuList.getOptionId())) {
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
     * Adds the calories of every option whose id matches a selected one, then descends into its
     * nested choices. This method and the next call each other, so recursion depth follows the
     * nesting depth of the menu data.
     */
    private void calculateTotalCaloriesFromNoOptionToggleStateInOptionMenuList(OptionsMenuList selelectedOptionsMenuList,
                                                                               OptionsMenuList optionsMenuList) {
        for (MoreOptionsMenu selectedMoreOptionsMenu : selelectedOptionsMenuList.getOptions()) {
            for (MoreOptionsMenu moreOptionsMenu : optionsMenuList.getOptions()) {
                if (selectedMoreOptionsMenu.getOptionId().equalsIgnoreCase(moreOptionsMenu.getOptionId())) {
                    if (!CommonUtils.isEmptyTextOrNull(moreOptionsMenu.getCalories())) {
                        mCalories += Integer.parseInt(moreOptionsMenu.getCalories());
                    }
                    if (selectedMoreOptionsMenu.getMoreOptions() != null) {
                        calculateTotalCaloriesFromNoOptionToggleStateInMoreOptions(selectedMoreOptionsMenu, moreOptionsMenu);
                    }
                }
            }
        }
    }

    /**
     * Nested multi-select lists add the calories of their "no"-type entries. Nested single-select
     * lists recurse only into the selection with the same option id.
     */
    private void calculateTotalCaloriesFromNoOptionToggleStateInMoreOptions(MoreOptionsMenu selectedMoreOptionsMenu,
                                                                            MoreOptionsMenu moreOptionsMenu) {
        for (OptionsMenuList selectedMoreOptionsMenuList : moreOptionsMenu.getMoreOptions()) {
            if (selectedMoreOptionsMenuList.getOptions() != null && !selectedMoreOptionsMenuList.getOptions().isEmpty()) {
                if (selectedMoreOptionsMenuList.isMultiSelect()) {
                    for (MoreOptionsMenu moreOptionsMenu2 : selectedMoreOptionsMenuList.getOptions()) {
                        if (!CommonUtils.isEmptyTextOrNull(moreOptionsMenu2.getOptionType()) && moreOptionsMenu2.getOptionType().equalsIgnoreCase("no") && !CommonUtils.isEmptyTextOrNull(moreOptionsMenu2.getCalories())) {
                            mCalories += Integer.parseInt(moreOptionsMenu2.getCalories());
                        }
                    }
                } else if (selectedMoreOptionsMenu.getMoreOptions() != null && !selectedMoreOptionsMenu.getMoreOptions().isEmpty()) {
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

        // Made visible first; the branches below may hide it again. When nothing matches the SKU,
        // it stays visible with its current text.
        mCaloriesTextView.setVisibility(View.VISIBLE);

        if (mMenuDetails.getNutritionFacts() != null) {
            for (NutritionFact nutritionFact : mMenuDetails.getNutritionFacts()) {
                if (nutritionFact.getSku().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                    String calories;

                    calories = nutritionFact.getCalories();
                    // Dynamic nutrition shows the running total mCalories, which includes option
                    // calories, not the SKU's own calories.
                    if (nutritionFact.getNutritionDynamic()) {
                        if (CommonUtils.isEmptyTextOrNull(calories)) {
                            if (!CommonUtils.isEmptyTextOrNull(nutritionFact.getNutritionalFDAMessage()) && moreOptionSelected) {
                                mCaloriesTextView.setText(nutritionFact.getNutritionalFDAMessage());
                            } else if (!CommonUtils.isEmptyTextOrNull(nutritionFact.getNutritionalFDAMessage()) && mMenuDetails.getPrice() != null && mMenuDetails.getPrice().size() == 1) {
                                mCaloriesTextView.setText(nutritionFact.getNutritionalFDAMessage());
                            } else {
                                mCaloriesTextView.setVisibility(View.GONE);
                            }
                        } else {
                            // With more than one complex option, the total stays hidden until the
                            // user has chosen options.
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
                        // The options and size lines show the SKU's base calories, and only once
                        // options have been chosen.
                        if (!moreOptionSelected || CommonUtils.isEmptyTextOrNull(calories)) {
                            mCaloriesOptionsContent.setVisibility(View.GONE);
                        } else {
                            mCaloriesOptionsContent.setVisibility(View.VISIBLE);
                            mCaloriesOptionsContent.setText(String.format("%s%s", calories, getResources().getString(R.string.cal_text)));
                            mCaloriesSizeContent.setText(String.format("%s%s", calories, getResources().getString(R.string.cal_text)));
                        }
                        return;
                    } else if (nutritionFact.getNutriCollections() != null && !nutritionFact.getNutriCollections().isEmpty() && !CommonUtils.isEmptyTextOrNull(nutritionFact.getNutritionalFDAMessage())) {
                        mCaloriesTextView.setText(nutritionFact.getNutritionalFDAMessage());
                        doResizeTextView(mCaloriesTextView, 2, moreString, true);
                    } else if (nutritionFact.getNutritions() != null && !nutritionFact.getNutritions().isEmpty()) {
                        Integer finalCalories = null;
                        // With several nutrition entries, every "cal" nutrient is summed, and each
                        // value is truncated to int before adding, e.g. 250.7 and 120.4 give 250 +
                        // 120 = 370.
                        if (nutritionFact.getNutritions().size() > 1) {
                            for (Nutrition nutrition : nutritionFact.getNutritions()) {
                                for (Nutrient nutrient : nutrition.getNutrients()) {
                                    if (nutrient.getMetric().equalsIgnoreCase("cal")) {
                                        // finalCalories stays null when no "cal" nutrient exists,
                                        // so the nutrition link is shown instead of "0 cal".
                                        if (finalCalories == null) {
                                            finalCalories = 0;
                                        }
                                        finalCalories += (int) nutrient.getValue();
                                    }
                                }
                            }
                        } else {
                            // With a single nutrition entry, the SKU's calories string is used
                            // rather than its nutrients.
                            if (!CommonUtils.isEmptyTextOrNull(calories)) {
                                finalCalories = Integer.parseInt(calories);
                            }
                        }
                        if (finalCalories == null) {
                            showNutritionInfoLink();
                        } else {
                            mCaloriesTextView.setText(String.format("%s%s", finalCalories, getResources().getString(R.string.cal_text)));
                        }
                        return;
                    } else {
                        showNutritionInfoLink();
                        return;
                    }
                    break;
                }
            }
        }
    }//end getCalories()

    /**
     * this method is used to show View Nutrition link on product detail page
     */
    private void showNutritionInfoLink() {
        mCaloriesTextView.setText(getActivity().getResources().getString(R.string.view_complete_nutrition_link));
        mCaloriesTextView.setTextColor(getResources().getColor(R.color.red_color));
        mCaloriesTextView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), getResources().getString(R.string.montserrat_bold)));
        mCaloriesTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        mCaloriesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while in zoom mode.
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
        // Skipped when the fragment is detached, since getActivity() would be null.
        if (getActivity() != null && isAdded() && mMenuDetails != null) {
            pageName = "order togo|menu";
            String productName = mMenuDetails.getName();

            if (!CommonUtils.isEmptyTextOrNull(menuCatagoryName)) {
                // Page name grows to "order togo|menu|Category|Item", skipping any empty part.
                pageName = pageName + "|" + menuCatagoryName;
            }
            if (!CommonUtils.isEmptyTextOrNull(productName)) {
                pageName = pageName + "|" + productName;
            }

            HashMap<String, Object> contextData = new HashMap<>();
            contextData.put("talrino.lh.orderToGo.item", productName);
            // The product value is the item id preceded by a semicolon, e.g. ";42".
            contextData.put("talrino.lh.products", ";" + mMenuDetails.getId());
            contextData.put("talrino.lh.productview", "1");
            contextData.put("talrino.lh.orderTOGO.ProductView", "1");
            contextData.put("talrino.lh.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");

            if (isFromRecommendation) {
                contextData.put("talrino.recommendations.productview", "1");
            }

            // The recommendations flag reflects only the pairings loaded when this runs, so it is
            // set only if they arrived before the call.
            if (!greatPairingToYourMeals.isEmpty()) {
                contextData.put("talrino.recommendations.present", "1");
            }

            TalrinoAnalyticUtils.setTrackingForState(getActivity(), pageName, "order togo", contextData);

        }
    }//end of setAnalyticsState()

    private void setMenuComplexView(final MenuDetails menuDetails) {
        if (menuDetails.getComplexOptions() != null && !menuDetails.getComplexOptions().isEmpty()) {
            // More than one price means a size choice: either a lunch-portion selector or an
            // options selector, each with defaults applied.
            if (menuDetails.getPrice().size() > 1) {
                if (menuDetails.isHasLunchPortion()) {
                    sizeSelectedContent.setOnClickListener(this);
                    setPortionSizeView(null);
                    setDefaultComplexForSizePortion(menuDetails);
                    sizeSelectedContent.setVisibility(View.VISIBLE);
                } else {
                    optionsContent.setVisibility(View.VISIBLE);
                    optionsContent.setOnClickListener(this);
                    setDefaultComplex(menuDetails);
                }
            } else {
                if (menuDetails.isHasLunchPortion()) {
                    setPortionSizeView(menuDetails.getComplexOptions().get(0));
                }
                for (ComplexOptionsList complexOptionsListItem : menuDetails.getComplexOptions()) {
                    // Only the complex option whose id matches the single price's SKU drives the
                    // options, images and categories.
                    if (menuDetails.getPrice().get(0).getSkuId().equalsIgnoreCase(complexOptionsListItem.getOptionId())) {
                        if (complexOptionsListItem.getOptions() != null && !complexOptionsListItem.getOptions().isEmpty()) {
                            isComplex = true;
                            // Options are copied only for a fresh item. From the cart or quick
                            // reorder, the restored selections at the end of this method take
                            // their place.
                            if(!isFromShoppingCart && !isFromQuickReOrder){
                                options.addAll(complexOptionsListItem.getOptions());
                            }
                        }
                        for (OptionsMenuList optionsMenuList : complexOptionsListItem.getOptions()) {

                            List<MoreOptionsMenu> moreOptionsMenuList = optionsMenuList.getOptions();
                            boolean isValidCategory = moreOptionsMenuList != null && !moreOptionsMenuList.isEmpty();
                            //Only a category that has options is listed
                            if (isValidCategory) {
                                availableOptions.add(optionsMenuList);

                            }
                            if (optionsMenuList.isComboImage()) {
                                comboImagesSKU.add(optionsMenuList.getOptionId());
                            }

                            if (optionsMenuList.isDynamicImage()) {
                                FrameLayout container = new FrameLayout(getActivity());
                                container.setTag(optionsMenuList.getOptionId());
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                transitionsContainerImageComplex.addView(container, params);

                                FrameLayout frameLayout = new FrameLayout(getActivity());
                                // The layer frame's tag is the option id with "100" appended, e.g.
                                // "12" becomes "12100", so it can be told apart from the container
                                // tagged with the plain id.
                                frameLayout.setTag(optionsMenuList.getOptionId() + "100");
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                containerImageComplexLayer.addView(frameLayout, layoutParams);
                            }
                        }
                    }
                }
            }
            // Items opened from the cart or quick reorder restore their earlier selections. The
            // restored option calories are added on top of mCalories, so the SKU base must be set
            // before this runs.
            if (isFromShoppingCart || isFromQuickReOrder) {
                selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
                mCalories += OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);

            }
            isAlcohol = isAlcohol(menuDetails);
            isFoodItem = isFoodItem(menuDetails);
            setListViewMenuComplexContent(availableOptions);
        }
    }

    private void resetCaloriesFromSelectedSku() {
        String selectedSKUCalories = getCaloriesFromSku();
        if (!CommonUtils.isEmptyTextOrNull(selectedSKUCalories)) {
            // Both the running and starting totals return to the SKU's base calories, or to 0 when
            // it has none, discarding any option calories added before.
            mCalories = mStartCalories = Integer.parseInt(selectedSKUCalories);
        } else {
            mStartCalories = mCalories = 0;
        }
    }
}
