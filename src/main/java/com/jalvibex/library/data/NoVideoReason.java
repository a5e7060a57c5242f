package com.jalvibex.library.data;

/**
 * Why a report goes without a screen video.
 */
public enum NoVideoReason {
    /** The user turned video off or refused screen capture. */
    UserDisabled,
    /** The device cannot capture the screen. */
    MediaProjectionUnsupported
}
