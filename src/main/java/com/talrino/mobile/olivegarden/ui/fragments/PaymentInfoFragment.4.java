package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.smartpay.googlepay.GooglePay;
import com.talrino.mobile.olivegarden.smartpay.googlepay.PaymentsUtil;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.PaymentsClient;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener, SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private String ENG_NO_TIP = "No Tip";
    private String ES_NO_TIP = "Sin Propina";
    private View fragmentView;
    private TextView mTvStaticTxt;
    private EditText edtTipAmount;
    private int height, width;

    private PaymentModeView mPaymentModeView;

    private static final String TAG = "PaymentInfoFragment";
    private SiteConfigModel mSiteConfig;
    private SiteConfigModel siteConfigModel;
    private RestaurantDetail restaurantDetail;
    private boolean isUserLoggedin;
    private TextView tvAddCoupon;
    private Bundle mBundle;
    private boolean showPayPal = false;
    private boolean showGooglePay = false;
    private String mAppliedCouponCode = "";
    private String value = "";
    private String mNoDefaultCard = "";
    String pickupDate;

    private MobilePayOrderResponse mMobilePayOrderDetails;
    private boolean isFromMobilePay;
    private String loyalityPhNo = "";
    private boolean isResetAdapter = false;
    private boolean isGiftCardDisable = false;
    private String updateGiftCardValue;
    private boolean mIsFraudProtectMpayEnforceRestaurantEnabled;
    private boolean mIsAppPausedMpayFlow;

    /**
     * Applies or removes a coupon on a mobile pay order. Every path except the early return for an
     * empty body ends at the final dismissProgressDialog below.
     */
    private RetrofitCallBack<String> mobilePayApplyCouponCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            Log.d(PaymentInfoFragment.TAG, "CouponResponse:" + response);
            if (response.isSuccessful()) {
                JSONObject jsonObject = PaymentInfoFragment.this.getJsonObjectFromResponse(PaymentInfoFragment.class, response);
                if (jsonObject == null) {
                    PaymentInfoFragment.this.dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getActivity());
                    return;
                }
                try {
                    if (jsonObject.has("error")) {
                        ErrorModel errorModel = CommonUtils.convertJsonToClass(PaymentInfoFragment.this.getContext(), jsonObject.toString(), ErrorModel.class);
                        if (errorModel != null && errorModel.getError() != null) {
                            CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getActivity(), errorModel.getError().getMessage());
                        }
                    } else if (jsonObject.has("subTotal")) {
                        Log.d(PaymentInfoFragment.TAG, "Remove Coupon Response: " + jsonObject.toString());
                        MobilePayOrderResponse orderResponse = CommonUtils.convertJsonToClass(PaymentInfoFragment.this.getContext(), jsonObject.toString(), MobilePayOrderResponse.class);
                        if (orderResponse != null) {
                            mMobilePayOrderDetails = orderResponse;
                            // A non-empty coupon discount means a coupon is in effect, and the
                            // server's first coupon code becomes the applied code. Any other
                            // result is drawn as a removal.
                            if (mAppliedCouponCode != null && orderResponse.getCouponDiscount() != null && !orderResponse.getCouponDiscount().isEmpty()) {
                                if (!mAppliedCouponCode.equals(orderResponse.getCouponCode().get(0))) {
                                    mAppliedCouponCode = (String) orderResponse.getCouponCode().get(0);
                                }
                                PaymentInfoFragment.this.displayMobilePayDetails();
                            } else {
                                PaymentInfoFragment.this.displayMobilePayDetailsAfterCouponRemove();
                            }
                        } else {
                            PaymentInfoFragment.this.dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getContext());
                        }
                    }
                } catch (Exception e) {
                    LOG.e(PaymentInfoFragment.TAG, "Error: ", e);
                }
            } else if (response.code() == 400) {
                try {
                    String errorBody = response.errorBody().string();
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(PaymentInfoFragment.this.getContext(), errorBody, ErrorModel.class);
                    // Only the couponExceptions code gets coupon alerts. Any other 400 shows the
                    // invalid-coupon message.
                    if (errorModel.getError().getCode().equalsIgnoreCase("couponExceptions")) {
                        Log.d(PaymentInfoFragment.TAG, "Coupon error message: " + errorModel.getError().getMessage());
                        // An empty server message gets the untitled "not applicable" alert. Any
                        // other message gets a fixed title and body. The server text itself is
                        // only logged.
                        if (errorModel.getError().getMessage().equalsIgnoreCase("")) {
                            MobilePayUtils.showAlertDialog(null, PaymentInfoFragment.this.getString(R.string.message_coupon_not_applicable));
                        } else {
                            MobilePayUtils.showAlertDialog(PaymentInfoFragment.this.getString(R.string.cpn_not_apply), PaymentInfoFragment.this.getString(R.string.coupon_not_applicable_dialog));
                        }
                    } else {
                        CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getActivity(), PaymentInfoFragment.this.getResources().getString(R.string.invalid_coupon_mobile_pay_msg));
                    }
                } catch (Exception e) {
                    LOG.e(PaymentInfoFragment.TAG, "Error: ", e);
                    PaymentInfoFragment.this.dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getContext());
                }
            } else {
                PaymentInfoFragment.this.dismissProgressDialog();
                CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getContext());
            }
            PaymentInfoFragment.this.dismissProgressDialog();
        }

        @Override
        public void onFailure(Call<String> call, Throwable e) {
            LOG.d(PaymentInfoFragment.TAG, "ON_FAILURE", e);
            CommonUtils.showServiceFailureAlert(PaymentInfoFragment.this.getContext());
            PaymentInfoFragment.this.dismissProgressDialog();
        }
    };

    /**
     * Handles the order lookup for a mobile pay code. When mIsAppPausedMpayFlow is set, an error
     * shows the server message and pops this screen instead of marking the code invalid. The flag
     * is cleared after every response or failure, so only the first reply after a pause gets that
     * treatment.
     */
    private RetrofitCallBack<String> getPaymentDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            LOG.d(PaymentInfoFragment.TAG, "ON_SUCCESS");
            if (response.isSuccessful()) {
                // The cookie is saved from every successful response before the body is parsed,
                // even when the body turns out to be empty or an error.
                saveCookie(PaymentInfoFragment.this.getActivity(), response);
                JSONObject jsonObject = PaymentInfoFragment.this.getJsonObjectFromResponse(PaymentInfoFragment.class, response);
                if (jsonObject == null) {
                    PaymentInfoFragment.this.showInvalidPaymentCode();
                    CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getActivity());
                    return;
                }
                try {
                    if (jsonObject.has(PaymentInfoFragment.this.getString(R.string.error))) {
                        if (mIsAppPausedMpayFlow) {
                            String message = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class).getError().getMessage();
                            if (TextUtils.isEmpty(message)) {
                                CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getContext());
                            } else {
                                CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getActivity(), message);
                            }
                            PaymentInfoFragment.this.getTabFragmentManager().popFragmentInCurrentTab();
                        } else {
                            CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getContext());
                            PaymentInfoFragment.this.showInvalidPaymentCode();
                        }
                    } else if (jsonObject.has(PaymentInfoFragment.this.getString(R.string.subTotal))) {
                        MobilePayOrderResponse orderResponse = CommonUtils.convertJsonToClass(PaymentInfoFragment.this.getContext(), jsonObject.toString(), MobilePayOrderResponse.class);
                        if (orderResponse != null) {
                            mMobilePayOrderDetails = orderResponse;
                            PaymentInfoFragment.this.showValidPaymentCode();
                            // A check locked for fraud suspicion is not displayed. Dismissing the
                            // dialog clears the home tab stack and opens the mobile pay landing
                            // screen there.
                            if (orderResponse.isCheckLockedForFraudSuspicion()) {
                                // Check is locked: send the user back to the mobile pay landing screen
                                CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getActivity(),
                                        PaymentInfoFragment.this.getString(R.string.mobile_pay_charge_back_error_message),
                                        null, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                PaymentInfoFragment.this.getTabFragmentManager().clearStackInTabAndSelect(OGTabId.HOME);
                                                PaymentInfoFragment.this.getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment) Fragment.instantiate(PaymentInfoFragment.this.getActivity(), MobilePayLandingScreenFragment.class.getName()));
                                            }
                                        });
                            } else {
                                PaymentInfoFragment.this.showValidPaymentCode();
                                // On the paused-flow refresh only the stored order details are
                                // replaced. The screen is not redrawn.
                                if (!mIsAppPausedMpayFlow) {
                                    PaymentInfoFragment.this.displayMobilePayDetails();
                                }
                            }
                        } else {
                            PaymentInfoFragment.this.showInvalidPaymentCode();
                            PaymentInfoFragment.this.dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getContext());
                        }
                    }
                } catch (Exception e) {
                    LOG.e(PaymentInfoFragment.TAG, "Error: ", e);
                }
            } else if (response.code() == 400) {
                PaymentInfoFragment.this.dismissProgressDialog();
                try {
                    if (mIsAppPausedMpayFlow) {
                        String errorBody = response.errorBody().string();
                        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(PaymentInfoFragment.TAG, "Response: " + errorBody);
                        String message = CommonUtils.convertJsonToClass(errorBody, ErrorModel.class).getError().getMessage();
                        if (TextUtils.isEmpty(message)) {
                            CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getContext());
                        } else {
                            CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getActivity(), message);
                        }
                        PaymentInfoFragment.this.getTabFragmentManager().popFragmentInCurrentTab();
                    } else {
                        CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getContext());
                    }
                } catch (Exception e) {
                    LOG.e(PaymentInfoFragment.TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getContext());
                }
            } else {
                CommonUtils.showServiceOffDialog(PaymentInfoFragment.this.getActivity());
            }
            // This runs after every branch, including the error dialogs. The paused-flow handling
            // never carries over to a later request.
            mIsAppPausedMpayFlow = false;
            PaymentInfoFragment.this.dismissProgressDialog();
        }

        @Override
        public void onFailure(Call<String> call, Throwable e) {
            PaymentInfoFragment.this.showInvalidPaymentCode();
            CommonUtils.showServiceFailureAlert(PaymentInfoFragment.this.getContext());
            PaymentInfoFragment.this.dismissProgressDialog();
            mIsAppPausedMpayFlow = false;
        }
    };

    private RetrofitCallBack<String> sendEmailReceiptCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            PaymentInfoFragment.this.onSendEmailSuccess(response);
        }

        @Override
        public void onFailure(Call<String> call, Throwable e) {
            LOG.e(PaymentInfoFragment.TAG, "Error: ", new Object[]{e.getMessage()});
        }
    };

    public boolean isResetAdapter() {
        return isResetAdapter;
    }

    public void setResetAdapter(boolean isResetAdapter) {
        this.isResetAdapter = isResetAdapter;
    }

    public boolean isGiftCardDisable() {
        return isGiftCardDisable;
    }

    public void setGiftCardDisable(boolean giftCardDisable) {
        isGiftCardDisable = giftCardDisable;
    }

    public String getUpdateGiftCardValue() {
        return updateGiftCardValue;
    }

    public void setUpdateGiftCardValue(String updateGiftCardValue) {
        this.updateGiftCardValue = updateGiftCardValue;
    }

    private CreateOrders createOrders;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_payment_info, container, false);
        isUserLoggedin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        mBundle = getArguments();
        // initView runs only inside this block, and edtTipAmount is used further down, so the
        // arguments must be present.
        if(mBundle != null) {
            loyalityPhNo = mBundle.getString("loyaltyPhoneNumber");
            isFromMobilePay = mBundle.getBoolean("keys.KEY_IS_MOBILE_PAY");
            Log.d(TAG, "isFromMobilePay: " + isFromMobilePay);
            // The mobile pay views are inflated before initView, so initView sees them. Only the
            // other flow loads the create-order model.
            if (isFromMobilePay) {
                mIsFraudProtectMpayEnforceRestaurantEnabled = mBundle.getBoolean("fraudProtectMpayEnforceRestaurantEnabled");
                initMobilePayViews(inflater, container);
                initView();
            } else {
                initView();

                getCreateOrderModel();
            }
        }

        // A stored "No Tip" in either English or Spanish maps to the localized no-tip label, so a
        // language change keeps the choice. When nothing is stored the default is ten percent.
        if (!CommonUtils.isEmptyTextOrNull(PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext())))
        {
             if (PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext()).equalsIgnoreCase(ENG_NO_TIP) ||
                    PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext()).equalsIgnoreCase(ES_NO_TIP))
                 value = getActivity().getString(R.string.notip);
             else
                 value = PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext());
        }
        else
            value = getActivity().getString(R.string.ten_per);

        // Mobile pay always starts at twenty percent and writes that back to the preference,
        // replacing whatever the user chose before.
        if (isFromMobilePay) {
            value = getString(R.string.twenty_per);
            PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), getString(R.string.twenty_per));
        }

        getTipPercentage(value);

        edtTipAmount.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtTipAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    edtTipAmount.setCursorVisible(true);
                    // The watcher is attached only while the field has focus, so tip changes made
                    // outside editing do not re-enter it. An empty field on focus resets the tip
                    // to 0.
                    edtTipAmount.addTextChangedListener(tipValueTextWatcher);
                    if (edtTipAmount.getText().toString().length() == 0)
                        updateTipAmount(0);
                } else {
                    edtTipAmount.removeTextChangedListener(tipValueTextWatcher);
                    hideKeyboard(view);
                    edtTipAmount.setCursorVisible(false);
                }
            }
        });

        edtTipAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE is tested first, so the key event is read only for other actions.
                if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                        ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    edtTipAmount.clearFocus();
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
        mSiteConfig = CommonUtils.getSiteConfig(getActivity());
        restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()), RestaurantDetail.class);
        LOG.e(TAG + "site", mSiteConfig.getCateringPickupPaymentMethod() + " " + mSiteConfig.getTogoPickupPaymentMethod());
        if (restaurantDetail != null)
            LOG.e(TAG + "rest", restaurantDetail.getId() + " " + restaurantDetail.getCateringPickupPaymentMethod() + " " + restaurantDetail.getTogoPickupPaymentMethod() + " " + restaurantDetail.isLoyaltyEnabled());

        // With no stored restaurant or loyalty turned off, the loyalty phone number is dropped and
        // the label omits rewards.
        if (restaurantDetail == null || !restaurantDetail.isLoyaltyEnabled()) {

            loyalityPhNo = "";
            tvAddCoupon.setText(getString(R.string.add_cpn));
        }
        else {
            tvAddCoupon.setText(getString(R.string.add_cpn_reward));
        }

        if(!isFromMobilePay){
            checkButtonPaymentVisibility();
        }

        if(isFromMobilePay){
            // In mobile pay the restaurant from the arguments replaces the stored current
            // restaurant. Later checks, including the Google Pay ones, use this one.
            restaurantDetail = (RestaurantDetail) mBundle.getSerializable("keys.KEY_RESTAURANT_DETAIL");
            if(mSiteConfig != null) {
                // PayPal stays hidden for location number "OGC" whatever the site setting. If site
                // config is null, both flags keep their false defaults.
                showPayPal = !restaurantDetail.getLocationNumber().equalsIgnoreCase("OGC") ? mSiteConfig.isPaypalAppMobilePayEnabled() : false;
                showGooglePay = mSiteConfig.ismPayAppGooglePay();
            }
            initializeMobilePayModels();
            displayMobilePayDetails();
        }
        setPaymentCardsView();
        initGooglePay();
        return fragmentView;
    }

    private PaymentsClient paymentsClient;
    private void initGooglePay(){
        // Create the Google Pay client and check whether Google Pay can be offered
        paymentsClient = PaymentsUtil.createPaymentsClient(requireActivity());
        Task<Boolean> possiblyShowGooglePayButtonTask =
                GooglePay.getInstance()
                        .possiblyShowGooglePayButton(paymentsClient);
        // The listener is tied to the activity, so it is removed if the activity stops before the
        // task finishes.
        possiblyShowGooglePayButtonTask.addOnCompleteListener(requireActivity(),
                new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // The task can finish after the fragment is detached, so results are
                        // dropped when there is no activity or the fragment is not added.
                        if(getActivity() == null || !isAdded()) return;
                        if (task.isSuccessful()) {
                            setGooglePayAvailable(task.getResult());
                        } else {
                            setGooglePayAvailable(false);
                        }
                    }
                });
    }

    /**
     * Mobile pay needs the restaurant's mPay Google Pay flag, and nothing else is checked. Other
     * orders need the restaurant's app Google Pay flag and a pickup date inside the threshold. The
     * threshold is 0 days when siteConfigModel is null.
     */
    private void setGooglePayAvailable(boolean available){

        if(available && showGooglePay) {

            boolean enableGooglePay = true;
            if(!isFromMobilePay || !restaurantDetail.ismPayAppGooglePay()) {
                if(isFromMobilePay||!restaurantDetail.isAppGooglePay()){
                    enableGooglePay = false;
                } else {
                    boolean isGPayAllowedForThisDay = GooglePay.getInstance().isGPayAllowedForThisDay(createOrders.getPickupDate(), siteConfigModel == null ? 0 : siteConfigModel.getGooglePayThresholdDays());
                    enableGooglePay = isGPayAllowedForThisDay;
                }
            }

            if (enableGooglePay) {
                // The payment mode view is created only when it is first needed here.
                if(mPaymentModeView == null){
                    setPaymentModeView();
                }
                mPaymentModeView.enableGooglePayButton();
            }
        }
        else{
            // This branch is reached only when available or showGooglePay is false. The first two
            // tests already hold, so the text is always hidden and restaurantDetail is not read.
            if(!available || !showGooglePay || !restaurantDetail.isAppGooglePay())
                mTvStaticTxt.setVisibility(View.GONE);
        }
        // This runs after availability is resolved, whether or not Google Pay was enabled. For
        // guests the empty no-default-card value is passed with position 0.
        if(!isUserLoggedin){
            setDefault(mNoDefaultCard,0);
        }
    }
}
