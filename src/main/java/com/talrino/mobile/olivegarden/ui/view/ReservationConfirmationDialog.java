/*
 * Fills a booking confirmation from one reservation model and hands each of its five buttons to a
 * listener together with that model. onCreateView stores the button views and binds this class as
 * their click handler. When a reservation was set, it writes each field through setText, using the
 * static formatters for day, party size and address. The formatters are public and static, so the
 * cancellation dialog renders days and party sizes the same way. The reservation and listener must
 * be set before the view is built; they are plain fields, not fragment arguments.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shown once a reservation is booked: confirmation number, date, time, party size and the
 * restaurant. Its buttons (close, directions, edit, share, cancel reservation) are passed to the
 * {@link OnClickListenerReservation} with the reservation; the listener decides what to do and
 * when to dismiss.
 */
public class ReservationConfirmationDialog extends DialogFragment implements View.OnClickListener {

    /** Date forms a reservation day may come in (the booking screen, the saved list). */
    private static final String[] DAY_FORMATS = {"yyyy-MM-dd", "MM-dd-yyyy"};
    /**
     * Full weekday and month names, formatted with Locale.US so they stay English whatever the
     * device language.
     */
    private static final String DISPLAY_DAY_FORMAT = "EEEE, MMMM d, yyyy";

    /**
     * May stay null; onCreateView then leaves the layout's texts untouched and onClick passes null
     * to the listener.
     */
    private ReservationAdapterListModel mReservation;
    private OnClickListenerReservation mListener;

    private View mCloseButton;
    private View mDirectionsButton;
    private View mEditButton;
    private View mShareButton;
    private View mCancelButton;

    /**
     * Receives the actions of the dialog.
     */
    public interface OnClickListenerReservation {
        void onCloseReservationDialog();

        void onSelectDirectionReservation(ReservationAdapterListModel reservation);

        void onEditReservation(ReservationAdapterListModel reservation);

        void onShareReservation(ReservationAdapterListModel reservation);

        void onCancelReservation(ReservationAdapterListModel reservation);
    }

    public void setDataReservation(ReservationAdapterListModel reservation) {
        mReservation = reservation;
    }

    public void setListener(OnClickListenerReservation listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must come before the fragment adds its view to the dialog, since window features cannot
        // be requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reservation_confirmation, container, false);
        mCloseButton = view.findViewById(R.id.reservation_confirmation_close);
        mDirectionsButton = view.findViewById(R.id.reservation_confirmation_directions);
        mEditButton = view.findViewById(R.id.reservation_confirmation_edit);
        mShareButton = view.findViewById(R.id.reservation_confirmation_share);
        mCancelButton = view.findViewById(R.id.reservation_confirmation_cancel);
        mCloseButton.setOnClickListener(this);
        mDirectionsButton.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        // Texts are written only here and never refreshed, so changes to the reservation after the
        // view is built are not shown.
        if (mReservation != null) {
            setText(view, R.id.reservation_confirmation_number, mReservation.getConfirmationNumber());
            setText(view, R.id.reservation_confirmation_date, formatDay(mReservation.getDayReservation()));
            setText(view, R.id.reservation_confirmation_time, mReservation.getTimeReservation());
            setText(view, R.id.reservation_confirmation_guests, formatGuests(mReservation.getNumberOfGuests()));
            setText(view, R.id.reservation_confirmation_restaurant_name, mReservation.getRestaurantName());
            setText(view, R.id.reservation_confirmation_address, formatAddress(mReservation));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Runs once the window exists: a transparent background lets the layout's own shape show,
        // with the window at full width and content height.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        // No listener means no button has any effect, including close, because this class never
        // dismisses itself.
        if (mListener == null) {
            return;
        }
        if (view == mCloseButton) {
            mListener.onCloseReservationDialog();
        } else if (view == mDirectionsButton) {
            mListener.onSelectDirectionReservation(mReservation);
        } else if (view == mEditButton) {
            mListener.onEditReservation(mReservation);
        } else if (view == mShareButton) {
            mListener.onShareReservation(mReservation);
        } else if (view == mCancelButton) {
            mListener.onCancelReservation(mReservation);
        }
    }

    /**
     * An id not found in the layout is skipped instead of throwing, and null text is written as an
     * empty string.
     */
    private static void setText(View root, int id, String text) {
        TextView view = root.findViewById(id);
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    /**
     * "2024-05-03" or "05-03-2024" gives "Friday, May 3, 2024"; anything else is returned as is.
     */
    public static String formatDay(String day) {
        // Null and "" both give "", so a missing day shows nothing.
        if (TextUtils.isEmpty(day)) {
            return "";
        }
        for (String pattern : DAY_FORMATS) {
            // Non-lenient parsing rejects impossible dates, so "2024-02-30" fails both patterns
            // and is returned unchanged. A new parser per pattern and call means the static method
            // shares no formatter state. parse reads only a leading match, so "2024-05-03 19:00"
            // still gives Friday, May 3, 2024.
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
            parser.setLenient(false);
            try {
                Date date = parser.parse(day);
                return formatDay(date);
            } catch (ParseException e) {
                // try the next form
            }
        }
        // Text that neither pattern accepts is shown as given rather than dropped.
        return day;
    }

    /** A date as "Friday, May 3, 2024"; null gives "". */
    public static String formatDay(Date date) {
        return date == null ? "" : new SimpleDateFormat(DISPLAY_DAY_FORMAT, Locale.US).format(date);
    }

    /** "4" gives "4 Guests", "1" gives "1 Guest". */
    public static String formatGuests(String numberOfGuests) {
        // An empty or null count gives "" instead of a lone suffix. The number is kept as given,
        // and the ReservationUtils suffix is appended directly with no separator added here.
        if (TextUtils.isEmpty(numberOfGuests)) {
            return "";
        }
        return numberOfGuests + ReservationUtils.getGuestStringByCountOfGuest(numberOfGuests);
    }

    /** Street line, then "City, ST 12345". Missing parts are left out. */
    public static String formatAddress(ReservationAdapterListModel reservation) {
        // Precondition: reservation is not null; onCreateView calls this only inside its null
        // check. Example: street "12 Main St", city "Orlando", no state and a zip give "12 Main
        // St", a line break, then "Orlando" and the formatted zip.
        StringBuilder address = new StringBuilder();
        if (!TextUtils.isEmpty(reservation.getAddrLineOne())) {
            address.append(reservation.getAddrLineOne());
        }
        StringBuilder cityLine = new StringBuilder();
        if (!TextUtils.isEmpty(reservation.getCity())) {
            cityLine.append(reservation.getCity());
        }
        if (!TextUtils.isEmpty(reservation.getState())) {
            // The comma follows only a city, so a lone state does not start with ", ".
            if (cityLine.length() > 0) {
                cityLine.append(", ");
            }
            cityLine.append(reservation.getState());
        }
        if (!TextUtils.isEmpty(reservation.getZipCode())) {
            if (cityLine.length() > 0) {
                cityLine.append(' ');
            }
            cityLine.append(CommonUtils.displayFormattedZipCode(reservation.getZipCode()));
        }
        // The line break goes in only when both a street line and a city line exist; an address
        // with every part empty returns "".
        if (cityLine.length() > 0) {
            if (address.length() > 0) {
                address.append('\n');
            }
            address.append(cityLine);
        }
        return address.toString();
    }
}
