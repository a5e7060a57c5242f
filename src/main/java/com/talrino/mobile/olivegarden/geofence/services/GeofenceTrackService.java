package com.talrino.mobile.olivegarden.geofence.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Foreground service that runs while at least one order's pickup window is open. It keeps the
 * app alive with an ongoing notification and keeps location fixes coming, so the restaurant
 * geofences fire promptly when the guest arrives.
 * <p>
 * Started with action {@link #ACTION_START_SERVICE} and extra {@code order_Id} for each order; the
 * set of tracked orders is shared through {@link #getTrackingOrders()}. The tracking manager stops
 * the service once {@link #isItLastTrackingOrder(String)} says the last order is done.
 */
public class GeofenceTrackService extends Service {

    private static final String TAG = GeofenceTrackService.class.getSimpleName();

    public static final String ACTION_START_SERVICE = "start_service";
    public static final String EXTRA_ORDER_ID = "order_Id";

    private static final String CHANNEL_ID = "Geo-Track-channel-01";
    private static final int NOTIFICATION_ID = 4701;
    /**
     * Shortest time between two location fixes while tracking.
     */
    private static final long LOCATION_INTERVAL_MS = 60000L;
    /**
     * Shortest move, in metres, between two location fixes while tracking.
     */
    private static final float LOCATION_DISTANCE_M = 25f;

    /**
     * Orders being tracked; null while the service has not been started.
     */
    private static Set<String> sTrackingOrders;

    private boolean mListeningToLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            LOG.d(TAG, "Location fix while tracking: " + location.getLatitude() + "," + location.getLongitude());
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * @return a copy of the ids of the orders being tracked, or null when the service is not
     * running
     */
    public static synchronized Set<String> getTrackingOrders() {
        return sTrackingOrders == null ? null : Collections.unmodifiableSet(new LinkedHashSet<>(sTrackingOrders));
    }

    /**
     * Ends the tracking of an order.
     *
     * @return true when no other order is tracked any more, so the service can stop
     */
    public static synchronized boolean isItLastTrackingOrder(String orderId) {
        if (sTrackingOrders == null) {
            return true;
        }
        sTrackingOrders.remove(orderId);
        return sTrackingOrders.isEmpty();
    }

    private static synchronized void addTrackingOrder(String orderId) {
        if (sTrackingOrders == null) {
            sTrackingOrders = new LinkedHashSet<>();
        }
        sTrackingOrders.add(orderId);
    }

    private static synchronized void clearTrackingOrders() {
        sTrackingOrders = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service started with startForegroundService must go to the foreground at once.
        startInForeground();
        if (intent != null && ACTION_START_SERVICE.equals(intent.getAction())) {
            String orderId = intent.getStringExtra(EXTRA_ORDER_ID);
            if (orderId != null) {
                addTrackingOrder(orderId);
                LOG.d(TAG, "Tracking order " + orderId);
            }
        }
        Set<String> orders = getTrackingOrders();
        if (orders == null || orders.isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        startLocationUpdates();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        clearTrackingOrders();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startInForeground() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.geofence_tracking_channel_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_logo)
                .setContentTitle(getString(R.string.geofence_tracking_title))
                .setContentText(getString(R.string.geofence_tracking_message))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void startLocationUpdates() {
        if (mListeningToLocation) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LOG.d(TAG, "No location permission: geofences rely on the system's own fixes");
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, LOCATION_INTERVAL_MS, LOCATION_DISTANCE_M,
                            mLocationListener, Looper.getMainLooper());
                    mListeningToLocation = true;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            LOG.e(TAG, "Location updates not available: ", e);
        }
    }

    private void stopLocationUpdates() {
        if (!mListeningToLocation) {
            return;
        }
        mListeningToLocation = false;
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(mLocationListener);
        }
    }
}
