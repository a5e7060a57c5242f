package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrition;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.ui.adapters.MenuItemDetailListSelectionAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.NutritionFactAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.NestedListView;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu item detail screen: portion sizing, complex option selection, default configuration,
 * nutrition facts display and option list sorting.
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {

    private static final String TAG;

    private LinearLayout mNutritionalFactsContent;
    private TextView mMoreNutritional;
    private boolean animating = false;
    private boolean nutritionalFactsExpanded = false;
    private MenuDetails mMenuDetails;
    private double mItemPrice = 0.0;
    private double mStartPrice = 0.0;
    private int mCalories = 0;
    private String menuCatalogRefId = "";
    private boolean isComplex = false;
    private LinearLayout cartButtonContent;
    private LinearLayout addCheckoutButton;
    private LinearLayout addToChartButton;
    private LinearLayout dineInButtonContent;
    private CustomTextView dineInButtonText;
    private LinearLayout cartComplimentariesLayout;
    private ImageView nutritionInfoArrow;
    private CustomTextView optionNameText;
    private CustomTextView sizePortionText;
    private LinearLayout nutritionInfoSelectedContent;
    private LinearLayout sizeSelectedContent;
    private boolean moreOptionSelected = false;
    private List<OptionsMenuList> availableOptions = new ArrayList<>();
    private MenuItemDetailListSelectionAdapter mAdapter;
    private List<MenuOption> menuOptionList;
    private int orderQtyTotal = 1;
    private EditText editTextLabelItem;
    private NestedListView listViewMenuComplexContent;
    private List<OptionsMenuList> selectedComplexOption = new ArrayList<>();
    private CustomTextView mPriceTextView;
    private double mPrice;
    private LinearLayout mLayoutItemInstructionContent;
    private RestaurantDetail restaurantDetail;
    private RecyclerView mNutritionFactsListView;
    private CustomTextView mCaloriesTextView;
    private boolean isFromShoppingCart = false;
    private boolean isFromQuickReOrder = false;
    private LinearLayout lunchTimeLayout;
    private CustomTextView mLunchTimeAvailability;
    private CustomTextView mTypePriceTexView;
    private int portionType = 3;
    private boolean isZoomMode;
    private List<OptionsMenuList> options = new ArrayList<>();
    private long prepAndCookTime;

    private void setPortionSizeView(ComplexOptionsList complexOptionsList) {
        // When no pickup date and time resolve, selectedTime stays the device's current time in
        // its default zone.
        Date availableTime = DateUtils.convertOrderToGoPickupDate(PreferenceManager.DATE_PICK.getStringValue(getActivity()), PreferenceManager.TIME_PICK.getStringValue(getActivity()), restaurantDetail);
        Calendar selectedTime = Calendar.getInstance();
        if (availableTime != null) {
            selectedTime = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            selectedTime.setTimeInMillis(availableTime.getTime());
        }
        String lunchCloseTime = (String) CommonUtils.getOpenAndCloseHours("L", selectedTime, restaurantDetail).get("close");
        // portionType 3 means no portion has been chosen yet. It is resolved from the list's
        // portion size only while still 3, so later calls keep the earlier choice. A null list or
        // any size other than 1 or 2 leaves it at 3, and neither text branch below runs.
        if (portionType == 3) {
            if (complexOptionsList != null && complexOptionsList.getPortionSize() == 1) {
                portionType = 1;
            } else if (complexOptionsList != null && complexOptionsList.getPortionSize() == 2) {
                portionType = 2;
            }
        }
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
        // There is no break here, so if several complex options share the portion, the last one's
        // id becomes the catalog ref id.
        for (ComplexOptionsList complexOption : mMenuDetails.getComplexOptions()) {
            if (complexOption.getPortionSize() == portionType) {
                mMenuDetails.setCatalogRefId(complexOption.getOptionId());
            }
        }
        resetCaloriesFromSelectedSku();

        if (mMenuDetails.getPrice() != null) {
            for (int i = 0; i < mMenuDetails.getPrice().size(); i++) {
                if (mMenuDetails.getCatalogRefId().equalsIgnoreCase(mMenuDetails.getPrice().get(i).getSkuId())) {
                    mItemPrice = mMenuDetails.getPrice().get(i).getPrice();
                    mStartPrice = mMenuDetails.getPrice().get(i).getPrice();
                    /*
                      Items opened from the shopping cart or a reorder keep their existing price when it is set
                     */
                    if (!(isFromShoppingCart || isFromQuickReOrder) || mPrice <= 0) {
                        // Formats with two decimals, e.g. 12.5 becomes "$12.50". A cart or reorder
                        // price of zero or less falls back to the catalog price.
                        mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                    } else {
                        mPriceTextView.setText(String.format("$%.2f", mPrice));
                    }
                }
            }
        }
        getCalories();
        // Outside lunch hours the size row loses its click listener, so the portion cannot be
        // switched.
        if (!CommonUtils.isLunchTime(restaurantDetail, selectedTime)) {
            sizeSelectedContent.setOnClickListener(null);
        }
    }

    /**
     * Takes only the first complex option matching the chosen portion. availableOptions is
     * appended to, not replaced. A complex price of 0.0 leaves the current price in place.
     */
    private void setDefaultComplexForSizePortion(MenuDetails mMenuDetails) {
        if (mMenuDetails.getComplexOptions() == null || mMenuDetails.getComplexOptions().isEmpty()) {
            return;
        }
        for (ComplexOptionsList complexOption : mMenuDetails.getComplexOptions()) {
            if (complexOption.getPortionSize() == portionType) {
                availableOptions.addAll(complexOption.getOptions());
                moreOptionSelected = true;
                optionNameText.setText(complexOption.getDisplayName());
                if (complexOption.getPrice() != 0.0) {
                    mItemPrice = complexOption.getPrice();
                    mStartPrice = complexOption.getPrice();
                    mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                }
                mMenuDetails.setCatalogRefId(complexOption.getOptionId());
                if (isFromShoppingCart || isFromQuickReOrder) {
                    selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
                    mCalories += OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);
                }
                setListViewMenuComplexContent(availableOptions);
                options.clear();
                options.addAll(complexOption.getOptions());
                break;
            }
        }
    }

    private void setDefaultComplex(MenuDetails mMenuDetails) {
        if (mMenuDetails.getDefaultSelectedSku() == null || mMenuDetails.getComplexOptions() == null || mMenuDetails.getComplexOptions().isEmpty()) {
            return;
        }
        for (ComplexOptionsList complexOption : mMenuDetails.getComplexOptions()) {
            // The default SKU is matched ignoring case, and only the first match is applied.
            if (complexOption.getOptionId().equalsIgnoreCase(mMenuDetails.getDefaultSelectedSku())) {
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
                // Calories restart from the SKU value here, before order selections and defaults
                // add to them.
                resetCaloriesFromSelectedSku();
                if (isFromShoppingCart || isFromQuickReOrder) {
                    selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
                    mCalories += OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);
                }
                setDefaultConfigOption(availableOptions);
                setListViewMenuComplexContent(availableOptions);
                break;
            }
        }
    }

    /**
     * Rebuilds selectedComplexOption from scratch, one entry per option that names a default
     * config option. Calories restart from the SKU value first, so repeated calls do not double
     * count. Options without a matching default add nothing.
     */
    private void setDefaultConfigOption(List<OptionsMenuList> options) {
        selectedComplexOption.clear();
        resetCaloriesFromSelectedSku();
        for (OptionsMenuList optionsMenuList : options) {
            String option = CommonUtils.convertClassToJson(optionsMenuList);
            // From here on, defOption and defMoreOptionsMenu are what get trimmed and stored. The
            // loop's own optionsMenuList and moreOptionsMenu are only read.
            OptionsMenuList defOption = CommonUtils.convertJsonToClass(getContext(), option, OptionsMenuList.class);
            List<MoreOptionsMenu> moreOptionsMenuList = new ArrayList<>();
            for (MoreOptionsMenu moreOptionsMenu : optionsMenuList.getOptions()) {
                if ((optionsMenuList.getOptions() == null || optionsMenuList.getOptions().isEmpty() || optionsMenuList.getDefaultSelectedConfigOption() == null ||
                        !optionsMenuList.getDefaultSelectedConfigOption().equalsIgnoreCase(moreOptionsMenu.getOptionId()))) {
                    continue;
                }
                String moreOptionMenu = CommonUtils.convertClassToJson(moreOptionsMenu);
                MoreOptionsMenu defMoreOptionsMenu = CommonUtils.convertJsonToClass(getContext(), moreOptionMenu, MoreOptionsMenu.class);
                setDefaultConfigMoreOption(defMoreOptionsMenu);
                moreOptionsMenuList.add(defMoreOptionsMenu);
                defOption.setOptions(moreOptionsMenuList);
                selectedComplexOption.add(defOption);
                mCalories += CommonUtils.getCaloriesFromString(defMoreOptionsMenu.getCalories());
                getCalories();
                break;
            }

        }
        setComplexImage(selectedComplexOption);
    }

    /**
     * Recursively trims the default choice's sub-lists in place. A sub-list with no default config
     * option is emptied, so nothing under it starts selected. Entries with their own sub-options
     * are descended into, and leaf entries go to setConfigOptionCalories.
     */
    private void setDefaultConfigMoreOption(MoreOptionsMenu option) {
        for (OptionsMenuList subOptionList : option.getMoreOptions()) {
            if (!TextUtils.isEmpty(subOptionList.getDefaultSelectedConfigOption())) {
                int index = 0;
                Iterator<MoreOptionsMenu> iterator = subOptionList.getOptions().iterator();
                while (iterator.hasNext()) {
                    MoreOptionsMenu subOption = iterator.next();
                    if (subOption.getMoreOptions() != null && !subOption.getMoreOptions().isEmpty()) {
                        setDefaultConfigMoreOption(subOption);
                    } else {
                        setConfigOptionCalories(subOptionList, subOption, index, iterator);
                    }
                    // Counts every visited entry, removed ones included, so index is the entry's
                    // original position in the sub-list.
                    index++;
                }
            } else {
                subOptionList.setOptions(new ArrayList<>());
            }
        }
    }

    /**
     * Calories are counted only for the entries that stay selected. For a multi-select list,
     * entries of type "no" are added and then removed. For a single-select list, only the first
     * entry (index 0) is kept and counted, and every later one is removed. The caller's iterator
     * is used for removal so its ongoing loop does not throw ConcurrentModificationException.
     * Non-numeric calorie text makes Integer.parseInt throw NumberFormatException.
     */
    private void setConfigOptionCalories(OptionsMenuList subOptionList, MoreOptionsMenu subOption, int index, Iterator<MoreOptionsMenu> iterator) {
        if (subOptionList.isMultiSelect()) {
            if ("no".equalsIgnoreCase(subOption.getOptionType())) {
                if (!CommonUtils.isEmptyTextOrNull(subOption.getCalories())) {
                    mCalories += Integer.parseInt(subOption.getCalories());
                }
                iterator.remove();
            }
        } else {
            if (index == 0) {
                if (!CommonUtils.isEmptyTextOrNull(subOption.getCalories())) {
                    mCalories += Integer.parseInt(subOption.getCalories());
                }
            } else if (index > 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Listeners are cleared so the greyed-out buttons ignore taps. showButton reattaches this
     * fragment as the listener.
     */
    private void showGreyoutButton(String label) {
        dineInButtonText.setText(label);
        dineInButtonContent.setVisibility(View.VISIBLE);
        cartButtonContent.setVisibility(View.GONE);
        cartComplimentariesLayout.setVisibility(View.INVISIBLE);
        addToChartButton.setOnClickListener(null);
        addCheckoutButton.setOnClickListener(null);
        mLayoutItemInstructionContent.setVisibility(View.GONE);
    }

    private void showButton() {
        dineInButtonContent.setVisibility(View.GONE);
        cartButtonContent.setVisibility(View.VISIBLE);
        cartComplimentariesLayout.setVisibility(View.VISIBLE);
        addToChartButton.setOnClickListener(this);
        addCheckoutButton.setOnClickListener(this);
    }

    private void setNutritionFactsView() {
        mMoreNutritional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored in zoom mode.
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
                // The animating flag keeps a second tap from starting an overlapping expand or
                // collapse. It is cleared only in onAnimationEnd.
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
                    expandedNutritionFact();
                }
            }
        });

        if (mMenuDetails.getNutritionFacts() != null && !mMenuDetails.getNutritionFacts().isEmpty()) {
            // Facts from every group are merged by lowercased name, and the first occurrence wins.
            // LinkedHashMap keeps first-seen order. All null or empty names share the "" key, so
            // only the first unnamed entry is kept.
            Map<String, Nutrition> mapNutritions = new LinkedHashMap<>();
            for (int i = 0; i < mMenuDetails.getNutritionFacts().size(); i++) {
                List<Nutrition> nutritions = mMenuDetails.getNutritionFacts().get(i).getNutritions();
                if (nutritions != null && !nutritions.isEmpty()) {
                    for (Nutrition nutrition : nutritions) {
                        String name = "";
                        if (!CommonUtils.isEmptyTextOrNull(nutrition.getName())) {
                            name = nutrition.getName().toLowerCase();
                        }
                        if (!mapNutritions.containsKey(name)) {
                            mapNutritions.put(name, nutrition);
                        }
                    }
                }
            }
            List<Nutrition> nutrition = new ArrayList<>(mapNutritions.values());

            // The adapter is attached only while no rows are shown, so repeated calls do not
            // replace it.
            if (mNutritionFactsListView.getChildCount() == 0) {
                setNutritionFactContentView(nutrition);
            }
        } else {
            nutritionInfoSelectedContent.setVisibility(View.GONE);
        }
    }

    private void setNutritionFactContentView(List<Nutrition> nutrition) {
        NutritionFactAdapter nutritionFactAdapter = new NutritionFactAdapter(getActivity(), nutrition);
        mNutritionFactsListView.setAdapter(nutritionFactAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mNutritionFactsListView.setLayoutManager(layoutManager);
    }

    /**
     * Appends the measure in parentheses when present, e.g. ("Sodium", "mg") gives "Sodium (mg)".
     */
    protected String getCompleteNutrientName(String name, String measure) {
        if (!CommonUtils.isEmptyTextOrNull(measure)) {
            return name + " (" + measure + ")";
        }
        return name;
    }

    private void expandedNutritionFact() {
        animating = true;
        nutritionalFactsExpanded = true;
        // getResources needs the fragment to be attached, which is why the drawing is skipped when
        // it is not.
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

    private void setListViewMenuComplexContent(List<OptionsMenuList> options) {
        if (isFromShoppingCart || isFromQuickReOrder) { //if item is from Shopping Cart/Order History
            try {
                // For cart or reorder items the defaults are applied only when the stored SKU
                // differs from the current catalog ref id. When they match, the selections taken
                // from the order are kept.
                if (menuCatalogRefId == null || (mMenuDetails.getCatalogRefId() == null || !menuCatalogRefId.equalsIgnoreCase(mMenuDetails.getCatalogRefId()))) {
                    setDefaultConfigOption(options);
                }
                mCaloriesTextView.setVisibility(View.VISIBLE);
                mCaloriesTextView.setText(String.format("%s%s", mCalories, getResources().getString(R.string.cal_text)));
                getCalories();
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
                item.setOptions(getComplexOptionList(selectedComplexOption));
                setComplexImage(selectedComplexOption);

            } catch (Exception e) {
                LOG.e(TAG, "Error: " + e);
            }
        } else { //if item is from menudetail listing
            setDefaultConfigOption(options);
        }

        List<OptionsMenuList> sortedOptions = sortOptionListForDisplay(options);
        mAdapter = new MenuItemDetailListSelectionAdapter(getActivity(), sortedOptions, selectedComplexOption, mMenuDetails);
        listViewMenuComplexContent.setAdapter(mAdapter);
        listViewMenuComplexContent.setOnItemClickListener(this);
        // Calories are recomputed after every layout pass of the list, so selection changes shown
        // in the adapter update the total.
        listViewMenuComplexContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                addCaloriesFromOptions();
                getCalories();
            }
        });
    }

    /**
     * Reorders optionsList in place, because sortOptionListMandatoryPriority returns the same list
     * object. The caller's list therefore ends up in display order too.
     */
    private List<OptionsMenuList> sortOptionListForDisplay(List<OptionsMenuList> optionsList) {
        // Sort the option list by mandatory options first.
        List<OptionsMenuList> sortedOptionList = sortOptionListMandatoryPriority(optionsList);

        // Move the Soup or Salad option to the first position in the sorted option list so it displays at the top of the menu detail page.
        moveOptionOrder(sortedOptionList, "Soup or Salad", 0);

        // Move optional Beverage or Add Drink option to the last position in the sorted option list so they display at the bottom of the menu detail page (if they exist).
        OptionsMenuList beverageOption = getOptionMenuByName(sortedOptionList, "Beverage");
        OptionsMenuList addDrinkOption = getOptionMenuByName(sortedOptionList, "Add Drink");
        if (beverageOption != null && !beverageOption.isMandatory()) {
            moveOptionOrder(sortedOptionList, "Beverage", sortedOptionList.size() - 1);
        }
        if (addDrinkOption != null && !addDrinkOption.isMandatory()) {
            // Runs after the Beverage move, so when both are optional Add Drink ends up last and
            // Beverage second to last.
            moveOptionOrder(sortedOptionList, "Add Drink", sortedOptionList.size() - 1);
        }
        return sortedOptionList;
    }

    /**
     * Returns the first option whose name contains the given text, ignoring case. For example,
     * "Add Drinks" matches "Add Drink". Returns null when none match. Callers read only
     * isMandatory from the result.
     */
    private OptionsMenuList getOptionMenuByName(List<OptionsMenuList> sortedOptionList, String optionName) {
        for (int index = 0; index < sortedOptionList.size(); index++) {
            OptionsMenuList cloneOptionList = CommonUtils.cloneObject(sortedOptionList.get(index), OptionsMenuList.class);
            if (cloneOptionList.getOptionName().toLowerCase().contains(optionName.toLowerCase())) {
                return cloneOptionList;
            }
        }
        return null;
    }

    /**
     * A stable partition: mandatory options come first and each group keeps its original order.
     * For example, [A optional, B mandatory, C optional] becomes [B, A, C].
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
        optionList.clear();
        optionList.addAll(mandatoryList);
        optionList.addAll(optionalList);
        return optionList;
    }
}
