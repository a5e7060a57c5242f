package com.talrino.mobile.olivegarden.ui.fragments;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceResModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderPickUpReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smartpay.googlepay.GooglePay;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.view.CapManChangePickupTimeDialog;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {
    private static final String TAG;
    /**
     * When set, payButtonEvent takes the branch that refreshes the order cache, even if the user
     * info matches.
     */
    private boolean needToUpdateCreateOrder;
    private CreditCardSubmitModel mSelectedCreditCard;
    private CreateOrders createOrders;
    /**
     * Tokens of cards added in this session. The two maps below are keyed by the same tokens.
     */
    private ArrayList<String> mNewAddedCardToken = new ArrayList<>();
    private HashMap<String, String> mNewAddedCardTokenCorelationID = new HashMap<>();
    private HashMap<String, String> mNewAddedSavedCardCVV = new HashMap<>();
    private String newlyAddedCardNumber;
    private CapManChangePickupTimeDialog changePickupTimeDialog;
    private List<AvailableSlotsItem> unavailableSlots;
    private boolean isCapMan;
    private boolean isTimeSelected;
    private boolean isPickupTimeUpdated;
    private String mCachedCapmanNextAvailableTime;
    private String mCachedCapmanNextAvailableDate;
    private Calendar calendar;
    private boolean isFromMobilePay;
    private boolean isUserLoggedin;
    private String mPayloadNonce;
    private PaymentModeView mPaymentModeView;
    private TextView mReceiptEmailErrorMessage;
    private ImageView mReceiptEmailIdWrongWarning;
    private PaypalRequest mSelectedPaypal;
    private PayPalAccountNonce payPalAccountNonce;
    private long prepAndCookTime;
    private RestaurantDetail restaurantDetail;
    private SiteConfigModel siteConfigModel;
    private boolean mSmartPayPaymentInProgress = false;

    private void showReceiptEmailErrorMessage(boolean showError, String errorMessage) {
        if (showError) {
            mReceiptEmailErrorMessage.setText(errorMessage);
            mReceiptEmailErrorMessage.setVisibility(View.VISIBLE);
            mReceiptEmailIdWrongWarning.setVisibility(View.VISIBLE);
        } else {
            mReceiptEmailErrorMessage.setText("");
            mReceiptEmailErrorMessage.setVisibility(View.GONE);
            mReceiptEmailIdWrongWarning.setVisibility(View.GONE);
        }
    }

    public void payPalButtonEvent() {
        if (isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
            if (!isUserInfoMatch()) {
                updateCreateOrderCacheBasedOnUserInfo();
            }
            validateSubmitOrder();
        } else {
            // Marks the idle modal as opened from a smart-pay button, so its OK handler skips the
            // card CVV branch and goes straight to a pickup-time update and resubmit.
            mSmartPayPaymentInProgress = true;
            showIdleModalPickupTimeDialog();
        }
    }

    public void googlePayButtonEvent() {
        if (isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
            if (!isUserInfoMatch()) {
                updateCreateOrderCacheBasedOnUserInfo();
            }
            validateSubmitOrder();
        } else {
            mSmartPayPaymentInProgress = true;
            showIdleModalPickupTimeDialog();
        }
    }

    public void payButtonEvent() {
        // Clears any earlier PayPal selection so a card payment does not carry it into the submit.
        mSelectedPaypal = null;
        if (isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
            if (isUserInfoMatch() && !needToUpdateCreateOrder) {
                // When user info matches and the order needs no update, only cards added in this
                // session are asked for CVV. The else branch below asks only for cards not added
                // in this session. Temporary cards are never asked in either branch.
                if (mSelectedCreditCard != null
                        && mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())
                        && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                        .getSiteConfig(getContext()).isEnableCVVAuthentication()
                        && !Boolean.TRUE.equals(mSelectedCreditCard.getTemporary())) {
                    boolean isTemporaryCard = mSelectedCreditCard.getTemporary() != null
                            && mSelectedCreditCard.getTemporary().booleanValue();
                    // Logged-in users must acknowledge a card that is not yet accepted before any
                    // CVV prompt.
                    if (isUserLoggedin && !isTemporaryCard
                            && CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())
                            && !mSelectedCreditCard.isAccepted()) {
                        forceCheckCardAcknowledgement();
                    } else {
                        controlInputCVVDialog(mSelectedCreditCard.getCardType(),
                                mSelectedCreditCard.getCardAlias(), true, false, false, 2);
                    }
                } else {
                    validateSubmitOrder();
                }
            } else {
                if (mSelectedCreditCard != null
                        && !mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())
                        && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                        .getSiteConfig(getContext()).isEnableCVVAuthentication()
                        && !Boolean.TRUE.equals(mSelectedCreditCard.getTemporary())) {
                    boolean isTemporaryCard = mSelectedCreditCard.getTemporary() != null
                            && mSelectedCreditCard.getTemporary().booleanValue();
                    if (isUserLoggedin && !isTemporaryCard
                            && CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())
                            && !mSelectedCreditCard.isAccepted()) {
                        forceCheckCardAcknowledgement();
                    } else {
                        // This call differs from the one in the matching branch only in the fifth
                        // argument.
                        controlInputCVVDialog(mSelectedCreditCard.getCardType(),
                                mSelectedCreditCard.getCardAlias(), true, false, true, 2);
                    }
                } else {
                    // The order cache is refreshed from the current user info before submitting,
                    // because this branch is reached when the info differs or
                    // needToUpdateCreateOrder is set.
                    updateCreateOrderCacheBasedOnUserInfo();
                    validateSubmitOrder();
                }
            }
        } else {
            showIdleModalPickupTimeDialog();
        }
    }

    public void handlePaypalResponse(String deviceData, String mPayloadNonce, String correlationId, PayPalAccountNonce payPalAccountNonce) {
        this.payPalAccountNonce = payPalAccountNonce;
        this.mPayloadNonce = mPayloadNonce;
        // Mobile-pay responses skip the pickup-time check and PayPal auth.
        if (!isFromMobilePay) {
            if (!isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
                // The progress dialog is dismissed before the modal, and the return keeps auth
                // from running with an expired pickup time.
                dismissProgressDialog();
                showIdleModalPickupTimeDialog();
                return;
            }
            validatePaypalAuth(deviceData, mPayloadNonce, correlationId);
        } else {
            mobilePayPayment();
        }
    }

    public static <T> String convertClassToJson(T object) {
        // Returns null for a null object, rather than the "null" string that Gson would produce.
        return object != null ? new Gson().toJson(object) : null;
    }

    private void checkUnavailableTimeSlot() {
        showLoadingProgressDialog(getActivity());
        String key = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String resStoreNumber = restaurantDetail.getId();
        int OrderTypeApp = PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity());
        String onlyDateTimeFormat = "DASH";
        try {
            OrderService.getInstance().getCapacitySlot(getActivity(), resStoreNumber, key, OrderTypeApp, onlyDateTimeFormat, new RetrofitCallBack() {
                @Override
                public void onResponse(Call call, Response response) {
                    // The callback can arrive after the fragment is detached. Without the activity
                    // there is nothing to show the dialog on.
                    if (getActivity() == null || !isAdded()) return;
                    if (response.isSuccessful() && response.body() != null) {
                        unavailableSlots = PickupTimeUtil
                                .getUnavailableSlotsFromResponse(response.body().toString());
                        // Empty date and time mean nothing is preselected, so the dialog is not
                        // marked as changed by the user.
                        showChangeInPickupTimeDialog("", "");
                    } else
                        CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            //hide progress
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    private void showChangeInPickupTimeDialog(String capmanNextAvailableDate, String capmanNextAvailableTime) {
        // An existing dialog is reshown as it stands, and the date and time passed in are ignored.
        // Clearing the field, as the 111 result does, forces a fresh dialog with the new values.
        if (changePickupTimeDialog != null
                && changePickupTimeDialog.getDialog() != null) {
            changePickupTimeDialog.reshow();
        } else {
            String minPickupTime = PickupTimeUtil.getMinimumPickupTime(getActivity(), restaurantDetail, prepAndCookTime);
            changePickupTimeDialog = new CapManChangePickupTimeDialog();
            changePickupTimeDialog.setContext(getActivity());
            changePickupTimeDialog.setPrepTimd(prepAndCookTime);
            changePickupTimeDialog.setRestaurantDetail(restaurantDetail);
            changePickupTimeDialog.setUnavailableSlots(unavailableSlots);
            changePickupTimeDialog.setMinimumPickupTime(minPickupTime);
            changePickupTimeDialog.setSelectedAvailableDate(capmanNextAvailableDate);
            changePickupTimeDialog.setSelectedAvailableTime(capmanNextAvailableTime);
            changePickupTimeDialog.setCancelable(false);
            if (!TextUtils.isEmpty(capmanNextAvailableDate) && !TextUtils.isEmpty(capmanNextAvailableTime))
                changePickupTimeDialog.setChangeSelectedByUser(true);

            changePickupTimeDialog.setListener(new CapManChangePickupTimeDialog.OnChangePickupTimeButtonListener() {
                @Override
                public void onCancel(String dateTime, String fullDate) {
                    // Cleared so the next call builds a new dialog. The date and time shown at
                    // cancel are kept in the cached fields.
                    changePickupTimeDialog = null;
                    mCachedCapmanNextAvailableTime = dateTime;
                    mCachedCapmanNextAvailableDate = fullDate;
                }

                @Override
                public void onConfirm(String dateTime, String updatedPDate) {
                    changePickupTimeDialog = null;
                    // Leaves pickup-time-selection mode and records that the time changed.
                    // Preferences and the order cache are then saved before the pickup request
                    // goes out.
                    isCapMan = false;
                    isTimeSelected = false;
                    isPickupTimeUpdated = true;
                    updatePickupTimeAfterCapManModal(dateTime, updatedPDate);
                    setPickupOrderAfterCapMan(dateTime, updatedPDate);
                }

                @Override
                public void onArrowButton(String fullDate, String dtTime) {
                    // The dialog is hidden rather than dismissed while the date/time screen is
                    // open, and only if it is still referenced.
                    if (changePickupTimeDialog != null) {
                        changePickupTimeDialog.hide();
                        getNewPickupTime(dtTime, fullDate);
                    }
                }

                @Override
                public void onProgressDialogVisibility(boolean shouldShow) {
                    if (shouldShow)
                        showLoadingProgressDialog(getActivity());
                    else dismissProgressDialog();
                }
            });
            if (getFragmentManager() != null)
                changePickupTimeDialog.show(getFragmentManager(), TAG);
        }
    }

    private void getNewPickupTime(String tempPickupTime, String tempPickupDate) {
        showLoadingProgressDialog(getContext());
        PickupDateTimeFragment pickupDateTimeFragment = new PickupDateTimeFragment();
        Bundle b = new Bundle();
        // Opens the date/time screen in pickup-time-selection mode without creating an order. Its
        // result comes back to this fragment under request code 111.
        b.putBoolean("CALLCREATEORDER", false);
        b.putBoolean("CAPMAN", true);
        b.putString("tempPickupTime", tempPickupTime);
        b.putString("tempPickupDate", tempPickupDate);
        pickupDateTimeFragment.setArguments(b);
        pickupDateTimeFragment.setTargetFragment(this, 111);
        getTabFragmentManager().addFragmentInCurrentTab(pickupDateTimeFragment);
        // isTimeSelected stays false until the 111 result arrives and sets it true.
        isCapMan = true;
        isTimeSelected = false;
        dismissProgressDialog();
    }

    /**
     * Keeps preferences, createOrders and the stored order cache on the same pickup date and time.
     */
    private void updatePickupTimeAfterCapManModal(String pickupTime, String pickDate) {
        PreferenceManager.DATE_PICK.setStringValue(getActivity(), pickDate);
        PreferenceManager.TIME_PICK.setStringValue(getActivity(), pickupTime);
        createOrders.setPickupTime(pickupTime);
        createOrders.setPickupDate(pickDate);
        CacheUtils.updateOrder(getActivity(), createOrders);
    }

    private void setPickupOrderAfterCapMan(String pickupTime, String pickdate) {
        OrderPickUpReqModel orderPickUpReqModel = new OrderPickUpReqModel();
        orderPickUpReqModel.setRequestedPickupTime(pickupTime);
        orderPickUpReqModel.setRequestedPickupDate(pickdate);
        orderPickUpReqModel.setRestaurantId(restaurantDetail.getId());

        try {
            showLoadingProgressDialog(getActivity());
            OrderService.getInstance().setOrderPickUpDetails(getActivity(), orderPickUpReqModel, new RetrofitCallBack<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The body is first parsed as plain JSON, then retried through decryptMessage.
                    // If both fail the response stays null and the service-off dialog is shown.
                    JSONObject setOrderPickUpDetailsResponse = null;
                    if (response.isSuccessful()) {
                        try {
                            setOrderPickUpDetailsResponse = new JSONObject(response.body());
                            dismissProgressDialog();
                        } catch (JSONException e) {
                            LOG.e(TAG, "Error: ", e);
                            try {
                                setOrderPickUpDetailsResponse = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                            } catch (Exception ex) {
                                LOG.e(TAG, "Error: ", ex);
                            }
                            } catch (Exception e) {
                                LOG.e(TAG, "Error: ", e);
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        if (setOrderPickUpDetailsResponse == null) {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                            return;
                        }
                        // An "error" key goes to the submit error handler. Any other response
                        // continues the submit with the new pickup time.
                        if (setOrderPickUpDetailsResponse.has("error")) {
                            submitOrderErrorResponseHandler(setOrderPickUpDetailsResponse.toString());
                        } else {
                            validateSubmitOrder();
                        }
                    } else {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            });
        } catch
        (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            //hide progress
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 888:
                if (data != null && data.getExtras() != null) {
                    String newPaymentToken = data.getExtras().getString("newPaymentToken");
                    String corelationID = data.getExtras().getString("correlationID");
                    String newPaymentCvv = data.getExtras().getString("newPaymentCvv");
                    newlyAddedCardNumber = data.getExtras().getString("cardNumber");
                    // With an empty token nothing is recorded, but the payment view is still
                    // cleared below.
                    if (!CommonUtils.isEmptyTextOrNull(newPaymentToken)) {
                        mNewAddedCardToken.add(newPaymentToken);
                        // A missing correlation ID is stored as "", so every added token has a
                        // non-null entry. The CVV is stored as received.
                        mNewAddedCardTokenCorelationID.put(newPaymentToken, CommonUtils.isEmptyTextOrNull(corelationID) ? "" : corelationID);
                        mNewAddedSavedCardCVV.put(newPaymentToken, newPaymentCvv);
                    }
                }
                // Runs even when no data came back.
                clearPaymentModeView();
                break;
            case 777:
                if (data != null && data.getExtras() != null) {
                    String giftCardString = data.getExtras().getString("jsonResponse");
                    if (!CommonUtils.isEmptyTextOrNull(giftCardString)) {
                        // Only the gift card number is kept from the balance response.
                        GiftCardBalanceResModel giftCardBalance = new Gson().fromJson(giftCardString, GiftCardBalanceResModel.class);
                        newlyAddedCardNumber = giftCardBalance.getGiftCardNumber();
                    }
                }
                clearPaymentModeView();
                break;
            case 111:
                changePickupTimeDialog = null;
                // The date and time come from the pickup screen's result intent. The dialog is
                // rebuilt with them preselected.
                showChangeInPickupTimeDialog(data.getStringExtra("capmanPickupDate"), data.getStringExtra("capmanPickupTime"));
                isCapMan = true;
                isTimeSelected = true;
                break;
        }
    }


    private void showIdleModalPickupTimeDialog() {
        // The title shows the base lead time, and the message shows the earliest pickup time as
        // formatted text.
        int baseLeadTime = getBaseLeadTimeForIdleModal();
        final String formatedMinTime = getPickupTimeFormatMessage();
        TalrinoDialog dialog = new TalrinoDialog(getActivity());
        final String title = getResources().getString(R.string.idle_modal_title, String.valueOf(baseLeadTime));
        final String message = getResources().getString(R.string.idle_modal_msg, formatedMinTime);
        dialog.createDialog(title, message, getResources().getString(R.string.ok), null);
        // Together with setCancelAble(false), this means the modal can only be closed with OK.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mSmartPayPaymentInProgress) {
                    // Cleared before use so a later card payment's idle modal does not take the
                    // smart-pay path.
                    mSmartPayPaymentInProgress = false;
                    updatePickupTimeAfterIdleModal(true);
                } else if (mSelectedCreditCard != null
                        && !mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())
                        && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                        .getSiteConfig(getContext()).isEnableCVVAuthentication()) {
                    // control CVV part before proceeding update pickup time after idle modal dismiss
                    updatePickupTimeAfterIdleModal(false);
                    // The pickup time is updated first with false, so nothing is submitted before
                    // the CVV dialog opens. If Google Pay is refused for the new date, the early
                    // return there only leaves that method, and the CVV dialog still opens.
                    controlInputCVVDialog(mSelectedCreditCard.getCardType(), mSelectedCreditCard.getCardAlias(), true, true, true, 2);
                } else {
                    updatePickupTimeAfterIdleModal(true);
                }
            }
        });
        dialog.setCancelAble(false);
        dialog.show();
        TalrinoAnalyticUtils.setModalAnalytic(title, message);
    }

    private void updatePickupTimeAfterIdleModal(boolean isComingFromPayButtonChain) {
        // The calendar is advanced using prepAndCookTime first. Date and time are then derived
        // from it in the restaurant's format.
        CommonUtils.updatePickupTime(getActivity(), calendar, prepAndCookTime);
        String updatedPDate = CommonUtils.convertPickupDate(calendar, restaurantDetail);
        String updatedPTime = CommonUtils.convertPickupTime(calendar, restaurantDetail);
        createOrders.setPickupTime(updatedPTime);
        createOrders.setPickupDate(updatedPDate);
        PreferenceManager.DATE_PICK.setStringValue(getContext(), updatedPDate);
        PreferenceManager.TIME_PICK.setStringValue(getContext(), updatedPTime);

        //disable gpay button if it is not allowed for the new date
        if (mPaymentModeView != null && !GooglePay.getInstance().isGPayAllowedForThisDay(updatedPDate, (siteConfigModel == null) ? 0 : siteConfigModel.getGooglePayThresholdDays())) {
            mPaymentModeView.disableGooglePayButton();
            payWithGooglePay(false);
            return;
        }

        // Both branches submit. They differ only in whether the order cache is refreshed from user
        // info first.
        if (isComingFromPayButtonChain) {
            if (isUserInfoMatch()) {
                validateSubmitOrder();
            } else {
                updateCreateOrderCacheBasedOnUserInfo();
                validateSubmitOrder();
            }
        }
    }

}
