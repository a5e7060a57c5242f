package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.utils.LOG;

/**
 * The device's position as last known to the system. It reads the last fix of each location
 * provider and keeps the newest; it does not start any location updates itself.
 */
public class GPSUtils {

    private static final String TAG = GPSUtils.class.getSimpleName();
    private static GPSUtils sInstance;

    private final Context mContext;

    private GPSUtils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context is only used to reach the location service; the application's is kept.
     */
    public static synchronized GPSUtils getInstance(Context context) {
        if (sInstance == null || (context != null && context.getApplicationContext() != null
                && sInstance.mContext != context.getApplicationContext())) {
            sInstance = new GPSUtils(context);
        }
        return sInstance;
    }

    /**
     * @return the newest last-known fix of the GPS, network and passive providers, or null when
     * location permission is missing or no provider has a fix yet
     */
    @SuppressLint("MissingPermission")
    public Location getCurrentLocation() {
        boolean fine = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return null;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                LOG.d(TAG, "No fix from " + provider + ": " + e.getMessage());
            }
        }
        return best;
    }
}
