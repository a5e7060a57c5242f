package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Makes parts of a text tappable, e.g. "Terms and Conditions" inside a footer notice.
 * <p>
 * The tappable parts are marked in the text with square brackets:
 * {@code "I agree to the [Terms and Conditions] and the [Privacy Policy]."} The brackets are
 * removed and each marked part is coloured and, when tapped, reported to the listener with its
 * text (without brackets). The TextView needs a {@code LinkMovementMethod} for taps to arrive.
 */
public class SpannableTextUtils {

    private static final char PART_START = '[';
    private static final char PART_END = ']';

    /**
     * Gets the text of the tapped part.
     */
    public interface OnSpannableTextClickListener {
        void OnSpannableTextClick(String text);
    }

    private SpannableTextUtils() {
    }

    /**
     * @param context   used to resolve the colour
     * @param text      the text with its tappable parts in square brackets
     * @param listener  told which part was tapped
     * @param colorRes  colour resource of the tappable parts
     * @param underline whether the tappable parts are underlined
     * @param typeface  typeface of the tappable parts, or null to keep the view's
     * @param bold      whether the tappable parts are bold
     * @param italic    whether the tappable parts are italic
     * @return the text without brackets, with the parts styled and tappable
     */
    public static SpannableString addClickablePart(Context context, String text,
                                                   final OnSpannableTextClickListener listener, int colorRes,
                                                   final boolean underline, Typeface typeface,
                                                   boolean bold, boolean italic) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (text == null) {
            return new SpannableString(builder);
        }
        final int color = ContextCompat.getColor(context, colorRes);
        int index = 0;
        while (index < text.length()) {
            int start = text.indexOf(PART_START, index);
            int end = start >= 0 ? text.indexOf(PART_END, start + 1) : -1;
            if (start < 0 || end < 0) {
                builder.append(text, index, text.length());
                break;
            }
            builder.append(text, index, start);
            final String part = text.substring(start + 1, end);
            int spanStart = builder.length();
            builder.append(part);
            int spanEnd = builder.length();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.OnSpannableTextClick(part);
                    }
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(color);
                    paint.setUnderlineText(underline);
                }
            }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (typeface != null) {
                builder.setSpan(new TypefacePartSpan(typeface), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
            if (style != Typeface.NORMAL) {
                builder.setSpan(new StyleSpan(style), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            index = end + 1;
        }
        return new SpannableString(builder);
    }

    /**
     * Draws a part of a text in a given typeface.
     */
    private static final class TypefacePartSpan extends MetricAffectingSpan {
        private final Typeface mTypeface;

        TypefacePartSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        private void apply(Paint paint) {
            paint.setTypeface(mTypeface);
        }
    }
}
