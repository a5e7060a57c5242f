/*
 * Shows the result of a completed mobile payment. The fragment reads the order details, payment
 * response and tip from its arguments and shows the transaction id as the payment code. It then
 * picks one of two layouts by whether the user was logged in when the fragment was created. A
 * logged-in user sees their stored email and estimated loyalty points. A guest gets an email field
 * whose submit button posts a receipt request through PaymentService, plus a create-account
 * button. Building the view also clears temporary gift and credit cards and sends an
 * order-confirmation analytics state built from the payment entries.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailTemplateReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayOrderPaymentRes;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.JsonSyntaxException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;


/**
 * Mobile pay confirmation screen
 */
public class MobilePayConfirmationFragment extends OGBaseTabFragment implements View.OnClickListener {
    private TextView paymentCode;
    private TextView emailReceiptCopy;

    /**
     * Order details from the arguments, used in three places: by setView for loyalty points, by
     * sendEmailReceipt for the check number and order id, and by the analytics map for amounts,
     * tax, coupon and ids.
     */
    MobilePayOrderResponse mMobilePayOrderDetails;
    /**
     * Payment result from the arguments; supplies the transaction id shown as the payment code and
     * the list of payment entries that analytics walks to find payment type and amounts.
     */
    private MPayOrderPaymentRes mMobilePayPaymentResponse;
    /**
     * Tip from the arguments; Bundle.getFloat gives 0 when the key is absent, and only a value
     * above 0 adds the tip keys to the analytics map.
     */
    private float mTipAmount;

    private LinearLayout enterEmailLayout;
    private TextView enterEmailErrorLine;
    private EditText enterEmail;
    private ImageView enterEmailErrorIcon;
    private TextView enterEmailErrorMessage;

    private LinearLayout estimatedPointsLayout;
    private TextView estimatedPoints;

    private LinearLayout singleButtonLayout;

    private LinearLayout buttonsLayout;
    private TextView homeButton;
    private TextView createAccountButton;
    private LinearLayout guestExp;

