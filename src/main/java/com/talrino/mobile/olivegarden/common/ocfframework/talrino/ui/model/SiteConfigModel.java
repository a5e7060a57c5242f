/*
 * Holds site-wide configuration as a serializable bean: feature flags, numeric thresholds and lead
 * times, time strings, text for display, and lists or single instances of other model types, each
 * exposed through a getter and, for most fields, a setter. No method reads one field to compute
 * another. The only derived value is getComingSoonStartDate, which substitutes a fixed constant
 * when the stored value is zero. A few fields start with non-default values: the smart
 * recommendation texts start as empty strings, and enableCVVAuthentication and appRsaEnabled start
 * true. Lists and nested objects are stored and returned as the same references the caller
 * supplies, with no null checks.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable and defines no custom serialization methods, so default Java
 * serialization writes every non-transient field. That includes the nested model objects and the
 * list elements, and each of those types must itself be serializable or writing an instance throws
 * NotSerializableException.
 */
public class SiteConfigModel implements Serializable{



    /**
     * This is the only flag held as a Boolean wrapper rather than a primitive, so it is null until
     * a setter runs. Both of its getters return it unboxed-free as a Boolean, and a caller that
     * assigns the result to a primitive boolean while it is still null gets a
     * NullPointerException.
     */
    private Boolean enableWebAheadForApp;
    /**
     * Primitive flags such as this one start false. Its accessors drop the "is" prefix
     * (isReservationEnabled / setReservationEnabled), and the setter assigns without "this."
     * because the parameter name differs from the field name.
     */
    private boolean isReservationEnabled;
    private boolean isPaypalAppToGoEnabled;// enble default false
    private boolean isPaypalAppGiftCardEnabled;// enble default false
    private boolean isPaypalAppMobilePayEnabled;// enble default false
    /**
     * The web pay flag and webPayBaseURL are set independently. Nothing in this class requires the
     * URL to be present when the flag is true.
     */
    private boolean isWebPayEnabled;
    private String webPayBaseURL;
    private boolean isAppPayEnabled;

    /**
     * The initializer makes this the one primitive flag besides appRsaEnabled that starts true.
     * This class has a getter for it but no setter, so within the shown code it keeps its initial
     * value unless it is written by means outside these methods.
     */
    private boolean enableCVVAuthentication = true;// enble default true

    /**
     * The single indicator string and reservationIndicatorList below are separate fields with
     * separate setters, and nothing keeps them consistent with each other.
     */
    private String reservationIndicator;
    private List<String> reservationIndicatorList;
    private boolean enableOrderCapacity;// enble default false
    /**
     * The two gift card totals are int, so they hold whole numbers only. Fractional amounts would
     * have to be rounded by the caller, unlike the float catering thresholds further down.
     */
    private int maximumGCOrderTotal;
    private int maximumGCTotalForBillTo;
    /**
     * A plain list of strings whose format is not checked here. The getter returns this same list
     * object, so a caller that changes it changes the configuration held by this instance.
     */
    private List<String> closedDays;

    /**
     * The fraud protection flags (app, enforce app, mobile pay app, enforce mobile pay app, and
     * the Google Pay one below) are five independent booleans. No setter here derives or clears
     * one from another.
     */
    private boolean isFraudProtectAppEnabled;
    private boolean isFraudProtectEnforceAppEnabled;
    private boolean isFraudProtectMpayAppEnabled;
    private boolean isFraudProtectEnforceMpayAppEnabled;
    private boolean isFraudProtectAppGooglePayEnabled;// for googlepay

    /**
     * The sweepstake, announcement and closed entry values are stored as long. No check orders
     * them, so an expiration earlier than the start is kept as given.
     */
    private long sweepStakeStartDate;
    private long sweepStakeExpirationDate;
    private long announcementDate;
    private long closedEntryDate;

    /**
     * An int lead time with no range check, so zero or negative values are stored as supplied.
     */
    private int baseLeadTime;

    /**
     * The five dine default times are separate string fields with their own accessors rather than
     * a list. Adding a sixth means adding a field plus a getter and setter pair.
     */
    private String dineDefaultTime;
    private String dineDefaultTime2;
    private String dineDefaultTime3;
    private String dineDefaultTime4;
    private String dineDefaultTime5;

    /**
     * An interval held as an int, while dineLunchInterval further down is a String. Code reading
     * both must handle the two representations differently.
     */
    private int togoTimeInterval;
    private String reservationDefaultTime;
    private String lunchDefaultTime;
    private String lunchUnavailableDefaultTime;
    private int cateringBaseLeadTime;
    private int catDeliveryLeadTime;
    private int catDeliveryHoursInterval;
    /**
     * Like the other list fields (shippingMethods, questionInfo, condimentInfo and so on), this is
     * null until its setter runs; no empty list is created by default.
     */
    private List<UtensilsEnabled> utensilsEnabled;
    private List<ShippingMethod> shippingMethods;
    private List<QuestionInfoModel> questionInfo;
    private String appSystemAlertMessage;
    private String webaheadPromoHomeMessage;

    /**
     * These order, promo and waitlist thresholds are ints with no bounds checks. The two catering
     * thresholds just below are floats and can hold fractional values.
     */
    private int orderThresholdAmt;
    private int webAheadPromoThreshold;
    private int catPickupOrderThresholdAmt;
    private int restrictWaitlistThreshold;
    private int waitlistRadius;
    /**
     * Minimum and maximum catering thresholds are independent setters. Nothing enforces min <=
     * max, so a minimum of 500.0 with a maximum of 100.0 is stored as given.
     */
    private float minCateringThresholdAmt;
    private float maxCateringThresholdAmt;
    private String lunchCategoryId;
    /**
     * The search radius is a String, while waitlistRadius above and geoFenceLocationRadius below
     * are ints. A caller needing a number must parse this one and handle a null or non-numeric
     * value itself.
     */
    private String maxSearchRadius;
    private String allCategoryId;


