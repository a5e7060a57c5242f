package com.talrino.mobile.olivegarden.smart_recommendation.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.talrino.mobile.olivegarden.smart_recommendation.utils.ScreenUtils;

import java.util.Objects;

/**
 * A popup that covers the whole window. Subclasses place the custom view near the target in
 * onShowAt.
 */
@SuppressWarnings({"ConstantConditions", "UnusedReturnValue"})
public abstract class Tooltip {

  // handler
  private final Handler handler = new Handler();

  // auto close runnable
  private final Runnable closeRunnable = new Runnable() {
    @Override
    public void run() {
      autoClose();
    }
  };

  // tooltip popup window
  private final PopupWindow popup;

  // tooltip root view
  private final ViewGroup rootView;

  // custom view
  private final View customView;

  // layout holding the custom view
  private final ViewGroup layout;

  // target view
  private final View targetView;

  // target view bounds
  private Rect targetViewBounds;

  // dispatch out show event
  private OnShowListener onShowListener;

  // dispatch out close event
  private OnCloseListener onCloseListener;

  // out touchable
  private boolean outTouchable;

  // close when click out
  private final View.OnClickListener onCloseClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      close();
    }
  };

  public Tooltip(View targetView, View customView) {
    this.targetView = targetView;

    Context context = targetView.getContext();

    this.rootView = ScreenUtils.getRoot(context);

    this.customView = customView;
    this.layout = new FrameLayout(context);
    // -1 is MATCH_PARENT for both sizes; true makes the popup focusable.
    this.popup = new PopupWindow(layout, -1, -1, true);
  }

  // Converts the target bounds into the root view's space. For example, screen top 300 and bottom
  // 400 with a root origin y of 80 become 220 and 320. Left comes from the screen location, so a
  // target clipped on its left edge still reports its true left.
  private void calculate() {
    targetViewBounds = new Rect();

    // get target view bounds
    targetView.getGlobalVisibleRect(targetViewBounds);

    // get root view global bounds
    Rect rootBounds = new Rect();

    // root view origin
    Point rootOrigin = new Point();

    // get root view visible bounds
    rootView.getGlobalVisibleRect(rootBounds, rootOrigin);

    // target coords
    int[] coords = new int[2];

    // get target view global coords on screen
    targetView.getLocationOnScreen(coords);

    // amend the bounds

    targetViewBounds.left = coords[0];
    targetViewBounds.top -= rootOrigin.y;
    targetViewBounds.bottom -= rootOrigin.y;

    targetViewBounds.left -= rootOrigin.x;
    targetViewBounds.right -= rootOrigin.x;
  }

  // Cancels any pending auto-close first, so calling show again restarts the timer. A timeout of
  // zero or less keeps the popup open until close is called.
  @SuppressWarnings("WeakerAccess")
  public final void show(long timeout) {
    handler.removeCallbacks(closeRunnable);

    // show now
    showNow();

    // set close timeout task
    if (timeout > 0) {
      handler.postDelayed(closeRunnable, timeout);
    }
  }

  // The custom view is added to the layout each time, so close must run before the next show.
  @SuppressWarnings("deprecation")
  private void showNow() {
    // set on click listener
    layout.setOnClickListener(outTouchable ? onCloseClickListener : null);

    // add the custom view
    layout.addView(customView);

    // add a listener to custom view pre-draw event
    customView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // remove the custom view pre-draw listener
        customView.getViewTreeObserver().removeOnPreDrawListener(this);

        // calculate the positions
        calculate();

        // show at the specified position
        onShowAt(Objects.requireNonNull(targetViewBounds));

        // dispatch on show event
        dispatchOnShow();

        // Returning false skips this frame, so the view is never drawn before onShowAt has moved
        // it.
        return false;
      }
    });

    // request custom view redraw
    customView.postInvalidate();

    // show tooltip
    popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
  }

  // A manual close reports timedOut as false.
  @SuppressWarnings("WeakerAccess")
  public void close() {
    closeNow();

    dispatchOnClose(false);
  }

  // Removing the custom view lets the next show add it again.
  private void closeNow() {
    // remove close task
    handler.removeCallbacks(closeRunnable);

    // remove custom view
    layout.removeView(customView);

    // dismiss tooltip
    popup.dismiss();
  }

  private void autoClose() {
    closeNow();

    dispatchOnClose(true);
  }

  @SuppressWarnings("SameParameterValue")
  protected final void translationAt(int x, int y) {
    customView.setTranslationX(x);
    customView.setTranslationY(y);
  }

  @SuppressWarnings("WeakerAccess")
  protected abstract void onShowAt(Rect target);

  public final View getCustomView() {
    return customView;
  }

  public final ViewGroup getLayout() {
    return layout;
  }

  protected void dispatchOnShow() {
    if (onShowListener != null) {
      onShowListener.onShow();
    }
  }

  protected void dispatchOnClose(boolean auto) {
    if (onCloseListener != null) {
      onCloseListener.onClose(auto);
    }
  }

  public OnShowListener getOnShowListener() {
    return onShowListener;
  }

  @SuppressWarnings("unused")
  public void setOnShowListener(OnShowListener l) {
    onShowListener = l;
  }

  @SuppressWarnings("WeakerAccess")
  public OnCloseListener getOnCloseListener() {
    return onCloseListener;
  }

  public void setOnCloseListener(OnCloseListener l) {
    onCloseListener = l;
  }

  @SuppressWarnings("unused")
  public boolean isOutTouchable() {
    return outTouchable;
  }

  // Takes effect at the next show, because the click listener is assigned in showNow.
  public void setOutTouchable(boolean b) {
    this.outTouchable = b;
  }

  @SuppressWarnings("unused")
  public interface OnShowListener {
    void onShow();
  }

  public interface OnCloseListener {
    /**
     * timedOut is true only when the popup was closed by the show timeout.
     */
    void onClose(boolean timedOut);
  }

}
