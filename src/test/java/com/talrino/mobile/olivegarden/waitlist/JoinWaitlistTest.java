/*
 * Walks a guest from the all-hours restaurant's wait estimate in the finder to a confirmed place
 * on the waitlist, and checks the guest form's errors. The form is reached through the join button
 * and then the single button, which is pressed once to leave the party-size step and once more to
 * submit the guest details. Tests can add other parties first with otherPartyJoins, then read back
 * the stored visits and club members from the fake server.
 */
package com.talrino.mobile.olivegarden.waitlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListConfirmationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListGuestUserFormFragment;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;

import org.junit.Test;

/** Jobs 7.7, 7.8, 7.11, 7.13, 7.15 and 7.19 (log in): from the list's wait to a party on the waitlist. */
public class JoinWaitlistTest extends WaitlistTest {

    @Test
    public void joinsWithTheChosenPartySizeAndSeesItsPlace() {
        launch();
        openAllHoursFromFinder();
        assertEquals("Current wait: 5-15 min", text(R.id.waiting_list_info));
        press(R.id.join_wait_list_button);
        assertEquals(ALL_HOURS, text(R.id.waitlist_location_details_name));
        assertEquals("5-15 mins", text(R.id.estimated_wait_time));
        partyOf(6);
        // A party of 6 raises the estimate from 5-15 to 15-25 minutes, and the caption names that
        // size.
        assertEquals("15-25 mins", text(R.id.estimated_wait_time));
        assertEquals("Estimated wait for a party of 6", text(R.id.estimated_wait_time_info));
        press(R.id.waitlist_single_button);
        guest("Ana", "Lima", "4075550142", "Ana@Example.com");
        // Ticking the offer box before submitting signs the guest up for the club, checked below
        // by the lowercased email.
        press(R.id.waitlist_create_acc_send_offer);
        press(R.id.waitlist_single_button);

        assertTrue(screen() instanceof JoinWaitListConfirmationFragment);
        assertEquals("Ana, you are on the waitlist!", text(R.id.waitlist_user_info));
        assertEquals("6", text(R.id.waitlist_number_of_people));
        assertTrue(shown(R.id.waitlist_last_status));
        assertEquals("Please check in within 55 minutes, or your party may be removed from the waitlist.",
                text(R.id.note_auto_remove_waitlist_confirmation));
        JsonObject visit = visits().get(0);
        assertEquals("R103", visit.get("restaurantId").getAsString());
        assertEquals(6, visit.get("partySize").getAsInt());
        // The email was typed in mixed case and is stored lowercase.
        assertEquals("ana@example.com", visit.getAsJsonObject("guestInfo").get("email").getAsString());
        assertNotNull(server.store().eClubMember("ana@example.com"));
    }

    @Test
    public void keepingTheSuggestedSizeJoinsWithItBehindTheParties() throws Exception {
        // Another party of 4 joins first, so the estimate becomes 11-21 minutes and this party is
        // placed second.
        otherPartyJoins("3215550100", 4);
        launch();
        openAllHoursFromFinder();
        press(R.id.join_wait_list_button);
        assertEquals("11-21 mins", text(R.id.estimated_wait_time));
        // The header text leads to login; back returns to the join form, which is then submitted
        // as it was.
        press(R.id.header_text);
        assertTrue(screen() instanceof LoginFragment);
        main.onBackPressed();
        settle();
        press(R.id.waitlist_single_button);
        guest("Bia", "Reis", "4075550143", "bia@example.com");
        press(R.id.waitlist_single_button);

        assertEquals("2", text(R.id.waitlist_number_position));
        assertEquals("nd", text(R.id.waitlist_number_indicator));
        // The second stored visit keeps the suggested size of 2 because the size was never
        // changed.
        assertEquals(2, visits().get(1).get("partySize").getAsInt());
    }

    @Test
    public void formShowsItsMessagesAndTheServersRefusal() throws Exception {
        otherPartyJoins("4075550144", 2);
        launch();
        openAllHoursFromFinder();
        press(R.id.join_wait_list_button);
        press(R.id.waitlist_single_button);
        // An empty first name, a short phone number and an incomplete email each show their own
        // message, and nothing reaches the server: still one visit.
        guest("", "Reis", "40755", "bia@");
        press(R.id.waitlist_single_button);
        assertEquals("Please enter your first name.", text(R.id.waitlist_create_acc_first_name_error_message));
        assertEquals("Please enter a valid phone number.", text(R.id.waitlist_create_acc_phone_error_message));
        assertEquals("Please enter a valid e-mail address.", text(R.id.waitlist_create_acc_email_error_message));
        assertEquals(1, visits().size());

        // This phone number matches the party added first, so the server refuses, the form stays
        // on top with a dialog, and the earlier field errors are cleared.
        guest("Bia", "Reis", "4075550144", "bia@example.com");
        press(R.id.waitlist_single_button);
        assertTrue(screen() instanceof JoinWaitListGuestUserFormFragment);
        assertTrue(dialogText().startsWith("This phone number is already on a waitlist"));
        assertFalse(shown(R.id.waitlist_create_acc_first_name_error_message));
    }
}
