package com.talrino.mobile.olivegarden.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker made of three wheels (month, day, year), e.g. for a date of birth. It opens on
 * the date given to {@link #setCalendar} (or on the latest allowed date when none is given) and
 * never goes past the date given to {@link #setMaxCalendar}. OK reports the date (month from 0)
 * to the listener; Cancel reports a cancel; the listener is told whenever the dialog goes away.
 */
public class SpinnerPickerDialog extends DialogFragment implements View.OnClickListener {

    /** How far back the year wheel goes before the latest allowed year. */
    private static final int YEAR_RANGE = 120;

    private Activity mContext;
    private Drawable mDialogBackground;
    private Calendar mCalendar;
    private Calendar mMaxCalendar;
    private Integer mAccentColor;
    private Integer mTextColor;
    private Drawable mArrowDrawable;
    private OnDialogListener mListener;

    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;
    private NumberPicker mYearPicker;
    private TextView mOkButton;
    private TextView mCancelButton;

    /**
     * Receives the outcome of the picker.
     */
    public interface OnDialogListener {
        /**
         * @param month month of the year, from 0 (January)
         * @param day   day of the month, from 1
         * @param year  full year
         */
        void onSetDate(int month, int day, int year);

        void onCancel();

        /** The dialog went away, whatever the reason. */
        void onDismiss();
    }

    public void setContext(Activity context) {
        mContext = context;
    }

    public void setDialogBackground(Drawable background) {
        mDialogBackground = background;
    }

    /** Date the wheels open on; null opens on the latest allowed date. */
    public void setCalendar(Calendar calendar) {
        mCalendar = calendar == null ? null : (Calendar) calendar.clone();
    }

    /** Latest date that can be picked. */
    public void setMaxCalendar(Calendar maxCalendar) {
        mMaxCalendar = maxCalendar == null ? null : (Calendar) maxCalendar.clone();
    }

    /** Colour of the buttons and the arrow. */
    public void setAllColor(int color) {
        mAccentColor = color;
    }

    /** Colour of the wheel texts. */
    public void setmTextColor(int color) {
        mTextColor = color;
    }

    /** Arrow drawn under the dialog. */
    public void setArrowButton(Drawable arrow) {
        mArrowDrawable = arrow;
    }

    public void setOnDialogListener(OnDialogListener listener) {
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
        View view = inflater.inflate(R.layout.dialog_spinner_picker, container, false);
        View root = view.findViewById(R.id.spinner_picker_root);
        mMonthPicker = view.findViewById(R.id.spinner_picker_month);
        mDayPicker = view.findViewById(R.id.spinner_picker_day);
        mYearPicker = view.findViewById(R.id.spinner_picker_year);
        mOkButton = view.findViewById(R.id.spinner_picker_ok);
        mCancelButton = view.findViewById(R.id.spinner_picker_cancel);
        ImageView arrow = view.findViewById(R.id.spinner_picker_arrow);

        if (mDialogBackground != null && root != null) {
            root.setBackground(mDialogBackground);
        }
        if (mAccentColor != null) {
            mOkButton.setTextColor(mAccentColor);
            mCancelButton.setTextColor(mAccentColor);
        }
        if (arrow != null) {
            if (mArrowDrawable != null) {
                arrow.setImageDrawable(mArrowDrawable);
                if (mAccentColor != null) {
                    arrow.setColorFilter(mAccentColor);
                }
                arrow.setVisibility(View.VISIBLE);
            } else {
                arrow.setVisibility(View.GONE);
            }
        }
        mOkButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        setUpWheels();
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
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mOkButton) {
            if (mListener != null) {
                mListener.onSetDate(mMonthPicker.getValue(), mDayPicker.getValue(), mYearPicker.getValue());
            } else {
                dismissAllowingStateLoss();
            }
        } else if (view == mCancelButton) {
            if (mListener != null) {
                mListener.onCancel();
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    private void setUpWheels() {
        Calendar max = mMaxCalendar != null ? mMaxCalendar : Calendar.getInstance();
        Calendar start = mCalendar != null ? (Calendar) mCalendar.clone() : (Calendar) max.clone();
        if (start.after(max)) {
            start = (Calendar) max.clone();
        }

        String[] months = new DateFormatSymbols(Locale.getDefault()).getShortMonths();
        String[] monthLabels = new String[12];
        System.arraycopy(months, 0, monthLabels, 0, 12);
        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(11);
        mMonthPicker.setDisplayedValues(monthLabels);

        mYearPicker.setMinValue(max.get(Calendar.YEAR) - YEAR_RANGE);
        mYearPicker.setMaxValue(max.get(Calendar.YEAR));
        mYearPicker.setWrapSelectorWheel(false);

        mDayPicker.setMinValue(1);

        for (NumberPicker picker : new NumberPicker[]{mMonthPicker, mDayPicker, mYearPicker}) {
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (mTextColor != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                picker.setTextColor(mTextColor);
            }
        }

        mYearPicker.setValue(start.get(Calendar.YEAR));
        mMonthPicker.setValue(start.get(Calendar.MONTH));
        updateDayRange();
        mDayPicker.setValue(Math.min(start.get(Calendar.DAY_OF_MONTH), mDayPicker.getMaxValue()));

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                clampToMax();
                updateDayRange();
            }
        };
        mMonthPicker.setOnValueChangedListener(listener);
        mYearPicker.setOnValueChangedListener(listener);
        mDayPicker.setOnValueChangedListener(listener);
    }

    /** Keeps the day wheel within the length of the chosen month (and before the latest date). */
    private void updateDayRange() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(mYearPicker.getValue(), mMonthPicker.getValue(), 1);
        int maxDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar max = mMaxCalendar != null ? mMaxCalendar : Calendar.getInstance();
        if (mYearPicker.getValue() == max.get(Calendar.YEAR) && mMonthPicker.getValue() == max.get(Calendar.MONTH)) {
            maxDay = Math.min(maxDay, max.get(Calendar.DAY_OF_MONTH));
        }
        int day = Math.min(mDayPicker.getValue(), maxDay);
        mDayPicker.setMaxValue(maxDay);
        mDayPicker.setValue(Math.max(1, day));
    }

    /** Moves the month back when the chosen year and month lie after the latest date. */
    private void clampToMax() {
        Calendar max = mMaxCalendar != null ? mMaxCalendar : Calendar.getInstance();
        if (mYearPicker.getValue() == max.get(Calendar.YEAR) && mMonthPicker.getValue() > max.get(Calendar.MONTH)) {
            mMonthPicker.setValue(max.get(Calendar.MONTH));
        }
    }
}
