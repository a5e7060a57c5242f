/*
 * Lets a user enter a gift card number and checks its balance with the gift card service. It then
 * either saves the card to the signed-in user's profile or keeps it as a temporary card in the
 * application object for the current payment. Tapping save runs validateCardNumber and then
 * checkGCBalanceForPaymentProcess, whose callback parses the reply and hands it to
 * giftCardSuccessResponse. That method picks a path from the login state and the save switch; the
 * profile path goes through callAddGiftCardService and the giftResponseCallBack field, which
 * stores the returned profile and pops the fragment. The formatting text watcher drives the save
 * button's enabled state through onEnableChanged, and analytics calls record page entry, success
 * and errors.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceResModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.GiftCardService;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.interfaces.ButtonEnableListener;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.FourDigitNumberFormattingTextWatcher;
import com.talrino.mobile.olivegarden.utils.ui.SoftInputAssist;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click listener for the save button, as the ButtonEnableListener the text watcher
 * reports to, and as the SoftInputAssist keyboard listener.
 */
public class AddGiftCardFragment extends OGBaseTabFragment implements View.OnClickListener, ButtonEnableListener,
        SoftInputAssist.keyboardListener {

    private String TAG = "AddGiftCardFragment";

    private EditText giftCardNumberEditText;

    private ImageView giftCardNumberIconError;

    private TextView giftCardNumberFieldErrorMessage;

    private TextView saveButton;

    private SwitchCompat saveSwitch;

    private LinearLayout savedSection;

    /**
     * Argument key for whether the screen was opened from the payment flow; together with login
     * state it decides in onTabResumed whether the save switch section is shown.
     */
    private String CONSTANT_FROM_PAYMENT_FLOW = "FROMPAYMENTFLOW";

    /**
     * Stays false when the fragment has no arguments or the key is absent.
     */
    private boolean fromPayment = false;

    /**
     * Assigned only when callAddGiftCardService runs.
     */
    ProfileService profileService;

    /**
     * Created in onCreateView; onPause and onDestroy forward to it, so they rely on the view
     * having been created.
     */
    SoftInputAssist softInputAssist;

    /**
     * Page selection argument, used only to pick the analytics section in setTalrinoTrackingState.
     */
    private String strBundle = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_gift_card, container, false);

        giftCardNumberEditText = (EditText) view.findViewById(R.id.gift_card_number);
        giftCardNumberIconError = (ImageView) view.findViewById(R.id.gift_card_number_icon);
        giftCardNumberFieldErrorMessage = (TextView) view.findViewById(R.id.gift_card_number_error_message);
        saveButton = (TextView) view.findViewById(R.id.save_button);
        saveSwitch = (SwitchCompat) view.findViewById(R.id.save_switch);
        savedSection = (LinearLayout) view.findViewById(R.id.save_card_section);
        // A new LayoutParams has wrap_content in both directions, zero margins and no weight, so
        // whatever the layout file gave the card number label is replaced.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView gcNumberText = (TextView) view.findViewById(R.id.gc_card_number);
        gcNumberText.setLayoutParams(layoutParams);

        // Pan mode scrolls the window to keep the focused field visible instead of resizing it
        // when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        softInputAssist = new SoftInputAssist(getActivity(), this);
        // Sets the track colour for the switch's starting state; the change listener in
        // setListeners keeps it in step afterwards.
        CommonUtils.setSwitchTrackColor(saveSwitch.isChecked(), saveSwitch, getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getString yields null when the key is absent. setTalrinoTrackingState tolerates null
            // and then records nothing.
            strBundle = bundle.getString("PAGESELECTION");
            fromPayment = bundle.getBoolean(CONSTANT_FROM_PAYMENT_FLOW);
        }

        setTalrinoTrackingState(strBundle);

        setListeners();
        // The button starts disabled and is enabled once the formatting watcher reports through
        // onEnableChanged.
        setSaveButtonEnability(false);

        return view;
    }

    @Override
    public void isKeyBoardOpen(boolean isOpened) {
        // Stores the keyboard state reported by SoftInputAssist in the inherited isKeyBoardOpen
        // field.
        this.isKeyBoardOpen = isOpened;
    }

    private void setListeners() {
        saveButton.setOnClickListener(this);
        // The watcher receives this fragment as its ButtonEnableListener, which is how typing
        // turns the save button on and off.
        giftCardNumberEditText.addTextChangedListener(new FourDigitNumberFormattingTextWatcher(giftCardNumberEditText
                , AddGiftCardFragment.this));

        saveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonUtils.setSwitchTrackColor(isChecked, saveSwitch, getActivity());
            }
        });
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Header and footer are reapplied on every tab resume, not only when the view is first
        // created.
        setHeaderContent(true, getString(R.string.mobile_pay_add_gc_text), false, true);
        hideFooterMenu();

        // The save switch section is shown only when a signed-in user arrives from the payment
        // flow.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext()) && fromPayment) {
            savedSection.setVisibility(View.VISIBLE);
        } else {
            savedSection.setVisibility(View.GONE);
            // With the section hidden the user can't change the switch, so it is forced on; a
            // signed-in user then takes the save-to-profile path, while a signed-out user takes
            // the temporary path whatever the switch says.
            saveSwitch.setChecked(true);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_button:
                onTapSave();
                break;
        }
    }

    public void setSaveButtonEnability(boolean isEnable) {
        saveButton.setEnabled(isEnable);
    }


    private void onTapSave() {
        String gcNumber = String.valueOf(giftCardNumberEditText.getText());

        // Validation only rejects empty input; the dashes are then stripped, so "1234-5678" is
        // sent as "12345678".
        if (validateCardNumber(gcNumber)) {
            checkGCBalanceForPaymentProcess(gcNumber.replace("-", ""));

        }
    }

    private void checkGCBalanceForPaymentProcess(String gcNumberText) {
        // The callback's outcomes dismiss this dialog, either directly or inside
        // giftCardSuccessResponse.
        showLoadingProgressDialog(getActivity());

        GiftCardBalanceReqModel giftCardBalanceReqModel = new GiftCardBalanceReqModel();
        giftCardBalanceReqModel.setGiftCardNumber(gcNumberText);
        // The origin is fixed to "US", matching the "US" country set on every card model built
        // here.
        giftCardBalanceReqModel.setOrigin("US");

        try {
            GiftCardService.getInstance().checkGiftCardBalance(getActivity(), giftCardBalanceReqModel,
                    new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            LOG.d(TAG, "ON_SUCCESS");
                            LOG.d(TAG, "" + response.code());
                            LOG.e(TAG, response.raw().toString());
                            // Both a success status and a non-null body are required; anything
                            // else shows the service-off dialog.
                            if (response.isSuccessful() && response.body() != null) {

                                LOG.e(TAG, "200 - SUCCESS");
                                JSONObject jsonObject = null;
                                try {
                                    // Plain JSON is tried first. On JSONException the body is
                                    // treated as encrypted, decrypted with
                                    // CommonUtils.decryptMessage and parsed; if that also fails,
                                    // the service-off dialog is shown and handling stops.
                                    jsonObject = new JSONObject(response.body());

                                } catch (JSONException t) {
                                    LOG.e(TAG, "Error: ", t);
                                    try {
                                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(),
                                                getActivity()));
                                    } catch (Exception ex) {
                                        LOG.e(TAG, "Error: ", ex);
                                        dismissProgressDialog();
                                        CommonUtils.showServiceOffDialog(getActivity());
                                        return;
                                    }
                                }
                                LOG.d(TAG, "Response: " + jsonObject.toString());
                                giftCardSuccessResponse(jsonObject);

                            } else {
                                // Error getting gift card balance. Show error dialog.
                                LOG.e(TAG, "Error getting gift card balance");
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // Error getting gift card balance. Show error dialog.
                            LOG.e(TAG, "ON_FAILURE: ", t);
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    });
        } catch (Exception exception) {
            LOG.e(TAG, "Error: ", exception);
            // An exception thrown while starting the request only logs and dismisses the dialog;
            // no message is shown.
            dismissProgressDialog();
        }
    }

    /**
     * Callback for the add-to-profile request, kept as a field and passed to ProfileService in
     * callAddGiftCardService. It reads the body the same way as the balance check and then
     * branches on whether the object carries an "error" or a "userId" key.
     */
    private RetrofitCallBack<String> giftResponseCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            // The reply can arrive after the fragment has left its activity, and the branches
            // below need getActivity for resources and dialogs.
            if (getActivity() != null && isAdded()) {
                // Only status 200 is handled as a reply; any other code, including other 2xx
                // codes, shows the profile saving error.
                if (response.code() == 200) {
                    JSONObject jsonObject = null;
                    try {

                        jsonObject = new JSONObject(response.body());

                        // The dialog is dismissed here only when plain parsing works; the branches
                        // below dismiss it again as needed.
                        dismissProgressDialog();
                    } catch (JSONException ex) {
                        LOG.e(TAG, "Error: ", ex);
                        try {
                            jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(),
                                    getActivity()));
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                    }

                    if (jsonObject != null) {
                        try {
                            if (jsonObject.has("error")) {
                                dismissProgressDialog();
                                JSONObject errorResponse = jsonObject.getJSONObject("error");
                                String message = errorResponse.optString("message");
                                // The server message is compared without regard to case with this
                                // fixed English sentence. A match shows the no-balance dialog,
                                // with the try-another text as message and the no-balance text as
                                // title.
                                String titleCheckBalance = "There was an error checking Gift Card Balance. Please try after sometime.";
                                if (titleCheckBalance.equalsIgnoreCase(message)) {
                                    checkAndShowErrorMessage(getActivity().getResources().getString(R.string
                                            .giftcard_try_another_card_error_message), getActivity().getString(R
                                            .string.giftcard_no_balance_error_message));
                                } else {

                                    String invalidGiftNumberErrorMessage = getActivity().getResources().getString(R
                                            .string.invalid_giftnumber_error_message);

                                    // optString returns "" when "message" is missing, so trim
                                    // works. An empty or unmatched message falls through to a
                                    // one-argument dialog showing the server text.
                                    if (invalidGiftNumberErrorMessage.equalsIgnoreCase(message.trim())) {
                                        showInlineErrorInvalidCard();
                                    } else {
                                        checkAndShowErrorMessage(errorResponse.optString("message"), null);
                                    }

                                }
                            } else if (jsonObject.has("userId")) {
                                applyTrackAction();
                                PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonObject.toString());
                                dismissProgressDialog();
                                getTabFragmentManager().popFragmentInCurrentTab();
                            }
                        } catch (Exception ex) {
                            LOG.e(TAG, "Error: ", ex);
                            dismissProgressDialog();
                            // Catches any failure while reading the object, such as a non-object
                            // "error" value, and shows the profile saving error.
                            checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error), null);
                        }
                    } else {
                        // Both plain and decrypted parsing failed; checkAndShowErrorMessage also
                        // dismisses the dialog.
                        checkAndShowErrorMessage(getActivity().getString(R.string.profile_giftcard_saving_error),
                                null);
                    }
                } else {
                    dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error), null);
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // getContext is checked too because the service-off dialog is built from it.
            if (getActivity() != null && isAdded() && getContext() != null) {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        // Records the same parameters as applyGiftCardAction, here once the profile save has
        // succeeded.
        private void applyTrackAction() {
            HashMap<String, Object> trackingParams = new HashMap<String, Object>();
            trackingParams.put("talrino.lh.traffic.pagename", "payment|add gift card");
            trackingParams.put("talrino.lh.traffic.linkName", "apply gift card");
            trackingParams.put("talrino.lh.traffic.linkClick", "1");
            trackingParams.put("talrino.lh.payment.giftCardSuccess", "1");
            TalrinoAnalyticUtils.setActionAnalyticWithParam("payment|add gift card",
                    trackingParams);
        }
    };

    /**
     * Gson maps the balance reply onto GiftCardBalanceResModel. An invalid card gets the inline
     * error. A valid card with a positive balance is saved or kept temporarily. A valid card with
     * balance 0.0 fails the greater-than-zero test and gets the no-balance dialog.
     */
    private void giftCardSuccessResponse(JSONObject jsonObj) {

        Gson gson = new Gson();
        GiftCardBalanceResModel giftCardBalanceResModel = gson.fromJson(jsonObj.toString(),
                GiftCardBalanceResModel.class);
        if (giftCardBalanceResModel.isValid()) {

            float gcBalance = giftCardBalanceResModel.getBalance();

            if (gcBalance > 0) {

                // Dismissed before either path; the profile path shows its own dialog again in
                // callAddGiftCardService.
                dismissProgressDialog();

                if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext())) {
                    if (saveSwitch.isChecked()) {
                        // The field text is passed as typed, and callAddGiftCardService strips the
                        // dashes. applyGiftCardAction is recorded as soon as the request starts,
                        // and applyTrackAction records again when the request succeeds.
                        callAddGiftCardService(giftCardNumberEditText.getText().toString(),
                                gcBalance);

                        applyGiftCardAction();
                    } else {
                        // save GC details in application which will be used for further payment processing.
                        GiftCardListModel giftCardListModel = new GiftCardListModel();
                        giftCardListModel.setCountry("US");
                        giftCardListModel.setGiftCardBalance(gcBalance);
                        // The temporary card keeps the number as typed, including any dashes,
                        // together with the checked balance.
                        giftCardListModel.setGiftCardNumber(giftCardNumberEditText.getText().toString());
                        giftCardListModel.setGiftCardName(getString(R.string.gift_card));

                        // Passes whether the user is signed out along with the card; the card is
                        // then used for later payment processing.
                        OliveGardenApplication.getInstance().setTemporaryGiftCard
                                (giftCardListModel, !isUserLoggedIn(), getActivity());

                        getTabFragmentManager().popFragmentInCurrentTab();

                        applyGiftCardAction();

                    }
                } else {
                    // save GC details in application which will be used for further payment processing.
                    GiftCardListModel giftCardListModel = new GiftCardListModel();
                    giftCardListModel.setCountry("US");
                    giftCardListModel.setGiftCardBalance(gcBalance);
                    giftCardListModel.setGiftCardNumber(giftCardNumberEditText.getText().toString());
                    giftCardListModel.setGiftCardName(getString(R.string.gift_card));

                    OliveGardenApplication.getInstance().setTemporaryGiftCard
                            (giftCardListModel, !isUserLoggedIn(), getActivity());

                    getTabFragmentManager().popFragmentInCurrentTab();

                    applyGiftCardAction();

                }

            } else {
                // The no-balance text goes in as the modal name and the try-another text as the
                // error, the same pair that is shown as dialog title and message.
                errorTrackAction(getActivity().getString(R.string.giftcard_no_balance_error_message),
                        getActivity().getResources().getString(R.string.giftcard_try_another_card_error_message));
                checkAndShowErrorMessage(getActivity().getResources().getString(R.string
                        .giftcard_try_another_card_error_message), getActivity().getString(R.string
                        .giftcard_no_balance_error_message));
                dismissProgressDialog();

            }

        } else {
            // isValid is false, so the number is marked invalid in the field instead of in a
            // dialog.
            dismissProgressDialog();
            showInlineErrorInvalidCard();
        }

    }

    /**
     * Shared by the balance check and by the invalid-number error returned from the profile add
     * request.
     */
    private void showInlineErrorInvalidCard() {
        giftCardNumberIconError.setVisibility(View.VISIBLE);
        giftCardNumberFieldErrorMessage.setText(R.string.invalid_giftnumber_error_message);
        giftCardNumberFieldErrorMessage.setVisibility(View.VISIBLE);
    }

    private void callAddGiftCardService(String gcn, float gcBalance) {
        profileService = ProfileService.getInstance();
        GiftCardListModel giftCardListModel = new GiftCardListModel();
        giftCardListModel.setGiftCardName(getString(R.string.gift_card));
        giftCardListModel.setCountry("US");
        // Dashes are removed here because the caller passes the raw field text.
        giftCardListModel.setGiftCardNumber(gcn.replace("-", ""));
        giftCardListModel.setGiftCardBalance(gcBalance);
        // The card is tied to the user id stored in preferences at sign-in.
        giftCardListModel.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));

        try {
            showLoadingProgressDialog(getActivity());
            LOG.e(TAG, "giftcard_profile_req");
            // The reply is handled by giftResponseCallBack.
            profileService.addGiftCard(getContext(), giftCardListModel, giftResponseCallBack);
        } catch (BaseException e) {
            // A BaseException from starting the request is only logged.
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Picks the dialog form from its arguments, and each branch dismisses the progress dialog. A
     * null message gives the generic dialog. A missing title or empty message gives a message-only
     * dialog. Both present, as in ("try another card", "no balance"), give a dialog with both.
     */
    private void checkAndShowErrorMessage(String message, String title) {
        if (message == null) {
            CommonUtils.showServiceOffDialog(getActivity());
            dismissProgressDialog();
        } else if (CommonUtils.isEmptyTextOrNull(title) || CommonUtils.isEmptyTextOrNull(message)) {
            CommonUtils.showServiceOffDialog(getActivity(), message);
            dismissProgressDialog();
        } else {
            CommonUtils.showServiceOffDialog(getActivity(), message, title);
            dismissProgressDialog();
        }
    }

    /**
     * Only empty or null text fails; any non-empty text passes, and the earlier inline error is
     * hidden.
     */
    private boolean validateCardNumber(String cardNumber) {
        if (CommonUtils.isEmptyTextOrNull(cardNumber)) {
            giftCardNumberIconError.setVisibility(View.VISIBLE);
            giftCardNumberFieldErrorMessage.setText(R.string.invalid_card_number_error_message);
            giftCardNumberFieldErrorMessage.setVisibility(View.VISIBLE);
            return false;

        } else {
            giftCardNumberFieldErrorMessage.setVisibility(View.GONE);
            giftCardNumberIconError.setVisibility(View.GONE);
            return true;
        }
    }

    @Override
    public void onEnableChanged(boolean shouldEnable) {
        setSaveButtonEnability(shouldEnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pan mode is set again on every resume, not only at view creation.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onPause() {
        super.onPause();
        softInputAssist.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        softInputAssist.onDestroy();
    }

    /**
     * The page selection chooses the section, ignoring case: "payment" maps to "order togo",
     * "PAYMENT_SETTINGS" to "my account", and any other non-empty value to "mobile pay". Null or
     * empty records nothing.
     */
    private void setTalrinoTrackingState(String strBundle) {
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("talrino.lh.payment.giftCardInititated", "1");
        if (!CommonUtils.isEmptyTextOrNull(strBundle)) {
            if (strBundle.equalsIgnoreCase("payment")) {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|add gift card",
                        "order togo", paramsMap);
            } else if (strBundle.equalsIgnoreCase("PAYMENT_SETTINGS")) {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|add gift card",
                        "my account", paramsMap);
            } else {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|add gift card",
                        "mobile pay", paramsMap);
            }
        }
    }

    /**
     * Records a failed attempt with the dialog's title and message, under the link name "add to
     * cart".
     */
    private void errorTrackAction(String modalName, String error) {
        HashMap<String, Object> trackingParams = new HashMap<String, Object>();
        trackingParams.put("talrino.lh.traffic.pagename", "payment|add gift card");
        trackingParams.put("talrino.lh.traffic.linkName", "add to cart");
        trackingParams.put("talrino.lh.traffic.linkClick", "1");
        trackingParams.put("talrino.lh.erroroccured", "1");
        trackingParams.put("talrino.lh.modal.modalname", modalName);
        trackingParams.put("talrino.lh.error", error);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("payment|add gift card", trackingParams);
    }

    /**
     * Records a successful card application, whether the card was saved or kept temporarily.
     */
    private void applyGiftCardAction() {
        HashMap<String, Object> trackingParams = new HashMap<String, Object>();
        trackingParams.put("talrino.lh.traffic.pagename", "payment|add gift card");
        trackingParams.put("talrino.lh.traffic.linkName", "apply gift card");
        trackingParams.put("talrino.lh.traffic.linkClick", "1");
        trackingParams.put("talrino.lh.payment.giftCardSuccess", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("payment|add gift card", trackingParams);
    }
}
