/*
 * Exercises two app-level hooks directly rather than through server replies. A relogin broadcast
 * sent on the main activity must clear the logged-in flag and show the login screen.
 * checkAppUpdateStatus is given AppUpdate objects parsed from JSON. A minimum version of 2.0
 * forces a dialog that stays up after its button opens the store. Minimum and latest versions of
 * 1.0 show no dialog at all.
 */
package com.talrino.mobile.olivegarden.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import android.app.AlertDialog;

import com.google.gson.Gson;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AppUpdate;
import com.talrino.mobile.olivegarden.host.AppTest;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10.8 (send the user to login) and 10.11 (ask for an app update). */
public class SessionAndUpdateTest extends AppTest {

    @Test
    public void reloginBroadcastLogsOutAndOpensLogin() {
        launch();
        // Marks the user as logged in first, so the flag being false afterwards proves the
        // broadcast logged out.
        PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(main, true);
        main.sendBroadcast(new Intent("relogin"));
        settle();
        assertTrue(screen() instanceof LoginFragment);
        assertFalse(PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(main));
    }

    @Test
    public void updateBelowMinimumIsForcedAndOpensTheStore() {
        launch();
        // Only minimumVersion and updateMessage are set; the rest of AppUpdate stays at its JSON
        // defaults.
        AppUpdate newer = new Gson().fromJson("{\"minimumVersion\":\"2.0\",\"updateMessage\":\"Please update\"}", AppUpdate.class);
        OliveGardenApplication.getInstance().checkAppUpdateStatus(main, newer);
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button must start a VIEW intent, the store page.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The dialog still shows after the press, so a forced update cannot be dismissed with its
        // button.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void currentVersionAsksNothing() {
        launch();
        AppUpdate same = new Gson().fromJson("{\"minimumVersion\":\"1.0\",\"latestVersion\":\"1.0\"}", AppUpdate.class);
        OliveGardenApplication.getInstance().checkAppUpdateStatus(main, same);
        settle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes if no dialog was ever created, or if the latest one is closed.
        assertTrue(latest == null || !latest.isShowing());
    }
}
