package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Dialog for picking a time of day in fixed steps (e.g. every 15 minutes) between an earliest and
 * a latest time. On OK the listener gets the chosen hour and minute.
 * <p>
 * Only the time of day of {@link #setMin(Calendar)} and {@link #setMax(Calendar)} counts. When the
 * date being picked for ({@link #setTime(Calendar)}) is today in the time zone of
 * {@link #setCalendar(Calendar)} ("now" at the restaurant), times already past are left out.
 */
public class TimePickerFragment extends DialogFragment {

    private static final int MINUTES_PER_DAY = 24 * 60;

    private Calendar mTime;
    private Calendar mNow;
    private Calendar mMin;
    private Calendar mMax;
    private int mInterval = 1;
    private TimePickerDialog.OnTimeSetListener mOnTimeSetListener;
    /**
     * Minutes after midnight of each offered time, in order.
     */
    private final List<Integer> mSlots = new ArrayList<>();

    /**
     * @param time the current choice; its date is the day the time is picked for
     */
    public void setTime(Calendar time) {
        mTime = time == null ? null : (Calendar) time.clone();
    }

    /**
     * @param now the current time where the time applies (its time zone is used too)
     */
    public void setCalendar(Calendar now) {
        mNow = now == null ? null : (Calendar) now.clone();
    }

    /**
     * @param intervalMinutes step between two offered times, in minutes
     */
    public void setInterval(int intervalMinutes) {
        mInterval = intervalMinutes > 0 ? intervalMinutes : 1;
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        mOnTimeSetListener = listener;
    }

    /**
     * @param min earliest time of day that may be picked (null: midnight)
     */
    public void setMin(Calendar min) {
        mMin = min == null ? null : (Calendar) min.clone();
    }

    /**
     * @param max latest time of day that may be picked (null: end of the day)
     */
    public void setMax(Calendar max) {
        mMax = max == null ? null : (Calendar) max.clone();
    }

    /**
     * @return the offered times as minutes after midnight, earliest first
     */
    List<Integer> buildSlots() {
        int min = mMin == null ? 0 : minutesOfDay(mMin);
        int max = mMax == null ? MINUTES_PER_DAY - 1 : minutesOfDay(mMax);
        if (isToday() && mNow != null) {
            min = Math.max(min, minutesOfDay(mNow));
        }
        // The first slot is the first step at or after the earliest time.
        int first = ((min + mInterval - 1) / mInterval) * mInterval;
        List<Integer> slots = new ArrayList<>();
        for (int minutes = first; minutes <= max && minutes < MINUTES_PER_DAY; minutes += mInterval) {
            slots.add(minutes);
        }
        return slots;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mSlots.clear();
        mSlots.addAll(buildSlots());

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.time_picker)
                .setNegativeButton(android.R.string.cancel, null);
        if (mSlots.isEmpty()) {
            return builder.setMessage(R.string.time_picker_no_time).create();
        }

        final NumberPicker picker = new NumberPicker(requireContext());
        String[] labels = new String[mSlots.size()];
        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
        Calendar label = Calendar.getInstance();
        format.setTimeZone(label.getTimeZone());
        int selected = 0;
        int wanted = mTime == null ? -1 : minutesOfDay(mTime);
        for (int i = 0; i < mSlots.size(); i++) {
            int minutes = mSlots.get(i);
            label.set(Calendar.HOUR_OF_DAY, minutes / 60);
            label.set(Calendar.MINUTE, minutes % 60);
            labels[i] = format.format(label.getTime());
            if (wanted >= 0 && minutes <= wanted) {
                selected = i;
            }
        }
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        picker.setValue(selected);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        return builder.setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliver(mSlots.get(picker.getValue()));
                    }
                })
                .create();
    }

    /**
     * Hands the chosen time (minutes after midnight) to the listener.
     */
    void deliver(int minutesOfDay) {
        if (mOnTimeSetListener == null) {
            return;
        }
        int hour = minutesOfDay / 60;
        int minute = minutesOfDay % 60;
        TimePicker timePicker = null;
        if (getContext() != null) {
            timePicker = new TimePicker(getContext());
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }
        mOnTimeSetListener.onTimeSet(timePicker, hour, minute);
    }

    private boolean isToday() {
        if (mTime == null || mNow == null) {
            return false;
        }
        Calendar day = Calendar.getInstance(mNow.getTimeZone());
        day.setTimeInMillis(mTime.getTimeInMillis());
        return day.get(Calendar.YEAR) == mNow.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == mNow.get(Calendar.DAY_OF_YEAR);
    }

    private static int minutesOfDay(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
