/*
 * Mostly read-only data of one restaurant. Most fields only have getters, while latitude,
 * longitude, distance, closedDays, specialHourInfo and weeklyHours also have setters so they can
 * be added or replaced after loading. Feature switches mix primitive booleans, which read false
 * when absent, with Boolean wrappers, which read null. Integer settings read 0 when absent.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A restaurant with its settings and opening hours. Hours arrive as restHourInfo (regular),
 * specialHourInfo (dated exceptions) and messagesInfo (dated messages); the app derives
 * weeklyHours from them (see RestaurantHourUtil). Times are "HH:mm:ss" in the restaurant's
 * zone (timeZoneInUTC, a TimeZone id).
 */
public class RestaurantDetail implements Serializable {

    private String id;
    private String name;
    private String restaurantNumber;
    private String corporationId;
    private String locationNumber;
    private String phoneNumber;
    private String countryCode;
    private String timeZoneInUTC;
    /**
     * Plain flag read as given; nothing in this class applies it to any time value.
     */
    private boolean daylightSavingTime;
    private RestaurantAddress address;
    /**
     * Boxed Double, so an unknown position stays null rather than reading as 0.0, which is a real
     * coordinate. SearchResultRestaurant uses primitive doubles instead.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Not computed here; it is null until setDistance stores a value from outside.
     */
    private Double distance;
    /** When the restaurant closes for good; null while it stays open. */
    private RestaurantHourInfo.DateTimeStamp closeDate;
    /** Closed dates, "MM/dd/yyyy". */
    private List<String> closedDays;
    /**
     * All hour lists are null when absent, not empty, so iterate them only after a null check.
     */
    private List<RestaurantHourInfo> restHourInfo;
    private List<RestaurantHourInfo> specialHourInfo;
    private List<RestaurantHourInfo> messagesInfo;
    /**
     * Settable so hours derived from the source lists can be stored back on the same object that
     * holds them.
     */
    private List<WeeklyHours> weeklyHours;
    /**
     * Read-only; unlike weeklyHours it has no setter.
     */
    private List<WorkHour> workHours;
    /** Per-day lead-time overrides. */
    private List<SelDays> selDays;
    private List<IndicatorCodeModel> indicatorCode;
    /**
     * Both base lead times read 0 when absent; an override in selDays carries its own boxed value,
     * which can be null.
     */
    private int restBaseLeadTime;
    private int cateringBaseLeadTime;
    private int geoFenceLocationRadius;
    private int waitlistGuestThreshold;
    /**
     * Read through getmPayMaxThreshold, with a lowercase m after get; reads 0 when absent.
     */
    private int mPayMaxThreshold;
    private String togoPickupPaymentMethod;
    private String cateringPickupPaymentMethod;
    private String restStaticMenuLink;
    /**
     * These three Boolean wrappers can be null, unlike the primitive flags below. Unboxing one
     * directly, for example in an if, throws NullPointerException when the value was absent.
     */
    private Boolean waitlistAutoRemoveEnabled;
    private Boolean enableOrderCapacity;
    private Boolean enableWebAheadForApp;
    /**
     * Read through getIsAppPayEnabled, not an is-prefixed getter.
     */
    private boolean isAppPayEnabled;
    private boolean orderToGo;
    private boolean inRestaurantTogo;
    private boolean reservationEnabled;
    private boolean enableViewMenu;
    private boolean enableLocationDetail;
    private boolean allowFavoriteLocation;
    private boolean displayWaitListTimeEnabled;
    private boolean carPickup;
    private boolean enableGeoFence;
    private boolean geoFencePushNotificationEnabled;
    private boolean loyaltyEnabled;
    private boolean complimentaryItemsEnabled;
    private boolean enableItemLevelInstructions;
    private boolean alcoholAllowedForToGo;
    private boolean alcoholRequiredFoodItem;
    private boolean appGooglePay;
    /**
     * Read through ismPayAppGooglePay, with a lowercase m after is.
     */
    private boolean mPayAppGooglePay;
    private boolean webPayEnabled;
    /**
     * Two separate fraud flags, one for ordering and one for mobile pay; neither implies the other
     * here.
     */
    private boolean fraudProtectEnforceRestaurantEnabled;
    private boolean fraudProtectMpayEnforceRestaurantEnabled;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRestaurantNumber() {
        return restaurantNumber;
    }

    public String getCorporationId() {
        return corporationId;
    }

