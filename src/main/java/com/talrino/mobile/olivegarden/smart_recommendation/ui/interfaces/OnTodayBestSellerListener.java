package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.TodayBestSellerMenuItem;

/**
 * Receives the actions of the "today's best sellers" list.
 */
public interface OnTodayBestSellerListener {

    /**
     * An item was tapped: open its details.
     */
    void onClickDetail(TodayBestSellerMenuItem item);

    /**
     * The favourite mark of an item was tapped.
     */
    void onClickFavorite(TodayBestSellerMenuItem item);

    /**
     * The list should close.
     */
    void onClickClose();
}
