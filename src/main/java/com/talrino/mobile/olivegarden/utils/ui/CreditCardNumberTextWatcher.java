package com.talrino.mobile.olivegarden.utils.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talrino.mobile.olivegarden.ui.interfaces.ButtonEnableListener;

/**
 * Formats a card number while it is typed: digits only, at most 16 (15 for numbers starting with
 * 34 or 37), in groups of four separated by spaces (4-6-5 for the 15-digit kind), e.g.
 * "4111111111111111" shows as "4111 1111 1111 1111". The listener is told whether the number is
 * long enough (13 digits or more) after every change.
 */
public class CreditCardNumberTextWatcher implements TextWatcher {

    private static final int MIN_DIGITS = 13;
    private static final int MAX_DIGITS = 16;
    private static final int MAX_DIGITS_15 = 15;

    private final EditText mEditText;
    private final ButtonEnableListener mListener;
    private boolean mFormatting;

    public CreditCardNumberTextWatcher(EditText editText, ButtonEnableListener listener) {
        mEditText = editText;
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (mFormatting) {
            return;
        }
        String digits = editable.toString().replaceAll("[^0-9]", "");
        boolean fifteenDigitKind = digits.startsWith("34") || digits.startsWith("37");
        int maxDigits = fifteenDigitKind ? MAX_DIGITS_15 : MAX_DIGITS;
        if (digits.length() > maxDigits) {
            digits = digits.substring(0, maxDigits);
        }
        String formatted = format(digits, fifteenDigitKind);
        if (!formatted.equals(editable.toString())) {
            mFormatting = true;
            editable.replace(0, editable.length(), formatted);
            mFormatting = false;
            if (mEditText != null && mEditText.getText() != null) {
                mEditText.setSelection(mEditText.getText().length());
            }
        }
        if (mListener != null) {
            mListener.onEnableChanged(digits.length() >= MIN_DIGITS);
        }
    }

    /**
     * Groups the digits: 4-4-4-4, or 4-6-5 for the 15-digit kind.
     */
    static String format(String digits, boolean fifteenDigitKind) {
        int[] groups = fifteenDigitKind ? new int[]{4, 6, 5} : new int[]{4, 4, 4, 4};
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (int group : groups) {
            if (index >= digits.length()) {
                break;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            int end = Math.min(digits.length(), index + group);
            builder.append(digits, index, end);
            index = end;
        }
        return builder.toString();
    }
}
