package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.model.CartDate;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal strip of pickup dates (weekday, day of month, month). One date is selected at a
 * time; closed days (marked on the date, or listed among the restaurant's closed days as
 * MM/dd/yyyy) are dimmed and cannot be picked. A tap on an open date selects it and tells the
 * {@link CustomItemClickListener}.
 */
public class DateRecyclerViewAdapter extends RecyclerView.Adapter<DateRecyclerViewAdapter.DateViewHolder> {

    private static final float CLOSED_ALPHA = 0.4f;

    private final List<CartDate> mDates;
    private final List<String> mClosedDays = new ArrayList<>();
    private final Activity mActivity;
    private final CustomItemClickListener mListener;
    private int mSelectedPosition = 0;

    /**
     * Receives the tapped date.
     */
    public interface CustomItemClickListener {
        void onItemClick(int position);
    }

    /**
     * @param dates      the dates, in order (the list is shared with the caller)
     * @param closedDays the restaurant's closed days as MM/dd/yyyy; may be null
     * @param activity   the hosting activity
     * @param listener   receives taps on open dates
     */
    public DateRecyclerViewAdapter(List<CartDate> dates, List<String> closedDays, Activity activity,
                                   CustomItemClickListener listener) {
        mDates = dates != null ? dates : new ArrayList<CartDate>();
        if (closedDays != null) {
            mClosedDays.addAll(closedDays);
        }
        mActivity = activity;
        mListener = listener;
    }

    /** Marks the date at this position as selected (without telling the listener). */
    public void setDefaultPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @NonNull
    @Override
    public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_list_item, parent, false);
        return new DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DateViewHolder holder, int position) {
        final CartDate cartDate = mDates.get(position);
        holder.day.setText(shorten(cartDate.getDay()));
        holder.date.setText(cartDate.getDate());
        holder.month.setText(shorten(cartDate.getMonth()));

        final boolean closed = isClosed(cartDate);
        boolean selected = position == mSelectedPosition && !closed;
        holder.itemView.setSelected(selected);
        holder.day.setSelected(selected);
        holder.date.setSelected(selected);
        holder.month.setSelected(selected);
        holder.itemView.setAlpha(closed ? CLOSED_ALPHA : 1f);
        holder.itemView.setEnabled(!closed);
        holder.itemView.setContentDescription(cartDate.getDay() + " " + cartDate.getMonth() + " " + cartDate.getDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (closed || adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                mSelectedPosition = adapterPosition;
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onItemClick(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDates.size();
    }

    private boolean isClosed(CartDate cartDate) {
        return cartDate.isClosedDay()
                || (cartDate.getPickup_date() != null && mClosedDays.contains(cartDate.getPickup_date()));
    }

    /** "Wednesday" gives "Wed", "September" gives "Sep". */
    private static String shorten(String text) {
        if (text == null) {
            return "";
        }
        return text.length() > 3 ? text.substring(0, 3) : text;
    }

    static class DateViewHolder extends RecyclerView.ViewHolder {
        private final TextView day;
        private final TextView date;
        private final TextView month;

        DateViewHolder(@NonNull View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.date_item_day);
            date = itemView.findViewById(R.id.date_item_date);
            month = itemView.findViewById(R.id.date_item_month);
        }
    }
}
