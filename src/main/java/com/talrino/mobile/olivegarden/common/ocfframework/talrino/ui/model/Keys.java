package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Keys of outside services used by the app.
 */
public class Keys implements Serializable {
    private GoogleApi googleApi;

    public GoogleApi getGoogleApi() {
        return googleApi;
    }

    /** Google API key for each platform. */
    public static class GoogleApi implements Serializable {
        private String android;

        public String getAndroid() {
            return android;
        }
    }
}
