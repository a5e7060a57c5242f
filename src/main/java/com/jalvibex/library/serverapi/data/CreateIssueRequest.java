package com.jalvibex.library.serverapi.data;

import java.io.Serializable;

/**
 * Parts of the issue-creation request sent to the reporting server.
 */
public class CreateIssueRequest {

    /**
     * Where a report comes from: the trigger type (e.g. "Upload") and the name of what fired it.
     */
    public static class Source implements Serializable {
        public final String type;
        public String origin;

        public Source(String type) {
            this.type = type;
        }
    }
}
