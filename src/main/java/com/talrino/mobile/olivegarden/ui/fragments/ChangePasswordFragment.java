/*
 * Lets a signed-in user change their password on one screen with three fields: current, new and
 * confirm. After the view is created, the stored password is decrypted from preferences. It is
 * then used both to check the current-password entry and to reject a new password equal to it.
 * Keyboard Next/Done actions check one field at a time, and any edit clears that field's inline
 * error. The save button reruns every check, then either calls the profile service or, when a
 * preference flag asks for it, first shows a re-authentication dialog whose confirm button sends
 * the same request. On a Success response the new password is encrypted back into preferences, the
 * fields are cleared, and a dialog pops this screen off the tab stack.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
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
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.view.CustomEditTextDialog;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This fragment is for user to either change their current password through
 * in-app or navigate to another fragment.
 */
public class ChangePasswordFragment
        extends
        OGBaseTabFragment
        implements
        SpannableTextUtils.OnSpannableTextClickListener,
        View.OnClickListener,CustomEditTextDialog.OnDialogListener {

    /**
     * Same key string for decrypt in initializeEncryptedPass and encrypt in passwordCallBack, so a
     * value written after a change can be read back on the next visit.
     */
    private static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    private EditText currentPswdField;
    private EditText newPswdField;
    private EditText confirmNewPswdField;
    /**
     * Each field owns a triple of views (message text, underline, warning icon) that
     * showInlineError and hideInlineError always toggle together.
     */
    private TextView currentPswdErrorMessage;
    private TextView newPswdErrorMessage;
    private TextView confirmNewPswdErrorMessage;
    private ImageView currentPswdErrorIcon;
    private TextView currentLine;
    private ImageView newPswdErrorIcon;
    private TextView newPswdLine;
    private ImageView confirmPswdErrorIcon;
    private TextView confirmPswdLine;
    private CustomTextView dobTermsConditions;
    private String TAG = "ChangePasswordFragment";
    /**
     * Captured from the new-password field on each save press and read later by passwordCallBack
     * when it stores the new password.
     */
    private String newPswdVal;
    /**
     * Decrypted stored password; stays null if decryption throws, which sends validatePassword
     * into its invalid-format branch.
     */
    private String password;//current password
    private SimpleCrypto simpleCrypto;
    /**
     * Reloaded from preferences on every save press. It is cleared after a passed
     * re-authentication and set true when the dialog is closed or backed out of.
     */
    private boolean isReauthenticate = false;
    /**
     * Kept so onPositiveButtonClicked can ask the dialog to check its entry and dismiss it.
     */
    CustomEditTextDialog customDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_change_password, container, false);
        currentPswdField = parent.findViewById(R.id.current_pswd_text_field);
        newPswdField = parent.findViewById(R.id.new_pswd_text_field);
        confirmNewPswdField = parent.findViewById(R.id.confirm_new_pswd_text_field);
        // Copy and paste are turned off on all three fields, so every character reaches the
        // whitespace filter through typing.
        CommonUtils.disableCopyPaste(currentPswdField);
        CommonUtils.disableCopyPaste(newPswdField);
        CommonUtils.disableCopyPaste(confirmNewPswdField);
        currentPswdErrorMessage = (TextView) parent.findViewById(R.id.current_pswd_inline_error);
        newPswdErrorMessage = (TextView) parent.findViewById(R.id.new_pswd_inline_error);
        confirmNewPswdErrorMessage = (TextView) parent.findViewById(R.id.confirm_new_pswd_inline_error);
        currentPswdErrorIcon = (ImageView) parent.findViewById(R.id.current_pswd_empty_warning);
        currentLine = (TextView) parent.findViewById(R.id.current_pswd_line);
        newPswdErrorIcon = (ImageView) parent.findViewById(R.id.new_pswd_empty_warning);
        newPswdLine = (TextView) parent.findViewById(R.id.new_pswd_line);
        confirmPswdErrorIcon = (ImageView) parent.findViewById(R.id.confirm_new_pswd_empty_warning);
        confirmPswdLine = (TextView) parent.findViewById(R.id.confirm_new_pswd_line);
        dobTermsConditions = (CustomTextView) parent.findViewById(R.id.term_condition_text);
        // A LinkMovementMethod is needed for the clickable spans added in setTermConditionNotice
        // to receive taps.
        dobTermsConditions.setMovementMethod(LinkMovementMethod.getInstance());
        TextView saveButton = parent.findViewById(R.id.save_button);
        // These IME options must match the action ids the editor listeners test for. The first two
        // fields check only on Next, and the confirm field checks only on Done; any other id makes
        // the listener return false and skip validation.
        currentPswdField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        newPswdField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        confirmNewPswdField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        saveButton.setOnClickListener(this);
        // Pan mode slides the window up over the keyboard instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setInputFilter();
        setTermConditionNotice();
        setActionEditor();
        // The page name sent here is the same one used in analyticChangePassword, so the view and
        // the save action report under one page.
        TalrinoAnalyticUtils
                .setTrackingForState(getActivity(),
                        "more options|settings| change password",
                        "More Options : Settings");
        return parent;
    }

    /**
     * Input filter on password to not allowing the white space.
     */
    private void setInputFilter() {
        // setFilters replaces any filters already on each field. The one filter instance is
        // shared, since it keeps no state.
        currentPswdField.setFilters(new InputFilter[]{filter});
        newPswdField.setFilters(new InputFilter[]{filter});
        confirmNewPswdField.setFilters(new InputFilter[]{filter});
    }

    /**
     * Set Action on Edit text or field.
     */
    private void setActionEditor() {
        //CURRENT PASSWORD ACTION
        currentPswdField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Empty input shows the empty message. Input that differs from the stored password
                // shows either the format error (pattern fails) or the wrong-password message
                // (pattern passes). Only an exact match moves focus to the new-password field.
                String data = textView.getText().toString();
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!TextUtils.isEmpty(data)) {
                        // password is filled in onViewCreated, which runs after onCreateView and
                        // before the user can type.
                        if (!password.equals(data)) {
                            Boolean isValid = isValidPwdd(data, Constants.PASSWORD_PATTERN);
                            String errMsgInvalidPass = getResources().getString(R.string.invalid_current_password);
                            if (!isValid) {
                                errMsgInvalidPass = getResources().getString(R.string.password_invalid_error_message);
                            }
                            showInlineError(currentPswdErrorMessage, currentLine, currentPswdErrorIcon, errMsgInvalidPass);
                        } else {
                            newPswdField.requestFocus();
                        }
                    } else {
                        showInlineError(currentPswdErrorMessage, currentLine, currentPswdErrorIcon, getResources().getString(R.string.current_pswd_empty_message));
                    }
                    // Returning true consumes the action, so the keyboard does not advance focus
                    // itself; focus moves only through the requestFocus call above.
                    return true;
                } else {
                    return false;
                }
            }
        });
        //CURRENT PASSWORD ACTION TEXT WATCHER
        currentPswdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the error, so a shown error lasts until the user types in that
                // field.
                hideInlineError(currentPswdErrorMessage, currentLine, currentPswdErrorIcon);
            }
        });

        //NEW PASSWORD ACTION
        newPswdField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Empty input gives the empty message, and input that fails the pattern gives
                    // the format error. Only non-empty input that matches the pattern moves focus
                    // to the confirm field.
                    Boolean isValid = isValidPwdd(textView.getText().toString(), Constants.PASSWORD_PATTERN);
                    if (!TextUtils.isEmpty(textView.getText().toString()) && isValid) {
                        confirmNewPswdField.requestFocus();
                    } else if (TextUtils.isEmpty(textView.getText().toString())) {
                        showInlineError(newPswdErrorMessage, newPswdLine, newPswdErrorIcon, getResources().getString(R.string.new_pswd_empty_message));
                    } else {
                        showInlineError(newPswdErrorMessage, newPswdLine, newPswdErrorIcon, getResources().getString(R.string.password_invalid_error_message));
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        //NEW PASSWORD ACTION TEXT WATCHER
        newPswdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hideInlineError(newPswdErrorMessage, newPswdLine, newPswdErrorIcon);
            }
        });
        //CONFIRM NEW PASSWORD ACTION
        confirmNewPswdField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The pattern check runs before the action id is tested, but its result is used
                // only on Done.
                Boolean isValid = isValidPwdd(textView.getText().toString(), Constants.PASSWORD_PATTERN);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(textView.getText().toString()) && isValid) {
                        String newPass = newPswdField.getText().toString();
                        String confirmNewPass = textView.getText().toString();
                        // The confirm text is already known to be non-empty here, so this line
                        // adds a non-empty check on the new field and an exact, case-sensitive
                        // match. For example, two entries that both pass the pattern but differ in
                        // one letter's case show the unmatch message.
                        if (!"".equalsIgnoreCase(newPass) && !"".equalsIgnoreCase(confirmNewPass) && newPass.equals(confirmNewPass)) {
                            hideSoftKeyboard();
                        } else {
                            showInlineError(confirmNewPswdErrorMessage, confirmPswdLine, confirmPswdErrorIcon, getResources().getString(R.string.unmatch_password_error_message));
                        }
                    } else if (TextUtils.isEmpty(textView.getText().toString())) {
                        showInlineError(confirmNewPswdErrorMessage, confirmPswdLine, confirmPswdErrorIcon, getResources().getString(R.string.confirm_pswd_empty_message));
                    } else {
                        showInlineError(confirmNewPswdErrorMessage, confirmPswdLine, confirmPswdErrorIcon, getResources().getString(R.string.password_invalid_error_message));
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });
        //CONFIRM NEW PASSWORD TEXT WATCHER
        confirmNewPswdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hideInlineError(confirmNewPswdErrorMessage, confirmPswdLine, confirmPswdErrorIcon);
            }
        });
    }


    /**
     * Input filter that rejects any input containing whitespace.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence charSequence, int start
            , int end, Spanned dest, int destStart, int destEnd) {
            // Each character in the inserted range start..end is checked. One space separator
            // drops the whole insertion by returning an empty string, so typing or inserting "ab
            // c" adds nothing rather than "abc". Returning null keeps the input unchanged.
            // Character.isSpaceChar matches Unicode space, line and paragraph separators; control
            // characters such as tab are not among them.
            for (int i = start; i < end; i++) {
                if (Character.isSpaceChar(charSequence.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Handle Terms and Conditions and Privacy Policy links as part of
     * ToS notice.
     */
    private void setTermConditionNotice() {
        // The typeface asset path comes from a string resource. The clickable parts are drawn in
        // red with this typeface, and each tap is reported back to OnSpannableTextClick with the
        // tapped text.
        Typeface boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.montserrat_medium));
        CharSequence tosNoticeSpannable = SpannableTextUtils
                .addClickablePart(getActivity(),
                        dobTermsConditions.getText().toString(), this, R.color.red_color,
                        true, boldTypeface, false, false);
        // BufferType.SPANNABLE keeps the spans on the text so they stay clickable.
        dobTermsConditions.setText(tosNoticeSpannable, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Decryption runs here, before any user input, so every listener and validator sees the
        // stored password.
        initializeEncryptedPass();
    }

    /**
     * Retrieve and decrypt the stored password.
     */
    private void initializeEncryptedPass() {
        simpleCrypto = SimpleCrypto.getInstance();
        // If the read or decryption fails, the error is only logged and password keeps its prior
        // value, null on a first run.
        String strCurrentPass = PreferenceManager.EP.getStringValue(getActivity());
        try {
            password = simpleCrypto.decrypt(getActivity(), KEY, strCurrentPass);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Callback interactions for Terms and Conditions and Privacy Policy
     */
    @Override
    public void OnSpannableTextClick(String textClicked) {
        Bundle bundle = new Bundle();
        // The tapped text is compared case-insensitively with both link labels; any other text
        // does nothing. Both links open WebViewFragment in the current tab, with SELECTED naming
        // the page to show.
        String termConditionNotice = getResources().getString(R.string.term_and_conditions_notice);
        String privacyPolicy = getResources().getString(R.string.privacy_policy_label);
        if (textClicked.equalsIgnoreCase(termConditionNotice)) {
            bundle.putString("SELECTED", "TermsAndConditions");
            getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment) instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
        } else if (textClicked.equalsIgnoreCase(privacyPolicy)) {
            bundle.putString("SELECTED", "PrivacyPolicy");
            getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment) instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
        }

    }


    /**
     * Sets the page header and hides the footer menu when this tab is resumed.
     */
    @Override
    public void onTabResumed() {


        super.onTabResumed();
        // The tab callback can arrive while the fragment is detached, and getResources would throw
        // then.
        if (getActivity() != null && isAdded()) {
            setHeaderContent(true, getResources().getString(R.string.change_password_page_title), true, false);
            hideFooterMenu();
        }
    }

    /**
     * Handles click events.
     *
     * @param view selected view.
     */
    @Override
    public void onClick(View view) {
        // The save button is the only view given this listener.
        if (view.getId() == R.id.save_button) {
            validateInputType();
        }

    }

    /**
     * Validation data on user input.
     */
    private void validateInputType() {
        // All three emptiness checks run before any branch is taken, so every empty field is
        // flagged in one press. The new/confirm match is checked only when both are non-empty.
        String currentPswd = currentPswdField.getText().toString();
        newPswdVal = newPswdField.getText().toString();
        String confirmNewPswd = confirmNewPswdField.getText().toString();
        boolean isValidCurrentPswd = validateCurrentPassword(currentPswd);
        boolean isValidNewPswd = validateNewPassword(newPswdVal);
        boolean isValidNewConfirmNewPswd = validateConfirmNewPassword(confirmNewPswd);
        boolean isPasswordMatched = false;
        if (isValidNewPswd && isValidNewConfirmNewPswd) {
            isPasswordMatched = validatePassword(newPswdVal, confirmNewPswd);
        }
        // Read again on each press, which replaces any value that onBackPressed or onCloseButton
        // set.
        isReauthenticate = PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.getBooleanValue(getActivity());
        String errMsgInvalidPass = getResources().getString(R.string.invalid_current_password);
        Boolean isValidCurrPass = isValidPwdd(currentPswd, Constants.PASSWORD_PATTERN);
        // Branch order: the pattern error on the current field comes first, then a mismatch with
        // the stored password. After that, a set re-auth flag opens the dialog; otherwise the
        // request is sent. When the last two conditions fail, only the inline errors already shown
        // remain.
        if (!isValidCurrPass) {
            errMsgInvalidPass = getResources().getString(R.string.password_invalid_error_message);
            showInlineError(currentPswdErrorMessage, currentLine, currentPswdErrorIcon, errMsgInvalidPass);
        } else if (!CommonUtils.isEmptyTextOrNull(currentPswd) && !currentPswd.equals(password)) {
            showInlineError(currentPswdErrorMessage, currentLine, currentPswdErrorIcon,
                    getResources().getString(R.string.invalid_current_password));

        } else if (isValidCurrentPswd && isPasswordMatched && isReauthenticate) {
            showDialogReaunthentication();
        } else if (isValidCurrentPswd && isPasswordMatched) {
            try {
                // The progress dialog goes up before the request, and passwordCallBack takes it
                // down on network failure, on a non-Success status, on unparsable JSON and after
                // success.
                showLoadingProgressDialog(getActivity());
                ProfileService.getInstance().changePassword(getContext(), newPswdVal, passwordCallBack);
            } catch (BaseException ex) {
                // A BaseException from the service is only logged; no inline error or dialog is
                // shown.
                LOG.e(TAG, "Error: ", ex);
            }
        }
    }

    /**
     * Validate New and Confirm Password.
     *
     * @param newPass     New password value.
     * @param confirmPswd Confirm password value.
     * @return isMatched.
     */

    private boolean validatePassword(String newPass, String confirmPswd) {
        // If the new value fails the pattern, or password or confirmPswd is null, the new field
        // shows the format error, and so does the confirm field if it fails too. Otherwise a new
        // value equal to the stored password is rejected before the confirm match is tested. For
        // example, a stored "Secret99" and a new "Secret99" that passes the pattern return false
        // with the same-password error, even when the confirm matches.
        Boolean isValidPass = isValidPwdd(newPass, Constants.PASSWORD_PATTERN);
        Boolean isValidConfirmPass = isValidPwdd(confirmPswd, Constants.PASSWORD_PATTERN);
        if (isValidPass && password != null && confirmPswd != null) {
            if (!TextUtils.isEmpty(newPass) && password.equals(newPass)) {
                showInlineError(newPswdErrorMessage, newPswdLine, newPswdErrorIcon, getResources().getString(R.string.same_current_with_new_password_error_message));
                return false;
            }
            if (!TextUtils.isEmpty(confirmPswd) && confirmPswd.equals(newPass)) {
                // On a match, the new and current fields' errors are cleared; the confirm field's
                // error is cleared by its own text watcher.
                hideInlineError(newPswdErrorMessage, newPswdLine, newPswdErrorIcon);
                hideInlineError(currentPswdErrorMessage, currentLine, currentPswdErrorIcon);
                return true;
            } else {
                showInlineError(confirmNewPswdErrorMessage, confirmPswdLine, confirmPswdErrorIcon, getResources().getString(R.string.unmatch_password_error_message));
                return false;
            }
        } else {
            showInlineError(newPswdErrorMessage, newPswdLine, newPswdErrorIcon, getResources().getString(R.string.password_invalid_error_message));
            if (!isValidConfirmPass) {
                showInlineError(confirmNewPswdErrorMessage, confirmPswdLine, confirmPswdErrorIcon, getResources().getString(R.string.password_invalid_error_message));
            }
            return false;
        }
    }

    /**
     * @param pass    string password
     * @param pattern pattern password
     * @return true for valid false for invalid
     */
    public boolean isValidPwdd(String pass, Pattern pattern) {
        // matches() requires the whole string to fit the pattern, not just a substring. Every call
        // here passes Constants.PASSWORD_PATTERN.
        Matcher matcher = pattern.matcher(pass);
        return matcher.matches();
    }

    /**
     * Clear all field data when password success updated.
     */
    public void clearAllFieldData() {
        // Setting text fires each field's text watcher, which also hides any inline errors.
        currentPswdField.setText("");
        newPswdField.setText("");
        confirmNewPswdField.setText("");
    }

    /**
     * Show inline error when validation got wrong.
     *
     * @param errorMessage    The notification textview field when has error.
     * @param errorLine       The line under error box.
     * @param errorIcon       The red image icon.
     * @param errorDescrition The description of error.
     */
    private void showInlineError(TextView errorMessage, TextView errorLine, ImageView errorIcon, String errorDescrition) {
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(errorDescrition);
        // The error color marks the underline; hideInlineError sets it back to text_black.
        errorLine.setBackgroundColor(getResources().getColor(R.color.error_color));
        errorIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Hide inline error when validation success.
     *
     * @param errorMessage The notification textview field when has error.
     * @param errorLine    The line under error box.
     * @param errorIcon    The red image icon.
     */
    private void hideInlineError(TextView errorMessage, TextView errorLine, ImageView errorIcon) {
        errorMessage.setVisibility(View.GONE);
        errorLine.setBackgroundColor(getResources().getColor(R.color.text_black));
        errorIcon.setVisibility(View.GONE);
    }

    /**
     * Validate the new password.
     *
     * @param pswdVal the value of the new password field.
     * @return false if the new password field is empty and true if it's not.
     */

    private boolean validateNewPassword(String pswdVal) {
        // Only emptiness is checked here; the pattern and the match are handled by
        // validatePassword.
        if (pswdVal.isEmpty()) {
            showInlineError(newPswdErrorMessage, newPswdLine, newPswdErrorIcon, getResources().getString(R.string.new_pswd_empty_message));
            return false;
        }

        return true;
    }

    /**
     * Validate the confirm new password.
     *
     * @param pswdVal the value of the confirm new password field.
     * @return false if the confirm new password field is empty and true if it's not.
     */

    private boolean validateConfirmNewPassword(String pswdVal) {
        // Only emptiness; the match with the new password is checked in validatePassword.
        if (pswdVal.isEmpty()) {
            showInlineError(confirmNewPswdErrorMessage, confirmPswdLine, confirmPswdErrorIcon, getResources().getString(R.string.confirm_pswd_empty_message));
            return false;
        }
        return true;
    }

    /**
     * Validate the current password.
     *
     * @param pswdVal the value of the current password field.
     * @return false if the current password field is empty and true if it's not.
     */
    private boolean validateCurrentPassword(String pswdVal) {
        // Only emptiness; the pattern and the comparison with the stored password are checked in
        // validateInputType.
        if (pswdVal.isEmpty()) {
            showInlineError(currentPswdErrorMessage, currentLine, currentPswdErrorIcon, getResources().getString(R.string.current_pswd_empty_message));
            return false;
        }
        return true;

    }

    private void showDialogReaunthentication() {
        // The dialog is shown only while the fragment is attached. It receives the decrypted
        // stored password after show, under an empty tag.
        if (getActivity() != null && getFragmentManager() != null) {
            customDialog = new CustomEditTextDialog();
            customDialog.shouldOutsideTouchDismiss(true);
            customDialog.setContext(getActivity());
            customDialog.setOnDialogListener(this);
            customDialog.show(getFragmentManager(), "");
            customDialog.setPassword(password);
        }
    }

    @Override
    public void onPositiveButtonClicked() {
        if (customDialog != null) {
            // The request is sent only when the dialog's own check passes. It sends the new
            // field's text as it reads now, while passwordCallBack stores newPswdVal from the last
            // save press.
            if (customDialog.checkingPassword()) {
                customDialog.dismiss();
                // Persisting false means later saves skip the dialog until the preference is set
                // true again.
                PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), false);
                isReauthenticate = false;
                try {
                    showLoadingProgressDialog(getActivity());
                    ProfileService.getInstance().changePassword(getContext(), newPswdField.getText().toString(), passwordCallBack);
                } catch (BaseException ex) {
                    LOG.e(TAG, "Error: ", ex);
                }
            }
        }
    }

    /**
     * Change password service callback.
     */
    private RetrofitCallBack<String> passwordCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Only a successful HTTP response is parsed. The body must be a JSON object, and
            // optString returns an empty string when status is missing, so a missing status counts
            // as failure and shows the service-off dialog.
            if (response.isSuccessful()) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (!"Success".equalsIgnoreCase(jsonObject.optString("status"))) {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    } else {
                        try {
                            // The encrypted new password goes into both the EP and
                            // FINGERPRINT_USER preferences, so the next initializeEncryptedPass
                            // reads it. An encryption error is only logged, and the success steps
                            // still run.
                            PreferenceManager.EP.setStringValue(getActivity(), simpleCrypto.encrypt(getActivity(), KEY, newPswdVal));
                            PreferenceManager.FINGERPRINT_USER.setStringValue(getActivity(), simpleCrypto.encrypt(getActivity(), KEY, newPswdVal));
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                        // Success order: show the dialog, dismiss the progress dialog, clear the
                        // fields (which hides errors through the watchers), then send analytics.
                        showSucceschangePaswordDialog();
                        dismissProgressDialog();
                        clearAllFieldData();
                        analyticChangePassword();
                    }
                } catch (JSONException e) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A network or parsing failure from Retrofit takes down the progress dialog and shows
            // the service-off dialog.
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    private void showSucceschangePaswordDialog() {
        // The modal is also reported to analytics, with the same message and a literal "NULL". Its
        // OK button pops this fragment from the current tab before dismissing.
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(getResources().getString(R.string.success_dialog_password_changed_message), "", getResources().getString(R.string.ok_btn), "");
        TalrinoAnalyticUtils.setModalAnalytic(getResources().getString(R.string.success_dialog_password_changed_message), "NULL");
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTabFragmentManager().popFragmentInCurrentTab();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed(boolean isInClosedDialogState) {
        // Backing out of the re-auth dialog marks re-authentication as still needed.
        isReauthenticate = true;
    }

    @Override
    public void onCloseButton() {
        // Closing the re-auth dialog has the same effect as backing out of it.
        isReauthenticate = true;
    }

    @Override
    public void onForgotPasswordLink() {
        // The forgot-password link on the re-auth dialog opens ForgotPasswordFragment in the
        // current tab.
        ForgotPasswordFragment forgotPasswordFragment = (ForgotPasswordFragment) instantiate(getActivity(), ForgotPasswordFragment.class.getName());
        getTabFragmentManager().addFragmentInCurrentTab(forgotPasswordFragment);
    }

    private void analyticChangePassword() {
        // Action analytics for a completed change: the page name, the link "save", "1" flags for
        // password changed and link click, and the user id from preferences.
        HashMap<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("talrino.lh.traffic.pagename", "more options|settings| change password");
        contextData.put("talrino.lh.traffic.linkName", "save");
        contextData.put("talrino.lh.traffic.passwordchanged", "1");
        contextData.put("talrino.lh.traffic.linkClick", "1");
        contextData.put("talrino.lh.account.atgid", PreferenceManager.PREF_USERID.getStringValue(getActivity()));
        TalrinoAnalyticUtils.setActionAnalyticWithParam("more options|settings| change password", contextData);
    }
}
