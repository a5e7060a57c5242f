package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Reply of the app status check: the run mode ("critical" blocks the app with a message and
 * a call to action) and the update settings.
 */
public class AppCriticalStatusResponseModel implements Serializable {
    private String appRunMode;
    private String appcriticalModeMessage;
    private String appcriticalModeCTA;
    private AppUpdate appUpdate;

    public String getAppRunMode() {
        return appRunMode;
    }

    public String getAppcriticalModeMessage() {
        return appcriticalModeMessage;
    }

    public String getAppcriticalModeCTA() {
        return appcriticalModeCTA;
    }

    public AppUpdate getAppUpdate() {
        return appUpdate;
    }
}
