/*
 * Collects a new credit card in a form, checks each field, turns the card into a payment token
 * through a remote service, and then either saves it to the signed-in user's profile or keeps it
 * as a temporary card for the current order. Text watchers and check listeners call
 * setButtonEnability, so Save is enabled only while the required fields are filled. A tap on Save
 * runs every validator, then getSessionTokenForAddingCC picks one of two token paths by a
 * site-config flag: an RSA security token feeding payeezyServiceCall, or a session token feeding
 * corsServiceCall. Both paths end in callCardWebservice, and their failures go to
 * checkMobilePayPaymentCode, which can start a lock check and leave for the mobile pay landing
 * screen. Postal-code geocoding fills the city, country and state fields, which the state adapter
 * and the googleState and state fields share with the address builders.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.BillingAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Card;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CardUserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CorpResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CorsAccount;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CorsModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditDebitCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GetSecurityTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RSATokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.StateModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.StatesListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Transaction;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.network.model.LockCheckRequestModel;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.ui.interfaces.ButtonEnableListener;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.CreditCardUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.CreditCardExpiryDateTextWatcher;
import com.talrino.mobile.olivegarden.utils.ui.CreditCardNumberTextWatcher;
import com.talrino.mobile.olivegarden.utils.ui.EasyDialog;
import com.talrino.mobile.olivegarden.utils.ui.SoftInputAssist;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment for entering one card; it implements its own click, button-enable and keyboard
 * callbacks, so the views, watchers and soft-input helper all report back into this instance.
 */
public class AddCreditCardFragment extends OGBaseTabFragment implements View.OnClickListener, ButtonEnableListener, SoftInputAssist.keyboardListener {

    /**
     * Argument keys read in onViewCreated; getBoolean gives false when a key is absent, so a bare
     * fragment acts as the profile flow with the back button hidden.
     */
    private static final String CONSTANT_ENABLEBACKBUTTON = "enableBackButton";
    private static final String CONSTANT_FROMPAYMENTFLOW = "FROMPAYMENTFLOW";
    /**
     * Built once at class load by getValidPattern; the regex accepts only digit strings, and since
     * each of its repeated groups needs one or more digits, at least 13 digits are required.
     */
    private static final String VALID_CREDIT_CARD_NUMBER_PATTERN = getValidPattern(ValidationUtils.Type.CREDIT_CARD_NUMBER);
    /**
     * Request code for the card.io scan activity; onActivityResult reads scan extras only when the
     * code matches this value.
     */
    private static final int REQUEST_SCAN = 100;
    private String TAG = "AddCreditCardFragment";
    private TextView nameFieldErrorMessage;
    private TextView addressLine1FieldErrorMessage;
    private TextView cityFieldErrorMessage;
    private TextView creditCardNumberFieldErrorMessage;
    private TextView expiryDateFieldErrorMessage;
    private TextView cvvFieldErrorMessage;
    private TextView postalCodeFieldErrorMessage;
    private TextView saveButton;
    private TextView cardMandateTextView;
    private CheckBox checkboxCardMandate;
    private CheckBox saveSwitch;
    private ImageView imgScanYourCard;
    private EditText nameEditText;
    private EditText creditCardNumberEditText;
    private EditText expiryDateEditText;
    private ImageView creditCardNumberIconError;
    private ImageView expiryDateIconError;
    private EditText cvvEditText;
    private ImageView cvvIconError;
    private EditText postalCodeEditText;
    private ImageView postalCodeIconError;
    private RelativeLayout llDefaultSection;
    private LinearLayout llFullAVSFlow;
    private LinearLayout llCardMandate;
    private SessionTokenModel mSessionTokenModel;

    private ImageView nameIconError;
    private EditText addressLine1EditText;
    private EditText cityEditText;
    /**
     * Holds the code of the state row the spinner last drew (set in the adapter's getView) or the
     * placeholder label; the billing-address builders fill it from the selected spinner item only
     * when it is still empty.
     */
    private String state = "";
    private EditText addressLine2EditText;
    SoftInputAssist softInputAssist;

    private SwitchCompat defaultSwitch;

    /**
     * Card type string; set from a scan result, then overwritten in callAddCardWebservice and
     * addTemporaryCardInList before it is sent anywhere.
     */
    private String cardType = "";
    /**
     * Mobile pay payment code from the arguments; isPaymentCodeBlocked checks it only when
     * mIsFromMobilePay is true and the code is non-null.
     */
    private String mPaymentCode;
    private boolean mIsFromMobilePay;
    private boolean enableBackButton = false;
    private boolean fromPayment = false;
    /**
     * Correlation ID taken from the session-token response; it is assigned only in the
     * session-token path and is forwarded as the correlationID extra and on the temporary card.
     */
    private String dfpSessionId;
    /**
     * Login flag read in onCreate and re-read in onTabResumed; together with the save switch it
     * decides between a saved card and a temporary one.
     */
    private boolean isLogin;
    private boolean isDefault = true;
    /**
     * Screen the user came from ("Payment", "PAYMENT_SETTINGS" or other), used only to choose the
     * analytics section for load and scan events.
     */
    private String pageSelectionBundle = "";

    private ImageView addressLine1IconError;
    private ImageView cityIconError;

    /**
     * Order matters: zipCodeGeoCoder selects index 0 for a US result and index 1 for a Canadian
     * one, and resetField returns to index 0.
     */
    private String[] countries = {"US", "CA"};

    /**
     * US states parsed from the bundled JSON, with a placeholder row inserted at index 0 by
     * loadUsaModels.
     */
    private List<StateModel> usaModels = new ArrayList<>();

    /**
     * Rebuilt by each loadStateSpinner call; its getView override also writes the state field as a
     * side effect.
     */
    private ArrayAdapter<StateModel> spinnerStatesArrayAdapter;
    private Spinner spinnerState;
    private Spinner spinnerCountry;
    /**
     * Full admin-area name from the last geocoded address; the country listener uses it to
     * re-select the matching state after it swaps the state list.
     */
    private String googleState = "";

