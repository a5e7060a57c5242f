package com.talrino.mobile.olivegarden.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.host.AppTest;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the account tests: works on the screen on top, reads
 * the latest dialog, and signs the seeded user in from the More tab.
 */
@Config(shadows = AccountTest.Orlando.class)
public abstract class AccountTest extends AppTest {

    /** The seeded account (stubs/server/data/accounts.json). */
    static final String EMAIL = "jordan.tester@example.com";
    static final String PASSWORD = "Welcome123";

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

    /** The device geocoder: it knows the ZIP code 32803 (Orlando, Florida) and no other place. */
    @Implements(Geocoder.class)
    public static class Orlando {

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return "32803".equals(name.trim()) ? place() : new ArrayList<>();
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Math.abs(latitude - 28.55) < 0.2 && Math.abs(longitude + 81.36) < 0.2 ? place() : new ArrayList<>();
        }

        private static List<Address> place() {
            Address address = new Address(Locale.US);
            address.setLatitude(28.553);
            address.setLongitude(-81.3641);
            address.setLocality("Orlando");
            address.setAdminArea("Florida");
            address.setPostalCode("32803");
            address.setCountryCode("US");
            List<Address> found = new ArrayList<>();
            found.add(address);
            return found;
        }
    }
}
