package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.io.File;

/**
 * Loads images into views through one shared image loader (with its memory cache), built from
 * the application context on first use.
 */
public final class PicassoUtil {

    private static final String TAG = "PicassoUtil";

    private static PicassoUtil sInstance;

    private Picasso mPicasso;

    private PicassoUtil() {
    }

    public static synchronized PicassoUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PicassoUtil();
        }
        return sInstance;
    }

    /**
     * The shared loader, created from the application context of {@code context}.
     */
    public synchronized Picasso getPicasso(Context context) {
        if (mPicasso == null) {
            mPicasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return mPicasso;
    }

    /**
     * Shows the image at {@code path} (an http(s) address or a local file) in the view, fitted
     * inside it. Nothing happens without a context, a view or a path.
     */
    public void loadImage(Context context, ImageView imageView, String path) {
        if (context == null || imageView == null || TextUtils.isEmpty(path)) {
            return;
        }
        try {
            Picasso picasso = getPicasso(context);
            if (path.startsWith("http://") || path.startsWith("https://")) {
                picasso.load(path).fit().centerInside().into(imageView);
            } else {
                picasso.load(new File(path)).fit().centerInside().into(imageView);
            }
        } catch (RuntimeException e) {
            LOG.e(TAG, "Image cannot be loaded: " + path, e);
        }
    }
}
