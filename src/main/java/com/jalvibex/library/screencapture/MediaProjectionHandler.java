package com.jalvibex.library.screencapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.jalvibex.library.Logger;

/**
 * Holds the screen-capture (media projection) grant of the reporting library and tells its
 * listener how requests end. Codes: {@link #RESULT_GRANTED} (the user allowed capture; the
 * projection is taken from the consent result), {@link #RESULT_REFUSED}, {@link #RESULT_CAN_CAPTURE}
 * (capture is ready or resumed) and {@link #RESULT_CANNOT_CAPTURE}. A final failure also stops any
 * projection held.
 */
public class MediaProjectionHandler {

    public static final int RESULT_GRANTED = 1000;
    public static final int RESULT_REFUSED = 1001;
    public static final int RESULT_CAN_CAPTURE = 1002;
    public static final int RESULT_CANNOT_CAPTURE = 1003;

    private static final String TAG = "MediaProjectionHandler";

    /** Hears how screen-capture requests end. */
    public interface Listener {
        void onScreenCaptureResult(int resultCode, boolean finalFailure);
    }

    private final Context mContext;
    private final Listener mListener;
    private MediaProjection mProjection;
    private boolean mPrompted;
    private boolean mPaused;

    public MediaProjectionHandler(Context context, Listener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    /**
     * Makes this the handler the consent screen and the capture service report to (kept weakly,
     * so the caller must keep this object).
     */
    public void register() {
        ScreenCaptureRequestPermissionsActivity.setMediaProjectionHandler(this);
    }

    /** True while a projection is held and not paused. */
    public synchronized boolean isProjectionActive() {
        return mProjection != null && !mPaused;
    }

    /** True once the user was asked for consent (whatever the answer). */
    public synchronized boolean hasPrompted() {
        return mPrompted;
    }

    public synchronized boolean isPaused() {
        return mPaused;
    }

    /** True when a projection is held, so capture can start. */
    public synchronized boolean isProjectionReady() {
        return mProjection != null;
    }

    /** True when paused with the projection still held, so capture can resume without asking. */
    public synchronized boolean canRestart() {
        return mPaused && mProjection != null;
    }

    /**
     * Takes a request's outcome: keeps the projection of a granted consent, resumes on
     * {@link #RESULT_CAN_CAPTURE}, drops the projection on a final failure, then tells the
     * listener. A grant whose projection cannot be had is told as {@link #RESULT_CANNOT_CAPTURE}.
     */
    public void notifyListener(int resultCode, Intent data, boolean finalFailure) {
        int code = resultCode;
        synchronized (this) {
            if (resultCode == RESULT_GRANTED || resultCode == RESULT_REFUSED) {
                mPrompted = true;
            }
            if (resultCode == RESULT_GRANTED) {
                mProjection = takeProjection(data);
                mPaused = false;
                if (mProjection == null) {
                    code = RESULT_CANNOT_CAPTURE;
                }
            } else if (resultCode == RESULT_CAN_CAPTURE) {
                mPaused = false;
            }
        }
        if (finalFailure) {
            stopProjection();
        }
        if (mListener != null) {
            mListener.onScreenCaptureResult(code, finalFailure);
        }
    }

    /** Pauses capture; the projection is kept for a restart. */
    public synchronized void pauseProjection() {
        mPaused = true;
    }

    /** Stops and drops the projection. */
    public synchronized void stopProjection() {
        if (mProjection != null) {
            try {
                mProjection.stop();
            } catch (RuntimeException e) {
                Logger.error(TAG, "could not stop the projection", e);
            }
            mProjection = null;
        }
        mPaused = false;
    }

    private MediaProjection takeProjection(Intent data) {
        if (data == null) {
            return null;
        }
        try {
            MediaProjectionManager manager =
                    (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            return manager == null ? null : manager.getMediaProjection(Activity.RESULT_OK, data);
        } catch (RuntimeException e) {
            Logger.error(TAG, "could not take the projection", e);
            return null;
        }
    }
}
