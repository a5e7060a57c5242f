/*
 * Shows the confirmation screen after a mobile-pay check is paid. It reads the order, the payment
 * response, per-method paid details, the guest email and the tip from the fragment arguments, then
 * fills the pricing summary, a saved-payment list and one card section per payment method used.
 * The total is recomputed by updateUiData from fields that PaymentInfoAdapter callbacks can
 * change, so subtotal, discount, tax and tip must be loaded before the first call. A receipt can
 * be emailed through PaymentService, with inline errors for empty or malformed addresses. Creating
 * the view also drops temporarily stored cards and sends one analytics state event describing the
 * payment.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailTemplateReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayOrderPaymentRes;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayPaidCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentInfoAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class MobilePayOrderConfirmationFragment extends OGBaseTabFragment{

    private static final String TAG = "MobilePayOrderConfirmationFragment";

    private View mFragmentView;
    /**
     * Order read from the arguments; supplies the check number, order id, saved payment info and
     * the analytics totals.
     */
    private MobilePayOrderResponse mMobilePayOrderDetails;
    /**
     * Payment result read from the arguments; its pricing summary, transaction id and per-payment
     * list feed the display, getPaidAmount and analytics.
     */
    private MPayOrderPaymentRes mMobilePayPaymentResponse;
    /**
     * Per-method paid details; addCard shows a method's section only when its object is non-null
     * and its matching type flag is true.
     */
    private MPayPaidCardDetails mMobilePayPaidGiftCardDetails;
    private MPayPaidCardDetails mMobilePayPaidCreditCardDetails;
    private MPayPaidCardDetails mMobilePayPaidPaypalDetails;
    private MPayPaidCardDetails mMobilePayPaidGooglePayDetails;
    private TextView mTvOrderConfirmationId;
    private TextView mTvTotalAmount;
    private TextView mTvTipAmount;
    private TextView mTvTaxAmount;
    private TextView mTvDiscountAmount;
    private TextView mTvSurvey;
    private TextView mTvSubTotal;
    private RecyclerView mPaymentInfoListView;
    private TextView mpConfirmReceipt;
    private LinearLayout mSendEmailView;
    /**
     * First entry of the pricing-summary discount list; stays 0 when that list is empty.
     */
    private double mCouponDiscountAmount;
    private double mTaxAmount;
    /**
     * Tip from the arguments; Bundle.getDouble returns 0.0 when the key is absent, so a missing
     * tip adds nothing.
     */
    private double mTipAmount;
    /**
     * Shown in the receipt message only when no user is logged in.
     */
    private String mGuestEmailReceipt;
    private CustomTextView mSendEmailid;
    private EditText mEtEmailid;
    private TextView emailErrorMessage;
    private ImageView mEmailIdWrongWarning;
    private LinearLayout mSendReceiptEmailLayout;
    /**
     * Inflated once and re-attached by every addCard call, so view state such as padding persists
     * between refreshes.
     */
    private View mCardView;
    private double totalAmount;
    private double mSubTotalAmount;
    /**
     * Net adjustment from the adapter callbacks; addAmountToTotal subtracts from it and clear
     * resets it to 0, so it is zero or negative in normal use.
     */
    private float mPartialPayments = 0;
    /**
     * Replaced, not accumulated, by the previouslyAppliedTip callback; it is added both to the
     * shown tip and to the total.
     */
    private float mPreviouslyAppliedTip = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        mFragmentView = inflater.inflate(R.layout.fragment_mobile_pay_order_confirmation, container, false);
        // Kept detached here; addCard inserts it into card_common_layout.
        mCardView = LayoutInflater.from(getContext()).inflate(R.layout.mobile_pay_confirmation_cards, container, false);
        // initViews must run first because the mapping step writes into the cached views, and
        // setDataFromBundle must run before mapping because mapping reads the argument fields.
        initViews(mFragmentView);
        setDataFromBundle();
        mappingMobilePayResponseData();
        mFragmentView.findViewById(R.id.return_home_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning home clears every stacked fragment except home and then pushes a fresh
                // home screen fragment into the current tab.
                getTabFragmentManager().clearAllStackExceptHome();
                getTabFragmentManager().addFragmentInCurrentTab((HomeScreenFragment) instantiate(getActivity(), HomeScreenFragment.class.getName()));
            }
        });

        // Drops the temporary credit and gift cards held on the application instance once the
        // payment is confirmed.
        OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());
        OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());

        // Runs on every onCreateView, so a recreated view sends the analytics state again.
        onAnalyticsStateCalled();

        return mFragmentView;
    }

    /**
     * Caches view references and wires only the survey button; the email button is wired later in
     * onViewCreated.
     */
    private void initViews(View view) {
        mpConfirmReceipt = view.findViewById(R.id.txt_receipt_msg);
        mTvOrderConfirmationId = (TextView) view.findViewById(R.id.txt_order_id);
        mTvTotalAmount = (TextView) view.findViewById(R.id.txt_total_value);
        mTvSubTotal = (TextView) view.findViewById(R.id.txt_subtotal_value);
        mTvDiscountAmount = (TextView) view.findViewById(R.id.txt_discount_value);
        mTvTaxAmount = (TextView) view.findViewById(R.id.txt_tax_amount_value);
        mTvTipAmount = (TextView) view.findViewById(R.id.txt_tip_value);
        mTvSurvey = (TextView) view.findViewById(R.id.complete_the_survey_button);
        mPaymentInfoListView = (RecyclerView) view.findViewById(R.id.payment_info_recycler);
        mSendEmailView = (LinearLayout) view.findViewById(R.id.send_email_view);
        mEtEmailid = (EditText) view.findViewById(R.id.et_emailid);
        mSendEmailid = (CustomTextView) view.findViewById(R.id.sendemailbtn);
        // These two views are looked up again on each showErrorMessage call, which overwrites
        // these cached references.
        emailErrorMessage = view.findViewById(R.id.email_inline_error);
        mEmailIdWrongWarning = view.findViewById(R.id.email_empty_warning);
        mSendReceiptEmailLayout = view.findViewById(R.id.send_receipt_email);

        mTvSurvey.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                openSurveyPage();
            }
        });
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState);

        // The receipt email layout starts hidden.
        mSendReceiptEmailLayout.setVisibility(View.GONE);
        mSendEmailid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input gets the empty-address message, non-empty input failing validation
                // gets the not-valid message, and only a valid address is sent.
                String emailId = mEtEmailid.getText().toString();
                if (!emailId.isEmpty()) {
                    if (ValidationUtils.validateEmail(emailId))
                        sendEmailReceipt(emailId);
                    else {
                        showErrorMessage(true, getString(R.string.email_address_not_valid_inline_message));
                    }
                } else {
                    showErrorMessage(true, getString(R.string.email_address_empty_inline_message));
                }
            }
        });
        // Starts with the inline error text cleared and both error views hidden.
        showErrorMessage(false, "");
    }

    private void mappingMobilePayResponseData() {
        // Both branches use the same message resource; a logged-in user gets the account email and
        // a guest gets the email passed in the arguments, which may be null.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext()))
            mpConfirmReceipt.setText(getString(R.string.mpay_order_loggedin_msg, CommonUtils.getEmail(getContext())));
        else
            mpConfirmReceipt.setText(getString(R.string.mpay_order_loggedin_msg, mGuestEmailReceipt));

        // Tax and subtotal come straight from the pricing summary, so arguments must include the
        // payment response and its summary.
        mTaxAmount = mMobilePayPaymentResponse.getPricingSummary().getTax();
        mSubTotalAmount = mMobilePayPaymentResponse.getPricingSummary().getSubTotal();
        //For Discount
        if (mMobilePayPaymentResponse != null && mMobilePayPaymentResponse.getPricingSummary() != null &&
                mMobilePayPaymentResponse.getPricingSummary().getDiscount().size() > 0)
            mCouponDiscountAmount = mMobilePayPaymentResponse.getPricingSummary().getDiscount().get(0);
        // The list is configured only when saved payment info exists; otherwise the recycler keeps
        // its layout-defined state and no adapter callbacks occur.
        if (mMobilePayOrderDetails.getSavedPaymentInfo() != null && !mMobilePayOrderDetails.getSavedPaymentInfo().isEmpty()) {
            mPaymentInfoListView.setLayoutManager(new LinearLayoutManager(getContext()));
            mPaymentInfoListView.setHasFixedSize(true);
            mPaymentInfoListView.setVisibility(View.VISIBLE);
            // Nested scrolling is turned off so the enclosing scroll container scrolls the list
            // with the rest of the page.
            mPaymentInfoListView.setNestedScrollingEnabled(false);
            // The adapter receives mPartialAmountCallback, through which it can change the partial
            // payment and previous tip and trigger a redraw.
            mPaymentInfoListView.setAdapter(new PaymentInfoAdapter(getContext(), mMobilePayOrderDetails.getSavedPaymentInfo(), mPartialAmountCallback, false));
        }
        // First render; later renders come only from the adapter callbacks.
        updateUiData();
    }

    private void updateUiData() {
        // Example: subtotal 40.00, discount 5.00, tax 2.80, tip 6.00, no partial payment and no
        // previous tip give 43.80; after addAmountToTotal(10) mPartialPayments is -10 and the
        // total becomes 33.80.
        totalAmount = mSubTotalAmount - mCouponDiscountAmount + mPartialPayments + mTaxAmount + mTipAmount+mPreviouslyAppliedTip;
        // Each amount is rounded to two decimals with String.format before being passed to the
        // dollar formatter.
        mTvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", totalAmount)));
        // The shown tip combines the argument tip and the previously applied tip, matching what
        // the total adds.
        mTvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", mTipAmount + mPreviouslyAppliedTip)));
        mTvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", mTaxAmount)));
        // The discount is always prefixed with a minus sign, so a zero discount shows as a
        // negative zero amount.
        mTvDiscountAmount.setText("-" + CommonUtils.getAmountFormatInDollars(String.format("%.2f", mCouponDiscountAmount)));
        // The confirmation label is the transaction id placed into the string resource, then a
        // hyphen and the check number.
        String string = getString(R.string.order_confirmation_hash, mMobilePayPaymentResponse.getTransactionId());
        mTvOrderConfirmationId.setText(string + "-" + mMobilePayOrderDetails.getCheckNumber());
        mTvSubTotal.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", mSubTotalAmount)));
        // Rebuilding the card section here means every adapter callback also refreshes it.
        addCard();
    }

    /**
     * Arguments must carry at least the order details and payment response, since later steps read
     * both; without a bundle every field stays null or 0.
     */
    private void setDataFromBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMobilePayOrderDetails = (MobilePayOrderResponse) bundle.getSerializable("keys.MOBILE_PAY_ORDER_DETAILS");
            mMobilePayPaymentResponse = (MPayOrderPaymentRes) bundle.getSerializable("keys.MOBILE_PAY_PAYMENT_RESPONSE");
            mMobilePayPaidGiftCardDetails = (MPayPaidCardDetails) bundle.getSerializable("keys.MOBILE_PAY_PAID_GIFT_CARD_DETAILS");
            mMobilePayPaidCreditCardDetails = (MPayPaidCardDetails) bundle.getSerializable("keys.MOBILE_PAY_PAID_CREDIT_CARD_DETAILS");
            mMobilePayPaidPaypalDetails = (MPayPaidCardDetails) bundle.getSerializable("keys.MOBILE_PAY_PAID_PAYPAL_DETAILS");
            mMobilePayPaidGooglePayDetails = (MPayPaidCardDetails) bundle.getSerializable("keys.MOBILE_PAY_PAID_GOOGLE_PAY_DETAILS");
            mGuestEmailReceipt = bundle.getString("keys.MOBILE_PAY_GUEST_EMAIL");
            mTipAmount = bundle.getDouble("keys.PAYMENT_TIP_AMOUNT");
            // Logs the payment response at debug level, which requires it to be non-null.
            Log.d(TAG, mMobilePayPaymentResponse.toString());
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Resets the header to the confirmation title each time the tab is resumed.
        setHeaderContent(true, getResources().getString(R.string.confirmation), false, false);
    }

    /**
     * Looks up the views inside mCardView, hides all four method sections, re-attaches mCardView,
     * then reveals each section whose details exist and whose type flag is set, filling it with a
     * label and the amount from getPaidAmount.
     */
    private void addCard() {
        LinearLayout paidByCreditCardView = mCardView.findViewById(R.id.paid_by_cc_layout);
        paidByCreditCardView.setVisibility(View.GONE);
        ImageView paidCardImageView = (ImageView) mCardView.findViewById(R.id.card_image);
        TextView paidCardTitle = (TextView) mCardView.findViewById(R.id.paid_card_title);
        TextView paidCardAmount = (TextView) mCardView.findViewById(R.id.paid_card_amount);
        TextView expCcMobilePayTv = (TextView) mCardView.findViewById(R.id.exp_cc_mobile_pay);
        LinearLayout paidGiftCardView = mCardView.findViewById(R.id.paid_by_gc_layout);
        paidGiftCardView.setVisibility(View.GONE);
        TextView paidGiftCardTitle = (TextView) mCardView.findViewById(R.id.paid_gift_card_title);
        TextView paidGiftCardBalance = (TextView) mCardView.findViewById(R.id.paid_gift_card_balance);
        TextView paidGiftCardAmount = (TextView) mCardView.findViewById(R.id.paid_gift_card_amount);

        RelativeLayout paidPaypalCardView = mCardView.findViewById(R.id.payPalPaymentLayout);
        paidPaypalCardView.setVisibility(View.GONE);
        TextView payPalAmount = (TextView) mCardView.findViewById(R.id.payPalAmountTv);
        TextView payPalEmiId = mCardView.findViewById(R.id.paypal_email);

        RelativeLayout paidGooglePayCardView = mCardView.findViewById(R.id.gPayPaymentLayout);
        paidGooglePayCardView.setVisibility(View.GONE);
        TextView gPayAmount = (TextView) mCardView.findViewById(R.id.gPayAmountTv);
        ImageView gPayLogo = (ImageView) mCardView.findViewById(R.id.gPayLogo);

        LinearLayout cardCommonLayout = mFragmentView.findViewById(R.id.card_common_layout);
        // Removing the children first detaches mCardView from this parent; adding a view that
        // already has a parent throws IllegalStateException, which repeat calls would otherwise
        // hit.
        cardCommonLayout.removeAllViews();
        cardCommonLayout.addView(mCardView);


        if (!CommonUtils.isNull(mMobilePayPaidCreditCardDetails)) {
            if (mMobilePayPaidCreditCardDetails.isCreditCard()) {
                paidByCreditCardView.setVisibility(View.VISIBLE);
                // Brand matching is case-insensitive against string resources; any type that
                // matches none of the first three falls through to the last branch's logo and
                // name.
                if (mMobilePayPaidCreditCardDetails.getType().equalsIgnoreCase(getString(R.string.cap__amex))) {
                    paidCardImageView.setImageResource(R.drawable.amex_logo);
                    paidCardTitle.setText(getString(R.string.amex_name) + " " + getString(R.string.ending_in) + " " + mMobilePayPaidCreditCardDetails.getAlias());
                } else if (mMobilePayPaidCreditCardDetails.getType().equalsIgnoreCase(getString(R.string.cap__discover))) {
                    paidCardImageView.setImageResource(R.drawable.discover_logo);
                    paidCardTitle.setText(getString(R.string.cap__discover) + " " + getString(R.string.ending_in) + " " + mMobilePayPaidCreditCardDetails.getAlias());
                } else if (mMobilePayPaidCreditCardDetails.getType().equalsIgnoreCase(getString(R.string.cap__visa))) {
                    // Only this brand adds 12dp padding on every side; because mCardView is
                    // reused, that padding remains on later refreshes.
                    paidCardImageView.setPadding(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertDpToPixels(getActivity(), 12),
                            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertDpToPixels(getActivity(), 12),
                            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertDpToPixels(getActivity(), 12),
                            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertDpToPixels(getActivity(), 12));
                    paidCardImageView.setImageResource(R.drawable.visa_logo);
                    paidCardTitle.setText(getString(R.string.cap__visa) + " " + getString(R.string.ending_in) + " " + mMobilePayPaidCreditCardDetails.getAlias());
                } else {
                    paidCardImageView.setImageResource(R.drawable.master_card_logo);
                    paidCardTitle.setText(getString(R.string.mastercard) + " " + getString(R.string.ending_in) + " " + mMobilePayPaidCreditCardDetails.getAlias());
                }
                // The card amount includes the approved tip, as computed by getPaidAmount.
                float ccPaidAmount = getPaidAmount("cc");
                // The expiry text inserts the stored month and year into a string resource.
                expCcMobilePayTv.setText(getString(R.string.exp_cc_mobile_pay, mMobilePayPaidCreditCardDetails.getExpMonth(), mMobilePayPaidCreditCardDetails.getExpYear()));
                paidCardAmount.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", ccPaidAmount)));
            } else {
                paidByCreditCardView.setVisibility(View.GONE);
            }
        } else {
            paidByCreditCardView.setVisibility(View.GONE);
        }

        if (!CommonUtils.isNull(mMobilePayPaidGiftCardDetails)) {
            if (mMobilePayPaidGiftCardDetails.isGiftCard()) {
                paidGiftCardView.setVisibility(View.VISIBLE);
                // The title is built from the card alias, and the remaining balance is formatted
                // to two decimals as dollars.
                paidGiftCardTitle.setText(getString(R.string.gift_card_with_ending_number, mMobilePayPaidGiftCardDetails.getAlias()));
                float giftCardAmount = getPaidAmount("gc");
                paidGiftCardAmount.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", giftCardAmount)));
                paidGiftCardBalance.setText(getString(R.string.gift_card_with_balance_txt, CommonUtils.getAmountFormatInDollars(String.format("%.2f", mMobilePayPaidGiftCardDetails.getBalanceAmount()))));
                paidGiftCardBalance.setVisibility(View.VISIBLE);
            } else {
                paidGiftCardView.setVisibility(View.GONE);
            }
        } else {
            paidGiftCardView.setVisibility(View.GONE);
        }

        if (!CommonUtils.isNull(mMobilePayPaidPaypalDetails)) {
            if (mMobilePayPaidPaypalDetails.isPaypal()) {
                paidPaypalCardView.setVisibility(View.VISIBLE);
                float paypalAmount = getPaidAmount("pp");
                payPalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", paypalAmount)));
                // The label is a fixed string rather than a value from the PayPal details.
                payPalEmiId.setText("PayPal");
            } else {
                paidPaypalCardView.setVisibility(View.GONE);
            }
        } else {
            paidPaypalCardView.setVisibility(View.GONE);
        }

        if (!CommonUtils.isNull(mMobilePayPaidGooglePayDetails)) {
            if (mMobilePayPaidGooglePayDetails.isGooglePay()) {
                paidGooglePayCardView.setVisibility(View.VISIBLE);
                float googlePayAmount = getPaidAmount("gp");
                // The Google Pay section sets only the paid amount.
                gPayAmount.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", googlePayAmount)));
            } else {
                paidGooglePayCardView.setVisibility(View.GONE);
            }
        } else {
            paidGooglePayCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Scans every payment entry that has card info and, when it matches the requested code, sets
     * the result to the approved amount plus the approved tip; a later match replaces an earlier
     * one. Example: one CREDIT entry approved 20.00 with tip 3.00 and code "cc" gives 23.0; a code
     * other than gc, cc, pp or gp gives 0.0.
     */
    private float getPaidAmount(String cardType) {
        float amountPaidByType = 0.0f;
        if (mMobilePayPaymentResponse != null && mMobilePayPaymentResponse.getPaymentInfo() != null) {
            for (int i = 0; i < mMobilePayPaymentResponse.getPaymentInfo().size(); i++) {
                PaymentInfoModel paymentInfo = mMobilePayPaymentResponse.getPaymentInfo().get(i);
                if (paymentInfo.getCardInfo() != null) {
                    // Gift and credit entries match on either type spelling, case-insensitively,
                    // while PayPal and Google Pay entries match on the source system instead.
                    if (("GIFT".equalsIgnoreCase(paymentInfo.getType()) || "giftCard".equalsIgnoreCase(paymentInfo.getType())) && "gc".equalsIgnoreCase(cardType))
                        amountPaidByType = (float) (paymentInfo.getCardInfo().getApprovedAmount() + paymentInfo.getCardInfo().getApprovedTipAmount());
                    else if (("CREDIT".equalsIgnoreCase(paymentInfo.getType()) || "creditCard".equalsIgnoreCase(paymentInfo.getType())) && "cc".equalsIgnoreCase(cardType))
                        amountPaidByType = (float) (paymentInfo.getCardInfo().getApprovedAmount() + paymentInfo.getCardInfo().getApprovedTipAmount());
                    else if ("PAYPAL".equalsIgnoreCase(paymentInfo.getSourceSystem()) && "pp".equalsIgnoreCase(cardType))
                        amountPaidByType = (float) (paymentInfo.getCardInfo().getApprovedAmount() + paymentInfo.getCardInfo().getApprovedTipAmount());
                    else if ("GOOGLEPAY".equalsIgnoreCase(paymentInfo.getSourceSystem()) && "gp".equalsIgnoreCase(cardType))
                        amountPaidByType = (float) (paymentInfo.getCardInfo().getApprovedAmount() + paymentInfo.getCardInfo().getApprovedTipAmount());
                }
            }
        }
        return amountPaidByType;
    }

    /**
     * Passes the transaction id as the order id plus the mobile-pay flag, and sets
     * SHOULD_NAVIGATE_TO_HOME_PAGE to false before pushing the survey into the current tab.
     */
    private void openSurveyPage() {
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_ORDER_ID", mMobilePayPaymentResponse.getTransactionId());
        bundle.putBoolean("keys.IS_FROM_MOBILE_PAY",true);
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
        getTabFragmentManager().addFragmentInCurrentTab((SurveyFragment) instantiate(getActivity(), SurveyFragment.class.getName(), bundle));
    }

    //send email receipt
    private void sendEmailReceipt(String emailId) {
        // The request carries the address and check number; the order id is passed separately to
        // the service call.
        EmailTemplateReq mEmailTemplateReq = new EmailTemplateReq();
        mEmailTemplateReq.setEmailId(emailId);
        mEmailTemplateReq.setCheckNumber(mMobilePayOrderDetails.getCheckNumber());
        try {
            // If the service throws BaseException, the error is only logged and the user sees
            // nothing.
            PaymentService.getInstance().sendEmailReceipt(getActivity(), mMobilePayOrderDetails.getOrderId(), mEmailTemplateReq, sendEmailReceiptCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * A successful response shows a custom toast at the top centre; an unsuccessful response only
     * hides the inline error; a transport failure logs the message and shows an error dialog.
     */
    private RetrofitCallBack<String> sendEmailReceiptCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                Toast toast = new Toast(getActivity());
                // Inflated with a null root because a toast view has no parent.
                View myView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_toast, null);
                toast.setView(myView);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            } else
                showErrorMessage(false, "");
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            LOG.e(TAG, "Error: ", t.getMessage());
            CommonUtils.showErrorDialog(getContext(), "", getString(R.string.mail_sending_failed_error), getString(R.string.ok_button), null);
        }
    };

    /**
     * Re-finds both error views from mFragmentView on every call; true shows the given text and
     * the warning icon, false clears the text and hides both.
     */
    private void showErrorMessage(boolean shouldShow, String errorMessage) {
        emailErrorMessage = mFragmentView.findViewById(R.id.email_inline_error);
        mEmailIdWrongWarning = mFragmentView.findViewById(R.id.email_empty_warning);
        if (shouldShow) {
            emailErrorMessage.setText(errorMessage);
            emailErrorMessage.setVisibility(View.VISIBLE);
            mEmailIdWrongWarning.setVisibility(View.VISIBLE);
        } else {
            emailErrorMessage.setText("");
            emailErrorMessage.setVisibility(View.GONE);
            mEmailIdWrongWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Each callback changes one field and calls updateUiData, which recomputes the total and
     * rebuilds the card section.
     */
    private PaymentInfoAdapter.PartialAmountCallbacks mPartialAmountCallback = new PaymentInfoAdapter.PartialAmountCallbacks() {
        @Override
        public void clear() {
            mPartialPayments = 0;
            updateUiData();
        }

        @Override
        public void addAmountToTotal(double partialAmount) {
            // Subtracts each amount passed in, so two calls with 12.5 leave -25 and lower the
            // total by 25.
            mPartialPayments = mPartialPayments - (float) partialAmount;
            updateUiData();
        }

        @Override
        public void previouslyAppliedTip(double previouslyAppliedTip) {
            // Replaces the earlier value, so repeated calls do not stack tips.
            mPreviouslyAppliedTip = (float) previouslyAppliedTip;
            updateUiData();
        }
    };

    /**
     * Sends analytics only when both the order and payment response are present. Each payment
     * entry's type is compared with string resources to add a method label, and its amount is
     * recorded only when there is more than one entry. Tip fields appear only when the argument
     * tip is above 0, and totals, tax and coupon values come from the order details rather than
     * the computed total.
     */
    private void onAnalyticsStateCalled() {
        HashMap<String, Object> createContext = new HashMap<>();
        if (mMobilePayOrderDetails != null && mMobilePayPaymentResponse != null) {
            ArrayList<String> paymentList = new ArrayList<>();
            // With no payment entries the split-payment key is never set and the joined payment
            // type is an empty string.
            if (mMobilePayPaymentResponse.getPaymentInfo().size() > 0) {
                for (int i = 0; i < mMobilePayPaymentResponse.getPaymentInfo().size(); i++) {
                    if (mMobilePayPaymentResponse.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.creditcard))) {
                        paymentList.add(getString(R.string.creditcardname));
                        // The card type is lower-cased and recorded only when it is non-empty.
                        if (!TextUtils.isEmpty(mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getType()))
                            createContext.put("talrino.lh.orderConfirmation.creditCardType", mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getType().toLowerCase());
                        if (mMobilePayPaymentResponse.getPaymentInfo().size() > 1) {
                            createContext.put("talrino.lh.orderconfirmation.creditcardamount", mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getAmount());
                        }
                    }
                    else if(mMobilePayPaymentResponse.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.gift_card_type))) {
                        paymentList.add(getString(R.string.giftcardname));
                        if (mMobilePayPaymentResponse.getPaymentInfo().size() > 1) {
                            createContext.put("talrino.lh.orderconfirmation.giftcardamount", mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getAmount());
                        }
                    }
                    else if(mMobilePayPaymentResponse.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.paypal_type))) {
                        paymentList.add(getString(R.string.paypal_analytics_identifier));
                        if (mMobilePayPaymentResponse.getPaymentInfo().size() > 1) {
                            createContext.put("talrino.lh.orderconfirmation.paypalamount", mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getAmount());
                        }
                    }
                    else if(mMobilePayPaymentResponse.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.googlePay_type))) {
                        paymentList.add(getString(R.string.gpay_analytics_identifier));
                        if (mMobilePayPaymentResponse.getPaymentInfo().size() > 1) {
                            createContext.put("talrino.lh.orderconfirmation.googlepayamount", mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getAmount());
                        }
                    }
                }

                // Exactly one entry records "no"; two or more record "yes".
                if (mMobilePayPaymentResponse.getPaymentInfo().size() > 1)
                    createContext.put("talrino.lh.payment.splitpayment", "yes");
                else
                    createContext.put("talrino.lh.payment.splitpayment", "no");
            }
            // Labels are joined in entry order, so a credit entry followed by a gift entry yields
            // the credit label, " and ", then the gift label.
            String paymentTypes = TextUtils.join(" and ", paymentList);
            createContext.put("talrino.lh.orderConfirmation.toGoPaymentType", paymentTypes);
            createContext.put("talrino.lh.orderConfirmation.orderType", "mobile pay");
            createContext.put("talrino.lh.orderConfirmation.totalamount", mMobilePayOrderDetails.getAmount());
            if (mMobilePayOrderDetails.getCouponDiscount() != null && !mMobilePayOrderDetails.getCouponDiscount().isEmpty())
                createContext.put("talrino.lh.orderConfirmation.CouponAmount", mMobilePayOrderDetails.getCouponDiscount().get(0));
            createContext.put("talrino.lh.orderConfirmation.salesTax", mMobilePayOrderDetails.getTax());
            if (mTipAmount > 0) {
                createContext.put("talrino.lh.orderConfirmation.isTipAdded", "1");
                createContext.put("talrino.lh.orderConfirmation.tipAmount", mTipAmount);
            }
            createContext.put("talrino.lh.payment.mobilePay", "1");
            createContext.put("talrino.lh.orderConfirmation.purchase", "1");
            createContext.put("talrino.lh.orderConfirmation.restaurantid", mMobilePayOrderDetails.getRestaurantId());
            createContext.put("talrino.lh.orderConfirmation.couponCode", mMobilePayOrderDetails.getCouponCode());
            createContext.put("talrino.lh.orderConfirmation.orderID", mMobilePayOrderDetails.getOrderId());
            // The order id is recorded under both the orderID and togoID keys.
            createContext.put("talrino.lh.orderConfirmation.togoID", mMobilePayOrderDetails.getOrderId());
            createContext.put("talrino.lh.orderConfirmation.mobilePayType", "Payment code");
            createContext.put("talrino.lh.payment.storedpayment", paymentTypes);
            // Sends the collected map as one state event under the fixed order-confirmation state
            // name.
            TalrinoAnalyticUtils.setTrackingForState(getContext(), "mobile pay|pay your check|order confirmation", "mobile pay", createContext);
        }
    }
}
