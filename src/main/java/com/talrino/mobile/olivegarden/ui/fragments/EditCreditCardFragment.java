/*
 * Lets a signed-in user edit or remove a saved payment card. It previews the stored card and
 * collects a fresh CVV, expiry date and postal code, plus street, city, state and country when
 * full address verification is on, and validates them on save. A valid save passes the
 * card-acceptance check, then takes either the RSA path (security token, tokenization, token
 * validation) or the session-token path, and both end in callUpdateCreditCardService. That
 * update's response can chain a default-card request before the fragment pops itself from the tab
 * stack. Removal asks for confirmation and sends a delete transaction built from the stored card.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.BillingAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CardUserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditDebitCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GetSecurityTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RSATokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.StateModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.StatesListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Transaction;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UpdateCard;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenReponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.ui.interfaces.ButtonEnableListener;
import com.talrino.mobile.olivegarden.ui.view.CardMandateDialog;
import com.talrino.mobile.olivegarden.utils.CreditCardUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.CreditCardExpiryDateTextWatcher;
import com.talrino.mobile.olivegarden.utils.ui.EasyDialog;
import com.talrino.mobile.olivegarden.utils.ui.SoftInputAssist;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click listener for save, remove and the CVV tip. It is also the
 * ButtonEnableListener handed to the expiry-date watcher and the keyboard listener handed to
 * SoftInputAssist.
 */
public class EditCreditCardFragment extends OGBaseTabFragment implements View.OnClickListener, ButtonEnableListener, SoftInputAssist.keyboardListener {

    /**
     * TAG and tagEditCreditCardFragment hold the same simple class name. The token flows log with
     * the first and the card-service callbacks log with the second.
     */
    private static final String TAG = EditCreditCardFragment.class.getSimpleName();
    private Bundle bundle;
    /**
     * Bundle key read in setArguments; the boolean stored under it selects the acceptClientType
     * sent with update and default transactions.
     */
    private String FROMPAYMENTFLOW = "FROMPAYMENTFLOW";
    private String tagEditCreditCardFragment = EditCreditCardFragment.class.getSimpleName();
    /**
     * Card being edited, taken from the arguments. The save and delete paths read its type, token,
     * name, expiry and billing address, so it must be present before either path is triggered.
     */
    private CreditCardSubmitModel selectedCreditCard = null;
    /**
     * Token of the user's current default card. When it matches the selected card, initUI locks
     * the default switch on. It becomes null if the bundle lacks the key, which initUI checks
     * before comparing.
     */
    private String defaultCreditCardToken = "";
    private boolean isFromPayment;
    /**
     * Set by the switch listener on any change, including a setChecked call made by initUI.
     * updateCardResponseCallBack combines it with the switch being clickable and checked before it
     * sends the default request.
     */
    private boolean isDefaultButtonStateChanged = false;
    private TextView nameFieldTextView, creditCardNumberFieldTextView, creditCardNumberMaskTextField;
    private TextView cardLayoutCardNumber, cardLayoutNameOnCard,
            cardLayoutExpiryDate, cardLayoutCardNumberMask, cardLayoutNumber, mastercardExpDate;
    private EditText expiryDateEditText, cvvEditText, postalCodeEditText, addressLine1EditText, addressLine2EditText, cityEditText;
    /**
     * Each validated field has an error icon and a message view, and its validator shows or hides
     * the pair together.
     */
    private TextView expiryDateFieldErrorMessage, cvvFieldErrorMessage, postalCodeFieldErrorMessage, addressLine1FieldErrorMessage, cityFieldErrorMessage;
    private ImageView expiryDateIconError, cvvIconError, postalCodeIconError, addressLine1IconError, cityIconError;
    private AccountService accountService;
    private TextView saveButton, removeButton;
    private SwitchCompat defaultSwitch;
    /**
     * Order matters here. zipCodeGeoCoder selects index 0 for a US result and index 1 for a
     * Canadian one, and resetField returns to index 0.
     */
    private String[] countries = {"US", "CA"};
    /**
     * Filled by loadUsaModels during onCreateView: a placeholder at index 0, followed by the
     * states read from the bundled JSON.
     */
    private List<StateModel> usaStateModelList = new ArrayList<>();
    private Spinner spinner_state;
    private Spinner spinnerCountry;
    /**
     * Rebuilt by loadStateSpinner whenever the state list changes. The country listener and
     * zipCodeGeoCoder search it by state name to restore a selection.
     */
    private ArrayAdapter<StateModel> spinnerStatesArrayAdapter;
    private LinearLayout mCardNumberLayout, mExpireDateLayout, llFullAVSFlow;
    private ImageView cardLayoutCardBg;
    private String cardType = "";
    /**
     * Code, or placeholder label, of the state row last rendered by the state adapter. The update
     * and session-token paths send it, and fall back to the spinner's selected item when it is
     * empty.
     */
    private String state = "";
    /**
     * Administrative area from the last geocoder result. It is kept so the country listener can
     * reselect that state after it swaps the state list.
     */
    private String googleState = "";
    /**
     * Session-token response from getSessionTokenForAddingCC, stored before its three required
     * fields are checked.
     */
    private SessionTokenModel mSessionTokenModel;
    /**
     * Created in onCreateView with this fragment as listener. onResume, onPause and onDestroy
     * forward to it, so they rely on onCreateView having run first.
     */
    SoftInputAssist softInputAssist;

