package com.talrino.mobile.olivegarden.ui.fragments;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceResModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Payment step for a placed order: keeps the coupon, tax, tip and gift card totals in step with
 * the order on the server, and builds the gift card, card, or split submit request.
 */
public class PaymentInfoFragment extends PaymentFragment implements
        View.OnClickListener, SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private static final String TAG = PaymentInfoFragment.class.getSimpleName();

    private float mTotalDueAmount;
    private float mCheckTotalAmount;

    /**
     * Stored as an absolute value by addCouponDiscount and reset to 0 when the coupon is removed.
     */
    private float mCouponDiscountAmount = 0.0F;
    private float mTaxAmount;

    private float mSubTotalAmount;
    private float mTipAmount;
    /**
     * Share of the total covered by the selected gift card. When above zero, the coupon handlers
     * subtract it from mTotalDueAmount.
     */
    private float mPayableAmountBySelectedGC;

    /**
     * selected model class object
     */
    private GiftCardListModel mSelectedGiftCard;
    private CreditCardSubmitModel mSelectedCreditCard;

    private boolean splitGiftCard = false;

    private String mAppliedCouponCode = "";

    /**
     * Calendar to update the Pickup Time
     */
    private Calendar calendar;

    /**
     * Total Prep And Cook Time to Calculate the Pickup Time
     */
    private long prepAndCookTime;


    private String value = "";

    private boolean isFromMobilePay;

    /**
     * loyality phone number
     */
    private String loyalityPhNo = "";

    private boolean isPickupTimeUpdated;
    private boolean isUserLoggedin;
    private boolean isEnableFraudProtectForApp;
    private boolean needToUpdateCreateOrder;
    private String dynamicFPSessionId;
    private CreateOrders createOrders;
    private OrdersModel orderModel;
    private RestaurantDetail restaurantDetail;
    private ImageView addCouponIcon;
    private LinearLayout llCoupon;
    private LinearLayout llPaymentTextDisplay;
    private TextView tvAddCoupon;
    private TextView tvAddCouponLabel;
    private TextView tvCouponAmount;
    private TextView tvCouponCode;
    private TextView tvHeaderAmount;
    private TextView tvTaxAmount;
    private TextView tvTotalAmount;
    /**
     * Keyed by payment card token.
     */
    private HashMap<String, String> mNewAddedCardTokenCorelationID = new HashMap<>();


    /**
     * Request given to the server for payment with Gift card
     */
    private void payThroughGiftCardPayOnLine(String mGiftCardNumber) {
        try {
            // Normalises the loyalty number, e.g. "(555) 123-4567" becomes "555-123-4567": "(" and
            // spaces are dropped and ")" becomes "-".
            String loyaltyMobileNumber = loyalityPhNo.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", "");
            String giftCardNumber = mGiftCardNumber.replace("-", "");
            SubmitOrderModel model = new SubmitOrderModel();
            // When the pickup time was refreshed, the request is flagged so the server treats
            // payment as already processed.
            if (isPickupTimeUpdated) {
                model.setPaymentAlreadyProcessed("true");
            }
            model.setOrderId(orderModel.getOrders().getOrderId());
            model.setPaymentOption(getString(R.string.pay_online));
            model.setCouponCode(mAppliedCouponCode.toUpperCase());
            model.setLoyaltyPhoneNumber(loyaltyMobileNumber);


            ArrayList<PaymentDetails> paymentCardToken = new ArrayList<>();

            PaymentDetails paymentDetails = new PaymentDetails();
            paymentDetails.setTransType(getString(R.string.gcb));
            paymentDetails.setStatus(getString(R.string.success));
            paymentDetails.setAuthTransID("");

            GiftCardSubmitModel giftCardSubmitModel = new GiftCardSubmitModel();
            // Amount is the server total without the tip, while the auth amount adds the tip. Both
            // use String.valueOf, so 12.5 is sent as "12.5", not "12.50".
            giftCardSubmitModel.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
            giftCardSubmitModel.setGiftCardNumber(giftCardNumber);
            giftCardSubmitModel.setGiftCardType(getString(R.string.lnhorn));
            giftCardSubmitModel.setAuthAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount));
            giftCardSubmitModel.setTipAmount(String.valueOf(mTipAmount));
            // Correlation id and device time are attached only when fraud protection is on, for
            // every payment entry alike.
            if (isEnableFraudProtectForApp) {
                giftCardSubmitModel.setCorrelationId(dynamicFPSessionId);
                giftCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
            }

            paymentDetails.setGiftCard(giftCardSubmitModel);
            paymentCardToken.add(paymentDetails);
            model.setPaymentDetails(paymentCardToken);

            LOG.e(TAG, "create request giftcard submit order" + CommonUtils.convertClassToJson(model));
            showLoadingProgressDialog(getActivity());
            createOrderBeforeSubmit(model);
        } catch (Exception exe) {
            LOG.e(TAG, "Error: ", exe);
        }
    }

    /**
     * Applies or removes the coupon on the cached order and re-creates the order on the server
     */
    private void addOrRemoveCouponCodePayOnline(String couponCode, boolean isApply) {
        try {
            createOrders = CacheUtils.getOrderCache(getActivity());
            createOrders.setCouponCode(couponCode);
            if (CommonUtils.isNull(createOrders)) {
                return;
            }
            showLoadingProgressDialog(getActivity());
            // If the chosen pickup slot is no longer orderable, pickup date and time are
            // recomputed in the restaurant's time zone plus prepAndCookTime before re-creating the
            // order.
            if (!isAvailableTimeToOrder(restaurantDetail, orderModel.getPrepAndCookTime())) {
                Calendar pickupCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
                CommonUtils.updatePickupTime(getActivity(), pickupCalendar, prepAndCookTime);
                String pickupDate = CommonUtils.convertPickupDate(pickupCalendar, restaurantDetail);
                String pickupTime = CommonUtils.convertPickupTime(pickupCalendar, restaurantDetail);
                createOrders.setPickupTime(pickupTime);
                createOrders.setPickupDate(pickupDate);
            }
            if (isApply) {
                createOrders.setCouponCode(couponCode);
                createOrders.setRemoveCouponFromOrder(false);
            } else {
                createOrders.setCouponCode("");
                createOrders.setRemoveCouponFromOrder(true);
            }
            CacheUtils.updateOrder(getActivity(), createOrders);
            // Item instructions are cleared from every menu item when the restaurant does not
            // accept item-level instructions.
            if (!restaurantDetail.isEnableItemLevelInstructions()) {
                for (int i = 0; i < createOrders.getMenus().size(); i++) {
                    ((OrderMenuItem) createOrders.getMenus().get(i)).setItemInstructions(null);
                }
            }
            // Apply and remove use separate callbacks so each can update the totals its own way.
            if (isApply) {
                OrderService.getInstance().createOrders(getContext(), createOrders, "payment", applyCouponPayOnlineCallback);
            } else {
                OrderService.getInstance().createOrders(getContext(), createOrders, "payment", removeCouponPayOnlineCallback);
            }
        } catch (Exception exe) {
            LOG.e(TAG, "Exception: Error: ", exe);
            dismissProgressDialog();
        }
    }

    /**
     * Expects errorModel.getError() to be non-null. An expired coupon and an invalid coupon each
     * get their own dialog. Any other message shows the generic create error. A null message means
     * the coupon was not applied. Every path clears the coupon from the cached order.
     */
    private void checkErrorResponseCreateOrder(ErrorModel errorModel, JSONObject errorObject) {
        if (errorModel.getError().getMessage() != null) {
            if (errorModel.getError().getMessage().equalsIgnoreCase(getString(R.string.coupon_exp))) {
                CommonUtils.showErrorDialog(getContext(), getString(R.string.coupon_is_exp), getString(R.string.coupon_enter_exp), getString(R.string.ok_button), "");
                couponFailure(getString(R.string.coupon_is_exp), getString(R.string.coupon_enter_exp));
                resetCouponPayloadFromOrder();
            } else if (!errorModel.getError().getMessage().equalsIgnoreCase(getString(R.string.invalid_cpn))
                    && !errorModel.getError().getMessage().equalsIgnoreCase(getString(R.string.coupon_error))
                    && !getString(R.string.invalid_coupon_code).equalsIgnoreCase(errorModel.getError().getCode())) {
                resetCouponPayloadFromOrder();
                showErrorCreate(errorObject.toString());
            } else {
                CommonUtils.showErrorDialog(getContext(), getString(R.string.invalid_cpn_cap), getString(R.string.invalid_cpn_msg), getString(R.string.ok_button), "");
                couponFailure(getString(R.string.invalid_cpn_cap), getString(R.string.invalid_cpn_msg));
                resetCouponPayloadFromOrder();
                // Only the invalid-coupon path asks for the order to be created again.
                needToUpdateCreateOrder = true;
            }
        } else {
            resetCouponPayloadFromOrder();
            CommonUtils.showErrorDialog(getContext(), getString(R.string.cpn_not_apply), getString(R.string.cpn_not_apply_msg), getString(R.string.ok_button), "");
            couponFailure(getString(R.string.cpn_not_apply), getString(R.string.cpn_not_apply_msg));
        }
    }

    /**
     * Needs createOrders to be set. Writes to the cache so the next create-order call asks the
     * server to drop the coupon.
     */
    private void resetCouponPayloadFromOrder() {
        createOrders.setCouponCode("");
        createOrders.setRemoveCouponFromOrder(true);
        CacheUtils.updateOrder(getActivity(), createOrders);
    }


    /**
     * A coupon code from the server is adopted only when none is applied locally, so a code the
     * user entered is never replaced. Needs getCouponInfo() to be non-null.
     */
    private void applyCouponDiscount(OrdersModel orderModel) {
        String couponCode = orderModel.getOrders().getCouponInfo().getCouponCode().toUpperCase();
        if (CommonUtils.isEmptyTextOrNull(mAppliedCouponCode) && !CommonUtils.isEmptyTextOrNull(couponCode)) {
            mAppliedCouponCode = orderModel.getOrders().getCouponInfo().getCouponCode().toUpperCase();
        }
        if (!CommonUtils.isEmptyTextOrNull(mAppliedCouponCode)) {
            float couponDiscount = orderModel.getOrders().getPricingSummary().getCouponDiscount();
            float tax = orderModel.getOrders().getPricingSummary().getTax();
            addCouponDiscount(mAppliedCouponCode, couponDiscount, tax);
        }
    }

    /**
     * Warns only when the server keeps a coupon code but gives it no discount, and the user had
     * applied one.
     */
    private void checkCoupon(OrdersModel orderModel) {
        if (orderModel != null && orderModel.getOrders().getCouponInfo() != null && !CommonUtils.isEmptyTextOrNull(orderModel.getOrders().getCouponInfo().getCouponCode())) {
            if (orderModel.getOrders().getPricingSummary() != null && orderModel.getOrders().getPricingSummary().getCouponDiscount() == 0F) {
                if (!mAppliedCouponCode.isEmpty()) {
                    showPopUpCouponNotApplicable();
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the coupon UI is cleared only through the OK button.
     */
    private void showPopUpCouponNotApplicable() {
        String message = getString(R.string.coupon_not_applicable_dialog);
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        TalrinoAnalyticUtils.setErrorAnalytic("NULL", message);
        dialog.createDialog(null, message, getString(R.string.ok_button), "");
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCouponApplied();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Resets only the coupon views and the local code. Totals and the cached order stay as they
     * are.
     */
    private void removeCouponApplied() {
        tvAddCoupon.setVisibility(View.VISIBLE);
        addCouponIcon.setVisibility(View.VISIBLE);

        if (tvAddCouponLabel != null)
            tvAddCouponLabel.setVisibility(View.VISIBLE);
        llCoupon.setVisibility(View.GONE);
        mAppliedCouponCode = "";

    }

    /**
     * The parameter shadows the field. Math.abs makes the server's sign irrelevant. Example:
     * subtotal 20, discount 5 or -5, tax 1.2 and tip 3 give a check total of 16.2 and 19.2 due.
     */
    private void addCouponDiscount(String couponCode, float mCouponDiscountAmount, float tax) {
        this.mCouponDiscountAmount = Math.abs(mCouponDiscountAmount);
        float discountValue = this.mCouponDiscountAmount;
        this.mTaxAmount = tax;
        mCheckTotalAmount = getCheckTotalAmount();
        mTotalDueAmount = mCheckTotalAmount + mTipAmount;
        float paidAmount = mPayableAmountBySelectedGC;
        // A gift card amount already applied is taken off the due amount, and the gift card
        // selection is dropped so it is chosen again against the new total.
        if (paidAmount > 0.0F) {
            mTotalDueAmount = mTotalDueAmount - paidAmount;
            mSelectedGiftCard = null;
            llPaymentTextDisplay.setVisibility(View.GONE);
        }

        tvAddCoupon.setVisibility(View.GONE);
        addCouponIcon.setVisibility(View.GONE);

        if (tvAddCouponLabel != null)
            tvAddCouponLabel.setVisibility(View.GONE);

        llCoupon.setVisibility(View.VISIBLE);
        if (couponCode != null && !couponCode.isEmpty()) {
            // Mobile-pay orders show a generic discount label instead of the code.
            tvCouponCode.setText(getString(R.string.couponcode_display, isFromMobilePay ? getString(R.string.discount) : couponCode.toUpperCase()));
        } else {
            tvCouponCode.setText("");
        }
        String couponAmount = "-" + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", Math.abs(discountValue)));
        tvCouponAmount.setText(couponAmount);
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", this.mTaxAmount)));
        // Recomputes the tip from the stored tip choice, since the check total changed.
        if (this.value != null) {
            updatingTipValue(this.value);
        }
    }

    /**
     * Both branches take the discount off whatever its sign: discount 5 or -5 with subtotal 20 and
     * tax 1.2 gives 16.2.
     */
    private float getCheckTotalAmount() {
        if (mCouponDiscountAmount > 0F) {
            return (mSubTotalAmount - mCouponDiscountAmount) + mTaxAmount;
        } else {
            return (mSubTotalAmount + mCouponDiscountAmount) + mTaxAmount;
        }
    }

    /**
     * Mirror of addCouponDiscount with a zero discount. It also clears the selected gift card at
     * the end.
     */
    private void removeCouponDiscount(float tax) {
        mCouponDiscountAmount = 0;
        mTaxAmount = tax;
        mCheckTotalAmount = (mSubTotalAmount - mCouponDiscountAmount) + mTaxAmount;
        mTotalDueAmount = mCheckTotalAmount + mTipAmount;
        float paidAmount = mPayableAmountBySelectedGC;
        if (paidAmount > 0.0F) {
            mTotalDueAmount = mTotalDueAmount - paidAmount;
            mSelectedGiftCard = null;
            llPaymentTextDisplay.setVisibility(View.GONE);
        }

        tvAddCoupon.setVisibility(View.VISIBLE);
        addCouponIcon.setVisibility(View.VISIBLE);
        if (tvAddCouponLabel != null)
            tvAddCouponLabel.setVisibility(View.VISIBLE);
        llCoupon.setVisibility(View.GONE);
        tvCouponCode.setText(getString(R.string.couponcode_display, ""));
        tvCouponAmount.setText("");
        tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", this.mTaxAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        mAppliedCouponCode = "";

        if (this.value != null) {
            updatingTipValue(this.value);
        }
        removeSelectedGiftCard();
    }

    /**
     * Splits one payment between the selected gift card and a credit card. The tip is shared in
     * proportion to each side's amount.
     */
    private void paymentWithSplit(String mGiftCardNumber) {
        try {

            float splitAmount = mTotalDueAmount;
            // With splitGiftCard set, mTotalDueAmount is taken as already reduced by the gift card
            // share, so that share is added back to get the whole amount.
            if (splitGiftCard)
                splitAmount += mPayableAmountBySelectedGC;
            // Example: splitAmount 40, gift card 10 and tip 4 give gcTip 1, ccTip 3, gcAmount 9
            // and ccAmount 27. Authorised amounts are 10 and 30, summing to 40. If splitAmount is
            // 0, float division yields NaN rather than an exception.
            float gcTip = (mPayableAmountBySelectedGC / splitAmount) * mTipAmount;
            float ccTip = mTipAmount - gcTip;
            float gcAmount = mPayableAmountBySelectedGC - gcTip;
            float ccAmount = (splitAmount - (mPayableAmountBySelectedGC + ccTip));


            String gfCardNumber = mSelectedGiftCard.getGiftCardNumber().replace("-", "");

            LOG.e(TAG + " split ", splitAmount + " " + gcTip + " " + ccTip + " " + gcAmount + " " + ccAmount);

            String loyaltyMobileNumber = loyalityPhNo.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", "");
            SubmitOrderModel model = new SubmitOrderModel();
            if (isPickupTimeUpdated) {
                model.setPaymentAlreadyProcessed("true");
            }
            model.setOrderId(orderModel.getOrders().getOrderId());
            model.setPaymentOption(getString(R.string.pay_online));
            model.setCouponCode(mAppliedCouponCode.toUpperCase());
            model.setLoyaltyPhoneNumber(loyaltyMobileNumber);


            ArrayList<PaymentDetails> paymentCardToken = new ArrayList<>();

            PaymentDetails paymentDetails = new PaymentDetails();
            // A saved card of a logged-in user is sent as a vaulted token. A guest card or a
            // temporary card is sent with its full details.
            if (isUserLoggedin && !mSelectedCreditCard.getTemporary()) {
                CreditCardSubmitModel cardSubmitModel = cardSplitSavedLogin(ccAmount, ccTip);
                if (isEnableFraudProtectForApp) {
                    String sessionKey = "";
                    if (mNewAddedCardTokenCorelationID.containsKey(mSelectedCreditCard.getPaymentCardToken())) {
                        sessionKey = mNewAddedCardTokenCorelationID.get(mSelectedCreditCard.getPaymentCardToken());
                    }
                    cardSubmitModel.setCorrelationId(dynamicFPSessionId);
                    cardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
                }
                paymentDetails.setCardOnFile(true);
                paymentDetails.setAcceptClientType("togo-togo-tokenizecard");
                paymentDetails.setVaultedCard(cardSubmitModel);
            } else {
                paymentDetails = cardSplitSavedNonLogin(ccAmount, ccTip);
            }
            // Set after the branch so both card forms carry these flags.
            paymentDetails.setValidateBillingAddress("false");
            paymentDetails.setMakePayment("true");

            PaymentDetails giftPaymentDetails = new PaymentDetails();
            giftPaymentDetails.setTransType(getString(R.string.gcb));
            giftPaymentDetails.setStatus(getString(R.string.success));
            giftPaymentDetails.setAuthTransID("");

            GiftCardSubmitModel giftCardSubmitModel = new GiftCardSubmitModel();
            giftCardSubmitModel.setAmount(amountFormat.format(gcAmount));
            giftCardSubmitModel.setGiftCardNumber(gfCardNumber);
            giftCardSubmitModel.setGiftCardType(getString(R.string.lnhorn));
            // The gift card is authorised for its whole share, tip included: gcAmount plus gcTip.
            giftCardSubmitModel.setAuthAmount(amountFormat.format(mPayableAmountBySelectedGC));
            giftCardSubmitModel.setTipAmount(amountFormat.format(gcTip));
            if (isEnableFraudProtectForApp) {
                giftCardSubmitModel.setCorrelationId(dynamicFPSessionId);
                giftCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
            }
            giftPaymentDetails.setGiftCard(giftCardSubmitModel);
            // The card entry is added before the gift card entry.
            paymentCardToken.add(paymentDetails);
            paymentCardToken.add(giftPaymentDetails);
            model.setPaymentDetails(paymentCardToken);

            LOG.e(TAG, "create request submit order" + CommonUtils.convertClassToJson(model));
            showLoadingProgressDialog(getActivity());
            createOrderBeforeSubmit(model);
        } catch (Exception exe) {
            LOG.e(TAG, "Error: ", exe);
        }


    }

    /**
     * Guest or temporary card entry. It carries name, alias, expiry and billing address besides
     * the token. The auth amount is the amount plus the tip.
     */
    private PaymentDetails cardSplitSavedNonLogin(float amount, float tipAmount) {
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setTransType(getString(R.string.tog));
        paymentDetails.setAuthTransID("");
        paymentDetails.setValidateBillingAddress("false");
        paymentDetails.setMakePayment("true");
        CreditCardSubmitModel creditCardSubmitModel = new CreditCardSubmitModel();
        creditCardSubmitModel.setAmount(amountFormat.format(amount));
        creditCardSubmitModel.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCardSubmitModel.setAuthAmount(amountFormat.format(amount + tipAmount));
        creditCardSubmitModel.setTipAmount(amountFormat.format(tipAmount));
        creditCardSubmitModel.setCreditCardType(mSelectedCreditCard.getCardType());
        creditCardSubmitModel.setNickName(mSelectedCreditCard.getNameOnCard().trim());
        creditCardSubmitModel.setCardAlias(mSelectedCreditCard.getCardAlias());
        creditCardSubmitModel.setExpirationMonth(mSelectedCreditCard.getExpirationMonth());
        creditCardSubmitModel.setExpirationYear(mSelectedCreditCard.getExpirationYear());
        creditCardSubmitModel.setBillingAddress(mapBillingAddress(mSelectedCreditCard));
        if (isEnableFraudProtectForApp) {
            creditCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            creditCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paymentDetails.setCreditCard(creditCardSubmitModel);
        return paymentDetails;
    }

    /**
     * Saved card of a logged-in user: only the token and amounts are sent. The auth amount is the
     * amount plus the tip.
     */
    private CreditCardSubmitModel cardSplitSavedLogin(float amount, float tipAmount) {
        CreditCardSubmitModel creditCardSubmitModel = new CreditCardSubmitModel();
        creditCardSubmitModel.setAmount(amountFormat.format(amount));
        creditCardSubmitModel.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCardSubmitModel.setAuthAmount(amountFormat.format(amount + tipAmount));
        creditCardSubmitModel.setTipAmount(amountFormat.format(tipAmount));
        return creditCardSubmitModel;
    }


    /**
     * Success response for Gift card
     */
    private void giftCardSuccessResponse(String responseString) {
        GiftCardBalanceResModel mGiftCardBalanceModel = new Gson().fromJson(
                responseString, GiftCardBalanceResModel.class);

        // The default payment method is set only for a valid card with a positive balance. The
        // progress dialog is dismissed either way.
        if (mGiftCardBalanceModel.isValid() && mGiftCardBalanceModel.getBalance() > 0.0f) {
            setDefaultPaymentMethod();
        }
        dismissProgressDialog();
    }


}
