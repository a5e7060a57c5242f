package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * App update settings: the message to show, the lowest version that may still run (older
 * versions must update) and the newest version (older ones are offered the update).
 */
public class AppUpdate implements Serializable {
    private String updateMessage;
    /** Versions below this one must update. */
    private String minimumVersion;
    /** Versions below this one may update. */
    private String latestVersion;

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
