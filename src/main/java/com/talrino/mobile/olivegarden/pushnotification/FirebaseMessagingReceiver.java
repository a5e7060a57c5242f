/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification built only from
 * its data payload. onMessageReceived pulls out the deeplink, message text and image URL keys and
 * hands them to sendNotification, along with the whole data map. That method chooses the tap
 * target and copies every data entry into the intent extras. It then optionally downloads an
 * image, makes sure the notification channel exists on Android 8 and later, and posts the
 * notification under a random id.
 */
package com.talrino.mobile.olivegarden.pushnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

/**
 * FirebaseMessagingReceiver
 *
 */

public class FirebaseMessagingReceiver extends FirebaseMessagingService {

    private static final String TAG = "MyFMService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFMService", "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d("MyFMService", "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d("MyFMService", "FCM Data Message: " + remoteMessage.getData());
        Log.d("MyFMService", "FCM Data Message: " + remoteMessage.getData().get("adb_deeplink"));
        // Keys absent from the payload come back as null, so a message without adb_deeplink opens
        // MainActivity and one without attachment-url gets no image; the notification payload is
        // only logged, never shown.
        Map<String, String> data = remoteMessage.getData();

        sendNotification(data.get("adb_deeplink"), data.get("message"), data.get("attachment-url"), data);

    }

    /**
     * Create and show a notification containing the received FCM message.
     *
     * @param deeplinkString deeplink to open, or null to open the main screen.
     * @param message        FCM message body received.
     * @param imageUrl       optional image to show in the notification.
     * @param data           FCM data payload, passed on as intent extras.
     */
    private void sendNotification(String deeplinkString, String message, String imageUrl, Map<String, String> data) {

        Intent intent;

        // A deeplink string becomes a VIEW intent, resolved by whichever activity handles that
        // URI; otherwise the main screen is opened.
        if (deeplinkString != null && Uri.parse(deeplinkString) != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkString));
        } else {
            intent = new Intent(this, MainActivity.class);
        }

        // CLEAR_TOP brings an already running target activity forward and removes the activities
        // stacked above it, instead of starting a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        // Every data value is copied as a string extra, so the opened screen can read the same
        // keys, including adb_deeplink and message.
        for(String key : data.keySet()) {
            bundle.putString(key, data.get(key));
        }
        intent.putExtras(bundle);

        // FLAG_ONE_SHOT lets this pending intent fire only once, which matches setAutoCancel
        // dismissing the notification on tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "fcm_default_channel")
                        .setSmallIcon(R.drawable.notification_logo)
                        .setColor(ContextCompat.getColor(this, R.color.black))
                        .setContentTitle("Prairie Grill")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setChannelId("fcm_default_channel")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        // The image is fetched synchronously, so the notification is posted only after the
        // download finishes or fails; on failure the text-only BigTextStyle stays in place.
        if (imageUrl != null) {
        Bitmap bitmap = getBitmapFromURL(imageUrl);
            // A decoded bitmap replaces the big text style with a big picture, and
            // bigLargeIcon(null) hides the thumbnail while the notification is expanded.
            if (bitmap != null)
                notificationBuilder.setLargeIcon(bitmap).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
        }

        // Generate random numbers between 1000 and 9998
        int id = this.random.nextInt(8999) + 1000;

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8 on. Creating one whose id already exists does not
        // change that channel's importance, so repeating this on every message is harmless. From
        // then on the channel's IMPORTANCE_HIGH, rather than PRIORITY_MAX, decides how prominently
        // the notification appears.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "fcm_default_channel",
                    "General",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // Because the id differs from message to message, earlier notifications stay visible;
        // notify with an id that is already showing replaces that notification.
        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }

    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, and the caller
            // then shows the notification without a picture.
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a badly formed URL also ends up here and
            // yields null.
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * One generator per service instance, reused for every notification id.
     */
    private Random random = new Random();
}
