/*
 * Serves as the process-wide application object: it holds screen-to-screen state such as deep-link
 * ids, the active order and pickup choices, and it configures networking once at startup. onCreate
 * gives both Retrofit clients a context, base URLs, one shared OkHttp Dispatcher, a client
 * certificate and a decoded keystore phrase. It then applies environment type 3 through
 * setEnvironment. Site settings and the nutrition disclaimer are fetched on demand into
 * PreferenceManager entries, with bundled or localized fallbacks. On an app version change, a
 * signed-in user is signed in again, which chains into a profile fetch. Guest cards and the draft
 * CreateOrders model persist as JSON strings in preferences.
 */
package com.talrino.mobile.olivegarden;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.AppConfigActivity;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AppUpdate;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.retrofit.SpecialNetworkClient;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.SiteSettingsService;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.ui.model.CardListModel;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.microsoft.dynamicsfp.androidsdk.DynamicsFP;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Dispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements OnEnvironmentChangeListener so an environment switch can reach onEnvironmentChange,
 * which clears the cookie, reapplies the environment, restarts both clients and refetches site
 * settings.
 */
public class OliveGardenApplication extends MultiDexApplication implements AppConfigActivity.OnEnvironmentChangeListener {
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300,000.
     */
    public static final int RESTAURANT_DETAILS_CACHE_DURATION = 5 * 60 * 1000;
    /**
     * Six hours in milliseconds: 6 * 60 * 60 * 1000 = 21,600,000, which still fits in an int.
     * isSiteSettingsExpired compares the age of the cached site settings against this value.
     */
    public static final int SITE_SETTINGS_CACHE_DURATION = 6 * 60 * 60 * 1000;

    /**
     * Analytics configuration ids handed to setAdobeAnalyticsConfig. The staging id serves
     * environment types 0, 1 and 2, and the prod id serves type 3.
     */
    private static final String CONSTANT_ADB_CONFIG_ID_STAGING = "YOUR_ADOBE_LAUNCH_ENVIRONMENT_ID_STAGING";
    private static final String CONSTANT_ADB_CONFIG_ID_PROD = "YOUR_ADOBE_LAUNCH_ENVIRONMENT_ID_PROD";
    /**
     * Set by onCreate through setInstance, so getInstance returns null until the application has
     * been created.
     */
    private static OliveGardenApplication instance;

    /**
     * Holds the caller's callback from the latest getClosestRestaurantUsingLatLng call. The inner
     * callbacks report failures through this field, so a newer call replaces the target of a
     * lookup still in flight.
     */
    private RetrofitCallBack retrofitCallBack;
    private SearchResultRestaurant searchResultRestaurant;
    /**
     * Key in the default SharedPreferences. It reads as true until the first onCreate writes
     * false.
     */
    private static final String FIRST_RUN_KEY = "first_run";
    private boolean loginOrCreateAccountFromMore = false;
    private boolean loginOrCreateAccountFromFavoriteMenu = false;
    private OptionsMenuList optionMenus;
    private String TAG_FRAGMENT = OliveGardenApplication.class.getSimpleName();
    private boolean isEmptyCartShowed;
    private SubCategory menuSubcategory = null;
    /**
     * Limits the optional-update dialog in checkAppUpdateStatus to one showing per process,
     * because the flag is only ever set to true.
     */
    private boolean alreadyNotify = false;
    private boolean deeplink = false;
    private boolean isShowGiftCardNumber = false;
    private Order activeOrder = null;
    private boolean reorderTabSelected = false;
    private String categoryIdFromDeepLink = "";
    private String menuIdFromDeepLink = "";
    /**
     * Two-slot array holding [orderType, pickUpType]. It stays null until setCarSidePickupDetails
     * is first called.
     */
    private String[] carSidePickupDetails;
    private String editLocationIdJoinWaitList;
    /**
     * Boxed Boolean starting at true, so getIsCheckedCarPickUp returns true until a caller sets it
     * otherwise.
     */
    private Boolean isCheckedCarPickUp = true;
    /**
     * Created lazily by getRetrofitDispatcher and shared by both network clients.
     */
    private static Dispatcher retrofitDispatcher = null;
    private Boolean hasClosedSystemAlert = false;

    public void setEmptyCartShowed(boolean emptyCartShowed) {
        this.isEmptyCartShowed = emptyCartShowed;
    }
    public boolean isEmptyCartShowed() {
        return isEmptyCartShowed;
    }

    public SubCategory getMenuSubcategory() {
         return menuSubcategory;
    }

    public void setMenuSubcategory(SubCategory menuSubcategory) {
        this.menuSubcategory = menuSubcategory;
    }

    public boolean isDeepLink() {
        return deeplink;
    }

    public void setDeeplink(boolean deeplink) {
        this.deeplink = deeplink;
    }

    public boolean isShowGiftCardNumber() {
        return isShowGiftCardNumber;
    }

    public void setShowGiftCardNumber(boolean showGiftCardNumber) {
        this.isShowGiftCardNumber = showGiftCardNumber;
    }

    public String getMenuIdFromDeepLink() {
        return menuIdFromDeepLink;
    }

    public void setMenuIdFromDeepLink(String menuIdFromDeepLink) {
        this.menuIdFromDeepLink = menuIdFromDeepLink;
    }

