package com.jalvibex.library;

import com.jalvibex.library.data.IssueSeverity;

/**
 * Settings of the reporting library: the severity a report gets when none is chosen, and whether
 * the screen video is turned off.
 */
public class JalvibexSettings {

    private IssueSeverity mDefaultSeverity = IssueSeverity.Medium;
    private boolean mVideoDisabled;

    public IssueSeverity getDefaultSeverity() {
        return mDefaultSeverity;
    }

    /** Sets the default severity; null keeps Medium. */
    public void setDefaultSeverity(IssueSeverity severity) {
        mDefaultSeverity = severity != null ? severity : IssueSeverity.Medium;
    }

    public boolean isVideoDisabled() {
        return mVideoDisabled;
    }

    public void setVideoDisabled(boolean videoDisabled) {
        mVideoDisabled = videoDisabled;
    }
}
