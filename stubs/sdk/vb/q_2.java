// Stand-in for the Google Pay entry point under its shrunk name (not served under this name): delegates to the Wallet stand-in.
package vb;

import android.app.Activity;

import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

/**
 * Makes payments clients ({@link #a}) from wallet options ({@link a_2}).
 */
public final class q_2 {

    private q_2() {
    }

    /** A payments client for the activity. */
    public static n_2 a(Activity activity, a_2 options) {
        return new n_2(Wallet.getPaymentsClient(activity, options.mOptions));
    }

    /** Wallet options: the environment (a WalletConstants.ENVIRONMENT_* value). */
    public static final class a_2 {

        final Wallet.WalletOptions mOptions;

        private a_2(Wallet.WalletOptions options) {
            mOptions = options;
        }

        /** Builds options; production unless an environment is set. */
        public static final class a_3 {

            private int mEnvironment = WalletConstants.ENVIRONMENT_PRODUCTION;

            /** Sets the environment. */
            public a_3 b(int environment) {
                mEnvironment = environment;
                return this;
            }

            /** Builds the options. */
            public a_2 a() {
                return new a_2(new Wallet.WalletOptions.Builder().setEnvironment(mEnvironment).build());
            }
        }
    }
}
