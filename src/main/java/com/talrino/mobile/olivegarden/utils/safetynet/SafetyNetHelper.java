package com.talrino.mobile.olivegarden.utils.safetynet;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Device integrity check through the SafetyNet attestation of Google Play services, run once per
 * process from the first screen that resumes.
 * <p>
 * The attestation answers a signed statement (JWS) about the device. Its payload is read here
 * (the signature itself is not verified on the device): when {@code basicIntegrity} is false the
 * device is taken as rooted or tampered with and the blocking "rooted device" dialog is shown.
 * Without Play services, without the API key from the site settings
 * ({@code keys.googleApi.android}), or when the attestation cannot be made, the app keeps running.
 */
public final class SafetyNetHelper {

    private static final String TAG = "SafetyNetHelper";

    private static final int NONCE_RANDOM_BYTES = 24;

    private enum State {
        NOT_CHECKED, CHECKING, PASSED, FAILED, SKIPPED
    }

    private static State sState = State.NOT_CHECKED;
    private static boolean sDialogShown;

    private SafetyNetHelper() {
    }

    /**
     * Starts the check the first time; later calls only show the dialog again on an activity when
     * the device failed and the dialog is not showing yet.
     */
    public static synchronized void checkDeviceIntegrity(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (sState == State.FAILED) {
            showFailure(activity);
            return;
        }
        if (sState != State.NOT_CHECKED) {
            return;
        }
        int availability;
        try {
            availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        } catch (RuntimeException e) {
            LOG.e(TAG, "Play services cannot be queried", e);
            availability = ConnectionResult.SERVICE_MISSING;
        }
        if (availability != ConnectionResult.SUCCESS) {
            LOG.d(TAG, "Play services not available (" + availability + "); integrity check skipped");
            sState = State.SKIPPED;
            return;
        }
        String apiKey = CommonUtils.getGoogleApiKey(activity);
        if (TextUtils.isEmpty(apiKey)) {
            // The site settings may arrive later; the check is tried again on the next resume.
            LOG.d(TAG, "No API key yet; integrity check postponed");
            return;
        }
        final byte[] nonce = createNonce();
        sState = State.CHECKING;
        try {
            SafetyNet.getClient(activity).attest(nonce, apiKey)
                    .addOnSuccessListener(activity, response -> onResult(activity, nonce, response.getJwsResult()))
                    .addOnFailureListener(activity, e -> {
                        LOG.e(TAG, "Attestation failed; the app keeps running", e);
                        setState(State.SKIPPED);
                    });
        } catch (RuntimeException e) {
            LOG.e(TAG, "Attestation cannot be started; the app keeps running", e);
            sState = State.SKIPPED;
        }
    }

    private static synchronized void setState(State state) {
        sState = state;
    }

    private static synchronized void onResult(Activity activity, byte[] nonce, String jws) {
        JSONObject payload = readPayload(jws);
        if (payload == null) {
            LOG.d(TAG, "Attestation answer cannot be read; the app keeps running");
            sState = State.SKIPPED;
            return;
        }
        String expectedNonce = Base64.encodeToString(nonce, Base64.NO_WRAP);
        if (!expectedNonce.equals(payload.optString("nonce"))) {
            LOG.d(TAG, "Attestation answer is not for this request; ignored");
            sState = State.SKIPPED;
            return;
        }
        boolean basicIntegrity = payload.optBoolean("basicIntegrity", true);
        boolean ctsProfileMatch = payload.optBoolean("ctsProfileMatch", true);
        LOG.d(TAG, "Integrity: basic=" + basicIntegrity + " profile=" + ctsProfileMatch);
        if (basicIntegrity) {
            sState = State.PASSED;
        } else {
            sState = State.FAILED;
            showFailure(activity);
        }
    }

    private static void showFailure(Activity activity) {
        if (!sDialogShown && activity != null && !activity.isFinishing()) {
            sDialogShown = true;
            CommonUtils.showDialogDeviceRooted(activity);
        }
    }

    /**
     * The JSON payload (second part) of a JWS, or null.
     */
    private static JSONObject readPayload(String jws) {
        if (TextUtils.isEmpty(jws)) {
            return null;
        }
        String[] parts = jws.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            byte[] decoded = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(decoded, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            LOG.e(TAG, "Attestation payload cannot be decoded", e);
            return null;
        }
    }

    /**
     * Random bytes followed by the current time, so each request has its own nonce.
     */
    private static byte[] createNonce() {
        byte[] random = new byte[NONCE_RANDOM_BYTES];
        new SecureRandom().nextBytes(random);
        byte[] time = String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
        byte[] nonce = new byte[random.length + time.length];
        System.arraycopy(random, 0, nonce, 0, random.length);
        System.arraycopy(time, 0, nonce, random.length, time.length);
        return nonce;
    }
}
