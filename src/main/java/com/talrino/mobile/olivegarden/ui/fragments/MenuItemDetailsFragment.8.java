package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ProfileForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.ui.adapters.MenuItemDetailListSelectionAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {

    private static final String TAG;


    private MenuDetails mMenuDetails;
    private RestaurantDetail restaurantDetail;

    private ImageView imageFull;//Image Full Screen from Center
    private ImageView menuItemDetailsImage, mTooltipInfoImage;
    private CustomTextView mPriceTextView, valueOfOrders, tooltipInfoText;
    private FrameLayout containerImageComplexLayer;
    private FrameLayout transitionsContainerImageComplex;

    private LinearLayout addToChartButton;
    private CustomTextView addToChartText;
    private MenuItemDetailListSelectionAdapter mAdapter;

    private UserProfileModel userProfileModel;

    private boolean isFavorite = false;
    private List<OptionsMenuList> availableOptions = new ArrayList<>();

    private int orderQtyTotal = 1;

    private String menuCatagoryName;
    private boolean isZoomMode;

    private List<OptionsMenuList> selectedComplexOption = new ArrayList<>();
    private double mItemPrice = 0.0d;
    private int mCalories = 0;
    private int mStartCalories = 0;


    private boolean isFromShoppingCart = false;

    private List<String> comboImagesSKU = new ArrayList<>();
    private LinearLayout mTootipContentInfo;

    private String menuId;
    private String menuFavId;
    private String favMenuID;
    private String giftId;

    //catering item.
    private long prepAndCookTime;
    private Calendar calendarCatering;
    private CreateOrders tempOrders;
    private String updatedPickupDate;

    //Handler, runnable for auto-hidden tooltips.
    private Handler mHandler;
    private Runnable mRunnable = new Runnable() {

        public void run() {
            mTootipContentInfo.setVisibility(View.INVISIBLE);
            mTootipContentInfo.setVisibility(View.GONE);
        }
    };


    /**
     * Calculate calories will be added when select complex option
     */
    private void addCaloriesFromOptions() {
        // The total starts again from mStartCalories, so repeated calls do not add up. For
        // example, a start of 500 with options 120 and 80 gives 700.
        int total = mCalories = mStartCalories;
        if (mAdapter != null && mAdapter.getCaloriePerItems() != null &&
                !mAdapter.getCaloriePerItems().isEmpty()) {
            for (int calorie : mAdapter.getCaloriePerItems()) {
                total += calorie;
            }
        }
        mCalories = total;
    }


    /**
     * Rebuilds the item image from the chosen options, and only when image animation is enabled
     * for the item. Options marked dynamic get one image layer per sub option. Options marked
     * combo add their PLU codes to a single image path.
     */
    private void setComplexImage(List<OptionsMenuList> optionsMenuLists) {

        //Enable animation.
        if (mMenuDetails.isEnableAppImageAnimation()) {

            // Combo options extend this path with "-" and then their PLU codes joined by "-". For
            // example, id "123" with a combo option holding PLUs A and B gives "123-A-B". The
            // ".png" ending is added when the image loads.
            String menuImagePath = getMediaURL() + mMenuDetails.getId();
            List<String> optionIdList = new ArrayList<>();

            if (optionsMenuLists != null && !optionsMenuLists.isEmpty()) {
                for (OptionsMenuList optionsMenuList : optionsMenuLists) {
                    //isDynamicImage = true - Complex option
                    if (optionsMenuList.isDynamicImage() && !CommonUtils
                            .isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage())) {
                        FrameLayout frameLayout = transitionsContainerImageComplex
                                .findViewWithTag(optionsMenuList.getOptionId());

                        // The overlay frame's tag is the option id with "100" appended as text, so
                        // id "7" gives tag "7100". If either frame is not found, that option gets
                        // no images.
                        FrameLayout frameLayoutAsOverlay = containerImageComplexLayer
                                .findViewWithTag(optionsMenuList.getOptionId() +
                                        String.valueOf(100));

                        if (frameLayout != null && frameLayoutAsOverlay != null) {
                            // Clearing both frames first stops a reselection from stacking new
                            // images on top of the old ones.
                            frameLayout.removeAllViews();
                            frameLayoutAsOverlay.removeAllViews();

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
                        menuImagePath += "-";
                        optionIdList.add(optionsMenuList.getOptionId());
                        for (int i = 0; i < optionsMenuList.getOptions().size(); i++) {
                            menuImagePath += optionsMenuList.getOptions().get(i).getPluCode();
                            if (i + 1 != optionsMenuList.getOptions().size())
                                menuImagePath += "-";
                        }

                    }
                }
            }
            // The combo image is used only when the number of combo options matches the size of
            // comboImagesSKU. The large image is the preferred fallback and the plain image URL is
            // the second choice. If neither exists, the current image stays.
            if (comboImagesSKU.size() != 0 && !CommonUtils
                    .isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage()) &&
                    optionIdList.size() == comboImagesSKU.size()) {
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
     * Loads path + ".png". If that fails, the fallback URL is loaded into the same view instead.
     */
    private void loadImageWithPicasso(String menuImagePath, ImageView image, final String placeholder) {
        Picasso.with(getActivity()).load(menuImagePath + ".png").into(image, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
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

        for (OptionsMenuList optionsMenuListSelected : selectedOptions) {

            if (defaultOptionsSg != null && !defaultOptionsSg.isEmpty()) {
                for (OptionsMenuList optionsMenuListDefault : defaultOptionsSg) {

                    if (optionsMenuListSelected.getOptionId().equalsIgnoreCase(optionsMenuListDefault.getOptionId())) {
                        optionsMenuListDefault.setDynamicImage(optionsMenuListSelected.isDynamicImage());
                        optionsMenuListDefault.setComboImage(optionsMenuListSelected.isComboImage());
                        optionsMenuListDefault.setHeading(optionsMenuListSelected.getHeading());
                        moreOptionsMenusSelected = optionsMenuListDefault.getOptions();
                        mFinalOptionsList = optionsMenuListSelected.getOptions();
                        optionsMenuListDefault.setOptions(setSubOptionValue(moreOptionsMenusSelected, mFinalOptionsList));
                    }
                }

            }
        }

        return defaultOptionsSg;
    }

    /**
     * Keeps the order of the first list but uses the matching objects from the second list.
     * Entries with no match are dropped. For example, first [a,b,c] and second [c,a] give [a,c].
     */
    private List<MoreOptionsMenu> setSubOptionValue(List<MoreOptionsMenu> moreOptionsMenusSelected, List<MoreOptionsMenu> mFinalOptionsList) {
        List<MoreOptionsMenu> result = new ArrayList<>();

        for (MoreOptionsMenu menuOptionSelected : moreOptionsMenusSelected) {
            for (MoreOptionsMenu moreOptionalMenu : mFinalOptionsList) {
                if (menuOptionSelected.getOptionId().equalsIgnoreCase(moreOptionalMenu.getOptionId())) {
                    result.add(moreOptionalMenu);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The lower bound is 0 when coming from the shopping cart and 1 otherwise. There is no upper
     * bound.
     */
    private void setOrderQty(boolean isIncrease) {
        int minQty = 0;
        if (!isFromShoppingCart) {
            minQty = 1;
        }
        if (isIncrease) {
            orderQtyTotal = orderQtyTotal + 1;
        } else {
            //qty may only go down to 0 when coming from the shopping cart, otherwise to 1
            if (orderQtyTotal > minQty) {
                orderQtyTotal = orderQtyTotal - 1;
            }
        }

        // For example, a price of 12.50 with qty 3 shows "$37.50". At qty 0 the price text is not
        // updated.
        double priceTotal = mItemPrice * orderQtyTotal;

        if (orderQtyTotal > 0) {
            mPriceTextView.setText(String.format("$%.2f", priceTotal));
        }

        valueOfOrders.setText(String.valueOf(orderQtyTotal));
        // In the cart, qty 0 turns the button into a remove action with the error background. Any
        // other qty turns it back into save.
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

        tooltipInfoText.setText(titleText);
        // A width of 0 lets Picasso keep the aspect ratio at a height of 20dp.
        Picasso.with(getActivity()).load(iconUrl).noPlaceholder().resize(0, dpToPx(20)).into(mTooltipInfoImage);
        mTootipContentInfo.setVisibility(View.VISIBLE);
        // Each call posts another hide, 3000 ms later.
        mHandler.postDelayed(mRunnable, 3000L); // hide after 3s.
    }

    /**
     * set selected Favorite Menu
     */
    public void setFavoriteMenu() {
        // The toggle has to come first, because callServiceFavoriteMenu reads isFavorite to choose
        // between add and delete.
        isFavorite = !isFavorite;

        // Creating object for ProfileForFavoriteMenu class
        ProfileForFavMenu profileForFavoriteMenu = new ProfileForFavMenu();
        String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        profileForFavoriteMenu.setUserId(userId);

        // Creating object for UserInfoForFavoriteMenu class
        UserInfoForFavMenu userInfoForFavoriteMenu = new UserInfoForFavMenu();
        userInfoForFavoriteMenu.setEmail(CommonUtils.getEmail(getActivity()));
        userInfoForFavoriteMenu.setConceptCode("OG");
        userInfoForFavoriteMenu.setLocale("en_US");
        NameModel nameModel = new NameModel();
        String firstName = CommonUtils.getUserFirstName(getActivity());
        String lastName = CommonUtils.getUserLastName(getActivity());
        nameModel.setFirstName(firstName);
        nameModel.setLastname(lastName);
        UserInfoFavoriteMenu userInfoFavoriteMenu = new UserInfoFavoriteMenu();
        String action;
        if (isFavorite) {
            // Add sends the current menu id. Delete sends giftId and menuId as stored by
            // getUserData, and also clears the stored favorite id.
            userInfoFavoriteMenu.setId(mMenuDetails.getId());
            action = "add";
        } else {
            userInfoFavoriteMenu.setGiftListId(giftId);
            userInfoFavoriteMenu.setId(menuId);
            action = "delete";
            PreferenceManager.FAVORITE_MENU_ID.setStringValue(getActivity(), "");
            isFavorite = false;
        }

        userInfoFavoriteMenu.setAction(action);
        userInfoForFavoriteMenu.setName(nameModel);
        userInfoForFavoriteMenu.setFavoriteMenu(userInfoFavoriteMenu);
        profileForFavoriteMenu.setUserInfo(userInfoForFavoriteMenu);

        callServiceFavoriteMenu(profileForFavoriteMenu);
    }

    /**
     * Call service Favorite Menu based on the clicked favorite button
     */
    private void callServiceFavoriteMenu(ProfileForFavMenu profileForFavoriteMenu) {
        // A BaseException from either call is only logged.
        showLoadingProgressDialog(getActivity());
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
        // Falls back to the stored favorite id when none is set yet.
        if (CommonUtils.isEmptyTextOrNull(menuFavId)) {
            menuFavId = PreferenceManager.FAVORITE_MENU_ID.getStringValue(getActivity());
        }
        // A null id after the fallback also counts as favorite. Otherwise it must equal favMenuID
        // exactly, with case.
        isFavorite = (menuFavId == null || menuFavId.equals(favMenuID));
        setFavoriteIcon(true, isFavorite, true);
    }

    /**
     * Load the user profile and the favorite ids of the current menu item.
     */
    private void getUserData() {
        userProfileModel = getUserProfileData();
        UserInfoFavoriteMenu userInfoFavoriteMenu = getFavoriteId(mMenuDetails);
        // If no favorite entry exists, the ids from earlier calls are kept.
        if (userInfoFavoriteMenu != null) {
            giftId = userInfoFavoriteMenu.getGiftListId();
            menuId = userInfoFavoriteMenu.getId();
            favMenuID = userInfoFavoriteMenu.getMenuId();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Ignore clicks while in zoom mode
        if (isZoomMode) {
            return;
        }

        Bundle bundleOptions = new Bundle();
        // availableOptions must be in the same order as the list rows, because position indexes it
        // directly.
        bundleOptions.putSerializable("key.KEY_MENU_OPTION_DATA", availableOptions.get(position));

        boolean isAddDefaultSelection = true;
        if (!selectedComplexOption.isEmpty()) {
            for (int i = 0; i < selectedComplexOption.size(); i++) {

                // The JSON round trip hands the next screen a copy, so edits there do not change
                // selectedComplexOption.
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
        // When no selected option matches the clicked id, an empty option is passed instead.
        if (isAddDefaultSelection) {
            bundleOptions.putSerializable("key.KEY_MENU_SELECTED_OPTION_DATA", new OptionsMenuList());
        }
        // The key prefix here is "keys.", not "key.". The receiving screen must read the same
        // literal.
        bundleOptions.putSerializable("keys.KEY_MENU_OPTION", mMenuDetails);
        bundleOptions.putString("key.KEY_MENU_CATAGORY_NAME", menuCatagoryName);
        bundleOptions.putString("key.KEY_MENU_NAME", mMenuDetails.getName());
        MenuDetailsOptionSelectionFragment menuDetailsOptionSelectionFragment = new MenuDetailsOptionSelectionFragment();
        menuDetailsOptionSelectionFragment.setArguments(bundleOptions);
        // The option screen reports back to this fragment with request code 230.
        menuDetailsOptionSelectionFragment.setTargetFragment(this, 230);
        getTabFragmentManager().addFragmentInCurrentTab(menuDetailsOptionSelectionFragment);
    }

    /**
     * validate catering item status: date, time and CatRefIds
     */
    private void validateCateringItemStatus(RestaurantDetail detail) {
        tempOrders = CacheUtils.getOrderCache(getActivity());
        // The default is now, in the device time zone. It is replaced by the saved pickup date and
        // time, in the restaurant's zone, when those parse.
        calendarCatering = Calendar.getInstance();
        String date = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String time = PreferenceManager.TIME_PICK.getStringValue(getActivity());

        Date dateOrderToGoPickup = DateUtils.convertOrderToGoPickupDate(date, time, detail);
        if (dateOrderToGoPickup != null) {
            calendarCatering = DateUtils.instanceCalendarByTimeZone(detail);
            calendarCatering.setTimeInMillis(dateOrderToGoPickup.getTime());
        }

        long prepTime = getItemPreparationTime();
        Calendar futurePickup = DateUtils.instanceCalendarByTimeZone(detail);
        Calendar calendarDefault = CommonUtils.getTimeExtended(getContext(), detail,
                futurePickup, 3, prepTime);
        boolean isAvailableToOrderCateringItem = CommonUtils.isAvailableToOrderCatering(getContext(),
                date, time, detail, prepTime);

        boolean isCatering = mMenuDetails != null && mMenuDetails.isCateringItem();
        // A catering item going into a cart with no catering items goes through capacity
        // management and does not create an order here. Otherwise the saved pickup time is kept if
        // it is still valid, and a default time is used if not.
        if (!OrderUtils.hasCateringItem(tempOrders) && isCatering) {
            checkCapacityManagement();
        } else if (isCatering ? isAvailableToOrderCateringItem : isAvailableTimeToOrder(detail, prepTime)) {

            updatePickUpTime(isCatering, calendarCatering);
            createOrder();
        } else {
            updatePickUpTime(isCatering, isCatering ?
                    calendarDefault : CommonUtils.getTimeExtended(getContext(), detail, prepTime));
            createOrder();
        }
    }


    /**
     * get itemPrepareTime of current item or catering item.
     */
    private long getItemPreparationTime() {

        // The local prepAndCookTime shadows the field of the same name.
        long prepAndCookTime = 0L;
        if (mMenuDetails != null) {
            String catRefId = mMenuDetails.getCatalogRefId();
            prepAndCookTime = mMenuDetails.getPrepAndCookTime(catRefId);
        }

        // The longer of the two times wins. For example, 30 for the item and 45 in the field gives
        // 45.
        if (this.prepAndCookTime > prepAndCookTime) prepAndCookTime = this.prepAndCookTime;

        return prepAndCookTime;
    }

    /**
     * Update pickup time type as well as save today pickup date & time.
     *
     * @param calendarDefault the default pickup calendar
     */
    private void updatePickUpTime(boolean isCatering, Calendar calendarDefault) {
        if (isCatering) PreferenceManager.ORDER_TYPE
                .setIntegerValue(getActivity(), 3);

        CommonUtils.updatePickupTime(getActivity(), calendarDefault, getItemPreparationTime());

        List<String> closedList = RestaurantHourUtil.getInstance(getActivity())
                .getMergedClosedDays(getActivity());

        String checkDate = CommonUtils.convertPickupDate(calendarDefault, restaurantDetail);
        // A closed date moves forward by one day only. The next day is not checked again.
        if (closedList.contains(checkDate))
            calendarDefault.add(Calendar.DATE, 1);

        PreferenceManager.DATE_PICK.setStringValue(getActivity(), CommonUtils.convertPickupDate(calendarDefault, restaurantDetail));
        PreferenceManager.TIME_PICK.setStringValue(getActivity(), CommonUtils.convertPickupTime(calendarDefault, restaurantDetail));
    }

    /**
     * Ask the user to confirm a changed pickup time before creating the order.
     */
    private void showChangePickupTimePopup(String message, final Calendar calendar) {
        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getResources().getString(R.string.change_pickup_time_title));
        customDialog.setMessage(message);
        customDialog.setPositiveButtonText(R.string.button_text_ok);
        customDialog.setNegativeButtonText(R.string.cancel_text_caps);
        // With outside touches disabled, only the buttons and back can close the dialog.
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {

                CommonUtils.updatePickupTime(getActivity(), calendar, getItemPreparationTime());
                PreferenceManager.DATE_PICK.setStringValue(getActivity(), CommonUtils.convertPickupDate(calendar, restaurantDetail));
                PreferenceManager.TIME_PICK.setStringValue(getActivity(), CommonUtils.convertPickupTime(calendar, restaurantDetail));
                createOrder();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Cancel and back both drop the pending pickup date.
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

}
