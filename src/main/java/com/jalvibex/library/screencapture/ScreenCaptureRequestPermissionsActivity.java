/*
 * Asks the system for media-projection consent and sends the outcome to the MediaProjectionHandler
 * kept in a static weak reference that the service reads too. onCreate checks that the library is
 * launched and that the ComponentRegistry allows it, then startScreenCaptureActivityOrFinish
 * either records a NoVideoReason or opens the system consent intent. onActivityResult posts code
 * 1000 with the consent Intent on success or 1001 on refusal, then finishes. onStop reports 1001
 * whenever no RESULT_OK arrived. setMediaProjectionHandler must run before this activity starts,
 * and something else must keep the handler strongly reachable.
 */
package com.jalvibex.library.screencapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.JalvibexInternalAdapter;
import com.jalvibex.library.ComponentRegistry;
import com.jalvibex.library.Logger;
import com.jalvibex.library.ThreadHelper;
import com.jalvibex.library.data.NoVideoReason;

import java.lang.ref.WeakReference;

public final class ScreenCaptureRequestPermissionsActivity extends Activity {

    /**
     * The extra is written by getIntent and read in onCreate, and only a true value leads to the
     * consent dialog.
     */
    private static final String EXTRA_VIDEO_RECORDING = "jalvibex:requestVideoRecording";

    /**
     * Lets onActivityResult tell the consent result apart from any other result delivered to this
     * activity.
     */
    private static final int REQUEST_MEDIA_PROJECTION_CODE = 100;
    private static final boolean sIsVerbose = false;
    private static final String sLogTag = ScreenCaptureRequestPermissionsActivity.class.getSimpleName();

    /**
     * A weak reference, so getMediaProjectionHandler returns null both before any handler is set
     * and after the handler is collected, and every caller checks for null.
     */
    private static WeakReference<MediaProjectionHandler> sMediaProjectionHandlerRef;

    public static Intent getIntent(Activity activity, boolean prompt){
        final Intent intent = new Intent(activity, ScreenCaptureRequestPermissionsActivity.class);
        intent.putExtra(EXTRA_VIDEO_RECORDING, prompt);
        return intent;
    }

    static MediaProjectionHandler getMediaProjectionHandler(){
        return sMediaProjectionHandlerRef != null ? sMediaProjectionHandlerRef.get() : null;
    }

    /**
     * Starts true and is cleared only on RESULT_OK, so onStop reports 1001 for every exit path
     * that never received consent.
     */
    private boolean mCaptureIntentFailed = true;

    /**
     * Any exception thrown by the listener is logged and swallowed, so a failing listener cannot
     * break the lifecycle callback that reports it.
     */
    private void informListenerWithoutScreenCapture(int result, boolean finalFailure) {
        MediaProjectionHandler handler = getMediaProjectionHandler();
        if (handler != null) {
            try {
                handler.notifyListener(result, null, finalFailure);
            } catch (Exception e) {
                Logger.error(sLogTag, "ScreenCapture.informListenerWithoutScreenCapture() method failed", e);
            }
        }
    }

