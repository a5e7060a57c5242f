/*
 * Runs as a foreground service that turns start and pause intents into calls on the
 * MediaProjectionHandler, which it reads on each call from
 * ScreenCaptureRequestPermissionsActivity's static weak reference. A start intent either opens the
 * consent activity over the current activity or promotes the service to a media-projection
 * foreground service and reports 1002 or 1003 to the handler's listener. A pause intent goes to
 * pauseProjection, and destroying the service stops the projection. When the handler was never set
 * or has been collected, every command does nothing.
 */
package com.jalvibex.library.screencapture;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.ActivityTracker;
import com.jalvibex.library.NotificationFactory;
import com.jalvibex.library.util.gui.ViewUtils;

public final class ScreenCaptureMediaProjectionService extends Service {

    private static final String ACTION_START_SCREENCAPTURE = "JalvibexMediaProjectionService:start";
    private static final String ACTION_PAUSE_SCREENCAPTURE = "JalvibexMediaProjectionService:pause";

    /**
     * Actions travel as boolean extras keyed by the action strings, and onStartCommand tests start
     * before pause, so an intent that carries both extras is handled as a start.
     */
    public static Intent createPauseIntent(Context context){
        return createServiceIntent(context).putExtra(ACTION_PAUSE_SCREENCAPTURE, true);
    }

    public static Intent createServiceIntent(Context context) {
        return new Intent(context, ScreenCaptureMediaProjectionService.class);
    }

    public static Intent createStartIntent(Context context){
        return createServiceIntent(context).putExtra(ACTION_START_SCREENCAPTURE, true);
    }

    /**
     * Builds the notification from the environment's NotificationFactory and promotes the service
     * with the media-projection foreground type, using the factory's id so later updates replace
     * the same notification.
     */
    private void startForegroundNotification(){

        JalvibexEnvironment env = JalvibexEnvironment.getInstance();

        NotificationFactory notificationFactory = env.getNotificationFactory();

        Notification notification = notificationFactory.createNotification(this);

        // A null notification makes the service request its own stop through stopSelf.
        if (notification == null) {
            stopSelf();
        }

        startForeground(notificationFactory.getNotificationId(), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    /**
     * Returns true whenever a projection is already active. Below API 34, with no active
     * projection, it first enters the foreground and then asks for a prompt only if the handler
     * has never prompted. On API 34 and later with no active projection it returns false. The
     * foreground promotion is a side effect that callers get on the older-API path.
     */
    private boolean needsPermissionPrompt(){
        boolean needsPermission = false;
        MediaProjectionHandler handler = ScreenCaptureRequestPermissionsActivity.getMediaProjectionHandler();
        if (handler != null) {
            if (handler.isProjectionActive()) {
                needsPermission = true;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForegroundNotification();
                needsPermission = !handler.hasPrompted();
            }
        }
        return needsPermission;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Stopping the projection here keeps the capture from outliving the service that holds the
     * foreground notification.
     */
    @Override
    public void onDestroy() {
        MediaProjectionHandler handler = ScreenCaptureRequestPermissionsActivity.getMediaProjectionHandler();
        if (handler != null) {
            handler.stopProjection();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both flags default to false, so an intent with neither extra falls through to
        // START_NOT_STICKY with no effect.
        boolean action_start = intent.getBooleanExtra(ACTION_START_SCREENCAPTURE, false);
        boolean action_pause = intent.getBooleanExtra(ACTION_PAUSE_SCREENCAPTURE, false);

        MediaProjectionHandler handler = ScreenCaptureRequestPermissionsActivity.getMediaProjectionHandler();

        if (handler != null) {
            if (action_start) {
                if (!handler.isPaused()) {
                    // The consent screen can only be shown from a usable activity. If
                    // ViewUtils.canBeUsed rejects the current one, the start request is dropped
                    // and the listener is not notified.
                    if (needsPermissionPrompt()) {
                        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                        if (ViewUtils.canBeUsed(activity)) {
                            // Passing true sets the extra that makes the activity's onCreate
                            // launch the system consent dialog, and the zero transitions suppress
                            // the open animation.
                            activity.startActivity(ScreenCaptureRequestPermissionsActivity.getIntent(activity, true));
                            activity.overridePendingTransition(0,0);
                        }
                    } else {
                        boolean validProjectionState;
                        if (!handler.isPaused()) {
                            startForegroundNotification();
                            // Readiness is read only after the foreground promotion, and it picks
                            // between report code 1002 and 1003.
                            validProjectionState = handler.isProjectionReady();
                        } else {
                            // already started previously
                            validProjectionState = true;
                        }

                        if (validProjectionState) {
                            // notifying listener that media projection able to provide screencapture image
                            handler.notifyListener(1002, null, false);
                        } else {
                            // notifying listener that media projection unable to provide screencapture image
                            handler.notifyListener(1003, null, false);
                        }
                    }
                } else if (handler.isPaused() && handler.canRestart()) {
                    // notifying listener that media projection able to provide screencapture image
                    handler.notifyListener(1002, null, false);
                }
            } else if (action_pause) {
                // A pause intent is ignored whenever the same intent also carries the start extra,
                // because start is tested first.
                handler.pauseProjection();
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed, so a capture has to be started again by a new start intent.
        return START_NOT_STICKY;
    }
}
