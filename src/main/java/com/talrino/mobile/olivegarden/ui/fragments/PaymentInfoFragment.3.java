package com.talrino.mobile.olivegarden.ui.fragments;
import android.view.View;
import android.widget.EditText;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayOrderPaymentRes;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayPaidCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.JsonSyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {
    private static final String TAG;

    private boolean mIsFraudProtectMpayEnforceRestaurantEnabled;

    /**
     * This is the share paid by the selected gift card when it is combined with another method. A
     * gift card paying alone uses mTotalDueAmount instead.
     */
    private float mPayableAmountBySelectedGC;


    // Mobile Pay flow
    private float mTotalDueAmount;
    /**
     * Failed attempts are recorded under this payment code, which decides when the charge-back
     * block dialog replaces the ordinary error dialogs.
     */
    private String mPaymentCode;

    private MPayPaidCardDetails mPaidCreditCardDetails;
    private MPayPaidCardDetails mPaidGiftCardDetails;
    private MPayPaidCardDetails mPaidPaypalDetails;
    private MPayPaidCardDetails mPaidGooglePayDetails;

    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;
    private EditText mSendReceiptEmailEditText;
    private SiteConfigModel siteConfigModel;

    private PayPalAccountNonce payPalAccountNonce;

    /**
     * These flags choose which paid-card details are built for the confirmation screen. More than
     * one can be set when a gift card is combined with another method.
     */
    private boolean mIsMobilePayCreditCardPayment = false;
    private boolean mIsMobilePayGiftCardPayment = false;
    private boolean mIsMobilePayPaypalPayment = false;
    private boolean mIsMobilePayGooglePayPayment = false;

    // On complete Payment(i.e. Pay by Credit Card or by Gift Card)
    private RetrofitCallBack<String> mPayCardPaymentCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The response can arrive after the fragment has left its activity. getString and
            // getContext need an attached fragment, so everything below is skipped once it is
            // detached.
            if (!isAdded())
                return;
            LOG.d(TAG, "ON_SUCCESS");
            LOG.e(TAG, response.raw().toString());
            dismissProgressDialog();

            if (response.isSuccessful()) {
                // The cookie is saved before the body is parsed, so it is kept even when the body
                // turns out to be unreadable.
                saveCookie(getActivity(), response);
                LOG.d(TAG, "Response: " + response.body());

                // Parse Json Object, falling back to the encrypted form
                JSONObject jsonObject = null;

                try {
                    // The body is parsed as plain JSON first. Only if that fails is it decrypted
                    // and parsed again. If both fail, the service-off dialog is shown and the
                    // method returns, so the code below never sees a null jsonObject.
                    jsonObject = new JSONObject(response.body());
                    LOG.e(TAG, jsonObject.toString());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getContext()));
                        LOG.e(TAG, jsonObject.toString());
                    } catch (Exception e1) {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                        LOG.e(TAG, "Error: ", e1);
                        return;
                    }
                }

                try {
                    // Check Error Object
                    if (jsonObject.has("error")) {



                            try {
                                ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                                if (errorModel != null && errorModel.getError() != null) {
                                    // The failure is recorded against the payment code before the
                                    // blocked check, so this attempt already counts toward
                                    // blocking the code.
                                    MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                                    if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                        showDialogErrorChargeBack(mPaymentCode);
                                    } else {
                                        MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                                        if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                            showDialogErrorChargeBack(mPaymentCode);
                                        } else {
                                            // The first matching condition wins, so the order of
                                            // these checks matters. A lock-order error matches
                                            // either by message text or by exact code, ignoring
                                            // case. A lock-check error matches by code only.
                                            if (errorModel.getError().getMessage().contains(getString(R.string.lock_order_error)) || getString(R.string.lock_order_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                                showErrorMessageForPaymentCode(errorModel);
                                            } else if (getString(R.string.lock_check_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                                navigateToFraudScenario();
                                            } else if (errorModel.getError().getMessage().contains(getString(R.string.different_card))) {
                                                showCreditCardValidationFailed();
                                            } else if (errorModel.getError().getMessage().contains(getString(R.string.gift_invalid))) {
                                                CommonUtils.showServiceOffDialog(getContext(), getString(R.string.gift_invalid_message));
                                            } else if (errorModel.getError().getCode().contains(getString(R.string.fraud_payment_token))) {
                                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                                            } else if (errorModel.getError().getCode().equalsIgnoreCase(getString(R.string.dfpreject))) {
                                                // The fraud-protect modal appears only when both the
                                                // site config and this restaurant enable it.
                                                // Otherwise the generic charge-back message is
                                                // shown.
                                                if (siteConfigModel.isFraudProtectEnforceMpayAppEnabled() && mIsFraudProtectMpayEnforceRestaurantEnabled)
                                                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.fraud_protect_modal), null);
                                                else
                                                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                            } else {
                                                CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                            }
                                        }
                                    }
                                } else {
                                    MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                                    if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                        showDialogErrorChargeBack(mPaymentCode);
                                    } else {
                                        CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                    }
                                }
                            } catch (JsonSyntaxException e) {
                                LOG.e(TAG, "Error: ", e);
                                dismissProgressDialog();
                                mIsMobilePayCreditCardPayment = false;
                                mIsMobilePayGiftCardPayment = false;
                                CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                            }



                    }
                    // Check the orders Object
                    else if (jsonObject.has("orders")) {
                        LOG.e(TAG, jsonObject.toString());
                        jsonObject = jsonObject.getJSONObject("orders");
                        if (jsonObject != null) {
                            MPayOrderPaymentRes mPayOrderPaymentRes = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), MPayOrderPaymentRes.class);
                            // The orders object can come back with payment errors. A non-empty
                            // list shows the error modal and skips the receipt, the confirmation
                            // screen and the flag reset.
                            if (mPayOrderPaymentRes.getPaymentErrorsInfo() != null && !mPayOrderPaymentRes.getPaymentErrorsInfo().isEmpty())
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.mpay_error_modal), null);
                            else {
                                String emailId;
                                // Signed-in users get the receipt at their stored email, which is
                                // kept encrypted. Guests get it at the address typed into the
                                // field. If decryption throws, the receipt call still runs with a
                                // null address.
                                if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext())) {
                                    SimpleCrypto crypto = SimpleCrypto.getInstance();
                                    try {
                                        emailId = crypto.decrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", PreferenceManager.USER_EMAIL.getStringValue(getActivity()));
                                    } catch (NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException e) {
                                        LOG.d(this.toString(), e.getMessage());
                                        emailId = null;
                                    } catch (InvalidKeyException e) {
                                        LOG.d(this.toString(), e.getMessage());
                                        emailId = null;
                                    }
                                    sendEmailReceipt(emailId);
                                } else {
                                    emailId = mSendReceiptEmailEditText.getText().toString();
                                    sendEmailReceipt(emailId);
                                }
                                // Split payments are checked before single methods, so a gift card
                                // plus another method never lands in the gift-card-only branch. In
                                // a split, the gift card pays mPayableAmountBySelectedGC. For
                                // example, a balance of 25.00 paying 18.50 leaves 6.50.
                                if (mIsMobilePayGiftCardPayment && mIsMobilePayCreditCardPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    // The alias is the last four characters of the card number, so
                                    // "6006491234" gives "1234". A number shorter than four
                                    // characters throws, which ends in the generic dialog from the
                                    // outer catch.
                                    String alias = mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float balance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(alias);
                                    mPaidGiftCardDetails.setAmount(mPayableAmountBySelectedGC);
                                    mPaidGiftCardDetails.setBalanceAmount(balance - mPayableAmountBySelectedGC);
                                    //CC Details

                                    mPaidCreditCardDetails = new MPayPaidCardDetails();
                                    mPaidCreditCardDetails.setCreditCard(true);
                                    mPaidCreditCardDetails.setPaymentToken(mSelectedCreditCard.getPaymentCardToken());
                                    mPaidCreditCardDetails.setType(mSelectedCreditCard.getCardType());
                                    mPaidCreditCardDetails.setNameOnCard(mSelectedCreditCard.getNameOnCard());
                                    mPaidCreditCardDetails.setAlias(mSelectedCreditCard.getCardAlias());
                                    mPaidCreditCardDetails.setExpMonth(mSelectedCreditCard.getExpirationMonth());
                                    mPaidCreditCardDetails.setExpYear(mSelectedCreditCard.getExpirationYear());
                                    mPaidCreditCardDetails.setZipCode(mSelectedCreditCard.getBillingAddress().getZip());

                                } else if (mIsMobilePayGiftCardPayment && mIsMobilePayPaypalPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String alias = mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float balance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(alias);
                                    mPaidGiftCardDetails.setAmount(mPayableAmountBySelectedGC);
                                    mPaidGiftCardDetails.setBalanceAmount(balance - mPayableAmountBySelectedGC);

                                    //Paypal Details
                                    mPaidPaypalDetails = new MPayPaidCardDetails();
                                    mPaidPaypalDetails.setPaypal(true);
                                    mPaidPaypalDetails.setEmail(payPalAccountNonce.getEmail());
                                } else if (mIsMobilePayGiftCardPayment && mIsMobilePayGooglePayPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String alias = mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float balance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(alias);
                                    mPaidGiftCardDetails.setAmount(mPayableAmountBySelectedGC);
                                    mPaidGiftCardDetails.setBalanceAmount(balance - mPayableAmountBySelectedGC);

                                    //Google Pay Details
                                    mPaidGooglePayDetails = new MPayPaidCardDetails();
                                    mPaidGooglePayDetails.setGooglePay(true);

                                } else if (mIsMobilePayGiftCardPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String alias = mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float balance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(alias);
                                    mPaidGiftCardDetails.setAmount(mTotalDueAmount);
                                    mPaidGiftCardDetails.setBalanceAmount(balance - mTotalDueAmount);
                                } else if (mIsMobilePayPaypalPayment) {
                                    mPaidPaypalDetails = new MPayPaidCardDetails();
                                    mPaidPaypalDetails.setPaypal(true);
                                    mPaidPaypalDetails.setEmail(payPalAccountNonce.getEmail());
                                    mPaidPaypalDetails.setAmount(mTotalDueAmount);
                                } else if (mIsMobilePayGooglePayPayment) {
                                    mPaidGooglePayDetails = new MPayPaidCardDetails();
                                    mPaidGooglePayDetails.setGooglePay(true);
                                    mPaidGooglePayDetails.setAmount(mTotalDueAmount);

                                } else {
                                    mPaidCreditCardDetails = new MPayPaidCardDetails();
                                    mPaidCreditCardDetails.setCreditCard(true);
                                    mPaidCreditCardDetails.setPaymentToken(mSelectedCreditCard.getPaymentCardToken());
                                    mPaidCreditCardDetails.setType(mSelectedCreditCard.getCardType());
                                    mPaidCreditCardDetails.setNameOnCard(mSelectedCreditCard.getNameOnCard());
                                    mPaidCreditCardDetails.setAlias(mSelectedCreditCard.getCardAlias());
                                    mPaidCreditCardDetails.setExpMonth(mSelectedCreditCard.getExpirationMonth());
                                    mPaidCreditCardDetails.setExpYear(mSelectedCreditCard.getExpirationYear());
                                    mPaidCreditCardDetails.setZipCode(mSelectedCreditCard.getBillingAddress().getZip());

                                }
                                navigateToOrderConfirmationScreen(mPayOrderPaymentRes);


                                // All four method flags are cleared after a completed payment so
                                // the next attempt starts without a method already selected.
                                mIsMobilePayCreditCardPayment = false;
                                mIsMobilePayGiftCardPayment = false;
                                mIsMobilePayPaypalPayment = false;
                                mIsMobilePayGooglePayPayment = false;
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the body ends here, including a missing
                    // selected card or nonce. The user sees the generic charge-back message, and
                    // only the credit and gift card flags are cleared.
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    mIsMobilePayCreditCardPayment = false;
                    mIsMobilePayGiftCardPayment = false;
                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                }

            } else {
                try {
                    // The error body can be read only once, so it is kept in a local for both
                    // logging and parsing.
                    String errorResponse = response.errorBody().string();
                    LOG.e(TAG, "Response: " + errorResponse);
                    JSONObject jsonObject = new JSONObject(errorResponse);
                    // Check Error Object
                    if (jsonObject.has("error")) {
                        ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                        // Unlike the success path, an error with an empty or null message is not
                        // recorded against the payment code. It only gets the generic dialog.
                        if (errorModel != null && errorModel.getError() != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
                            // The failure is recorded before the blocked check, so this attempt
                            // counts toward blocking the code.
                            MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                            if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                showDialogErrorChargeBack(mPaymentCode);
                            } else {
                                // This is the same lock-order test as on the success path,
                                // negated. The lock-order case falls to the else branch below.
                                if (!errorModel.getError().getMessage().contains(getString(R.string.lock_order_error))
                                        && !getString(R.string.lock_order_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                    if (getString(R.string.lock_check_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                        navigateToFraudScenario();
                                    } else if (errorModel.getError().getMessage().contains(getString(R.string.different_card))) {
                                        showCreditCardValidationFailed();
                                    } else if (errorModel.getError().getMessage().contains(getString(R.string.gift_invalid))) {
                                        CommonUtils.showServiceOffDialog(getContext(), getString(R.string.gift_invalid_message));
                                    } else if (errorModel.getError().getCode().contains(getString(R.string.fraud_payment_token))) {
                                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                                    } else if (errorModel.getError().getCode().equalsIgnoreCase(getString(R.string.dfpreject))) {
                                        // The fraud-protect modal needs both the site-level and
                                        // the restaurant-level flag. Otherwise the generic message
                                        // is shown.
                                        if (siteConfigModel.isFraudProtectEnforceMpayAppEnabled() && mIsFraudProtectMpayEnforceRestaurantEnabled)
                                            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.fraud_protect_modal), null);
                                        else
                                            CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                    } else {
                                        CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                    }
                                } else {
                                    showErrorMessageForPaymentCode(errorModel);
                                }
                            }
                        } else {
                            CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                        }
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));

                }
                // This runs whether or not the error body could be parsed, so the progress dialog
                // is always dismissed on an unsuccessful HTTP response.
                dismissProgressDialog();
                mIsMobilePayCreditCardPayment = false;
                mIsMobilePayGiftCardPayment = false;
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable e) {
            // The call can fail after the fragment has left its activity. Returning here keeps
            // getString and the dialogs from running without a context.
            if (!isAdded())
                return;
            dismissProgressDialog();
            // A transport failure is recorded against the payment code just like a server error,
            // and can block the code the same way.
            MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
            if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                showDialogErrorChargeBack(mPaymentCode);
            } else {
                CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                // The card flags are cleared only when the code is not blocked. After a
                // charge-back block they are left set.
                mIsMobilePayCreditCardPayment = false;
                mIsMobilePayGiftCardPayment = false;
            }
        }
    };



}