    /**
     * A single nested object reference is held here, as with appUpdate, keys, googlePayConfig,
     * messagesInfo and appSystemAlertURL. Each is null until set and is returned as the stored
     * reference.
     */
    private MobilePayEnable mobilePay;



    private AppUpdate appUpdate;
    private Keys keys;

    private GooglePayConfig googlePayConfig;


    /**
     * A list of the same model type that messagesInfo further down holds as a single value.
     */
    private List<RestaurantHourInfo> specialHourInfo;
    private int googlePayThresholdDays;
    /**
     * The getter returns the stored list directly, so any filtering done with it sees whatever the
     * caller last set, including null.
     */
    private List<String> profanityWords;
    private List<SiteMetaInfoModel> siteMetaInfo;
    private int limitFeedbackTime;
    private boolean enableWebaheadPromo;
    /**
     * Zero here is treated as "not set". getComingSoonStartDate replaces it with a fixed constant,
     * so the field's Java default never reaches callers of that getter.
     */
    private long comingSoonStartDate;
    private boolean appGooglePay;
    /**
     * mPayMaxThreshold and mPayAttemptsThreshold keep a lowercase m prefix, so their accessors are
     * named getmPayMaxThreshold / setmPayMaxThreshold rather than using a capital M.
     */
    private int mPayMaxThreshold;
    private int mPayAttemptsThreshold;
    private String dineLunchInterval;
    private boolean enableABTestForApp;
    /**
     * A list of strings returned as the same reference the setter received.
     */
    private List<String> mappABTestupsellProducts;
    private int numGiftCardsInProfile;
    private String cateringPickupPaymentMethod;
    private String togoPickupPaymentMethod;
    private boolean enableJoinWaitListforNoWait;
    private int offsetFutureOrders;
    private boolean enableSavedCardMandate;
    /**
     * enableCCPAForApps and ccpaDoNotSellUrl have getters but no setters in this class.
     */
    private boolean enableCCPAForApps;
    private String ccpaDoNotSellUrl;
    /**
     * The tax and delivery fee tip flags are independent booleans. Each starts false, so both are
     * excluded until set true.
     */
    private boolean includeTaxForTip;
    private boolean includeDeliveryFeeForTip;
    /**
     * The auto-remove flag, the auto-remove email flag and waitlistAutoRemoveTime are set
     * separately. The time is a String with no format check here.
     */
    private boolean waitlistAutoRemoveEnabled;
    private boolean waitlistAutoRemoveEmailEnabled;
    private String waitlistAutoRemoveTime;
    private List<CondimentInfo> condimentInfo;
    private boolean complimentaryItemsEnabled;
    private boolean enableItemInstrsApprvlRule;
    private boolean enableSplInstrsApprvlRule;
    private int lunchHourExtensionTime;
    /**
     * The smart recommendation text fields start as empty strings, so their getters return ""
     * rather than null on a fresh instance. A setter called with null still stores null, so
     * callers cannot rely on a non-null value after it has been set.
     */
    private String smartRecMenuListToolTip = "";
    private String smartRecTabModalTitle = "";
    private String smartRecTabModalDescription = "";
    private String addExtrasInfo = "";
    private String productDetailsSmartDescription = "";
    private String smartRecTabModalLabel = "";
    private String smartRecMenuGridEmptyText1 = "";
    private String smartRecMenuGridEmptyText2 = "";
    private String smartRecMenuGridOrderHistoryText = "";
    private String smartRecHiText = "";
    private String smartRecThereText = "";
    private String smartRecGotItText = "";
    /**
     * The per-screen smart recommendation thresholds and the enable flags below are paired only by
     * name. This class never consults a flag when returning a threshold.
     */
    private int homePageSmartRecAppThreshold;
    private int shoppingCartSmartRecAppThreshold;
    private int menuGridSmartRecAppThreshold;
    private int productDetailsSmartRecAppThreshold;
    private int menuBrowseSmartRecAppThreshold;
    private boolean enableHomePageSmartRec;
    private boolean enableMenuGridSmartRec;
    private boolean enableMenuItemsSmartRec;
    private boolean enableMenuDetailsSmartRec;
    private boolean enableShoppingCartSmartRec;
    private int defaultWaitTimePartySize;
    private RestaurantHourInfo messagesInfo;
    private AppSystemAlertURL appSystemAlertURL;
    private int numItemsCart;
    /**
     * Starts true because of the initializer. Unlike enableCVVAuthentication, it has a setter, so
     * it can be turned off.
     */
    private boolean appRsaEnabled = true;
    /**
     * A Google Pay flag separate from appGooglePay above. Its accessors use the lowercase m
     * prefix: ismPayAppGooglePay / setmPayAppGooglePay.
     */
    private boolean mPayAppGooglePay;
    private String fullAVSmerchantID;
    private String partialAVSmerchantID;
    /**
     * The three geofence fields are public, so other code can read and write them directly. This
     * class provides getters for them but no setters.
     */
    public int geoFenceLocationRadius;
    public int estimatedGeoFenceAlertThreshold;
    public boolean enableGeoFence;
    /**
     * The estimated wait threshold is held as a String, not a number, and its display text is a
     * separate field.
     */
    private String estimatedWaitTimeThreshold;
    private String estimatedThresholdText;
    /**
     * Creating Getter and Setter Methods
     **/

