/*
 * Keeps an in-memory map from order id to OrderPickUpGeofence and mirrors it into the
 * GEOFENCE_ORDER preference as Gson JSON. The constructor loads any stored map. Add, mark-shown,
 * remove and clear each rewrite the whole JSON string after changing the map.
 * registerGeofencesFromList sends every entry whose notification has not been shown back through
 * GeofenceTrackManager, so geofences can be re-armed from the stored list.
 */
package com.talrino.mobile.olivegarden.geofence;

import android.content.Context;
import android.util.Log;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.geofence.pojos.OrderPickUpGeofence;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GeofenceListProvider {
    private final String TAG = "GeofenceListProvider";

    private static Context mContext;
    /**
     * One entry per order id. After each write, this map is exactly what the preference holds, and
     * restore may replace the reference with the map Gson builds.
     */
    private HashMap<String, OrderPickUpGeofence> mGeofenceSet;

    public GeofenceListProvider(Context context) {
        mContext = context;
        mGeofenceSet = new HashMap<>();
        Log.d(TAG, "Constructor called");
        restoreListFromPreference();
    }

    public void addGeofenceToList(double lat, double lang, int radius,
                                  String orderId, long orderDateTime,
                                  boolean shouldShowNotification,
                                  String curbSideToken) {
        OrderPickUpGeofence orderPickUpGeofence = new OrderPickUpGeofence(lat, lang, radius,
                orderId, orderDateTime,
                shouldShowNotification,
                curbSideToken,
                false);
        // A second call for the same orderId replaces the earlier entry, including its final flag,
        // which the constructor call above always sets to false.
        mGeofenceSet.put(orderId, orderPickUpGeofence);
        Log.d(TAG, "addGeofenceToList Size "+ mGeofenceSet.size() +" after adding order: " + orderId);
        //Sync Local list with SharedPreferences
        writeGeofenceListToPreference();
    }

    public boolean isNotificationShownForTheOrder(String orderId) {
        return mGeofenceSet.get(orderId).isIsNotificationShown();
    }

    public void setNotificationShownForTheOrder(String orderId) {
        Log.d(TAG, "setNotificationShownForTheOrder");
        // Unknown ids and null entries are ignored, so nothing is written for them.
        if (mGeofenceSet.containsKey(orderId)
                && mGeofenceSet.get(orderId) != null) {

            Log.d(TAG, "setNotificationShownForTheOrder "+orderId);
            OrderPickUpGeofence orderPickUpGeofence = mGeofenceSet.get(orderId);
            orderPickUpGeofence.setIsNotificationShown(true);
            mGeofenceSet.put(orderId, orderPickUpGeofence);

            writeGeofenceListToPreference();
        }
    }

    /**
     * Drops entries whose order time lies more than two days in the past, because one day is added
     * to the order time and one day is subtracted from now. For example, order time 0 and now
     * 172800001 give 86400001 > 86400000, so the entry is removed; at exactly 172800000 the sides
     * are equal and it stays. Only the in-memory map changes here; the preference is updated at
     * the next write.
     */
    public void clearOldGeofenceOrders() {
        Log.d(TAG, "clearOldGeofenceOrders");
        Iterator entries = mGeofenceSet.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            OrderPickUpGeofence orderPickUpGeofence = (OrderPickUpGeofence) entry.getValue();
            if (orderPickUpGeofence != null) {
                long currentTimeStamp = System.currentTimeMillis();
                // 86400000 ms = one day
                long orderTimeStamp = orderPickUpGeofence.getOrderDateTime() + 86400000L;
                long twentyFourHoursTimeStamp = currentTimeStamp - 86400000L;
                if (twentyFourHoursTimeStamp > orderTimeStamp) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that calling remove on the map would raise mid-loop.
                    entries.remove();
                }
            }
        }
    }

    public boolean contains(String orderId) {
        return mGeofenceSet.containsKey(orderId);
    }

    public void removeGeofenceFromList(String orderIdToRemove) {
        mGeofenceSet.remove(orderIdToRemove);
        writeGeofenceListToPreference();
    }

    public void clearGeofenceList() {
        Log.d(TAG, "clearGeofenceFromList");
        mGeofenceSet.clear();
        writeGeofenceListToPreference();
    }

    public void writeGeofenceListToPreference() {
        Log.d(TAG, "writeGeofenceListToPreference: " + getListAsString());
        PreferenceManager.GEOFENCE_ORDER.setStringValue(mContext, new Gson().toJson(mGeofenceSet));
    }

    public String getListAsString() {
        Log.d(TAG, "getListAsString");
        return new Gson().toJson(mGeofenceSet);
    }

    public void setGeofenceListFromPreference(HashMap<String, OrderPickUpGeofence> geofenceSet) {
        Log.d(TAG, "setGeofenceListFromPreference");
        // A null argument keeps the current map. Otherwise the given map itself becomes the live
        // one, and nothing is persisted here.
        if (geofenceSet != null)
            mGeofenceSet = geofenceSet;
    }

    private void restoreListFromPreference() {
        Log.d(TAG, "restoreListFromPreference");
        String existingCouponValidationResultString = PreferenceManager.GEOFENCE_ORDER.getStringValue(mContext);
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic type, so Gson builds OrderPickUpGeofence
        // values rather than plain maps. When nothing is stored, fromJson returns null and the
        // empty map from the constructor stays.
        Type type = new TypeToken<HashMap<String, OrderPickUpGeofence>>() {
        }.getType();
        HashMap<String, OrderPickUpGeofence> geofenceList = gson.fromJson(existingCouponValidationResultString, type);
        setGeofenceListFromPreference(geofenceList);
    }

    public void registerGeofencesFromList() {
        Log.d(TAG, "registerGeofencesFromList : " + getListAsString());

        for (Map.Entry<String, OrderPickUpGeofence> geofence : mGeofenceSet.entrySet()) {
            OrderPickUpGeofence pickUpGeofence = geofence.getValue();
            // Entries already notified are skipped. The trailing false stops
            // handeleGeofenceMonitoring from adding the entry back into this list.
            if (!pickUpGeofence.isIsNotificationShown()) {
                GeofenceTrackManager.getInstance(mContext)
                        .handeleGeofenceMonitoring(
                                pickUpGeofence.getmCurbSideToken(),
                                pickUpGeofence.getLat(),
                                pickUpGeofence.getLang(),
                                pickUpGeofence.getmRadius(),
                                pickUpGeofence.getOrderId(),
                                pickUpGeofence.shouldShowNotification(),
                                pickUpGeofence.getOrderDateTime(),
                                false);
            }
        }
    }

}
