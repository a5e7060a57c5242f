package com.jalvibex.library.util.gui;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * View and activity helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** True when the activity exists and is neither finishing nor destroyed. */
    public static boolean canBeUsed(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Undoes edge-to-edge drawing for a screen's container: the container is padded by the system
     * bars' insets, so its content stays clear of the status and navigation bars.
     */
    public static void revertEdgeToEdgeForContainerView(View container) {
        if (container == null) {
            return;
        }
        final int left = container.getPaddingLeft();
        final int top = container.getPaddingTop();
        final int right = container.getPaddingRight();
        final int bottom = container.getPaddingBottom();
        container.setOnApplyWindowInsetsListener((view, insets) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars()
                        | WindowInsets.Type.displayCutout());
                view.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
            } else {
                view.setPadding(left + insets.getSystemWindowInsetLeft(), top + insets.getSystemWindowInsetTop(),
                        right + insets.getSystemWindowInsetRight(), bottom + insets.getSystemWindowInsetBottom());
            }
            return insets;
        });
        container.requestApplyInsets();
    }
}
