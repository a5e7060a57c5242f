package com.jalvibex.library;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Short-named two-choice dialog of the library: title, message, a save button and a discard
 * button, answered through a {@link b4_2}. Closing it otherwise answers nothing.
 */
public class v0_2 {

    private final Context mContext;
    private String mTitle;
    private String mMessage;
    private String mSaveText;
    private String mDiscardText;
    private b4_2 mListener;

    public v0_2(Context context) {
        mContext = context;
    }

    /** Sets the title. */
    public void d(String title) {
        mTitle = title;
    }

    /** Sets the message. */
    public void a(String message) {
        mMessage = message;
    }

    /** Sets the save button's text. */
    public void b(String saveText) {
        mSaveText = saveText;
    }

    /** Sets the discard button's text. */
    public void c(String discardText) {
        mDiscardText = discardText;
    }

    /** Sets who hears the choice. */
    public void a(b4_2 listener) {
        mListener = listener;
    }

    public void show() {
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(mSaveText, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.a();
                    }
                })
                .setNegativeButton(mDiscardText, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.b();
                    }
                })
                .show();
    }
}
