/*
 * Holds one boolean switch with a getter and setter; it stays false until it is set to true.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * One subscription switch (on/off).
 */
public class Subscription implements Serializable {

    private boolean status;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isStatus() {
        return status;
    }
}
