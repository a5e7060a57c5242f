/*
 * Builder collects an activity, a target view and optional listeners, and register() installs one
 * ZoomableTouchListener as the target's touch listener. That listener passes every event to a
 * ScaleGestureDetector, and to a GestureDetector only while no zoom runs, so taps and flings are
 * reported only when the view is not zoomed. A pinch's begin calls startZoom, which snapshots the
 * target into a bitmap over the decor view. Each scale step clamps and pans that copy, and the
 * final finger lift or a cancel calls endZoom. mZooming, mOverlay, mZoomedCopy, mScale and the
 * last focus point are shared across these calls.
 */
package com.talrino.mobile.olivegarden.utils.zoomy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrino.mobile.olivegarden.utils.LOG;

/**
 * Pinch-to-zoom on any view, e.g. a menu item's picture. While two fingers pinch, a copy of the
 * view is drawn over the whole screen, scaled and moved with the fingers, and the view itself is
 * hidden; when the fingers lift the copy is removed and the view shows again. Taps and one-finger
 * flings on the view are passed to the listeners.
 * <pre>
 * new Zoomy.Builder(activity).target(imageView).tapListener(...).zoomListener(...).register();
 * Zoomy.unregister(imageView);
 * </pre>
 */
public final class Zoomy {

    private static final String TAG = "Zoomy";

    /**
     * The copy never shrinks below the target's own size and grows at most fivefold; for example a
     * running scale of 4 times a factor of 1.5 gives 6, which is clamped to 5.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 5f;

    private Zoomy() {
    }

    /**
     * Stops zooming on the view and gives its touches back to it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void unregister(View target) {
        if (target != null) {
            // Clearing the listener drops the ZoomableTouchListener and its detectors, so the
            // target's own touch handling runs again.
            target.setOnTouchListener(null);
        }
    }

    /**
     * Sets up zooming on one view.
     */
    public static class Builder {

        /**
         * Needed for the gesture detectors' context and for the window's decor view, which holds
         * the zoom overlay.
         */
        private final Activity mActivity;
        private View mTarget;
        private TapListener mTapListener;
        private FlingListener mFlingListener;
        private ZoomListener mZoomListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        /**
         * The view to zoom.
         */
        public Builder target(View target) {
            mTarget = target;
            return this;
        }

        public Builder tapListener(TapListener listener) {
            mTapListener = listener;
            return this;
        }

        public Builder flingListener(FlingListener listener) {
            mFlingListener = listener;
            return this;
        }

        public Builder zoomListener(ZoomListener listener) {
            mZoomListener = listener;
            return this;
        }

        /**
         * Starts listening to the target's touches. Needs an activity and a target.
         */
        @SuppressLint("ClickableViewAccessibility")
        public void register() {
            // Without an activity or a target nothing is installed, and the call only logs.
            if (mActivity == null || mTarget == null) {
                LOG.d(TAG, "Nothing to register");
                return;
            }
            // A view keeps one touch listener, so registering the same target again replaces the
            // earlier listener and its zoom state with a fresh one.
            mTarget.setOnTouchListener(new ZoomableTouchListener(mActivity, mTarget,
                    mTapListener, mFlingListener, mZoomListener));
        }
    }

    /**
     * Handles the touches of one registered view.
     */
    private static final class ZoomableTouchListener implements View.OnTouchListener {

        private final Activity mActivity;
        private final View mTarget;
        private final TapListener mTapListener;
        private final FlingListener mFlingListener;
        private final ZoomListener mZoomListener;
        private final GestureDetector mGestureDetector;
        private final ScaleGestureDetector mScaleDetector;

        private FrameLayout mOverlay;
        private ImageView mZoomedCopy;
        private float mScale = 1f;
        /**
         * Focus of the previous scale event; each onScale pans the copy by the focus movement
         * since then.
         */
        private float mLastFocusX;
        private float mLastFocusY;
        /**
         * True from a successful startZoom until endZoom; it blocks tap and fling reports and
         * makes onTouch watch for the final lift.
         */
        private boolean mZooming;

