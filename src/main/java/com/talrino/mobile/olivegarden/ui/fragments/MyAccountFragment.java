/*
 * Shows the signed-in user's account screen: name, email, a preferred restaurant, and summary
 * lines for favorites, payment cards and the most recent order, with links to the related screens.
 * On view creation it fetches the profile, and getProfileCallBack stores it in preferences and in
 * profileModel, which the grid summaries and the order lookup read. Choosing a restaurant by zip
 * code runs a chain of calls: geocode, nearby-restaurant search, save of the first result as
 * preferred, profile reload, then a details fetch that caches the restaurant and shows it. The
 * isFromSetPreferredRestaurant flag tells the shared profile callback which of its two paths to
 * take.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetailsEmail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Orders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PreferredRestaurantModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantMobileSiteModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.FavoriteService;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.RoundedImageView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Display User Information
 */

public class MyAccountFragment extends OGBaseTabFragment implements View.OnClickListener {

    private CustomTextView userName;
    private static final String TAG = "MyAccount";
    private CustomTextView emailAddress;
    private CustomTextView addressText;
    private CustomTextView addressDetailText, restaurantNameText;
    private RelativeLayout editAccountButton;
    private LinearLayout orderLayout;
    private LinearLayout favLayout;
    private LinearLayout newsSpecialsLayout;
    private LinearLayout paymentOptionsLayout;
    private ImageView preferredLocationEditButton;
    private RoundedImageView profileAccount;
    private CustomTextView orderInfo;
    private CustomTextView favInfo;
    private CustomTextView paymentOptionsInfo;
    /**
     * Set in getPreferredLocation to record whether the geocoded country was the US rather than
     * Canada.
     */
    private boolean isUSZipcode = false;
    /**
     * Becomes true once a search yields a restaurant, and false when the geocoded zip falls
     * outside the two accepted countries.
     */
    private boolean hasZipcodeValid = false;
    private boolean isFetchingByZipCode;
    /**
     * Shared account service used both for the first profile load and for the reload after a
     * preferred restaurant is saved; both requests answer to getProfileCallBack.
     */
    private AccountService accountService = AccountService.getInstance();
    /**
     * Bundle key under which goToFavoritePage hands the whole profile model to the favorites
     * screen.
     */
    public static final String KEY_FAVORITE_MENU = "FAVORITE_MENU";
    private RelativeLayout prefferedLocationLayout;
    private CustomTextView zipCodeErrorMessage, zipCodeLine;
    private LinearLayout findPrefferedLocationLayout;
    private EditText zipCodeEditText;
    private ImageView zipCodeErrorIcon;
    private LocationService locationService;
    private OrderService orderService;
    /**
     * HTTP OK status; orderListCallBack compares the response code with it instead of calling
     * isSuccessful.
     */
    public static final int SUCCESS_RESPONSE = 200;
    /**
     * Bundle key that navigateToFindRestaurant uses to pass the current postal code to the
     * restaurant finder.
     */
    public static final String KEY_ZIP_CODE = "ZIP_CODE";
    /**
     * Holds the chosen restaurant's display fields between the search callback and
     * showPrefferedLocation; restaurantNameData and postalCode are also refreshed from the cache
     * by showPreferredLocation and read by navigateToFindRestaurant.
     */
    private String restaurantNameData;
    private String restaurantAddressData;
    private String city, state, postalCode;
    private RoundedImageView frameLayout;
    private SearchResultRestaurant mSearchResultRestaurant;
    private TextInputLayout zipCodeInputLayout;
    /**
     * Lower-case country codes; the geocoder's country code is compared with them ignoring case,
     * so only US and Canadian zip codes start a restaurant search.
     */
    public static final String CANADA_COUNTRY_CODE = "ca";
    public static final String US_COUNTRY_CODE = "us";
    private Context context;
    /**
     * Offset and page size sent, as strings, with the latitude and longitude restaurant search;
     * only the first usable restaurant of the returned page is kept.
     */
    public static final String OFFSET_LOCATION = "0";
    public static final String PAGE_SIZE_LOCATION = "5";
    /**
     * Order types, compared ignoring case, that getOrderDetails accepts when picking the order to
     * summarize.
     */
    public static final String ORDER_TYPE_TO_GO = "toGo";
    public static final String ORDER_TYPE_MENU = "menu";
    /**
     * Bundle flag set to true when this screen opens the favorites screen or the restaurant
     * finder.
     */
    public static final String KEY_FROM_MY_ACCOUNT = "FROM_MY_ACCOUNT";
    private List<GiftCardListModel> displayGiftCardList = null;
    /**
     * JSON keys checked on service responses: a top-level error key marks a failed call, and the
     * orders key marks an order list.
     */
    public static final String ERROR = "error";
    public static final String ORDERS = "orders";
    private int giftvalue = 0;