    public String getSmartRecHiText() {
        // Returns "" on a fresh instance because of the field initializer.
        return smartRecHiText;
    }

    public void setSmartRecHiText(String smartRecHiText) {
        this.smartRecHiText = smartRecHiText;
    }

    public String getSmartRecThereText() {
        return smartRecThereText;
    }

    public void setSmartRecThereText(String smartRecThereText) {
        this.smartRecThereText = smartRecThereText;
    }

    public String getSmartRecGotItText() {
        return smartRecGotItText;
    }

    public void setSmartRecGotItText(String smartRecGotItText) {
        this.smartRecGotItText = smartRecGotItText;
    }

    public String getProductDetailsSmartDescription() {
        return productDetailsSmartDescription;
    }

    public void setProductDetailsSmartDescription(String productDetailsSmartDescription) {
        this.productDetailsSmartDescription = productDetailsSmartDescription;
    }

    public String getAddExtrasInfo() {
        return addExtrasInfo;
    }

    public void setAddExtrasInfo(String addExtrasInfo) {
        this.addExtrasInfo = addExtrasInfo;
    }


    public String getSmartRecTabModalLabel() {
        return smartRecTabModalLabel;
    }

    public void setSmartRecTabModalLabel(String smartRecTabModalLabel) {
        this.smartRecTabModalLabel = smartRecTabModalLabel;
    }

    public String getSmartRecMenuGridEmptyText1() {
        return smartRecMenuGridEmptyText1;
    }

    public void setSmartRecMenuGridEmptyText1(String smartRecMenuGridEmptyText1) {
        this.smartRecMenuGridEmptyText1 = smartRecMenuGridEmptyText1;
    }

    public String getSmartRecMenuGridEmptyText2() {
        return smartRecMenuGridEmptyText2;
    }

    public void setSmartRecMenuGridEmptyText2(String smartRecMenuGridEmptyText2) {
        this.smartRecMenuGridEmptyText2 = smartRecMenuGridEmptyText2;
    }

    public String getSmartRecMenuGridOrderHistoryText() {
        return smartRecMenuGridOrderHistoryText;
    }

    public void setSmartRecMenuGridOrderHistoryText(String smartRecMenuGridOrderHistoryText) {
        this.smartRecMenuGridOrderHistoryText = smartRecMenuGridOrderHistoryText;
    }

    public String getEstimatedWaitTimeThreshold() {
        return estimatedWaitTimeThreshold;
    }

    public void setEstimatedWaitTimeThreshold(String estimatedWaitTimeThreshold) {
        this.estimatedWaitTimeThreshold = estimatedWaitTimeThreshold;
    }

    public String getEstimatedThresholdText() {
        return estimatedThresholdText;
    }

    public void setEstimatedThresholdText(String estimatedThresholdText) {
        this.estimatedThresholdText = estimatedThresholdText;
    }

    /**
     * Returns the stored nested object, or null if setGooglePayConfig was never called.
     */
    public GooglePayConfig getGooglePayConfig() {
        return googlePayConfig;
    }

    public void setGooglePayConfig(GooglePayConfig googlePayConfig) {
        this.googlePayConfig = googlePayConfig;
    }

    /**
     * Reads the Google Pay fraud flag. This flag is independent of appGooglePay and
     * mPayAppGooglePay.
     */
    public boolean isFraudProtectAppGooglePayEnabled() {
        return isFraudProtectAppGooglePayEnabled;
    }

    /**
     * The parameter name lacks the "is" prefix, so the field is assigned without "this." and no
     * shadowing occurs.
     */
    public void setFraudProtectAppGooglePayEnabled(boolean fraudProtectAppGooglePayEnabled) {
        isFraudProtectAppGooglePayEnabled = fraudProtectAppGooglePayEnabled;
    }

    public int getRestrictWaitlistThreshold() {
        return restrictWaitlistThreshold;
    }

    public void setRestrictWaitlistThreshold(int restrictWaitlistThreshold) {
        this.restrictWaitlistThreshold = restrictWaitlistThreshold;
    }

    /**
     * Returns the list reference itself, so changes the caller makes are visible to every other
     * holder of this model.
     */
    public List<CondimentInfo> getCondimentInfo() {
        return condimentInfo;
    }

    public void setCondimentInfo(List<CondimentInfo> condimentInfo) {
        this.condimentInfo = condimentInfo;
    }

    public List<UtensilsEnabled> getUtensilsEnabled() {
        return utensilsEnabled;
    }

    public void setUtensilsEnabled(List<UtensilsEnabled> utensilsEnabled) {
        this.utensilsEnabled = utensilsEnabled;
    }

    public boolean isComplimentaryItemsEnabled() {
        return complimentaryItemsEnabled;
    }

    public void setComplimentaryItemsEnabled(boolean complimentaryItemsEnabled) {
        this.complimentaryItemsEnabled = complimentaryItemsEnabled;
    }

    public boolean isEnableItemInstrsApprvlRule() {
        return enableItemInstrsApprvlRule;
    }

    public void setEnableItemInstrsApprvlRule(boolean enableItemInstrsApprvlRule) {
        this.enableItemInstrsApprvlRule = enableItemInstrsApprvlRule;
    }

    public boolean isEnableSplInstrsApprvlRule() {
        return enableSplInstrsApprvlRule;
    }

    public void setEnableSplInstrsApprvlRule(boolean enableSplInstrsApprvlRule) {
        this.enableSplInstrsApprvlRule = enableSplInstrsApprvlRule;
    }

    public boolean isAppGooglePay() {
        return appGooglePay;
    }

