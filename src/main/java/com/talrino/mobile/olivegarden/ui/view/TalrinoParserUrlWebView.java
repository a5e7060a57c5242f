package com.talrino.mobile.olivegarden.ui.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.utils.LOG;

/**
 * Decides where a link tapped inside a web page of the company site goes:
 * <ul>
 * <li>"tel:" opens the dialer and "mailto:" the mail app;</li>
 * <li>a relative link is completed with the base URL;</li>
 * <li>a link to the site's own host that names an app screen (e.g. ".../specials/some-offer",
 * ".../locations/123", ".../menu/...") opens that screen in the app, through
 * {@link MainActivity#handleDeepLinkNavigation(String)};</li>
 * <li>anything else opens in the browser.</li>
 * </ul>
 */
public class TalrinoParserUrlWebView {

    private static final String TAG = TalrinoParserUrlWebView.class.getSimpleName();

    /**
     * Path words that MainActivity turns into app screens. A site link containing one of them is
     * opened in the app.
     */
    private static final String[] APP_SCREEN_KEYS = {
            "specials", "contentName", "location-search", "locations", "reorder", "order-online",
            "menu-listing", "menu", "gift-cards", "eclub", "waitlist", "resetpassword", "reset-password"
    };

    private final Activity mActivity;
    private final String mBaseUrl;

    public TalrinoParserUrlWebView(Activity activity, String baseUrl) {
        mActivity = activity;
        mBaseUrl = baseUrl == null ? "" : baseUrl;
    }

    /**
     * Opens the tapped link where it belongs (see the class description).
     *
     * @param url the link as found in the page
     */
    public void parseDataUrlString(String url) {
        if (mActivity == null || TextUtils.isEmpty(url)) {
            return;
        }
        String link = url.trim();
        String lower = link.toLowerCase();
        if (lower.startsWith("tel:")) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(link)));
            return;
        }
        if (lower.startsWith("mailto:")) {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(link)));
            return;
        }
        String absolute = toAbsolute(link);
        if (isSiteLink(absolute) && isAppScreen(absolute) && mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).handleDeepLinkNavigation(absolute);
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(absolute)));
    }

    /** Completes a relative link ("/specials/x" or "specials/x") with the base URL. */
    String toAbsolute(String link) {
        Uri uri = Uri.parse(link);
        if (!TextUtils.isEmpty(uri.getScheme())) {
            return link;
        }
        if (link.startsWith("//")) {
            return "https:" + link;
        }
        String base = mBaseUrl.endsWith("/") ? mBaseUrl.substring(0, mBaseUrl.length() - 1) : mBaseUrl;
        return base + (link.startsWith("/") ? link : "/" + link);
    }

    /** True when the link points at the host of the base URL. */
    boolean isSiteLink(String absolute) {
        String host = Uri.parse(absolute).getHost();
        String baseHost = Uri.parse(mBaseUrl).getHost();
        return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
    }

    private static boolean isAppScreen(String absolute) {
        Uri uri = Uri.parse(absolute);
        String pathAndQuery = (uri.getPath() == null ? "" : uri.getPath())
                + (uri.getQuery() == null ? "" : "?" + uri.getQuery());
        for (String key : APP_SCREEN_KEYS) {
            if (pathAndQuery.contains(key)) {
                return true;
            }
        }
        return false;
    }

    private void startActivity(Intent intent) {
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.e(TAG, "No app for " + intent.getData(), e);
        }
    }
}
