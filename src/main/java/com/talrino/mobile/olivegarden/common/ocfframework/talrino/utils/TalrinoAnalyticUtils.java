/*
 * Defines the analytics vocabulary for the app's tracking calls: dotted event keys (the TAG_
 * constants), link, action and modal labels, and page names made of pipe-separated segments. It
 * also provides static helpers that put these keys into a HashMap and pass it to AEPUtils. Most
 * event helpers fill a map and end in setActionAnalyticWithParam, while setTrackingForState ends
 * in setStateAnalytic; both run the Object-valued map through AEPUtils.convertObjectMapToStringMap
 * first. getCommonValues is the only method that reads stored preferences and the device location
 * setting, adding login state, restaurant names and fixed brand, country, language and experience
 * values. The class keeps no instance state, and each payload-building helper creates a new map
 * per call, except the setTrackingForState overload that fills a map supplied by its caller.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils;

import android.content.Context;
import android.location.Location;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * Static-only holder of analytics keys and event helpers; nothing in it needs an instance, and
 * every helper can be called from any screen given the arguments, plus a Context for those that
 * collect common values.
 */
public class TalrinoAnalyticUtils {

    public static final String ACCOUNT_LOGIN = "link account login";
    public static final String LOGIN = "login";
    public static final String SIGNIN = "sign in";
    public static final String CHANGE_PASS = "change password";
    public static final String BOTTOM_NAVIGATION_HOME = "footer | home";
    public static final String BACK_TO_HOME = "Back to Home";
    public static final String EMAIL = "Email";
    public static final String FACEBOOK = "Facebook";
    public static final String GOOGLE = "Google";
    public static final String ALLOW = "Ok";
    public static final String DENY = "Don't allow";
    public static final String LINK_NAME = "Link Name";
    public static final String MODAL_NAME = "Modal Name";
    public static final String MODAL_TRACKING = "Modal Tracking";
    // Send/Recieve Props
    public static final String TAG_Traffic_Language = "talrino.lh.traffic.language";
    /**
     * Filled by getCommonValues with BRAND_NAME, so every state call and every action that goes
     * through getCommonValues carries it.
     */
    public static final String TAG_Traffic_BrandName = "talrino.lh.traffic.brandname";
    public static final String TAG_Traffic_Channel = "talrino.lh.traffic.channel";
    public static final String TAG_Traffic_Country = "talrino.lh.traffic.country";
    /**
     * TAG_Link_Name below holds the same string as TAG_Traffic_LinkName, so a map that uses both
     * writes one entry, and the later put replaces the earlier value.
     */
    public static final String TAG_Traffic_LinkName = "talrino.lh.traffic.linkName";
    public static final String TAG_Link_Name = "talrino.lh.traffic.linkName";
    public static final String TAG_Traffic_LinkClick = "talrino.lh.traffic.linkClick";
    /**
     * Written by both setTrackingForState overloads and by most action helpers; the state
     * overloads also pass the same page name as the state name.
     */
    public static final String TAG_Traffic_Pagename = "talrino.lh.traffic.pagename";
    public static final String TAG_Traffic_Experience = "talrino.lh.traffic.experience";
    /**
     * Most modal helpers here write the modal name under this key, but
     * trackActionShowingPlayStoreReviewModal, trackActionShowingCVVModal and the error and modal
     * tracking methods use TAG_Modal_Name, which is a different string; anyone reading a modal's
     * name must check which key that helper wrote.
     */
    public static final String TAG_Traffic_Modal_Name = "talrino.lh.traffic.modalname";
    public static final String TAG_Traffic_RemoveCreditCard = "talrino.lh.payment.removeCreditCard";
    public static final String TAG_Traffic_GiftCardSuccess = "talrino.lh.payment.giftCardSuccess";
    public static final String TAG_Traffic_UpdateCreditCard = "talrino.lh.traffic.updatecreditcard";
    public static final String TAG_LOCATION_ID = "talrino.lh.orderConfirmation.locationid";
    public static final String TAG_Order_Con_Order_Id = "talrino.lh.orderConfirmation.orderID";
    public static final String TAG_PUSH_NOTIFICATION_NAME = "talrino.og.push.name";
    public static final String TAG_PUSH_NOTIFICATION_OPEN = "talrino.og.push.open";
    /**
     * Set by trackActionLocPermission to the caller's name argument, for example ALLOW or DENY,
     * and sent under the MODAL_NAME action.
     */
    public static final String TAG_LOCATION_LOCPERMISSION = "talrino.og.location.locpermission";
    public static final String TAG_Order_Con_Total_Amount = "talrino.lh.orderConfirmation.totalamount";
    public static final String TAG_Order_Con_Tip_Amount = "talrino.lh.orderConfirmation.tipAmount";
    public static final String TAG_Order_Con_Payment_Type = "talrino.lh.orderConfirmation.toGoPaymentType";
    public static final String TAG_Order_Con_Num_Of_Items = "talrino.lh.orderConfirmation.itemNumber";
    public static final String TAG_Order_Con_Order_Type = "talrino.lh.orderConfirmation.orderType";
    public static final String TAG_Order_Con_Sales_Tax = "talrino.lh.orderConfirmation.salesTax";
    public static final String TAG_Order_Con_IsTipAdded = "talrino.lh.orderConfirmation.isTipAdded";
    public static final String TAG_Order_Con_Coupon_Amount = "talrino.lh.orderConfirmation.CouponAmount";
    public static final String TAG_Order_Con_Coupon_Code = "talrino.lh.orderConfirmation.couponCode";
    public static final String TAG_Order_Con_ToGo_Zip = "talrino.lh.orderConfirmation.togoZip";
    /**
     * This key and the others in this block are not referenced by the helpers in this class;
     * callers put them into their own maps before calling setActionAnalyticWithParam or
     * setStateAnalytic.
     */
    public static final String TAG_Order_Products = "talrino.lh.products";
    public static final String TAG_OrderToGo_Add_Checkout = "talrino.lh.orderToGo.addCheckout";
    public static final String TAG_ORDER_CONFIRMATION_TOGO_ID = "talrino.lh.orderConfirmation.togoID";
    public static final String TAG_ORDER_TO_GO_FLOW = "talrino.lh.togoFlow.orderType";
    public static final String TAG_Waitlist_Current_Status = "talrino.lh.waitlist.currentStatus";
    public static final String TAG_Special_Instructions = "talrino.lh.specialInstruction";

    // Reservation Props Send/Receive
    public static final String TAG_RESERVATION_START = "talrino.lh.reservation.start";
    /**
     * The reservation flags take the string "1" (oneNumber) where the code sets them; for example,
     * reservationConfirmationModalAnalyticAction sets TAG_RESERVATION_SHARE only for the Share
     * link.
     */
    public static final String TAG_RESERVATION_SUBMIT = "talrino.lh.reservation.submit";
    public static final String TAG_RESERVATION_COMPLETE = "talrino.lh.reservation.complete";
    public static final String TAG_RESERVATION_CANCEL = "talrino.lh.reservation.cancel";
    public static final String TAG_RESERVATION_SHARE = "talrino.lh.reservation.share";
    public static final String TAG_RESERVATION_LOCATION = "talrino.lh.reservation.location";
    public static final String TAG_RESERVATION_DATE = "talrino.lh.reservation.date";
    public static final String TAG_RESERVATION_DAYOFWEEK = "talrino.lh.reservation.dayOfWeek";
    public static final String TAG_RESERVATION_PREFERRED_TIME = "talrino.lh.reservation.preferredTime";
    public static final String TAG_RESERVATION_SELECTED_TIME = "talrino.lh.reservation.selectedTime";
    public static final String TAG_RESERVATION_SPECIAL_REQUEST = "talrino.lh.reservation.specialRequest";
    public static final String TAG_RESERVATION_GUESTS = "talrino.lh.reservation.guests";

