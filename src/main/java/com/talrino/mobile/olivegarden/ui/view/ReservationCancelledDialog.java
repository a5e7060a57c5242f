/*
 * Shows a cancelled reservation's summary and forwards each of its three buttons to a listener.
 * The caller sets the reservation and the listener before the view is built. onCreateView reads
 * the reservation once to fill the details line. onClick picks one listener method by comparing
 * the clicked view with the three stored button views. The guest and day texts come from
 * ReservationConfirmationDialog's static formatters, so both dialogs render them the same way.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationAdapterListModel;

/**
 * Tells the user a reservation was cancelled (party size, day, time and restaurant) and offers to
 * find another location or go back home. Every button goes to the
 * {@link OnClickListenerCancelReservation}, which dismisses the dialog.
 */
public class ReservationCancelledDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Held only in this field, not in the fragment arguments, and read once in onCreateView, so a
     * reservation set after the view is built does not change the text.
     */
    private ReservationAdapterListModel mReservation;
    private OnClickListenerCancelReservation mListener;

    private View mCloseButton;
    private View mFindLocationButton;
    private View mBackHomeButton;

    /**
     * Receives the actions of the dialog.
     */
    public interface OnClickListenerCancelReservation {
        void onDismissDialog();

        void onFindAnotherLocation();

        void onBackToHome();
    }

    public void setDataReservation(ReservationAdapterListModel reservation) {
        mReservation = reservation;
    }

    public void setListener(OnClickListenerCancelReservation listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because window features must be set before the fragment puts its view
        // into the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reservation_cancelled, container, false);
        mCloseButton = view.findViewById(R.id.reservation_cancelled_close);
        mFindLocationButton = view.findViewById(R.id.reservation_cancelled_find_location);
        mBackHomeButton = view.findViewById(R.id.reservation_cancelled_back_home);
        mCloseButton.setOnClickListener(this);
        mFindLocationButton.setOnClickListener(this);
        mBackHomeButton.setOnClickListener(this);

        TextView details = view.findViewById(R.id.reservation_cancelled_details);
        // Without a reservation the whole details line is hidden instead of showing empty blanks.
        // A null time or restaurant name is passed as "", so the format string never prints the
        // word null.
        if (mReservation != null) {
            details.setText(getString(R.string.reservation_cancelled_details,
                    ReservationConfirmationDialog.formatGuests(mReservation.getNumberOfGuests()),
                    ReservationConfirmationDialog.formatDay(mReservation.getDayReservation()),
                    mReservation.getTimeReservation() == null ? "" : mReservation.getTimeReservation(),
                    mReservation.getRestaurantName() == null ? "" : mReservation.getRestaurantName()));
        } else {
            details.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Done in onStart, once the dialog's window exists. The transparent window background lets
        // the layout's own background show, and the window takes the full available width while
        // its height follows the content.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener set, every button is ignored and the dialog stays open.
        if (mListener == null) {
            return;
        }
        // Buttons are told apart by identity against the views stored in onCreateView; a click
        // from any other view does nothing.
        if (view == mCloseButton) {
            mListener.onDismissDialog();
        } else if (view == mFindLocationButton) {
            mListener.onFindAnotherLocation();
        } else if (view == mBackHomeButton) {
            mListener.onBackToHome();
        }
    }
}
