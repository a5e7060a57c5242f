package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the images of an HTML text shown in a {@link TextView}. Each image first takes no room;
 * once downloaded it is scaled to the given width and the text view is redrawn.
 */
public class PicassoImageGetter implements Html.ImageGetter {

    private static final String TAG = "PicassoImageGetter";

    private final Context mContext;
    private final TextView mTextView;
    private final int mWidth;

    /**
     * The loader keeps only weak references to its targets, so they are held here.
     */
    private final List<Target> mTargets = new ArrayList<>();

    /**
     * @param width width in pixels the images are scaled to; 0 or less keeps their own size
     */
    public PicassoImageGetter(Context context, TextView textView, int width) {
        mContext = context;
        mTextView = textView;
        mWidth = width;
    }

    @Override
    public Drawable getDrawable(String source) {
        final ImageHolder holder = new ImageHolder();
        if (mContext == null || TextUtils.isEmpty(source)) {
            return holder;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                int width = mWidth > 0 ? mWidth : bitmap.getWidth();
                int height = bitmap.getWidth() > 0 ? bitmap.getHeight() * width / bitmap.getWidth() : bitmap.getHeight();
                drawable.setBounds(0, 0, width, height);
                holder.setDrawable(drawable);
                holder.setBounds(0, 0, width, height);
                mTargets.remove(this);
                if (mTextView != null) {
                    // Setting the same text again makes the view measure the new image.
                    mTextView.setText(mTextView.getText());
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                LOG.e(TAG, "Image cannot be loaded: " + source);
                mTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        mTargets.add(target);
        try {
            PicassoUtil.getInstance().getPicasso(mContext).load(source).into(target);
        } catch (RuntimeException e) {
            LOG.e(TAG, "Image cannot be requested: " + source, e);
            mTargets.remove(target);
        }
        return holder;
    }

    /**
     * Stands in for an image until it is downloaded, then draws it.
     */
    private static class ImageHolder extends BitmapDrawable {

        private Drawable mDrawable;

        @SuppressWarnings("deprecation")
        ImageHolder() {
            super();
            setBounds(0, 0, 0, 0);
        }

        void setDrawable(Drawable drawable) {
            mDrawable = drawable;
        }

        @Override
        public void draw(Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }
}
