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
import android.util.Log;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayOrderPaymentRes;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import androidx.fragment.app.Fragment;
import com.talrino.mobile.olivegarden.smartpay.googlepay.GooglePay;
import com.talrino.mobile.olivegarden.smartpay.googlepay.PaymentsUtil;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.ui.view.AutoAddTextWatcher;
import com.microsoft.dynamicsfp.androidsdk.DynamicsFP;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.EasyDialog;
import android.content.Intent;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceResModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderPickUpReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;
import com.google.gson.Gson;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.smartpay.paypal.PayPalService;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.Repository;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import java.util.Date;
import android.view.ViewTreeObserver;
import com.talrino.mobile.olivegarden.ui.view.TalrinoEditTextDialog;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.BillingAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentDetails;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PayPalPayment;
import com.talrino.mobile.olivegarden.utils.UpsellManager;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentInfoModel;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentInfoAdapter;
import java.util.Collections;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AccountModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GetSecurityTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaypalModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RSATokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ReferenceToken;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayPaypalPaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayPaypalModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenReponseModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalBillingInfo;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalMobilePayPayment;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalTransactionInfo;
import java.text.SimpleDateFormat;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayGooglePayPaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayGooglePayModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayModel;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWalletMobilePay;
import com.google.gson.GsonBuilder;
import android.content.DialogInterface;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayCouponReq;
import com.talrino.mobile.olivegarden.network.model.LockCheckRequestModel;
import com.talrino.mobile.olivegarden.utils.ui.DialogUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailTemplateReq;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWallet;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentDataRequest;
import java.util.Optional;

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




    /**
     * Handles the submit-order reply. An "error" key sends the reply to the error handler, and an
     * "orders" key counts as a completed order.
     */
    RetrofitCallBack<String> retrofitCallBackSubmitOrder = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            JSONObject jsonObject;
            // Dismissed before any branch so that every outcome, including the early returns,
            // leaves the progress dialog closed.
            dismissProgressDialog();
            if (response.isSuccessful()) {
                try {
                    // The body is first read as plain JSON. If that fails it is treated as
                    // encrypted, decrypted and parsed again. If both fail, the service-off dialog
                    // is shown and nothing else runs.
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        final String decryptedString = CommonUtils.decryptMessage(response.body(), getContext());
                        jsonObject = new JSONObject(decryptedString);
                    } catch (Exception e1) {
                        CommonUtils.showServiceOffDialog(getContext());
                        LOG.e(TAG, "Error: ", e1);
                        return;
                    }
                }
                if (jsonObject.has("error")) {
                    // Set on every error reply, from both the success and the error-body paths.
                    needToUpdateCreateOrder = true;
                    submitOrderErrorResponseHandler(jsonObject.toString());
                } else if (jsonObject.has("orders")) {
                    // The stored order id comes from the fragment's own orderModel, not from the
                    // reply.
                    PreferenceManager.ORDER_ID.setStringValue(getActivity(),
                            orderModel.getOrders().getOrderId());
                    PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.setStringValue(getActivity(),
                            "keys.TRANSACTION_ORDER");
                    // The confirmation screen opens before the app-wide order state below is
                    // cleared.
                    openOrderConfirmationScreen();
                    // Signed-in users have their active order cleared and the order-list timestamp
                    // zeroed. Guests instead get a fresh create-orders model and their car-side
                    // pickup details cleared.
                    if (isUserLoggedIn()) {
                        OliveGardenApplication.getInstance().resetUserLoginAfterPayment();
                        OliveGardenApplication.getInstance().setActiveOrder(null);
                        PreferenceManager.ORDER_LIST_TIMESTAMP.setLongValue(getActivity(), 0L);
                    } else {
                        OliveGardenApplication.getInstance().initializeCreateOrdersModel();
                        PreferenceManager.IS_CARSIDE_CHECKED.setBooleanValue(getActivity(), false);
                        OliveGardenApplication.getInstance().setCarSidePickupDetails(null, null);
                    }
                    // The tip choice goes back to the fifteen-percent resource so the next order
                    // starts from it.
                    PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), getString(R.string.fifteen_per));
                    LOG.e(TAG + "resp", jsonObject.toString());
                }
            } else {
                try {
                    // A null error body throws here and is caught below, which shows the
                    // service-off dialog.
                    jsonObject = new JSONObject(response.errorBody().string());
                    if (jsonObject.has("error")) {
                        needToUpdateCreateOrder = true;
                        submitOrderErrorResponseHandler(jsonObject.toString());
                    } else {
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getContext());
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", t);
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    private RetrofitCallBack<String> applyCouponPayOnlineCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            Log.d(TAG, "ON_SUCCESS");
            LOG.e(TAG, response.raw().toString());
            JSONObject jsonObjectFromResponse;


            if (response.isSuccessful()) {

                LOG.d(TAG, "Response: " + response.body());
                jsonObjectFromResponse = PaymentInfoFragment.this.getJsonObjectFromResponse(PaymentInfoFragment.class, response);
                try {
                    if (jsonObjectFromResponse.has("error")) {
                        try {
                            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObjectFromResponse.toString(), ErrorModel.class);
                            dismissProgressDialog();
                            checkErrorResponseCreateOrder(errorModel, jsonObjectFromResponse);
                        } catch (JsonSyntaxException jse) {
                            dismissProgressDialog();
                            LOG.e(TAG, "Error: ", jse);
                        }
                    } else if (jsonObjectFromResponse.has("orders")) {

                        dismissProgressDialog();
                        orderModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObjectFromResponse.toString(), OrdersModel.class);
                        CommonUtils.checkLunchMenuAvailability(orderModel, restaurantDetail, getContext(), TAG);
                        /*Copy the food item and alcohol flags from the cached order*/
                        OrdersModel storedOrder = CacheUtils.getOrderDetailCache(getActivity());
                        // Items are paired by index, so the reply must list items in the same
                        // order as the cached order and have at least as many. The loop length
                        // comes from the cached list.
                        for (int i = 0; i < storedOrder.getOrders().getItems().size(); i++) {
                            orderModel.getOrders().getItems().get(i).setFoodItem(storedOrder.getOrders().getItems().get(i).isFoodItem());
                            orderModel.getOrders().getItems().get(i).setAlcohol(storedOrder.getOrders().getItems().get(i).isAlcohol());
                        }
                        // The cache is overwritten only after the food and alcohol flags have been
                        // copied, so those flags survive in it.
                        CacheUtils.setOrderDetailCache(getActivity(), orderModel);
                        // Check Coupon Status
                        checkCoupon(orderModel);

                        // Math.abs means the sign of the discount does not matter, so -5.00 and
                        // 5.00 both count as applied. Only exactly 0.00 is treated as "coupon not
                        // applied".
                        if (Math.abs(orderModel.getOrders().getPricingSummary().getCouponDiscount()) > 0.00) {
                            applyCouponDiscount(orderModel);
                            couponSuccess();
                        } else {
                            // With no discount, the coupon payload is cleared and the user sees
                            // the not-applied dialog.
                            resetCouponPayloadFromOrder();
                            CommonUtils.showErrorDialog(getContext(), getString(R.string.cpn_not_apply), getString(R.string.cpn_not_apply_msg),
                                    getString(R.string.ok_button), "");
                            couponFailure(getString(R.string.cpn_not_apply), getString(R.string.cpn_not_apply_msg));
                        }
                        LOG.d(TAG, "Response: convertion" + jsonObjectFromResponse.toString());
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                // An error body that fails to read or parse is only logged, with no dialog. The
                // progress dialog is dismissed after the try in every case.
                try {
                    if (response.errorBody() != null) {
                        String responseString = response.errorBody().string();
                        LOG.e(TAG, "Response: " + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        showErrorCreate(jsonObject.toString());
                    } else {
                        CommonUtils.showServiceOffDialog(getContext());
                    }

                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }
                dismissProgressDialog();

            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {

            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
            LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
        }
    };

    private RetrofitCallBack<String> removeCouponPayOnlineCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            JSONObject jsonObjectFromResponse;
            LOG.d(TAG, "ON_SUCCESS");
            LOG.e(TAG, response.raw().toString());
            if (response.isSuccessful()) {
                LOG.d(TAG, "Response: " + response.body());
                try {
                    jsonObjectFromResponse = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        final String decryptedString = CommonUtils.decryptMessage(response.body(), getContext());
                        jsonObjectFromResponse = new JSONObject(decryptedString);
                        LOG.e(TAG, "create response" + jsonObjectFromResponse);
                    } catch (Exception e1) {
                        CommonUtils.showServiceOffDialog(getContext());
                        LOG.e(TAG, "Error: ", e1);
                        return;
                    }
                }
                try {
                    if (jsonObjectFromResponse.has("error")) {
                        try {
                            dismissProgressDialog();
                            showErrorCreate(jsonObjectFromResponse.toString());
                        } catch (JsonSyntaxException jse) {
                            dismissProgressDialog();
                            LOG.e(TAG, "Error: ", jse);
                        }
                    } else if (jsonObjectFromResponse.has("orders")) {

                        dismissProgressDialog();
                        orderModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObjectFromResponse.toString(), OrdersModel.class);
                        CommonUtils.checkLunchMenuAvailability(orderModel, restaurantDetail, getContext(), TAG);
                        /*Copy the food item and alcohol flags from the cached order*/
                        OrdersModel storedOrder = CacheUtils.getOrderDetailCache(getActivity());
                        for (int i = 0; i < storedOrder.getOrders().getItems().size(); i++) {
                            orderModel.getOrders().getItems().get(i).setFoodItem(storedOrder.getOrders().getItems().get(i).isFoodItem());
                            orderModel.getOrders().getItems().get(i).setAlcohol(storedOrder.getOrders().getItems().get(i).isAlcohol());
                        }
                        CacheUtils.setOrderDetailCache(getActivity(), orderModel);
                        // Only the tax from the new pricing summary is passed on.
                        removeCouponDiscount(orderModel.getOrders().getPricingSummary().getTax());


                        LOG.d(TAG, "Response: convertion" + jsonObjectFromResponse.toString());
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                try {
                    if (response.errorBody() != null) {
                        String responseString = response.errorBody().string();
                        LOG.e(TAG, "Response: " + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        showErrorCreate(jsonObject.toString());
                    } else {
                        CommonUtils.showServiceOffDialog(getContext());
                    }

                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
            LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
        }
    };

    private RetrofitCallBack<String> getProfileCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Replies can arrive after the fragment is detached, when getActivity() would be null.
            // Both paths return before touching it.
            if (!isAdded()) {
                return;
            }
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    final JSONObject jsonObject = getProfileJson(response.body());
                    // The stored profile is replaced only when the reply carries a "userId". Any
                    // other reply keeps the previous stored profile.
                    if (jsonObject.has("userId")) {
                        saveCookie(getActivity(), response);
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonObject.toString());
                    }
                }
            }
            // This reads the stored profile whether or not the fetch succeeded, so a failed or
            // empty reply falls back to the last saved profile.
            String userProfileJson = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
            userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(userProfileJson, UserProfileModel.class);
            setUpdatedUserProfileToCardView();
            dismissProgressDialog();
            // The payment check resumes only when both flags are true: the screen was reached from
            // mobile pay, and the app was paused during that flow.
            if (isFromMobilePay && mIsAppPausedMpayFlow) {
                checkPaymentDetails();
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (!isAdded()) {
                return;
            }
            dismissProgressDialog();
            // On failure the last saved profile is still loaded so the card view is filled, but
            // the mobile-pay check is not resumed.
            String userProfileJson = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
            userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(userProfileJson, UserProfileModel.class);
            setUpdatedUserProfileToCardView();
        }
    };



    /**
     * This is the share paid by the selected gift card when it is combined with another method. A
     * gift card paying alone uses mTotalDueAmount instead.
     */


    // Mobile Pay flow
    /**
     * Failed attempts are recorded under this payment code, which decides when the charge-back
     * block dialog replaces the ordinary error dialogs.
     */




    /**
     * These flags choose which paid-card details are built for the confirmation screen. More than
     * one can be set when a gift card is combined with another method.
     */

    // On complete Payment(i.e. Pay by Credit Card or by Gift Card)
    private RetrofitCallBack<String> mPayCardPaymentCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The response can arrive after the fragment has left its activity. getString and
            // getContext need an attached fragment, so everything below is skipped once it is
            // detached.
            if (!isAdded())
                return;
            LOG.d(TAG, "ON_SUCCESS");
            LOG.e(TAG, response.raw().toString());
            dismissProgressDialog();

            if (response.isSuccessful()) {
                // The cookie is saved before the body is parsed, so it is kept even when the body
                // turns out to be unreadable.
                saveCookie(getActivity(), response);
                LOG.d(TAG, "Response: " + response.body());

                // Parse Json Object, falling back to the encrypted form
                JSONObject jsonObject = null;

                try {
                    // The body is parsed as plain JSON first. Only if that fails is it decrypted
                    // and parsed again. If both fail, the service-off dialog is shown and the
                    // method returns, so the code below never sees a null jsonObject.
                    jsonObject = new JSONObject(response.body());
                    LOG.e(TAG, jsonObject.toString());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getContext()));
                        LOG.e(TAG, jsonObject.toString());
                    } catch (Exception e1) {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                        LOG.e(TAG, "Error: ", e1);
                        return;
                    }
                }

                try {
                    // Check Error Object
                    if (jsonObject.has("error")) {



                            try {
                                ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                                if (errorModel != null && errorModel.getError() != null) {
                                    // The failure is recorded against the payment code before the
                                    // blocked check, so this attempt already counts toward
                                    // blocking the code.
                                    MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                                    if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                        showDialogErrorChargeBack(mPaymentCode);
                                    } else {
                                        if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                            showDialogErrorChargeBack(mPaymentCode);
                                        } else {
                                            // The first matching condition wins, so the order of
                                            // these checks matters. A lock-order error matches
                                            // either by message text or by exact code, ignoring
                                            // case. A lock-check error matches by code only.
                                            if (errorModel.getError().getMessage().contains(getString(R.string.lock_order_error)) || getString(R.string.lock_order_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                                showErrorMessageForPaymentCode(errorModel);
                                            } else if (getString(R.string.lock_check_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                                navigateToFraudScenario();
                                            } else if (errorModel.getError().getMessage().contains(getString(R.string.different_card))) {
                                                showCreditCardValidationFailed();
                                            } else if (errorModel.getError().getMessage().contains(getString(R.string.gift_invalid))) {
                                                CommonUtils.showServiceOffDialog(getContext(), getString(R.string.gift_invalid_message));
                                            } else if (errorModel.getError().getCode().contains(getString(R.string.fraud_payment_token))) {
                                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                                            } else if (errorModel.getError().getCode().equalsIgnoreCase(getString(R.string.dfpreject))) {
                                                // The fraud-protect modal appears only when both the
                                                // site config and this restaurant enable it.
                                                // Otherwise the generic charge-back message is
                                                // shown.
                                                if (siteConfigModel.isFraudProtectEnforceMpayAppEnabled() && mIsFraudProtectMpayEnforceRestaurantEnabled)
                                                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.fraud_protect_modal), null);
                                                else
                                                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                            } else {
                                                CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                            }
                                        }
                                    }
                                } else {
                                    MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                                    if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                        showDialogErrorChargeBack(mPaymentCode);
                                    } else {
                                        CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                    }
                                }
                            } catch (JsonSyntaxException e) {
                                LOG.e(TAG, "Error: ", e);
                                dismissProgressDialog();
                                mIsMobilePayCreditCardPayment = false;
                                mIsMobilePayGiftCardPayment = false;
                                CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                            }



                    }
                    // Check the orders Object
                    else if (jsonObject.has("orders")) {
                        LOG.e(TAG, jsonObject.toString());
                        jsonObject = jsonObject.getJSONObject("orders");
                        if (jsonObject != null) {
                            MPayOrderPaymentRes mPayOrderPaymentRes = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), MPayOrderPaymentRes.class);
                            // The orders object can come back with payment errors. A non-empty
                            // list shows the error modal and skips the receipt, the confirmation
                            // screen and the flag reset.
                            if (mPayOrderPaymentRes.getPaymentErrorsInfo() != null && !mPayOrderPaymentRes.getPaymentErrorsInfo().isEmpty())
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.mpay_error_modal), null);
                            else {
                                String emailId;
                                // Signed-in users get the receipt at their stored email, which is
                                // kept encrypted. Guests get it at the address typed into the
                                // field. If decryption throws, the receipt call still runs with a
                                // null address.
                                if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext())) {
                                    SimpleCrypto crypto = SimpleCrypto.getInstance();
                                    try {
                                        emailId = crypto.decrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", PreferenceManager.USER_EMAIL.getStringValue(getActivity()));
                                    } catch (NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException e) {
                                        LOG.d(this.toString(), e.getMessage());
                                        emailId = null;
                                    } catch (InvalidKeyException e) {
                                        LOG.d(this.toString(), e.getMessage());
                                        emailId = null;
                                    }
                                    sendEmailReceipt(emailId);
                                } else {
                                    emailId = mSendReceiptEmailEditText.getText().toString();
                                    sendEmailReceipt(emailId);
                                }
                                // Split payments are checked before single methods, so a gift card
                                // plus another method never lands in the gift-card-only branch. In
                                // a split, the gift card pays mPayableAmountBySelectedGC. For
                                // example, a balance of 25.00 paying 18.50 leaves 6.50.
                                if (mIsMobilePayGiftCardPayment && mIsMobilePayCreditCardPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    // The alias is the last four characters of the card number, so
                                    // "6006491234" gives "1234". A number shorter than four
                                    // characters throws, which ends in the generic dialog from the
                                    // outer catch.
                                    String alias = mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float balance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(alias);
                                    mPaidGiftCardDetails.setAmount(mPayableAmountBySelectedGC);
                                    mPaidGiftCardDetails.setBalanceAmount(balance - mPayableAmountBySelectedGC);
                                    //CC Details

                                    mPaidCreditCardDetails = new MPayPaidCardDetails();
                                    mPaidCreditCardDetails.setCreditCard(true);
                                    mPaidCreditCardDetails.setPaymentToken(mSelectedCreditCard.getPaymentCardToken());
                                    mPaidCreditCardDetails.setType(mSelectedCreditCard.getCardType());
                                    mPaidCreditCardDetails.setNameOnCard(mSelectedCreditCard.getNameOnCard());
                                    mPaidCreditCardDetails.setAlias(mSelectedCreditCard.getCardAlias());
                                    mPaidCreditCardDetails.setExpMonth(mSelectedCreditCard.getExpirationMonth());
                                    mPaidCreditCardDetails.setExpYear(mSelectedCreditCard.getExpirationYear());
                                    mPaidCreditCardDetails.setZipCode(mSelectedCreditCard.getBillingAddress().getZip());

                                } else if (mIsMobilePayGiftCardPayment && mIsMobilePayPaypalPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String alias = mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float balance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(alias);
                                    mPaidGiftCardDetails.setAmount(mPayableAmountBySelectedGC);
                                    mPaidGiftCardDetails.setBalanceAmount(balance - mPayableAmountBySelectedGC);

                                    //Paypal Details
                                    mPaidPaypalDetails = new MPayPaidCardDetails();
                                    mPaidPaypalDetails.setPaypal(true);
                                    mPaidPaypalDetails.setEmail(payPalAccountNonce.getEmail());
                                } else if (mIsMobilePayGiftCardPayment && mIsMobilePayGooglePayPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String alias = mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float balance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(alias);
                                    mPaidGiftCardDetails.setAmount(mPayableAmountBySelectedGC);
                                    mPaidGiftCardDetails.setBalanceAmount(balance - mPayableAmountBySelectedGC);

                                    //Google Pay Details
                                    mPaidGooglePayDetails = new MPayPaidCardDetails();
                                    mPaidGooglePayDetails.setGooglePay(true);

                                } else if (mIsMobilePayGiftCardPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String alias = mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float balance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(alias);
                                    mPaidGiftCardDetails.setAmount(mTotalDueAmount);
                                    mPaidGiftCardDetails.setBalanceAmount(balance - mTotalDueAmount);
                                } else if (mIsMobilePayPaypalPayment) {
                                    mPaidPaypalDetails = new MPayPaidCardDetails();
                                    mPaidPaypalDetails.setPaypal(true);
                                    mPaidPaypalDetails.setEmail(payPalAccountNonce.getEmail());
                                    mPaidPaypalDetails.setAmount(mTotalDueAmount);
                                } else if (mIsMobilePayGooglePayPayment) {
                                    mPaidGooglePayDetails = new MPayPaidCardDetails();
                                    mPaidGooglePayDetails.setGooglePay(true);
                                    mPaidGooglePayDetails.setAmount(mTotalDueAmount);

                                } else {
                                    mPaidCreditCardDetails = new MPayPaidCardDetails();
                                    mPaidCreditCardDetails.setCreditCard(true);
                                    mPaidCreditCardDetails.setPaymentToken(mSelectedCreditCard.getPaymentCardToken());
                                    mPaidCreditCardDetails.setType(mSelectedCreditCard.getCardType());
                                    mPaidCreditCardDetails.setNameOnCard(mSelectedCreditCard.getNameOnCard());
                                    mPaidCreditCardDetails.setAlias(mSelectedCreditCard.getCardAlias());
                                    mPaidCreditCardDetails.setExpMonth(mSelectedCreditCard.getExpirationMonth());
                                    mPaidCreditCardDetails.setExpYear(mSelectedCreditCard.getExpirationYear());
                                    mPaidCreditCardDetails.setZipCode(mSelectedCreditCard.getBillingAddress().getZip());

                                }
                                navigateToOrderConfirmationScreen(mPayOrderPaymentRes);


                                // All four method flags are cleared after a completed payment so
                                // the next attempt starts without a method already selected.
                                mIsMobilePayCreditCardPayment = false;
                                mIsMobilePayGiftCardPayment = false;
                                mIsMobilePayPaypalPayment = false;
                                mIsMobilePayGooglePayPayment = false;
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the body ends here, including a missing
                    // selected card or nonce. The user sees the generic charge-back message, and
                    // only the credit and gift card flags are cleared.
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    mIsMobilePayCreditCardPayment = false;
                    mIsMobilePayGiftCardPayment = false;
                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                }

            } else {
                try {
                    // The error body can be read only once, so it is kept in a local for both
                    // logging and parsing.
                    String errorResponse = response.errorBody().string();
                    LOG.e(TAG, "Response: " + errorResponse);
                    JSONObject jsonObject = new JSONObject(errorResponse);
                    // Check Error Object
                    if (jsonObject.has("error")) {
                        ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                        // Unlike the success path, an error with an empty or null message is not
                        // recorded against the payment code. It only gets the generic dialog.
                        if (errorModel != null && errorModel.getError() != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
                            // The failure is recorded before the blocked check, so this attempt
                            // counts toward blocking the code.
                            MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                            if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                showDialogErrorChargeBack(mPaymentCode);
                            } else {
                                // This is the same lock-order test as on the success path,
                                // negated. The lock-order case falls to the else branch below.
                                if (!errorModel.getError().getMessage().contains(getString(R.string.lock_order_error))
                                        && !getString(R.string.lock_order_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                    if (getString(R.string.lock_check_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                        navigateToFraudScenario();
                                    } else if (errorModel.getError().getMessage().contains(getString(R.string.different_card))) {
                                        showCreditCardValidationFailed();
                                    } else if (errorModel.getError().getMessage().contains(getString(R.string.gift_invalid))) {
                                        CommonUtils.showServiceOffDialog(getContext(), getString(R.string.gift_invalid_message));
                                    } else if (errorModel.getError().getCode().contains(getString(R.string.fraud_payment_token))) {
                                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                                    } else if (errorModel.getError().getCode().equalsIgnoreCase(getString(R.string.dfpreject))) {
                                        // The fraud-protect modal needs both the site-level and
                                        // the restaurant-level flag. Otherwise the generic message
                                        // is shown.
                                        if (siteConfigModel.isFraudProtectEnforceMpayAppEnabled() && mIsFraudProtectMpayEnforceRestaurantEnabled)
                                            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.fraud_protect_modal), null);
                                        else
                                            CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                    } else {
                                        CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                    }
                                } else {
                                    showErrorMessageForPaymentCode(errorModel);
                                }
                            }
                        } else {
                            CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                        }
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));

                }
                // This runs whether or not the error body could be parsed, so the progress dialog
                // is always dismissed on an unsuccessful HTTP response.
                dismissProgressDialog();
                mIsMobilePayCreditCardPayment = false;
                mIsMobilePayGiftCardPayment = false;
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable e) {
            // The call can fail after the fragment has left its activity. Returning here keeps
            // getString and the dialogs from running without a context.
            if (!isAdded())
                return;
            dismissProgressDialog();
            // A transport failure is recorded against the payment code just like a server error,
            // and can block the code the same way.
            MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
            if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                showDialogErrorChargeBack(mPaymentCode);
            } else {
                CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                // The card flags are cleared only when the code is not blocked. After a
                // charge-back block they are left set.
                mIsMobilePayCreditCardPayment = false;
                mIsMobilePayGiftCardPayment = false;
            }
        }
    };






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
            // A check is paid online only (cards, gift cards, wallets), never at the restaurant.
            showPaymentOnlineOnly();
            initializeMobilePayModels();
            displayMobilePayDetails();
        }
        setPaymentCardsView();
        initGooglePay();
        return fragmentView;
    }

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

    /**
     * When set, payButtonEvent takes the branch that refreshes the order cache, even if the user
     * info matches.
     */
    /**
     * Tokens of cards added in this session. The two maps below are keyed by the same tokens.
     */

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

    /**
     * Only the last token is read when locating a new card.
     */
    /**
     * Reset to 0 after each refresh that notifies an existing adapter.
     */

    /**
     * The caller sets value first. This method restyles the previous selection, highlights the
     * tapped view, and then recomputes the tip from value.
     */
    public void setSelectedTipUI(View view) {
        if (oldView != null) {
            oldView.setBackgroundResource(R.drawable.border_amt_tip);
        }
        view.setBackgroundResource(R.drawable.bg_tip_gradient);
        // These are exact, case-sensitive literals. Any other value leaves every text color
        // unchanged, and only the backgrounds move.
        switch (value) {
            case "5%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.white));
                tvFivePer.setTextColor(getResources().getColor(R.color.white));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "10%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.white));
                tvTenPer.setTextColor(getResources().getColor(R.color.white));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "15%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.white));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.white));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "18%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.white));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.white));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "20%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.white));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.white));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "Custom":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.white));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "No Gratuity":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.white));
                break;
        }
        // Kept so the next selection can restore this view's border.
        oldView = view;
        updatingTipValue(value);
    }


    private void updatingTipValue(String value){
        Log.d(TAG, "updatingTipValue: "+value);
        // This starts from the preset layout, and only the custom branch below swaps back to the
        // editable field.
        edtTipAmount.setVisibility(View.GONE);
        tvTipAmount.setVisibility(View.VISIBLE);
        // Matching uses the localized string resources and ignores case. Every preset keeps the
        // editable field hidden and shows the computed amount.
        if (value.equalsIgnoreCase(getString(R.string.five_per))) {
            mappingTipToUi(5);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.ten_per))) {
            mappingTipToUi(10);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.fifteen_per))) {
            mappingTipToUi(15);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.eighteen_per))) {
            mappingTipToUi(18);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.twenty_per))) {
            mappingTipToUi(20);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.notip))) {
            mappingTipToUi(0);
            updateTipAmount(mTipValue);
        }else{
            edtTipAmount.setVisibility(View.VISIBLE);
            tvTipAmount.setVisibility(View.GONE);
            // The custom labels in either language are not amounts, so they leave the field's text
            // alone. Any other unmatched value is written into the field as the amount.
            if (!value.equalsIgnoreCase("Personalizado") && !value.equalsIgnoreCase("Custom")) {
                edtTipAmount.setText(value);
            }
            // An empty field passes zero to updateTipAmount without changing mTipValue.
            if(!CommonUtils.isEmptyTextOrNull(edtTipAmount.getText().toString())) {
                // Only "$" is stripped, so "$7.5" parses to 7.5f. Text with a comma or other
                // characters makes Float.valueOf throw NumberFormatException.
                mTipValue = Float.valueOf(edtTipAmount.getText().toString().replace("$", ""));
                updateTipAmount(mTipValue);
            }else{
                updateTipAmount(0f);
            }
        }
        // Locale.US keeps the decimal separator a period whatever the device locale, so 7.5f
        // becomes "7.50" before the dollar formatting.
        tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTipValue)));
        setValueTip();
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The resource and string lookups below need an attached fragment, so a detached tab does
        // nothing.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        onAnalyticsStateCalled();
        setHeaderContent(true, getResources().getString(R.string.payment_title), true, false);
        hideFooterMenu();
        // On this path the rest of the refresh is skipped. Both flags are cleared so the
        // pickup-time dialog appears at most once per return, and only when no time was picked.
        if (isCapMan) {
            isCapMan = false;
            if (!isTimeSelected) {
                showChangeInPickupTimeDialog("", "");
            }
            isTimeSelected = false;
        } else {
            isUserLoggedin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
            if (isUserLoggedin) {
                checkCardAcknowledgement();
            }
            if (!isUserLoggedin) {
                // Guests get a login link. isLoginClick records that login was started here, so
                // the block below reloads the cards once the user comes back signed in.
                setTextLayout(true, getString(R.string.login), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isLoginClick = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("FROM_PICKUP", "true");
                        getTabFragmentManager().addFragmentInCurrentTab((LoginFragment) Fragment
                                .instantiate(getActivity(), LoginFragment.class.getName(), bundle));
                    }
                });
            }
            if (isUserLoggedin && isLoginClick && CommonUtils.isNetworkAvailable(getActivity())) {
                // With no tip chosen yet, fifteen percent is preselected.
                getTipPercentage(CommonUtils.isEmptyTextOrNull(value) ? getString(R.string.fifteen_per) : value);
                isLoginClick = false;
                // Selections are cleared because setPaymentCardsView rebuilds the card list for
                // the signed-in user.
                mSelectedCreditCard = null;
                mSelectedGiftCard = null;
                giftCard = false;
                removeSelectedGiftCard();
                setPaymentCardsView();
            }
            // While either external payment flag is set, the refresh is skipped and the flags are
            // only cleared, so the next resume takes the normal path.
            if (!mIsPayPalActive && !mIsGooglePayActive) {
                // The pay-at-restaurant amount stays visible while a gift card split or a newly
                // added card is pending.
                if (!splitGiftCard && TextUtils.isEmpty(newlyAddedCardNumber)) {
                    hidePayAtRestAmount();
                }
                if (!TextUtils.isEmpty(newlyAddedCardNumber)) {
                    setPaymentCardsView();
                }

                mTaxView.setVisibility(View.GONE);

                setTipClickTrue();
                // siteConfigModel is dereferenced here without a null check, so it must be set
                // before the tab resumes on this path.
                isEnableFraudProtectForApp = siteConfigModel.isFraudProtectAppEnabled();
                setValueTip();
                // The payment mode is kept while a smart-pay payment is in progress, or when
                // pay-at-restaurant, PayPal or Google Pay is chosen. Otherwise it is cleared.
                if (!mSmartPayPaymentInProgress) {
                    if (mPaymentModeView != null && !mPaymentModeView.isPayAtRestSelected() && !mPaymentModeView.isPayPalSelected() && !mPaymentModeView.isGooglePaySelected()) {
                        clearPaymentModeView();
                    }
                }

                // This runs only on resuming a paused mobile-pay flow. Signed-in users get the
                // receipt email field hidden, and guests refetch payment details with
                // mPaymentCode.
                if (isFromMobilePay && mIsAppPausedMpayFlow) {
                    if (isUserLoggedin) {
                        mSendReceiptEmailLayout.setVisibility(View.GONE);
                    } else {
                        checkPaymentDetails();
                    }
                }
            } else {
                mIsPayPalActive = false;
                mIsGooglePayActive = false;
                MainActivity.mPaypalIsInProgress = false;
                if (!CommonUtils.isNetworkAvailable(getActivity())) {
                    dismissProgressDialog();
                }
            }
        }
    }

    private void checkPaymentDetails() {
        String code = mPaymentCode;
        startGettingPaymentDetails(code);
    }

    /**
     * All three lists are emptied before rebuilding, since skipping this would duplicate cards on
     * every refresh. Signed-in users are filled from the profile service, and guests get only the
     * temporary entries.
     */
    private void setPaymentCardsView() {
        listCreditCard.clear();
        listGiftCard.clear();
        listBothCard.clear();

        if (isUserLoggedin) {
            updateUserProfileFromService();
        } else {
            setGuestPaymentCards();
        }
    }

    private void setUserPaymentCards() {
        // Gift cards with a zero or negative balance are left out of the list.
        giftvalue = 0;
        if (!listGiftCard.isEmpty()) {
            for (int i = 0; i < listGiftCard.size(); i++) {
                if (listGiftCard.get(i).getGiftCardBalance() > 0) {
                    GiftCardListModel model = listGiftCard.get(i);
                    // This sets the country and display name on the model held in listGiftCard
                    // itself.
                    model.setCountry("US");
                    model.setGiftCardName(getString(R.string.gift_card));

                    PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                    paymentBothCardModel.setGiftCard(true);
                    paymentBothCardModel.setGcModel(model);
                    listBothCard.add(paymentBothCardModel);
                }
            }

            // If no gift card has a balance, the list is built from credit cards instead.
            // Otherwise only the gift cards are added here.
            if (listBothCard.isEmpty()) {
                populateCreditCardData();
            }else {
                setDefaultPaymentMethod();
            }
        } else {
            populateCreditCardData();
        }
    }

    /**
     * List order is fixed: temporary gift card, then saved credit cards in their given order, then
     * temporary credit card. With no saved cards, only the two temporary entries are added.
     */
    private void populateCreditCardData() {
        if (!listCreditCard.isEmpty()) {
            addTemporaryGiftCard();
            for (int i = 0; i < listCreditCard.size(); i++) {
                PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                paymentBothCardModel.setCreditCard(true);
                paymentBothCardModel.setCcModel(listCreditCard.get(i));

                listBothCard.add(paymentBothCardModel);
            }

            addTemporaryCreditCard();
        } else {
            addTemporaryGiftCard();
            addTemporaryCreditCard();
        }
        setRecyclerCardView();
    }

    /**
     * This method is used to set the guest user payment cards
     */
    private void setGuestPaymentCards() {
        addTemporaryGiftCard();
        addTemporaryCreditCard();

        setRecyclerCardView();
    }

    /**
     * The adapter is created once and later handed the rebuilt list.
     */
    private void setRecyclerCardView() {
        if (mPaymentAdapter == null) {
            mPaymentAdapter = new PaymentRecycleAdapter(getContext(), listBothCard, this);
        } else {
            mPaymentAdapter.setmAryListBothCards(listBothCard);
        }

        setPaymentModeView();
        // An empty list hides the saved-cards container and passes mNoDefaultCard at position 0.
        if (listBothCard.size() > 0) {
            if (!TextUtils.isEmpty(newlyAddedCardNumber)) {
                newlyAddedCardPosition = getNewlyAddedCardPosition(newlyAddedCardNumber);
                // A newly added card is both highlighted and selected, while the plain default
                // only highlights the first entry.
                listBothCard.get(newlyAddedCardPosition).setHighlighted(true);
                listBothCard.get(newlyAddedCardPosition).setSelected(true);
                // During a gift card split, the previously selected gift card is marked selected
                // as well.
                if (splitGiftCard) {
                    checkIsGiftCardSelected();
                }
            } else if (splitGiftCard) {
                checkIsGiftCardSelected();
            } else {
                listBothCard.get(0).setHighlighted(true);
            }

            // The first bind goes through setAdapter, and later refreshes notify the existing
            // adapter.
            if (mRecyclerView.getAdapter() == null) {
                setAdapter();
            } else {
                mPaymentAdapter.notifyDataSetChanged();
                // The scroll and setDefault still use the new card's position. Both values are
                // reset afterwards so the next refresh does not pick the same card again.
                mLayoutManager.smoothScrollToPosition(mRecyclerView, null, newlyAddedCardPosition);
                setDefault(mNewCard, newlyAddedCardPosition);
                newlyAddedCardPosition = 0;
                newlyAddedCardNumber = null;
            }

            // When showRestaurantPay is set, the saved cards stay hidden even if present.
            if (!showRestaurantPay) {
                savedCardsContainer.setVisibility(View.VISIBLE);
            } else {
                savedCardsContainer.setVisibility(View.GONE);
            }
        } else {
            savedCardsContainer.setVisibility(View.GONE);
            setDefault(mNoDefaultCard, 0);
        }
    }

    /**
     * Returns the index of the newly added card. A credit card is matched by token and a gift card
     * by number, whichever comes first in list order.
     */
    private int getNewlyAddedCardPosition(String cardNumber) {
        for (int i = 0; i < listBothCard.size(); i++) {
            if (listBothCard.get(i).isCreditCard()) {
                String paymentCardToken = listBothCard.get(i).getCcModel().getPaymentCardToken();
                // Only the most recently added token is compared, so mNewAddedCardToken needs at
                // least one entry whenever the list holds a credit card. Earlier tokens are never
                // read.
                if (paymentCardToken.equalsIgnoreCase(mNewAddedCardToken.get(mNewAddedCardToken.size() - 1))) {
                    return i;
                }
            }

            if (listBothCard.get(i).isGiftCard()) {
                if (cardNumber.equals(listBothCard.get(i).getGcModel().getGiftCardNumber())) {
                    return i;
                }
            }
        }

        // With no match the first entry is used, so the first card is highlighted and selected
        // instead.
        return 0;
    }

    /***
     * This method is to check if gift card is selected, then show it as selected
     */
    private void checkIsGiftCardSelected() {
        // Gift cards are matched by number, and only the first match is selected. It is
        // highlighted only at index 0, and with no selected gift card nothing changes.
        if (mSelectedGiftCard != null) {
            for (int i = 0; i < listBothCard.size(); i++) {
                if (listBothCard.get(i).isGiftCard()) {
                    if (mSelectedGiftCard.getGiftCardNumber()
                            .equals(listBothCard.get(i).getGcModel().getGiftCardNumber())) {
                        listBothCard.get(i).setSelected(true);
                        if (i == 0) {
                            listBothCard.get(i).setHighlighted(true);
                        }
                        checkCardDetails(i);
                        break;
                    }
                }
            }
        }
    }










    //order
    /**
     * -1 means no section yet. Section 1 makes the bottom amount show the gift card balance.
     */


    private void setAdapter() {

        mRecyclerView.setAdapter(mPaymentAdapter);
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once. Left registered, it would re-pad and re-scroll the list on every
                // later layout pass.
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                String defaultCreditCard = "";
                int defaultCreditCardPostion = 0;
                String card = "";
                // A newly added card takes precedence over the profile default. Its position and
                // number are cleared afterwards, so the next layout falls back to the default
                // card.
                if (TextUtils.isEmpty(newlyAddedCardNumber)) {
                    if (userProfileModel != null) {
                        defaultCreditCard = userProfileModel.getUserInfo().getDefaultCreditCardPaymentToken();
                    }
                    if (TextUtils.isEmpty(defaultCreditCard)) {
                        card = mNoDefaultCard;

                    } else {
                        defaultCreditCardPostion = getDefaultCreditCardPostion(defaultCreditCard);
                        card = mDefaultCard;

                    }
                } else {
                    defaultCreditCardPostion = newlyAddedCardPosition;
                    card = mNewCard;
                    newlyAddedCardPosition = 0;
                    newlyAddedCardNumber = null;
                }

                if (mLayoutManager.getItemCount() > 0) {
                    // getChildAt indexes the child views currently attached. When no view exists
                    // at that index, centering and the alpha reset are skipped, but setDefault
                    // still runs.
                    beforeView = mRecyclerView.getChildAt(defaultCreditCardPostion);

                    if (beforeView != null) {
                        beforeView.setAlpha(1.0f);

                        // Center the selected card by padding the list on both sides
                        View v = mRecyclerView.getChildAt(defaultCreditCardPostion);
                        int vWidth = v.getWidth();
                        // Equal side padding lets the first or last card sit in the middle. For
                        // example, a 1080 px list with an 800 px card gives 140 px on each side.
                        int nextPadding = (mRecyclerView.getMeasuredWidth() - vWidth) / 2;
                        mRecyclerView.setPadding(nextPadding, 0, nextPadding, 0);
                        mRecyclerView.scrollToPosition(defaultCreditCardPostion);
                    }
                }


                setDefault(card, defaultCreditCardPostion);


            }
        });

        // Created only once. A second helper attached to the same list would find a fling listener
        // already set and fail.
        if (snapHelper == null) {
            snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(mRecyclerView);
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                // Acts only once the snap has settled, so the highlight follows the card that
                // actually ended up centered.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = snapHelper.findSnapView(mLayoutManager);

                    // Skips work when the snap lands on the card that was already centered.
                    if (beforeView != centerView && centerView != null) {
                        // The adapter position indexes listBothCard, so the adapter and the list
                        // must keep the same order.
                        int pos = mLayoutManager.getPosition(centerView);
                        Log.e("Snapped Item Position:", "" + pos);


                        // While a gift card split is active, unselected gift cards stay dimmed.
                        // Only other cards, or gift cards already selected, are shown at full
                        // opacity.
                        if (!splitGiftCard || !listBothCard.get(pos).isGiftCard()
                                || listBothCard.get(pos).isSelected()) {
                            centerView.setAlpha(1.0f);
                        }
                        listBothCard.get(pos).setHighlighted(true);


                        // The other highlights are cleared only when a previous card exists. On
                        // the first snap, earlier flags are left as they are.
                        if (beforeView != null) {
                            beforeView.setAlpha(0.5f);


                            clearHighlight(pos);
                        }
                        beforeView = centerView;
                    }
                }
            }
        });
    }

    /**
     * Matches the token case-insensitively and marks the matching credit card as selected. It
     * returns 0 both when nothing matches and when the first card matches.
     */
    private int getDefaultCreditCardPostion(String defaultCreditCard) {
        if (!TextUtils.isEmpty(defaultCreditCard)) {
            for (int i = 0; i < listBothCard.size(); i++) {
                if (listBothCard.get(i).isCreditCard()) {
                    if (listBothCard.get(i).getCcModel().getPaymentCardToken().equalsIgnoreCase(defaultCreditCard)) {
                        listBothCard.get(i).setSelected(true);
                        return i;
                    }


                }
            }
        }
        return 0;
    }

    /**
     * Leaves exactly one card highlighted. A position outside the list clears every highlight.
     */
    public void clearHighlight(int pos) {
        for (int i = 0; i < listBothCard.size(); i++) {
            if (i != pos)
                listBothCard.get(i).setHighlighted(false);
            else {
                listBothCard.get(i).setHighlighted(true);
            }

        }
    }

    private void setPaymentModeView() {
        if (mPaymentModeView == null) {
            mPaymentModeView = new PaymentModeView(requireContext());
            mPaymentModeView.initView(fragmentView);
            mPaymentModeView.setClickListener(this);
        }
        mPaymentModeView.setUpView(showPayOnline, showRestaurantPay, showBothPay, showPayPal, isGiftCardDisable());

    }

    private void clearPaymentModeView() {
        if (mPaymentModeView != null) {
            // Pay-at-restaurant, PayPal and Google Pay selections are fully cleared. For other
            // modes, only the selected look is reset.
            if (mPaymentModeView.isPayAtRestSelected() || mPaymentModeView.isPayPalSelected() || mPaymentModeView.isGooglePaySelected()) {
                mPaymentModeView.clearSelection();

            } else {
                mPaymentModeView.clearSelectedUI();
            }
        }
    }

    private void getCreateOrderModel() {
        // Any failure, such as a missing cache, is logged and the remaining steps are skipped, so
        // the amounts keep their earlier values.
        try {
            createOrders = CacheUtils.getOrderCache(getActivity());
            orderModel = CacheUtils.getOrderDetailCache(getActivity());
            prepAndCookTime = orderModel.getPrepAndCookTime();
            //Catering Item check
            isCatering = OrderUtils.hasCateringItem(orderModel);

            // Amount due starts equal to the check total. Later tip changes are added to
            // mCheckTotalAmount, not to the amount due.
            mTotalDueAmount = mCheckTotalAmount = orderModel.getOrders().getPricingSummary().getTotal();
            mTaxAmount = orderModel.getOrders().getPricingSummary().getTax();
            mSubTotalAmount = orderModel.getOrders().getPricingSummary().getSubTotalWithoutItemDiscount();
            mTipAmount = orderModel.getOrders().getPricingSummary().getTip();
            // Locale.US keeps the decimal point regardless of the device locale.
            tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
            tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
            tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTaxAmount)));
            tvSubTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSubTotalAmount)));
            tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTipAmount)));
            applyCouponDiscount(orderModel);
        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
    }

    private void addTemporaryCreditCard() {
        //Added temporary CreditCard
        if (OliveGardenApplication.getInstance().getTemporaryCreditCard(getActivity()).size() != 0) {
            for (CreditCardSubmitModel creditCardSubmitModel : OliveGardenApplication.getInstance().getTemporaryCreditCard(getActivity())) {
                PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                paymentBothCardModel.setCreditCard(true);
                paymentBothCardModel.setCcModel(creditCardSubmitModel);

                listBothCard.add(paymentBothCardModel);
                // Tokens are recorded so that temporary cards can be told apart from saved ones.
                mNewAddedCardToken.add(creditCardSubmitModel.getPaymentCardToken());
            }
        }
    }

    private void addTemporaryGiftCard() {
        if (OliveGardenApplication.getInstance().getGiftCardGuest(getActivity()).size() != 0) {
            for (GiftCardListModel giftCardListModel : OliveGardenApplication.getInstance().getGiftCardGuest(getActivity())) {
                // Gift cards with no balance, and numbers already in the list, are skipped.
                if (giftCardListModel.getGiftCardBalance() > 0 && !isGiftCardAlreadyExist(giftCardListModel.getGiftCardNumber())) {
                    PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                    paymentBothCardModel.setGiftCard(true);
                    paymentBothCardModel.setGcModel(giftCardListModel);
                    listBothCard.add(paymentBothCardModel);
                }
            }
            setPaymentModeView();

            // Set whenever guest gift cards exist, even if every one of them was skipped above.
            giftCard = true;
        } else {
            giftCard = false;
        }
    }


    private void setValueTip() {

        // Preset amounts for 5, 10, 15, 18 and 20 percent, each computed from the same tip base.
        float tipFivePercentage = mappingTipToUi(5);
        tvFivePerValue.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", tipFivePercentage)));
        float tipTenPercentage = mappingTipToUi(10);
        tvTenPerValue.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", tipTenPercentage)));
        float tipFifteenPercentage = mappingTipToUi(15);
        tvFifteenPerValue.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", tipFifteenPercentage)));
        float tipEighteenPercentage = mappingTipToUi(18);
        tvEightTeenPerValue.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", tipEighteenPercentage)));
        float tipTwentyPercentage = mappingTipToUi(20);
        tvTwentyPerValue.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", tipTwentyPercentage)));

    }

    /**
     * Also overwrites mTipValue with the last computed preset. The tip base uses subtotal and tax,
     * with the delivery fee passed as 0; the site config decides whether tax is included.
     */
    private float mappingTipToUi(int percent) {
        if (mSiteConfig == null)
            mSiteConfig = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getActivity());

        float totalPayment = CommonUtils.getTotalPaymentForTip(mSubTotalAmount, mTaxAmount, 0, mSiteConfig.isIncludeTaxForTip(), mSiteConfig.isIncludeDeliveryFeeForTip());
        mTipValue = calculateValueFromPercentage(totalPayment, percent);
        return mTipValue;
    }

    // Update the tip and recalculate the amounts due
    private void updateTipAmount(float amount) {
        // Rounds to cents before the value is reused, e.g. 6.666 becomes 6.67.
        mTipAmount = Float.parseFloat(String.format(Locale.US, "%.2f", amount).replace(",", "."));
        // Example: a check of 50.00 with a 9.00 tip and 20.00 already covered by a gift card
        // leaves 39.00 due.
        mTotalDueAmount = (mCheckTotalAmount + mTipAmount);
        if (mPayableAmountBySelectedGC > 0) {
            //remove the paid amount by gift card here
            mTotalDueAmount = mTotalDueAmount - mPayableAmountBySelectedGC;
        }
        tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTipAmount)));
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        // Bottom amount: with no gift card it is the full amount due. During a split with no other
        // method chosen, it is the gift card balance. Otherwise it is the amount due, or the
        // balance when the due exceeds it and section 1 is current.
        if (mSelectedGiftCard == null) {
            tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
        } else {
            if (splitGiftCard) {
                if (mSelectedCreditCard == null && mSelectedPaypal == null && !mPaymentModeView.isGooglePaySelected()) {
                    tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ");
                } else {
                    tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
                }
            } else {
                if (mTotalDueAmount < mSelectedGiftCard.getGiftCardBalance() && !splitGiftCard) {
                    tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
                } else {
                    if (currentSection == 1) {
                        tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ");

                    } else {


                        tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
                    }
                }
            }
        }
        // If the tip change leaves nothing due, the selected gift card is dropped.
        if (mTotalDueAmount <= 0 && mSelectedGiftCard != null) {
            removeSelectedGiftCard();
        }

    }

    /**
     * Display the coupon entry dialog
     */
    private void couponPopUp() {
        final TalrinoEditTextDialog talrinoEditTextDialog = new TalrinoEditTextDialog(getActivity());
        talrinoEditTextDialog.setText("");
        // Coupon codes are limited to 30 characters.
        talrinoEditTextDialog.setEditTextMaxLength(30);
        talrinoEditTextDialog.createDialog(getString(R.string.enter_coupon), true, new TalrinoEditTextDialog.onDialogEditTextClick() {
                    @Override
                    public void onClickOk(String dialogMessage) {
                        // The dialog can return after the fragment is detached, so nothing is
                        // touched in that case.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        // Whitespace-only input shows the invalid coupon error. Otherwise the
                        // untrimmed text is passed on to the mobile-pay or pay-online coupon flow.
                        if (dialogMessage.trim().length() > 0) {
                            if (isFromMobilePay) {
                                mobilePayApplyCouponProcess(dialogMessage);
                            } else {

                                addOrRemoveCouponCodePayOnline(dialogMessage, true); //Pay Online coupon
                            }
                        } else {
                            CommonUtils.showErrorDialog(getContext(), getString(R.string.invalid_cpn_cap), getString(R.string.invalid_cpn_msg), getString(R.string.ok_button), "");
                        }
                        talrinoEditTextDialog.dismiss();

                    }

                    @Override
                    public void OnClickCancel() {
                        talrinoEditTextDialog.dismiss();

                    }
                }


                , getActivity().getString(R.string.applyCap));

    }




    /**
     * Float amounts in dollars. In a gift-card split, mTotalDueAmount works out to the full amount
     * PayPal authorizes (see submitOrderWithPayPal).
     */



    /**
     * Maps a payment card token to a correlation ID.
     */




    /**
     * The gift card's share of the split, including its part of the tip. It is sent unchanged as
     * the gift card's auth amount.
     */


    /**
     * When true, every request is marked as payment already processed, and createOrderBeforeSubmit
     * skips createOrders and submits directly.
     */








    /**
     * Builds a PayPal payment. When splitGiftCard is set, it puts a gift card entry ahead of the
     * PayPal entry. Without a PayPal nonce it only shows the service-off dialog and sends nothing.
     */
    private void submitOrderWithPayPal(final PaypalResponse paypalResponse) {
        if (payPalAccountNonce == null) {
            CommonUtils.showServiceOffDialog(getContext());
            return;
        }

        String phoneNumber = loyalityPhNo;

        final SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        if (isPickupTimeUpdated) {
            submitOrderModel.setPaymentAlreadyProcessed("true");
        }

        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        // Strips "(" and spaces and turns ")" into "-", e.g. "(123) 456-7890" becomes
        // "123-456-7890". The same rewrite is repeated in every request builder.
        submitOrderModel.setLoyaltyPhoneNumber(phoneNumber.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", ""));

        List<PaymentDetails> payments = new ArrayList<>();

        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setUserId(PreferenceManager.PREF_USERID.getStringValue(getContext()));
        paymentDetails.setTransType(getString(R.string.paypalPayment_type));
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setMakePayment("true");
        // Locale.US keeps "." as the decimal separator whatever the device locale is, e.g. 12.5
        // becomes "12.50".
        String paypalAmount = String.format(Locale.US, "%.2f", orderModel.getOrders().getPricingSummary().getTotal());
        paymentDetails.setAmount(paypalAmount);
        // The auth amount covers the order total plus the tip; the amount field carries the total
        // alone.
        String paypalAuthAmount = String.format(Locale.US, "%.2f", orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount);
        paymentDetails.setAuthAmount(paypalAuthAmount);
        paymentDetails.setTipAmount(String.format(Locale.US, "%.2f", mTipAmount));

        PayPalPayment payPalPayment = new PayPalPayment();
        payPalPayment.setPaymentCardToken(paypalResponse.getPaypalToken());
        payPalPayment.setCardAlias("");
        payPalPayment.setFirstName(payPalAccountNonce.getFirstName());
        payPalPayment.setLastName(payPalAccountNonce.getLastName());
        payPalPayment.setPhone(payPalAccountNonce.getPhone());
        payPalPayment.setAuthorizationId(paypalResponse.getFdAuthorizationId());

        // Only street and locality get a trailing comma, with no space, e.g. "1 Main St,Town,ST".
        // A missing part is dropped entirely, not left as an empty slot.
        String billingAddressString = checkNull(payPalAccountNonce.getBillingAddress().getStreetAddress(), true) +
                checkNull(payPalAccountNonce.getBillingAddress().getLocality(), true) +
                checkNull(payPalAccountNonce.getBillingAddress().getRegion(), false);

        String shippingAddressString = checkNull(payPalAccountNonce.getShippingAddress().getStreetAddress(), true) +
                checkNull(payPalAccountNonce.getShippingAddress().getLocality(), true) +
                checkNull(payPalAccountNonce.getShippingAddress().getRegion(), false);

        // Both setters sit inside the try, so if encoding fails neither address is set. Java
        // requires every platform to support UTF-8.
        try {
            billingAddressString = URLEncoder.encode(billingAddressString, "UTF-8");
            shippingAddressString = URLEncoder.encode(shippingAddressString, "UTF-8");
            payPalPayment.setBillingAddress(billingAddressString);
            payPalPayment.setShippingAddress(shippingAddressString);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithPayPal: " + e);
        }
        payPalPayment.setExpirationMonth(paypalResponse.getExpiryMonth());
        payPalPayment.setExpirationYear(paypalResponse.getExpiryYear());
        payPalPayment.setType(getString(R.string.paypalPayment_type));
        payPalPayment.setEmail(payPalAccountNonce.getEmail());

        // The gift card entry is added here, so it precedes the PayPal entry in the payments list.
        if (splitGiftCard) {
            // The tip is shared between gift card and PayPal in proportion to the gift card's share
            float totalPayableAmount = mTotalDueAmount + mPayableAmountBySelectedGC;
            // Example: due 30, gift card 20, tip 5. Total 50, gift card tip 20/50*5 = 2, PayPal
            // tip 3. If both amounts are 0, the float division yields NaN.
            float giftCardTip = (mPayableAmountBySelectedGC / totalPayableAmount) * mTipAmount;
            float paypalTip = mTipAmount - giftCardTip;
            // This reduces to mTotalDueAmount - paypalTip. With the numbers above it is 30 - 3 =
            // 27, and the auth amount below is 27 + 3 = 30.
            float paypalAmount1 = totalPayableAmount - (mPayableAmountBySelectedGC + paypalTip);

            PaymentDetails paymentDetails1 = new PaymentDetails();
            paymentDetails1.setTransType(getString(R.string.gcb));
            paymentDetails1.setStatus(getString(R.string.success));
            paymentDetails1.setAuthTransID("");
            // The gift card is charged its share minus its tip (20 - 2 = 18) plus the tip 2,
            // against an auth amount of 20.
            GiftCardSubmitModel giftCardSubmitModel = splitPaymentWithPaypal(mPayableAmountBySelectedGC - giftCardTip, giftCardTip);
            paymentDetails1.setGiftCard(giftCardSubmitModel);
            payments.add(paymentDetails1);

            payPalPayment.setAmount(amountFormat.format(paypalAmount1));
            payPalPayment.setAuthAmount(amountFormat.format(paypalAmount1 + paypalTip));
            payPalPayment.setTipAmount(amountFormat.format(paypalTip));
        } else {
            payPalPayment.setAmount(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal()));
            payPalPayment.setAuthAmount(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount));
            payPalPayment.setTipAmount(amountFormat.format(mTipAmount));
        }

        paymentDetails.setPayPalPayment(payPalPayment);
        payments.add(paymentDetails);
        submitOrderModel.setPaymentDetails(payments);
        createOrderBeforeSubmit(submitOrderModel);
    }

    /**
     * Null or empty input gives ""; otherwise the key is returned, followed by "," when checkComma
     * is set.
     */
    public String checkNull(String key, boolean checkComma) {
        return TextUtils.isEmpty(key) ? "" : (key + (checkComma ? "," : ""));
    }

    /**
     * Requires mSelectedGiftCard to be set; dashes are removed from the card number before
     * sending. The auth amount is always mPayableAmountBySelectedGC, whatever payAmount and
     * tipAmount are.
     */
    private GiftCardSubmitModel splitPaymentWithPaypal(double payAmount, double tipAmount) {

        String wholeGiftCardNumber = mSelectedGiftCard.getGiftCardNumber();
        String removeDashGiftCardNumber = wholeGiftCardNumber.replace("-", "");

        GiftCardSubmitModel giftCardSubmitModel = new GiftCardSubmitModel();
        giftCardSubmitModel.setAmount(amountFormat.format(payAmount));
        giftCardSubmitModel.setGiftCardNumber(removeDashGiftCardNumber);
        giftCardSubmitModel.setGiftCardType(getString(R.string.lnhorn));
        giftCardSubmitModel.setAuthAmount(amountFormat.format(mPayableAmountBySelectedGC));
        giftCardSubmitModel.setTipAmount(amountFormat.format(tipAmount));
        // The correlation ID and device-local time are sent only when fraud protection is enabled
        // for the app.
        if (isEnableFraudProtectForApp) {
            giftCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            giftCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

        return giftCardSubmitModel;
    }

    /**
     * In-store payment. The tip is always "0.00". The amounts use String.valueOf, so they are not
     * padded to two decimals (12.5 stays "12.5").
     */
    private void payAtRestSubmitOrder() {

        String phoneNumber = loyalityPhNo;

        showLoadingProgressDialog(getContext());
        final SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        if (isPickupTimeUpdated) {
            submitOrderModel.setPaymentAlreadyProcessed("true");
        }
        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.instore_payment));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(phoneNumber.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", ""));

        List<PaymentDetails> payments = new ArrayList<>();

        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setUserId(PreferenceManager.PREF_USERID.getStringValue(getContext()));
        paymentDetails.setTransType(getString(R.string.tog));
        paymentDetails.setAuthAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        paymentDetails.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        paymentDetails.setTipAmount("0.00");
        payments.add(paymentDetails);
        submitOrderModel.setPaymentDetails(payments);
        LOG.e(TAG, "create request submit order payatrest" + CommonUtils.convertClassToJson(submitOrderModel));
        createOrderBeforeSubmit(submitOrderModel);
    }

    /**
     * Stored on the fragment before the call. The createOrders path passes only createOrders, so
     * this field is where the submit model survives until the create step returns. A BaseException
     * is only logged.
     */
    private void createOrderBeforeSubmit(SubmitOrderModel submitOrderModel) {
        this.submitOrderModel = submitOrderModel;
        showLoadingProgressDialog(getActivity());
        try {
            if (isPickupTimeUpdated) {
                OrderService.getInstance().submitOrders(getContext(), submitOrderModel, createOrders, retrofitCallBackSubmitOrder);
            } else {
                OrderService.getInstance().createOrders(getContext(),
                        createOrders, "payment", createOrderBeforeSubmitCallback);
            }
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Checks run in order: loyalty (matched by message or code), then OrderService-800, then
     * dfpRejectType, then the server's own message. A reply that cannot be parsed, or has no error
     * object, gets the generic dialog.
     */
    private void submitOrderErrorResponseHandler(String result) {
        String errorCode = "";
        String errorMessage = "";
        ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                .convertJsonToClass(result, ErrorModel.class);
        if (errorModel != null && errorModel.getError() != null) {
            errorMessage = errorModel.getError().getMessage();
            errorCode = errorModel.getError().getCode();
            // The literals are on the left, so a null message or code compares false rather than
            // throwing.
            if ("Invalid Loyalty Rewards Number".equalsIgnoreCase(errorMessage)
                    || "rewardExceptions".equalsIgnoreCase(errorCode)) {
                showInvalidLoyaltyPopUp();
            } else if ("OrderService-800".equalsIgnoreCase(errorCode)) {
                checkUnavailableTimeSlot();
            } else if ("dfpRejectType".equalsIgnoreCase(errorCode)) {
                // The specific fraud-rejection dialog is shown only when both the site config and
                // the restaurant enforce fraud protection.
                if (siteConfigModel.isFraudProtectEnforceAppEnabled()
                        && restaurantDetail.isFraudProtectEnforceRestaurantEnabled()) {
                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.message_error_dfpRejectType), getString(R.string.title_modal_error_dfpRejectType));
                } else {
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                CommonUtils.showServiceOffDialog(getContext(), errorMessage);
            }
        } else {
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    private void showInvalidLoyaltyPopUp() {
        String invalidLoyaltyTitle = getString(R.string.invalid_loyalty_number_title);
        String invalidLoyaltyMessage = getString(R.string.invalid_loyalty_number_message);
        CommonUtils.showServiceOffDialog(getContext(), invalidLoyaltyMessage, invalidLoyaltyTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is cleared in memory and in preferences before retrying. Every
                // request builder reads loyalityPhNo, so the retry goes out without a loyalty
                // number.
                loyalityPhNo = "";
                PreferenceManager.LOYALTY_POINTS_NUMBER.setStringValue(getContext(), loyalityPhNo);
                validateSubmitOrder();
            }
        });
    }

    /**
     * Steps: save for reorder, record lifetime value, record upsell, open the confirmation screen,
     * then send purchase analytics.
     */
    private void openOrderConfirmationScreen() {
//      save last order for reorder
        CacheUtils.saveLastOrderForReorder(getActivity());

//      Life time value
        trackLifetimeValueIncrease();

//      Up sell
        UpsellManager.trackUpSellConfirmation(orderModel.getOrders());
        Bundle bundle = new Bundle();
        // Bundle lookups match keys exactly, so these literals must be read back with identical
        // spelling. The coupon comes from createOrders, not mAppliedCouponCode.
        bundle.putString("keys,KEY_PAYMEN_COUPON_CODE", createOrders.getCouponCode().toUpperCase());
        bundle.putDouble("keys.PAYMENT_TIP_AMOUNT", mTipAmount);
        UpsellManager.setIsAlreadySuggest(false);
        getTabFragmentManager().addFragmentInCurrentTab((OrderConfirmationFragment)
                instantiate(getActivity(), OrderConfirmationFragment.class.getName(), bundle));
//      Tracking analytic for end purchase
        trackSuccessPayment();
    }

    private void trackSuccessPayment() {
//      Time until purchase
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.lh.traffic.pagename",
                getString(R.string.order_confirmation));
        TalrinoAnalyticUtils.setTrackingEndPurchaseAnalytic(
                "TimeUntilPurchase", params);

        HashMap<String, Object> paramsOrderPayment = new HashMap<>();
        paramsOrderPayment.put("talrino.lh.traffic.pagename",
                getString(R.string.order_confirmation));
        paramsOrderPayment.put("orderType", isCatering ? "Catering Pickup" : "Individual ToGo");
        paramsOrderPayment.put("orderSubtotal", CommonUtils.
                getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSubTotalAmount)));
    }
