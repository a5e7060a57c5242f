package com.talrino.mobile.olivegarden.utils.ui;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.R;

/**
 * Collapsible text: a long text is cut after a number of lines and ends with a "show more" link
 * that expands it; the expanded text ends with "show less", which collapses it again.
 */
public final class TextViewUtil {

    private static final String LESS_TEXT = "show less";

    private TextViewUtil() {
    }

    /**
     * Cuts the text of {@code textView} after {@code maxLines} lines, once it is laid out.
     *
     * @param maxLines   lines kept when collapsed (2 when not positive)
     * @param expandText text of the expand link, e.g. "show more"
     * @param viewMore   true to collapse now, false to show the whole text
     */
    public static void makeTextViewResizable(final TextView textView, final int maxLines,
                                             final String expandText, final boolean viewMore) {
        if (textView == null) {
            return;
        }
        // The full text is kept in the tag on the first call; callers reset the tag to null when
        // they set a new text.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        final int collapsedLines = maxLines > 0 ? maxLines : 2;
        ViewTreeObserver observer = textView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                CharSequence fullText = (CharSequence) textView.getTag();
                if (viewMore) {
                    if (textView.getLayout() == null || textView.getLineCount() <= collapsedLines) {
                        return;
                    }
                    int lineEnd = textView.getLayout().getLineEnd(collapsedLines - 1);
                    int cut = Math.max(0, Math.min(fullText.length(), lineEnd - expandText.length() - 4));
                    CharSequence shortText = fullText.subSequence(0, cut) + "... " + expandText;
                    textView.setText(addLink(shortText, textView, collapsedLines, expandText, expandText, true),
                            TextView.BufferType.SPANNABLE);
                } else {
                    CharSequence longText = fullText + " " + LESS_TEXT;
                    textView.setText(addLink(longText, textView, collapsedLines, LESS_TEXT, expandText, false),
                            TextView.BufferType.SPANNABLE);
                }
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
        textView.requestLayout();
    }

    /**
     * Makes the last occurrence of {@code linkText} clickable: expand when the text is collapsed,
     * collapse when it is expanded.
     */
    private static Spanned addLink(CharSequence text, final TextView textView, final int maxLines,
                                   String linkText, final String expandText, final boolean collapsed) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = text.toString().lastIndexOf(linkText);
        if (start < 0) {
            return builder;
        }
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                textView.setText((CharSequence) textView.getTag(), TextView.BufferType.SPANNABLE);
                textView.invalidate();
                makeTextViewResizable(textView, maxLines, expandText, !collapsed);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                super.updateDrawState(paint);
                paint.setUnderlineText(false);
                paint.setColor(ContextCompat.getColor(textView.getContext(), R.color.red_color));
            }
        }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