    // Happens if user is tapping on Call To Action.
    public static final String TAG_Click_To_Call = "talrino.lh.clicktocall";

    // Mobile Pay
    public static final String TAG_Mobilepay_Payment = "talrino.lh.payment.mobilePay";
    /**
     * Key strings compare case-sensitively as map keys, so the orderConfirmation segment here must
     * match the spelling the receiving side expects, letter for letter.
     */
    public static final String TAG_Mobilepay_OrderCnf_Purchase = "talrino.lh.orderConfirmation.purchase";
    public static final String TAG_Mobilepay_OrderCnf_MobilePayType = "talrino.lh.orderConfirmation.mobilePayType";

    // Payment
    public static final String TAG_Split_Payment = "talrino.lh.payment.splitpayment";
    /**
     * Key strings here are passed through unchanged, so any edit to a value changes the name the
     * event is recorded under.
     */
    public static final String TAG_Stored_Payment = "talrino.lh.payment.storedpayment";
    public static final String TAG_GiftCard_Initiated = "talrino.lh.payment.giftCardInititated";
    public static final String TAG_CreditCard_Initiated = "talrino.lh.payment.addCreditCardInitiated";
    public static final String TAG_Credit_Card_Added = "talrino.lh.payment.creditCardAdded";
    public static final String TAG_GIFTCARD_REMOVED = "talrino.lh.payment.giftCardRemoved";

    // Login Props Send/Receive
    public static final String TAG_Login_Start = "talrino.lh.account.loginStart";
    /**
     * The key strings in this block follow the same dotted talrino.lh.<area>.<name> pattern as the
     * rest, and renaming an area segment moves the data to a different key.
     */
    public static final String TAG_Login_Success = "talrino.lh.account.loginSuccess";
    public static final String TAG_Rate_Visit_Experience = "talrino.lh.traffic.rateexperience";
    public static final String TAG_Set_Preferred_Location = "talrino.lh.location.preferredLocation";
    public static final String TAG_Profile_Updated = "talrino.lh.traffic.profileupdated";
    public static final String TAG_Traffic_Security_Question_Update = "talrino.lh.traffic.securityquestionupdated";
    public static final String TAG_Forgot_Pass = "talrino.lh.account.forgotPassword";
    public static final String TAG_Reset_Pass = "talrino.lh.account.resetPassword";
    public static final String TAG_WaitList_Change_Location = "talrino.lh.waitlist.waitlistchangelocation";
    public static final String TAG_WaitList_Date_And_Time = "talrino.lh.waitlist.dateandtime";

    // WaitList
    public static final String TAG_Change_Location = "talrino.lh.location.changelocation";
    public static final String TAG_WaitList_Completed = "talrino.lh.waitlist.waitListConfirm";
    /**
     * Unlike the dotted TAG keys, these two values are plain words with no talrino prefix, so they
     * cannot be told apart from keys by pattern and must be used as given.
     */
    public static final String TAG_Time_Purchase = "TimeUntilPurchase";
    public static final String TAG_Time_Purchase_Join_Wait_List = "JoinAWaitlist";
    public static final String TAG_PASS_CHANGED = "talrino.lh.traffic.passwordchanged";
    public static final String TAG_Purchase = "talrino.lh.order.purchase";
    public static final String TAG_Profile_Id = "talrino.lh.account.profileid";
    public static final String TAG_Eclub_Signup = "talrino.lh.account.eClubSignUp";
    public static final String TAG_Email_OptIn = "talrino.lh.account.emailoptin";
    public static final String TAG_Create_Account_Completed = "talrino.lh.account.signUp";
    public static final String TAG_Language_Update = "talrino.lh.traffic.languageupdated";
    public static final String TAG_Experience_Level = "talrino.lh.traffic.experiencelevel";
    public static final String TAG_OptIn_Channel = "talrino.lh.traffic.optInChannel";
    public static final String TAG_WaitList_Started = "talrino.lh.waitlist.waitliststart";
    public static final String TAG_No_Search_Results = "talrino.lh.location.noSearchesResults";
    /**
     * setErrorAnalytic and setInlineErrorAnalytic put the Integer 1 under this key, while
     * callTrackErrorCVVModal puts the string "1"; both then go through
     * AEPUtils.convertObjectMapToStringMap before sending.
     */
    public static final String TAG_Error_Occured = "talrino.lh.erroroccured";
    public static final String TAG_Error = "talrino.lh.error";
    public static final String TAG_CarSide_PickUp = "talrino.lh.carsideactivestatus";
    public static final String TAG_Global_OptIn_All = "talrino.lh.traffic.globalOptIn";
    public static final String TAG_Global_OptIn_Brands = "talrino.lh.traffic.globalOptInBrands";
    public static final String TAG_Result_Counts = "talrino.lh.location.resultCounts";
    public static final String TAG_Add_To_Cart_Location = "talrino.lh.orderToGo.addToCartLocation";
    public static final String TAG_Cart_Add = "talrino.lh.cart.cartadd";
    public static final String TAG_Cart_View = "talrino.lh.cart.cartview";
    public static final String TAG_Cart_Cartcheckout = "talrino.lh.cart.cartcheckout";
    public static final String TAG_OrderToGo_Productview = "talrino.lh.orderTOGO.ProductView";
    public static final String TAG_Order_Productview = "talrino.lh.productview";
    public static final String TAG_Cart_Remove = "talrino.lh.cart.cartremove";
    public static final String TAG_OrderToGo_FavoriteMeal = "talrino.lh.orderToGo.favoritemeal";
    public static final String TAG_ToGo_Number_Of_Items = "talrino.lh.orderConfirmation.numberOfItems";
    public static final String TAG_ToGo_Order_Date = "talrino.lh.cart.toGoOrderDate";
    public static final String TAG_REORDER_TOGO = "talrino.lh.orderTOGO.TOGOreorder";
    public static final String TAG_Togo_Start_Order = "talrino.lh.orderTOGO.startyourorder";
    public static final String TAG_Order_Togo_Status = "talrino.lh.orderTOGO.currentStatus";
    public static final String TAG_Menu_Type = "talrino.lh.orderToGo.menuType";
    public static final String TAG_Menu_Type_SubCatagory = "talrino.lh.orderToGo.menuTypeSubcategory";
    public static final String TAG_Menu_Search = "talrino.lh.orderToGo.menuSearch";
    public static final String TAG_Menu_Search_Keywords = "talrino.lh.orderToGo.menuSearchKeyword";
    public static final String TAG_Menu_Search_No_Result = "talrino.lh.orderToGo.menuSearchNoResults";
    public static final String TAG_Modal_Name = "talrino.lh.modal.modalname";
    public static final String TAG_Traffic_ModalDisplayed = "talrino.lh.traffic.modaldisplayed";
    public static final String TAG_Traffic_ModalClosed = "talrino.lh.traffic.modalclosed";
    public static final String TAG_ToGo_PickUp_Time = "talrino.lh.cart.toGoPickUpTime";
    public static final String TAG_Share_Order = "talrino.lh.shareorder";
    public static final String TAG_Menu_Search_Number = "talrino.lh.orderToGo.NumberofmenuSearch";
    public static final String TAG_Email_Updated = "talrino.lh.traffic.emailupdated";
    public static final String TAG_SomeOne_else_pickup = "talrino.lh.traffic.guestpickup";
    /**
     * getCommonValues sets this key to LOGGED_IN or LOGGED_OUT on every call, depending on the
     * stored login flag.
     */
    public static final String TAG_Account_Loggedinstatus = "talrino.lh.account.loggedinstatus";
    /**
     * getCommonValues fills this key only for a logged-in user whose stored user id is not null.
     */
    public static final String TAG_Account_Atgid = "talrino.lh.account.atgid";
    /**
     * This key differs from the dotted talrino keys, so it is kept exactly as written.
     */
    public static final String TAG_Cart_Products = "&&products";
    public static final String TAG_Sign_Up_Type = "talrino.lh.account.signUpType";

