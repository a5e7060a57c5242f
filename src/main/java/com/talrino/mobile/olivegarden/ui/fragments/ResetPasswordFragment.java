/*
 * Lets a user who arrived through a password-reset link choose a new password, first checking the
 * link's token with the server and then submitting the new password. onCreate calls
 * verifyResetPasswordService, which reads the token and uid from the arguments and sends them to
 * AccountService.verifyPassword; those stored values are later sent again by resetPasswordService,
 * so a reset can only carry a token that was read in onCreate. The submit button runs validate,
 * which calls three field validators that share errorCount and errorMessage and calls the reset
 * service only when all fields pass and the passwords match. resetPasswordCallBack accepts either
 * plain or encrypted JSON, and on a confirmed reset stores the encrypted login and password in
 * preferences before moving to ResetPassConfirmFragment. onTabResumed decrypts the stored email
 * with the same key to prefill the email field.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ResetPasswordReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ResetPasswordResModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.VerifyResetPasswordReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.JsonSyntaxException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ResetPasswordFragment extends OGBaseTabFragment implements View.OnClickListener {

    private static final String TAG = ResetPasswordFragment.class.getSimpleName();
    /**
     * The same constant is passed to SimpleCrypto.encrypt in the reset success path and to
     * SimpleCrypto.decrypt in onTabResumed, so the stored email can only be read back while both
     * use this value.
     */
    private static final String FINGERPRINT_SECRET_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    private EditText emailResetPass;
    private CustomTextView emailLine;
    private ImageView emailErrorIcon;
    private EditText newPassword;
    private EditText confirmNewPassword;
    private CustomTextView submitButton;
    private ImageView passwordErrorIcon;
    private ImageView confirmPasswordErrorIcon;
    private CustomTextView passwordErrorMessage;
    private CustomTextView confirmPasswordErrorMessage;
    private CustomTextView passwordLine;
    private CustomTextView confirmPasswordLine;
    private AccountService accountService;
    private ImageView backButton;
    /**
     * Set only in verifyResetPasswordService from the arguments; if the arguments lack the token
     * it stays null and null is what resetPasswordService sends.
     */
    private String forgotPasswordToken;
    private CustomTextView emailErrorMessage;
    /**
     * Read from the arguments only when the token is present, so it can be null even when the
     * token is set.
     */
    private String uid;
    /**
     * Zeroed at the start of each validate call and raised by one for each failing field, so it
     * ranges from 0 to 3.
     */
    private int errorCount = 0;
    /**
     * Overwritten by every failing validator, so after validate it holds the text of the last
     * failing field; it is reported only when exactly one field failed.
     */
    private String errorMessage;

    /**
     * ResetPasswordReqModel Service call back
     */
    private RetrofitCallBack<String> resetPasswordCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            // Any 2xx status lands here; the body is then either plain JSON or an encrypted
            // string.
            if (response.isSuccessful()) {
                JSONObject jsonObject;
                try {
                    // Plain JSON is tried first; a JSONException sends the body through
                    // CommonUtils.decryptMessage, and if decryption or parsing still fails the
                    // generic dialog is shown and the method returns early, which is why the
                    // progress dialog must be dismissed here rather than at the end.
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        LOG.e(TAG, "Error: ", e1);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }
                }

                // Three outcomes: an "error" key shows the server message, a "login" key is
                // treated as success, and a body with neither only has the progress dialog
                // dismissed at the end.
                if (jsonObject.has("error")) {
                    dismissProgressDialog();
                    try {
                        // If the body does not match ErrorModel, the JsonSyntaxException is logged
                        // and no dialog is shown at all.
                        ErrorModel errorModel = (ErrorModel) CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                        CommonUtils.showServiceOffDialog(getActivity(), errorModel.getError().getMessage());
                    } catch (JsonSyntaxException e) {
                        LOG.e(TAG, "Error: ", e);
                    }

                } else if (jsonObject.has("login")) {

                    ResetPasswordResModel resetPasswordResModel = (ResetPasswordResModel) CommonUtils.convertJsonToClass(jsonObject.toString(), ResetPasswordResModel.class);

                    // The flag is compared case-insensitively, so "TRUE" or "true" count as a
                    // reset; any other value leaves the user on this screen with no message.
                    if (resetPasswordResModel != null && resetPasswordResModel.getIsReset().equalsIgnoreCase("true".toLowerCase())) {

                        Intent passwordSuccessIntent = new Intent();
                        // Other screens learn of the reset through this broadcast action rather
                        // than a direct call.
                        passwordSuccessIntent.setAction("keys.RESET_PASSWORD_SUCCESS");
                        getActivity().sendBroadcast(passwordSuccessIntent);

                        // The remembered forgot-password email is cleared so it is not offered
                        // again.
                        PreferenceManager.FORGOT_PASSWORD_EMAIL.setStringValue(getActivity(), null);

                        try {

                            // The login from the response, not the typed email, is encrypted and
                            // stored; onTabResumed decrypts this value to prefill the field, and a
                            // failure here is only logged and does not stop the flow.
                            PreferenceManager.USER_EMAIL.setStringValue(getContext(), SimpleCrypto.getInstance().encrypt(getActivity(), FINGERPRINT_SECRET_KEY, resetPasswordResModel.getLogin()));

                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                        }

                        try {

                            SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();

                            // The password is read from the field when the response arrives, not
                            // from the request; both preferences are inside one try, so if the
                            // first encryption throws the second is skipped.
                            PreferenceManager.EP.setStringValue(getActivity(), simpleCrypto.encrypt(getActivity(), FINGERPRINT_SECRET_KEY, newPassword.getText().toString()));
                            PreferenceManager.FINGERPRINT_USER.setStringValue(getActivity(), simpleCrypto.encrypt(getActivity(), FINGERPRINT_SECRET_KEY, newPassword.getText().toString()));

                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                        }

                        //:: Reset user related data and move to the confirmation page
                        CommonUtils.resetDataAfterLogout(getActivity());
                        // Runs after resetDataAfterLogout so the confirmation screen opens with
                        // user data already cleared.
                        getTabFragmentManager().addFragmentInCurrentTab(Fragment.instantiate(getActivity(), ResetPassConfirmFragment.class.getName(), null));
                    }
                }
            } else {
                try {
                    // For a non-2xx status the error body is read as text and mapped to
                    // ErrorModel; the message is shown only if an error object exists, and any
                    // exception, such as a missing error body, falls back to the generic dialog.
                    String errorBody = response.errorBody().string();
                    LOG.e(TAG, "Response: " + errorBody);

                    ErrorModel errorModel = (ErrorModel) CommonUtils.convertJsonToClass(errorBody, ErrorModel.class);
                    if (errorModel != null && errorModel.getError() != null) {
                        CommonUtils.showServiceOffDialog(getActivity(), errorModel.getError().getMessage());
                    }
                } catch (Exception e) {
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            }
            // Reached on every path except the early return above, so the dialog shown by
            // resetPasswordService is closed here.
            dismissProgressDialog();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            //:: The network call failed
            LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
            // Covers transport failures where no HTTP response exists; the generic dialog is shown
            // instead of a server message.
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();

        }
    };

    /**
     * Handles the token check started in onCreate; a plain JSON success with no "error" key does
     * nothing beyond dismissing the dialog, leaving the form ready for input.
     */
    private RetrofitCallBack<String> verifyResetPasswordCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            if (response.isSuccessful()) {

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                        // When the body had to be decrypted and that succeeded, goToConfirmPage
                        // runs before the "error" check below.
                        goToConfirmPage();
                    } catch (Exception e1) {
                        LOG.e(TAG, "Error: ", e1);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }
                }

                // In this branch the ErrorModel is parsed but no dialog is shown; only the
                // progress dialog is dismissed.
                if (jsonObject.has("error")) {
                    dismissProgressDialog();
                    try {
                        ErrorModel errorModel = (ErrorModel) CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                    } catch (JsonSyntaxException e) {
                        LOG.e(TAG, "Error: ", e);
                    }
                }
            } else {
                try {
                    ErrorModel errorModel = (ErrorModel) CommonUtils.convertJsonToClass(response.errorBody().string(), ErrorModel.class);
                    if (errorModel != null && errorModel.getError() != null) {
                        // The message is compared to this exact text, ignoring case; a match opens
                        // ForgotPasswordFragment with KEY_SCREEN "reset" so the user can request a
                        // new link, and any other message is shown in a dialog.
                        if (errorModel.getError().getMessage()
                                .equalsIgnoreCase("Reset Password link got expired. Please reset again")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("keys.KEY_SCREEN", "reset");
                            getTabFragmentManager().addFragmentInCurrentTab(Fragment.instantiate(getActivity(), ForgotPasswordFragment.class.getName(), bundle));

                        } else {
                            CommonUtils.showServiceOffDialog(getActivity(), errorModel.getError().getMessage());
                        }
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            }

            // Closes the progress dialog on every path except the early return after a failed
            // decryption.
            dismissProgressDialog();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            //:: The network call failed
            LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Description: onCreateView of the Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

        //:: fetch and cast reference from layout
        emailResetPass = (EditText) view.findViewById(R.id.email_reset_pass_field);
        // Views are looked up in the inflated layout, so these fields are null until onCreateView
        // has run.
        emailLine = (CustomTextView) view.findViewById(R.id.reset_email_reset_pass_line);
        emailErrorIcon = (ImageView) view.findViewById(R.id.email_reset_pass_warning_icon);
        newPassword = (EditText) view.findViewById(R.id.reset_password_field);
        confirmNewPassword = (EditText) view.findViewById(R.id.reset_confirm_pass);

        //:: disable copy paste for password and confirm password edit text
        CommonUtils.disableCopyPaste(newPassword);
        // Applied to both password fields so neither value can be pasted from or copied to the
        // clipboard.
        CommonUtils.disableCopyPaste(confirmNewPassword);

        submitButton = (CustomTextView) view.findViewById(R.id.reset_pass_submit_btn);
        passwordErrorIcon = (ImageView) view.findViewById(R.id.reset_password_warning_icon);
        confirmPasswordErrorIcon = (ImageView) view.findViewById(R.id.reset_confirm_pass_warning_icon);
        passwordErrorMessage = (CustomTextView) view.findViewById(R.id.reset_password_error_message);
        confirmPasswordErrorMessage = (CustomTextView) view.findViewById(R.id.reset_confirm_pass_error_message);
        // The back button is taken from the activity's layout, not this fragment's view, so the
        // listener set below replaces whatever listener that shared header button had.
        backButton = (ImageView) getActivity().findViewById(R.id.previous_screen);
        passwordLine = (CustomTextView) view.findViewById(R.id.reset_pass_line);
        confirmPasswordLine = (CustomTextView) view.findViewById(R.id.reset_confirm_pass_line);
        emailErrorMessage = (CustomTextView) view.findViewById(R.id.email_error_message);

        //:: set click to various view
        submitButton.setOnClickListener(this);

        //:: set filter to email,new password and confirm password
        emailResetPass.setFilters(new InputFilter[]{CommonUtils.DISABLE_SPACE,
                new InputFilter.LengthFilter(40)});
        // Password fields are capped at 30 characters, the same upper bound mPwddPattern accepts.
        newPassword.setFilters(new InputFilter[]{CommonUtils.DISABLE_SPACE,
                new InputFilter.LengthFilter(30)});
        confirmNewPassword.setFilters(new InputFilter[]{CommonUtils.DISABLE_SPACE,
                new InputFilter.LengthFilter(30)});

        // ADJUST_PAN moves the window instead of resizing it when the keyboard opens, keeping the
        // focused field visible.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        backButton.setOnClickListener(this);

        // Records this screen's page state with the analytics helper each time the view is
        // created.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|reset password details", "login");

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service must exist before the verification call on the next line uses it.
        accountService = AccountService.getInstance();

        // Runs before onCreateView, so it depends only on the arguments and network; the token and
        // uid it stores are what a later submit sends.
        verifyResetPasswordService();

    }

    /**
     * Description: onClick of various view
     */
    @Override
    public void onClick(View viewId) {
        // Both the submit button and the activity's back button send clicks here, told apart by
        // view id.
        switch (viewId.getId()) {
            case R.id.reset_pass_submit_btn:

                //:: check for validation
                validate();
                // The click is logged to analytics on every submit tap, whether or not validation
                // passes.
                analyticClickButton();
                break;
            case R.id.previous_screen:
                //:: move to previous screen
                try {
                    // Pops this screen and then clears the tab's stack down to its home screen; a
                    // failure is only logged.
                    getTabFragmentManager().popFragmentInCurrentTab();
                    getTabFragmentManager().clearAllStackExceptHome();
                } catch (Exception e) {
                    LOG.e(TAG, "Error: " + e);
                }
                break;
        }
    }

    /**
     * Description: validation for email, new password and confirm password
     */
    private void validate() {

        // The counter must be zeroed before the validators run, since each one only increments it.
        errorCount = 0;
        String email = emailResetPass.getText().toString();
        String pass = newPassword.getText().toString();
        String cnfPass = confirmNewPassword.getText().toString();

        //:: validate email
        boolean isEmailValid = validateEmailResetPass(email);

        //:: validate new password
        boolean isPasswordValid = validateNewPassword(pass);

        //:: validate confirm password
        boolean isConfirmPassValid = validateConfirmNewPassword(cnfPass);

        // All three validators run before this check, so every bad field shows its error; for
        // example, an empty email plus a weak password gives errorCount 2 and reports "form
        // validation error", while one bad field reports its own text.
        if (errorCount != 0) {
            TalrinoAnalyticUtils.setInlineErrorAnalytic(errorCount == 1 ? errorMessage : "form validation error");
        }

        //:: if no validation issue then go on with the reset
        if (isEmailValid && isPasswordValid && isConfirmPassValid) {

            //:: check if password and confirm password are same then call the reset password service
            if (pass.equals(cnfPass)) {
                // Passwords are compared only after all three fields pass; a mismatch is shown on
                // the confirm field but does not increment errorCount, so it is not reported to
                // analytics.
                resetPasswordService(email, pass, cnfPass);
            } else {
                //:: password and confirm password don't match
                confirmPasswordLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                confirmPasswordErrorIcon.setVisibility(View.VISIBLE);
                confirmPasswordErrorMessage.setVisibility(View.VISIBLE);
                confirmPasswordErrorMessage.setText(R.string.unmatch_password_error_message);
            }
        }
    }

    /**
     * Description: call the reset password service
     */
    private void resetPasswordService(String email, String pass, String confirmPass) {
        // The progress dialog is closed by resetPasswordCallBack, not by this method.
        showLoadingProgressDialog(getActivity());
        try {

            // The typed email and passwords are combined with the token and uid read from the
            // arguments in verifyResetPasswordService.
            ResetPasswordReqModel resetPasswordReqModel = new ResetPasswordReqModel();
            resetPasswordReqModel.setLogin(email);
            resetPasswordReqModel.setResetToken(forgotPasswordToken);
            resetPasswordReqModel.setUid(uid);
            resetPasswordReqModel.setPassword(pass);
            resetPasswordReqModel.setConfirmPassword(confirmPass);

            accountService.resetPassword(getActivity(), resetPasswordReqModel, resetPasswordCallBack);

        } catch (BaseException e) {
            LOG.e(TAG, "BASE_EXCEPTION:", e);
        }
    }

    private void verifyResetPasswordService() {

        accountService = AccountService.getInstance();
        Bundle bundle = getArguments();
        // Token and uid are taken only when the token key is present; otherwise both keep their
        // previous values.
        if (bundle != null && bundle.getString("keys.FORGOT_PASSWORD_TOKEN") != null) {
            forgotPasswordToken = bundle.getString("keys.FORGOT_PASSWORD_TOKEN");
            uid = bundle.getString("keys.KEY_UID");
        }

        try {
            // Verification runs only for a non-empty token containing "http"; for example, a token
            // "abc" skips the call, and so does having no network, without any message.
            if (!CommonUtils.isEmptyTextOrNull(forgotPasswordToken)
                    && (forgotPasswordToken.contains("http") || forgotPasswordToken.contains("https"))) {

                if (CommonUtils.isNetworkAvailable(getActivity())) {

                    VerifyResetPasswordReqModel verifyResetPasswordReqModel = new VerifyResetPasswordReqModel();
                    verifyResetPasswordReqModel.setFptoken(forgotPasswordToken);
                    verifyResetPasswordReqModel.setUid(uid);
                    accountService.verifyPassword(getActivity(), verifyResetPasswordReqModel, verifyResetPasswordCallBack);
                }
            }
        } catch (BaseException e) {
            LOG.e(TAG, "BASE_EXCEPTION:", e);
        }
    }

    private boolean validateEmailResetPass(String email) {
        // An empty string or one rejected by ValidationUtils.validateEmail fails; the message
        // starts as the empty-email text and is replaced by the invalid-email text whenever
        // validateEmail returns false.
        if (email.equalsIgnoreCase("") || !ValidationUtils.validateEmail(email)) {

            errorCount++;
            emailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            emailErrorIcon.setVisibility(View.VISIBLE);
            emailErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = getString(R.string.empty_email_error_message);

            if (!ValidationUtils.validateEmail(email)) {
                errorMessage = getString(R.string.invalid_email_error_message);
            }

            emailErrorMessage.setText(errorMessage);
            return false;
        } else {
            // A passing field has its line set back to black and its error icon and message
            // hidden, clearing errors left by an earlier attempt.
            emailLine.setBackgroundColor(getResources().getColor(R.color.black));
            emailErrorIcon.setVisibility(View.GONE);
            emailErrorMessage.setVisibility(View.GONE);
            return true;
        }
    }

    private boolean validateNewPassword(String pass) {

        // Emptiness is checked before the pattern so an empty field shows its own message rather
        // than the generic invalid-password text.
        if (pass.equalsIgnoreCase("")) {

            errorCount++;
            passwordLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            passwordErrorIcon.setVisibility(View.VISIBLE);
            passwordErrorMessage.setVisibility(View.VISIBLE);
            passwordErrorMessage.setText(R.string.reset_password_empty_error_message);
            // The reported message is read back from the view, so it matches what the user sees.
            errorMessage = passwordErrorMessage.getText().toString();
            return false;

        } else if (!isValidPwdd(pass, mPwddPattern)) {

            errorCount++;
            passwordLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            passwordErrorMessage.setVisibility(View.VISIBLE);
            passwordErrorMessage.setText(R.string.password_invalid_error_message);
            passwordErrorIcon.setVisibility(View.VISIBLE);
            errorMessage = passwordErrorMessage.getText().toString();
            return false;

        } else {
            passwordLine.setBackgroundColor(getResources().getColor(R.color.black));
            passwordErrorMessage.setVisibility(View.GONE);
            passwordErrorIcon.setVisibility(View.GONE);
            return true;
        }
    }

    private boolean validateConfirmNewPassword(String confirmPass) {

        // Same two-step check as validateNewPassword, but with the confirm field's own empty-field
        // message.
        if (confirmPass.equalsIgnoreCase("")) {

            errorCount++;
            confirmPasswordLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            confirmPasswordErrorIcon.setVisibility(View.VISIBLE);
            confirmPasswordErrorMessage.setVisibility(View.VISIBLE);
            confirmPasswordErrorMessage.setText(R.string.reset_confirm_password_empty_error_message);
            errorMessage = confirmPasswordErrorMessage.getText().toString();
            return false;

        } else if (!isValidPwdd(confirmPass, mPwddPattern)) {

            errorCount++;
            confirmPasswordLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            confirmPasswordErrorMessage.setVisibility(View.VISIBLE);
            confirmPasswordErrorMessage.setText(R.string.password_invalid_error_message);
            confirmPasswordErrorIcon.setVisibility(View.VISIBLE);
            errorMessage = confirmPasswordErrorMessage.getText().toString();
            return false;

        } else {
            confirmPasswordLine.setBackgroundColor(getResources().getColor(R.color.black));
            confirmPasswordErrorMessage.setVisibility(View.GONE);
            confirmPasswordErrorIcon.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Requires at least one digit, one lowercase and one uppercase letter, no whitespace, and 8 to
     * 30 characters; for example "Passw0rd" matches, "password1" fails for lacking an uppercase
     * letter, and "Pa0" fails as too short.
     */
    private static final Pattern mPwddPattern = Pattern.compile(
            "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?!.*\\s).{8,30}$");

    /**
     * Description: Pattern match for The new password and confirm password
     */
    public boolean isValidPwdd(String pwdd, Pattern pattern) {
        // matches() tests the whole string, not a substring, so the anchors and length bounds
        // apply to the full input.
        return pattern.matcher(pwdd).matches();
    }

    @Override
    public void onTabResumed() {
        // The header is reset each time this tab becomes visible, hiding the title.
        super.onTabResumed();
        //:: Update header Content and set title to empty string
        setHeaderContent(true, "", true, false);

        // Starts empty so a failed decryption leaves the email field untouched.
        String email = "";
        try {

            // Only the listed checked crypto exceptions are caught and logged; any other exception
            // from decryption is not handled here.
            email = SimpleCrypto.getInstance().decrypt(getContext(), FINGERPRINT_SECRET_KEY, PreferenceManager.USER_EMAIL.getStringValue(getContext()));

        } catch (NoSuchAlgorithmException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (InvalidKeyException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (NoSuchPaddingException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (BadPaddingException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (IllegalBlockSizeException e) {
            LOG.e(TAG, "Error: ", e);
        }

        // Runs on every tab resume, so a non-empty stored email replaces whatever the user typed
        // in the field.
        if (!CommonUtils.isEmptyTextOrNull(email)) {
            emailResetPass.setText(email);
        }
    }

    private void goToConfirmPage() {
        // Opens the confirmation screen in the current tab without arguments.
        getTabFragmentManager().addFragmentInCurrentTab(Fragment.instantiate(getActivity(), ResetPassConfirmFragment.class.getName(), null));

    }

    private void analyticClickButton() {
        // Context data for the Submit click: link name, page name, and a click flag of "1".
        HashMap<String, Object> myContextDataBtn = new HashMap<>();
        myContextDataBtn.put("talrino.lh.traffic.linkName", "Submit");
        myContextDataBtn.put("talrino.lh.traffic.pagename", "login|reset password details");
        myContextDataBtn.put("talrino.lh.traffic.linkClick", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|reset password details", myContextDataBtn);
    }

}
