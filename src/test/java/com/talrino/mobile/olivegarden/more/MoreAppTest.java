package com.talrino.mobile.olivegarden.more;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.host.AppTest;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Steps shared by the MORE tab and mobile pay tests: tapping only what a person can see, logging
 * in, and reading or closing the dialog on top. The device's geocoder knows one ZIP code, 32803.
 */
public abstract class MoreAppTest extends AppTest {

    protected static final String EMAIL = "jordan.tester@example.com";
    protected static final String PASSWORD = "Welcome123";

    @Before
    public void knowZip() {
        Address orlando = place("32803", 28.5503, -81.3592);
        orlando.setPostalCode("32803");
        orlando.setLocality("Orlando");
        orlando.setAdminArea("Florida");
        orlando.setCountryCode("US");
    }

    /** Taps a view a person can see and waits for what it starts. */
    protected void press(int id) {
        View v = view(id);
        assertTrue(main.getResources().getResourceEntryName(id) + " is not shown", v.isShown());
        assertTrue(v.performClick());
        settle();
    }

    /** Presses the keyboard's Done key in a field. */
    protected void done(int id) {
        ((TextView) view(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    protected boolean shown(int id) {
        View v = main.findViewById(id);
        return v != null && v.isShown();
    }

    /** Logs the seeded user in from the MORE tab and comes back to it. */
    protected void logIn() {
        tapTab(3);
        press(R.id.log_in_button);
        type(R.id.email_text_field, EMAIL);
        type(R.id.password_text_field, PASSWORD);
        press(R.id.sign_in_button);
        waitFor(() -> !(screen() instanceof LoginFragment));
        settle();
    }

    /** Waits for a screen of the given class on top of the current tab. */
    protected <T extends Fragment> T waitScreen(Class<T> type) {
        waitFor(() -> type.isInstance(screen()) && screen().getView() != null);
        settle();
        return type.cast(screen());
    }

    /** The dialog on top, if one is showing. */
    protected AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Title and message of the dialog on top. */
    protected String dialogText() {
        AlertDialog d = dialog();
        assertNotNull("no dialog is showing", d);
        return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    /** Taps the positive button of the dialog on top. */
    protected void dialogOk() {
        AlertDialog d = dialog();
        assertNotNull("no dialog is showing", d);
        assertTrue(d.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        settle();
    }
}
