package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentInfoAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.wallet.PaymentData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This PaymentInfoFragment is used to display available payment details:
 *  Credit card details, Gift card details.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener  {

    private static final String TAG;
    private CreateOrders createOrders;
    private TextView tvPay, tvAmountDisplayBtm, tvCardDisplayBtm;
    private PayPalAccountNonce payPalAccountNonce;
    private RelativeLayout payPalBtn, mGooglePayBtn;
    private String ENABLE_BACK_BUTTON = "enableBackButton";
    private String FROM_PAYMENT_FLOW = "FROMPAYMENTFLOW";
    private PaypalResponse paypalResponse;
    private LinearLayout llPaymentTextDisplay;
    private View mTaxView;
    private CustomTextView cvvRequiredText;
    private PaymentData mGooglePayPaymentData;
    private boolean isFromMobilePay;
    private boolean mIsSelectedGCFromPrev, mIsPartialPaymentCC, needToUpdateCreateOrder;
    private RecyclerView mPaymentInfoListView;
    private String mPaymentCode;
    private MobilePayOrderResponse mMobilePayOrderDetails;
    private float mTotalDueAmount;
    private PaymentRecycleAdapter mPaymentAdapter;
    private boolean splitGiftCard = false;
    private List<GiftCardListModel> listGiftCard = new ArrayList<>();
    private TextView tvNoTip, tvTipAmount, tvRemainingAmtMsg, tvGcLimit;
    private OrdersModel orderModel;
    private UserProfileModel userProfileModel;
    private PaypalRequest mSelectedPaypal;
    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;

    /**
     * Check error code for say relative api is in off state or not.
     *
     * @param errorCode     The errorCode is check for which Api is off
     * @param errorMessage  The errorMessage is showing for specific Api user.
     */
    private void checkAndShowErrorMessage(String errorCode, String errorMessage) {
        // A null code gets the generic dialog. Both code and message must be non-empty to show the
        // message. Otherwise only the code is passed, which may be empty. The progress dialog is
        // always dismissed afterwards.
        if (errorCode == null) {
            CommonUtils.showServiceOffDialog(getActivity());
        } else if(!CommonUtils.isEmptyTextOrNull(errorMessage) && (! CommonUtils.isEmptyTextOrNull(errorCode) ) ){
            CommonUtils.showServiceOffDialog(getActivity(), errorCode, errorMessage);
        } else {
            CommonUtils.showServiceOffDialog(getActivity(),errorCode);
        }
        // Hiding the dialog
        dismissProgressDialog();
    }

    /**
     * This method used to enable the buttons that is to accessed by users
     *
     * @param enableView This enableView is used to enable the Particular view.
     */
    protected void enableButton(TextView enableView) {
        // The label is upper-cased with the device's default locale.
        enableView.setText(getResources().getString(R.string.pay).toUpperCase());
        if (enableView.getVisibility() == View.GONE)
            enableView.setVisibility(View.VISIBLE);
        enableView.setEnabled(true);
        // Colors and background are only applied while attached to a context. Text and enabled
        // state change either way.
        if (getContext() != null) {
            enableView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text_color));
            enableView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.primary));
        }
        // The Pay button and the PayPal button are alternatives, so enabling Pay hides PayPal.
        if (payPalBtn.getVisibility() == View.VISIBLE)
            payPalBtn.setVisibility(View.GONE);
    }

    /**
     * This method used to disable the button
     *
     * @param disableView This disableView is used to disable the Particular view.
     */
    public void disableButton(final TextView disableView) {
        // Disabled state shows the select payment prompt in place of the pay label.
        disableView.setText(getResources().getString(R.string.select_payment));
        disableView.setEnabled(false);
        if (getContext() != null) {
            disableView.setTextColor(ContextCompat.getColor(getContext(), R.color.line_view));
            disableView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_pay_drawable));
        }
    }

    /**
     * Opens the screen where a new credit card is added.
     *
     * @see AddCreditCardFragment       The AddCreditCardFragment to where credit card detail
     * save-that opened on  Add new credit card button click.
     */
    public void addCreditCard() {
        mSelectedPaypal = null;
        cvvRequiredText.setVisibility(View.GONE);
        mTaxView.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putBoolean(ENABLE_BACK_BUTTON, true);
        bundle.putString("PAGESELECTION", "PAYMENT");
        bundle.putBoolean(FROM_PAYMENT_FLOW, true);
        bundle.putBoolean("keys.IS_FROM_MOBILE_PAY", isFromMobilePay);
        // The payment code is passed only in the mobile pay flow.
        if (isFromMobilePay) {
            bundle.putString("keys.MOBILE_PAY_PAYMENT_CODE", mPaymentCode);
        }
        AddCreditCardFragment addCreditCardFragment = (AddCreditCardFragment)
                instantiate(getActivity(), AddCreditCardFragment.class.getName(), bundle);
        // 888 and 777 are distinct request codes, so results coming back to this fragment can be
        // told apart.
        addCreditCardFragment.setTargetFragment(PaymentInfoFragment.this, 888);
        getTabFragmentManager().addFragmentInCurrentTab(addCreditCardFragment);
    }

    /**
     * This method is used to open the gift card reCaptcha screen that returns the GiftCard detail.
     *
     * @see GiftCardReCaptchaFragment
     */
    public void openGiftCardReCaptcha() {
        mSelectedPaypal = null;
        cvvRequiredText.setVisibility(View.GONE);
        mTaxView.setVisibility(View.GONE);
        SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        boolean isMaxThreeSold = false;
        // MAXTHREESOLD is true only when the profile is over its gift card limit and the saved
        // gift card count equals the configured number, which must be above zero. siteConfigModel
        // is only read inside this check.
        if (userProfileModel != null && userProfileModel.getUserInfo().isGCLimitExceeded()) {
            if (siteConfigModel.getNumGiftCardsInProfile() > 0) {
                int numGiftCardsInProfile = siteConfigModel.getNumGiftCardsInProfile();
                if (listGiftCard.size() == numGiftCardsInProfile) {
                    isMaxThreeSold = true;
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("PAYMENT", true);
        bundle.putBoolean("MAXTHREESOLD", isMaxThreeSold);
        GiftCardReCaptchaFragment giftCardreCaptchaFragment =
                (GiftCardReCaptchaFragment) instantiate(getActivity(),
                        GiftCardReCaptchaFragment.class.getName(), bundle);
        giftCardreCaptchaFragment.setTargetFragment(PaymentInfoFragment.this, 777);
        getTabFragmentManager().addFragmentInCurrentTab(giftCardreCaptchaFragment);
    }


    /**
     * Selects paying at the restaurant and updates the views for it.
     */
    public void payAtRest() {
        mSelectedCreditCard = null;
        cvvRequiredText.setVisibility(View.GONE);
        mSelectedGiftCard = null;
        mTaxView.setVisibility(View.VISIBLE);
        mTaxView.setClickable(false);
        llPaymentTextDisplay.setVisibility(View.VISIBLE);
        // Resets the tip to none before tip controls are locked by setTipClickFalse. Paying at the
        // restaurant takes no tip here, and the tip line shows 0.00.
        tvNoTip.performClick();
        String tax = "0.00";
        String totalprize = getString(R.string.total_prize, tax);
        tvTipAmount.setText(totalprize);
        // Locale.US keeps "." as the decimal separator whatever the device locale. For example,
        // 12.5 becomes "12.50".
        String payAmountRest = " " + CommonUtils.getAmountFormatInDollars(
                String.format(Locale.US, "%.2f", mTotalDueAmount) + " ");
        tvAmountDisplayBtm.setText(payAmountRest);
        String atRestaurantContinue = " " + getString(R.string.at_restaurant);
        tvCardDisplayBtm.setText(atRestaurantContinue);
        setTipClickFalse();
        enableButton(tvPay);
        clearCardView();
    }

    /**
     * This method used to make Google-pay visible when select on button click
     *
     * @param isGooglePay google play.
     */
    public void payWithGooglePay(boolean isGooglePay) {
        if (isGooglePay) {
            cvvRequiredText.setVisibility(View.GONE);
            // Choosing Google Pay drops any selected credit card and all PayPal state, so only one
            // wallet is ever pending.
            mSelectedCreditCard = null;
            mSelectedPaypal = null;
            paypalResponse = null;
            payPalAccountNonce = null;
            tvPay.setVisibility(View.GONE);
            payPalBtn.setVisibility(View.GONE);
            mGooglePayBtn.setVisibility(View.VISIBLE);
            tvRemainingAmtMsg.setVisibility(View.GONE);
            tvGcLimit.setVisibility(View.GONE);
            llPaymentTextDisplay.setVisibility(View.VISIBLE);
            String payAmountRest = " " + CommonUtils.getAmountFormatInDollars(
                    String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ";
            tvAmountDisplayBtm.setText(payAmountRest);
            String googlePlay = getString(R.string.pay_to_googlePay);
            tvCardDisplayBtm.setText(googlePlay);
            clearCardView();
        } else {
            // On deselect, the split gift card message comes back only while a split is in
            // progress, the gift card was picked on this screen and one is still selected.
            // Otherwise the amount line is hidden.
            mGooglePayPaymentData = null;
            disableButton(tvPay);
            tvPay.setVisibility(View.VISIBLE);
            payPalBtn.setVisibility(View.GONE);
            mGooglePayBtn.setVisibility(View.GONE);
            if (splitGiftCard && !mIsSelectedGCFromPrev && mSelectedGiftCard !=null) {
                tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                displayGiftCardNumber();
            } else {
                hidePayAtRestAmount();
            }
        }
    }

    /**
     * This method used to make Paypal visible when select on button click
     *
     * @param isPayPal paypal.
     */
    public void payWithPaypal(boolean isPayPal) {
        if (isPayPal) {
            cvvRequiredText.setVisibility(View.GONE);
            mSelectedCreditCard = null;
            // A new empty request marks PayPal as the selected method. Its nonce and response are
            // filled in later.
            mSelectedPaypal = new PaypalRequest();
            tvPay.setVisibility(View.GONE);
            payPalBtn.setVisibility(View.VISIBLE);
            mGooglePayBtn.setVisibility(View.GONE);
            tvRemainingAmtMsg.setVisibility(View.GONE);
            tvGcLimit.setVisibility(View.GONE);
            llPaymentTextDisplay.setVisibility(View.VISIBLE);
            String payAmountRest = " " + CommonUtils.getAmountFormatInDollars(
                    String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ";
            tvAmountDisplayBtm.setText(payAmountRest);
            String paypalString = getString(R.string.pay_to_payPal);
            tvCardDisplayBtm.setText(paypalString);
            clearCardView();
        } else {
            // Clears the nonce and response as well, so a later PayPal selection starts without
            // earlier tokens.
            mSelectedPaypal = null;
            paypalResponse = null;
            payPalAccountNonce = null;
            disableButton(tvPay);
            tvPay.setVisibility(View.VISIBLE);
            payPalBtn.setVisibility(View.GONE);
            mGooglePayBtn.setVisibility(View.GONE);
            if (splitGiftCard && !mIsSelectedGCFromPrev && mSelectedGiftCard !=null) {
                tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                displayGiftCardNumber();
            } else {
                hidePayAtRestAmount();
            }
        }
    }

    /**
     * This method is used to display GiftCard number
     */
    private void displayGiftCardNumber() {
        // Requires mSelectedGiftCard to be set. Callers only reach this after checking it is
        // non-null.
        String giftCardNumber = mSelectedGiftCard.getGiftCardNumber();
        String payGiftCardAmount = " " + CommonUtils
                .getAmountFormatInDollars(String.format(Locale.US, "%.2f",
                        mSelectedGiftCard.getGiftCardBalance())) + " ";
        String withGiftCard = " with ";
        tvAmountDisplayBtm.setText(payGiftCardAmount);
        // Expects a number of at least 15 characters when it has separators and at least 12 when
        // it has none, or substring throws. With 16 digits, "1234567890123456" leaves "3456"; the
        // grouped form "1234-5678-9012-3456" is 19 characters, so starting at 15 also leaves
        // "3456".
        if (giftCardNumber.contains("-") || giftCardNumber.contains(" ")) {
            tvCardDisplayBtm.setText(withGiftCard + getString(R.string.gift_card) + " " + giftCardNumber
                    .substring(15, giftCardNumber.length()));
        } else {
            tvCardDisplayBtm.setText(withGiftCard + getString(R.string.gift_card) + " " + giftCardNumber
                    .substring(12, giftCardNumber.length()));
        }
        tvAmountDisplayBtm.setVisibility(View.VISIBLE);
        tvCardDisplayBtm.setVisibility(View.VISIBLE);
        llPaymentTextDisplay.setVisibility(View.VISIBLE);
    }

    /**
     * This Method is Used to clear the credit card selection
     */
    private void clearCardView() {
        // Nothing to clear before the list adapter exists.
        if (mPaymentAdapter == null)
            return;
        // In split mode the gift card stays selected and only the credit card is cleared.
        // Otherwise the gift card is dropped too.
        if (splitGiftCard) {
            mPaymentAdapter.clearSelectedCreditCard();
        } else {
            mSelectedGiftCard = null;
            mPaymentAdapter.clearSelection();
        }
    }

    /**
     * this method used to set the coupon in analytics
     */
    private void addCouponAnalyticsModal() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.lh.modal.modalname", "enter coupon code");
        params.put("talrino.lh.traffic.pagename", "order togo|payment");
        params.put("talrino.lh.traffic.linkName", "apply coupon");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order togo|payment", params);
    }

    /**
     * analytics shared method for event and params
     */
    private void couponFailure(String error_event, String error_desc) {
        HashMap<String, Object> params = new HashMap<>();
        // for link click events
        params.put("talrino.lh.traffic.pagename", "order togo|payment");
        params.put("talrino.lh.traffic.linkName", "apply coupon");
        // "1" marks the link click so the error is recorded against the apply coupon action.
        params.put("talrino.lh.traffic.linkClick", "1");
        // for capture errors
        params.put("talrino.lh.modal.modalname", error_event);
        params.put("talrino.lh.erroroccured", "1");
        params.put("talrino.lh.error", error_desc);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order togo|payment", params);
    }

    /**
     * analytics shared method for event and params
     */
    private void couponSuccess() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.lh.traffic.pagename", "order togo|payment");
        params.put("talrino.lh.traffic.linkName", "apply coupon");
        params.put("talrino.lh.traffic.linkClick", "1");
        params.put("talrino.lh.payment.addCoupon", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order togo|payment", params);
    }

    /**
     * this method is used to track the payment page state in analytics
     */
    private void onAnalyticsStateCalled() {
        HashMap<String, Object> analyticsProductsParam = new HashMap<>();
        String productsId = "";
        boolean isCatering = false;
        // Assumes getOrders() is non-null whenever orderModel is set.
        if (orderModel != null && orderModel.getOrders().getItems() != null) {
            List<MenuItemModel> items = orderModel.getOrders().getItems();
            for (int index = 0; index < items.size(); index++) {
                // Builds the products string as ";id" entries joined by ", ". For ids 10 and 20
                // this gives ";10, ;20". It stays empty when there are no items.
                if (index == 0) {
                    productsId = ";" + items.get(index).getId();
                } else {
                    productsId = productsId + ", ;" + items.get(index).getId();
                }
                LOG.d(TAG, productsId);
                // Once any item is catering, the order type is catering pickup. The flag is never
                // set back to false.
                if (items.get(index).isCateringItem()) {
                    isCatering = items.get(index).isCateringItem();
                }
            }
        }
        String orderType = isCatering ? "catering pickup" : "order togo";
        analyticsProductsParam.put("talrino.lh.togoFlow.orderType", orderType);
        analyticsProductsParam.put("&&products", productsId);
        analyticsProductsParam.put("talrino.lh.cart.cartcheckout", "1");
        analyticsProductsParam.put("talrino.lh.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ?
                "yes" : "no");
        LOG.e(TAG + "analy", analyticsProductsParam.toString());
        TalrinoAnalyticUtils.setTrackingForState(getContext(), "order togo|payment",
                "order togo", analyticsProductsParam);
    }

    /**
     * This method used to set the remaining amount in partial payment
     */
    private void setLayOutPartialPayment() {
        // Reset first so that a flag left over from an earlier order does not survive when this
        // order has no earlier gift card payment.
        mIsSelectedGCFromPrev = false;
        if (isFromMobilePay && mMobilePayOrderDetails != null && mMobilePayOrderDetails.getSavedPaymentInfo() != null
                && !mMobilePayOrderDetails.getSavedPaymentInfo().isEmpty()) {
            // Reverses the response's own list in place, so each call flips its order again. The
            // reversed layout below draws position 0 at the bottom, so the rows show top to bottom
            // in the list's original order, stacked from the bottom.
            Collections.reverse(mMobilePayOrderDetails.getSavedPaymentInfo());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setReverseLayout(true);
            linearLayoutManager.setStackFromEnd(true);
            mPaymentInfoListView.setLayoutManager(linearLayoutManager);
            mPaymentInfoListView.setHasFixedSize(true);
            mPaymentInfoListView.setVisibility(View.VISIBLE);
            mPaymentInfoListView.setNestedScrollingEnabled(false);
            PaymentInfoAdapter adapter = new PaymentInfoAdapter(getContext(), mMobilePayOrderDetails.getSavedPaymentInfo(), null, true);
            mPaymentInfoListView.setAdapter(adapter);
            // Stops at the first earlier gift card or MOBILEPAY entry. One match is enough to
            // switch into split mode, lock gift card choice and disable Pay until a new method is
            // picked.
            for (int index = 0; index < mMobilePayOrderDetails.getSavedPaymentInfo().size(); index++) {
                PaymentInfoModel paymentInfoModel = mMobilePayOrderDetails.getSavedPaymentInfo().get(index);
                if ("giftCard".equalsIgnoreCase(paymentInfoModel.getType()) || "MOBILEPAY".equalsIgnoreCase(paymentInfoModel.getSourceSystem())) {
                    disableButton(tvPay);
                    mIsSelectedGCFromPrev = true;
                    splitGiftCard = true;
                    mIsPartialPaymentCC = true;
                    setGiftCardDisable(true);
                    setResetAdapter(true);
                    break;
                }
            }
        } // Clear the previous payments list
        else if (mPaymentInfoListView != null) {
            mPaymentInfoListView.setAdapter(null);
        }
    }

    /**
     * A method for call to related update card fragment
     *
     * @param data     The data for selected item
     */
    @Override
    public void OnSpannableTextClick(String data) {
        // Acts only on the update link while a credit card is selected. Other spans and a missing
        // card are ignored.
        if (data.equalsIgnoreCase(getString(R.string.update)) && mSelectedCreditCard != null) {
            Toast.makeText(getContext(), mSelectedCreditCard.getNameOnCard(), Toast.LENGTH_SHORT).show();
            Bundle bundleForEdit = new Bundle();
            bundleForEdit.putSerializable("SelectedCreditCard", mSelectedCreditCard);
            bundleForEdit.putBoolean(FROM_PAYMENT_FLOW, true);
            EditCreditCardFragment editCreditCardFragment =
                    (EditCreditCardFragment) instantiate(getActivity(),
                            EditCreditCardFragment.class.getName(), bundleForEdit);
            getTabFragmentManager().addFragmentInCurrentTab(editCreditCardFragment);
        }
    }

    /**
     * A method is used to show appropriate error message.
     *
     * @param responseData     The response for create order API
     */
    private void showErrorCreate(String responseData) {
        try {
            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                    .convertJsonToClass(responseData, ErrorModel.class);
            String errorMessage = null;
            String errorCode = null;
            if (errorModel != null) {
                errorMessage = errorModel.getError().getMessage();
            }
            if (errorModel != null) {
                errorCode = errorModel.getError().getCode();
            }
            // Coupon errors are matched on the message text, ignoring case, and are checked before
            // error codes. The coupon is cleared in the cached order and needToUpdateCreateOrder
            // is set so the order is sent again without it.
            if ("Invalid Coupon Code".equalsIgnoreCase(errorMessage) || "Coupon Expired".equalsIgnoreCase(errorMessage)) {
                //Remove coupon and update cache
                createOrders.setCouponCode("");
                createOrders.setRemoveCouponFromOrder(true);
                CacheUtils.updateOrder(getActivity(), createOrders);
                needToUpdateCreateOrder = true;
                CommonUtils.showErrorDialog(getContext(), getString(R.string.invalid_cpn_cap),
                        getString(R.string.invalid_cpn_msg), getString(R.string.ok_button),
                        "");
            } else if ("itemNotAvailable".equalsIgnoreCase(errorCode) || "OrderService-601".equalsIgnoreCase(errorCode)
                    || "itemMenuPeriodSwitch".equalsIgnoreCase(errorCode)) {
                String messageText = "itemMenuPeriodSwitch".equalsIgnoreCase(errorCode) ? getString(R.string.errormsg_item_not_available_time)
                        : getString(R.string.errormsg_item_not_available_restaurant);
                String title = getString(R.string.item_not_available);
                // Unavailable items are handled before the dialog is shown. The dialog's click
                // only opens the cart when the title is non-empty.
                handleUnavailableItems(TAG, responseData);
                CommonUtils.showServiceOffDialog(getActivity(), messageText, title,  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!CommonUtils.isEmptyTextOrNull(title)){
                            ShoppingCartFragment shoppingCartFragment = (ShoppingCartFragment)
                                    instantiate(getActivity(), ShoppingCartFragment.class.getName());
                            getTabFragmentManager().
                                    addFragmentInCurrentTab(shoppingCartFragment);
                        }
                    }
                });
            }
            // api dynamically throw error messages to show in dailog
            else if (!TextUtils.isEmpty(errorMessage)) {
                CommonUtils.showErrorDialog(getContext(), null, errorMessage, getString(R.string.ok_button), "");
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }
}