    /**
     * On API 34 and later the intent is built with the default-display config. Only
     * ActivityNotFoundException turns into false; any other exception propagates to onCreate's
     * catch, which reports 1003.
     */
    private boolean safeStartScreenCaptureActivity() {
        try {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent screenCaptureIntent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ?
                    mediaProjectionManager.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay()) :
                    mediaProjectionManager.createScreenCaptureIntent();
            startActivityForResult(screenCaptureIntent, REQUEST_MEDIA_PROJECTION_CODE);
        } catch (ActivityNotFoundException ignored) {
            return false;
        }
        return true;
    }

    /**
     * A null argument is ignored, so the previously stored handler stays in place.
     */
    static void setMediaProjectionHandler(MediaProjectionHandler mediaProjectionHandler){
        if (mediaProjectionHandler != null) {
            sMediaProjectionHandlerRef = new WeakReference<>(mediaProjectionHandler);
        }
    }

    private void startScreenCaptureActivityOrFinish() {
        NoVideoReason noVideoReason = null;
        JalvibexEnvironment jalvibexEnvironment = JalvibexEnvironment.getInstance();

        // Recording is treated as user-disabled only when both conditions hold: video is disabled
        // in settings and the session has not allowed recording. A cancel in onActivityResult
        // clears that permission, so the next attempt ends here without showing the dialog.
        if (jalvibexEnvironment.getSettings().isVideoDisabled() && !jalvibexEnvironment.getSessionState().isRecordingAllowed()) {
            Logger.warn(sLogTag,"startScreenCaptureActivityOrFinish: NoVideoReason.UserDisabled", true);
            noVideoReason = NoVideoReason.UserDisabled;
        } else {
            if (!safeStartScreenCaptureActivity()) {
                Logger.warn(sLogTag,"startScreenCaptureActivityOrFinish: NoVideoReason.MediaProjectionUnsupported", true);
                noVideoReason = NoVideoReason.MediaProjectionUnsupported;
            }
        }

        if (noVideoReason != null) {
            jalvibexEnvironment.setNoVideoReason(noVideoReason);

            // UserDisabled is reported as 1001 and MediaProjectionUnsupported as 1003, and
            // finalFailure is false in both cases.
            informListenerWithoutScreenCapture(
                noVideoReason == NoVideoReason.UserDisabled ?
                    1001 :
                    1003,
                    false);
            // The activity finishes only on failure; on success it stays open until
            // onActivityResult runs.
            finish();
        }
    }

    /**
     * Every finish path, including those in onCreate and onActivityResult, goes through here, so
     * the close animation is always suppressed.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (requestCode == REQUEST_MEDIA_PROJECTION_CODE) {
            // resultCode 0 equals RESULT_CANCELED, so both a cancel and a result with no data
            // Intent count as refusal.
            if (resultCode == 0 || intent == null) {
                JalvibexEnvironment jalvibexEnvironment = JalvibexEnvironment.getInstance();

                if (jalvibexEnvironment.getSettings().isVideoDisabled() && resultCode == Activity.RESULT_CANCELED) {
                    jalvibexEnvironment.getSessionState().setRecordingAllowed(false);
                }

                final MediaProjectionHandler handler = getMediaProjectionHandler();
                if (handler != null) {
                    handler.notifyListener(1001, null, false);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // Cleared before the post so that onStop, which can run before the posted
                // runnable, does not report 1001 after consent was granted.
                mCaptureIntentFailed = false;
                // Notifying through ThreadHelper.post runs the listener after this callback
                // returns. The handler is read again inside the runnable because the weak
                // reference may be cleared by then.
                ThreadHelper.post(() -> {
                    MediaProjectionHandler handler = getMediaProjectionHandler();
                    if (handler != null) {
                        try {
                            handler.notifyListener(1000, intent, false);
                        } catch (Exception | OutOfMemoryError e) {
                            Logger.error(sLogTag, "Failed to notify ScreenCapture.", e);
                        }
                    }
                });
            }
        }

        // The activity finishes for every request code, so it never outlives a single result.
        finish();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the library is not launched, for example after the system recreates this activity
        // in a new process, it is marked as restored after a kill and closed without prompting.
        if (!JalvibexInternalAdapter.isLaunched()) {
            JalvibexInternalAdapter.markRestoredAfterKill(getApplication());
            finish();
            return;
        }

        try {
            ComponentRegistry componentRegistry = JalvibexEnvironment.getInstance().getComponentRegistry();

            // The prompt path runs only when a registry exists and its isEnabled check for this
            // class returns false. A null registry is logged with the environment's status message
            // before finishing.
            if (componentRegistry != null && !componentRegistry.isEnabled(ScreenCaptureRequestPermissionsActivity.class)) {
                boolean requestVideoRecording = getIntent().getBooleanExtra(EXTRA_VIDEO_RECORDING, false);

                // A non-null savedInstanceState means the activity is being recreated, so the
                // dialog is not launched a second time over a request that may still be pending.
                if (savedInstanceState == null && requestVideoRecording) {
                    startScreenCaptureActivityOrFinish();
                } else {
                    finish();
                }
            } else {
                if (componentRegistry == null) {
                    Logger.log(sLogTag, "JalvibexEnvironment is not initialized: " + JalvibexEnvironment.getInstance().getStatusMessage());
                }
                finish();
            }
        } catch (Exception | OutOfMemoryError e) {
            Logger.error(sLogTag, "ScreenCaptureRequestPermissionsActivity.onCreate() method failed", e);
            informListenerWithoutScreenCapture(1003, false);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ComponentRegistry componentRegistry = JalvibexEnvironment.getInstance().getComponentRegistry();
        // Registry state 0 is passed as finalFailure to the listener.
        boolean releaseMediaProjectionToken = componentRegistry.getState() == 0;
        try {
            if (mCaptureIntentFailed) {
                informListenerWithoutScreenCapture(1001, releaseMediaProjectionToken);
            }
        } catch (Exception | OutOfMemoryError e) {
            informListenerWithoutScreenCapture(1003, releaseMediaProjectionToken);
            Logger.error(sLogTag, "ScreenCaptureRequestPermissionsActivity.onStop() method failed", e);
        }
    }
}
