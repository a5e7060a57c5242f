package com.talrino.mobile.olivegarden.ui.fragments;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayOrderPaymentRes;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayPaidCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayCouponReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.network.model.LockCheckRequestModel;
import com.talrino.mobile.olivegarden.smartpay.paypal.PayPalService;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.DialogUtil;
import com.google.android.gms.wallet.PaymentData;
import java.util.ArrayList;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Payment step of pay-at-restaurant: takes a payment code, applies or removes coupons, and routes
 * the order to gift card, credit card, PayPal or Google Pay. PayPal results arrive through
 * ApiResponseListener.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
                                                                   SpannableTextUtils.OnSpannableTextClickListener,
                                                                   ApiResponseListener, ViewPagerClickListener {

    private static final String TAG;

    private LinearLayout llPaymentTextDisplay;
    private EditText mPaymentCodeEt;
    private MobilePayOrderResponse mMobilePayOrderDetails;
    private String mAppliedCouponCode = "";
    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;
    private MPayPaidCardDetails mPaidGiftCardDetails;
    private MPayPaidCardDetails mPaidCreditCardDetails;
    private MPayPaidCardDetails mPaidPaypalDetails;
    private MPayPaidCardDetails mPaidGooglePayDetails;
    private ArrayList<String> mNewAddedCardToken = new ArrayList<>();
    private PaymentModeView mPaymentModeView;
    private String mPaymentCode;
    private SiteConfigModel siteConfigModel;
    private UserProfileModel userProfileModel;
    private RestaurantDetail restaurantDetail;
    private float mTipAmount;
    private EditText mSendReceiptEmailEditText;
    private boolean mIsSelectedGCFromPrev;
    private PayPalAccountNonce payPalAccountNonce;
    private PaymentData mGooglePayPaymentData;
    private PaypalRequest mSelectedPaypal;
    private boolean mIsSplitPaymentPP, mIsSplitPaymentGP, mIsSplitPaymentCC;
    private boolean mIsPayPalActive = false;
    private boolean mIsGooglePayActive = false;
    private boolean mSmartPayPaymentInProgress = false;
    private float mTotalDueAmount;
    private PaypalResponse paypalResponse;
    private boolean isFromMobilePay;

    /**
     * Maps a failed payment-code lookup to a dialog. A lock error, matched by message text or
     * case-insensitively by code, gets its own dialog. Any other failure marks the code invalid.
     * The progress dialog is dismissed in every branch.
     */
    private void showErrorMessageForPaymentCode(ErrorModel errorModel) {
        if (errorModel != null && errorModel.getError() != null) {
            String message = errorModel.getError().getMessage();
            if (message.contains(getString(R.string.lock_order_error)) || getString(R.string.lock_order_error)
                    .equalsIgnoreCase(errorModel.getError().getCode())) {
                CommonUtils.showDialog(getActivity(),
                                       getString(R.string.payment_checked_has_been_updated_title),
                                       getString(R.string.payment_checked_has_been_updated_message),
                                       getString(R.string.ok_btn), null,
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialogInterface, int i) {
                                           }
                                       }, null);
            } else if (message.contains("closed".toLowerCase()) || message.contains("paid".toLowerCase())) {
                CommonUtils.showDialog(getActivity(),
                                       getString(R.string.payment_checked_title),
                                       getString(R.string.payment_checked_message),
                                       getString(R.string.ok_got_it),
                                       null,
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialogInterface, int i) {
                                           }
                                       }, null);
                // The code is also marked invalid behind the closed or paid dialog.
                showInvalidPaymentCode();
            } else {
                showInvalidPaymentCode();
            }
        } else {
            showInvalidPaymentCode();
        }
        dismissProgressDialog();
    }

    /**
     * Clears the back stack first, so returning from confirmation cannot reopen payment for an
     * already paid order.
     */
    private void navigateToOrderConfirmationScreen(MPayOrderPaymentRes mPayOrderPaymentRes) {
        getTabFragmentManager().clearAllStackExceptHome();
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.MOBILE_PAY_PAYMENT_RESPONSE", mPayOrderPaymentRes);
        // Payment methods that were not used are passed as null, so the confirmation screen has to
        // accept missing details.
        bundle.putSerializable("keys.MOBILE_PAY_PAID_GIFT_CARD_DETAILS", mPaidGiftCardDetails);
        bundle.putSerializable("keys.MOBILE_PAY_PAID_CREDIT_CARD_DETAILS", mPaidCreditCardDetails);
        bundle.putSerializable("keys.MOBILE_PAY_PAID_PAYPAL_DETAILS", mPaidPaypalDetails);
        bundle.putSerializable("keys.MOBILE_PAY_PAID_GOOGLE_PAY_DETAILS", mPaidGooglePayDetails);
        bundle.putSerializable("keys.MOBILE_PAY_ORDER_DETAILS", mMobilePayOrderDetails);
        // The receipt email is passed exactly as typed, even if empty.
        bundle.putString("keys.MOBILE_PAY_GUEST_EMAIL", mSendReceiptEmailEditText.getText().toString());
        // The float tip is widened to double, so the confirmation screen must read it with
        // getDouble.
        bundle.putDouble("keys.PAYMENT_TIP_AMOUNT", mTipAmount);

        getTabFragmentManager().addFragmentInCurrentTab((MobilePayOrderConfirmationFragment) instantiate(
                getActivity(), MobilePayOrderConfirmationFragment.class.getName(), bundle));

    }

    /**
     * Chooses between split and single payment and between gift card, credit card, PayPal and
     * Google Pay, then either prompts for CVV, starts wallet checkout, or submits directly.
     */
    private void mobilePayPayment() {
        // Split payment is needed when the gift card cannot cover the balance plus tip. With a
        // balance of 40.00 and a tip of 8.00, a card holding 45.00 fails the check, since 45 < 48.
        // A gift card carried over from an earlier step (mIsSelectedGCFromPrev) never takes this
        // branch.
        if (!mIsSelectedGCFromPrev && mSelectedGiftCard != null && (mSelectedGiftCard.getGiftCardBalance() < (
                mMobilePayOrderDetails.getBalance() + mTipAmount))) {
            dismissProgressDialog();
            if (mSelectedCreditCard != null) {
                mIsSplitPaymentCC = true;
                mIsSplitPaymentPP = false;
                mIsSplitPaymentGP = false;
                // CVV is requested only for saved cards. Card tokens in mNewAddedCardToken were
                // entered in this session and skip the prompt.
                if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext())
                        .isEnableCVVAuthentication() && !mNewAddedCardToken.contains(
                        mSelectedCreditCard.getPaymentCardToken())) {
                    controlInputCVVDialog(mSelectedCreditCard.getCardType(), mSelectedCreditCard.getCardAlias(), true,
                                          false, false, 3);
                } else {
                    submitOrderPayAtRestaurantProcess();
                }
            } else if (mSelectedPaypal != null) {
                mIsSplitPaymentCC = false;
                mIsSplitPaymentPP = true;
                mIsSplitPaymentGP = false;
                checkMobilePayPaypalData();
            } else if (mPaymentModeView != null && mPaymentModeView.isGooglePaySelected()) {
                mIsSplitPaymentCC = false;
                mIsSplitPaymentPP = false;
                mIsSplitPaymentGP = true;
                checkMobilePayGooglePayData();
            } else {
                // A gift card is short but no second method is chosen, so the balance handling is
                // left to checkGCBalanceForPaymentProcess.
                checkGCBalanceForPaymentProcess();
            }
        } else {
            //Paypal
            if (mSelectedPaypal != null) {

                // Drop a carried-over gift card so the submit step does not route to the gift card
                // branch. submitOrderPayAtRestaurantProcess checks mSelectedGiftCard before
                // mIsPayPalActive and mIsGooglePayActive.
                if (mIsSelectedGCFromPrev) {
                    this.mSelectedGiftCard = null;
                }
                mIsPayPalActive = true;
                // A static flag on the activity, so it stays visible across screens until
                // something resets it.
                MainActivity.mPaypalIsInProgress = true;
                mIsSplitPaymentPP = false;
                checkMobilePayPaypalData();

            } else if (mPaymentModeView != null && mPaymentModeView.isGooglePaySelected()) {
                if (mIsSelectedGCFromPrev) {
                    this.mSelectedGiftCard = null;
                }
                mIsGooglePayActive = true;
                mIsSplitPaymentGP = false;
                checkMobilePayGooglePayData();

            } else {    //Credit card
                if (mIsSelectedGCFromPrev) {
                    this.mSelectedGiftCard = null;
                }
                mIsSplitPaymentCC = false;
                if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext())
                        .isEnableCVVAuthentication() && mSelectedCreditCard != null
                        && !mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())) {

                    controlInputCVVDialog(mSelectedCreditCard.getCardType(), mSelectedCreditCard.getCardAlias(), true,
                                          false, false, 3);
                } else {
                    submitOrderPayAtRestaurantProcess();
                }

            }
        }
    }

    private void checkMobilePayPaypalData() {


        // The progress dialog is shown only when a network is available, but checkout or
        // submission still runs without one.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            showLoadingProgressDialog(requireContext());
        }

        // The first pass has no nonce, so PayPal checkout starts for the full mTotalDueAmount. The
        // approved result comes back through onSuccess, which re-enters mobilePayPayment when
        // isFromMobilePay is set.
        if (payPalAccountNonce == null) {
            mSmartPayPaymentInProgress = true;
            PayPalService.getInstance()
                    .setupBraintreeAndStartExpressCheckout("US", amountFormat.format(mTotalDueAmount),
                                                           requireContext().getString(R.string.app_name),
                                                           getActivity());
        } else {
            submitOrderPayAtRestaurantProcess();
        }
    }

    private void checkMobilePayGooglePayData() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            showLoadingProgressDialog(requireContext());
        }
        // The first pass has no payment data, so the Google Pay sheet opens. Submission happens
        // only after the data is returned.
        if (mGooglePayPaymentData != null) {
            submitOrderPayAtRestaurantProcess();
        } else {
            mSmartPayPaymentInProgress = true;
            requestPayment();
        }
    }

    private void submitOrderPayAtRestaurantProcess() {
        // This local copy is re-read from stored site settings and hides the siteConfigModel field
        // for the rest of the method.
        SiteConfigModel siteConfigModel =
                (SiteConfigModel) com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                        .convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()),
                                            SiteConfigModel.class);
        // The restaurant limit applies unless it is 0, in which case the site-wide limit is used.
        // Without restaurantDetail the limit stays 0, and 0 means no limit. If the restaurant
        // limit is 0 and the site limit is 500, a total of exactly 500 is already rejected because
        // the check is >=.
        int getmPayMaxThreshold = 0;
        if (restaurantDetail != null) {
            getmPayMaxThreshold =
                    restaurantDetail.getmPayMaxThreshold() == 0 ? siteConfigModel.getmPayMaxThreshold() :
                    restaurantDetail.getmPayMaxThreshold();
        }

        if (getmPayMaxThreshold != 0 && mTotalDueAmount >= getmPayMaxThreshold) {
            CommonUtils.showErrorDialog(getContext(), "", getString(R.string.mobilepay_total_amt_limit),
                                        getString(R.string.ok_button), "");
        } else {
            showLoadingProgressDialog(getActivity());
            // Branch order matters: split flags first, then gift card, then PayPal, then Google
            // Pay, and credit card last. A stale flag or a leftover gift card overrides the method
            // the user picked.
            if (mIsSplitPaymentCC) {
                submitMobilePayPaymentSplitCC();
            } else if (mIsSplitPaymentPP) {
                submitMobilePayPaymentSplitPayPal();
            } else if (mIsSplitPaymentGP) {
                submitMobilePayPaymentSplitGooglePay();
            } else if (mSelectedGiftCard != null) {
                submitMobilePayPaymentGiftCard();
            } else if (mIsPayPalActive) {
                submitMobilePayPaymentPayPal();
            } else if (mIsGooglePayActive) {
                submitMobilePayPaymentGooglePay();
            }
            else {
                submitMobilePayPaymentCreditCard();
            }
        }
    }

    private void mobilePayApplyCouponProcess(String couponCode) {
        try {
            showLoadingProgressDialog(getActivity());
            MobilePayCouponReq mobilePayCouponReq = new MobilePayCouponReq();
            mobilePayCouponReq.setCouponCode(couponCode);
            // The service takes the apply flag as the string "true" or "false", not as a boolean.
            mobilePayCouponReq.setIsApply("true".toLowerCase());
            MobilePayPaymentServices.getInstance()
                    .applyCoupon(getActivity(), mMobilePayOrderDetails.getOrderId(), mobilePayCouponReq,
                                 mobilePayApplyCouponCallBack);
        } catch (Exception exception) {
            LOG.e(TAG, "Error: ", exception);
        }
    }

    private void mobilePayRemoveCouponProcess() {
        if (mAppliedCouponCode != null) {
            try {
                showLoadingProgressDialog(getActivity());
                MobilePayCouponReq mobilePayCouponReq = new MobilePayCouponReq();
                mobilePayCouponReq.setCouponCode(mAppliedCouponCode);
                mobilePayCouponReq.setIsApply("false".toLowerCase());
                // The code is cleared before the request is sent. While it stays null, the guard
                // above blocks a second removal request.
                mAppliedCouponCode = null;
                MobilePayPaymentServices.getInstance()
                        .applyCoupon(getActivity(), mMobilePayOrderDetails.getOrderId(), mobilePayCouponReq,
                                     mobilePayApplyCouponCallBack);
            } catch (Exception exception) {
                LOG.e(TAG, "Error: ", exception);
            }
        }
    }

    /**
     * The lock-check result is ignored. Success, failure and a thrown BaseException all end in the
     * fraud screen; the call only reports the blocked code first.
     */
    private void showDialogErrorChargeBack(final String paymentCode) {
        LockCheckRequestModel lockCheckRequestModel = new LockCheckRequestModel();
        lockCheckRequestModel.setPaymentCode(paymentCode);
        lockCheckRequestModel.setConceptCode("OG");

        try {
            showLoadingProgressDialog(getActivity());
            MobilePayPaymentServices.getInstance()
                    .mobilepayLockCheck(getActivity(), lockCheckRequestModel, new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            dismissProgressDialog();
                            // success response after lock check
                            navigateToFraudScenario();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            dismissProgressDialog();
                            // failure response after lock check
                            navigateToFraudScenario();
                        }
                    });
        } catch (BaseException exception) {
            LOG.e(TAG, "Error: ", exception);
            dismissProgressDialog();
            navigateToFraudScenario();
        }
    }

    private void navigateToFraudScenario() {
        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.mobile_pay_charge_back_error_message));
        // Resets the home tab before adding the landing screen, so back navigation cannot return
        // to the payment flow.
        getTabFragmentManager().clearStackInTabAndSelect(OGTabId.HOME);
        getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment) instantiate(
                getActivity(), MobilePayLandingScreenFragment.class.getName()));
    }

    private void setImeActionDone() {
        mPaymentCodeEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPaymentCodeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's Done action and a hardware Enter, with Enter acting
                // only on key-down so one press does not submit twice.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    resetToDefaultPaymentETView();
                    String paymentCode = mPaymentCodeEt.getText().toString();
                    if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), paymentCode)) {
                        showDialogErrorChargeBack(mPaymentCode);

                    } else {
                        startGettingPaymentDetails(paymentCode);
                    }
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
    }

    private void startGettingPaymentDetails(final String paymentCode) {
        // Dashes are removed only for emptiness and format checks. The code sent to
        // getPaymentDetails or the browser keeps them, so "123-456" is checked as "123456" but
        // sent as typed.
        String numberOnly = paymentCode.replaceAll("-", "");
        if (!paymentCode.isEmpty()) {
            // a code starting with a dash is ignored
            if (!paymentCode.substring(0, 1).equalsIgnoreCase("-")) {
                // The chargeback-guest block applies only to logged-in users or when
                // authentication is enabled. A missing profile counts as not allowed.
                if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity()) ||
                        MobilePayUtils.isAuthenticatedEnabled(getContext())) {
                    if (siteConfigModel.getMobilePay().isDisableMobilePayForChargeBackGuest() && (userProfileModel == null ||
                            !userProfileModel.isAllowMobilePay())) {
                        navigateToFraudScenario();
                        return;
                    }
                }
                // A code made only of dashes ends up empty here and is treated as invalid.
                if (!numberOnly.trim().isEmpty()) {
                    if (MobilePayUtils.validatePaymentCode(numberOnly)) {
                        SiteConfigModel siteConfigModel = (SiteConfigModel)
                                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                                PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()),
                                SiteConfigModel.class);

                        hideSoftKeyboard();
                        // App payment wins over web payment. With web payment the browser opens
                        // only after the user confirms the dialog, and with neither enabled an
                        // error is shown.
                        if (siteConfigModel.isAppPayEnabled()) {
                            // The blocked-code check runs again here because this method is also
                            // reachable without the editor action.
                            if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), paymentCode)) {
                                showDialogErrorChargeBack(mPaymentCode);
                            } else {
                                try {
                                    showLoadingProgressDialog(getActivity());
                                    MobilePayPaymentServices.getInstance().getPaymentDetails(getActivity(), paymentCode,
                                                                                             getPaymentDetailsCallBack);
                                } catch (Exception exception) {
                                    LOG.e(TAG, "Error: ", exception);
                                }
                            }
                        } else if (siteConfigModel.isWebPayEnabled()) {
                            CommonUtils.showTalrinoDialog(getContext(),getString(R.string.web_pay_enabled_title),"",getString(R.string.ok_button),getString(R.string.cancel_btn), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                   MobilePayUtils.startBrowserMobilePay(paymentCode);
                                }
                            },null).show();
                        } else {
                            CommonUtils.showErrorDialog(getContext(), "", getString(R.string.web_pay_disabled_title),
                                                        getString(R.string.ok_button), "");
                        }
                    } else {
                        showInvalidPaymentCode();
                    }
                } else {
                    showInvalidPaymentCode();
                }
            }
        } else {
            showInvalidPaymentCode();
        }
    }

    @Override
    public void onSuccess(String message) {
        // The listener can fire after the fragment is detached, so nothing touches the UI then.
        if (getActivity() != null && isAdded()) {
            boolean isPaymentSuccess = false;
            try {
                // The PayPal result arrives encrypted and must be decrypted before JSON parsing.
                // Any failure here lands in the catch and shows the unreachable-server dialog.
                String respBody = CommonUtils.decryptMessage(message, requireContext());
                JSONObject responseObj = new JSONObject(respBody);
                // Parse the response
                paypalResponse = (PaypalResponse) CommonUtils.convertJsonToClass(responseObj.toString(),
                                                                                 PaypalResponse.class);

                // Only the exact status "APPROVED" proceeds to payment; any other value, including
                // null, is treated as a failure.
                if (paypalResponse.getAuthStatus() != null && paypalResponse.getAuthStatus()
                        .equals("APPROVED")) {

                    // If Paypal Authorised by user, then proceed with Payment
                    // Process
                    if (isFromMobilePay) {
                        mobilePayPayment();
                    } else {
                        submitOrderWithPayPal(paypalResponse);
                    }
                    // Set only after payment starts, so the finally block leaves that flow's
                    // progress dialog open.
                    isPaymentSuccess = true;

                } else if (paypalResponse.getErrorResponse() != null && paypalResponse.getErrorResponse()
                        .getFault() != null && paypalResponse.getErrorResponse().getFault()
                        .getFaultDescription() != null) {

                    // The server fault description is shown only when every level of the error
                    // object is present; otherwise the generic message follows.
                    DialogUtil.showDialog(requireContext(), getResources()
                                                  .getString(R.string.error_title), paypalResponse.getErrorResponse()
                                                  .getFault().getFaultDescription(),
                                          getFragmentManager());

                } else {
                    DialogUtil.showDialog(requireContext(),
                                          getResources().getString(R.string.error_title),
                                          getString(R.string.server_not_reachable), getFragmentManager());
                }

            } catch (Exception e) {
                DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title),
                                      getString(R.string.server_not_reachable), getFragmentManager());
            } finally {
                // the payment flow keeps its own progress dialog after approval
                if (!isPaymentSuccess) {
                    dismissProgressDialog();
                }
            }
        }
    }

    @Override
    public void onFailure(Object response) {
        if (getActivity() != null && isAdded()) {
            // Any PayPal failure shows the chargeback error message, not a PayPal-specific one.
            dismissProgressDialog();
            DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title),
                                  getString(R.string.mobile_pay_charge_back_error_message),
                                  getActivity().getSupportFragmentManager());
        }
    }

    public void hidePayAtRestAmount() {
        llPaymentTextDisplay.setVisibility(View.GONE);
    }
}
