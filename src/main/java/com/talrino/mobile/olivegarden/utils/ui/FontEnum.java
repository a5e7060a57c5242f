/*
 * Maps each constant to a numeric id and a font file, and loads Typefaces from the app's "fonts/"
 * asset folder. Loaded Typefaces are cached by file name in a static map, so each asset is read
 * only once per process. Lookups by constant and by id both end in getTypefaceByFileName. The id
 * map is built lazily on the first lookup by id. A load failure is logged and yields null.
 */
package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public enum FontEnum {
    lato_regular(1, "lato_regular.ttf"),
    lato_bold(2, "lato_bold.ttf"),
    lato_black(3, "lato_black.ttf"),
    lato_italic(4, "lato_italic.ttf"),
    lato_light(5, "lato_light.ttf"),
    lato_medium(6, "lato_medium.ttf"),
    montserrat_regular(7, "montserrat_regular.ttf"),
    montserrat_bold(8, "montserrat_bold.ttf"),
    montserrat_medium(9, "montserrat_medium.ttf"),
    montserrat_semibold(10, "montserrat_semibold.ttf"),
    montserrat_bolditalic(11, "montserrat_bolditalic.ttf"),
    montserrat_mediumitalic(12, "montserrat_mediumitalic.ttf"),
    leaguegothic_regular(13, "leaguegothic_regular.otf"),
    sfprotext_regular(14, "sfprotext_regular.ttf"),
    sfprotext_semibold(15, "sfprotext_semibold.ttf");


    private static final String TAG = FontEnum.class.getSimpleName();

    /**
     * Cache shared by all constants. A failed load is never stored, so the next call tries the
     * asset again.
     */
    private static Map<String, Typeface> fontLookUp = new HashMap<>();

    /**
     * Stays null until the first getTypefaceByValue call fills it from values().
     */
    private static Map<Integer, FontEnum> valueLookup;

    private int value;

    private String filename;

    FontEnum(int value, String filename) {
        this.value = value;
        this.filename = filename;
    }

    public int getValue() {
        return value;
    }

    public Typeface getTypeface(Context context) {
        return getTypefaceByFileName(context, filename);
    }


    /**
     * An id with no constant, such as 99, falls through to null.
     */
    public static Typeface getTypefaceByValue(Context context, int value) {
        if (valueLookup == null) {
            valueLookup = new HashMap<>();
            for (FontEnum fe: FontEnum.values()) {
                valueLookup.put(fe.getValue(), fe);
            }
        }

        FontEnum fe = valueLookup.get(value);
        if (fe != null)
            return fe.getTypeface(context);

        return null;
    }

    public static Typeface getTypefaceByFileName(Context context, String fileName) {
        Typeface typeface = null;
        try {
            if (fontLookUp.containsKey(fileName)) {
                typeface = fontLookUp.get(fileName);
            } else {
                // For example, lato_bold resolves to the asset path "fonts/lato_bold.ttf".
                typeface = Typeface.createFromAsset(context.getResources().getAssets(), String.format("fonts/%s", fileName));
                fontLookUp.put(fileName, typeface);
            }
        } catch(Exception ex) {
            LOG.e(TAG, ex);
        }
        return typeface;
    }
}
