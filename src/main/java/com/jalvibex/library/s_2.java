package com.jalvibex.library;

/**
 * Short-named callback of a report's video export.
 */
public interface s_2 {

    /**
     * Called once the export ends.
     *
     * @param videoFilePath path of the exported video, or null when the export failed
     */
    void a(String videoFilePath);
}
