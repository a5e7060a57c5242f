package com.talrino.mobile.olivegarden.utils.zoomy;

import android.view.View;

/**
 * Told when a pinch zoom on a view registered with {@link Zoomy} starts and ends.
 */
public interface ZoomListener {
    void onViewStartedZooming(View view);

    void onViewEndedZooming(View view);
}
