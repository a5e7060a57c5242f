package com.lormeto.cyfsecurity;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import logging.Logger;
import on.CrashReporter;
import on.DeviceInfo;
import on.StringDecoder;

/**
 * WebView Service class that talks to JavaScript
 */
public class CYFWebViewService extends Service {

    private String baseUrl;
    private String sessionId;
    private String startTimeOverride;

    static { initStrings(false); }

    private WebView webView;
    private DeviceInfo deviceInfo;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // ensure all bootstrap work runs on main thread
            mainHandler.post(new Runnable() {
                static String tag;
                static String messagePrefix;

                static { initStrings(false); }

                public static void initStrings(boolean b) {
                    if (b) initStrings(false);
                    tag = (StringDecoder.decode((""))); messagePrefix = (StringDecoder.decode((""))); }

                @Override
                public void run() {
                    try {
                        setupWebView();
                    } catch (Exception e) {
                        Logger.d(tag, messagePrefix + e.getMessage());
                        stopSelf();
                    }
                }
            });
        } catch (Exception e) {
            Logger.d(logTag, createErrorMessage + e.getMessage());
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Perform a safe teardown on main
        try {
            resetWebView();
            stopSelf();
        } catch (Exception e) {
            Logger.d(logTag, destroyErrorMessage + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        mainHandler.post(new Runnable() {
            static String sessionKey;
            static String tag;
            static String baseUrlKey;
            static String errorPrefix;
            static String startTimeExtraKey;

            static { initStrings(false); }

            public static void initStrings(boolean b) {
                if (b) initStrings(false);
                sessionKey = (StringDecoder.decode((""))); tag = (StringDecoder.decode((""))); baseUrlKey = (StringDecoder.decode((""))); errorPrefix = (StringDecoder.decode((""))); startTimeExtraKey = (StringDecoder.decode(("")));
            }

            @Override
            public void run() {
                try {
                    String url = intent.getStringExtra(baseUrlKey);
                    String sessionId = intent.getStringExtra(sessionKey);
                    startTimeOverride = intent.getStringExtra(startTimeExtraKey);
                    baseUrl = url;
                    CYFWebViewService.this.sessionId = sessionId;
                    if (webView != null && baseUrl != null) {
                        configureWebView();
                    }

                } catch (Exception e) {
                    ((Logger) null).d(tag, errorPrefix + e.getMessage());
                }
            }
        });
        return START_NOT_STICKY;
    }

    public void configureWebView() {
        try {
            WebSettings settings = webView.getSettings();

            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAllowFileAccess(false);
            settings.setDomStorageEnabled(false);

            webView.addJavascriptInterface(deviceInfo, jsInterfaceName);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return true;
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                static String messagePrefix;
                static String tag;

                static { initStrings(false); }

                public static void initStrings(boolean b) {
                    if (b) initStrings(false);
                    messagePrefix = (StringDecoder.decode((""))); tag = (StringDecoder.decode((""))); }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    try {
                        sendDeviceInfo();
                    } catch (Exception e) {
                        Logger.d(tag, messagePrefix + e.getMessage());
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    shutdown();
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    shutdown();
                    super.onReceivedHttpError(view, request, errorResponse);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    shutdown();
                    super.onReceivedSslError(view, handler, error);
                }
            });

            webView.loadUrl(startUrl);
        } catch (Exception e) {
            Logger.d(logTag, loadErrorMessage + e.getMessage());
            CrashReporter.report(e);
        }
    }

    private void  setupWebView() {
        try {
            webView = new WebView(getApplicationContext());
            webView.setAccessibilityDelegate(null);

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // create DeviceInfo only if null (service-level singleton)
            if (deviceInfo == null) {
                deviceInfo = new DeviceInfo(getApplication(), new DeviceInfo.Callback() {
                    @Override
                    public void onFinished() {
                        resetAfterCallback();
                        sendStatusBroadcast();
                        stopSelf();
                    }
                });
            }

        } catch (Exception e) {
            Logger.d(logTag, setupErrorMessage + e.getMessage());
            sendStopBroadcast();
            CrashReporter.report(e);
        }
    }

    private synchronized void resetAfterCallback() {
        resetWebView();
    }

    private synchronized void resetWebView() {
        try {
            mainHandler.post(new Runnable() {
                static String blankUrl;
                static String interfaceName;

                static { initStrings(false); }

                public static void initStrings(boolean b) {
                    if (b) initStrings(false);
                    blankUrl = (StringDecoder.decode((""))); interfaceName = (StringDecoder.decode((""))); }

                @Override
                public void run() {
                    try {
                        if (webView != null) {
                            webView.stopLoading();
                            webView.removeJavascriptInterface(interfaceName);
                            webView.clearHistory();
                            webView.clearCache(true);
                            webView.setWebViewClient(null);
                            webView.setWebChromeClient(null);

                            webView.loadUrl(blankUrl);

                            webView.clearFormData();
                            webView.clearSslPreferences();
                            webView.clearFocus();
                            webView.clearView();
                            webView.removeAllViewsInLayout();
                            webView.removeAllViews();
                            webView.clearAnimation();

                            // destroy after a short delay
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    releaseWebView();
                                }
                            }, 50);
                        }
                    } catch (Exception ignore) {}
                }


            });
        } catch (Exception e) {
            Logger.d(logTag, clearErrorMessage + e.getMessage());
            CrashReporter.report(e);
        }
    }

    private void releaseWebView() {
        try {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            Logger.d(logTag, releaseErrorMessage + e.getMessage());
        }
    }

    private synchronized void shutdown() {
        sendCancelBroadcast();
        resetWebView();
        deviceInfo.stop();
        stopSelf();
    }

    private synchronized void sendDeviceInfo() {
        try {
            Uri uri = Uri.parse(baseUrl);
            Uri.Builder uriBuilder = uri.buildUpon();
            uriBuilder.appendPath(pathRoot);
            uriBuilder.appendPath(pathSegment);

            uriBuilder.appendQueryParameter(queryParamKey, queryValue);
            uriBuilder.appendQueryParameter(startTimeKey,
                    (startTimeOverride == null) ? deviceInfo.startTime() : startTimeOverride);
            uriBuilder.appendQueryParameter(versionKey, deviceInfo.systemVersion());
            uriBuilder.appendQueryParameter(modelKey, deviceInfo.model());
            uriBuilder.appendQueryParameter(hardwareKey, deviceInfo.hardWareType());
            uriBuilder.appendQueryParameter(appIdKey, deviceInfo.appIdentifier());
            uriBuilder.appendQueryParameter(androidIdKey, deviceInfo.androidId());

            if (sessionId != null) {
                uriBuilder.appendQueryParameter(userKey, sessionId);
            }

            String serviceURL = uriBuilder.toString();

            String script = jsPrefix + serviceURL + jsSuffix;

            webView.evaluateJavascript(script, null);

            if( sessionId != null ) {
                EventTracker.getInstance().trackEvent(14);
            }
        } catch (Exception e) {
            Logger.d(logTag, queryErrorMessage + e.getMessage());
            CrashReporter.report(e);
        }
    }

    private synchronized void sendStatusBroadcast() {
        try {
            Intent intent = new Intent(this, CYFWebViewBroadCastReceiver.class);
            intent.setAction(broadcastAction);
            intent.putExtra(dataExtraKey, getDataValue());
            intent.putExtra(arrayExtraKey, getStringArray());
            intent.putExtra(enabledExtraKey, isSupported());
            intent.putExtra(typeExtraKey, getStatusCode());
            sendBroadcast(intent);
        } catch (Exception e) {
            Logger.d(logTag, broadcastErrorMessage + e.getMessage());
        }
    }

    private synchronized void sendStopBroadcast() {
        try {
            Intent intent = new Intent(this, CYFWebViewBroadCastReceiver.class);
            intent.setAction(broadcastAction);
            intent.putExtra(stopExtraKey, true);
            sendBroadcast(intent);
        } catch (Exception e) {
            Logger.d(logTag, broadcastErrorMessage + e.getMessage());
        }
    }

    private synchronized void sendCancelBroadcast() {
        try {
            Intent intent = new Intent(this, CYFWebViewBroadCastReceiver.class);
            intent.setAction(broadcastAction);
            intent.putExtra(cancelExtraKey, true);
            sendBroadcast(intent);
        } catch (Exception e) {
            Logger.d(logTag, broadcastErrorMessage + e.getMessage());
        }
    }

    private String getDataValue() {
        String dataStatusValue = null;
        if (deviceInfo != null && deviceInfo.isSupported()) {
            dataStatusValue = deviceInfo.getData();
        }
        return dataStatusValue;
    }

    private String[] getStringArray() {
        String[] dataStringArrayValue = null;
        if (deviceInfo != null) {
            dataStringArrayValue = deviceInfo.getValues();
        }
        return dataStringArrayValue;
    }

    private boolean isSupported() {
        if (deviceInfo != null) {
            return deviceInfo.isSupported();
        }
        return false;
    }

    private Integer getStatusCode() {
        Integer statusCode = null;
        if (deviceInfo != null) {
            statusCode = deviceInfo.getStatusCode();
        }
        return statusCode;
    }


    static String enabledExtraKey;

    static String cancelExtraKey;

    static String versionKey;

    static String hardwareKey;

    static String userKey;

    static String queryParamKey;

    static String startTimeKey;

    static String modelKey;

    static String androidIdKey;

    static String appIdKey;

    static String dataExtraKey;

    static String typeExtraKey;

    static String arrayExtraKey;

    static String stopExtraKey;


    static String broadcastErrorMessage;


    static String setupErrorMessage;

    static String createErrorMessage;

    static String jsPrefix;

    static String queryErrorMessage;

    static String releaseErrorMessage;

    static String jsSuffix;

    static String jsInterfaceName;

    static String destroyErrorMessage;

    static String loadErrorMessage;

    static String clearErrorMessage;


    static String pathRoot;

    static String queryValue;

    static String startUrl;

    static String broadcastAction;
    static String pathSegment;

    static String logTag;

    public static void initStrings(boolean b) {
        if (b) initStrings(false);
         destroyErrorMessage = (StringDecoder.decode(("")));
         logTag = (StringDecoder.decode((""))); clearErrorMessage = (StringDecoder.decode((""))); cancelExtraKey = (StringDecoder.decode((""))); queryParamKey = (StringDecoder.decode((""))); createErrorMessage = (StringDecoder.decode((""))); queryValue = (StringDecoder.decode((""))); pathSegment = (StringDecoder.decode((""))); releaseErrorMessage = (StringDecoder.decode((""))); setupErrorMessage = (StringDecoder.decode((""))); pathRoot = (StringDecoder.decode((""))); modelKey = (StringDecoder.decode((""))); hardwareKey = (StringDecoder.decode((""))); broadcastAction = (StringDecoder.decode((""))); broadcastErrorMessage = (StringDecoder.decode((""))); loadErrorMessage = (StringDecoder.decode((""))); startTimeKey = (StringDecoder.decode((""))); jsPrefix = (StringDecoder.decode((""))); enabledExtraKey = (StringDecoder.decode((""))); appIdKey = (StringDecoder.decode((""))); androidIdKey = (StringDecoder.decode((""))); dataExtraKey = (StringDecoder.decode((""))); startUrl = (StringDecoder.decode((""))); stopExtraKey = (StringDecoder.decode((""))); jsSuffix = (StringDecoder.decode((""))); typeExtraKey = (StringDecoder.decode((""))); arrayExtraKey = (StringDecoder.decode((""))); versionKey = (StringDecoder.decode((""))); jsInterfaceName = (StringDecoder.decode((""))); userKey = (StringDecoder.decode((""))); queryErrorMessage = (StringDecoder.decode((""))); }
}
