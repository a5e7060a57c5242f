/*
 * Sign-up request built only through setters and never read back here. The guest details go in a
 * nested GuestInfoModel. Source, channel, scenario and status are free strings.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * E-mail club sign-up request.
 */
public class EClubModel implements Serializable {
    private String source;
    private String channel;
    private String scenario;
    private GuestInfoModel guestInfo;
    private String status;
    /**
     * Text with no enforced format; the caller decides how the time is written.
     */
    private String timestamp;

    public void setSource(String source) {
        this.source = source;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public void setGuestInfo(GuestInfoModel guestInfo) {
        this.guestInfo = guestInfo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
