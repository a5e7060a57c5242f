package com.talrino.mobile.olivegarden.ui.fragments;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.BillingAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayGooglePayPaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayGooglePayModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.GooglePayResponse;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWalletMobilePay;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.wallet.PaymentData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Mobile pay step that builds and sends the payment request for the order in
 * mMobilePayOrderDetails. It covers Google Pay, a stored credit card, a gift card, or a gift card
 * split with Google Pay or a credit card. The balance excludes the tip, which is sent as its own
 * field.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener, SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private static final String TAG = PaymentInfoFragment.class.getSimpleName();

    private EditText mPaymentCodeEt;
    private boolean splitGiftCard;
    private EditText mSendReceiptEmailEditText;
    private SiteConfigModel siteConfigModel;
    private UserProfileModel userProfileModel;
    private boolean isUserLoggedin;
    private String dynamicFPSessionId;
    private ArrayList<String> mNewAddedCardToken = new ArrayList<>();
    private MobilePayOrderResponse mMobilePayOrderDetails;
    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;
    private float mTipAmount;
    private boolean mIsMobilePayCreditCardPayment = false;
    private boolean mIsMobilePayGiftCardPayment = false;
    private boolean mIsMobilePayPaypalPayment = false;
    private boolean mIsMobilePayGooglePayPayment = false;
    private PaymentData mGooglePayPaymentData;
    private GooglePayResponse mGooglePaySdkResponse;

    /**
     * Pays the whole order with Google Pay. It needs mGooglePayPaymentData, the order details and
     * site config to be set.
     */
    private void submitMobilePayPaymentGooglePay() {
        Gson gson = new GsonBuilder().create();
        // Gson yields null when the wallet JSON is empty or the literal null. In that case the
        // progress dialog is closed and nothing is sent. Past this point, payment method data, its
        // info and its tokenization data are assumed present.
        mGooglePaySdkResponse = gson.fromJson(mGooglePayPaymentData.toJson(), GooglePayResponse.class);
        if (mGooglePaySdkResponse == null) {
            dismissProgressDialog();
            return;
        }

        TalrinoDigitalWalletMobilePay talrinoDigitalWallet = new TalrinoDigitalWalletMobilePay();
        // The wallet carries the full balance and the whole tip.
        talrinoDigitalWallet.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        talrinoDigitalWallet.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        talrinoDigitalWallet.setTipAmountCheckLevel(amountFormat.format(mTipAmount));
        talrinoDigitalWallet.setBillingInfo(mGooglePaySdkResponse.getPaymentMethodData().getInfo().getBillingAddress());

        // Correlation id and device local time are sent only when site config enables fraud
        // protection, and are left unset otherwise.
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            talrinoDigitalWallet.setCorrelationId(dynamicFPSessionId);
            talrinoDigitalWallet.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

        // Fixed values sent with every Google Pay submit, single or split.
        talrinoDigitalWallet.setCurrencyCode("USD");
        talrinoDigitalWallet.setSdkVersion("ECv1");
        talrinoDigitalWallet.setStatus("SUCCESS");
        talrinoDigitalWallet.setTransType("GP");
        try {
            // Gson turns the token string into a quoted JSON literal. Dropping the first and last
            // characters removes the quotes but keeps the escapes, so {"a":1} becomes {\"a\":1}
            // before it is URL-encoded.
            String data = gson.toJson(mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().getToken());
            data = data.substring(1, data.length() - 1);
            Log.i(TAG, "submitOrderWithGooglePay: token prepared");
            String dataToEncode = data;
            // The encoded token is written back into the parsed response, which then becomes the
            // transaction info. The response is parsed again from mGooglePayPaymentData on every
            // call, so a second submit does not encode it twice. If UTF-8 encoding throws, the
            // token stays as the SDK sent it.
            mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().setToken(URLEncoder.encode(dataToEncode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithGooglePay: ", e);
        }
        talrinoDigitalWallet.setTranscationInfo(mGooglePaySdkResponse.getPaymentMethodData());
        // The description is URL-encoded too, through the one-argument overload that uses the
        // platform default charset.
        talrinoDigitalWallet.getTranscationInfo().setDescription(URLEncoder.encode(mGooglePaySdkResponse.getPaymentMethodData().getDescription()));
        SubmitMobilePayGooglePayModel submitMobilePayGooglePayModel = new SubmitMobilePayGooglePayModel();
        List<MobilePayGooglePayPaymentDetails> mobilePayGooglePayPaymentDetails = new ArrayList<>();
        MobilePayGooglePayPaymentDetails paymentDetails = new MobilePayGooglePayPaymentDetails();
        paymentDetails.setTalrinoDigitalWallet(talrinoDigitalWallet);
        mobilePayGooglePayPaymentDetails.add(paymentDetails);
        submitMobilePayGooglePayModel.setPaymentDetails(mobilePayGooglePayPaymentDetails);

        // The receipt goes to the profile email when the user is logged in and user info is
        // loaded. Otherwise it goes to whatever is typed in the receipt field, which may be empty.
        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayGooglePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayGooglePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = false;
            mIsMobilePayPaypalPayment = false;
            // The four flags record which payment kinds this request covers and are set just
            // before it goes out with mPayCardPaymentCallBack. A BaseException is only logged, and
            // the flags keep these values.
            mIsMobilePayGooglePayPayment = true;
            MobilePayPaymentServices.getInstance().submitMobilePayGooglePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayGooglePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Splits the order between the selected gift card and Google Pay. It needs a selected gift
     * card as well as the Google Pay data.
     */
    private void submitMobilePayPaymentSplitGooglePay() {
        float modifiedGiftCardAmount = 0.0f;
        float modifiedCardAmount = 0.0f;
        float tipAmount = 0.0f;
        // Share of the tip carried by the gift card, proportional to its balance
        float tipAmountPercentage = (mSelectedGiftCard.getGiftCardBalance() / (mMobilePayOrderDetails.getBalance() + mTipAmount)) * mTipAmount;

        tipAmount = tipAmountPercentage;

        // The gift card is charged its whole balance, this amount plus its tip share, and the card
        // covers the rest. With balance 40, tip 10 and a gift card balance of 25, the tip share is
        // 25 / 50 * 10 = 5. The gift card amount is then 20 and the card amount 20, with a card
        // tip of 5. Amounts add up to the balance and tips to the tip, apart from float rounding.
        // The gift card balance has to be below balance plus tip, or the card amount comes out
        // zero or negative.
        modifiedGiftCardAmount = mSelectedGiftCard.getGiftCardBalance() - tipAmount;
        modifiedCardAmount = mMobilePayOrderDetails.getBalance() - modifiedGiftCardAmount;

        Gson gson = new GsonBuilder().create();
        mGooglePaySdkResponse = gson.fromJson(mGooglePayPaymentData.toJson(), GooglePayResponse.class);
        if (mGooglePaySdkResponse == null) {
            dismissProgressDialog();
            return;
        }

        TalrinoDigitalWalletMobilePay talrinoDigitalWallet = new TalrinoDigitalWalletMobilePay();
        // The wallet carries only the card share and what is left of the tip after the gift card
        // share.
        talrinoDigitalWallet.setAmount(amountFormat.format(modifiedCardAmount));
        talrinoDigitalWallet.setAuthAmount(amountFormat.format(modifiedCardAmount));
        talrinoDigitalWallet.setTipAmountCheckLevel(amountFormat.format(mTipAmount - tipAmount));
        talrinoDigitalWallet.setBillingInfo(mGooglePaySdkResponse.getPaymentMethodData().getInfo().getBillingAddress());

        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            talrinoDigitalWallet.setCorrelationId(dynamicFPSessionId);
            talrinoDigitalWallet.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

        talrinoDigitalWallet.setCurrencyCode("USD");
        talrinoDigitalWallet.setSdkVersion("ECv1");
        talrinoDigitalWallet.setStatus("SUCCESS");
        talrinoDigitalWallet.setTransType("GP");
        try {
            // Same token handling as the single Google Pay submit: quotes dropped, escapes kept,
            // then URL-encoded and written back.
            String data = gson.toJson(mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().getToken());
            data = data.substring(1, data.length() - 1);
            Log.i(TAG, "submitOrderWithGooglePay: token prepared");
            String dataToEncode = data;
            mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().setToken(URLEncoder.encode(dataToEncode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithGooglePay: ", e);
        }
        talrinoDigitalWallet.setTranscationInfo(mGooglePaySdkResponse.getPaymentMethodData());
        talrinoDigitalWallet.getTranscationInfo().setDescription(URLEncoder.encode(mGooglePaySdkResponse.getPaymentMethodData().getDescription()));
        SubmitMobilePayGooglePayModel submitMobilePayGooglePayModel = new SubmitMobilePayGooglePayModel();
        List<MobilePayGooglePayPaymentDetails> mobilePayGooglePayPaymentDetails = new ArrayList<>();
        MobilePayGooglePayPaymentDetails paymentDetails = new MobilePayGooglePayPaymentDetails();
        paymentDetails.setTalrinoDigitalWallet(talrinoDigitalWallet);
        mobilePayGooglePayPaymentDetails.add(paymentDetails);
        // The gift card entry follows the wallet entry in the same list, so both payments go in
        // one request.
        MobilePayGooglePayPaymentDetails paymentDetailsGC = new MobilePayGooglePayPaymentDetails();
        GiftCardSubmitModel giftCard = new GiftCardSubmitModel();
        giftCard.setAmount(amountFormat.format(modifiedGiftCardAmount));
        giftCard.setAuthAmount(amountFormat.format(modifiedGiftCardAmount));
        giftCard.setTipAmount(amountFormat.format(tipAmountPercentage));
        giftCard.setGiftCardType(getString(R.string.lnhorn));
        giftCard.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCard.setCorrelationId(dynamicFPSessionId);
            giftCard.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paymentDetailsGC.setGiftCard(giftCard);
        mobilePayGooglePayPaymentDetails.add(paymentDetailsGC);
        submitMobilePayGooglePayModel.setPaymentDetails(mobilePayGooglePayPaymentDetails);

        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayGooglePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayGooglePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = false;
            // A split payment sets both the gift card and the Google Pay flag.
            mIsMobilePayGooglePayPayment = true;
            MobilePayPaymentServices.getInstance().submitMobilePayGooglePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayGooglePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Pays the whole balance and tip with the selected credit card.
     */
    private void submitMobilePayPaymentCreditCard() {
        SubmitMobilePayModel submitMobilePayModel = new SubmitMobilePayModel();
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        CreditCardSubmitModel creditCard = new CreditCardSubmitModel();

        creditCard.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        creditCard.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        creditCard.setTipAmount(amountFormat.format(mTipAmount));
        creditCard.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCard.setCreditCardType(mSelectedCreditCard.getCardType());
        creditCard.setExpirationMonth(mSelectedCreditCard.getExpirationMonth());
        creditCard.setExpirationYear(mSelectedCreditCard.getExpirationYear());
        creditCard.setCardAlias(mSelectedCreditCard.getCardAlias());
        creditCard.setNickName(mSelectedCreditCard.getNameOnCard());
        creditCard.setTax(null);
        creditCard.setTemporary(null);
        creditCard.setIsUsed(null);
        BillingAddress billingAddress = mapBillingAddress(mSelectedCreditCard);
        billingAddress.setSavedAddress(null);
        creditCard.setBillingAddress(billingAddress);

        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            creditCard.setCorrelationId(dynamicFPSessionId);
            creditCard.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        creditCard.setIsDefaultList(null);
        creditCard.setAccepted(null);
        // Only a card added in this session and marked temporary goes as a one-off credit card:
        // not saved to the profile and not the default. A saved card, or a new one that is not
        // temporary, goes in the vaulted slot as a card on file.
        if (mNewAddedCardToken != null && (mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken()))) {
            if (mSelectedCreditCard.getTemporary()) {
                creditCard.setAcceptClientType("app-mobilepay-tokenize");
                creditCard.setSaveCardToProfile(false);
                creditCard.setAcceptConceptCode("LH");
                paymentDetails.setDefaultCard(false);
                paymentDetails.setCreditCard(creditCard);
            } else {
                paymentDetails.setCardOnFile(true);
                paymentDetails.setVaultedCard(creditCard);
            }
        } else {
            paymentDetails.setCardOnFile(true);
            paymentDetails.setVaultedCard(creditCard);
        }
        paymentDetailsList.add(paymentDetails);
        submitMobilePayModel.setPaymentDetails(paymentDetailsList);


        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            mIsMobilePayCreditCardPayment = true;
            mIsMobilePayGiftCardPayment = false;
            mIsMobilePayPaypalPayment = false;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Pays the whole balance and tip with the selected gift card. Its own balance is not checked
     * against the charge here.
     */
    private void submitMobilePayPaymentGiftCard() {
        SubmitMobilePayModel submitMobilePayModel = new SubmitMobilePayModel();
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        GiftCardSubmitModel giftCard = new GiftCardSubmitModel();

        giftCard.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        giftCard.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        giftCard.setTipAmount(amountFormat.format(mTipAmount));
        giftCard.setGiftCardType(getString(R.string.lnhorn));
        giftCard.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCard.setCorrelationId(dynamicFPSessionId);
            giftCard.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paymentDetails.setGiftCard(giftCard);
        paymentDetailsList.add(paymentDetails);
        submitMobilePayModel.setPaymentDetails(paymentDetailsList);


        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = false;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Splits the order between the selected gift card and the selected credit card.
     */
    private void submitMobilePayPaymentSplitCC() {
        float modifiedGiftCardAmount = 0.0f;
        float modifiedCardAmount = 0.0f;
        float tipAmount = 0.0f;
        // Share of the tip carried by the gift card, proportional to its balance
        float tipAmountPercentage = (mSelectedGiftCard.getGiftCardBalance() / (mMobilePayOrderDetails.getBalance() + mTipAmount)) * mTipAmount;

        tipAmount = tipAmountPercentage;

        // Same split as the split Google Pay submit. With balance 40, tip 10 and a gift card
        // balance of 25, each side gets amount 20 and tip 5. It needs a gift card balance below
        // balance plus tip.
        modifiedGiftCardAmount = mSelectedGiftCard.getGiftCardBalance() - tipAmount;
        modifiedCardAmount = mMobilePayOrderDetails.getBalance() - modifiedGiftCardAmount;

        SubmitMobilePayModel submitMobilePayModel = new SubmitMobilePayModel();
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        CreditCardSubmitModel creditCard = new CreditCardSubmitModel();
        creditCard.setAmount(amountFormat.format(modifiedCardAmount));
        creditCard.setAuthAmount(amountFormat.format(modifiedCardAmount));
        creditCard.setTipAmount(amountFormat.format(mTipAmount - tipAmount));
        creditCard.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCard.setCreditCardType(mSelectedCreditCard.getCardType());
        creditCard.setExpirationMonth(mSelectedCreditCard.getExpirationMonth());
        creditCard.setExpirationYear(mSelectedCreditCard.getExpirationYear());
        creditCard.setCardAlias(mSelectedCreditCard.getCardAlias());
        creditCard.setNickName(mSelectedCreditCard.getNameOnCard());
        creditCard.setBillingAddress(mapBillingAddress(mSelectedCreditCard));

        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            creditCard.setCorrelationId(dynamicFPSessionId);
            creditCard.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        creditCard.setIsDefaultList(null);
        creditCard.setAccepted(null);
        // Same card routing as the single card submit: new temporary cards as one-off credit
        // cards, everything else as vaulted cards on file.
        if (mNewAddedCardToken != null && (mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken()))) {
            if (mSelectedCreditCard.getTemporary()) {
                creditCard.setAcceptClientType("app-mobilepay-tokenize");
                creditCard.setSaveCardToProfile(false);
                creditCard.setAcceptConceptCode("LH");
                paymentDetails.setDefaultCard(false);
                paymentDetails.setCreditCard(creditCard);
            } else {
                paymentDetails.setCardOnFile(true);
                paymentDetails.setVaultedCard(creditCard);
            }
        } else {
            paymentDetails.setCardOnFile(true);
            paymentDetails.setVaultedCard(creditCard);
        }
        paymentDetailsList.add(paymentDetails);
        // The gift card entry is added after the card entry, and both go in one request.
        PaymentDetails paymentDetailsGC = new PaymentDetails();
        GiftCardSubmitModel giftCard = new GiftCardSubmitModel();
        giftCard.setAmount(amountFormat.format(modifiedGiftCardAmount));
        giftCard.setAuthAmount(amountFormat.format(modifiedGiftCardAmount));
        giftCard.setTipAmount(amountFormat.format(tipAmount));
        giftCard.setGiftCardType(getString(R.string.lnhorn));
        giftCard.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCard.setCorrelationId(dynamicFPSessionId);
            giftCard.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

        paymentDetailsGC.setGiftCard(giftCard);
        paymentDetailsList.add(paymentDetailsGC);

        submitMobilePayModel.setPaymentDetails(paymentDetailsList);


        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {

            mIsMobilePayCreditCardPayment = true;
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = false;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * The dialog can't be cancelled or closed by touching outside, so only OK closes it. For a
     * split gift card payment, OK first restarts fetching payment details with the entered payment
     * code.
     */
    private void showCreditCardValidationFailed() {
        final TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
        talrinoDialog.createDialog(null, getResources().getString(R.string.cc_validation_failed),
                getResources().getString(R.string.button_text_ok), "");
        talrinoDialog.setCanceledOnTouchOutside(false);
        talrinoDialog.setCancelAble(false);
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splitGiftCard) {
                    startGettingPaymentDetails(mPaymentCodeEt.getText().toString());
                }
                talrinoDialog.dismiss();
            }
        });
        talrinoDialog.show();
    }

}
