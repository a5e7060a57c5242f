package on;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Device side of the device-profiling SDK's hidden web page. It gives the device values the
 * profiling address carries (collection start time, OS version, model, hardware, app id, Android
 * id) and, as the page's script interface, takes the page's result: values added one by one, then
 * a status code, a supported flag and the result data. The result is told once, on the main
 * thread, to the {@link Callback}; after {@link #stop()} nothing more is taken or told.
 */
public class DeviceInfo {

    /** Hears that the page delivered its result. */
    public interface Callback {
        void onFinished();
    }

    private final Application mApplication;
    private final Callback mCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final long mStartTime = System.currentTimeMillis();
    private final List<String> mValues = new ArrayList<>();
    private Integer mStatusCode;
    private boolean mSupported;
    private String mData;
    private boolean mFinished;
    private boolean mStopped;

    public DeviceInfo(Application application, Callback callback) {
        mApplication = application;
        mCallback = callback;
    }

    /** Takes no more results and tells nothing more. */
    public synchronized void stop() {
        mStopped = true;
    }

    /** When collection started, in milliseconds since the epoch. */
    public String startTime() {
        return String.valueOf(mStartTime);
    }

    public String systemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String model() {
        return Build.MODEL;
    }

    public String hardWareType() {
        return Build.HARDWARE;
    }

    /** The app's package name. */
    public String appIdentifier() {
        return mApplication.getPackageName();
    }

    public String androidId() {
        return Settings.Secure.getString(mApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True when the page said profiling is supported on this device. */
    public synchronized boolean isSupported() {
        return mSupported;
    }

    /** The page's result data; null before the result. */
    public synchronized String getData() {
        return mData;
    }

    /** The values the page added, in order. */
    public synchronized String[] getValues() {
        return mValues.toArray(new String[0]);
    }

    /** The page's status code; null before the result. */
    public synchronized Integer getStatusCode() {
        return mStatusCode;
    }

    /** Called by the page: adds one value. */
    @JavascriptInterface
    public synchronized void addValue(String value) {
        if (!mStopped && !mFinished) {
            mValues.add(value);
        }
    }

    /** Called by the page with its result; only the first result is taken. */
    @JavascriptInterface
    public void finish(int statusCode, boolean supported, String data) {
        synchronized (this) {
            if (mStopped || mFinished) {
                return;
            }
            mFinished = true;
            mStatusCode = statusCode;
            mSupported = supported;
            mData = data;
        }
        mMainHandler.post(() -> {
            boolean stopped;
            synchronized (DeviceInfo.this) {
                stopped = mStopped;
            }
            if (!stopped && mCallback != null) {
                mCallback.onFinished();
            }
        });
    }
}
