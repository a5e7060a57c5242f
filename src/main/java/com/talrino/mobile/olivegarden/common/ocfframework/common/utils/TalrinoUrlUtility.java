/*
 * Keeps a static, process-wide list of named endpoints for environment selection:
 * staticInitialization rebuilds it with three entries, and getEndpoints exposes that same list.
 * Until staticInitialization runs, callers get an empty list.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list of selectable environment endpoints.
 */
public class TalrinoUrlUtility {

    private final static List<Endpoint> endpoints = new ArrayList<>();

    public static void staticInitialization() {
        // Clearing first means repeated calls leave exactly three entries instead of appending
        // duplicates.
        endpoints.clear();

        Endpoint stage = new Endpoint();
        stage.setDisplayName("Stage");
        stage.setBaseUrl("Stage Url");
        endpoints.add(stage);

        Endpoint dev = new Endpoint();
        dev.setDisplayName("Dev");
        dev.setBaseUrl("Dev Url");
        endpoints.add(dev);

        Endpoint test = new Endpoint();
        test.setDisplayName("Test");
        test.setBaseUrl("Prod Url");
        endpoints.add(test);
    }

    public static List<Endpoint> getEndpoints() {
        // Returns the live list rather than a copy, so a caller's changes and any later
        // staticInitialization are visible to every holder.
        return endpoints;
    }

    public static class Endpoint {

        private String displayName;
        private String baseUrl;

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

    }

}
