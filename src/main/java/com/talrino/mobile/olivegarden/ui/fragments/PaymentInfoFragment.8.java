package com.talrino.mobile.olivegarden.ui.fragments;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.smartpay.paypal.PayPalService;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.Repository;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.wallet.PaymentData;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener, SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {
    private static final String TAG;

    private Calendar calendar;
    private CreateOrders createOrders;
    private CustomTextView cvvRequiredText;
    private boolean isFromMobilePay;
    private LinearLayout llGcAmt;
    private LinearLayout llPaymentTextDisplay;
    private RelativeLayout mGooglePayBtn;
    private PaymentData mGooglePayPaymentData;
    private boolean mIsGcInsufficientforPayment;
    private boolean mIsSplitPaymentCC;
    private boolean mIsSplitPaymentGP;
    private boolean mIsSplitPaymentPP;
    private float mPayableAmountBySelectedGC;
    private String mPayloadNonce;
    private PaymentRecycleAdapter mPaymentAdapter;
    private PaymentModeView mPaymentModeView;
    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;
    private PaypalRequest mSelectedPaypal;
    private float mTotalDueAmount;
    private OrdersModel orderModel;
    private PayPalAccountNonce payPalAccountNonce;
    private RelativeLayout payPalBtn;
    private PaypalResponse paypalResponse;
    String pickupDate;
    private long prepAndCookTime;
    private RestaurantDetail restaurantDetail;
    private SiteConfigModel siteConfigModel;
    private TextView tvAddCoupon;
    private TextView tvAmountDisplayBtm;
    private TextView tvCardDisplayBtm;
    private TextView tvGcAmount;
    private TextView tvGcDetails;
    private TextView tvGcLimit;
    private TextView tvHeaderAmount;
    private TextView tvPay;
    private TextView tvRemainingAmtMsg;
    private TextView tvTotalAmount;
    private TextView tvTotalAmountText;
    private UserProfileModel userProfileModel;
    private boolean splitGiftCard = false;
    private boolean showPayOnline = false;
    private String value = "";
    private boolean mIsPayPalActive = false;
    private boolean mIsGooglePayActive = false;

    private boolean mSmartPayPaymentInProgress = false;

    /**
     * Returns true when there is no signed-in profile to compare against. Otherwise every field of
     * the order's cached user info must equal the profile value, ignoring case. Those cached
     * fields must be non-null, because each one is dereferenced.
     */
    private boolean isUserInfoMatch() {
        if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
            UserInfoModel userInfoModel = userProfileModel.getUserInfo();
            // A missing profile email becomes "", so it matches only an empty order email rather
            // than failing on null.
            String userEmail = CommonUtils.isNull(userInfoModel.getEmail()) ? "" : userInfoModel.getEmail();
            String firstName = getFirstName(userInfoModel);
            String lastName = getLastName(userInfoModel);
            String phoneNumber = getPhoneNumber(userInfoModel);

            return createOrders.getUserInfo().getEmail().equalsIgnoreCase(userEmail)
                    && createOrders.getUserInfo().getName().getFirstName().equalsIgnoreCase(firstName)
                    && createOrders.getUserInfo().getName().getLastName().equalsIgnoreCase(lastName)
                    && createOrders.getUserInfo().getPhone().getPhoneNumber().equalsIgnoreCase(phoneNumber);

        } else {
            return true;
        }
    }

    private String getPhoneNumber(UserInfoModel userInfoModel) {
        // Only the first profile phone is used, and it is passed through formatPhoneNumber. The
        // order's phone must be stored in that same format to count as a match.
        return userInfoModel.getPhones() != null && !userInfoModel.getPhones().isEmpty() &&
                userInfoModel.getPhones().size() > 0 ? CommonUtils
                .formatPhoneNumber(userInfoModel.getPhones().get(0).getPhoneNumber()) : "";
    }

    private String getFirstName(UserInfoModel userInfoModel) {
        return userInfoModel.getName() != null ? userInfoModel.getName().getFirstname() : "";
    }

    private String getLastName(UserInfoModel userInfoModel) {
        return userInfoModel.getName() != null ? userInfoModel.getName().getLastname() : "";
    }

    /*
    Routes the order submission to the selected payment method:
    gift card, credit card, PayPal, Google Pay or pay at restaurant.
    * */
    private void validateSubmitOrder() {
        // Once a gift card has been split, the remaining amount is paid by another method, so the
        // card is no longer treated as the full payment here.
        if (mSelectedGiftCard != null && !splitGiftCard) {
            // A balance equal to the amount due counts as enough. For example, a due of 25.00 with
            // a balance of 25.00 is paid in full by the card.
            if (mTotalDueAmount <= mSelectedGiftCard.getGiftCardBalance()) {
                payThroughGiftCardPayOnLine(mSelectedGiftCard.getGiftCardNumber());
            } else {
                checkGCBalanceForPaymentProcess();
            }
        } else if (mSelectedCreditCard != null) {
            processOnlinePayment(mSelectedCreditCard.getPaymentCVV());
        } else if (mSelectedPaypal != null) {
            mIsPayPalActive = true;
            MainActivity.mPaypalIsInProgress = true;
            // The progress dialog appears only when a network is available. The checkout or
            // authorization below runs either way.
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                showLoadingProgressDialog(requireContext());
            }
            // With no PayPal nonce yet, checkout is started for the amount due, formatted by
            // amountFormat. The flag is set before the call starts the external flow.
            if (payPalAccountNonce == null) {
                mSmartPayPaymentInProgress = true;
                PayPalService.getInstance()
                        .setupBraintreeAndStartExpressCheckout(
                                "US",
                                amountFormat.format(mTotalDueAmount),
                                requireContext().getString(R.string.app_name),
                                getActivity()
                        );
            } else {
                // An already approved response is reused, so the order is submitted without
                // another authorization call.
                if (paypalResponse != null && paypalResponse.getAuthStatus() != null && paypalResponse.getAuthStatus().equals("APPROVED")) {
                    submitOrderWithPayPal(paypalResponse);
                } else {
                    validatePaypalAuth(payPalAccountNonce.getPayerId(), mPayloadNonce, "OG");
                }
            }
        } else if (mPaymentModeView != null && mPaymentModeView.isGooglePaySelected()) {
            mIsGooglePayActive = true;

            if (CommonUtils.isNetworkAvailable(getActivity())) {
                showLoadingProgressDialog(requireContext());
            }

            // Payment data obtained earlier is submitted directly. Otherwise a new Google Pay
            // request is made.
            if (mGooglePayPaymentData != null) {
                submitOrderWithGooglePay(mGooglePayPaymentData);
            } else {
                mSmartPayPaymentInProgress = true;
                requestPayment();
            }

        } else {
            payAtRestSubmitOrder();
        }
    }

    private void validatePaypalAuth(String payPalId, String paypalAuth, String s) {
        // Mobile-pay flows always take the direct request path, even when RSA is enabled in site
        // config.
        if (!isFromMobilePay && siteConfigModel.isAppRsaEnabled()) {
            checkAppRsaEnabled("ToGoRSAToken", "ToGoValidateToken", true, payPalId, paypalAuth);
        } else {
            Repository repository = Repository.getInstance(Constants.getApiBaseUrl(), false);
            PaypalRequest paypalRequest = repository.getPaymentRequest(payPalId, PayPalService.getInstance().getDeviceData(),
                    "app", paypalAuth, "PAYPAL_TOGO", "PayPal", s, orderModel.getOrders().getOrderId());
            LOG.e(TAG, "create request for getsmartpayAuth" + CommonUtils.convertClassToJson(paypalRequest));
            repository.getPaypalResponseFromServer(CommonUtils.getRequestBody(requireContext(), paypalRequest),
                    this, "", s);
        }
    }

    private void checkGCBalanceForPaymentProcess() {
        // The progress dialog is dismissed at the end of every branch below.
        showLoadingProgressDialog(getActivity());
        // A zero balance only shows the error dialog, and the split state is left untouched.
        if (mSelectedGiftCard.getGiftCardBalance() > 0) {
            String giftcardNumber = mSelectedGiftCard.getGiftCardNumber();
            String giftCardName = mSelectedGiftCard.getGiftCardName();
            // The card name must be non-empty, or substring(0, 1) throws.
            String giftCardNameCaps = giftCardName.substring(0, 1).toUpperCase()
                    + giftCardName.substring(1).toLowerCase();
            llPaymentTextDisplay.setVisibility(View.VISIBLE);
            if (mTotalDueAmount < mSelectedGiftCard.getGiftCardBalance()) {
                String remainingGcBalance = " " + CommonUtils.getAmountFormatInDollars(
                        String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ";
                // While no split amount is recorded (it is 0), the bottom line shows the total due
                // instead of the card balance.
                remainingGcBalance = mPayableAmountBySelectedGC == 0.0F ? " " + CommonUtils.getAmountFormatInDollars(
                        String.format(Locale.US, "%.2f", mTotalDueAmount)) + " " : remainingGcBalance;
                tvAmountDisplayBtm.setText(remainingGcBalance);
                enableButton(tvPay);
            } else {
                String amount = " " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f",
                        mSelectedGiftCard.getGiftCardBalance()) + " ");
                tvAmountDisplayBtm.setText(amount);
                tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                tvTotalAmountText.setText(getResources().getString(R.string.remaining_amt_due_colon));
                // From here the card covers part of the order. Coupons are disabled and the pay
                // button stays off until another method is chosen for the rest.
                splitGiftCard = true;
                llGcAmt.setVisibility(View.VISIBLE);
                tvAddCoupon.setEnabled(false);
                tvAddCoupon.setTextColor(getResources().getColor(R.color.line_view));
                // The display offset depends on whether the number contains a dash or a space. The
                // number must be at least 15 characters long (12 without separators), or substring
                // throws.
                if (giftcardNumber.contains("-") || giftcardNumber.contains(" ")) {
                    tvGcDetails.setText(giftCardNameCaps + " " + giftcardNumber.substring(15));
                } else {
                    tvGcDetails.setText(giftCardNameCaps + " " + giftcardNumber.substring(12));
                }

                tvGcAmount.setText("-" + CommonUtils.getAmountFormatInDollars(
                        String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())));

                // The applied amount is recorded before it is subtracted, because
                // removeSelectedGiftCard adds it back. For example, with 50.00 due and a 20.00
                // balance, 20.00 is recorded and 30.00 remains.
                mPayableAmountBySelectedGC = mSelectedGiftCard.getGiftCardBalance();
                mTotalDueAmount -= mPayableAmountBySelectedGC;
                tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(
                        String.format(Locale.US, "%.2f", mTotalDueAmount)));
                tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(
                        String.format(Locale.US, "%.2f", mTotalDueAmount)));
                setGiftCardDisable(true);
                setPaymentModeView();
                disableButton(tvPay);
                if (isFromMobilePay) {
                    mIsGcInsufficientforPayment = true;
                    setTipClickFalse();
                    showRemainingForPayment(getString(R.string.gc_split_remaining_payment_title,
                            CommonUtils.getAmountFormatInDollars(mTotalDueAmount)),
                            getString(R.string.gc_split_remaining_payment_message));
                }
            }
            if (giftcardNumber.contains("-") || giftcardNumber.contains(" ")) {
                if (isFromMobilePay) {
                    tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_mobilepay, giftCardNameCaps, giftcardNumber.substring(15, giftcardNumber.length())));
                } else {
                    tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_togo, giftCardNameCaps,
                            giftcardNumber.substring(15, giftcardNumber.length())));
                }
            } else {
                if (isFromMobilePay) {
                    tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_mobilepay, giftCardNameCaps,
                            giftcardNumber.substring(12, giftcardNumber.length())));
                } else {
                    tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_togo, giftCardNameCaps,
                            giftcardNumber.substring(12, giftcardNumber.length())));
                }
            }
        } else {
            checkAndShowErrorMessage(getActivity().getResources().getString(R.string.giftcard_try_another_card_error_message),
                    getActivity().getString(R.string.giftcard_no_balance_error_message));
        }
        dismissProgressDialog();
    }

    private void showRemainingForPayment(String title, String description) {
        TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
        talrinoDialog.createDialog(title, description,
                getResources().getString(R.string.button_text_ok), "");
        talrinoDialog.setCanceledOnTouchOutside(false);
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTipClickFalse();
                boolean isFromMobilePay = PaymentInfoFragment.this.isFromMobilePay;
                talrinoDialog.dismiss();
            }
        });
        talrinoDialog.show();
    }

    /**
     * With isCoupon true, the coupon is removed. Otherwise the selected gift card is removed.
     */
    private void couponRemoveDialog(String title, String message, final boolean isCoupon) {
        final TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
        TalrinoAnalyticUtils.setModalAnalytic(title, message);
        talrinoDialog.createDialog(title, message, getString(R.string.yes_button),
                getString(R.string.no_button));
        // The dialog cannot be dismissed by back or an outside touch, so the user has to choose
        // yes or no.
        talrinoDialog.setCancelAble(false);
        talrinoDialog.setCanceledOnTouchOutside(false);
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCoupon) {
                    addOrRemoveCouponCodePayOnline("", false);
                } else {
                    removeSelectedGiftCard();
                }
                talrinoDialog.dismiss();
            }
        });

        talrinoDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                talrinoDialog.dismiss();
            }
        });

        talrinoDialog.show();
    }

    /**
     * Reverses a gift card split and clears every payment selection.
     */
    private void removeSelectedGiftCard() {
        if (isFromMobilePay) {
            showPayOnline = true;
        }
        mIsSplitPaymentCC = false;
        mIsSplitPaymentPP = false;
        mIsSplitPaymentGP = false;
        cvvRequiredText.setVisibility(View.GONE);
        llGcAmt.setVisibility(View.GONE);
        tvAddCoupon.setEnabled(true);
        tvAddCoupon.setTextColor(getResources().getColor(R.color.text_color_lh));
        tvRemainingAmtMsg.setVisibility(View.GONE);
        splitGiftCard = false;
        llPaymentTextDisplay.setVisibility(View.GONE);
        // The due amount must be restored before the applied amount is zeroed. Continuing the
        // example, 30.00 plus 20.00 brings the due amount back to 50.00.
        mTotalDueAmount += mPayableAmountBySelectedGC;
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(
                String.format(Locale.US, "%.2f", mTotalDueAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(
                String.format(Locale.US, "%.2f", mTotalDueAmount)));
        mPayableAmountBySelectedGC = 0.0F;
        mSelectedGiftCard = null;
        disableButton(tvPay);
        payPalBtn.setVisibility(View.GONE);
        mGooglePayBtn.setVisibility(View.GONE);
        mPaymentModeView.clearSelection();
        setGiftCardDisable(false);
        tvGcLimit.setVisibility(View.GONE);
        setPaymentModeView();
        mPaymentAdapter.clearSelection();
    }

    private void setValueTipSelected(View v) {
        // The tip preference is written, and the UI updated, only when the chosen value differs
        // from the stored one.
        if (!value.equalsIgnoreCase(PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext()))) {
            setSelectedTipUI(v);
            PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), value);
        }
    }

    /**
     * Reloads orderModel from the cache as a side effect. The cached order must be present,
     * because it is dereferenced.
     */
    private int getBaseLeadTimeForIdleModal() {
        orderModel = CacheUtils.getOrderDetailCache(getActivity());
        return CommonUtils.getCurrentBaseLeadTime(getContext(), orderModel.isCartHasCateringItem(), prepAndCookTime);
    }

    private String getPickupTimeFormatMessage() {
        String title;
        Date date = DateUtils.convertOrderToGoPickupDate(PreferenceManager.DATE_PICK
                .getStringValue(getActivity()), PreferenceManager.TIME_PICK
                .getStringValue(getActivity()), restaurantDetail);

        // If the stored date and time cannot be converted, the calendar keeps the current time in
        // the restaurant's time zone.
        calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);

        if (date != null) {
            calendar.setTimeInMillis(date.getTime());
        }

        String nextEarliestTime = CommonUtils.getIdleTimePickUp(restaurantDetail, getContext(), prepAndCookTime);
        pickupDate = CalenderUtils.getFormattedDate(PreferenceManager.DATE_PICK.getStringValue(getActivity()), true, getActivity());
        // The title combines the stored pickup date with the next earliest idle pickup time, not
        // with the stored time.
        title = pickupDate + " " + getString(R.string.at) + " " + nextEarliestTime;
        return title;
    }

    /**
     * Replaces the cached order's user info with the profile name and email, then saves it back to
     * the order cache.
     */
    private void updateCreateOrderCacheBasedOnUserInfo() {
        if (userProfileModel != null) {
            UserInfoModel userInfoModel = userProfileModel.getUserInfo();
            if (userInfoModel != null) {
                String userEmail = userInfoModel.getEmail();
                String firstName = getFirstName(userInfoModel);
                String lastName = getLastName(userInfoModel);
                String phoneNumber = getPhoneNumber(userInfoModel);

                UserInfo userInfo = new UserInfo();
                NameUserModel name = new NameUserModel();
                name.setFirstName(firstName);
                name.setLastName(lastName);
                userInfo.setName(name);
                userInfo.setEmail(userEmail);

                PhoneNumberModel phoneNumberModel = new PhoneNumberModel();
                // When the order phone matches the profile phone, it is stored as Primary.
                // Otherwise the order's own phone is kept as Mobile with an empty extension.
                if (createOrders.getUserInfo().getPhone().getPhoneNumber().equalsIgnoreCase(phoneNumber)) {
                    phoneNumberModel.setPhoneNumber(phoneNumber);
                    phoneNumberModel.setType("Primary");
                } else {
                    phoneNumberModel.setExtension("");
                    phoneNumberModel.setPhoneNumber(createOrders.getUserInfo().getPhone().getPhoneNumber());
                    phoneNumberModel.setType("Mobile");
                }
                userInfo.setPhone(phoneNumberModel);
                createOrders.setUserInfo(userInfo);
                CacheUtils.setOrderCache(requireContext(), createOrders);
            }
        }
    }
}
