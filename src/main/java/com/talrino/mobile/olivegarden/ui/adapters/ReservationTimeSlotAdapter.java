package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a horizontal LinearLayout (inside a scroll view) with one chip per free reservation time
 * ("6:30PM"). One time is selected at a time; a tap selects it and tells the
 * {@link TimeSlotClickedListener}. Use: {@code clear()}, {@code appendData(times)},
 * {@code createView()}; then {@code setSelectedTimeSlot(time)} and {@code notifyDataSetChanged()}
 * to redraw the selection.
 */
public class ReservationTimeSlotAdapter {

    /** Chips that share the container's width when equal widths are asked for. */
    private static final int SLOTS_PER_SCREEN = 4;

    private final Activity mActivity;
    private final LinearLayout mContainer;
    private final List<String> mTimeSlots = new ArrayList<>();
    /** True: every chip takes an equal share of the container's width. */
    private final boolean mFitToContainer;
    private int mContainerWidth;
    private String mSelectedTimeSlot;
    private TimeSlotClickedListener mListener;

    /**
     * Receives the tapped time.
     */
    public interface TimeSlotClickedListener {
        /**
         * @param time          the tapped time, as shown
         * @param timeSlotCount how many times are offered
         */
        void onTimeSlotItemClick(String time, int timeSlotCount);
    }

    /**
     * @param activity       the hosting activity
     * @param container      the layout the chips go in
     * @param timeSlots      times shown at first; may be null
     * @param fitToContainer true to size the chips to a share of the container's width
     */
    public ReservationTimeSlotAdapter(Activity activity, LinearLayout container, List<String> timeSlots,
                                      boolean fitToContainer) {
        mActivity = activity;
        mContainer = container;
        mFitToContainer = fitToContainer;
        if (timeSlots != null) {
            mTimeSlots.addAll(timeSlots);
        }
    }

    public void setTimeSlotClickedListener(TimeSlotClickedListener listener) {
        mListener = listener;
    }

    /** The time to show as selected; null selects none. */
    public void setSelectedTimeSlot(String timeSlot) {
        mSelectedTimeSlot = timeSlot;
    }

    public String getSelectedTimeSlot() {
        return mSelectedTimeSlot;
    }

    /** Width of the visible part of the container, in pixels (0 while not measured). */
    public void setReservationTimeSlotContainerWidth(int width) {
        mContainerWidth = width;
    }

    /** Removes every time (and chip). */
    public void clear() {
        mTimeSlots.clear();
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
    }

    /** Adds times after the ones already held. */
    public void appendData(ArrayList<String> timeSlots) {
        if (timeSlots != null) {
            mTimeSlots.addAll(timeSlots);
        }
    }

    public int getCount() {
        return mTimeSlots.size();
    }

    /** Builds one chip per time in the container. */
    public void createView() {
        if (mContainer == null) {
            return;
        }
        mContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mActivity != null ? mActivity : mContainer.getContext());
        for (final String time : mTimeSlots) {
            View chip = inflater.inflate(R.layout.reservation_time_slot_item, mContainer, false);
            TextView text = chip instanceof TextView ? (TextView) chip
                    : (TextView) chip.findViewById(R.id.reservation_time_slot_text);
            text.setText(time);
            chip.setTag(time);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedTimeSlot = time;
                    notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onTimeSlotItemClick(time, mTimeSlots.size());
                    }
                }
            });
            mContainer.addView(chip);
        }
        notifyDataSetChanged();
    }

    /** Redraws the selection (and the chip widths) on the chips already built. */
    public void notifyDataSetChanged() {
        if (mContainer == null) {
            return;
        }
        int chipWidth = mFitToContainer && mContainerWidth > 0 ? mContainerWidth / SLOTS_PER_SCREEN : 0;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View chip = mContainer.getChildAt(i);
            Object time = chip.getTag();
            chip.setSelected(time != null && mSelectedTimeSlot != null
                    && mSelectedTimeSlot.equalsIgnoreCase(time.toString()));
            if (chipWidth > 0) {
                ViewGroup.LayoutParams params = chip.getLayoutParams();
                if (params != null && params.width != chipWidth) {
                    params.width = chipWidth;
                    chip.setLayoutParams(params);
                }
            }
        }
    }
}