    public void setAppGooglePay(boolean appGooglePay) {
        this.appGooglePay = appGooglePay;
    }

    public int getGooglePayThresholdDays() {
        return googlePayThresholdDays;
    }

    public void setGooglePayThresholdDays(int googlePayThresholdDays) {
        this.googlePayThresholdDays = googlePayThresholdDays;
    }

    /**
     * Follows the boolean bean pattern: the getter keeps the field's name, while the setter drops
     * "is". The property is therefore exposed as reservationEnabled.
     */
    public boolean isReservationEnabled() {
        return isReservationEnabled;
    }

    public void setReservationEnabled(boolean reservationEnabled) {
        isReservationEnabled = reservationEnabled;
    }

    public boolean isPaypalAppToGoEnabled() {
        return isPaypalAppToGoEnabled;
    }

    public void setPaypalAppToGoEnabled(boolean paypalAppToGoEnabled) {
        isPaypalAppToGoEnabled = paypalAppToGoEnabled;
    }

    public boolean isPaypalAppGiftCardEnabled() {
        return isPaypalAppGiftCardEnabled;
    }

    public void setPaypalAppGiftCardEnabled(boolean paypalAppGiftCardEnabled) {
        isPaypalAppGiftCardEnabled = paypalAppGiftCardEnabled;
    }

    public boolean isPaypalAppMobilePayEnabled() {
        return isPaypalAppMobilePayEnabled;
    }

    public void setPaypalAppMobilePayEnabled(boolean paypalAppMobilePayEnabled) {
        isPaypalAppMobilePayEnabled = paypalAppMobilePayEnabled;
    }

    public AppSystemAlertURL getAppSystemAlertURL() {
        return appSystemAlertURL;
    }

    public void setAppSystemAlertURL(AppSystemAlertURL appSystemAlertURL) {
        this.appSystemAlertURL = appSystemAlertURL;
    }

    public int getNumGiftCardsInProfile() {
        return numGiftCardsInProfile;
    }

    public void setNumGiftCardsInProfile(int numGiftCardsInProfile) {
        this.numGiftCardsInProfile = numGiftCardsInProfile;
    }

    public boolean isEnableWebaheadPromo() {
        return enableWebaheadPromo;
    }

    public void setEnableWebaheadPromo(boolean enableWebaheadPromo) {
        this.enableWebaheadPromo = enableWebaheadPromo;
    }

    public int getWebAheadPromoThreshold() {
        return webAheadPromoThreshold;
    }

    public void setWebAheadPromoThreshold(int webAheadPromoThreshold) {
        this.webAheadPromoThreshold = webAheadPromoThreshold;
    }

    /**
     * Reads webAheadPromoMessage, which is distinct from webaheadPromoHomeMessage. The two fields
     * differ in case and purpose, and each has its own accessors.
     */
    public String getWebAheadPromoMessage() {
        return webAheadPromoMessage;
    }

    public void setWebAheadPromoMessage(String webAheadPromoMessage) {
        this.webAheadPromoMessage = webAheadPromoMessage;
    }

    /**
     * Declared among the methods rather than with the other fields. Java does not care about
     * member order, and the field starts null like the other String fields that have no
     * initializer.
     */
    private String  webAheadPromoMessage;

    public int getCatPickupOrderThresholdAmt() {
        return catPickupOrderThresholdAmt;
    }

    public void setCatPickupOrderThresholdAmt(int catPickupOrderThresholdAmt) {
        this.catPickupOrderThresholdAmt = catPickupOrderThresholdAmt;
    }

    public boolean isEnableOrderCapacity() {
        return enableOrderCapacity;
    }

    public void setEnableOrderCapacity(boolean enableOrderCapacity) {
        this.enableOrderCapacity = enableOrderCapacity;
    }

    public int getTogoTimeInterval() {
        return togoTimeInterval;
    }

    public void setTogoTimeInterval(int togoTimeInterval) {
        this.togoTimeInterval = togoTimeInterval;
    }


    public boolean isWaitlistAutoRemoveEmailEnabled() {
        return waitlistAutoRemoveEmailEnabled;
    }

    public void setWaitlistAutoRemoveEmailEnabled(boolean waitlistAutoRemoveEmailEnabled) {
        this.waitlistAutoRemoveEmailEnabled = waitlistAutoRemoveEmailEnabled;
    }

    public boolean isWaitlistAutoRemoveEnabled() {
        return waitlistAutoRemoveEnabled;
    }

    public void setWaitlistAutoRemoveEnabled(boolean waitlistAutoRemoveEnabled) {
        this.waitlistAutoRemoveEnabled = waitlistAutoRemoveEnabled;
    }

    public String getWaitlistAutoRemoveTime() {
        return waitlistAutoRemoveTime;
    }

    public void setWaitlistAutoRemoveTime(String waitlistAutoRemoveTime) {
        this.waitlistAutoRemoveTime = waitlistAutoRemoveTime;
    }

    /**
     * One of two getters for the same Boolean field, the other being isEnableWebAheadForApp. Both
     * return null until setEnableWebAheadForApp is called.
     */
    public Boolean getEnableWebAheadForApp() {
        return enableWebAheadForApp;
    }

    public boolean isEnableABTestForApp() {
        return enableABTestForApp;
    }

    public void setEnableABTestForApp(boolean enableABTestForApp) {
        this.enableABTestForApp = enableABTestForApp;
    }

    public List<String> getMappABTestupsellProducts() {
        return mappABTestupsellProducts;
    }

    public void setMappABTestupsellProducts(List<String> mappABTestupsellProducts) {
        this.mappABTestupsellProducts = mappABTestupsellProducts;
    }