    // Waitlist
    public static final String TAG_WaitList_Time = "talrino.lh.waitlist.waitListTime";
    public static final String TAG_WaitList_Status = "talrino.lh.waitlist.waitListStatus";
    public static final String TAG_WaitList_Update_Type = "talrino.lh.waitlist.waitListUpdateType";
    public static final String TAG_WaitList_Update_Number_Of_Guest = "talrino.lh.waitlist.updateNoOfGuests";
    public static final String TAG_WaitList_Number_Of_Guest = "talrino.lh.waitlist.NoOfGuest";
    public static final String TAG_WaitList_Id = "talrino.lh.waitlist.waitlistID";
    public static final String TAG_WaitList_Cancel = "talrino.lh.waitlist.waitListCancel";
    public static final String TAG_Loyalty_Restaurant = "talrino.lh.orderToGo.loyaltyrestaurant";
    public static final String TAG_Restaurant_Id = "talrino.lh.orderConfirmation.restaurantid";

    // search
    public static final String TAG_Search_Location = "talrino.lh.searchlocation";
    public static final String TAG_Loyalty_Info = "talrino.lh.orderToGo.loyaltyInfo";
    public static final String TAG_POI_Lat = "talrino.lh.location.searchpoilat";
    public static final String TAG_POI_Long = "talrino.lh.location.searchpoilong";

    // Search Props Send/Receive
    public static final String TAG_Location_Closestlocation = "talrino.lh.location.closestlocation";
    /**
     * For a logged-in user, getCommonValues puts the stored preferred restaurant's name here, or
     * STATE_PREFERRED_NOTSET when no preferred restaurant is stored.
     */
    public static final String TAG_Location_Prefflocation = "talrino.lh.location.prefflocation";
    /**
     * getCommonValues sets this key to STATE_LOCATIONSTATUS_ON or STATE_LOCATIONSTATUS_OFF from
     * CommonUtils.isLocationEnabled on every call.
     */
    public static final String TAG_Location_Locservices = "talrino.lh.location.locservices";
    public static final String TAG_Location_Search = "talrino.lh.location.search";
    public static final String TAG_Location_Search_City = "talrino.lh.location.city";
    public static final String TAG_Location_Search_Zip = "talrino.lh.location.zip";
    public static final String TAG_Search_Type = "talrino.lh.location.searchType";

    //Order Confirmation Props
    public static final String TAG_Order_Con_Gift_Card_Amount = "talrino.lh.orderconfirmation.giftcardamount";
    public static final String TAG_Order_Item = "talrino.lh.orderToGo.item";
    /**
     * callTrackActionDefaultPickupTime writes the caller's time string under this key, with an
     * action name chosen by the caller.
     */
    public static final String TAG_DEFAULT_PICKUP_TIME = "talrino.lh.ordertogo.defaultpickup";
    public static final String TAG_Payment_AddCoupon = "talrino.lh.payment.addCoupon";

    public static final String TAG_Order_Con_Credit_Card_Amount = "talrino.lh.orderconfirmation.creditcardamount";
    public static final String TAG_Order_Con_Gpay_Amount = "talrino.lh.orderconfirmation.googlepayamount";
    public static final String TAG_Order_Con_Paypal_Amount = "talrino.lh.orderconfirmation.paypalamount";

    // Create Account
    public static final String TAG_Biometric_Enable = "talrino.lh.account.signUpBiometrics";

    /**
     * These keys and the credit-card type key are not used inside this class; callers add them to
     * their own maps.
     */
    public static final String TAG_Capman_Enable = "talrino.lh.orderToGo.capacitymgmt";
    public static final String TAG_Capman_Time_Not_Available = "talrino.lh.orderToGo.timenotavailable";
    public static final String TAG_Order_Con_Credit_Card_Type = "talrino.lh.orderConfirmation.creditCardType";

    // Link Actions
    public static final String FOOTER = "footer";
    public static final String RATE_VISIT = "rate your visit";
    /**
     * LOGGED_IN and LOGGED_OUT are the only two values getCommonValues ever writes under
     * TAG_Account_Loggedinstatus.
     */
    public static final String LOGGED_IN = "loggedin";
    public static final String LOGGED_OUT = "loggedout";
    public static final String HOME = "home";
    public static final String RESTAURANT_DETAILS = "restaurant details";
    public static final String MAKE_A_RESERVATION = "make a reservation";
    public static final String FIND_LOCATIONS = "find locations";
    public static final String MENU = "menu";
    public static final String ORDERTOGO = "order togo";
    public static final String REORDER = "reorder";
    public static final String FIND_RESULTS = "location search results";
    public static final String RESULTS = "results";
    public static final String NO_RESULTS = "no results";
    public static final String FIND_NO_RESULTS = "No search results";
    public static final String CHOOSE_LOCATION = "choose location";
    public static final String TURN_ON_LOCATION = "enable or choose location";
    public static final String MORE = "more";
    public static final String MYACCCOUNT  = "My Account";
    public static final String CH_MORE_OPTIONS = "More Options";
    public static final String SETTINGS = "Settings";
    public static final String EDIT = "Edit";
    public static final String CHANNEL_MYACCOUNT_PAYMENTSETTING  ="my account|payment settings";



    //experience fixed as app for app
    public static final String EXPERIENCE = "app";
    /**
     * The channel labels here join segments with " : ", while the page names further down mostly
     * join with "|"; callers pass them as the channel argument of setTrackingForState or
     * trackActionFooter.
     */
    public static final String CH_MY_ACCOUNT = "More Options : My Account";
    public static final String CH_SETTINGS_MENU = "More Options : Settings";
    public static final String CHECKOUT = "checkout";
    public static final String CART = "cart";
    public static final String ALL_CART_ITEM_REMOVED = "all cart item removed";
    public static final String ADD_ALL_TO_CART = "Add All To Cart";
    public static final String ADD_AS_FAVORITE = "favorites";
    public static final String ADD_CART_ITEM = "add to cart";
    public static final String ADD_TO_CART = "add to card";
    public static final String ADD_TO_CART_AND_CHECKOUT = "add to cart and checkout";
    public static final String ADD_CREDIT_CARD = "add credit card";
    public static final String ADD_GIFT_CARD = "add gift card";
    public static final String ENABLE = "enable";
    public static final String DO_NOT_ENABLE = "do not enable";
    public static final String AND = " and ";


