package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.FontEnum;

/**
 * A TextView whose typeface can be one of the fonts under assets/fonts. The font comes either
 * from the optional layout attribute {@code app:customFont} (a font file name such as
 * "lato_bold" or "lato_bold.ttf") or from {@link #setCustomFont(Context, String)}.
 */
public class CustomTextView extends AppCompatTextView {

    private static final String TAG = CustomTextView.class.getSimpleName();

    /** Namespace of attributes declared by the app itself. */
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    /** Name of the optional layout attribute holding the font file name. */
    private static final String ATTR_CUSTOM_FONT = "customFont";

    /** Extensions tried, in order, for a font name given without one. */
    private static final String[] FONT_EXTENSIONS = {".ttf", ".otf"};

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttribute(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttribute(context, attrs);
    }

    private void applyFontAttribute(Context context, AttributeSet attrs) {
        if (attrs == null || isInEditMode()) {
            return;
        }
        String font = attrs.getAttributeValue(RES_AUTO, ATTR_CUSTOM_FONT);
        if (font != null && !font.isEmpty()) {
            setCustomFont(context, font);
        }
    }

    /**
     * Sets the typeface from a font file under assets/fonts. The name may carry its extension
     * ("lato_regular.ttf") or not ("lato_regular"). An unknown font leaves the typeface as it is.
     *
     * @return true when the typeface was changed
     */
    public boolean setCustomFont(Context context, String font) {
        if (context == null || font == null || font.trim().isEmpty()) {
            return false;
        }
        Typeface typeface = null;
        String name = font.trim();
        if (name.contains(".")) {
            typeface = FontEnum.getTypefaceByFileName(context, name);
        } else {
            for (String extension : FONT_EXTENSIONS) {
                typeface = FontEnum.getTypefaceByFileName(context, name + extension);
                if (typeface != null) {
                    break;
                }
            }
        }
        if (typeface == null) {
            LOG.d(TAG, "Font not found: " + font);
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