    public MobilePayEnable getMobilePay() {
        return mobilePay;
    }

    public void setMobilePay(MobilePayEnable mobilePay) {
        this.mobilePay = mobilePay;
    }

    public String getCateringPickupPaymentMethod() {
        return cateringPickupPaymentMethod;
    }

    public void setCateringPickupPaymentMethod(String cateringPickupPaymentMethod) {
        this.cateringPickupPaymentMethod = cateringPickupPaymentMethod;
    }

    public String getTogoPickupPaymentMethod() {
        return togoPickupPaymentMethod;
    }

    public void setTogoPickupPaymentMethod(String togoPickupPaymentMethod) {
        this.togoPickupPaymentMethod = togoPickupPaymentMethod;
    }

    public String getReservationIndicator() {
        return reservationIndicator;
    }

    /**
     * Returns the list form of the reservation indicator. The single string from
     * getReservationIndicator is stored separately and is not derived from this list.
     */
    public List<String> getReservationIndicatorList() {
        return reservationIndicatorList;
    }

    public void setReservationIndicator(String reservationIndicator) {
        this.reservationIndicator = reservationIndicator;
    }

    public void setReservationIndicatorList(List<String> reservationIndicatorList) {
        this.reservationIndicatorList = reservationIndicatorList;
    }

    public String getDineDefaultTime2() {
        return dineDefaultTime2;
    }

    public void setDineDefaultTime2(String dineDefaultTime2) {
        this.dineDefaultTime2 = dineDefaultTime2;
    }

    public String getDineDefaultTime3() {
        return dineDefaultTime3;
    }

    public void setDineDefaultTime3(String dineDefaultTime3) {
        this.dineDefaultTime3 = dineDefaultTime3;
    }

    public String getDineDefaultTime4() {
        return dineDefaultTime4;
    }

    public void setDineDefaultTime4(String dineDefaultTime4) {
        this.dineDefaultTime4 = dineDefaultTime4;
    }

    public String getDineDefaultTime5() {
        return dineDefaultTime5;
    }

    public void setDineDefaultTime5(String dineDefaultTime5) {
        this.dineDefaultTime5 = dineDefaultTime5;
    }

    public String getLunchUnavailableDefaultTime() {
        return lunchUnavailableDefaultTime;
    }

    public void setLunchUnavailableDefaultTime(String lunchUnavailableDefaultTime) {
        this.lunchUnavailableDefaultTime = lunchUnavailableDefaultTime;
    }

    /**
     * Returns the list of special hours as stored. A null or empty list is passed through
     * unchanged.
     */
    public List<RestaurantHourInfo> getSpecialHourInfo() {
        return specialHourInfo;
    }

    public void setSpecialHourInfo(List<RestaurantHourInfo> specialHourInfo) {
        this.specialHourInfo = specialHourInfo;
    }

    public List<String> getClosedDays() {
        return closedDays;
    }

    public void setClosedDays(List<String> closedDays) {
        this.closedDays = closedDays;
    }

    public RestaurantHourInfo getMessagesInfo() {
        return messagesInfo;
    }

    public void setMessagesInfo(RestaurantHourInfo messagesInfo) {
        this.messagesInfo = messagesInfo;
    }

    public int getNumItemsCart() {
        return numItemsCart;
    }

    public void setNumItemsCart(int numItemsCart) {
        this.numItemsCart = numItemsCart;
    }

    public int getCatDeliveryHoursInterval() {
        return catDeliveryHoursInterval;
    }

    public void setCatDeliveryHoursInterval(int catDeliveryHoursInterval) {
        this.catDeliveryHoursInterval = catDeliveryHoursInterval;
    }

    public int getCatDeliveryLeadTime() {
        return catDeliveryLeadTime;
    }

    public void setCatDeliveryLeadTime(int catDeliveryLeadTime) {
        this.catDeliveryLeadTime = catDeliveryLeadTime;
    }

    public int getCateringBaseLeadTime() {
        return cateringBaseLeadTime;
    }

    public void setCateringBaseLeadTime(int cateringBaseLeadTime) {
        this.cateringBaseLeadTime = cateringBaseLeadTime;
    }

    public List<SiteMetaInfoModel> getSiteMetaInfo() {
        return siteMetaInfo;
    }

    public void setSiteMetaInfo(List<SiteMetaInfoModel> siteMetaInfo) {
        this.siteMetaInfo = siteMetaInfo;
    }

    public List<ShippingMethod> getShippingMethods() {
        return shippingMethods;
    }

    public void setShippingMethods(List<ShippingMethod> shippingMethods) {
        this.shippingMethods = shippingMethods;
    }

    public int getMaximumGCOrderTotal() {
        return maximumGCOrderTotal;
    }

    public void setMaximumGCOrderTotal(int maximumGCOrderTotal) {
        this.maximumGCOrderTotal = maximumGCOrderTotal;
    }

    public int getMaximumGCTotalForBillTo() {
        return maximumGCTotalForBillTo;
    }

    public void setMaximumGCTotalForBillTo(int maximumGCTotalForBillTo) {
        this.maximumGCTotalForBillTo = maximumGCTotalForBillTo;
    }

    public int getOrderThresholdAmt() {
        return orderThresholdAmt;
    }

    public void setOrderThresholdAmt(int orderThresholdAmt) {
        this.orderThresholdAmt = orderThresholdAmt;
    }

    public int getBaseLeadTime() {
        return baseLeadTime;
    }

    public void setBaseLeadTime(int baseLeadTime) {
        this.baseLeadTime = baseLeadTime;
    }

