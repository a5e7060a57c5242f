package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailTemplateReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitOrderModel;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.smartpay.googlepay.PaymentsUtil;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.GooglePayResponse;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWallet;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.DialogUtil;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Response;

public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {
    private static final String TAG;
    private List<PaymentBothCardModel> listBothCard = new ArrayList<>();
    private PaymentRecycleAdapter mPaymentAdapter;
    private float mTotalDueAmount;
    private RelativeLayout mGooglePayBtn;
    private TextView mPaymentCodeLabel;
    private EditText mPaymentCodeEt;
    private ImageView mEditImageView, mCancelImageView;
    private RecyclerView mRecyclerView;
    private float mTipAmount;
    private float mPayableAmountBySelectedGC;
    private String mAppliedCouponCode = "";
    private String loyalityPhNo = "";
    private OrdersModel orderModel;
    private boolean isEnableFraudProtectForApp;
    private long prepAndCookTime;
    private boolean isFromMobilePay;
    private MobilePayOrderResponse mMobilePayOrderDetails;
    private RestaurantDetail restaurantDetail;
    private String dynamicFPSessionId;

    private SiteConfigModel siteConfigModel;
    private PaymentData mGooglePayPaymentData;

    private GooglePayResponse mGooglePaySdkResponse;
    private PaymentsClient paymentsClient;

    private boolean splitGiftCard = false;

    @Override
    public void onClick(int position, boolean isForCreditCardSelected) {
        // In split mode the adapter keeps a multi-selection next to the gift card. Otherwise
        // selecting a card clears every other selection.
        if (splitGiftCard) {
            mPaymentAdapter.clearMultiCreditSelection(position);
        } else {
            mPaymentAdapter.clearSelection(position);
        }

        clearPaymentModeView();
        checkCardDetails(position);
        mRecyclerView.smoothScrollToPosition(position);
        clearHighlight(position);
        // In split mode a gift card stays selected but is never shown highlighted.
        if (splitGiftCard) {
            if (listBothCard.get(position).isGiftCard()) {
                listBothCard.get(position).setHighlighted(false);
            }
        }
        // A full refresh is needed because selection and highlight may have changed on several
        // rows, not only the tapped one.
        mPaymentAdapter.notifyDataSetChanged();
    }

    @Override
    public void scrollTo(int paymentPageNum) {
        // Card details and highlights are updated before the jump, and the scroll is not animated,
        // unlike the smooth scroll used on a tap.
        checkCardDetails(paymentPageNum);
        clearHighlight(paymentPageNum);
        mPaymentAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(paymentPageNum);
    }

    private void showInvalidPaymentCode() {
        mPaymentCodeEt.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_color));
        mPaymentCodeLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_color));
        mPaymentCodeLabel.setText(getActivity().getString(R.string.mobile_pay_invalid_payment_code));
    }

    private void showValidPaymentCode() {
        mPaymentCodeEt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        mPaymentCodeLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        mPaymentCodeLabel.setText(getActivity().getString(R.string.payment_code));
    }

    private void resetToDefaultPaymentETView() {
        mPaymentCodeEt.setEnabled(false);
        mEditImageView.setVisibility(View.VISIBLE);
        mCancelImageView.setVisibility(View.GONE);
    }

    private void sendEmailReceipt(String emailId) {
        EmailTemplateReq emailTemplateReq = new EmailTemplateReq();
        emailTemplateReq.setEmailId(emailId);
        // The check number and order id come from the mobile pay order, so that order must be
        // loaded before a receipt is sent.
        emailTemplateReq.setCheckNumber(mMobilePayOrderDetails.getCheckNumber());
        try {
            PaymentService.getInstance().sendEmailReceipt(getActivity(),
                    mMobilePayOrderDetails.getOrderId(), emailTemplateReq, sendEmailReceiptCallBack);
        } catch (BaseException be) {
            LOG.e(TAG, "Error: ", be);
        }
    }

    private void onSendEmailSuccess(Response<String> response) {
        if (response.isSuccessful()) {
            JSONObject responseObject;
            // The body may be plain JSON or an encrypted message. Plain parsing is tried first and
            // decryption is the fallback. If both fail, the method returns without reporting
            // anything.
            try {
                responseObject = new JSONObject(response.body());
            } catch (JSONException er) {
                LOG.e(TAG, "Error: ", er);
                try {
                    responseObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getContext()));
                    LOG.e(TAG, "create response" + responseObject);
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    return;
                }
            }
            // An error object in a successful HTTP response is only logged, and the user is not
            // told.
            if (responseObject.has("error")) {
                try {
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(getContext(),
                            responseObject.toString(), ErrorModel.class);
                    if (null != errorModel && errorModel.getError() != null) {
                        LOG.e(TAG, "Error: ", errorModel.getError().getMessage());
                    }
                } catch (JsonSyntaxException exp) {
                    LOG.e(TAG, "Error: ", exp);
                }
            }
        }
    }

    /**
     * Builds the Google Pay payment data request for the amount due and starts
     * the Google Pay sheet; the result comes back with request code 991.
     */
    public void requestPayment() {
        // The button stays unclickable while the sheet is open, and handleGooglePayResponse turns
        // it back on, so a second tap cannot start another request.
        mGooglePayBtn.setClickable(false);
        Optional<JSONObject> paymentDataRequestJson = PaymentsUtil.getPaymentDataRequest(
                amountFormat.format(mTotalDueAmount), siteConfigModel.getGooglePayConfig());

        if (!paymentDataRequestJson.isPresent()) {
            return;
        }

        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());
        if (request != null) {
            AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), requireActivity(), 991);
        }
    }

    /**
     * Handles the response after getting payment data back from GooglePay.SDK or any error
     * has occurred while getting payment data.
     *
     * @param resultCode Result code of the request.
     * @param data       Intent object carrying the result data.
     */
    public void handleGooglePayResponse(final int resultCode, final Intent data) {

        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                dismissProgressDialog();
                DialogUtil.showDialog(requireContext(),
                        getResources().getString(R.string.error_title_gpay),
                        getResources().getString(R.string.gpay_cancel_payment), getFragmentManager());
                break;
            case Activity.RESULT_OK:
                // The payment data is kept in a field as well as passed on, so it is still there
                // after the pickup-time dialog.
                mGooglePayPaymentData = PaymentData.getFromIntent(data);
                // Mobile pay goes straight to payment. Only regular orders check that the pickup
                // time is still available before submitting.
                if (isFromMobilePay) {
                    mobilePayPayment();
                } else if (!isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
                    showIdleModalPickupTimeDialog();
                } else {
                    submitOrderWithGooglePay(mGooglePayPaymentData);
                }
                break;
            case AutoResolveHelper.RESULT_ERROR:
                dismissProgressDialog();
                Status status = AutoResolveHelper.getStatusFromIntent(data);
                googlePayErrorHandle(status.getStatusCode());
                break;
            default:
                // Do nothing.
        }
        // This runs for every result code, including ones the default case ignores.
        mGooglePayBtn.setClickable(true);
    }

    private void googlePayErrorHandle(int statusCode) {
        // 7 is the network error status code
        if (statusCode == 7){
            DialogUtil.showDialog(requireContext(),
                    getResources().getString(R.string.error_title),
                    getResources().getString(R.string.gpay_network_error), getFragmentManager());
        } else {
            DialogUtil.showDialog(requireContext(),
                    getResources().getString(R.string.error_title),
                    getResources().getString(R.string.gpay_error), getFragmentManager());
        }
    }

    private void submitOrderWithGooglePay(PaymentData paymentData) {
        mGooglePaySdkResponse =
                new GsonBuilder().create().
                        fromJson(paymentData.toJson(), GooglePayResponse.class);

        // If Gson yields no object, the progress dialog is closed and nothing is submitted.
        if (null == mGooglePaySdkResponse) {
            dismissProgressDialog();
            return;
        }

        // Phone number example: "(555) 123-4567" becomes "555-123-4567". The opening parenthesis
        // is removed, the closing one becomes a hyphen and spaces are removed.
        String formattedNo = loyalityPhNo.replaceAll("\\(", "");
        formattedNo = formattedNo.replaceAll("\\)", "-");
        formattedNo = formattedNo.replaceAll(" ", "");

        SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        submitOrderModel.setPaymentAlreadyProcessed("false");
        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(formattedNo);

        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        TalrinoDigitalWallet talrinoDigitalWallet = new TalrinoDigitalWallet();
        talrinoDigitalWallet.setSdkVersion("ECv1");
        talrinoDigitalWallet.setTransType("GP");
        talrinoDigitalWallet.setCurrencyCode("USD");
        talrinoDigitalWallet.setStatus("SUCCESS");
        talrinoDigitalWallet.setBillingInfo(mGooglePaySdkResponse.getPaymentMethodData().getInfo());
        String data = "";

        try {
            // Gson writes a string token as a quoted JSON string. Dropping the first and last
            // characters removes those quotes and keeps the escaped content, which is then
            // URL-encoded as UTF-8.
            String tokenString = new GsonBuilder().create().toJson(mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().getToken());
            data = tokenString.substring(1, tokenString.length() - 1);
            Log.i(TAG, "submitOrderWithGooglePay: encoding token");
            String encodedTokenValue = URLEncoder.encode(data, "UTF-8");
            // If encoding throws, this line is skipped and the token stays as the SDK returned it.
            mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().setToken(encodedTokenValue);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithGooglePay: ",  e);
        }
        talrinoDigitalWallet.setTranscationInfo(mGooglePaySdkResponse.getPaymentMethodData());
        // The single-argument encode uses the platform default charset, unlike the explicit UTF-8
        // used for the token.
        String encodedDescription = URLEncoder.encode(mGooglePaySdkResponse.getPaymentMethodData().getDescription());
        talrinoDigitalWallet.getTranscationInfo().setDescription(encodedDescription);

        // Fraud-protection fields are sent only when both the app flag and the site config flag
        // for Google Pay are on.
        if (isEnableFraudProtectForApp && siteConfigModel.isFraudProtectAppGooglePayEnabled()) {
            talrinoDigitalWallet.setCorrelationId(dynamicFPSessionId);
            talrinoDigitalWallet.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

        if (splitGiftCard) {
            // Worked example of the split: due 30, gift card 10, tip 4 gives a total of 40 and a
            // gift card tip of 10/40 × 4 = 1. The gift card then gets 9 plus a tip of 1, the user
            // tip is 3, and the wallet amount is 40 − (10 + 3) = 27. Wallet amount plus user tip
            // is 27 + 3 = 30, which is the amount due.
            float totalAmount = mTotalDueAmount + mPayableAmountBySelectedGC;
            float tip = mTipAmount;
            // gift card's share of the tip, proportional to its share of the total
            float gcTip = mPayableAmountBySelectedGC / totalAmount * tip;
            float userTip = tip - gcTip;

            PaymentDetails giftCardSplitPaymentDetails = new PaymentDetails();
            giftCardSplitPaymentDetails.setTransType(getString(R.string.gcb));
            giftCardSplitPaymentDetails.setStatus(getString(R.string.success));
            giftCardSplitPaymentDetails.setAuthTransID("");
            giftCardSplitPaymentDetails.setGiftCard(splitPaymentWithPaypal(
                    mPayableAmountBySelectedGC - gcTip, gcTip));

            // The gift card entry is added before the wallet entry, so in split mode the list
            // always holds the gift card first and Google Pay last.
            paymentDetailsList.add(giftCardSplitPaymentDetails);

            // This works out to mTotalDueAmount minus userTip. The user's share of the tip goes
            // separately in the check-level tip below, not in the amount.
            talrinoDigitalWallet.setAmount(amountFormat.format(
                    totalAmount - (mPayableAmountBySelectedGC + userTip)));
            talrinoDigitalWallet.setAuthAmount(amountFormat.format(
                    totalAmount - (mPayableAmountBySelectedGC + userTip)));
            talrinoDigitalWallet.setTipAmountCheckLevel(amountFormat.format(userTip));
        } else {
            // When the payment is not split, the amount comes from the order's pricing summary
            // total, not from mTotalDueAmount.
            talrinoDigitalWallet.setAmount(amountFormat.format(
                    orderModel.getOrders().getPricingSummary().getTotal()));
            talrinoDigitalWallet.setAuthAmount(amountFormat.format(
                    orderModel.getOrders().getPricingSummary().getTotal()));
            talrinoDigitalWallet.setTipAmountCheckLevel(amountFormat.format(mTipAmount));
        }
        paymentDetails.setTalrinoDigitalWallet(talrinoDigitalWallet);
        paymentDetailsList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsList);
        createOrderBeforeSubmit(submitOrderModel);
    }

    /**
     * Division happens before multiplication, in float. Example: value 50 and percent 15 give 0.5
     * × 15 = 7.5.
     */
    private float calculateValueFromPercentage(float value, int percent) {
        return (value / 100) * percent;
    }

}
