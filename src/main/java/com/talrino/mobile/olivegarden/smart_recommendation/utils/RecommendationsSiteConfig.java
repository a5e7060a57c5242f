/*
 * Reads smart-recommendation settings from the site configuration that CommonUtils.getSiteConfig
 * returns, falling back to built-in defaults. Every method fetches the config again on each call,
 * so results follow whatever config is current and no state is kept here. Integer thresholds use
 * the configured value only when it is positive and otherwise a DEFAULT_ constant. Enable flags
 * are false whenever no config is available. Text getters return the configured string when it is
 * non-null and non-empty and otherwise a string resource, except the two greeting texts, which
 * fall back to an empty string.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.content.Context;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;

/**
 * Static-only holder; the private constructor stops instances.
 */
public final class RecommendationsSiteConfig {
    /**
     * Fallback thresholds used when the site config is missing or holds zero or a negative number
     * for that screen.
     */
    public static final int DEFAULT_MENU_GRID_SMART_RECOMMENDATIONS_THRESHOLD = 6;
    public static final int DEFAULT_MENU_BROWSER_SMART_RECOMMENDATIONS_THRESHOLD = 0;
    public static final int DEFAULT_PRODUCT_DETAILS_SMART_RECOMMENDATIONS_THRESHOLD = 2;
    public static final int DEFAULT_SHOPPING_CART_SMART_RECOMMENDATIONS_THRESHOLD = 3;

    private RecommendationsSiteConfig() {

    }

    public static int getMenuGridSmartRecommendationsThreshold(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);

