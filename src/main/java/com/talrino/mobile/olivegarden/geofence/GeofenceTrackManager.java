/*
 * Decides when an order's pickup geofence is armed, using a site-configured threshold in minutes
 * around the order time. notifyWhenEnterRestaurant and the stored-list replay both enter
 * handeleGeofenceMonitoring. That method either forgets an expired order, schedules an exact alarm
 * to GeofenceReceiver for the start of the window, or registers the geofence, starts
 * GeofenceTrackService and schedules an alarm for the end of the window. GeofenceListProvider,
 * GeofenceProvider and AlarmManager are shared through one static instance.
 */
package com.talrino.mobile.olivegarden.geofence;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.geofence.receiver.GeofenceReceiver;
import com.talrino.mobile.olivegarden.geofence.services.GeofenceTrackService;

import java.util.Date;

public class GeofenceTrackManager {
    private static final String TAG = "GeofenceTrackManager";
    private static GeofenceTrackManager mGeofenceTrackManager;

    /**
     * Gates starting and stopping GeofenceTrackService; it begins true and no shown code changes
     * it.
     */
    private boolean IS_USING_FOREGROUND_SERVICE = true;
    private GeofenceListProvider mGeofenceListProvider;
    private GeofenceProvider mGeofenceProvider;
    private AlarmManager mAlarmManager;
    private Context mContext;
    private SiteConfigModel mSiteConfig;

    private GeofenceTrackManager(Context context) {
        mContext = context;
        mSiteConfig = CommonUtils.getSiteConfig(mContext);
        mGeofenceProvider = new GeofenceProvider(mContext);
        mGeofenceListProvider = new GeofenceListProvider(mContext);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Lazily creates the single instance. The Context from the first call is kept, and contexts
     * passed later are ignored.
     */
    public static GeofenceTrackManager getInstance(Context context) {
        if (mGeofenceTrackManager == null) {
            mGeofenceTrackManager = new GeofenceTrackManager(context);
        }
        return mGeofenceTrackManager;
    }


    public void notifyWhenEnterRestaurant(String punchOutUrl,
                                          double lat,
                                          double lang,
                                          int radius,
                                          String orderId,
                                          boolean shouldShowNotification, long orderDateTime) {
        Log.d(TAG, "notifyWhenEnterRestaurant " +
                ", curbSideToken :" + punchOutUrl +
                ", lat :" + lat +
                ", lang :" + lang +
                ", radius :" + radius +
                ", orderId :" + orderId +
                ", shouldShowNotification :" + shouldShowNotification +
                ", orderPickUpDateTime: " + orderDateTime);
        // If GeoFencing List Contains the OrderId, No need add it to list
        if (mGeofenceListProvider.contains(orderId)) {
            Log.d(TAG, "OrderId " + orderId + " is already registered");
            return;
        }
        handeleGeofenceMonitoring(punchOutUrl, lat, lang, radius, orderId, shouldShowNotification, orderDateTime, true);
    }


    /**
     * The threshold T is converted from minutes to milliseconds. With T = 30 and order time P:
     * after P+30 min the order is removed, before P-30 min the start alarm is scheduled, and from
     * P-30 min to P+30 min, ends included, the geofence is registered. isRegisterOnListProvider is
     * false when replaying stored entries, so they are not written again.
     */
    public void handeleGeofenceMonitoring(String orderIdPunchOutUrl,
                                          double lat,
                                          double lang,
                                          int radius,
                                          String orderId,
                                          boolean shouldShowNotification, long orderDateTime, boolean isRegisterOnListProvider) {
        Log.d(TAG, "handeleGeofenceMonitoring");
        // 1. If order is expired, Remove GeoFence + List
        if (System.currentTimeMillis() > (orderDateTime + (mSiteConfig.getEstimatedGeoFenceAlertThreshold() * 1000 * 60))) {
            Log.d(TAG, "handeleGeofenceMonitoring Order is expired");
            // Both the client geofence and the stored entry are removed, so a later replay will
            // not re-arm it.
            mGeofenceProvider.removeGeofence(orderId);
            mGeofenceListProvider.removeGeofenceFromList(orderId);
        }

        // 2. If Current time is less than Threshold See time, Register Alarm, add as entry to list.
        else if (System.currentTimeMillis() < (orderDateTime - (mSiteConfig.getEstimatedGeoFenceAlertThreshold() * 1000 * 60))) {
            Log.d(TAG, "handeleGeofenceMonitoring set ALARM for Geofence tracking");
            // The alarm fires at the start of the window carrying this order's data. The list
            // entry is written now, so notifyWhenEnterRestaurant already treats the order as
            // registered.
            mGeofenceTrackManager.setAlarmToGeofenceRegistration(orderIdPunchOutUrl, lat, lang, radius, orderId, orderDateTime, shouldShowNotification);
            if (isRegisterOnListProvider) {
                mGeofenceListProvider.addGeofenceToList(lat, lang, radius, orderId, orderDateTime, shouldShowNotification, orderIdPunchOutUrl);
            }
        }
        // 3. Otherwise register Geofence & Tracking Service
        else {
            Log.d(TAG, "handeleGeofenceMonitoring set Geofence and start Tracking");
            // Each of the three checks below returns without registering, listing, tracking or
            // scheduling. They cover background location permission, the app's own notification
            // preference, and notifications enabled for the app in system settings.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_DENIED) {
                Log.d(TAG, "Please give ACCESS_BACKGROUND_LOCATION Permission - GeoFence added failed");
                return;
            }
            if(!PreferenceManager.IS_PUSH_NOTIFICATIONS_ENABLED.getBooleanValue(mContext)){
                Log.d(TAG, "Please Turn On app Notification in App Settings - GeoFence added failed");
                return;
            }
            NotificationManagerCompat notificationManager=NotificationManagerCompat.from(mContext);
            if(!notificationManager.areNotificationsEnabled()){
                Log.d(TAG, "Please Turn On app Notification in Phone Settings - GeoFence added failed");
                return;
            }
            mGeofenceProvider.addGeofenceToGeofenceClient(orderIdPunchOutUrl,
                    lat,
                    lang,
                    radius,
                    orderId,
                    mSiteConfig.getEstimatedGeoFenceAlertThreshold(),
                    shouldShowNotification);
            if (isRegisterOnListProvider) {
                mGeofenceListProvider.addGeofenceToList(lat, lang, radius, orderId, orderDateTime, shouldShowNotification, orderIdPunchOutUrl);
            }
            // Tracking starts only after the geofence request and list entry are made. The stop
            // alarm is set for P plus the threshold, the end of the same window.
            startTrackingGeofence(orderId);

            // Set up alarm to stop tracking
            setAlarmToStopGeofenceTracking(orderId, orderDateTime);
        }
    }

