/*
 * Builds and positions a text tooltip beside an anchor view, with a speech-bubble background whose
 * arrow points back at the anchor. A Builder gathers colors, outline, font, listener and close
 * delay. Its show() copies them onto the tooltip and passes the delay to the base Tooltip's show.
 * When onShowAt receives the anchor's rectangle, the tooltip places its text view in the half of
 * the layout opposite the anchor. It then installs a BubbleDrawable whose arrow corner matches
 * that placement. Show and close events are forwarded to the optional listener.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnYouMightLikeTooltipListener;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ScreenUtils;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;

/**
 * Tooltip shown beside an anchor view.
 */
public final class YouMightLikeTooltip extends Tooltip {

    /**
     * Collects settings in its own fields and applies them only in show(). Text is the exception
     * and goes straight to the tooltip's view.
     */
    public static final class Builder {
        private final YouMightLikeTooltip tooltip;
        private int fillColor;
        private int strokeColor;
        private int textColor;
        private boolean outline;
        private Typeface textTypeface;
        private String textCustomFont;
        private long closeDelayMillis;
        private OnYouMightLikeTooltipListener onYouMightLikeTooltipListener;

        private Builder(View anchorView) {
            tooltip = new YouMightLikeTooltip(anchorView);
        }

        public Builder text(CharSequence text) {
            tooltip.setText(text);
            return this;
        }

        public Builder fillColor(int fillColor) {
            this.fillColor = fillColor;
            return this;
        }

        public Builder strokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder outline(boolean outline) {
            this.outline = outline;
            return this;
        }

        public Builder textTypeface(Typeface typeface) {
            this.textTypeface = typeface;
            return this;
        }

        public Builder textCustomFont(String customFont) {
            this.textCustomFont = customFont;
            return this;
        }

        public Builder listener(OnYouMightLikeTooltipListener listener) {
            this.onYouMightLikeTooltipListener = listener;
            return this;
        }

        public Builder closeDelay(long timeInMillis) {
            this.closeDelayMillis = timeInMillis;
            return this;
        }

        /**
         * Applies every setting, even ones never set, so an unset color is passed as 0 and an
         * unset typeface or font as null. The typeface and font applied here come after the bold
         * lato font chosen in the constructor, so they override it.
         */
        public void show() {
            tooltip.setFillColor(fillColor);
            tooltip.setStrokeColor(strokeColor);
            tooltip.setTextColor(textColor);
            tooltip.setOutline(outline);
            tooltip.setOnYouMightLikeTooltipListener(onYouMightLikeTooltipListener);
            tooltip.setTextTypeface(textTypeface);
            tooltip.setCustomFont(textCustomFont);
            tooltip.show(closeDelayMillis);
        }
    }

    /**
     * The same view passed to the base constructor, kept with its concrete type so text and font
     * calls need no cast.
     */
    private final CustomTextView customView;
    private int strokeColor;
    private int fillColor;
    private boolean outline;
    private OnYouMightLikeTooltipListener onYouMightLikeTooltipListener;

    /**
     * Sizes are converted from dp by ScreenUtils.dp. The 24dp left padding suits a tooltip on the
     * right of its anchor and is swapped in onShowAt when the tooltip goes on the left.
     */
    private YouMightLikeTooltip(View anchorView) {
        super(anchorView, new CustomTextView(anchorView.getContext()));
        customView = (CustomTextView) getCustomView();
        customView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        customView.setTypeface(Typeface.DEFAULT_BOLD);
        customView.setCustomFont(anchorView.getContext(), "lato_bold");
        customView.setMinHeight(ScreenUtils.dp(50));
        customView.setMinimumWidth(ScreenUtils.dp(50));
        customView.setMaxWidth(ScreenUtils.dp(158));
        customView.setPadding(ScreenUtils.dp(24), ScreenUtils.dp(8), ScreenUtils.dp(12), ScreenUtils.dp(8));
        customView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOutTouchable(true);
    }

