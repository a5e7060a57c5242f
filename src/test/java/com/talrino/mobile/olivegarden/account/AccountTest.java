package com.talrino.mobile.olivegarden.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Address;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.host.AppTest;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the account tests: works on the screen on top, reads
 * the latest dialog, and signs the seeded user in from the More tab.
 */
public abstract class AccountTest extends AppTest {

    /** The seeded account (stubs/server/data/accounts.json). */
    static final String EMAIL = "jordan.tester@example.com";
    static final String PASSWORD = "Welcome123";

    @Before
    public void knowZip() {
        knowOrlando();
    }

    /** The device geocoder knows the ZIP code 32803 (Orlando, Florida), also for points around it. */
    public static void knowOrlando() {
        Address orlando = place("32803", 28.553, -81.3641);
        orlando.setLocality("Orlando");
        orlando.setAdminArea("Florida");
        orlando.setPostalCode("32803");
        orlando.setCountryCode("US");
        surroundings(orlando);
    }

    /** A view of the screen on top (not of screens below it). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T on(int id) {
        View v = screen().getView() == null ? null : screen().getView().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + main.getResources().getResourceEntryName(id) + " on "
                    + screen().getClass().getSimpleName());
        }
        return (T) v;
    }

    protected void press(int id) {
        if (!on(id).performClick()) {
            throw new AssertionError(main.getResources().getResourceEntryName(id) + " did not take the tap");
        }
        settle();
    }

    protected void enter(int id, String text) {
        ((TextView) on(id)).setText(text);
        settle();
    }

    protected String shown(int id) {
        return ((TextView) on(id)).getText().toString();
    }

    /** The message of the dialog on top, or null. */
    protected String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    protected String dialogTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getTitle());
    }

    /** Taps a button of the dialog on top and waits. */
    protected void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }

    protected void ok() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    protected boolean loggedIn() {
        return PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(main);
    }

    /** Starts the app and signs in from More → Log in; ends back on More. */
    protected void launchSignedIn(String email, String password) {
        launch();
        tapTab(3);
        press(R.id.log_in_button);
        enter(R.id.email_text_field, email);
        enter(R.id.password_text_field, password);
        press(R.id.sign_in_button);
    }
}
