package com.talrino.mobile.olivegarden.network.model;

import java.io.Serializable;

/**
 * One pickup slot of the capacity reply: its time ("hh:mm a") and whether orders can still take it.
 */
public class AvailableSlotsItem implements Serializable {

    private String slotTime;
    private boolean available;

    public String getSlotTime() {
        return slotTime;
    }

    public boolean isAvailable() {
        return available;
    }
}
