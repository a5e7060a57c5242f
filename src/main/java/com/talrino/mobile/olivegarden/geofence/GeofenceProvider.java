/*
 * Wraps the Play services GeofencingClient to add and remove one circular geofence per order,
 * using the order id as the geofence request id. Adding checks fine-location permission, then
 * builds a single-geofence request and a broadcast PendingIntent aimed at GeofenceReceiver that
 * carries the token, order id and notification flag. Removal deletes by that same request id, so
 * both sides must be given the same order id string.
 */
package com.talrino.mobile.olivegarden.geofence;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.talrino.mobile.olivegarden.geofence.receiver.GeofenceReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class GeofenceProvider {
    private final String TAG = "GeofencingProvider";
    private Context mContext;

    private GeofencingClient mGeofencingClient;

    public GeofenceProvider(Context context) {
        mContext = context;
        mGeofencingClient = LocationServices.getGeofencingClient(mContext);
        validateGoogleApiAvailability();
    }

    public void removeGeofence(String orderId) {
        List<String> geofenceRequestIds = new ArrayList<>();
        geofenceRequestIds.add(orderId);
        // The list holds only this order's id, which matches the request id set in
        // getGeofencingRequest.
        mGeofencingClient.removeGeofences(geofenceRequestIds);
    }

    /**
     * Reports whether Play services is ready on this device and logs either outcome.
     */
    private boolean validateGoogleApiAvailability() {
        // Check Google Play Services
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int errorCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
        if (errorCode != ConnectionResult.SUCCESS) {
            Log.d(TAG, "Google Play Service Not Available");
            return false;
        } else {
            Log.d(TAG, "Google play service available");
            return true;
        }
    }

    private GeofencingRequest getGeofencingRequest(String requestOrderId,
                                                   double lat,
                                                   double lang,
                                                   int radius,
                                                   long alertTreshHold) {
        Log.d(TAG, "getGeofencingRequest RequestId: " + requestOrderId);

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER makes the client fire an enter event right away if the device is
        // already inside the circle when the geofence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        // A non-positive radius falls back to 150 metres: radius 0 becomes 150.0f, while 80 stays
        // 80. The geofence never expires and reports both enter and exit, so it lasts until it is
        // removed by id.
        Geofence geofence = new Geofence.Builder()
                .setRequestId(requestOrderId)
                .setCircularRegion(lat, lang, radius > 0 ? radius : 150.0f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();

        builder.addGeofence(geofence);
        return builder.build();
    }

    /**
     * @param orderId order Id
     */
    private PendingIntent getGeofencePendingIntent(String curbSideToken, String orderId, boolean shouldShowNotification) {
        Intent intent = new Intent(mContext, GeofenceReceiver.class);
        intent.putExtra("curbSideToken", curbSideToken);
        intent.putExtra("order_Id", orderId);
        intent.putExtra("show_notification", shouldShowNotification);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and overwrites its extras,
        // so re-adding the same order updates the token and flag instead of creating another
        // PendingIntent.
        return PendingIntent.getBroadcast(mContext,
                GeofenceUtils.trimAnyNumberToInt(orderId),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void addGeofenceToGeofenceClient(String curbSideToken,
                                            double lat,
                                            double lang,
                                            int radius,
                                            String orderId,
                                            long alertTreshHold,
                                            boolean shouldShowNotification) {
        Log.d(TAG, "addGeofenceToGeofenceClient" +
                        " Lat: " + lat +
                        ", Lang: " + lang +
                        ", Radius: " + radius +
                        ", OrderId: " + orderId +
                        ", curbSideToken: " + curbSideToken +
                        ", shouldShowNotification: " + shouldShowNotification
        );

        // Without fine-location permission the method returns without registering anything.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            // Create and register the geofence request
            if (mContext instanceof Activity) {
                Log.d(TAG, "GeoFence registering from Activity");
                // Listeners bound to the Activity follow its lifecycle and are removed when it
                // stops, so the callbacks do not run after that.
                mGeofencingClient.addGeofences(
                        getGeofencingRequest(orderId, lat, lang, radius, alertTreshHold),
                        getGeofencePendingIntent(curbSideToken, orderId, shouldShowNotification)
                ).addOnSuccessListener((Activity) mContext, result -> {
                    Log.d(TAG, "GeoFence added sucessfully: " + orderId);
                }).addOnFailureListener((Activity) mContext, e -> {
                    Log.d(TAG, "GeoFence added failed : " + orderId);
                });
            } else {
                // From a non-Activity context no listener is attached, so the task's outcome is
                // not observed; the log line follows submission.
                mGeofencingClient.addGeofences(
                        getGeofencingRequest(orderId, lat, lang, radius, alertTreshHold),
                        getGeofencePendingIntent(curbSideToken, orderId, shouldShowNotification));
                Log.d(TAG, "GeoFence added sucessfully : " + orderId);
            }
        }
    }
}
