package com.talrino.mobile.olivegarden.ui.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Inserts a separator into an EditText as the user types, after fixed character counts of the
 * raw text. With separator "-" and positions {3, 6, 9}, typing "ABCDEFG" shows "ABC-DEF-G". A
 * separator is only placed when a character follows it, so deleting back over one removes it.
 * Every callback is passed on to the wrapped watcher; its afterTextChanged sees the formatted text.
 */
public class AutoAddTextWatcher implements TextWatcher {

    private final EditText editText;
    private final String separator;
    private final TextWatcher innerWatcher;
    /** Raw-text lengths after which a separator goes, sorted ascending. */
    private final int[] positions;

    /** True while this watcher rewrites the text, so its own change is not handled again. */
    private boolean isFormatting;

    public AutoAddTextWatcher(EditText editText, String separator, TextWatcher innerWatcher, int[] positions) {
        this.editText = editText;
        this.separator = separator == null ? "" : separator;
        this.innerWatcher = innerWatcher;
        this.positions = positions == null ? new int[0] : positions.clone();
        Arrays.sort(this.positions);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!isFormatting && innerWatcher != null) {
            innerWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!isFormatting && innerWatcher != null) {
            innerWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (isFormatting) {
            return;
        }
        String current = editable.toString();
        String formatted = format(current);
        if (!formatted.equals(current)) {
            isFormatting = true;
            // The cursor keeps its place counted in raw characters.
            int selection = editText.getSelectionEnd();
            int rawBeforeCursor = strip(current.substring(0, Math.max(0, Math.min(selection, current.length())))).length();
            editable.replace(0, editable.length(), formatted);
            // A length filter on the field may have cut the text, so the cursor is kept inside it.
            editText.setSelection(Math.min(cursorFor(formatted, rawBeforeCursor), editText.length()));
            isFormatting = false;
        }
        if (innerWatcher != null) {
            innerWatcher.afterTextChanged(editable);
        }
    }

    /**
     * Returns the text with every separator removed and then put back at the configured positions.
     */
    String format(String text) {
        String raw = strip(text);
        StringBuilder builder = new StringBuilder(raw.length() + positions.length * separator.length());
        int next = 0;
        for (int i = 0; i < raw.length(); i++) {
            while (next < positions.length && positions[next] <= 0) {
                next++;
            }
            if (next < positions.length && i == positions[next]) {
                builder.append(separator);
                next++;
            }
            builder.append(raw.charAt(i));
        }
        return builder.toString();
    }

    private String strip(String text) {
        return separator.isEmpty() ? text : text.replace(separator, "");
    }

    /** Index in the formatted text just after the given number of raw characters. */
    private int cursorFor(String formatted, int rawCount) {
        if (rawCount <= 0) {
            return 0;
        }
        int seen = 0;
        int index = 0;
        while (index < formatted.length()) {
            if (!separator.isEmpty() && formatted.startsWith(separator, index)) {
                index += separator.length();
                continue;
            }
            index++;
            seen++;
            if (seen == rawCount) {
                return index;
            }
        }
        return formatted.length();
    }
}