    /**
     * @return List of gift card from preference manager for guest user
     */
    public List<GiftCardListModel> getGiftCardGuest(Context context) {
        // Parses the guest gift card JSON into a CardListModel. If no model comes back, the caller
        // gets a new empty list; otherwise it gets the model's own list object.
        CardListModel cardListModel = CommonUtils.convertJsonToClass(context,
                PreferenceManager.TEMPORARY_GIFTCARD.getStringValue(context), CardListModel.class);
        List<GiftCardListModel> giftCardList = new ArrayList<>();
        if (cardListModel != null) {
            giftCardList = cardListModel.getGiftcardList();
        }
        return giftCardList;
    }

    /** Sets list of gift card in preference manager for guest user
     *
     * @param isAddGiftCard true to start a new list with the given card,
     *                      false to add it to the saved list
     */
    public void setTemporaryGiftCard(GiftCardListModel giftCardListModel, boolean isAddGiftCard, Context context) {
        String giftCardListSaved = PreferenceManager.TEMPORARY_GIFTCARD.getStringValue(context);
        CardListModel cardListModel = new CardListModel();
        List<GiftCardListModel> togo = new ArrayList<>();
        // No saved text, or isAddGiftCard true, starts a one-card list and drops any saved cards.
        // For example, with two cards saved and isAddGiftCard true, the stored list ends with only
        // the new card.
        if (CommonUtils.isEmptyTextOrNull(giftCardListSaved) || isAddGiftCard) {
            togo.add(giftCardListModel);
            cardListModel.setGiftcardList(togo);
        } else {
            // Appends to the saved list. With one saved card and isAddGiftCard false, the stored
            // list grows to two. Saved text that does not parse falls through to a fresh one-card
            // list.
            cardListModel = CommonUtils.convertJsonToClass(context, giftCardListSaved, CardListModel.class);
            if (cardListModel != null) {
                cardListModel.getGiftcardList().add(giftCardListModel);
            } else {
                cardListModel = new CardListModel();
                togo.add(giftCardListModel);
                cardListModel.setGiftcardList(togo);
            }
        }

        // The whole model is serialized again and replaces the stored entry, so each call rewrites
        // the full list.
        String newCardSubmit = CommonUtils.convertClassToJson(cardListModel);
        PreferenceManager.TEMPORARY_GIFTCARD.setStringValue(context, newCardSubmit);
    }

    /**
     * Removes the cached gift cards of the guest user.
     */
    public void removeTemporaryGiftCard(Context context) {
        PreferenceManager.TEMPORARY_GIFTCARD.setStringValue(context, null);
    }

    /** Gives the list of credit cards in application layer
     */
    public List<CreditCardSubmitModel> getTemporaryCreditCard(Context context) {
        // Same read path as getGiftCardGuest, but against the separate TEMPORARY_CREDITCARD entry
        // and the model's credit card list.
        CardListModel cardListModel = CommonUtils.convertJsonToClass(context,
                PreferenceManager.TEMPORARY_CREDITCARD.getStringValue(context), CardListModel.class);
        List<CreditCardSubmitModel> creditCardSubmitList = new ArrayList<>();
        if (cardListModel != null) {
            creditCardSubmitList = cardListModel.getCreditCardList();
        }
        return creditCardSubmitList;
    }

    /**
     * @param isAddCreditCard true - creates a new list with the given card
     *                        false - adds to the saved list
     */
    public void setTemporaryCreditCard(CreditCardSubmitModel creditCardSubmitModel, boolean isAddCreditCard, Context context) {
        String creditCardSubmitModels = PreferenceManager.TEMPORARY_CREDITCARD.getStringValue(context);
        CardListModel cardListModel = new CardListModel();
        List<CreditCardSubmitModel> togo = new ArrayList<>();

        // Mirrors setTemporaryGiftCard. Empty storage or isAddCreditCard true replaces the list
        // with the single card; otherwise the card is appended to the parsed list, or a new list
        // is started when parsing yields nothing.
        if (CommonUtils.isEmptyTextOrNull(creditCardSubmitModels) || isAddCreditCard) {
            togo.add(creditCardSubmitModel);
            cardListModel.setCreditCardList(togo);
        } else {
            cardListModel = CommonUtils.convertJsonToClass(context, creditCardSubmitModels, CardListModel.class);
            if (cardListModel != null) {
                cardListModel.getCreditCardList().add(creditCardSubmitModel);
            } else {
                cardListModel = new CardListModel();
                togo.add(creditCardSubmitModel);
                cardListModel.setCreditCardList(togo);
            }
        }

        String newCardSubmit = CommonUtils.convertClassToJson(cardListModel);
        PreferenceManager.TEMPORARY_CREDITCARD.setStringValue(context, newCardSubmit);
    }

    /**
     * Removes credit card created or saved on preferences
     */
    public void removeTemporaryCreditCard(Context context) {
        PreferenceManager.TEMPORARY_CREDITCARD.setStringValue(context, null);
    }

    /**
     * Provides an instance of the global application state object
     *
     * @return the global application state object
     */
    public static OliveGardenApplication getInstance() {
        return instance;
    }

    /**
     * Changes the instance that represents this global application state
     *
     * @param app App instance that should represent the global app state
     */
    public static void setInstance(OliveGardenApplication app) {
        instance = app;
    }

    /**
     * Gets the overall selected menu items.
     *
     * @return Returns the menu options list object
     */
    public OptionsMenuList getSelectedMenuOption() {
        return optionMenus;
    }

