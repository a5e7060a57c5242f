package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.BillingAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PayPalPayment;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.UpsellManager;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Builds the submit-order request for each payment route: PayPal (optionally split with a gift
 * card), pay at restaurant, and saved or temporary cards. Every route ends in
 * createOrderBeforeSubmit.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private static final String TAG;

    private OrdersModel orderModel;

    /**
     * Float amounts in dollars. In a gift-card split, mTotalDueAmount works out to the full amount
     * PayPal authorizes (see submitOrderWithPayPal).
     */
    private float mSubTotalAmount, mTipAmount, mTotalDueAmount;

    private String mAppliedCouponCode = "";

    private String loyalityPhNo = "";

    /**
     * Maps a payment card token to a correlation ID.
     */
    private HashMap<String, String> mNewAddedCardTokenCorelationID = new HashMap<>();

    private RestaurantDetail restaurantDetail;

    private boolean splitGiftCard = false;

    private GiftCardListModel mSelectedGiftCard;

    /**
     * The gift card's share of the split, including its part of the tip. It is sent unchanged as
     * the gift card's auth amount.
     */
    private float mPayableAmountBySelectedGC;

    private PayPalAccountNonce payPalAccountNonce;

    /**
     * When true, every request is marked as payment already processed, and createOrderBeforeSubmit
     * skips createOrders and submits directly.
     */
    private boolean isPickupTimeUpdated;

    private SiteConfigModel siteConfigModel;

    private boolean isUserLoggedin;

    private boolean isEnableFraudProtectForApp;

    private String dynamicFPSessionId;

    private CreateOrders createOrders;

    private SubmitOrderModel submitOrderModel;

    private boolean isCatering = false;

    /**
     * Builds a PayPal payment. When splitGiftCard is set, it puts a gift card entry ahead of the
     * PayPal entry. Without a PayPal nonce it only shows the service-off dialog and sends nothing.
     */
    private void submitOrderWithPayPal(final PaypalResponse paypalResponse) {
        if (payPalAccountNonce == null) {
            CommonUtils.showServiceOffDialog(getContext());
            return;
        }

        String phoneNumber = loyalityPhNo;

        final SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        if (isPickupTimeUpdated) {
            submitOrderModel.setPaymentAlreadyProcessed("true");
        }

        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        // Strips "(" and spaces and turns ")" into "-", e.g. "(123) 456-7890" becomes
        // "123-456-7890". The same rewrite is repeated in every request builder.
        submitOrderModel.setLoyaltyPhoneNumber(phoneNumber.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", ""));

        List<PaymentDetails> payments = new ArrayList<>();

        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setUserId(PreferenceManager.PREF_USERID.getStringValue(getContext()));
        paymentDetails.setTransType(getString(R.string.paypalPayment_type));
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setMakePayment("true");
        // Locale.US keeps "." as the decimal separator whatever the device locale is, e.g. 12.5
        // becomes "12.50".
        String paypalAmount = String.format(Locale.US, "%.2f", orderModel.getOrders().getPricingSummary().getTotal());
        paymentDetails.setAmount(paypalAmount);
        // The auth amount covers the order total plus the tip; the amount field carries the total
        // alone.
        String paypalAuthAmount = String.format(Locale.US, "%.2f", orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount);
        paymentDetails.setAuthAmount(paypalAuthAmount);
        paymentDetails.setTipAmount(String.format(Locale.US, "%.2f", mTipAmount));

        PayPalPayment payPalPayment = new PayPalPayment();
        payPalPayment.setPaymentCardToken(paypalResponse.getPaypalToken());
        payPalPayment.setCardAlias("");
        payPalPayment.setFirstName(payPalAccountNonce.getFirstName());
        payPalPayment.setLastName(payPalAccountNonce.getLastName());
        payPalPayment.setPhone(payPalAccountNonce.getPhone());
        payPalPayment.setAuthorizationId(paypalResponse.getFdAuthorizationId());

        // Only street and locality get a trailing comma, with no space, e.g. "1 Main St,Town,ST".
        // A missing part is dropped entirely, not left as an empty slot.
        String billingAddressString = checkNull(payPalAccountNonce.getBillingAddress().getStreetAddress(), true) +
                checkNull(payPalAccountNonce.getBillingAddress().getLocality(), true) +
                checkNull(payPalAccountNonce.getBillingAddress().getRegion(), false);

        String shippingAddressString = checkNull(payPalAccountNonce.getShippingAddress().getStreetAddress(), true) +
                checkNull(payPalAccountNonce.getShippingAddress().getLocality(), true) +
                checkNull(payPalAccountNonce.getShippingAddress().getRegion(), false);

        // Both setters sit inside the try, so if encoding fails neither address is set. Java
        // requires every platform to support UTF-8.
        try {
            billingAddressString = URLEncoder.encode(billingAddressString, "UTF-8");
            shippingAddressString = URLEncoder.encode(shippingAddressString, "UTF-8");
            payPalPayment.setBillingAddress(billingAddressString);
            payPalPayment.setShippingAddress(shippingAddressString);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithPayPal: " + e);
        }
        payPalPayment.setExpirationMonth(paypalResponse.getExpiryMonth());
        payPalPayment.setExpirationYear(paypalResponse.getExpiryYear());
        payPalPayment.setType(getString(R.string.paypalPayment_type));
        payPalPayment.setEmail(payPalAccountNonce.getEmail());

        // The gift card entry is added here, so it precedes the PayPal entry in the payments list.
        if (splitGiftCard) {
            // The tip is shared between gift card and PayPal in proportion to the gift card's share
            float totalPayableAmount = mTotalDueAmount + mPayableAmountBySelectedGC;
            // Example: due 30, gift card 20, tip 5. Total 50, gift card tip 20/50*5 = 2, PayPal
            // tip 3. If both amounts are 0, the float division yields NaN.
            float giftCardTip = (mPayableAmountBySelectedGC / totalPayableAmount) * mTipAmount;
            float paypalTip = mTipAmount - giftCardTip;
            // This reduces to mTotalDueAmount - paypalTip. With the numbers above it is 30 - 3 =
            // 27, and the auth amount below is 27 + 3 = 30.
            float paypalAmount1 = totalPayableAmount - (mPayableAmountBySelectedGC + paypalTip);

            PaymentDetails paymentDetails1 = new PaymentDetails();
            paymentDetails1.setTransType(getString(R.string.gcb));
            paymentDetails1.setStatus(getString(R.string.success));
            paymentDetails1.setAuthTransID("");
            // The gift card is charged its share minus its tip (20 - 2 = 18) plus the tip 2,
            // against an auth amount of 20.
            GiftCardSubmitModel giftCardSubmitModel = splitPaymentWithPaypal(mPayableAmountBySelectedGC - giftCardTip, giftCardTip);
            paymentDetails1.setGiftCard(giftCardSubmitModel);
            payments.add(paymentDetails1);

            payPalPayment.setAmount(amountFormat.format(paypalAmount1));
            payPalPayment.setAuthAmount(amountFormat.format(paypalAmount1 + paypalTip));
            payPalPayment.setTipAmount(amountFormat.format(paypalTip));
        } else {
            payPalPayment.setAmount(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal()));
            payPalPayment.setAuthAmount(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount));
            payPalPayment.setTipAmount(amountFormat.format(mTipAmount));
        }

        paymentDetails.setPayPalPayment(payPalPayment);
        payments.add(paymentDetails);
        submitOrderModel.setPaymentDetails(payments);
        createOrderBeforeSubmit(submitOrderModel);
    }

    /**
     * Null or empty input gives ""; otherwise the key is returned, followed by "," when checkComma
     * is set.
     */
    public String checkNull(String key, boolean checkComma) {
        return TextUtils.isEmpty(key) ? "" : (key + (checkComma ? "," : ""));
    }

    /**
     * Requires mSelectedGiftCard to be set; dashes are removed from the card number before
     * sending. The auth amount is always mPayableAmountBySelectedGC, whatever payAmount and
     * tipAmount are.
     */
    private GiftCardSubmitModel splitPaymentWithPaypal(double payAmount, double tipAmount) {

        String wholeGiftCardNumber = mSelectedGiftCard.getGiftCardNumber();
        String removeDashGiftCardNumber = wholeGiftCardNumber.replace("-", "");

        GiftCardSubmitModel giftCardSubmitModel = new GiftCardSubmitModel();
        giftCardSubmitModel.setAmount(amountFormat.format(payAmount));
        giftCardSubmitModel.setGiftCardNumber(removeDashGiftCardNumber);
        giftCardSubmitModel.setGiftCardType(getString(R.string.lnhorn));
        giftCardSubmitModel.setAuthAmount(amountFormat.format(mPayableAmountBySelectedGC));
        giftCardSubmitModel.setTipAmount(amountFormat.format(tipAmount));
        // The correlation ID and device-local time are sent only when fraud protection is enabled
        // for the app.
        if (isEnableFraudProtectForApp) {
            giftCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            giftCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

        return giftCardSubmitModel;
    }

    /**
     * In-store payment. The tip is always "0.00". The amounts use String.valueOf, so they are not
     * padded to two decimals (12.5 stays "12.5").
     */
    private void payAtRestSubmitOrder() {

        String phoneNumber = loyalityPhNo;

        showLoadingProgressDialog(getContext());
        final SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        if (isPickupTimeUpdated) {
            submitOrderModel.setPaymentAlreadyProcessed("true");
        }
        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.instore_payment));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(phoneNumber.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", ""));

        List<PaymentDetails> payments = new ArrayList<>();

        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setUserId(PreferenceManager.PREF_USERID.getStringValue(getContext()));
        paymentDetails.setTransType(getString(R.string.tog));
        paymentDetails.setAuthAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        paymentDetails.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        paymentDetails.setTipAmount("0.00");
        payments.add(paymentDetails);
        submitOrderModel.setPaymentDetails(payments);
        LOG.e(TAG, "create request submit order payatrest" + CommonUtils.convertClassToJson(submitOrderModel));
        createOrderBeforeSubmit(submitOrderModel);
    }

    /**
     * Stored on the fragment before the call. The createOrders path passes only createOrders, so
     * this field is where the submit model survives until the create step returns. A BaseException
     * is only logged.
     */
    private void createOrderBeforeSubmit(SubmitOrderModel submitOrderModel) {
        this.submitOrderModel = submitOrderModel;
        showLoadingProgressDialog(getActivity());
        try {
            if (isPickupTimeUpdated) {
                OrderService.getInstance().submitOrders(getContext(), submitOrderModel, createOrders, retrofitCallBackSubmitOrder);
            } else {
                OrderService.getInstance().createOrders(getContext(),
                        createOrders, "payment", createOrderBeforeSubmitCallback);
            }
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Checks run in order: loyalty (matched by message or code), then OrderService-800, then
     * dfpRejectType, then the server's own message. A reply that cannot be parsed, or has no error
     * object, gets the generic dialog.
     */
    private void submitOrderErrorResponseHandler(String result) {
        String errorCode = "";
        String errorMessage = "";
        ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                .convertJsonToClass(result, ErrorModel.class);
        if (errorModel != null && errorModel.getError() != null) {
            errorMessage = errorModel.getError().getMessage();
            errorCode = errorModel.getError().getCode();
            // The literals are on the left, so a null message or code compares false rather than
            // throwing.
            if ("Invalid Loyalty Rewards Number".equalsIgnoreCase(errorMessage)
                    || "rewardExceptions".equalsIgnoreCase(errorCode)) {
                showInvalidLoyaltyPopUp();
            } else if ("OrderService-800".equalsIgnoreCase(errorCode)) {
                checkUnavailableTimeSlot();
            } else if ("dfpRejectType".equalsIgnoreCase(errorCode)) {
                // The specific fraud-rejection dialog is shown only when both the site config and
                // the restaurant enforce fraud protection.
                if (siteConfigModel.isFraudProtectEnforceAppEnabled()
                        && restaurantDetail.isFraudProtectEnforceRestaurantEnabled()) {
                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.message_error_dfpRejectType), getString(R.string.title_modal_error_dfpRejectType));
                } else {
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                CommonUtils.showServiceOffDialog(getContext(), errorMessage);
            }
        } else {
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    private void showInvalidLoyaltyPopUp() {
        String invalidLoyaltyTitle = getString(R.string.invalid_loyalty_number_title);
        String invalidLoyaltyMessage = getString(R.string.invalid_loyalty_number_message);
        CommonUtils.showServiceOffDialog(getContext(), invalidLoyaltyMessage, invalidLoyaltyTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is cleared in memory and in preferences before retrying. Every
                // request builder reads loyalityPhNo, so the retry goes out without a loyalty
                // number.
                loyalityPhNo = "";
                PreferenceManager.LOYALTY_POINTS_NUMBER.setStringValue(getContext(), loyalityPhNo);
                validateSubmitOrder();
            }
        });
    }

    /**
     * Steps: save for reorder, record lifetime value, record upsell, open the confirmation screen,
     * then send purchase analytics.
     */
    private void openOrderConfirmationScreen() {
//      save last order for reorder
        CacheUtils.saveLastOrderForReorder(getActivity());

//      Life time value
        trackLifetimeValueIncrease();

//      Up sell
        UpsellManager.trackUpSellConfirmation(orderModel.getOrders());
        Bundle bundle = new Bundle();
        // Bundle lookups match keys exactly, so these literals must be read back with identical
        // spelling. The coupon comes from createOrders, not mAppliedCouponCode.
        bundle.putString("keys,KEY_PAYMEN_COUPON_CODE", createOrders.getCouponCode().toUpperCase());
        bundle.putDouble("keys.PAYMENT_TIP_AMOUNT", mTipAmount);
        UpsellManager.setIsAlreadySuggest(false);
        getTabFragmentManager().addFragmentInCurrentTab((OrderConfirmationFragment)
                instantiate(getActivity(), OrderConfirmationFragment.class.getName(), bundle));
//      Tracking analytic for end purchase
        trackSuccessPayment();
    }

    private void trackSuccessPayment() {
//      Time until purchase
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.lh.traffic.pagename",
                getString(R.string.order_confirmation));
        TalrinoAnalyticUtils.setTrackingEndPurchaseAnalytic(
                "TimeUntilPurchase", params);

        HashMap<String, Object> paramsOrderPayment = new HashMap<>();
        paramsOrderPayment.put("talrino.lh.traffic.pagename",
                getString(R.string.order_confirmation));
        paramsOrderPayment.put("orderType", isCatering ? "Catering Pickup" : "Individual ToGo");
        paramsOrderPayment.put("orderSubtotal", CommonUtils.
                getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSubTotalAmount)));
    }
