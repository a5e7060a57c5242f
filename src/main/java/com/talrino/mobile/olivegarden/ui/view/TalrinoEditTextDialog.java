package com.talrino.mobile.olivegarden.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;

/**
 * A small dialog with a title, one text field and OK / Cancel buttons (e.g. "enter a coupon
 * code"). {@link #createDialog} builds and shows it; the buttons report to the listener, which
 * dismisses the dialog.
 */
public class TalrinoEditTextDialog extends Dialog {

    private final Activity mActivity;
    private String mText = "";
    private int mMaxLength = 0;
    private EditText mInput;

    /**
     * Receives the buttons of the dialog.
     */
    public interface onDialogEditTextClick {
        /** OK was tapped; the argument is the text as typed. */
        void onClickOk(String text);

        void OnClickCancel();
    }

    public TalrinoEditTextDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /** Text the field starts with. */
    public void setText(String text) {
        mText = text == null ? "" : text;
        if (mInput != null) {
            mInput.setText(mText);
        }
    }

    /** Largest number of characters the field accepts (0 or less: no limit). */
    public void setEditTextMaxLength(int maxLength) {
        mMaxLength = maxLength;
        applyMaxLength();
    }

    /**
     * Builds the dialog and shows it.
     *
     * @param title        title line
     * @param showCancel   whether the Cancel button is shown; without it the dialog can still be
     *                     left with the back key, which counts as Cancel
     * @param listener     receives OK and Cancel
     * @param positiveText label of the OK button
     */
    public void createDialog(String title, boolean showCancel, final onDialogEditTextClick listener,
                             String positiveText) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_text);
        TextView titleView = findViewById(R.id.edit_text_dialog_title);
        mInput = findViewById(R.id.edit_text_dialog_input);
        TextView okButton = findViewById(R.id.edit_text_dialog_ok);
        TextView cancelButton = findViewById(R.id.edit_text_dialog_cancel);
        View errorView = findViewById(R.id.edit_text_dialog_error);
        View forgotLink = findViewById(R.id.edit_text_dialog_forgot_password);
        errorView.setVisibility(View.GONE);
        forgotLink.setVisibility(View.GONE);

        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mInput.setText(mText);
        applyMaxLength();
        if (!TextUtils.isEmpty(positiveText)) {
            okButton.setText(positiveText);
        }
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);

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
                    listener.OnClickCancel();
                } else {
                    dismiss();
                }
            }
        });
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.OnClickCancel();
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

    private void applyMaxLength() {
        if (mInput == null) {
            return;
        }
        mInput.setFilters(mMaxLength > 0
                ? new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)}
                : new InputFilter[0]);
    }
}
