package com.talrino.mobile.olivegarden.utils.zoomy;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told when a view registered with {@link Zoomy} is flung with one finger (not zoomed).
 */
public interface FlingListener {
    /**
     * Same values as {@link android.view.GestureDetector.OnGestureListener#onFling}.
     */
    void onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
