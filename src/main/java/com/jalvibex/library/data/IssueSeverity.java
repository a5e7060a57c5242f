package com.jalvibex.library.data;

/**
 * How serious a reported issue is.
 */
public enum IssueSeverity {
    Critical,
    High,
    Medium,
    Low
}