    /**
     * PAGE_MENU follows the page-name pattern of area segments joined by "|" that the PAGE_
     * constants below use.
     */
    public static final String PAGE_MENU = "order togo|menu";

    public static final String YES = "yes";
    public static final String NO = "no";
    public static final String NOTNOW = "not now";
    public static final String APPLYGIFTCARD = "apply gift card";
    public static final String SUBMIT = "Submit";
    public static final String CANCEL_LW = "cancel";
    public static final String LOGIN_LANDING = "login landing page";

    public static final String SIGNUP = "Signup";

    /**
     * getCommonValues always sends BRAND_NAME, COUNTRY and LANGUAGE; LANGUAGE_ES is never chosen
     * by that method, so state and common-value actions report LANGUAGE whatever the device locale
     * is.
     */
    public static final String BRAND_NAME = "lh";
    public static final String LANGUAGE = "en";
    public static final String COUNTRY = "us";
    public static final String LANGUAGE_ES = "es";

    // Error Tracking
    public static final String ERROR_TRACKING  ="Error Tracking";


    /**
     * Two label pairs exist for upsell acceptance and decline, with different wording, so callers
     * must pick the pair the report expects.
     */
    public static final String DECLINE_SMART_UPSELL = "declines upsell";
    public static final String ACCEPT_SMART_UPSELL = "confirms upsell";
    public static final String ACCEPT_UPSELL = "accept upsell";
    public static final String DECLINE_UPSELL = "decline upsell";
    public static final String UPSELL_PROMPT = "upsell prompt";
    public static final String SMARTER_UPSELL = "smarter upsell";

    /**
     * reservationConfirmationModalAnalyticAction compares the link text with SHARE ignoring case,
     * so "Share", "share" (SHARE_LW) and "SHARE" all count as a share.
     */
    public static final String SHARE = "Share";
    public static final String FIND_ANOTHER_LOCATION = "Find Another Location";
    public static final String JOIN_WAIT_LIST_BUTTON = "Join Waitlist";
    public static final String LINK_ACCOUNT = "Link Account";
    public static final String LINK_MAKE_A_RESERVATION = "Make a Reservation";
    public static final String SIGNUP_ECLUB = "sign up eclub";
    public static final String ECLUB_SIGNUP = "eclub sign up";
    public static final String ORDER_TOGO_BUTTON = "Order ToGo";
    public static final String ORDER_HISTORY = "Order History";
    public static final String EDIT_PERSONAL_INFORMATION = "Edit Personal Information";
    public static final String MY_ACCOUNT_SCREEN = "My Account Screen";
    public static final String MORE_OPTIONS_SCREEN = "More Options Screen";
    public static final String LOGIN_BUTTON = "Log In";
    public static final String SIGN_UP = "sign up";
    public static final String FORGOT_PASS = "forgot password details";
    public static final String RESET_PASS = "reset password details";
    public static final String VEHICLE_TYPE = "vehicle type";
    public static final String VEHICLE_COLOR = "vehicle color";
    public static final String WAIT_FOR_PICKUP = "Wait For Pick up";
    public static final String SEND = "Send";
    public static final String SEARCH = "Search";
    public static final String SAVE = "save";
    public static final String SAVE_GUEST = "save guest name";
    public static final String EDIT_LW = "edit";
    public static final String PREFFERED_RESTAURANT_MODAL = "Do you want to order from your preferred restaurant?";
    public static final String CREATE_ACCOUNT = "create account";
    public static final String MENU_SEARCH = "menu search";
    public static final String PAYMENTSETTINGS ="payment settings";
    public static final String CREDITCARDS = "credit cards";
    public static final String GIFTCARDS = "gift cards";
    public static final String TOUCHID = "touch id";
    public static final String NO_THANKS = "No Thanks";
    public static final String EDITCREDITCARD = "edit credit card";
    public static final String MOBILE_PAY = "mobile pay";
    public static final String WELCOME = "welcome";
    public static final String EDIT_EMAIL = "edit email";
    public static final String TOUCH_ID_ENABLE = "touch id enable";
    public static final String PAY_CHECK = "pay your check";
    public static final String FORGOT_PASS_EVENT = "forgot password";
    public static final String BOTTOM_NAVIGATION_MENU = "footer | menu";
    public static final String BOTTOM_NAVIGATION_MORE = "footer | more";
    public static final String SHARE_LW = "share";
    public static final String ONE_CART_ITEM_REMOVED = "one item remove";
    public static final String SPLASH_SCREEN = "splash screen";
    public static final String CREATE_ACCOUNT_DETAILS = "create account details";
    public static final String CONFIRM = "Confirm";
    public static final String BOTTOM_NAVIGATION = "Bottom Navigation";
    public static final String BOTTOM_NAVIGATION_LOCATION = "footer | location";
    public static final String WAITLIST = "waitlist";
    public static final String WAITLIST_CONTINUE_ACTION = "Continue";
    public static final String WAITLIST_JOIN_ACTION = "Join";
    public static final String WAITLIST_CANCEL_VISIT = "cancel visit";
    public static final String WAITLIST_RETURN_HOME = "Return Home";
    public static final String WAITLIST_CHANGE_LOCATION = "Change Location";
    public static final String WAITLIST_EDIT_CANCEL = "Edit/Cancel";
    public static final String WAITLIST_UPDATE = "update waitlist";
    /**
     * Used by callTrackActionWaitListCall both as the link name and as the action name.
     */
    public static final String WAITLIST_CALL_RESTAURANT = "call to the restaurant";
    public static final String WAITLIST_GUEST_INCREASE = "Guests Increased";
    public static final String WAITLIST_GUEST_DECREASE = "Guests Decreased";
    public static final String WAITLIST_GUEST_NO_CHANGE = "No Changes";
    private static final String WAITLIST_JOIN = "join waitlist";
    private static final String WAITLIST_CANCEL = "cancel waitlist confirmation";
    private static final String WAITLIST_CONFIRMATION = "waitlist confirmation";
    private static final String WAITLIST_EDIT = "edit waitlist";
    private static final String WAITLIST_SELECT_GUEST = "select guest";
    private static final String WAITLIST_SELECT_GUEST_INFO = "enter guest information";
    private static final String WAITLIST_SELECT_RESTAURANT = "select restaurant map";
    public static final String SCAN_QR_CODE = "scan qr code";
    public static final String SCAN_CREDIT_CARD = "scan credit card";
    public static final String UPDATE_SECURITY_QUESTION = "update security question";