    /**
     * Latest parsed profile; null until getProfileCallBack or addPreferredRestaurantCallBack sets
     * it, so each reader checks it and its user info first.
     */
    private UserProfileModel profileModel;

    // Set while a newly chosen preferred restaurant is being saved, so the profile reload fetches its details
    private boolean isFromSetPreferredRestaurant = false;

    /**
     * Handles the nearby-restaurant search started by getPreferredLocation. It drops coming-soon
     * restaurants, takes the first one left, caches its name, first address line, city, state and
     * formatted zip for showPrefferedLocation, and asks the service to save it as preferred. An
     * empty list, an unsuccessful response or a thrown error dismisses the progress dialog and
     * shows the location-not-found dialog.
     */
    private RetrofitCallBack<RestaurantFinderResult> locationsListCallBack = new RetrofitCallBack<RestaurantFinderResult>() {
        @Override
        public void onResponse(Call<RestaurantFinderResult> call, Response<RestaurantFinderResult> response) {
            if (response.isSuccessful()) {
                // Stores the response's cookie before the next call in the chain,
                // setPreferredRestaurant, is made.
                saveCookie(getActivity(), response);
                try {
                    // Filtering runs before the size check, so a result holding only coming-soon
                    // restaurants counts as empty and shows the not-found dialog.
                    List<SearchResultRestaurant> restaurants = CommonUtils.removeComingSoonRestaurant(response.body()
                            .getRestaurants());
                    if (restaurants.size() > 0) {
                        SearchResultRestaurant restaurantFinder = restaurants.get(0);
                        RestaurantAddress address = restaurantFinder.getAddress();
                        String restaurantId = restaurantFinder.getId();
                        restaurantNameData = restaurantFinder.getName();
                        restaurantAddressData = address.getLineOne();
                        city = address.getCity();
                        state = address.getState();
                        postalCode = CommonUtils.displayFormattedZipCode(address.getZipCode());

                        hasZipcodeValid = true;

                        // Set while a newly chosen preferred restaurant is being saved
                        isFromSetPreferredRestaurant = true;

                        // The progress dialog stays open here; it is closed at the end of the
                        // chain by the restaurant-details callback or by an error path.
                        setPreferredRestaurant(restaurantId);
                    } else {
                        dismissProgressDialog();
                        CommonUtils.showNotFoundLocation(getActivity());
                    }
                } catch (Exception ex) {
                    LOG.e(TAG, "Error: ", ex);
                    dismissProgressDialog();
                    CommonUtils.showNotFoundLocation(getActivity());
                }
            } else {
                dismissProgressDialog();
                CommonUtils.showNotFoundLocation(getActivity());
            }
            // Cleared on every response path, including those that already showed a dialog.
            isFetchingByZipCode = false;
        }

        @Override
        public void onFailure(Call<RestaurantFinderResult> call, Throwable t) {
            LOG.e(TAG, "Error: ", t);
            dismissProgressDialog();
            // A transport failure shows the service-off dialog rather than the not-found dialog
            // used for empty or unsuccessful responses.
            CommonUtils.showServiceOffDialog(getContext());
            if (isFetchingByZipCode)
                isFetchingByZipCode = false;
        }
    };

