/*
 * Drives the screen where a guest types or scans a payment code for a restaurant check and passes
 * a valid code on to payment. Typed codes, codes restored from preferences and codes taken from a
 * universal link all go through submitPaymentCode, which checks the format and the site settings
 * before asking MobilePayPaymentServices for the check. The reply lands in paymentDetailsCallback.
 * It either routes error payloads to errorHandling or starts a restaurant lookup, whose callback
 * applies the fraud-lock and balance-threshold rules and opens PaymentInfoFragment. The site
 * config and user profile fields are filled in onTabResumed, so submission relies on that having
 * run first.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.ui.view.AutoAddTextWatcher;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * MobilePayLandingScreenFragment.java - Represents the landing screen of mobile pay
 */
public class MobilePayLandingScreenFragment extends OGBaseTabFragment implements View.OnClickListener {
    private static final String TAG = "MobilePayLandingScreenFragment";
    // Enter Payment Code Screen
    private EditText enterPaymentCode;
    private TextView enterPaymentCodeErrorMessage;
    private ImageView enterPaymentCodeErrorIcon;
    private TextView enterPaymentCodeErrorLine;
    /**
     * Order parsed from the payment-details reply. It is kept in a field because the
     * restaurant-details callback runs later and reads its fraud-lock flag and balance.
     */
    private MobilePayOrderResponse mOrderModel;
    /**
     * Bundle key that tells MobilePayHelpFragment whether to explain the typed payment code (true)
     * or the QR code (false).
     */
    public static final String KEY_PAYMENT_CODE = "KEY_PAYMENT_CODE";
    // navigation back icon click
    private ImageView closeButton;
    /**
     * Parsed from the SITE_SETTINGS preference on every tab resume. submitPaymentCode and the
     * threshold fallback read it without a null check, so both depend on onTabResumed having run.
     */
    private SiteConfigModel mSiteConfigModel;
    /**
     * Loaded only when the user is logged in, so it may stay null. The chargeback gate in
     * submitPaymentCode checks for null before reading it.
     */
    private UserProfileModel mUserProfileModel;
    private boolean fragmentPaused = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_pay_landing_screen, container, false);
        enterPaymentCode = (EditText) view.findViewById(R.id.enter_payment_code);
        enterPaymentCodeErrorMessage = (TextView) view.findViewById(R.id.payment_code_error_message);
        enterPaymentCodeErrorIcon = (ImageView) view.findViewById(R.id.payment_code_error_icon);
        enterPaymentCodeErrorLine = (TextView) view.findViewById(R.id.payment_code_error_line);
        LinearLayout scanQRCode = (LinearLayout) view.findViewById(R.id.scan_qr_code_button);
        TextView enquirePaymentCode = (TextView) view.findViewById(R.id.enquire_payment_code);
        TextView enquireQRCode = (TextView) view.findViewById(R.id.enquire_qr_code);
        // Looked up on the host activity rather than on the inflated layout, because the close
        // button belongs to the activity's own views. Its listener is attached later, in
        // onTabResumed.
        closeButton = (ImageView) getActivity().findViewById(R.id.closeButton);
        // Pan mode shifts the window so the focused input stays visible when the keyboard opens,
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        scanQRCode.setOnClickListener(this);
        enquirePaymentCode.setOnClickListener(this);
        enquireQRCode.setOnClickListener(this);
        enterPaymentCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The dash formatter and the Done handler are both attached here, once per view creation.
        setPaymentCodeAutoDash();
        setImeActionDone();
        registerForContextMenu(enterPaymentCode);
        onAnalyticsStateCalled();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void onAnalyticsStateCalled() {
        // The same page-state string is reused as the pagename in onAnalyticsActionCall, so screen
        // and click events line up.
        TalrinoAnalyticUtils.setTrackingForState(getContext(), "mobile pay|pay your check", "mobile pay");
}

    private void setImeActionDone() {
        enterPaymentCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action or an Enter key press submits the code. Returning
                // true consumes the event so the editor's default action does not also run.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submitPaymentCode(enterPaymentCode.getText().toString());
                    hideSoftKeyboard();

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sets the error view
     *
     * @param message message to be displayed in the error view
     */
    private void setErrorEnterPaymentCodeView(String message) {
        // Because the progress dialog is closed here, every path that ends in the inline error
        // also stops the spinner, including error replies from the server.
        dismissProgressDialog();
        enterPaymentCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.redline_error_background));
        enterPaymentCodeErrorMessage.setVisibility(View.VISIBLE);
        enterPaymentCodeErrorMessage.setText(message);
        enterPaymentCodeErrorLine.setBackgroundColor(getResources().getColor(R.color.redline_error_background));
        enterPaymentCodeErrorIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the error view to default state
     */
    private void setDefaultEnterPaymentCodeView() {
        // Called from the text watcher on each change, so any edit clears an error that is
        // showing.
        enterPaymentCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_black));
        enterPaymentCodeErrorMessage.setVisibility(View.INVISIBLE);
        enterPaymentCodeErrorMessage.setText("");
        enterPaymentCodeErrorLine.setBackgroundColor(getResources().getColor(R.color.text_black));
        enterPaymentCodeErrorIcon.setVisibility(View.GONE);
    }

    /**
     * Submits the payment code.
     *
     * @param paymentCodeText payment code entered by the user
     */
    private void submitPaymentCode(String paymentCodeText) {
        // Dashes are stripped so the separators added while typing do not count against the digit
        // check; for example, 123-456-7890 becomes 1234567890.
        String formattedPaymentCode = paymentCodeText.replaceAll("-", "");
        // Empty input does nothing. Input that starts with a dash is rejected inline. Input made
        // only of spaces passes these tests and then ends silently at the trim check.
        if (!paymentCodeText.isEmpty()) {
            if (!paymentCodeText.substring(0, 1).equalsIgnoreCase("-")) {
                if (!formattedPaymentCode.trim().isEmpty()) {
                    // A code that fails validation gets the inline error in the else branch below,
                    // without any network call.
                    if (validatePaymentCode(formattedPaymentCode)) {
                        hideSoftKeyboard();
                        // App pay takes precedence. Web pay is offered only when app pay is off,
                        // and with both off a plain error dialog is shown.
                        if (mSiteConfigModel.isAppPayEnabled()) {
                            // The block check receives the raw text with its dashes. The service
                            // call below receives the stripped digits after formatPaymentCode.
                            if (!MobilePayUtils.isPaymentCodeBlocked(getContext(), paymentCodeText)) {
                                // Proceeds when any one of three holds: the user is neither logged
                                // in nor authenticated, the site does not disable mobile pay for
                                // chargeback guests, or the loaded profile allows mobile pay. The
                                // chargeback dialog appears only when all three fail.
                                if (!(PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity()) || MobilePayUtils.isAuthenticatedEnabled(getContext())) || !(mSiteConfigModel.getMobilePay().isDisableMobilePayForChargeBackGuest()) || (mUserProfileModel != null && mUserProfileModel.isAllowMobilePay())) {
                                    if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                                        try {
                                            // The progress dialog opened here stays up across both
                                            // network calls. Whichever callback branch ends the
                                            // flow dismisses it.
                                            showLoadingProgressDialog(getContext());
                                            MobilePayPaymentServices.getInstance().
                                                    getPaymentDetails(getContext(), MobilePayUtils.formatPaymentCode(formattedPaymentCode),
                                                            paymentDetailsCallback);
                                        } catch (BaseException e) {
                                            LOG.e(TAG, "Error: ", e);
                                        }
                                    } else {
                                        // With no network the request is never sent; the
                                        // service-off dialog is shown instead.
                                        CommonUtils.showServiceOffDialog(getContext());
                                        dismissProgressDialog();
                                    }
                                } else {
                                    CommonUtils.showErrorDialog(getContext(), "",
                                            getString(R.string.mobile_pay_charge_back_error_message),
                                            getString(R.string.ok_button), "");

                                }
                            } else {
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.mobile_pay_charge_back_error_message));
                            }

                        } else if (mSiteConfigModel.isWebPayEnabled()) {
                            CommonUtils.showTalrinoDialog(getContext(), "",
                                    getString(R.string.mobile_pay_disable),
                                    getString(R.string.web_pay_enabled_title), getString(R.string.cancel_btn), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Opens the browser with the field's current text,
                                            // dashes included, rather than the stripped code.
                                            MobilePayUtils.startBrowserMobilePay(enterPaymentCode.getText().toString());

                                        }
                                    }, null).show();
                        } else {
                            CommonUtils.showErrorDialog(getContext(), "",
                                    getString(R.string.web_pay_disabled_title),
                                    getString(R.string.ok_button), "");
                        }
                    } else {
                        setErrorEnterPaymentCodeView(getString(R.string.mobile_pay_invalid_payment_code));
                    }
                }
            } else {
                // A leading dash is the one inline error that also sends an inline-error analytics
                // event.
                setErrorEnterPaymentCodeView(getString(R.string.mobile_pay_invalid_payment_code));
                TalrinoAnalyticUtils.setInlineErrorAnalytic(getString(R.string.mobile_pay_invalid_payment_code));

            }
        }
    }

    /**
     * Its only job is to reset the error view. It is handed to AutoAddTextWatcher in
     * setPaymentCodeAutoDash, so the error state clears as the user edits.
     */
    TextWatcher paymentCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reset the error view
            setDefaultEnterPaymentCodeView();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void setPaymentCodeAutoDash() {
        // The dash separator and the offsets 3 through 27, in steps of three, go to
        // AutoAddTextWatcher. Since submitPaymentCode strips every dash, validation does not
        // depend on where the dashes land.
        enterPaymentCode.addTextChangedListener(new AutoAddTextWatcher(enterPaymentCode,
                "-", paymentCodeTextWatcher, new int[]{3, 6, 9, 12, 15, 18, 21, 24, 27}));
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The profile is refreshed from preferences only for logged-in users; otherwise
        // mUserProfileModel keeps its previous value.
        if (isUserLoggedIn()) {
            getUserProfile();
        }
        setHeaderContent(true, getResources().getString(R.string.mobile_pay_text), false, true);
        // A code saved under PAYMENT_CODE is put in the field once and then cleared, so later
        // resumes do not refill it.
        if (!TextUtils.isEmpty(PreferenceManager.PAYMENT_CODE.getStringValue(getActivity()))) {
            enterPaymentCode.setText(PreferenceManager.PAYMENT_CODE.getStringValue(getActivity()));
            PreferenceManager.PAYMENT_CODE.setStringValue(getActivity(), "");
        }
        // The temporary credit and gift cards are removed before the current tab's back stack is
        // popped twice.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());
                OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());
                getTabFragmentManager().popFragmentInCurrentTab();
                getTabFragmentManager().popFragmentInCurrentTab();

            }
        });
        // Parsed again on each resume so the latest saved settings are used. It must come before
        // handleUniversalLinking, which may submit a code and read this field.
        mSiteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()),
                SiteConfigModel.class);
        handleUniversalLinking();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(fragmentPaused){
            fragmentPaused=true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!fragmentPaused){
            enterPaymentCode.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        // One bundle serves both help cases; only the boolean under KEY_PAYMENT_CODE differs
        // between them.
        Bundle args = new Bundle();
        switch (view.getId()) {
            case R.id.scan_qr_code_button:
                onAnalyticsActionCall(getString(R.string.mobile_pay_scan_qr_code_text));
                // The field is cleared and unfocused before the scanner screen is added on top.
                enterPaymentCode.setText("");
                enterPaymentCode.clearFocus();
                getTabFragmentManager().addFragmentInCurrentTab((MobilePayScanQRCodeFragment) MobilePayScanQRCodeFragment.instantiate(getActivity(), MobilePayScanQRCodeFragment.class.getName()));
                break;
            case R.id.enquire_payment_code:
                onAnalyticsActionCall(getString(R.string.mobile_pay_help_payment_code));
                args.putBoolean(KEY_PAYMENT_CODE, true);
                getTabFragmentManager().addFragmentInCurrentTab((MobilePayHelpFragment) MobilePayHelpFragment.instantiate(
                        getActivity(), MobilePayHelpFragment.class.getName(), args));
                break;
            case R.id.enquire_qr_code:
                onAnalyticsActionCall(getString(R.string.mobile_pay_help_qr_code));
                args.putBoolean(KEY_PAYMENT_CODE, false);
                getTabFragmentManager().addFragmentInCurrentTab((MobilePayHelpFragment) MobilePayHelpFragment.instantiate(
                        getActivity(), MobilePayHelpFragment.class.getName(), args));
                break;

            default:
                break;

        }
    }

    /**
     * Builds the click payload with the same page name as the screen-state event and a linkClick
     * flag of 1.
     */
    private void onAnalyticsActionCall(String linkName) {
        String state = "mobile pay|pay your check";
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("talrino.lh.traffic.pagename", state);
        data.put("talrino.lh.traffic.linkName", linkName);
        data.put("talrino.lh.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(state,data);
    }

    /**
     * Validates the given Payment Code
     *
     * @param paymentCode payment code
     * @return true is payment code is valid , else false
     */
    public boolean validatePaymentCode(String paymentCode) {
        // The trim is used only for the emptiness test. validate receives the untrimmed string, so
        // surrounding spaces still fail the pattern.
        return (!TextUtils.isEmpty(paymentCode.trim()) && validate(paymentCode));
    }

    public boolean validate(final String paymentCode) {
        if (!TextUtils.isEmpty(paymentCode.trim())) {
            // Ten repetitions of one or more digits means the whole string must be digits only and
            // at least ten characters long. For example, 1234567890 and 123456789012 pass, while
            // 123456789 and 12345a7890 fail.
            Pattern pattern = Pattern.compile("^([0-9]+){10}$");
            return isPatternValid(paymentCode, pattern);
        }
        return false;
    }

    /**
     * Checks whether the given text fully matches the given pattern.
     */
    public boolean isPatternValid(final String param, final Pattern pattern) {
        // matches() requires the entire input to fit the pattern, not just a prefix.
        final Matcher matcher = pattern.matcher(param);
        return matcher.matches();
    }

    RetrofitCallBack<String> paymentDetailsCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Stays null unless a parse succeeds, and the null test below turns that into the
            // service-off dialog.
            JSONObject jsonObject = null;
            if (response.isSuccessful()) {
                // The cookie is saved before the body is examined, so it is kept even when the
                // body turns out to be an error.
                saveCookie(getActivity(),response);
                if (response.body() != null) {
                    try {
                        jsonObject = new JSONObject(response.body());
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        // A body that is not plain JSON is treated as encrypted and parsed again
                        // after decryptMessage. If both attempts fail, jsonObject stays null.
                        try {
                            String decrypt = CommonUtils.decryptMessage(response.body(),getActivity());
                            jsonObject = new JSONObject(decrypt);
                        } catch (Exception ex) {
                            LOG.e(TAG, "Error: ", ex);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);

                    }
                    if (jsonObject == null) {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }
                    try {
                        // An error key wins over subTotal. A reply with neither key is treated as
                        // a service outage.
                        if (jsonObject.has(getString(R.string.error))) {
                            dismissProgressDialog();
                            errorHandling(jsonObject.toString());
                        } else if (jsonObject.has(getString(R.string.subTotal))) {
                            mOrderModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), MobilePayOrderResponse.class);
                            // The progress dialog stays open here because the restaurant lookup
                            // continues the flow, and its callback closes the dialog.
                            if (mOrderModel != null && !TextUtils.isEmpty(mOrderModel.getRestaurantId())) {
                                LocationService.getInstance().getRestaurantDetails(getContext(),
                                        mOrderModel.getRestaurantId(), getRestaurantDetailsCallBack);
                            } else {
                                // An order with no restaurant id cannot be looked up, so the
                                // web-pay-disabled message is shown instead.
                                dismissProgressDialog();
                                CommonUtils.showErrorDialog(getContext(), "",
                                        getString(R.string.web_pay_disabled_title),
                                        getString(R.string.ok_button), "");
                            }
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                }
            } else {
                try {
                    // A non-success status still may carry a JSON error body. If it cannot be read
                    // or parsed, the service-off dialog is shown.
                    jsonObject = new JSONObject(response.errorBody().string());
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }
                if (jsonObject != null) {
                    errorHandling(jsonObject.toString());
                }else{
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Skips UI work once the fragment is no longer attached, because getContext then
            // returns null.
            if (!isAdded()) {
                return;
            }
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();

        }

    };

    private RetrofitCallBack<String> getRestaurantDetailsCallBack = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Dismissed first so that every branch below ends with the spinner closed.
            dismissProgressDialog();
            if (response.isSuccessful()) {
                RestaurantDetail restaurantDetails = CommonUtils.convertJsonToRestaurantDetail(getActivity(), response.body());
                // The restaurant's own app-pay flag is checked here, after the site-wide flag was
                // already checked in submitPaymentCode.
                if (restaurantDetails != null && restaurantDetails.getIsAppPayEnabled()) {

                    // A check locked for fraud suspicion gets the same chargeback message used by
                    // the gate in submitPaymentCode.
                    if (mOrderModel.isCheckLockedForFraudSuspicion()) {
                        CommonUtils.showErrorDialog(getContext(), "",
                                getString(R.string.mobile_pay_charge_back_error_message),
                                getString(R.string.ok_button), "");

                    } else {
                        // The restaurant's limit overrides the site's unless it is zero. For
                        // example, with restaurant 0 and site 500, a balance of 600 gets the
                        // threshold dialog and 499 continues; with both at zero there is no limit.
                        int minThreshold = (restaurantDetails != null && restaurantDetails.getmPayMaxThreshold() != 0)
                                ? restaurantDetails.getmPayMaxThreshold() : mSiteConfigModel.getmPayMaxThreshold();
                        if (minThreshold != 0 && mOrderModel.getBalance() >= minThreshold) {
                            CommonUtils.showErrorDialog(getContext(), "",
                                    getString(R.string.mobile_pay_threshold),
                                    getString(R.string.ok_button), "");
                        } else {
                            Bundle bundle = new Bundle();
                            // The field's current text, dashes included, is what
                            // PaymentInfoFragment receives as the payment code.
                            bundle.putString("keys.PAYMENT_CODE", enterPaymentCode.getText().toString());
                            bundle.putSerializable("keys.MOBILE_PAY_ORDER_DETAILS", mOrderModel);
                            bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", restaurantDetails);
                            bundle.putBoolean("fraudProtectMpayEnforceRestaurantEnabled", restaurantDetails.isFraudProtectMpayEnforceRestaurantEnabled());
                            bundle.putBoolean("keys.KEY_IS_MOBILE_PAY", true);
                            // The add-card flag is reset before navigating, and the analytics
                            // prompt is recorded as "Payment code" after the screen is added.
                            Constants.setIsFromAddCard(false);
                            getTabFragmentManager().addFragmentInCurrentTab((PaymentInfoFragment) PaymentInfoFragment.instantiate(getActivity(),
                                    PaymentInfoFragment.class.getName(), bundle));
                            Constants.setKeyAnalyticsPaymentPrompt("Payment code");
                        }
                    }
                } else if (restaurantDetails != null && restaurantDetails.isWebPayEnabled()) {
                    // When app pay is off for this restaurant but web pay is on, the guest is
                    // offered the browser flow with the field's current text.
                    dismissProgressDialog();
                    CommonUtils.showTalrinoDialog(getContext(), "",
                            getString(R.string.mobile_pay_disable),
                            getString(R.string.web_pay_enabled_title), getString(R.string.cancel_btn), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MobilePayUtils.startBrowserMobilePay(enterPaymentCode.getText().toString());
                                }
                            }, null).show();
                } else {
                    // A restaurant reply that fails to parse, or has both pay modes off, ends with
                    // the web-pay-disabled alert.
                    MobilePayUtils.showAlertDialog("", getString(R.string.web_pay_disabled_title));
                    dismissProgressDialog();
                }
            } else {
                MobilePayUtils.showAlertDialog("", getString(R.string.web_pay_disabled_title));
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A network failure here comes after the first call succeeded, so only the service-off
            // dialog is shown and the field is left unmarked.
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };


    private void getUserProfile() {
        // Reads the profile JSON stored in preferences. When it is empty or null, the earlier
        // model is left unchanged.
        String jsonData = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        LOG.e(TAG + "data", jsonData);
        if (!CommonUtils.isEmptyTextOrNull(jsonData)) {
            mUserProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonData, UserProfileModel.class);
        }
    }

    /**
     * method used to handle error
     *
     * @param response errorResponse
     */
    private void errorHandling(String response) {
        final ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(response, ErrorModel.class);
        // The inline error is set before any branching, so every outcome of this method leaves the
        // field marked invalid and the progress dialog closed.
        setErrorEnterPaymentCodeView(getActivity().getResources().getString(R.string.mobile_pay_invalid_payment_code));
        if (errorModel != null && errorModel.getError() != null && getActivity() != null) {
            String message = errorModel.getError().getMessage();
            // Matched on the trimmed message, ignoring case; a check that is not found gets its
            // own dialog.
            if (message.trim().equalsIgnoreCase(getResources().getString(R.string.check_not_found))) {
                dismissProgressDialog();
                CommonUtils.showErrorDialog(getContext(), "",
                        getString(R.string.check_not_found_error),
                        getString(R.string.ok), "");

            } else if (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.mobile_pay_invalid_payment_code))
                    || errorModel.getError().getCode().equalsIgnoreCase(getActivity().getResources().getString(R.string.mobile_pay_droplet_error))) {
                // An invalid-code message or the droplet error code keeps just the inline error
                // already shown.
                setErrorEnterPaymentCodeView(getActivity().getResources().getString(R.string.mobile_pay_invalid_payment_code));
            } else if (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.mobile_pay_check_already_closed))
                    || errorModel.getError().getCode().equalsIgnoreCase(getActivity().getResources().getString(R.string.mobile_pay_closed_check))
                    || errorModel.getError().getCode().equalsIgnoreCase(getActivity().getResources().getString(R.string.mobile_pay_satisfy_error))) {
                // A check that is already closed or satisfied, matched by message or code, shows
                // the paid-check alert.
                dismissProgressDialog();
                MobilePayUtils.showPaymentCheckedAlert();
            } else if (!CommonUtils.isEmptyTextOrNull(message)) {
                // Only the first test lowercases the message. The other two look for lowercase
                // "closed" and "paid" in the message exactly as received.
                if (message.toLowerCase().contains(getActivity().getResources().getString(R.string.mobile_pay_paid_message))
                        || message.contains("Closed".toLowerCase()) || message.contains("paid".toLowerCase())) {
                    dismissProgressDialog();
                    MobilePayUtils.showPaymentCheckedAlert();
                } else {
                    dismissProgressDialog();
                    // Any other non-empty server message is shown to the user in the service-off
                    // dialog.
                    CommonUtils.showServiceOffDialog(getActivity(), message);
                }
            } else {
                dismissProgressDialog();
                // An error object with an empty message falls back to the generic service-off
                // dialog.
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } else {
            // Reached when the reply has no parsable error object or the fragment has no activity;
            // both the inline error and the generic dialog are shown.
            dismissProgressDialog();
            setErrorEnterPaymentCodeView(getActivity().getResources().getString(R.string.mobile_pay_invalid_payment_code));

            CommonUtils.showServiceOffDialog(getActivity());
        }
    }
    private void handleUniversalLinking() {
        String universalLinkPayCode = "";
        Log.d(TAG, "handleUniversalLinking");
        // A link saved in preferences by another part of the app is consumed here on tab resume.
        String qrCodeLink = PreferenceManager.PAYMENT_CODE_FROM_LINK.getStringValue(getActivity());
        if(! qrCodeLink.isEmpty()) {
            // The last path segment is taken as the code. For example, a/b/1234567890 gives
            // 1234567890, and because split drops trailing empty strings, a/1234567890/ gives the
            // same.
            String[] qrCodeLinkArray = qrCodeLink.split("/");
            Log.d(TAG, "handleUniversalLinking : " + qrCodeLink);
            if (qrCodeLinkArray.length > 0) {
                universalLinkPayCode = qrCodeLinkArray[qrCodeLinkArray.length - 1];
                LOG.d(TAG, "Payment Code from Universal Link: " + universalLinkPayCode);
            }

            if (!CommonUtils.isEmptyTextOrNull(universalLinkPayCode)) {
                // The field is filled before submitting because the web-pay and restaurant steps
                // read the code from the field, not from the argument.
                enterPaymentCode.setText(universalLinkPayCode);
                submitPaymentCode(universalLinkPayCode);
            }
            // Cleared afterwards so the link is handled only once, even when the extracted code
            // was empty or rejected.
            PreferenceManager.PAYMENT_CODE_FROM_LINK.setStringValue(getActivity(), null);
        }
    }
}
