package com.talrino.mobile.olivegarden.utils.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talrino.mobile.olivegarden.ui.interfaces.ButtonEnableListener;

import java.util.regex.Pattern;

/**
 * Formats a card expiry date while it is typed as "MM/YY": the slash is added after the month,
 * a one-digit month is zero-padded (typing "7" gives "07/", and a scanned "7/27" becomes "07/27"),
 * and at most two year digits are kept. The listener is told after every change whether a full
 * date with a month of 01 to 12 is there.
 */
public class CreditCardExpiryDateTextWatcher implements TextWatcher {

    private static final Pattern COMPLETE_DATE = Pattern.compile("^(0[1-9]|1[0-2])/[0-9]{2}$");

    private final EditText mEditText;
    private final ButtonEnableListener mListener;
    private boolean mFormatting;
    private boolean mDeleting;

    public CreditCardExpiryDateTextWatcher(EditText editText, ButtonEnableListener listener) {
        mEditText = editText;
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mDeleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (mFormatting) {
            return;
        }
        String formatted = format(editable.toString(), mDeleting);
        if (!formatted.equals(editable.toString())) {
            mFormatting = true;
            editable.replace(0, editable.length(), formatted);
            mFormatting = false;
            if (mEditText != null && mEditText.getText() != null) {
                mEditText.setSelection(mEditText.getText().length());
            }
        }
        if (mListener != null) {
            mListener.onEnableChanged(COMPLETE_DATE.matcher(formatted).matches());
        }
    }

    /**
     * The text as "MM/YY" so far. While deleting, no slash is added after a bare month.
     */
    static String format(String text, boolean deleting) {
        String month;
        String year;
        int slash = text.indexOf('/');
        if (slash >= 0) {
            month = text.substring(0, slash).replaceAll("[^0-9]", "");
            year = text.substring(slash + 1).replaceAll("[^0-9]", "");
            if (month.length() == 1) {
                month = "0" + month;
            } else if (month.length() > 2) {
                year = month.substring(2) + year;
                month = month.substring(0, 2);
            }
        } else {
            String digits = text.replaceAll("[^0-9]", "");
            if (digits.isEmpty()) {
                return "";
            }
            if (digits.charAt(0) > '1') {
                digits = "0" + digits;
            }
            month = digits.substring(0, Math.min(2, digits.length()));
            year = digits.length() > 2 ? digits.substring(2) : "";
        }
        if (year.length() > 2) {
            year = year.substring(0, 2);
        }
        if (month.isEmpty()) {
            return year.isEmpty() ? "" : "/" + year;
        }
        if (month.length() < 2) {
            return month;
        }
        if (year.isEmpty() && deleting && slash < 0) {
            return month;
        }
        return month + "/" + year;
    }
}
