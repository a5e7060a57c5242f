// Stand-in for a swipe-to-reveal layout library (not served by any registry): a small working version.
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose top child (the surface, its last child) slides left to reveal the bottom child
 * (its first child), which sits at the right edge. A horizontal drag moves the surface; on release
 * the row opens when more than half of the bottom view shows, else it closes. {@link #open} and
 * {@link #close} do the same from code.
 */
public class SwipeLayout extends FrameLayout {

    /** How the bottom view shows: it lies still under the surface, or it is pulled in with it. */
    public enum ShowMode {
        LayDown,
        PullOut
    }

    /** Where the surface is. */
    public enum Status {
        Middle,
        Open,
        Close
    }

    /** Told when the row comes to rest open or closed. */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private static final long ANIMATION_MS = 200;

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean rightSwipeEnabled = true;
    /** Horizontal offset of the surface: 0 when closed, minus the bottom width when open. */
    private int offset;
    private Status restingStatus = Status.Close;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private int offsetAtDown;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode == null ? ShowMode.PullOut : mode;
        applyOffset();
    }

    /** The view that slides: the last child. */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** Turns swiping open from the right edge on or off; an open row can still be closed. */
    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public Status getOpenStatus() {
        int width = bottomWidth();
        if (offset == 0) {
            return Status.Close;
        }
        return width > 0 && offset == -width ? Status.Open : Status.Middle;
    }

    /** Shows the bottom view, sliding when smooth is true. */
    public void open(boolean smooth) {
        moveTo(Status.Open, smooth);
    }

    /** Hides the bottom view, sliding when smooth is true. */
    public void close(boolean smooth) {
        moveTo(Status.Close, smooth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int width = right - left - getPaddingRight();
            int childTop = getPaddingTop();
            bottomView.layout(width - bottomView.getMeasuredWidth(), childTop, width,
                    childTop + bottomView.getMeasuredHeight());
        }
        // A row laid out again keeps its resting state, now with the real bottom width.
        offset = restingStatus == Status.Open ? -bottomWidth() : 0;
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(ev)) {
                    int target = offsetAtDown + Math.round(ev.getX() - downX);
                    offset = Math.max(-bottomWidth(), Math.min(0, target));
                    applyOffset();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    moveTo(offset < -bottomWidth() / 2 ? Status.Open : Status.Close, true);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        offsetAtDown = offset;
        dragging = false;
        if (animator != null) {
            animator.cancel();
        }
    }

    /** True once the finger has moved sideways far enough, and the row may move that way. */
    private boolean checkDragStart(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        boolean sideways = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
        boolean allowed = rightSwipeEnabled || offsetAtDown != 0;
        if (sideways && allowed && bottomWidth() > 0) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private void moveTo(final Status status, boolean smooth) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        int target = status == Status.Open ? -bottomWidth() : 0;
        if (!smooth || offset == target) {
            offset = target;
            applyOffset();
            settle(status);
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Integer) animation.getAnimatedValue();
                applyOffset();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    settle(status);
                }
            }
        });
        animator.start();
    }

    private void settle(Status status) {
        boolean changed = restingStatus != status;
        restingStatus = status;
        if (!changed) {
            return;
        }
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            if (status == Status.Open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        View bottomView = getBottomView();
        if (surface != null) {
            surface.setTranslationX(offset);
        }
        if (bottomView != null) {
            bottomView.setTranslationX(showMode == ShowMode.PullOut ? bottomWidth() + offset : 0);
        }
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int bottomWidth() {
        View bottomView = getBottomView();
        return bottomView == null ? 0 : bottomView.getMeasuredWidth();
    }
}
