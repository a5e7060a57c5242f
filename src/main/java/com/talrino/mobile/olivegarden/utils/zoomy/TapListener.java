package com.talrino.mobile.olivegarden.utils.zoomy;

import android.view.View;

/**
 * Told when a view registered with {@link Zoomy} is tapped (not zoomed).
 */
public interface TapListener {
    void onTap(View v);
}