    /**
     * Returns a float, so fractional values such as 49.99 survive a set and a get unchanged,
     * except for the usual float precision limits.
     */
    public float getMinCateringThresholdAmt() {
        return minCateringThresholdAmt;
    }

    public void setMinCateringThresholdAmt(float minCateringThresholdAmt) {
        this.minCateringThresholdAmt = minCateringThresholdAmt;
    }

    public float getMaxCateringThresholdAmt() {
        return maxCateringThresholdAmt;
    }

    public void setMaxCateringThresholdAmt(float maxCateringThresholdAmt) {
        this.maxCateringThresholdAmt = maxCateringThresholdAmt;
    }

    public long getSweepStakeStartDate() {
        return sweepStakeStartDate;
    }

    public void setSweepStakeStartDate(long sweepStakeStartDate) {
        this.sweepStakeStartDate = sweepStakeStartDate;
    }

    public long getSweepStakeExpirationDate() {
        return sweepStakeExpirationDate;
    }

    public void setSweepStakeExpirationDate(long sweepStakeExpirationDate) {
        this.sweepStakeExpirationDate = sweepStakeExpirationDate;
    }

    public long getAnnouncementDate() {
        return announcementDate;
    }

    public void setAnnouncementDate(long announcementDate) {
        this.announcementDate = announcementDate;
    }

    public long getClosedEntryDate() {
        return closedEntryDate;
    }

    public void setClosedEntryDate(long closedEntryDate) {
        this.closedEntryDate = closedEntryDate;
    }

    public String getReservationDefaultTime() {
        return reservationDefaultTime;
    }

    public void setReservationDefaultTime(String reservationDefaultTime) {
        this.reservationDefaultTime = reservationDefaultTime;
    }

    public String getDineDefaultTime() {
        return dineDefaultTime;
    }

    public void setDineDefaultTime(String dineDefaultTime) {
        this.dineDefaultTime = dineDefaultTime;
    }

    public String getLunchDefaultTime() {
        return lunchDefaultTime;
    }

    public void setLunchDefaultTime(String lunchDefaultTime) {
        this.lunchDefaultTime = lunchDefaultTime;
    }

    public AppUpdate getAppUpdate() {
        return appUpdate;
    }

    public void setAppUpdate(AppUpdate appUpdate) {
        this.appUpdate = appUpdate;
    }

    public boolean isIncludeTaxForTip() {
        return includeTaxForTip;
    }

    public void setIncludeTaxForTip(boolean includeTaxForTip) {
        this.includeTaxForTip = includeTaxForTip;
    }

    public boolean isIncludeDeliveryFeeForTip() {
        return includeDeliveryFeeForTip;
    }

    public void setIncludeDeliveryFeeForTip(boolean includeDeliveryFeeForTip) {
        this.includeDeliveryFeeForTip = includeDeliveryFeeForTip;
    }

    public long getComingSoonStartDate() {
        // When the stored value is zero, the getter returns the fixed constant instead. Example:
        // with the field at its default 0, the call yields 1517461200. After
        // setComingSoonStartDate(5) it yields 5. Because of this substitution, a caller cannot get
        // zero back from this getter.
        return comingSoonStartDate==0 ? 1517461200 : comingSoonStartDate;
    }

    /**
     * Stores the value as given. Passing 0 makes getComingSoonStartDate fall back to its constant
     * rather than return zero.
     */
    public void setComingSoonStartDate(long comingSoonStartDate) {
        this.comingSoonStartDate = comingSoonStartDate;
    }

    public List<QuestionInfoModel> getQuestionInfo() {
        return questionInfo;
    }

    public void setQuestionInfo(List<QuestionInfoModel> questionInfo) {
        this.questionInfo = questionInfo;
    }

    public Keys getKeys() {
        return keys;
    }

    public void setKeys(Keys keys) {
        this.keys = keys;
    }

    public boolean isEnableJoinWaitListforNoWait() {
        return enableJoinWaitListforNoWait;
    }

    public void setEnableJoinWaitListforNoWait(boolean enableJoinWaitListforNoWait) {
        this.enableJoinWaitListforNoWait = enableJoinWaitListforNoWait;
    }


    /**
     * Same Boolean as getEnableWebAheadForApp. The wrapper return type means the "is" form can
     * also return null, which is unusual for a boolean-style getter.
     */
    public Boolean isEnableWebAheadForApp() {
        return enableWebAheadForApp;
    }

    /**
     * Accepts null, which restores the unset state that both getters then report.
     */
    public void setEnableWebAheadForApp(Boolean enableWebAheadForApp) {
        this.enableWebAheadForApp = enableWebAheadForApp;
    }

    /**
     * Returns the raw string. No conversion to a number happens here.
     */
    public String getMaxSearchRadius() {
        return maxSearchRadius;
    }

    public void setMaxSearchRadius(String maxSearchRadius) {
        this.maxSearchRadius = maxSearchRadius;
    }

    public int getOffsetFutureOrders() {
        return offsetFutureOrders;
    }

    public void setOffsetFutureOrders(int offsetFutureOrders) {
        this.offsetFutureOrders = offsetFutureOrders;
    }

    public String getAllCategoryId() {
        return allCategoryId;
    }

    public void setAllCategoryId(String allCategoryId) {
        this.allCategoryId = allCategoryId;
    }

    public List<String> getProfanityWords() {
        return profanityWords;
    }

    public void setProfanityWords(List<String> profanityWords) {
        this.profanityWords = profanityWords;
    }

    public int getWaitlistRadius() {
        return waitlistRadius;
    }

