package com.talrino.mobile.olivegarden.ui.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AccountModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GetSecurityTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaypalModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RSATokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ReferenceToken;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.ui.view.CapManChangePickupTimeDialog;
import com.talrino.mobile.olivegarden.ui.view.InputCVVDialog;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Payment step of the order flow: lists saved and temporary credit and gift cards, collects the
 * CVV for the chosen credit card, and fetches an RSA security token before handing the card or
 * PayPal data to payeezyServiceCall.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener, SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private static final String TAG = PaymentInfoFragment.class.getSimpleName();
    private boolean giftCard = false;

    private CapManChangePickupTimeDialog changePickupTimeDialog;
    private InputCVVDialog inputCVVDialog;
    private List<CreditCardSubmitModel> listCreditCard = new ArrayList();
    private List<GiftCardListModel> listGiftCard = new ArrayList();
    private List<PaymentBothCardModel> listBothCard = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private TextView tvPay;
    private UserProfileModel userProfileModel;
    private String  checkPymtType;
    String pickupDate, pickupTime;
    String pickUpDateToPost;

    private CreditCardSubmitModel mSelectedCreditCard;

    private String mCachedCapmanNextAvailableTime, mCachedCapmanNextAvailableDate;

    /**
     * Set true by onTabPaused; the shown code never resets it.
     */
    private boolean mIsAppPausedMpayFlow;

    private Timer mTimer;

    private TimerTask mTimerTask;


    /**
     * "Today" and "Tomorrow" labels are replaced by the restaurant's actual current or next date;
     * any other stored pick date is posted as it is.
     */
    private void getPickupDateTime(){
        pickupDate = CalenderUtils.getFormattedDate(PreferenceManager.DATE_PICK.getStringValue(getActivity()), true, getActivity());
        pickupTime = PreferenceManager.TIME_PICK.getStringValue(getActivity());

        if(pickupDate.contains(getString(R.string.today_date))){
            pickUpDateToPost = CalenderUtils.getCurrentDate(OrderUtils.getRestaurantDetail(getActivity()));
        }else if(pickupDate.contains(getString(R.string.tomorrow_date))){
            pickUpDateToPost = CalenderUtils.getTomorrowDate(OrderUtils.getRestaurantDetail(getActivity()));
        }else{
            pickUpDateToPost = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        }
    }

    /**
     * addTemporaryCreditCard runs whether or not saved cards exist, so that entry is always added
     * after the saved cards.
     */
    private void setDefaultPaymentMethod(){
        addTemporaryGiftCard();
        if(!giftCard) {
            giftCard = true;
        }

        if(!listCreditCard.isEmpty()) {
            for (int i = 0; i < listCreditCard.size(); i++) {
                PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                paymentBothCardModel.setCreditCard(true);
                paymentBothCardModel.setCcModel(listCreditCard.get(i));
                listBothCard.add(paymentBothCardModel);
            }
            addTemporaryCreditCard();
        }else{
            addTemporaryCreditCard();
        }

        setRecyclerCardView();

        // listBothCard is never set to null in the shown code, so the button state depends only on
        // whether a card is selected. With PAY_REST the button is left in its current state rather
        // than enabled.
        if(listBothCard != null && !isCardSelected()){
            disableButton(tvPay);
        }else{
            if(!"PAY_REST".equalsIgnoreCase(checkPymtType)) {
                enableButton(tvPay);
            }
        }
    }

    /**
     * An empty list counts as nothing selected.
     */
    private boolean isCardSelected(){
        for(PaymentBothCardModel paymentBothCardModel : listBothCard){
            if(paymentBothCardModel.isSelected()){
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a layout manager already attached to mRecyclerView.
     */
    private void scrollToSelectedPosition(int position){
        mRecyclerView.getLayoutManager().scrollToPosition(position);
    }

    /**
     * Plain JSON is tried first and the decrypted payload second; returns null if both fail, so
     * callers must check for null.
     */
    private JSONObject getProfileJson(String data) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            LOG.e(TAG, "Error: ", e);
            try
            {
                jsonObject = new JSONObject(CommonUtils.decryptMessage(data,getActivity()));
            }
            catch(Exception ex)
            {
                LOG.e(TAG, "Error: ", ex);
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
        return jsonObject;
    }

    /**
     * Only a synchronous exception from starting the call lands in the catch; it then drops the
     * progress dialog and falls back to guest cards. Async results go to getProfileCallBack.
     */
    private void updateUserProfileFromService(){
        String userId=PreferenceManager.PREF_USERID.getStringValue(getActivity());
        UserId userIdModel = new UserId(userId);
        showLoadingProgressDialog(getActivity());
        try {
            AccountService.getInstance().getProfileDetails(getActivity(), userIdModel, getProfileCallBack);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            setGuestPaymentCards();
        }
    }

    /**
     * Any non-empty stored profile takes the user-card path, even if parsing yields null. Null
     * card or gift lists leave the previous lists in place.
     */
    private void setUpdatedUserProfileToCardView(){
        String data = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (!CommonUtils.isEmptyTextOrNull(data)) {
            userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(data, UserProfileModel.class);
            if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
                String defaultPaymentToken = userProfileModel.getUserInfo().getDefaultCreditCardPaymentToken();
                if (userProfileModel.getUserInfo().getCardsList() != null) {
                    listCreditCard=sortCreditCardbyDefault(defaultPaymentToken,userProfileModel.getUserInfo().getCardsList());
                }
                if (userProfileModel.getUserInfo().getGiftCards() != null) {
                    listGiftCard= userProfileModel.getUserInfo().getGiftCards();
                }
            }
            setUserPaymentCards();
        } else {
            setGuestPaymentCards();
        }
    }

    @Override
    public void onDestroy() {
        // The pickup-time dialog is dismissed before super.onDestroy, while its fragment manager
        // is still usable.
        destroyChangePickupTimeDialog();
        super.onDestroy();
    }

    @Override
    public void onTabPaused() {
        super.onTabPaused();
        mIsAppPausedMpayFlow = true;
        // Both the timer and its task are cancelled so no scheduled update fires while the tab is
        // paused.
        if (null != mTimer) {
            mTimer.cancel();
        }

        if (null != mTimerTask) {
            mTimerTask.cancel();
        }

        // A cached next-available slot is applied only when both the time and the date are
        // non-empty.
        if ((!TextUtils.isEmpty(mCachedCapmanNextAvailableTime)) && (!TextUtils.isEmpty(mCachedCapmanNextAvailableDate))) {
            updatePickupTimeAfterCapManModal(mCachedCapmanNextAvailableTime, mCachedCapmanNextAvailableDate);
        }
    }

    private void destroyChangePickupTimeDialog() {
        if (null != changePickupTimeDialog) {
            // dismiss is called only when the dialog is showing a Dialog; the reference is cleared
            // either way.
            if (null != changePickupTimeDialog.getDialog()) {
                changePickupTimeDialog.dismiss();
            }
        }
        changePickupTimeDialog = null;
    }

    /**
     * triggerEvent 2 is the TO-GO order and 3 is the MPAY flow; any other value just stores the
     * CVV.
     */
    private void controlInputCVVDialog(final String prePopulateCardCode,
                                       final String prePopulateCardNum,
                                       boolean isShowable,
                                       final boolean isFromIdleModal,
                                       final boolean isCreateOrderFirst,
                                       final int triggerEvent) {
        if (getFragmentManager() == null) {
            return;
        }
        // The dialog and its listener are built once and reused. The listener keeps the
        // isFromIdleModal, isCreateOrderFirst and triggerEvent values from the call that created
        // it, so later calls cannot change them.
        if (null == inputCVVDialog) {
            inputCVVDialog = new InputCVVDialog();
            inputCVVDialog.setValue(prePopulateCardCode, prePopulateCardNum,
                    new InputCVVDialog.OnDialogClickListener() {
                        @Override
                        public void onClickPay(String cardCvv) {

                            TalrinoAnalyticUtils.callTrackPayCVVModal("order togo|payment");

                            // The CVV is stored on the selected card before branching, because
                            // checkAppRsaEnabled later reads it back from mSelectedCreditCard.
                            mSelectedCreditCard.setPaymentCVV(cardCvv);
                            /*
                             * TO-GO order
                             */
                            if (triggerEvent == 2) {
                                if (isCreateOrderFirst) {
                                    if (isFromIdleModal) {
                                        updatePickupTimeAfterIdleModal(true);
                                    } else {
                                        // The create-order cache is refreshed from the user info
                                        // before the token request starts.
                                        updateCreateOrderCacheBasedOnUserInfo();
                                        checkAppRsaEnabled("ToGoRSAToken", "ToGoValidateToken", false, null, null);
                                    }
                                } else {
                                    checkAppRsaEnabled("ToGoRSAToken", "ToGoValidateToken", false, null, null);
                                }
                            } else if (triggerEvent == 3) {
                                /*
                                 * MPAY flow
                                 */
                                mSelectedCreditCard.setPaymentCVV(cardCvv);
                                checkAppRsaEnabled("MobilePayRSAToken", "MobilePayValidateToken", false, null, null);
                            }
                        }

                        @Override
                        public void onClickChangePayment() {
                            // Only the progress dialog is cleared here, so the user can pick
                            // another card.
                            dismissProgressDialog();
                            TalrinoAnalyticUtils.callTrackChangePaymentCVVModal("order togo|payment");
                        }
                    });
            // Not cancelable, so the dialog closes only through Pay or Change Payment.
            inputCVVDialog.setCancelable(false);
        }
        // Returning early keeps an already added dialog from being shown twice.
        if (null != inputCVVDialog && inputCVVDialog.isAdded()) {
            return;
        }
        if (getFragmentManager() != null && isShowable && !inputCVVDialog.isAdded()) {
            try {
                TalrinoAnalyticUtils.trackActionShowingCVVModal("order togo|payment");
                // Card type and alias are set on every show because the dialog instance is reused
                // across cards.
                inputCVVDialog.setCardType(mSelectedCreditCard.getCardType());
                inputCVVDialog.setCardAlias(mSelectedCreditCard.getCardAlias());
                inputCVVDialog.show(getFragmentManager(), TAG);
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
            }
        } else if (getFragmentManager() != null && null != inputCVVDialog) {
            // When isShowable is false, the dialog still appears if PREFERENCE_SHOPPING_CART is
            // set; otherwise it is dismissed.
            if (!inputCVVDialog.isAdded() && PreferenceManager.PREFERENCE_SHOPPING_CART.getBooleanValue(getContext())) {
                TalrinoAnalyticUtils.trackActionShowingCVVModal("order togo|payment");
                inputCVVDialog.show(getFragmentManager(), TAG);
            } else {
                inputCVVDialog.dismiss();
            }
        }
    }

    /**
     * With RSA disabled, no token is fetched: ToGoValidateToken goes to validateSubmitOrder and
     * any other type to submitOrderPayAtRestaurantProcess. payerId and nonce are used only when
     * isPaypal is true.
     */
    private void checkAppRsaEnabled(String tokenType, final String validateTokenTransactionType, final boolean isPaypal, final String payerId, final String nonce) {
        try {
            if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getActivity()).isAppRsaEnabled()) {
                showLoadingProgressDialog(getActivity());
                GetSecurityTokenModel securityTokenModel = new GetSecurityTokenModel();
                securityTokenModel.setTransactionType(tokenType);
                securityTokenModel.setCorrelationID("");
                PaymentService.getInstance().getSecurityToken(getContext(), securityTokenModel, new RetrofitCallBack<String>() {

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // The callback can arrive after the fragment is detached; without an
                        // activity, nothing is touched.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            // The response cookie is saved before the body is parsed, including
                            // when parsing later fails.
                            saveCookie(getContext(), response);
                            JSONObject jsonObject = null;
                            try {
                                // As in getProfileJson, the body may arrive as plain JSON or
                                // encrypted; a null result shows the service-off dialog.
                                jsonObject = new JSONObject(response.body());
                            } catch (JSONException e) {
                                LOG.e(TAG, "Error: ", e);
                                try
                                {
                                    jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(),getActivity()));
                                }
                                catch(Exception ex)
                                {
                                    LOG.e(TAG, "Error: ", ex);
                                }
                            }catch(Exception e){
                                LOG.e(TAG, "Error: ", e);
                            }
                            if(jsonObject == null) {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                                return;
                            }
                            if (jsonObject != null) {
                                RSATokenModel rsaToken = CommonUtils.convertJsonToClass(jsonObject.toString(), RSATokenModel.class);
                                // A token without a public key is treated as a service failure.
                                if (null != rsaToken && !TextUtils.isEmpty(rsaToken.getPublicKey())) {
                                    if (isPaypal) {
                                        PayeezyRequestModel payeezyRequestModel = new PayeezyRequestModel();
                                        AccountModel accountModel = new AccountModel();
                                        // The PayPal path sends payerId and nonce under a PAYPAL
                                        // account, with a multi-use TRANS_ARMOR reference token
                                        // and the partial-AVS merchant id.
                                        accountModel.setType("PAYPAL");

                                        PaypalModel paypalModel = new PaypalModel();
                                        paypalModel.setPayerId(payerId);
                                        paypalModel.setNonce(nonce);
                                        accountModel.setPaypal(paypalModel);
                                        payeezyRequestModel.setAccount(accountModel);

                                        ReferenceToken referenceToken = new ReferenceToken();
                                        referenceToken.setTokenProvider("TRANS_ARMOR");
                                        referenceToken.setTokenType("FORMAT_PRESERVING_MULTI_USE");
                                        payeezyRequestModel.setToken(referenceToken);
                                        payeezyRequestModel.setMerchantId(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getPartialAVSmerchantID(getContext()));
                                        payeezyServiceCall(payeezyRequestModel, rsaToken.getApiKey(), rsaToken.getTokenId(), validateTokenTransactionType, true);
                                    } else {
                                        String cardType = mSelectedCreditCard.getCardType();
                                        String paymentCVV = mSelectedCreditCard.getPaymentCVV();
                                        String creditCardExp_mm = mSelectedCreditCard.getExpirationMonth();
                                        String creditCardExp_yy = mSelectedCreditCard.getExpirationYear();
                                        // Zip falls back to the postal code when the zip is empty.
                                        String cc_zip = TextUtils.isEmpty(mSelectedCreditCard.getBillingAddress().getZip()) ? mSelectedCreditCard.getBillingAddress().getPostalCode() : mSelectedCreditCard.getBillingAddress().getZip();
                                        String cc_address = mSelectedCreditCard.getBillingAddress().getAddress1();
                                        String cc_city = mSelectedCreditCard.getBillingAddress().getCity();
                                        String cc_state = mSelectedCreditCard.getBillingAddress().getState();
                                        String cc_country = mSelectedCreditCard.getBillingAddress().getCountry();
                                        // The stored payment card token and the CVV just entered
                                        // are sent; no raw card number is passed here.
                                        PayeezyRequestModel payeezyRequestModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.generatePayeezyRequestPayload(rsaToken, cardType.toUpperCase(),
                                                null, null, mSelectedCreditCard.getPaymentCardToken(), paymentCVV, creditCardExp_mm, creditCardExp_yy, cc_zip, cc_address, cc_city, cc_state, cc_country, "CLAIM_CHECK_NONCE");
                                        payeezyRequestModel.setMerchantId(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getPartialAVSmerchantID(getContext()));
                                        payeezyServiceCall(payeezyRequestModel, rsaToken.getApiKey(), rsaToken.getTokenId(), validateTokenTransactionType, false);
                                    }
                                } else {
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                            }
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (getActivity() == null) {
                            return;
                        }
                        LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));

                    }
                });
            } else {
                if ("ToGoValidateToken".equalsIgnoreCase(validateTokenTransactionType)) {
                    validateSubmitOrder();
                } else {
                    submitOrderPayAtRestaurantProcess();
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

}
