package com.talrino.mobile.olivegarden.utils.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.talrino.mobile.olivegarden.utils.LOG;

/**
 * A small tip bubble shown next to a view (e.g. the help icon of a field), over a tinted screen.
 * Built fluently:
 * <pre>
 * new EasyDialog(activity).setLayoutResourceId(R.layout.tip).setLocationByAttachedView(icon)
 *         .setGravity(EasyDialog.GRAVITY_BOTTOM).setTouchOutsideDismiss(true).show();
 * </pre>
 */
public class EasyDialog {

    private static final String TAG = "EasyDialog";

    /** The bubble above the attached view. */
    public static final int GRAVITY_TOP = 0;
    /** The bubble below the attached view. */
    public static final int GRAVITY_BOTTOM = 1;
    /** The bubble left of the attached view. */
    public static final int GRAVITY_LEFT = 2;
    /** The bubble right of the attached view. */
    public static final int GRAVITY_RIGHT = 3;

    private final Context mContext;
    private int mLayoutResourceId;
    private int mBackgroundColor = Color.WHITE;
    private int mOutsideColor = Color.TRANSPARENT;
    private View mAttachedView;
    private int mGravity = GRAVITY_BOTTOM;
    private boolean mTouchOutsideDismiss = true;
    private boolean mMatchParent;
    private int mMarginLeft;
    private int mMarginRight;
    private Dialog mDialog;

    public EasyDialog(Context context) {
        mContext = context;
    }

    /**
     * Layout inflated as the bubble's content.
     */
    public EasyDialog setLayoutResourceId(int layoutResourceId) {
        mLayoutResourceId = layoutResourceId;
        return this;
    }

    /**
     * Colour of the bubble.
     */
    public EasyDialog setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    /**
     * The view the bubble points at.
     */
    public EasyDialog setLocationByAttachedView(View attachedView) {
        mAttachedView = attachedView;
        return this;
    }

    /**
     * Side of the attached view, one of the {@code GRAVITY_*} values.
     */
    public EasyDialog setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    /**
     * Whether a touch outside the bubble (or back) closes it.
     */
    public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
        mTouchOutsideDismiss = touchOutsideDismiss;
        return this;
    }

    /**
     * Whether the bubble spans the screen width between the margins instead of wrapping its
     * content.
     */
    public EasyDialog setMatchParent(boolean matchParent) {
        mMatchParent = matchParent;
        return this;
    }

    /**
     * Smallest distances in pixels between the bubble and the screen's left and right edges.
     */
    public EasyDialog setMarginLeftAndRight(int left, int right) {
        mMarginLeft = left;
        mMarginRight = right;
        return this;
    }

    /**
     * Tint of the screen around the bubble.
     */
    public EasyDialog setOutsideColor(int color) {
        mOutsideColor = color;
        return this;
    }

    /**
     * Shows the bubble. Nothing happens without a layout or when the activity is finishing.
     */
    public EasyDialog show() {
        if (mContext == null || mLayoutResourceId == 0
                || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
            return this;
        }
        final FrameLayout root = new FrameLayout(mContext);
        root.setBackgroundColor(mOutsideColor);
        root.setOnClickListener(v -> {
            if (mTouchOutsideDismiss) {
                dismiss();
            }
        });

        final View content = LayoutInflater.from(mContext).inflate(mLayoutResourceId, root, false);
        GradientDrawable background = new GradientDrawable();
        background.setColor(mBackgroundColor);
        background.setCornerRadius(8 * mContext.getResources().getDisplayMetrics().density);
        content.setBackground(background);
        content.setClickable(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                mMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        params.leftMargin = mMarginLeft;
        params.rightMargin = mMarginRight;
        content.setLayoutParams(params);
        content.setVisibility(View.INVISIBLE);
        root.addView(content);

        mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        mDialog.setCancelable(mTouchOutsideDismiss);
        mDialog.setCanceledOnTouchOutside(mTouchOutsideDismiss);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        root.post(() -> {
            place(root, content);
            content.setVisibility(View.VISIBLE);
        });
        try {
            mDialog.show();
        } catch (RuntimeException e) {
            LOG.e(TAG, "Tip cannot be shown", e);
        }
        return this;
    }

    /**
     * Closes the bubble if it is showing.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (RuntimeException e) {
                LOG.e(TAG, "Tip cannot be closed", e);
            }
        }
    }

    /**
     * Moves the bubble next to the attached view, kept inside the margins. Without an attached
     * view it is centred.
     */
    private void place(FrameLayout root, View content) {
        int rootWidth = root.getWidth();
        int rootHeight = root.getHeight();
        int width = content.getWidth();
        int height = content.getHeight();
        if (mAttachedView == null || !mAttachedView.isAttachedToWindow()) {
            content.setX(Math.max(mMarginLeft, (rootWidth - width) / 2f));
            content.setY(Math.max(0, (rootHeight - height) / 2f));
            return;
        }
        int[] rootLocation = new int[2];
        int[] viewLocation = new int[2];
        root.getLocationOnScreen(rootLocation);
        mAttachedView.getLocationOnScreen(viewLocation);
        float viewLeft = viewLocation[0] - rootLocation[0];
        float viewTop = viewLocation[1] - rootLocation[1];
        float viewCenterX = viewLeft + mAttachedView.getWidth() / 2f;
        float viewCenterY = viewTop + mAttachedView.getHeight() / 2f;

        float x;
        float y;
        switch (mGravity) {
            case GRAVITY_TOP:
                x = viewCenterX - width / 2f;
                y = viewTop - height;
                break;
            case GRAVITY_LEFT:
                x = viewLeft - width;
                y = viewCenterY - height / 2f;
                break;
            case GRAVITY_RIGHT:
                x = viewLeft + mAttachedView.getWidth();
                y = viewCenterY - height / 2f;
                break;
            case GRAVITY_BOTTOM:
            default:
                x = viewCenterX - width / 2f;
                y = viewTop + mAttachedView.getHeight();
                break;
        }
        float maxX = rootWidth - mMarginRight - width;
        x = Math.max(mMarginLeft, Math.min(x, Math.max(mMarginLeft, maxX)));
        y = Math.max(0, Math.min(y, Math.max(0, rootHeight - height)));
        if (!mMatchParent) {
            content.setX(x);
        }
        content.setY(y);
    }
}
