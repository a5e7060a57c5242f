package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Address of the page that explains a system alert, for this platform.
 */
public class AppSystemAlertURL implements Serializable {
    private String android;

    public String getAndroid() {
        return android;
    }
}
