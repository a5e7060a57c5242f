// Stand-in for the Google Pay client library (not served here): answers as a payer who did not pay.
package com.google.android.gms.wallet;

/**
 * Environment and theme values of the payments client.
 */
public final class WalletConstants {

    public static final int ENVIRONMENT_SANDBOX = 0;
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;

    public static final int THEME_DARK = 0;
    public static final int THEME_LIGHT = 1;

    private WalletConstants() {
    }
}