    public void setAlarmToGeofenceRegistration(String orderIdPunchOutUrl,
                                               double lat,
                                               double lang,
                                               int radius,
                                               String orderId,
                                               long orderDateTime, boolean shouldShowNotification) {
        // The explicit action keeps this PendingIntent distinct from the stop alarm's, which uses
        // the same request code, because actions count when PendingIntents are matched.
        Intent intent = new Intent(mContext.getApplicationContext(), GeofenceReceiver.class);
        intent.setAction("talrino.intent.action.REGISTER_GEOFENCE");
        intent.putExtra("lat", lat);
        intent.putExtra("lang", lang);
        intent.putExtra("radius", radius);
        intent.putExtra("order_Id", orderId);
        intent.putExtra("show_notification", shouldShowNotification);
        intent.putExtra("dateTimeInMilliSeconds", orderDateTime);
        intent.putExtra("curbSideToken", orderIdPunchOutUrl);

        // FLAG_ONE_SHOT lets the PendingIntent be sent only once, by the alarm firing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                mContext,
                GeofenceUtils.trimAnyNumberToInt(orderId),
                intent,
                PendingIntent.FLAG_ONE_SHOT);

        Log.d(TAG, "AlertThreshold DateTime: " + mSiteConfig.getEstimatedGeoFenceAlertThreshold() + " Mins");
        Log.d(TAG, "AlertThreshold Current DateTime: " + new Date(System.currentTimeMillis()) + " Mins");
        Log.d(TAG, "setAlarmForGeofenceTracking Order PickUp DateTime:     " + new Date(orderDateTime));
        long startTrackingTime = orderDateTime - (mSiteConfig.getEstimatedGeoFenceAlertThreshold() * 1000 * 60);
        Log.d(TAG, "setAlarmForGeofenceTracking Order tracking start Time: " + new Date(startTrackingTime));

