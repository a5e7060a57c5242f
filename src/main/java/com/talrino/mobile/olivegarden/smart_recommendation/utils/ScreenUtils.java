package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.ViewGroup;

/**
 * Screen helpers of the recommendation views: dp to pixels and the root view tooltips attach to.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Pixels of a size in dp on this device's screen, rounded.
     */
    public static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The content root of the activity behind {@code context} (its decor view when the content
     * view is missing); null when the context belongs to no activity.
     */
    public static ViewGroup getRoot(Context context) {
        Activity activity = getActivity(context);
        if (activity == null) {
            return null;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) {
            return content;
        }
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private static Activity getActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }
}
