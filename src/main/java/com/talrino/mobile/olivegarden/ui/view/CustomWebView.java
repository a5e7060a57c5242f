package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrino.mobile.olivegarden.utils.LOG;

/**
 * A WebView that reports page events to an {@link OnCustomWebView} listener: page start and end,
 * progress, errors and link taps. Link taps are either loaded in this view (the default) or, after
 * {@code setIsHandlingWithWebView(false)}, left to the listener only.
 */
public class CustomWebView extends WebView {

    private static final String TAG = CustomWebView.class.getSimpleName();

    /** Description passed to {@link OnCustomWebView#OnError} for a certificate error. */
    public static final String SSL_ERROR_DESCRIPTION = "onReceivedSslError";

    private OnCustomWebView mListener;
    /** True: tapped links load in this view. False: only the listener gets them. */
    private boolean mIsHandlingWithWebView = true;

    /**
     * Receives the events of the web view.
     */
    public interface OnCustomWebView {
        void onPageStarted(String url);

        void onPageFinished(String url);

        /** A load failed; for a certificate error the description is "onReceivedSslError". */
        void OnError(int errorCode, String description);

        /** A link was tapped. */
        void onShouldOverrideUrl(String url);

        void onProgressChanged();
    }

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnWebViewListener(OnCustomWebView listener) {
        mListener = listener;
    }

    /**
     * @param isHandling true to load tapped links in this view, false to leave them to the listener
     */
    public void setIsHandlingWithWebView(boolean isHandling) {
        mIsHandlingWithWebView = isHandling;
    }

    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mListener != null) {
                    mListener.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mListener != null) {
                    mListener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself counts, not of one of its resources.
                if (request == null || request.isForMainFrame()) {
                    reportError(error.getErrorCode(), String.valueOf(error.getDescription()));
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with a bad certificate are never shown.
                handler.cancel();
                reportError(ERROR_FAILED_SSL_HANDSHAKE, SSL_ERROR_DESCRIPTION);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (mListener != null) {
                    mListener.onProgressChanged();
                }
            }
        });
    }

    /** Returns true when the view must not load the URL itself. */
    private boolean handleUrl(String url) {
        LOG.d(TAG, "Link: " + url);
        if (mListener != null) {
            mListener.onShouldOverrideUrl(url);
        }
        return !mIsHandlingWithWebView;
    }

    private void reportError(int errorCode, String description) {
        LOG.e(TAG, "Load error " + errorCode + ": " + description);
        if (mListener != null) {
            mListener.OnError(errorCode, description);
        }
    }
}
