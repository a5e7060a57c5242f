package com.talrino.mobile.olivegarden.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;

/**
 * Asks the signed-in user to type their password again before a sensitive change. The caller
 * hands over the stored password with {@link #setPassword(String)}; on the positive button it
 * calls {@link #checkingPassword()}, which compares the typed text with it and shows the inline
 * error on a mismatch. The close button and the "forgot password" link close the dialog and tell
 * the listener.
 */
public class CustomEditTextDialog extends DialogFragment implements View.OnClickListener {

    private Activity mContext;
    private boolean mOutsideTouchDismiss = true;
    private OnDialogListener mListener;
    private String mPassword;

    private EditText mPasswordField;
    private TextView mErrorText;
    private View mPositiveButton;
    private View mCloseButton;
    private View mForgotPasswordLink;

    /**
     * Receives the dialog's actions.
     */
    public interface OnDialogListener {
        /** The positive button was tapped; the caller checks the password with checkingPassword(). */
        void onPositiveButtonClicked();

        /**
         * The dialog was left with the back key.
         *
         * @param isInClosedDialogState always true: the dialog is closed when this is called
         */
        void onBackPressed(boolean isInClosedDialogState);

        /** The close button was tapped; the dialog is already closed. */
        void onCloseButton();

        /** The "forgot password" link was tapped; the dialog is already closed. */
        void onForgotPasswordLink();
    }

    public void setContext(Activity context) {
        mContext = context;
    }

    public void shouldOutsideTouchDismiss(boolean dismiss) {
        mOutsideTouchDismiss = dismiss;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(dismiss);
        }
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
    }

    /** The password the typed one must match (the caller decrypts it from its store). */
    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Compares the typed password with the one given to {@link #setPassword(String)}. On a mismatch
     * (or an empty field) the inline error is shown and false is returned.
     */
    public boolean checkingPassword() {
        String typed = mPasswordField != null ? mPasswordField.getText().toString() : "";
        boolean matches = mPassword != null && !typed.isEmpty() && typed.equals(mPassword);
        if (mErrorText != null) {
            mErrorText.setVisibility(matches ? View.GONE : View.VISIBLE);
        }
        return matches;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(mOutsideTouchDismiss);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dismissAllowingStateLoss();
                        if (mListener != null) {
                            mListener.onBackPressed(true);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_custom_edit_text, container, false);
        mPasswordField = view.findViewById(R.id.edit_text_dialog_password);
        mErrorText = view.findViewById(R.id.edit_text_dialog_error);
        mPositiveButton = view.findViewById(R.id.edit_text_dialog_positive_button);
        mCloseButton = view.findViewById(R.id.edit_text_dialog_close);
        mForgotPasswordLink = view.findViewById(R.id.edit_text_dialog_forgot_password);
        mErrorText.setVisibility(View.GONE);
        mPositiveButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mForgotPasswordLink.setOnClickListener(this);
        mPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing again hides an earlier "wrong password" error.
                mErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // A touch outside the dialog closes it like the close button.
        if (mListener != null) {
            mListener.onCloseButton();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mPositiveButton) {
            if (mListener != null) {
                mListener.onPositiveButtonClicked();
            }
        } else if (view == mCloseButton) {
            dismissAllowingStateLoss();
            if (mListener != null) {
                mListener.onCloseButton();
            }
        } else if (view == mForgotPasswordLink) {
            dismissAllowingStateLoss();
            if (mListener != null) {
                mListener.onForgotPasswordLink();
            }
        }
    }
}
