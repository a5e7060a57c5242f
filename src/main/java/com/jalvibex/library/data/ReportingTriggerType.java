package com.jalvibex.library.data;

/**
 * What started a report.
 */
public enum ReportingTriggerType {
    /** A report handed over for upload by the host or the report dialog. */
    Upload
}
