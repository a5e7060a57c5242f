package com.talrino.mobile.olivegarden.ui.fragments;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.ui.view.AutoAddTextWatcher;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.microsoft.dynamicsfp.androidsdk.DynamicsFP;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {
    private static final String TAG;

    private MobilePayOrderResponse mMobilePayOrderDetails;
    private boolean isFromMobilePay;
    private EditText mPaymentCodeEt;
    private TextView mPaymentCodeLabel;
    private String mPaymentCode;
    private ImageView mEditImageView;
    private ImageView mCancelImageView;
    private View fragmentView;
    private RecyclerView mPaymentInfoListView;
    private boolean mIsSelectedGCFromPrev;
    private boolean mIsGcInsufficientforPayment;
    private boolean mIsPartialPaymentCC;
    private CreateOrders createOrders;
    private OrdersModel orderModel;
    private SiteConfigModel siteConfigModel;
    private String checkPymtType;
    private CustomTextView cvvRequiredText;
    private String dynamicFPSessionId;
    private LinearLayout llPaymentTextDisplay;
    private Bundle mBundle;
    private float mCheckTotalAmount;
    private float mPayableAmountBySelectedGC;
    private PaymentRecycleAdapter mPaymentAdapter;
    private PaymentModeView mPaymentModeView;
    private TextView mReceiptEmailErrorMessage;
    private ImageView mReceiptEmailIdWrongWarning;
    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;
    private EditText mSendReceiptEmailEditText;
    private LinearLayout mSendReceiptEmailLayout;
    private float mSubTotalAmount;
    private float mTaxAmount;
    private View mTaxView;
    private float mTipAmount;
    private float mTotalDueAmount;
    private TextView mTvStaticTxt;
    private TextView tvAmountDisplayBtm;
    private TextView tvCCUpdateAddress;
    private TextView tvCardDisplayBtm;
    private TextView tvCustom;
    private TextView tvGcLimit;
    private TextView tvHeaderAmount;
    private TextView tvPay;
    private TextView tvRemainingAmtMsg;
    private TextView tvSubTotalAmount;
    private TextView tvTaxAmount;
    private TextView tvTipAmount;
    private TextView tvTotalAmount;
    private float mCouponDiscountAmount = 0.0f;
    private boolean splitGiftCard = false;
    private boolean showRestaurantPay = false;
    private String mAppliedCouponCode = "";
    private String value = "";
    private List<PaymentBothCardModel> listBothCard = new ArrayList<>();
    private boolean isResetAdapter = false;
    private ArrayList<String> mNewAddedCardToken = new ArrayList<>();
    private String mDefaultCard = "Default";
    private int currentSection = -1;


    /**
     * mBundle must be non-null before this runs.
     */
    private void initializeMobilePayModels() {
        mMobilePayOrderDetails = (MobilePayOrderResponse) mBundle.getSerializable("keys.MOBILE_PAY_ORDER_DETAILS");
        createOrders = CacheUtils.getOrderCache(getActivity());
        orderModel = CacheUtils.getOrderDetailCache(getActivity());

    }

    private void initMobilePayViews(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_mobilepay_payment_info, container, false);

        // fragmentView must already be set here. The new layout is put inside fragmentView's
        // ll_payment_info, so the lookups below find its children through fragmentView.
        // removeAllViews keeps repeated calls from stacking copies.
        LinearLayout llPaymentInfo = fragmentView.findViewById(R.id.ll_payment_info);
        llPaymentInfo.removeAllViews();
        llPaymentInfo.addView(view);
        mPaymentCodeEt = fragmentView.findViewById(R.id.payment_code_txt);
        // The field stays read-only until the edit icon is tapped.
        mPaymentCodeEt.setEnabled(false);
        mEditImageView = fragmentView.findViewById(R.id.img_payment_code_edit);
        mCancelImageView = fragmentView.findViewById(R.id.img_payment_code_cancel);
        mPaymentInfoListView = fragmentView.findViewById(R.id.payment_info_recycler);
        mPaymentCodeLabel = fragmentView.findViewById(R.id.tv_payment_code_label);
        mSendReceiptEmailLayout = fragmentView.findViewById(R.id.send_receipt_email);
        mSendReceiptEmailEditText = fragmentView.findViewById(R.id.et_emailid);
        mReceiptEmailErrorMessage = fragmentView.findViewById(R.id.email_inline_error);
        mReceiptEmailIdWrongWarning = fragmentView.findViewById(R.id.email_empty_warning);

        // The receipt email field is shown only to guests. Logged-in users never see it.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext())) {
            mSendReceiptEmailLayout.setVisibility(View.GONE);
        } else {
            mSendReceiptEmailLayout.setVisibility(View.VISIBLE);
        }
        // The text is set before setPaymentCodeAutoDash attaches its watcher, so that watcher
        // never sees this initial value.
        mPaymentCode = mBundle.getString("keys.PAYMENT_CODE");
        mPaymentCodeEt.setText(mPaymentCode);
        mEditImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaymentCodeEt.setEnabled(true);
                mEditImageView.setVisibility(View.GONE);
                mCancelImageView.setVisibility(View.VISIBLE);
                mPaymentCodeEt.setFocusableInTouchMode(true);
                mPaymentCodeEt.setFocusable(true);
                mPaymentCodeEt.requestFocus();
                // Moves the cursor to the end so typing appends to the current code.
                mPaymentCodeEt.setSelection(mPaymentCodeEt.getText().length());
                showKeyboard(mPaymentCodeEt);
            }
        });

        mCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the text is cleared. The field stays editable and the edit icon stays
                // hidden.
                mPaymentCodeEt.setText("");
            }
        });
        setPaymentCodeAutoDash();
        setImeActionDone();
        showReceiptEmailErrorMessage(false, "");
    }

    private void setPaymentCodeAutoDash() {
        mPaymentCodeEt.addTextChangedListener(new AutoAddTextWatcher(
                mPaymentCodeEt, "-", paymentCodeTextWatcher, new int[]{3, 6, 9, 12, 15, 18, 21, 24, 27}));
    }

    /**
     * This field initializer runs during construction, so the watcher exists before
     * setPaymentCodeAutoDash hands it to AutoAddTextWatcher.
     */
    TextWatcher paymentCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void displayMobilePayDetails() {
        Log.d(TAG, "displayMobilePayDetails");
        if (mMobilePayOrderDetails != null) {
            mSubTotalAmount = mMobilePayOrderDetails.getSubTotal();
            mTaxAmount = mMobilePayOrderDetails.getTax();
            if (mMobilePayOrderDetails.getCouponCode() != null && mMobilePayOrderDetails.getCouponCode().size() > 0) {
                Log.d(TAG, "CouponDiscount().size(): " + mMobilePayOrderDetails.getCouponDiscount().size());
                // The discounts are added onto the current value. It starts at 0 and is reset only
                // in displayMobilePayDetailsAfterCouponRemove, so running this loop again without
                // that reset adds the discounts twice.
                for (int i = 0; i < mMobilePayOrderDetails.getCouponDiscount().size(); i++) {
                    mCouponDiscountAmount += mMobilePayOrderDetails.getCouponDiscount().get(i);
                    Log.d(TAG, "mCouponDiscountAmount: " + mCouponDiscountAmount);
                }

                // Only the last code in the list is kept and passed to addCouponDiscount.
                for (int i = 0; i < mMobilePayOrderDetails.getCouponCode().size(); i++) {
                    mAppliedCouponCode = mMobilePayOrderDetails.getCouponCode().get(i);
                    Log.d(TAG, "mAppliedCouponCode: " + mAppliedCouponCode);
                }
                //Update the UI.
                addCouponDiscount(mAppliedCouponCode, mCouponDiscountAmount, mTaxAmount);
            } else {
                Log.d(TAG, "getCouponDiscount is null or zero count");
                removeCouponApplied();
            }
        } else {
            Log.d(TAG, "mMobilePayOrderDetails != null");
        }
        // This must follow the branch above, because updateAmount shows the subtotal and tax set
        // there.
        setLayOutPartialPayment();
        updateAmount();
        updatingTipValue(value);
    }

    private void updateAmount() {
        float updatedTotalAmount;
        // The tip is added to the remaining balance, not to the subtotal. For example, a balance
        // of 42.50 plus a tip of 7.50 shows 50.00. Locale.US keeps a '.' decimal separator
        // whatever the device locale is.
        mCheckTotalAmount = mMobilePayOrderDetails.getBalance();
        mTotalDueAmount = mCheckTotalAmount + mTipAmount;
        updatedTotalAmount = mTotalDueAmount;
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", updatedTotalAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", updatedTotalAmount)));
        tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTaxAmount)));
        tvSubTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSubTotalAmount)));
        tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTipAmount)));
    }


    private void displayMobilePayDetailsAfterCouponRemove() {
        // The discount is cleared first so updateAmount does not keep an old coupon.
        mCouponDiscountAmount = 0.0f;
        if (mMobilePayOrderDetails != null) {
            mSubTotalAmount = mMobilePayOrderDetails.getSubTotal();
            mTaxAmount = mMobilePayOrderDetails.getTax();
            removeCouponApplied();
        } else {
            Log.d(TAG, "mMobilePayOrderDetails != null");
        }

        updateAmount();
        updatingTipValue(value);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getCurrentLanguage(getActivity()) == com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.LanguageType.SPANISH) {
            // setTextSize(float) uses sp units. The Spanish labels get a smaller size.
            tvCustom.setTextSize(9);
        }
        siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        // Runs when either fraud-protect flag is set. A session token is fetched only when RSA is
        // off. A BaseException is only logged, and the screen carries on.
        if (siteConfigModel != null && (siteConfigModel.isFraudProtectAppEnabled() || siteConfigModel.isFraudProtectMpayAppEnabled())) {
            try {
                DynamicsFP.send("P");
                dynamicFPSessionId = DynamicsFP.getSessionId();
                if (!siteConfigModel.isAppRsaEnabled()) {
                    getSessionToken();
                }
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
        if (isFromMobilePay) {
            mTvStaticTxt.setVisibility(View.GONE);
        } else {
            // The configured day count is shown plus one, so 2 days is shown as 3. A count of 0,
            // or no config at all, uses the same-day text.
            String staticString = siteConfigModel != null && siteConfigModel.getGooglePayThresholdDays() != 0 ? String.format(getResources().getString(R.string.gPay_threshold_limit_exceed), siteConfigModel.getGooglePayThresholdDays() + 1) : getResources().getString(R.string.gPay_threshold_limit_exceed_sameday);
            mTvStaticTxt.setText(staticString);
        }
    }

    private void setDefault(String defaultPaymentCardToken, int position) {
        if (mPaymentModeView == null) {
            setPaymentModeView();
        }
        // Google Pay wins when it is visible and the token is empty or equals mDefaultCard.
        // isEmpty is checked first so a null token never reaches equals.
        if (mPaymentModeView.ismGPayVisible() && (TextUtils.isEmpty(defaultPaymentCardToken) || defaultPaymentCardToken.equals(mDefaultCard))) {
            mPaymentModeView.selectGooglePay();
        } else if (!TextUtils.isEmpty(defaultPaymentCardToken)) {
            onClick(position, true);
        } else {
            // No usable token and no Google Pay leaves nothing selected, so pay stays disabled.
            disableButton(tvPay);
        }
    }

    /**
     * The cut point depends only on whether the value contains a dash or a space: such values are
     * cut at 15, others at 12, and the tail is shown. For example, a 19-character value with
     * dashes keeps its last 4 characters. Values shorter than the cut point throw
     * StringIndexOutOfBoundsException.
     */
    private void setTextNoteGC(String GcValue) {
        if (GcValue.contains("-") || GcValue.contains(" ")) {
            if (isFromMobilePay) {
                tvCardDisplayBtm.setText(getString(R.string.insufficient_gc_mobilepay, GcValue.substring(15, GcValue.length())));
            } else {
                tvCardDisplayBtm.setText(getString(R.string.insufficient_gc_togo, GcValue.substring(15, GcValue.length())));
            }
        } else {
            if (isFromMobilePay) {
                tvCardDisplayBtm.setText(getString(R.string.insufficient_gc_mobilepay, GcValue.substring(12, GcValue.length())));
            } else {
                tvCardDisplayBtm.setText(getString(R.string.insufficient_gc_togo, GcValue.substring(12, GcValue.length())));
            }
        }
    }

    /**
     * Sets currentSection to 2 for a deselect, 1 for a gift card and 3 for a credit card. Any
     * exception is only logged, so the views may be left partly updated.
     */
    private void checkCardDetails(int toPosition) {
        try {
            cvvRequiredText.setVisibility(View.GONE);
            llPaymentTextDisplay.setVisibility(View.GONE);
            if (!listBothCard.get(toPosition).isSelected()) {
                //if card is deselecting
                currentSection = 2;
                if (mSelectedGiftCard == null) {
                    // The amount the gift card was covering goes back into the total due. It is
                    // then zeroed so a second deselect does not add it again.
                    mTotalDueAmount += mPayableAmountBySelectedGC;
                    tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
                    tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
                    mPayableAmountBySelectedGC = 0;
                }
                tvGcLimit.setVisibility(View.GONE);
                mSelectedCreditCard = null;
                // In split mode the first gift card stays chosen even after a deselect.
                if (!splitGiftCard) mSelectedGiftCard = null;
                llPaymentTextDisplay.setVisibility(View.GONE);
                tvCCUpdateAddress.setVisibility(View.GONE);
                mPaymentAdapter.notifyDataSetChanged();
                if (isResetAdapter()) {
                    setResetAdapter(false);
                }
                tvRemainingAmtMsg.setVisibility(View.GONE);
                disableButton(tvPay);
            } else if (listBothCard.get(toPosition).isGiftCard()) {
                currentSection = 1;
                tvCCUpdateAddress.setVisibility(View.GONE);
                String giftCardValue = listBothCard.get(toPosition).getGcModel().getGiftCardNumber();
                LOG.e(TAG + "posi", toPosition + " " + giftCardValue + " " + giftCardValue.substring(15, giftCardValue.length()));
                enableButton(tvPay);
                // With PAY_REST, cards can be selected but the pay button stays disabled.
                if (!"PAY_REST".equalsIgnoreCase(checkPymtType)) {
                    if (splitGiftCard) {
                        disableButton(tvPay);
                        // In split mode the first gift card picked stays mSelectedGiftCard.
                        // Picking any other card shows the limit message and unselects that card.
                        if (mSelectedGiftCard == null) {
                            mSelectedGiftCard = listBothCard.get(toPosition).getGcModel();
                        }
                        try {
                            if (giftCardValue.equalsIgnoreCase(mSelectedGiftCard.getGiftCardNumber()) && !mIsSelectedGCFromPrev) {
                                tvGcLimit.setVisibility(View.GONE);
                                tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                                llPaymentTextDisplay.setVisibility(View.VISIBLE);
                                tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ");
                                setTextNoteGC(giftCardValue);
                            } else {
                                tvGcLimit.setVisibility(View.VISIBLE);
                                tvRemainingAmtMsg.setVisibility(View.GONE);
                                llPaymentTextDisplay.setVisibility(View.GONE);
                                listBothCard.get(toPosition).setSelected(false);
                            }
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: " + e);
                        }
                    } else {
                        mSelectedGiftCard = listBothCard.get(toPosition).getGcModel();
                        // The amount shown is the smaller of the card balance and the amount due.
                        // For example, a balance of 25.00 against 40.00 due shows 25.00.
                        float giftAmount = mSelectedGiftCard.getGiftCardBalance() < mTotalDueAmount ?
                                mSelectedGiftCard.getGiftCardBalance() : mTotalDueAmount;
                        tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", giftAmount)) + " ");
                        setTextNoteGC(giftCardValue);
                        llPaymentTextDisplay.setVisibility(View.VISIBLE);
                    }
                    mTaxView.setVisibility(View.GONE);
                    mTaxView.setClickable(true);
                    // In split mode the tip is locked unless the rest is paid by credit card.
                    if (splitGiftCard && !mIsPartialPaymentCC) {
                        setTipClickFalse();

                    } else {
                        setTipClickTrue();

                    }
                } else {
                    disableButton(tvPay);
                    llPaymentTextDisplay.setVisibility(View.GONE);
                }
                mSelectedCreditCard = null;
            } else if (listBothCard.get(toPosition).isCreditCard()) {
                currentSection = 3;
                mSelectedCreditCard = listBothCard.get(toPosition).getCcModel();
                // The CVV prompt is skipped for cards added in this session. Otherwise it shows
                // only when the site config enables it, the card is not temporary and restaurant
                // pay is off.
                if (!mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())) {
                    if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).isEnableCVVAuthentication())
                        if (!mSelectedCreditCard.getTemporary() && !showRestaurantPay)
                            cvvRequiredText.setVisibility(View.VISIBLE);
                }
                if (!"PAY_REST".equalsIgnoreCase(checkPymtType)) {
                    mTaxView.setVisibility(View.GONE);
                    mTaxView.setClickable(true);
                    tvGcLimit.setVisibility(View.GONE);
                    //Disabling tip click for partial GC+CC payment.
                    if (mIsGcInsufficientforPayment) {
                        setTipClickFalse();
                    } else {
                        setTipClickTrue();
                    }
                    // The first letter is upper-cased and the rest lower-cased, so "aBC" becomes
                    // "Abc". An empty card type throws here and ends the method through the outer
                    // catch.
                    String capitalCC = mSelectedCreditCard.getCardType().substring(0, 1).toUpperCase() + mSelectedCreditCard.getCardType().substring(1).toLowerCase();
                    llPaymentTextDisplay.setVisibility(View.VISIBLE);
                    tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
                    if (isFromMobilePay) {
                        tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_mobilepay, capitalCC, mSelectedCreditCard.getCardAlias()));
                    } else {
                        tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_togo, capitalCC, mSelectedCreditCard.getCardAlias()));
                    }

                    tvRemainingAmtMsg.setVisibility(View.GONE);

                    if (!splitGiftCard) mSelectedGiftCard = null;
                    // The button is enabled before checkFullAVS, because that check may disable it
                    // again.
                    enableButton(tvPay);
                    checkFullAVS(listBothCard.get(toPosition));
                } else {
                    disableButton(tvPay);
                    llPaymentTextDisplay.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
    }

    /**
     * When full AVS is on, a null address line, city or country hides nothing. It shows the
     * update-address prompt and disables pay. Empty strings pass this check.
     */
    private void checkFullAVS(PaymentBothCardModel model) {
        if (CommonUtils.isFullAVSEnabled(getContext())) {
            String address = model.getCcModel().getBillingAddress().getAddress1();
            String city = model.getCcModel().getBillingAddress().getCity();
            String country = model.getCcModel().getBillingAddress().getCountry();

            if (address == null || city == null || country == null) {
                tvCCUpdateAddress.setVisibility(View.VISIBLE);
                disableButton(tvPay);
            } else {
                tvCCUpdateAddress.setVisibility(View.GONE);
            }
        }
    }


}
