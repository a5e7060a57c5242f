package com.talrino.mobile.olivegarden.utils.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a form usable while the soft keyboard is open on a screen whose window does not resize
 * for it: the content is shrunk to the part of the screen the keyboard leaves visible, and the
 * listener is told when the keyboard opens or closes. Tie it to the screen's lifecycle with
 * {@link #onResume()}, {@link #onPause()} and {@link #onDestroy()}.
 */
public class SoftInputAssist {

    /**
     * Told whether the keyboard is open.
     */
    public interface keyboardListener {
        void isKeyBoardOpen(boolean isOpened);
    }

    /**
     * The keyboard counts as open when it hides more than this share of the screen.
     */
    private static final float KEYBOARD_MIN_SHARE = 0.15f;

    private View mRootView;
    private ViewGroup mContentContainer;
    private ViewTreeObserver mViewTreeObserver;
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = () -> possiblyResizeChildOfContent(false);
    private final Rect mContentAreaOfWindowBounds = new Rect();
    private FrameLayout.LayoutParams mRootViewLayout;
    private keyboardListener mListener;
    private int mUsableHeightPrevious;
    private int mOriginalHeight = -1;
    private boolean mKeyboardOpen;

    public SoftInputAssist(Activity activity, keyboardListener listener) {
        mListener = listener;
        if (activity == null) {
            return;
        }
        mContentContainer = activity.findViewById(android.R.id.content);
        if (mContentContainer != null && mContentContainer.getChildCount() > 0) {
            mRootView = mContentContainer.getChildAt(0);
            if (mRootView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                mRootViewLayout = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
                mOriginalHeight = mRootViewLayout.height;
            }
        }
    }

    /**
     * Starts watching the layout.
     */
    public void onResume() {
        if (mRootView == null) {
            return;
        }
        if (mViewTreeObserver == null || !mViewTreeObserver.isAlive()) {
            mViewTreeObserver = mRootView.getViewTreeObserver();
        }
        mViewTreeObserver.addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Stops watching the layout.
     */
    public void onPause() {
        if (mViewTreeObserver != null && mViewTreeObserver.isAlive()) {
            mViewTreeObserver.removeOnGlobalLayoutListener(mLayoutListener);
        }
    }

    /**
     * Stops watching and lets go of the views and the listener.
     */
    public void onDestroy() {
        onPause();
        mRootView = null;
        mContentContainer = null;
        mViewTreeObserver = null;
        mListener = null;
    }

    /**
     * Fits the content to the visible part of the window. With {@code reset} the content gets its
     * own height back (when leaving the screen) and the keyboard counts as closed.
     */
    public void possiblyResizeChildOfContent(boolean reset) {
        if (mRootView == null || mContentContainer == null || mRootViewLayout == null) {
            return;
        }
        if (reset) {
            mRootViewLayout.height = mOriginalHeight;
            mRootView.requestLayout();
            mUsableHeightPrevious = 0;
            notifyKeyboard(false);
            return;
        }
        mContentContainer.getWindowVisibleDisplayFrame(mContentAreaOfWindowBounds);
        int usableHeightNow = mContentAreaOfWindowBounds.height();
        if (usableHeightNow <= 0 || usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        int fullHeight = mContentContainer.getRootView().getHeight();
        boolean keyboardOpen = fullHeight > 0 && fullHeight - usableHeightNow > fullHeight * KEYBOARD_MIN_SHARE;
        mRootViewLayout.height = keyboardOpen ? usableHeightNow : mOriginalHeight;
        mRootView.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
        notifyKeyboard(keyboardOpen);
    }

    private void notifyKeyboard(boolean open) {
        if (open != mKeyboardOpen) {
            mKeyboardOpen = open;
            if (mListener != null) {
                mListener.isKeyBoardOpen(open);
            }
        }
    }
}
