/*
 * Drives curbside arrival tracking through the tracker singleton and the geofence receiver after
 * the app has launched. A pickup far ahead arms an alarm, while one a few minutes away starts the
 * tracking service at once. An unregister broadcast removes the order's fence, and an arrival
 * posts a single notification whose tap makes the main activity open a check-in page. The tests
 * read the tracker's fence list to see which orders are tracked, and each test calls launch first
 * so that main and controller are set.
 */
package com.talrino.mobile.olivegarden.geofence.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talrino.mobile.olivegarden.geofence.GeofenceTrackManager;
import com.talrino.mobile.olivegarden.geofence.services.GeofenceTrackService;
import com.talrino.mobile.olivegarden.host.AppTest;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 10.2–10.5 and 4.46: arrival tracking for a curbside order, its notification and check-in. */
public class ArrivalTrackingTest extends AppTest {

    /**
     * Milliseconds per minute, for pickup times given as now plus so many minutes.
     */
    private static final long MINUTE = 60_000L;

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The same instance for every call with this application, so fences added in a test can be
     * checked through its fence list.
     */
    private GeofenceTrackManager tracker() {
        return GeofenceTrackManager.getInstance(app());
    }

    @Test
    public void laterPickupArmsAnAlarmThatRegistersTheFence() {
        launch();
        tracker().notifyWhenEnterRestaurant("tok-1", 28.55, -81.36, 200, "O-1", true,
                System.currentTimeMillis() + 120 * MINUTE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's PendingIntent carries the register action, so the fence reaches the receiver
        // only when the alarm fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(GeofenceReceiver.ACTION_REGISTER_GEOFENCE, fired.getAction());
        // The order is already in the fence list even though registration waits for the alarm.
        assertTrue(tracker().geofenceListProviderContains("O-1"));
    }

    @Test
    public void windowStartRegistersFenceAndTrackingThenUnregisterStopsIt() {
        launch();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        tracker().notifyWhenEnterRestaurant("tok-2", 28.55, -81.36, 200, "O-2", true,
                System.currentTimeMillis() + 5 * MINUTE);
        Intent service;
        do {
            // Other services may have been started before this one, so the queue is drained until
            // the tracking service's component is found.
            service = shadowOf(app()).getNextStartedService();
        } while (service.getComponent() == null
                || !GeofenceTrackService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals("O-2", service.getStringExtra("order_Id"));
        assertTrue(tracker().geofenceListProviderContains("O-2"));

        new GeofenceReceiver().onReceive(app(), new Intent(GeofenceReceiver.ACTION_UNREGISTER_GEOFENCE)
                .putExtra(GeofenceReceiver.EXTRA_ORDER_ID, "O-2"));
        // The unregister broadcast, keyed by the order id extra, removes the order from the fence
        // list.
        assertFalse(tracker().geofenceListProviderContains("O-2"));
    }

    @Test
    public void arrivalNotifiesOnceAndTheTapOpensCheckIn() {
        launch();
        tracker().notifyWhenEnterRestaurant("tok-3", 28.55, -81.36, 200, "O-3", true,
                System.currentTimeMillis() + 120 * MINUTE);
        new GeofenceReceiver().onArrived(app(), "O-3", "tok-3", true);
        // A second arrival for the same order and token must not post another notification.
        new GeofenceReceiver().onArrived(app(), "O-3", "tok-3", true);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());

        // setIntent and newIntent are both called, so the activity sees the tap whether it reads
        // getIntent or the intent it is handed.
        main.setIntent(tapped);
        controller.newIntent(tapped);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("tkn=tok-3"));
        // The tap opens exactly one VIEW intent, for a check-in address ending in the order's
        // token.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
