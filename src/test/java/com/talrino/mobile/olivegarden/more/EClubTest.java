/*
 * Drives the e-mail club sign-up from the MORE tab and checks what the fake server stores for the
 * member. signUp opens the form, fills every field and presses sign up, and leaves waiting to each
 * test, since a valid address moves on to the opt-in screen while a bad one stays on the form.
 * Assertions read the member's brand list or profile back through server.store(), so they check
 * the request the app sent and not just the screen. The member test calls signUp twice, and the
 * second call depends on the first having saved the membership.
 */
package com.talrino.mobile.olivegarden.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.EClubFragment;
import com.talrino.mobile.olivegarden.ui.fragments.EClubGlobalOptInFragment;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

/** Jobs 8.8 and 8.9: joining the e-mail club from the MORE tab, then the sister restaurants' lists. */
public class EClubTest extends MoreAppTest {

    /** Opens the club form from the MORE tab and fills it for this e-mail. */
    private void signUp(String email) {
        // Tab index 3 is the MORE tab; the club form is reached through its join row.
        tapTab(3);
        press(R.id.join_eclub_content);
        waitScreen(EClubFragment.class);
        type(R.id.first_name_text_field, "Robin");
        type(R.id.last_name_text_field, "Guest");
        type(R.id.email_text_field, email);
        type(R.id.birthday_line_text_field, "03/07/1990");
        type(R.id.zip_code_text_field, "32803");
        // The method ends with the press, so callers decide whether to wait for the opt-in screen
        // or read an inline error.
        press(R.id.sign_up_button);
    }

    /** Taps a list's check box. */
    private void tick(int id) {
        // Uses performClick directly rather than press, so no check is made that the box is shown;
        // settle then runs whatever the click posted before the next step.
        view(id).performClick();
        settle();
    }

    @Test
    public void aGuestJoinsTheClubThenTwoSisterListsAndReturnsHome() {
        launch();
        signUp("robin.guest@example.com");
        waitScreen(EClubGlobalOptInFragment.class);
        // Right after the first form the stored brand list holds a single code, and the opt-in
        // button starts disabled while nothing is ticked.
        assertEquals("[\"LH\"]", server.store().eClubMember("robin.guest@example.com").get("brands").toString());
        assertFalse(view(R.id.sign_up_eclub_button).isEnabled());

        tick(R.id.cheddars_checkbox);
        tick(R.id.yard_checkbox);
        press(R.id.sign_up_eclub_button);
        // The thank-you view confirms the opt-in went through. Then the stored array has its
        // brackets stripped and is split on commas, so a stored ["LH","CS","YH"] gives three
        // quoted codes that are compared as a set.
        assertTrue(shown(R.id.thankyou_for_signing_up_eclub));
        // the app sends the ticked lists in no set order
        assertEquals(new HashSet<>(Arrays.asList("\"LH\"", "\"CS\"", "\"YH\"")), new HashSet<>(Arrays.asList(
                server.store().eClubMember("robin.guest@example.com").get("brands").toString().replaceAll("[\\[\\]]", "").split(","))));
        press(R.id.return_home);
        waitScreen(HomeScreenFragment.class);
    }

    @Test
    public void aMemberAddsASisterListToTheProfileAndIsThenAlreadySubscribed() {
        launch();
        // Logging in first makes the opt-in land in the seeded member's profile as well as in the
        // club list.
        logIn();
        signUp(EMAIL);
        waitScreen(EClubGlobalOptInFragment.class);
        tick(R.id.olivegarden_checkbox);
        press(R.id.sign_up_eclub_button);
        assertTrue(shown(R.id.thankyou_for_signing_up_eclub));
        // The profile is matched as raw JSON text, so the entry must serialise with conceptCode as
        // its single key.
        assertTrue(server.store().profile(EMAIL).toString().contains("{\"conceptCode\":\"OG\"}"));

        // the first sign-up put the member in the club
        signUp(EMAIL);
        // dialogText joins the title and message with a bar.
        assertEquals("You are already subscribed|This e-mail address is already in the e-mail club.", dialogText());
    }

    @Test
    public void aMistypedEmailIsPointedOutAndNothingIsSent() {
        launch();
        // An address with nothing after the at sign is caught on the form, so the store never gets
        // a member under that string.
        signUp("robin.guest@");
        assertEquals("Please enter a valid e-mail address.", text(R.id.email_inline_error));
        assertNull(server.store().eClubMember("robin.guest@"));
    }
}