    /**
     * Inflates the profile layout, binds the views to fields and gets the location and order
     * service singletons; data is not loaded here but in onViewCreated and onTabResumed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        userName = (CustomTextView) view.findViewById(R.id.my_acc_user_name);
        emailAddress = (CustomTextView) view.findViewById(R.id.my_acc_email_address);
        editAccountButton = (RelativeLayout) view.findViewById(R.id.profile_section);
        preferredLocationEditButton = (ImageView) view.findViewById(R.id.preferred_loc_edit);
        profileAccount = (RoundedImageView) view.findViewById(R.id.photo_profile);
        orderLayout = (LinearLayout) view.findViewById(R.id.ordersMyAccount);
        favLayout = (LinearLayout) view.findViewById(R.id.myFavoriteMyAccount);
        newsSpecialsLayout = (LinearLayout) view.findViewById(R.id.newsAndSpecialsMyAccount);
        paymentOptionsLayout = (LinearLayout) view.findViewById(R.id.paymentMyAccount);
        orderInfo = (CustomTextView) view.findViewById(R.id.grid_view_info_order);
        favInfo = (CustomTextView) view.findViewById(R.id.grid_view_info_favorite);
        paymentOptionsInfo = (CustomTextView) view.findViewById(R.id.grid_view_info_payment);
        addressText = (CustomTextView) view.findViewById(R.id.address_line_info_account);
        addressDetailText = (CustomTextView) view.findViewById(R.id.address_detail_info_account);
        restaurantNameText = (CustomTextView) view.findViewById(R.id.restaurant_name_info_account);
        prefferedLocationLayout = (RelativeLayout) view.findViewById(R.id.preferred_loc_account);
        findPrefferedLocationLayout = (LinearLayout) view.findViewById(R.id.find_preffered_loc_layout);
        zipCodeInputLayout = (TextInputLayout) view.findViewById(R.id.zipCodeInputLayoutAccount);
        zipCodeErrorIcon = (ImageView) view.findViewById(R.id.my_account_zip_warning_icon);
        zipCodeEditText = (EditText) view.findViewById(R.id.my_account_zip_code);
        zipCodeErrorMessage = (CustomTextView) view.findViewById(R.id.my_account_zip_error_message);
        zipCodeLine = (CustomTextView) view.findViewById(R.id.my_account_zip_line);
        frameLayout = (RoundedImageView) view.findViewById(R.id.frame_profile_picture);
        locationService = LocationService.getInstance();
        orderService = OrderService.getInstance();

        // Pressing the keyboard's search action runs the inherited validateZipCode with the line,
        // message and icon views it should mark, and only a zip it accepts starts
        // getPreferredLocation.
        zipCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (validateZipCode(zipCodeEditText.getText().toString(),
                            zipCodeLine, zipCodeErrorMessage, zipCodeErrorIcon)) {
                        getPreferredLocation(zipCodeEditText
                                .getText().toString());
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        setListeners();

        //AnalyticTracker
        TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                "More Options | My Account : My Account Screen",
                "More Options : My Account");

        return view;
    }

    /**
     * Current class listener
     */
    private void setListeners() {
        // All six targets route to onClick, which tells them apart by view id.
        editAccountButton.setOnClickListener(this);
        preferredLocationEditButton.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        favLayout.setOnClickListener(this);
        paymentOptionsLayout.setOnClickListener(this);
        newsSpecialsLayout.setOnClickListener(this);
    }


    /**
     * Setting data on UI
     */
    private void setDataProfile() {
        // The name comes from CommonUtils and the email from the inherited profile data; the email
        // is skipped when that data or its user info is null.
        String name = CommonUtils.getUserName(getActivity());
        userName.setText(name);
        if (getUserProfileData() != null && getUserProfileData().getUserInfo() != null) {
            emailAddress.setText(getUserProfileData().getUserInfo().getEmail());
        }
        setProfilePicture(profileAccount, frameLayout, false, false,false);
        // Reads profileModel, so on a resume before the profile has loaded, the favorite and
        // payment lines are left as they are.
        setMyAccountGridDataInformation(); //to set favorite and payment info
        setPreferredLocation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog opened here stays up until one of the profile or follow-up callbacks
        // dismisses it.
        showLoadingProgressDialog(getActivity());
        getUserProfileFromService();
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();

        //Set the page Title
        setHeaderContent(true, getResources().getString(R.string.my_account_title_page_title), true, false);
        setCartLayout(true);
        // Refreshes the shown profile from cached data each time the tab returns, such as after
        // editing the profile or choosing a restaurant in another screen.
        setDataProfile();
    }

    @Override
    public void onClick(View v) {

        // Each branch except the profile and location edits first sends an analytics action named
        // by the tile's title string, then opens the matching screen in the current tab.
        switch (v.getId()) {
            //Handle Edit ProfileImage
            case R.id.profile_section:
                goToEditProfileInfoPage();
                break;
            case R.id.preferred_loc_edit:
                editPreferredLocation();
                break;
            case R.id.ordersMyAccount:
                // Analytics
                myAccountAnalyticTrackAction(getResources().getString(R.string.orders_title_my_account));
                goToOrderHistory();
                break;
            case R.id.myFavoriteMyAccount:
                // Analytics
                myAccountAnalyticTrackAction(getResources().getString(R.string.favorite_title_my_account));
                goToFavoritePage();
                break;
            case R.id.paymentMyAccount:
                //Analytics
                myAccountAnalyticTrackAction(getResources().getString(R.string.payment_title_my_account));
                goToPaymentSettingPage();
                break;
            case R.id.newsAndSpecialsMyAccount:
                // Analytics
                myAccountAnalyticTrackAction(getResources().getString(R.string.news_and_specials_title_my_account));
                goToWebViewPage();
                break;
            default:
                break;
        }
    }

    private void goToOrderHistory() {
        // Each goTo method pushes a new fragment onto the current tab's stack, so going back
        // returns to this screen.
        getTabFragmentManager().addFragmentInCurrentTab((OrderHistoryFragment) instantiate(getActivity(),
                OrderHistoryFragment.class.getName()));
    }

    private void goToPaymentSettingPage() {
        getTabFragmentManager().addFragmentInCurrentTab((PaymentSettingsFragment) instantiate(getActivity(),
                PaymentSettingsFragment.class.getName()));
    }