    /**
     * Sets the overall selected menu items.
     *
     * @param allSelectedMenuOptions The selected menu options list object
     */
    public void setSelectedMenuOption(OptionsMenuList allSelectedMenuOptions) {
        this.optionMenus = allSelectedMenuOptions;
    }



    public SearchResultRestaurant getSearchResultRestaurant() {
        return searchResultRestaurant;
    }

    public void setSearchResultRestaurant(SearchResultRestaurant searchResultRestaurant) {
        this.searchResultRestaurant = searchResultRestaurant;
    }

    public boolean isLoginOrCreateAccountFromMore() {
        return loginOrCreateAccountFromMore;
    }

    public void setLoginOrCreateAccountFromMore(boolean loginOrCreateAccountFromMore) {
        this.loginOrCreateAccountFromMore = loginOrCreateAccountFromMore;
    }

    public boolean isLoginOrCreateAccountFromFavoriteMenu() {
        return loginOrCreateAccountFromFavoriteMenu;
    }

    public void setLoginOrCreateAccountFromFavoriteMenu(boolean loginOrCreateAccountFromFavoriteMenu) {
        this.loginOrCreateAccountFromFavoriteMenu = loginOrCreateAccountFromFavoriteMenu;
    }

    public Order getActiveOrder() {
        return activeOrder;
    }

    public void setActiveOrder(Order activeOrder) {
        this.activeOrder = activeOrder;
    }

    public boolean isReorderTabSelected() {
        return reorderTabSelected;
    }

    public void setReorderTabSelected(boolean reorderTabSelected) {
        this.reorderTabSelected =  reorderTabSelected;
    }

    public String getCategoryIdFromDeepLink() {
        return categoryIdFromDeepLink;
    }

    public void setCategoryIdFromDeepLink(String categoryIdFromDeepLink) {
        this.categoryIdFromDeepLink = categoryIdFromDeepLink;
    }

    /**
     * Created on first use and then reused, so the calls in onCreate give RetrofitNetworkClient
     * and SpecialNetworkClient one OkHttp Dispatcher. Asynchronous calls from both clients
     * therefore share one queue and its concurrency limits.
     */
    public static Dispatcher getRetrofitDispatcher() {
        if (retrofitDispatcher == null) {
            retrofitDispatcher = new Dispatcher();
        }
        return retrofitDispatcher;
    }

    public boolean getClosedSystemAlert() {
        return hasClosedSystemAlert;
    }
    public void setClosedSystemAlert(boolean hasClosedSystemAlert) {
        this.hasClosedSystemAlert = hasClosedSystemAlert;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Start the Microsoft Dynamics FP SDK
        DynamicsFP.start(getApplicationContext(), "YOUR_DYNAMICS_FP_INSTANCE_ID");

        // The draft order is reset only when the cart is empty and nobody is logged in. A
        // non-empty cart or a signed-in session keeps its stored draft across launches.
        if (CacheUtils.getCartCount(getApplicationContext()) == 0
                && !PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getApplicationContext())) {
            initializeCreateOrdersModel();
        }

        boolean isPreviousInstall = false;
        // The contexts are handed to both clients before any other client setting below.
        String appVersion = CommonUtils.getCurrentAppVersion(getApplicationContext());
        RetrofitNetworkClient.setContext(getApplicationContext());
        SpecialNetworkClient.setContext(getApplicationContext());

        // Any version string other than "1.0" switches on non-fatal Crashlytics logging in both
        // clients. Exactly "1.0", in any letter case, leaves it at the clients' defaults.
        if (!"1.0".equalsIgnoreCase(appVersion)) {
            isPreviousInstall = true;
            RetrofitNetworkClient.setNeedToLogNonFatalCrashlytics(isPreviousInstall);
            SpecialNetworkClient.setNeedToLogNonFatalCrashlytics(isPreviousInstall);
        }

        // Environment type 3 is production
        PreferenceManager.DEBUG_ENVIRONMENT_TYPE.setIntegerValue(getApplicationContext(), 3);
        // The accounts URL goes both to the COR_API preference and directly to
        // RetrofitNetworkClient two lines below.
        PreferenceManager.COR_API.setStringValue(getApplicationContext(),
                "https://www.fdmobileservices.com/mAccountsWeb/AccountService/");
        RetrofitNetworkClient.setIsDebug(false);

        RetrofitNetworkClient.setDebugEnvironment("");
        RetrofitNetworkClient.setCorsApiUrl("https://www.fdmobileservices.com/mAccountsWeb/AccountService/");
        RetrofitNetworkClient.setPayeezyApiUrl("https://api.payeezy.com/");
        // This base URL reflects whatever Constants held before setEnvironment runs.
        // setEnvironment sets both clients' base URL again once the environment is applied.
        RetrofitNetworkClient.setApiBaseUrl(Constants.getApiBaseUrl());
        RetrofitNetworkClient.setRetrofitDispatcher(OliveGardenApplication.getRetrofitDispatcher());
        RetrofitNetworkClient.setFirebaseCrashlyticInstance(FirebaseCrashlytics.getInstance());
        RetrofitNetworkClient.setDebugEnvironmentType(3);
        SpecialNetworkClient.setIsDebug(false);
        SpecialNetworkClient.setDebugEnvironment("");
        SpecialNetworkClient.setApiBaseUrl(Constants.getApiBaseUrl());
        SpecialNetworkClient.setRetrofitDispatcher(OliveGardenApplication.getRetrofitDispatcher());
        SpecialNetworkClient.setDebugEnvironmentType(3);

