/*
 * Requests a password-reset email for the address the user types. The send button runs validate,
 * which shows an inline error for an empty or malformed address; otherwise it shows a progress
 * dialog and asks AccountService to send the email with fpCallback. On success the callback saves
 * the response cookie and the entered address, shows a confirmation alert and hides the inline
 * error. An error body with an "error" key that maps to ErrorModel shows a not-found alert
 * instead, and other failures show the service-off dialog. The errorMessage field carries the text
 * from validate to showInlineError, so it is set before the error is made visible.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Purpose: Fragment class to initiate HttpRequest to send "reset your password" email
 */
public class ForgotPasswordFragment extends OGBaseTabFragment implements View.OnClickListener {
    private EditText emailEditText;
    private TextView emailErrorMessage;
    private TextView sendButton;
    /**
     * Kept from onCreateView because showInlineError looks up the warning icon and underline in it
     * on every call.
     */
    private View view;
    /**
     * Last inline message chosen by validate; showInlineError displays it and, when making it
     * visible, sends it to analytics.
     */
    private String errorMessage;
    /**
     * Local codes that choose the texts in showAlert, not HTTP status codes.
     */
    private static final int EMAIL_NOT_FOUND = 1;
    private static final int EMAIL_SUCCESS = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_forgot_pass, container, false);
        emailEditText = (EditText) view.findViewById(R.id.forgot_pass_email);
        emailErrorMessage = (TextView) view.findViewById(R.id.forgot_email_error_message);

        sendButton = (TextView) view.findViewById(R.id.forgot_pass_send_btn);
        sendButton.setOnClickListener(this);
        emailEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|forgot password details", "login");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts with the icon and message hidden and the underline in its normal black color.
        showInlineError(View.GONE);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, "", true, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forgot_pass_send_btn) {
            analyticClickButton();
            validate();
        }
    }

    private void validate() {
        String email = emailEditText.getText().toString();

        // Empty input is checked before format so each case gets its own message; only an address
        // passing both checks reaches the network.
        if (!CommonUtils.isEmptyTextOrNull(email)) {

            if (ValidationUtils.validateEmail(email)) {

                try {
                    // fpCallback dismisses this progress dialog; if starting the request throws,
                    // the service-off dialog is shown instead.
                    showLoadingProgressDialog(getContext());
                    AccountService.getInstance().resetPasswordByEmail(getActivity(), email, fpCallback);

                } catch (BaseException e) {
                    Log.e("ERROR", "a base exception was thrown", e);
                    CommonUtils.showServiceOffDialog(getActivity());

                }
            } else {

                errorMessage = getResources().getString(R.string.email_address_not_valid_inline_message);
                showInlineError(View.VISIBLE);
            }

        } else {

            errorMessage = getResources().getString(R.string.email_address_empty_inline_message);
            showInlineError(View.VISIBLE);

        }
    }

    /**
     * One visibility value drives both the icon and the message. VISIBLE also turns the underline
     * to the error color and logs the message, while any other value restores black. The text is
     * set in both cases, so hiding keeps the last message in place.
     */
    private void showInlineError(int variable) {

        ImageView emailMessageIcon = (ImageView) view.findViewById(R.id.forgot_email_warning);
        TextView forgotEmailLine = (TextView) view.findViewById(R.id.forgot_email_line);

        // Set error message.
        if (variable == View.VISIBLE) {
            forgotEmailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            TalrinoAnalyticUtils.setInlineErrorAnalytic(errorMessage);
        } else {
            forgotEmailLine.setBackgroundColor(getResources().getColor(R.color.text_black));
        }
        emailMessageIcon.setVisibility(variable);
        emailErrorMessage.setVisibility(variable);
        emailErrorMessage.setText(errorMessage);
    }

    /**
     * Reset password result dialog
     */
    private void showAlert(int responseCode) {
        // Shadows the errorMessage field, so the alert texts never change the inline message.
        // EMAIL_NOT_FOUND sets a title and a failure text; EMAIL_SUCCESS leaves the title null and
        // uses only the success text.
        String errorMessage = "";
        String alertLabel = null;
        switch (responseCode) {
            case EMAIL_NOT_FOUND:
                alertLabel = getResources().getString(R.string.forgot_password_dialog_not_found);
                errorMessage = getResources().getString(R.string.forgot_password_dialog_message_fail);
                break;
            case EMAIL_SUCCESS:
                errorMessage = getResources().getString(R.string.forgot_password_dialog_message_success);
                break;
        }


        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(alertLabel, errorMessage, getResources().getString(R.string.button_text_ok), null);
        TalrinoAnalyticUtils.setErrorAnalytic(alertLabel, errorMessage);
        dialog.setSpannableMessage(null, R.color.popup_btn_light_blue);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Every response ends by dismissing the progress dialog, including after a caught parsing
     * error; a failure also dismisses it after the service-off dialog.
     */
    RetrofitCallBack fpCallback = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(final Call<String> call, Response<String> response) {
            if (response.isSuccessful()) { // SUCCESS
                saveCookie(getActivity(), response);
                // Save email address
                PreferenceManager.FORGOT_PASSWORD_EMAIL.setStringValue(getActivity(), emailEditText.getText().toString());
                showAlert(EMAIL_SUCCESS);
                showInlineError(View.GONE);

            } else {
                try {
                    // The error body is read once. A read error or a body that is not JSON lands
                    // in the catch, which only logs, so neither dialog appears in that case.
                    final String errorBodyString = response.errorBody().string();
                    JSONObject jsonObject = new JSONObject(errorBodyString);
                    ErrorModel errorModel;

                    // Check and render error dialog
                    if (jsonObject.has("error")) {
                        // Any error object that maps to ErrorModel is shown as an unknown address;
                        // a null mapping falls back to the service-off dialog.
                        errorModel = (ErrorModel) CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);

                        if (errorModel != null) {
                            showAlert(EMAIL_NOT_FOUND);
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                } catch (Exception e) {
                    LOG.e(ForgotPasswordFragment.class.getSimpleName(), "Error: ", e);
                }

            }

            // Dismiss the loading progress dialog
            dismissProgressDialog();
        }

        @Override
        public void onFailure(Call<String> call, Throwable tr) {

            // Leaves the inline error and the entered text unchanged.
            CommonUtils.showServiceOffDialog(getContext());
            // Dismiss the loading progress dialog
            dismissProgressDialog();
        }

    };

    /**
     * Reports the send tap for the forgot-password screen; it runs before validation, so taps with
     * invalid input are counted too.
     */
    private void analyticClickButton() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.lh.traffic.linkName", "Send");
        params.put("talrino.lh.traffic.pagename", "login|forgot password details");
        params.put("talrino.lh.account.forgotPassword", "1");
        params.put("talrino.lh.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|forgot password details", params);
    }
}
