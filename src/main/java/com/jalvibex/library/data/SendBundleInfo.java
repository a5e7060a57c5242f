package com.jalvibex.library.data;

import com.jalvibex.library.JalvibexSettings;
import com.jalvibex.library.attachment.ExtendedReport;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What goes into a report's upload bundle: kind, texts, severity, labels, reporter e-mail,
 * crash details, source, video pieces and whether the video is included.
 */
public class SendBundleInfo implements Serializable {

    public String UUID;
    public IssueType Type = IssueType.Bug;
    public String Title;
    public String Description;
    public IssueSeverity Severity;
    public ArrayList<String> Labels;
    public String Email;
    public CrashInfo CrashInfo_2;
    public CreateIssueRequest.Source IssueSource;
    /** True unless the settings turn video off; a caller may change it. */
    public boolean IncludeVideo;
    public CompositeVideoInfo VideoInfo;
    /** True when the report's data is encrypted in the dead-end session (never readable). */
    public boolean IsDeadEnd;

    /** A bundle taking kind, texts, severity and labels from a host-made report. */
    public SendBundleInfo(JalvibexSettings config, ExtendedReport extendedReport) {
        this(config, false);
        if (extendedReport != null) {
            if (extendedReport.getType() != null) {
                Type = extendedReport.getType();
            }
            Title = extendedReport.getSummary();
            Description = extendedReport.getDescription();
            if (extendedReport.getSeverity() != null) {
                Severity = extendedReport.getSeverity();
            }
            Labels = extendedReport.getLabels();
        }
    }

    /** An empty bundle with the default severity. */
    public SendBundleInfo(JalvibexSettings config, boolean isDeadEnd) {
        Severity = config.getDefaultSeverity();
        IncludeVideo = !config.isVideoDisabled();
        IsDeadEnd = isDeadEnd;
    }

    public SendBundleInfo(JalvibexSettings config, String title, String description, IssueSeverity severity,
                          ArrayList<String> labels, boolean isDeadEnd) {
        this(config, isDeadEnd);
        Title = title;
        Description = description;
        if (severity != null) {
            Severity = severity;
        }
        Labels = labels;
    }

    public void setUUID(String uuid) {
        UUID = uuid;
    }
}
