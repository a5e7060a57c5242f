/*
 * Lets the signed-in user change their account email from inside a tab, using a new-email field
 * and a confirmation field. Each field is checked inline when the keyboard action fires, and both
 * are checked together when save is pressed. If the stored preference asks for it, a password
 * dialog must be passed first; a correct password clears that preference and reruns the
 * validation. A valid, matching pair goes through ProfileService, and the callback either rewrites
 * the cached profile, the encrypted stored email and the picture-path entry under the new address,
 * or maps the returned error to an inline message or a service dialog. The re-authentication flag,
 * the error count and message, and the picture path read in onCreate are shared across these
 * steps.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.view.CustomEditTextDialog;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This fragment is responsible for updating user email address.
 */
public class EditEmailFragment extends OGBaseTabFragment implements
        SpannableTextUtils.OnSpannableTextClickListener, View.OnClickListener, CustomEditTextDialog.OnDialogListener {

    /**
     * TAG constant
     */
    private static final String TAG = "EditEmailFragment";

    /**
     * ProfileService instance
     */
    private ProfileService profileService = ProfileService.getInstance();

    /**
     * View instance
     */
    private View rootView;

    /**
     * New email edit text instance
     */
    private EditText newEmail;

    /**
     * Confirm email edit text instance
     */
    private EditText confirmEmail;

    /**
     * email error text instance 
     */
    private TextView newEmailErrorMessage;

    /**
     * confirm email error text instance
     */
    private TextView confirmEmailErrorMessage;

    /**
     * save button instance
     */
    private TextView saveButton;

    /**
     * EmailTermsConditions text instance
     */
    private TextView emailTermsConditions;
    /**
     * Set only after a successful change; used to build the new picture-path key and the encrypted
     * email value.
     */
    private String userEmail;
    /**
     * Picture path read in onCreate under the key built from the old email; after a successful
     * change it is written under the new email's key. Stays null if no profile was cached.
     */
    private String saveImagePath;
    /**
     * error message string
     */
    private String errorMessage;

    /**
     * this boolean to enable password dialog (re authentication)
     */
    private boolean isReauthenticate = false;

    /**
     * Reset at the start of each validate call and incremented once per failing field, so it ends
     * as 0, 1 or 2; the analytics message depends on it.
     */
    private int errorCount = 0;

    /**
     * Custom dialog instance
     */
    CustomEditTextDialog customDialog;

    /**
     * Builds the view and wires listeners. The re-authentication flag is read from preferences
     * here, so each new view starts from the stored setting rather than from the last in-memory
     * value.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_email, container, false);

        newEmail = ((EditText) rootView.findViewById(R.id.new_email));
        confirmEmail = ((EditText) rootView.findViewById(R.id.confirm_new_email));
        newEmailErrorMessage = (TextView) rootView.findViewById(R.id.new_email_inline_error);
        confirmEmailErrorMessage = (TextView) rootView.findViewById(R.id.confirm_email_inline_error);
        saveButton = (TextView) rootView.findViewById(R.id.edit_email_save_button);
        emailTermsConditions = (TextView) rootView.findViewById(R.id.email_terms_condition);
        saveButton.setOnClickListener(this);
        // Panning keeps the focused field visible above the keyboard without resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        emailTermsConditions.setMovementMethod(LinkMovementMethod.getInstance());
        // These IME actions are the exact action ids the editor listeners react to; any other
        // action id is ignored by them.
        newEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        confirmEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // When true, the next save that passes format checks opens the password dialog instead of
        // calling the service.
        isReauthenticate = PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.getBooleanValue(getActivity());

        // set action listener for both new and confirm email
        setActionListeners();
        //set spannable footer
        setSpannableFooterNotice();
        // Records a page-state analytic each time the view is created.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "more options|settings| edit email", "More Options : Settings");

        return rootView;
    }

    /**
     * Runs before onCreateView. Parses the cached profile JSON and, if it holds user info, reads
     * the picture path stored under the key formed by the path constant, a slash and the current
     * email.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserProfileModel userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
            saveImagePath = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + userProfileModel.getUserInfo().getEmail());
        }
    }

    /**
     * This method is responsible for setting up both editText listener
     */
    private void setActionListeners() {
        //on next click event, validate the fields
        newEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The text is read before the action id is checked, but it is only used for the
                // Next action.
                String email = v.getText().toString();
                // Only the Next action is handled. Returning true consumes it, so focus moves only
                // through the explicit requestFocus below when the address is valid, and an
                // invalid or empty field keeps focus.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Empty input gets its own message rather than the invalid-format one.
                    if (!TextUtils.isEmpty(email)) {
                        if (!validateEmail(email)) {
                            showHideNewEmailInlineError(View.VISIBLE);
                            newEmailErrorMessage.setVisibility(View.VISIBLE);
                            newEmailErrorMessage.setText(R.string.email_address_not_valid_inline_message);
                        } else {
                            confirmEmail.requestFocus();
                        }
                    } else {
                        showHideNewEmailInlineError(View.VISIBLE);
                        newEmailErrorMessage.setVisibility(View.VISIBLE);
                        newEmailErrorMessage.setText(R.string.email_address_empty_inline_message);
                    }
                    return true;
                }
                // Returning false lets other actions follow their default handling.
                return false;
            }
        });

        newEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the new-email error and restores the black underline, so an
                // error is shown only until the user types again.
                newEmailErrorMessage.setVisibility(View.GONE);
                showHideNewEmailInlineError(View.GONE);
            }
        });

        confirmEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String confirmEmailString = v.getText().toString();
                // Only Done is handled and consumed. Checks run in order: empty, then format, then
                // match with the new email. Only a fully valid confirmation closes the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(confirmEmailString)) {
                        if (!validateEmail(confirmEmailString)) {
                            showHideConfirmEmailInlineError(View.VISIBLE);
                            confirmEmailErrorMessage.setVisibility(View.VISIBLE);
                            confirmEmailErrorMessage.setText(R.string.email_address_not_valid_inline_message);
                        } else if (!confirmEmailString.equalsIgnoreCase(newEmail.getText().toString())) {
                            showHideConfirmEmailInlineError(View.VISIBLE);
                            confirmEmailErrorMessage.setVisibility(View.VISIBLE);
                            confirmEmailErrorMessage.setText(R.string.matching_email_error_message);
                        }else {
                            hideSoftKeyboard();
                        }
                    }else {
                        showHideConfirmEmailInlineError(View.VISIBLE);
                        confirmEmailErrorMessage.setVisibility(View.VISIBLE);
                        confirmEmailErrorMessage.setText(R.string.new_confirm_email_address_empty_inline_message);
                    }
                    return true;
                }
                return false;
            }
        });

        confirmEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the confirmation field clears its error in the same way as the new-email
                // watcher.
                confirmEmailErrorMessage.setVisibility(View.GONE);
                showHideConfirmEmailInlineError(View.GONE);
            }
        });
    }

    /**
     * This method is responsible for setting the footer clickable link.
     */
    private void setSpannableFooterNotice() {
        // When the fragment is detached there are no assets to load the font from, so the footer
        // keeps its plain text.
        if(getActivity() == null || getActivity().getAssets() == null) {
            return;
        }
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                getResources().getString(R.string.lato_regular));
        // Turns the footer text into spans styled with the loaded font and color, with this
        // fragment as listener, so a tap arrives in OnSpannableTextClick carrying the tapped
        // string.
        CharSequence spannableStringBuilder = SpannableTextUtils
                .addClickablePart(getActivity(), emailTermsConditions.getText().toString(), this,
                        R.color.text_color_lh, true, font, false, false);
        // Uses the SPANNABLE buffer type so the span styling and click handling stay on the text;
        // LinkMovementMethod set earlier delivers the taps.
        emailTermsConditions.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Runs each time the tab shows this fragment, resetting the header title and hiding the footer
     * menu.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.edit_email_header), true, false);
        hideFooterMenu();
    }

    @Override
    public void onClick(View view) {
        // Only the save button is registered with this listener, so every other id falls through
        // with no action.
        switch (view.getId()) {
            // on save button click
            case R.id.edit_email_save_button:
                validate();
                break;
        }
    }

    /**
     * callback method which handle spannable footer text click
     */
    @Override
    public void OnSpannableTextClick(String clickString) {
        // Matches the tapped text against the two footer resource strings, ignoring case, and
        // opens a WebViewFragment in the current tab with a "SELECTED" value for the page. Text
        // matching neither string does nothing.
        Bundle args = new Bundle();
        String termsConditionString = getResources().getString(R.string.email_footer_terms_condition);
        String privacyPolicyString = getResources().getString(R.string.email_footer_privacy_policy);
        // checking for footer selected item(t&c or data privacy) and passing it to webview
        // fragment through bundle.
        if (clickString.equalsIgnoreCase(termsConditionString)) {
            args.putString("SELECTED", "TermsAndConditions");
            getTabFragmentManager().addFragmentInCurrentTab(
                    (WebViewFragment) instantiate(getActivity(), WebViewFragment.class.getName(), args));
        } else if (clickString.equalsIgnoreCase(privacyPolicyString)) {
            args.putString("SELECTED", "PrivacyPolicy");
            getTabFragmentManager().addFragmentInCurrentTab(
                    (WebViewFragment) instantiate(getActivity(), WebViewFragment.class.getName(), args));
        }
    }

    /**
     * This method is responsible for validating both email address
     */
    private void validate() {
        // The count is reset here so results from an earlier press never add to this one.
        errorCount = 0;
        String newEmailString = newEmail.getText().toString();
        String confirmEmailString = confirmEmail.getText().toString();

        // Both fields are always checked, so both inline errors can appear from one press.
        boolean isNewEmail = false, isconfirmEmail = false;

        //validating new email address.
        if (!validateEmail(newEmailString)) {
            //increase the error count
            errorCount++;
            showHideNewEmailInlineError(View.VISIBLE);
            newEmailErrorMessage.setVisibility(View.VISIBLE);
            // An empty field gets the empty-field message and any other failure gets the
            // invalid-format message.
            if ("".equalsIgnoreCase(newEmailString)) {
                newEmailErrorMessage.setText(R.string.new_email_address_empty_inline_message);
            } else {
                newEmailErrorMessage.setText(R.string.email_address_not_valid_inline_message);
            }
            // The message shown is kept for analytics. If both fields fail, the confirmation's
            // message overwrites it, but then the generic text is reported instead.
            errorMessage = newEmailErrorMessage.getText().toString();
            isNewEmail = false;
        } else {
            newEmailErrorMessage.setVisibility(View.GONE);
            showHideNewEmailInlineError(View.GONE);
            isNewEmail = true;
        }
        // validating confirm email address
        if (!validateEmail(confirmEmailString)) {
            //increase the error count
            errorCount++;
            showHideConfirmEmailInlineError(View.VISIBLE);
            confirmEmailErrorMessage.setVisibility(View.VISIBLE);
            if ("".equalsIgnoreCase(confirmEmailString)) {
                confirmEmailErrorMessage.setText(R.string.new_confirm_email_address_empty_inline_message);
            } else {
                confirmEmailErrorMessage.setText(R.string.email_address_not_valid_inline_message);
            }
            errorMessage = confirmEmailErrorMessage.getText().toString();
            isconfirmEmail = false;
        } else {
            confirmEmailErrorMessage.setVisibility(View.GONE);
            showHideConfirmEmailInlineError(View.GONE);
            isconfirmEmail = true;
        }
        //checking for error count, if error count is not 0 then set analytic.
        if (errorCount != 0) {
            // Example: new email empty and confirmation valid gives count 1, and the new-email
            // empty message is reported; both invalid gives count 2, and "form validation error"
            // is reported.
            String errorMsg = errorCount == 1 ? errorMessage : "form validation error";
            TalrinoAnalyticUtils.setInlineErrorAnalytic(errorMsg);
        }
        // Re-authentication is checked before the match check, so the dialog can appear even for
        // mismatched addresses; after a correct password validate runs again and the match check
        // applies.
        if (isNewEmail && isconfirmEmail) {
            if (isReauthenticate) {
                //showing re-authentication dialog.
                showDialogReaunthentication();
            } else {
                // Ignoring case, the same rule the Done handler uses.
                if (newEmailString.equalsIgnoreCase(confirmEmailString)) {
                    // The progress dialog is shown before the call, and each callback path
                    // dismisses it.
                    showLoadingProgressDialog(getActivity());
                    try {
                        //calling change email API.
                        profileService.changeEmail(getActivity(), newEmailString, changeEmailCallback);
                    } catch (BaseException e) {
                        com.talrino.mobile.olivegarden.utils.LOG.e(TAG, "Error: ", e);
                    }
                } else {
                    showHideConfirmEmailInlineError(View.VISIBLE);
                    confirmEmailErrorMessage.setVisibility(View.VISIBLE);
                    confirmEmailErrorMessage.setText(R.string.matching_email_error_message);
                }
            }
        }
    }

    /**
     * This method is responsible for showing or hiding the inline error icon in new email and
     * changing the line color accordingly.
     *
     * @param visibility : visibility of inline error.
     */
    private void showHideNewEmailInlineError(int visibility) {
        // Looks up the icon and underline on every call. Only VISIBLE turns the line to the error
        // color; GONE or INVISIBLE turns it black. The icon takes the given visibility directly.
        ImageView imageView = (ImageView) rootView.findViewById(R.id.edit_new_email_icon);
        TextView textView = (TextView) rootView.findViewById(R.id.edit_new_email_line);
        if (visibility == View.VISIBLE) {
            textView.setBackgroundColor(getResources().getColor(R.color.error_color));
        } else {
            textView.setBackgroundColor(Color.BLACK);
        }
        imageView.setVisibility(visibility);
    }

    /**
     * This method is responsible for showing or hiding the inline error icon in confirm email
     * and changing the line color accordingly.
     *
     * @param visibility : visibility of inline error.
     */
    private void showHideConfirmEmailInlineError(int visibility) {
        // Same behaviour as the new-email version, applied to the confirmation field's icon and
        // underline.
        ImageView imageView = (ImageView) rootView.findViewById(R.id.edit_confirm_email_error_icon);
        TextView textView = (TextView) rootView.findViewById(R.id.edit_confirm_email_line);
        if (visibility == View.VISIBLE) {
            textView.setBackgroundColor(getResources().getColor(R.color.error_color));
        } else {
            textView.setBackgroundColor(Color.BLACK);
        }
        imageView.setVisibility(visibility);
    }

    /**
     * This method is responsible for validating the email address.
     * @param email : email string.
     * @return : true or false.
     */
    protected boolean validateEmail(String email) {
        // Delegates to ValidationUtils; it is protected, so a subclass can replace the rule used
        // by validate and both editor listeners.
        return ValidationUtils.validateEmail(email);
    }

    /**
     * callback method for the change email api call
     */
    private RetrofitCallBack<String> changeEmailCallback = new RetrofitCallBack<String>() {
        // An HTTP success can still carry an error: the body is parsed as a JSON object, and a
        // top-level "error" key marks the change as failed.
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                try {
                    boolean isServiceSuccess = true;
                    // A body that is not a JSON object throws JSONException, which is only logged
                    // and ends with the progress dialog dismissed, with no message shown.
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.has("error")) {
                        isServiceSuccess = false;
                    }
                    if (isServiceSuccess) {
                        UserProfileModel userProfileModel = null;
                        //getting the user profile model from preference, used to reset
                        // userInfo (email) to new email address.
                        String savedUserProfileModel = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
                        // The cached profile is updated only if one exists; the rest of the
                        // success steps run either way.
                        if (savedUserProfileModel != null) {
                            userProfileModel = CommonUtils.convertJsonToClass(savedUserProfileModel,
                                    UserProfileModel.class);
                        }
                        if (userProfileModel != null) {
                            // The new address is read from the field, which still holds the
                            // submitted value because the fields are cleared only after the
                            // success dialog is shown.
                            userProfileModel.getUserInfo().setEmail(newEmail.getText().toString());
                            PreferenceManager.USER_PROFILE
                                    .setStringValue(getActivity(), CommonUtils.convertClassToJson(userProfileModel));
                        }
                        userEmail = newEmail.getText().toString();
                        // Marks in preferences that re-authentication has taken place after this
                        // change.
                        PreferenceManager.IS_RE_AUTHENTICATION.setBooleanValue(getActivity(), true);
                        // Writes the picture path read in onCreate under the key built from the
                        // new email.
                        PreferenceManager.SAVED_PROFILE_PIC_PATH
                                .setStringValue(getActivity(),PreferenceManager.SAVED_PROFILE_PIC_PATH + "/"+ userEmail, saveImagePath);

                        //Updating user email address in preference.
                        try {
                            // The email is stored encrypted. If encryption fails, the error is
                            // logged and the success flow goes on with the old stored value left
                            // in place.
                            PreferenceManager.USER_EMAIL.setStringValue(getActivity(), (SimpleCrypto
                                            .getInstance().encrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER",
                                    userEmail)));
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                        //showing the success message
                        showSuccessDialog();
                        // reset the new and confirm email fields after success dialog.
                        newEmail.setText("");
                        // Clearing the fields fires the text watchers, which also hide any inline
                        // errors.
                        confirmEmail.setText("");
                        // Success analytics are sent only on this path.
                        analyticSaveEmail();
                    } else {
                        try {
                            // The error body is mapped to ErrorModel; a Gson syntax error falls to
                            // the generic service dialog below.
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(response.body(), ErrorModel.class);
                            if (errorModel != null && errorModel.getError() != null) {
                                //checking for email address already exist scenario, if it is show inline error.
                                if (errorModel.getError().getMessage().contains(getResources().getString(R.string.registered_email_validation))) {
                                    showHideNewEmailInlineError(View.VISIBLE);
                                    newEmailErrorMessage.setVisibility(View.VISIBLE);
                                    newEmailErrorMessage.setText(errorModel.getError().getMessage());
                                    newEmail.setTextColor(getResources().getColor(R.color.error_color));
                                } else {
                                    CommonUtils.showServiceOffDialog(getActivity(), errorModel.getError().getMessage());
                                }
                            } else {
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        } catch (JsonSyntaxException jsonEx) {
                            Log.e("ERROR", "a json syntax exception was thrown", jsonEx);
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                    // Reached after both the success and the error branch, so the progress dialog
                    // closes in either case.
                    dismissProgressDialog();
                } catch (JSONException e) {
                    com.talrino.mobile.olivegarden.utils.LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                }
            } else {
                // A non-2xx response dismisses the progress dialog and shows the generic service
                // dialog.
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Network or conversion failure: the progress dialog is dismissed and the generic
            // service dialog is shown.
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * This method is responsible for showing the password dialog for re authentication.
     */
    private void showDialogReaunthentication() {
        // Decrypts the password stored in the EP preference and hands it to the dialog, whose
        // checkingPassword result is read in onPositiveButtonClicked.
        SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
        String encryptedPassword = PreferenceManager.EP.getStringValue(getActivity());
        // Any exception, from decryption or from showing the dialog, is only logged, so the save
        // press then has no visible effect.
        try {
            String password = simpleCrypto.decrypt(getActivity(),
                    "ENCRYPTION_KEY_PLACEHOLDER", encryptedPassword);
            customDialog = new CustomEditTextDialog();
            customDialog.shouldOutsideTouchDismiss(true);
            customDialog.setContext(getActivity());
            customDialog.setOnDialogListener(this);
            // The password is handed over after show is called.
            customDialog.show(getFragmentManager(), "");
            customDialog.setPassword(password);
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.utils.LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * call back for positive action from dialog, checks the entered password and continues the validation
     */
    @Override
    public void onPositiveButtonClicked() {
        // A wrong password does nothing here, so the dialog stays open. A correct one clears the
        // stored preference so later views skip the dialog, clears the flag, reruns validate so
        // the request goes through, and then closes the dialog.
        if (customDialog != null) {
            if (customDialog.checkingPassword()) {
                //updating preference value of show re-authenticate dialog setting false.
                PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), false);
                isReauthenticate = false;
                validate();
                customDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed(boolean isOpen) {
        // Backing out of the dialog keeps re-authentication required, so the next save asks again.
        isReauthenticate = true;
    }

    @Override
    public void onCloseButton() {
        // Closing the dialog has the same effect as backing out of it.
        isReauthenticate = true;
    }

    @Override
    public void onForgotPasswordLink() {
        // Opens the forgot-password screen in the current tab; the password dialog is not
        // dismissed here.
        getTabFragmentManager().addFragmentInCurrentTab(((ForgotPasswordFragment) ForgotPasswordFragment.instantiate
                (getActivity(), ForgotPasswordFragment.class.getName())));
    }

    /**
     * This method is responsible for showing success dialog after successful response.
     */
    public void showSuccessDialog() {

        // Creates the success modal with only a positive button and records a modal analytic.
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        // creating dialog
        dialog.createDialog(getResources().getString(R.string.success_edit_email), "",
                getResources().getString(R.string.ok_button), null);
        //adding analytic for modal views
        TalrinoAnalyticUtils.setModalAnalytic(getResources().getString(R.string.success_edit_email),"");
        // Pressing OK pops this fragment from the current tab and then dismisses the dialog.
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTabFragmentManager().popFragmentInCurrentTab();
                dialog.dismiss();
            }
        });
        // Shows the dialog only if it is not already showing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    /**
     * This method is responsible for tracking the save email analytics.
     */
    private void analyticSaveEmail() {
        // Builds fixed context values for the save action, marks the email as updated, and adds
        // the stored user id under the account key.
        HashMap<String, Object> contextDataMap = new HashMap<>();
        //adding pagename, link name and linkClick analytic.
        contextDataMap.put("talrino.lh.traffic.pagename", "more options|settings| edit email");
        contextDataMap.put("talrino.lh.traffic.linkName", "save");
        //adding successful email updated analytics
        contextDataMap.put("talrino.lh.traffic.emailupdated", "1");
        contextDataMap.put("talrino.lh.traffic.linkClick", "1");
        contextDataMap.put("talrino.lh.account.atgid", PreferenceManager.PREF_USERID.getStringValue
                (getContext()));
        //tracking the analytics.
        TalrinoAnalyticUtils.setActionAnalyticWithParam("More Options|Settings| Edit Personal Information",
                contextDataMap);
    }
}
