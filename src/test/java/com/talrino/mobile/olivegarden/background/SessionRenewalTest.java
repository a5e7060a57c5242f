/*
 * Tests how a signed-in session is renewed from the password stored on the device. expireSession
 * backdates the session start past the time-out. served() lists backend operations in order, so
 * clearing it just before the step under test lets each case check exactly which calls followed.
 * The cases are a silent signIn before getProfileDetails, a signIn on resume, a relogin prompt
 * when the stored password is wrong or unreadable, and a fresh sign-in once the stored app version
 * is older.
 */
package com.talrino.mobile.olivegarden.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MyAccountFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 10.6 (log in again after an upgrade), 10.7 (renew an expired session) and 10.9 (resume check). */
public class SessionRenewalTest extends BackgroundTest {

    @Test
    public void upgradeSignsInAgainAndRefreshesTheCookie() {
        launchSignedIn();
        // Kept so the cookie after relaunch can be shown to differ.
        String oldCookie = PreferenceManager.SAVED_APP_COOKIE.getStringValue(main);
        // Stores an app version of 0.9 so the next launch sees a version change.
        PreferenceManager.APP_VERSION.setStringValue(main, "0.9");
        // Ends the current activity so the following launch starts it anew.
        controller.pause().stop().destroy();
        server.served().clear();

        launch();
        // The sign-in must come before the profile fetch.
        assertTrue(server.served().indexOf("signIn") < server.served().indexOf("getProfileDetails"));
        String cookie = PreferenceManager.SAVED_APP_COOKIE.getStringValue(main);
        assertFalse(cookie.isEmpty());
        // A different cookie shows the sign-in replaced the one saved before relaunch.
        assertNotEquals(oldCookie, cookie);
        assertTrue(PreferenceManager.USER_PROFILE.getStringValue(main).contains(EMAIL));
    }

    @Test
    public void expiredSessionSignsInSilentlyBeforeTheCall() {
        launchSignedIn();
        expireSession();
        server.served().clear();

        tap(R.id.more_profile_section);
        assertTrue(screen() instanceof MyAccountFragment);
        // Only the first two calls are checked: signIn, then getProfileDetails.
        assertEquals(Arrays.asList("signIn", "getProfileDetails"), server.served().subList(0, 2));
        // sessionFresh shows the session time was reset within the last minute.
        assertTrue(sessionFresh());
        assertEquals(EMAIL, text(R.id.my_acc_email_address));
    }

    @Test
    public void failedSilentSignInLogsOutAndAsksToLogInAgain() throws Exception {
        launchSignedIn();
        // the password was changed elsewhere: the stored one no longer signs in
        PreferenceManager.EP.setStringValue(main, SimpleCrypto.getInstance().encrypt(main, "ENCRYPTION_KEY_PLACEHOLDER", "Changed999"));
        expireSession();
        server.served().clear();

        tap(R.id.more_profile_section);
        // Two signIn requests are counted, and no profile request follows them.
        assertEquals(2, Collections.frequency(server.served(), "signIn"));
        assertFalse(server.served().contains("getProfileDetails"));
        assertFalse(PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(main));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.relogin_message), shadowOf(dialog).getMessage().toString());

        // The prompt's positive button leads to the login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void resumeAfterTheSessionLimitSignsInAgain() {
        launchSignedIn();
        expireSession();
        server.served().clear();

        // Pausing and resuming runs the resume check without any tap.
        controller.pause().resume();
        settle();
        assertTrue(server.served().contains("signIn"));
        assertTrue(sessionFresh());
        assertTrue(PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(main));
    }

    @Test
    public void unreadableStoredPasswordAsksToLogInAgainWithoutSigningIn() {
        launchSignedIn();
        // A stored value the app cannot read as its password, so it must prompt without calling
        // signIn.
        PreferenceManager.EP.setStringValue(main, "not-a-stored-secret");
        expireSession();
        server.served().clear();

        controller.pause().resume();
        settle();
        // No sign-in is attempted with an unreadable password; the relogin title is shown instead.
        assertFalse(server.served().contains("signIn"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.relogin_title), shadowOf(dialog).getTitle().toString());
    }
}
