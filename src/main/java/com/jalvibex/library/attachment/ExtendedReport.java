/*
 * Holds a report's kind, summary, description, severity and labels exactly as passed to the
 * constructor, and is Serializable so Java serialization can carry it. No value is checked, so any
 * getter may return null.
 */
package com.jalvibex.library.attachment;

import com.jalvibex.library.data.IssueSeverity;
import com.jalvibex.library.data.IssueType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A report filled in by host code (title, description, severity, labels, kind) and handed to the
 * library for upload.
 */
public class ExtendedReport implements Serializable {

    private final IssueType mType;
    private String mSummary;
    private String mDescription;
    private IssueSeverity mSeverity;
    /**
     * Stored as the caller's list, not a copy: later changes to that list show through getLabels.
     */
    private ArrayList<String> mLabels;

    public ExtendedReport(IssueType type, String summary, String description, IssueSeverity severity,
                          ArrayList<String> labels) {
        mType = type;
        mSummary = summary;
        mDescription = description;
        mSeverity = severity;
        mLabels = labels;
    }

    public IssueType getType() {
        return mType;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getDescription() {
        return mDescription;
    }

    public IssueSeverity getSeverity() {
        return mSeverity;
    }

    public ArrayList<String> getLabels() {
        return mLabels;
    }
}
