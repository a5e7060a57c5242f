package com.talrino.mobile.olivegarden.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;

/**
 * Asks for the account password before full gift card numbers are revealed. {@link #createDialog}
 * builds and shows it; OK hands the typed password to the listener, which checks it and either
 * dismisses the dialog or calls {@link #showPasswordError()}. A "forgot password" link is offered
 * too.
 */
public class GiftCardNumberEditTextDialog extends Dialog {

    private final Activity mActivity;
    private String mText = "";
    private EditText mInput;
    private View mErrorView;

    /**
     * Receives the actions of the dialog.
     */
    public interface onDialogEditTextListener {
        void onClickOk(String password);

        void onClickCancel();

        void onClickForgotPassword();
    }

    public GiftCardNumberEditTextDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /** Text the password field starts with. */
    public void setText(String text) {
        mText = text == null ? "" : text;
        if (mInput != null) {
            mInput.setText(mText);
        }
    }

    /**
     * Builds the dialog and shows it.
     *
     * @param title        title line
     * @param showCancel   whether the Cancel button is shown; the back key always counts as Cancel
     * @param listener     receives OK, Cancel and the forgot-password link
     * @param positiveText label of the OK button
     */
    public void createDialog(String title, boolean showCancel, final onDialogEditTextListener listener,
                             String positiveText) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_text);
        TextView titleView = findViewById(R.id.edit_text_dialog_title);
        mInput = findViewById(R.id.edit_text_dialog_input);
        mErrorView = findViewById(R.id.edit_text_dialog_error);
        TextView okButton = findViewById(R.id.edit_text_dialog_ok);
        TextView cancelButton = findViewById(R.id.edit_text_dialog_cancel);
        View forgotLink = findViewById(R.id.edit_text_dialog_forgot_password);

        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mInput.setText(mText);
        mErrorView.setVisibility(View.GONE);
        forgotLink.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(positiveText)) {
            okButton.setText(positiveText);
        }
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mErrorView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickOk(mInput.getText().toString());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickCancel();
                } else {
                    dismiss();
                }
            }
        });
        forgotLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickForgotPassword();
                }
            }
        });
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onClickCancel();
            }
        });
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (mActivity == null || !mActivity.isFinishing()) {
            show();
            if (getWindow() != null) {
                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /** Shows the "wrong password" line and clears the field for another try. */
    public void showPasswordError() {
        if (mErrorView == null) {
            return;
        }
        mInput.setText("");
        mErrorView.setVisibility(View.VISIBLE);
    }
}
