package com.talrino.mobile.olivegarden.ui.fragments;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenuPayload;
import com.talrino.mobile.olivegarden.smart_recommendation.network.services.SmartRecommendationService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters.PairingRecommendationAdapter;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.RecommendationsSiteConfig;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ScreenUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;
import com.google.gson.JsonSyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment class used for displaying Menu Item Details
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {

  private static final String TAG;


  private MenuDetails mMenuDetails;
  private EditText mTxtSpecialInstruction;
  private boolean isFromRecommendation;
  private String prodId;
  private String updatedPickupDate;
  private String updatedPickupTime;
  private RestaurantDetail restaurantDetail;
  private View rootView;



  private String pageName;
  private long prepAndCookTime;
  private List<AvailableSlotsItem> capmanUnavailableSlots;
   private String phoneNumberOrderServices;
  private Calendar calendarCatering;

  private boolean hideParingAndRecommendation;






  // Smart Recommendation
  private  boolean isFavorite = false;

  private RecyclerView pairingRecommendationRecyclerView;
  private final List<PairingRecommendationModel> greatPairingToYourMeals = new ArrayList<>();
  private TextView txtVwPairingTitle;
  private LinearLayout pairRecommendationLayout;
  private String menuCatagoryName;


  /**
   * Sends the add-to-cart action. isAddAndCheckout adds the checkout flag, and items opened from a
   * recommendation also add the recommendations cart flag.
   */
  public void analyticAddToCart(final boolean isAddAndCheckout) {
    HashMap<String, Object> contextData = new HashMap<>();
    if(mMenuDetails != null && !TextUtils.isEmpty(mMenuDetails.getId())){
      // The leading ';' puts the id in the product position of the "&&products" value, leaving the
      // category empty. If mMenuDetails has no id, prodId keeps whatever it held before.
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
    if(isAddAndCheckout){
      contextData.put("talrino.lh.orderToGo.addCheckout", "1");
    }
    if(isFromRecommendation) {
      contextData.put("talrino.recommendations.cartadd", "1");
    }
    TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, contextData);
  }

  private void showErrorCreate(String errorMessage) {
    try {
      ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(errorMessage, ErrorModel.class);
      if (errorModel != null && errorModel.getError() != null) {
        // Runs for every parsed error, before the error code picks which dialog to show.
        handleUnavailableItems(TAG, errorMessage);
        if (errorModel.getError().getCode().equalsIgnoreCase("cart_qtyThreshold")
                || errorModel.getError().getCode().equalsIgnoreCase("cart_AmtThreshold")) {
          String errorPhoneNumber = errorModel.getError().getMessage();
          int startIndex = errorPhoneNumber.indexOf("(");
          // Takes the 14 characters starting at the first "(" in the message. A number written as
          // (XXX) XXX-XXXX is exactly 14 characters, so this relies on the message holding a "("
          // followed by at least 13 more characters.
          phoneNumberOrderServices = errorPhoneNumber.substring(startIndex, startIndex + 14);
          showPopUpMaximumQuantity();
        } else if (("itemNotAvailable".equalsIgnoreCase(errorModel.getError().getCode()))
                || ("OrderService-601".equalsIgnoreCase(errorModel.getError().getCode()))
                || ("itemMenuPeriodSwitch".equalsIgnoreCase(errorModel.getError().getCode()))) {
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
    // Expects mMenuDetails to be set already. Its name is part of the tracked state string.
    String trackingState = "order togo|menu|" + itemId + "|" + mMenuDetails.getName();
    HashMap<String, Object> contextData = new HashMap<>();
    contextData.put("talrino.lh.orderToGo.menuType", itemId);
    TalrinoAnalyticUtils.setTrackingForState(getActivity(), trackingState, "order togo", contextData);
  }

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
    // The capacity check runs only when capman is enabled and a pickup date is stored. Otherwise
    // the flow goes on directly.
    String pickUpDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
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
    showLoadingProgressDialog(getActivity());
    String restaurantId = restaurantDetail.getId();
    try {
      OrderService.getInstance().getCapacitySlot(getActivity(), restaurantId, pickUpDate, 3, "DP", new RetrofitCallBack() {
        @Override
        public void onResponse(Call call, Response response) {
          onResponseGetCapacitySlot(response, pickUpDate);
          dismissProgressDialog();
        }

        @Override
        public void onFailure(Call call, Throwable throwable) {
          // A failed capacity call does not block the flow. It goes on without the unavailable
          // slots.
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
    if (response.isSuccessful() && response.body() != null) {
      // Keeps the unavailable slots so later pickup-time choices can skip them.
      capmanUnavailableSlots = PickupTimeUtil.getUnavailableSlotsFromResponse(response.body().toString());
      populateAvailableTime(pickUpDate);
    } else {
      continueTabResume();
    }
  }

  private void populateAvailableTime(String pickUpDate) {
    // The response may arrive after the fragment is detached. Stop here so the activity is not
    // used.
    if (getActivity() == null || !isAdded()) {
      return;
    }

    String[] pickUpTimeEntries = PickupTimeUtil.getPickupTimeList(getActivity());
    List<String> pickUpTimeList = PickupTimeUtil.getPickupTimeAvailable(pickUpTimeEntries, pickUpDate, restaurantDetail, null);

    //remove the pick up time when capman enabled
    pickUpTimeList = PickupTimeUtil.removePickupTimeUnAvailable(pickUpTimeList, capmanUnavailableSlots);
    List<String> closedDays= RestaurantHourUtil.getInstance(getActivity()).getMergedClosedDays(getActivity());

    // No usable time on this date, or the restaurant is closed that day. Move one day past the
    // last date tried and query capacity again. Each pass goes back through the network call, so
    // this repeats until some date has a free time.
    if (pickUpTimeList == null || pickUpTimeList.isEmpty() || closedDays.contains(pickUpDate)) {
      pickUpDate = CalenderUtils.getNextDate(updatedPickupDate != null ? updatedPickupDate : pickUpDate);
      updatedPickupDate = pickUpDate;
      checkUnavailableTimeSlot(pickUpDate);
    } else {
      // Take the earliest remaining time on the first date that has one.
      updatedPickupTime = pickUpTimeList.get(0);
      continueTabResume();
    }
  }

  /**
   * Works out the preparation time and then checks whether the pickup time still holds.
   */
  private void continueTabResume() {
    /*
    Handling catering flow that allow us to get prepAndCookTime at (menu details page) more accurate than (OrderToGO page) menu page and calculate the final time for popup.
     */
     OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
     // A prepAndCookTime of 0 counts as not set, so the time falls back to the item's own
     // preparation time.
     prepAndCookTime = ordersModel != null && ordersModel.getPrepAndCookTime() != 0 ?
     ordersModel.getPrepAndCookTime() : getItemPreparationTime();

     checkIdleTime();
  }

  /**
   * Checking the idle time
   */
  private void checkIdleTime() {
    // Any exception in this method is only logged. No order is created and no popup is shown
    // afterwards.
    try {

      String selectedPickUpTime = PreferenceManager.TIME_PICK.getStringValue(getActivity());
      String selectedPickUpDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());

      Calendar calendarToCheck = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
      // With no date found by the capacity search, start from the earliest possible time, extended
      // by prepAndCookTime. Otherwise start from the date and time that search found.
      if (updatedPickupDate == null) {
        calendarToCheck = CommonUtils.getTimeExtended(getContext(), restaurantDetail, calendarToCheck, 3, prepAndCookTime);
      } else {
        Date dateToPopulate = DateUtils.convertOrderToGoPickupDate(updatedPickupDate, updatedPickupTime, restaurantDetail);
        calendarToCheck.setTime(dateToPopulate);
      }
      Calendar calendarPickUp = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
      Date dateToPopulate = DateUtils.convertOrderToGoPickupDate(selectedPickUpDate, selectedPickUpTime, restaurantDetail);
      calendarPickUp.setTime(dateToPopulate);

      // Never offer a time earlier than the one the user already picked. The later of the two
      // wins.
      if (calendarToCheck.before(calendarPickUp)) {
        calendarToCheck.setTime(dateToPopulate);
      }

      String date = getPopulatedTime(getActivity(), calendarToCheck, false);
      String newPickupTime = PickupTimeUtil.getNextPickupTime(getActivity(), date, capmanUnavailableSlots);
      boolean isCapManEnabled = CommonUtils.isCapmanEnable(getActivity(), restaurantDetail);

      // Taken at most once. updatedPickupDate is still empty here, and the search it starts sets
      // it, so later passes go to the else branch.
      if (PickupTimeUtil.isNewTimeEarliest(selectedPickUpTime, date, newPickupTime) && CommonUtils.isEmptyTextOrNull(updatedPickupDate) && isCapManEnabled) {
        updatedPickupDate = CalenderUtils.getNextDate(selectedPickUpDate);
        checkUnavailableTimeSlot(updatedPickupDate);
      } else {
        // Sets the calendar to the next free time in 24-hour form, e.g. "07:45 PM" becomes
        // "19:45", giving hour 19 and minute 45.
        calendarToCheck.set(Calendar.HOUR_OF_DAY, Integer.parseInt(convertPeriodToFullTime(newPickupTime).split(":")[0]));
        calendarToCheck.set(Calendar.MINUTE, Integer.parseInt(convertPeriodToFullTime(newPickupTime).split(":")[1]));
        //compare if the new slot time is same as Original
        if (isSameDateTime(calendarToCheck, calendarCatering)) {
          updatePickUpTime(true, calendarCatering);
          createOrder();
        } else {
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
    // Locale.US keeps the AM/PM markers readable whatever the device locale is. Returns null when
    // the input does not match "hh:mm a".
    SimpleDateFormat simpleDateFormatInput = new SimpleDateFormat("hh:mm a", Locale.US);
    SimpleDateFormat simpleDateFormatOutput = new SimpleDateFormat("HH:mm", Locale.US);
    String fullTime = null;
    try {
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
    // Compares the formatted strings, so two calendars match when both their date text and their
    // time text are equal, ignoring case.
    return getPopulatedDate(getActivity(), firstCalendar, restaurantDetail, false)
            .equalsIgnoreCase(getPopulatedDate(getActivity(), secondCalendar, restaurantDetail, false))
            && getPopulatedTime(getActivity(), firstCalendar, false)
            .equalsIgnoreCase(getPopulatedTime(getActivity(), secondCalendar, false));
  }

  private String getMTxtSpecialInstruction() {
    try {
      // The instruction is sent URL-encoded as UTF-8. Returns null if the field or the encoding
      // fails.
      return URLEncoder.encode(mTxtSpecialInstruction.getText().toString(), "UTF-8");
    } catch (Exception e) {
      return null;
    }
  }

  private void setMTxtSpecialInstruction(String specialInstruction) {
    try {
      // Reverses getMTxtSpecialInstruction. If the text cannot be decoded, for example because of
      // a lone '%', it is shown as stored.
      String decodedInstruction = URLDecoder.decode(specialInstruction, "UTF-8");
      mTxtSpecialInstruction.setText(decodedInstruction);
    } catch (Exception e) {
      mTxtSpecialInstruction.setText(specialInstruction);
    }
  }

  private void smartRecommendationInitialization() {
    pairingRecommendationRecyclerView = rootView.findViewById(R.id.rv_pairing_recommendation);
    pairingRecommendationRecyclerView.addItemDecoration(new PairingsItemDecoration());
    pairRecommendationLayout = rootView.findViewById(R.id.lL_pair_recommendation);
    txtVwPairingTitle = rootView.findViewById(R.id.txtVw_pairing_title);
    // Two columns, matching the spanCount of PairingsItemDecoration.
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
    pairingRecommendationRecyclerView.setLayoutManager(layoutManager);
    txtVwPairingTitle.setText(RecommendationsSiteConfig.getProductDetailsSmartDescription(getContext()));
  }

  /**
   * Detail screens opened from a pairing item are created with the hide flag set, so they do not
   * load their own pairings.
   */
  private void hidePairingAndRecommendationIfFromRecommendation(){
    String favoriteRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
    if(!hideParingAndRecommendation) {
      greatPairingToYourMealConfig(favoriteRestaurantId);
    } else {
      pairRecommendationLayout.setVisibility(View.GONE);
    }
  }

  private void showPairingsAndRecommendationSection() {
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

  @Override
  public void onPairingAndRecommendationItemClick(PairingRecommendationModel itemInfo) {
    SmartRecommendationAnalytics.trackActionForGreatPairingAndRecommendationProductOnClick(menuCatagoryName, mMenuDetails.getName());
    String favoriteRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
    Bundle bundle = new Bundle();
    // The new screen hides its pairings and marks itself as coming from a recommendation. This
    // marks later cart adds for analytics.
    bundle.putBoolean("HIDE_PAIRING_AND_RECOMMENDATION", true);
    bundle.putBoolean("FROM_RECOMMENDATION", true);
    bundle.putString("keys.KEY_RESTAURANT_ID", favoriteRestaurantId);
    bundle.putString("keys.KEY_MENU_ID", itemInfo.getId());
    MenuItemDetailsFragment menuItemDetailsFragment = (MenuItemDetailsFragment) instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), bundle);
    menuItemDetailsFragment.setTargetFragment(this, 1603);
    getTabFragmentManager().addFragmentInCurrentTab(menuItemDetailsFragment);
  }

  /**
   * The request excludes items already in the cart and is limited to the configured number of
   * recommendations. If building it fails, this is only logged and the section is left unchanged.
   */
  private void getGreatPairingToYourMeal(String restaurantId) {
    try {
      RecommendationMenuPayload greatPairingMenuPayLoad = new RecommendationMenuPayload();
      greatPairingMenuPayLoad.setRestaurantId(restaurantId);
      greatPairingMenuPayLoad.setNumberOfRecommendations(RecommendationsSiteConfig.getProductDetailsSmartRecommendationsThreshold(getContext()));
      greatPairingMenuPayLoad.setExcludedIds(getExcludeIds());
      greatPairingMenuPayLoad.setCategoryType(mMenuDetails.getCategoryType());
      greatPairingMenuPayLoad.setId(mMenuDetails.getId());
      SmartRecommendationService.getInstance().getGreatPairingWithYourMeal(getContext(), greatPairingMenuPayLoad, greatPairingToYourMealCallBack);
    } catch (BaseException e) {
      Log.e("ERROR", "an exception was thrown", e);
    }
  }

  private void onGreatPairingToYourMeal(List<RecommendationMenu.Entity> response) {
    // Clear first so repeated responses replace the list instead of adding to it. A null or empty
    // response hides the section.
    greatPairingToYourMeals.clear();
    if (response != null && !response.isEmpty()) {
      greatPairingToYourMeals.addAll(getRecommendationModel(response));
    }
    setAnalyticsState();
    showPairingsAndRecommendationSection();
  }

  private List<PairingRecommendationModel> getRecommendationModel(List<RecommendationMenu.Entity> entities) {
    List<PairingRecommendationModel> pairingRecommendationModels = new ArrayList<>();
    for (RecommendationMenu.Entity entity : entities) {
       // isFavorite scans the whole favorite list once for each recommended entity.
       pairingRecommendationModels.add(new PairingRecommendationModel(entity.getId(), entity.getName(), entity.getPlu(), entity.getPriceList(), entity.getImageUrl(), entity.isAlcohol(), isFavorite(entity.getId())));
    }
    return pairingRecommendationModels;
  }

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

  private void greatPairingToYourMealConfig(String favoriteRestaurantId) {
    // Recommendations are requested only when the site config enables them.
    if (RecommendationsSiteConfig.isEnableMenuDetailsSmartRecommendationsThreshold(getContext())) {
      getGreatPairingToYourMeal(favoriteRestaurantId);
    }
  }


  private String getExcludeIds(){
    OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
      if (orderDetailCache != null){
        CreateOrderModel order = orderDetailCache.getOrders();
        if (order != null) {
          Collection<MenuItemModel> items = order.getItems();
          if (items != null) {
            // Comma-separated ids of the cart items, e.g. "12,34". Null items are skipped. The
            // result is "" when there is no cached order or items.
            return items.stream().filter(Objects::nonNull).map(MenuItemModel::getId).collect(Collectors.joining(","));
          }
        }
      }



    return "";
  }


  private String getMediaURL(){
    return "https://media.restaurant.example/en_us/images/product/og-mapp-mh-";
  }

  /**
   * Spaces a two-column grid with 15dp between items.
   */
  public static class PairingsItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount, spacing;
    private final boolean includeEdge;

    public PairingsItemDecoration() {
      spanCount = 2;
      spacing = ScreenUtils.dp(15);
      includeEdge = false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view); // item position
      int column = position % spanCount; // item column

      if (includeEdge) {
        outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
        outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

        if (position < spanCount) { // top edge
          outRect.top = spacing;
        }
        outRect.bottom = spacing; // item bottom
      } else {
        // No outer edges: each item gets a share of the gap. With spacing 30px, column 0 gets left
        // 0 and right 15, and column 1 gets left 15 and right 0. That makes 30px between the
        // columns and none at the sides.
        outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
        outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
        // Only rows after the first get a top gap, so the grid starts flush at the top.
        if (position >= spanCount) {
          outRect.top = spacing; // item top
        }
      }
    }
  }

}