    //Web Service callbacks-----------------
    private RetrofitCallBack<String> deleteCardResponseCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Only status 200 is parsed; any other code, including other 2xx codes, shows the
            // generic profile saving error.
            if (response.code() == 200) {
                JSONObject responseJsonObj = null;
                try {
                    // The progress dialog is dismissed here only when the plain body parses. On
                    // the decrypt path, the later branches dismiss it instead.
                    responseJsonObj = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(tagEditCreditCardFragment, "Error: ", e);
                    try {
                        String decryptedMessage = CommonUtils.decryptMessage(response.body(), getActivity());
                        responseJsonObj = new JSONObject(decryptedMessage);
                    } catch (Exception ex) {
                        LOG.e(tagEditCreditCardFragment, "Error: ", ex);
                    }
                } catch (Exception e) {
                    LOG.e(tagEditCreditCardFragment, "Error: ", e);
                }
                // Both parsing attempts failed. checkAndShowErrorMessage dismisses the progress
                // dialog on this path.
                if (responseJsonObj == null) {
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_creditcard_saving_error));
                    return;
                }
                try {
                    if (responseJsonObj.has("error")) {
                        dismissProgressDialog();
                        JSONObject errorJsonObject = responseJsonObj.getJSONObject("error");
                        // optString gives an empty string when "message" is absent, so the dialog
                        // then receives an empty message rather than the null that selects the
                        // generic text.
                        checkAndShowErrorMessage(errorJsonObject.optString("message"));
                    } else if (responseJsonObj.has("userId")) {
                        // The stored profile is replaced with the server's copy, so screens that
                        // read USER_PROFILE no longer list the removed card.
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), responseJsonObj.toString());
                        dismissProgressDialog();
                        getTabFragmentManager().popFragmentInCurrentTab();// pop out the current fragment from the tabfragment manager
                    }
                } catch (Exception e) {
                    LOG.e(tagEditCreditCardFragment, "Error: ", e);
                    dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
                }
            } else {
                dismissProgressDialog();
                checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Transport failure with no response body, so the generic service-off dialog is shown
            // instead of a server message.
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };
    /**
     * Handles the update sent by callUpdateCreditCardService. Parsing, decrypt-and-retry and error
     * dialogs work the same as in the delete callback. On a profile response it stores the
     * profile, then either chains callDefaultWebservice or pops the fragment.
     */
    private RetrofitCallBack<String> updateCardResponseCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == 200) {
                JSONObject responseJsonObj = null;
                try {
                    responseJsonObj = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(tagEditCreditCardFragment, "Error: ", e);
                    try {
                        String decryptedMessage = CommonUtils.decryptMessage(response.body(), getActivity());
                        responseJsonObj = new JSONObject(decryptedMessage);
                    } catch (Exception ex) {
                        LOG.e(tagEditCreditCardFragment, "Error: ", ex);
                    }
                } catch (Exception e) {
                    LOG.e(tagEditCreditCardFragment, "Error: ", e);
                }
                if (responseJsonObj == null) {
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_creditcard_saving_error));
                    return;
                }
                try {
                    if (responseJsonObj.has("error")) {
                        dismissProgressDialog();
                        JSONObject errorJsonObject = responseJsonObj.getJSONObject("error");
                        checkAndShowErrorMessage(errorJsonObject.optString("message"));
                    } else if (responseJsonObj.has("userId")) {
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), responseJsonObj.toString());
                        dismissProgressDialog();
                        // The default request goes out only when the switch was toggled, is still
                        // clickable and is on. The clickable check matters because initUI can set
                        // the changed flag through setChecked(true) on the existing default card
                        // while also making the switch unclickable; that card therefore pops
                        // directly. Turning the switch off sends no default request, because the
                        // update transaction already carries the switch value.
                        if (isDefaultButtonStateChanged &&
                                defaultSwitch.isClickable() &&
                                defaultSwitch.isChecked()) {
                            callDefaultWebservice();
                        } else {
                            getTabFragmentManager().popFragmentInCurrentTab();// pop out the current fragment from the tabfragment manager
                        }
                    }
                } catch (Exception e) {
                    LOG.e(tagEditCreditCardFragment, "Error: ", e);
                    dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
                }
            } else {
                dismissProgressDialog();
                checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Handles the default-card request chained from the update callback. On a profile response it
     * stores the profile and pops the fragment; otherwise it shows the same error dialogs as the
     * other card callbacks.
     */
    private RetrofitCallBack<String> defaultCardResponseCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == 200) {
                JSONObject responseJsonObj = null;
                try {
                    responseJsonObj = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(tagEditCreditCardFragment, "Error: ", e);
                    try {
                        String decryptedMessage = CommonUtils.decryptMessage(response.body(), getActivity());
                        responseJsonObj = new JSONObject(decryptedMessage);
                    } catch (Exception ex) {
                        LOG.e(tagEditCreditCardFragment, "Error: ", ex);
                    }
                } catch (Exception e) {
                    LOG.e(tagEditCreditCardFragment, "Error: ", e);
                }
                if (responseJsonObj == null) {
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_creditcard_saving_error));
                    return;
                }
                try {
                    if (responseJsonObj.has("error")) {
                        dismissProgressDialog();
                        JSONObject errorJsonObject = responseJsonObj.getJSONObject("error");
                        checkAndShowErrorMessage(errorJsonObject.optString("message"));
                    } else if (responseJsonObj.has("userId")) {
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), responseJsonObj.toString());
                        dismissProgressDialog();
                        getTabFragmentManager().popFragmentInCurrentTab();// pop out the current fragment from the tabfragment manager

                    }
                } catch (Exception e) {
                    LOG.e(tagEditCreditCardFragment, "Error: ", e);
                    dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
                }
            } else {
                dismissProgressDialog();
                checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Builds the view in a fixed order: US states load before the state spinner is filled, views
     * are bound, then arguments, listeners and prefilled values follow. Listeners are attached
     * before initUI, so the text watchers react to the prefilled expiry and postal code; with full
     * AVS on, the postal code may be geocoded right away. setButtonVisibility then picks save or
     * remove.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_credit_card, container, false);
        // Must run before loadStateSpinner below, which receives usaStateModelList as its first
        // list.
        loadUsaModels();
        llFullAVSFlow = view.findViewById(R.id.full_avs_flow);
        // The street, city, state and country section is shown only with full address
        // verification. The same flag later selects the validation set and the billing fields that
        // are sent.
        if (CommonUtils.isFullAVSEnabled(getContext())) {
            llFullAVSFlow.setVisibility(View.VISIBLE);
        } else {
            llFullAVSFlow.setVisibility(View.GONE);
        }

        cardLayoutCardBg = view.findViewById(R.id.img_cardbg);
        cardLayoutCardNumber = view.findViewById(R.id.card_number);
        cardLayoutNameOnCard = view.findViewById(R.id.name_on_card);
        cardLayoutExpiryDate = view.findViewById(R.id.card_exp_date);
        cardLayoutNumber = view.findViewById(R.id.number);
        mCardNumberLayout = view.findViewById(R.id.card_number_section);
        cardLayoutCardNumberMask = view.findViewById(R.id.card_number_mask);
        mExpireDateLayout = view.findViewById(R.id.expire_date_layout);
        mastercardExpDate = view.findViewById(R.id.master_card_exp_date);
        nameFieldTextView = view.findViewById(R.id.edit_name_on_card);
        creditCardNumberFieldTextView = view.findViewById(R.id.card_number_text);
        creditCardNumberMaskTextField = view.findViewById(R.id.card_number_mask_text);
        expiryDateFieldErrorMessage = view.findViewById(R.id.exp_date_error_message);
        cvvFieldErrorMessage = view.findViewById(R.id.cvv_error_message);
        postalCodeFieldErrorMessage = view.findViewById(R.id.zip_postal_code_error_message);
        addressLine1FieldErrorMessage = view.findViewById(R.id.address_1_error_message);
        cityFieldErrorMessage = view.findViewById(R.id.city_error_message);
        expiryDateEditText = view.findViewById(R.id.exp_date);
        cvvEditText = view.findViewById(R.id.cvv);
        postalCodeEditText = view.findViewById(R.id.zip_postal_code);
        addressLine1EditText = view.findViewById(R.id.address_1);
        addressLine2EditText = view.findViewById(R.id.address_2);
        cityEditText = view.findViewById(R.id.city);
        expiryDateIconError = view.findViewById(R.id.exp_date_icon);
        cvvIconError = view.findViewById(R.id.cvv_icon);
        postalCodeIconError = view.findViewById(R.id.zip_postal_code_icon);
        addressLine1IconError = view.findViewById(R.id.address_1_icon);
        cityIconError = view.findViewById(R.id.city_icon);
        view.findViewById(R.id.cvv_tooltip).setOnClickListener(EditCreditCardFragment.this);
        saveButton = view.findViewById(R.id.save_button);
        removeButton = view.findViewById(R.id.remove_button);
        defaultSwitch = view.findViewById(R.id.default_switch);
        // Cleared before the switch listener is attached, so only changes made during this view's
        // life count.
        isDefaultButtonStateChanged = false;
        spinner_state = view.findViewById(R.id.spinner_state);
        loadStateSpinner(usaStateModelList);
        spinnerCountry = view.findViewById(R.id.spinner_country);
        // Raw adapter over the two country codes. Items are plain strings, which the country
        // listener compares by text.
        ArrayAdapter stringArrayAdapter = new ArrayAdapter(getContext(), R.layout.spinner_item, countries);
        spinnerCountry.setAdapter(stringArrayAdapter);
        CommonUtils.setSwitchTrackColor(defaultSwitch.isChecked(), defaultSwitch, getActivity());

        // Resize mode lets the form move above the keyboard. onResume sets it again each time the
        // fragment returns.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.softInputAssist = new SoftInputAssist(getActivity(), this);

        setArguments();
        setListeners();
        initUI();
        setButtonVisibility();

        // Fires when the country selection changes, including selections made by zipCodeGeoCoder.
        // It swaps in the Canadian or US state list by matching items against the canada_code and
        // usa_code strings, so those resources must equal entries of countries for a swap to
        // happen. If a geocoded state is remembered, the first row whose name matches it ignoring
        // case is selected, and the loop returns there.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinnerCountry.getItemAtPosition(position).toString().equals(getString(R.string.canada_code))) {
                    loadStateSpinner(loadCanadaModels(false));
                } else if (spinnerCountry.getItemAtPosition(position).toString().equals(getString(R.string.usa_code))) {
                    loadStateSpinner(usaStateModelList);
                }
                if (!CommonUtils.isEmptyTextOrNull(googleState) && spinnerStatesArrayAdapter != null) {
                    for (int i = 0; i < spinnerStatesArrayAdapter.getCount(); i++) {
                        if (spinnerStatesArrayAdapter.getItem(i).getState().equalsIgnoreCase(googleState)) {
                            spinner_state.setSelection(i);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Reports the screen view under the same page name that the save and remove analytics
        // events use.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "More Options | my account|payment settings|edit credit card", "my account|payment settings");

        return view;
    }

    /**
     * Method to initialize the edit credit card view
     */
    private void initUI() {
        // Does nothing without a selected card. Otherwise it copies name, alias, expiry and
        // billing fields onto the card preview and the form, picks card art by type ignoring case,
        // and sets the default switch. Text set here runs through the watchers that setListeners
        // registered earlier.
        if (selectedCreditCard != null) {
            nameFieldTextView.setText(selectedCreditCard.getNameOnCard());
            creditCardNumberFieldTextView.setText(selectedCreditCard.getCardAlias());
            // Kept in the field because updateCard sends it as the card type. A null type would
            // throw at the first comparison below.
            cardType = selectedCreditCard.getCardType();
            cardLayoutNumber.setTextColor(getResources().getColor(R.color.white));
            if (cardType.equalsIgnoreCase("VISA")) {
                mExpireDateLayout.setVisibility(View.GONE);
                cardLayoutCardBg.setBackgroundResource(R.drawable.visa_card);
            } else if (cardType.equalsIgnoreCase("AMEX")) {
                mExpireDateLayout.setVisibility(View.GONE);
                cardLayoutCardBg.setBackgroundResource(R.drawable.amex_card);
                creditCardNumberMaskTextField.setText("xxxx-xxxxxx-x");
            } else if (cardType.equalsIgnoreCase("MASTERCARD")) {
                cardLayoutNumber.setTextColor(getResources().getColor(R.color.black));
                mastercardExpDate.setText(selectedCreditCard.getExpirationMonth() + "/" + selectedCreditCard.getExpirationYear());
                mExpireDateLayout.setVisibility(View.VISIBLE);
                cardLayoutCardBg.setBackgroundResource(R.drawable.master_card_new);
                cardLayoutNameOnCard.setVisibility(View.VISIBLE);
                cardLayoutCardNumberMask.setVisibility(View.VISIBLE);
                cardLayoutExpiryDate.setVisibility(View.GONE);
                cardLayoutNameOnCard.setTextColor(getResources().getColor(R.color.black));
                cardLayoutCardNumberMask.setTextColor(getResources().getColor(R.color.black));
                cardLayoutCardNumber.setTextColor(getResources().getColor(R.color.black));
                cardLayoutNameOnCard.setTextSize(11);
                cardLayoutCardNumber.setTextSize(15);
                cardLayoutCardNumberMask.setTextSize(14);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCardNumberLayout.getLayoutParams();
                params.setMargins(50, -20, 0, 26);
                mCardNumberLayout.setLayoutParams(params);
            } else if (cardType.equalsIgnoreCase("DISCOVER")) {
                mExpireDateLayout.setVisibility(View.GONE);
                cardLayoutCardBg.setBackgroundResource(R.drawable.discover_card);
            } else {
                cardLayoutCardBg.setBackgroundResource(R.drawable.card_default);
            }

            // Clickable is reset first. Only the current default card is locked on, so the default
            // cannot be cleared from this screen.
            defaultSwitch.setClickable(true);
            // Compared ignoring case. A null default token leaves the switch as the layout sets
            // it, and still clickable.
            if (defaultCreditCardToken != null && defaultCreditCardToken.equalsIgnoreCase(selectedCreditCard.getPaymentCardToken())) {
                defaultSwitch.setChecked(true);
                defaultSwitch.setClickable(false);
            }

            cardLayoutCardNumber.setText(selectedCreditCard.getCardAlias());
            cardLayoutNameOnCard.setText(selectedCreditCard.getNameOnCard());
            // Mastercard already shows its expiry in mastercardExpDate, set above.
            if (!cardType.equalsIgnoreCase("MASTERCARD"))
                cardLayoutExpiryDate.setText(selectedCreditCard.getExpirationMonth() + "/" + selectedCreditCard.getExpirationYear());
            // The preview's number view shows the billing postal code.
            cardLayoutNumber.setText(selectedCreditCard.getBillingAddress().getZip());
            addressLine1EditText.setText(selectedCreditCard.getBillingAddress().getAddress1());
            addressLine2EditText.setText(selectedCreditCard.getBillingAddress().getAddress2());
            postalCodeEditText.setText(selectedCreditCard.getBillingAddress().getZip());
            // Prefilled as month/year, so the expiry split helpers work if the user saves without
            // editing this field.
            expiryDateEditText.setText(selectedCreditCard.getExpirationMonth() + "/" + selectedCreditCard.getExpirationYear());
        }
    }

    /**
     * Used to set different listeners to fields
     */
    private void setListeners() {
        // The expiry watcher receives this fragment as its ButtonEnableListener and reports back
        // through onEnableChanged. The CVV and postal watchers call setButtonVisibility directly
        // after every edit.
        saveButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        expiryDateEditText.addTextChangedListener(new CreditCardExpiryDateTextWatcher(expiryDateEditText, this));
        cvvEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonVisibility();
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
                // With full AVS on, a postal code is geocoded once it is long enough. All-digit
                // input needs 5 or more characters and anything else needs 6 or more. For example,
                // "12345" triggers a lookup, "A1A" does not, and "A1A 1A1" (7 characters) does.
                // Every further keystroke past the threshold triggers another lookup.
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
                setButtonVisibility();
            }
        });
        // Any toggle, whether by the user or by setChecked in initUI, marks the default state as
        // changed and recolours the track.
        defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isDefaultButtonStateChanged = true;
                CommonUtils.setSwitchTrackColor(isChecked, defaultSwitch, getActivity());
            }
        });
    }

    /**
     * when fragment is resumed, we set header layout to back button and center text
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The header shows back navigation with the edit-card title, and the footer menu is hidden
        // while this screen is on top.
        setHeaderContent(true, getActivity().getResources().getString(R.string.edit_credit_card), true, false);
        hideFooterMenu();
    }

    /**
     * Used to get arguments from the bundle
     */
    private void setArguments() {
        // get arguments from bundle if they exist
        bundle = getArguments();
        if (bundle != null) {
            // The card arrives as a Serializable under SelectedCreditCard. Without a bundle, all
            // three values keep their defaults: a null card, false for the flag and an empty
            // token.
            selectedCreditCard = (CreditCardSubmitModel) bundle.getSerializable("SelectedCreditCard");
            isFromPayment = bundle.getBoolean(FROMPAYMENTFLOW, false);
            defaultCreditCardToken = bundle.getString("DefaultCreditCardPaymentToken");
        }
    }

    /**
     * Method to bind all on click events
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        // Dispatches on the clicked view's id for the three views that registered this fragment as
        // their listener.
        switch (view.getId()) {
            case R.id.save_button:
                // The save analytics event is recorded before validation, so it is sent even when
                // validation then fails.
                saveTrackAction();
                onTapSaveCardButton();
                break;

            case R.id.remove_button:
                onTapRemoveCardButton();
                break;
            case R.id.cvv_tooltip:
                int tipLayoutId = R.layout.layout_tip_cvv;
                // Shows the CVV tip as a popup anchored to the tapped icon; touching outside the
                // popup dismisses it.
                new EasyDialog(getActivity())
                        .setLayoutResourceId(tipLayoutId)//layout resource id
                        .setBackgroundColor(Color.WHITE)
                        .setLocationByAttachedView(view)
                        .setGravity(1)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight((int) getResources().getDimension(R.dimen.dp70), (int) getResources().getDimension(R.dimen.dp10))
                        .setOutsideColor(Color.parseColor("#0D1E1E1E"))
                        .show();
                break;
        }
    }


    /**
     * Shows the save button when CVV, expiry date and postal code are all filled in,
     * otherwise shows the remove button
     */
    public void setButtonVisibility() {
        // After each call exactly one of the two buttons is visible: remove while any of the three
        // required fields is empty, save once all are filled. Content is not validated here; that
        // happens on save. For example, entering a CVV, an expiry "MM/YY" and a postal code swaps
        // remove for save. initUI never fills the CVV.
        String cvvText = String.valueOf(cvvEditText.getText());
        String expDateText = String.valueOf(expiryDateEditText.getText());
        String postalCodeText = String.valueOf(postalCodeEditText.getText());

        if (CommonUtils.isEmptyTextOrNull(cvvText) || CommonUtils.isEmptyTextOrNull(expDateText)
                || CommonUtils.isEmptyTextOrNull(postalCodeText)) {
            removeButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        } else {
            removeButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * method to be perform on tap of remove button
     */
    private void onTapRemoveCardButton() {
        // Asks for confirmation in a dialog that neither back nor an outside touch cancels. Only
        // the positive button leads to the delete request, and the dialog is dismissed before the
        // request is sent.
        String msg = getString(R.string.delete_credit_card_confirmation_message);
        String ok_string = getString(R.string.ok_btn);
        String cancel_string = getString(R.string.cancel_text);
        final TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
        talrinoDialog.createDialog(null, msg, ok_string, cancel_string);
        talrinoDialog.setCancelAble(false);
        talrinoDialog.setCanceledOnTouchOutside(false);
        talrinoDialog.setButtonTextAllCaps(false);
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talrinoDialog.dismiss();
                callRemoveCreditCardService();
            }
        });

        talrinoDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talrinoDialog.dismiss();
            }
        });

        talrinoDialog.show();
    }

    private void callRemoveCreditCardService() {
        // Starts the delete request, then records the remove analytics event without waiting for
        // the response.
        callDeleteCreditCardService();
        removeTrackAction();

    }

    /**
     * method to initiate credit card update response
     */
    private void onTapSaveCardButton() {
        // With full AVS, all five fields are checked; otherwise only expiry, CVV and postal code.
        // The flow continues to checkCardAcceptance only when every checked field passes.
        if (CommonUtils.isFullAVSEnabled(getContext())) {
            if (isAllFieldsValid()) {
                checkCardAcceptance();
            }
        } else {
            if (isPartialFieldsValid()) {
                checkCardAcceptance();
            }
        }
    }

    private void checkCardAcceptance() {
        // Skips the mandate dialog when the card was already accepted or acknowledgement is not
        // mandatory. Both branches reach checkAppRsaEnabled with the profile transaction types;
        // the dialog branch gets there only after the user accepts.
        if (selectedCreditCard.isAccepted() ||
                !CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())) {
            checkAppRsaEnabled("profileRSAToken", "profileValidateToken");
        } else {
            showCardMandateDialog();
        }
    }

    /**
     * method to validate all required fields
     *
     * @return boolean value
     */
    private boolean isAllFieldsValid() {
        // Every validator runs before the results are combined, so all error markers update in one
        // pass instead of stopping at the first failure.
        String cvvText = String.valueOf(cvvEditText.getText());
        String expDateText = String.valueOf(expiryDateEditText.getText());
        String postalCodeText = String.valueOf(postalCodeEditText.getText());
        String addressline1Text = String.valueOf(addressLine1EditText.getText());
        String cityText = String.valueOf(cityEditText.getText());

        boolean isExpiryDateValid = validateExpiryDate(expDateText);
        boolean isCvvValid = validateCVV(cvvText, selectedCreditCard.getCardType());
        boolean isPostalCodeValid = validateZipCode(postalCodeText);
        boolean isAddressValid = validateAddress(addressline1Text);
        boolean isCityValid = validateCity(cityText);

        return isExpiryDateValid && isCvvValid && isPostalCodeValid && isAddressValid && isCityValid;
    }

    private boolean isPartialFieldsValid() {
        // Same evaluation as isAllFieldsValid for the three fields used without full AVS. Address
        // and city error markers are left as they were.
        String cvvText = String.valueOf(cvvEditText.getText());
        String expDateText = String.valueOf(expiryDateEditText.getText());
        String postalCodeText = String.valueOf(postalCodeEditText.getText());
        boolean isExpiryDateValid = validateExpiryDate(expDateText);
        boolean isCvvValid = validateCVV(cvvText, selectedCreditCard.getCardType());
        boolean isPostalCodeValid = validateZipCode(postalCodeText);
        return isExpiryDateValid && isCvvValid && isPostalCodeValid;
    }

    private void showCardMandateDialog() {
        // Shows the acknowledgement dialog for the selected card. Accepting starts token
        // validation and closes the dialog. Declining opens a second confirmation whose positive
        // button deletes the card. If the fragment manager is gone, the dialog is not shown and
        // nothing else happens.
        CardMandateDialog cardMandateDialog = new CardMandateDialog();
        cardMandateDialog.setSelectedCard(selectedCreditCard);
        cardMandateDialog.setListener(getActivity(), new CardMandateDialog.OnCardMandateDialogListener() {
            @Override
            public void onAccept() {
                checkAppRsaEnabled("profileRSAToken", "profileValidateToken");
                cardMandateDialog.dismiss();
            }

            @Override
            public void onDecline() {
                showDeclineConfirmationPopUp(cardMandateDialog);
            }
        });
        if (getFragmentManager() == null) return;
        cardMandateDialog.show(getFragmentManager(), tagEditCreditCardFragment);
    }

    /*
     * Display decline confirmation popup
     */
    private void showDeclineConfirmationPopUp(CardMandateDialog cardMandateDialog) {
        // Confirming closes both dialogs and deletes the card. Cancelling closes only this popup
        // and leaves the mandate dialog open for another choice.
        String titleText = getString(R.string.card_mandate_decline_confirmation_title);
        String messageText = getString(R.string.card_mandate_decline_confirmation_message);
        String okText = getString(R.string.card_mandate_decline_confirmation_okLabel);
        String cancelText = getString(R.string.cancel_text);
        final TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
        talrinoDialog.createDialog(titleText, messageText, okText, cancelText);
        talrinoDialog.setButtonTextAllCaps(false);
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talrinoDialog.dismiss();
                cardMandateDialog.dismiss();
                callRemoveCreditCardService();
            }
        });
        talrinoDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talrinoDialog.dismiss();
            }
        });
        talrinoDialog.show();
    }

    /***
     * Web service to delete the credit card
     */
    private void callDeleteCreditCardService() {
        // Builds the delete request from stored data: the user id from preferences, and the email
        // from the profile (an empty string if missing, omitted when the profile or its user info
        // is absent). The transaction comes from setTransactionCreditCard. Nothing is sent when no
        // profile JSON is stored. A BaseException from the service is only logged.
        accountService = AccountService.getInstance();
        String userProfileJsonString = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (userProfileJsonString != null) {
            UserInfoModel userInfoModel = null;
            UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(userProfileJsonString,
                    UserProfileModel.class);
            if (userProfileModel != null) {
                userInfoModel = userProfileModel.getUserInfo();
            }
            CreditDebitCardDetails creditDebitCardDetails = new CreditDebitCardDetails();
            creditDebitCardDetails.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
            if (userInfoModel != null) {
                CardUserInfo userInfo = new CardUserInfo();
                userInfo.setEmail(userInfoModel.getEmail() != null ? userInfoModel.getEmail() : "");
                creditDebitCardDetails.setUserInfo(userInfo);
            }
            creditDebitCardDetails.setTransaction(setTransactionCreditCard("delete"));
            try {
                showLoadingProgressDialog(getActivity());
                accountService.updateCardDetails(getContext(), creditDebitCardDetails, deleteCardResponseCallBack);
            } catch (BaseException exception) {
                LOG.e(tagEditCreditCardFragment, "Error: ", exception);
            }
        }
    }

    public Transaction setTransactionCreditCard(String action) {
        // Describes the card as stored, not as edited: expiry and billing address come from
        // selectedCreditCard, while the default flag comes from the switch. This class uses it for
        // the delete action.
        Transaction transaction = new Transaction();
        transaction.setAction(action);
        transaction.setCardType(selectedCreditCard.getCardType());
        transaction.setDefault(defaultSwitch.isChecked());
        transaction.setNameOnCard(selectedCreditCard.getNameOnCard());
        transaction.setExpirationMonth(selectedCreditCard.getExpirationMonth());
        transaction.setExpirationYear(selectedCreditCard.getExpirationYear());
        transaction.setCardToken(selectedCreditCard.getPaymentCardToken());
        transaction.setBillingAddress(selectedCreditCard.getBillingAddress());
        return transaction;
    }

    /**
     * Web service to update the credit card
     */
    private void callUpdateCreditCardService() {
        // Final request of both save paths. Unlike delete, nothing is sent when the stored profile
        // cannot be parsed. The transaction uses the edited expiry and postal code and the switch
        // value. With full AVS it also uses the typed address lines and city, the state field and
        // the selected country.
        accountService = AccountService.getInstance();
        String userProfileJsonString = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (userProfileJsonString != null) {
            UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(userProfileJsonString,
                    UserProfileModel.class);
            if (userProfileModel != null) {
                UserInfoModel userInfoModel = userProfileModel.getUserInfo();
                CreditDebitCardDetails creditDebitCardDetails = new CreditDebitCardDetails();
                creditDebitCardDetails.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
                if (userInfoModel != null) {
                    CardUserInfo userInfo = new CardUserInfo();
                    userInfo.setEmail(userInfoModel.getEmail() != null ? userInfoModel.getEmail() : "");
                    creditDebitCardDetails.setUserInfo(userInfo);
                }
                Transaction transaction = new Transaction();
                transaction.setAction("update");
                transaction.setCardType(selectedCreditCard.getCardType());
                transaction.setDefault(defaultSwitch.isChecked());
                transaction.setNameOnCard(selectedCreditCard.getNameOnCard());
                // Sent as "true" when the card was already accepted or acknowledgement is
                // mandatory. In the mandatory case this request is reached only after the card was
                // accepted, either earlier or in the mandate dialog.
                transaction.setAccepted(String.valueOf(selectedCreditCard.isAccepted() ||
                        CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())));
                // Tells the service whether the edit came from the payment flow or from profile
                // settings, based on the FROMPAYMENTFLOW argument.
                transaction.setAcceptClientType(isFromPayment ?
                        "app-togo-savedcard" :
                        "app-profile-editcard");
                // Either value is null when the expiry text does not split into exactly two parts
                // on '/'.
                String expMonth = getExpMonthFromExpDate();
                String expYear = getExpYearFromExpDate();
                transaction.setExpirationMonth(expMonth);
                transaction.setExpirationYear(expYear);
                transaction.setCardToken(selectedCreditCard.getPaymentCardToken());
                String postalCodeText = String.valueOf(postalCodeEditText.getText());
                BillingAddress billingAddress = new BillingAddress();
                billingAddress.setPostalCode(postalCodeText);
                if (CommonUtils.isFullAVSEnabled(getContext())) {
                    String cityText = String.valueOf(cityEditText.getText());
                    String addressLine1 = String.valueOf(addressLine1EditText.getText());
                    String addressLine2 = String.valueOf(addressLine2EditText.getText());
                    // When no state row has been rendered yet, the spinner's selected item is used
                    // through its toString.
                    if (state.isEmpty()) {
                        state = String.valueOf(spinner_state.getSelectedItem().toString());
                    }
                    billingAddress.setAddress1(addressLine1);
                    billingAddress.setAddress2(addressLine2);
                    billingAddress.setCity(cityText);
                    billingAddress.setState(state);
                    billingAddress.setCountry(String.valueOf(spinnerCountry.getSelectedItem().toString()));
                }
                transaction.setBillingAddress(billingAddress);
                creditDebitCardDetails.setTransaction(transaction);
                try {
                    showLoadingProgressDialog(getActivity());
                    accountService.updateCardDetails(getContext(), creditDebitCardDetails, updateCardResponseCallBack);
                } catch (BaseException exception) {
                    LOG.e(tagEditCreditCardFragment, "Error: ", exception);
                }
            }
        }
    }

    /*
     * Call Default calls service
     * */
    private void callDefaultWebservice() {
        // Sent only from updateCardResponseCallBack after a successful update. It repeats the
        // update's card fields with action "default", but the billing address carries only the
        // postal code and the accepted flag is the card's own value.
        accountService = AccountService.getInstance();
        String userProfileJsonString = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (userProfileJsonString != null) {
            UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(userProfileJsonString,
                    UserProfileModel.class);
            UserInfoModel userInfo = userProfileModel.getUserInfo();
            CreditDebitCardDetails creditDebitCardDetails = new CreditDebitCardDetails();
            creditDebitCardDetails.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
            if (userInfo != null) {
                CardUserInfo userInfo1 = new CardUserInfo();
                userInfo1.setEmail(userInfo.getEmail() != null ? userInfo.getEmail() : "");
                creditDebitCardDetails.setUserInfo(userInfo1);
            }
            Transaction transaction = new Transaction();
            transaction.setAction("default");
            transaction.setCardType(selectedCreditCard.getCardType());
            transaction.setDefault(defaultSwitch.isChecked());
            transaction.setNameOnCard(selectedCreditCard.getNameOnCard());
            transaction.setAccepted(String.valueOf(selectedCreditCard.isAccepted()));
            transaction.setAcceptClientType(isFromPayment ?
                    "app-togo-savedcard" :
                    "app-profile-editcard");
            String expMonth = getExpMonthFromExpDate();
            String expYear = getExpYearFromExpDate();
            transaction.setExpirationMonth(expMonth);
            transaction.setExpirationYear(expYear);
            transaction.setCardToken(selectedCreditCard.getPaymentCardToken());
            String postalCodeText = String.valueOf(postalCodeEditText.getText());
            BillingAddress billingAddress = new BillingAddress();
            billingAddress.setPostalCode(postalCodeText);
            transaction.setBillingAddress(billingAddress);
            creditDebitCardDetails.setTransaction(transaction);
            try {
                showLoadingProgressDialog(getActivity());
                accountService.callDefaultCardDetails(getContext(), creditDebitCardDetails, defaultCardResponseCallBack);
            } catch (BaseException exception) {
                LOG.e(tagEditCreditCardFragment, "Error: ", exception);
            }
        }
    }

    /*
     * Method is used to show error messages related to api
     * */
    private void checkAndShowErrorMessage(String message) {
        // Both branches show the service-off dialog and dismiss progress. A null message gives the
        // generic text; any other message, including an empty one, is passed to the dialog as it
        // is.
        if (message == null) {
            CommonUtils.showServiceOffDialog(getActivity());
            dismissProgressDialog();
        } else {
            CommonUtils.showServiceOffDialog(getActivity(), message);
            dismissProgressDialog();
        }
    }

    /**
     * method to validate expiry date
     *
     * @return boolean value
     */
    private boolean validateExpiryDate(String expiryDate) {
        // Empty text fails before CreditCardUtils.isValidDate is consulted. The icon and message
        // are then shown or hidden to match the result.
        boolean isExpiryDateValid = !CommonUtils.isEmptyTextOrNull(expiryDate) && CreditCardUtils.isValidDate(expiryDate);
        if (!isExpiryDateValid) {
            expiryDateIconError.setVisibility(View.VISIBLE);
            expiryDateFieldErrorMessage.setText(R.string.invalid_expiry_date_error_message);
            expiryDateFieldErrorMessage.setVisibility(View.VISIBLE);
        } else {
            expiryDateFieldErrorMessage.setVisibility(View.GONE);
            expiryDateIconError.setVisibility(View.GONE);
        }
        return isExpiryDateValid;
    }

    /**
     * method to validate the CVV
     *
     * @param cvvText
     * @return boolean value
     */
    private boolean validateCVV(String cvvText, String cardType) {
        // AMEX, compared ignoring case, needs exactly 4 characters and every other type exactly 3;
        // the shorter-than-3 check catches short input first. Examples: AMEX with "1234" passes,
        // AMEX with "123" fails, VISA with "1234" fails, and any type with "12" fails. Only length
        // is checked here, not which characters were typed.
        boolean isCvvValid = true;
        boolean isAmexCard = "AMEX".equalsIgnoreCase(cardType);

        if (CommonUtils.isEmptyTextOrNull(cvvText)) {
            isCvvValid = false;
        } else if (cvvText.length() < 3) {
            isCvvValid = false;
        } else if (isAmexCard && cvvText.length() != 4) {
            isCvvValid = false;
        } else if (!isAmexCard && cvvText.length() != 3) {
            isCvvValid = false;
        } else {
            isCvvValid = true;
        }
        if (!isCvvValid) {
            cvvIconError.setVisibility(View.VISIBLE);
            cvvFieldErrorMessage.setText(R.string.invalid_cvv);
            cvvFieldErrorMessage.setVisibility(View.VISIBLE);
        } else {
            cvvFieldErrorMessage.setVisibility(View.GONE);
            cvvIconError.setVisibility(View.GONE);
        }
        return isCvvValid;
    }

    /**
     * Method for validate zip code
     */
    protected boolean validateZipCode(String zipCode) {
        // Non-empty input must pass CommonUtils.isValidZipCode and then resolve to at least one
        // address through updateLocationsFromZipCode. A format failure shows the postal error. A
        // lookup with no result clears city, state and country instead, shows no postal error, and
        // still fails. Empty input shows the error and fails. The lookup runs synchronously during
        // the save tap.
        boolean isValidZipCode = true;
        if (!zipCode.isEmpty() && zipCode.length() > 0) {
            if (!CommonUtils.isValidZipCode(zipCode)) {
                showPostalCodeError();
                isValidZipCode = false;
            } else {
                List<Address> addresses = CommonUtils.updateLocationsFromZipCode(getContext(), zipCode);
                if (addresses == null || addresses.isEmpty()) {
                    resetField();
                    isValidZipCode = false;
                } else {
                    hidePostalCodeError();
                }
            }
        } else if (!CommonUtils.isEmptyTextOrNull(zipCode)) {
            hidePostalCodeError();
        } else {
            showPostalCodeError();
            isValidZipCode = false;
        }

        return isValidZipCode;
    }

    /**
     * method to show zip code error
     *
     */
    private void showPostalCodeError() {
        postalCodeIconError.setVisibility(View.VISIBLE);
        postalCodeFieldErrorMessage.setText(getResources().getString(R.string.zip_code_invalid_error_message));
        postalCodeFieldErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * method to hide zip code error
     *
     */
    private void hidePostalCodeError() {
        postalCodeIconError.setVisibility(View.GONE);
        postalCodeFieldErrorMessage.setVisibility(View.GONE);
    }

    private void resetField() {
        // Clears the city and moves both spinners to index 0: the state placeholder and "US", the
        // first entry of countries.
        cityEditText.setText("");
        spinner_state.setSelection(0);
        spinnerCountry.setSelection(0);
    }

    @Override
    public void onEnableChanged(boolean enabled) {
        // Called back by CreditCardExpiryDateTextWatcher, which was given this fragment. The flag
        // is ignored and visibility is recomputed from all three fields.
        setButtonVisibility();
    }

    private void removeTrackAction() {
        // Sends the remove link click under the page name shared by this screen's analytics. The
        // removeCreditCard flag tells it apart from the save event.
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.lh.traffic.pagename", "More Options | my account|payment settings|edit credit card");
        params.put("talrino.lh.traffic.linkName", getString(R.string.remove));
        params.put("talrino.lh.traffic.linkClick", "1");
        params.put("talrino.lh.payment.removeCreditCard", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("More Options | my account|payment settings|edit credit card", params);
    }

    private void saveTrackAction() {
        // Save counterpart, marked with the updatecreditcard flag. It runs on every save tap
        // before validation.
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.lh.traffic.pagename", "More Options | my account|payment settings|edit credit card");
        params.put("talrino.lh.traffic.linkName", getString(R.string.save));
        params.put("talrino.lh.traffic.linkClick", "1");
        params.put("talrino.lh.traffic.updatecreditcard", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("More Options | my account|payment settings|edit credit card", params);
    }

    private void loadStateSpinner(List<StateModel> list) {
        // Replaces the state adapter with a new one over the given list. The collapsed spinner
        // shows a row's code, or the label of the row whose state equals the state_province
        // placeholder text. Every getView call also writes that value into the state field. The
        // dropdown keeps ArrayAdapter's default rendering, which shows each item's toString.
        // Exceptions are only logged.
        try {
            spinnerStatesArrayAdapter = new ArrayAdapter<StateModel>(getActivity(), R.layout.spinner_item, list) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                            view.getPaddingBottom());
                    if (!spinnerStatesArrayAdapter.getItem(position).getState().equals(getString(R.string.state_province))) {
                        ((TextView) view).setText(spinnerStatesArrayAdapter.getItem(position).getCode());
                        state = spinnerStatesArrayAdapter.getItem(position).getCode();
                    } else {
                        ((TextView) view).setText(spinnerStatesArrayAdapter.getItem(position).getState());
                        state = spinnerStatesArrayAdapter.getItem(position).getState();
                    }
                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    return super.getDropDownView(position, convertView, parent);
                }
            };

            spinner_state.setAdapter(spinnerStatesArrayAdapter);

        } catch (Exception e) {
            LOG.e(tagEditCreditCardFragment, "Error: ", e);
        }
    }

    private void zipCodeGeoCoder(String zipCode) {
        // Fills city, country and state from a geocoder lookup of the postal code. Each address in
        // the result overwrites country and state, so the last one wins. City comes from its
        // locality, or, when locality is null, from the first non-null locality of a reverse
        // lookup at its coordinates. US and Canadian results set the country spinner and that
        // country's state list; anything else resets the fields.
        try {
            String country = "";
            // This local state shadows the field of the same name, so the lookup never writes the
            // field sent on save. The state adapter's getView sets that field.
            String state = "";
            String city = "";
            List<Address> addressList = CommonUtils.getGeoAddressList(getContext(), zipCode);
            // An empty list resets the city and spinners. A null list throws here, and the
            // exception is caught and logged below.
            if (!addressList.isEmpty()) {
                for (Address address : addressList) {
                    country = address.getCountryCode();
                    state = address.getAdminArea();
                    // Kept in googleState so the country listener can restore the state after it
                    // reloads the list for the new country.
                    googleState = address.getAdminArea();
                    // If locality is present but the admin area is empty, neither branch sets
                    // city, so city keeps its earlier value for this address.
                    if (TextUtils.isEmpty(address.getLocality()) || TextUtils.isEmpty(address.getAdminArea())) {
                        if (CommonUtils.isNull(address.getLocality())) {
                            List<Address> geodecodedAddressList = CommonUtils.getZipCodeFromLatLng1(getActivity(), address.getLatitude(), address.getLongitude());
                            // Stops at the first reverse-geocoded address that has a locality. If
                            // none has one, city keeps its previous value.
                            for (Address geodecodedAddress : geodecodedAddressList) {
                                if (!CommonUtils.isNull(geodecodedAddress.getLocality())) {
                                    city = geodecodedAddress.getLocality();
                                    break;
                                }
                            }
                        }
                    } else {
                        city = address.getLocality();
                    }
                }

                // Both codes are compared with resource strings. The spinner indexes 0 and 1
                // assume the order of the countries array.
                if (country.equals(getString(R.string.usa_code))) {
                    cityEditText.setText(city);
                    postalCodeIconError.setVisibility(View.GONE);
                    postalCodeFieldErrorMessage.setVisibility(View.GONE);
                    spinnerCountry.setSelection(0);
                    loadStateSpinner(usaStateModelList);
                } else if (country.equals(getString(R.string.canada_code))) {
                    cityEditText.setText(city);
                    postalCodeIconError.setVisibility(View.GONE);
                    postalCodeFieldErrorMessage.setVisibility(View.GONE);
                    spinnerCountry.setSelection(1);
                    loadStateSpinner(loadCanadaModels(false));
                } else {
                    resetField();
                }

                // Picks the first state whose name matches the admin area ignoring case; with no
                // match, the new list keeps its default selection. The country listener repeats
                // this match with googleState when it handles the new country selection.
                if (spinnerStatesArrayAdapter != null) {
                    for (int i = 0; i < spinnerStatesArrayAdapter.getCount(); i++) {
                        if (spinnerStatesArrayAdapter.getItem(i).getState().equalsIgnoreCase(state)) {
                            spinner_state.setSelection(i);
                            return;
                        }
                    }
                }
            } else {
                resetField();
            }
        } catch (Exception e) {
            LOG.e(tagEditCreditCardFragment, "Error: ", e);
        }
    }

    private List<StateModel> loadCanadaModels(boolean flag) {
        // With flag false, each resource entry is split at its first hyphen into code and name;
        // for example, "XY-Some Name" gives code "XY" and name "Some Name". An entry without a
        // hyphen makes indexOf return -1, and the substring call then throws. With flag true the
        // list holds only the placeholder. The placeholder, with an empty code and the
        // state_province label, is always put at index 0.
        List<StateModel> mList = new ArrayList<>();
        if (!flag) {
            for (String country : getResources().getStringArray(R.array.canada_states)) {
                StateModel stateModel = new StateModel();
                stateModel.setCode(country.substring(0, country.indexOf("-")));
                stateModel.setState(country.substring(country.indexOf("-") + 1, country.length()));
                stateModel.setCities(null);
                mList.add(stateModel);
            }
        }
        StateModel stateModel = new StateModel();
        stateModel.setCode("");
        stateModel.setState(getString(R.string.state_province));
        stateModel.setCities(null);
        mList.add(0, stateModel);

        return mList;
    }

    /**
     * method to validate address
     *
     * @param addressLine1
     * @return boolean value
     */
    private boolean validateAddress(String addressLine1) {
        if (CommonUtils.isEmptyTextOrNull(addressLine1)) {
            addressLine1IconError.setVisibility(View.VISIBLE);
            addressLine1FieldErrorMessage.setText(R.string.invalid_address_1_error_message);
            addressLine1FieldErrorMessage.setVisibility(View.VISIBLE);
            return false;
        } else {
            addressLine1FieldErrorMessage.setVisibility(View.GONE);
            addressLine1IconError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * method to validate city
     *
     * @param cityText
     * @return boolean value
     */
    private boolean validateCity(String cityText) {
        // Only emptiness is checked. The geocoder may already have filled the city before this
        // runs.
        if (CommonUtils.isEmptyTextOrNull(cityText)) {
            cityIconError.setVisibility(View.VISIBLE);
            cityFieldErrorMessage.setText(R.string.invalid_city_error_message);
            cityFieldErrorMessage.setVisibility(View.VISIBLE);
            return false;
        } else {
            cityFieldErrorMessage.setVisibility(View.GONE);
            cityIconError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * method to load USA models from JSON file
     */
    private void loadUsaModels() {
        // Reads the bundled usa_cities.json into a StatesListModel and appends its states. A null
        // result or state list throws here, during onCreateView. The placeholder is then inserted
        // at index 0, so it is first, matching resetField's selection of index 0.
        StatesListModel statesListModel = CommonUtils.convertStreamToJsonClass(getContext(), "usa_cities.json", StatesListModel.class);
        usaStateModelList.addAll(statesListModel.getAvailableStates());

        StateModel stateModel = new StateModel();
        stateModel.setCode("");
        stateModel.setState(getString(R.string.state_province));
        stateModel.setCities(null);
        usaStateModelList.add(0, stateModel);
    }

    private String getExpMonthFromExpDate() {
        // Splits the expiry text on '/', so "MM/YY" gives "MM". Text without exactly one
        // separator, such as "MMYY", gives null. "MM/" also gives null, because split drops the
        // trailing empty part.
        String expDate = expiryDateEditText.getText().toString();
        if (!expDate.isEmpty()) {
            String[] expDateArray = expDate.split("/");
            if (expDateArray.length == 2) {
                return expDateArray[0];
            }
        }
        return null;
    }

    private String getExpYearFromExpDate() {
        // Takes the part after '/', so the year is sent exactly as typed, with no conversion to
        // another digit count.
        String expDate = expiryDateEditText.getText().toString();
        if (!expDate.isEmpty()) {
            String[] expDateArray = expDate.split("/");
            if (expDateArray.length == 2) {
                return expDateArray[1];
            }
        }
        return null;
    }

    // Validates the card through the RSA/Payeezy flow when enabled, otherwise through a session token
    private void checkAppRsaEnabled(String transactionType, String transactionTypeValidateToken) {
        // The fully qualified CommonUtils is a different class from the imported one. It supplies
        // the site config, the request payload and the merchant id, while the imported one handles
        // decryption, JSON mapping and dialogs. With the RSA flag on, the security-token response
        // must carry a public key. The typed CVV, expiry, postal code, address, the state field
        // and the selected country are then packed with the card token for payeezyServiceCall.
        try {
            boolean appRsaEnabledFlag = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getActivity()).isAppRsaEnabled();
            if (appRsaEnabledFlag) {
                // This progress dialog stays up across the security-token, tokenization and
                // validation requests, until a failure branch or the final update dismisses it.
                showLoadingProgressDialog(getContext());
                PaymentService paymentService = PaymentService.getInstance();
                GetSecurityTokenModel requestModel = new GetSecurityTokenModel();
                requestModel.setTransactionType(transactionType);
                requestModel.setCorrelationID("");
                paymentService.getSecurityToken(getContext(), requestModel, new RetrofitCallBack<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Responses that arrive after the fragment has left its activity are
                        // ignored.
                        if (getActivity() != null) {
                            if (response.isSuccessful()) {
                                JSONObject jsonObject = null;
                                // Cookies from this response are handed to saveCookie before
                                // parsing, whichever way parsing then goes.
                                saveCookie(getContext(), response);
                                try {
                                    jsonObject = new JSONObject(response.body());
                                } catch (JSONException e) {
                                    LOG.e(TAG, "Error: ", e);
                                    try {
                                        String decryptedMessage = CommonUtils.decryptMessage(response.body(), getActivity());
                                        jsonObject = new JSONObject(decryptedMessage);
                                    } catch (Exception ex) {
                                        LOG.e(TAG, "Error: ", ex);
                                    }
                                } catch (Exception e) {
                                    LOG.e(TAG, "Error: ", e);
                                }
                                if (jsonObject == null) {
                                    CommonUtils.showServiceOffDialog(getActivity());
                                    return;
                                }
                                if (jsonObject != null) {
                                    RSATokenModel rsaTokenModel = CommonUtils.convertJsonToClass(jsonObject.toString(), RSATokenModel.class);
                                    // The public key must be non-empty; a missing or empty key
                                    // shows the service-off dialog instead of building the
                                    // request.
                                    if (rsaTokenModel != null && !TextUtils.isEmpty(rsaTokenModel.getPublicKey())) {
                                        String cvvText = String.valueOf(cvvEditText.getText());
                                        String postalCodeText = String.valueOf(postalCodeEditText.getText());
                                        String addressLine1 = String.valueOf(addressLine1EditText.getText());
                                        String cityText = String.valueOf(cityEditText.getText());
                                        String stateValue = state;
                                        String countryName = spinnerCountry.getSelectedItem().toString();
                                        PayeezyRequestModel payeezyRequestModel =
                                                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.generatePayeezyRequestPayload(rsaTokenModel, selectedCreditCard.getCardType().toUpperCase(),
                                                        null, null, selectedCreditCard.getPaymentCardToken(),
                                                        cvvText, getExpMonthFromExpDate(), getExpYearFromExpDate(), postalCodeText, addressLine1,
                                                        cityText, stateValue, countryName, "CLAIM_CHECK_NONCE");
                                        // The merchant id comes from the partial-AVS setting,
                                        // whether or not full AVS is on.
                                        payeezyRequestModel.setMerchantId(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getPartialAVSmerchantID(getContext()));
                                        payeezyServiceCall(payeezyRequestModel, rsaTokenModel.getApiKey(), rsaTokenModel.getTokenId(), transactionTypeValidateToken);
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
                });
            } else {
                // RSA flag off: the session-token path validates and submits the card instead.
                getSessionTokenForAddingCC();
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void payeezyServiceCall(PayeezyRequestModel payeezyRequestModel, String apiKey, String authorization, String transactionType) {
        // Sends the tokenization request with the API key, a bearer header built from the security
        // token id, a nonce and the current time in milliseconds. The nonce is "MAPP" followed by
        // the local time formatted ddMMyyyyHHmmss, 18 characters in all, so two requests in the
        // same second share a nonce. A successful response passes the returned token id to
        // validateToken.
        RetrofitServices paymentService = RetrofitNetworkClient.getPayeezyService(getActivity());
        String nounce = "MAPP";
        String currentDate = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
        nounce += currentDate;
        long timestamp = System.currentTimeMillis();
        Call<PayeezyResponseModel> call = paymentService.getPayeezyToken(apiKey, "Bearer " + authorization, nounce, timestamp, payeezyRequestModel);
        call.enqueue(new RetrofitCallBack<PayeezyResponseModel>() {
            @Override
            public void onResponse(Call<PayeezyResponseModel> call, Response<PayeezyResponseModel> response) {
                if (response.isSuccessful()) {
                    // Arguments map to validateToken in this order: the profile validate type, the
                    // security token id, the saved card's payment token, and the tokenization
                    // result's id as the nonce.
                    validateToken(transactionType, authorization, selectedCreditCard.getPaymentCardToken(),
                            response.body().getToken().getTokenId());
                } else {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                }
            }

            @Override
            public void onFailure(Call<PayeezyResponseModel> call, Throwable t) {
                LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        });
    }

    private void validateToken(String transactionType, String tokenId, String token, String nonce) {
        // Asks the payment service to validate the nonce against the card token, using a fixed
        // provider and the CLAIM_CHECK_NONCE type. Only a status of "success", ignoring case,
        // continues to callUpdateCreditCardService. Every other outcome dismisses progress and
        // shows the service-off dialog.
        ValidateTokenModel requestModel = new ValidateTokenModel();
        requestModel.setTransactionType(transactionType);
        requestModel.setTokenProvider("UCOM");
        requestModel.setTokenType("CLAIM_CHECK_NONCE");
        requestModel.setTokenId(tokenId);
        requestModel.setToken(token);
        requestModel.setNonce(nonce);

        PaymentService paymentService = PaymentService.getInstance();
        try {
            paymentService.validateToken(getContext(), requestModel, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (getActivity() != null) {
                        if (response.isSuccessful()) {
                            JSONObject jsonObject = null;
                            saveCookie(getContext(), response);
                            try {
                                jsonObject = new JSONObject(response.body());
                            } catch (JSONException e) {
                                LOG.e(TAG, "Error: ", e);
                                try {
                                    String decryptedMessage = CommonUtils.decryptMessage(response.body(), getActivity());
                                    jsonObject = new JSONObject(decryptedMessage);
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
                            if (jsonObject != null) {
                                ValidateTokenReponseModel validateTokenReponseModel = CommonUtils.convertJsonToClass(jsonObject.toString(), ValidateTokenReponseModel.class);
                                if ("success".equalsIgnoreCase(validateTokenReponseModel.getStatus())) {
                                    try {
                                        callUpdateCreditCardService();
                                    } catch (Exception exception) {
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
        } catch (Exception e) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void getSessionTokenForAddingCC() {
        // Runs when the RSA flag is off. It sends an empty session-token request. When the session
        // token, correlation id and customer id are all non-empty, it passes the token and
        // customer id to updateCard. The response is read through getJsonObjectFromResponse with
        // AddCreditCardFragment.class as its argument.
        showLoadingProgressDialog(getContext());
        PaymentService paymentService = PaymentService.getInstance();
        SessionTokenReq sessionTokenReq = new SessionTokenReq();
        try {
            paymentService.getSessionToken(getContext(), sessionTokenReq, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        saveCookie(getActivity(), response);
                        Log.i(tagEditCreditCardFragment, "GET SESSION TOKEN URL: " + response.raw().request().url());
                        JSONObject jsonObject = getJsonObjectFromResponse(AddCreditCardFragment.class, response);
                        if (jsonObject != null) {
                            mSessionTokenModel = CommonUtils.convertJsonToClass(jsonObject.toString(),
                                    SessionTokenModel.class);
                            // All three fields must be non-empty, even though only the session
                            // token and customer id are passed on.
                            if (!TextUtils.isEmpty(mSessionTokenModel.getSessionToken()) &&
                                    !TextUtils.isEmpty(mSessionTokenModel.getCorrelationID()) &&
                                    !TextUtils.isEmpty(mSessionTokenModel.getCustomerID())) {
                                try {
                                    updateCard(mSessionTokenModel.getSessionToken(),
                                            mSessionTokenModel.getCustomerID());
                                } catch (BaseException exception) {
                                    LOG.e(tagEditCreditCardFragment, "Error: " + exception);
                                }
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

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LOG.e(tagEditCreditCardFragment, "ON_FAILURE: " + t.getMessage());
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
        }
    }

    private void updateCard(String sessionToken, String customerId) throws BaseException {

        // Submits the edited card with the session token: the typed CVV, expiry, address and city,
        // the selected country, the state field (taken from the spinner when empty), the postal
        // code, cardType from initUI and the default switch. saveToProfile is always "true". On
        // success, callUpdateCreditCardService still runs, and its response refreshes the stored
        // profile.
        String expMonth = getExpMonthFromExpDate();
        String expYear = getExpYearFromExpDate();
        String cvvText = String.valueOf(cvvEditText.getText());
        String postalCodeText = String.valueOf(postalCodeEditText.getText());
        String cityText = String.valueOf(cityEditText.getText());
        String addressLine1 = String.valueOf(addressLine1EditText.getText());
        String addressLine2 = String.valueOf(addressLine2EditText.getText());
        if (state.isEmpty()) {
            state = String.valueOf(spinner_state.getSelectedItem().toString());
        }
        UpdateCard updateCard = new UpdateCard();

        updateCard.setAgentID("native");
        updateCard.setSessionToken(sessionToken);
        updateCard.setCustomerID(customerId);
        updateCard.setNameOnCard(selectedCreditCard.getNameOnCard());
        updateCard.setExpMonth(expMonth);
        updateCard.setExpYear(expYear);
        updateCard.setPaymentToken(selectedCreditCard.getPaymentCardToken());
        updateCard.setSecurityCode(cvvText);
        updateCard.setAddressLine1(addressLine1);
        updateCard.setAddressLine2(addressLine2);
        updateCard.setCity(cityText);
        updateCard.setCountry(String.valueOf(spinnerCountry.getSelectedItem().toString()));
        updateCard.setState(state);
        updateCard.setZip(postalCodeText);
        updateCard.setCreditCardType(cardType);
        updateCard.setSaveToProfile("true");
        updateCard.setMakeDefault(defaultSwitch.isChecked() ? "true" : "false");


        AccountService accountService = AccountService.getInstance();
        accountService.updateCard(getContext(), updateCard, new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Progress is dismissed first, and callUpdateCreditCardService shows it again for
                // the follow-up request.
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    JSONObject responseJsonObj;
                    try {
                        responseJsonObj = new JSONObject(response.body());
                    } catch (JSONException e) {
                        LOG.e(tagEditCreditCardFragment, "Error: ", e);
                        try {
                            String decryptedMessage = CommonUtils.decryptMessage(response.body(), getContext());
                            responseJsonObj = new JSONObject(decryptedMessage);
                        } catch (Exception ex) {
                            LOG.e(tagEditCreditCardFragment, "Error: ", ex);
                            // A body that is neither JSON nor decryptable ends the flow here with
                            // a log entry and no dialog.
                            return;
                        }
                    }
                    // Any "error" key counts as a failed card validation and shows the validation
                    // message.
                    if (responseJsonObj.has("error")) {
                        try {
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(responseJsonObj.toString(),
                                    ErrorModel.class);
                        } catch (JsonSyntaxException exception) {
                            LOG.e(tagEditCreditCardFragment, "Error: ", exception);
                        }
                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                        return;
                    }
                    callUpdateCreditCardService();
                } else {
                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LOG.e(tagEditCreditCardFragment + "update fai ", t.toString());
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
            }
        });
    }

    @Override
    public void onResume() {
        // Resize mode and the keyboard helper are set up again each time the fragment resumes.
        // onPause below forwards the pause to the same helper.
        super.onResume();
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        softInputAssist.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        softInputAssist.onPause();
    }

    @Override
    public void onDestroy() {
        // The content is resized back through possiblyResizeChildOfContent(true) before the base
        // class tears down, and then the helper's own onDestroy runs.
        softInputAssist.possiblyResizeChildOfContent(true);
        super.onDestroy();
        softInputAssist.onDestroy();
    }

    @Override
    public void isKeyBoardOpen(boolean isOpen) {
        // Stores the keyboard state reported by SoftInputAssist in the inherited isKeyBoardOpen
        // field.
        this.isKeyBoardOpen = isOpen;
    }
}
