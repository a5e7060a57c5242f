package com.jalvibex.library;

import java.util.UUID;

/**
 * Encryption sessions of stored report data. The dead-end session is the one whose key is not
 * kept: data of a report in it can never be read back, so none is written.
 */
public final class EncryptionSessions {

    private static final String sDeadEndSessionId = "dead-end-" + UUID.randomUUID();

    private EncryptionSessions() {
    }

    /** The id of this process's dead-end session; the same for every call. */
    public static String getDeadEndSessionId() {
        return sDeadEndSessionId;
    }
}
