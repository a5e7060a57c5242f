/*
 * Checks changing a waitlist visit after joining: editing party size and guest details, moving it
 * to another restaurant, and the actions on the confirmation screen. Each test first joins a party
 * of 4 at the all-hours restaurant, then works from the status screen and reads the resulting
 * visits from the fake server, indexed in the order they were created.
 */
package com.talrino.mobile.olivegarden.waitlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.ui.fragments.CreateAccountFragment;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListConfirmationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListFindLocationFragment;

import org.junit.Test;

import java.time.Duration;

/** Jobs 7.9, 7.12, 7.16 and 7.19: editing a visit and acting on its status screen. */
public class EditWaitlistTest extends WaitlistTest {

    @Test
    public void changesPartySizeAndDetailsInPlace() {
        launch();
        join("Ana", "4075550142", 4);
        press(R.id.waitlist_edit_update_button);
        // Before editing, the button already reads Update and the last status is shown.
        assertEquals("Update", text(R.id.waitlist_edit_update_button));
        assertTrue(shown(R.id.waitlist_last_status));
        partyOf(6);
        press(R.id.waitlist_edit_update_button);
        // A change asks for confirmation first; YES opens the guest form prefilled with the first
        // name.
        assertEquals("Updating your visit keeps your place in line unless you change the restaurant.", dialogText());
        answer(YES);
        assertEquals("Ana", text(R.id.waitlist_create_acc_first_name));
        assertEquals("Update", text(R.id.waitlist_single_button));
        type(R.id.waitlist_create_acc_last_name, "Souza");
        press(R.id.waitlist_single_button);

        assertTrue(screen() instanceof JoinWaitListConfirmationFragment);
        assertEquals("6", text(R.id.waitlist_number_of_people));
        JsonObject visit = visits().get(0);
        // Still one visit: editing in place updates the same record instead of adding one.
        assertEquals(1, visits().size());
        assertEquals(6, visit.get("partySize").getAsInt());
        assertEquals("Souza", visit.getAsJsonObject("guestInfo").get("lastName").getAsString());
    }

    @Test
    public void movesTheVisitToAnotherRestaurant() {
        // Builds restaurant R104 as JSON and stores it in the fake server under R103, so it can be
        // chosen as the new location.
        JsonObject other = new JsonObject();
        other.addProperty("id", "R104");
        other.addProperty("restaurantNumber", "1104");
        other.addProperty("name", "Maitland All Hours");
        server.store().putRestaurant("R103", other);
        launch();
        join("Ana", "4075550142", 4);
        press(R.id.waitlist_edit_update_button);
        press(R.id.waitlist_change_location_and_direction_link);
        assertTrue(screen() instanceof JoinWaitListFindLocationFragment);
        // The map never draws its pins here; this is what a tap on the other restaurant's pin hands back.
        PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.setBooleanValue(main, true);
        // The flag and this id are what the back press below brings to the join form, which then
        // shows R104's name.
        OliveGardenApplication.getInstance().setEditLocationIdJoinWaitList("R104");
        main.onBackPressed();
        settle();
        assertEquals("Maitland All Hours", text(R.id.waitlist_location_details_name));
        press(R.id.waitlist_edit_update_button);
        answer(YES);
        press(R.id.waitlist_single_button);

        assertEquals("Maitland All Hours", text(R.id.waitlist_location_details_name));
        // Moving to another restaurant cancels the old visit and creates a new one at R104, so the
        // party does not keep its place.
        assertEquals("Cancelled", visits().get(0).get("status").getAsString());
        assertEquals("R104", visits().get(1).get("restaurantId").getAsString());
        assertEquals("NotYetArrived", visits().get(1).get("status").getAsString());
    }

    @Test
    public void statusScreenCallsDirectsSharesHidesTheBannerAndGoesHome() {
        launch();
        join("Ana", "4075550142", 4);
        // Running one second of the main looper's posted work lets the banner appear; the same
        // wait after closing lets it go away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(R.id.wine_while_you_wait_alert_layout));
        press(R.id.close_alert_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown(R.id.wine_while_you_wait_alert_layout));
        press(R.id.waitlist_restaurant_details_phone_number);
        assertEquals("tel:(407) 555-0103", shadowOf(main).getNextStartedActivity().getData().toString());
        press(R.id.waitlist_change_location_and_direction_link);
        // The directions intent's data ends with the restaurant's latitude and longitude.
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().endsWith("28.5942,-81.3651"));
        press(R.id.header_share_icon);
        // Sharing goes through a chooser, so the intent with the text is inside its EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ana added a party of 4 to the waitlist at 500 S Orlando Ave"));
        press(R.id.waitlist_create_account_link);
        assertTrue(screen() instanceof CreateAccountFragment);
        main.onBackPressed();
        settle();
        // While the visit is active, this button goes home with no dialog to answer.
        press(R.id.waitlist_cancel_and_return_to_home_button);
        assertTrue(screen() instanceof HomeScreenFragment);
    }
}
