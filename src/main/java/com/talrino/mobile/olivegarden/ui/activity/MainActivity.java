/*
 * Hosts the four-tab main screen (home, find, order, more) and routes incoming links, push setup,
 * location permission results and payment callbacks into fragments of the current tab. onCreate
 * sets up analytics, the PayPal service and the relogin receiver, then handles the launch intent;
 * onNewIntent swaps in a new intent and handles it the same way. Deep links are matched by
 * substring in handleDeepLinkNavigation; ordering links need a stored restaurant, and without one
 * the flow runs through the permission request, checkNearestRestaurant and
 * closestRestaurantDeeplinkCallBack, which read back the uriDeeplink, categoryId and menuId fields
 * saved earlier. Each resume delivers any pending PayPal browser result and, guarded by
 * isAppCriticalStatusChecked, requests the app critical status.
 */
package com.talrino.mobile.olivegarden.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.braintreepayments.api.BraintreeError;
import com.braintreepayments.api.BrowserSwitchResult;
import com.braintreepayments.api.ErrorWithResponse;
import com.braintreepayments.api.UserCanceledException;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.ITabId;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.BaseTabActivity;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AppCriticalStatusResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.SiteSettingsService;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.talrino.mobile.olivegarden.smartpay.paypal.PayPalService;
import com.talrino.mobile.olivegarden.ui.fragments.EClubFragment;
import com.talrino.mobile.olivegarden.ui.fragments.EClubGlobalOptInFragment;
import com.talrino.mobile.olivegarden.ui.fragments.GiftCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListFindLocationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayLandingScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayOnboardingFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MoreContentFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OGBaseTabFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OrderContainer;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ResetPasswordFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantFinderFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SpecialNewsDetailFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SpecialNewsFragment;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.ui.view.CustomTabLayout;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.DialogUtil;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseTabActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    /**
     * Request code passed to requestPermissions for fine location; onRequestPermissionsResult acts
     * only on this code.
     */
    public static final int PERMISSIONS_REQUEST_FINE_LOCATION = 55;
    /**
     * Request code for the follow-up coarse location request made from onRequestPermissionsResult;
     * no branch in this class handles its result.
     */
    public static final int PERMISSIONS_REQUEST_COARSE_LOCATION = 56;
    /**
     * Request code whose result onActivityResult forwards to
     * PaymentInfoFragment.handleGooglePayResponse when that fragment is the current tab fragment.
     */
    public static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;

    /**
     * Static flag shared with payment code. The device-data callback in handlePayPalBrowserResult
     * clears it, and onError shows the server error dialog for non-response errors only while it
     * is true.
     */
    public static boolean mPaypalIsInProgress = false;
    /**
     * While true, onBackPressed ignores the back key entirely; toggled through setZoomyActive.
     */
    private boolean isZoomyActive;
    /**
     * Set false in onResume and true in onPause; the app critical status callback does not show
     * its dialog or use response update info while it is true.
     */
    private boolean isAppPaused;
    /**
     * The deep link saved before an asynchronous restaurant lookup, so that
     * closestRestaurantDeeplinkCallBack and handleNoLocationDeepLink can later choose between
     * reorder, menu browsing and menu item details.
     */
    private String uriDeeplink;

    private CustomTabLayout mTabLayout;
    /**
     * Screen size in pixels, written by initUi through the static setters and readable anywhere
     * through getHeight and getWidth; zero until initUi has run.
     */
    private static int height, width;
    private Map<String, String> locationLatLng = new HashMap<>();

    private PayPalService mPayPalService;

    private boolean requestPermissionDialogShowed = false;
    /**
     * Category id from the last order-online or menu-listing link; starts empty and becomes null
     * when a link has no catID query parameter.
     */
    private String categoryId = "";
    /**
     * Menu item id from the last menu link, taken from the prodID parameter or the last path
     * segment; read by startMenuDetailsDeepLinking and handleNoLocationDeepLink.
     */
    private String menuId = "";

    private String TAG = MainActivity.class.getSimpleName();

    /**
     * Firebase token read at creation by controlPushNotification.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The shopping cart preference is reset to false on every creation of this activity.
        PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(this, false);
        controlPushNotification();

        // The location is read once here only to attach it to the launch analytics event.
        Location lastKnowLocation = GPSUtils.getInstance(this).getCurrentLocation();

        TalrinoAnalyticUtils.callTrackActionAppLaunch();
        TalrinoAnalyticUtils.setTrackingLocationAnalytic(lastKnowLocation);
        // init paypal service
        mPayPalService = PayPalService.getInstance();
        // Must follow the PayPal service lookup above because it calls into mPayPalService;
        // onResume also needs that field set before handlePayPalBrowserResult runs.
        initializeBraintreeFragment();
        // Handles the launch intent's link or curbside token; later intents arrive through
        // onNewIntent.
        handleIntent();
        // The receiver reacts only to the "relogin" action and stays registered until onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter("relogin");
        registerReceiver(broadcastReceiver, filter);
        OliveGardenApplication.getInstance().callSiteSetting();
        OliveGardenApplication.getInstance().checkAppVersion();
        // The current version is stored after the version check has been started.
        PreferenceManager.APP_VERSION.setStringValue(getApplicationContext(), CommonUtils.getCurrentAppVersion(this));
        // Saved menu recommendations are cleared so each launch starts without them.
        FormatUtils.clearMenuRecommendationTab(this);
        FormatUtils.clearMenuListingRecommendation(this);
    }

    public void initializeBraintreeFragment() {
        mPayPalService.brainTreeFragmentInitialization(this);
    }

    /**
     * Stores the token, then clears the analytics push identifier and sets it again only when push
     * notifications are enabled, so with the setting off the last identifier passed is null.
     */
    private void controlPushNotification() {
        token = FirebaseInstanceId.getInstance().getToken();
        PreferenceManager.NOTIFICATION_TOKEN.setStringValue(getApplicationContext(), token);
        boolean isPushEnabled = PreferenceManager.IS_PUSH_NOTIFICATIONS_ENABLED.getBooleanValue(getApplicationContext());
        AEPUtils.setPushIdentifier(null);
        if(isPushEnabled) {
            AEPUtils.setPushIdentifier(token);
        }
    }

    public CustomTabLayout getmTabLayout() {
        return mTabLayout;
    }

    /**
     * setIntent is needed because handleIntent reads getIntent(); without it the launch intent
     * would be handled again instead of the new one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    @Override
    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    /**
     * Looks up the custom tab layout, records the screen size, uses pan mode for the soft keyboard
     * and wires the close button and tab listener.
     */
    @Override
    protected void initUi(Context context) {
        mTabLayout = findViewById(R.id.tab_layout);
        // Initialize height of screen
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // These locals shadow the static fields, so the static setters below are what actually
        // store the screen size.
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        setHeight(height);
        setWidth(width);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The close button behaves exactly like the back key, including the Zoomy and
        // home-navigation checks in onBackPressed.
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This listener only drives the custom selected and unselected tab appearance; reselecting
        // a tab does nothing here.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTabLayout.with(tab).selected();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                mTabLayout.with(tab).unSelected();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public static int getHeight() {
        return height;
    }

    public static int getWidth() {
        return width;
    }

    public static void setHeight(int height) {
        MainActivity.height = height;
    }

    public static void setWidth(int width) {
        MainActivity.width = width;
    }

    /**
     * On a "relogin" broadcast the user is logged out and a LoginFragment is pushed onto the
     * current tab.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("relogin")) {
                CommonUtils.logout(getApplicationContext(), getTabFragmentManager());
                getTabFragmentManager()
                        .addFragmentInCurrentTab((LoginFragment) Fragment.
                                instantiate(getApplicationContext(), LoginFragment.class.getName()));
            }
        }
    };

    /**
     * Tabs are added in the order HOME, FIND, ORDER, MORE, so index 2 is ORDER; the reorder paths
     * rely on that when they call getTabAt(2). The returned array from getTabs uses the same
     * order.
     */
    @Override
    protected ITabId[] initTabs() {
        TabLayout.Tab tab1 = mTabLayout.newTab().setTag(OGTabId.HOME);
        TabLayout.Tab tab2 = mTabLayout.newTab().setTag(OGTabId.FIND);
        TabLayout.Tab tab3 = mTabLayout.newTab().setTag(OGTabId.ORDER);
        TabLayout.Tab tab4 = mTabLayout.newTab().setTag(OGTabId.MORE);

        mTabLayout.addTab(tab1);
        mTabLayout.addTab(tab2);
        mTabLayout.addTab(tab3);
        mTabLayout.addTab(tab4);

        // Each tab gets its title from the tab id's unique name, a fixed icon and no badge.
        mTabLayout.with(tab1).badge(false).title(OGTabId.HOME.getUniqueTabIdName()).icon(R.drawable.tab_home).build();
        mTabLayout.with(tab2).badge(false).title(OGTabId.FIND.getUniqueTabIdName()).icon(R.drawable.tab_find).build();
        mTabLayout.with(tab3).badge(false).title(OGTabId.ORDER.getUniqueTabIdName()).icon(R.drawable.tab_order).build();
        mTabLayout.with(tab4).badge(false).title(OGTabId.MORE.getUniqueTabIdName()).icon(R.drawable.tab_more).build();


        return getTabs();
    }

    /**
     * Matches the tab by its unique name rather than by identity, and each known tab's root
     * fragment receives mTabArguments. An unmatched id falls back to HomeScreenFragment created
     * without those arguments.
     */
    @Override
    public OGBaseTabFragment getRootFragmentForTab(ITabId iTabId) {

        if (OGTabId.HOME.getUniqueTabIdName().equals(iTabId.getUniqueTabIdName())) {
            return (OGBaseTabFragment) Fragment.instantiate(this, HomeScreenFragment.class.getName(), this.mTabArguments);
        } else if (OGTabId.FIND.getUniqueTabIdName().equals(iTabId.getUniqueTabIdName())) {
            return (OGBaseTabFragment) Fragment.instantiate(this, RestaurantFinderFragment.class.getName(), this.mTabArguments);
        } else if (OGTabId.ORDER.getUniqueTabIdName().equals(iTabId.getUniqueTabIdName())) {
            return (OGBaseTabFragment) Fragment.instantiate(this, OrderContainer.class.getName(), this.mTabArguments);
        } else if (OGTabId.MORE.getUniqueTabIdName().equals(iTabId.getUniqueTabIdName())) {
            return (OGBaseTabFragment) Fragment.instantiate(this, MoreContentFragment.class.getName(), this.mTabArguments);
        }
        return (OGBaseTabFragment) Fragment.instantiate(this, HomeScreenFragment.class.getName());
    }

    /**
     * A null name yields the given default; any other name goes straight to OGTabId.valueOf with
     * no fallback to the default.
     */
    @Override
    public ITabId getTabIdByUniqueTabIdName(String uniqueTabIdName, ITabId defaultTabId) {
        return (uniqueTabIdName != null) ? OGTabId.valueOf(uniqueTabIdName) : defaultTabId;
    }

    @Override
    public ITabId getDefaultTabId() {
        return OGTabId.HOME;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Same order as the tabs added in initTabs.
     */
    public ITabId[] getTabs() {
        return new OGTabId[]{OGTabId.HOME,
                OGTabId.FIND,
                OGTabId.ORDER,
                OGTabId.MORE};
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Starts the analytics lifecycle, submits the advertising id lookup, clears the
     * first-time-user flag, requests the app critical status when no check is pending, and then
     * delivers any PayPal browser result.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AEPUtils.lifecycleStart(this);
        isAppPaused = false;
        // The task resolves the advertising id, returning null when the info object is null or the
        // lookup throws.
        AEPUtils.submitAdvertisingIdentifierTask(() -> {

            Context context = getApplicationContext();
            String userIdentifier = null;
            try {
                AdvertisingIdClient.Info idInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (idInfo != null) {
                    userIdentifier = idInfo.getId();
                }
            } catch (Exception e) {
                Log.e("Error", e.getLocalizedMessage());
            }
            return userIdentifier;
        });



        PreferenceManager.FIRST_TIME_USER.setBooleanValue(this, "first_time", false);
        // call Api for app critical mode check.
        if (!isAppCriticalStatusChecked) {
            try {
                // The flag is set before the request so repeated resumes do not start a second
                // check; both callback methods and onPause clear it again.
                isAppCriticalStatusChecked = true;
                SiteSettingsService.getInstance().getAppCriticalStatus(this, "https://media.restaurant.example/en_us/json/appUpdateNotification.json", appCriticalStatusCallBack);
            } catch (BaseException exception) {
                LOG.e(this.toString(), "Error: " + exception);
            }
        }
        // Paypal call back handling
        handlePayPalBrowserResult();
    }

    /**
     * True while an app critical status request is outstanding; set in onResume and cleared by
     * both callback methods and by onPause.
     */
    private boolean isAppCriticalStatusChecked;

    /**
     * Runs on every resume and does nothing when deliverBrowserSwitchResult returns null.
     */
    private void handlePayPalBrowserResult() {
        BrowserSwitchResult browserSwitchResult = mPayPalService.getBraintreeClient().deliverBrowserSwitchResult(this);
        if (browserSwitchResult != null) {
            mPayPalService.getPayPalClient().onBrowserSwitchResult(browserSwitchResult, (paypalResponse, error) -> {
                // Device data is collected before the PayPal result is passed on, because its
                // correlation_id is stored with the payment.
                mPayPalService.getDataCollector().collectDeviceData(this, (deviceData, error1)  -> {
                    // Cleared on every device-data callback, whether PayPal returned a response or
                    // not.
                    mPaypalIsInProgress = false;

                    if (paypalResponse != null) {
                        String paymentMethodNonce = paypalResponse.getString();
                        // Stays empty if the device data is not JSON or has no correlation_id.
                        String correlationId = "";
                        try {
                            JSONObject deviceDataJSON = new JSONObject(deviceData);
                            correlationId = deviceDataJSON.getString("correlation_id");
                        } catch (Exception e) {
                            Log.e("ERROR", "an exception was thrown", e);
                        }

                        mPayPalService.setDeviceData(correlationId);
                        Fragment currentTabFragment = getTabFragmentManager().getCurrentTabFragment();
                        // The payer id, nonce and full response reach PaymentInfoFragment only
                        // when it is the current tab fragment; otherwise only the device data is
                        // stored.
                        if (currentTabFragment instanceof PaymentInfoFragment) {
                            ((PaymentInfoFragment) currentTabFragment).handlePaypalResponse(paypalResponse.getPayerId(), paymentMethodNonce, "OG", paypalResponse);
                        }
                    }
                });
                // This check runs in the outer callback right after device data collection starts,
                // not after it finishes. Only an exact UserCanceledException class is handled, by
                // dismissing the payment screen's progress dialog and showing a cancel dialog;
                // other errors show nothing here.
                if (error != null) {
                    if (error.getClass() == UserCanceledException.class) {
                        dismissProgressDialogInPaymentInfoFragment();
                        DialogUtil.showDialog(this, getResources().getString(R.string.error_title_paypal), getResources().getString(R.string.cancel_payment), getSupportFragmentManager());
                    }
                }
            });
        }
    }

    /**
     * Marks the activity paused so a late critical status response does not show its dialog,
     * clears the pending-check flag so the next resume checks again, and dismisses any critical
     * dialog already shown.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AEPUtils.lifecyclePause();
        isAppPaused = true;
        isAppCriticalStatusChecked = false;
        // dismiss app critical dialog when activity is paused.
        CommonUtils.dismissAppCriticalDialog();
    }

    /**
     * Reads the link action and data from extras, not from the intent's own action and data. A
     * view action with both extras navigates and logs a "marketing link launch" analytics event;
     * otherwise a non-empty PUNCHOUT_URL extra opens the curbside check-in page in a browser with
     * the token appended.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getStringExtra("keys.APP_LINK_ACTION");
        String dataString = intent.getStringExtra("keys.APP_LINK_DATA");
        String punchoutToken = intent.getStringExtra("PUNCHOUT_URL");
        String channelName = "";
        String trackingCode = "";
        if (!TextUtils.isEmpty(dataString) && !TextUtils.isEmpty(action)) {
            Uri uri = Uri.parse(dataString);
            if (Intent.ACTION_VIEW.equals(action) && uri != null) {
                // Navigation runs first; the campaign parsing below only feeds analytics.
                handleDeepLinkNavigation(uri.toString());
                // The last path segment is null when the link has no path.
                String contentName = uri.getLastPathSegment();

                if (!TextUtils.isEmpty(uri.getQuery())) {
                    // The query is split on "?", then "&", then "=". For a query
                    // "cmpid=eml_42&x=1" the single "?" part holds cmpid, the "&" split yields
                    // "cmpid=eml_42", so trackingCode becomes "eml_42" and the channel "Email".
                    // When several cmpid values appear, the last one wins.
                    String[] params = uri.getQuery().split("\\?");
                    for (String param : params) {
                        if (param.contains("cmpid")) {
                            String[] queryStringParam = param.split("&");
                            for (String value : queryStringParam) {

                                if (value.contains("cmpid")) {
                                    String[] tagAndParam = value.split("=");
                                    // A value with no "=" is skipped; for "cmpid=a=b" only "a" is
                                    // kept.
                                    if (tagAndParam.length > 1) {
                                        trackingCode = tagAndParam[1];
                                        channelName = rChannelName(trackingCode);
                                    }
                                }
                            }
                        }
                    }
                }

                HashMap<String, Object> contextData = new HashMap<>();
                contextData.put("talrino.lh.traffic.trackingCode", trackingCode);
                contextData.put("talrino.lh.traffic.channelname", channelName);
                contextData.put("talrino.lh.traffic.deepLinkURL", contentName);
                TalrinoAnalyticUtils.setActionAnalyticWithParam("marketing link launch", contextData);
            }
        } else if (!TextUtils.isEmpty(punchoutToken)) {
            TalrinoAnalyticUtils.trackActionCurbSideNotificationModalClick(this);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.restaurant.example/customer-service/curbside-checkin?src=geodetect&cmpid=br:lh_ch:SMSN_ca:GeoDetect&tkn=" + punchoutToken));
            startActivity(browserIntent);
        }
    }

    /**
     * Returns the channel for the first keyword, in the order tested, that appears anywhere in the
     * code, or an empty string when none match; "dis_spring" gives "Display" and "abc" gives "".
     */
    private String rChannelName(String trackingCode) {
        if (trackingCode.contains("eml") || trackingCode.contains("email")) {
            return "Email";
        } else if (trackingCode.contains("dis")) {
            return "Display";
        } else if (trackingCode.contains("ppc")) {
            return "PPC";
        } else if (trackingCode.contains("soc")) {
            return "Organic Social";
        } else if (trackingCode.contains("intl")) {
            return "Internal";
        } else if (trackingCode.contains("olv")) {
            return "Online Video";
        } else if (trackingCode.contains("other")) {
            return "Other";
        } else if (trackingCode.contains("pdsoc")) {
            return "Paid Social";
        } else if (trackingCode.contains("event")) {
            return "Event";
        } else if (trackingCode.contains("inrest")) {
            return "In Restaurant";
        }
        return "";
    }

    /**
     * Matches by substring over the whole link text, scheme, host, path and query included, and
     * only the first matching branch runs, so order matters: "home" anywhere wins over everything,
     * and order-online and menu-listing are tested before the broader "menu". Branches that need a
     * restaurant save the link in uriDeeplink first and fall back to a location lookup when no
     * restaurant is stored.
     */
    public void handleDeepLinkNavigation(String uri) {
        if (uri.contains("home")) {
            getTabFragmentManager().clearAllStackExceptHome();
        } else if (uri.contains("resetpassword") || uri.contains("reset-password")) {
            // Either value may be null when its query parameter is absent; they are passed on
            // unchanged.
            String fpToken = parseFPToken(uri);
            String fpUID = parseFPUID(uri);
            startResetPasswordDeepLinking(fpToken, fpUID);

        } else if (uri.contains("specials/") || uri.contains("contentName")) {
            String offerId = parseSpecialDetails(uri);
            startSpecialDetailDeepLinking(offerId);

        } else if (uri.contains("location-search")) {
            startLocationSearchDeepLinking();

        } else if (uri.contains("locations")) {
            // The last path segment is taken as the restaurant number; a link with no path segment
            // does nothing.
            String restaurantNumber = parseRestaurantNumber(uri);
            if (!TextUtils.isEmpty(restaurantNumber)) {
                startLocationDetailDeepLinking(restaurantNumber);
            }

        } else if (uri.contains("reorder")) {
            // With a stored restaurant the ORDER tab (index 2) is selected at once with the
            // reorder flag set; otherwise the saved link lets the location lookup decide later.
            uriDeeplink = uri;
            OliveGardenApplication.getInstance().setDeeplink(true);
            OliveGardenApplication.getInstance().setReorderTabSelected(true);
            String currentRestaurant = PreferenceManager.CURRENT_RESTAURANT.getStringValue(this);
            if (!CommonUtils.isEmptyTextOrNull(currentRestaurant)) {
                PreferenceManager.FROM_REORDER.setBooleanValue(this, true);
                getmTabLayout().getTabAt(2).select();
            } else {
                startCheckingRestaurantLocationDeeplink();
            }

        } else if (uri.contains("order-online") || uri.contains("menu-listing")) {
            OliveGardenApplication.getInstance().setDeeplink(true);
            String currentRestaurant = PreferenceManager.CURRENT_RESTAURANT.getStringValue(this);

            uriDeeplink = uri;
            // Saved in a field because the restaurant lookup may finish later and still needs it.
            categoryId = parseCategoryId(uri);
             if (!CommonUtils.isEmptyTextOrNull(currentRestaurant)) {
                startBrowseMenuDeepLinking();
            } else {
                startCheckingRestaurantLocationDeeplink();
            }


        } else if (uri.contains("menu")) {

            uriDeeplink = uri;
            // Saved in a field for the same reason as categoryId, read later by the details screen
            // or the restaurant finder fallback.
            menuId = parseMenuId(uri);
            String currentRestaurant = PreferenceManager.CURRENT_RESTAURANT.getStringValue(this);
            if (!CommonUtils.isEmptyTextOrNull(currentRestaurant)) {
                startMenuDetailsDeepLinking();
            } else {
                startCheckingRestaurantLocationDeeplink();
            }

        } else if (uri.contains("specials")) {
            startSpecialsDeepLinking();

        } else if (uri.contains("pay")) {
            // The whole link is passed on, not a parsed value.
            startMobilepayDeeplLinking(uri);

        } else if (uri.contains("gift-cards")) {
            startGiftCardDeepLinking();

        } else if (uri.contains("eclub")) {
            startEclubDeepLinking();
        } else if (uri.contains("waitlist")) {
            startWaitlistDeepLinking();
        }


    }

    /**
     * Returns the fptoken query parameter, or null when it is absent.
     */
    private String parseFPToken(String uri) {
        Uri urii = Uri.parse(uri);
        String query = urii.getQueryParameter("fptoken");
        return query;
    }

    /**
     * Returns the uid query parameter, or null when it is absent.
     */
    private String parseFPUID(String uri) {
        Uri urii = Uri.parse(uri);
        String query = urii.getQueryParameter("uid");
        return query;
    }

    /**
     * Returns the catID query parameter, or null when it is absent.
     */
    private String parseCategoryId(String uri) {
        Uri urii = Uri.parse(uri);
        String query = urii.getQueryParameter("catID");
        return query;
    }

    /**
     * A link containing "?prodID=123" gives "123"; a path ending "/menu/garden-salad" gives
     * "garden-salad". The test is a plain substring check, so "prodID" anywhere selects the query
     * branch, which returns null when no such parameter exists.
     */
    private String parseMenuId(String uri) {
        String query = uri;
        if (uri.contains("prodID")) {
            Uri urii = Uri.parse(uri);
            query = urii.getQueryParameter("prodID");
        } else {
            query = getLastPathSegment(uri);
        }

        return query;

    }

    private String parseRestaurantNumber(String uri) {
        String query = getLastPathSegment(uri);
        return query;
    }

    /**
     * A link with a contentName parameter gives that value; a path ending "/specials/spring-deal"
     * gives "spring-deal".
     */
    private String parseSpecialDetails(String uri) {
        String query = uri;
        if (uri.contains("contentName")) {
            Uri urii = Uri.parse(uri);
            query = urii.getQueryParameter("contentName");
        } else {
            query = getLastPathSegment(uri);
        }

        return query;

    }

    /**
     * Returns null for a link with no path segments.
     */
    private String getLastPathSegment(String uri) {
        Uri urii = Uri.parse(uri);
        String query = urii.getLastPathSegment();
        return query;
    }

    /**
     * Both values are stored with putSerializable under the forgot-password token and uid keys,
     * then the screen is pushed onto the current tab.
     */
    private void startResetPasswordDeepLinking(String fpToken, String fpUID) {
        // Handle Resetpassword Params
        Bundle params = new Bundle();
        params.putSerializable("keys.FORGOT_PASSWORD_TOKEN", fpToken);
        params.putSerializable("keys.KEY_UID", fpUID);
        getTabFragmentManager()
                .addFragmentInCurrentTab((ResetPasswordFragment) Fragment.
                        instantiate(getApplicationContext(), ResetPasswordFragment.class.getName(),params));
    }

    private void startSpecialsDeepLinking() {
        Bundle params = new Bundle();
        getTabFragmentManager()
                .addFragmentInCurrentTab((SpecialNewsFragment) Fragment.
                        instantiate(this, SpecialNewsFragment.class.getName(),params));

    }

    /**
     * The same offer id also produces the displayed title through
     * convertDashSeparatedStringToWord.
     */
    private void startSpecialDetailDeepLinking(String offerID) {
        // Handle special offer Params
        Bundle params = new Bundle();
        params.putString("offer", offerID);
        params.putString("offerTitle", CommonUtils.convertDashSeparatedStringToWord(offerID));
        getTabFragmentManager()
                .addFragmentInCurrentTab((SpecialNewsDetailFragment) Fragment.
                        instantiate(this, SpecialNewsDetailFragment.class.getName(),params));

    }

    /**
     * Switches to the FIND tab, passing true as the reset argument that selectOrderTab computes
     * for ORDER.
     */
    private void startLocationSearchDeepLinking() {
        getTabFragmentManager().selectTab(OGTabId.FIND, true);
    }

    private void startLocationDetailDeepLinking(String restaurantNumber) {
        // Handle location detail Params
        Bundle params = new Bundle();
        params.putString("keys.KEY_RESTAURANT_NUMBER", restaurantNumber);
        getTabFragmentManager()
                .addFragmentInCurrentTab((RestaurantDetailsFragment) Fragment.
                        instantiate(this, RestaurantDetailsFragment.class.getName(),params));

    }

    private void startGiftCardDeepLinking() {
        getTabFragmentManager()
                .addFragmentInCurrentTab((GiftCardFragment) Fragment.
                        instantiate(this, GiftCardFragment.class.getName()));


    }

    private void startEclubDeepLinking() {
        getTabFragmentManager()
                .addFragmentInCurrentTab((EClubFragment) Fragment.
                        instantiate(this, EClubFragment.class.getName()));


    }


    private void selectOrderTabMenuCategory() {
        selectOrderTab(false);
    }

    private void selectOrderTabReorder() {
        selectOrderTab(true);
    }

    /**
     * Records in the application object whether reorder was chosen, then selects ORDER. The tab's
     * stack is reset unless its fragment is already MenuCategoryFragment, which is kept as is.
     */
    private void selectOrderTab(boolean isReorder) {
        OliveGardenApplication.getInstance().setReorderTabSelected(isReorder);
        Fragment frag = getTabFragmentManager().getFragmentInTab(OGTabId.ORDER);
        boolean shouldResetCurrentTab = true;
        if(frag != null && frag instanceof MenuCategoryFragment) {
            shouldResetCurrentTab = false;
        }
        getTabFragmentManager().selectTab(OGTabId.ORDER, shouldResetCurrentTab);
    }

    /**
     * Hands categoryId to the application object before the ORDER tab is selected.
     */
    private void startBrowseMenuDeepLinking() {
        OliveGardenApplication.getInstance().setDeeplink(true);
        OliveGardenApplication.getInstance().setCategoryIdFromDeepLink(categoryId);
        selectOrderTabMenuCategory();
    }

    /**
     * Fallback for every failed restaurant lookup in closestRestaurantDeeplinkCallBack: browse the
     * menu with whatever restaurant is stored.
     */
    private void startLocationSearchOrderDeepLinking() {
        // All conditions failed. Just call Browse Menu.
        startBrowseMenuDeepLinking();
    }


    /**
     * Builds the details screen from the stored restaurant id and the last parsed menuId. The
     * fragment found by getVisibleFragment becomes the target fragment and may be null when none
     * is visible.
     */
    private void startMenuDetailsDeepLinking() {
        String currentRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(this);
        Bundle params = new Bundle();
        params.putString("keys.KEY_RESTAURANT_ID", currentRestaurantId);
        params.putString("keys.KEY_MENU_ID", menuId);

        MenuItemDetailsFragment fragment = (MenuItemDetailsFragment) Fragment.
                instantiate(this, MenuItemDetailsFragment.class.getName(), params);
        fragment.setTargetFragment(getVisibleFragment(), 1603);
        getTabFragmentManager()
                .addFragmentInCurrentTab(fragment);


    }

    private void startWaitlistDeepLinking() {
        getTabFragmentManager()
                .addFragmentInCurrentTab((JoinWaitListFindLocationFragment) Fragment.
                        instantiate(this, JoinWaitListFindLocationFragment.class.getName()));

    }

    /**
     * The link is stored in preferences before either screen opens. Logged-out users get
     * onboarding, logged-in users the landing screen, both flagged as a universal link flow.
     */
    private void startMobilepayDeeplLinking(String uri) {
        PreferenceManager.PAYMENT_CODE_FROM_LINK.setStringValue(getApplication(), uri);

        if (!PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(this)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW", true);
            getTabFragmentManager()
                    .addFragmentInCurrentTab((MobilePayOnboardingFragment) Fragment.
                            instantiate(this, MobilePayOnboardingFragment.class.getName(), bundle));
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW", true);
            getTabFragmentManager()
                    .addFragmentInCurrentTab((MobilePayLandingScreenFragment) Fragment.
                            instantiate(this, MobilePayLandingScreenFragment.class.getName(), bundle));
        }
    }

    /**
     * Returns the first visible fragment in the support fragment manager's list order, or null
     * when none is visible.
     */
    public Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Disable animation on device
        overridePendingTransition(0, 0);

    }

    public boolean isZoomyActive() {
        return isZoomyActive;
    }


    public void setZoomyActive(boolean zoomyActive) {
        this.isZoomyActive = zoomyActive;
    }

    /**
     * While Zoomy is active the back key is swallowed. If SHOULD_NAVIGATE_TO_HOME_PAGE is set or
     * the opt-in screen is current, the flag is cleared and every stack except home is cleared
     * instead of the normal back behaviour.
     */
    @Override
    public void onBackPressed() {
        if(isZoomyActive()) {
            return;
        }

        Fragment currentFragment = getTabFragmentManager().getCurrentTabFragment();

        if ((PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.getBooleanValue(
                this)) || (currentFragment instanceof EClubGlobalOptInFragment)) {
            PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(this, false);
            getTabFragmentManager().clearAllStackExceptHome();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts the restaurant lookup for a deep link when no restaurant is stored; nothing happens
     * when offline. Without location permission it asks for fine location and continues in
     * onRequestPermissionsResult; with permission it goes straight to checkNearestRestaurant.
     */
    private void startCheckingRestaurantLocationDeeplink () {
        if(CommonUtils.isNetworkAvailable(getBaseContext())) {
            if (!CommonUtils.isLocationPermissionGranted(getApplicationContext())) {
                requestPermissionDialogShowed = true;
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSIONS_REQUEST_FINE_LOCATION);
            }else{
                checkNearestRestaurant();
            }
        }
    }

    /**
     * Only the fine location code is handled. A grant continues with checkNearestRestaurant; an
     * empty result from a cancelled request or a denial opens the restaurant finder through
     * handleNoLocationDeepLink.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // If the permission check still fails after fine location was granted, coarse
                    // location is requested too, and the lookup goes on without waiting for that
                    // answer.
                    if (!CommonUtils.isLocationPermissionGranted(getBaseContext())) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                PERMISSIONS_REQUEST_COARSE_LOCATION);
                    }

                    checkNearestRestaurant();

                } else {
                    handleNoLocationDeepLink();
                }
                requestPermissionDialogShowed = false;
            }
        }
    }

    /**
     * Requests the closest restaurant only when a provider is on, location services are enabled
     * and a location is known; the answer arrives in closestRestaurantDeeplinkCallBack. Each
     * missing condition falls back to handleNoLocationDeepLink, while an exception from the
     * request is only logged.
     */
    private void checkNearestRestaurant() {
        Location location = GPSUtils.getInstance(getApplicationContext()).getCurrentLocation();
        if (isGPSEnabled() && CommonUtils.isLocationEnabled(getApplicationContext())) {
            if (location != null) {
                try {
                    ((OliveGardenApplication) getBaseContext().getApplicationContext())
                            .getClosestRestaurantUsingLatLng(closestRestaurantDeeplinkCallBack,
                                    String.valueOf(location.getLatitude()),
                                    String.valueOf(location.getLongitude()));
                } catch (Exception e) {
                    Log.e("ERROR", "an exception was thrown", e);
                }
            }else {
                handleNoLocationDeepLink();
            }
        }else {
            handleNoLocationDeepLink();
        }
    }

    /**
     * Opens the restaurant finder in the current tab without a header so a restaurant can be
     * picked by hand. Ordering links (order-online, menu-listing, reorder) hand categoryId to the
     * application object and add the browse-menu deep link flag; all others hand over menuId.
     * Reads uriDeeplink as set earlier by handleDeepLinkNavigation.
     */
    private void handleNoLocationDeepLink() {
        OliveGardenApplication.getInstance().setDeeplink(true);
        Bundle params = new Bundle();

        if (uriDeeplink.contains("order-online") || uriDeeplink.contains("menu-listing") || uriDeeplink.contains("reorder")) {
            OliveGardenApplication.getInstance().setCategoryIdFromDeepLink(categoryId);
            params.putBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_DEEPLINK", true);
        } else {
            OliveGardenApplication.getInstance().setMenuIdFromDeepLink(menuId);
        }

        params.putBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_", true);
        params.putBoolean("keys.IS_SHOW_HEADER", false);
        getTabFragmentManager()
                .addFragmentInCurrentTab((RestaurantFinderFragment) Fragment.
                        instantiate(getApplicationContext(), RestaurantFinderFragment.class.getName(), params));
    }

    /**
     * True when either the GPS or the network provider is enabled; false when there is no base
     * context, no location manager, or an exception is thrown.
     */
    public boolean isGPSEnabled() {

        try {
            if (this.getBaseContext() != null) {
                boolean gps_enabled = false;
                boolean network_enabled = false;

                LocationManager lm = (LocationManager) getBaseContext().getSystemService(Context.LOCATION_SERVICE);
                if (lm != null) {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }

                return (gps_enabled || network_enabled);
            }
        } catch (Exception exception) {
            LOG.e("OGBASETAB", "Error: " + exception);
        }
        return false;
    }

    /**
     * On success the raw response body becomes the stored current restaurant. A reorder link
     * opens the ORDER tab on its reorder list, order-online/menu-listing links browse the menu,
     * and any other stored link opens menu item details with the last parsed menuId. Every
     * failure path browses the menu with whatever restaurant is stored.
     */
    RetrofitCallBack<String> closestRestaurantDeeplinkCallBack = new RetrofitCallBack<String>() {
        @Override public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                // A body that does not convert to RestaurantDetail is handled like a failed
                // request.
                RestaurantDetail restaurant = CommonUtils.convertJsonToRestaurantDetail(getApplicationContext(), response.body());
                if (restaurant != null) {
                    PreferenceManager.CURRENT_RESTAURANT.setStringValue(getBaseContext(), response.body());
                    PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getBaseContext(), true);
                    PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getBaseContext(), restaurant.getId());
                    // Uses the link saved in uriDeeplink when the lookup started; index 2 is the
                    // ORDER tab.
                    if (uriDeeplink.contains("reorder")) {
                        PreferenceManager.FROM_REORDER.setBooleanValue(getBaseContext(), true);
                        getmTabLayout().getTabAt(2).select();
                    } else if (uriDeeplink.contains("order-online") || uriDeeplink.contains("menu-listing")) {
                        startBrowseMenuDeepLinking();
                    }  else {
                        startMenuDetailsDeepLinking();
                    }
                } else {
                    startLocationSearchOrderDeepLinking();
                }
            } else {
                startLocationSearchOrderDeepLinking();
            }
        }

        @Override public void onFailure(Call<String> call, Throwable t) {
            startLocationSearchOrderDeepLinking();
        }
    };
    /**
     * In critical mode, while not paused, only the critical dialog is shown and the login session
     * is not checked. Otherwise update info comes from the response, or from the stored site
     * settings when the response is unsuccessful, lacks it or arrives while paused, and then the
     * login session is checked.
     */
    RetrofitCallBack<AppCriticalStatusResponseModel> appCriticalStatusCallBack = new RetrofitCallBack<AppCriticalStatusResponseModel>() {
        @Override
        public void onResponse(Call<AppCriticalStatusResponseModel> call, Response<AppCriticalStatusResponseModel> response) {
            isAppCriticalStatusChecked = false;
            SiteConfigModel siteConfigModel;
            if (MainActivity.this != null && !isAppPaused && response.isSuccessful() && response.body() != null && "critical".equalsIgnoreCase(response.body().getAppRunMode())) {
                CommonUtils.showAppCriticalDialog(
                        MainActivity.this, response.body().getAppcriticalModeMessage(),
                        response.body().getAppcriticalModeCTA());
            } else {
                if (MainActivity.this != null && !isAppPaused && response.isSuccessful() && response.body() != null && response.body().getAppUpdate() != null) {
                    OliveGardenApplication.getInstance().checkAppUpdateStatus(MainActivity.this, response.body().getAppUpdate());
                } else {
                    siteConfigModel = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(MainActivity.this),
                            SiteConfigModel.class);
                    if (siteConfigModel != null) {
                        OliveGardenApplication.getInstance().checkAppUpdateStatus(MainActivity.this, siteConfigModel.getAppUpdate());
                    }
                }
                checkLoginSession();
            }
        }

        @Override
        public void onFailure(Call<AppCriticalStatusResponseModel> call, Throwable t) {
            // On failure the pending flag is cleared and only the login session check runs, with
            // no update check.
            isAppCriticalStatusChecked = false;
            checkLoginSession();
        }
    };

    /**
     * Re-logs in only for a logged-in user whose session limit is reached; any exception from the
     * re-login is logged and swallowed.
     */
    private void checkLoginSession() {
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(this) && AccountService.getInstance().isLoginSessionLimitReached(this)) {
            try {
                AccountService
                        .getInstance()
                        .doReLoginProcess(this, null, null, null);
            } catch (Exception exception) {
                LOG.e("OGBASETAB", "Error: " + exception);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Payment error handler; the payment screen's progress dialog is dismissed before any dialog
     * is shown.
     */
    public void onError(Exception error) {
        new Runnable() {
            @Override
            public void run() {
                dismissProgressDialogInPaymentInfoFragment();
            }
        }.run();
        // A response error with creditCard errors shows only an expiration month message, if there
        // is one; without card errors the server error dialog is shown. Any other error shows that
        // dialog only while mPaypalIsInProgress is true.
        if(error instanceof ErrorWithResponse){
            ErrorWithResponse errorWithResponse = (ErrorWithResponse)error;
            BraintreeError cardErrors = errorWithResponse.errorFor("creditCard");
            if (cardErrors != null) {
                // There is an issue with the credit card.
                BraintreeError expirationMonthError = cardErrors.errorFor("expirationMonth");

                if (expirationMonthError != null) {
                    setErrorMessage(expirationMonthError.getMessage());
                }
            } else {
                DialogUtil.showDialog(this, getResources().getString(R.string.error_title_paypal), getResources().getString(R.string.paypal_server_not_found_error), getSupportFragmentManager());
            }
        } else if (mPaypalIsInProgress) {
            DialogUtil.showDialog(this, getResources().getString(R.string.error_title_paypal), getResources().getString(R.string.paypal_server_not_found_error), getSupportFragmentManager());
        }
        // After the dialogs, an "Unauthorized" cause marks the PayPal service unauthorized and the
        // configuration retry-limit message is only logged.
        try{
            if ((error != null) && (error.getMessage() != null)) {
                if (((error.getCause() != null) && (error.getCause().getMessage().equalsIgnoreCase("Unauthorized")))) {
                    mPayPalService.setmAuthorized(false);
                } else if (error.getMessage().equalsIgnoreCase("Configuration retry limit has been exceeded. Create a new BraintreeFragment and try again.")) {
                    Log.e(TAG, error.getMessage());
                }
            } else {
                Log.e(TAG, "null object for error from braintree");
            }
        }catch(NullPointerException e){
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Shows the message under the generic error title.
     */
    private void setErrorMessage(String errorMessage) {
        DialogUtil.showDialog(this, getResources().getString(R.string.error_title), errorMessage, getSupportFragmentManager());
    }

    /**
     * Does nothing unless the current tab fragment is PaymentInfoFragment.
     */
    public void dismissProgressDialogInPaymentInfoFragment(){
        Fragment currentFragment = getTabFragmentManager().getCurrentTabFragment();
        if(currentFragment instanceof PaymentInfoFragment){
            ((PaymentInfoFragment)currentFragment).dismissProgressDialog();
        }
    }

    /**
     * Only LOAD_PAYMENT_DATA_REQUEST_CODE results are forwarded, and only to a current
     * PaymentInfoFragment; other codes are ignored after the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                Fragment currentFragment = getTabFragmentManager().getCurrentTabFragment();
                if(currentFragment instanceof PaymentInfoFragment){
                    ((PaymentInfoFragment)currentFragment).handleGooglePayResponse(resultCode, data);
                }
                break;
            default:
                break;
        }
    }
}
