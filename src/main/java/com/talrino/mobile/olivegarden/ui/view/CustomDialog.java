/*
 * Holds title, message and button texts in fields; every setter calls bindTexts, which copies them
 * into the views once onCreateView has found them and hides any view whose text is empty, so
 * setters work before or after the dialog is shown. Button taps and back-key releases go to
 * OnDialogListener. Whether an outside touch closes the dialog comes from mOutsideTouchDismiss,
 * applied when the dialog is built and again on later calls to shouldOutsideTouchDismiss.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;

/**
 * A title, a message and two buttons (positive and negative). The dialog does not close itself:
 * button taps and the back key go to the {@link OnDialogListener}, which decides whether to call
 * {@link #dismiss()}.
 */
public class CustomDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Only used to look up button-text resources while the fragment is not attached.
     */
    private Activity mContext;
    private String mTitle;
    private String mMessage;
    /** Button texts, either given directly or as string resources (0 = not set). */
    private String mPositiveText;
    private String mNegativeText;
    private int mPositiveTextRes;
    private int mNegativeTextRes;
    /**
     * Read in onCreateDialog, so a value set before showing takes effect when the dialog is built.
     */
    private boolean mOutsideTouchDismiss = true;
    private OnDialogListener mListener;

    /**
     * Null until onCreateView; bindTexts returns early while it is null.
     */
    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mPositiveButton;
    private TextView mNegativeButton;

    /**
     * Receives the user's choice.
     */
    public interface OnDialogListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();

        /**
         * The back key was pressed while the dialog was showing.
         *
         * @param isPressed always true
         */
        void onBackPressed(boolean isPressed);
    }

    public void setContext(Activity context) {
        mContext = context;
    }

    /** A null or empty title hides the title line. */
    public void setTitle(String title) {
        mTitle = title;
        bindTexts();
    }

    public void setMessage(String message) {
        mMessage = message;
        bindTexts();
    }

    public void setPositiveButtonText(int textRes) {
        mPositiveTextRes = textRes;
        // Dropping the direct text is needed, since resolve would otherwise still return it ahead
        // of the resource.
        mPositiveText = null;
        bindTexts();
    }

    public void setPositiveButtonText(String text) {
        mPositiveText = text;
        // Setting the resource id to 0 marks it as unset for resolve.
        mPositiveTextRes = 0;
        bindTexts();
    }

    public void setNegativeButtonText(int textRes) {
        mNegativeTextRes = textRes;
        mNegativeText = null;
        bindTexts();
    }

    public void setNegativeButtonText(String text) {
        mNegativeText = text;
        mNegativeTextRes = 0;
        bindTexts();
    }

    /**
     * Whether a touch outside the dialog closes it. Closing this way does not call the listener.
     */
    public void shouldOutsideTouchDismiss(boolean dismiss) {
        mOutsideTouchDismiss = dismiss;
        // Before the dialog exists getDialog is null, so the flag is only stored here and applied
        // in onCreateDialog.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(dismiss);
        }
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Applies a flag set before the dialog existed.
        dialog.setCanceledOnTouchOutside(mOutsideTouchDismiss);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // The back key is reported once (on release) and consumed, so only the listener
                // decides whether the dialog closes.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true for ACTION_DOWN as well keeps the dialog's default back
                    // handling from cancelling it on either event.
                    if (event.getAction() == KeyEvent.ACTION_UP && mListener != null) {
                        mListener.onBackPressed(true);
                    }
                    return true;
                }
                // Any other key falls through to the dialog's default handling.
                return false;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_custom, container, false);
        mTitleView = view.findViewById(R.id.custom_dialog_title);
        mMessageView = view.findViewById(R.id.custom_dialog_message);
        mPositiveButton = view.findViewById(R.id.custom_dialog_positive_button);
        mNegativeButton = view.findViewById(R.id.custom_dialog_negative_button);
        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
        // Fills the views with texts set before the view existed.
        bindTexts();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The transparent background lets the layout's own background show; the size is set in
            // onStart, when the window exists, to full width and content height.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener a tap does nothing and the dialog stays open.
        if (mListener == null) {
            return;
        }
        if (view == mPositiveButton) {
            mListener.onPositiveButtonClicked();
        } else if (view == mNegativeButton) {
            mListener.onNegativeButtonClicked();
        }
    }

    /** Copies the stored texts into the views once they exist. */
    private void bindTexts() {
        // All four views come from the same inflate, so the title view alone stands for whether
        // they exist.
        if (mTitleView == null) {
            return;
        }
        setTextOrHide(mTitleView, mTitle);
        setTextOrHide(mMessageView, mMessage);
        // A button with neither text nor resource is hidden: leaving the negative text unset gives
        // a dialog with only the positive button.
        setTextOrHide(mPositiveButton, resolve(mPositiveText, mPositiveTextRes));
        setTextOrHide(mNegativeButton, resolve(mNegativeText, mNegativeTextRes));
    }

    private String resolve(String text, int textRes) {
        if (text != null) {
            return text;
        }
        if (textRes != 0) {
            // The fragment's getString needs it attached; otherwise the stored activity is used,
            // and with neither the result is null, which hides the button.
            if (isAdded()) {
                return getString(textRes);
            }
            if (mContext != null) {
                return mContext.getString(textRes);
            }
        }
        return null;
    }

    private static void setTextOrHide(TextView view, String text) {
        // Both null and "" hide the view; a text of only spaces is still shown.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