    public void setWaitlistRadius(int waitlistRadius) {
        this.waitlistRadius = waitlistRadius;
    }

    /**
     * Named with the lowercase m that follows "get", mirroring the field name.
     */
    public int getmPayMaxThreshold() {
        return mPayMaxThreshold;
    }

    public void setmPayMaxThreshold(int mPayMaxThreshold) {
        this.mPayMaxThreshold = mPayMaxThreshold;
    }

    /**
     * This setter appears before its getter, which makes no difference in Java.
     */
    public void setLimitFeedbackTime(int limitFeedbackTime) {
        this.limitFeedbackTime = limitFeedbackTime;
    }

    public int getLimitFeedbackTime() {
        return limitFeedbackTime;
    }

    public String getLunchCategoryId() {
        return lunchCategoryId;
    }

    public void setLunchCategoryId(String lunchCategoryId) {
        this.lunchCategoryId = lunchCategoryId;
    }

    public boolean isEnableSavedCardMandate() {
        return enableSavedCardMandate;
    }

    public void setEnableSavedCardMandate(boolean enableSavedCardMandate) {
        this.enableSavedCardMandate = enableSavedCardMandate;
    }

    public String getAppSystemAlertMessage() {
        return appSystemAlertMessage;
    }

    public void setAppSystemAlertMessage(String appSystemAlertMessage) {
        this.appSystemAlertMessage = appSystemAlertMessage;
    }

    public String getWebaheadPromoHomeMessage() {
        return webaheadPromoHomeMessage;
    }

    public void setWebaheadPromoHomeMessage(String webaheadPromoHomeMessage) {
        this.webaheadPromoHomeMessage = webaheadPromoHomeMessage;
    }

    public int getLunchHourExtensionTime() {
        return lunchHourExtensionTime;
    }

    public void setLunchHourExtensionTime(int lunchHourExtensionTime) {
        this.lunchHourExtensionTime = lunchHourExtensionTime;
    }

    /**
     * A getter with no matching setter in this class. It returns false until the field is written
     * by some other means.
     */
    public boolean isEnableCCPAForApps() {
        return enableCCPAForApps;
    }

    /**
     * Returns null unless the field has been written by some other means, since this class has no
     * setter for it.
     */
    public String getCcpaDoNotSellUrl() {
        return ccpaDoNotSellUrl;
    }

    /**
     * Reports the field that the initializer sets to true. No setter here can change it.
     */
    public boolean isEnableCVVAuthentication() {
        return enableCVVAuthentication;
    }

    public boolean isFraudProtectAppEnabled() {
        return isFraudProtectAppEnabled;
    }

    public void setFraudProtectAppEnabled(boolean fraudProtectAppEnabled) {
        isFraudProtectAppEnabled = fraudProtectAppEnabled;
    }


    public boolean isFraudProtectEnforceAppEnabled() {
        return isFraudProtectEnforceAppEnabled;
    }

    public void setFraudProtectEnforceAppEnabled(boolean fraudProtectEnforceAppEnabled) {
        isFraudProtectEnforceAppEnabled = fraudProtectEnforceAppEnabled;
    }

    public String getDineLunchInterval() {
        return dineLunchInterval;
    }

    public void setDineLunchInterval(String dineLunchInterval) {
        this.dineLunchInterval = dineLunchInterval;
    }

    /**
     * Returns the attempts threshold, a separate value from the one returned by
     * getmPayMaxThreshold.
     */
    public int getmPayAttemptsThreshold() {
        return mPayAttemptsThreshold;
    }

    public void setmPayAttemptsThreshold(int mPayAttemptsThreshold) {
        this.mPayAttemptsThreshold = mPayAttemptsThreshold;
    }

    public boolean isAppPayEnabled() {
        return isAppPayEnabled;
    }

    public void setAppPayEnabled(boolean appPayEnabled) {
        isAppPayEnabled = appPayEnabled;
    }

    public boolean isWebPayEnabled() {
        return isWebPayEnabled;
    }

    public void setWebPayEnabled(boolean webPayEnabled) {
        isWebPayEnabled = webPayEnabled;
    }

    /**
     * Returns the stored base URL string with no validation or normalization.
     */
    public String getWebPayBaseURL() {
        return webPayBaseURL;
    }

    public void setWebPayBaseURL(String webPayBaseURL) {
        this.webPayBaseURL = webPayBaseURL;
    }

    public boolean isFraudProtectMpayAppEnabled() {
        return isFraudProtectMpayAppEnabled;
    }

    public void setFraudProtectMpayAppEnabled(boolean fraudProtectMpayAppEnabled) {
        isFraudProtectMpayAppEnabled = fraudProtectMpayAppEnabled;
    }

    public boolean isFraudProtectEnforceMpayAppEnabled() {
        return isFraudProtectEnforceMpayAppEnabled;
    }

    public void setFraudProtectEnforceMpayAppEnabled(boolean fraudProtectEnforceMpayAppEnabled) {
        isFraudProtectEnforceMpayAppEnabled = fraudProtectEnforceMpayAppEnabled;
    }

    public int getDefaultWaitTimePartySize() {
        return defaultWaitTimePartySize;
    }

    public void setDefaultWaitTimePartySize(int defaultWaitTimePartySize) {
        this.defaultWaitTimePartySize = defaultWaitTimePartySize;
    }

    /**
     * Product details threshold, one of five per-screen threshold ints. Each defaults to 0 until
     * set.
     */
    public int getProductDetailsSmartRecAppThreshold() {
        return productDetailsSmartRecAppThreshold;
    }