//  Life time value
    private void trackLifetimeValueIncrease() {
        HashMap<String, Object> params = new HashMap<>();
        String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        String orderId = orderModel.getOrders().getOrderId();
        // The value is the pricing summary's total plus its tip, not mTipAmount.
        double eventValue = orderModel.getOrders().getPricingSummary().getTotal()
                + orderModel.getOrders().getPricingSummary().getTip();
        params.put("talrino.lh.account.atgid", userId);
        // The same order ID is reported under two keys.
        params.put("talrino.lh.orderConfirmation.orderID", orderId);
        params.put("talrino.lh.orderConfirmation.togoID", orderId);
        TalrinoAnalyticUtils.setLifetimeValueIncrease(eventValue,params);
    }
    /**
     * A logged-in user with a non-temporary card pays by vaulted token; otherwise the full card
     * details and billing address are sent. Any exception while building the request is only
     * logged, and no request goes out.
     */
    private void payWithSavedCard(CreditCardSubmitModel creditCardModel, String cvvText) {
        try {

            SubmitOrderModel submitOrderModel;
            if (isUserLoggedin && !creditCardModel.getTemporary()) {
                submitOrderModel = cardSavedLogin(creditCardModel, cvvText);
            } else {
                submitOrderModel = cardSavedNonLogin(creditCardModel);
            }

            LOG.e(TAG, "create request submit order");
            showLoadingProgressDialog(getActivity());
            createOrderBeforeSubmit(submitOrderModel);

        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    private SubmitOrderModel cardSavedNonLogin(CreditCardSubmitModel creditCardModel) {
        String phoneNumber = loyalityPhNo;
        phoneNumber = phoneNumber.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", "");
        SubmitOrderModel submitOrderModel = new SubmitOrderModel();

        if (isPickupTimeUpdated) {
            submitOrderModel.setPaymentAlreadyProcessed("true");
        }

        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(phoneNumber);

        ArrayList<PaymentDetails> paymentDetailsArrayList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setTransType(getString(R.string.tog));
        paymentDetails.setAuthTransID("");
        paymentDetails.setValidateBillingAddress("false");
        paymentDetails.setMakePayment("true");

        CreditCardSubmitModel creditCardSubmitModel = new CreditCardSubmitModel();
        // The amount is plain String.valueOf, while the auth and tip amounts go through
        // amountFormat.
        creditCardSubmitModel.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        creditCardSubmitModel.setAuthAmount(String.valueOf(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount)));
        creditCardSubmitModel.setTipAmount(amountFormat.format(mTipAmount));
        creditCardSubmitModel.setPaymentCardToken(creditCardModel.getPaymentCardToken());
        creditCardSubmitModel.setCreditCardType(creditCardModel.getCardType().toUpperCase());
        creditCardSubmitModel.setNickName(creditCardModel.getNameOnCard().trim());
        creditCardSubmitModel.setCardAlias(creditCardModel.getCardAlias());
        creditCardSubmitModel.setExpirationMonth(creditCardModel.getExpirationMonth());
        creditCardSubmitModel.setExpirationYear(creditCardModel.getExpirationYear());
        if (isEnableFraudProtectForApp) {
            creditCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            creditCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        creditCardSubmitModel.setBillingAddress(mapBillingAddress(creditCardModel));
        paymentDetails.setCreditCard(creditCardSubmitModel);
        paymentDetailsArrayList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsArrayList);
        return submitOrderModel;
    }

    /**
     * Splits the name on the first space: "A B C" gives first "A" and last "B C", and a single
     * word gives an empty last name. A null name throws, which payWithSavedCard catches and logs.
     */
    private BillingAddress mapBillingAddress(CreditCardSubmitModel creditCardModel) {
        String firstName;
        String lastName;
        String addressLine1 = "";
        String addressLine2 = "";
        String city = "";
        String stateCode = "";
        String postcodeValue = "";
        String countryCode = "";

        String[] separated = creditCardModel.getNameOnCard().split(" ", 2);
        firstName = separated[0];
        lastName = separated.length > 1 ? separated[1] : "";
        // Without a billing address, every address field stays "" while the name is still filled
        // in. Each field also falls back to "" when CommonUtils.isEmptyTextOrNull reports it.
        if (creditCardModel.getBillingAddress() != null) {
            BillingAddress tempBillingAddress = creditCardModel.getBillingAddress();
            addressLine1 = !CommonUtils.isEmptyTextOrNull(tempBillingAddress.getAddress1()) ? tempBillingAddress.getAddress1() : "";
            addressLine2 = !CommonUtils.isEmptyTextOrNull(tempBillingAddress.getAddress2()) ? tempBillingAddress.getAddress2() : "";
            city = !CommonUtils.isEmptyTextOrNull(tempBillingAddress.getCity()) ? tempBillingAddress.getCity() : "";
            stateCode = !CommonUtils.isEmptyTextOrNull(tempBillingAddress.getState()) ? tempBillingAddress.getState() : "";
            postcodeValue = !CommonUtils.isEmptyTextOrNull(tempBillingAddress.getZip()) ? tempBillingAddress.getZip() : "";
            countryCode = !CommonUtils.isEmptyTextOrNull(tempBillingAddress.getCountry()) ? tempBillingAddress.getCountry() : "";
        }

        BillingAddress billingAddress = new BillingAddress();
        billingAddress.setFirstName(firstName);
        billingAddress.setLastName(lastName);
        billingAddress.setAddress1(addressLine1);
        billingAddress.setAddress2(addressLine2);
        billingAddress.setCity(city);
        billingAddress.setState(stateCode);
        // The card model's zip is sent as the postal code.
        billingAddress.setPostalCode(postcodeValue);
        billingAddress.setCountry(countryCode);
        return billingAddress;
    }

    /**
     * Vaulted-card request: it carries only the card token, amounts and tax, never card details or
     * a billing address.
     */
    private SubmitOrderModel cardSavedLogin(CreditCardSubmitModel creditCardModel, String cvvText) {
        String phoneNumber = loyalityPhNo;
        phoneNumber = phoneNumber.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", "");
        SubmitOrderModel submitOrderModel = new SubmitOrderModel();

        if (isPickupTimeUpdated) {
            submitOrderModel.setPaymentAlreadyProcessed("true");
        }

        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));

        ArrayList<PaymentDetails> paymentDetailsArrayList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setTransType(getString(R.string.tog));
        paymentDetails.setMakePayment("true");
        paymentDetails.setValidateBillingAddress("false");

        CreditCardSubmitModel creditCardSubmitModel = new CreditCardSubmitModel();
        creditCardSubmitModel.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        creditCardSubmitModel.setAuthAmount(String.valueOf(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal()
                + mTipAmount)));
        creditCardSubmitModel.setTipAmount(amountFormat.format(mTipAmount));
        creditCardSubmitModel.setPaymentCardToken(creditCardModel.getPaymentCardToken());
        creditCardSubmitModel.setTax(orderModel.getOrders().getPricingSummary().getTax());


        String corelationId = "";
        if (isEnableFraudProtectForApp) {
            if (mNewAddedCardTokenCorelationID.containsKey(creditCardModel.getPaymentCardToken())) {
                corelationId = mNewAddedCardTokenCorelationID.get(creditCardModel.getPaymentCardToken());
            }

            creditCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            creditCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

        // Placed under the vaulted card slot with cardOnFile set, rather than under the credit
        // card slot used by cardSavedNonLogin.
        paymentDetails.setCardOnFile(true);
        paymentDetails.setAcceptClientType("togo-togo-tokenizecard");
        paymentDetails.setVaultedCard(creditCardSubmitModel);
        paymentDetailsArrayList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsArrayList);
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(phoneNumber);
        return submitOrderModel;
    }




    /**
     * Stored as an absolute value by addCouponDiscount and reset to 0 when the coupon is removed.
     */

    /**
     * Share of the total covered by the selected gift card. When above zero, the coupon handlers
     * subtract it from mTotalDueAmount.
     */

    /**
     * selected model class object
     */



    /**
     * Calendar to update the Pickup Time
     */

    /**
     * Total Prep And Cook Time to Calculate the Pickup Time
     */




    /**
     * loyality phone number
     */

    /**
     * Keyed by payment card token.
     */


    /**
     * Request given to the server for payment with Gift card
     */
    private void payThroughGiftCardPayOnLine(String mGiftCardNumber) {
        try {
            // Normalises the loyalty number, e.g. "(555) 123-4567" becomes "555-123-4567": "(" and
            // spaces are dropped and ")" becomes "-".
            String loyaltyMobileNumber = loyalityPhNo.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", "");
            String giftCardNumber = mGiftCardNumber.replace("-", "");
            SubmitOrderModel model = new SubmitOrderModel();
            // When the pickup time was refreshed, the request is flagged so the server treats
            // payment as already processed.
            if (isPickupTimeUpdated) {
                model.setPaymentAlreadyProcessed("true");
            }
            model.setOrderId(orderModel.getOrders().getOrderId());
            model.setPaymentOption(getString(R.string.pay_online));
            model.setCouponCode(mAppliedCouponCode.toUpperCase());
            model.setLoyaltyPhoneNumber(loyaltyMobileNumber);


            ArrayList<PaymentDetails> paymentCardToken = new ArrayList<>();

            PaymentDetails paymentDetails = new PaymentDetails();
            paymentDetails.setTransType(getString(R.string.gcb));
            paymentDetails.setStatus(getString(R.string.success));
            paymentDetails.setAuthTransID("");

            GiftCardSubmitModel giftCardSubmitModel = new GiftCardSubmitModel();
            // Amount is the server total without the tip, while the auth amount adds the tip. Both
            // use String.valueOf, so 12.5 is sent as "12.5", not "12.50".
            giftCardSubmitModel.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
            giftCardSubmitModel.setGiftCardNumber(giftCardNumber);
            giftCardSubmitModel.setGiftCardType(getString(R.string.lnhorn));
            giftCardSubmitModel.setAuthAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount));
            giftCardSubmitModel.setTipAmount(String.valueOf(mTipAmount));
            // Correlation id and device time are attached only when fraud protection is on, for
            // every payment entry alike.
            if (isEnableFraudProtectForApp) {
                giftCardSubmitModel.setCorrelationId(dynamicFPSessionId);
                giftCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
            }

            paymentDetails.setGiftCard(giftCardSubmitModel);
            paymentCardToken.add(paymentDetails);
            model.setPaymentDetails(paymentCardToken);

            LOG.e(TAG, "create request giftcard submit order" + CommonUtils.convertClassToJson(model));
            showLoadingProgressDialog(getActivity());
            createOrderBeforeSubmit(model);
        } catch (Exception exe) {
            LOG.e(TAG, "Error: ", exe);
        }
    }

    /**
     * Applies or removes the coupon on the cached order and re-creates the order on the server
     */
    private void addOrRemoveCouponCodePayOnline(String couponCode, boolean isApply) {
        try {
            createOrders = CacheUtils.getOrderCache(getActivity());
            createOrders.setCouponCode(couponCode);
            if (CommonUtils.isNull(createOrders)) {
                return;
            }
            showLoadingProgressDialog(getActivity());
            // If the chosen pickup slot is no longer orderable, pickup date and time are
            // recomputed in the restaurant's time zone plus prepAndCookTime before re-creating the
            // order.
            if (!isAvailableTimeToOrder(restaurantDetail, orderModel.getPrepAndCookTime())) {
                Calendar pickupCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
                CommonUtils.updatePickupTime(getActivity(), pickupCalendar, prepAndCookTime);
                String pickupDate = CommonUtils.convertPickupDate(pickupCalendar, restaurantDetail);
                String pickupTime = CommonUtils.convertPickupTime(pickupCalendar, restaurantDetail);
                createOrders.setPickupTime(pickupTime);
                createOrders.setPickupDate(pickupDate);
            }
            if (isApply) {
                createOrders.setCouponCode(couponCode);
                createOrders.setRemoveCouponFromOrder(false);
            } else {
                createOrders.setCouponCode("");
                createOrders.setRemoveCouponFromOrder(true);
            }
            CacheUtils.updateOrder(getActivity(), createOrders);
            // Item instructions are cleared from every menu item when the restaurant does not
            // accept item-level instructions.
            if (!restaurantDetail.isEnableItemLevelInstructions()) {
                for (int i = 0; i < createOrders.getMenus().size(); i++) {
                    ((OrderMenuItem) createOrders.getMenus().get(i)).setItemInstructions(null);
                }
            }
            // Apply and remove use separate callbacks so each can update the totals its own way.
            if (isApply) {
                OrderService.getInstance().createOrders(getContext(), createOrders, "payment", applyCouponPayOnlineCallback);
            } else {
                OrderService.getInstance().createOrders(getContext(), createOrders, "payment", removeCouponPayOnlineCallback);
            }
        } catch (Exception exe) {
            LOG.e(TAG, "Exception: Error: ", exe);
            dismissProgressDialog();
        }
    }

    /**
     * Expects errorModel.getError() to be non-null. An expired coupon and an invalid coupon each
     * get their own dialog. Any other message shows the generic create error. A null message means
     * the coupon was not applied. Every path clears the coupon from the cached order.
     */
    private void checkErrorResponseCreateOrder(ErrorModel errorModel, JSONObject errorObject) {
        if (errorModel.getError().getMessage() != null) {
            if (errorModel.getError().getMessage().equalsIgnoreCase(getString(R.string.coupon_exp))) {
                CommonUtils.showErrorDialog(getContext(), getString(R.string.coupon_is_exp), getString(R.string.coupon_enter_exp), getString(R.string.ok_button), "");
                couponFailure(getString(R.string.coupon_is_exp), getString(R.string.coupon_enter_exp));
                resetCouponPayloadFromOrder();
            } else if (!errorModel.getError().getMessage().equalsIgnoreCase(getString(R.string.invalid_cpn))
                    && !errorModel.getError().getMessage().equalsIgnoreCase(getString(R.string.coupon_error))
                    && !getString(R.string.invalid_coupon_code).equalsIgnoreCase(errorModel.getError().getCode())) {
                resetCouponPayloadFromOrder();
                showErrorCreate(errorObject.toString());
            } else {
                CommonUtils.showErrorDialog(getContext(), getString(R.string.invalid_cpn_cap), getString(R.string.invalid_cpn_msg), getString(R.string.ok_button), "");
                couponFailure(getString(R.string.invalid_cpn_cap), getString(R.string.invalid_cpn_msg));
                resetCouponPayloadFromOrder();
                // Only the invalid-coupon path asks for the order to be created again.
                needToUpdateCreateOrder = true;
            }
        } else {
            resetCouponPayloadFromOrder();
            CommonUtils.showErrorDialog(getContext(), getString(R.string.cpn_not_apply), getString(R.string.cpn_not_apply_msg), getString(R.string.ok_button), "");
            couponFailure(getString(R.string.cpn_not_apply), getString(R.string.cpn_not_apply_msg));
        }
    }

    /**
     * Needs createOrders to be set. Writes to the cache so the next create-order call asks the
     * server to drop the coupon.
     */
    private void resetCouponPayloadFromOrder() {
        createOrders.setCouponCode("");
        createOrders.setRemoveCouponFromOrder(true);
        CacheUtils.updateOrder(getActivity(), createOrders);
    }


    /**
     * A coupon code from the server is adopted only when none is applied locally, so a code the
     * user entered is never replaced. Needs getCouponInfo() to be non-null.
     */
    private void applyCouponDiscount(OrdersModel orderModel) {
        String couponCode = orderModel.getOrders().getCouponInfo().getCouponCode().toUpperCase();
        if (CommonUtils.isEmptyTextOrNull(mAppliedCouponCode) && !CommonUtils.isEmptyTextOrNull(couponCode)) {
            mAppliedCouponCode = orderModel.getOrders().getCouponInfo().getCouponCode().toUpperCase();
        }
        if (!CommonUtils.isEmptyTextOrNull(mAppliedCouponCode)) {
            float couponDiscount = orderModel.getOrders().getPricingSummary().getCouponDiscount();
            float tax = orderModel.getOrders().getPricingSummary().getTax();
            addCouponDiscount(mAppliedCouponCode, couponDiscount, tax);
        }
    }

    /**
     * Warns only when the server keeps a coupon code but gives it no discount, and the user had
     * applied one.
     */
    private void checkCoupon(OrdersModel orderModel) {
        if (orderModel != null && orderModel.getOrders().getCouponInfo() != null && !CommonUtils.isEmptyTextOrNull(orderModel.getOrders().getCouponInfo().getCouponCode())) {
            if (orderModel.getOrders().getPricingSummary() != null && orderModel.getOrders().getPricingSummary().getCouponDiscount() == 0F) {
                if (!mAppliedCouponCode.isEmpty()) {
                    showPopUpCouponNotApplicable();
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the coupon UI is cleared only through the OK button.
     */
    private void showPopUpCouponNotApplicable() {
        String message = getString(R.string.coupon_not_applicable_dialog);
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        TalrinoAnalyticUtils.setErrorAnalytic("NULL", message);
        dialog.createDialog(null, message, getString(R.string.ok_button), "");
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCouponApplied();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Resets only the coupon views and the local code. Totals and the cached order stay as they
     * are.
     */
    private void removeCouponApplied() {
        tvAddCoupon.setVisibility(View.VISIBLE);
        addCouponIcon.setVisibility(View.VISIBLE);

        if (tvAddCouponLabel != null)
            tvAddCouponLabel.setVisibility(View.VISIBLE);
        llCoupon.setVisibility(View.GONE);
        mAppliedCouponCode = "";

    }

    /**
     * The parameter shadows the field. Math.abs makes the server's sign irrelevant. Example:
     * subtotal 20, discount 5 or -5, tax 1.2 and tip 3 give a check total of 16.2 and 19.2 due.
     */
    private void addCouponDiscount(String couponCode, float mCouponDiscountAmount, float tax) {
        this.mCouponDiscountAmount = Math.abs(mCouponDiscountAmount);
        float discountValue = this.mCouponDiscountAmount;
        this.mTaxAmount = tax;
        mCheckTotalAmount = getCheckTotalAmount();
        mTotalDueAmount = mCheckTotalAmount + mTipAmount;
        float paidAmount = mPayableAmountBySelectedGC;
        // A gift card amount already applied is taken off the due amount, and the gift card
        // selection is dropped so it is chosen again against the new total.
        if (paidAmount > 0.0F) {
            mTotalDueAmount = mTotalDueAmount - paidAmount;
            mSelectedGiftCard = null;
            llPaymentTextDisplay.setVisibility(View.GONE);
        }

        tvAddCoupon.setVisibility(View.GONE);
        addCouponIcon.setVisibility(View.GONE);

        if (tvAddCouponLabel != null)
            tvAddCouponLabel.setVisibility(View.GONE);

        llCoupon.setVisibility(View.VISIBLE);
        if (couponCode != null && !couponCode.isEmpty()) {
            // Mobile-pay orders show a generic discount label instead of the code.
            tvCouponCode.setText(getString(R.string.couponcode_display, isFromMobilePay ? getString(R.string.discount) : couponCode.toUpperCase()));
        } else {
            tvCouponCode.setText("");
        }
        String couponAmount = "-" + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", Math.abs(discountValue)));
        tvCouponAmount.setText(couponAmount);
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", this.mTaxAmount)));
        // Recomputes the tip from the stored tip choice, since the check total changed.
        if (this.value != null) {
            updatingTipValue(this.value);
        }
    }

    /**
     * Both branches take the discount off whatever its sign: discount 5 or -5 with subtotal 20 and
     * tax 1.2 gives 16.2.
     */
    private float getCheckTotalAmount() {
        if (mCouponDiscountAmount > 0F) {
            return (mSubTotalAmount - mCouponDiscountAmount) + mTaxAmount;
        } else {
            return (mSubTotalAmount + mCouponDiscountAmount) + mTaxAmount;
        }
    }

    /**
     * Mirror of addCouponDiscount with a zero discount. It also clears the selected gift card at
     * the end.
     */
    private void removeCouponDiscount(float tax) {
        mCouponDiscountAmount = 0;
        mTaxAmount = tax;
        mCheckTotalAmount = (mSubTotalAmount - mCouponDiscountAmount) + mTaxAmount;
        mTotalDueAmount = mCheckTotalAmount + mTipAmount;
        float paidAmount = mPayableAmountBySelectedGC;
        if (paidAmount > 0.0F) {
            mTotalDueAmount = mTotalDueAmount - paidAmount;
            mSelectedGiftCard = null;
            llPaymentTextDisplay.setVisibility(View.GONE);
        }

        tvAddCoupon.setVisibility(View.VISIBLE);
        addCouponIcon.setVisibility(View.VISIBLE);
        if (tvAddCouponLabel != null)
            tvAddCouponLabel.setVisibility(View.VISIBLE);
        llCoupon.setVisibility(View.GONE);
        tvCouponCode.setText(getString(R.string.couponcode_display, ""));
        tvCouponAmount.setText("");
        tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", this.mTaxAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        mAppliedCouponCode = "";

        if (this.value != null) {
            updatingTipValue(this.value);
        }
        removeSelectedGiftCard();
    }

    /**
     * Splits one payment between the selected gift card and a credit card. The tip is shared in
     * proportion to each side's amount.
     */
    private void paymentWithSplit(String mGiftCardNumber) {
        try {

            float splitAmount = mTotalDueAmount;
            // With splitGiftCard set, mTotalDueAmount is taken as already reduced by the gift card
            // share, so that share is added back to get the whole amount.
            if (splitGiftCard)
                splitAmount += mPayableAmountBySelectedGC;
            // Example: splitAmount 40, gift card 10 and tip 4 give gcTip 1, ccTip 3, gcAmount 9
            // and ccAmount 27. Authorised amounts are 10 and 30, summing to 40. If splitAmount is
            // 0, float division yields NaN rather than an exception.
            float gcTip = (mPayableAmountBySelectedGC / splitAmount) * mTipAmount;
            float ccTip = mTipAmount - gcTip;
            float gcAmount = mPayableAmountBySelectedGC - gcTip;
            float ccAmount = (splitAmount - (mPayableAmountBySelectedGC + ccTip));


            String gfCardNumber = mSelectedGiftCard.getGiftCardNumber().replace("-", "");

            LOG.e(TAG + " split ", splitAmount + " " + gcTip + " " + ccTip + " " + gcAmount + " " + ccAmount);

            String loyaltyMobileNumber = loyalityPhNo.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", "");
            SubmitOrderModel model = new SubmitOrderModel();
            if (isPickupTimeUpdated) {
                model.setPaymentAlreadyProcessed("true");
            }
            model.setOrderId(orderModel.getOrders().getOrderId());
            model.setPaymentOption(getString(R.string.pay_online));
            model.setCouponCode(mAppliedCouponCode.toUpperCase());
            model.setLoyaltyPhoneNumber(loyaltyMobileNumber);


            ArrayList<PaymentDetails> paymentCardToken = new ArrayList<>();

            PaymentDetails paymentDetails = new PaymentDetails();
            // A saved card of a logged-in user is sent as a vaulted token. A guest card or a
            // temporary card is sent with its full details.
            if (isUserLoggedin && !mSelectedCreditCard.getTemporary()) {
                CreditCardSubmitModel cardSubmitModel = cardSplitSavedLogin(ccAmount, ccTip);
                if (isEnableFraudProtectForApp) {
                    String sessionKey = "";
                    if (mNewAddedCardTokenCorelationID.containsKey(mSelectedCreditCard.getPaymentCardToken())) {
                        sessionKey = mNewAddedCardTokenCorelationID.get(mSelectedCreditCard.getPaymentCardToken());
                    }
                    cardSubmitModel.setCorrelationId(dynamicFPSessionId);
                    cardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
                }
                paymentDetails.setCardOnFile(true);
                paymentDetails.setAcceptClientType("togo-togo-tokenizecard");
                paymentDetails.setVaultedCard(cardSubmitModel);
            } else {
                paymentDetails = cardSplitSavedNonLogin(ccAmount, ccTip);
            }
            // Set after the branch so both card forms carry these flags.
            paymentDetails.setValidateBillingAddress("false");
            paymentDetails.setMakePayment("true");

            PaymentDetails giftPaymentDetails = new PaymentDetails();
            giftPaymentDetails.setTransType(getString(R.string.gcb));
            giftPaymentDetails.setStatus(getString(R.string.success));
            giftPaymentDetails.setAuthTransID("");

            GiftCardSubmitModel giftCardSubmitModel = new GiftCardSubmitModel();
            giftCardSubmitModel.setAmount(amountFormat.format(gcAmount));
            giftCardSubmitModel.setGiftCardNumber(gfCardNumber);
            giftCardSubmitModel.setGiftCardType(getString(R.string.lnhorn));
            // The gift card is authorised for its whole share, tip included: gcAmount plus gcTip.
            giftCardSubmitModel.setAuthAmount(amountFormat.format(mPayableAmountBySelectedGC));
            giftCardSubmitModel.setTipAmount(amountFormat.format(gcTip));
            if (isEnableFraudProtectForApp) {
                giftCardSubmitModel.setCorrelationId(dynamicFPSessionId);
                giftCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
            }
            giftPaymentDetails.setGiftCard(giftCardSubmitModel);
            // The card entry is added before the gift card entry.
            paymentCardToken.add(paymentDetails);
            paymentCardToken.add(giftPaymentDetails);
            model.setPaymentDetails(paymentCardToken);

            LOG.e(TAG, "create request submit order" + CommonUtils.convertClassToJson(model));
            showLoadingProgressDialog(getActivity());
            createOrderBeforeSubmit(model);
        } catch (Exception exe) {
            LOG.e(TAG, "Error: ", exe);
        }


    }

    /**
     * Guest or temporary card entry. It carries name, alias, expiry and billing address besides
     * the token. The auth amount is the amount plus the tip.
     */
    private PaymentDetails cardSplitSavedNonLogin(float amount, float tipAmount) {
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setTransType(getString(R.string.tog));
        paymentDetails.setAuthTransID("");
        paymentDetails.setValidateBillingAddress("false");
        paymentDetails.setMakePayment("true");
        CreditCardSubmitModel creditCardSubmitModel = new CreditCardSubmitModel();
        creditCardSubmitModel.setAmount(amountFormat.format(amount));
        creditCardSubmitModel.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCardSubmitModel.setAuthAmount(amountFormat.format(amount + tipAmount));
        creditCardSubmitModel.setTipAmount(amountFormat.format(tipAmount));
        creditCardSubmitModel.setCreditCardType(mSelectedCreditCard.getCardType());
        creditCardSubmitModel.setNickName(mSelectedCreditCard.getNameOnCard().trim());
        creditCardSubmitModel.setCardAlias(mSelectedCreditCard.getCardAlias());
        creditCardSubmitModel.setExpirationMonth(mSelectedCreditCard.getExpirationMonth());
        creditCardSubmitModel.setExpirationYear(mSelectedCreditCard.getExpirationYear());
        creditCardSubmitModel.setBillingAddress(mapBillingAddress(mSelectedCreditCard));
        if (isEnableFraudProtectForApp) {
            creditCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            creditCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paymentDetails.setCreditCard(creditCardSubmitModel);
        return paymentDetails;
    }

    /**
     * Saved card of a logged-in user: only the token and amounts are sent. The auth amount is the
     * amount plus the tip.
     */
    private CreditCardSubmitModel cardSplitSavedLogin(float amount, float tipAmount) {
        CreditCardSubmitModel creditCardSubmitModel = new CreditCardSubmitModel();
        creditCardSubmitModel.setAmount(amountFormat.format(amount));
        creditCardSubmitModel.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCardSubmitModel.setAuthAmount(amountFormat.format(amount + tipAmount));
        creditCardSubmitModel.setTipAmount(amountFormat.format(tipAmount));
        return creditCardSubmitModel;
    }


    /**
     * Success response for Gift card
     */
    private void giftCardSuccessResponse(String responseString) {
        GiftCardBalanceResModel mGiftCardBalanceModel = new Gson().fromJson(
                responseString, GiftCardBalanceResModel.class);

        // The default payment method is set only for a valid card with a positive balance. The
        // progress dialog is dismissed either way.
        if (mGiftCardBalanceModel.isValid() && mGiftCardBalanceModel.getBalance() > 0.0f) {
            setDefaultPaymentMethod();
        }
        dismissProgressDialog();
    }



    /**
     * Check error code for say relative api is in off state or not.
     *
     * @param errorCode     The errorCode is check for which Api is off
     * @param errorMessage  The errorMessage is showing for specific Api user.
     */
    private void checkAndShowErrorMessage(String errorCode, String errorMessage) {
        // A null code gets the generic dialog. Both code and message must be non-empty to show the
        // message. Otherwise only the code is passed, which may be empty. The progress dialog is
        // always dismissed afterwards.
        if (errorCode == null) {
            CommonUtils.showServiceOffDialog(getActivity());
        } else if(!CommonUtils.isEmptyTextOrNull(errorMessage) && (! CommonUtils.isEmptyTextOrNull(errorCode) ) ){
            CommonUtils.showServiceOffDialog(getActivity(), errorCode, errorMessage);
        } else {
            CommonUtils.showServiceOffDialog(getActivity(),errorCode);
        }
        // Hiding the dialog
        dismissProgressDialog();
    }

    /**
     * This method used to enable the buttons that is to accessed by users
     *
     * @param enableView This enableView is used to enable the Particular view.
     */
    protected void enableButton(TextView enableView) {
        // The label is upper-cased with the device's default locale.
        enableView.setText(getResources().getString(R.string.pay).toUpperCase());
        if (enableView.getVisibility() == View.GONE)
            enableView.setVisibility(View.VISIBLE);
        enableView.setEnabled(true);
        // Colors and background are only applied while attached to a context. Text and enabled
        // state change either way.
        if (getContext() != null) {
            enableView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text_color));
            enableView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.primary));
        }
        // The Pay button and the PayPal button are alternatives, so enabling Pay hides PayPal.
        if (payPalBtn.getVisibility() == View.VISIBLE)
            payPalBtn.setVisibility(View.GONE);
    }

    /**
     * This method used to disable the button
     *
     * @param disableView This disableView is used to disable the Particular view.
     */
    public void disableButton(final TextView disableView) {
        // Disabled state shows the select payment prompt in place of the pay label.
        disableView.setText(getResources().getString(R.string.select_payment));
        disableView.setEnabled(false);
        if (getContext() != null) {
            disableView.setTextColor(ContextCompat.getColor(getContext(), R.color.line_view));
            disableView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_pay_drawable));
        }
    }

    /**
     * Opens the screen where a new credit card is added.
     *
     * @see AddCreditCardFragment       The AddCreditCardFragment to where credit card detail
     * save-that opened on  Add new credit card button click.
     */
    public void addCreditCard() {
        mSelectedPaypal = null;
        cvvRequiredText.setVisibility(View.GONE);
        mTaxView.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putBoolean(ENABLE_BACK_BUTTON, true);
        bundle.putString("PAGESELECTION", "PAYMENT");
        bundle.putBoolean(FROM_PAYMENT_FLOW, true);
        bundle.putBoolean("keys.IS_FROM_MOBILE_PAY", isFromMobilePay);
        // The payment code is passed only in the mobile pay flow.
        if (isFromMobilePay) {
            bundle.putString("keys.MOBILE_PAY_PAYMENT_CODE", mPaymentCode);
        }
        AddCreditCardFragment addCreditCardFragment = (AddCreditCardFragment)
                instantiate(getActivity(), AddCreditCardFragment.class.getName(), bundle);
        // 888 and 777 are distinct request codes, so results coming back to this fragment can be
        // told apart.
        addCreditCardFragment.setTargetFragment(PaymentInfoFragment.this, 888);
        getTabFragmentManager().addFragmentInCurrentTab(addCreditCardFragment);
    }

    /**
     * This method is used to open the gift card reCaptcha screen that returns the GiftCard detail.
     *
     * @see GiftCardReCaptchaFragment
     */
    public void openGiftCardReCaptcha() {
        mSelectedPaypal = null;
        cvvRequiredText.setVisibility(View.GONE);
        mTaxView.setVisibility(View.GONE);
        SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        boolean isMaxThreeSold = false;
        // MAXTHREESOLD is true only when the profile is over its gift card limit and the saved
        // gift card count equals the configured number, which must be above zero. siteConfigModel
        // is only read inside this check.
        if (userProfileModel != null && userProfileModel.getUserInfo().isGCLimitExceeded()) {
            if (siteConfigModel.getNumGiftCardsInProfile() > 0) {
                int numGiftCardsInProfile = siteConfigModel.getNumGiftCardsInProfile();
                if (listGiftCard.size() == numGiftCardsInProfile) {
                    isMaxThreeSold = true;
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("PAYMENT", true);
        bundle.putBoolean("MAXTHREESOLD", isMaxThreeSold);
        GiftCardReCaptchaFragment giftCardreCaptchaFragment =
                (GiftCardReCaptchaFragment) instantiate(getActivity(),
                        GiftCardReCaptchaFragment.class.getName(), bundle);
        giftCardreCaptchaFragment.setTargetFragment(PaymentInfoFragment.this, 777);
        getTabFragmentManager().addFragmentInCurrentTab(giftCardreCaptchaFragment);
    }


    /**
     * Selects paying at the restaurant and updates the views for it.
     */
    public void payAtRest() {
        mSelectedCreditCard = null;
        cvvRequiredText.setVisibility(View.GONE);
        mSelectedGiftCard = null;
        mTaxView.setVisibility(View.VISIBLE);
        mTaxView.setClickable(false);
        llPaymentTextDisplay.setVisibility(View.VISIBLE);
        // Resets the tip to none before tip controls are locked by setTipClickFalse. Paying at the
        // restaurant takes no tip here, and the tip line shows 0.00.
        tvNoTip.performClick();
        String tax = "0.00";
        String totalprize = getString(R.string.total_prize, tax);
        tvTipAmount.setText(totalprize);
        // Locale.US keeps "." as the decimal separator whatever the device locale. For example,
        // 12.5 becomes "12.50".
        String payAmountRest = " " + CommonUtils.getAmountFormatInDollars(
                String.format(Locale.US, "%.2f", mTotalDueAmount) + " ");
        tvAmountDisplayBtm.setText(payAmountRest);
        String atRestaurantContinue = " " + getString(R.string.at_restaurant);
        tvCardDisplayBtm.setText(atRestaurantContinue);
        setTipClickFalse();
        enableButton(tvPay);
        clearCardView();
    }

    /**
     * This method used to make Google-pay visible when select on button click
     *
     * @param isGooglePay google play.
     */
    public void payWithGooglePay(boolean isGooglePay) {
        if (isGooglePay) {
            cvvRequiredText.setVisibility(View.GONE);
            // Choosing Google Pay drops any selected credit card and all PayPal state, so only one
            // wallet is ever pending.
            mSelectedCreditCard = null;
            mSelectedPaypal = null;
            paypalResponse = null;
            payPalAccountNonce = null;
            tvPay.setVisibility(View.GONE);
            payPalBtn.setVisibility(View.GONE);
            mGooglePayBtn.setVisibility(View.VISIBLE);
            tvRemainingAmtMsg.setVisibility(View.GONE);
            tvGcLimit.setVisibility(View.GONE);
            llPaymentTextDisplay.setVisibility(View.VISIBLE);
            String payAmountRest = " " + CommonUtils.getAmountFormatInDollars(
                    String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ";
            tvAmountDisplayBtm.setText(payAmountRest);
            String googlePlay = getString(R.string.pay_to_googlePay);
            tvCardDisplayBtm.setText(googlePlay);
            clearCardView();
        } else {
            // On deselect, the split gift card message comes back only while a split is in
            // progress, the gift card was picked on this screen and one is still selected.
            // Otherwise the amount line is hidden.
            mGooglePayPaymentData = null;
            disableButton(tvPay);
            tvPay.setVisibility(View.VISIBLE);
            payPalBtn.setVisibility(View.GONE);
            mGooglePayBtn.setVisibility(View.GONE);
            if (splitGiftCard && !mIsSelectedGCFromPrev && mSelectedGiftCard !=null) {
                tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                displayGiftCardNumber();
            } else {
                hidePayAtRestAmount();
            }
        }
    }

    /**
     * This method used to make Paypal visible when select on button click
     *
     * @param isPayPal paypal.
     */
    public void payWithPaypal(boolean isPayPal) {
        if (isPayPal) {
            cvvRequiredText.setVisibility(View.GONE);
            mSelectedCreditCard = null;
            // A new empty request marks PayPal as the selected method. Its nonce and response are
            // filled in later.
            mSelectedPaypal = new PaypalRequest();
            tvPay.setVisibility(View.GONE);
            payPalBtn.setVisibility(View.VISIBLE);
            mGooglePayBtn.setVisibility(View.GONE);
            tvRemainingAmtMsg.setVisibility(View.GONE);
            tvGcLimit.setVisibility(View.GONE);
            llPaymentTextDisplay.setVisibility(View.VISIBLE);
            String payAmountRest = " " + CommonUtils.getAmountFormatInDollars(
                    String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ";
            tvAmountDisplayBtm.setText(payAmountRest);
            String paypalString = getString(R.string.pay_to_payPal);
            tvCardDisplayBtm.setText(paypalString);
            clearCardView();
        } else {
            // Clears the nonce and response as well, so a later PayPal selection starts without
            // earlier tokens.
            mSelectedPaypal = null;
            paypalResponse = null;
            payPalAccountNonce = null;
            disableButton(tvPay);
            tvPay.setVisibility(View.VISIBLE);
            payPalBtn.setVisibility(View.GONE);
            mGooglePayBtn.setVisibility(View.GONE);
            if (splitGiftCard && !mIsSelectedGCFromPrev && mSelectedGiftCard !=null) {
                tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                displayGiftCardNumber();
            } else {
                hidePayAtRestAmount();
            }
        }
    }

    /**
     * This method is used to display GiftCard number
     */
    private void displayGiftCardNumber() {
        // Requires mSelectedGiftCard to be set. Callers only reach this after checking it is
        // non-null.
        String giftCardNumber = mSelectedGiftCard.getGiftCardNumber();
        String payGiftCardAmount = " " + CommonUtils
                .getAmountFormatInDollars(String.format(Locale.US, "%.2f",
                        mSelectedGiftCard.getGiftCardBalance())) + " ";
        String withGiftCard = " with ";
        tvAmountDisplayBtm.setText(payGiftCardAmount);
        // Expects a number of at least 15 characters when it has separators and at least 12 when
        // it has none, or substring throws. With 16 digits, "1234567890123456" leaves "3456"; the
        // grouped form "1234-5678-9012-3456" is 19 characters, so starting at 15 also leaves
        // "3456".
        if (giftCardNumber.contains("-") || giftCardNumber.contains(" ")) {
            tvCardDisplayBtm.setText(withGiftCard + getString(R.string.gift_card) + " " + giftCardNumber
                    .substring(15, giftCardNumber.length()));
        } else {
            tvCardDisplayBtm.setText(withGiftCard + getString(R.string.gift_card) + " " + giftCardNumber
                    .substring(12, giftCardNumber.length()));
        }
        tvAmountDisplayBtm.setVisibility(View.VISIBLE);
        tvCardDisplayBtm.setVisibility(View.VISIBLE);
        llPaymentTextDisplay.setVisibility(View.VISIBLE);
    }

    /**
     * This Method is Used to clear the credit card selection
     */
    private void clearCardView() {
        // Nothing to clear before the list adapter exists.
        if (mPaymentAdapter == null)
            return;
        // In split mode the gift card stays selected and only the credit card is cleared.
        // Otherwise the gift card is dropped too.
        if (splitGiftCard) {
            mPaymentAdapter.clearSelectedCreditCard();
        } else {
            mSelectedGiftCard = null;
            mPaymentAdapter.clearSelection();
        }
    }

    /**
     * this method used to set the coupon in analytics
     */
    private void addCouponAnalyticsModal() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.lh.modal.modalname", "enter coupon code");
        params.put("talrino.lh.traffic.pagename", "order togo|payment");
        params.put("talrino.lh.traffic.linkName", "apply coupon");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order togo|payment", params);
    }

    /**
     * analytics shared method for event and params
     */
    private void couponFailure(String error_event, String error_desc) {
        HashMap<String, Object> params = new HashMap<>();
        // for link click events
        params.put("talrino.lh.traffic.pagename", "order togo|payment");
        params.put("talrino.lh.traffic.linkName", "apply coupon");
        // "1" marks the link click so the error is recorded against the apply coupon action.
        params.put("talrino.lh.traffic.linkClick", "1");
        // for capture errors
        params.put("talrino.lh.modal.modalname", error_event);
        params.put("talrino.lh.erroroccured", "1");
        params.put("talrino.lh.error", error_desc);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order togo|payment", params);
    }

    /**
     * analytics shared method for event and params
     */
    private void couponSuccess() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.lh.traffic.pagename", "order togo|payment");
        params.put("talrino.lh.traffic.linkName", "apply coupon");
        params.put("talrino.lh.traffic.linkClick", "1");
        params.put("talrino.lh.payment.addCoupon", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order togo|payment", params);
    }

    /**
     * this method is used to track the payment page state in analytics
     */
    private void onAnalyticsStateCalled() {
        HashMap<String, Object> analyticsProductsParam = new HashMap<>();
        String productsId = "";
        boolean isCatering = false;
        // Assumes getOrders() is non-null whenever orderModel is set.
        if (orderModel != null && orderModel.getOrders().getItems() != null) {
            List<MenuItemModel> items = orderModel.getOrders().getItems();
            for (int index = 0; index < items.size(); index++) {
                // Builds the products string as ";id" entries joined by ", ". For ids 10 and 20
                // this gives ";10, ;20". It stays empty when there are no items.
                if (index == 0) {
                    productsId = ";" + items.get(index).getId();
                } else {
                    productsId = productsId + ", ;" + items.get(index).getId();
                }
                LOG.d(TAG, productsId);
                // Once any item is catering, the order type is catering pickup. The flag is never
                // set back to false.
                if (items.get(index).isCateringItem()) {
                    isCatering = items.get(index).isCateringItem();
                }
            }
        }
        String orderType = isCatering ? "catering pickup" : "order togo";
        analyticsProductsParam.put("talrino.lh.togoFlow.orderType", orderType);
        analyticsProductsParam.put("&&products", productsId);
        analyticsProductsParam.put("talrino.lh.cart.cartcheckout", "1");
        analyticsProductsParam.put("talrino.lh.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ?
                "yes" : "no");
        LOG.e(TAG + "analy", analyticsProductsParam.toString());
        TalrinoAnalyticUtils.setTrackingForState(getContext(), "order togo|payment",
                "order togo", analyticsProductsParam);
    }

    /**
     * This method used to set the remaining amount in partial payment
     */
    private void setLayOutPartialPayment() {
        // Reset first so that a flag left over from an earlier order does not survive when this
        // order has no earlier gift card payment.
        mIsSelectedGCFromPrev = false;
        if (isFromMobilePay && mMobilePayOrderDetails != null && mMobilePayOrderDetails.getSavedPaymentInfo() != null
                && !mMobilePayOrderDetails.getSavedPaymentInfo().isEmpty()) {
            // Reverses the response's own list in place, so each call flips its order again. The
            // reversed layout below draws position 0 at the bottom, so the rows show top to bottom
            // in the list's original order, stacked from the bottom.
            Collections.reverse(mMobilePayOrderDetails.getSavedPaymentInfo());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setReverseLayout(true);
            linearLayoutManager.setStackFromEnd(true);
            mPaymentInfoListView.setLayoutManager(linearLayoutManager);
            mPaymentInfoListView.setHasFixedSize(true);
            mPaymentInfoListView.setVisibility(View.VISIBLE);
            mPaymentInfoListView.setNestedScrollingEnabled(false);
            PaymentInfoAdapter adapter = new PaymentInfoAdapter(getContext(), mMobilePayOrderDetails.getSavedPaymentInfo(), null, true);
            mPaymentInfoListView.setAdapter(adapter);
            // Stops at the first earlier gift card or MOBILEPAY entry. One match is enough to
            // switch into split mode, lock gift card choice and disable Pay until a new method is
            // picked.
            for (int index = 0; index < mMobilePayOrderDetails.getSavedPaymentInfo().size(); index++) {
                PaymentInfoModel paymentInfoModel = mMobilePayOrderDetails.getSavedPaymentInfo().get(index);
                if ("giftCard".equalsIgnoreCase(paymentInfoModel.getType()) || "MOBILEPAY".equalsIgnoreCase(paymentInfoModel.getSourceSystem())) {
                    disableButton(tvPay);
                    mIsSelectedGCFromPrev = true;
                    splitGiftCard = true;
                    mIsPartialPaymentCC = true;
                    setGiftCardDisable(true);
                    setResetAdapter(true);
                    break;
                }
            }
        } // Clear the previous payments list
        else if (mPaymentInfoListView != null) {
            mPaymentInfoListView.setAdapter(null);
        }
    }

    /**
     * A method for call to related update card fragment
     *
     * @param data     The data for selected item
     */
    @Override
    public void OnSpannableTextClick(String data) {
        // Acts only on the update link while a credit card is selected. Other spans and a missing
        // card are ignored.
        if (data.equalsIgnoreCase(getString(R.string.update)) && mSelectedCreditCard != null) {
            Toast.makeText(getContext(), mSelectedCreditCard.getNameOnCard(), Toast.LENGTH_SHORT).show();
            Bundle bundleForEdit = new Bundle();
            bundleForEdit.putSerializable("SelectedCreditCard", mSelectedCreditCard);
            bundleForEdit.putBoolean(FROM_PAYMENT_FLOW, true);
            EditCreditCardFragment editCreditCardFragment =
                    (EditCreditCardFragment) instantiate(getActivity(),
                            EditCreditCardFragment.class.getName(), bundleForEdit);
            getTabFragmentManager().addFragmentInCurrentTab(editCreditCardFragment);
        }
    }

    /**
     * A method is used to show appropriate error message.
     *
     * @param responseData     The response for create order API
     */
    private void showErrorCreate(String responseData) {
        try {
            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                    .convertJsonToClass(responseData, ErrorModel.class);
            String errorMessage = null;
            String errorCode = null;
            if (errorModel != null) {
                errorMessage = errorModel.getError().getMessage();
            }
            if (errorModel != null) {
                errorCode = errorModel.getError().getCode();
            }
            // Coupon errors are matched on the message text, ignoring case, and are checked before
            // error codes. The coupon is cleared in the cached order and needToUpdateCreateOrder
            // is set so the order is sent again without it.
            if ("Invalid Coupon Code".equalsIgnoreCase(errorMessage) || "Coupon Expired".equalsIgnoreCase(errorMessage)) {
                //Remove coupon and update cache
                createOrders.setCouponCode("");
                createOrders.setRemoveCouponFromOrder(true);
                CacheUtils.updateOrder(getActivity(), createOrders);
                needToUpdateCreateOrder = true;
                CommonUtils.showErrorDialog(getContext(), getString(R.string.invalid_cpn_cap),
                        getString(R.string.invalid_cpn_msg), getString(R.string.ok_button),
                        "");
            } else if ("itemNotAvailable".equalsIgnoreCase(errorCode) || "OrderService-601".equalsIgnoreCase(errorCode)
                    || "itemMenuPeriodSwitch".equalsIgnoreCase(errorCode)) {
                String messageText = "itemMenuPeriodSwitch".equalsIgnoreCase(errorCode) ? getString(R.string.errormsg_item_not_available_time)
                        : getString(R.string.errormsg_item_not_available_restaurant);
                String title = getString(R.string.item_not_available);
                // Unavailable items are handled before the dialog is shown. The dialog's click
                // only opens the cart when the title is non-empty.
                handleUnavailableItems(TAG, responseData);
                CommonUtils.showServiceOffDialog(getActivity(), messageText, title,  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!CommonUtils.isEmptyTextOrNull(title)){
                            ShoppingCartFragment shoppingCartFragment = (ShoppingCartFragment)
                                    instantiate(getActivity(), ShoppingCartFragment.class.getName());
                            getTabFragmentManager().
                                    addFragmentInCurrentTab(shoppingCartFragment);
                        }
                    }
                });
            }
            // api dynamically throw error messages to show in dailog
            else if (!TextUtils.isEmpty(errorMessage)) {
                CommonUtils.showErrorDialog(getContext(), null, errorMessage, getString(R.string.ok_button), "");
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }







    /**
     * Set true by onTabPaused; the shown code never resets it.
     */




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







    private void payeezyServiceCall(PayeezyRequestModel payeezyRequestModel, String payeezyKey,
                                    String payeezyToken, String orderType, boolean isPaypal) {

        RetrofitServices service = RetrofitNetworkClient.getPayeezyService(getActivity());
        // Request id is "MAPP" followed by day, month, four-digit year, hour, minute and second in
        // 24-hour form. Two calls within the same second get the same id.
        String requestId = "MAPP" + (new SimpleDateFormat("ddMMyyyyHHmmss")).format(new Date());
        long timeMills = System.currentTimeMillis();

        service.getPayeezyToken(payeezyKey, "Bearer " + payeezyToken, requestId, timeMills, payeezyRequestModel).enqueue(new RetrofitCallBack<PayeezyResponseModel>() {
            @Override
            public void onResponse(Call<PayeezyResponseModel> call, Response<PayeezyResponseModel> response) {
                if (response.isSuccessful()) {
                    // The PayPal path needs paypal.credit in the body and goes on to submit the
                    // order with its token and expiry. The card path needs only a top-level token
                    // and goes on to server-side validation.
                    if (isPaypal) {
                        PayeezyResponseModel payeezyResponseModel = response.body();
                        if (payeezyResponseModel != null && payeezyResponseModel.getPaypal() != null && payeezyResponseModel.getPaypal().getCredit() != null) {
                            PaypalResponse paypalResponse = new PaypalResponse();
                            paypalResponse.setPaypalToken(payeezyResponseModel.getPaypal().getCredit().getToken().getTokenId());
                            paypalResponse.setExpiryMonth(payeezyResponseModel.getPaypal().getCredit().getExpiryDate().getMonth());
                            paypalResponse.setExpiryYear(payeezyResponseModel.getPaypal().getCredit().getExpiryDate().getYear());
                            submitOrderWithPayPal(paypalResponse);
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } else {
                        if (response.body() != null && response.body().getToken() != null) {
                            // The arguments map onto validateToken(orderType, tokenId, token,
                            // nonce). The bearer payeezyToken becomes tokenId, the saved card
                            // token becomes token, and the token id Payeezy just returned becomes
                            // nonce.
                            validateToken(orderType, payeezyToken, mSelectedCreditCard.getPaymentCardToken(), response.body().getToken().getTokenId());
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                        }
                    }
                } else {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                }
            }

            @Override
            public void onFailure(Call<PayeezyResponseModel> call, Throwable t) {
                LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
            }
        });
    }


    /**
     * Asks the server to validate the card token against the nonce. On success,
     * "ToGoValidateToken" continues the to-go order, and any other orderType continues the
     * pay-at-restaurant flow. Every failure dismisses the progress dialog and shows an error.
     */
    private void validateToken(final String orderType, final String tokenId, String token, String nonce) {
        ValidateTokenModel model = new ValidateTokenModel();
        model.setTransactionType(orderType);
        model.setTokenProvider("UCOM");
        model.setTokenType("CLAIM_CHECK_NONCE");
        model.setTokenId(tokenId);
        model.setToken(token);
        model.setNonce(nonce);


        PaymentService paymentService = PaymentService.getInstance();
        try {
            paymentService.validateToken(getContext(), model, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // The callback can arrive after the fragment is detached. In that case
                    // getActivity() is null, and all UI work is skipped.
                    if (getActivity() != null) {

                        if (response.isSuccessful()) {
                            JSONObject jObj = null;

                            // The cookie is saved before parsing, so it is kept even when the body
                            // cannot be read.
                            saveCookie(getContext(), response);
                            // Extract response and convert it to JSONObject
                            try {
                                // The body is first read as plain JSON. Only if that fails with a
                                // JSONException is it treated as an encrypted message and
                                // decrypted before parsing.
                                jObj = new JSONObject(response.body());
                            } catch (JSONException e) {
                                LOG.e(TAG, "Error: ", e);
                                try {
                                    jObj = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                                } catch (Exception e1) {
                                    LOG.e(TAG, "Error: ", e1);
                                }

                            } catch (Exception e) {
                                LOG.e(TAG, "Error: ", e);
                            }

                            // If both parsing attempts fail, jObj stays null and the flow ends
                            // here with the error dialog.
                            if (jObj == null) {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                                return;
                            }
                            if (jObj != null) {
                                ValidateTokenReponseModel validateTokenReponseModel = CommonUtils.convertJsonToClass(jObj.toString(), ValidateTokenReponseModel.class);
                                if ("success".equalsIgnoreCase(validateTokenReponseModel.getStatus())) {
                                    if ("ToGoValidateToken".equalsIgnoreCase(orderType)) {
                                        validateSubmitOrder();
                                    } else {
                                        submitOrderPayAtRestaurantProcess();
                                    }
                                } else {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                            }

                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() != null) {
                        LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                    }
                }
            });
        } catch (Exception exception) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }

    }

    public TextView getTvPay() {
        return tvPay;
    }

    /**
     * Method to get tax view component.
     *
     * @return the tax view
     */
    public View getmTaxView() {
        return mTaxView;
    }

    private void processOnlinePayment(String orderType) {
        // A null temporary flag counts as a saved card.
        boolean isTempCard = (mSelectedCreditCard.getTemporary() != null && mSelectedCreditCard.getTemporary());
        // Logged-in users paying with a saved card must accept the card acknowledgement first,
        // when the site mandates it. Temporary cards and guests skip this check.
        if (isUserLoggedin && !isTempCard && CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity()) && !mSelectedCreditCard.isAccepted()) {
            forceCheckCardAcknowledgement();
        } else {
            // Without a split, the whole amount goes on the selected card. With a split, the
            // amount is divided between the gift card and the card.
            if (!splitGiftCard) {
                payWithSavedCard(mSelectedCreditCard, orderType);
            } else {
                paymentWithSplit(orderType);
            }
        }
    }

    /**
     * Fetches a session token and keeps its correlation ID in dfpSessionId. Shows the progress
     * dialog on entry.
     */
    private void getSessionToken() throws BaseException {
        showLoadingProgressDialog(getContext());
        PaymentService paymentService = PaymentService.getInstance();
        SessionTokenReq sessionTokenReq = new SessionTokenReq();
        paymentService.getSessionToken(getContext(), sessionTokenReq, new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (getActivity() != null) {
                    if (response.isSuccessful()) {
                        JSONObject fpJson = getJsonObjectFromResponse(PaymentInfoFragment.class, response);
                        if (fpJson != null) {
                            // This is the framework CommonUtils, a different class from the
                            // imported utils.ui.CommonUtils.
                            mSessionTokenModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(fpJson.toString(), SessionTokenModel.class);
                            dfpSessionId = mSessionTokenModel.getCorrelationID();
                        }
                        // For logged-in users the progress dialog is left open for the steps that
                        // follow. It is dismissed here only for guests.
                        if (!isUserLoggedin)
                            dismissProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() != null) {
                    LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Sends the whole order balance as a single PayPal payment, with the tip given separately at
     * check level. The billing address comes from the PayPal nonce, so it must carry a billing
     * address.
     */
    private void submitMobilePayPaymentPayPal() {
        SubmitMobilePayPaypalModel submitMobilePayPaypalModel = new SubmitMobilePayPaypalModel();
        List<MobilePayPaypalPaymentDetails> mobilePayPaypalPaymentDetails = new ArrayList<MobilePayPaypalPaymentDetails>();
        MobilePayPaypalPaymentDetails mobilePayPaypalPaymentDetailsChild = new MobilePayPaypalPaymentDetails();

        PaypalMobilePayPayment paypalMobilePayPayment = new PaypalMobilePayPayment();
        PaypalBillingInfo paypalBillingInfo = new PaypalBillingInfo();

        paypalBillingInfo.setFirstName(payPalAccountNonce.getFirstName());
        paypalBillingInfo.setLastName(payPalAccountNonce.getLastName());
        paypalBillingInfo.setEmail(payPalAccountNonce.getEmail());
        paypalBillingInfo.setPhone(payPalAccountNonce.getPhone());
        paypalBillingInfo.setLine1(payPalAccountNonce.getBillingAddress().getStreetAddress());
        paypalBillingInfo.setLine2("");
        paypalBillingInfo.setCity(payPalAccountNonce.getBillingAddress().getLocality());
        paypalBillingInfo.setPostalCode(payPalAccountNonce.getBillingAddress().getPostalCode());
        paypalBillingInfo.setState(payPalAccountNonce.getBillingAddress().getRegion());
        paypalBillingInfo.setCountryCode(payPalAccountNonce.getBillingAddress().getCountryCodeAlpha2());

        paypalMobilePayPayment.setBillingInfo(paypalBillingInfo);

        PaypalTransactionInfo paypalTransactionInfo = new PaypalTransactionInfo();
        paypalTransactionInfo.setNonce(payPalAccountNonce.getString());
        paypalTransactionInfo.setType("PayPalAccount");
        paypalTransactionInfo.setCorrelationId(payPalAccountNonce.getClientMetadataId());
        paypalTransactionInfo.setPayerId(payPalAccountNonce.getPayerId());

        paypalMobilePayPayment.setTranscationInfo(paypalTransactionInfo);
        // The authorized amount and the charged amount are the same balance. The tip is not
        // included in either.
        paypalMobilePayPayment.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        paypalMobilePayPayment.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        paypalMobilePayPayment.setTipAmountCheckLevel(amountFormat.format(mTipAmount));

        paypalMobilePayPayment.setCurrencyCode("USD");
        paypalMobilePayPayment.setAuthTransID("");
        paypalMobilePayPayment.setStatus("SUCCESS");

        // The correlation ID and device-local time are sent only when the fraud-protect site
        // setting is on. This uses dynamicFPSessionId, not the dfpSessionId taken from the session
        // token.
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            paypalMobilePayPayment.setCorrelationId(dynamicFPSessionId);
            paypalMobilePayPayment.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paypalMobilePayPayment.setTransType("PPP");


        mobilePayPaypalPaymentDetailsChild.setPaypalMobilePayPayment(paypalMobilePayPayment);
        mobilePayPaypalPaymentDetails.add(mobilePayPaypalPaymentDetailsChild);

        submitMobilePayPaypalModel.setPaymentDetails(mobilePayPaypalPaymentDetails);
        // The receipt goes to the profile email when a logged-in profile is loaded. Otherwise it
        // goes to whatever was typed into the email field, which may be empty.
        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayPaypalModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayPaypalModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }

        try {
            // The flags tell the shared mPayCardPaymentCallBack which payment type this request
            // carries. They must be set before the submit call so the callback reads them
            // correctly. A BaseException is only logged, and the flags stay as set.
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = false;
            mIsMobilePayPaypalPayment = true;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPaypalPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayPaypalModel, mPayCardPaymentCallBack);

        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }

    }


    /**
     * Splits the balance and tip between the selected gift card and PayPal. Both parts are sent in
     * one request, PayPal first and then the gift card.
     */
    private void submitMobilePayPaymentSplitPayPal() {


        float giftCardApplicableTip = 0;
        float paypalApplicableTip = 0;
        float paypalOrderAmt = 0;
        float giftCardOrderAmt = 0;

        final float TOTAL_AMOUNT = mMobilePayOrderDetails.getBalance() + mTipAmount;

        // The tip is shared between gift card and PayPal in proportion to the gift card balance
        giftCardApplicableTip = (mSelectedGiftCard.getGiftCardBalance() / TOTAL_AMOUNT) * mTipAmount;
        paypalApplicableTip = mTipAmount - giftCardApplicableTip;
        // The gift card pays its whole balance: order amount plus tip always equals
        // getGiftCardBalance(). With the numbers above, 25 - 5 = 20 of order amount plus 5 of tip.
        giftCardOrderAmt = mSelectedGiftCard.getGiftCardBalance() - giftCardApplicableTip;
        // PayPal covers the rest of the order. In the example, 40 - 20 = 20 of order amount plus 5
        // of tip, so the two parts add up to TOTAL_AMOUNT (20+5+20+5 = 50).
        paypalOrderAmt = mMobilePayOrderDetails.getBalance() - giftCardOrderAmt;


        SubmitMobilePayPaypalModel submitMobilePayPaypalModel = new SubmitMobilePayPaypalModel();
        List<MobilePayPaypalPaymentDetails> mobilePayPaypalPaymentDetails = new ArrayList<MobilePayPaypalPaymentDetails>();


        //Set PayPal Payment Details
        MobilePayPaypalPaymentDetails mobilePayPaypalPaymentDetailsChild = new MobilePayPaypalPaymentDetails();
        PaypalMobilePayPayment paypalMobilePayPayment = new PaypalMobilePayPayment();
        PaypalBillingInfo paypalBillingInfo = new PaypalBillingInfo();

        paypalBillingInfo.setFirstName(payPalAccountNonce.getFirstName());
        paypalBillingInfo.setLastName(payPalAccountNonce.getLastName());
        paypalBillingInfo.setEmail(payPalAccountNonce.getEmail());
        paypalBillingInfo.setPhone(payPalAccountNonce.getPhone());
        paypalBillingInfo.setLine1(payPalAccountNonce.getBillingAddress().getStreetAddress());
        paypalBillingInfo.setLine2("");
        paypalBillingInfo.setCity(payPalAccountNonce.getBillingAddress().getLocality());
        paypalBillingInfo.setPostalCode(payPalAccountNonce.getBillingAddress().getPostalCode());
        paypalBillingInfo.setState(payPalAccountNonce.getBillingAddress().getRegion());
        paypalBillingInfo.setCountryCode(payPalAccountNonce.getBillingAddress().getCountryCodeAlpha2());

        paypalMobilePayPayment.setBillingInfo(paypalBillingInfo);

        PaypalTransactionInfo paypalTransactionInfo = new PaypalTransactionInfo();
        paypalTransactionInfo.setNonce(payPalAccountNonce.getString());
        paypalTransactionInfo.setType("PayPalAccount");
        paypalTransactionInfo.setCorrelationId(payPalAccountNonce.getClientMetadataId());
        paypalTransactionInfo.setPayerId(payPalAccountNonce.getPayerId());

        paypalMobilePayPayment.setTranscationInfo(paypalTransactionInfo);
        paypalMobilePayPayment.setAuthAmount(amountFormat.format(paypalOrderAmt));
        paypalMobilePayPayment.setAmount(amountFormat.format(paypalOrderAmt));
        paypalMobilePayPayment.setTipAmountCheckLevel(amountFormat.format(paypalApplicableTip));

        paypalMobilePayPayment.setCurrencyCode("USD");
        paypalMobilePayPayment.setAuthTransID("");
        paypalMobilePayPayment.setStatus("SUCCESS");

        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            paypalMobilePayPayment.setCorrelationId(dynamicFPSessionId);
            paypalMobilePayPayment.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paypalMobilePayPayment.setTransType("PPP");


        mobilePayPaypalPaymentDetailsChild.setPaypalMobilePayPayment(paypalMobilePayPayment);
        mobilePayPaypalPaymentDetails.add(mobilePayPaypalPaymentDetailsChild);


        //Set Gift Card Details
        MobilePayPaypalPaymentDetails mobilePayPaypalPaymentDetailsChildGiftCard = new MobilePayPaypalPaymentDetails();
        GiftCardSubmitModel giftCardSubmitModel = new GiftCardSubmitModel();
        giftCardSubmitModel.setAmount(amountFormat.format(giftCardOrderAmt));
        giftCardSubmitModel.setAuthAmount(amountFormat.format(giftCardOrderAmt));
        giftCardSubmitModel.setTipAmount(amountFormat.format(giftCardApplicableTip));
        // The gift card type comes from a string resource rather than the card model.
        giftCardSubmitModel.setGiftCardType(getString(R.string.lnhorn));
        giftCardSubmitModel.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        // As for the PayPal part, the fraud-protect fields are added only when the site setting is
        // on.
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            giftCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        mobilePayPaypalPaymentDetailsChildGiftCard.setGiftCard(giftCardSubmitModel);
        mobilePayPaypalPaymentDetails.add(mobilePayPaypalPaymentDetailsChildGiftCard);

        submitMobilePayPaypalModel.setPaymentDetails(mobilePayPaypalPaymentDetails);
        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null)
            submitMobilePayPaypalModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        else
            submitMobilePayPaypalModel.setEmailId(mSendReceiptEmailEditText.getText().toString());


        try {
            // Both the gift card and PayPal flags are true, so the shared mPayCardPaymentCallBack
            // treats this as one request carrying both payment types. The flags are set before the
            // submit call, so they stay set even if it throws.
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = true;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPaypalPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayPaypalModel, mPayCardPaymentCallBack);

        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }

    }




    /**
     * Pays the whole order with Google Pay. It needs mGooglePayPaymentData, the order details and
     * site config to be set.
     */
    private void submitMobilePayPaymentGooglePay() {
        Gson gson = new GsonBuilder().create();
        // Gson yields null when the wallet JSON is empty or the literal null. In that case the
        // progress dialog is closed and nothing is sent. Past this point, payment method data, its
        // info and its tokenization data are assumed present.
        mGooglePaySdkResponse = gson.fromJson(mGooglePayPaymentData.toJson(), GooglePayResponse.class);
        if (mGooglePaySdkResponse == null) {
            dismissProgressDialog();
            return;
        }

        TalrinoDigitalWalletMobilePay talrinoDigitalWallet = new TalrinoDigitalWalletMobilePay();
        // The wallet carries the full balance and the whole tip.
        talrinoDigitalWallet.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        talrinoDigitalWallet.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        talrinoDigitalWallet.setTipAmountCheckLevel(amountFormat.format(mTipAmount));
        talrinoDigitalWallet.setBillingInfo(mGooglePaySdkResponse.getPaymentMethodData().getInfo().getBillingAddress());

        // Correlation id and device local time are sent only when site config enables fraud
        // protection, and are left unset otherwise.
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            talrinoDigitalWallet.setCorrelationId(dynamicFPSessionId);
            talrinoDigitalWallet.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

        // Fixed values sent with every Google Pay submit, single or split.
        talrinoDigitalWallet.setCurrencyCode("USD");
        talrinoDigitalWallet.setSdkVersion("ECv1");
        talrinoDigitalWallet.setStatus("SUCCESS");
        talrinoDigitalWallet.setTransType("GP");
        try {
            // Gson turns the token string into a quoted JSON literal. Dropping the first and last
            // characters removes the quotes but keeps the escapes, so {"a":1} becomes {\"a\":1}
            // before it is URL-encoded.
            String data = gson.toJson(mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().getToken());
            data = data.substring(1, data.length() - 1);
            Log.i(TAG, "submitOrderWithGooglePay: token prepared");
            String dataToEncode = data;
            // The encoded token is written back into the parsed response, which then becomes the
            // transaction info. The response is parsed again from mGooglePayPaymentData on every
            // call, so a second submit does not encode it twice. If UTF-8 encoding throws, the
            // token stays as the SDK sent it.
            mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().setToken(URLEncoder.encode(dataToEncode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithGooglePay: ", e);
        }
        talrinoDigitalWallet.setTranscationInfo(mGooglePaySdkResponse.getPaymentMethodData());
        // The description is URL-encoded too, through the one-argument overload that uses the
        // platform default charset.
        talrinoDigitalWallet.getTranscationInfo().setDescription(URLEncoder.encode(mGooglePaySdkResponse.getPaymentMethodData().getDescription()));
        SubmitMobilePayGooglePayModel submitMobilePayGooglePayModel = new SubmitMobilePayGooglePayModel();
        List<MobilePayGooglePayPaymentDetails> mobilePayGooglePayPaymentDetails = new ArrayList<>();
        MobilePayGooglePayPaymentDetails paymentDetails = new MobilePayGooglePayPaymentDetails();
        paymentDetails.setTalrinoDigitalWallet(talrinoDigitalWallet);
        mobilePayGooglePayPaymentDetails.add(paymentDetails);
        submitMobilePayGooglePayModel.setPaymentDetails(mobilePayGooglePayPaymentDetails);

        // The receipt goes to the profile email when the user is logged in and user info is
        // loaded. Otherwise it goes to whatever is typed in the receipt field, which may be empty.
        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayGooglePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayGooglePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = false;
            mIsMobilePayPaypalPayment = false;
            // The four flags record which payment kinds this request covers and are set just
            // before it goes out with mPayCardPaymentCallBack. A BaseException is only logged, and
            // the flags keep these values.
            mIsMobilePayGooglePayPayment = true;
            MobilePayPaymentServices.getInstance().submitMobilePayGooglePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayGooglePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Splits the order between the selected gift card and Google Pay. It needs a selected gift
     * card as well as the Google Pay data.
     */
    private void submitMobilePayPaymentSplitGooglePay() {
        float modifiedGiftCardAmount = 0.0f;
        float modifiedCardAmount = 0.0f;
        float tipAmount = 0.0f;
        // Share of the tip carried by the gift card, proportional to its balance
        float tipAmountPercentage = (mSelectedGiftCard.getGiftCardBalance() / (mMobilePayOrderDetails.getBalance() + mTipAmount)) * mTipAmount;

        tipAmount = tipAmountPercentage;

        // The gift card is charged its whole balance, this amount plus its tip share, and the card
        // covers the rest. With balance 40, tip 10 and a gift card balance of 25, the tip share is
        // 25 / 50 * 10 = 5. The gift card amount is then 20 and the card amount 20, with a card
        // tip of 5. Amounts add up to the balance and tips to the tip, apart from float rounding.
        // The gift card balance has to be below balance plus tip, or the card amount comes out
        // zero or negative.
        modifiedGiftCardAmount = mSelectedGiftCard.getGiftCardBalance() - tipAmount;
        modifiedCardAmount = mMobilePayOrderDetails.getBalance() - modifiedGiftCardAmount;

        Gson gson = new GsonBuilder().create();
        mGooglePaySdkResponse = gson.fromJson(mGooglePayPaymentData.toJson(), GooglePayResponse.class);
        if (mGooglePaySdkResponse == null) {
            dismissProgressDialog();
            return;
        }

        TalrinoDigitalWalletMobilePay talrinoDigitalWallet = new TalrinoDigitalWalletMobilePay();
        // The wallet carries only the card share and what is left of the tip after the gift card
        // share.
        talrinoDigitalWallet.setAmount(amountFormat.format(modifiedCardAmount));
        talrinoDigitalWallet.setAuthAmount(amountFormat.format(modifiedCardAmount));
        talrinoDigitalWallet.setTipAmountCheckLevel(amountFormat.format(mTipAmount - tipAmount));
        talrinoDigitalWallet.setBillingInfo(mGooglePaySdkResponse.getPaymentMethodData().getInfo().getBillingAddress());

        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            talrinoDigitalWallet.setCorrelationId(dynamicFPSessionId);
            talrinoDigitalWallet.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

        talrinoDigitalWallet.setCurrencyCode("USD");
        talrinoDigitalWallet.setSdkVersion("ECv1");
        talrinoDigitalWallet.setStatus("SUCCESS");
        talrinoDigitalWallet.setTransType("GP");
        try {
            // Same token handling as the single Google Pay submit: quotes dropped, escapes kept,
            // then URL-encoded and written back.
            String data = gson.toJson(mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().getToken());
            data = data.substring(1, data.length() - 1);
            Log.i(TAG, "submitOrderWithGooglePay: token prepared");
            String dataToEncode = data;
            mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().setToken(URLEncoder.encode(dataToEncode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithGooglePay: ", e);
        }
        talrinoDigitalWallet.setTranscationInfo(mGooglePaySdkResponse.getPaymentMethodData());
        talrinoDigitalWallet.getTranscationInfo().setDescription(URLEncoder.encode(mGooglePaySdkResponse.getPaymentMethodData().getDescription()));
        SubmitMobilePayGooglePayModel submitMobilePayGooglePayModel = new SubmitMobilePayGooglePayModel();
        List<MobilePayGooglePayPaymentDetails> mobilePayGooglePayPaymentDetails = new ArrayList<>();
        MobilePayGooglePayPaymentDetails paymentDetails = new MobilePayGooglePayPaymentDetails();
        paymentDetails.setTalrinoDigitalWallet(talrinoDigitalWallet);
        mobilePayGooglePayPaymentDetails.add(paymentDetails);
        // The gift card entry follows the wallet entry in the same list, so both payments go in
        // one request.
        MobilePayGooglePayPaymentDetails paymentDetailsGC = new MobilePayGooglePayPaymentDetails();
        GiftCardSubmitModel giftCard = new GiftCardSubmitModel();
        giftCard.setAmount(amountFormat.format(modifiedGiftCardAmount));
        giftCard.setAuthAmount(amountFormat.format(modifiedGiftCardAmount));
        giftCard.setTipAmount(amountFormat.format(tipAmountPercentage));
        giftCard.setGiftCardType(getString(R.string.lnhorn));
        giftCard.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCard.setCorrelationId(dynamicFPSessionId);
            giftCard.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paymentDetailsGC.setGiftCard(giftCard);
        mobilePayGooglePayPaymentDetails.add(paymentDetailsGC);
        submitMobilePayGooglePayModel.setPaymentDetails(mobilePayGooglePayPaymentDetails);

        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayGooglePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayGooglePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = false;
            // A split payment sets both the gift card and the Google Pay flag.
            mIsMobilePayGooglePayPayment = true;
            MobilePayPaymentServices.getInstance().submitMobilePayGooglePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayGooglePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Pays the whole balance and tip with the selected credit card.
     */
    private void submitMobilePayPaymentCreditCard() {
        SubmitMobilePayModel submitMobilePayModel = new SubmitMobilePayModel();
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        CreditCardSubmitModel creditCard = new CreditCardSubmitModel();

        creditCard.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        creditCard.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        creditCard.setTipAmount(amountFormat.format(mTipAmount));
        creditCard.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCard.setCreditCardType(mSelectedCreditCard.getCardType());
        creditCard.setExpirationMonth(mSelectedCreditCard.getExpirationMonth());
        creditCard.setExpirationYear(mSelectedCreditCard.getExpirationYear());
        creditCard.setCardAlias(mSelectedCreditCard.getCardAlias());
        creditCard.setNickName(mSelectedCreditCard.getNameOnCard());
        creditCard.setTax(null);
        creditCard.setTemporary(null);
        creditCard.setIsUsed(null);
        BillingAddress billingAddress = mapBillingAddress(mSelectedCreditCard);
        billingAddress.setSavedAddress(null);
        creditCard.setBillingAddress(billingAddress);

        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            creditCard.setCorrelationId(dynamicFPSessionId);
            creditCard.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        creditCard.setIsDefaultList(null);
        creditCard.setAccepted(null);
        // Only a card added in this session and marked temporary goes as a one-off credit card:
        // not saved to the profile and not the default. A saved card, or a new one that is not
        // temporary, goes in the vaulted slot as a card on file.
        if (mNewAddedCardToken != null && (mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken()))) {
            if (mSelectedCreditCard.getTemporary()) {
                creditCard.setAcceptClientType("app-mobilepay-tokenize");
                creditCard.setSaveCardToProfile(false);
                creditCard.setAcceptConceptCode("LH");
                paymentDetails.setDefaultCard(false);
                paymentDetails.setCreditCard(creditCard);
            } else {
                paymentDetails.setCardOnFile(true);
                paymentDetails.setVaultedCard(creditCard);
            }
        } else {
            paymentDetails.setCardOnFile(true);
            paymentDetails.setVaultedCard(creditCard);
        }
        paymentDetailsList.add(paymentDetails);
        submitMobilePayModel.setPaymentDetails(paymentDetailsList);


        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            mIsMobilePayCreditCardPayment = true;
            mIsMobilePayGiftCardPayment = false;
            mIsMobilePayPaypalPayment = false;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Pays the whole balance and tip with the selected gift card. Its own balance is not checked
     * against the charge here.
     */
    private void submitMobilePayPaymentGiftCard() {
        SubmitMobilePayModel submitMobilePayModel = new SubmitMobilePayModel();
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        GiftCardSubmitModel giftCard = new GiftCardSubmitModel();

        giftCard.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        giftCard.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        giftCard.setTipAmount(amountFormat.format(mTipAmount));
        giftCard.setGiftCardType(getString(R.string.lnhorn));
        giftCard.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCard.setCorrelationId(dynamicFPSessionId);
            giftCard.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paymentDetails.setGiftCard(giftCard);
        paymentDetailsList.add(paymentDetails);
        submitMobilePayModel.setPaymentDetails(paymentDetailsList);


        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = false;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Splits the order between the selected gift card and the selected credit card.
     */
    private void submitMobilePayPaymentSplitCC() {
        float modifiedGiftCardAmount = 0.0f;
        float modifiedCardAmount = 0.0f;
        float tipAmount = 0.0f;
        // Share of the tip carried by the gift card, proportional to its balance
        float tipAmountPercentage = (mSelectedGiftCard.getGiftCardBalance() / (mMobilePayOrderDetails.getBalance() + mTipAmount)) * mTipAmount;

        tipAmount = tipAmountPercentage;

        // Same split as the split Google Pay submit. With balance 40, tip 10 and a gift card
        // balance of 25, each side gets amount 20 and tip 5. It needs a gift card balance below
        // balance plus tip.
        modifiedGiftCardAmount = mSelectedGiftCard.getGiftCardBalance() - tipAmount;
        modifiedCardAmount = mMobilePayOrderDetails.getBalance() - modifiedGiftCardAmount;

        SubmitMobilePayModel submitMobilePayModel = new SubmitMobilePayModel();
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        CreditCardSubmitModel creditCard = new CreditCardSubmitModel();
        creditCard.setAmount(amountFormat.format(modifiedCardAmount));
        creditCard.setAuthAmount(amountFormat.format(modifiedCardAmount));
        creditCard.setTipAmount(amountFormat.format(mTipAmount - tipAmount));
        creditCard.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCard.setCreditCardType(mSelectedCreditCard.getCardType());
        creditCard.setExpirationMonth(mSelectedCreditCard.getExpirationMonth());
        creditCard.setExpirationYear(mSelectedCreditCard.getExpirationYear());
        creditCard.setCardAlias(mSelectedCreditCard.getCardAlias());
        creditCard.setNickName(mSelectedCreditCard.getNameOnCard());
        creditCard.setBillingAddress(mapBillingAddress(mSelectedCreditCard));

        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            creditCard.setCorrelationId(dynamicFPSessionId);
            creditCard.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        creditCard.setIsDefaultList(null);
        creditCard.setAccepted(null);
        // Same card routing as the single card submit: new temporary cards as one-off credit
        // cards, everything else as vaulted cards on file.
        if (mNewAddedCardToken != null && (mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken()))) {
            if (mSelectedCreditCard.getTemporary()) {
                creditCard.setAcceptClientType("app-mobilepay-tokenize");
                creditCard.setSaveCardToProfile(false);
                creditCard.setAcceptConceptCode("LH");
                paymentDetails.setDefaultCard(false);
                paymentDetails.setCreditCard(creditCard);
            } else {
                paymentDetails.setCardOnFile(true);
                paymentDetails.setVaultedCard(creditCard);
            }
        } else {
            paymentDetails.setCardOnFile(true);
            paymentDetails.setVaultedCard(creditCard);
        }
        paymentDetailsList.add(paymentDetails);
        // The gift card entry is added after the card entry, and both go in one request.
        PaymentDetails paymentDetailsGC = new PaymentDetails();
        GiftCardSubmitModel giftCard = new GiftCardSubmitModel();
        giftCard.setAmount(amountFormat.format(modifiedGiftCardAmount));
        giftCard.setAuthAmount(amountFormat.format(modifiedGiftCardAmount));
        giftCard.setTipAmount(amountFormat.format(tipAmount));
        giftCard.setGiftCardType(getString(R.string.lnhorn));
        giftCard.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCard.setCorrelationId(dynamicFPSessionId);
            giftCard.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

        paymentDetailsGC.setGiftCard(giftCard);
        paymentDetailsList.add(paymentDetailsGC);

        submitMobilePayModel.setPaymentDetails(paymentDetailsList);


        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {

            mIsMobilePayCreditCardPayment = true;
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = false;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * The dialog can't be cancelled or closed by touching outside, so only OK closes it. For a
     * split gift card payment, OK first restarts fetching payment details with the entered payment
     * code.
     */
    private void showCreditCardValidationFailed() {
        final TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
        talrinoDialog.createDialog(null, getResources().getString(R.string.cc_validation_failed),
                getResources().getString(R.string.button_text_ok), "");
        talrinoDialog.setCanceledOnTouchOutside(false);
        talrinoDialog.setCancelAble(false);
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (splitGiftCard) {
                    startGettingPaymentDetails(mPaymentCodeEt.getText().toString());
                }
                talrinoDialog.dismiss();
            }
        });
        talrinoDialog.show();
    }




    /**
     * Maps a failed payment-code lookup to a dialog. A lock error, matched by message text or
     * case-insensitively by code, gets its own dialog. Any other failure marks the code invalid.
     * The progress dialog is dismissed in every branch.
     */
    private void showErrorMessageForPaymentCode(ErrorModel errorModel) {
        if (errorModel != null && errorModel.getError() != null) {
            String message = errorModel.getError().getMessage();
            if (message.contains(getString(R.string.lock_order_error)) || getString(R.string.lock_order_error)
                    .equalsIgnoreCase(errorModel.getError().getCode())) {
                CommonUtils.showDialog(getActivity(),
                                       getString(R.string.payment_checked_has_been_updated_title),
                                       getString(R.string.payment_checked_has_been_updated_message),
                                       getString(R.string.ok_btn), null,
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialogInterface, int i) {
                                           }
                                       }, null);
            } else if (message.contains("closed".toLowerCase()) || message.contains("paid".toLowerCase())) {
                CommonUtils.showDialog(getActivity(),
                                       getString(R.string.payment_checked_title),
                                       getString(R.string.payment_checked_message),
                                       getString(R.string.ok_got_it),
                                       null,
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialogInterface, int i) {
                                           }
                                       }, null);
                // The code is also marked invalid behind the closed or paid dialog.
                showInvalidPaymentCode();
            } else {
                showInvalidPaymentCode();
            }
        } else {
            showInvalidPaymentCode();
        }
        dismissProgressDialog();
    }

    /**
     * Clears the back stack first, so returning from confirmation cannot reopen payment for an
     * already paid order.
     */
    private void navigateToOrderConfirmationScreen(MPayOrderPaymentRes mPayOrderPaymentRes) {
        getTabFragmentManager().clearAllStackExceptHome();
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.MOBILE_PAY_PAYMENT_RESPONSE", mPayOrderPaymentRes);
        // Payment methods that were not used are passed as null, so the confirmation screen has to
        // accept missing details.
        bundle.putSerializable("keys.MOBILE_PAY_PAID_GIFT_CARD_DETAILS", mPaidGiftCardDetails);
        bundle.putSerializable("keys.MOBILE_PAY_PAID_CREDIT_CARD_DETAILS", mPaidCreditCardDetails);
        bundle.putSerializable("keys.MOBILE_PAY_PAID_PAYPAL_DETAILS", mPaidPaypalDetails);
        bundle.putSerializable("keys.MOBILE_PAY_PAID_GOOGLE_PAY_DETAILS", mPaidGooglePayDetails);
        bundle.putSerializable("keys.MOBILE_PAY_ORDER_DETAILS", mMobilePayOrderDetails);
        // The receipt email is passed exactly as typed, even if empty.
        bundle.putString("keys.MOBILE_PAY_GUEST_EMAIL", mSendReceiptEmailEditText.getText().toString());
        // The float tip is widened to double, so the confirmation screen must read it with
        // getDouble.
        bundle.putDouble("keys.PAYMENT_TIP_AMOUNT", mTipAmount);

        getTabFragmentManager().addFragmentInCurrentTab((MobilePayOrderConfirmationFragment) instantiate(
                getActivity(), MobilePayOrderConfirmationFragment.class.getName(), bundle));

    }

    /**
     * Chooses between split and single payment and between gift card, credit card, PayPal and
     * Google Pay, then either prompts for CVV, starts wallet checkout, or submits directly.
     */
    private void mobilePayPayment() {
        // Split payment is needed when the gift card cannot cover the balance plus tip. With a
        // balance of 40.00 and a tip of 8.00, a card holding 45.00 fails the check, since 45 < 48.
        // A gift card carried over from an earlier step (mIsSelectedGCFromPrev) never takes this
        // branch.
        if (!mIsSelectedGCFromPrev && mSelectedGiftCard != null && (mSelectedGiftCard.getGiftCardBalance() < (
                mMobilePayOrderDetails.getBalance() + mTipAmount))) {
            dismissProgressDialog();
            if (mSelectedCreditCard != null) {
                mIsSplitPaymentCC = true;
                mIsSplitPaymentPP = false;
                mIsSplitPaymentGP = false;
                // CVV is requested only for saved cards. Card tokens in mNewAddedCardToken were
                // entered in this session and skip the prompt.
                if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext())
                        .isEnableCVVAuthentication() && !mNewAddedCardToken.contains(
                        mSelectedCreditCard.getPaymentCardToken())) {
                    controlInputCVVDialog(mSelectedCreditCard.getCardType(), mSelectedCreditCard.getCardAlias(), true,
                                          false, false, 3);
                } else {
                    submitOrderPayAtRestaurantProcess();
                }
            } else if (mSelectedPaypal != null) {
                mIsSplitPaymentCC = false;
                mIsSplitPaymentPP = true;
                mIsSplitPaymentGP = false;
                checkMobilePayPaypalData();
            } else if (mPaymentModeView != null && mPaymentModeView.isGooglePaySelected()) {
                mIsSplitPaymentCC = false;
                mIsSplitPaymentPP = false;
                mIsSplitPaymentGP = true;
                checkMobilePayGooglePayData();
            } else {
                // A gift card is short but no second method is chosen, so the balance handling is
                // left to checkGCBalanceForPaymentProcess.
                checkGCBalanceForPaymentProcess();
            }
        } else {
            //Paypal
            if (mSelectedPaypal != null) {

                // Drop a carried-over gift card so the submit step does not route to the gift card
                // branch. submitOrderPayAtRestaurantProcess checks mSelectedGiftCard before
                // mIsPayPalActive and mIsGooglePayActive.
                if (mIsSelectedGCFromPrev) {
                    this.mSelectedGiftCard = null;
                }
                mIsPayPalActive = true;
                // A static flag on the activity, so it stays visible across screens until
                // something resets it.
                MainActivity.mPaypalIsInProgress = true;
                mIsSplitPaymentPP = false;
                checkMobilePayPaypalData();

            } else if (mPaymentModeView != null && mPaymentModeView.isGooglePaySelected()) {
                if (mIsSelectedGCFromPrev) {
                    this.mSelectedGiftCard = null;
                }
                mIsGooglePayActive = true;
                mIsSplitPaymentGP = false;
                checkMobilePayGooglePayData();

            } else {    //Credit card
                if (mIsSelectedGCFromPrev) {
                    this.mSelectedGiftCard = null;
                }
                mIsSplitPaymentCC = false;
                if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext())
                        .isEnableCVVAuthentication() && mSelectedCreditCard != null
                        && !mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())) {

                    controlInputCVVDialog(mSelectedCreditCard.getCardType(), mSelectedCreditCard.getCardAlias(), true,
                                          false, false, 3);
                } else {
                    submitOrderPayAtRestaurantProcess();
                }

            }
        }
    }

    private void checkMobilePayPaypalData() {


        // The progress dialog is shown only when a network is available, but checkout or
        // submission still runs without one.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            showLoadingProgressDialog(requireContext());
        }

        // The first pass has no nonce, so PayPal checkout starts for the full mTotalDueAmount. The
        // approved result comes back through onSuccess, which re-enters mobilePayPayment when
        // isFromMobilePay is set.
        if (payPalAccountNonce == null) {
            mSmartPayPaymentInProgress = true;
            PayPalService.getInstance()
                    .setupBraintreeAndStartExpressCheckout("US", amountFormat.format(mTotalDueAmount),
                                                           requireContext().getString(R.string.app_name),
                                                           getActivity());
        } else {
            submitOrderPayAtRestaurantProcess();
        }
    }

    private void checkMobilePayGooglePayData() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            showLoadingProgressDialog(requireContext());
        }
        // The first pass has no payment data, so the Google Pay sheet opens. Submission happens
        // only after the data is returned.
        if (mGooglePayPaymentData != null) {
            submitOrderPayAtRestaurantProcess();
        } else {
            mSmartPayPaymentInProgress = true;
            requestPayment();
        }
    }

    private void submitOrderPayAtRestaurantProcess() {
        // This local copy is re-read from stored site settings and hides the siteConfigModel field
        // for the rest of the method.
        SiteConfigModel siteConfigModel =
                (SiteConfigModel) com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                        .convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()),
                                            SiteConfigModel.class);
        // The restaurant limit applies unless it is 0, in which case the site-wide limit is used.
        // Without restaurantDetail the limit stays 0, and 0 means no limit. If the restaurant
        // limit is 0 and the site limit is 500, a total of exactly 500 is already rejected because
        // the check is >=.
        int getmPayMaxThreshold = 0;
        if (restaurantDetail != null) {
            getmPayMaxThreshold =
                    restaurantDetail.getmPayMaxThreshold() == 0 ? siteConfigModel.getmPayMaxThreshold() :
                    restaurantDetail.getmPayMaxThreshold();
        }

        if (getmPayMaxThreshold != 0 && mTotalDueAmount >= getmPayMaxThreshold) {
            CommonUtils.showErrorDialog(getContext(), "", getString(R.string.mobilepay_total_amt_limit),
                                        getString(R.string.ok_button), "");
        } else {
            showLoadingProgressDialog(getActivity());
            // Branch order matters: split flags first, then gift card, then PayPal, then Google
            // Pay, and credit card last. A stale flag or a leftover gift card overrides the method
            // the user picked.
            if (mIsSplitPaymentCC) {
                submitMobilePayPaymentSplitCC();
            } else if (mIsSplitPaymentPP) {
                submitMobilePayPaymentSplitPayPal();
            } else if (mIsSplitPaymentGP) {
                submitMobilePayPaymentSplitGooglePay();
            } else if (mSelectedGiftCard != null) {
                submitMobilePayPaymentGiftCard();
            } else if (mIsPayPalActive) {
                submitMobilePayPaymentPayPal();
            } else if (mIsGooglePayActive) {
                submitMobilePayPaymentGooglePay();
            }
            else {
                submitMobilePayPaymentCreditCard();
            }
        }
    }

    private void mobilePayApplyCouponProcess(String couponCode) {
        try {
            showLoadingProgressDialog(getActivity());
            MobilePayCouponReq mobilePayCouponReq = new MobilePayCouponReq();
            mobilePayCouponReq.setCouponCode(couponCode);
            // The service takes the apply flag as the string "true" or "false", not as a boolean.
            mobilePayCouponReq.setIsApply("true".toLowerCase());
            MobilePayPaymentServices.getInstance()
                    .applyCoupon(getActivity(), mMobilePayOrderDetails.getOrderId(), mobilePayCouponReq,
                                 mobilePayApplyCouponCallBack);
        } catch (Exception exception) {
            LOG.e(TAG, "Error: ", exception);
        }
    }

    private void mobilePayRemoveCouponProcess() {
        if (mAppliedCouponCode != null) {
            try {
                showLoadingProgressDialog(getActivity());
                MobilePayCouponReq mobilePayCouponReq = new MobilePayCouponReq();
                mobilePayCouponReq.setCouponCode(mAppliedCouponCode);
                mobilePayCouponReq.setIsApply("false".toLowerCase());
                // The code is cleared before the request is sent. While it stays null, the guard
                // above blocks a second removal request.
                mAppliedCouponCode = null;
                MobilePayPaymentServices.getInstance()
                        .applyCoupon(getActivity(), mMobilePayOrderDetails.getOrderId(), mobilePayCouponReq,
                                     mobilePayApplyCouponCallBack);
            } catch (Exception exception) {
                LOG.e(TAG, "Error: ", exception);
            }
        }
    }

    /**
     * The lock-check result is ignored. Success, failure and a thrown BaseException all end in the
     * fraud screen; the call only reports the blocked code first.
     */
    private void showDialogErrorChargeBack(final String paymentCode) {
        LockCheckRequestModel lockCheckRequestModel = new LockCheckRequestModel();
        lockCheckRequestModel.setPaymentCode(paymentCode);
        lockCheckRequestModel.setConceptCode("OG");

        try {
            showLoadingProgressDialog(getActivity());
            MobilePayPaymentServices.getInstance()
                    .mobilepayLockCheck(getActivity(), lockCheckRequestModel, new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            dismissProgressDialog();
                            // success response after lock check
                            navigateToFraudScenario();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            dismissProgressDialog();
                            // failure response after lock check
                            navigateToFraudScenario();
                        }
                    });
        } catch (BaseException exception) {
            LOG.e(TAG, "Error: ", exception);
            dismissProgressDialog();
            navigateToFraudScenario();
        }
    }

    private void navigateToFraudScenario() {
        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.mobile_pay_charge_back_error_message));
        // Resets the home tab before adding the landing screen, so back navigation cannot return
        // to the payment flow.
        getTabFragmentManager().clearStackInTabAndSelect(OGTabId.HOME);
        getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment) instantiate(
                getActivity(), MobilePayLandingScreenFragment.class.getName()));
    }

    private void setImeActionDone() {
        mPaymentCodeEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPaymentCodeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's Done action and a hardware Enter, with Enter acting
                // only on key-down so one press does not submit twice.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    resetToDefaultPaymentETView();
                    String paymentCode = mPaymentCodeEt.getText().toString();
                    if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), paymentCode)) {
                        showDialogErrorChargeBack(mPaymentCode);

                    } else {
                        startGettingPaymentDetails(paymentCode);
                    }
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
    }

    private void startGettingPaymentDetails(final String paymentCode) {
        // Dashes are removed only for emptiness and format checks. The code sent to
        // getPaymentDetails or the browser keeps them, so "123-456" is checked as "123456" but
        // sent as typed.
        String numberOnly = paymentCode.replaceAll("-", "");
        if (!paymentCode.isEmpty()) {
            // a code starting with a dash is ignored
            if (!paymentCode.substring(0, 1).equalsIgnoreCase("-")) {
                // The chargeback-guest block applies only to logged-in users or when
                // authentication is enabled. A missing profile counts as not allowed.
                if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity()) ||
                        MobilePayUtils.isAuthenticatedEnabled(getContext())) {
                    if (siteConfigModel.getMobilePay().isDisableMobilePayForChargeBackGuest() && (userProfileModel == null ||
                            !userProfileModel.isAllowMobilePay())) {
                        navigateToFraudScenario();
                        return;
                    }
                }
                // A code made only of dashes ends up empty here and is treated as invalid.
                if (!numberOnly.trim().isEmpty()) {
                    if (MobilePayUtils.validatePaymentCode(numberOnly)) {
                        SiteConfigModel siteConfigModel = (SiteConfigModel)
                                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                                PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()),
                                SiteConfigModel.class);

                        hideSoftKeyboard();
                        // App payment wins over web payment. With web payment the browser opens
                        // only after the user confirms the dialog, and with neither enabled an
                        // error is shown.
                        if (siteConfigModel.isAppPayEnabled()) {
                            // The blocked-code check runs again here because this method is also
                            // reachable without the editor action.
                            if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), paymentCode)) {
                                showDialogErrorChargeBack(mPaymentCode);
                            } else {
                                try {
                                    showLoadingProgressDialog(getActivity());
                                    MobilePayPaymentServices.getInstance().getPaymentDetails(getActivity(), paymentCode,
                                                                                             getPaymentDetailsCallBack);
                                } catch (Exception exception) {
                                    LOG.e(TAG, "Error: ", exception);
                                }
                            }
                        } else if (siteConfigModel.isWebPayEnabled()) {
                            CommonUtils.showTalrinoDialog(getContext(),getString(R.string.web_pay_enabled_title),"",getString(R.string.ok_button),getString(R.string.cancel_btn), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                   MobilePayUtils.startBrowserMobilePay(paymentCode);
                                }
                            },null).show();
                        } else {
                            CommonUtils.showErrorDialog(getContext(), "", getString(R.string.web_pay_disabled_title),
                                                        getString(R.string.ok_button), "");
                        }
                    } else {
                        showInvalidPaymentCode();
                    }
                } else {
                    showInvalidPaymentCode();
                }
            }
        } else {
            showInvalidPaymentCode();
        }
    }

    @Override
    public void onSuccess(String message) {
        // The listener can fire after the fragment is detached, so nothing touches the UI then.
        if (getActivity() != null && isAdded()) {
            boolean isPaymentSuccess = false;
            try {
                // The PayPal result arrives encrypted and must be decrypted before JSON parsing.
                // Any failure here lands in the catch and shows the unreachable-server dialog.
                String respBody = CommonUtils.decryptMessage(message, requireContext());
                JSONObject responseObj = new JSONObject(respBody);
                // Parse the response
                paypalResponse = (PaypalResponse) CommonUtils.convertJsonToClass(responseObj.toString(),
                                                                                 PaypalResponse.class);

                // Only the exact status "APPROVED" proceeds to payment; any other value, including
                // null, is treated as a failure.
                if (paypalResponse.getAuthStatus() != null && paypalResponse.getAuthStatus()
                        .equals("APPROVED")) {

                    // If Paypal Authorised by user, then proceed with Payment
                    // Process
                    if (isFromMobilePay) {
                        mobilePayPayment();
                    } else {
                        submitOrderWithPayPal(paypalResponse);
                    }
                    // Set only after payment starts, so the finally block leaves that flow's
                    // progress dialog open.
                    isPaymentSuccess = true;

                } else if (paypalResponse.getErrorResponse() != null && paypalResponse.getErrorResponse()
                        .getFault() != null && paypalResponse.getErrorResponse().getFault()
                        .getFaultDescription() != null) {

                    // The server fault description is shown only when every level of the error
                    // object is present; otherwise the generic message follows.
                    DialogUtil.showDialog(requireContext(), getResources()
                                                  .getString(R.string.error_title), paypalResponse.getErrorResponse()
                                                  .getFault().getFaultDescription(),
                                          getFragmentManager());

                } else {
                    DialogUtil.showDialog(requireContext(),
                                          getResources().getString(R.string.error_title),
                                          getString(R.string.server_not_reachable), getFragmentManager());
                }

            } catch (Exception e) {
                DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title),
                                      getString(R.string.server_not_reachable), getFragmentManager());
            } finally {
                // the payment flow keeps its own progress dialog after approval
                if (!isPaymentSuccess) {
                    dismissProgressDialog();
                }
            }
        }
    }

    @Override
    public void onFailure(Object response) {
        if (getActivity() != null && isAdded()) {
            // Any PayPal failure shows the chargeback error message, not a PayPal-specific one.
            dismissProgressDialog();
            DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title),
                                  getString(R.string.mobile_pay_charge_back_error_message),
                                  getActivity().getSupportFragmentManager());
        }
    }

    public void hidePayAtRestAmount() {
        llPaymentTextDisplay.setVisibility(View.GONE);
    }





    @Override
    public void onClick(int position, boolean isForCreditCardSelected) {
        // In split mode the adapter keeps a multi-selection next to the gift card. Otherwise
        // selecting a card clears every other selection.
        if (splitGiftCard) {
            mPaymentAdapter.clearMultiCreditSelection(position);
        } else {
            mPaymentAdapter.clearSelection(position);
        }

        clearPaymentModeView();
        checkCardDetails(position);
        mRecyclerView.smoothScrollToPosition(position);
        clearHighlight(position);
        // In split mode a gift card stays selected but is never shown highlighted.
        if (splitGiftCard) {
            if (listBothCard.get(position).isGiftCard()) {
                listBothCard.get(position).setHighlighted(false);
            }
        }
        // A full refresh is needed because selection and highlight may have changed on several
        // rows, not only the tapped one.
        mPaymentAdapter.notifyDataSetChanged();
    }

    @Override
    public void scrollTo(int paymentPageNum) {
        // Card details and highlights are updated before the jump, and the scroll is not animated,
        // unlike the smooth scroll used on a tap.
        checkCardDetails(paymentPageNum);
        clearHighlight(paymentPageNum);
        mPaymentAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(paymentPageNum);
    }

    private void showInvalidPaymentCode() {
        mPaymentCodeEt.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_color));
        mPaymentCodeLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_color));
        mPaymentCodeLabel.setText(getActivity().getString(R.string.mobile_pay_invalid_payment_code));
    }

    private void showValidPaymentCode() {
        mPaymentCodeEt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        mPaymentCodeLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        mPaymentCodeLabel.setText(getActivity().getString(R.string.payment_code));
    }

    private void resetToDefaultPaymentETView() {
        mPaymentCodeEt.setEnabled(false);
        mEditImageView.setVisibility(View.VISIBLE);
        mCancelImageView.setVisibility(View.GONE);
    }

    private void sendEmailReceipt(String emailId) {
        EmailTemplateReq emailTemplateReq = new EmailTemplateReq();
        emailTemplateReq.setEmailId(emailId);
        // The check number and order id come from the mobile pay order, so that order must be
        // loaded before a receipt is sent.
        emailTemplateReq.setCheckNumber(mMobilePayOrderDetails.getCheckNumber());
        try {
            PaymentService.getInstance().sendEmailReceipt(getActivity(),
                    mMobilePayOrderDetails.getOrderId(), emailTemplateReq, sendEmailReceiptCallBack);
        } catch (BaseException be) {
            LOG.e(TAG, "Error: ", be);
        }
    }

    private void onSendEmailSuccess(Response<String> response) {
        if (response.isSuccessful()) {
            JSONObject responseObject;
            // The body may be plain JSON or an encrypted message. Plain parsing is tried first and
            // decryption is the fallback. If both fail, the method returns without reporting
            // anything.
            try {
                responseObject = new JSONObject(response.body());
            } catch (JSONException er) {
                LOG.e(TAG, "Error: ", er);
                try {
                    responseObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getContext()));
                    LOG.e(TAG, "create response" + responseObject);
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    return;
                }
            }
            // An error object in a successful HTTP response is only logged, and the user is not
            // told.
            if (responseObject.has("error")) {
                try {
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(getContext(),
                            responseObject.toString(), ErrorModel.class);
                    if (null != errorModel && errorModel.getError() != null) {
                        LOG.e(TAG, "Error: ", errorModel.getError().getMessage());
                    }
                } catch (JsonSyntaxException exp) {
                    LOG.e(TAG, "Error: ", exp);
                }
            }
        }
    }

    /**
     * Builds the Google Pay payment data request for the amount due and starts
     * the Google Pay sheet; the result comes back with request code 991.
     */
    public void requestPayment() {
        // The button stays unclickable while the sheet is open, and handleGooglePayResponse turns
        // it back on, so a second tap cannot start another request.
        mGooglePayBtn.setClickable(false);
        Optional<JSONObject> paymentDataRequestJson = PaymentsUtil.getPaymentDataRequest(
                amountFormat.format(mTotalDueAmount), siteConfigModel.getGooglePayConfig());

        if (!paymentDataRequestJson.isPresent()) {
            return;
        }

        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());
        if (request != null) {
            AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), requireActivity(), 991);
        }
    }

    /**
     * Handles the response after getting payment data back from GooglePay.SDK or any error
     * has occurred while getting payment data.
     *
     * @param resultCode Result code of the request.
     * @param data       Intent object carrying the result data.
     */
    public void handleGooglePayResponse(final int resultCode, final Intent data) {

        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                dismissProgressDialog();
                DialogUtil.showDialog(requireContext(),
                        getResources().getString(R.string.error_title_gpay),
                        getResources().getString(R.string.gpay_cancel_payment), getFragmentManager());
                break;
            case Activity.RESULT_OK:
                // The payment data is kept in a field as well as passed on, so it is still there
                // after the pickup-time dialog.
                mGooglePayPaymentData = PaymentData.getFromIntent(data);
                // Mobile pay goes straight to payment. Only regular orders check that the pickup
                // time is still available before submitting.
                if (isFromMobilePay) {
                    mobilePayPayment();
                } else if (!isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
                    showIdleModalPickupTimeDialog();
                } else {
                    submitOrderWithGooglePay(mGooglePayPaymentData);
                }
                break;
            case AutoResolveHelper.RESULT_ERROR:
                dismissProgressDialog();
                Status status = AutoResolveHelper.getStatusFromIntent(data);
                googlePayErrorHandle(status.getStatusCode());
                break;
            default:
                // Do nothing.
        }
        // This runs for every result code, including ones the default case ignores.
        mGooglePayBtn.setClickable(true);
    }

    private void googlePayErrorHandle(int statusCode) {
        // 7 is the network error status code
        if (statusCode == 7){
            DialogUtil.showDialog(requireContext(),
                    getResources().getString(R.string.error_title),
                    getResources().getString(R.string.gpay_network_error), getFragmentManager());
        } else {
            DialogUtil.showDialog(requireContext(),
                    getResources().getString(R.string.error_title),
                    getResources().getString(R.string.gpay_error), getFragmentManager());
        }
    }

    private void submitOrderWithGooglePay(PaymentData paymentData) {
        mGooglePaySdkResponse =
                new GsonBuilder().create().
                        fromJson(paymentData.toJson(), GooglePayResponse.class);

        // If Gson yields no object, the progress dialog is closed and nothing is submitted.
        if (null == mGooglePaySdkResponse) {
            dismissProgressDialog();
            return;
        }

        // Phone number example: "(555) 123-4567" becomes "555-123-4567". The opening parenthesis
        // is removed, the closing one becomes a hyphen and spaces are removed.
        String formattedNo = loyalityPhNo.replaceAll("\\(", "");
        formattedNo = formattedNo.replaceAll("\\)", "-");
        formattedNo = formattedNo.replaceAll(" ", "");

        SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        submitOrderModel.setPaymentAlreadyProcessed("false");
        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(formattedNo);

        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        TalrinoDigitalWallet talrinoDigitalWallet = new TalrinoDigitalWallet();
        talrinoDigitalWallet.setSdkVersion("ECv1");
        talrinoDigitalWallet.setTransType("GP");
        talrinoDigitalWallet.setCurrencyCode("USD");
        talrinoDigitalWallet.setStatus("SUCCESS");
        talrinoDigitalWallet.setBillingInfo(mGooglePaySdkResponse.getPaymentMethodData().getInfo());
        String data = "";

        try {
            // Gson writes a string token as a quoted JSON string. Dropping the first and last
            // characters removes those quotes and keeps the escaped content, which is then
            // URL-encoded as UTF-8.
            String tokenString = new GsonBuilder().create().toJson(mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().getToken());
            data = tokenString.substring(1, tokenString.length() - 1);
            Log.i(TAG, "submitOrderWithGooglePay: encoding token");
            String encodedTokenValue = URLEncoder.encode(data, "UTF-8");
            // If encoding throws, this line is skipped and the token stays as the SDK returned it.
            mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().setToken(encodedTokenValue);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithGooglePay: ",  e);
        }
        talrinoDigitalWallet.setTranscationInfo(mGooglePaySdkResponse.getPaymentMethodData());
        // The single-argument encode uses the platform default charset, unlike the explicit UTF-8
        // used for the token.
        String encodedDescription = URLEncoder.encode(mGooglePaySdkResponse.getPaymentMethodData().getDescription());
        talrinoDigitalWallet.getTranscationInfo().setDescription(encodedDescription);

        // Fraud-protection fields are sent only when both the app flag and the site config flag
        // for Google Pay are on.
        if (isEnableFraudProtectForApp && siteConfigModel.isFraudProtectAppGooglePayEnabled()) {
            talrinoDigitalWallet.setCorrelationId(dynamicFPSessionId);
            talrinoDigitalWallet.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

        if (splitGiftCard) {
            // Worked example of the split: due 30, gift card 10, tip 4 gives a total of 40 and a
            // gift card tip of 10/40 × 4 = 1. The gift card then gets 9 plus a tip of 1, the user
            // tip is 3, and the wallet amount is 40 − (10 + 3) = 27. Wallet amount plus user tip
            // is 27 + 3 = 30, which is the amount due.
            float totalAmount = mTotalDueAmount + mPayableAmountBySelectedGC;
            float tip = mTipAmount;
            // gift card's share of the tip, proportional to its share of the total
            float gcTip = mPayableAmountBySelectedGC / totalAmount * tip;
            float userTip = tip - gcTip;

            PaymentDetails giftCardSplitPaymentDetails = new PaymentDetails();
            giftCardSplitPaymentDetails.setTransType(getString(R.string.gcb));
            giftCardSplitPaymentDetails.setStatus(getString(R.string.success));
            giftCardSplitPaymentDetails.setAuthTransID("");
            giftCardSplitPaymentDetails.setGiftCard(splitPaymentWithPaypal(
                    mPayableAmountBySelectedGC - gcTip, gcTip));

            // The gift card entry is added before the wallet entry, so in split mode the list
            // always holds the gift card first and Google Pay last.
            paymentDetailsList.add(giftCardSplitPaymentDetails);

            // This works out to mTotalDueAmount minus userTip. The user's share of the tip goes
            // separately in the check-level tip below, not in the amount.
            talrinoDigitalWallet.setAmount(amountFormat.format(
                    totalAmount - (mPayableAmountBySelectedGC + userTip)));
            talrinoDigitalWallet.setAuthAmount(amountFormat.format(
                    totalAmount - (mPayableAmountBySelectedGC + userTip)));
            talrinoDigitalWallet.setTipAmountCheckLevel(amountFormat.format(userTip));
        } else {
            // When the payment is not split, the amount comes from the order's pricing summary
            // total, not from mTotalDueAmount.
            talrinoDigitalWallet.setAmount(amountFormat.format(
                    orderModel.getOrders().getPricingSummary().getTotal()));
            talrinoDigitalWallet.setAuthAmount(amountFormat.format(
                    orderModel.getOrders().getPricingSummary().getTotal()));
            talrinoDigitalWallet.setTipAmountCheckLevel(amountFormat.format(mTipAmount));
        }
        paymentDetails.setTalrinoDigitalWallet(talrinoDigitalWallet);
        paymentDetailsList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsList);
        createOrderBeforeSubmit(submitOrderModel);
    }

    /**
     * Division happens before multiplication, in float. Example: value 50 and percent 15 give 0.5
     * × 15 = 7.5.
     */
    private float calculateValueFromPercentage(float value, int percent) {
        return (value / 100) * percent;
    }
}