        ZoomableTouchListener(Activity activity, View target, TapListener tapListener,
                              FlingListener flingListener, ZoomListener zoomListener) {
            mActivity = activity;
            mTarget = target;
            mTapListener = tapListener;
            mFlingListener = flingListener;
            mZoomListener = zoomListener;
            mGestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // This callback waits until a double tap is ruled out, so the TapListener is
                    // told a little after the finger lifts.
                    if (!mZooming && mTapListener != null) {
                        mTapListener.onTap(mTarget);
                    }
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (!mZooming && mFlingListener != null) {
                        mFlingListener.onFling(mTarget, e1, e2, velocityX, velocityY);
                    }
                    return true;
                }
            });
            mScaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // The starting focus is stored so the first onScale pans only by movement made
                    // after the pinch began.
                    mLastFocusX = detector.getFocusX();
                    mLastFocusY = detector.getFocusY();
                    // Returning false, as startZoom does when no copy could be made, tells the
                    // detector to drop this gesture, so no onScale calls follow.
                    return startZoom();
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    if (mZoomedCopy == null) {
                        return false;
                    }
                    // The factor multiplies the running scale, so the zoom builds up over the
                    // gesture; setScaleX/Y pivot on the copy's center by default, while the
                    // translation below follows the fingers.
                    mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                    mZoomedCopy.setScaleX(mScale);
                    mZoomedCopy.setScaleY(mScale);
                    // Panning adds the focus movement: a focus going from (100, 200) to (110, 195)
                    // moves the copy 10 pixels right and 5 up.
                    mZoomedCopy.setTranslationX(mZoomedCopy.getTranslationX() + detector.getFocusX() - mLastFocusX);
                    mZoomedCopy.setTranslationY(mZoomedCopy.getTranslationY() + detector.getFocusY() - mLastFocusY);
                    mLastFocusX = detector.getFocusX();
                    mLastFocusY = detector.getFocusY();
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The scale detector runs first, so a pinch that starts on this event sets mZooming
            // before the gesture detector could take the event as part of a fling.
            mScaleDetector.onTouchEvent(event);
            if (!mZooming) {
                mGestureDetector.onTouchEvent(event);
            }
            int action = event.getActionMasked();
            // Only the last finger's ACTION_UP or a cancel ends the zoom; lifting one of two
            // fingers (ACTION_POINTER_UP) leaves the copy on screen.
            if (mZooming && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                endZoom();
            }
            // Returning true consumes every event, so the target's own onTouchEvent, and with it
            // any click listener on the view, does not run; taps reach callers only through the
            // TapListener.
            return true;
        }

        /**
         * Puts a copy of the target over the screen, at the target's place, and hides the target.
         */
        private boolean startZoom() {
            if (mZooming) {
                // A second scale begin during a running zoom keeps the current copy and lets the
                // detector continue.
                return true;
            }
            // Bitmap.createBitmap rejects a zero width or height, and a finishing activity's
            // window should not get a new overlay, so the gesture is refused instead.
            if (mTarget.getWidth() <= 0 || mTarget.getHeight() <= 0 || mActivity.isFinishing()) {
                return false;
            }
            ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            Bitmap snapshot;
            try {
                // ARGB_8888 takes four bytes a pixel, so a 500 by 400 view needs 800,000 bytes; on
                // an allocation or drawing failure the pinch is refused and the target stays
                // visible.
                snapshot = Bitmap.createBitmap(mTarget.getWidth(), mTarget.getHeight(), Bitmap.Config.ARGB_8888);
                mTarget.draw(new Canvas(snapshot));
            } catch (RuntimeException | OutOfMemoryError e) {
                LOG.e(TAG, "Cannot copy the view for zooming", e);
                return false;
            }
            int[] targetLocation = new int[2];
            int[] decorLocation = new int[2];
            mTarget.getLocationOnScreen(targetLocation);
            decor.getLocationOnScreen(decorLocation);

            mOverlay = new FrameLayout(mActivity);
            mZoomedCopy = new ImageView(mActivity);
            mZoomedCopy.setImageBitmap(snapshot);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mTarget.getWidth(), mTarget.getHeight());
            // The overlay fills the decor view, so the copy's margins are the target's screen
            // position minus the decor's: a target at (40, 300) in a decor at (0, 24) gets margins
            // (40, 276), which lays the copy exactly over the target.
            params.leftMargin = targetLocation[0] - decorLocation[0];
            params.topMargin = targetLocation[1] - decorLocation[1];
            mOverlay.addView(mZoomedCopy, params);
            decor.addView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // The new copy is unscaled, so the running scale restarts at 1 for this gesture.
            mScale = 1f;
            mZooming = true;
            // INVISIBLE keeps the target's layout space, so neighbouring views do not move while
            // only the copy shows.
            mTarget.setVisibility(View.INVISIBLE);
            if (mZoomListener != null) {
                mZoomListener.onViewStartedZooming(mTarget);
            }
            return true;
        }

        /**
         * Removes the copy and shows the target again.
         */
        private void endZoom() {
            // The overlay is removed from whatever parent holds it; when there is none, the state
            // below is still reset.
            if (mOverlay != null && mOverlay.getParent() instanceof ViewGroup) {
                ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
            }
            mOverlay = null;
            // Clearing the copy makes any later onScale of this gesture return without changes.
            mZoomedCopy = null;
            mScale = 1f;
            mZooming = false;
            mTarget.setVisibility(View.VISIBLE);
            if (mZoomListener != null) {
                mZoomListener.onViewEndedZooming(mTarget);
            }
        }
    }
}
