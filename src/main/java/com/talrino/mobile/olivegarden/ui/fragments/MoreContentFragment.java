/*
 * Builds the "More" tab menu and sends each row tap to a fragment pushed onto the current tab, a
 * browser intent or a dialog, usually logging an analytics action first. The menu state is rebuilt
 * on each tab resume, not at view creation. onTabResumed reloads the selected restaurant and site
 * configuration from preferences and switches between the logged-in and guest sections. It also
 * starts the reservation search and the waitlist status request. The waitlist reply passes through
 * getWebAHeadCallBack, which either refreshes the row label or runs the auto-remove modal.
 * Rejoining from that modal sets isFromRejoin, and the next onTabResumed clears it and resets the
 * stored waitlist data.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CancelWebAHead;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Orders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationProfileModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;
import com.talrino.mobile.olivegarden.network.services.ReservationService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.ui.view.RoundedImageView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MoreContentFragment extends OGBaseTabFragment implements
        View.OnClickListener {
    private static final String TAG = "MoreContentFragment";
    private TextView userName, userEmail, logOutTextView, logInTextView, createAccountTextView;
    private RoundedImageView profilePhoto, frameLayout;
    private LinearLayout browseMenuContent, mCateringContent, quickReorderContent, mobilePayContent, joinWaitlistContent, footerContent,
            joinEclubContent, myAccountContent, settingsContent, profileSection, reservationContent, giftcardContent;
    private SiteConfigModel siteConfigModel;
    /**
     * Parsed from the hierarchical restaurant JSON on each tab resume and null when none is
     * stored, so the click branches that read its getters test it for null first.
     */
    private RestaurantDetail restaurantDetail;
    List<Order> orderList = new ArrayList<>();
    private Bundle bundle;
    /**
     * Key whose presence marks an order history response as an error payload.
     */
    private static final String ERROR = "error";
    private TextView joinWaitlistText;
    private CreateOrders createOrders;
    /**
     * Sent as-is to getOrderHistoryList together with PAGE_SIZE when fetching past orders for
     * quick reorder.
     */
    private static String EXPIRED_DAYS = "-365";
    private static int PAGE_SIZE = 10;
    /**
     * Key whose presence marks an order history response as carrying an order list.
     */
    public static final String ORDERS = "orders";
    /**
     * Last order history parsed in getOrderHistory; only its size decides between the reorder tab
     * and the empty-order modal.
     */
    private Orders mOrders;
    List<OrderDetails> orderDetailsList;
    private boolean isCardMandateShowed;
    /**
     * Set by gotoJoinWaitListFragment and consumed once by the next onTabResumed, which clears it
     * and resets the stored waitlist data.
     */
    private boolean isFromRejoin;

    /**
     * Binds every menu row, gives rows their spoken descriptions and routes all row taps except
     * the profile header to onClick; visibility is decided later in onTabResumed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_content,
                container, false);
        userName = (TextView) view.findViewById(R.id.user_name);
        userEmail = (TextView) view.findViewById(R.id.email_address);
        profilePhoto = (RoundedImageView) view.findViewById(R.id.photo_profile);
        browseMenuContent = (LinearLayout) view.findViewById(R.id.browse_menu_content);
        joinWaitlistContent = (LinearLayout) view.findViewById(R.id.join_waitlist_content);
        reservationContent = (LinearLayout) view.findViewById(R.id.reservation_content);
        quickReorderContent = (LinearLayout) view.findViewById(R.id.quick_reorder_content);
        mCateringContent = (LinearLayout) view.findViewById(R.id.catering_content);
        giftcardContent = (LinearLayout) view.findViewById(R.id.giftcard_content);
        joinEclubContent = (LinearLayout) view.findViewById(R.id.join_eclub_content);
        mobilePayContent = (LinearLayout) view.findViewById(R.id.mobilepay_content);
        myAccountContent = (LinearLayout) view.findViewById(R.id.my_account_content);
        settingsContent = (LinearLayout) view.findViewById(R.id.settings_content);
        logOutTextView = (TextView) view.findViewById(R.id.log_out_button);
        logInTextView = (TextView) view.findViewById(R.id.log_in_button);
        createAccountTextView = (TextView) view.findViewById(R.id.create_acc_button);
        footerContent = (LinearLayout) view.findViewById(R.id.footer_content_nonlogin);
        frameLayout = (RoundedImageView) view.findViewById(R.id.frame_profile_picture);
        joinWaitlistText = (TextView) view.findViewById(R.id.join_wait_list_option_text);

        // Each row's content description joins its visible label and a spoken hint with a comma,
        // so a screen reader reads both in one announcement.
        browseMenuContent.setContentDescription(getResources().getString(R.string.browse_menu)+", "+getResources().getString(R.string.talk_browse_menu));
        joinWaitlistContent.setContentDescription(getResources().getString(R.string.join_wait_list)+", "+getResources().getString(R.string.talk_tap_join_wait_list));
        quickReorderContent.setContentDescription(getResources().getString(R.string.quick_reordering)+", "+getResources().getString(R.string.talk_quick_reorder));
        mCateringContent.setContentDescription(getResources().getString(R.string.catering_delivery)+", "+getResources().getString(R.string.talk_catering_delivery));
        joinEclubContent.setContentDescription(getResources().getString(R.string.join_eclub)+", "+getResources().getString(R.string.talk_join_Club));
        myAccountContent.setContentDescription(getResources().getString(R.string.my_account)+", "+getResources().getString(R.string.talk_myAccount));
        settingsContent.setContentDescription(getResources().getString(R.string.settings)+", "+getResources().getString(R.string.talk_settings));
        giftcardContent.setContentDescription(getResources().getString(R.string.buy_reload_gift_cards)+", "+getResources().getString(R.string.talk_reload_gifts));
        logInTextView.setOnClickListener(this);
        logOutTextView.setOnClickListener(this);
        createAccountTextView.setOnClickListener(this);
        browseMenuContent.setOnClickListener(this);
        joinWaitlistContent.setOnClickListener(this);
        quickReorderContent.setOnClickListener(this);
        mCateringContent.setOnClickListener(this);
        giftcardContent.setOnClickListener(this);
        joinEclubContent.setOnClickListener(this);
        mobilePayContent.setOnClickListener(this);
        myAccountContent.setOnClickListener(this);
        settingsContent.setOnClickListener(this);
        reservationContent.setOnClickListener(this);
        // The profile header has its own listener that opens My Account directly, so unlike the My
        // Account row it logs no analytics action.
        profileSection = (LinearLayout) view.findViewById(R.id.more_profile_section);
        profileSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMyAccount();
            }
        });
        bundle = new Bundle();

        // Records the page state once per view creation, while row taps are recorded separately
        // through moreOptionsAnalyticTrackAction.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "More Options|More Options Screen", "More Options");
        return view;

    }

    /**
     * Shows the stored waitlist flag on the row label as soon as the view exists, before any
     * network reply can update it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setWaitListView();
    }

    // set content based on wait list on/off
    private void setWaitListView() {
        // Also reached from network callbacks, so it does nothing once the fragment is detached,
        // when getResources would fail.
        if (getActivity() != null && isAdded()) {
            boolean isOnWaitList = PreferenceManager.ON_WAIT_LIST.getBooleanValue(getActivity());
            joinWaitlistText.setText(isOnWaitList ? getResources().getString(R.string.waitlist_view_details) : getResources().getString(R.string.join_wait_list_home_btn));
        }
    }

    /**
     * Runs each time this tab comes to the front and rebuilds all state that depends on login, the
     * selected restaurant and the waitlist.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        if (getView() != null) {
            getView().announceForAccessibility("You are in more options screen");
        }

        // Refreshes the cached reservation profile only for a stored user with user info, so a
        // later tap on the reservation row sees current data.
        if (getUserProfile() != null && getUserProfile().getUserInfo() != null) {
            requestReservation();
        }
        // Returning from the rejoin flow clears the waitlist data that the auto-remove modal had
        // left in place.
        if (isFromRejoin) {
            isFromRejoin = false;
            CommonUtils.resetWaitListData(getActivity());
        }
        setHeaderContent(true, getString(R.string.more_text), false, true);
        setCartLayout(true);
        // Re-read on each resume so that a restaurant picked in another tab is used by the click
        // handlers below.
        restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getHierarchicalRestaurant(getActivity()), RestaurantDetail.class);
        siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        // A logged-in user sees the profile header, logout and My Account, while a guest sees only
        // the login and create account footer.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            setUserInfo();
            checkCardAcknowledgement();
            footerContent.setVisibility(View.GONE);
            logOutTextView.setVisibility(View.VISIBLE);
            profileSection.setVisibility(View.VISIBLE);
            myAccountContent.setVisibility(View.VISIBLE);
        } else {
            profileSection.setVisibility(View.GONE);
            footerContent.setVisibility(View.VISIBLE);
            logOutTextView.setVisibility(View.GONE);
            myAccountContent.setVisibility(View.GONE);
        }
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(getActivity());
        // The mobile pay row needs app pay enabled in both the site configuration and the selected
        // restaurant; it is hidden when no restaurant is stored.
        if (restaurantDetail != null
                && siteConfigModel.isAppPayEnabled()
                && restaurantDetail.getIsAppPayEnabled()) {
            mobilePayContent.setVisibility(View.VISIBLE);
        } else {
            mobilePayContent.setVisibility(View.GONE);
        }
        // Without a network the waitlist label keeps the stored flag shown by onViewCreated.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            requestWaitListDetails();
        }

        // Visibility and behaviour of the reservation, waitlist and catering rows are left to the
        // shared helpers, which receive the package name string shown here.
        CommonUtils.handleReservationButton(getActivity(), getTabFragmentManager(), restaurantDetail, "com.talrino.mobile.longhornsteakhouse", reservationContent, joinWaitlistContent, true);
        CommonUtils.handleCateringDeliveryButton("com.talrino.mobile.longhornsteakhouse", mCateringContent);
    }

    /**
     * Like the other onClick helpers, this pushes a new fragment onto the current tab's back stack
     * instead of switching tabs.
     */
    private void onClickMyAccount() {
        getTabFragmentManager().addFragmentInCurrentTab(
                (MyAccountFragment) instantiate(getActivity(), MyAccountFragment.class.getName()));
    }

    private void onClickEClub() {
        getTabFragmentManager().addFragmentInCurrentTab(
                (EClubFragment) instantiate(getActivity(), EClubFragment.class.getName()));
    }

    private void onClickSettings() {
        getTabFragmentManager().addFragmentInCurrentTab(
                (SettingsFragment) instantiate(getActivity(), SettingsFragment.class.getName()));
    }

    private void onClickMobilePay() {
        getTabFragmentManager().addFragmentInCurrentTab(
                (MobilePayOnboardingFragment) instantiate(getActivity(), MobilePayOnboardingFragment.class.getName()));
    }

    /**
     * Picks a waitlist screen: the confirmation for an active entry, otherwise a location-based
     * join flow or a prompt to turn on location.
     */
    private void onClickJoinWaitList() {
        boolean isOnWaitList = PreferenceManager.ON_WAIT_LIST.getBooleanValue(getActivity());
        String waitlistRestaurantDetail = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity());
        Bundle bundle = new Bundle();
        // if user already joined waitlist
        if (isOnWaitList) {
            // The confirmation screen gets the restaurant stored when the waitlist was joined,
            // which may differ from the currently selected restaurantDetail.
            RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), waitlistRestaurantDetail);
            bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", restaurantDetail);
            getTabFragmentManager().addFragmentInCurrentTab(
                    (JoinWaitListConfirmationFragment) instantiate(getContext(), JoinWaitListConfirmationFragment.class.getName(), bundle));
        } else {
            // With a restaurant already chosen, location services on and GPS on, the user goes
            // straight to the location finder.
            if (PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getActivity())
                    && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isLocationEnabled(getContext())
                    && isGPSEnabled()) {
                getTabFragmentManager().addFragmentInCurrentTab((JoinWaitListFindLocationFragment) instantiate(getContext(), JoinWaitListFindLocationFragment.class.getName()));
            } else {
                // Without a chosen restaurant, GPS plus a granted location permission is enough to
                // reach the finder.
                if (isGPSEnabled() && CommonUtils.isLocationPermissionGranted(getContext())) {
                    getTabFragmentManager().addFragmentInCurrentTab((JoinWaitListFindLocationFragment) instantiate(getContext(), JoinWaitListFindLocationFragment.class.getName()));
                } else {
                    // These flags tell the location prompt that it was opened from this page for
                    // picking a waitlist restaurant.
                    bundle.putBoolean("keys.KEY_IS_FROM_MORE_PAGE", true);
                    bundle.putBoolean("keys.KEY_WAITLIST_SELECT_LOCATION_FROM_MORE_PAGE", true);
                    getTabFragmentManager().addFragmentInCurrentTab((TurnOnLocationFragment) instantiate(getContext(), TurnOnLocationFragment.class.getName(), bundle));
                }
            }
        }
    }

    /**
     * Opens the join form for the currently selected restaurant; with isFromRejoin true the form
     * is flagged as a rejoin and the field makes the next resume reset the old waitlist data.
     */
    private void gotoJoinWaitListFragment(boolean isFromRejoin) {
        this.isFromRejoin = isFromRejoin;
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", restaurantDetail);
        bundle.putBoolean("keys.REJOIN_WAITLIST", isFromRejoin);
        getTabFragmentManager().addFragmentInCurrentTab(
                (JoinWaitListFragment) instantiate(getContext(), JoinWaitListFragment.class.getName(), bundle));
    }

    /**
     * Clears the create-account-from-home flag so the login flow does not treat this entry as
     * coming from the home screen; the bundle passes no arguments.
     */
    private void onClickLogin() {
        PreferenceManager.CREATE_ACCOUNT_FROM_HOME.setBooleanValue(getActivity(), false);
        Bundle bundle = new Bundle();

        getTabFragmentManager().addFragmentInCurrentTab(
                (LoginFragment) instantiate(getActivity(), LoginFragment.class.getName(), bundle));

    }

    /**
     * Clears the same home flag as onClickLogin before opening account creation.
     */
    private void onClickCreateAccount() {
        PreferenceManager.CREATE_ACCOUNT_FROM_HOME.setBooleanValue(getActivity(), false);
        getTabFragmentManager().addFragmentInCurrentTab((CreateAccountFragment) instantiate(getActivity(), CreateAccountFragment.class.getName()));
    }

    /**
     * Each case logs an analytics action before navigating, except logout (which logs after) and
     * the reservation row (which logs nothing).
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.log_in_button:
                // The application-wide flag records that login or account creation started from
                // this page.
                OliveGardenApplication.getInstance().setLoginOrCreateAccountFromMore(true);
                moreOptionsAnalyticTrackAction(getResources().getString(R.string.log_in));
                onClickLogin();
                break;
            case R.id.create_acc_button:
                OliveGardenApplication.getInstance().setLoginOrCreateAccountFromMore(true);
                moreOptionsAnalyticTrackAction(getResources().getString(R.string.create_a_new_account));
                onClickCreateAccount();
                break;
            case R.id.log_out_button:
                onClickLogout();
                break;
            case R.id.browse_menu_content:
                moreOptionsAnalyticTrackAction(getResources().getString(R.string.browse_menu));
                // Clears the reorder flag so that the order tab opens in plain menu mode.
                PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(), false);
                if (PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getActivity())) {
                    //Navigate when user has restaurant
                    if (restaurantDetail != null) {
                        //to show browse menu when user has no rest static menu link
                        if (CommonUtils.isEmptyTextOrNull(restaurantDetail.getRestStaticMenuLink())) {
                            // Without a static menu link, the in-app menu opens only when the
                            // restaurant allows viewing it; otherwise a not-available dialog is
                            // shown.
                            if (restaurantDetail.isEnableViewMenu()) {
                                selectOrderTabMenuCategory();
                            } else {
                                CommonUtils.showDialogNotAvailableOrderTogo(getContext(), getResources().getString(R.string.not_available_order_to_go_message));
                            }
                        } else {
                            // on browse menu if user already have restaurant and static menu link
                            // then go to static menu link
                            String webAddress = restaurantDetail.getRestStaticMenuLink();
                            if (restaurantDetail.getRestStaticMenuLink().contains("pdf")) {
                                webAddress = "https://docs.google.com/viewer?embedded=true&url=" + restaurantDetail.getRestStaticMenuLink();
                            } else if (!restaurantDetail.getRestStaticMenuLink().contains("https://")) {
                                webAddress = "https://" + restaurantDetail.getRestStaticMenuLink();
                            }
                            Uri webpage = Uri.parse(webAddress);
                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                            // The browser starts only when some activity can handle the intent; if
                            // none can, the tap does nothing.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    }
                } else {
                    // With no restaurant chosen, the user first picks one, through the finder when
                    // GPS is on or through the location prompt when it is off.
                    if (isGPSEnabled()) {
                        goToRestaurantFinderFragment();
                    } else {
                        turnOnLocationFragment();
                    }
                }
                break;

            case R.id.quick_reorder_content:
                moreOptionsAnalyticTrackAction(getResources().getString(R.string.quick_reordering));
                // Logged-in users with order-to-go go through an order history request before the
                // reorder tab, while guests are sent to the reorder tab without it.
                if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext())) {
                    if (PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getActivity())) {
                        //Navigate when user has restaurant
                        if (restaurantDetail != null) {
                            //load order history when restaurant has no static menu link
                            if (CommonUtils.isEmptyTextOrNull(restaurantDetail.getRestStaticMenuLink())) {
                                // Order history is fetched only when the restaurant takes to-go
                                // orders; getOrderHistory then picks the reorder tab or the
                                // empty-order modal.
                                if (restaurantDetail.isOrderToGo()) {
                                    getOrderHistory();
                                } else {
                                    CommonUtils.showDialogNotAvailableOrderTogo(getContext(), getResources().getString(R.string.currently_not_available_to_go_message));
                                }
                            } else {
                                // if restaurant has a static menu link
                                // then go to static menu link
                                String webAddress = restaurantDetail.getRestStaticMenuLink();
                                // Builds the same viewer or https-prefixed address as the browse
                                // menu case.
                                if (restaurantDetail.getRestStaticMenuLink().contains("pdf")) {
                                    webAddress = "https://docs.google.com/viewer?embedded=true&url=" + restaurantDetail.getRestStaticMenuLink();
                                } else if (!restaurantDetail.getRestStaticMenuLink().contains("https://")) {
                                    webAddress = "https://" + restaurantDetail.getRestStaticMenuLink();
                                }
                                Uri webpage = Uri.parse(webAddress);
                                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }
                        }
                    } else {
                        // A logged-in user without a restaurant goes to restaurant selection, as
                        // in the browse menu case.
                        if (isGPSEnabled()) {
                            goToRestaurantFinderFragment();
                        } else {
                            turnOnLocationFragment();
                        }
                    }
                } else {
                    if (PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getActivity())) {
                        //Navigate when user has restaurant
                        if (restaurantDetail != null) {
                            //handle reorder when restaurant has no static menu link
                            if (CommonUtils.isEmptyTextOrNull(restaurantDetail.getRestStaticMenuLink())) {
                                // For guests, viewing the menu must be enabled first; to-go then
                                // opens reorder, in-restaurant to-go shows a popup with the phone
                                // number, and anything else shows a not-available dialog.
                                if (restaurantDetail.isEnableViewMenu()) {
                                    if (restaurantDetail.isOrderToGo()) {
                                        selectOrderTabReorder();
                                    } else {
                                        if (restaurantDetail.isInRestaurantTogo()) {
                                            CommonUtils.showUnavailableOrderToGoPopup(getActivity(), this, restaurantDetail.getPhoneNumber());
                                        } else {
                                            CommonUtils.showDialogNotAvailableOrderTogo(getContext(), getResources().getString(R.string.currently_not_available_to_go_message));
                                        }
                                    }
                                } else {
                                    CommonUtils.showDialogNotAvailableOrderTogo(getContext(), getResources().getString(R.string.not_available_order_to_go_message));
                                }
                            } else {
                                // Static menu links open externally with the same address rules as
                                // above.
                                String webAddress = restaurantDetail.getRestStaticMenuLink();
                                if (restaurantDetail.getRestStaticMenuLink().contains("pdf")) {
                                    webAddress = "https://docs.google.com/viewer?embedded=true&url=" + restaurantDetail.getRestStaticMenuLink();
                                } else if (!restaurantDetail.getRestStaticMenuLink().contains("https://")) {
                                    webAddress = "https://" + restaurantDetail.getRestStaticMenuLink();
                                }
                                Uri webpage = Uri.parse(webAddress);
                                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }
                        }
                    } else {
                        // A guest without a chosen restaurant goes to the reorder tab directly
                        // instead of restaurant selection.
                        selectOrderTabReorder();
                    }
                }
                break;
            case R.id.catering_content:
                moreOptionsAnalyticTrackAction(getResources().getString(R.string.catering_delivery));
                // The catering address is passed through AEPUtils.appendToURL before it is opened
                // in a browser.
                String cateringDeliveryUrl = AEPUtils.appendToURL("https://m.restaurant.example/delivery/catering-delivery-address");
                Uri cateringURL = Uri.parse(cateringDeliveryUrl);
                Intent cateringIntent = new Intent(Intent.ACTION_VIEW, cateringURL);
                // prefer Chrome, fall back to any browser
                cateringIntent.setPackage("com.android.chrome");
                try {
                    getContext().startActivity(cateringIntent);
                } catch (ActivityNotFoundException ex) {
                    // Clearing the package lets the system choose any app that handles the link,
                    // after the named browser was not found.
                    cateringIntent.setPackage(null);
                    getContext().startActivity(cateringIntent);
                }
                break;
            case R.id.giftcard_content:
                moreOptionsAnalyticTrackAction(getResources().getString(R.string.buy_reload_gift_cards));
                getTabFragmentManager().addFragmentInCurrentTab(
                        (GiftCardFragment) instantiate(getActivity(), GiftCardFragment.class.getName()));
                break;
            case R.id.join_eclub_content:
                moreOptionsAnalyticTrackAction(getResources().getString(R.string.join_eclub));
                onClickEClub();
                break;
            case R.id.mobilepay_content:
                moreOptionsAnalyticTrackAction(getResources().getString(R.string.mobile_pay_text));
                onClickMobilePay();
                break;
            case R.id.reservation_content:
                // The cached reservation profile comes from requestReservation, so an empty cache
                // means no reservation is shown even when one exists on the server.
                String userProfile = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
                ReservationProfileModel reservationProfile = CommonUtils.convertJsonToClass(PreferenceManager.RESERVATION_PROFILE.getStringValue(getActivity()), ReservationProfileModel.class);
                if (userProfile != null) {
                    // Existing reservations open the list; otherwise a new reservation needs a
                    // restaurant with reservations enabled, or the not-available dialog is shown.
                    if (!CommonUtils.isNull(reservationProfile) && reservationProfile.getReservations().size() > 0) {
                        gotoReservationListFragment();
                    } else {
                        if (restaurantDetail != null && restaurantDetail.isReservationEnabled()) {
                            gotoReservationFragment();
                        } else {
                            ReservationUtils.notAvailableReservationDialog();
                        }
                    }
                } else {
                    // A guest with no restaurant is sent to the finder, with no arguments, to
                    // choose one first.
                    if (restaurantDetail == null) {
                        getTabFragmentManager().addFragmentInCurrentTab(
                                (RestaurantFinderFragment) instantiate(getContext(), RestaurantFinderFragment.class.getName(), null));
                    } else if (restaurantDetail.isReservationEnabled()) {
                        gotoReservationFragment();
                    } else {
                        ReservationUtils.notAvailableReservationDialog();
                    }
                }
                break;
            case R.id.my_account_content:
                moreOptionsAnalyticTrackAction(getResources().getString(R.string.my_account));
                onClickMyAccount();
                break;
            case R.id.settings_content:
                moreOptionsAnalyticTrackAction(getResources().getString(R.string.settings));
                onClickSettings();
                break;
            case R.id.join_waitlist_content:
                moreOptionsAnalyticTrackAction(getResources().getString(R.string.join_wait_list));
                onClickJoinWaitList();
                break;

        }
    }

    /**
     * The reservation form receives the selected restaurant under the shared restaurant detail
     * key; both callers check it for null first.
     */
    private void gotoReservationFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", restaurantDetail);
        getTabFragmentManager().addFragmentInCurrentTab(
                (ReservationFragment) instantiate(getContext(), ReservationFragment.class.getName(), bundle));
    }

    private void gotoReservationListFragment() {
        getTabFragmentManager().addFragmentInCurrentTab(
                (ReservationListFragment) instantiate(getContext(), ReservationListFragment.class.getName(), null));
    }

    /**
     * Logout is delegated to the shared helper together with the tab manager, and the analytics
     * action is logged only after it returns.
     */
    private void onClickLogout() {
        CommonUtils.logout(getContext(), getTabFragmentManager());
        moreOptionsAnalyticTrackAction(getResources().getString(R.string.log_out));
    }

    /**
     * get user profile
     */
    private UserProfileModel getUserProfile() {
        // With nothing stored it returns a fresh empty model rather than null; otherwise the parse
        // result is returned as is, and callers still null-check it.
        String userProfile = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (userProfile != null) {
            return com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToClass(userProfile, UserProfileModel.class);
        }
        return new UserProfileModel();
    }

    /**
     * Fills the header with the stored name, the profile email and the profile picture drawn into
     * the photo and frame views.
     */
    private void setUserInfo() {
        String name = CommonUtils.getUserName(getActivity());
        String emailAddress = getUserEmail();
        userName.setText(name);
        userEmail.setText(emailAddress);
        setProfilePicture(profilePhoto, frameLayout, false, false, true);
    }

    /**
     * Falls back to an empty string when the profile or its user info is missing, so the email
     * view is cleared instead of showing stale text.
     */
    private String getUserEmail() {
        UserProfileModel userInfo = getUserProfile();
        if (userInfo != null) {
            if (userInfo.getUserInfo() != null) {
                return userInfo.getUserInfo().getEmail();
            }
        }
        return "";
    }

    /**
     * Sends the page name, the tapped link's label and a click count of "1"; the label is passed
     * both as the action name and inside the map.
     */
    private void moreOptionsAnalyticTrackAction(String linkName) {
        HashMap<String, Object> hashMapAnalyticsAction = new HashMap<>();
        hashMapAnalyticsAction.put("talrino.lh.traffic.pagename", "More Options|More Options Screen");
        hashMapAnalyticsAction.put("talrino.lh.traffic.linkName", linkName);
        hashMapAnalyticsAction.put("talrino.lh.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(linkName, hashMapAnalyticsAction);
    }

    /**
     * Runs when the waitlist service reports an error or an unknown status; it decides whether to
     * offer a rejoin or to clear the waitlist data silently.
     */
    private void checkAutoRemoveWaitListEnable() {
        String waitlistRestaurantDetail = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity());
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), waitlistRestaurantDetail);
        if (CommonUtils.isWaitlistAutoRemoveEnabled(getContext(), restaurantDetail)) {
            showAutoRemoveWaitListModal();
        } else {
            checkNoRecordsData();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must either rejoin, which opens the join form,
     * or cancel, which clears the stored waitlist data.
     */
    private void showAutoRemoveWaitListModal() {
        final String title = getString(R.string.auto_remove_waitlist_pop_up_title);
        final String message = getString(R.string.auto_remove_waitlist_pop_up_message);
        final String rejoinWaitListText = getString(R.string.rejoin_wait_list);
        final String cancelText = getString(R.string.cancel_text);

        final TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
        talrinoDialog.createDialog(title, message, rejoinWaitListText, cancelText);
        // Blocking back and outside taps makes sure one of the two buttons runs and the waitlist
        // state is always settled.
        talrinoDialog.setCancelAble(false);

        talrinoDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TalrinoAnalyticUtils.trackActionCancelRejoinWaitList("More Options|More Options Screen");
                talrinoDialog.dismiss();
                checkNoRecordsData();
            }
        });
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TalrinoAnalyticUtils.trackActionRejoinWaitList("More Options|More Options Screen");
                talrinoDialog.dismiss();
                gotoJoinWaitListFragment(true);
            }
        });
        TalrinoAnalyticUtils.trackActionAutoRemoveWaitListModal("More Options|More Options Screen");
        talrinoDialog.show();
    }

    /**
     * Resets the stored waitlist data and then redraws the row label, which then shows the join
     * text again.
     */
    private void checkNoRecordsData() {
        CommonUtils.resetWaitListData(getActivity());
        setWaitListView();
    }

    /**
     * Checks the server for the stored waitlist entry, and only when that entry was joined on the
     * current calendar day.
     */
    private void requestWaitListDetails() {
        String waitlistRestDetail = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity());
        RestaurantDetail selectedRestaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), waitlistRestDetail);
        GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity());
        String email = "";
        if (guestInfo != null) {
            email = guestInfo.getEmail();
        }
        if (selectedRestaurantDetail != null) {
            // Compares day strings, so a join recorded at any time on an earlier day differs from
            // today and clears the data without a network call.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String todayText = sdf.format(new Date());
            long waitlistJoinDate = PreferenceManager.DATE_JOIN_WAITLIST.getLongValue(getActivity());
            Date date = new Date();
            date.setTime(waitlistJoinDate);
            // A join date of 0 means no date was recorded, and the check still runs.
            if (todayText.equalsIgnoreCase(sdf.format(date)) || waitlistJoinDate == 0L) {
                try {
                    // The preference flag prevents a second progress dialog from opening over one
                    // that is already showing.
                    if (!PreferenceManager.IS_SHOW_PROGRESS_DIALOG.getBooleanValue(getActivity())) {
                        showLoadingProgressDialog(getActivity());
                    }
                    CancelWebAHead webAheadDetail = new CancelWebAHead();
                    webAheadDetail.setEmail(email);
                    String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());

                    // The store id comes from the corporation id if present, then from the
                    // location number, and otherwise stays at this default.
                    String storeId = "012";
                    if (!CommonUtils.isEmptyTextOrNull(selectedRestaurantDetail.getCorporationId())) {
                        storeId = selectedRestaurantDetail.getCorporationId();
                    } else if (!CommonUtils.isEmptyTextOrNull(selectedRestaurantDetail.getLocationNumber())) {
                        storeId = selectedRestaurantDetail.getLocationNumber();
                    }
                    // The reply arrives in getWebAHeadCallBack, which also dismisses the progress
                    // dialog.
                    WebAheadService.getInstance().getWebAheadDetails(getContext(), webAheadDetail, visitId,
                            selectedRestaurantDetail.getRestaurantNumber(), storeId, getWebAHeadCallBack);
                } catch (BaseException e) {
                    dismissProgressDialog();
                    LOG.e(TAG, "Error: ", e);
                }
            } else {
                checkNoRecordsData();
            }
        } else {
            // No stored waitlist restaurant means there is nothing to check, so any open progress
            // dialog is closed.
            dismissProgressDialog();
        }
    }

    //get all aheads details callback
    private RetrofitCallBack<String> getWebAHeadCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Replies that arrive after the fragment has been detached are ignored, since the
            // handlers below need the activity and resources.
            if (getActivity() != null && MoreContentFragment.this.isAdded()) {
                if (response.code() == 200) {
                    JSONObject jsonObject;
                    try {
                        // The body is parsed as plain JSON first and decrypted only if that fails;
                        // if both fail the callback returns before any waitlist handling.
                        jsonObject = new JSONObject(response.body());
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        try {
                            jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                        } catch (Exception e1) {
                            LOG.e(TAG, "Error: ", e1);
                            return;
                        }
                    }

                    // An error payload is treated like a missing entry and goes through the
                    // auto-remove check.
                    if (jsonObject.has(getString(R.string.error))) {
                        checkAutoRemoveWaitListEnable();
                    } else {
                        String status = jsonObject.optString("status");
                        // These four statuses count as still waiting, so the stored entry is kept
                        // and only the label is refreshed.
                        if (status.equalsIgnoreCase("NotYetArrived") || status.equalsIgnoreCase("Waiting") || status.equalsIgnoreCase("PartiallyArrived") || status.equalsIgnoreCase("Notified")) {
                            setWaitListView();
                        } else if (status.equalsIgnoreCase("Completed")) {
                            // A completed visit clears the stored waitlist data without offering a
                            // rejoin.
                            checkNoRecordsData();
                        } else {
                            checkAutoRemoveWaitListEnable();
                        }
                    }
                } else {
                    // Any non-200 reply is also treated as a missing entry.
                    checkAutoRemoveWaitListEnable();
                }
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // On failure only the progress dialog is closed, and the stored waitlist state stays
            // unchanged.
            if (getActivity() != null && MoreContentFragment.this.isAdded()) {
                dismissProgressDialog();
            }
        }
    };

    /**
     * OK opens the order tab's menu category so the user can start a new order; cancel only closes
     * the dialog.
     */
    private void showEmptyOrderModal() {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(getResources().getString(R.string.you_have_no_previous_order), "",
                getResources().getString(R.string.ok), getResources().getString(R.string.cancel));
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectOrderTabMenuCategory();
            }
        });
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Searches reservations by the profile email and caches the whole reply in
     * RESERVATION_PROFILE, which the reservation row reads.
     */
    private void requestReservation() {
        try {
            if (getUserProfile() != null && getUserProfile().getUserInfo() != null) {
                ReservationService.getInstance().searchReservation(getContext(), getUserProfile().getUserInfo().getEmail(), new RetrofitCallBack<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.code() == 200) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response.body());
                            } catch (JSONException e) {
                                LOG.e(TAG, "Error: ", e);
                                try {
                                    // Falls back to decrypting the body when plain JSON parsing
                                    // fails; if that fails too, the cache is left unchanged.
                                    jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                                } catch (Exception e1) {
                                    LOG.e(TAG, "Error: ", e1);
                                    return;
                                }
                            }

                            // The normalised JSON string overwrites the previous cached profile.
                            PreferenceManager.RESERVATION_PROFILE.setStringValue(getActivity(), jsonObject.toString());
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        dismissProgressDialog();
                    }
                });
            }
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Fetches past orders through the inherited getOrderHistoryList, using this fragment's tag,
     * EXPIRED_DAYS and PAGE_SIZE, and then picks the reorder tab or the empty-order modal.
     */
    private void getOrderHistory() {
        getOrderHistoryList(new RetrofitCallBack<String>() {

                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if (response.code() == 200) {
                                        JSONObject responseObj = null;
                                        try {
                                            // The progress dialog is closed here only when plain
                                            // parsing succeeds; the other paths close it further
                                            // down.
                                            responseObj = new JSONObject(response.body());
                                            dismissProgressDialog();
                                        } catch (JSONException e) {
                                            LOG.e(TAG, "Error: ", e);
                                            try {
                                                responseObj = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                                            } catch (Exception e1) {
                                                LOG.e(TAG, "Error: ", e1);
                                            }
                                        } catch (Exception e) {
                                            LOG.e(TAG, "Error: ", e);
                                            CommonUtils.showServiceOffDialog(getActivity());
                                        }

                                        // A body that could be read neither as plain nor as
                                        // decrypted JSON shows the service-off dialog.
                                        if (responseObj == null) {
                                            dismissProgressDialog();
                                            CommonUtils.showServiceOffDialog(getActivity());
                                            return;
                                        }
                                        try {
                                            if (responseObj.has(ERROR)) {
                                                String strResponse = responseObj.toString();
                                                ErrorModel error = CommonUtils.convertJsonToClass(strResponse, ErrorModel.class);
                                                String reason = error.getError().getMessage();
                                                // Only an error whose message contains "No Order
                                                // List available" shows the empty-order modal; other
                                                // errors just close the progress dialog.
                                                if (reason.contains("No Order List available")) {
                                                    showEmptyOrderModal();
                                                }
                                                dismissProgressDialog();
                                            } else if (responseObj.has(ORDERS)) {
                                                dismissProgressDialog();
                                                mOrders = CommonUtils.convertJsonToClass(responseObj.toString(), Orders.class);
                                                // A parsed list with at least one order opens the
                                                // reorder tab, while a null or empty list shows the
                                                // empty-order modal.
                                                if (mOrders != null && mOrders.getOrders() != null && mOrders.getOrders().size() > 0) {
                                                    selectOrderTabReorder();
                                                } else {
                                                    showEmptyOrderModal();
                                                }
                                            }
                                        } catch (Exception e) {
                                            LOG.e(TAG, "Error: ", e);
                                            dismissProgressDialog();
                                            CommonUtils.showServiceOffDialog(getContext());
                                        }
                                    } else {
                                        // Any non-200 reply shows the service-off dialog.
                                        dismissProgressDialog();
                                        CommonUtils.showServiceOffDialog(getContext());
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {

                                }
                            }, TAG,
                EXPIRED_DAYS, PAGE_SIZE);
    }
}
