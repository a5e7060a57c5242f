/*
 * Mutable cart that screens fill step by step through setters before it is sent to the order
 * service, so one object carries the guest, timing, lines, coupon and pickup extras. Pickup and
 * delivery each have their own date and time pair, and nothing here keeps the two pairs or
 * orderType consistent. Several fields, such as the utensil counts, bread, condiments, gift cards
 * and orderType, have getters but no setters. On this class they keep whatever the object was
 * loaded with, or their defaults of 0, false or null.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * The cart as the app keeps it and sends it to the order service: pickup (or delivery)
 * date and time, the guest, the lines, a coupon and the pickup extras (car-side pickup,
 * silverware and the other utensils). Dates are "MM/dd/yyyy", times "h:mm a".
 */
public class CreateOrders implements Serializable {
    private UserInfo userInfo;
    /**
     * Read-only count of silverware sets. It stays 0 unless loaded, even after
     * setIncludeSilverware(true).
     */
    private int silverwareQty;
    /**
     * Flag paired with silverwareQty. setIncludeSilverware changes only the flag, never the count.
     */
    private boolean includeSilverware;
    private String instructions;
    private String restaurantId;
    /**
     * Plain text such as "5:30 PM". A badly formatted time is stored as given and is not caught
     * here.
     */
    private String pickupTime;
    private String pickupDate;
    private String orderName;
    private String pickUpName;
    /**
     * Independent of couponCode. Setting this flag does not clear the code, and setting a code
     * does not reset the flag.
     */
    private boolean removeCouponFromOrder;
    /**
     * Lines as OrderMenuItem. setMenus stores the given list reference, so later changes to that
     * list show up here.
     */
    private List<OrderMenuItem> menus;
    private boolean breadIncluded;
    private List<String> condimentsList;
    private boolean menuPeriodCheck;
    private boolean reOrderFlow;
    private String deliveryTime;
    private String deliveryDate;
    private String cateringInfo;
    private String deliveryInstruction;
    /**
     * Gift card payments. There is no setter, so the list is only what the object was loaded with,
     * or null.
     */
    private List<GiftCardSubmitModel> giftCards;
    private String orderType;
    /** "YES" when the guest picks up at the car, else "NO". */
    private String carSideEnabled;
    /**
     * Car details for car-side pickup. Setting carSideEnabled to "NO" leaves these unchanged, so
     * they keep their last values.
     */
    private String carType;
    private String carColor;
    /**
     * Read-only flag, false unless loaded.
     */
    private boolean ignoreAddressValidation;
    /**
     * Each utensil pairs an include flag with a count, and nothing ties them. For example,
     * plateQty can be 2 while includePlate is false.
     */
    private boolean includePlate;
    private int plateQty;
    private boolean includeBowl;
    private int bowlQty;
    private boolean includeCup;
    private int cupQty;
    private boolean includeIce;
    private int iceQty;
    /** Screen that sent the request, e.g. "payment". */
    private String pageName;
    /**
     * Code the guest entered. It is separate from the CouponInfo in CreateOrderModel, which holds
     * what the service applied.
     */
    private String couponCode;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getSilverwareQty() {
        return silverwareQty;
    }

    public boolean getIncludeSilverware() {
        return includeSilverware;
    }

    public void setIncludeSilverware(boolean includeSilverware) {
        this.includeSilverware = includeSilverware;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getPickUpName() {
        return pickUpName;
    }

    public void setPickUpName(String pickUpName) {
        this.pickUpName = pickUpName;
    }

    public boolean isRemoveCouponFromOrder() {
        return removeCouponFromOrder;
    }

    public void setRemoveCouponFromOrder(boolean removeCouponFromOrder) {
        this.removeCouponFromOrder = removeCouponFromOrder;
    }

    public List<OrderMenuItem> getMenus() {
        return menus;
    }

    public void setMenus(List<OrderMenuItem> menus) {
        this.menus = menus;
    }

    public boolean isBreadIncluded() {
        return breadIncluded;
    }

    public List<String> getCondimentsList() {
        return condimentsList;
    }

    public boolean isMenuPeriodCheck() {
        return menuPeriodCheck;
    }

    public boolean isReOrderFlow() {
        return reOrderFlow;
    }

    public void setReOrderFlow(boolean reOrderFlow) {
        this.reOrderFlow = reOrderFlow;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getCateringInfo() {
        return cateringInfo;
    }

    public String getDeliveryInstruction() {
        return deliveryInstruction;
    }

    public List<GiftCardSubmitModel> getGiftCards() {
        return giftCards;
    }

    public String getOrderType() {
        return orderType;
    }

    /**
     * Returns the raw string, null if never set, so compare it with "YES" rather than treating it
     * as a boolean.
     */
    public String getCarSideEnabled() {
        return carSideEnabled;
    }

    public void setCarSideEnabled(String carSideEnabled) {
        this.carSideEnabled = carSideEnabled;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public boolean isIgnoreAddressValidation() {
        return ignoreAddressValidation;
    }

    public boolean isIncludePlate() {
        return includePlate;
    }

    public int getPlateQty() {
        return plateQty;
    }

    public boolean isIncludeBowl() {
        return includeBowl;
    }

    public int getBowlQty() {
        return bowlQty;
    }

    public boolean isIncludeCup() {
        return includeCup;
    }

    public int getCupQty() {
        return cupQty;
    }

    public boolean isIncludeIce() {
        return includeIce;
    }

    public int getIceQty() {
        return iceQty;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }
}