    /**
     * Picks the quadrant, places the view and builds the background for that side. The bubble's
     * arrow tip sits 24dp from its top or bottom edge, so the view is shifted to put that point on
     * the anchor's vertical center.
     */
    @Override
    protected void onShowAt(Rect anchorRect) {
        // An anchor in the left half of the layout puts the tooltip on its right. An anchor in the
        // top half makes the tooltip hang downward.
        boolean isRight = getLayout().getWidth() / 2 > anchorRect.left;
        boolean isBottom = getLayout().getHeight() / 2 > anchorRect.top;

        float position = ScreenUtils.dp(24);
        float y = anchorRect.exactCenterY();
        float margin = ScreenUtils.dp(5);

        customView.setGravity(customView.getLineCount() == 1 ? Gravity.CENTER : Gravity.START);
        // Example: with the anchor centered at y=300 and isBottom true, the view's top is
        // translated to 300 - 24dp, so the arrow tip, 24dp below the top, lands at 300. When
        // isBottom is false, the view's bottom goes to 300 + 24dp instead.
        customView.setTranslationY(y - (isBottom ? position : customView.getHeight() - position));
        // A 5dp gap separates the bubble from the anchor's right edge, or from its left edge after
        // also subtracting the view's own width.
        customView.setTranslationX(isRight
                ? anchorRect.right + margin
                : anchorRect.left - customView.getWidth() - margin);
        // The wider 24dp padding always goes on the arrow side, keeping text clear of the arrow's
        // 12dp inset.
        customView.setPadding(ScreenUtils.dp(isRight ? 24 : 12), ScreenUtils.dp(8),
                ScreenUtils.dp(isRight ? 12 : 24), ScreenUtils.dp(8));
        // outline is inverted into the drawable's fill flag. The gravity names the edge carrying
        // the arrow (START when the tooltip is right of the anchor) and the end of that edge the
        // arrow sits near.
        customView.setBackground(new BubbleDrawable(strokeColor, fillColor, !outline,
                (isRight ? Gravity.START : Gravity.END) | (isBottom ? Gravity.TOP : Gravity.BOTTOM)));
    }

