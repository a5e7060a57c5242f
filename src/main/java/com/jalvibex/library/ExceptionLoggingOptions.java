package com.jalvibex.library;

import java.util.ArrayList;

/**
 * Options of a handled-exception report: labels to attach and whether the video goes with it.
 */
public class ExceptionLoggingOptions {

    private final ArrayList<String> mLabels;
    private final boolean mIncludeVideo;

    public ExceptionLoggingOptions(ArrayList<String> labels, boolean includeVideo) {
        mLabels = labels;
        mIncludeVideo = includeVideo;
    }

    public ArrayList<String> getLabels() {
        return mLabels;
    }

    public boolean getIncludeVideo() {
        return mIncludeVideo;
    }
}
