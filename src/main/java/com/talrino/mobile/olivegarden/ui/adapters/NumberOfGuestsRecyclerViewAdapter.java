package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;

/**
 * The row of party sizes for joining the waitlist: 1 to the restaurant's largest online party.
 * One size is selected; a tap on another selects it and reports its position (size - 1) to the
 * {@link CustomItemClickListener}. The size selected at first counts as chosen too: the listener
 * hears it when the row is shown, so a guest who keeps the suggested size joins with it. In edit
 * mode the size the visit was made with is also marked, so the guest sees what they are changing.
 */
public class NumberOfGuestsRecyclerViewAdapter
        extends RecyclerView.Adapter<NumberOfGuestsRecyclerViewAdapter.GuestViewHolder> {

    private final int mCount;
    private final Activity mActivity;
    private int mSelectedPosition;
    private final boolean mEditMode;
    /** Position chosen when the list was built (the current visit's size in edit mode). */
    private final int mOriginalPosition;
    private final CustomItemClickListener mListener;

    /**
     * Receives the tapped size.
     */
    public interface CustomItemClickListener {
        /** @param position the size minus one */
        void onItemClick(View view, int position);
    }

    /**
     * @param count            how many sizes are offered (1 to count)
     * @param activity         the hosting activity
     * @param selectedPosition position selected at first (size - 1)
     * @param editMode         whether an existing visit is being edited
     * @param listener         receives taps
     */
    public NumberOfGuestsRecyclerViewAdapter(int count, Activity activity, int selectedPosition, boolean editMode,
                                             CustomItemClickListener listener) {
        mCount = Math.max(0, count);
        mActivity = activity;
        mSelectedPosition = selectedPosition;
        mOriginalPosition = selectedPosition;
        mEditMode = editMode;
        mListener = listener;
    }

    @NonNull
    @Override
    public GuestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.number_of_guests_item, parent, false);
        return new GuestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final GuestViewHolder holder, int position) {
        String size = String.valueOf(position + 1);
        holder.number.setText(size);
        boolean selected = position == mSelectedPosition;
        holder.itemView.setSelected(selected);
        holder.number.setSelected(selected);
        holder.itemView.setActivated(mEditMode && position == mOriginalPosition);
        holder.itemView.setContentDescription(size);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                mSelectedPosition = adapterPosition;
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onItemClick(view, adapterPosition);
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mListener != null && mSelectedPosition >= 0 && mSelectedPosition < mCount) {
            mListener.onItemClick(recyclerView, mSelectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    static class GuestViewHolder extends RecyclerView.ViewHolder {
        private final TextView number;

        GuestViewHolder(@NonNull View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number_of_guests_text);
        }
    }
}
