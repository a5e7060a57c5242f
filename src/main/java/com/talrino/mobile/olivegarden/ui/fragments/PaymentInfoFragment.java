package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayPaidCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.GooglePayResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.ui.view.CapManChangePickupTimeDialog;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.InputCVVDialog;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {
    private static final String TAG = PaymentInfoFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private PaymentRecycleAdapter mPaymentAdapter;
    private LinearSnapHelper snapHelper;
    private GiftCardListModel mSelectedGiftCard;
    public static final String LOGIN = "Login";

    private int width;
    private int height;

    String dateToDisplay;
    private CustomTextView cvvRequiredText;
    private List<AvailableSlotsItem> unavailableSlots;

    private EditText edtTipAmount;
    private static final int SAVED_CARD = 2;
    private static final int ADD_CC = 888;
    private static final int GC_CAPTCHA = 777;
    private LinearLayoutManager mLayoutManager;

    private Bundle mBundle;
    private TextView tvRemainingAmtMsg,tvGcLimit;
    private CreditCardSubmitModel mSelectedCreditCard;
    private ImageView imgTipInfo;

    private OrdersModel orderModel;
    private String updateGiftCardValue;

    private String dfpSessionId;
    private String dynamicFPSessionId;

    public static final String PAGE_SELECTION = "PAGESELECTION";
    public static final String PAYMENT_SETTINGS = "PAYMENT_SETTINGS";
    private static final String BOTH = "BOTH";
    private static final String MOBILEPAY = "MOBILEPAY";
    public static final String PAYMENT = "PAYMENT";

    private boolean needToUpdateCreateOrder;
    private boolean mIsPayPalActive = false;
    private boolean isEnableFraudProtectForApp = false;

    private int newlyAddedCardPosition = 0;
    private static final int CAPMAN_PICKER_REQ_CODE = 111;

    public static final String MPAY_NEW_CARD = "app-mobilepay-tokenize";
    public static final String MPAY_SAVED_CARD = "app-mpay-savedcard";


    public static final String CAPMAN_PICK_UP_DATE = "capmanPickupDate";
    public static final String CAPMAN_PICK_UP_TIME = "capmanPickupTime";

    private boolean mIsSplitPaymentCC= false;
    private boolean mIsSplitPaymentGP = false;
    private boolean mIsSplitPaymentPP = false;

    /**
     * Holds the same string as MPAY_NEW_CARD. The two constants are separate, so changing one
     * leaves the other as it is.
     */
    private static final String ACCEPT_CLIENT_TYPE_MPAY = "app-mobilepay-tokenize";
    private static final String ACCEPT_CLIENT_TYPE_TOGO = "togo-togo-tokenizecard";
    private static final String CAP_600 = "CapacityService-600";
    private static final String CAP_601 = "CapacityService-601";
    public static final String CARD_TYPE_CREDIT_CARD = "CREDIT";
    public static final String ERROR = "error";
    private static final String GIFT_CARD = "giftCard";
    public static final String LONGTERM = "LONGTERM";
    private static final int MOBILE_PAY = 3;
    private static final String ORD_800 = "OrderService-800";
    private static final String OTHER_EXCEPTION = "otherExceptions";
    private static final String PAY_ONLINE = "PAY_ONLINE";
    private static final String PAY_REST = "PAY_REST";

    private ImageView addCouponIcon;
    private View beforeView;
    private Calendar calendar;
    private CapManChangePickupTimeDialog changePickupTimeDialog;
    private String checkPymtType;
    private CreateOrders createOrders;
    private LinearLayout eightteenPerLayout;
    private LinearLayout fifteenPerLayout;
    private LinearLayout fivePerLayout;
    private View fragmentView;
    private ImageView imgCouponClose;
    private ImageView imgGcClose;
    private InputCVVDialog inputCVVDialog;
    private boolean isCapMan;
    private boolean isFromMobilePay;
    private boolean isPickupTimeUpdated;
    private boolean isTimeSelected;
    private boolean isUserLoggedin;
    private LinearLayout llCoupon;
    private LinearLayout llCouponTip;
    private LinearLayout llGcAmt;
    private LinearLayout llPaymentTextDisplay;
    private String mCachedCapmanNextAvailableDate;
    private String mCachedCapmanNextAvailableTime;
    private ImageView mCancelImageView;
    private float mCheckTotalAmount;
    private ImageView mEditImageView;
    private RelativeLayout mGooglePayBtn;
    private PaymentData mGooglePayPaymentData;
    private GooglePayResponse mGooglePaySdkResponse;
    private boolean mIsAppPausedMpayFlow;
    private boolean mIsFraudProtectMpayEnforceRestaurantEnabled;
    private boolean mIsGcInsufficientforPayment;
    private boolean mIsGcPaymentCompleted;
    private boolean mIsPartialPaymentCC;
    private boolean mIsSelectedGCFromPrev;
    private MobilePayOrderResponse mMobilePayOrderDetails;
    private MPayPaidCardDetails mPaidCreditCardDetails;
    private MPayPaidCardDetails mPaidGiftCardDetails;
    private MPayPaidCardDetails mPaidGooglePayDetails;
    private MPayPaidCardDetails mPaidPaypalDetails;
    private float mPayableAmountBySelectedGC;
    private String mPayloadNonce;
    private String mPaymentCode;
    private EditText mPaymentCodeEt;
    private TextView mPaymentCodeLabel;
    private RecyclerView mPaymentInfoListView;
    private PaymentModeView mPaymentModeView;
    private TextView mReceiptEmailErrorMessage;
    private ImageView mReceiptEmailIdWrongWarning;
    private PaypalRequest mSelectedPaypal;
    private EditText mSendReceiptEmailEditText;
    private LinearLayout mSendReceiptEmailLayout;
    private SessionTokenModel mSessionTokenModel;
    private SiteConfigModel mSiteConfig;
    private float mSubTotalAmount;
    private float mTaxAmount;
    private View mTaxView;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private float mTipAmount;
    private float mTipValue;
    private float mTotalDueAmount;
    private TextView mTvStaticTxt;
    private String newlyAddedCardNumber;
    private PayPalAccountNonce payPalAccountNonce;
    private RelativeLayout payPalBtn;
    private PaymentsClient paymentsClient;
    private PaypalResponse paypalResponse;
    String pickUpDateToPost;
    String pickupDate;
    String pickupTime;
    private long prepAndCookTime;
    private RestaurantDetail restaurantDetail;
    private ConstraintLayout savedCardsContainer;
    private SiteConfigModel siteConfigModel;
    private SubmitOrderModel submitOrderModel;
    private LinearLayout tenPerLayout;
    private TextView tvAddCoupon;
    private TextView tvAddCouponLabel;
    private TextView tvAmountDisplayBtm;
    private TextView tvCCUpdateAddress;
    private TextView tvCardDisplayBtm;
    private TextView tvCouponAmount;
    private TextView tvCouponCode;
    private TextView tvCustom;
    private TextView tvEightTeenPer;
    private TextView tvEightTeenPerValue;
    private TextView tvFifteenPer;
    private TextView tvFifteenPerValue;
    private TextView tvFivePer;
    private TextView tvFivePerValue;
    private TextView tvGcAmount;
    private TextView tvGcDetails;
    private TextView tvHeaderAmount;
    private TextView tvNoTip;
    private TextView tvPay;
    private TextView tvSubTotalAmount;
    private TextView tvTaxAmount;
    private TextView tvTenPer;
    private TextView tvTenPerValue;
    private TextView tvTipAmount;
    private TextView tvTotalAmount;
    private TextView tvTotalAmountText;
    private TextView tvTwentyPer;
    private TextView tvTwentyPerValue;
    private LinearLayout twentyPerLayout;
    private UserProfileModel userProfileModel;
    private String ENABLE_BACK_BUTTON = "enableBackButton";
    private String FROM_PAYMENT_FLOW = "FROMPAYMENTFLOW";
    private String ENG_NO_TIP = "No Tip";
    private String ES_NO_TIP = "Sin Propina";
    private View oldView = null;
    private float mCouponDiscountAmount = 0.0F;
    private boolean isLoginClick = false;
    private boolean giftCard = false;
    private boolean splitGiftCard = false;
    private boolean showRestaurantPay = false;
    private boolean showPayOnline = false;
    private boolean showBothPay = false;
    private boolean showPayPal = false;
    private boolean showGooglePay = false;
    private boolean isCatering = false;
    private String mAppliedCouponCode = "";
    private String value = "";
    private List<CreditCardSubmitModel> listCreditCard = new ArrayList<>();
    private List<GiftCardListModel> listGiftCard = new ArrayList<>();
    private int giftvalue = 0;
    private String loyalityPhNo = "";
    private List<PaymentBothCardModel> listBothCard = new ArrayList<>();
    private boolean isResetAdapter = false;
    private boolean isGiftCardDisable = false;
    private ArrayList<String> mNewAddedCardToken = new ArrayList<>();
    private HashMap<String, String> mNewAddedCardTokenCorelationID = new HashMap<>();
    private HashMap<String, String> mNewAddedSavedCardCVV = new HashMap<>();
    private boolean mIsGooglePayActive = false;
    private boolean mSmartPayPaymentInProgress = false;
    private String mNewCard = "New";
    private String mDefaultCard = "Default";
    private String mNoDefaultCard = "";
    private int pageSelected = 0;
    private boolean mIsMobilePayCreditCardPayment = false;
    private boolean mIsMobilePayGiftCardPayment = false;
    private boolean mIsMobilePayPaypalPayment = false;
    private boolean mIsMobilePayGooglePayPayment = false;
    /**
     * Starts empty, so the first non-empty tip text is always reformatted.
     */
    private String mCurrentTip = "";
    /**
     * All three callbacks are empty, so attaching this watcher changes nothing.
     */
    TextWatcher paymentCodeTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    };
    private int currentSection = -1;

    // Reformats the typed tip as a dollar amount (digits read as cents) and caps it at 1000.
    private TextWatcher tipValueTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // Any non-empty text is parsed after dollar signs and commas are removed, so
                // "$1,234.50" becomes 1234.5.
                if ((editable.length() > 1) || (!TextUtils.isEmpty(edtTipAmount.getText().toString()))) {
                    float f = Float.valueOf(edtTipAmount.getText().toString().replace("$", "").replace(",", ""));
                    // Amounts above 1000 are clamped. This setText runs with the watcher still
                    // attached, so onTextChanged reformats "1000.00" once more (digits 100000 read
                    // as cents give 1000.00).
                    if (f > 1000.0F) {
                        edtTipAmount.setText(String.format(Locale.US, "%.2f", Float.valueOf(1000.0F)));
                        f = 1000.0F;
                    }
                    updateTipAmount(f);
                    // The cursor is moved to the end so that further typing adds digits at the
                    // cents end.
                    edtTipAmount.setSelection(edtTipAmount.getText().length());
                }
                // The field's formatted amount text, not a percentage, is stored under
                // TIP_PERCENTAGE. When the field is cleared, that is an empty string.
                PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), edtTipAmount.getText().toString());
                // A cleared field resets the tip to zero. Empty text skips the parse above, so
                // only this line applies the zero.
                if (editable.length() == 0) {
                    updateTipAmount(0.0F);
                }
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            // The tag is reset to false whenever an edit starts from an empty field.
            if (sequence.length() == 0) {
                edtTipAmount.setTag(Boolean.valueOf(false));
            }
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Commas become dots before the comparison. Text that equals mCurrentTip (the last
            // value this watcher produced) or that is empty is left alone, so the field can be
            // cleared and text that has not changed is not reformatted.
            String s = sequence.toString().replaceAll(",", ".");
            if (!s.equals(mCurrentTip) && !"".equalsIgnoreCase(s)) {
                // The listener is detached while the text is rewritten, because setText would
                // otherwise call this method again for its own output. It is attached again at the
                // end of the block.
                edtTipAmount.removeTextChangedListener(this);
                // Pound and dollar signs, commas and dots are removed, leaving only digits, which
                // are read as cents.
                String digits = s.replaceAll("[\u00a3$,.]", "");
                // At most 8 digits are accepted, so the largest amount is 999999.99. A 9th digit,
                // or text with no digits at all, falls to the else branch.
                if ((digits != null) && (digits.length() > 0) && (digits.length() < 9)) {
                    double parseDouble = Double.parseDouble(digits);
                    // For example, typing 5 after 12.34 gives digits 12345, which become 123.45
                    // before dollar formatting. Each new digit shifts the amount one place left.
                    String formatted = CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", Double.valueOf(parseDouble / 100.0)));
                    mCurrentTip = formatted;
                    edtTipAmount.setText(formatted);
                    edtTipAmount.setSelection(formatted.length());
                } else {
                    // This puts back the last accepted tip. Because mCurrentTip starts empty, the
                    // field is cleared if nothing has been accepted yet.
                    edtTipAmount.setText(mCurrentTip);
                }
                edtTipAmount.addTextChangedListener(this);
            }
        }
    };

    /**
     * Handles the create-order response that comes before submission. An "orders" result leads
     * straight into submitOrders; an error result or failure shows a message and closes the
     * progress dialog.
     */
    private RetrofitCallBack<String> createOrderBeforeSubmitCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            LOG.d(TAG, "ON_SUCCESS");
            LOG.e(TAG, response.raw().toString());
            if (response.isSuccessful()) {
                LOG.d(TAG, "Response: " + (String) response.body());
                JSONObject responseObject;
                try {
                    // A body that is not plain JSON is tried again through decryptMessage. If that
                    // also fails, the service-off dialog is shown and the callback returns.
                    responseObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        // The body may come back encrypted
                        responseObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getContext()));
                        LOG.e(TAG, "create response" + responseObject);

                    } catch (Exception e2) {
                        CommonUtils.showServiceOffDialog(getContext());
                        LOG.e(TAG, "Error: ", e2);

                        return;
                    }
                }
                try {
                    // "error" is checked before "orders", so a body that has both keys is handled
                    // as an error.
                    if (responseObject.has("error")) {
                        try {
                            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(responseObject.toString(), ErrorModel.class);
                            dismissProgressDialog();
                            checkErrorResponseCreateOrder(errorModel, responseObject);
                        } catch (JsonSyntaxException e3) {
                            dismissProgressDialog();

                            LOG.e(TAG, "Error: ", e3);
                        }
                    } else if (responseObject.has("orders")) {
                        // The order id from the create response is copied onto submitOrderModel
                        // before submitting. The progress dialog stays open on this path because
                        // the submit call follows. A missing orders object throws and lands in the
                        // catch below, which shows the service-off dialog.
                        orderModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(responseObject.toString(), OrdersModel.class);
                        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
                        OrderService.getInstance().submitOrders(getContext(), submitOrderModel, createOrders, retrofitCallBackSubmitOrder);
                    }
                } catch (Exception e7) {
                    LOG.e(TAG, "Error: ", e7);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                try {
                    // For HTTP error statuses the error body is parsed as JSON. A parse failure is
                    // only logged, and the progress dialog closes either way.
                    if (response.errorBody() != null) {
                        String errorString = response.errorBody().string();
                        LOG.e(TAG, "Response: " + errorString);
                        JSONObject errorObject = new JSONObject(errorString);
                        showErrorCreate(errorObject.toString());
                    } else {
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                } catch (Exception e6) {
                    LOG.e(TAG, "Error: ", e6);
                }
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable throwable) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
            LOG.e(TAG, "ON_FAILURE: " + throwable.getMessage());
        }
    };

}
