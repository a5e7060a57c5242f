package com.talrino.mobile.olivegarden.geofence.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.geofence.GeofenceNotification;
import com.talrino.mobile.olivegarden.geofence.GeofenceTrackManager;
import com.talrino.mobile.olivegarden.utils.LOG;

/**
 * Receives everything the curbside arrival detection schedules:
 * <ul>
 * <li>{@link #ACTION_REGISTER_GEOFENCE}: the alarm at the start of an order's pickup window; the
 * order's fence is registered now (extras lat, lang, radius, order_Id, show_notification,
 * dateTimeInMilliSeconds, curbSideToken);</li>
 * <li>{@link #ACTION_UNREGISTER_GEOFENCE}: the alarm at the end of the window; the order stops
 * being tracked (extra order_Id);</li>
 * <li>device boot: old orders are dropped and the remaining ones armed again;</li>
 * <li>a geofence event (no action): entering a restaurant's fence posts the "you have arrived"
 * notification once per order, then the order stops being tracked.</li>
 * </ul>
 */
public class GeofenceReceiver extends BroadcastReceiver {

    private static final String TAG = GeofenceReceiver.class.getSimpleName();

    public static final String ACTION_REGISTER_GEOFENCE = "talrino.intent.action.REGISTER_GEOFENCE";
    public static final String ACTION_UNREGISTER_GEOFENCE = "talrino.intent.action.UNREGISTER_GEOFENCE";

    static final String EXTRA_LAT = "lat";
    static final String EXTRA_LANG = "lang";
    static final String EXTRA_RADIUS = "radius";
    static final String EXTRA_ORDER_ID = "order_Id";
    static final String EXTRA_SHOW_NOTIFICATION = "show_notification";
    static final String EXTRA_ORDER_DATE_TIME = "dateTimeInMilliSeconds";
    static final String EXTRA_CURBSIDE_TOKEN = "curbSideToken";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        String action = intent.getAction();
        LOG.d(TAG, "onReceive " + action);
        if (ACTION_REGISTER_GEOFENCE.equals(action)) {
            registerGeofence(appContext, intent);
        } else if (ACTION_UNREGISTER_GEOFENCE.equals(action)) {
            String orderId = intent.getStringExtra(EXTRA_ORDER_ID);
            if (orderId != null) {
                GeofenceTrackManager.getInstance(appContext).removeGeofenceFromTracking(orderId);
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            GeofenceTrackManager manager = GeofenceTrackManager.getInstance(appContext);
            manager.clearOldGeofenceOrders();
            manager.registerGeofencesFromList();
        } else {
            handleGeofenceEvent(appContext, intent);
        }
    }

    /**
     * The pickup window of an order has started: register its fence (the order is already in the
     * stored list, so it is not added again).
     */
    private void registerGeofence(Context context, Intent intent) {
        String orderId = intent.getStringExtra(EXTRA_ORDER_ID);
        if (orderId == null) {
            LOG.e(TAG, "REGISTER_GEOFENCE without an order id");
            return;
        }
        GeofenceTrackManager.getInstance(context).handeleGeofenceMonitoring(
                intent.getStringExtra(EXTRA_CURBSIDE_TOKEN),
                intent.getDoubleExtra(EXTRA_LAT, 0),
                intent.getDoubleExtra(EXTRA_LANG, 0),
                intent.getIntExtra(EXTRA_RADIUS, 0),
                orderId,
                intent.getBooleanExtra(EXTRA_SHOW_NOTIFICATION, true),
                intent.getLongExtra(EXTRA_ORDER_DATE_TIME, 0L),
                false);
    }

    private void handleGeofenceEvent(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null) {
            LOG.d(TAG, "Not a geofence event");
            return;
        }
        if (event.hasError()) {
            LOG.e(TAG, "Geofence error: " + GeofenceStatusCodes.getStatusCodeString(event.getErrorCode()));
            return;
        }
        if (event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER
                || event.getTriggeringGeofences() == null) {
            LOG.d(TAG, "Geofence transition " + event.getGeofenceTransition() + " ignored");
            return;
        }
        String extraOrderId = intent.getStringExtra(EXTRA_ORDER_ID);
        for (Geofence geofence : event.getTriggeringGeofences()) {
            String orderId = geofence.getRequestId();
            // The intent's extras belong to the order its fence was registered for.
            boolean sameOrder = orderId.equals(extraOrderId);
            String curbSideToken = sameOrder ? intent.getStringExtra(EXTRA_CURBSIDE_TOKEN) : null;
            boolean showNotification = !sameOrder || intent.getBooleanExtra(EXTRA_SHOW_NOTIFICATION, true);
            onArrived(context, orderId, curbSideToken, showNotification);
        }
    }

    /**
     * The guest reached the restaurant of an order: notify once, then stop tracking the order.
     */
    void onArrived(Context context, String orderId, String curbSideToken, boolean showNotification) {
        GeofenceTrackManager manager = GeofenceTrackManager.getInstance(context);
        if (!manager.geofenceListProviderContains(orderId)) {
            LOG.d(TAG, "Order " + orderId + " is not tracked any more");
            manager.removeGeofenceFromTracking(orderId);
            return;
        }
        if (manager.isNotificationShownForTheOrder(orderId)) {
            LOG.d(TAG, "Arrival already notified for order " + orderId);
            return;
        }
        if (showNotification) {
            GeofenceNotification.showNotification(context,
                    context.getString(R.string.geofence_notification_title),
                    context.getString(R.string.geofence_notification_message),
                    curbSideToken,
                    orderId);
        }
        manager.setNotificationShownForTheOrder(orderId);
        manager.removeGeofenceFromTracking(orderId);
    }
}
