package com.talrino.mobile.olivegarden.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.LOG;

/**
 * Shows a simple message (title, text and an OK button) as a dialog fragment, so it survives a
 * configuration change of the activity.
 */
public final class DialogUtil {

    private static final String TAG = "DialogUtil";
    private static final String DIALOG_TAG = "DialogUtil.message";

    private DialogUtil() {
    }

    /**
     * Shows the message through the fragment manager; nothing happens without one or once its
     * state is saved.
     */
    public static void showDialog(Context context, String title, String message, FragmentManager fragmentManager) {
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            LOG.d(TAG, "Message not shown: " + message);
            return;
        }
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(title, message);
        dialog.show(fragmentManager, DIALOG_TAG);
    }

    /**
     * The dialog: title, message and one OK button that closes it.
     */
    public static class MessageDialogFragment extends DialogFragment {

        private static final String ARG_TITLE = "title";
        private static final String ARG_MESSAGE = "message";

        public MessageDialogFragment() {
        }

        static MessageDialogFragment newInstance(String title, String message) {
            MessageDialogFragment fragment = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            return new AlertDialog.Builder(requireContext())
                    .setTitle(args.getString(ARG_TITLE))
                    .setMessage(args.getString(ARG_MESSAGE))
                    .setPositiveButton(R.string.ok_button, (dialog, which) -> dialog.dismiss())
                    .create();
        }
    }
}
