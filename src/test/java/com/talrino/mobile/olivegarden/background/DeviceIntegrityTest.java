package com.talrino.mobile.olivegarden.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.safetynet.SafetyNetHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * Job 10.13: the integrity check of a tab screen's resume, on a device with Play services whose
 * attestation service answers with the given verdict for the nonce it was asked about.
 */
@Config(shadows = {DeviceIntegrityTest.PlayServices.class, DeviceIntegrityTest.Attestation.class,
        DeviceIntegrityTest.Verdict.class})
public class DeviceIntegrityTest extends BackgroundTest {

    static byte[] askedNonce;
    static boolean basicIntegrity;

    @Before
    public void freshProcess() throws Exception {
        // the check runs once per process: each test is a new start of the app
        Field state = SafetyNetHelper.class.getDeclaredField("sState");
        state.setAccessible(true);
        state.set(null, Enum.valueOf((Class) state.getType(), "NOT_CHECKED"));
        Field shown = SafetyNetHelper.class.getDeclaredField("sDialogShown");
        shown.setAccessible(true);
        shown.set(null, false);
        askedNonce = null;
    }

    @Test
    public void tamperedDeviceGetsTheBlockingNotice() {
        basicIntegrity = false;
        launch();
        tapTab(1);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(main.getString(R.string.rootdetection_msg), shadowOf(notice).getMessage().toString());
    }

    @Test
    public void soundDeviceKeepsRunning() {
        basicIntegrity = true;
        launch();
        tapTab(1);
        assertTrue(askedNonce != null);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latest == null || !latest.isShowing());
    }

    /** Play services are installed and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The attestation service: keeps the nonce it was asked about. */
    @Implements(SafetyNetClient.class)
    public static class Attestation {
        @Implementation
        protected Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
            askedNonce = nonce;
            return Tasks.forResult(new SafetyNetApi.AttestationResponse());
        }
    }

    /** The signed statement: a JWS whose payload holds the nonce and the verdict. */
    @Implements(SafetyNetApi.AttestationResponse.class)
    public static class Verdict {
        @Implementation
        protected String getJwsResult() {
            String payload = "{\"nonce\":\"" + Base64.encodeToString(askedNonce, Base64.NO_WRAP)
                    + "\",\"basicIntegrity\":" + basicIntegrity + "}";
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return "e30." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
        }
    }
}
