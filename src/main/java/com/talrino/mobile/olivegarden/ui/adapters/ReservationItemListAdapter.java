/*
 * Binds reservations to ListView rows. The constructor and setData copy the given list into
 * mReservations. getView fills each row through a ViewHolder kept on the row, and takes the day,
 * address and guest formatting from ReservationConfirmationDialog. Each button's click listener is
 * set again on every bind with that row's reservation, and it forwards to the listener from
 * setListener. Because that listener is read at click time, it can be set after the adapter is
 * built.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationAdapterListModel;
import com.talrino.mobile.olivegarden.ui.view.ReservationConfirmationDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the guest's upcoming reservations: restaurant and address, day, time, party size and
 * confirmation number, with edit, share and cancel buttons reported to the
 * {@link OnReservationIconClickedListener}.
 */
public class ReservationItemListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The adapter's own copy of the rows: later changes to the caller's list don't show until
     * setData is called.
     */
    private final List<ReservationAdapterListModel> mReservations = new ArrayList<>();
    private OnReservationIconClickedListener mListener;

    /**
     * Receives the buttons of a row.
     */
    public interface OnReservationIconClickedListener {
        void onEditClicked(ReservationAdapterListModel reservation);

        void onShareClicked(ReservationAdapterListModel reservation);

        /** @param position the row's position, for removing it once cancelled */
        void onDeleteClicked(ReservationAdapterListModel reservation, int position);
    }

    public ReservationItemListAdapter(Context context, List<ReservationAdapterListModel> reservations) {
        mContext = context;
        // Fills the list without notifying observers; setData is the path that adds the
        // notification.
        setList(reservations);
    }

    /** Replaces the reservations and redraws. */
    public void setData(List<ReservationAdapterListModel> reservations) {
        setList(reservations);
        notifyDataSetChanged();
    }

    private void setList(List<ReservationAdapterListModel> reservations) {
        // A null list leaves the adapter empty rather than failing.
        mReservations.clear();
        if (reservations != null) {
            mReservations.addAll(reservations);
        }
    }

    public void setListener(OnReservationIconClickedListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mReservations.size();
    }

    @Override
    public Object getItem(int position) {
        return mReservations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when rows are removed or replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Falls back to the parent's context when none was given.
            convertView = LayoutInflater.from(mContext != null ? mContext : parent.getContext())
                    .inflate(R.layout.reservation_list_item, parent, false);
            holder = new ViewHolder();
            holder.restaurantName = convertView.findViewById(R.id.reservation_item_restaurant_name);
            holder.address = convertView.findViewById(R.id.reservation_item_address);
            holder.date = convertView.findViewById(R.id.reservation_item_date);
            holder.time = convertView.findViewById(R.id.reservation_item_time);
            holder.guests = convertView.findViewById(R.id.reservation_item_guests);
            holder.confirmationNumber = convertView.findViewById(R.id.reservation_item_confirmation_number);
            holder.edit = convertView.findViewById(R.id.reservation_item_edit);
            holder.share = convertView.findViewById(R.id.reservation_item_share);
            holder.delete = convertView.findViewById(R.id.reservation_item_delete);
            // The holder is stored on the row, so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            // Every convertView handed back here came from this method, so each one carries a
            // ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }
        final ReservationAdapterListModel reservation = mReservations.get(position);
        // Null text fields become empty strings, so a recycled row never keeps the previous
        // reservation's value.
        holder.restaurantName.setText(reservation.getRestaurantName() == null ? "" : reservation.getRestaurantName());
        holder.address.setText(ReservationConfirmationDialog.formatAddress(reservation));
        // Prefers the full date-time; without it, the separate day value is formatted instead.
        holder.date.setText(reservation.getDateTime() != null
                ? ReservationConfirmationDialog.formatDay(reservation.getDateTime())
                : ReservationConfirmationDialog.formatDay(reservation.getDayReservation()));
        holder.time.setText(reservation.getTimeReservation() == null ? "" : reservation.getTimeReservation());
        holder.guests.setText(ReservationConfirmationDialog.formatGuests(reservation.getNumberOfGuests()));
        holder.confirmationNumber.setText(reservation.getConfirmationNumber() == null ? "" : reservation.getConfirmationNumber());

        // Listeners are replaced on every bind, so a recycled row's buttons act on the reservation
        // now shown rather than the one it held before.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEditClicked(reservation);
                }
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShareClicked(reservation);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is the one captured at this bind, which the listener uses to
                    // remove the row.
                    mListener.onDeleteClicked(reservation, position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private TextView restaurantName;
        private TextView address;
        private TextView date;
        private TextView time;
        private TextView guests;
        private TextView confirmationNumber;
        private View edit;
        private View share;
        private View delete;
    }
}
