package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;

/**
 * Receives taps on an item of the recommendation list of the menu screen.
 */
public interface OnRecommendationListener {

    void onRecommendationItemClick(PairingRecommendationModel pairingRecommendationModel);
}
