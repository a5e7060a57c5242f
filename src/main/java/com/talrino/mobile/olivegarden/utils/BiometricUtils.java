package com.talrino.mobile.olivegarden.utils;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.olivegarden.R;

/**
 * Fingerprint / face sign-in through the platform biometric prompt. Used to sign in with the
 * stored credentials and to reveal gift card numbers.
 */
public final class BiometricUtils {

    private static final String TAG = "BiometricUtils";

    /**
     * Strong or weak biometrics; device credentials alone do not count.
     */
    private static final int AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_STRONG
            | BiometricManager.Authenticators.BIOMETRIC_WEAK;

    private static BiometricUtils sInstance;

    private Activity mActivity;

    /**
     * Result of a biometric prompt.
     */
    public interface OnBiometricAuthenticationCallBack {

        void onBiometricAuthenticationSuccess();

        /**
         * @param errorCode a {@code BiometricPrompt.ERROR_*} code, e.g. 13 when the user chose the
         *                  negative button or 7 after too many attempts
         */
        void onBiometricAuthenticationFailure(int errorCode);
    }

    private BiometricUtils() {
    }

    /**
     * The shared instance, bound to the activity the prompt is shown over.
     */
    public static synchronized BiometricUtils getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new BiometricUtils();
        }
        if (activity != null) {
            sInstance.mActivity = activity;
        }
        return sInstance;
    }

    /**
     * True when the device has biometric hardware with at least one enrolled biometric.
     */
    public boolean isSupportBiometric() {
        if (mActivity == null) {
            return false;
        }
        try {
            return BiometricManager.from(mActivity).canAuthenticate(AUTHENTICATORS)
                    == BiometricManager.BIOMETRIC_SUCCESS;
        } catch (RuntimeException e) {
            LOG.e(TAG, "Biometric check failed", e);
            return false;
        }
    }

    /**
     * Shows the prompt; the callback receives the result on the main thread. Without a usable
     * activity or biometric support the callback gets
     * {@link BiometricPrompt#ERROR_HW_UNAVAILABLE} at once.
     */
    public void showBiometricPrompt(final OnBiometricAuthenticationCallBack callBack) {
        if (!(mActivity instanceof FragmentActivity) || mActivity.isFinishing() || !isSupportBiometric()) {
            if (callBack != null) {
                callBack.onBiometricAuthenticationFailure(BiometricPrompt.ERROR_HW_UNAVAILABLE);
            }
            return;
        }
        FragmentActivity activity = (FragmentActivity) mActivity;
        BiometricPrompt prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        if (callBack != null) {
                            callBack.onBiometricAuthenticationSuccess();
                        }
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        LOG.d(TAG, "Biometric prompt ended: " + errorCode + " " + errString);
                        if (callBack != null) {
                            callBack.onBiometricAuthenticationFailure(errorCode);
                        }
                    }
                });
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.biometric_prompt_title))
                .setSubtitle(activity.getString(R.string.biometric_prompt_subtitle))
                .setNegativeButtonText(activity.getString(R.string.biometric_prompt_cancel))
                .setAllowedAuthenticators(AUTHENTICATORS)
                .build();
        prompt.authenticate(promptInfo);
    }
}
