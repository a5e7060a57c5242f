package com.talrino.mobile.olivegarden.common;

/**
 * Place of the fingerprint sign-in helpers. Sign-in with a fingerprint now goes through
 * {@code BiometricUtils}; the login screen only keeps a field of this type.
 */
public class FingerPrintUtils {
}