    public void setProductDetailsSmartRecAppThreshold(int productDetailsSmartRecAppThreshold) {
        this.productDetailsSmartRecAppThreshold = productDetailsSmartRecAppThreshold;
    }

    public String getSmartRecMenuListToolTip() {
        return smartRecMenuListToolTip;
    }

    public void setSmartRecMenuListToolTip(String smartRecMenuListToolTip) {
        this.smartRecMenuListToolTip = smartRecMenuListToolTip;
    }

    public String getSmartRecTabModalDescription() {
        return smartRecTabModalDescription;
    }

    public void setSmartRecTabModalDescription(String smartRecTabModalDescription) {
        this.smartRecTabModalDescription = smartRecTabModalDescription;
    }

    public String getSmartRecTabModalTitle() {
        return smartRecTabModalTitle;
    }

    public void setSmartRecTabModalTitle(String smartRecTabModalTitle) {
        this.smartRecTabModalTitle = smartRecTabModalTitle;
    }


    /**
     * Returns the home page threshold independently of isEnableHomePageSmartRec. Callers decide
     * how the two combine.
     */
    public int getHomePageSmartRecAppThreshold() {
        return homePageSmartRecAppThreshold;
    }

    public void setHomePageSmartRecAppThreshold(int homePageSmartRecAppThreshold) {
        this.homePageSmartRecAppThreshold = homePageSmartRecAppThreshold;
    }

    public int getShoppingCartSmartRecAppThreshold() {
        return shoppingCartSmartRecAppThreshold;
    }

    public void setShoppingCartSmartRecAppThreshold(int shoppingCartSmartRecAppThreshold) {
        this.shoppingCartSmartRecAppThreshold = shoppingCartSmartRecAppThreshold;
    }

    public int getMenuGridSmartRecAppThreshold() {
        return menuGridSmartRecAppThreshold;
    }

    public void setMenuGridSmartRecAppThreshold(int menuGridSmartRecAppThreshold) {
        this.menuGridSmartRecAppThreshold = menuGridSmartRecAppThreshold;
    }

    public int getMenuBrowseSmartRecAppThreshold() {
        return menuBrowseSmartRecAppThreshold;
    }

    public void setMenuBrowseSmartRecAppThreshold(int menuBrowseSmartRecAppThreshold) {
        this.menuBrowseSmartRecAppThreshold = menuBrowseSmartRecAppThreshold;
    }


    public boolean isEnableHomePageSmartRec() {
        return enableHomePageSmartRec;
    }

    public void setEnableHomePageSmartRec(boolean enableHomePageSmartRec) {
        this.enableHomePageSmartRec = enableHomePageSmartRec;
    }

    public boolean isEnableMenuGridSmartRec() {
        return enableMenuGridSmartRec;
    }

    public void setEnableMenuGridSmartRec(boolean enableMenuGridSmartRec) {
        this.enableMenuGridSmartRec = enableMenuGridSmartRec;
    }

    public boolean isEnableMenuItemsSmartRec() {
        return enableMenuItemsSmartRec;
    }

    public void setEnableMenuItemsSmartRec(boolean enableMenuItemsSmartRec) {
        this.enableMenuItemsSmartRec = enableMenuItemsSmartRec;
    }

    public boolean isEnableMenuDetailsSmartRec() {
        return enableMenuDetailsSmartRec;
    }

    public void setEnableMenuDetailsSmartRec(boolean enableMenuDetailsSmartRec) {
        this.enableMenuDetailsSmartRec = enableMenuDetailsSmartRec;
    }

    public boolean isEnableShoppingCartSmartRec() {
        return enableShoppingCartSmartRec;
    }

    public void setEnableShoppingCartSmartRec(boolean enableShoppingCartSmartRec) {
        this.enableShoppingCartSmartRec = enableShoppingCartSmartRec;
    }


    /**
     * Returns true on a fresh instance because of the initializer, and false only after
     * setAppRsaEnabled(false).
     */
    public boolean isAppRsaEnabled() {
        return appRsaEnabled;
    }

    public void setAppRsaEnabled(boolean appRsaEnabled) {
        this.appRsaEnabled = appRsaEnabled;
    }

    /**
     * The full and partial AVS merchant IDs are separate strings. Either may be null if unset.
     */
    public String getFullAVSmerchantID() {
        return fullAVSmerchantID;
    }

    public void setFullAVSmerchantID(String fullAVSmerchantID) {
        this.fullAVSmerchantID = fullAVSmerchantID;
    }

    public String getPartialAVSmerchantID() {
        return partialAVSmerchantID;
    }

    public void setPartialAVSmerchantID(String partialAVSmerchantID) {
        this.partialAVSmerchantID = partialAVSmerchantID;
    }

    /**
     * Reads a public field that other code may also change directly. With no setter here, direct
     * assignment is how it changes.
     */
    public boolean isEnableGeoFence() {
        return enableGeoFence;
    }

    /**
     * Returns the public int threshold, which is 0 until assigned by direct field access.
     */
    public int getEstimatedGeoFenceAlertThreshold() {
        return estimatedGeoFenceAlertThreshold;
    }

    /**
     * Returns the public radius field, an int, unlike maxSearchRadius, which is a String.
     */
    public int getGeoFenceLocationRadius() {
        return geoFenceLocationRadius;
    }

    /**
     * Getter for mPayAppGooglePay. The "is" prefix sits before the lowercase m, following the
     * field's own spelling.
     */
    public boolean ismPayAppGooglePay() {
        return mPayAppGooglePay;
    }

    public void setmPayAppGooglePay(boolean mPayAppGooglePay) {
        this.mPayAppGooglePay = mPayAppGooglePay;
    }
}
