/*
 * Formats typed input into groups of four characters separated by dashes, and tells the listener
 * whether the field holds any text. onTextChanged records whether the edit removed characters.
 * afterTextChanged, which runs after it for the same edit, reads that flag to decide the
 * separator.
 */
package com.talrino.mobile.olivegarden.utils.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talrino.mobile.olivegarden.ui.interfaces.ButtonEnableListener;

public class FourDigitNumberFormattingTextWatcher implements TextWatcher {
    private  EditText etCard;
    private boolean isDelete;

    private ButtonEnableListener enableListener;

    public FourDigitNumberFormattingTextWatcher(EditText etCard, ButtonEnableListener listener) {
        this.etCard = etCard;
        enableListener = listener;
    }
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A nonzero before count means characters were deleted or replaced.
        isDelete = (before != 0);

        if (enableListener != null) {
            enableListener.onEnableChanged(!s.toString().isEmpty());
        }

    }

    public void afterTextChanged(Editable editable) {
        String initial = editable.toString();

        int length = initial.length();

        StringBuilder sb = new StringBuilder();
        sb.append(initial);
        // Every fifth character is a separator: drop it on delete, insert a dash otherwise
        if (length > 0 && length % 5 == 0) {
            if (isDelete) {
                sb.deleteCharAt(length -1);
            } else {
                sb.insert(length - 1, "-");
            }
            // setText runs this watcher again. The new length, 6 or 4, is not a multiple of 5, so
            // it does not recurse further.
            etCard.setText(sb);
            // Keeps the cursor at the end after the text is replaced.
            etCard.setSelection(etCard.getText().length());
        }
    }
}