    public String getLocationNumber() {
        return locationNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getTimeZoneInUTC() {
        return timeZoneInUTC;
    }

    public boolean isDaylightSavingTime() {
        return daylightSavingTime;
    }

    public RestaurantAddress getAddress() {
        return address;
    }

    public Double getLatitude() {
        return latitude;
    }

    /**
     * Overwrites any loaded value; passing null clears the position.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getDistance() {
        return distance;
    }

    /**
     * The only way distance gets a value in this class.
     */
    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public RestaurantHourInfo.DateTimeStamp getCloseDate() {
        return closeDate;
    }

    public List<String> getClosedDays() {
        return closedDays;
    }

    /**
     * Stores the given list reference itself, not a copy, so later changes to that list show
     * through.
     */
    public void setClosedDays(List<String> closedDays) {
        this.closedDays = closedDays;
    }

    public List<RestaurantHourInfo> getRestHourInfo() {
        return restHourInfo;
    }

    public List<RestaurantHourInfo> getSpecialHourInfo() {
        return specialHourInfo;
    }

    /**
     * Replaces the whole list reference; there is no merge with the previous special hours.
     */
    public void setSpecialHourInfo(List<RestaurantHourInfo> specialHourInfo) {
        this.specialHourInfo = specialHourInfo;
    }

    public List<RestaurantHourInfo> getMessagesInfo() {
        return messagesInfo;
    }

    public List<WeeklyHours> getWeeklyHours() {
        return weeklyHours;
    }

    /**
     * Stores the list as given; a later call replaces it rather than appending.
     */
    public void setWeeklyHours(List<WeeklyHours> weeklyHours) {
        this.weeklyHours = weeklyHours;
    }

    public List<WorkHour> getWorkHours() {
        return workHours;
    }

    public List<SelDays> getSelDays() {
        return selDays;
    }

    public List<IndicatorCodeModel> getIndicatorCode() {
        return indicatorCode;
    }

    public int getRestBaseLeadTime() {
        return restBaseLeadTime;
    }

    public int getCateringBaseLeadTime() {
        return cateringBaseLeadTime;
    }

    public int getGeoFenceLocationRadius() {
        return geoFenceLocationRadius;
    }

    public int getWaitlistGuestThreshold() {
        return waitlistGuestThreshold;
    }

    public int getmPayMaxThreshold() {
        return mPayMaxThreshold;
    }

    public String getTogoPickupPaymentMethod() {
        return togoPickupPaymentMethod;
    }

    public String getCateringPickupPaymentMethod() {
        return cateringPickupPaymentMethod;
    }

    public String getRestStaticMenuLink() {
        return restStaticMenuLink;
    }

    public Boolean getWaitlistAutoRemoveEnabled() {
        return waitlistAutoRemoveEnabled;
    }

    /**
     * Returns the wrapper, so the result can be null even though the name reads like a yes or no
     * question.
     */
    public Boolean isEnableOrderCapacity() {
        return enableOrderCapacity;
    }

    public Boolean isEnableWebAheadForApp() {
        return enableWebAheadForApp;
    }

    public boolean getIsAppPayEnabled() {
        return isAppPayEnabled;
    }

    public boolean isOrderToGo() {
        return orderToGo;
    }

    public boolean isInRestaurantTogo() {
        return inRestaurantTogo;
    }

    public boolean isReservationEnabled() {
        return reservationEnabled;
    }

    public boolean isEnableViewMenu() {
        return enableViewMenu;
    }

    public boolean isEnableLocationDetail() {
        return enableLocationDetail;
    }

    public boolean isAllowFavoriteLocation() {
        return allowFavoriteLocation;
    }

    public boolean isDisplayWaitListTimeEnabled() {
        return displayWaitListTimeEnabled;
    }

    public boolean isCarPickup() {
        return carPickup;
    }

    public boolean isEnableGeoFence() {
        return enableGeoFence;
    }

    public boolean isGeoFencePushNotificationEnabled() {
        return geoFencePushNotificationEnabled;
    }

    public boolean isLoyaltyEnabled() {
        return loyaltyEnabled;
    }

    public boolean isComplimentaryItemsEnabled() {
        return complimentaryItemsEnabled;
    }

    public boolean isEnableItemLevelInstructions() {
        return enableItemLevelInstructions;
    }

    public boolean isAlcoholAllowedForToGo() {
        return alcoholAllowedForToGo;
    }

    public boolean isAlcoholRequiredFoodItem() {
        return alcoholRequiredFoodItem;
    }

    public boolean isAppGooglePay() {
        return appGooglePay;
    }

    public boolean ismPayAppGooglePay() {
        return mPayAppGooglePay;
    }

    public boolean isWebPayEnabled() {
        return webPayEnabled;
    }

    public boolean isFraudProtectEnforceRestaurantEnabled() {
        return fraudProtectEnforceRestaurantEnabled;
    }

    public boolean isFraudProtectMpayEnforceRestaurantEnabled() {
        return fraudProtectMpayEnforceRestaurantEnabled;
    }
}
