/*
 * Server fields here only have getters. The four display strings and the webaHeadCalled flag also
 * have setters, so a hit object doubles as the row state of the result list. That state lasts only
 * as long as the same instance is reused.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A restaurant in the search results, with the state the finder screens add to it (wait status,
 * drive time, distance).
 */
public class SearchResultRestaurant implements Serializable {

    private String id;
    private String name;
    private String restaurantNumber;
    private String corporationId;
    private String timeZoneInUTC;
    private RestaurantAddress address;
    /**
     * Primitive doubles, so a missing coordinate reads 0.0 and cannot be told apart from a real
     * zero; RestaurantDetail keeps boxed Doubles instead.
     */
    private double latitude;
    private double longitude;
    /**
     * Read through getIsComingSoon, not an is-prefixed getter.
     */
    private boolean isComingSoon;
    /** "true" or "false". */
    private String orderToGo;
    private boolean enableLocationDetail;
    /**
     * Boxed and can be null, unlike the primitive flags around it; unbox only after a null check.
     */
    private Boolean enableWebAheadForApp;
    private boolean displayWaitListTimeEnabled;
    private boolean reservationEnabled;
    /**
     * Primitive, so it reads false when absent.
     */
    private boolean waitListOpen;
    /**
     * Waitlist hour blocks, kept apart from weeklyHours; null when absent, not empty.
     */
    private List<RestaurantHourInfo> restaurantWLHours;
    private List<WeeklyHours> weeklyHours;
    /** Wait status shown in the list, set by the app. */
    private String status;
    /**
     * Together with the next two fields, display text that is null until set from outside. They
     * are strings, not numbers, so any ordering or arithmetic must parse them first.
     */
    private String estimateTimeText;
    private String exactDriveTime;
    private String exactDistance;
    /**
     * Starts false on each new instance and changes only through setWebaHeadCalled, so a freshly
     * loaded hit never carries it over.
     */
    private boolean webaHeadCalled;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRestaurantNumber() {
        return restaurantNumber;
    }

    public String getCorporationId() {
        return corporationId;
    }

    public String getTimeZoneInUTC() {
        return timeZoneInUTC;
    }

    public RestaurantAddress getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean getIsComingSoon() {
        return isComingSoon;
    }

    /**
     * Returns the raw string, so the caller must handle null or any value other than "true".
     */
    public String getOrderToGo() {
        return orderToGo;
    }

    public boolean isEnableLocationDetail() {
        return enableLocationDetail;
    }

    /**
     * Can return null; do not unbox it directly.
     */
    public Boolean isEnableWebAheadForApp() {
        return enableWebAheadForApp;
    }

    public boolean isDisplayWaitListTimeEnabled() {
        return displayWaitListTimeEnabled;
    }

    public boolean isReservationEnabled() {
        return reservationEnabled;
    }

    public boolean isWaitListOpen() {
        return waitListOpen;
    }

    public List<RestaurantHourInfo> getRestaurantWLHours() {
        return restaurantWLHours;
    }

    public List<WeeklyHours> getWeeklyHours() {
        return weeklyHours;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEstimateTimeText() {
        return estimateTimeText;
    }

    public void setEstimateTimeText(String estimateTimeText) {
        this.estimateTimeText = estimateTimeText;
    }

    public String getExactDriveTime() {
        return exactDriveTime;
    }

    public void setExactDriveTime(String exactDriveTime) {
        this.exactDriveTime = exactDriveTime;
    }

    public String getExactDistance() {
        return exactDistance;
    }

    public void setExactDistance(String exactDistance) {
        this.exactDistance = exactDistance;
    }

    public boolean isWebaHeadCalled() {
        return webaHeadCalled;
    }

    public void setWebaHeadCalled(boolean webaHeadCalled) {
        this.webaHeadCalled = webaHeadCalled;
    }
}
