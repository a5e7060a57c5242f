package com.jalvibex.library;

/**
 * Short-named answer of the unsaved-changes dialog ({@link v0_2}).
 */
public interface b4_2 {
    /** The user chose to save. */
    void a();

    /** The user chose to discard. */
    void b();
}
