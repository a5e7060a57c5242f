package com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces;

import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;

/**
 * Receives taps on an item of the "great pairing" list of an item details screen.
 */
public interface OnPairingAndRecommendationListener {

    void onPairingAndRecommendationItemClick(PairingRecommendationModel itemInfo);
}
