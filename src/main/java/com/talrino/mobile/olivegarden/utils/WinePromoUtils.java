package com.talrino.mobile.olivegarden.utils;

import android.text.TextUtils;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitList;

/**
 * The "wine while you wait" banner of the wait list screens. The site settings switch it on
 * ({@code enableWebaheadPromo}), give its text ({@code webAheadPromoMessage}) and the quoted wait,
 * in minutes, from which it shows ({@code webAheadPromoThreshold}).
 */
public final class WinePromoUtils {

    private static final String TAG = "WinePromoUtils";

    private WinePromoUtils() {
    }

    /**
     * True when the promo is switched on, a restaurant is chosen and the high end of the wait
     * quote reaches the threshold (a threshold of 0 or less shows it for any wait).
     */
    public static boolean isWineWhileYouWaitEnable(SiteConfigModel siteConfigModel,
                                                   RestaurantDetail restaurantDetail, WaitList waitList) {
        if (siteConfigModel == null || restaurantDetail == null || !siteConfigModel.isEnableWebaheadPromo()) {
            return false;
        }
        int threshold = siteConfigModel.getWebAheadPromoThreshold();
        if (threshold <= 0) {
            return true;
        }
        return getHighTime(waitList) >= threshold;
    }

    /**
     * The promo text from the site settings, or "" when there is none or no restaurant.
     */
    public static String getWineWhileYouWaitMessage(SiteConfigModel siteConfigModel, RestaurantDetail restaurantDetail) {
        if (siteConfigModel == null || restaurantDetail == null) {
            return "";
        }
        String message = siteConfigModel.getWebAheadPromoMessage();
        return TextUtils.isEmpty(message) ? "" : message.trim();
    }

    /**
     * The quote's high time in minutes; 0 when missing or not a number.
     */
    private static int getHighTime(WaitList waitList) {
        if (waitList == null || waitList.getQuote() == null || waitList.getQuote().getHighTime() == null) {
            return 0;
        }
        try {
            return Integer.parseInt(waitList.getQuote().getHighTime().replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            LOG.d(TAG, "No usable high time in the wait quote");
            return 0;
        }
    }
}