    public boolean isOutline() {
        return outline;
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setText(CharSequence text) {
        customView.setText(text);
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setTextColor(int color) {
        customView.setTextColor(color);
    }

    public void setTextTypeface(Typeface typeface) {
        customView.setTypeface(typeface);
    }

    public void setCustomFont(String font) {
        customView.setCustomFont(customView.getContext(), font);
    }

    /**
     * Events are forwarded only when a listener is set; otherwise they are dropped.
     */
    @Override
    protected void dispatchOnShow() {
        if (onYouMightLikeTooltipListener != null) {
            onYouMightLikeTooltipListener.onShowYouMightLikeTooltip();
        }
    }

    @Override
    protected void dispatchOnClose(boolean touchedOutside) {
        if (onYouMightLikeTooltipListener != null) {
            onYouMightLikeTooltipListener.onCloseYouMightLikeTooltip(touchedOutside);
        }
    }

    public OnYouMightLikeTooltipListener getOnYouMightLikeTooltipListener() {
        return onYouMightLikeTooltipListener;
    }

    public void setOnYouMightLikeTooltipListener(OnYouMightLikeTooltipListener onYouMightLikeTooltipListener) {
        this.onYouMightLikeTooltipListener = onYouMightLikeTooltipListener;
    }

    /**
     * Creates a new {@link YouMightLikeTooltip} builder.
     *
     * @param anchorView A view that's placed in window as anchor.
     */
    public static Builder on(View anchorView) {
        return new Builder(anchorView);
    }

    /**
     * Speech-bubble background: a rounded rectangle with a triangular arrow on its left or right
     * edge, near its top or bottom. It is rebuilt as a path whenever its bounds change.
     */
    private static final class BubbleDrawable extends Drawable {

        /**
         * Default geometry in dp. Arrow width is measured along the edge, and arrow height is how
         * far the tip sticks out from it.
         */
        private static final int DEFAULT_CORNER_RADIUS_DP = 11;
        private static final int DEFAULT_ARROW_POSITION_DP = 12;
        private static final int DEFAULT_ARROW_WIDTH_DP = 24;
        private static final int DEFAULT_ARROW_HEIGHT_DP = 12;
        private static final int DEFAULT_STROKE_DP = 2;

        private final float arrowPosition;
        private final float arrowWidth;
        private final float arrowHeight;
        private float cornerRadius;
        private final float strokeWidth;

        private final Paint stokePaint;
        private final Paint fillPaint;
        private final Path bubblePath;
        /**
         * True draws only the fill; false also strokes the same path over it.
         */
        private final boolean fill;

        private final int arrowGravity;


        public BubbleDrawable(float arrowPosition, float strokeSize, float arrowWidth,
                              float arrowHeight, float cornerRadius, int strokeColor, int fillColor,
                              boolean fill, int arrowGravity) {
            this.arrowPosition = arrowPosition;
            this.arrowWidth = arrowWidth;
            this.arrowHeight = arrowHeight;
            this.cornerRadius = cornerRadius;
            this.fill = fill;
            this.arrowGravity = arrowGravity;

            this.strokeWidth = strokeSize;

            stokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            stokePaint.setStyle(Paint.Style.STROKE);
            stokePaint.setColor(strokeColor);
            stokePaint.setStrokeWidth(strokeSize);
            stokePaint.setStrokeCap(Paint.Cap.ROUND);

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(fillColor);

            bubblePath = new Path();
        }

        public BubbleDrawable(int strokeColor, int fillColor, boolean fill, int arrowGravity) {
            this(ScreenUtils.dp(DEFAULT_ARROW_POSITION_DP), ScreenUtils.dp(DEFAULT_STROKE_DP),
                    ScreenUtils.dp(DEFAULT_ARROW_WIDTH_DP), ScreenUtils.dp(DEFAULT_ARROW_HEIGHT_DP),
                    ScreenUtils.dp(DEFAULT_CORNER_RADIUS_DP), strokeColor, fillColor, fill, arrowGravity);
        }

        /**
         * Decodes arrowGravity into the two flags for calculate. The bitwise tests work because
         * START and END share bits but neither contains the other, and the same holds for TOP and
         * BOTTOM. If no pair matches, the path is not rebuilt, so a new drawable draws nothing.
         */
        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            if ((arrowGravity & Gravity.START) == Gravity.START
                    && (arrowGravity & Gravity.TOP) == Gravity.TOP) {
                calculate(true, true);
            } else if ((arrowGravity & Gravity.END) == Gravity.END
                    && (arrowGravity & Gravity.TOP) == Gravity.TOP) {
                calculate(false, true);
            } else if ((arrowGravity & Gravity.START) == Gravity.START
                    && (arrowGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                calculate(true, false);
            } else if ((arrowGravity & Gravity.END) == Gravity.END
                    && (arrowGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                calculate(false, false);
            }
        }

        /**
         * The fill goes first so the stroke, when drawn, lies over the fill's edge.
         */
        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(bubblePath, fillPaint);
            if (!fill) {
                canvas.drawPath(bubblePath, stokePaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }

        // Traces the rounded bubble; the arrow goes on the left edge when the bubble sits
        // right of the anchor, otherwise on the right edge.
        private void calculate(boolean isRight, boolean isBottom) {
            Rect bounds = getBounds();

            // Insets by the full stroke width on every side, plus the arrow height on the arrow
            // side so the tip stays inside the bounds.
            float borderLeft = bounds.left + strokeWidth + (isRight ? arrowHeight : 0);
            float borderTop = bounds.top + strokeWidth;
            float borderRight = bounds.right - strokeWidth - (isRight ? 0 : arrowHeight);
            float borderBottom = bounds.bottom - strokeWidth;

            float width = borderRight - borderLeft;
            float height = borderBottom - borderTop;

            // The radius is clamped to between zero and half the smaller inner side, and stored
            // back into the field. A later, larger bounds change therefore starts from the reduced
            // radius.
            cornerRadius = Math.max(0, cornerRadius);
            cornerRadius = Math.min(width / 2, cornerRadius);
            cornerRadius = Math.min(height / 2, cornerRadius);

            // width and height now hold the straight runs between corners. offset places the arrow
            // relative to the end of the top-left corner. With the defaults it is 11dp - 12dp =
            // -1dp, which puts the tip 24dp below the bounds' top (2dp stroke + 11dp radius - 1dp
            // + 12dp half width).
            width -= 2 * cornerRadius;
            height -= 2 * cornerRadius;
            float space = arrowWidth / 2;
            float offset = cornerRadius - arrowPosition;

            bubblePath.reset();

            // Traced from the top of the right edge, across the top to the left edge, then down,
            // along the bottom and back up the right side.
            bubblePath.moveTo(borderRight, borderTop + cornerRadius);
            bubblePath.rQuadTo(0, -cornerRadius, -cornerRadius, -cornerRadius);
            bubblePath.rLineTo(-width, 0);
            bubblePath.rQuadTo(-cornerRadius, 0, -cornerRadius, cornerRadius);

            // For a bubble hanging upward, offset is measured from the far end of the left run.
            // With the defaults this puts the tip 24dp above the bounds' bottom, the point
            // onShowAt aligns with the anchor.
            if (!isBottom) {
                offset = height - offset - arrowWidth;
            }

            // The arrow is a detour out by arrowHeight and back, spread over arrowWidth, before
            // the rest of the left edge.
            if (isRight) {
                bubblePath.rLineTo(0, offset);
                bubblePath.rLineTo(-arrowHeight, space);
                bubblePath.rLineTo(arrowHeight, space);
                bubblePath.rLineTo(0, borderBottom - cornerRadius - arrowPosition - offset - arrowWidth);
            } else {
                bubblePath.rLineTo(0, height);
            }

            // Bottom-left corner, bottom run, then bottom-right corner, ending at the bottom of
            // the right edge.
            bubblePath.rQuadTo(0, cornerRadius, cornerRadius, cornerRadius);
            bubblePath.rLineTo(width, 0);
            bubblePath.rQuadTo(cornerRadius, 0, cornerRadius, -cornerRadius);

            // Right-edge arrow for a tooltip left of its anchor, traced upward so the tip points
            // right, toward the anchor.
            if (!isRight) {
                bubblePath.rLineTo(0, -(borderBottom - cornerRadius - arrowPosition - offset - arrowWidth));
                bubblePath.rLineTo(arrowHeight, -space);
                bubblePath.rLineTo(-arrowHeight, -space);
                bubblePath.rLineTo(0, -offset);
            } else {
                bubblePath.rLineTo(0, -height);
            }
            // close() joins the last point back to the starting point on the right edge.
            bubblePath.close();
        }
    }
}
