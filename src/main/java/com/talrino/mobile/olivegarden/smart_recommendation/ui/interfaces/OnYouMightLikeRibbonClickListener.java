package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

import android.view.View;

/**
 * Receives taps on the "you might like" ribbon of a menu item tile.
 */
public interface OnYouMightLikeRibbonClickListener {

    /**
     * @param view   the ribbon that was tapped (the tooltip anchors on it)
     * @param menuId id of the menu item that carries the ribbon
     */
    void onYouMightLikeRibbonClick(View view, String menuId);
}