        // Below API 23 set is used. From API 23, setExactAndAllowWhileIdle fires at the exact time
        // even in Doze.
        if (Build.VERSION.SDK_INT < 23) {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, startTrackingTime, pendingIntent);
        } else {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTrackingTime, pendingIntent);
        }
    }


    public void setAlarmToStopGeofenceTracking(String orderId, long orderDateTime) {
        Log.d(TAG, "setAlarmToStopGeofenceTracking");
        Intent intent = new Intent(mContext.getApplicationContext(), GeofenceReceiver.class);
        intent.setAction("talrino.intent.action.UNREGISTER_GEOFENCE");
        intent.putExtra("order_Id", orderId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                GeofenceUtils.trimAnyNumberToInt(orderId),
                intent, PendingIntent.FLAG_ONE_SHOT);

        Log.d(TAG, "setAlarmToStopGeofenceTracking : " + mSiteConfig.getEstimatedGeoFenceAlertThreshold());
        Log.d(TAG, "setAlarmForStopingGeofenceTracking DateTime: " + new Date(orderDateTime));
        // For example, a threshold of 30 and order time P give a stop time of P + 1,800,000 ms.
        long stopTrackingTime = orderDateTime + (mSiteConfig.getEstimatedGeoFenceAlertThreshold() * 1000 * 60);
        Log.d(TAG, "setAlarmToStopGeofenceTracking Order tracking Stop Time: " + new Date(stopTrackingTime));

        if (Build.VERSION.SDK_INT < 23) {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, stopTrackingTime, pendingIntent);
        } else {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, stopTrackingTime, pendingIntent);
        }
    }

    private void startTrackingGeofence(String orderId) {

        if (!IS_USING_FOREGROUND_SERVICE) return;

        Log.d(TAG, "startTrackingGeofence Package name: " + mContext.getPackageName());
        // Start service
        Intent i = new Intent(mContext, GeofenceTrackService.class);
        i.setAction("start_service");
        i.putExtra("order_Id", orderId);
        // From API 26, startForegroundService is used, and the service must then call
        // startForeground shortly after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(i);
        } else {
            mContext.startService(i);
        }
    }

    /**
     * Stops the tracking service if this is the last tracked order.
     */
    public void stopTrackingGeofence(String orderId) {

        if (!IS_USING_FOREGROUND_SERVICE) return;

        Log.d(TAG, "stopTrackingGeofence");
        // The service is stopped only when GeofenceTrackService reports this order as the last one
        // tracked. With no tracking orders, nothing happens.
        if (GeofenceTrackService.getTrackingOrders() != null) {
            if (GeofenceTrackService.isItLastTrackingOrder(orderId)) {
                Intent i = new Intent(mContext, GeofenceTrackService.class);
                mContext.stopService(i);
            }
        }
    }


    /**
     * Remove OrderId
     */
    public void removeGeofenceFromTracking(String orderId) {
        // Step 1. Remove Geofence from GeofenceListProvider.
        Log.d(TAG, "removeGeofenceFromTracking: " + orderId);
        mGeofenceListProvider.removeGeofenceFromList(orderId);

        // Step 2. Remove GeofenceId from GeofenceProvider
        mGeofenceProvider.removeGeofence(orderId);

        // Step 3. Stop Tracking
        stopTrackingGeofence(orderId);
    }

    public void registerGeofencesFromList() {
        mGeofenceListProvider.registerGeofencesFromList();
    }

    public boolean geofenceListProviderContains(String orderId) {
        return mGeofenceListProvider.contains(orderId);
    }


    public boolean isNotificationShownForTheOrder(String orderId) {
        return mGeofenceListProvider.isNotificationShownForTheOrder(orderId);
    }

    public void setNotificationShownForTheOrder(String orderId) {
        mGeofenceListProvider.setNotificationShownForTheOrder(orderId);
    }

    public void clearOldGeofenceOrders() {
        mGeofenceListProvider.clearOldGeofenceOrders();
    }

}
