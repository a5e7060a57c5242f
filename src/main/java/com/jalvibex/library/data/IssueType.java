package com.jalvibex.library.data;

/**
 * Kind of report: filed by the user, a handled error, or a crash.
 */
public enum IssueType {
    Bug,
    Error,
    Crash
}
