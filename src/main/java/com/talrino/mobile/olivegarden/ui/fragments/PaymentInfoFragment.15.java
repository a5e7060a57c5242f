package com.talrino.mobile.olivegarden.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayPaypalPaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayPaypalModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenReponseModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalBillingInfo;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalMobilePayPayment;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalTransactionInfo;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private static final String TAG;
    private boolean splitGiftCard = false; // default state is split gift card is false

    private SiteConfigModel siteConfigModel;

    private View mTaxView;

    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;
    private float mTipAmount;
    private String dfpSessionId;
    private String dynamicFPSessionId;
    private TextView tvPay;
    private EditText mSendReceiptEmailEditText;
    private UserProfileModel userProfileModel;
    private boolean isUserLoggedin;
    private PayPalAccountNonce payPalAccountNonce;
    private SessionTokenModel mSessionTokenModel;
    private boolean mIsMobilePayCreditCardPayment = false;
    private boolean mIsMobilePayGiftCardPayment = false;
    private boolean mIsMobilePayPaypalPayment = false;
    private boolean mIsMobilePayGooglePayPayment = false;
    private MobilePayOrderResponse mMobilePayOrderDetails;


    private void payeezyServiceCall(PayeezyRequestModel payeezyRequestModel, String payeezyKey,
                                    String payeezyToken, String orderType, boolean isPaypal) {

        RetrofitServices service = RetrofitNetworkClient.getPayeezyService(getActivity());
        // Request id is "MAPP" followed by day, month, four-digit year, hour, minute and second in
        // 24-hour form. Two calls within the same second get the same id.
        String requestId = "MAPP" + (new SimpleDateFormat("ddMMyyyyHHmmss")).format(new Date());
        long timeMills = System.currentTimeMillis();

        service.getPayeezyToken(payeezyKey, "Bearer " + payeezyToken, requestId, timeMills, payeezyRequestModel).enqueue(new RetrofitCallBack<PayeezyResponseModel>() {
            @Override
            public void onResponse(Call<PayeezyResponseModel> call, Response<PayeezyResponseModel> response) {
                if (response.isSuccessful()) {
                    // The PayPal path needs paypal.credit in the body and goes on to submit the
                    // order with its token and expiry. The card path needs only a top-level token
                    // and goes on to server-side validation.
                    if (isPaypal) {
                        PayeezyResponseModel payeezyResponseModel = response.body();
                        if (payeezyResponseModel != null && payeezyResponseModel.getPaypal() != null && payeezyResponseModel.getPaypal().getCredit() != null) {
                            PaypalResponse paypalResponse = new PaypalResponse();
                            paypalResponse.setPaypalToken(payeezyResponseModel.getPaypal().getCredit().getToken().getTokenId());
                            paypalResponse.setExpiryMonth(payeezyResponseModel.getPaypal().getCredit().getExpiryDate().getMonth());
                            paypalResponse.setExpiryYear(payeezyResponseModel.getPaypal().getCredit().getExpiryDate().getYear());
                            submitOrderWithPayPal(paypalResponse);
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } else {
                        if (response.body() != null && response.body().getToken() != null) {
                            // The arguments map onto validateToken(orderType, tokenId, token,
                            // nonce). The bearer payeezyToken becomes tokenId, the saved card
                            // token becomes token, and the token id Payeezy just returned becomes
                            // nonce.
                            validateToken(orderType, payeezyToken, mSelectedCreditCard.getPaymentCardToken(), response.body().getToken().getTokenId());
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                        }
                    }
                } else {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                }
            }

            @Override
            public void onFailure(Call<PayeezyResponseModel> call, Throwable t) {
                LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
            }
        });
    }


    /**
     * Asks the server to validate the card token against the nonce. On success,
     * "ToGoValidateToken" continues the to-go order, and any other orderType continues the
     * pay-at-restaurant flow. Every failure dismisses the progress dialog and shows an error.
     */
    private void validateToken(final String orderType, final String tokenId, String token, String nonce) {
        ValidateTokenModel model = new ValidateTokenModel();
        model.setTransactionType(orderType);
        model.setTokenProvider("UCOM");
        model.setTokenType("CLAIM_CHECK_NONCE");
        model.setTokenId(tokenId);
        model.setToken(token);
        model.setNonce(nonce);


        PaymentService paymentService = PaymentService.getInstance();
        try {
            paymentService.validateToken(getContext(), model, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // The callback can arrive after the fragment is detached. In that case
                    // getActivity() is null, and all UI work is skipped.
                    if (getActivity() != null) {

                        if (response.isSuccessful()) {
                            JSONObject jObj = null;

                            // The cookie is saved before parsing, so it is kept even when the body
                            // cannot be read.
                            saveCookie(getContext(), response);
                            // Extract response and convert it to JSONObject
                            try {
                                // The body is first read as plain JSON. Only if that fails with a
                                // JSONException is it treated as an encrypted message and
                                // decrypted before parsing.
                                jObj = new JSONObject(response.body());
                            } catch (JSONException e) {
                                LOG.e(TAG, "Error: ", e);
                                try {
                                    jObj = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                                } catch (Exception e1) {
                                    LOG.e(TAG, "Error: ", e1);
                                }

                            } catch (Exception e) {
                                LOG.e(TAG, "Error: ", e);
                            }

                            // If both parsing attempts fail, jObj stays null and the flow ends
                            // here with the error dialog.
                            if (jObj == null) {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                                return;
                            }
                            if (jObj != null) {
                                ValidateTokenReponseModel validateTokenReponseModel = CommonUtils.convertJsonToClass(jObj.toString(), ValidateTokenReponseModel.class);
                                if ("success".equalsIgnoreCase(validateTokenReponseModel.getStatus())) {
                                    if ("ToGoValidateToken".equalsIgnoreCase(orderType)) {
                                        validateSubmitOrder();
                                    } else {
                                        submitOrderPayAtRestaurantProcess();
                                    }
                                } else {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                            }

                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() != null) {
                        LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                    }
                }
            });
        } catch (Exception exception) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }

    }

    public TextView getTvPay() {
        return tvPay;
    }

    /**
     * Method to get tax view component.
     *
     * @return the tax view
     */
    public View getmTaxView() {
        return mTaxView;
    }

    private void processOnlinePayment(String orderType) {
        // A null temporary flag counts as a saved card.
        boolean isTempCard = (mSelectedCreditCard.getTemporary() != null && mSelectedCreditCard.getTemporary());
        // Logged-in users paying with a saved card must accept the card acknowledgement first,
        // when the site mandates it. Temporary cards and guests skip this check.
        if (isUserLoggedin && !isTempCard && CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity()) && !mSelectedCreditCard.isAccepted()) {
            forceCheckCardAcknowledgement();
        } else {
            // Without a split, the whole amount goes on the selected card. With a split, the
            // amount is divided between the gift card and the card.
            if (!splitGiftCard) {
                payWithSavedCard(mSelectedCreditCard, orderType);
            } else {
                paymentWithSplit(orderType);
            }
        }
    }

    /**
     * Fetches a session token and keeps its correlation ID in dfpSessionId. Shows the progress
     * dialog on entry.
     */
    private void getSessionToken() throws BaseException {
        showLoadingProgressDialog(getContext());
        PaymentService paymentService = PaymentService.getInstance();
        SessionTokenReq sessionTokenReq = new SessionTokenReq();
        paymentService.getSessionToken(getContext(), sessionTokenReq, new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (getActivity() != null) {
                    if (response.isSuccessful()) {
                        JSONObject fpJson = getJsonObjectFromResponse(PaymentInfoFragment.class, response);
                        if (fpJson != null) {
                            // This is the framework CommonUtils, a different class from the
                            // imported utils.ui.CommonUtils.
                            mSessionTokenModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(fpJson.toString(), SessionTokenModel.class);
                            dfpSessionId = mSessionTokenModel.getCorrelationID();
                        }
                        // For logged-in users the progress dialog is left open for the steps that
                        // follow. It is dismissed here only for guests.
                        if (!isUserLoggedin)
                            dismissProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() != null) {
                    LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Sends the whole order balance as a single PayPal payment, with the tip given separately at
     * check level. The billing address comes from the PayPal nonce, so it must carry a billing
     * address.
     */
    private void submitMobilePayPaymentPayPal() {
        SubmitMobilePayPaypalModel submitMobilePayPaypalModel = new SubmitMobilePayPaypalModel();
        List<MobilePayPaypalPaymentDetails> mobilePayPaypalPaymentDetails = new ArrayList<MobilePayPaypalPaymentDetails>();
        MobilePayPaypalPaymentDetails mobilePayPaypalPaymentDetailsChild = new MobilePayPaypalPaymentDetails();

        PaypalMobilePayPayment paypalMobilePayPayment = new PaypalMobilePayPayment();
        PaypalBillingInfo paypalBillingInfo = new PaypalBillingInfo();

        paypalBillingInfo.setFirstName(payPalAccountNonce.getFirstName());
        paypalBillingInfo.setLastName(payPalAccountNonce.getLastName());
        paypalBillingInfo.setEmail(payPalAccountNonce.getEmail());
        paypalBillingInfo.setPhone(payPalAccountNonce.getPhone());
        paypalBillingInfo.setLine1(payPalAccountNonce.getBillingAddress().getStreetAddress());
        paypalBillingInfo.setLine2("");
        paypalBillingInfo.setCity(payPalAccountNonce.getBillingAddress().getLocality());
        paypalBillingInfo.setPostalCode(payPalAccountNonce.getBillingAddress().getPostalCode());
        paypalBillingInfo.setState(payPalAccountNonce.getBillingAddress().getRegion());
        paypalBillingInfo.setCountryCode(payPalAccountNonce.getBillingAddress().getCountryCodeAlpha2());

        paypalMobilePayPayment.setBillingInfo(paypalBillingInfo);

        PaypalTransactionInfo paypalTransactionInfo = new PaypalTransactionInfo();
        paypalTransactionInfo.setNonce(payPalAccountNonce.getString());
        paypalTransactionInfo.setType("PayPalAccount");
        paypalTransactionInfo.setCorrelationId(payPalAccountNonce.getClientMetadataId());
        paypalTransactionInfo.setPayerId(payPalAccountNonce.getPayerId());

        paypalMobilePayPayment.setTranscationInfo(paypalTransactionInfo);
        // The authorized amount and the charged amount are the same balance. The tip is not
        // included in either.
        paypalMobilePayPayment.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        paypalMobilePayPayment.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        paypalMobilePayPayment.setTipAmountCheckLevel(amountFormat.format(mTipAmount));

        paypalMobilePayPayment.setCurrencyCode("USD");
        paypalMobilePayPayment.setAuthTransID("");
        paypalMobilePayPayment.setStatus("SUCCESS");

        // The correlation ID and device-local time are sent only when the fraud-protect site
        // setting is on. This uses dynamicFPSessionId, not the dfpSessionId taken from the session
        // token.
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            paypalMobilePayPayment.setCorrelationId(dynamicFPSessionId);
            paypalMobilePayPayment.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paypalMobilePayPayment.setTransType("PPP");


        mobilePayPaypalPaymentDetailsChild.setPaypalMobilePayPayment(paypalMobilePayPayment);
        mobilePayPaypalPaymentDetails.add(mobilePayPaypalPaymentDetailsChild);

        submitMobilePayPaypalModel.setPaymentDetails(mobilePayPaypalPaymentDetails);
        // The receipt goes to the profile email when a logged-in profile is loaded. Otherwise it
        // goes to whatever was typed into the email field, which may be empty.
        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayPaypalModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayPaypalModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }

        try {
            // The flags tell the shared mPayCardPaymentCallBack which payment type this request
            // carries. They must be set before the submit call so the callback reads them
            // correctly. A BaseException is only logged, and the flags stay as set.
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = false;
            mIsMobilePayPaypalPayment = true;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPaypalPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayPaypalModel, mPayCardPaymentCallBack);

        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }

    }


    /**
     * Splits the balance and tip between the selected gift card and PayPal. Both parts are sent in
     * one request, PayPal first and then the gift card.
     */
    private void submitMobilePayPaymentSplitPayPal() {


        float giftCardApplicableTip = 0;
        float paypalApplicableTip = 0;
        float paypalOrderAmt = 0;
        float giftCardOrderAmt = 0;

        final float TOTAL_AMOUNT = mMobilePayOrderDetails.getBalance() + mTipAmount;

        // The tip is shared between gift card and PayPal in proportion to the gift card balance
        giftCardApplicableTip = (mSelectedGiftCard.getGiftCardBalance() / TOTAL_AMOUNT) * mTipAmount;
        paypalApplicableTip = mTipAmount - giftCardApplicableTip;
        // The gift card pays its whole balance: order amount plus tip always equals
        // getGiftCardBalance(). With the numbers above, 25 - 5 = 20 of order amount plus 5 of tip.
        giftCardOrderAmt = mSelectedGiftCard.getGiftCardBalance() - giftCardApplicableTip;
        // PayPal covers the rest of the order. In the example, 40 - 20 = 20 of order amount plus 5
        // of tip, so the two parts add up to TOTAL_AMOUNT (20+5+20+5 = 50).
        paypalOrderAmt = mMobilePayOrderDetails.getBalance() - giftCardOrderAmt;


        SubmitMobilePayPaypalModel submitMobilePayPaypalModel = new SubmitMobilePayPaypalModel();
        List<MobilePayPaypalPaymentDetails> mobilePayPaypalPaymentDetails = new ArrayList<MobilePayPaypalPaymentDetails>();


        //Set PayPal Payment Details
        MobilePayPaypalPaymentDetails mobilePayPaypalPaymentDetailsChild = new MobilePayPaypalPaymentDetails();
        PaypalMobilePayPayment paypalMobilePayPayment = new PaypalMobilePayPayment();
        PaypalBillingInfo paypalBillingInfo = new PaypalBillingInfo();

        paypalBillingInfo.setFirstName(payPalAccountNonce.getFirstName());
        paypalBillingInfo.setLastName(payPalAccountNonce.getLastName());
        paypalBillingInfo.setEmail(payPalAccountNonce.getEmail());
        paypalBillingInfo.setPhone(payPalAccountNonce.getPhone());
        paypalBillingInfo.setLine1(payPalAccountNonce.getBillingAddress().getStreetAddress());
        paypalBillingInfo.setLine2("");
        paypalBillingInfo.setCity(payPalAccountNonce.getBillingAddress().getLocality());
        paypalBillingInfo.setPostalCode(payPalAccountNonce.getBillingAddress().getPostalCode());
        paypalBillingInfo.setState(payPalAccountNonce.getBillingAddress().getRegion());
        paypalBillingInfo.setCountryCode(payPalAccountNonce.getBillingAddress().getCountryCodeAlpha2());

        paypalMobilePayPayment.setBillingInfo(paypalBillingInfo);

        PaypalTransactionInfo paypalTransactionInfo = new PaypalTransactionInfo();
        paypalTransactionInfo.setNonce(payPalAccountNonce.getString());
        paypalTransactionInfo.setType("PayPalAccount");
        paypalTransactionInfo.setCorrelationId(payPalAccountNonce.getClientMetadataId());
        paypalTransactionInfo.setPayerId(payPalAccountNonce.getPayerId());

        paypalMobilePayPayment.setTranscationInfo(paypalTransactionInfo);
        paypalMobilePayPayment.setAuthAmount(amountFormat.format(paypalOrderAmt));
        paypalMobilePayPayment.setAmount(amountFormat.format(paypalOrderAmt));
        paypalMobilePayPayment.setTipAmountCheckLevel(amountFormat.format(paypalApplicableTip));

        paypalMobilePayPayment.setCurrencyCode("USD");
        paypalMobilePayPayment.setAuthTransID("");
        paypalMobilePayPayment.setStatus("SUCCESS");

        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            paypalMobilePayPayment.setCorrelationId(dynamicFPSessionId);
            paypalMobilePayPayment.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paypalMobilePayPayment.setTransType("PPP");


        mobilePayPaypalPaymentDetailsChild.setPaypalMobilePayPayment(paypalMobilePayPayment);
        mobilePayPaypalPaymentDetails.add(mobilePayPaypalPaymentDetailsChild);


        //Set Gift Card Details
        MobilePayPaypalPaymentDetails mobilePayPaypalPaymentDetailsChildGiftCard = new MobilePayPaypalPaymentDetails();
        GiftCardSubmitModel giftCardSubmitModel = new GiftCardSubmitModel();
        giftCardSubmitModel.setAmount(amountFormat.format(giftCardOrderAmt));
        giftCardSubmitModel.setAuthAmount(amountFormat.format(giftCardOrderAmt));
        giftCardSubmitModel.setTipAmount(amountFormat.format(giftCardApplicableTip));
        // The gift card type comes from a string resource rather than the card model.
        giftCardSubmitModel.setGiftCardType(getString(R.string.lnhorn));
        giftCardSubmitModel.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        // As for the PayPal part, the fraud-protect fields are added only when the site setting is
        // on.
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            giftCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        mobilePayPaypalPaymentDetailsChildGiftCard.setGiftCard(giftCardSubmitModel);
        mobilePayPaypalPaymentDetails.add(mobilePayPaypalPaymentDetailsChildGiftCard);

        submitMobilePayPaypalModel.setPaymentDetails(mobilePayPaypalPaymentDetails);
        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null)
            submitMobilePayPaypalModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        else
            submitMobilePayPaypalModel.setEmailId(mSendReceiptEmailEditText.getText().toString());


        try {
            // Both the gift card and PayPal flags are true, so the shared mPayCardPaymentCallBack
            // treats this as one request carrying both payment types. The flags are set before the
            // submit call, so they stay set even if it throws.
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = true;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPaypalPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayPaypalModel, mPayCardPaymentCallBack);

        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }

    }


}
