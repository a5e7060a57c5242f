package com.talrino.mobile.olivegarden.ui.fragments;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.view.CapManChangePickupTimeDialog;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.EasyDialog;

public class PaymentInfoFragment extends PaymentFragment
        implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener,
        ApiResponseListener, ViewPagerClickListener {

    private View fragmentView;
    private TextView tvHeaderAmount;
    private TextView tvSubTotalAmount;
    private TextView tvAddCoupon;
    private ImageView addCouponIcon;
    private TextView tvAddCouponLabel;
    private TextView tvCouponCode;
    private LinearLayout twentyPerLayout;
    private TextView tvCouponAmount;
    private TextView tvTaxAmount;
    private TextView tvNoTip;
    private TextView tvFivePer;
    private TextView tvTenPer;
    private TextView tvFifteenPer;
    private TextView tvEightTeenPer;
    private TextView tvTwentyPer;
    private TextView tvFivePerValue;
    private TextView tvTenPerValue;
    private TextView tvFifteenPerValue;
    private TextView tvEightTeenPerValue;
    private TextView tvTwentyPerValue;
    private TextView tvCustom;
    private TextView tvTipAmount;
    private EditText edtTipAmount;
    private TextView tvTotalAmount;
    private TextView tvTotalAmountText;
    private TextView tvPay;
    private RelativeLayout payPalBtn;
    private RelativeLayout mGooglePayBtn;
    private TextView tvGcDetails;
    private TextView tvGcAmount;
    private TextView tvGcLimit;
    private TextView tvRemainingAmtMsg;
    private TextView tvAmountDisplayBtm;
    private TextView tvCardDisplayBtm;
    private LinearLayout llCoupon;
    private LinearLayout llCouponTip;
    private LinearLayout llGcAmt;
    private LinearLayout llPaymentTextDisplay;

    private ImageView imgCouponClose;
    private ImageView imgGcClose;
    private ImageView imgTipInfo;

    private TextView tvCCUpdateAddress;
    private View mTaxView;
    private CustomTextView cvvRequiredText;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ConstraintLayout savedCardsContainer;
    private TextView mTvStaticTxt;
    private EditText mSendReceiptEmailEditText;

    private LinearLayout fivePerLayout, tenPerLayout, fifteenPerLayout, eightteenPerLayout;

    private String value = "";
    private String checkPymtType;
    private boolean showRestaurantPay = false;
    private boolean showPayOnline = false;
    private boolean showBothPay = false;
    private GiftCardListModel mSelectedGiftCard;
    private boolean showPayPal=false;
    private boolean showGooglePay=false;
    private boolean isCatering=false;
    private boolean needToUpdateCreateOrder;
    private CapManChangePickupTimeDialog changePickupTimeDialog;
    private RestaurantDetail restaurantDetail;
    private boolean isUserLoggedin;
    private boolean isFromMobilePay;
    private SiteConfigModel mSiteConfig;

    /**
     * Picks which pay buttons apply. The PayPal and Google Pay flags only change when a site
     * config is present; otherwise they keep their earlier values.
     */
    private void checkButtonPaymentVisibility() {
        if(mSiteConfig!=null) {
            // OGC locations never offer PayPal, whatever the site config enables.
            if (restaurantDetail.getLocationNumber().equalsIgnoreCase("OGC")) {
                showPayPal = false;
            } else {
                showPayPal = mSiteConfig.isPaypalAppToGoEnabled();
            }

            showGooglePay = mSiteConfig.isAppGooglePay();
        }
        if(restaurantDetail!=null) {
            // Catering orders use the catering pickup method instead of the to-go one. Either one
            // can still be replaced by PAY_REST for OGC.
            String paymentMethod = restaurantDetail.getTogoPickupPaymentMethod();
            if (isCatering) {
                paymentMethod = restaurantDetail.getCateringPickupPaymentMethod();
            }

            // OGC locations always pay at the restaurant
            if (restaurantDetail.getLocationNumber().equalsIgnoreCase("OGC")) {
                paymentMethod = "PAY_REST";
            }
            // Case is ignored in these comparisons. A method that matches none of the three values
            // leaves the show flags and checkPymtType as they were.
            if ("PAY_REST".equalsIgnoreCase(paymentMethod)) {
                showPayAtRestaurantButton();
                checkPymtType = "PAY_REST";
            } else if ("PAY_ONLINE".equalsIgnoreCase(paymentMethod)) {
                showPaymentOnlineOnly();
                checkPymtType = "PAY_ONLINE";
            } else if ("BOTH".equalsIgnoreCase(paymentMethod)) {
                showBothPaymentButton();
                checkPymtType = "BOTH";
            }
        }
    }

    /**
     * Each of the three show methods sets exactly one of showPayOnline, showBothPay and
     * showRestaurantPay, so at most one mode is ever active.
     */
    private void showPaymentOnlineOnly() {
        showPayOnline = true;
        showBothPay = false;
        showRestaurantPay = false;
    }

    private void showBothPaymentButton() {
        showBothPay = true;
        showPayOnline = false;
        showRestaurantPay = false;
    }

    /**
     * Only this mode touches the tax view. The other two modes do not hide it again, so it stays
     * visible once shown.
     */
    private void showPayAtRestaurantButton() {
        showRestaurantPay = true;
        showBothPay = false;
        showPayOnline = false;
        mTaxView.setVisibility(View.VISIBLE);
    }



    /**
     * Binds every view and wires click handling. It needs fragmentView to be set first.
     * requireContext() throws if the fragment is not attached.
     */
    private void initView() {
        tvHeaderAmount = fragmentView.findViewById(R.id.pymt_header_amount);
        tvSubTotalAmount = fragmentView.findViewById(R.id.txt_pymt_subtotal_amount);
        tvAddCoupon = fragmentView.findViewById(R.id.txt_pymt_addcoupon);
        addCouponIcon = fragmentView.findViewById(R.id.img_add_coupon);
        tvAddCouponLabel = fragmentView.findViewById(R.id.add_cupon_label);
        tvCouponCode = fragmentView.findViewById(R.id.txt_pymt_coupon_code);
        tvCouponAmount = fragmentView.findViewById(R.id.txt_pymt_coupon_amount);
        tvTaxAmount = fragmentView.findViewById(R.id.txt_pymt_tax_amount);
        tvNoTip = fragmentView.findViewById(R.id.txt_notip);
        tvFivePer = fragmentView.findViewById(R.id.txt_five_per);
        tvTenPer = fragmentView.findViewById(R.id.txt_tenPer);
        tvFifteenPer = fragmentView.findViewById(R.id.txt_fifteenper);
        tvEightTeenPer = fragmentView.findViewById(R.id.txt_eightteenper);
        tvTwentyPer = fragmentView.findViewById(R.id.txt_twentyper);
        tvFivePerValue = fragmentView.findViewById(R.id.txt_five_per_value);
        tvTenPerValue = fragmentView.findViewById(R.id.txt_tenPer_value);
        tvFifteenPerValue = fragmentView.findViewById(R.id.txt_fifteenper_value);
        tvEightTeenPerValue = fragmentView.findViewById(R.id.txt_eightteenper_value);
        tvTwentyPerValue = fragmentView.findViewById(R.id.txt_twentyper_value);
        tvCustom = fragmentView.findViewById(R.id.txt_custom);
        fivePerLayout = fragmentView.findViewById(R.id.five_per_layout);
        tenPerLayout = fragmentView.findViewById(R.id.ten_per_layout);
        fifteenPerLayout = fragmentView.findViewById(R.id.fifteen_per_layout);
        eightteenPerLayout = fragmentView.findViewById(R.id.eightteen_per_layout);
        twentyPerLayout = fragmentView.findViewById(R.id.twenty_per_layout);
        tvTipAmount = fragmentView.findViewById(R.id.txt_pymt_tip_amount);
        tvTotalAmount = fragmentView.findViewById(R.id.txt_pymt_total_amount);
        tvTotalAmountText = fragmentView.findViewById(R.id.txt_pymt_total);
        tvPay = fragmentView.findViewById(R.id.txt_pay);
        payPalBtn = fragmentView.findViewById(R.id.payPalBtn);
        mGooglePayBtn = fragmentView.findViewById(R.id.googlePayBtn);
        tvGcDetails = fragmentView.findViewById(R.id.txt_pymt_giftcard_no);
        tvGcAmount = fragmentView.findViewById(R.id.txt_pymt_giftcard_amount);
        tvGcLimit = fragmentView.findViewById(R.id.txt_giftcard_limit);
        tvRemainingAmtMsg = fragmentView.findViewById(R.id.txt_remaining_amount);
        tvAmountDisplayBtm = fragmentView.findViewById(R.id.amount_bottom);
        tvCardDisplayBtm = fragmentView.findViewById(R.id.txt_amountpaid_name);
        tvCCUpdateAddress = fragmentView.findViewById(R.id.txt_cc_fullavs_update);
        edtTipAmount = fragmentView.findViewById(R.id.edit_tip_amt);
        llCoupon = fragmentView.findViewById(R.id.coupon_layout);
        llCouponTip = fragmentView.findViewById(R.id.ll_tip_amt);
        llGcAmt = fragmentView.findViewById(R.id.giftcard_layout);
        llPaymentTextDisplay = fragmentView.findViewById(R.id.ll_pay_bottom);
        cvvRequiredText = fragmentView.findViewById(R.id.txt_cvv_status);
        imgCouponClose = fragmentView.findViewById(R.id.img_pymt_coupon_close);
        imgGcClose = fragmentView.findViewById(R.id.img_pymt_gc_close);
        imgTipInfo = fragmentView.findViewById(R.id.img_tip_info);
        mTaxView = fragmentView.findViewById(R.id.view_tax_fade);
        mRecyclerView = fragmentView.findViewById(R.id.recyclerView);
        // Saved cards scroll sideways in a single row.
        mLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        savedCardsContainer = fragmentView.findViewById(R.id.saved_cards_container);
        mTvStaticTxt = fragmentView.findViewById(R.id.tv_static_txt);


        // All of these taps go to onClick below, which routes them by view id.
        payPalBtn.setOnClickListener(this);
        mGooglePayBtn.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        tvAddCoupon.setOnClickListener(this);
        tvNoTip.setOnClickListener(this);
        fivePerLayout.setOnClickListener(this);
        tenPerLayout.setOnClickListener(this);
        fifteenPerLayout.setOnClickListener(this);
        eightteenPerLayout.setOnClickListener(this);
        twentyPerLayout.setOnClickListener(this);
        tvCustom.setOnClickListener(this);
        imgCouponClose.setOnClickListener(this);
        imgGcClose.setOnClickListener(this);
        imgTipInfo.setOnClickListener(this);

        // Make the clickable span in the textview react to touches
        tvCCUpdateAddress.setMovementMethod(LinkMovementMethod.getInstance());

        // The font is loaded from an asset whose path is kept in a string resource.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.lato_regular));
        // The existing label text is rebuilt as a spannable with a clickable part. Clicks on that
        // part come back to this fragment as the spannable-click listener.
        tvCCUpdateAddress.setText(SpannableTextUtils
                .addClickablePart(getActivity(),tvCCUpdateAddress.getText().toString(), PaymentInfoFragment.this, R.color.text_color_lh, true, font, true, false), TextView.BufferType.SPANNABLE);
    }

    // Highlights the tip option that matches the given tip text
    private void getTipPercentage(String value) {
        // Any text that matches none of the preset labels, including an empty string, selects the
        // custom option.
        if (value.equalsIgnoreCase(getString(R.string.notip))) {
            setSelectedTipUI(tvNoTip);
        } else if (value.equalsIgnoreCase(getString(R.string.five_per))) {
            setSelectedTipUI(fivePerLayout);
        } else if (value.equalsIgnoreCase(getString(R.string.ten_per))) {
            setSelectedTipUI(tenPerLayout);
        } else if (value.equalsIgnoreCase(getString(R.string.fifteen_per))) {
            setSelectedTipUI(fifteenPerLayout);
        } else if (value.equalsIgnoreCase(getString(R.string.eighteen_per))) {
            setSelectedTipUI(eightteenPerLayout);
        } else if (value.equalsIgnoreCase(getString(R.string.twenty_per))) {
            setSelectedTipUI(twentyPerLayout);
        } else {
            setSelectedTipUI(tvCustom);
        }
    }


    /**
     * Locks tip and coupon editing and dims the controls to half alpha. setTipClickTrue must undo
     * exactly the same set of views, so change both together.
     */
    public void setTipClickFalse() {
        tvNoTip.setClickable(false);
        fivePerLayout.setClickable(false);
        tenPerLayout.setClickable(false);
        fifteenPerLayout.setClickable(false);
        eightteenPerLayout.setClickable(false);
        twentyPerLayout.setClickable(false);
        tvCustom.setClickable(false);
        tvAddCoupon.setClickable(false);
        imgCouponClose.setClickable(false);
        edtTipAmount.setEnabled(false);
        tvTipAmount.setAlpha(0.5f);
        // These three are looked up by id on every call because no fields hold them.
        fragmentView.findViewById(R.id.txt_pymt_tip).setAlpha(0.5f);
        fragmentView.findViewById(R.id.img_tip_info).setAlpha(0.5f);
        fragmentView.findViewById(R.id.tip_divider).setAlpha(0.5f);
        disableTiptoolkit();
    }

    public void setTipClickTrue() {
        tvNoTip.setClickable(true);
        fivePerLayout.setClickable(true);
        tenPerLayout.setClickable(true);
        fifteenPerLayout.setClickable(true);
        eightteenPerLayout.setClickable(true);
        twentyPerLayout.setClickable(true);
        tvCustom.setClickable(true);
        tvAddCoupon.setClickable(true);
        imgCouponClose.setClickable(true);
        edtTipAmount.setEnabled(true);
        tvTipAmount.setAlpha(1.0f);
        fragmentView.findViewById(R.id.txt_pymt_tip).setAlpha(1.0f);
        fragmentView.findViewById(R.id.img_tip_info).setAlpha(1.0f);
        fragmentView.findViewById(R.id.tip_divider).setAlpha(1.0f);
        enableTiptoolkit();
    }

    private void enableTiptoolkit() {
        setAlphaToTiptoolkit(1.0f);
    }

    private void disableTiptoolkit() {
        float alphaValue = 0.5f;
        setAlphaToTiptoolkit(alphaValue);
    }

    /**
     * Fades the label and value texts inside each tip option, not the option layouts themselves.
     */
    private void setAlphaToTiptoolkit(float alphaValue) {
        tvNoTip.setAlpha(alphaValue);
        tvFivePer.setAlpha(alphaValue);
        tvTenPer.setAlpha(alphaValue);
        tvFifteenPer.setAlpha(alphaValue);
        tvEightTeenPer.setAlpha(alphaValue);
        tvTwentyPer.setAlpha(alphaValue);
        tvFivePerValue.setAlpha(alphaValue);
        tvTenPerValue.setAlpha(alphaValue);
        tvFifteenPerValue.setAlpha(alphaValue);
        tvEightTeenPerValue.setAlpha(alphaValue);
        tvTwentyPerValue.setAlpha(alphaValue);
        tvCustom.setAlpha(alphaValue);
        tvCouponCode.setAlpha(alphaValue);
        tvCouponAmount.setAlpha(alphaValue);
        imgCouponClose.setAlpha(alphaValue);
        addCouponIcon.setAlpha(alphaValue);
        edtTipAmount.setAlpha(alphaValue);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payPalBtn:
                // The PayPal, Google Pay and Pay buttons share one gate. Mobile pay with a
                // logged-in user pays at once. A guest must first give a receipt email that is
                // non-empty and passes validation, and each failure shows its own inline message.
                if(isFromMobilePay){
                    if(isUserLoggedin){
                        mobilePayPayment();
                    }else{
                        String receiptEmailText = mSendReceiptEmailEditText.getText().toString();
                        if (!receiptEmailText.isEmpty()) {
                            if (ValidationUtils.validateEmail(receiptEmailText)) {
                                // Clears any earlier email error before paying.
                                showReceiptEmailErrorMessage(false, "");
                                mobilePayPayment();
                            } else {
                                showReceiptEmailErrorMessage(true, getString(R.string.email_address_not_valid_inline_message));
                            }
                        } else {
                            showReceiptEmailErrorMessage(true, getString(R.string.email_address_empty_inline_message));
                        }
                    }
                }else {
                    // Outside mobile pay, the dialog reference is cleared and the create-order
                    // update is flagged before the button event runs.
                    changePickupTimeDialog = null;
                    needToUpdateCreateOrder = true;
                    payPalButtonEvent();
                }
                break;
            case R.id.googlePayBtn:
                if(isFromMobilePay){
                    if(isUserLoggedin){
                        mobilePayPayment();
                    }else{
                        String receiptEmailText = mSendReceiptEmailEditText.getText().toString();
                        if (!receiptEmailText.isEmpty()) {
                            if (ValidationUtils.validateEmail(receiptEmailText)) {
                                showReceiptEmailErrorMessage(false, "");
                                mobilePayPayment();
                            } else {
                                showReceiptEmailErrorMessage(true, getString(R.string.email_address_not_valid_inline_message));
                            }
                        } else {
                            showReceiptEmailErrorMessage(true, getString(R.string.email_address_empty_inline_message));
                        }
                    }
                }else {
                    // Same reset as the PayPal branch, so the Google Pay flow starts from the same
                    // state.
                    changePickupTimeDialog = null;
                    needToUpdateCreateOrder = true;
                    googlePayButtonEvent();
                }
                break;
            case R.id.txt_pay:
                if(isFromMobilePay){
                    if(isUserLoggedin){
                        mobilePayPayment();
                    }else{
                        String receiptEmailText = mSendReceiptEmailEditText.getText().toString();
                        if (!receiptEmailText.isEmpty()) {
                            if (ValidationUtils.validateEmail(receiptEmailText)) {
                                showReceiptEmailErrorMessage(false, "");
                                mobilePayPayment();
                            } else {
                                showReceiptEmailErrorMessage(true, getString(R.string.email_address_not_valid_inline_message));
                            }
                        } else {
                            showReceiptEmailErrorMessage(true, getString(R.string.email_address_empty_inline_message));
                        }
                    }
                }else {
                    // Same reset as the other two pay buttons.
                    changePickupTimeDialog = null;
                    needToUpdateCreateOrder = true;
                    payButtonEvent();
                }
                break;
            case R.id.txt_pymt_addcoupon:
                // The analytics call comes before the coupon popup opens.
                addCouponAnalyticsModal();
                couponPopUp();

                break;
            case R.id.img_pymt_coupon_close:
                // In mobile pay the coupon is removed with no confirmation. Elsewhere the user
                // confirms first. The true flag marks a coupon removal and false marks a gift card
                // removal.
                if(isFromMobilePay){
                    mobilePayRemoveCouponProcess();
                }else {
                    couponRemoveDialog(getString(R.string.remove_coupon), "", true);
                }
                break;
            case R.id.img_pymt_gc_close:
                // Nothing happens when no gift card is selected or its number is empty.
                if (mSelectedGiftCard != null &&
                        !TextUtils.isEmpty(mSelectedGiftCard.getGiftCardNumber())){
                    // Dashes are stripped, then everything from index 12 on is shown. Example:
                    // "1234-5678-9012-3456" becomes "1234567890123456", and the dialog shows
                    // "3456".
                    String gcNumber = mSelectedGiftCard.getGiftCardNumber().replace("-", "");
                    String content = getString(R.string.giftcard_text, gcNumber.substring(12, gcNumber.length()));
                    couponRemoveDialog(getString(R.string.giftcard_header), content, false);
                }
                break;
            case R.id.txt_notip:
                // value keeps the text of the most recently tapped tip option.
                value = ((TextView) v).getText().toString();
                // The stored choice is compared without case. Tapping the option that is already
                // selected neither redraws nor saves anything.
                if(!value.equalsIgnoreCase(PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext()))) {
                    setSelectedTipUI(v);
                    PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), value);
                }
                break;
            case R.id.txt_custom:
                // Custom follows the same rule as no tip: it is saved and highlighted only when it
                // differs from the stored choice.
                value = ((TextView) v).getText().toString();
                if(!value.equalsIgnoreCase(PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext()))) {
                    setSelectedTipUI(v);
                    PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), value);
                }
                break;
            case R.id.five_per_layout:
                // Percentage options read their label from the child text view, because the tap
                // lands on the enclosing layout.
                value = tvFivePer.getText().toString();
                setValueTipSelected(fivePerLayout);
                break;
            case R.id.ten_per_layout:
                value = tvTenPer.getText().toString();
                setValueTipSelected(tenPerLayout);
                break;
            case R.id.fifteen_per_layout:
                value = tvFifteenPer.getText().toString();
                setValueTipSelected(fifteenPerLayout);
                break;
            case R.id.eightteen_per_layout:
                value = tvEightTeenPer.getText().toString();
                setValueTipSelected(eightteenPerLayout);
                break;
            case R.id.twenty_per_layout:
                value = tvTwentyPer.getText().toString();
                setValueTipSelected(twentyPerLayout);
                break;

            case R.id.img_tip_info:
                // Mobile pay explains gratuity in a plain dialog. Elsewhere a popup is anchored to
                // the info icon and closes on an outside touch.
                if(isFromMobilePay){
                    CommonUtils.showErrorDialog(getContext(), getString(R.string.gratuity_title), getString(R.string.gratuity_disc), getString(R.string.ok_got_it_btn), "");
                }else {
                    new EasyDialog(getActivity())
                            .setLayoutResourceId(R.layout.layout_tip_info_payment)//layout resource id
                            .setBackgroundColor(Color.WHITE)
                            .setLocationByAttachedView(v)
                            .setGravity(1)//gravity
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight(((int) getResources().getDimension(R.dimen.dp20)), ((int) getResources().getDimension(R.dimen.dp70)))
                            .setOutsideColor(Color.parseColor("#0D1E1E1E"))
                            .show();
                }

                break;
        }
    }

}
