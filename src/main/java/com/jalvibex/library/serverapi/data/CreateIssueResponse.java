package com.jalvibex.library.serverapi.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The reporting server's answer to an issue creation: the issue's id and its upload address.
 */
public class CreateIssueResponse implements Serializable {

    public String issueId;
    public String uploadUrl;

    public CreateIssueResponse(String issueId, String uploadUrl) {
        this.issueId = issueId;
        this.uploadUrl = uploadUrl;
    }

    /** The response in a JSON object ("issueId", "uploadUrl"); null for null. */
    public static CreateIssueResponse fromJsonObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new CreateIssueResponse(json.optString("issueId", null), json.optString("uploadUrl", null));
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("issueId", issueId);
            json.put("uploadUrl", uploadUrl);
        } catch (JSONException e) {
            // Keys are fixed strings, so this does not happen.
        }
        return json;
    }
}