    /**
     * Go to the edit profile page
     */
    private void goToEditProfileInfoPage() {
        getTabFragmentManager().addFragmentInCurrentTab((EditProfileInformationsFragment) instantiate(getActivity(),
                EditProfileInformationsFragment.class.getName()));
    }

    private void goToWebViewPage() {
        // Create new fragment and transaction
        Bundle bundle = new Bundle();
        // The bundle passed to the news screen is empty.
        getTabFragmentManager().addFragmentInCurrentTab((SpecialNewsFragment)
                instantiate(getActivity(), SpecialNewsFragment.class.getName(), bundle));
    }

    /**
     * Reads the inherited profile data again rather than the cached field, and does nothing when
     * it or its user info is null. When the preferred restaurant's site id matches either of the
     * two listed site ids, ignoring case, it opens the full restaurant finder; otherwise it swaps
     * the shown location card for the zip entry form with its error markers hidden.
     */
    private void editPreferredLocation() {
        profileModel = getUserProfileData();
        if (profileModel != null && profileModel.getUserInfo() != null) {
            PreferredRestaurantModel prefRestModel = getPreferredRestaurant(profileModel.getUserInfo());
            if (prefRestModel != null &&
                    ("longHornMobileSite".equalsIgnoreCase(prefRestModel.getSiteId())
                            || "longHornSite".equalsIgnoreCase(prefRestModel.getSiteId()))) {
                navigateToFindRestaurant();
            } else {
                prefferedLocationLayout.setVisibility(View.GONE);
                findPrefferedLocationLayout.setVisibility(View.VISIBLE);
                zipCodeErrorIcon.setVisibility(View.GONE);
                zipCodeErrorMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the order lookup whose result ends in setOrderHistory; it is called only after a
     * fresh profile load and only while the network is available.
     */
    private void setMyAccountOrderGridDataInformation() {
        if (profileModel != null && profileModel.getUserInfo() != null) {
            callOrderService(profileModel.getUserId());
        }
    }

    private void setMyAccountGridDataInformation() {
        if (profileModel != null && profileModel.getUserInfo() != null) {
            // The favorite line shows the display name of the last entry in the whole
            // favorite-menu list, once CommonUtils reports at least one favorite for the given
            // site id.
            if (CommonUtils.isHaveFavoriteMenuForRestaurant(profileModel.getUserInfo().getFavoriteMenus(), "longHornMobileSite")) {
                int indexLastFavorite = profileModel.getUserInfo().getFavoriteMenus().size() - 1;
                String menu = ((UserInfoFavoriteMenu) profileModel.getUserInfo().getFavoriteMenus().get(indexLastFavorite)).getDisplayName();
                favInfo.setText(String.format(getActivity().getResources().
                        getString(R.string.fav_info_my_account), menu));
                favInfo.setVisibility(View.VISIBLE);
            } else {
                favInfo.setVisibility(View.GONE);
            }
            // Gift cards decide the branch, but setCardCount still adds the saved card list, so 2
            // gift cards and 1 saved card show a count of 3.
            if (profileModel.getUserInfo().getGiftCards() != null
                    && profileModel.getUserInfo().getGiftCards().size() > 0) {
                // The copy is kept in displayGiftCardList; only its size is passed on.
                displayGiftCardList = new ArrayList<GiftCardListModel>();
                for (GiftCardListModel giftCards : profileModel.getUserInfo().getGiftCards()) {
                    displayGiftCardList.add(giftCards);
                }
                int giftCardSize = displayGiftCardList.size();
                setCardCount(giftCardSize);
            } else if (profileModel.getUserInfo().getCardsList() != null && profileModel.getUserInfo().getCardsList().size() >0){
                setCardCount();
            }else{
                paymentOptionsInfo.setText(R.string.no_payment_card);
            }

        }
    }

    /**
     * Geocodes the typed zip code through CommonUtils and uses the first match. A US or Canadian
     * match sends its latitude and longitude to the restaurant search, answered by
     * locationsListCallBack; another country marks the zip field with the invalid-zip error and
     * hides the location card; no match shows the not-found dialog.
     */
    private void getPreferredLocation(String zipCode){
        showLoadingProgressDialog(getActivity());
        List<Address> addressList = CommonUtils.getGeoAddressList(getActivity(), zipCode);
        if(addressList != null && !addressList.isEmpty()){
            try{
                // A null country code throws in the comparison below and ends in the catch, which
                // only dismisses the dialog and logs.
                String countryCode = addressList.get(0).getCountryCode();
                if(countryCode.equalsIgnoreCase(US_COUNTRY_CODE)
                        || countryCode.equalsIgnoreCase(CANADA_COUNTRY_CODE)) {
                    myAccountAnalyticTrackAction("Search");
                    isUSZipcode = (countryCode.equalsIgnoreCase(US_COUNTRY_CODE)) ? true : false;

                    locationService.getRestaurantsListByLatLong(getActivity(),
                            String.valueOf(addressList.get(0).getLatitude()),
                            String.valueOf(addressList.get(0).getLongitude()),
                            OFFSET_LOCATION,
                            PAGE_SIZE_LOCATION, locationsListCallBack);

                    // The keyboard is hidden as soon as the asynchronous request is queued, not
                    // when it answers.
                    hideKeyboard(zipCodeEditText);
                }
                else {
                    dismissProgressDialog();
                    zipCodeErrorMessage.setText(R.string.zip_code_invalid_error_message);
                    zipCodeLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                    zipCodeErrorMessage.setVisibility(View.VISIBLE);
                    zipCodeErrorIcon.setVisibility(View.VISIBLE);
                    prefferedLocationLayout.setVisibility(View.GONE);
                    hasZipcodeValid = false;
                }
            }catch(Exception e){
                dismissProgressDialog();
                LOG.e(TAG, "Error: ", e);
            }
        }else{
            CommonUtils.showNotFoundLocation(getActivity());
            hideKeyboard(zipCodeEditText);
            dismissProgressDialog();
        }
    }

    /**
     * Asks FavoriteService to add the restaurant as preferred; the answer comes to
     * addPreferredRestaurantCallBack. A BaseException thrown while starting the call ends the
     * chain with the service-off dialog.
     */
    private void setPreferredRestaurant(String restaurantId){
        FavoriteService favoriteService = FavoriteService.getInstance();
        try {
            favoriteService.setPreferredRestaurant(getContext(), restaurantId, "add",
                    addPreferredRestaurantCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Loads the full details of the profile's preferred restaurant and caches the raw JSON body as
     * the preferred, nearest and current restaurant, with its id as both preferred and current id,
     * before showing the card. It runs only on the path after a preferred restaurant was saved, so
     * profileModel has just been refreshed.
     */
    private void callGetRestaurantDetails(){
        PreferredRestaurantModel user = getPreferredRestaurant(profileModel.getUserInfo());
        // Assigned exactly once on each branch, so the variable is effectively final and the
        // callback below can capture it.
        String preferredRestId;
        RestaurantMobileSiteModel preferredRestaurant = null;
        if (user != null)
            preferredRestaurant = user.getPreferredRestaurant();
        if (preferredRestaurant != null && preferredRestaurant.getRestaurantIdentifier() != null) {
            preferredRestId = preferredRestaurant.getRestaurantIdentifier();
        } else {
            preferredRestId = "";
        }
        try {
            LocationService.getInstance().getRestaurantDetails(getContext(),
                    preferredRestId, new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // The dialog is closed first so every response, successful or not,
                            // ends it.
                            dismissProgressDialog();
                            if (response.isSuccessful()) {
                                PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
                                PreferenceManager.PREFERRED_RESTAURANT.setStringValue(getActivity(), response.body());
                                PreferenceManager.NEAREST_RESTAURANT.setStringValue(getActivity(), response.body());
                                PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getActivity(), preferredRestId);

                                //Set current restaurant with preferred restaurant
                                PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), preferredRestId);
                                PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(), response.body());

                                // show preferred restaurant
                                showPrefferedLocation();
                            } else {
                                // Uses the inherited dialog helper, which receives the
                                // unsuccessful response itself.
                                showServiceOffDialog(TAG, response);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            LOG.e(TAG, "Error: ", t);
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                    });
        } catch (Exception ex) {
            LOG.e(TAG, "Error: ", ex);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Shows the card filled from the fields that locationsListCallBack cached, with the detail
     * line built as city, a comma, state and the formatted zip, and clears the flag so later
     * profile loads take the normal path.
     */
    private void showPrefferedLocation(){
        findPrefferedLocationLayout.setVisibility(View.GONE);
        prefferedLocationLayout.setVisibility(View.VISIBLE);
        restaurantNameText.setText(restaurantNameData);
        addressText.setText(restaurantAddressData);
        addressDetailText.setText(city + ", " + state
                + " " + postalCode);
        hasZipcodeValid = true;

        isFromSetPreferredRestaurant = false;
    }

    /**
     * Reads the preferred restaurant JSON cached by callGetRestaurantDetails. With a close date,
     * the restaurant is shown only while now is strictly before that date; on or after it, or with
     * nothing cached, the zip entry form is shown instead.
     */
    private void setPreferredLocation(){
        if(PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity()) != null){
            RestaurantDetail preferredRestaurant = CommonUtils.convertJsonToClass(PreferenceManager.PREFERRED_RESTAURANT.getStringValue
                    (getActivity()), RestaurantDetail.class);
            if(preferredRestaurant.getCloseDate() != null){
                Timestamp currentDate = new Timestamp(System.currentTimeMillis());
                Date presentDate = new Date(currentDate.getTime());
                Timestamp restaurantCloseDate = new Timestamp(preferredRestaurant.getCloseDate().getTime());
                Date closeDate = new Date(restaurantCloseDate.getTime());

                if(presentDate.before(restaurantCloseDate)){
                    showPreferredLocation(preferredRestaurant);
                }else{
                    hidePreferredLocation();
                }
            }else{
                showPreferredLocation(preferredRestaurant);
            }
        }else{
            hidePreferredLocation();
        }
    }

    /**
     * Fills the card's texts from a cached restaurant and refreshes postalCode and
     * restaurantNameData for navigateToFindRestaurant; it does not change which layout is visible.
     */
    private void showPreferredLocation(RestaurantDetail preferredRestaurant) {
        RestaurantAddress preferredLocationAddress = preferredRestaurant.getAddress();
        postalCode = CommonUtils.displayFormattedZipCode(preferredLocationAddress.getZipCode());
        restaurantNameText.setText(preferredRestaurant.getName());
        addressText.setText(preferredLocationAddress.getLineOne());
        addressDetailText.setText(preferredLocationAddress.getCity() + ", "
                + preferredLocationAddress.getState() + " "
                + postalCode);
        restaurantNameData = preferredRestaurant.getName();
    }

    /**
     * Same visibility switch as the non-finder branch of editPreferredLocation.
     */
    private void hidePreferredLocation() {
        prefferedLocationLayout.setVisibility(View.GONE);
        findPrefferedLocationLayout.setVisibility(View.VISIBLE);
        zipCodeErrorIcon.setVisibility(View.GONE);
        zipCodeErrorMessage.setVisibility(View.GONE);
    }

    /**
     * Requests the user's recent menu orders with fixed paging and filter arguments; the response
     * goes to orderListCallBack, and a throw while starting the call only closes the dialog.
     */
    private void callOrderService(String userId){

        UserId id = new UserId(userId);
        try {
            showLoadingProgressDialog(getActivity());
            orderService.getAllRecentMenuOrders(getActivity(), id,
                    0,
                    10,
                    "4",
                    orderListCallBack,
                    "-365");
        } catch (Exception e) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Opens the restaurant finder prefilled with the last known zip and restaurant name, with its
     * header hidden and the from-account flag set.
     */
    public void navigateToFindRestaurant() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ZIP_CODE, postalCode);
        bundle.putString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME", restaurantNameData);
        bundle.putBoolean(KEY_FROM_MY_ACCOUNT, true);
        bundle.putBoolean("keys.IS_SHOW_HEADER", false);
        getTabFragmentManager().addFragmentInCurrentTab((RestaurantFinderFragment) instantiate(getActivity(),
                RestaurantFinderFragment.class.getName(), bundle));
    }

    /**
     * Walks the sorted list and summarizes only the first order whose type is menu or to-go,
     * ignoring case; the return stops the loop after it. If no order matches, the order line keeps
     * its previous state. The details come from the order object itself, so the dialog is shown
     * and dismissed within the same pass.
     */
    private void getOrderDetails(List<Order> orderInfo) {
        for (int i = 0; i < orderInfo.size(); i++) {
            OrderDetailsEmail orderDetails = new OrderDetailsEmail();
            String orderType = orderInfo.get(i).getOrderType();
            if (orderType.equalsIgnoreCase(ORDER_TYPE_MENU) || orderType.equalsIgnoreCase(ORDER_TYPE_TO_GO)) {
                orderDetails.setEmailId(orderInfo.get(i).getEmailId());
                String orderId = orderInfo.get(i).getOrderId();
                try {
                    showLoadingProgressDialog(getActivity());
                    OrderDetails order = orderInfo.get(i).getOrderDetails();
                    if (order != null) {
                        dismissProgressDialog();
                        setOrderHistory(order.getItems());
                    } else {
                        dismissProgressDialog();
                        // An accepted order without details shows the service-off dialog.
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                } catch (Exception e) {
                    dismissProgressDialog();
                    LOG.e(TAG, "Error: ", e);
                }
                return;
            }
        }
    }

    /**
     * Joins item names with commas into the order summary; for "Soup" and "Salad" it builds "Soup,
     * Salad, " and then trims it to "Soup, Salad". A single item's name is used as is, and an
     * empty list hides the line while still formatting it with an empty name.
     */
    public void setOrderHistory(List<OrderItemModel> orderHistory) {
        String names = "";
        StringBuilder concateName = new StringBuilder();
        if (orderHistory.size() > 1) {
            for (int i = 0; i < orderHistory.size(); i++) {
                concateName.append(orderHistory.get(i).getName());
                concateName.append(", ");
            }
            // Drop the trailing ", " separator
            concateName.delete(concateName.length() - 2, concateName.length());
            names = concateName.toString();
            orderInfo.setVisibility(View.VISIBLE);
        } else if (orderHistory.size() == 1) {
            names = orderHistory.get(0).getName();
            orderInfo.setVisibility(View.VISIBLE);
        } else {
            orderInfo.setVisibility(View.GONE);
            names = "";
        }

        orderInfo.setText(String.format(getActivity().getResources().
                getString(R.string.order_info_my_account), names));

    }

    /**
     * Passes the whole profile model, serialized into the bundle, to the favorites screen; nothing
     * happens while the profile is not loaded.
     */
    private void goToFavoritePage() {

        if (profileModel != null && profileModel.getUserInfo() != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_FAVORITE_MENU, profileModel);
            bundle.putBoolean(KEY_FROM_MY_ACCOUNT, true);

            getTabFragmentManager().addFragmentInCurrentTab((FavoriteMenuFragment)
                    instantiate(getActivity(), FavoriteMenuFragment.class.getName(), bundle));
        }
    }

    /**
     * Answer to the save-preferred-restaurant request. The isAdded checks drop answers that arrive
     * after the fragment has left its activity, when getActivity would return null. On success it
     * reloads the profile with the user id from the stored profile JSON, and getProfileCallBack,
     * seeing isFromSetPreferredRestaurant, goes on to the restaurant details.
     */
    RetrofitCallBack<String> addPreferredRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            if (!isAdded()) {
                return;
            }
            if (response.isSuccessful()) {
                // Null here means the body could not be read as JSON, which is handled like a
                // service failure.
                JSONObject json = getJsonObjectFromResponse(MyAccountFragment.class, response);
                if (json == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());

                } else {
                    try {
                        if (json.has(ERROR)) {
                            dismissProgressDialog();
                            // The error payload is parsed into the framework ErrorModel so its
                            // message can be shown; without a message the generic dialog is used.
                            ErrorModel errorModel =
                                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                                            convertJsonToClass(json.toString(),
                                                    com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel.class);
                            if (errorModel != null && errorModel.getError() != null) {
                                CommonUtils.showServiceOffDialog(getActivity(), errorModel.getError().getMessage());
                            } else {
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        }else{
                            String profile = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
                            // Any exception while reading the stored profile or starting the
                            // reload is caught below and shown as the service-off dialog.
                            profileModel = CommonUtils.convertJsonToClass(profile, UserProfileModel.class);
                            String userId = profileModel.getUserId();
                            UserId id = new UserId(userId);
                            accountService.getProfileDetails(getActivity(), id, getProfileCallBack);
                        }
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                    }

                }
            }else{
                dismissProgressDialog();
                showServiceOffDialog(TAG, response);
            }


        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (!isAdded()) {
                return;
            }
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };


    /**
     * Shared answer to every profile request. A JSON body with a userId key is saved as the stored
     * profile and parsed into profileModel, then either the preferred restaurant details are
     * fetched or the screen is filled. Each failure path clears the saved app cookie and shows the
     * service-off dialog; a body with neither an error nor a userId key leads to no action.
     */
    private RetrofitCallBack<String> getProfileCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                JSONObject json = getJsonObjectFromResponse(MyAccountFragment.class, response);
                if (json == null) {
                    dismissProgressDialog();
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                    CommonUtils.showServiceOffDialog(getActivity());


                } else {
                    try {
                        if (json.has(ERROR)) {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                        } else {
                            if (json.has("userId")) {
                                // The cookie is saved only for a body that carries a user id.
                                saveCookie(getActivity(), response);
                                PreferenceManager.USER_PROFILE.setStringValue(getActivity(), json.toString());
                                // The profile is read back from preferences, so profileModel
                                // matches exactly what was stored.
                                String profile = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
                                profileModel = CommonUtils.convertJsonToClass(profile, UserProfileModel.class);

                                // After saving a new preferred restaurant only its details are loaded
                                if (isFromSetPreferredRestaurant) {
                                    callGetRestaurantDetails();
                                } else {
                                    setDataProfile(); //set User Image and Info
                                    setCartLayout(true);
                                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                                        setMyAccountOrderGridDataInformation();
                                    }
                                }


                            }
                        }
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                        PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                }
            } else {
                PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                dismissProgressDialog();
                showServiceOffDialog(TAG, response);
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
            CommonUtils.showServiceOffDialog(getContext());
        }
    };


    /**
     * Answer to the recent-orders request. The body is parsed as plain JSON, and if that fails it
     * is decrypted with CommonUtils and parsed again. An error key ends quietly with the dialog
     * closed; an orders key caches the raw JSON and the fetch time in preferences, then sorts the
     * orders and hands them to getOrderDetails.
     */
    private RetrofitCallBack<String> orderListCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> response, Response<String> model) {

            // Only a status of exactly 200 counts as success here.
            if (model.code() == SUCCESS_RESPONSE) {
                JSONObject joResponse = null;
                try {
                    joResponse = new JSONObject(model.body());
                    dismissProgressDialog();
                } catch (JSONException ex) {
                    LOG.e(TAG, "Error: ", ex);
                    try {
                        // This fallback does not close the dialog; the branches below do.
                        joResponse = new JSONObject(CommonUtils.decryptMessage(model.body(), getActivity()));
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                    }
                } catch (Exception e) {
                    // Any other failure shows the service-off dialog here, and again below because
                    // joResponse stays null.
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                if (joResponse == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                } else {
                    try {
                        if (joResponse.has(ERROR)) {
                            dismissProgressDialog();
                        } else {
                            if (joResponse.has(ORDERS)) {
                                // The cookie is saved only when the body holds an order list.
                                saveCookie(getActivity(), model);
                                //Update the time stamp for caching orders
                                PreferenceManager.ORDER_LIST_TIMESTAMP.setLongValue(getActivity(),
                                        Calendar.getInstance().getTimeInMillis());

                                //store list
                                PreferenceManager.ORDER_HISTORY_LIST.setStringValue(getContext(), joResponse.toString());
                                //Parse order List response
                                Orders orders = CommonUtils.convertJsonToClass(joResponse.toString(), Orders.class);
                                if (orders != null) {
                                    dismissProgressDialog();
                                    // Sort descending order list according to the submitted date and time
                                    Collections.sort(orders.getOrders(), new Comparator<Order>() {
                                        @Override
                                        public int compare(Order e1, Order e2) {
                                            // Compares the timestamps' decimal strings with e2
                                            // first, so for timestamps of equal digit count, such
                                            // as 1700000000000 and 1600000000000, the larger,
                                            // newer one sorts first.
                                            return (Long.toString(e2.getSubmittedDateTimeStamp()).compareTo(
                                                    Long.toString(e1.getSubmittedDateTimeStamp())));
                                        }
                                    });
                                    List<Order> orderInfo = orders.getOrders();
                                    getOrderDetails(orderInfo);
                                } else {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getContext());
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                }
            } else {

                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A failed order request only closes the dialog, with no message.
            dismissProgressDialog();
        }
    };

    /**
     * Counts only saved cards; used when the profile has no gift cards.
     */
    private void setCardCount() {
        setCardCount(null);
    }

    /**
     * Adds the saved card count to the optional gift card count, with null counting as zero, and
     * picks the plural, singular or no-card text; for example 1 saved card and null give 1 and the
     * singular string. The isAdded check guards the resource lookup, since getActivity is null
     * once the fragment has left its activity.
     */
    private void setCardCount(Integer giftCardCount) {
        int count = (profileModel.getUserInfo() != null
                && profileModel.getUserInfo().getCardsList() != null)
                ? profileModel.getUserInfo().getCardsList().size() : 0;
        count += (giftCardCount != null) ? giftCardCount : 0;
        String countStr = String.valueOf(count);
        if (isAdded()) {
            if (count > 1) {
                paymentOptionsInfo.setText(
                        String.format(getActivity()
                                .getResources()
                                .getString(R.string.payment_info_my_account), countStr));
            } else if (count == 1) {
                paymentOptionsInfo.setText(
                        getActivity()
                                .getResources()
                                .getString(R.string.payment_info_card_my_account, countStr));
            } else {
                paymentOptionsInfo.setText(
                        R.string.no_payment_card);
            }
        }
    }

    //Analytics
    private void myAccountAnalyticTrackAction(String myAccountLinkName) {
        // Builds the analytics record for a tile or search action with the screen name, the link
        // name and a click marker; a "Search" action also carries a preferred-location marker.
        HashMap<String, Object> myAccountAnalyticRec = new HashMap<>();

        myAccountAnalyticRec.put("talrino.lh.traffic.pagename", "More Options | My Account : My Account Screen");
        myAccountAnalyticRec.put("talrino.lh.traffic.linkName", myAccountLinkName);
        myAccountAnalyticRec.put("talrino.lh.traffic.linkClick", "1");

        if (myAccountLinkName.equalsIgnoreCase("Search")) {
            myAccountAnalyticRec.put("talrino.lh.location.preferredLocation", "1");
        }

        TalrinoAnalyticUtils.setActionAnalyticWithParam(myAccountLinkName, myAccountAnalyticRec);
    }

    /**
     * Get user Information from the service
     */
    private void getUserProfileFromService() {
        // Reads the user id saved in preferences; the answer goes to getProfileCallBack, and a
        // BaseException thrown while starting the request closes the dialog opened in
        // onViewCreated and shows the service-off dialog.
        String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        UserId id = new UserId(userId);
        try {
            accountService.getProfileDetails(getActivity(), id, getProfileCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }
}
