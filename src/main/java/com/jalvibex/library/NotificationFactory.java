/*
 * Builds an ongoing notification whose tap and single action both fire one immutable pending
 * intent that starts the bug-report proxy activity in a new task. On Android O and later it first
 * creates a low-importance channel when that channel is missing; earlier versions use the
 * channel-less builder. Any runtime failure while building is logged and yields null, so callers
 * must handle a missing notification.
 */
package com.jalvibex.library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalvibex.library.ui.NotificationBugReportProxyActivity;

/**
 * Makes the library's ongoing notification (shown while the screen is being captured): it says
 * reporting is on, and a tap or its Send button opens the report dialog.
 */
public final class NotificationFactory {

    private static final String CHANNEL_ID = "issue_reporting";
    /**
     * Constant id returned by getNotificationId, so every notification made here shares one id.
     */
    private static final int NOTIFICATION_ID = 0x4a4c56;

    private final Context mContext;

    NotificationFactory(Context context) {
        mContext = context;
    }

    public int getNotificationId() {
        return NOTIFICATION_ID;
    }

    /** The notification; null when it cannot be made. */
    public Notification createNotification(Context context) {
        // A null context falls back to the application context given at construction.
        Context ctx = context != null ? context : mContext;
        try {
            Intent report = new Intent(ctx, NotificationBugReportProxyActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeat calls reuse one pending intent,
            // and FLAG_IMMUTABLE stops the receiver from changing its intent.
            PendingIntent reportIntent = PendingIntent.getActivity(ctx, 0, report,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = ctx.getSystemService(NotificationManager.class);
                if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            ctx.getString(t4_2.B0), NotificationManager.IMPORTANCE_LOW));
                }
                builder = new Notification.Builder(ctx, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(ctx);
            }
            return builder
                    .setSmallIcon(android.R.drawable.ic_menu_camera)
                    .setContentTitle(ctx.getString(t4_2.C0))
                    .setContentText(ctx.getString(t4_2.D0))
                    .setContentIntent(reportIntent)
                    .addAction(new Notification.Action.Builder(null, ctx.getString(t4_2.E0), reportIntent).build())
                    .setOngoing(true)
                    .build();
        } catch (RuntimeException e) {
            Logger.error("NotificationFactory", "could not make the notification", e);
            return null;
        }
    }
}
