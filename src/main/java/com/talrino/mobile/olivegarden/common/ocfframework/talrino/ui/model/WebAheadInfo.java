/*
 * Serializable record of one waitlist visit as saved for a profile. It holds the ids linking it to
 * the visit, restaurant, corporation and profile, plus the phone, position and status, and a
 * nested WaitlistData with the guest and quote details. Every field has a plain setter and getter
 * with no validation, and WebAheadInfoRequest wraps one instance.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A waitlist record saved for the profile.
 */
public class WebAheadInfo implements Serializable {

    private String visitId;
    private String restaurantId;
    private String corporationId;
    /**
     * restaurantNumber is stored apart from restaurantId. Both are kept as given, and nothing here
     * checks that they agree.
     */
    private String restaurantNumber;
    private String phone;
    private String profileId;
    /**
     * This is an int, so it is 0 when never set. The field name is part of this class's Java
     * serialized form, so renaming it stops earlier serialized records from restoring this value.
     */
    private int positionInWailtList;
    private String status;
    /**
     * The nested object is held by reference, and the getter returns that same instance. Changes
     * made to it therefore show in this record.
     */
    private WaitlistData waitlistData;

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setCorporationId(String corporationId) {
        this.corporationId = corporationId;
    }

    public String getCorporationId() {
        return corporationId;
    }

    public void setRestaurantNumber(String restaurantNumber) {
        this.restaurantNumber = restaurantNumber;
    }

    public String getRestaurantNumber() {
        return restaurantNumber;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setPositionInWailtList(int positionInWailtList) {
        this.positionInWailtList = positionInWailtList;
    }

    public int getPositionInWailtList() {
        return positionInWailtList;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setWaitlistData(WaitlistData waitlistData) {
        this.waitlistData = waitlistData;
    }

    public WaitlistData getWaitlistData() {
        return waitlistData;
    }
}
