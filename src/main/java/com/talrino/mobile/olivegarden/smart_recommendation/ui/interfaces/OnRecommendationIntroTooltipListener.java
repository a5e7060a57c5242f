package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

/**
 * Told when the recommendation introduction tooltip opens and closes.
 */
public interface OnRecommendationIntroTooltipListener {

    void onShowRecommendationIntroTooltip();

    /**
     * @param gotIt true when the tooltip was closed by a touch outside it
     */
    void onCloseRecommendationIntroTooltip(boolean gotIt);
}
