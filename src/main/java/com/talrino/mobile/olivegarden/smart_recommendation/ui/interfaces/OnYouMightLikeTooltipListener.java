package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

/**
 * Told when the "you might like" tooltip opens and closes.
 */
public interface OnYouMightLikeTooltipListener {

    void onShowYouMightLikeTooltip();

    /**
     * @param fromAutoClose true when the tooltip was closed by a touch outside it
     */
    void onCloseYouMightLikeTooltip(boolean fromAutoClose);
}