        // Registered before setEnvironment and the later setup, so code reached from here on can
        // use getInstance.
        OliveGardenApplication.setInstance(this);
        int debugEnvironmentType = 3;
        // A type of 3 always selects the production branch of setEnvironment. The endpoint is
        // whatever ENVIRONMENT_ENDPOINT holds in preferences.
        setEnvironment(debugEnvironmentType, PreferenceManager.ENVIRONMENT_ENDPOINT.getStringValue(getApplicationContext()));

        SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        RestaurantHourUtil.initialize(getApplicationContext());

        // The stored flag is flipped to false on the first launch only; apply writes it
        // asynchronously.
        boolean isFirstRun = sp.getBoolean(FIRST_RUN_KEY, true);
        if (isFirstRun) {
            sp.edit().putBoolean(FIRST_RUN_KEY, false).apply();
        }

        // Must run before the keystore phrase is read on the next lines, because Constants still
        // holds the Base64 text until decodeKey replaces it. Running it a second time would decode
        // already-decoded text, and onCreate runs once per process.
        decodeKey();
        // Each client gets its own stream opened from the same raw resource, paired with the
        // now-decoded production phrase.
        RetrofitNetworkClient.setClientCert(getResources().openRawResource(R.raw.olivegardenclient_prod));
        RetrofitNetworkClient.setKeystorePhrase(Constants.getProductionKeystorePhrase());
        SpecialNetworkClient.setClientCert(getResources().openRawResource(R.raw.olivegardenclient_prod));
        SpecialNetworkClient.setKeystorePhrase(Constants.getProductionKeystorePhrase());

