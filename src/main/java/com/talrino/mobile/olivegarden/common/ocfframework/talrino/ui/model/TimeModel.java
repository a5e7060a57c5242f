package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A point in time sent as text: epoch milliseconds.
 */
public class TimeModel implements Serializable {

    private String time;

    public String getTime() {
        return time;
    }
}