//  Life time value
    private void trackLifetimeValueIncrease() {
        HashMap<String, Object> params = new HashMap<>();
        String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        String orderId = orderModel.getOrders().getOrderId();
        // The value is the pricing summary's total plus its tip, not mTipAmount.
        double eventValue = orderModel.getOrders().getPricingSummary().getTotal()
                + orderModel.getOrders().getPricingSummary().getTip();
        params.put("talrino.lh.account.atgid", userId);
        // The same order ID is reported under two keys.
        params.put("talrino.lh.orderConfirmation.orderID", orderId);
        params.put("talrino.lh.orderConfirmation.togoID", orderId);
        TalrinoAnalyticUtils.setLifetimeValueIncrease(eventValue,params);
    }
    /**
     * A logged-in user with a non-temporary card pays by vaulted token; otherwise the full card
     * details and billing address are sent. Any exception while building the request is only
     * logged, and no request goes out.
     */
    private void payWithSavedCard(CreditCardSubmitModel creditCardModel, String cvvText) {
        try {

            SubmitOrderModel submitOrderModel;
            if (isUserLoggedin && !creditCardModel.getTemporary()) {
                submitOrderModel = cardSavedLogin(creditCardModel, cvvText);
            } else {
                submitOrderModel = cardSavedNonLogin(creditCardModel);
            }

            LOG.e(TAG, "create request submit order");
            showLoadingProgressDialog(getActivity());
            createOrderBeforeSubmit(submitOrderModel);

        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    private SubmitOrderModel cardSavedNonLogin(CreditCardSubmitModel creditCardModel) {
        String phoneNumber = loyalityPhNo;
        phoneNumber = phoneNumber.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", "");
        SubmitOrderModel submitOrderModel = new SubmitOrderModel();

        if (isPickupTimeUpdated) {
            submitOrderModel.setPaymentAlreadyProcessed("true");
        }

        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(phoneNumber);

        ArrayList<PaymentDetails> paymentDetailsArrayList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setTransType(getString(R.string.tog));
        paymentDetails.setAuthTransID("");
        paymentDetails.setValidateBillingAddress("false");
        paymentDetails.setMakePayment("true");

        CreditCardSubmitModel creditCardSubmitModel = new CreditCardSubmitModel();
        // The amount is plain String.valueOf, while the auth and tip amounts go through
        // amountFormat.
        creditCardSubmitModel.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        creditCardSubmitModel.setAuthAmount(String.valueOf(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount)));
        creditCardSubmitModel.setTipAmount(amountFormat.format(mTipAmount));
        creditCardSubmitModel.setPaymentCardToken(creditCardModel.getPaymentCardToken());
        creditCardSubmitModel.setCreditCardType(creditCardModel.getCardType().toUpperCase());
        creditCardSubmitModel.setNickName(creditCardModel.getNameOnCard().trim());
        creditCardSubmitModel.setCardAlias(creditCardModel.getCardAlias());
        creditCardSubmitModel.setExpirationMonth(creditCardModel.getExpirationMonth());
        creditCardSubmitModel.setExpirationYear(creditCardModel.getExpirationYear());
        if (isEnableFraudProtectForApp) {
            creditCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            creditCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        creditCardSubmitModel.setBillingAddress(mapBillingAddress(creditCardModel));
        paymentDetails.setCreditCard(creditCardSubmitModel);
        paymentDetailsArrayList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsArrayList);
        return submitOrderModel;
    }

    /**
     * Splits the name on the first space: "A B C" gives first "A" and last "B C", and a single
     * word gives an empty last name. A null name throws, which payWithSavedCard catches and logs.
     */
    private BillingAddress mapBillingAddress(CreditCardSubmitModel creditCardModel) {
        String firstName;
        String lastName;
        String addressLine1 = "";
        String addressLine2 = "";
        String city = "";
        String stateCode = "";
        String postcodeValue = "";
        String countryCode = "";

        String[] separated = creditCardModel.getNameOnCard().split(" ", 2);
        firstName = separated[0];
        lastName = separated.length > 1 ? separated[1] : "";
        // Without a billing address, every address field stays "" while the name is still filled
        // in. Each field also falls back to "" when CommonUtils.isEmptyTextOrNull reports it.
        if (creditCardModel.getBillingAddress() != null) {
            BillingAddress tempBillingAddress = creditCardModel.getBillingAddress();
            addressLine1 = !CommonUtils.isEmptyTextOrNull(tempBillingAddress.getAddress1()) ? tempBillingAddress.getAddress1() : "";
            addressLine2 = !CommonUtils.isEmptyTextOrNull(tempBillingAddress.getAddress2()) ? tempBillingAddress.getAddress2() : "";
            city = !CommonUtils.isEmptyTextOrNull(tempBillingAddress.getCity()) ? tempBillingAddress.getCity() : "";
            stateCode = !CommonUtils.isEmptyTextOrNull(tempBillingAddress.getState()) ? tempBillingAddress.getState() : "";
            postcodeValue = !CommonUtils.isEmptyTextOrNull(tempBillingAddress.getZip()) ? tempBillingAddress.getZip() : "";
            countryCode = !CommonUtils.isEmptyTextOrNull(tempBillingAddress.getCountry()) ? tempBillingAddress.getCountry() : "";
        }

        BillingAddress billingAddress = new BillingAddress();
        billingAddress.setFirstName(firstName);
        billingAddress.setLastName(lastName);
        billingAddress.setAddress1(addressLine1);
        billingAddress.setAddress2(addressLine2);
        billingAddress.setCity(city);
        billingAddress.setState(stateCode);
        // The card model's zip is sent as the postal code.
        billingAddress.setPostalCode(postcodeValue);
        billingAddress.setCountry(countryCode);
        return billingAddress;
    }

    /**
     * Vaulted-card request: it carries only the card token, amounts and tax, never card details or
     * a billing address.
     */
    private SubmitOrderModel cardSavedLogin(CreditCardSubmitModel creditCardModel, String cvvText) {
        String phoneNumber = loyalityPhNo;
        phoneNumber = phoneNumber.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", "");
        SubmitOrderModel submitOrderModel = new SubmitOrderModel();

        if (isPickupTimeUpdated) {
            submitOrderModel.setPaymentAlreadyProcessed("true");
        }

        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));

        ArrayList<PaymentDetails> paymentDetailsArrayList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setTransType(getString(R.string.tog));
        paymentDetails.setMakePayment("true");
        paymentDetails.setValidateBillingAddress("false");

        CreditCardSubmitModel creditCardSubmitModel = new CreditCardSubmitModel();
        creditCardSubmitModel.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        creditCardSubmitModel.setAuthAmount(String.valueOf(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal()
                + mTipAmount)));
        creditCardSubmitModel.setTipAmount(amountFormat.format(mTipAmount));
        creditCardSubmitModel.setPaymentCardToken(creditCardModel.getPaymentCardToken());
        creditCardSubmitModel.setTax(orderModel.getOrders().getPricingSummary().getTax());


        String corelationId = "";
        if (isEnableFraudProtectForApp) {
            if (mNewAddedCardTokenCorelationID.containsKey(creditCardModel.getPaymentCardToken())) {
                corelationId = mNewAddedCardTokenCorelationID.get(creditCardModel.getPaymentCardToken());
            }

            creditCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            creditCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

        // Placed under the vaulted card slot with cardOnFile set, rather than under the credit
        // card slot used by cardSavedNonLogin.
        paymentDetails.setCardOnFile(true);
        paymentDetails.setAcceptClientType("togo-togo-tokenizecard");
        paymentDetails.setVaultedCard(creditCardSubmitModel);
        paymentDetailsArrayList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsArrayList);
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(phoneNumber);
        return submitOrderModel;
    }
}
