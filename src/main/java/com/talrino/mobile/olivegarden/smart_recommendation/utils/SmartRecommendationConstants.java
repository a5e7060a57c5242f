package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.graphics.Typeface;

/**
 * Look and state shared by the recommendation screens.
 */
public final class SmartRecommendationConstants {

    /**
     * Outline drawn around the recommendations tab by its introduction overlay (green).
     */
    public static final int RECOMMENDATION_POPUP_STOKE_COLOR = 0xFFA3B627;

    /**
     * Outline of the "you might like" tooltip of the menu lists (green).
     */
    public static final int YOU_MIGHT_LIKE_TOOLTIP_STOKE_COLOR = 0xFFA3B627;

    /**
     * Text colour of the "you might like" tooltip (dark grey).
     */
    public static final int YOU_MIGHT_LIKE_TOOLTIP_TEXT_COLOR = 0xFF333333;

    /**
     * Text style of the "you might like" tooltip.
     */
    public static final Typeface YOU_MIGHT_LIKE_TOOLTIP_TEXT_TYPEFACE = Typeface.DEFAULT_BOLD;

    /**
     * True until the cart recommendation popup was shown for the current order; set again after
     * an order is placed.
     */
    public static boolean IsFirstShoppingRecommendationCart = true;

    private SmartRecommendationConstants() {
    }
}
