package com.jalvibex.library.data;

/**
 * Where a report's upload bundle is in its life: made, being formed, formed, sent, or to be
 * cleaned up.
 */
public enum BundleGenerationStage {
    Created,
    Forming,
    Formed,
    Sent,
    Cleanup
}
