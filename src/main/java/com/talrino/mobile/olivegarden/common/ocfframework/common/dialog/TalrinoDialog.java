package com.talrino.mobile.olivegarden.common.ocfframework.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.utils.LOG;

/**
 * The app's message dialog: a title, a message and up to two buttons. It wraps an
 * {@link AlertDialog}.
 * <p>
 * Call a {@code createDialog} first, then set listeners and flags, then {@link #show()}. Settings
 * made before {@code createDialog} are kept and applied when the dialog is built. A button
 * without a listener just closes the dialog; a button with one does only what the listener does,
 * so a listener that should close the dialog calls {@link #dismiss()} itself.
 */
public class TalrinoDialog {

    private static final String TAG = TalrinoDialog.class.getSimpleName();

    private final Context mContext;
    private AlertDialog mDialog;

    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;
    private DialogInterface.OnKeyListener mBackListener;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    private Boolean mButtonTextAllCaps;
    private String mLinkText;
    private int mLinkColorRes;
    private boolean mLinkStyled;

    /**
     * @param context the screen the dialog shows over. A context that is not an activity is
     *                replaced by the activity in front when the dialog is built.
     */
    public TalrinoDialog(Context context) {
        mContext = context;
    }

    /**
     * Builds the dialog from texts. An empty or null text leaves that part out (no title, no
     * message, no button).
     */
    public void createDialog(String title, String message, String positiveText, String negativeText) {
        Context context = dialogContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, null);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, null);
        }
        build(builder);
    }

    /**
     * Builds the dialog from string resources; 0 leaves that part out.
     */
    public void createDialog(int titleRes, int messageRes, int positiveRes, int negativeRes) {
        createDialog(text(titleRes), text(messageRes), text(positiveRes), text(negativeRes));
    }

    /**
     * Builds the dialog shown on a rooted device: only the message, no buttons. It cannot be
     * cancelled; what a key press does is up to {@link #setOnBackButtonClickListener}.
     */
    public void createRootedDeviceDialog(String message) {
        mCancelable = false;
        mCanceledOnTouchOutside = false;
        createDialog(null, message, null, null);
    }

    public void setCancelAble(boolean cancelable) {
        mCancelable = cancelable;
        apply();
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mCanceledOnTouchOutside = canceledOnTouchOutside;
        apply();
    }

    public void setOnPositiveButtonClickListener(View.OnClickListener listener) {
        mPositiveListener = listener;
    }

    public void setOnNegativeButtonClickListener(View.OnClickListener listener) {
        mNegativeListener = listener;
    }

    /**
     * Gets every key press while the dialog is shown (see {@link DialogInterface.OnKeyListener});
     * returning true consumes it, e.g. to keep BACK from closing the dialog.
     */
    public void setOnBackButtonClickListener(DialogInterface.OnKeyListener listener) {
        mBackListener = listener;
        apply();
    }

    /**
     * Whether the button texts are shown in capitals (the platform's default is capitals).
     */
    public void setButtonTextAllCaps(boolean allCaps) {
        mButtonTextAllCaps = allCaps;
        apply();
    }

    /**
     * Colours links in the message. With a null part, phone numbers, web addresses and e-mail
     * addresses in the message become tappable links in that colour; otherwise the given part of
     * the message is coloured.
     *
     * @param part     the text to colour, or null for the links found in the message
     * @param colorRes colour resource
     */
    public void setSpannableMessage(String part, int colorRes) {
        mLinkText = part;
        mLinkColorRes = colorRes;
        mLinkStyled = true;
        apply();
    }

    /**
     * @return the positive button, or null before {@code createDialog} or when it has none
     */
    public Button getmPositiveButton() {
        return mDialog != null ? mDialog.getButton(DialogInterface.BUTTON_POSITIVE) : null;
    }

    /**
     * @return the negative button, or null before {@code createDialog} or when it has none
     */
    public Button getmNegativeButton() {
        return mDialog != null ? mDialog.getButton(DialogInterface.BUTTON_NEGATIVE) : null;
    }

    public void show() {
        if (mDialog == null) {
            LOG.e(TAG, "show() before createDialog(): nothing to show");
            return;
        }
        Activity activity = CommonUtils.findActivity(mDialog.getContext());
        if (activity == null) {
            // A dialog needs a screen's window; there is none to show it over.
            LOG.e(TAG, "No screen to show the dialog over");
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            LOG.d(TAG, "The screen is closing; dialog not shown");
            return;
        }
        apply();
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window is already gone with its activity.
                LOG.d(TAG, "Dialog window already gone");
            }
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    // ---- internals ----

    private String text(int resId) {
        return resId == 0 ? null : mContext.getResources().getString(resId);
    }

    private Context dialogContext() {
        if (CommonUtils.findActivity(mContext) != null) {
            return mContext;
        }
        Activity current = CommonUtils.getActivity();
        return current != null ? current : mContext;
    }

    private void build(AlertDialog.Builder builder) {
        dismiss();
        mDialog = builder.create();
        // Creates the views now, so the buttons can be reached before show().
        mDialog.create();
        bindButton(DialogInterface.BUTTON_POSITIVE, true);
        bindButton(DialogInterface.BUTTON_NEGATIVE, false);
        apply();
    }

    private void bindButton(int which, final boolean positive) {
        Button button = mDialog.getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View.OnClickListener listener = positive ? mPositiveListener : mNegativeListener;
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Pushes the settings made so far into the built dialog.
     */
    private void apply() {
        if (mDialog == null) {
            return;
        }
        mDialog.setCancelable(mCancelable);
        mDialog.setCanceledOnTouchOutside(mCancelable && mCanceledOnTouchOutside);
        mDialog.setOnKeyListener(mBackListener);
        if (mButtonTextAllCaps != null) {
            Button positive = getmPositiveButton();
            Button negative = getmNegativeButton();
            if (positive != null) {
                positive.setAllCaps(mButtonTextAllCaps);
            }
            if (negative != null) {
                negative.setAllCaps(mButtonTextAllCaps);
            }
        }
        if (mLinkStyled) {
            styleMessage();
        }
    }

    private void styleMessage() {
        TextView messageView = mDialog.findViewById(android.R.id.message);
        if (messageView == null || messageView.getText() == null) {
            return;
        }
        int color = ContextCompat.getColor(mDialog.getContext(), mLinkColorRes);
        if (mLinkText == null) {
            Linkify.addLinks(messageView, Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            messageView.setLinkTextColor(color);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            String message = messageView.getText().toString();
            int start = message.indexOf(mLinkText);
            if (start >= 0) {
                SpannableString spannable = new SpannableString(messageView.getText());
                spannable.setSpan(new ForegroundColorSpan(color), start, start + mLinkText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageView.setText(spannable);
            }
        }
    }
}