    /**
     * Login state captured once in onCreate; setView and onSendEmailSuccess both branch on it, so
     * they keep the state from the moment the fragment was created.
     */
    private boolean loginUser;
    //send email receipt
    private RetrofitCallBack<String> sendEmailReceiptCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            dismissProgressDialog();
            onSendEmailSuccess(response);
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            dismissProgressDialog();
            LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginUser = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_pay_confirmation, container, false);

        paymentCode = (TextView) view.findViewById(R.id.mobile_pay_confirmation_payment_code);

        emailReceiptCopy = (TextView) view.findViewById(R.id.mobile_pay_confirmation_email_receipt_copy);
        enterEmailLayout = (LinearLayout) view.findViewById(R.id.mobile_pay_confirmation_email_layout);
        enterEmail = (EditText) view.findViewById(R.id.mobile_pay_confirmation_email);
        enterEmailErrorIcon = (ImageView) view.findViewById(R.id.mobile_pay_confirmation_error_icon);
        enterEmailErrorLine = (TextView) view.findViewById(R.id.mobile_pay_confirmation_line);
        enterEmailErrorMessage = (TextView) view.findViewById(R.id.mobile_pay_confirmation_error_message);

        TextView submitButton = (TextView) view.findViewById(R.id.mobile_pay_confirmation_submit);

        estimatedPointsLayout = (LinearLayout) view.findViewById(R.id.mobile_pay_confirmation_estimated_points_layout);
        estimatedPoints = (TextView) view.findViewById(R.id.mobile_pay_confirmation_estimated_points);

        singleButtonLayout = (LinearLayout) view.findViewById(R.id.mobile_pay_confirmation_single_button_layout);
        TextView singleButton = (TextView) view.findViewById(R.id.mobile_pay_confirmation_single_button);

        buttonsLayout = (LinearLayout) view.findViewById(R.id.mobile_pay_confirmation_buttons_layout);
        homeButton = (TextView) view.findViewById(R.id.mobile_pay_confirmation_home);
        createAccountButton = (TextView) view.findViewById(R.id.mobile_pay_confirmation_create_account);
        guestExp = (LinearLayout) view.findViewById(R.id.guestExp);

        // Arguments are read only when present; without them the order, payment and tip fields
        // stay null or 0, and the payment code keeps its layout text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMobilePayOrderDetails = (MobilePayOrderResponse)
                    bundle.getSerializable("keys.MOBILE_PAY_ORDER_DETAILS");
            mMobilePayPaymentResponse = (MPayOrderPaymentRes) bundle.getSerializable("keys.MOBILE_PAY_PAYMENT_RESPONSE");
            mTipAmount = bundle.getFloat("keys.PAYMENT_TIP_AMOUNT");

            // Shown as "#" followed by the transaction id, e.g. id 4711 gives "#4711".
            paymentCode.setText("#" + mMobilePayPaymentResponse.getTransactionId());
        }

        singleButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        createAccountButton.setOnClickListener(this);
        // Re-reads the login preference rather than the loginUser field; the create-account button
        // is visible only for a guest and removed from layout otherwise.
        if (!PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            createAccountButton.setVisibility(View.VISIBLE);
        } else {
            createAccountButton.setVisibility(View.GONE);
        }
        // setView runs after every view above is bound, since it toggles visibility and text on
        // many of them.
        setView();

        // Temporary gift and credit cards from this payment are cleared once the confirmation view
        // is built.
        OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());
        OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());
        // Analytics run after the arguments are read; the method sends nothing if either the order
        // details or the payment response is null.
        onAnalyticsStateCalled();
        return view;
    }

    /**
     * Sets the view for the fragment depending upon the flow
     */
    private void setView() {
        // Logged-in branch: shows the receipt-copy text with the user's email, hides the email
        // entry, error views and guest section, and shows the single home button and the estimated
        // points.
        if (loginUser) {
            String email = null;
            try {
                // The stored email is kept encrypted in preferences. If decryption throws one of
                // the listed crypto exceptions it is logged, email stays null, and the receipt
                // text is still formatted with it.
                email = SimpleCrypto.getInstance().decrypt(getActivity(),"ENCRYPTION_KEY_PLACEHOLDER",
                        PreferenceManager.USER_EMAIL.getStringValue(getActivity()));
            } catch (NoSuchPaddingException | NoSuchAlgorithmException
                    | BadPaddingException | IllegalBlockSizeException e) {
                LOG.e(TAG, "Error: ", e);
            } catch (InvalidKeyException e) {
                LOG.e(TAG, "Error: ", e);
            }
            String stringEmail = getString(R.string.mobile_pay_copy_receipt, email);
            emailReceiptCopy.setText(stringEmail);
            guestExp.setVisibility(View.GONE);
            homeButton.setBackground(getResources().getDrawable(R.drawable.primary));
            enterEmailLayout.setVisibility(View.INVISIBLE);
            enterEmailErrorLine.setVisibility(View.INVISIBLE);
            enterEmailErrorMessage.setVisibility(View.INVISIBLE);
            singleButtonLayout.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.GONE);
            estimatedPointsLayout.setVisibility(View.VISIBLE);
            // Any failure reading the loyalty points, such as a missing loyalty object, is logged
            // and leaves the points text as it was.
            try {
                estimatedPoints.setText(getString(R.string.mobile_pay_estimated_point, "" +
                        mMobilePayOrderDetails.getLoyalty().getEstimatedLoyaltyPoints()));
            } catch (Exception e) {
                LOG.e(TAG, "Error: " + e);
            }
        } else {
            // Guest branch: shows the email field with its error line and message, the home and
            // create-account pair and the guest section, and hides the points.
            emailReceiptCopy.setText(getResources().getString(R.string.mobile_pay_enter_email_confirmation));
            enterEmailLayout.setVisibility(View.VISIBLE);
            enterEmailErrorLine.setVisibility(View.VISIBLE);
            enterEmailErrorMessage.setVisibility(View.VISIBLE);
            singleButtonLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
            estimatedPointsLayout.setVisibility(View.GONE);
            homeButton.setBackground(getResources().getDrawable(R.drawable.border_green));
            guestExp.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();

        // Sets the header title and hides the footer menu each time the tab resumes.
        setHeaderContent(true, getResources().getString(R.string.mobile_pay_payment_confirmation_text), false, true);
        hideFooterMenu();
    }

    @Override
    public void onClick(View v) {
        // The single button in the logged-in layout and the home button in the guest layout share
        // the same navigation home.
        switch (v.getId()) {
            case R.id.mobile_pay_confirmation_single_button:
            case R.id.mobile_pay_confirmation_home:
                navigateToHome();
                break;

            case R.id.mobile_pay_confirmation_submit:
                // The progress dialog is opened only after validation passes; both paths of the
                // callback dismiss it.
                if (validateEmail(enterEmail.getText().toString())) {
                    showLoadingProgressDialog(getActivity());
                    sendEmailReceipt(enterEmail.getText().toString());
                }
                break;

            case R.id.mobile_pay_confirmation_create_account:
                // The boolean is passed as an argument to the create-account screen added on top
                // of this one in the current tab.
                Bundle bundle = new Bundle();
                bundle.putBoolean("keys.KEY_FROM_MOBILE_PAY_PAYMENT", true);
                getTabFragmentManager().addFragmentInCurrentTab((CreateAccountFragment) instantiate(getActivity(),
                        CreateAccountFragment.class.getName(), bundle));
                break;

            default:
                break;
        }
    }

    /**
     * Navigates to home
     */
    private void navigateToHome() {
        getTabFragmentManager().clearAllStackExceptHome();
    }

    /**
     * Validates email
     *
     * @param email String
     * @return enter email is valid(true) or not(false)
     */
    private boolean validateEmail(String email) {
        boolean isValid = false;
        // Blank input such as "   " fails the trimmed check and shows the empty-email message.
        // Non-blank text is then checked untrimmed by ValidationUtils. A valid result resets the
        // line colour and hides the message and icon, while an invalid one colours the line and
        // shows the invalid-email message with its icon.
        if (!TextUtils.isEmpty(email.trim())) {
            if (ValidationUtils.validateEmail(email)) {
                enterEmailErrorLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                enterEmailErrorMessage.setVisibility(View.GONE);
                enterEmailErrorIcon.setVisibility(View.GONE);
                isValid = true;
            } else {
                enterEmailErrorLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                enterEmailErrorMessage.setText(R.string.email_invalid_error_message);
                enterEmailErrorMessage.setVisibility(View.VISIBLE);
                enterEmailErrorIcon.setVisibility(View.VISIBLE);
                isValid = false;
            }
        } else {
            enterEmailErrorLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            enterEmailErrorMessage.setText(R.string.email_empty_error_message);
            enterEmailErrorMessage.setVisibility(View.VISIBLE);
            enterEmailErrorIcon.setVisibility(View.VISIBLE);
            isValid = false;
        }
        return isValid;
    }
    /**
     * Sends email receipt to the entered email id
     *
     * @param email String
     */
    private void sendEmailReceipt(String email) {
        EmailTemplateReq apiRequestModel = new EmailTemplateReq();
        apiRequestModel.setEmailId(email);
        // The request carries the entered address and the order's check number; the order id goes
        // separately as a parameter of the service call.
        apiRequestModel.setCheckNumber(mMobilePayOrderDetails.getCheckNumber());

        try {
            CommonUtils.convertClassToJson(apiRequestModel);
            PaymentService.getInstance().sendEmailReceipt(getActivity(), mMobilePayOrderDetails.getOrderId(), apiRequestModel, sendEmailReceiptCallBack);
        } catch (BaseException e) {
            // A BaseException from the conversion or the service call is logged here.
            LOG.e(TAG, "Error: ",e);
        }
    }

    /**
     * handles the response of applied send email receipt
     *
     * @param response Response<String>
     */
    private void onSendEmailSuccess(Response<String> response) {
        // A successful status leads to parsing the body as JSON; any other status logs the error
        // body and shows the generic service dialog.
        if (response.isSuccessful()) {
            LOG.d(TAG, "Response: " + response.body());
            JSONObject jsonObjRes = null;
            try {
                // If the body is not plain JSON it is treated as encrypted, decrypted and parsed
                // again. If that also fails, the method logs and returns without a dialog.
                jsonObjRes = new JSONObject(response.body());
            } catch (JSONException e) {
                LOG.e(TAG, "Error: ",e);
                try {
                    jsonObjRes = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                } catch (Exception decryptException) {
                    LOG.e(TAG, "Error: ",decryptException);
                    return;
                }
            }
            try {
                LOG.d(TAG, "Response: " + jsonObjRes.toString());
                // Absence of an "error" key means success. A logged-in user gets the receipt text
                // updated with the entered address and the guest section hidden; a guest gets the
                // email field cleared.
                if (!jsonObjRes.has("error")) {
                    if (loginUser) {
                        emailReceiptCopy.setText(getResources().getString(
                                R.string.mobile_pay_copy_receipt, enterEmail.getText().toString()));
                        guestExp.setVisibility(View.GONE);
                    } else {
                        enterEmail.setText("");
                    }

                } else {
                    // With an "error" key the body is mapped to ErrorModel and its message shown
                    // in the service dialog; a null model or null error shows nothing, and a Gson
                    // syntax error is only logged.
                    dismissProgressDialog();
                    try {
                        final ErrorModel errorModel = CommonUtils.convertJsonToClass(jsonObjRes.toString(),
                                ErrorModel.class);
                        if (null != errorModel && null != errorModel.getError()) {
                            CommonUtils.showServiceOffDialog(getActivity(), errorModel.getError().getMessage());
                        }
                    } catch (JsonSyntaxException e) {
                        LOG.e(TAG, "Error: ",e);
                    }
                }
            } catch (Exception e) {
                LOG.e(TAG, "Error: ",e);
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } else {
            try {
                // Reading the error body can throw, so it is guarded; the service dialog shows
                // either way.
                LOG.e(TAG, "Response: " + response.errorBody().string());
            } catch (Exception e) {
                LOG.e(TAG, "Error: ",e);
            }
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /*
    Called to call analytics state
     */
    private void onAnalyticsStateCalled() {
        // storedPayment and creditCardType stay null and both amounts stay 0 unless the payment
        // list has entries; splitpayment starts as the "no" string.
        String storedPayment = null;
        String splitpayment = getString(R.string.no);
        String creditCardType = null;
        double singleCreditAmt = 0;
        double singleGiftAmount = 0;
        if ((mMobilePayOrderDetails != null) && mMobilePayPaymentResponse != null) {
            if (mMobilePayPaymentResponse.getPaymentInfo().size() > 0) {
                // Entry 0 sets storedPayment to the credit or gift label by whether its type
                // contains "credit", ignoring case. Reaching index 1 replaces it with the combined
                // credit-and-gift label whatever the types are. Each entry also overwrites the
                // credit or the gift amount, so with several credit entries only the last one
                // counts. For example, a credit entry of 20.0 followed by a gift entry of 10.0
                // gives the combined label, credit 20.0 and gift 10.0.
                for (int j = 0;j < mMobilePayPaymentResponse.getPaymentInfo().size();j++) {
                    if (j == 0) {
                        if (mMobilePayPaymentResponse.getPaymentInfo().get(0)
                                .getType().toLowerCase().contains("credit")) {
                            storedPayment = getString(R.string.anal_credit);
                        } else {
                            storedPayment = getString(R.string.anal_gift);
                        }
                    } else if (j == 1) {
                        storedPayment = getString(R.string.anal_credit) + " " + getString(R.string.and) + " " + getString(R.string.anal_gift);
                    }
                    if (mMobilePayPaymentResponse.getPaymentInfo().get(j)
                            .getType().toLowerCase().contains("credit")) {
                        creditCardType = mMobilePayPaymentResponse.getPaymentInfo().get(j)
                                .getCardInfo().getType();
                        singleCreditAmt = mMobilePayPaymentResponse.getPaymentInfo().get(j)
                                .getCardInfo().getApprovedAmount();
                    } else {
                        singleGiftAmount = mMobilePayPaymentResponse.getPaymentInfo().get(j)
                                .getCardInfo().getApprovedAmount();
                    }
                }
            }
            // Split payment becomes "yes" only when both amounts are positive, as in the 20.0 and
            // 10.0 example.
            if ((singleCreditAmt > 0) && (singleGiftAmount > 0)) {
                splitpayment = getString(R.string.yes);
            }
            HashMap<String, Object> contextData = new HashMap<>();
            contextData.put("talrino.lh.orderConfirmation.toGoPaymentType", storedPayment);
            contextData.put("talrino.lh.orderConfirmation.orderType", "mobile pay");
            contextData.put("talrino.lh.orderConfirmation.totalamount", mMobilePayOrderDetails.getAmount());
            // Only the first coupon discount is sent, and only when the list is non-null and
            // non-empty.
            if (mMobilePayOrderDetails.getCouponDiscount() != null && !mMobilePayOrderDetails.getCouponDiscount().isEmpty()) {
                contextData.put("talrino.lh.orderConfirmation.CouponAmount", mMobilePayOrderDetails.getCouponDiscount().get(0));
            }
            contextData.put("talrino.lh.orderConfirmation.salesTax", mMobilePayOrderDetails.getTax());
            if (mTipAmount > 0.0f) {
                contextData.put("talrino.lh.orderConfirmation.isTipAdded", "1");
                contextData.put("talrino.lh.orderConfirmation.tipAmount", mTipAmount);
            }
            contextData.put("talrino.lh.payment.mobilePay", "1");
            contextData.put("talrino.lh.orderConfirmation.purchase", "1");
            // Card type is sent lowercased only when a stored payment and card type both exist and
            // the stored label contains the credit string resource.
            if (!TextUtils.isEmpty(storedPayment) &&
                    !TextUtils.isEmpty(creditCardType) &&
                    storedPayment.contains(getString(R.string.credit))) {
                contextData.put("talrino.lh.orderConfirmation.creditCardType", creditCardType.toLowerCase());
            }
            contextData.put("talrino.lh.orderConfirmation.restaurantid", mMobilePayOrderDetails.getRestaurantId());
            contextData.put("talrino.lh.orderConfirmation.couponCode", mMobilePayOrderDetails.getCouponCode());
            // orderID and togoID both carry the same order id.
            contextData.put("talrino.lh.orderConfirmation.orderID", mMobilePayOrderDetails.getOrderId());
            contextData.put("talrino.lh.orderConfirmation.togoID", mMobilePayOrderDetails.getOrderId());
            contextData.put("talrino.lh.orderConfirmation.mobilePayType", "Payment code");
            contextData.put("talrino.lh.orderconfirmation.creditcardamount", singleCreditAmt);
            contextData.put("talrino.lh.orderconfirmation.giftcardamount", singleGiftAmount);
            contextData.put("talrino.lh.payment.splitpayment", splitpayment);
            contextData.put("talrino.lh.payment.storedpayment", storedPayment);
            TalrinoAnalyticUtils.setTrackingForState(getContext(),
                    "mobile pay|pay your check|order confirmation", "mobile pay", contextData);
        }
    }
}
