/*
 * Gathers what one order submission sends into a single serializable object: ids and action,
 * payment choice and entries, contact info, pickup or delivery timing, car details, menu items,
 * gift cards and utensil counts. Every method is a setter that assigns one field without checks.
 * The class has no getters, so no method here returns a stored value. Fields never set keep Java
 * defaults: null for strings, lists and objects, false for flags and 0 for counts.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Order submission: the order (copied from CreateOrders), its payments and the submit action.
 */
public class SubmitOrderModel implements Serializable {

    private String actionType;
    private String orderId;
    private String paymentOption;
    /**
     * Held as a string rather than a boolean, so null stays distinct from any explicit value the
     * caller sets.
     */
    private String paymentAlreadyProcessed;
    private String loyaltyPhoneNumber;
    private String couponCode;
    private List<PaymentDetails> paymentDetails;
    private UserInfo userInfo;
    /**
     * A count beside its include flag, and nothing ties the two: silverwareQty can be 3 while
     * includeSilverware is false, and any int, even a negative one, is accepted.
     */
    private int silverwareQty;
    private boolean includeSilverware;
    private String instructions;
    private String restaurantId;
    /**
     * Pickup time and date are separate strings with no format check. deliveryTime and
     * deliveryDate below are split the same way and are independent of these.
     */
    private String pickupTime;
    private String pickupDate;
    private String orderName;
    private String pickUpName;
    /**
     * Starts false and is set independently of couponCode, so both may be set at once.
     */
    private boolean removeCouponFromOrder;
    private List<OrderMenuItem> menus;
    private boolean breadIncluded;
    /**
     * Condiments are plain strings, unlike the typed entries in menus.
     */
    private List<String> condimentsList;
    private boolean menuPeriodCheck;
    private boolean reOrderFlow;
    private String deliveryTime;
    private String deliveryDate;
    private String cateringInfo;
    private String deliveryInstruction;
    private List<GiftCardSubmitModel> giftCards;
    private String orderType;
    /**
     * Held as text rather than a boolean, unlike the other flags in this class.
     */
    private String carSideEnabled;
    private String carType;
    private String carColor;
    private boolean ignoreAddressValidation;
    /**
     * Plate, bowl, cup and ice each follow the silverware pattern: a flag plus an independent
     * count, defaulting to false and 0.
     */
    private boolean includePlate;
    private int plateQty;
    private boolean includeBowl;
    private int bowlQty;
    private boolean includeCup;
    private int cupQty;
    private boolean includeIce;
    private int iceQty;
    private String pageName;

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentOption(String paymentOption) {
        this.paymentOption = paymentOption;
    }

    public void setPaymentAlreadyProcessed(String paymentAlreadyProcessed) {
        this.paymentAlreadyProcessed = paymentAlreadyProcessed;
    }

    public void setLoyaltyPhoneNumber(String loyaltyPhoneNumber) {
        this.loyaltyPhoneNumber = loyaltyPhoneNumber;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    /**
     * Keeps the caller's list itself, not a copy, so entries added to it later become part of this
     * order.
     */
    public void setPaymentDetails(List<PaymentDetails> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setSilverwareQty(int silverwareQty) {
        this.silverwareQty = silverwareQty;
    }

    public void setIncludeSilverware(boolean includeSilverware) {
        this.includeSilverware = includeSilverware;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setPickUpName(String pickUpName) {
        this.pickUpName = pickUpName;
    }

    public void setRemoveCouponFromOrder(boolean removeCouponFromOrder) {
        this.removeCouponFromOrder = removeCouponFromOrder;
    }

    /**
     * Keeps the given list reference, so the caller and this model share one list of menu items.
     */
    public void setMenus(List<OrderMenuItem> menus) {
        this.menus = menus;
    }

    public void setBreadIncluded(boolean breadIncluded) {
        this.breadIncluded = breadIncluded;
    }

    public void setCondimentsList(List<String> condimentsList) {
        this.condimentsList = condimentsList;
    }

    public void setMenuPeriodCheck(boolean menuPeriodCheck) {
        this.menuPeriodCheck = menuPeriodCheck;
    }

    public void setReOrderFlow(boolean reOrderFlow) {
        this.reOrderFlow = reOrderFlow;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setCateringInfo(String cateringInfo) {
        this.cateringInfo = cateringInfo;
    }

    public void setDeliveryInstruction(String deliveryInstruction) {
        this.deliveryInstruction = deliveryInstruction;
    }

    /**
     * Stores the caller's gift-card list as it is, so an empty list and null remain different
     * values.
     */
    public void setGiftCards(List<GiftCardSubmitModel> giftCards) {
        this.giftCards = giftCards;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setCarSideEnabled(String carSideEnabled) {
        this.carSideEnabled = carSideEnabled;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public void setIgnoreAddressValidation(boolean ignoreAddressValidation) {
        this.ignoreAddressValidation = ignoreAddressValidation;
    }

    public void setIncludePlate(boolean includePlate) {
        this.includePlate = includePlate;
    }

    public void setPlateQty(int plateQty) {
        this.plateQty = plateQty;
    }

    public void setIncludeBowl(boolean includeBowl) {
        this.includeBowl = includeBowl;
    }

    public void setBowlQty(int bowlQty) {
        this.bowlQty = bowlQty;
    }

    public void setIncludeCup(boolean includeCup) {
        this.includeCup = includeCup;
    }

    public void setCupQty(int cupQty) {
        this.cupQty = cupQty;
    }

    public void setIncludeIce(boolean includeIce) {
        this.includeIce = includeIce;
    }

    public void setIceQty(int iceQty) {
        this.iceQty = iceQty;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
