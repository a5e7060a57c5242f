/*
 * Draws freehand strokes over a screenshot. Touches on this view, or on a container passed to
 * setTouchContainer, go through draw. On down it starts a t0_2 stroke and adds it to mPaths at
 * once, so the stroke shows while the finger moves. Moves add points and up ends the stroke and
 * tells the listener. Points are stored as fractions of the view's size, and onDraw multiplies
 * them by the current width and height, so strokes keep their place if the view is resized.
 */
package com.jalvibex.library.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvibex.library.t0_2;

import java.util.ArrayList;

/**
 * Short-named drawing view laid over a screenshot: a finger draws strokes in the current paint
 * colour; each finished stroke is reported to the listener.
 */
public class a_2 extends View {

    /** Hears that a stroke was finished. */
    public interface b_2 {
        void a();
    }

    private static final float STROKE_WIDTH_DP = 4f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final ArrayList<t0_2> mPaths = new ArrayList<>();
    private t0_2 mCurrent;
    private int mPaintColor = 0xFF6394F2;
    private b_2 mListener;

    public a_2(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The 4 dp width becomes pixels through the screen density, e.g. a density of 2.75 gives
        // 11 px.
        mPaint.setStrokeWidth(STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }

    /** Colour of the next strokes. */
    public void setPaintColor(int color) {
        mPaintColor = color;
    }

    /** Removes every stroke. */
    public void a() {
        mPaths.clear();
        // Clearing mCurrent makes later move and up events of a touch in progress return false
        // until the next down.
        mCurrent = null;
        invalidate();
    }

    /** A copy of the strokes. */
    public ArrayList<t0_2> getPaths() {
        // Only the list is new; the t0_2 objects in it are the same ones this view holds.
        return new ArrayList<>(mPaths);
    }

    /** Replaces the strokes. */
    public void setPaths(ArrayList<t0_2> paths) {
        mPaths.clear();
        if (paths != null) {
            mPaths.addAll(paths);
        }
        invalidate();
    }

    public void setListener(b_2 listener) {
        mListener = listener;
    }

    /**
     * Lets touches anywhere in the container draw on this view (their positions are moved into
     * this view's coordinates).
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setTouchContainer(ViewGroup container) {
        if (container == null) {
            return;
        }
        container.setOnTouchListener((v, event) -> {
            int[] containerLocation = new int[2];
            int[] ownLocation = new int[2];
            v.getLocationInWindow(containerLocation);
            getLocationInWindow(ownLocation);
            MotionEvent moved = MotionEvent.obtain(event);
            // Shifts the event by the container's position minus this view's position in the
            // window. With the container at (0,100) and this view at (20,150), a touch at (50,60)
            // in the container becomes (30,10) here.
            moved.offsetLocation(containerLocation[0] - ownLocation[0], containerLocation[1] - ownLocation[1]);
            boolean handled = draw(moved);
            // Only the copy is recycled; the original event is left to the caller.
            moved.recycle();
            return handled;
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return draw(event);
    }

    private boolean draw(MotionEvent event) {
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is zero, and dividing by it would give infinite or NaN fractions,
        // so touches are refused.
        if (width == 0 || height == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrent = new t0_2(mPaintColor);
                // A touch at (270,480) in a 540x960 view stores (0.5,0.5). addPoint clamps to
                // 0..1, so touches beyond the edges land on the border.
                mCurrent.addPoint(event.getX() / width, event.getY() / height);
                mPaths.add(mCurrent);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent == null) {
                    return false;
                }
                // Adds the samples batched since the last move event; without them, fast strokes
                // would be drawn as coarse straight segments.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    mCurrent.addPoint(event.getHistoricalX(i) / width, event.getHistoricalY(i) / height);
                }
                mCurrent.addPoint(event.getX() / width, event.getY() / height);
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrent == null) {
                    return false;
                }
                mCurrent.addPoint(event.getX() / width, event.getY() / height);
                mCurrent = null;
                if (mListener != null) {
                    mListener.a();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // The partial stroke stays in mPaths, but the listener is not called.
                mCurrent = null;
                break;
            default:
                // Returning false for other actions, such as a second finger, leaves them
                // unhandled.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        for (t0_2 stroke : mPaths) {
            int count = stroke.getPointCount();
            if (count == 0) {
                continue;
            }
            mPath.reset();
            mPath.moveTo(stroke.getX(0) * width, stroke.getY(0) * height);
            if (count == 1) {
                // A tap draws a dot.
                mPath.lineTo(stroke.getX(0) * width + 0.1f, stroke.getY(0) * height);
            }
            for (int i = 1; i < count; i++) {
                mPath.lineTo(stroke.getX(i) * width, stroke.getY(i) * height);
            }
            // Each stroke keeps the colour it was started with, so setPaintColor affects only new
            // strokes.
            mPaint.setColor(stroke.getColor());
            canvas.drawPath(mPath, mPaint);
        }
    }
}
