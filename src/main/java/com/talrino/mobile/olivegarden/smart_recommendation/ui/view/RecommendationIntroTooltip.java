/*
 * Shows an intro coach mark that dims the screen, cuts a rounded transparent window around an
 * anchor view with a coloured outline, and places a card with heading, description and a got-it
 * button under it. Instances are made only through on(anchor), whose Builder applies each setting
 * to the tooltip at once and then calls show with the chosen close delay. The base Tooltip calls
 * onShowAt with the anchor's rectangle, and the show and close hooks forward to the optional
 * listener. The overlay and the card share one RelativeLayout, the overlay added first so the card
 * is drawn above it.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnRecommendationIntroTooltipListener;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ScreenUtils;

public final class RecommendationIntroTooltip extends Tooltip {

    /**
     * The highlight is the anchor's width plus this extra, while its height is fixed whatever the
     * anchor's height.
     */
    private static final int RECTANGLE_MARK_WIDTH_EXTRA_DP = 20;
    private static final int RECTANGLE_MARK_HEIGHT_DP = 55;

    private final TextView headingView;
    private final TextView gotItButton;
    private final View introView;
    private final TextView descriptionView;
    private final OverlayView customView;

    private OnRecommendationIntroTooltipListener onRecommendationIntroTooltipListener;

    private RecommendationIntroTooltip(View anchorView) {
        super(anchorView, new RelativeLayout(anchorView.getContext()));
        setOutTouchable(true);

        introView = View.inflate(anchorView.getContext(), R.layout.sr_recommendation_intro_popup, null);
        headingView = introView.findViewById(R.id.mlp_recommendation_heading_view);
        descriptionView = introView.findViewById(R.id.mlp_recommendation_description_view);

        gotItButton = introView.findViewById(R.id.mlp_recommendation_got_it_button);
        gotItButton.setOnClickListener(this::onGotItClicked);

        RelativeLayout customView = (RelativeLayout) getCustomView();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        customView.setLayoutParams(params);

        this.customView = new OverlayView(anchorView.getContext());
        // The overlay is added before the card so the card is drawn on top of the dimmed layer.
        customView.addView(this.customView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        customView.addView(introView);
    }

    /**
     * Centres a highlight box on the anchor's centre. Example: anchor 100..300 by 500..560, and
     * dp(20)=40, dp(55)=110: width 240, height 110, centre (200, 530), so left 80, top 475, right
     * 80+240=320, bottom 475+110=585.
     */
    @Override
    protected void onShowAt(Rect anchorRect) {
        int rectWidth = anchorRect.width() + ScreenUtils.dp(RECTANGLE_MARK_WIDTH_EXTRA_DP);
        int rectHeight = ScreenUtils.dp(RECTANGLE_MARK_HEIGHT_DP);
        int halfRectWidth = rectWidth / 2;
        int halfRectHeight = rectHeight / 2;
        int halfAnchorWidth = (int) anchorRect.exactCenterX();
        int halfAnchorHeight = (int) anchorRect.exactCenterY();
        int targetLeft = halfAnchorWidth - halfRectWidth;
        int targetTop = halfAnchorHeight - halfRectHeight;
        int newHalfRectWidth = rectWidth + targetLeft;
        int newHalfRectHeight = rectHeight + targetTop;

        Rect rect = new Rect();
        rect.set(targetLeft, targetTop, newHalfRectWidth, newHalfRectHeight);

        customView.targetAt(rect);

        // The card is centred on the anchor's centre using its current width, which is 0 until it
        // has been laid out, and its top sits at the highlight's bottom edge.
        introView.setTranslationX(halfAnchorWidth - introView.getWidth() / 2f);
        introView.setTranslationY(rect.bottom);
    }

    private void setHeadingText(CharSequence text) {
        this.headingView.setText(text);
    }

    private void setGotItText(CharSequence text) {
        this.gotItButton.setText(text);
    }

    private void setDescriptionText(CharSequence text) {
        this.descriptionView.setText(text);
    }

    private void setOverlayTargetStrokeColor(int color) {
        customView.setOverlayTargetStrokeColor(color);
    }

    /**
     * The got-it button closes the tooltip.
     */
    private void onGotItClicked(View view) {
        close();
    }

    @Override
    protected void dispatchOnShow() {
        if (onRecommendationIntroTooltipListener != null) {
            onRecommendationIntroTooltipListener.onShowRecommendationIntroTooltip();
        }
    }

    @Override
    protected void dispatchOnClose(boolean outside) {
        // The outside flag from the base class is passed through to the listener unchanged.
        if (onRecommendationIntroTooltipListener != null) {
            onRecommendationIntroTooltipListener.onCloseRecommendationIntroTooltip(outside);
        }
    }

    private void setOnRecommendationIntroTooltipListener(OnRecommendationIntroTooltipListener onRecommendationIntroTooltipListener) {
        this.onRecommendationIntroTooltipListener = onRecommendationIntroTooltipListener;
    }

    public static Builder on(View anchorView) {
        return new Builder(anchorView);
    }

    /**
     * Draws into its own bitmap so the CLEAR paint erases only the overlay's pixels, leaving a
     * see-through window over the anchor.
     */
    private static final class OverlayView extends View {
        private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint targetMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF overlayTargetRect = new RectF();
        private Bitmap bitmap;
        private Canvas bitmapCanvas;

        private int overlayBackgroundColor;
        private int overlayTargetStrokeColor;
        private int overlayTargetStrokeWidth;
        private float overlayTargetCornerRadius;

        public OverlayView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            // Default dim colour, stroke colour, stroke width and corner radius; the setters
            // replace them and trigger a new layout.
            this.overlayBackgroundColor = Color.parseColor("#66000000");
            this.overlayTargetStrokeColor = Color.parseColor("#ffa3b627");
            this.overlayTargetStrokeWidth = ScreenUtils.dp(5);
            this.overlayTargetCornerRadius = ScreenUtils.dp(4);

            targetPaint.setStyle(Paint.Style.FILL);
            targetPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            targetMarkPaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // A fresh bitmap matching the measured size is made on every measure pass; targetAt
            // and the setters call requestLayout to reach this point.
            createBitmap();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawBitmap();
            canvas.drawBitmap(bitmap, 0, 0, null);
            // The bitmap is recycled after each draw, so every draw depends on a measure pass
            // having created a new one since the previous draw.
            bitmap.recycle();
        }

        /**
         * Only requests layout; the new values take effect when onMeasure calls createBitmap.
         */
        private void createBitmapAndInvalidate() {
            requestLayout();
        }

        private void createBitmap() {
            // Stroke colour and width are copied into the paint here, which is why a setter change
            // needs a new measure pass.
            targetMarkPaint.setColor(overlayTargetStrokeColor);
            targetMarkPaint.setStrokeWidth(overlayTargetStrokeWidth);

            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
            bitmapCanvas = new Canvas(bitmap);
        }

        /**
         * Order matters: dim fill, then clear the window, then stroke; stroking before clearing
         * would erase the stroke's inner half.
         */
        private void drawBitmap() {
            bitmapCanvas.drawColor(overlayBackgroundColor);
            bitmapCanvas.drawRoundRect(overlayTargetRect, overlayTargetCornerRadius, overlayTargetCornerRadius, targetPaint);
            bitmapCanvas.drawRoundRect(overlayTargetRect, overlayTargetCornerRadius, overlayTargetCornerRadius, targetMarkPaint);
        }

        /**
         * A null rectangle is ignored and keeps the previous target.
         */
        public void targetAt(@Nullable Rect targetTarget) {
            if (targetTarget == null) return;

            overlayTargetRect.set(targetTarget);
            requestLayout();
        }

        public void setOverlayBackgroundColor(int overlayBackgroundColor) {
            this.overlayBackgroundColor = overlayBackgroundColor;
            createBitmapAndInvalidate();
        }

        public void setOverlayTargetStrokeColor(int overlayTargetStrokeColor) {
            this.overlayTargetStrokeColor = overlayTargetStrokeColor;
            createBitmapAndInvalidate();
        }

        public void setOverlayTargetStrokeWidth(int overlayTargetStrokeWidth) {
            this.overlayTargetStrokeWidth = overlayTargetStrokeWidth;
            createBitmapAndInvalidate();
        }

        public void setOverlayTargetCornerRadius(float overlayTargetCornerRadius) {
            this.overlayTargetCornerRadius = overlayTargetCornerRadius;
            createBitmapAndInvalidate();
        }
    }

    /**
     * Wraps one tooltip created at once; each setter changes it immediately, and the close delay
     * stays 0 unless set.
     */
    public static final class Builder {
        private final RecommendationIntroTooltip tooltip;
        private long closeDelayMillis;

        private Builder(View anchorView) {
            tooltip = new RecommendationIntroTooltip(anchorView);
        }

        public Builder heading(CharSequence text) {
            tooltip.setHeadingText(text);
            return this;
        }

        public Builder gotItText(CharSequence text) {
            tooltip.setGotItText(text);
            return this;
        }

        public Builder description(CharSequence text) {
            tooltip.setDescriptionText(text);
            return this;
        }

        public Builder overlayTargetStrokeColor(int color) {
            tooltip.setOverlayTargetStrokeColor(color);
            return this;
        }

        public Builder listener(OnRecommendationIntroTooltipListener onRecommendationIntroTooltipListener) {
            tooltip.setOnRecommendationIntroTooltipListener(onRecommendationIntroTooltipListener);
            return this;
        }


        public Builder closeDelay(long delayMillis) {
            this.closeDelayMillis = delayMillis;
            return this;
        }

        /**
         * Passes the stored close delay to the base class's show.
         */
        public void show() {
            tooltip.show(closeDelayMillis);
        }
    }

}
