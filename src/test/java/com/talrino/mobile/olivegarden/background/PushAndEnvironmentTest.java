/*
 * Drives two app-wide paths from outside. In the first, a data push is handed straight to the
 * messaging receiver service, and the test follows the posted notification's tap intent back into
 * the app. In the second, the environment screen is pointed at a second backend. Because served()
 * records request names for each backend, clearing the first backend's list before the later steps
 * makes any leftover call to it visible.
 */
package com.talrino.mobile.olivegarden.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.AppConfigActivity;
import com.talrino.mobile.olivegarden.host.AppTest;
import com.talrino.mobile.olivegarden.pushnotification.FirebaseMessagingReceiver;
import com.talrino.mobile.olivegarden.ui.fragments.SpecialNewsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Jobs 10.1 (push notification) and 10.12 (environment switch). */
public class PushAndEnvironmentTest extends AppTest {

    @Test
    public void pushShowsNotificationWhoseTapOpensTheLink() {
        // delivered as the messaging library delivers a data message
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("message", "Half-price desserts today");
        message.putExtra("adb_deeplink", "https://m.restaurant.example/specials");
        // handleIntent is called directly on a service built by Robolectric, so the extras play
        // the part of the message's data keys.
        Robolectric.setupService(FirebaseMessagingReceiver.class).handleIntent(message);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One message must post exactly one notification.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Half-price desserts today", shadowOf(shown).getContentText().toString());

        // The content intent's saved intent is what a tap on the notification would send.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tapped.getAction());
        // Launches the app on the link the tap would open, which must route to the specials
        // screen.
        launch(tapped.getDataString());
        assertTrue(screen() instanceof SpecialNewsFragment);
    }

    @Test
    public void environmentSwitchPointsTheClientsAtTheNewEndpoint() throws Exception {
        launch();
        try (BackendServer other = BackendServer.start()) {
            AppConfigActivity config = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
            ListView environments = config.findViewById(R.id.environment_list);
            // Picks the row at position 2 (the third) of the environment list before the endpoint
            // is typed in.
            environments.performItemClick(environments.getChildAt(2), 2, 2);
            ((EditText) config.findViewById(R.id.environment_endpoint)).setText(other.endpoint());
            config.findViewById(R.id.environment_apply).performClick();
            settle();
            // the switch refetches site settings, now from the other endpoint
            assertTrue(other.served().contains("siteSettingsService"));
            // After this, any request the app still sends to the first backend would make the
            // final check fail.
            server.served().clear();
            tapTab(1);
            // Tab 1 plus a device location gives the app reason to call its services, and none of
            // those calls may reach the first backend.
            deviceAt(28.5530, -81.3641);
            settle();
            assertTrue(server.served().isEmpty());
        }
    }
}