        // A configured value of 0 or less counts as unset; for example 0 gives 6 and 4 gives 4.
        if (siteConfig != null && siteConfig.getMenuGridSmartRecAppThreshold() > 0) {
            return siteConfig.getMenuGridSmartRecAppThreshold();
        } else {
            return DEFAULT_MENU_GRID_SMART_RECOMMENDATIONS_THRESHOLD;
        }
    }

    /**
     * Returns false, never a default, when no site config can be read.
     */
    public static boolean isEnableMenuGridSmartRecommendationsThreshold(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.isEnableMenuGridSmartRec();
    }

    /**
     * Unlike the other thresholds, the fallback here is 0, so a missing or non-positive setting
     * yields 0.
     */
    public static int getMenuBrowserSmartRecommendationsThreshold(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        if (siteConfig != null && siteConfig.getMenuBrowseSmartRecAppThreshold() > 0) {
            return siteConfig.getMenuBrowseSmartRecAppThreshold();
        } else {
            return DEFAULT_MENU_BROWSER_SMART_RECOMMENDATIONS_THRESHOLD;
        }
    }

    public static boolean isEnableMenuBrowserSmartRecommendationsThreshold(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        // The menu browser flag is backed by the config's menu-items setting.
        return siteConfig != null && siteConfig.isEnableMenuItemsSmartRec();
    }

    public static int getProductDetailsSmartRecommendationsThreshold(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);

        if (siteConfig != null && siteConfig.getProductDetailsSmartRecAppThreshold() > 0) {
            return siteConfig.getProductDetailsSmartRecAppThreshold();
        } else {
            return DEFAULT_PRODUCT_DETAILS_SMART_RECOMMENDATIONS_THRESHOLD;
        }
    }

    /**
     * The menu details flag uses the same config source as the other enable flags and is false
     * without it.
     */
    public static boolean isEnableMenuDetailsSmartRecommendationsThreshold(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.isEnableMenuDetailsSmartRec();
    }

    /**
     * A non-positive or missing value falls back to 3.
     */
    public static int getShoppingCartSmartRecommendationsThreshold(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        if (siteConfig != null && siteConfig.getShoppingCartSmartRecAppThreshold() > 0) {
            return siteConfig.getShoppingCartSmartRecAppThreshold();
        } else {
            return DEFAULT_SHOPPING_CART_SMART_RECOMMENDATIONS_THRESHOLD;
        }
    }

    public static boolean isEnableShoppingCartSmartRecommendationsThreshold(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.isEnableShoppingCartSmartRec();
    }

    public static String getRecMenuListToolTip(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        // Only null and empty are rejected; a whitespace-only tooltip from config is returned as
        // is.
        if (siteConfig != null && siteConfig.getSmartRecMenuListToolTip() != null
                && !siteConfig.getSmartRecMenuListToolTip().isEmpty()) {
            return siteConfig.getSmartRecMenuListToolTip();
        } else {
            return context.getString(R.string.sr_you_might_like_description);
        }
    }

    /**
     * Title for the smart-recommendation tab pop-up, taken from the config's modal title when one
     * is set.
     */
    public static String getSmartRecTabPopUpTitle(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);

        if (siteConfig != null && siteConfig.getSmartRecTabModalTitle() != null
                && !siteConfig.getSmartRecTabModalTitle().isEmpty()) {
            return siteConfig.getSmartRecTabModalTitle();
        } else {
            return context.getString(R.string.sr_recommendation_tab_intro_header_placeholder2);
        }
    }

    public static String getSmartRecTabPopUpDescription(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        if (siteConfig != null && siteConfig.getSmartRecTabModalDescription() != null
                && !siteConfig.getSmartRecTabModalDescription().isEmpty()) {
            return siteConfig.getSmartRecTabModalDescription();
        } else {
            return context.getString(R.string.sr_recommendation_tab_intro_description);
        }
    }

    public static String getSmartRecTabModalLabel(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        if (siteConfig != null && siteConfig.getSmartRecTabModalLabel() != null && !siteConfig.getSmartRecTabModalLabel().isEmpty()) {
            return siteConfig.getSmartRecTabModalLabel();
        } else {
            return context.getString(R.string.sr_recommendation_tab_title);
        }
    }

    /**
     * Joins the two configured empty-grid texts with a blank line between them, using a resource
     * message instead when there is no config or the joined text is blank.
     */
    public static String getSmartRecMenuGridNoRecord(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        String text = siteConfig != null ? siteConfig.getSmartRecMenuGridEmptyText1() + "\n \n" +
                siteConfig.getSmartRecMenuGridEmptyText2() : "";

        // The separator is itself whitespace, so trim() rejects the joined text only when both
        // parts are empty or whitespace; "" and "" give "\n \n", which trims to "" and falls back
        // to the resource.
        if (siteConfig != null && text.trim().length() > 0) {
            return text;
        } else {
            return context.getString(R.string.sr_recommendation_tab_no_record);
        }
    }

    public static String getSmartRecMenuGridOrderHistoryText(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        if (siteConfig != null && siteConfig.getSmartRecMenuGridOrderHistoryText() != null
                && !siteConfig.getSmartRecMenuGridOrderHistoryText().isEmpty()) {
            return siteConfig.getSmartRecMenuGridOrderHistoryText();
        } else {
            return context.getString(R.string.sr_recommendation_tab_hint);
        }
    }

    public static String getProductDetailsSmartDescription(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        if (siteConfig != null && siteConfig.getProductDetailsSmartDescription() != null
                && !siteConfig.getProductDetailsSmartDescription().isEmpty()) {
            return siteConfig.getProductDetailsSmartDescription();
        } else {
            return context.getString(R.string.sr_great_pairings_title);
        }
    }

    public static String getAddExtrasInfo(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        if (siteConfig != null && siteConfig.getAddExtrasInfo() != null && !siteConfig.getAddExtrasInfo().isEmpty()) {
            return siteConfig.getAddExtrasInfo();
        } else {
            return context.getString(R.string.sr_shopping_cart_popup_title);
        }
    }

    public static String getSmartRecHiText(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        if (siteConfig != null && siteConfig.getSmartRecHiText() != null && !siteConfig.getSmartRecHiText().isEmpty()) {
            return siteConfig.getSmartRecHiText();
        } else {
            // No resource fallback: without a configured greeting the caller receives "".
            return "";
        }
    }

    public static String getSmartRecThereText(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        if (siteConfig != null && siteConfig.getSmartRecThereText() != null && !siteConfig.getSmartRecThereText().isEmpty()) {
            return siteConfig.getSmartRecThereText();
        } else {
            // Same empty-string fallback as getSmartRecHiText.
            return "";
        }
    }

    public static String getSmartRecGotItText(Context context) {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        if (siteConfig != null && siteConfig.getSmartRecGotItText() != null && !siteConfig.getSmartRecGotItText().isEmpty()) {
            return siteConfig.getSmartRecGotItText();
        } else {
            // Falls back to the sr_got_it resource when the config text is null or empty.
            return context.getString(R.string.sr_got_it);
        }
    }
}