    /**
     * Also the action name that reservationConfirmationModalAnalyticAction sends for every
     * reservation confirmation link.
     */
    public static final String RESERVATIONS = "reservations";
    public static final String RESERVE_A_TABLE = "reserve a table";
    public static final String UPCOMING_RESERVATION = "upcoming reservation";
    public static final String PICKUP_DATE_TIME = "pickup Date and time";
    public static final String PICUP_INFORMATION = "pick up information";
    public static final String CARSIDEPICKUP = "car side pick";
    public static final String CATERINGPICKUP = "catering pickup";
    public static final String ORDERSUMMARY = "order summary";
    public static final String ORDER_CONFIRMATION = "order confirmation";
    public static final String MYACCOUNT = "my account";
    public static final String MOREOPTIONSLOW = "more options";
    public static final String SETTINGSLOW = "settings";
    public static final String PAYMENT = "payment";
    public static final String PAYATRESTAURANT = "pay at restaurant";
    public static final String SAVE_INSTRUCTION = "save instruction";
    public static final String CONFIRM_RESET_PASS = "reset password confirmation";
    public static final String FAVORITES = "favorites";
    public static final String SAVE_YOUR_PORTION = "save choose your portion";
    public static final String OFFLINE_MODAL = "Offline Mode";
    public static final String LOCATION = "location";
    public static final String LOCATION_SERVICE = "location services";
    /**
     * Written by getCommonValues under TAG_Location_Locservices; these two are its only possible
     * values.
     */
    public static final String STATE_LOCATIONSTATUS_ON = "on";
    public static final String STATE_LOCATIONSTATUS_OFF = "off";
    public static final String DECLINE_WINE_WHILE_YOU_WAIT = "decline wine while you wait";
    /**
     * callTrackActionShowWWYW sends this as the modal name; the declining label above is what
     * callTrackActionHideWWYW sends as the link name.
     */
    public static final String WINE_WHILE_YOU_WAIT = "wine while you wait";
    public static final String UPDATE_MODAL = "Update Available";
    public static final String CANCEL_RESERVATION = "Cancel Reservation";
    public static final String EDIT_RESERVATION = "edit reservation";
    public static final String MENU_UNAVAILABLE_MODAL = "Our Apologies";
    public static final String MENU_CATEGORY_UNAVAILABLE_MODAL = "This item is currently unavailable";


    // page names
    public static final String PAGE_LOGIN = "login|login landing page";
    /**
     * Page names join area segments with "|"; spacing around the bars and case differ between
     * entries, for example "More Options | My Account" versus "more options|settings", and each
     * string is sent exactly as written.
     */
    public static final String PAGE_FORGOT_PASS = "login|forgot password details";
    public static final String PAGE_RESET_PASS = "login|reset password details";
    public static final String PAGE_CONFIRM_RESET_PASS = "login|reset password confirmation";
    public static final String PAGE_CREATE_ACCOUNT = "login|create account details";
    public static final String PAGE_TOUCHID = "login|touch id enable";
    public static final String PAGE_SIGNUP_ECLUB = "login|eclub sign up";
    public static final String PAGE_RESTAURANTLOCATIONS = "location services|choose location";
    public static final String PAGE_FIND_LOCATION = "find location| restaurant details";
    public static final String PAGE_MAKE_A_RESERVATION = "reservations";
    public static final String PAGE_ORDER_CONFIRMATION = "order togo|order confirmation";
    public static final String PAGE_CONFIRM_LOCATION = "order togo|cart|confirm pick up details";
    public static final String PAGE_SHOPPING_CART = "order togo|cart";
    public static final String PAGE_ORDERHISTORY = "More Options | My Account : Order History";
    public static final String PAGE_REORDER = "order togo|reorder";
    public static final String PAGE_PICKUP_DATE_TIME = "order togo|checkout|pickup Date and time";
    public static final String PAGE_PICKUPINFORMATION = "order togo|checkout|pick up information";
    public static final String PAGE_VEHICLETYPE = "order togo|checkout|pick up information|vehicle type";
    public static final String PAGE_VEHICLECOLOR = "order togo|checkout|pick up information|vehicle color";
    public static final String PAGE_MOBILEPAY_SCAN = "mobile pay|pay your check|scan qr code";
    public static final String PAGE_MOBILEPAY_LANDING = "mobile pay|pay your check";
    public static final String PAGE_MOBILEPAY_ONBOARD = "mobile pay|welcome";
    public static final String PAGE_ORDERSUMMARY = "order togo|order confirmation|order summary";
    public static final String PAGE_PAYMENTSETTING_CREDITCARDS = "More Options | my account|payment settings|credit cards";
    public static final String PAGE_EDIT_CREDIT_CARD = "More Options | my account|payment settings|edit credit card";
    public static final String PAGE_PAYMENTSETTING_GIFTCARDS = "More Options | my account|payment settings|gift cards";
    public static final String PAGE_ADDCREDITCARD = "payment|add credit card";
    public static final String PAGE_SCANCREDITCARD = "payment|scan credit card";
    public static final String PAGE_ADDGIFTCARD = "payment|add gift card";
    public static final String PAGE_FAVORITES = "my account|favorites";
    public static final String PAGE_LOGIN_ACCOUNT = "login|link account login";
    public static final String PAGE_MOBILEPAY_CONFIRMATION = "mobile pay|pay your check|order confirmation";
    public static final String PAGE_MOBILEPAY_PAYMENT = "mobile pay|pay your check|payment";

    /**
     * The waitlist page names repeat the private WAITLIST_ labels prefixed with "waitlist|", so
     * changing one of those labels does not change these page names.
     */
    public static final String PAGE_WAITLIST_SELECT_RESTAURANT = "waitlist|select restaurant map";
    public static final String PAGE_WAITLIST_SELECT_GUEST = "waitlist|select guest";
    public static final String PAGE_WAITLIST_SELECT_GUEST_INFO = "waitlist|enter guest information";
    public static final String PAGE_WAITLIST_CONFIRMATION = "waitlist|waitlist confirmation";
    public static final String PAGE_WAITLIST_EDIT = "waitlist|edit waitlist";
    public static final String PAGE_MENU_SEARCH = "order togo|menu search results";
    public static final String PAGE_MENU_SEARCH_NORESULT = "order togo|menu search - no results";
    public static final String PAGE_WAITLIST_CANCEL = "waitlist|join waitlist|cancel waitlist confirmation";
    public static final String PAGE_MORE_OPTIONS_SCREEN = "More Options|More Options Screen";
    public static final String PAGE_MORE_OPTIONS_MY_ACCOUNT = "More Options | My Account : My Account Screen";
    public static final String PAGE_MORE_OPTIONS_SETTINGS_LANDING = "More Options|Settings";
    public static final String PAGE_MORE_OPTIONS_SETTINGS_EDIT_INFO = "More Options|Settings| Edit Personal Information";
    public static final String PAGE_MORE_OPTIONS_SETTINGS_EDIT_EMAIL = "more options|settings| edit email";
    public static final String PAGE_MORE_OPTIONS_SETTINGS_CHANGE_PASS = "more options|settings| change password";
    public static final String PAGE_MORE_OPTIONS_SETTINGS = "more options|settings| update security question";


    ///////////////////////////////////
    // Find Location Analytics
    ///////////////////////////////////
    public static final String FIND = "find location";
    /**
     * Landing label for the find-location flow, next to FIND above.
     */
    public static final String FIND_LANDING = "find location landing";

