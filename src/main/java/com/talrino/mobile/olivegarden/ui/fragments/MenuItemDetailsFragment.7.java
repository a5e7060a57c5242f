package com.talrino.mobile.olivegarden.ui.fragments;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.ui.adapters.MenuItemDetailListSelectionAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.UpsellManager;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class MenuItemDetailsFragment extends OGBaseTabFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        OnPairingAndRecommendationListener {

    private static final String TAG = MenuItemDetailsFragment.class.getSimpleName();

    private boolean isZoomMode;

    private boolean isFavorite = false;

    private List<OptionsMenuList> availableOptions = new ArrayList<OptionsMenuList>();

    private MenuItemDetailListSelectionAdapter mAdapter;

    /**
     * Quantity starts at one unit.
     */
    private int orderQtyTotal = 1;

    private int portionType = 3;

    private ImageView mPreferredIcon;

    private CustomTextView mPriceTextView;

    private MenuDetails mMenuDetails;

    private double mPrice;

    private String mRestaurantId;

    private CreateOrders tempOrders;

    private Handler mHandler;

    // Hides the indicator tooltip
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends as GONE, so the tooltip also gives up its layout space.
            mTootipContentInfo.setVisibility(View.INVISIBLE);
            mTootipContentInfo.setVisibility(View.GONE);
        }
    };

    private LinearLayout mTooltipImageLayout;

    private CustomTextView optionNameText;

    private LinearLayout optionsContent;

    private boolean isAddToChart = false;

    private List<OptionsMenuList> selectedComplexOption = new ArrayList<OptionsMenuList>();

    private boolean moreOptionSelected = false;

    private double mItemPrice = 0.0;

    private boolean isFromUpsellMenu;

    private boolean isFromShoppingCartRecommendation;

    private String pageName;

    private double mStartPrice = 0.0;

    private Boolean isLogin = false;

    private LinearLayout cartButtonContent;

    private LinearLayout cartButtonContentUpsell;

    private LinearLayout cancelButtonUpsell;

    private LinearLayout addCheckoutButtonUpsell;

    private boolean isComplex = false;

    private boolean isFromShoppingCart = false;

    /**
     * Starts at -1. It is only used as an index into the cart.
     */
    private int menuPosition = -1;

    private CustomTextView addToChartText;
    private long prepAndCookTime;

    private List<OptionsMenuList> options = new ArrayList<OptionsMenuList>();

    private boolean isAlcohol = false;

    private boolean isFoodItem = false;

    private String menuCatagoryName;

    private String menuSubCatagoryName;

    private RestaurantDetail restaurantDetail;

    List<RecommendationMenu.Entity> result_recommendation_list;

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        if(getActivity() == null || !isAdded()) {
            return;
        }

        if(mPreferredIcon != null) {
            mPreferredIcon.setOnClickListener(this);
        }

        hideFooterMenu();

        // A different restaurant makes this item's details stale, so the page is left.
        if (CommonUtils.isRestaurantChanged(getContext(), mRestaurantId)) {
            getActivity().onBackPressed();
        } else {
            OliveGardenApplication.getInstance().callNutritionDisclaimer(false);

            isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
            boolean fromBiometricPage = PreferenceManager.FROM_BIOMETRIC_PAGE
                    .getBooleanValue(getActivity());
            boolean loginAndCreateAccountFromMenuDetail = PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL
                    .getBooleanValue(getActivity());

            // Returning from the biometric page only consumes the flag and skips the header and
            // favorite refresh.
            if (fromBiometricPage) {
                PreferenceManager.FROM_BIOMETRIC_PAGE.setBooleanValue(getActivity(), false);
            } else if (mMenuDetails != null) {
                if (result_recommendation_list != null) {
                    onGreatPairingToYourMeal(result_recommendation_list);
                }

                setHeaderContent(true,
                        mMenuDetails.getName(),
                        false,
                        true);

                // The close button may be missing from the activity layout.
                if (((ImageView) (getActivity().findViewById(R.id.closeButton))) != null) {
                    ((ImageView) (getActivity().findViewById(R.id.closeButton)))
                            .setImageResource(R.drawable.icon_close_header);
                }

                favoriteIconChecked();

                // Completes a favorite that was started before login. The flag is cleared right
                // after, so this runs at most once.
                if (isLogin && loginAndCreateAccountFromMenuDetail
                        && !isFavorite
                        && mMenuDetails != null
                        && CommonUtils.isNetworkAvailable(getActivity())) {
                    setFavoriteMenu();
                }

                PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL.
                        setBooleanValue(getActivity(), false);

                setAnalyticsState();
            }

            // Upsell and cart-recommendation entries swap the normal cart buttons for
            // add-and-checkout and cancel.
            if (isFromUpsellMenu || isFromShoppingCartRecommendation) {
                cartButtonContent.setVisibility(View.GONE);
                cartButtonContentUpsell.setVisibility(View.VISIBLE);

                addCheckoutButtonUpsell.setOnClickListener(this);
                cancelButtonUpsell.setOnClickListener(this);
            }
        }
    }

    /**
     * Moves the first option whose name equals text, ignoring case, to the given index. The passed
     * list is changed and returned. A clone is inserted in place of the original. position counts
     * after the removal, so it must be between 0 and size - 1. With no match the list comes back
     * unchanged.
     */
    private List<OptionsMenuList> moveOptionOrder(List<OptionsMenuList> list, String text, int position){
        for(int w=0;w<list.size();w++){
            // A clone is made for every element scanned, not just the one that matches.
            OptionsMenuList tempObject = CommonUtils.cloneObject(list.get(w),OptionsMenuList.class);
            if(text.equalsIgnoreCase(tempObject.getOptionName())){
                list.remove(w);
                list.add(position, tempObject);
                break;
            }
        }

        return list;
    }

    @Override
    public void onClick(View v) {
        // In zoom mode all clicks are ignored.
        if (getActivity() == null || isZoomMode) {
            return;
        }

        switch (v.getId()) {
            case R.id.addAndCheckoutUpsell:
                addAndCheckoutUpsellEvent();
                break;

            case R.id.addCheckoutButton:
                // When the options row is shown and still holds the placeholder text, the order is
                // blocked until a choice is made.
                if (optionsContent.getVisibility() == View.VISIBLE && (optionNameText.getText()
                        .toString().equalsIgnoreCase(getString(R.string.specify_text)))) {
                    showAlert(null, getResources().getString(R.string.you_forget_to_make_selection), null);
                    return;
                }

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
                if (optionsContent.getVisibility() == View.VISIBLE && (optionNameText.getText()
                        .toString().equalsIgnoreCase(getString(R.string.specify_text)))) {
                    showAlert(null, getResources().getString(R.string.you_forget_to_make_selection), null);
                    return;
                }

                if (mMenuDetails != null) {
                    String buttontext = addToChartText.getText().toString();
                    // The same button adds or removes, and its label text decides which.
                    if (getResources().getString(R.string.remove)
                            .equalsIgnoreCase(buttontext)) {
                        removeMenuFromCart();
                    } else {
                        validateOrderItem(true);
                    }
                }
                break;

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

            case R.id.iv_header_preferred_icon:
                try {
                    // The menu id is stored before the login branch. After login, onTabResumed
                    // sees the login flag and favorites the item.
                    PreferenceManager.FAVORITE_MENU_ID.setStringValue(getActivity(), mMenuDetails.getId());
                    if (isLogin) {
                        setFavoriteMenu();
                    } else {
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

    private void showDescriptionTooltip(String code) {
        // The first indicator in list order wins. The contains check is case-sensitive, so "LH"
        // also matches an indicator coded "LH_GS" if that one comes first.
        for (int i = 0; i < mMenuDetails.getIndicators().size(); i++) {
            String indicatorCode = mMenuDetails.getIndicators().get(i).getIndicatorCode().getIndicatorCode();
            if (indicatorCode.equalsIgnoreCase(code) || indicatorCode.contains(code)) {
                // Cancels a pending hide so the new tooltip is not hidden early by an earlier tap.
                mHandler.removeCallbacks(mRunnable);
                showTootipContent(mMenuDetails.getIndicators().get(i).getIndicatorCode().getLongDescription(),
                        mMenuDetails.getIndicators().get(i).getIndicatorCode().getImageUrl());
                break;
            }
        }
    }

    /**
     * menuPosition must index the cached order items. Removing the last item clears the whole cart
     * and shows the empty-cart dialog instead of deleting one line.
     */
    private void removeMenuFromCart() {
        OrdersModel ordersModelItem = CacheUtils.getOrderDetailCache(getActivity());
        List<MenuItemModel> result = ordersModelItem.getOrders().getItems();
        MenuItemModel orderMenuItem = result.get(menuPosition);
        if (result.size() == 1) { //show popup on delete item
            clearOrderCache();
            showEmptyCartModal();
        } else {
            deleteMenuItem(orderMenuItem, ordersModelItem.getPrepAndCookTime());
        }
    }

    private void showEmptyCartModal() {
        if (getActivity() == null) {
            return;
        }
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
                                OliveGardenApplication.getInstance().setEmptyCartShowed(true);
                                getTabFragmentManager().popFragmentInCurrentTab();
                                getTabFragmentManager().popFragmentInCurrentTab();
                            }
                            selectOrderTabMenuCategory();
                        }
                    }
                }, false);
        dialog.show();
    }

    /**
     * Clears every order cache. The tip goes back to the ten-percent string and the pickup date
     * and time are emptied. Logged-in users are reset through the post-payment path, guests get a
     * fresh order model.
     */
    private void clearOrderCache() {
        CacheUtils.clearOrderCache(getActivity());
        CacheUtils.clearOrderMenuCache(getActivity());
        CacheUtils.clearOrderDetailCache(getActivity());
        CacheUtils.clearGiftCardOrderCache(getActivity());
        if (isUserLoggedIn()) {
            OliveGardenApplication.getInstance().resetUserLoginAfterPayment();
        } else {
            OliveGardenApplication.getInstance().initializeCreateOrdersModel();
        }
        PreferenceManager.TIP_PERCENTAGE.
                setStringValue(getContext(), getString(R.string.ten_per));
        PreferenceManager.DATE_PICK.setStringValue(getContext(), "");
        PreferenceManager.TIME_PICK.setStringValue(getContext(), "");
    }

    /**
     * A cart line matches on catalog ref id and quantity. With no options the first such line is
     * taken. Otherwise the option count must match and the option strings must be equal in order.
     */
    private void deleteMenuItem(MenuItemModel item_, long prepAndCookTime) {
        tempOrders = CacheUtils.getOrderCache(getActivity());
        List<OrderMenuItem> addOrder = tempOrders.getMenus();
        int ii = 0;
        OrderMenuItem orderMenuItem2 = null;
        for (OrderMenuItem item : addOrder) {
            if (item_.getCatalogRefId().equals(item.getCatalogRefId()) &&
                    item_.getQuantity() == item.getQuantity()) {
                if (item_.getOptions() == null) {
                    orderMenuItem2 = addOrder.get(ii);
                    break;
                } else if (item_.getOptions().size() == item.getOptions().size()) {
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
        addOrder.remove(orderMenuItem2);
        tempOrders.setMenus(addOrder);

        // Recalculate the pickup date and time when the order can no longer be placed for the current one
        if (!isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
            Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            CommonUtils.updatePickupTime(getActivity(), calendar, prepAndCookTime);

            String pickupDate = CommonUtils.convertPickupDate(calendar, restaurantDetail);
            String pickupTime = CommonUtils.convertPickupTime(calendar, restaurantDetail);

            tempOrders.setPickupTime(pickupTime);
            tempOrders.setPickupDate(pickupDate);
        }

        createOrderOffline(menuPosition, isFromShoppingCart, true);
    }

    private void cancelUpsellEvent() {
        UpsellManager.trackUpSellMBox2(getString(R.string.cancel));
        UpsellManager.trackActionCancelUpsell(pageName);
        // Leaving the upsell clears the shopping-cart preference before the page is popped.
        PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), false);
        getTabFragmentManager().popFragmentInCurrentTab();
    }

    private void addAndCheckoutUpsellEvent() {
        validateOrderItem(false);
    }

    /**
     * Nothing happens while restaurantDetail is null. The add-to-cart flag is stored before the
     * catering check, which continues the flow.
     */
    private void validateOrderItem(boolean isAddToChart) {
        if (restaurantDetail != null) {
            if (!restaurantDetail.isOrderToGo()) {
                if (restaurantDetail.isInRestaurantTogo()) {
                    CommonUtils.showUnavailableOrderToGoPopup(getActivity(), this,
                            restaurantDetail.getPhoneNumber());
                } else {
                    CommonUtils.showDialogNotAvailableOrderTogo(getContext(),
                            getResources().getString(R.string.currently_not_available_to_go_message));
                }
            } else {
                this.isAddToChart = isAddToChart;
                validateCateringItemStatus(restaurantDetail);
            }
        }
    }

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
        // 220 is the request code handled in onActivityResult when the option page returns.
        menuDetailsMultipleOptionsFragment.setTargetFragment(this, 220);
        getTabFragmentManager().addFragmentInCurrentTab(menuDetailsMultipleOptionsFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 220:
                // data is read without a null check for request codes 220 and 230.
                MenuDetails menuDetails = (MenuDetails) data.getSerializableExtra(
                        "keys.KEY_MENU_RETURN_DATA");

                Iterator<ComplexOptionsList> complexOptionsList = menuDetails.getComplexOptions()
                        .iterator();
                // Each complex option overwrites the prep time, label, catalog ref id and price,
                // so the last one in the list decides them.
                while (complexOptionsList.hasNext()) {
                    ComplexOptionsList complexOptionsList1 = complexOptionsList.next();
                    prepAndCookTime = complexOptionsList1.getPreparationTime();
                    // Earlier option lists are only discarded when this complex option brings its
                    // own options.
                    if (complexOptionsList1.getOptions() != null && !complexOptionsList1.getOptions().isEmpty()) {
                        isComplex = true;
                        options.clear();
                        options.addAll(complexOptionsList1.getOptions());
                        availableOptions.clear();
                    }

                    selectedComplexOption.clear();
                    moreOptionSelected = true;
                    optionNameText.setText(complexOptionsList1.getDisplayName());
                    // A price of 0.0 keeps the price already shown. A non-zero price also becomes
                    // mStartPrice, the base for later option recalculation.
                    if (complexOptionsList1.getPrice() != 0.0) {
                        mPrice = 0.0;
                        mItemPrice = complexOptionsList1.getPrice();
                        mStartPrice = complexOptionsList1.getPrice();
                        mPriceTextView.setText(String.format("$%.2f",
                                mItemPrice));
                    }

                    mMenuDetails.setCatalogRefId(complexOptionsList1.getOptionId());
                    if (menuDetails.isHasLunchPortion()) {
                        portionType = complexOptionsList1.getPortionSize();
                        setPortionSizeView(complexOptionsList1);
                    } else {
                        resetCaloriesFromSelectedSku();
                    }

                    Iterator<OptionsMenuList> optionsMenuList1 = complexOptionsList1.getOptions()
                            .iterator();
                    while (optionsMenuList1.hasNext()) {
                        OptionsMenuList optionsMenuList = optionsMenuList1.next();

                        // Only option groups that have sub-options are offered in the list.
                        List<MoreOptionsMenu> optionsMenuList2 = optionsMenuList.getOptions();
                        if (optionsMenuList2 != null && !optionsMenuList2.isEmpty()) {
                            availableOptions.add(optionsMenuList);
                        }
                    }

                    // Button state priority is dine-in only, then alcohol, then greyed out, then
                    // available. For alcohol the button is greyed only when the restaurant
                    // disallows alcohol to go; otherwise it is left as it was.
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
                        showButton();
                    }
                }

                getCalories();
                setListViewMenuComplexContent(availableOptions);
                isAlcohol = isAlcohol(menuDetails);
                isFoodItem = isFoodItem(menuDetails);
                validateAvailableDayTimePeriodInfo();
                break;

            case 230:
                handleComplexOptions((OptionsMenuList) data.getSerializableExtra(
                        "keys.KEY_MENU_OPTION_RETURN_DATA"));
                break;
            case 1603:
                showAddedChartContent();
                break;
        }
    }

    /**
     * Merges one returned option into selectedComplexOption, matching on optionId ignoring case. A
     * matching entry is replaced, otherwise the option is appended.
     */
    private void handleComplexOptions(OptionsMenuList option) {
        if (option != null) {
            boolean isAvailableOptions = false;
            for (int i = 0; i < selectedComplexOption.size(); i++) {
                if (selectedComplexOption.get(i).getOptionId().equalsIgnoreCase(option.getOptionId())) {
                    selectedComplexOption.set(i, option);
                    isAvailableOptions = true;
                    break;
                }
            }
            if (!isAvailableOptions) {
                selectedComplexOption.add(option);
            }

            // Rebuilds the selection in the order of options and drops selections whose id is not
            // in options. Example: options [A,B,C] and selection [C,A] plus a new B gives [A,B,C].
            List<OptionsMenuList> listcmOptList = new ArrayList<>();
            for (OptionsMenuList optionsMenuList : options) {
                for (OptionsMenuList optList : selectedComplexOption) {
                    if (optionsMenuList.getOptionId().equalsIgnoreCase(optList.getOptionId())) {
                        listcmOptList.add(optList);
                    }
                }
            }

            selectedComplexOption.clear();
            selectedComplexOption.addAll(listcmOptList);

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // Recalculate the item price starting from the start price
            mItemPrice = mStartPrice;

            getComplexOptionList(selectedComplexOption);
            setComplexImage(selectedComplexOption);
            // Shows the total for all units, e.g. 12.5 with a quantity of 2 shows "$25.00".
            mPriceTextView.setText(String.format("$%.2f",
                    mItemPrice * orderQtyTotal));
        }
    }
}
