package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Drive from one origin to one destination.
 */
public class Elements implements Serializable {
    private Duration duration;

    public Duration getDuration() {
        return duration;
    }

    /** Drive time as text, e.g. "12 mins". */
    public static class Duration implements Serializable {
        private String text;

        public String getText() {
            return text;
        }
    }
}
