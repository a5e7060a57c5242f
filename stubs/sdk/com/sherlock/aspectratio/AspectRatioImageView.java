// Stand-in for an aspect-ratio image view library (not served by any registry): a small working version.
package com.sherlock.aspectratio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps a width-to-height ratio: it takes the width it is given and sets its
 * height to width / ratio, unless that does not fit the height it may have, in which case it
 * takes that height and sets the width from it. With no ratio set it measures as a plain
 * ImageView.
 */
public class AspectRatioImageView extends ImageView {

    private float widthHeightRatio;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets width / height (for example 0.5625 for 1080 x 1920); 0 or less turns it off. */
    public void setWidthHeightRatio(float ratio) {
        if (ratio != widthHeightRatio) {
            widthHeightRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (widthHeightRatio <= 0f) {
            return;
        }
        int width = getMeasuredWidth();
        int height = Math.round(width / widthHeightRatio);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.UNSPECIFIED && height > maxHeight) {
            height = maxHeight;
            width = Math.round(height * widthHeightRatio);
        }
        setMeasuredDimension(width, height);
    }
}
