/*
 * Runs the sign-in flows from the account tab against the test server. E-mail sign-in with
 * remember-me must survive destroying and relaunching the activity. Empty fields and a wrong
 * password show their messages, and a cancelled social sign-in never reaches the server.
 * Fingerprint sign-in must work after logout. Sign-in state is read back through the screens,
 * CommonUtils and the encrypted EP preference.
 */
package com.talrino.mobile.olivegarden.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.CompoundButton;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MoreContentFragment;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** Jobs 5.1–5.3 and 5.23: logging in by e-mail, social account and fingerprint, and logging out. */
public class LoginTest extends AccountTest {

    @Test
    public void emailLoginKeepsTheUserSignedInAcrossARestart() throws Exception {
        launch();
        tapTab(3);
        press(R.id.log_in_button);
        ((CompoundButton) on(R.id.remember_me_switch)).setChecked(true);
        enter(R.id.email_text_field, EMAIL);
        enter(R.id.password_text_field, PASSWORD);
        press(R.id.sign_in_button);

        assertTrue(screen() instanceof MoreContentFragment);
        assertEquals("Jordan Tester", shown(R.id.user_name).trim());
        assertEquals(EMAIL, CommonUtils.getEmail(main));
        // EP holds the password encrypted under the shared key name; decrypting it must give back
        // the typed value.
        assertEquals(PASSWORD, SimpleCrypto.getInstance().decrypt(main, "ENCRYPTION_KEY_PLACEHOLDER",
                PreferenceManager.EP.getStringValue(main)));

        // Tearing the activity down and launching a new one shows the user stays signed in from
        // stored state alone.
        controller.pause().stop().destroy();
        launch();
        tapTab(3);
        assertTrue(loggedIn());
        assertEquals(EMAIL, shown(R.id.email_address));
    }

    @Test
    public void wrongPasswordAndEmptyEmailShowTheirMessages() {
        launch();
        tapTab(3);
        press(R.id.log_in_button);
        // Submitting with nothing typed shows the empty e-mail message.
        press(R.id.sign_in_button);
        assertEquals(main.getString(R.string.email_address_empty_inline_message), shown(R.id.email_inline_error));

        enter(R.id.email_text_field, EMAIL);
        enter(R.id.password_text_field, "Wrong1234");
        press(R.id.sign_in_button);
        // A wrong password brings up the invalid-login dialog and leaves the user signed out.
        assertEquals(main.getString(R.string.login_invalid_title), dialogTitle());
        assertFalse(loggedIn());
    }

    @Test
    public void cancelledGoogleSignInLeavesTheLoginScreen() {
        launch();
        tapTab(3);
        press(R.id.log_in_button);
        press(R.id.google_button);
        // The social button starts an activity for result; returning RESULT_CANCELED must keep the
        // login screen up with no signInWSocialId call served.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        settle();
        assertTrue(screen() instanceof LoginFragment);
        assertFalse(server.served().contains("signInWSocialId"));
    }

    @Test
    public void fingerprintLoginUsesTheStoredPasswordAndLogoutClearsIt() {
        launchSignedIn(EMAIL, PASSWORD);
        // Fingerprint login is switched on before logout, so the later prompt can sign in without
        // typing.
        PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(main, true);
        press(R.id.log_out_button);
        assertTrue(screen() instanceof HomeScreenFragment);
        assertFalse(loggedIn());

        // Makes the biometric shadow report a usable strong authenticator before the login screen
        // opens, so that screen can start a prompt.
        ShadowBiometricManager biometrics = Shadow.extract(main.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        tapTab(3);
        press(R.id.log_in_button);
        // Completing the current prompt successfully signs in as the same user, with no
        // credentials typed.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        settle();
        assertTrue(loggedIn());
        assertEquals(EMAIL, shown(R.id.email_address));
    }
}
