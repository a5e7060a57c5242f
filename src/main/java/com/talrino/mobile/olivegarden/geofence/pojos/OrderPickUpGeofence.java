package com.talrino.mobile.olivegarden.geofence.pojos;

import java.io.Serializable;

/**
 * An order whose restaurant is watched with a geofence so the guest can be asked, on
 * arrival, to tell the restaurant they are there. Kept as JSON in the preferences.
 */
public class OrderPickUpGeofence implements Serializable {
    private double lat;
    /** Longitude. */
    private double lang;
    /** Radius in metres. */
    private int mRadius;
    private String orderId;
    /** Pickup time in epoch milliseconds. */
    private long orderDateTime;
    private boolean showNotification;
    /** Token sent back with the arrival notice. */
    private String mCurbSideToken;
    private boolean isNotificationShown;

    public OrderPickUpGeofence(double lat, double lang, int radius, String orderId, long orderDateTime,
                               boolean showNotification, String curbSideToken, boolean isNotificationShown) {
        this.lat = lat;
        this.lang = lang;
        this.mRadius = radius;
        this.orderId = orderId;
        this.orderDateTime = orderDateTime;
        this.showNotification = showNotification;
        this.mCurbSideToken = curbSideToken;
        this.isNotificationShown = isNotificationShown;
    }

    public double getLat() {
        return lat;
    }

    public double getLang() {
        return lang;
    }

    public int getmRadius() {
        return mRadius;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getOrderDateTime() {
        return orderDateTime;
    }

    public boolean shouldShowNotification() {
        return showNotification;
    }

    public String getmCurbSideToken() {
        return mCurbSideToken;
    }

    public boolean isIsNotificationShown() {
        return isNotificationShown;
    }

    public void setIsNotificationShown(boolean isNotificationShown) {
        this.isNotificationShown = isNotificationShown;
    }
}