    public static final String applyCpn = "apply coupon";
    public static final String orderToGoPaymnet = "order togo|payment";
    /**
     * The string "1" that most helpers put under click, displayed and closed flags as an event
     * counter.
     */
    public static final String oneNumber = "1";
    public static final String ORDERCONFIRMATION = "order confirmation";
    /**
     * Channel label for opt-in events, written under TAG_OptIn_Channel by callers.
     */
    public static final String OPTINCHANNEL = "OG App";

    public static final String QUICK_REORDER = "Quick Reorder";


    /**
     * getCommonValues uses this only for logged-in users whose preferred-restaurant preference is
     * null; a stored value that fails to parse adds nothing instead.
     */
    public static final String STATE_PREFERRED_NOTSET = "not set";

    // Form Validation
    public static final String FORM_VALIDATION_ERROR = "form validation error";



    // Order Confirmation

    public static final String SHARE_ORDER_DETAILS = "share order details";

    /**
     * Matches the last segment of PAGE_CONFIRM_LOCATION.
     */
    public static final String CONFIRM_PICKUP = "confirm pick up details";

    /**
     * MOREOPTIONS and MORE_OPTIONS hold the same text, so either name gives the same tracked
     * value.
     */
    public static final String MOREOPTIONS = "More Options";
    public static final String MORE_OPTIONS = "More Options";



    /**
     * Builds an ERROR_TRACKING action with the error flag always set; the modal name is added only
     * when non-empty, and the error text only when both it and the modal name are non-empty.
     * Example: setErrorAnalytic(null, "timeout") sends only TAG_Error_Occured=1, and the text is
     * dropped.
     */
    public static void setErrorAnalytic(final String modalName, final String error){
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(TAG_Error_Occured,1);
        if(!CommonUtils.isEmptyTextOrNull(modalName))
            paramMap.put(TAG_Modal_Name,modalName);
        // The error depends on modalName as well as on error, so a caller with no modal name loses
        // the message; setInlineErrorAnalytic is the variant that sends the error alone.
        if(!CommonUtils.isEmptyTextOrNull(error) && !CommonUtils.isEmptyTextOrNull(modalName))
            paramMap.put(TAG_Error,error);
        setActionAnalyticWithParam(ERROR_TRACKING, paramMap);
    }

    /**
     * Same rules as setErrorAnalytic, but under the MODAL_TRACKING action and without the
     * error-occurred flag, so setModalAnalytic("x", null) sends just the modal name, and
     * setModalAnalytic(null, null) sends an empty map.
     */
    public static void setModalAnalytic(final String modalName, final String error){
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        if(!CommonUtils.isEmptyTextOrNull(modalName))
            paramMap.put(TAG_Modal_Name,modalName);
        if(!CommonUtils.isEmptyTextOrNull(error) && !CommonUtils.isEmptyTextOrNull(modalName))
            paramMap.put(TAG_Error,error);
        setActionAnalyticWithParam(MODAL_TRACKING, paramMap);
    }


    /**
     * Sends the error text with the error flag and no modal name; the text is put without the
     * emptiness check that setErrorAnalytic applies.
     */
    public static void setInlineErrorAnalytic(final String error){
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(TAG_Error_Occured,1);
        paramMap.put(TAG_Error,error);
        setActionAnalyticWithParam(ERROR_TRACKING, paramMap);
    }

    /**
     * Shared exit point for action events: the Object-valued map is converted to a String map by
     * AEPUtils before AEPUtils.trackAction receives it with the action name, so callers may put
     * numbers or strings as values.
     */
    public static void setActionAnalyticWithParam(final String actionName, final Map<String,Object> paramMap) {
        AEPUtils.trackAction(actionName, AEPUtils.convertObjectMapToStringMap(paramMap));
    }

    /**
     * Counterpart for page views; setTrackingForState reaches it after adding page name, channel
     * and common values, and passes the page name as stateName.
     */
    public static void setStateAnalytic(final String stateName, final HashMap<String, Object> paramMap) {
        AEPUtils.trackState(stateName, AEPUtils.convertObjectMapToStringMap(paramMap));
    }

    /**
     * Passes the device location straight to AEPUtils.trackLocation with null as its second
     * argument; no common values are added.
     */
    public static void setTrackingLocationAnalytic(final Location locationData) {
        AEPUtils.trackLocation(locationData, null);
    }

    /**
     * Starts a timed action under eventName with the converted map as its data.
     */
    public static void setTrackingStartPurchaseAnalytic(final String eventName,
            final HashMap<String, Object> paramMap) {
        AEPUtils.trackTimedActionStart(eventName, AEPUtils.convertObjectMapToStringMap(paramMap));
    }

    /**
     * Only eventName reaches AEPUtils.trackTimedActionEnd, so the name is what ties this call to
     * the matching start call.
     */
    public static void setTrackingEndPurchaseAnalytic(final String eventName,
            final HashMap<String, Object> paramMap) {
        AEPUtils.trackTimedActionEnd(eventName);
    }

    // Value is rounded up to two decimal places before tracking.
    public static void setVisitorLifetimeValueTracking(final BigDecimal value,
            final HashMap<String, Object> paramMap) {
        // RoundingMode.CEILING rounds toward positive infinity: 12.341 becomes 12.35 and 12.30
        // stays 12.30, but -12.349 becomes -12.34. A null value throws NullPointerException at
        // setScale before anything is tracked.
        AEPUtils.trackLifetimeValueIncrease(value.setScale(2, RoundingMode.CEILING),
                                          AEPUtils.convertObjectMapToStringMap(paramMap));
    }

    /**
     * BigDecimal.valueOf goes through Double.toString, so 0.1 arrives as 0.1 rather than its long
     * binary expansion; no rounding to two places happens here, unlike
     * setVisitorLifetimeValueTracking, and NaN or infinite values throw NumberFormatException.
     */
    public static void setLifetimeValueIncrease(final double value,
            final HashMap<String, Object> paramMap) {
        AEPUtils.trackLifetimeValueIncrease(BigDecimal.valueOf(value),
                                          AEPUtils.convertObjectMapToStringMap(paramMap));
    }

    /**
     * This method should be used to track state of the Page.
     */
    public static void setTrackingForState(Context context, String pageName, String channel) {
        // A fresh map is used, so this overload only sends page name, channel and the values from
        // getCommonValues.
        HashMap<String, Object> commonMap = new HashMap<>();
        commonMap.put(TAG_Traffic_Pagename, pageName);
        commonMap.put(TAG_Traffic_Channel, channel);
        getCommonValues(commonMap, context);
        setStateAnalytic(pageName, commonMap);
    }

    /**
     * Fills the caller's map in place when one is given, so after the call it also holds page
     * name, channel and all common values, and any earlier entries under those keys are
     * overwritten. A null map is replaced by a new one, which the caller never sees.
     */
    public static void setTrackingForState(Context context, String pageName, String channel,
            HashMap<String, Object> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(TAG_Traffic_Pagename, pageName);
        map.put(TAG_Traffic_Channel, channel);
        getCommonValues(map, context);
        setStateAnalytic(pageName, map);
    }