        //start up Realm
        Realm.init(this);
    }

    private void decodeKey(){
        // Replaces three Constants values in place with their decoded text, and leaves the decoded
        // values in Constants for later readers.
        Constants.setDefaultKeystorePhrase(getDecodeKey(Constants.getDefaultKeystorePhrase()));
        Constants.setProductionKeystorePhrase(getDecodeKey(Constants.getProductionKeystorePhrase()));
        Constants.setRsaTransformation(getDecodeKey(Constants.getRsaTransformation()));
    }

    private static String getDecodeKey(String key) {
        // Base64.DEFAULT decoding followed by UTF-8, so "aGk=" becomes "hi". Android's
        // Base64.decode throws IllegalArgumentException on bad padding, and decodeKey does not
        // catch it.
        byte[] data = Base64.decode(key, Base64.DEFAULT);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Check site settings expiration date
     */
    public void checkSiteSettingExpiration() {
        // Triggers a fetch only when the cache is missing or at least six hours old. The result is
        // handled by siteSettingCallBack.
        if (isSiteSettingsExpired()) {
            callSiteSetting();
        }
    }

    public boolean isSiteSettingsExpired() {
        Long nowTimeMillin = Calendar.getInstance().getTimeInMillis();
        Long lTimeStamp = PreferenceManager.SITE_SETTINGS_TIMESTAMP.getLongValue(getApplicationContext());

        // A stored timestamp of 0 means never fetched. Example: stored 1,000,000 and now
        // 22,600,000 gives a difference of 21,600,000, which is not below the limit, so exactly
        // six hours already counts as expired.
        return ((lTimeStamp == 0) || ((nowTimeMillin - lTimeStamp) >= SITE_SETTINGS_CACHE_DURATION));
    }

    public void callSiteSetting() {
        try {
            String type = "longHornMobileSite";
            SiteSettingsService siteSettingsService = SiteSettingsService.getInstance();
            // The response lands in siteSettingCallBack. A BaseException raised here is only
            // logged, so no bundled fallback runs on that path.
            siteSettingsService.getSiteSettingsDetails(this, type, siteSettingCallBack);
        } catch (BaseException ex) {
            LOG.e(TAG_FRAGMENT, "Error: " + ex);
        }
    }

    public void callNutritionDisclaimer(boolean needToPerform) {
        // needToPerform true forces a request. Otherwise the request goes out only when the
        // disclaimer was not stored today.
        if (!needToPerform && !isNutritionDisclaimerExpired()) {
            return;
        }
        try {
            SiteSettingsService siteSettingsService = SiteSettingsService.getInstance();
            siteSettingsService.getNutritionDisclaimer(this, nutritionDisclaimerCallBack);
        } catch (BaseException ex) {
            LOG.e(TAG_FRAGMENT, "Error: " + ex);
        }
    }

    private boolean isNutritionDisclaimerExpired() {
        boolean isNutritionSettingsExpired = true;
        try {
            Long lTimeStamp = PreferenceManager.NUTRITION_DISCLAIMER_TIMESTAMP.getLongValue(getApplicationContext());
            // DateUtils.isToday checks the local calendar day, not a 24-hour window. A timestamp
            // from 23:59 yesterday is expired at 00:01 today, and a read error leaves the result
            // true.
            isNutritionSettingsExpired = !DateUtils.isToday(lTimeStamp);
        } catch (Exception e) {
            LOG.e(TAG_FRAGMENT, "Error: ", e);
        }
        return isNutritionSettingsExpired;
    }

    public void checkAppUpdateStatus(Context context, AppUpdate appUpdate) {
        String message = "";
        if (appUpdate != null) {
            message = appUpdate.getUpdateMessage();
        }
        // 1 = forced update, 2 = optional update
        int updateType = CommonUtils.appUpdateStatus(context, appUpdate);
        // Any value other than 1 or 2 shows nothing. The optional dialog appears once per process
        // through alreadyNotify, while the forced dialog appears on every call with type 1.
        switch (updateType) {
            case 2:
                if (!alreadyNotify) {
                    alreadyNotify = true;
                    CommonUtils.showNotifyUpdateDialog(context, message, "com.talrino.mobile.longhornsteakhouse");
                }
                break;
            case 1:
                CommonUtils.showForceUpdateDialog(context, message, "com.talrino.mobile.longhornsteakhouse");
                break;
        }
    }

    /**
     * Installs MultiDex support before the base context is attached.
     */
    @Override
    protected void attachBaseContext(Context context) {
        MultiDex.install(context);
        super.attachBaseContext(context);
    }

    RetrofitCallBack<String> siteSettingCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // On success the body is stored as is. It is parsed later by
            // setDefaultSiteSettingValues.
            if (response.isSuccessful()) {
                CommonUtils.saveLatestCookie(getApplicationContext(), response.headers());
                String data = response.body();
                // save String data in preferences to be converted later on
                PreferenceManager.SITE_SETTINGS.setStringValue(getApplicationContext(), data);
                // The timestamp is written only for a successful response. After a failure the
                // cache stays expired, and the next checkSiteSettingExpiration tries again.
                PreferenceManager.SITE_SETTINGS_TIMESTAMP.setLongValue(getApplicationContext(), Calendar.getInstance().getTimeInMillis());
                setDefaultSiteSettingValues();
            } else {
                // A non-success status takes the same fallback as a transport failure.
                setSiteConfigFromMock();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            setSiteConfigFromMock();
            LOG.e(TAG_FRAGMENT, "ON_FAILURE (RestaurantDetails): " + t.getMessage());
        }

        private void setSiteConfigFromMock() {
            // if currently nothing is saved regarding Site Config then let's use mock data
            if (CommonUtils.isEmptyTextOrNull(PreferenceManager.SITE_SETTINGS.getStringValue(getApplicationContext()))) {
                String fileName = "siteConfig.json";
                if (CommonUtils.getCurrentLanguage(getApplicationContext())
                        == com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.LanguageType.SPANISH) {
                    // Spanish as the current language selects the Spanish asset; every other
                    // language uses siteConfig.json.
                    fileName = "siteConfigSpanish.json";
                }
                // The file is parsed into SiteConfigModel and serialized again, so SITE_SETTINGS
                // holds the same JSON shape whether it came from the server or the bundle.
                SiteConfigModel data = CommonUtils.convertStreamToJsonClass(OliveGardenApplication.this.getApplicationContext(),
                        fileName, SiteConfigModel.class);
                String dataString = CommonUtils.convertClassToJson(data);
                PreferenceManager.SITE_SETTINGS.setStringValue(getApplicationContext(), dataString);
            }
            // Runs even when nothing new was written, so the stored settings are reapplied after
            // every failure.
            setDefaultSiteSettingValues();

        }

        /**
         * Set default values that we need to do upon receiving Site Settings response
         */
        private void setDefaultSiteSettingValues() {
            // Reads back what was just stored rather than the response object. If the text does
            // not parse into a model, the cart limit and holiday preferences stay as they were.
            SiteConfigModel siteConfig = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS
                    .getStringValue(getApplicationContext()), SiteConfigModel.class);
            if (siteConfig != null) {
                PreferenceManager.MENU_MAXITEM_COUNT.setIntegerValue(getApplicationContext(),
                        siteConfig.getNumItemsCart());
                CommonUtils.setBrandHolidayPreferences(getApplicationContext(), siteConfig.getMessagesInfo());
                CommonUtils.setPreferenceHoliday(getApplicationContext(), siteConfig.getClosedDays());
            }
        }
    };

    RetrofitCallBack<String> nutritionDisclaimerCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                CommonUtils.saveLatestCookie(getApplicationContext(), response.headers());
                String sNutritionDisclaimer = response.body();
                // An empty body is treated like a failure and falls back to the localized text.
                if (!CommonUtils.isEmptyTextOrNull(sNutritionDisclaimer)) {
                    // save String nutrition in preferences to be converted later on
                    PreferenceManager.SET_NUTRITION_DISCLAIMER.setStringValue(getApplicationContext(),
                            sNutritionDisclaimer);
                    // Only server text gets a timestamp. After a fallback the timestamp keeps its
                    // old value, so callNutritionDisclaimer(false) retries unless a server copy
                    // was already stored today.
                    PreferenceManager.NUTRITION_DISCLAIMER_TIMESTAMP.setLongValue(getApplicationContext(),
                            Calendar.getInstance().getTimeInMillis());
                } else {
                    setNutritionFromLocalization();
                }
            } else {
                setNutritionFromLocalization();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            setNutritionFromLocalization();
            LOG.e(TAG_FRAGMENT, "ON_FAILURE (RestaurantDetails): " + t.getMessage());
        }

        private void setNutritionFromLocalization() {
            // Overwrites any earlier server disclaimer with the bundled string resource.
            String mNutritionDisclaimer = getString(R.string.calories_info_raw_menu);
            PreferenceManager.SET_NUTRITION_DISCLAIMER.setStringValue(getApplicationContext(),
                    mNutritionDisclaimer);
        }
    };

    /**
     * Finds the closest restaurant to the given coordinates, stores it as the current
     * restaurant and loads its details into the given callback.
     */
    public void getClosestRestaurantUsingLatLng(RetrofitCallBack retrofitCallBack,
                                                String lattitude, String longitude) {
         // Stored in the field so the inner anonymous callback reports failures to this caller.
         this.retrofitCallBack = retrofitCallBack;
         LocationService restaurantService = LocationService.getInstance();
          try {
              int numberOfResult = 0;
              // The result count and the radius are sent as strings, "0" and "5".
              String distanceInMiles = "5";
              restaurantService.getRestaurantsListByLatLong(this, lattitude, longitude,
                    String.valueOf(numberOfResult), distanceInMiles, new RetrofitCallBack<RestaurantFinderResult>() {
                @Override
                public void onResponse(Call<RestaurantFinderResult> call,
                                       Response<RestaurantFinderResult> restaurantFinderResultResponse) {
                    if (restaurantFinderResultResponse.isSuccessful()) {
                        saveCookie(getApplicationContext(), restaurantFinderResultResponse);

                        RestaurantFinderResult responseBody = restaurantFinderResultResponse.body();
                        // filter Comming Soon restaurants
                        List<SearchResultRestaurant> savedRestaurantList = CommonUtils.removeComingSoonRestaurant(responseBody.getRestaurants());
                        if (savedRestaurantList != null && !savedRestaurantList.isEmpty()) {
                          // The first remaining entry is taken as the closest; no sorting by
                          // distance happens here.
                          String id = savedRestaurantList.get(0).getId();
                          LocationService restaurantService = LocationService.getInstance();
                          try {
                              // The id is saved before the details request, so
                              // CURRENT_RESTAURANT_ID changes even if the details call later
                              // fails.
                              PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getApplicationContext(), id);
                              // The details response goes straight to the caller's callback, not
                              // through this class.
                              restaurantService.getRestaurantDetails(getApplicationContext(), id, retrofitCallBack);
                          } catch (BaseException e) {
                              LOG.e(TAG_FRAGMENT, "Error: ", e);
                          }
                        } else {
                            // An empty list both broadcasts the "keys.NO_RESTAURANT_FOUND" action
                            // and fails the caller's callback with the no-restaurant message.
                            Intent intent = new Intent();
                            intent.setAction("keys.NO_RESTAURANT_FOUND");
                            sendBroadcast(intent);
                            OliveGardenApplication.this.retrofitCallBack.onFailure(getString(R.string.no_restaurant_found));
                         }
                    }else {
                        // A non-success status, like a transport failure, reports an empty
                        // message.
                        OliveGardenApplication.this.retrofitCallBack.onFailure("");
                    }
                }

                @Override
                public void onFailure(Call<RestaurantFinderResult> call, Throwable t) {
                    OliveGardenApplication.this.retrofitCallBack.onFailure("");
                }
            });
         } catch (BaseException e) {
             LOG.e(TAG_FRAGMENT, "Error: ", e);
         }
    }

    /**
     * Set's the Environment based on what is passed
     *
     * @param debugEnvironmentType -The Value attached to the selected mode
     * @param endPointURL          -The Endpoint url based on what is selected
     */
    private void setEnvironment(int debugEnvironmentType, String endPointURL) {
        // Types 0 and 3 set the secure-URL flag, while 1 and 2 clear it. Type 3 alone turns
        // analytics debug logging off and uses the prod config id. Any other type leaves Constants
        // unchanged but still resets the base URLs.
        if (debugEnvironmentType == 0) {
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            Constants.setEnvironment(Constants.Environment.STAGING);
            Constants.setEndpoint(endPointURL);
            Constants.setSecureUrl(true);
            AEPUtils.setDebugLogging(true);
            setAdobeAnalyticsConfig(CONSTANT_ADB_CONFIG_ID_STAGING, "staging");


        } else if (debugEnvironmentType == 1) {
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            Constants.setEnvironment(Constants.Environment.DEV);
            Constants.setEndpoint(endPointURL);
            Constants.setSecureUrl(false);
            AEPUtils.setDebugLogging(true);
            setAdobeAnalyticsConfig(CONSTANT_ADB_CONFIG_ID_STAGING, "dev");

        }  else if (debugEnvironmentType == 2) {
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            Constants.setEnvironment(Constants.Environment.TEST);
            Constants.setEndpoint(endPointURL);
            Constants.setSecureUrl(false);
            AEPUtils.setDebugLogging(true);
            setAdobeAnalyticsConfig(CONSTANT_ADB_CONFIG_ID_STAGING, "test");
        }  else if (debugEnvironmentType == 3) {
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            Constants.setEnvironment(Constants.Environment.PRODUCTION);
            Constants.setEndpoint(endPointURL);
            Constants.setSecureUrl(true);
            AEPUtils.setDebugLogging(false);
            setAdobeAnalyticsConfig(CONSTANT_ADB_CONFIG_ID_PROD, "production");
        }
        // Both clients read the base URL from Constants again after the environment changed it.
        RetrofitNetworkClient.setApiBaseUrl(Constants.getApiBaseUrl());
        SpecialNetworkClient.setApiBaseUrl(Constants.getApiBaseUrl());
    }

    private void setAdobeAnalyticsConfig(String configId, String environmentName) {
        try {
            // Exceptions from logging or from analytics init are caught and logged, so onCreate
            // keeps running if analytics setup fails.
            CommonUtils.logFromMainThread(getApplicationContext(), "UPDATE", "Set up analytics for" + environmentName + "environment");

            AEPUtils.init(this, configId);
        } catch (Exception e) {
            Log.e("ERROR","a io exception was thrown", e);
        }
    }

    public void checkAppVersion() {
        String currentVersion = PreferenceManager.APP_VERSION.getStringValue(getApplicationContext());
        String latestVersion = CommonUtils.getCurrentAppVersion(getApplicationContext());
        // An empty stored version, as on a fresh install, does nothing. A stored "5.1" against a
        // current "5.2" with a logged-in user starts the re-sign-in.
        if (!CommonUtils.isEmptyTextOrNull(currentVersion) && !latestVersion.equalsIgnoreCase(currentVersion)) {
            if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getApplicationContext())) {
                //Refresh User profile data to get latest cookie details in case of updates
                refreshUserProfileData();
            }
        }
    }

    /**
     * get user profile details
     */
    private void getUserProfile(JSONObject jsonObject) {
        String userId = null;
        try {
            // A missing userId is logged and leaves userId null, and the profile request is still
            // sent with it.
            userId = jsonObject.get("userId").toString();
        } catch (JSONException e) {
            LOG.e(TAG_FRAGMENT, "Error: ", e);
        }
        UserId userIdModel = new UserId(userId);
        try {
            AccountService accountService = AccountService.getInstance();
            accountService.getProfileDetails(getApplicationContext(), userIdModel, getProfileCallBack);
        } catch (BaseException e) {
            LOG.e(TAG_FRAGMENT, "Error: ", e);
        }
    }


    private RetrofitCallBack<String> getProfileCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> getUserProfileJsonResponse) {
            // Only HTTP 200 is handled as a response; every other status clears the saved cookie.
            if (getUserProfileJsonResponse.code() == 200) {
                JSONObject jsonObject = null;
                try {
                    // The body is first read as plain JSON. On a JSONException it is decrypted and
                    // parsed again, and a failure there also clears the cookie.
                    jsonObject = new JSONObject(getUserProfileJsonResponse.body());
                } catch (JSONException e) {
                    //Try Decrypting
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(getUserProfileJsonResponse.body(), getApplicationContext()));
                    } catch (Exception ex) {
                        PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
                        LOG.e(TAG_FRAGMENT, "Error: ", ex);
                    }
                } catch (Exception e) {
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                }
                // No usable JSON clears the cookie and stops before the checks below.
                if (jsonObject == null) {
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
                    return;
                }
                try {
                    // An "error" key clears the cookie. Only a body with "userId" saves the
                    // cookie, marks the user logged in and stores the profile JSON, and any other
                    // shape clears the cookie.
                    if (jsonObject.has("error")) {
                        PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
                    } else if (jsonObject.has("userId")) {
                        saveCookie(getApplicationContext(), getUserProfileJsonResponse);
                        PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(getApplicationContext(),
                                true);
                        PreferenceManager.USER_PROFILE.setStringValue(getApplicationContext(),
                                jsonObject.toString());
                    } else {
                        PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
                    }
                } catch (Exception e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
                }
            } else {
                PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
        }
    };

    private RetrofitCallBack signInCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Non-200 responses and transport failures are dropped without clearing anything.
            if (response.code() == 200) {
                JSONObject jsonObject = null;
                try {
                    // Uses the same parse order as getProfileCallBack: plain JSON first, then a
                    // decrypted body. If decryption fails it returns silently.
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    //Try Decrypting
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getApplicationContext()));
                    } catch (Exception ex) {
                        LOG.e(TAG_FRAGMENT, "Error: ", ex);
                        return;
                    }
                }
                try {
                    // A body with userId saves the login cookie first and then requests the
                    // profile, so getProfileCallBack completes the refresh. Without userId nothing
                    // happens.
                    if (jsonObject.has("userId")) {
                        saveLogInCookie(getApplicationContext(), response);
                        getUserProfile(jsonObject);
                    }
                } catch (Exception ex) {
                    LOG.e(TAG_FRAGMENT, "Error: ", ex);
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // failures are ignored
        }
    };

    private void refreshUserProfileData() {
        // The saved cookie is cleared before the new sign-in, and it stays cleared if any later
        // step throws.
        PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
        AccountService accountService = AccountService.getInstance();
        String email = "";
        String password = "";
        email = CommonUtils.getEmail(OliveGardenApplication.this);
        password = PreferenceManager.EP.getStringValue(OliveGardenApplication.this);
        // Social logins send the stored social id in place of the stored password.
        if (PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(this)) {
            password = PreferenceManager.SUID.getStringValue(OliveGardenApplication.this);
        }

        SimpleCrypto crypto = SimpleCrypto.getInstance();

        try {
            // The stored secret is decrypted before use. Any exception here or in the sign-in call
            // is logged, and no sign-in request goes out.
            password = crypto.decrypt(getApplicationContext(),
                    "ENCRYPTION_KEY_PLACEHOLDER", password);
            if (PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(this)) {
                accountService.signInWSocialId(this, email, password, signInCallback);
            } else {
                accountService.signIn(this, email, password, signInCallback);
            }
        } catch (Exception exception) {
            LOG.e(TAG_FRAGMENT, "Refresh User Profile Data: " + exception.getMessage());
        }
    }
    public String[] getCarSidePickupDetails() {
        return this.carSidePickupDetails;
    }

    /**
     * The array is allocated on the first call and reused afterwards; each call overwrites both
     * slots.
     */
    public void setCarSidePickupDetails(String orderType, String pickUpType) {
        if (carSidePickupDetails == null) {
            carSidePickupDetails = new String[2];
        }
        this.carSidePickupDetails[0] = orderType;
        this.carSidePickupDetails[1] = pickUpType;


    }

    @Override
    public void onEnvironmentChange(int environmentType, String value) {
        // The cookie is cleared first, then the environment is applied, then the clients are
        // restarted. The site settings request therefore goes through restarted clients using the
        // new base URL.
        PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
        setEnvironment(environmentType, value);
        RetrofitNetworkClient.restartService();
        SpecialNetworkClient.restartService();
        // make a call to refresh site settings using the new environment data
        callSiteSetting();
    }

    public String getEditLocationIdJoinWaitList() {
        return editLocationIdJoinWaitList;
    }

    public void setEditLocationIdJoinWaitList(String editLocationIdJoinWaitList) {
        this.editLocationIdJoinWaitList = editLocationIdJoinWaitList;
    }

    public Boolean getIsCheckedCarPickUp() {
        return isCheckedCarPickUp;
    }

    public void setisCheckedCarPickup(Boolean checkedCarPickUp) {
        isCheckedCarPickUp = checkedCarPickUp;
    }

    /**
     * saving this model on preference manager so every change on application layer
     * would be carried to API end point
     */
    public void initializeCreateOrdersModel() {

        // Name and phone are set to empty strings rather than left null, so the serialized draft
        // always carries a user info block with both fields.
        CreateOrders keepCreateOrder = new CreateOrders();
        UserInfo userInfoModel = new UserInfo();
        NameUserModel nameUserModel = new NameUserModel();
        nameUserModel.setFirstName("");
        nameUserModel.setLastName("");
        userInfoModel.setName(nameUserModel);
        PhoneNumberModel phoneNumberModel = new PhoneNumberModel();
        phoneNumberModel.setPhoneNumber("");
        userInfoModel.setPhone(phoneNumberModel);
        keepCreateOrder.setUserInfo(userInfoModel);
        String createOrderData = CommonUtils.convertClassToJson(keepCreateOrder);
        // Writing the draft also resets the pickup, complimentary and loyalty preferences that
        // accompany it.
        PreferenceManager.POPULATE_CREATE_ORDERS.setStringValue(getApplicationContext(), createOrderData);
        PreferenceManager.IS_SOMEONE_ELSE_PICKUP.setBooleanValue(getApplicationContext(), false);
        PreferenceManager.IS_COMPLIMENTARY_CHECKED.setBooleanValue(getApplicationContext(), false);
        PreferenceManager.LOYALTY_POINTS_NUMBER.setStringValue(getApplicationContext(), "");
    }

    /**
     * reset user entered data upon checkout screen after logging in.
     */
    public void resetUserLoginAfterPayment() {
        // before clearing the Create Order model, keep the car color and type
        // so they can be added again.
        CreateOrders createOrders = CommonUtils.convertJsonToClass
                (getApplicationContext(), PreferenceManager.POPULATE_CREATE_ORDERS.getStringValue
                        (getApplicationContext()), CreateOrders.class);
        // The car details survive the reset. If the stored draft does not parse, both become empty
        // strings.
        String carColor = createOrders != null ? createOrders.getCarColor() : "";
        String carType = createOrders != null ? createOrders.getCarType() : "";
        CreateOrders keepCreateOrder = new CreateOrders();
        UserInfo userInfoModel = new UserInfo();
        NameUserModel nameUserModel = new NameUserModel();
        nameUserModel.setFirstName("");
        nameUserModel.setLastName("");
        userInfoModel.setName(nameUserModel);
        PhoneNumberModel phoneNumberModel = new PhoneNumberModel();
        phoneNumberModel.setPhoneNumber("");
        userInfoModel.setPhone(phoneNumberModel);
        keepCreateOrder.setUserInfo(userInfoModel);
        keepCreateOrder.setCarColor(carColor);
        keepCreateOrder.setCarType(carType);
        String createOrderData = CommonUtils.convertClassToJson(keepCreateOrder);
        PreferenceManager.POPULATE_CREATE_ORDERS.setStringValue(getApplicationContext(), createOrderData);
        // reset set values
        PreferenceManager.IS_SOMEONE_ELSE_PICKUP.setBooleanValue(getApplicationContext(), false);
        PreferenceManager.IS_COMPLIMENTARY_CHECKED.setBooleanValue(getApplicationContext(), false);
        PreferenceManager.LOYALTY_POINTS_NUMBER.setStringValue(getApplicationContext(), "");
    }

    public void setCreateOrdersModel(CreateOrders createOrders) {
        // Replaces the stored draft in full with the serialized object.
        String createOrderData = CommonUtils.convertClassToJson(createOrders);
        PreferenceManager.POPULATE_CREATE_ORDERS.setStringValue(getApplicationContext(), createOrderData);
    }

    public CreateOrders getCreateOrdersModel() {
        // Each call parses a new object from preferences, so edits to it persist only after they
        // are passed back to setCreateOrdersModel.
        String createOrderJson = PreferenceManager.POPULATE_CREATE_ORDERS.getStringValue(getApplicationContext());
        CreateOrders keepCreateOrder = CommonUtils.convertJsonToClass(getApplicationContext(), createOrderJson,
                CreateOrders.class);
        return keepCreateOrder;
    }
}
