/*
 * Shows a party-size wheel and reports the chosen label text to a listener. The constructor stores
 * the starting label both in a field and in the fragment arguments. onCreateView reads the label
 * back from the arguments, builds the ten labels and moves the wheel to the label whose leading
 * number matches. The wheel's value is an index into mLabels, so Done turns it back into the label
 * string. While a listener is set the dialog never dismisses itself, so the listener must close
 * it.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;

/**
 * Lets the user pick the party size of a reservation on a wheel of labels "1 Guest", "2 Guests",
 * ... up to {@link #MAX_GUESTS}. It opens on the label it was created with. Done hands the chosen
 * label to the listener; Cancel, the back key and a touch outside call dismissSpinnerGuest().
 */
public class SpinnerGuestReservationDialog extends DialogFragment implements View.OnClickListener {

    /** Largest party that can book online. */
    public static final int MAX_GUESTS = 10;

    /**
     * Argument key for the starting label; the arguments bundle survives fragment recreation,
     * unlike the field.
     */
    private static final String KEY_CURRENT_LABEL = "currentLabel";

    private String mCurrentLabel;
    private OnClickListenerGuestReservation mListener;

    private NumberPicker mPicker;
    private View mDoneButton;
    private View mCancelButton;
    /**
     * Index i holds the label for i + 1 guests; it is filled in onCreateView and read by onClick.
     */
    private String[] mLabels;

    /**
     * Receives the choice.
     */
    public interface OnClickListenerGuestReservation {
        void dismissSpinnerGuest();

        /** @param content the chosen label, e.g. "4 Guests" */
        void onGuestSet(String content);
    }

    /**
     * The no-argument form the framework needs to recreate the fragment; it opens on the first
     * label, since indexOf("") falls back to index 0.
     */
    public SpinnerGuestReservationDialog() {
        this("");
    }

    /**
     * @param currentLabel label shown first, e.g. "2 Guests"
     */
    public SpinnerGuestReservationDialog(String currentLabel) {
        mCurrentLabel = currentLabel;
        Bundle args = new Bundle();
        args.putString(KEY_CURRENT_LABEL, currentLabel);
        setArguments(args);
    }

    public void setListener(OnClickListenerGuestReservation listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Arguments take priority over the field, so a recreated fragment still opens on the
            // label it was first given.
            mCurrentLabel = getArguments().getString(KEY_CURRENT_LABEL, mCurrentLabel);
        }
        View view = inflater.inflate(R.layout.dialog_spinner_guest, container, false);
        mPicker = view.findViewById(R.id.spinner_guest_picker);
        mDoneButton = view.findViewById(R.id.spinner_guest_done);
        mCancelButton = view.findViewById(R.id.spinner_guest_cancel);
        mDoneButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        mLabels = buildLabels();
        // Min and max are set before setDisplayedValues, whose array must cover the whole range 0
        // to 9. The wheel stops at both ends instead of wrapping from "10 Guests" back to "1
        // Guest".
        mPicker.setMinValue(0);
        mPicker.setMaxValue(mLabels.length - 1);
        mPicker.setDisplayedValues(mLabels);
        mPicker.setWrapSelectorWheel(false);
        // Keeps the picker's inner text field from taking focus, so the wheel cannot be typed into
        // and no keyboard opens.
        mPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mPicker.setValue(indexOf(mCurrentLabel));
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
        // Runs for the back key or a touch outside, not for the Done or Cancel buttons, which
        // reach the listener through onClick.
        if (mListener != null) {
            mListener.dismissSpinnerGuest();
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener, any button just closes the dialog; with one, neither Done nor Cancel
        // dismisses it here.
        if (mListener == null) {
            dismissAllowingStateLoss();
            return;
        }
        if (view == mDoneButton) {
            mListener.onGuestSet(mLabels[mPicker.getValue()]);
        } else if (view == mCancelButton) {
            mListener.dismissSpinnerGuest();
        }
    }

    /** "1 Guest", "2 Guests", ... */
    static String[] buildLabels() {
        String[] labels = new String[MAX_GUESTS];
        for (int count = 1; count <= MAX_GUESTS; count++) {
            String number = String.valueOf(count);
            labels[count - 1] = number + ReservationUtils.getGuestStringByCountOfGuest(number);
        }
        return labels;
    }

    /** Position of the label whose leading number matches the given label; the first otherwise. */
    private int indexOf(String label) {
        if (label == null) {
            return 0;
        }
        // Takes the text before the first space: "4 Guests" gives 4 and index 3, while "12
        // Guests", "" and "Guests" all fall back to index 0.
        String number = label.trim().split(" ")[0];
        try {
            int count = Integer.parseInt(number);
            if (count >= 1 && count <= MAX_GUESTS) {
                return count - 1;
            }
        } catch (NumberFormatException e) {
            // not a party-size label
        }
        return 0;
    }
}