    /**
     * Reads the login flag before onViewCreated runs, because setListener and setButtonEnability
     * use isLogin during view setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_credit_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            enableBackButton = getArguments().getBoolean(CONSTANT_ENABLEBACKBUTTON);
            pageSelectionBundle = getArguments().getString("PAGESELECTION");
            fromPayment = getArguments().getBoolean(CONSTANT_FROMPAYMENTFLOW);
            mIsFromMobilePay = getArguments().getBoolean("keys.IS_FROM_MOBILE_PAY");
            mPaymentCode = getArguments().getString("keys.MOBILE_PAY_PAYMENT_CODE");
        }
        // initView calls loadStateSpinner(usaModels), so this list must be filled first or the
        // spinner would start empty.
        loadUsaModels();

        initView(view);
        // Clears any scanned card type so a new view starts without one.
        cardType = "";
        // The window belongs to the activity, so pan mode is set on it here and again in onResume.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setListener();
        // Computes the first enabled state of Save from the fields' current contents; with all
        // five required fields empty it stays disabled.
        setButtonEnability();
        setTalrinoTrackingState(pageSelectionBundle);
        // Created last; onResume, onPause and onDestroy all call into it, and those run only after
        // the view exists.
        softInputAssist = new SoftInputAssist(getActivity(), this);

    }

    /**
     * Outside mobile pay, or with a null code, nothing is recorded and false is returned.
     * Otherwise the error is first recorded through MobilePayUtils for this code, and only then is
     * the code checked for being blocked.
     */
    private boolean isPaymentCodeBlocked(String mPaymentCode) {
        boolean isBlocked = false;
        if (mIsFromMobilePay && (mPaymentCode != null)) {
            MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
            isBlocked = MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode);
        }
        return isBlocked;
    }

    /**
     * Binds every view and sets accessibility descriptions. The full-AVS block is shown only when
     * the feature flag is on; the same flag decides elsewhere whether address and city are
     * validated and sent.
     */
    private void initView(View view) {
        llFullAVSFlow = view.findViewById(R.id.full_avs_flow);

        if (CommonUtils.isFullAVSEnabled(getContext())) {
            llFullAVSFlow.setVisibility(View.VISIBLE);
        } else {
            llFullAVSFlow.setVisibility(View.GONE);
        }

        nameFieldErrorMessage = view.findViewById(R.id.name_on_card_error_message);
        creditCardNumberFieldErrorMessage = view.findViewById(R.id.credit_card_number_error_message);
        expiryDateFieldErrorMessage = view.findViewById(R.id.exp_date_error_message);
        cvvFieldErrorMessage = view.findViewById(R.id.cvv_error_message);
        postalCodeFieldErrorMessage = view.findViewById(R.id.zip_postal_code_error_message);
        addressLine1FieldErrorMessage = view.findViewById(R.id.address_1_error_message);
        cityFieldErrorMessage = view.findViewById(R.id.city_error_message);

        nameEditText = view.findViewById(R.id.name_on_card);
        creditCardNumberEditText = view.findViewById(R.id.credit_card_number);
        expiryDateEditText = view.findViewById(R.id.exp_date);
        cvvEditText = view.findViewById(R.id.cvv);
        postalCodeEditText = view.findViewById(R.id.zip_postal_code);

        addressLine1EditText = view.findViewById(R.id.address_1);
        addressLine2EditText = view.findViewById(R.id.address_2);
        cityEditText = view.findViewById(R.id.city);

        nameIconError = view.findViewById(R.id.name_on_card_icon);
        imgScanYourCard = view.findViewById(R.id.img_scan_card);
        creditCardNumberIconError = view.findViewById(R.id.credit_card_number_icon);
        expiryDateIconError = view.findViewById(R.id.exp_date_icon);
        cvvIconError = view.findViewById(R.id.cvv_icon);
        postalCodeIconError = view.findViewById(R.id.zip_postal_code_icon);

        addressLine1IconError = view.findViewById(R.id.address_1_icon);
        cityIconError = view.findViewById(R.id.city_icon);

        ImageView tooltipImg = view.findViewById(R.id.cvv_tooltip);
        tooltipImg.setOnClickListener(this);

        spinnerState = view.findViewById(R.id.spinner_state);
        // The state spinner starts with the US list to match the country spinner, whose default
        // position 0 is "US".
        loadStateSpinner(usaModels);

        spinnerCountry = view.findViewById(R.id.spinner_country);
        // Country choices use the fixed countries array, so a spinner position maps directly to
        // "US" or "CA".
        ArrayAdapter<String> countriesArrayAdapter =
                new ArrayAdapter<String>(getContext(),
                        R.layout.spinner_item, countries);
        spinnerCountry.setAdapter(countriesArrayAdapter);

        saveButton = view.findViewById(R.id.save_button);
        saveSwitch = view.findViewById(R.id.save_switch);
        defaultSwitch = view.findViewById(R.id.default_switch);
        llDefaultSection = view.findViewById(R.id.default_section);

        llCardMandate = view.findViewById(R.id.add_card_acknowledgement_layout);
        cardMandateTextView = view.findViewById(R.id.card_acknowledgement_text);
        checkboxCardMandate = view.findViewById(R.id.add_card_acknowledgement_checkbox);

        //Accessibility support to the components in the View
        imgScanYourCard.setContentDescription(getString(R.string.scan_cc_content_description));
        nameEditText.setContentDescription(getString(R.string.name_on_card_content_description));
        creditCardNumberEditText.setContentDescription(getString(R.string.cc_required_content_description));
        expiryDateEditText.setContentDescription(getString(R.string.cc_expriration_content_description));
        cvvEditText.setContentDescription(getString(R.string.cvv_required_content_description));
        tooltipImg.setContentDescription(getString(R.string.cvv_tooltip_content_description));
        addressLine1EditText.setContentDescription(getString(R.string.cc_addr_line_one_content_description));
        addressLine2EditText.setContentDescription(getString(R.string.cc_addr_line_two_content_description));
        postalCodeEditText.setContentDescription(getString(R.string.zipcode_cc_content_description));
        cityEditText.setContentDescription(getString(R.string.city_cc_content_description));
        saveSwitch.setContentDescription(getString(R.string.cc_save_toogle_content_description));
        defaultSwitch.setContentDescription(getString(R.string.cc_default_content_description));

    }

    /**
     * Wires every field to setButtonEnability, sets the initial save-switch state, and adds the
     * country and keyboard-action handlers; it needs the views bound by initView and the argument
     * flags read in onViewCreated.
     */
    private void setListener() {

        saveButton.setOnClickListener(this);
        // Both watchers take this fragment as a ButtonEnableListener and report through
        // onEnableChanged, which reruns setButtonEnability.
        creditCardNumberEditText.addTextChangedListener(new CreditCardNumberTextWatcher(creditCardNumberEditText, this));
        expiryDateEditText.addTextChangedListener(new CreditCardExpiryDateTextWatcher(expiryDateEditText, this));

        imgScanYourCard.setOnClickListener(this);
        // CVV changes only affect whether Save is enabled; the length rules are checked later by
        // validateCVV.
        cvvEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setButtonEnability();
            }
        });

        postalCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // A lookup starts only with full AVS on. All-digit input needs 5 or more
                // characters ("12345" triggers it). Anything else needs 6 or more, so "A1B 2C3" (7
                // characters) triggers it and "A1B" does not. Each further keystroke past the
                // threshold runs another lookup.
                if (CommonUtils.isFullAVSEnabled(getContext())) {
                    if (editable.toString().matches("[0-9]+")) {
                        if (editable.length() >= 5) {
                            zipCodeGeoCoder(editable.toString());
                        }
                    } else {
                        if (editable.length() >= 6) {
                            zipCodeGeoCoder(editable.toString());
                        }
                    }
                }
                setButtonEnability();
            }
        });


        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonEnability();
            }
        });

        // Ticking or clearing the acknowledgement can be the last condition Save needs, so the
        // button state is recomputed.
        checkboxCardMandate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setButtonEnability();
            }
        });

        // The default switch only changes its track colour here; its value is read when
        // callAddCardWebservice builds the transaction.
        defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonUtils.setSwitchTrackColor(isChecked, defaultSwitch, getActivity());
            }
        });

        // Turning save off also hides the acknowledgement text and clears its checkbox when the
        // mandate applies, and the button state is then recomputed.
        saveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())) {
                    showCardAcknowledgementLayout(isChecked);
                }
                setButtonEnability();
            }
        });

        // The payment flow starts with save off and other flows start with it on; setChecked fires
        // the listener only if the value actually changes.
        if (fromPayment) {
            saveSwitch.setChecked(false);
        } else {
            saveSwitch.setChecked(true);
        }

        // Applies the acknowledgement layout for the starting switch value directly, which covers
        // the case where setChecked above left the value unchanged and fired no listener.
        if (CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())) {
            showCardAcknowledgementLayout(saveSwitch.isChecked());
        }

        // Sets the default switch's first track colour, because its listener only runs on later
        // changes.
        CommonUtils.setSwitchTrackColor(defaultSwitch.isChecked(), defaultSwitch, getActivity());
        cvvEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (llFullAVSFlow.getVisibility() == View.VISIBLE) {
                        addressLine1EditText.requestFocus();
                    } else {
                        postalCodeEditText.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });


        // Swaps the state list to match the chosen country, then, if a geocoded state name is
        // pending, selects the row whose full state name matches it case-insensitively. Swapping
        // the adapter resets the selection, so the re-selection has to come after it.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if (spinnerCountry.getItemAtPosition(i).toString().equals(getString(R.string.canada_code))) {
                    loadStateSpinner(loadCanadaModels(false));
                } else if (spinnerCountry.getItemAtPosition(i).toString().equals(getString(R.string.usa_code))) {
                    loadStateSpinner(usaModels);
                }

                if (!CommonUtils.isEmptyTextOrNull(googleState)) {
                    if (spinnerStatesArrayAdapter != null)
                        for (int j = 0; j < spinnerStatesArrayAdapter.getCount(); j++) {
                            StateModel stateModel = spinnerStatesArrayAdapter.getItem(j);
                            if (stateModel != null) {
                                if (googleState.equalsIgnoreCase(stateModel.getState())) {
                                    spinnerState.setSelection(j);
                                    break;
                                }
                            }
                        }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The acknowledgement text is visible only when save is on, the screen is in the payment flow
     * and the user is logged in. Turning save off also unchecks the box, and the box's own
     * listener then recomputes the Save button.
     */
    private void showCardAcknowledgementLayout(boolean isChecked) {
        if (isChecked) {
            if (fromPayment) {
                if (isLogin) {
                    cardMandateTextView.setVisibility(View.VISIBLE);
                } else {
                    cardMandateTextView.setVisibility(View.GONE);
                }
            } else {

                cardMandateTextView.setVisibility(View.GONE);
            }
        } else {
            cardMandateTextView.setVisibility(View.GONE);
            checkboxCardMandate.setChecked(false);
        }
    }

    private void greyOut(double alpha) {
        llDefaultSection.setAlpha((float) alpha);
    }

    /**
     * Re-reads the login flag on every tab resume, then sets the header, with a back button when
     * enableBackButton is set and the other header option otherwise.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext());
        if (enableBackButton) {
            setHeaderContent(true, getString(R.string.add_credit_card), true, false);
        } else {
            setHeaderContent(true, getString(R.string.add_credit_card), false, true);
        }


        if (isLogin) {
            llDefaultSection.setVisibility(View.VISIBLE);
            llCardMandate.setVisibility(View.VISIBLE);
        } else {
            llDefaultSection.setVisibility(View.INVISIBLE);
            llCardMandate.setVisibility(View.GONE);
        }

        // Runs after the login check, so for these two sections the fromPayment value decides the
        // final visibility.
        if (fromPayment) {
            llDefaultSection.setVisibility(View.GONE);
            llCardMandate.setVisibility(View.GONE);
        } else {
            llDefaultSection.setVisibility(View.VISIBLE);
            llCardMandate.setVisibility(View.VISIBLE);

        }

        // The save switch is offered only to a logged-in user in the payment flow. Everywhere else
        // it is hidden and forced on, so callCardWebservice and getCardModel then depend on
        // isLogin alone.
        if (isLogin && fromPayment) {
            saveSwitch.setVisibility(View.VISIBLE);
        } else {
            saveSwitch.setVisibility(View.GONE);
            saveSwitch.setChecked(true);
        }
        hideFooterMenu();

    }


    /**
     * Handles the three click targets registered in initView and setListener: the CVV tooltip, the
     * scan icon and the Save button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cvv_tooltip:

                // Shows the CVV help layout anchored to the tapped tooltip icon and closes it on
                // any touch outside.
                EasyDialog easyDialog = new EasyDialog(getActivity())
                        .setLayoutResourceId(R.layout.layout_tip_cvv)
                        .setBackgroundColor(Color.WHITE)
                        .setLocationByAttachedView(v)
                        .setGravity(1)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(
                                (int) (getResources().getDimension(R.dimen.dp70)),
                                (int) getResources().getDimension(R.dimen.dp10))
                        .setOutsideColor(Color.parseColor("#0D1E1E1E"));
                easyDialog.show();
                break;
            case R.id.img_scan_card:
                onScanPress(v);
                break;

            case R.id.save_button:
                // The analytics action is sent before validation, so taps that fail validation are
                // still counted.
                addCreditCardAnalyticTrackAction(getResources().getString(R.string.save));
                onTapSaveCardButton();
                break;
        }
    }


    /**
     * Called by the card number and expiry watchers; it simply reruns the full enable check.
     */
    @Override
    public void onEnableChanged(boolean enabled) {
        setButtonEnability();

    }

    /**
     * Save is enabled when name, number, CVV, expiry and postal code are all non-empty. Outside
     * the payment flow, a logged-in user with the acknowledgement mandate and save on must also
     * tick the checkbox. Example: all five filled, not from payment, logged in, mandate on, save
     * on, box clear gives false.
     */
    public void setButtonEnability() {
        String userName = String.valueOf(nameEditText.getText());
        String creditCardNumber = String.valueOf(creditCardNumberEditText.getText());
        String cvv = String.valueOf(cvvEditText.getText());
        String expiryDate = String.valueOf(expiryDateEditText.getText());
        String zip = String.valueOf(postalCodeEditText.getText());

        boolean isEnabledSave = !CommonUtils.isEmptyTextOrNull(userName) && !CommonUtils.isEmptyTextOrNull(creditCardNumber)
                && !CommonUtils.isEmptyTextOrNull(cvv) && !CommonUtils.isEmptyTextOrNull(expiryDate)
                && !CommonUtils.isEmptyTextOrNull(zip);
        if (!fromPayment) {
            boolean isCheckedboxCheckEnable = isLogin && CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity()) && saveSwitch.isChecked();
            if (isCheckedboxCheckEnable)
                isEnabledSave = isEnabledSave && checkboxCardMandate.isChecked();
        }
        saveButton.setEnabled(isEnabledSave);

    }

    /**
     * Opens the card.io scanner, which requires and scans the expiry, skips manual entry and the
     * confirmation screen, returns the card image and keeps the app theme; the result comes back
     * under REQUEST_SCAN.
     */
    public void onScanPress(View view) {
        setScanCreditCardTrackingState(pageSelectionBundle);
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_RETURN_CARD_IMAGE, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);
        startActivityForResult(scanIntent, REQUEST_SCAN);
    }

    /**
     * Copies a scan result into the form, and each setText fires that field's watcher. The
     * captured image, when one is returned, replaces the scan icon.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            // This is the result when the scan is complete.
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                if (scanResult != null) {
                    // get the card type
                    cardType = scanResult.getCardType().name.toUpperCase();

                    // set the expiry date
                    int month = scanResult.expiryMonth;
                    int year = scanResult.expiryYear;

                    // A month or year of 0 means no expiry was read, and the field is left alone.
                    // Example: month 12 and year 2027 give "2027", substring from index 2 gives
                    // "27", and the text becomes "12/27".
                    if (month != 0 && year != 0) {
                        String expiryYear = year + "";
                        expiryYear = expiryYear.substring(2, expiryYear.length());

                        String expDate = month + "/" + expiryYear;
                        expiryDateEditText.setText(expDate);
                    }

                    // set CVV
                    String ccv = scanResult.cvv;
                    cvvEditText.setText(ccv);

                    // set the cardholder name
                    String cardHolderName = scanResult.cardholderName;
                    nameEditText.setText(cardHolderName);

                    // set the credit card number
                    String ccNumber = scanResult.cardNumber;
                    creditCardNumberEditText.setText(ccNumber);

                    // set postal/zip code
                    String postalCode = scanResult.postalCode;
                    postalCodeEditText.setText(postalCode);
                }
            }
        }

        Bitmap cardImage = CardIOActivity.getCapturedCardImage(data); // already-captured image

        if (cardImage != null) {
            imgScanYourCard.setImageBitmap(cardImage);
        }

    }

    /**
     * Reads all fields, validates them, and starts the token request only when every required
     * check passes; with full AVS on, address and city are also required.
     */
    private void onTapSaveCardButton() {
        String userName = String.valueOf(nameEditText.getText());
        String creditCardNumber = String.valueOf(creditCardNumberEditText.getText());
        String cvv = String.valueOf(cvvEditText.getText());
        String expiryDate = String.valueOf(expiryDateEditText.getText());
        String zip = String.valueOf(postalCodeEditText.getText());
        String address = String.valueOf(addressLine1EditText.getText());
        String city = String.valueOf(cityEditText.getText());

        // The type is derived from the typed number here only so the CVV length rule can tell AMEX
        // from other cards.
        CardType cardType = CardType.fromCardNumber(creditCardNumber);
        String cardTypeValue = cardType.name.toUpperCase();


        // Every validator runs before any result is combined, so a single tap shows the error for
        // every bad field at once instead of stopping at the first.
        boolean nameFlag = validateName(userName);
        boolean cardNumberFlag = validateCardNumber(creditCardNumber);
        boolean expiryDateFlag = validateExpiryDate(expiryDate);
        boolean cvvFlag = validateCVV(cvv, cardTypeValue);
        boolean zipCodeFlag = validateZipCode(zip);
        boolean addressFlag = validateAddress(address);
        boolean cityFlag = validateCity(city);
        if (CommonUtils.isFullAVSEnabled(getContext())) {
            if (nameFlag && cardNumberFlag && expiryDateFlag && cvvFlag && zipCodeFlag && addressFlag && cityFlag) {
                try {
                    // Exceptions thrown while the request is being set up are logged and nothing
                    // further happens; callback errors are handled inside the method.
                    getSessionTokenForAddingCC();
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }
            }
        } else {
            if (nameFlag && cardNumberFlag && expiryDateFlag && cvvFlag && zipCodeFlag) {
                try {
                    getSessionTokenForAddingCC();
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }
            }

        }
    }

    /**
     * Builds the add-card request from the stored profile and the form, then sends it through
     * AccountService with addCardResponseCallBack. cardToken is the token from the tokenizing
     * service, and cardType is the type it reported, which may be null.
     */
    private void callAddCardWebservice(String cardToken, String cardType) {

        AccountService accountService = AccountService.getInstance();
        String profileStr = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        // With no stored profile, a service-off dialog is shown and no request is sent.
        if (!TextUtils.isEmpty(profileStr)) {
            UserProfileModel userprofile = CommonUtils.convertJsonToClass(profileStr, UserProfileModel.class);
            UserInfoModel userInfoModel = userprofile.getUserInfo();
            CreditDebitCardDetails debitCardDetails = new CreditDebitCardDetails();
            debitCardDetails.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));


            if (userInfoModel != null) {
                CardUserInfo cardUserInfo = new CardUserInfo();
                cardUserInfo.setEmail(userInfoModel.getEmail() != null ? userInfoModel.getEmail() : "");
                debitCardDetails.setUserInfo(cardUserInfo);
            }

            String nameOnCardValue = String.valueOf(nameEditText.getText());
            String creditCardNumberValue = String.valueOf(creditCardNumberEditText.getText());
            // The dash-free number is used only to derive a card type when none was passed in; the
            // number itself is not put in the transaction.
            creditCardNumberValue = creditCardNumberValue.replace("-", "");

            String expiryDateValue = String.valueOf(expiryDateEditText.getText());
            String zip = String.valueOf(postalCodeEditText.getText());

            Transaction transaction = new Transaction();
            transaction.setAction("add");

            // set the credit card type
            if (TextUtils.isEmpty(cardType)) {
                String cardTypeValue = CardType.fromCardNumber(creditCardNumberValue).name.toUpperCase();
                if (!TextUtils.isEmpty(cardTypeValue) && !"UNKNOWN".equalsIgnoreCase(cardTypeValue)) {
                    this.cardType = cardTypeValue;
                } else {
                    this.cardType = "VISA";
                }
            } else {
                this.cardType = cardType;
            }
            // The client type tells the backend which flow added the card: the payment flow uses
            // the new-card value and every other flow uses the profile value.
            String acceptClientTypeValue = "app-profile-addcard";
            if (fromPayment) {
                acceptClientTypeValue = "app-togo-newcard";
            }

            transaction.setCardType(this.cardType);
            transaction.setDefault(defaultSwitch.isChecked());
            transaction.setNameOnCard(nameOnCardValue.trim());
            transaction.setAcceptClientType(acceptClientTypeValue);
            // The accepted flag is the mandate setting written as "true" or "false", not the
            // checkbox state.
            transaction.setAccepted(String.valueOf(CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())));

            // Fixed positions expect the MM/YY layout: "12/27" gives month "12" from 0..2 and year
            // "27" from 3..5.
            String expMonth = expiryDateValue.substring(0, 2);
            String expYear = expiryDateValue.substring(3, 5);
            transaction.setExpirationMonth(expMonth);
            transaction.setExpirationYear(expYear);
            transaction.setCardToken(cardToken);
            BillingAddress billingAddress = new BillingAddress();
            billingAddress.setPostalCode(zip);

            if (CommonUtils.isFullAVSEnabled(getContext())) {
                String city = String.valueOf(cityEditText.getText());
                String address1 = String.valueOf(addressLine1EditText.getText());
                String address2 = String.valueOf(addressLine2EditText.getText());
                // The state falls back to the selected spinner item's text only when the adapter
                // has not yet written one.
                if (state.isEmpty()) {
                    state = String.valueOf(spinnerState.getSelectedItem().toString());
                }

                billingAddress.setAddress1(address1);
                billingAddress.setAddress2(address2);
                billingAddress.setCity(city);
                billingAddress.setState(state);
                billingAddress.setCountry(String.valueOf(spinnerCountry.getSelectedItem().toString()));
            }


            String fname = "";
            String lname = "";
            // Splits at the first space only: "First Middle Last" gives first name "First" and
            // last name "Middle Last", and a single word leaves the last name empty.
            String arr[] = transaction.getNameOnCard().split(" ", 2);
            fname = arr[0];
            if (arr.length > 1)
                lname = arr[1];


            billingAddress.setFirstName(fname);
            billingAddress.setLastName(lname);


            transaction.setBillingAddress(billingAddress);
            debitCardDetails.setTransaction(transaction);

            // The progress dialog stays up until addCardResponseCallBack dismisses it; a
            // BaseException from the call is only logged.
            try {
                showLoadingProgressDialog(getActivity());
                accountService.updateCardDetails(getContext(), debitCardDetails, addCardResponseCallBack);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }

        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Handles the add-card reply: it parses the body, shows the server's error or, on success,
     * stores the returned profile and leaves the screen. In the payment flow it first finds the
     * new card's token and passes it to the target fragment.
     */
    private RetrofitCallBack<String> addCardResponseCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The fragment may be detached by the time the reply arrives; without an activity, no
            // dialog or preference write can be done.
            if (getActivity() == null) {
                return;
            }

            // Only HTTP 200 counts as success; any other code shows the generic saving error.
            if (response.code() == 200) {
                saveCookie(getContext(), response);
                JSONObject obj = null;
                try {
                    // The body is parsed as plain JSON first; if that fails, it is decrypted and
                    // parsed again.
                    obj = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        obj = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        LOG.e(TAG, "Error: ", e1);
                    }

                } catch (Exception e1) {
                    LOG.e(TAG, "Error: ", e1);
                }
                String message = null;
                // A body that is unreadable in both forms shows the card-saving error and stops
                // here.
                if (obj == null) {
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_creditcard_saving_error));
                    return;
                }
                try {
                    // An "error" object wins; its "message" goes to the dialog, and a missing
                    // message gives an empty string through optString.
                    if (obj != null && obj.has("error")) {
                        dismissProgressDialog();
                        JSONObject errorbody = obj.getJSONObject("error");
                        message = errorbody.optString("message");
                        checkAndShowErrorMessage(message);
                    } else if (obj != null && obj.has("userId")) {
                        if (fromPayment) {
                            UserProfileModel userProfileModelNew = CommonUtils.convertJsonToClass(obj.toString(), UserProfileModel.class);
                            List<CreditCardSubmitModel> cardsListNew = userProfileModelNew.getUserInfo().getCardsList();

                            UserProfileModel userProfileModelOld = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
                            List<CreditCardSubmitModel> cardsListOld = userProfileModelOld.getUserInfo().getCardsList();

                            // Walks the new list from the end so that removals do not shift the
                            // indexes still to be visited. Example: old tokens [A, B] and new
                            // tokens [A, B, C]: C stays, B and A are dropped, and the list becomes
                            // [C].
                            if (cardsListNew != null && cardsListNew.size() > 1) {
                                // Iterate over new card list and compare payment tokens
                                // with those in an old card list.If both the card lists
                                // contain cards with same payment token, remove the card
                                // from new card list
                                for (int i = cardsListNew.size() - 1; i >= 0; i--) {
                                    CreditCardSubmitModel newCard = cardsListNew.get(i);

                                    for (int j = 0; j < cardsListOld.size(); j++) {
                                        CreditCardSubmitModel oldCard = cardsListOld.get(j);

                                        if (newCard.getPaymentCardToken().equals(oldCard.getPaymentCardToken())) {
                                            cardsListNew.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }

                            // After the pruning, the first remaining card is taken as the one just
                            // added.
                            String paymentToken = cardsListNew.get(0).getPaymentCardToken();
                            // The profile is not stored and the screen is not popped when the
                            // fragment has lost its activity or tab manager at this point.
                            if (getActivity() == null || !isAdded() || getTabFragmentManager() == null) {
                                return;
                            }


                            Intent intent = new Intent();
                            intent.putExtra("newPaymentToken", paymentToken);
                            intent.putExtra("correlationID", dfpSessionId);
                            intent.putExtra("newPaymentCvv", cvvEditText.getText().toString());
                            intent.putExtra("cardNumber", creditCardNumberEditText.getText().toString());

                            // The result goes straight to the target fragment's onActivityResult
                            // with the new token, correlation ID, CVV and typed card number.
                            if (getTargetFragment() != null) {
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                            }

                        }

                        // The returned profile replaces the stored one in every success case, so
                        // later reads of USER_PROFILE include the new card.
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), obj.toString());

                        dismissProgressDialog();
                        getTabFragmentManager().popFragmentInCurrentTab();
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
                }
            } else {
                dismissProgressDialog();
                checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
            }

        }

        // A transport failure shows the service-off dialog, unless the fragment has already lost
        // its activity.
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (getActivity() == null) {
                return;
            }
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };


    /**
     * A null message shows the generic service-off dialog; any other message, empty ones included,
     * is shown as given. Both branches close the progress dialog.
     */
    private void checkAndShowErrorMessage(String message) {
        if (message == null) {
            CommonUtils.showServiceOffDialog(getActivity());
            dismissProgressDialog();
        } else {
            CommonUtils.showServiceOffDialog(getActivity(), message);
            dismissProgressDialog();
        }
    }

    /**
     * A name fails when it is empty or rejected by validateFullName, and then must also contain a
     * space. Example: "First" passes the first check but fails with the space message, while
     * "First Last" clears the error.
     */
    private boolean validateName(String userName) {
        if (CommonUtils.isEmptyTextOrNull(userName) || !CreditCardUtils.validateFullName(userName)) {
            nameIconError.setVisibility(View.VISIBLE);
            nameFieldErrorMessage.setText(R.string.invalid_name_error_message);
            nameFieldErrorMessage.setVisibility(View.VISIBLE);
            nameEditText.setTextColor(getResources().getColor(R.color.redline_error_background));

        } else {
            // A name without a space would leave the last name empty when it is split in
            // callAddCardWebservice.
            if (!userName.contains(" ")) {
                nameIconError.setVisibility(View.VISIBLE);
                nameFieldErrorMessage.setText(R.string.invalidCardName_space);
                nameFieldErrorMessage.setVisibility(View.VISIBLE);
                nameEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
                return false;
            } else {
                nameFieldErrorMessage.setVisibility(View.GONE);
                nameIconError.setVisibility(View.GONE);
                return true;
            }

        }
        return false;
    }

    private boolean validateAddress(String address) {
        if (CommonUtils.isEmptyTextOrNull(address)) {
            addressLine1IconError.setVisibility(View.VISIBLE);
            addressLine1FieldErrorMessage.setText(R.string.invalid_address_1_error_message);
            addressLine1FieldErrorMessage.setVisibility(View.VISIBLE);
            addressLine1EditText.setTextColor(getResources().getColor(R.color.redline_error_background));
        } else {
            addressLine1FieldErrorMessage.setVisibility(View.GONE);
            addressLine1IconError.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * The city only has to be non-empty; zipCodeGeoCoder may already have filled it.
     */
    private boolean validateCity(String city) {
        if (CommonUtils.isEmptyTextOrNull(city)) {
            cityIconError.setVisibility(View.VISIBLE);
            cityFieldErrorMessage.setText(R.string.invalid_city_error_message);
            cityFieldErrorMessage.setVisibility(View.VISIBLE);
            cityEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
        } else {
            cityFieldErrorMessage.setVisibility(View.GONE);
            cityIconError.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Dashes and spaces are removed before the regex check. Example: "1234-5678-9012-3456" becomes
     * 16 digits and passes, while an entry with letters fails.
     */
    private boolean validateCardNumber(String creditCardNumber) {
        if (CommonUtils.isEmptyTextOrNull(creditCardNumber)) {
            displayCreditCardErrorMessage();
        } else {
            creditCardNumber = creditCardNumber.replaceAll("-", "").replace(" ", "");
            boolean isCardNumberMatch = isPatternValid(creditCardNumber, Pattern.compile(VALID_CREDIT_CARD_NUMBER_PATTERN));
            if (!isCardNumberMatch) {
                displayCreditCardErrorMessage();
            } else {
                creditCardNumberFieldErrorMessage.setVisibility(View.GONE);
                creditCardNumberIconError.setVisibility(View.GONE);
                return true;
            }
        }

        return false;
    }

    /**
     * matches() requires the whole string to fit the pattern, not just a part of it.
     */
    public boolean isPatternValid(String str, Pattern pattern) {
        return pattern.matcher(str).matches();
    }

    private void displayCreditCardErrorMessage() {
        creditCardNumberIconError.setVisibility(View.VISIBLE);
        creditCardNumberFieldErrorMessage.setText(R.string.invalid_card_number_error_message);
        creditCardNumberFieldErrorMessage.setVisibility(View.VISIBLE);
        creditCardNumberEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
    }

    /**
     * Empty text or a date rejected by isValidDate shows the expiry error.
     */
    private boolean validateExpiryDate(String expiryDate) {
        if (CommonUtils.isEmptyTextOrNull(expiryDate) || !CreditCardUtils.isValidDate(expiryDate)) {
            expiryDateIconError.setVisibility(View.VISIBLE);
            expiryDateFieldErrorMessage.setText(R.string.invalid_expiry_date_error_message);
            expiryDateFieldErrorMessage.setVisibility(View.VISIBLE);
            expiryDateEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
        } else {
            expiryDateFieldErrorMessage.setVisibility(View.GONE);
            expiryDateIconError.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * AMEX needs exactly 4 digits and every other type exactly 3. Example: "1234" fails for a VISA
     * number, and "123" fails for an AMEX number.
     */
    private boolean validateCVV(String cvv, String cardType) {
        boolean isValidLength = true;
        boolean issue = "AMEX".equalsIgnoreCase(cardType);
        // AMEX cards use a 4 digit CVV, all others 3 digits
        if (CommonUtils.isEmptyTextOrNull(cvv) || cvv.length() < 3 ||
                (issue && cvv.length() != 4) ||
                (!issue && cvv.length() != 3)) {
            isValidLength = false;
        }
        if (!isValidLength) {
            cvvIconError.setVisibility(View.VISIBLE);
            cvvFieldErrorMessage.setText(R.string.invalid_cvv);
            cvvFieldErrorMessage.setVisibility(View.VISIBLE);
            cvvEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
        } else {
            cvvFieldErrorMessage.setVisibility(View.GONE);
            cvvIconError.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * A non-empty code with a valid format is accepted only when forward geocoding returns at
     * least one address. With no result, resetField clears city and selections and false is
     * returned without an error message. A bad format shows the postal error, and an empty code
     * falls through to the error branch.
     */
    protected boolean validateZipCode(String postalCode) {
        if (!CommonUtils.isEmptyTextOrNull(postalCode) && postalCode.length() > 0) {

            if (CommonUtils.isValidZipCode(postalCode)) {
                List<Address> result = CommonUtils.updateLocationsFromZipCode(getContext(), postalCode);
                if (result != null && !result.isEmpty()) {
                    hidePostalCodeFieldError();
                    return true;
                } else {
                    resetField();
                }
            } else {
                showPostalCodeFieldError();
            }
        } else {
            if (!CommonUtils.isEmptyTextOrNull(postalCode)) {
                hidePostalCodeFieldError();
                return true;
            } else {
                showPostalCodeFieldError();
            }
        }
        return false;
    }

    /**
     * Returns the part before "/" ("12/27" gives "12"), or null when the text is empty or has no
     * single slash.
     */
    private String getExpMonthFromExpDate() {
        String expiryDate = expiryDateEditText.getText().toString();
        if (!expiryDate.isEmpty()) {
            String[] dates = expiryDate.split("/");
            if (dates.length == 2) {
                return dates[0];
            }
        }

        return null;
    }

    /**
     * Returns the part after "/" ("12/27" gives "27"), with the same null cases as the month
     * helper.
     */
    private String getExpYearFromExpDate() {
        String expiryDate = expiryDateEditText.getText().toString();
        if (!expiryDate.isEmpty()) {
            String[] dates = expiryDate.split("/");
            if (dates.length == 2) {
                return dates[1];
            }
        }

        return null;
    }

    /**
     * Only CREDIT_CARD_NUMBER gets a pattern; any other type yields null.
     */
    private static String getValidPattern(ValidationUtils.Type type) {
        String pattern = null;
        if (type == ValidationUtils.Type.CREDIT_CARD_NUMBER) {
            pattern = "^([0-9]+){13,16}$";
        }
        return pattern;
    }

    /**
     * Sends the screen-load analytics event. "Payment" goes to the order-to-go section with the
     * order type from the cached order, "PAYMENT_SETTINGS" to my account, and any other non-empty
     * value to mobile pay. An empty selection sends nothing.
     */
    private void setTalrinoTrackingState(String pageSelection) {
        HashMap<String, Object> trackingParam = new HashMap<>();
        trackingParam.put("talrino.lh.payment.addCreditCardInitiated", "1");
        //set tracking states for particular fragment based on previous screen type
        OrdersModel orderModel = CacheUtils.getOrderDetailCache(getActivity());
        String togoFlow = "";
        if (!CommonUtils.isEmptyTextOrNull(pageSelection)) {
            togoFlow = CommonUtils.getToGoFlow(orderModel.getOrders().getItems());
            if (pageSelection.equalsIgnoreCase("Payment")) {
                trackingParam.put("talrino.lh.togoFlow.orderType", togoFlow);
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|add credit card", "order togo", trackingParam);
            } else if (pageSelection.equalsIgnoreCase("PAYMENT_SETTINGS")) {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|add credit card", "my account", trackingParam);
            } else {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|add credit card", "mobile pay", trackingParam);
                trackingParam.put("talrino.lh.togoFlow.orderType", togoFlow);
            }
        }
    }

    /**
     * Same section choice as the load event, reported as the scan action.
     */
    private void setScanCreditCardTrackingState(String pageSelection) {
        if (!CommonUtils.isEmptyTextOrNull(pageSelection)) {
            if (pageSelection.equalsIgnoreCase("Payment")) {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|scan credit card", "order togo");
            } else if (pageSelection.equalsIgnoreCase("PAYMENT_SETTINGS")) {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|scan credit card", "my account");
            } else {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|scan credit card", "mobile pay");
            }
        }
    }

    /**
     * A logged-in user with save on gets a saved card on the server; everyone else gets a
     * temporary card kept only in the app.
     */
    private void callCardWebservice(String token, String cardType) {
        if (isLogin && saveSwitch.isChecked()) {
            callAddCardWebservice(token, cardType);
        } else {
            addTemporaryCardInList(token, getExpMonthFromExpDate(), getExpYearFromExpDate());
        }
    }

    /**
     * Builds a temporary card from the token and form, stores it on the application object, sends
     * the result to the target fragment and pops this screen. A null token becomes empty, which
     * leaves the alias empty.
     */
    private void addTemporaryCardInList(String token, String expiryMonth, String expiryYear) {
        if (token == null) {
            token = "";
        }
        // Every non-digit is stripped so CardType.fromCardNumber sees the bare number.
        String creditCardNumber = creditCardNumberEditText.getText().toString().replaceAll("[^0-9]+", "");

        String aliasValue;
        if (token.equalsIgnoreCase("")) {
            aliasValue = "";
        } else {
            // The alias is the last four characters of the token. Example: "abcd1234" gives
            // "1234".
            int length = token.length() - 4;
            aliasValue = token.substring(length);
        }

        // Unlike the saved-card path, there is no VISA fallback here, so an unrecognised number
        // keeps the "UNKNOWN" name.
        cardType = CardType.fromCardNumber(creditCardNumber).name.toUpperCase();
        CreditCardSubmitModel creditCardSubmitModel = new CreditCardSubmitModel();
        creditCardSubmitModel.setCardType(cardType);
        String nameOnCardVal = nameEditText.getText().toString();
        if (!TextUtils.isEmpty(nameEditText.getText().toString())) {
            nameOnCardVal = nameOnCardVal.trim();
        } else {
            nameOnCardVal = "";
        }
        creditCardSubmitModel.setNameOnCard(nameOnCardVal);
        creditCardSubmitModel.setPaymentCardToken(token);

        creditCardSubmitModel.setCardAlias(aliasValue);
        creditCardSubmitModel.setExpirationMonth(expiryMonth);
        creditCardSubmitModel.setExpirationYear(expiryYear);
        creditCardSubmitModel.setTemporary(true);
        creditCardSubmitModel.setCorrelationId(dfpSessionId);
        creditCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());

        BillingAddress billingAddress = new BillingAddress();
        if (CommonUtils.isFullAVSEnabled(getContext())) {

            String cityTxt = String.valueOf(cityEditText.getText());
            String address1Txt = String.valueOf(addressLine1EditText.getText());
            String address2Txt = String.valueOf(addressLine2EditText.getText());
            if (state.isEmpty()) {
                state = String.valueOf(spinnerState.getSelectedItem().toString());
            }
            billingAddress.setAddress1(address1Txt);
            billingAddress.setAddress2(address2Txt);
            billingAddress.setCity(cityTxt);
            billingAddress.setState(state);
            billingAddress.setCountry(String.valueOf(spinnerCountry.getSelectedItem().toString()));
        }

        billingAddress.setZip(postalCodeEditText.getText().toString());

        creditCardSubmitModel.setBillingAddress(billingAddress);

        creditCardSubmitModel.setPaymentCVV(cvvEditText.getText().toString());


        // The second argument is true for a guest, which lets the application treat guest and
        // signed-in temporary cards differently.
        OliveGardenApplication.getInstance().setTemporaryCreditCard(creditCardSubmitModel, !isUserLoggedIn(), getActivity());
        dismissProgressDialog();
        // A global flag records that a card was just added, for whichever screen reads it next.
        Constants.setIsFromAddCard(true);
        // The result is delivered and the screen popped only while a tab manager exists; the
        // temporary card is stored either way.
        if (getTabFragmentManager() != null) {

            Intent intent = new Intent();
            intent.putExtra("newPaymentToken", token);
            intent.putExtra("cardNumber", creditCardNumberEditText.getText().toString());

            if (getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }

            getTabFragmentManager().popFragmentInCurrentTab();
        }
    }

    /**
     * Builds the body for the CORS tokenizing call: the digit-only number, the split expiry, the
     * trimmed name, the CVV and the billing address. The address lines and state are added only
     * with full AVS, while the zip is always sent.
     */
    private CorsModel getCardModel() {
        String creditCardNumber = creditCardNumberEditText.getText().toString().replaceAll("[^0-9]+", "");
        String expiryMonth = getExpMonthFromExpDate();
        String expiryYear = getExpYearFromExpDate();
        String userName = String.valueOf(nameEditText.getText());

        CorsModel corsModel = new CorsModel();

        CorsAccount corsAccount = new CorsAccount();
        Card cardModel = new Card();
        cardModel.setAccountType("CREDIT");
        cardModel.setCardNumber(creditCardNumber);
        cardModel.setCardType("CREDIT");
        cardModel.setExpMonth(expiryMonth);
        cardModel.setExpYear(expiryYear);

        if (!TextUtils.isEmpty(nameEditText.getText().toString())) {
            cardModel.setNameOnCard(userName.trim());
        } else {
            cardModel.setNameOnCard("");
        }
        cardModel.setSecurityCode(cvvEditText.getText().toString());

        BillingAddress billingAddress = new BillingAddress();
        if (CommonUtils.isFullAVSEnabled(getContext())) {

            String cityTxt = String.valueOf(cityEditText.getText());
            String address1Txt = String.valueOf(addressLine1EditText.getText());
            String address2Txt = String.valueOf(addressLine2EditText.getText());
            if (state.isEmpty()) {
                state = String.valueOf(spinnerState.getSelectedItem().toString());
            }
            billingAddress.setAddressLine1(address1Txt);
            billingAddress.setAddressLine2(address2Txt);
            billingAddress.setCity(cityTxt);
            billingAddress.setState(state);
            billingAddress.setCountry(String.valueOf(spinnerCountry.getSelectedItem().toString()));
        }

        billingAddress.setZip(postalCodeEditText.getText().toString());

        corsAccount.setCard(cardModel);
        corsAccount.setBillingAddress(billingAddress);

        // A long-term token is requested only when the card will be saved to the profile;
        // otherwise a one-time token is enough.
        if (isLogin && saveSwitch.isChecked()) {
            corsModel.setPaymentTokenType("LONGTERM");
        } else {
            corsModel.setPaymentTokenType("ONETIME");
        }
        corsModel.setAccount(corsAccount);
        return corsModel;
    }

    /**
     * Sends the card to the CORS service using the session token, correlation ID and customer ID
     * from the session-token step. A returned payment token goes on to callCardWebservice with no
     * card type, so the type is later derived from the number.
     */
    private void corsServiceCall(SessionTokenModel sessionTokenModel) {
        RetrofitServices retrofitServices = RetrofitNetworkClient.getCorsService(getActivity());
        CorsModel corsModel = getCardModel();

        Call<CorpResponse> call = retrofitServices.getCorp("application/json",
                "LNHORN",
                sessionTokenModel.getCorrelationID(),
                "TALRINO_MOBILE",
                sessionTokenModel.getSessionToken(),
                sessionTokenModel.getCustomerID(),
                corsModel);
        call.enqueue(new RetrofitCallBack<CorpResponse>() {
            @Override
            public void onResponse(Call<CorpResponse> call, Response<CorpResponse> response) {
                if (response.isSuccessful()) {
                    CorpResponse corpResponse = response.body();
                    if (corpResponse != null) {
                        // The two known rejection messages get specific handling: a validation
                        // failure goes to the mobile pay check as an invalid card, and an
                        // unsupported type marks the card number field. Any other message is
                        // treated as success.
                        if (corpResponse.getMessage() != null && corpResponse.getMessage().equalsIgnoreCase("CARD_VALIDATION_FAILED")
                                && getActivity() != null) {
                            checkMobilePayPaymentCode(true);
                        } else if (corpResponse.getMessage() != null && corpResponse.getMessage().equalsIgnoreCase("CARD_TYPE_NOT_SUPPORTED")) {
                            dismissProgressDialog();
                            displayCreditCardErrorMessage();
                        } else {
                            String paymentToken = corpResponse.getPaymentToken();
                            callCardWebservice(paymentToken, null);
                        }
                    } else {
                        checkMobilePayPaymentCode(false);
                    }
                } else {
                    checkMobilePayPaymentCode(false);
                }

                // Runs after every branch above, so the dialog closes even when callCardWebservice
                // went on to send another request that shows its own dialog.
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<CorpResponse> call, Throwable t) {
                LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                dismissProgressDialog();
                checkMobilePayPaymentCode(false);
            }
        });
    }

    /**
     * Shows the progress dialog and starts tokenizing. The site config's RSA flag picks the
     * security-token route to payeezyServiceCall; otherwise the session-token route to
     * corsServiceCall is used. Every failure branch closes the dialog and shows an error.
     */
    private void getSessionTokenForAddingCC() throws BaseException {
        showLoadingProgressDialog(getContext());
        PaymentService paymentService = PaymentService.getInstance();
        // The framework CommonUtils is fully qualified because the imported CommonUtils is a
        // different class with the same simple name.
        if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getActivity()).isAppRsaEnabled()) {
            GetSecurityTokenModel getSecurityTokenModel = new GetSecurityTokenModel();
            getSecurityTokenModel.setTransactionType("profileRSAToken");
            getSecurityTokenModel.setCorrelationID("");
            paymentService.getSecurityToken(getContext(),
                    getSecurityTokenModel,
                    new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (getActivity() != null) {
                                JSONObject obj = null;
                                if (response.isSuccessful()) {
                                    saveCookie(getContext(), response);
                                    try {
                                        // Like the add-card reply, the body is tried as plain JSON
                                        // first and then decrypted.
                                        obj = new JSONObject(response.body());
                                        dismissProgressDialog();
                                    } catch (JSONException e) {
                                        LOG.e(TAG, "Error: ", e);
                                        try {
                                            obj = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                                        } catch (Exception e1) {
                                            LOG.e(TAG, "Error: ", e1);
                                        }

                                    } catch (Exception e1) {
                                        LOG.e(TAG, "Error: ", e1);
                                    }

                                    if (obj == null) {
                                        checkAndShowErrorMessage(getActivity().getString(R.string.profile_creditcard_saving_error));
                                        return;
                                    }

                                    if (obj != null) {
                                        RSATokenModel rsaTokenModel = CommonUtils.convertJsonToClass(obj.toString(), RSATokenModel.class);
                                        // Without a public key no payload can be built, so a
                                        // service-off dialog is shown instead.
                                        if (rsaTokenModel != null && !TextUtils.isEmpty(rsaTokenModel.getPublicKey())) {
                                            String userName = String.valueOf(nameEditText.getText());
                                            String creditCardNumber = String.valueOf(creditCardNumberEditText.getText());
                                            String cvv = String.valueOf(cvvEditText.getText());
                                            CardType cardType = CardType.fromCardNumber(creditCardNumber);
                                            String cardTypeValue = cardType.name.toUpperCase();
                                            String zip = String.valueOf(postalCodeEditText.getText());
                                            String billingAddr1 = String.valueOf(addressLine1EditText.getText());
                                            String city = String.valueOf(cityEditText.getText());
                                            // The state field is passed as the adapter last set
                                            // it; this path does not fall back to the spinner's
                                            // selected item.
                                            String state = AddCreditCardFragment.this.state;
                                            String country = spinnerCountry.getSelectedItem().toString();
                                            // The payload gets the dash-free number, the CVV, the
                                            // split expiry and the billing fields, and asks for a
                                            // format-preserving multi-use token.
                                            PayeezyRequestModel payeezyRequestModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.generatePayeezyRequestPayload(
                                                    rsaTokenModel, cardTypeValue, userName, creditCardNumber.replaceAll("-", ""), null, cvv,
                                                    getExpMonthFromExpDate(), getExpYearFromExpDate(), zip, billingAddr1, city, state, country, "FORMAT_PRESERVING_MULTI_USE");
                                            // Cards that will be saved use the full-AVS merchant
                                            // ID; temporary cards use the partial-AVS one.
                                            if (isLogin && saveSwitch.isChecked()) {
                                                payeezyRequestModel.setMerchantId(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getFullAVSmerchantID(getContext()));
                                            } else {
                                                payeezyRequestModel.setMerchantId(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getPartialAVSmerchantID(getContext()));
                                            }
                                            payeezyServiceCall(payeezyRequestModel, rsaTokenModel.getApiKey(), rsaTokenModel.getTokenId());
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
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            if (getActivity() != null) {
                                LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                            }
                        }
                    }
            );
        } else {
            // The session-token route; its reply supplies the three values corsServiceCall sends
            // as headers.
            SessionTokenReq sessionTokenReq = new SessionTokenReq();
            paymentService.getSessionToken(
                    getContext(),
                    sessionTokenReq,
                    new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (getActivity() != null) {
                                if (response.isSuccessful()) {
                                    JSONObject jsonObject = getJsonObjectFromResponse(AddCreditCardFragment.class, response);
                                    if (jsonObject != null) {
                                        mSessionTokenModel = CommonUtils.convertJsonToClass(jsonObject.toString(), SessionTokenModel.class);
                                        // Session token, correlation ID and customer ID must all
                                        // be present, otherwise the unable-to-process dialog is
                                        // shown. The correlation ID is kept in dfpSessionId for
                                        // the later result extras.
                                        if (!TextUtils.isEmpty(mSessionTokenModel.getSessionToken()) && !TextUtils.isEmpty(mSessionTokenModel.getCorrelationID()) && !TextUtils.isEmpty(mSessionTokenModel.getCustomerID())) {
                                            dfpSessionId = mSessionTokenModel.getCorrelationID();
                                            corsServiceCall(mSessionTokenModel);
                                        } else {
                                            dismissProgressDialog();
                                            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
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
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            if (getActivity() != null) {
                                LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                            }
                        }
                    }
            );
        }
    }

    /**
     * Posts the payload with the API key, a bearer header built from the token ID, a request ID
     * and the current epoch milliseconds. A returned token ID and optional card type go on to
     * callCardWebservice.
     */
    private void payeezyServiceCall(PayeezyRequestModel payeezyRequestModel, String apiKey, String token) {

        RetrofitServices retrofitServices = RetrofitNetworkClient.getPayeezyService(getActivity());

        // The request ID is "MAPP" followed by 14 digits for day, month, year, hour, minute and
        // second of device time, so two requests in the same second share an ID.
        String requestId = "MAPP" + new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
        long timeStamp = System.currentTimeMillis();
        Call<PayeezyResponseModel> getPayeezyToken = retrofitServices.getPayeezyToken(apiKey,
                "Bearer " + token,
                requestId,
                timeStamp,
                payeezyRequestModel);
        getPayeezyToken.enqueue(new RetrofitCallBack<PayeezyResponseModel>() {
            @Override
            public void onResponse(Call<PayeezyResponseModel> call, Response<PayeezyResponseModel> response) {
                if (response.isSuccessful()) {
                    PayeezyResponseModel payeezyResponseModel = response.body();
                    if ((payeezyResponseModel != null) && (payeezyResponseModel.getToken() != null)) {
                        String paymentCardToken = payeezyResponseModel.getToken().getTokenId();
                        // The card type stays null when the reply has no credit block, and
                        // callAddCardWebservice then derives it from the number.
                        String cardType = null;
                        if (payeezyResponseModel.getCredit() != null) {
                            cardType = payeezyResponseModel.getCredit().getCardType();
                        }
                        callCardWebservice(paymentCardToken, cardType);
                    } else {
                        dismissProgressDialog();
                        // A reply without a token, or a non-2xx status, is reported as an invalid
                        // card.
                        checkMobilePayPaymentCode(true);
                    }
                } else {
                    dismissProgressDialog();
                    checkMobilePayPaymentCode(true);
                }
            }

            @Override
            public void onFailure(Call<PayeezyResponseModel> call, Throwable t) {
                LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                dismissProgressDialog();
                // A transport failure is reported as a service problem, not as an invalid card.
                checkMobilePayPaymentCode(false);
            }
        });
    }

    /**
     * A blocked mobile pay code takes priority and starts the lock check. Otherwise an invalid
     * card shows the validation-failed message, and any other failure shows the generic
     * service-off dialog.
     */
    private void checkMobilePayPaymentCode(boolean isCardNotValid) {
        if (isPaymentCodeBlocked(mPaymentCode)) {
            showDialogErrorChargeBack(mPaymentCode);
        } else if (isCardNotValid) {
            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Sends a lock check for the code with concept code "LH". A reply, a failure and a thrown
     * BaseException all end in navigateToFraudScenario, so the outcome of the call does not change
     * where the user goes.
     */
    private void showDialogErrorChargeBack(String paymentCode) {
        LockCheckRequestModel lockCheckRequestModel = new LockCheckRequestModel();
        lockCheckRequestModel.setPaymentCode(paymentCode);
        lockCheckRequestModel.setConceptCode("LH");
        try {
            showLoadingProgressDialog(getActivity());
            MobilePayPaymentServices.getInstance().mobilepayLockCheck(getActivity(), lockCheckRequestModel,
                    new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            dismissProgressDialog();
                            navigateToFraudScenario();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            dismissProgressDialog();
                            navigateToFraudScenario();
                        }
                    }
            );
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            navigateToFraudScenario();
        }
    }

    /**
     * Shows the charge-back message, clears the home tab's stack and selects it, then opens the
     * mobile pay landing screen there.
     */
    private void navigateToFraudScenario() {
        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.mobile_pay_charge_back_error_message));
        getTabFragmentManager().clearStackInTabAndSelect(OGTabId.HOME);
        getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment)
                instantiate(getActivity(), MobilePayLandingScreenFragment.class.getName()));

    }


    /**
     * Loads the US states from the bundled JSON and puts a placeholder row with an empty code at
     * index 0, so the spinner opens on the prompt text. If parsing returns null, the list stays
     * empty.
     */
    private void loadUsaModels() {
        StatesListModel stateModels = CommonUtils.convertStreamToJsonClass(getContext(), "usa_cities.json", StatesListModel.class);
        if (stateModels != null) {
            List<StateModel> usaStateModels = stateModels.getAvailableStates();
            usaModels.addAll(usaStateModels);


            StateModel stateModel1 = new StateModel();
            stateModel1.setCode("");
            stateModel1.setState(getString(R.string.state_province));
            stateModel1.setCities(null);

            usaModels.add(0, stateModel1);

        }
    }


    /**
     * Installs a new adapter for the given list; nothing is done when the fragment is detached,
     * because the adapter needs an activity context.
     */
    private void loadStateSpinner(List<StateModel> states) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        spinnerStatesArrayAdapter =
                new ArrayAdapter<StateModel>(getActivity(),
                        R.layout.spinner_item, states) {

                    @Override
                    public View getView(final int position, final View convertView,
                                        final ViewGroup parent) {
                        final View view = super.getView(position, convertView, parent);
                        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                                view.getPaddingRight(), view.getPaddingBottom());
                        StateModel stateModel = spinnerStatesArrayAdapter.getItem(position);
                        if (stateModel != null) {
                            // A real state row shows its short code and stores it in the state
                            // field, while the placeholder row shows and stores its label. Since
                            // the spinner draws its selected row through getView, the field
                            // follows the current selection.
                            if (!stateModel.getState().equals(getString(R.string.state_province))) {
                                ((TextView) view).setText(stateModel.getCode());
                                state = stateModel.getCode();
                            } else {
                                ((TextView) view).setText(stateModel.getState());
                                state = stateModel.getState();
                            }
                        }
                        return view;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView,
                                                ViewGroup parent) {
                        // Drop-down rows use the default rendering, which shows each StateModel's
                        // toString text instead of the code shown in the closed spinner.
                        final View view = super.getDropDownView(position, convertView, parent);
                        return view;
                    }
                };
        spinnerState.setAdapter(spinnerStatesArrayAdapter);
    }


    /**
     * Geocodes the postal code, then fills the city, country and state. The country and state are
     * picked from the last address in the result, and a missing locality is looked up again from
     * that address's coordinates.
     */
    private void zipCodeGeoCoder(String postalString) {
        try {
            List<Address> addressList = CommonUtils.getGeoAddressList(getContext(), postalString);
            if (addressList != null && !addressList.isEmpty()) {
                String city = "";
                String adminArea = "";
                String countryCode = "";

                // Each pass overwrites countryCode, adminArea and googleState, so the last address
                // returned decides them.
                for (Address address : addressList) {


                    countryCode = address.getCountryCode();
                    adminArea = address.getAdminArea();

                    googleState = address.getAdminArea();
                    // When locality or admin area is missing, the city is taken from the first
                    // reverse-geocoded address that has a locality. This lookup runs only when the
                    // locality itself is null.
                    if (TextUtils.isEmpty(address.getLocality()) || TextUtils.isEmpty(address.getAdminArea())) {
                        if (CommonUtils.isNull(address.getLocality())) {
                            List<Address> locationAddressList = CommonUtils.getZipCodeFromLatLng1(getActivity(), address.getLatitude(), address.getLongitude());
                            if (locationAddressList != null) {
                                for (Address address1 : locationAddressList) {
                                    if (!CommonUtils.isNull(address1.getLocality())) {
                                        city = address1.getLocality();
                                        break;
                                    }
                                }

                            }

                        }
                    } else {
                        city = address.getLocality();
                    }

                }


                // A US or Canadian result selects the matching country position and loads its
                // states. The spinner's listener then runs separately and re-selects googleState.
                if (countryCode.equals(getString(R.string.usa_code))) {
                    //It's a USA zip Code
                    cityEditText.setText(city);
                    hidePostalCodeFieldError();
                    spinnerCountry.setSelection(0);
                    loadStateSpinner(usaModels);
                } else if (countryCode.equals(getString(R.string.canada_code))) {
                    //Its Canadian zip code
                    cityEditText.setText(city);
                    hidePostalCodeFieldError();


                    spinnerCountry.setSelection(1);
                    loadStateSpinner(loadCanadaModels(false));
                } else {
                    //invalid zipcode
                    resetField();
                }

                // Picks the state row whose full name equals the geocoded admin area, ignoring
                // case; the placeholder row does not match a real state name.
                if (spinnerStatesArrayAdapter != null)
                    for (int i = 0; i < spinnerStatesArrayAdapter.getCount(); i++) {
                        StateModel stateModel = spinnerStatesArrayAdapter.getItem(i);
                        if (stateModel.getState().equalsIgnoreCase(adminArea)) {
                            spinnerState.setSelection(i);
                            break;
                        }
                    }
            } else {
                resetField();
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }


    /**
     * Clears the city, puts both spinners back on their first row and restores the normal postal
     * text colour; the postal error itself is not hidden here.
     */
    public void resetField() {
        cityEditText.setText("");
        spinnerState.setSelection(0);
        spinnerCountry.setSelection(0);
        postalCodeEditText.setTextColor(getResources().getColor(R.color.black_90));
    }


    /**
     * Marks the postal field invalid with the icon, the message and red text.
     */
    public void showPostalCodeFieldError() {
        postalCodeIconError.setVisibility(View.VISIBLE);
        postalCodeFieldErrorMessage.setText(getResources().getString(R.string.zip_code_invalid_error_message));
        postalCodeFieldErrorMessage.setVisibility(View.VISIBLE);
        postalCodeEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
    }


    /**
     * Hides the postal icon and message but leaves the text colour as it is.
     */
    public void hidePostalCodeFieldError() {
        postalCodeIconError.setVisibility(View.GONE);
        postalCodeFieldErrorMessage.setVisibility(View.GONE);
    }


    /**
     * Parses the Canadian resource entries at the first '-': "XX-Name" gives code "XX" and state
     * "Name". A placeholder row is put first. Passing true skips the parsing and returns only the
     * placeholder.
     */
    private List<StateModel> loadCanadaModels(boolean isSpinner) {

        List<StateModel> canadaModels = new ArrayList<>();

        if (!isSpinner) {
            String[] canadastatesList = getResources().getStringArray(R.array.canada_states);

            for (String canadaStates : canadastatesList) {
                StateModel stateModel = new StateModel();
                stateModel.setCode(canadaStates.substring(0, canadaStates.indexOf('-')));
                stateModel.setState(canadaStates.substring(canadaStates.indexOf('-') + 1, canadaStates.length()));
                stateModel.setCities(null);
                canadaModels.add(stateModel);
            }
        }

        StateModel stateModel1 = new StateModel();
        stateModel1.setCode("");
        stateModel1.setState(getString(R.string.state_province));
        stateModel1.setCities(null);
        canadaModels.add(0, stateModel1);

        return canadaModels;
    }

    /**
     * Re-applies pan mode on every resume, because the window is the activity's and is shared with
     * other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        softInputAssist.onResume();
    }

    /**
     * Sends the Save tap with this screen's page name, the link name and the card-added and
     * link-click markers set to "1".
     */
    private void addCreditCardAnalyticTrackAction(String linkName) {
        HashMap<String, Object> trackingParam = new HashMap<>();
        trackingParam.put("talrino.lh.traffic.pagename", "save credit card");
        trackingParam.put("talrino.lh.traffic.linkName", linkName);
        trackingParam.put("talrino.lh.traffic.linkClick", "1");
        trackingParam.put("talrino.lh.payment.creditCardAdded", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam(linkName, trackingParam);
    }

    /**
     * Pauses the keyboard helper in step with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        softInputAssist.onPause();

    }

    /**
     * The content resize through the keyboard helper happens before super.onDestroy, and the
     * helper is released after it.
     */
    @Override
    public void onDestroy() {
        softInputAssist.possiblyResizeChildOfContent(true);
        super.onDestroy();
        softInputAssist.onDestroy();

    }

    /**
     * Stores the reported keyboard state in the isKeyBoardOpen field inherited from the base
     * fragment.
     */
    @Override
    public void isKeyBoardOpen(boolean isKeyBoardOpen) {
        this.isKeyBoardOpen = isKeyBoardOpen;
    }

}
