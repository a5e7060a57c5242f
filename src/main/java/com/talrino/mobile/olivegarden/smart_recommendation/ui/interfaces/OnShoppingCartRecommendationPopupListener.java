package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;

/**
 * Receives the actions of the shopping cart recommendation popup.
 */
public interface OnShoppingCartRecommendationPopupListener {

    /**
     * The add button of a recommended item was tapped.
     */
    void onShoppingCartRecommendationPopupAddToCartClick(MenuDetails menuItem);

    /**
     * The popup should close.
     */
    void onShoppingCartRecommendationPopupClose();
}
