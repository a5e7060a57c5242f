/*
 * Posts a high-importance notification for an order on a channel created on API 26 and up; when a
 * curbside token is present, tapping it opens MainActivity with that token.
 */
package com.talrino.mobile.olivegarden.geofence;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;

public class GeofenceNotification {
    private static final String TAG = "GeofenceNotification";

    /**
     * Shows Geo-fence Notification
     */
    public static void showNotification(Context context,
                                        String geoFenceTitle,
                                        String geoFenceBody,
                                        String curbSideToken,
                                        String mOrderId) {

        String punchOutUri = "https://m.restaurant.example/customer-service/curbside-checkin?src=geodetect&cmpid=br:lh_ch:SMSN_ca:GeoDetect&tkn=" + curbSideToken;
        Log.d(TAG, "punchOutUri:  " + punchOutUri);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists with this id does not add a second channel, so
        // this runs on every call without duplicating it.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("Geo-Detect-channel-01",
                    "Geo-Detect Notification",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        // MainActivity receives the curbside token under the PUNCHOUT_URL extra.
        intent.putExtra("PUNCHOUT_URL", curbSideToken);
        PendingIntent pendingIntent = null;
        // With a null token no PendingIntent is made, so the notification has no content intent
        // and tapping it opens nothing. FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with
        // the same request code before creating this one.
        if (curbSideToken != null) {
            pendingIntent = PendingIntent.getActivity(context,
                    GeofenceUtils.trimAnyNumberToInt(mOrderId),
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        Notification notification = new NotificationCompat.Builder(context, "Geo-Detect-channel-01")
                .setSmallIcon(R.drawable.notification_logo)
                .setColor(ContextCompat.getColor(context, R.color.black))
                .setAutoCancel(true)
                .setContentTitle(geoFenceTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(geoFenceBody))
                .setContentIntent(pendingIntent)
                .setContentText(geoFenceBody)
                .build();
        // The notification id comes from the order id through the same GeofenceUtils call as the
        // request code, so a later notification for the same order replaces the earlier one
        // instead of stacking.
        notificationManager.notify(GeofenceUtils.trimAnyNumberToInt(mOrderId), notification);
    }
}