    /**
     * Adds shared context to commonMap from stored preferences and the location setting. A
     * logged-in user gets the stored user id, the preferred restaurant name (or
     * STATE_PREFERRED_NOTSET) and, only when location is enabled, the nearest restaurant name. A
     * logged-out user gets the nearest restaurant name regardless of the location setting. Both
     * branches then write login status, location-service status, brand, country, language and
     * experience, replacing any values the caller put there.
     */
    private static void getCommonValues(HashMap<String, Object> commonMap, Context context) {
        // Both stored restaurants are JSON strings parsed into RestaurantDetail through
        // CommonUtils.convertJsonToClass; only getName of the parsed object is used.
        String prefeeredStore = PreferenceManager.PREFERRED_RESTAURANT.getStringValue(context);
        String nearStore = PreferenceManager.NEAREST_RESTAURANT_FOR_STATIC_ANALYTICS
                .getStringValue(context);
        String isLoggedIn;
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(context)) {
            // user is loggedIn in
            isLoggedIn = LOGGED_IN;
            String userId = PreferenceManager.PREF_USERID.getStringValue(context);
            // A null user id leaves TAG_Account_Atgid out of the map rather than putting a null
            // value.
            if (userId != null) {
                commonMap.put(TAG_Account_Atgid, userId);
            }
            // Three outcomes: a null preference gives STATE_PREFERRED_NOTSET; a string that parses
            // to a non-null RestaurantDetail gives its name; a string that parses to null adds
            // nothing.
            if (prefeeredStore != null) {
                RestaurantDetail preferredStore1 = CommonUtils
                        .convertJsonToClass(prefeeredStore, RestaurantDetail.class);
                if (preferredStore1 != null) {
                    commonMap.put(TAG_Location_Prefflocation, preferredStore1.getName());
                }
            }
            else {
                commonMap.put(TAG_Location_Prefflocation, STATE_PREFERRED_NOTSET);
            }

            // In this logged-in branch, the closest location is reported only while location is
            // enabled; the logged-out branch below has no such check.
            if (nearStore != null && CommonUtils.isLocationEnabled(context)) {
                RestaurantDetail nearStore1 = CommonUtils
                        .convertJsonToClass(nearStore, RestaurantDetail.class);
                if (nearStore1 != null) {
                    commonMap.put(TAG_Location_Closestlocation, nearStore1.getName());
                }
            }
        }
        else {
            isLoggedIn = LOGGED_OUT;
            if (nearStore != null) {
                RestaurantDetail nearStore1 = CommonUtils
                        .convertJsonToClass(nearStore, RestaurantDetail.class);
                if (nearStore1 != null) {
                    commonMap.put(TAG_Location_Closestlocation, nearStore1.getName());
                }
            }
        }
        // CommonUtils.isLocationEnabled is asked again here, separately from the logged-in check
        // above, and the answer maps to STATE_LOCATIONSTATUS_ON or STATE_LOCATIONSTATUS_OFF.
        String isLocationServiceOn = CommonUtils.isLocationEnabled(context) ?
                STATE_LOCATIONSTATUS_ON :
                STATE_LOCATIONSTATUS_OFF;
        commonMap.put(TAG_Account_Loggedinstatus, isLoggedIn);
        commonMap.put(TAG_Location_Locservices, isLocationServiceOn);
        commonMap.put(TAG_Traffic_BrandName, BRAND_NAME);
        commonMap.put(TAG_Traffic_Country, COUNTRY);
        commonMap.put(TAG_Traffic_Language, LANGUAGE);
        commonMap.put(TAG_Traffic_Experience, EXPERIENCE);
    }

    /**
     * A tap on the restaurant call link from a waitlist page sets both the link-click flag and
     * TAG_Click_To_Call to "1", and uses WAITLIST_CALL_RESTAURANT as both link name and action
     * name.
     */
    public static void callTrackActionWaitListCall(String pageName) {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_Pagename, pageName);
        trafficMap.put(TAG_Traffic_LinkName, WAITLIST_CALL_RESTAURANT);
        trafficMap.put(TAG_Traffic_LinkClick, oneNumber);
        trafficMap.put(TAG_Click_To_Call, oneNumber);
        setActionAnalyticWithParam(WAITLIST_CALL_RESTAURANT, trafficMap);
    }

    /**
     * Sends an "App Launch" action whose only entry is the version string from
     * AEPUtils.getVersion, under a literal key rather than a TAG constant.
     */
    public static void callTrackActionAppLaunch() {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put("adobeVersion", AEPUtils.getVersion());
        setActionAnalyticWithParam("App Launch", trafficMap);
    }

    /**
     * The page name is fixed to HOME, and "system alert" is both the modal name and the action
     * name.
     */
    public static void trackActionShowingAppSystemAlert() {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_Pagename, HOME);
        trafficMap.put(TAG_Traffic_Modal_Name, "system alert");
        setActionAnalyticWithParam("system alert", trafficMap);
    }

    /**
     * The decline is recorded as a link click on HOME, with "decline system alert" as both link
     * name and action name.
     */
    public static void trackActionCloseAppSystemAlert() {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_Pagename, HOME);
        trafficMap.put(TAG_Traffic_LinkName, "decline system alert");
        trafficMap.put(TAG_Traffic_LinkClick, oneNumber);
        setActionAnalyticWithParam("decline system alert", trafficMap);
    }


    /**
     * The literal action name "Modal Name" equals MODAL_NAME; the modal label goes under
     * TAG_Modal_Name, not TAG_Traffic_Modal_Name.
     */
    public static void trackActionShowingPlayStoreReviewModal() {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_Pagename, HOME);
        trafficMap.put(TAG_Modal_Name, "Rate Us In the Play Store");
        setActionAnalyticWithParam("Modal Name", trafficMap);
    }

    /**
     * Sends only the modal name under TAG_Traffic_Modal_Name, with no page name or common values.
     */
    public static void callTrackActionShowWWYW() {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_Modal_Name, WINE_WHILE_YOU_WAIT);
        setActionAnalyticWithParam("Modal Name", trafficMap);
    }

    /**
     * Sends only the decline label as the link name under the LINK_NAME action; no link-click flag
     * is set.
     */
    public static void callTrackActionHideWWYW() {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_LinkName, DECLINE_WINE_WHILE_YOU_WAIT);
        setActionAnalyticWithParam(LINK_NAME, trafficMap);
    }


    /**
     * The caller chooses the action name; the map carries only the time under
     * TAG_DEFAULT_PICKUP_TIME, with no page or common values.
     */
    public static void callTrackActionDefaultPickupTime(String actionName, String time) {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_DEFAULT_PICKUP_TIME, time);
        setActionAnalyticWithParam(actionName, trafficMap);
    }

    /**
     * The modalName argument is written as the page name, and the fixed label "enter cvv" is the
     * modal name under TAG_Modal_Name.
     */
    public static void trackActionShowingCVVModal(String modalName) {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_Pagename, modalName);
        trafficMap.put(TAG_Modal_Name, "enter cvv");
        setActionAnalyticWithParam("Modal Name", trafficMap);
    }

    /**
     * Records a "change payment" link click, with the modalName argument used as the page name.
     */
    public static void callTrackChangePaymentCVVModal(String modalName) {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_Pagename, modalName);
        trafficMap.put(TAG_Traffic_LinkName, "change payment");
        trafficMap.put(TAG_Traffic_LinkClick, oneNumber);
        setActionAnalyticWithParam(LINK_NAME, trafficMap);
    }

    /**
     * Same shape as callTrackChangePaymentCVVModal, with "pay" as the link name.
     */
    public static void callTrackPayCVVModal(String modalName) {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_Pagename, modalName);
        trafficMap.put(TAG_Traffic_LinkName, "pay");
        trafficMap.put(TAG_Traffic_LinkClick, oneNumber);
        setActionAnalyticWithParam(LINK_NAME, trafficMap);
    }

    /**
     * Same keys as setInlineErrorAnalytic, but the error flag is the string "1" (oneNumber) rather
     * than the Integer 1.
     */
    public static void callTrackErrorCVVModal(String error) {
        HashMap<String, Object> errorMap = new HashMap<>();
        errorMap.put(TAG_Error_Occured, oneNumber);
        errorMap.put(TAG_Error, error);
        setActionAnalyticWithParam(ERROR_TRACKING, errorMap);

    }



    /**
     * CCPA serves as both the link name and the action name in trackActionCCPA, with the modalName
     * argument recorded as the page name.
     */
    private static final String CCPA = "Do Not Sell Data Request";
    public static void trackActionCCPA(String modalName) {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_LinkName, CCPA);
        trafficMap.put(TAG_Traffic_Pagename, modalName);
        trafficMap.put(TAG_Traffic_LinkClick, oneNumber);
        setActionAnalyticWithParam(CCPA, trafficMap);
    }

    public static final String WAITLIST_CANCEL_VISIT_MODAL = "cancel visit modal";
    /**
     * Reports that the auto-remove waitlist modal was displayed, by setting
     * TAG_Traffic_ModalDisplayed to "1" under the MODAL_NAME action.
     */
    public static void trackActionAutoRemoveWaitListModal(String modalName) {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_Pagename, modalName);
        trafficMap.put(TAG_Traffic_Modal_Name, "auto remove waitlist");
        trafficMap.put(TAG_Traffic_ModalDisplayed, oneNumber);
        setActionAnalyticWithParam(MODAL_NAME, trafficMap);
    }

    /**
     * Records a "rejoin waitlist" link click, with the modalName argument as the page name.
     */
    public static void trackActionRejoinWaitList(String modalName) {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_Pagename, modalName);
        trafficMap.put(TAG_Traffic_LinkName, "rejoin waitlist");
        trafficMap.put(TAG_Traffic_LinkClick, oneNumber);
        setActionAnalyticWithParam(LINK_NAME, trafficMap);
    }

    /**
     * Sets both the link-click and modal-closed flags, since cancelling here is a click that also
     * dismisses the modal.
     */
    public static void trackActionCancelRejoinWaitList(String modalName) {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_Pagename, modalName);
        trafficMap.put(TAG_Traffic_LinkName, "cancel wait list");
        trafficMap.put(TAG_Traffic_LinkClick, oneNumber);
        trafficMap.put(TAG_Traffic_ModalClosed, oneNumber);
        setActionAnalyticWithParam(LINK_NAME, trafficMap);
    }

    /**
     * Every link on the reservation confirmation is sent under the RESERVATIONS action. A null
     * linkTextName makes equalsIgnoreCase return false, so no share flag is added and nothing
     * throws.
     */
    public static void reservationConfirmationModalAnalyticAction(final String linkTextName,
            final String pageName) {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_LinkName, linkTextName);
        trafficMap.put(TAG_Traffic_Pagename, pageName);
        trafficMap.put(TAG_Traffic_LinkClick, oneNumber);
        // Example: linkTextName "SHARE" adds TAG_RESERVATION_SHARE="1", while CANCEL_RESERVATION
        // leaves the map with just link name, page name and click flag.
        if (SHARE.equalsIgnoreCase(linkTextName)) {
            trafficMap.put(TAG_RESERVATION_SHARE, oneNumber);
        }
        setActionAnalyticWithParam(RESERVATIONS, trafficMap);
    }


    /**
     * Footer taps carry page name, channel and the full set of common values under the
     * BOTTOM_NAVIGATION action, so a Context is required here, unlike most link helpers.
     */
    public static void trackActionFooter(final Context context, final String linkTextName,
            final String pageName, final String channel) {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_LinkName, linkTextName);
        trafficMap.put(TAG_Traffic_Pagename, pageName);
        trafficMap.put(TAG_Traffic_LinkClick, oneNumber);
        trafficMap.put(TAG_Traffic_Channel, channel);
        // Runs after the explicit puts; getCommonValues writes none of these four keys, so they
        // are kept as given.
        getCommonValues(trafficMap, context);
        setActionAnalyticWithParam(BOTTOM_NAVIGATION, trafficMap);

    }

    /**
     * Marks the pickup-experience modal as displayed under MODAL_NAME, with common values added
     * from the given Context.
     */
    public static void trackActionImproveYourExperianceModal(final Context context) {
        String modalName = "improve your pickup experience";
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_Modal_Name, modalName);
        trafficMap.put(TAG_Traffic_ModalDisplayed, oneNumber);
        getCommonValues(trafficMap, context);
        setActionAnalyticWithParam(MODAL_NAME, trafficMap);
    }

    /**
     * The link name spells out the modal and its "no thanks" button in one string, and the
     * link-click flag and common values are added.
     */
    public static void improveYourExperianceModalAnalyticActionNoThanks(final Context context) {
        String accounLinkTextName = "modal - improve your pickup experience - no thanks";
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_LinkName, accounLinkTextName);
        trafficMap.put(TAG_Traffic_LinkClick, oneNumber);
        getCommonValues(trafficMap, context);
        setActionAnalyticWithParam(LINK_NAME, trafficMap);
    }

    /**
     * Same as the "no thanks" variant, except the link name ends in "settings".
     */
    public static void improveYourExperianceModalAnalyticActionSettings(final Context context) {
        String AccountLinkTextName = "modal - improve your pickup experience - settings";
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_Traffic_LinkName, AccountLinkTextName);
        trafficMap.put(TAG_Traffic_LinkClick, oneNumber);
        getCommonValues(trafficMap, context);
        setActionAnalyticWithParam(LINK_NAME, trafficMap);
    }
    /**
     * Carries only the permission answer plus common values, sent under the MODAL_NAME action
     * rather than LINK_NAME.
     */
    public static void trackActionLocPermission(final Context context, final String name) {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_LOCATION_LOCPERMISSION, name);
        getCommonValues(trafficMap, context);
        setActionAnalyticWithParam(MODAL_NAME, trafficMap);
    }
    /**
     * TAG_PUSH_NOTIFICATION_OPEN takes the Integer 1 here, and the notification name is a fixed
     * literal, sent with common values under LINK_NAME.
     */
    public static void trackActionCurbSideNotificationModalClick(final Context context) {
        HashMap<String, Object> trafficMap = new HashMap<>();
        trafficMap.put(TAG_PUSH_NOTIFICATION_OPEN, 1);
        trafficMap.put(TAG_PUSH_NOTIFICATION_NAME, "check-in for your pick-up order");
        getCommonValues(trafficMap, context);
        setActionAnalyticWithParam(LINK_NAME, trafficMap);
    }
}
