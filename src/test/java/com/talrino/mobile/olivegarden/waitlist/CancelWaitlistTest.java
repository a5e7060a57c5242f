/*
 * Checks cancelling a waitlist visit from its status screen, using the WaitlistTest helpers to
 * launch, join and answer dialogs, and reading visit records from the fake server through
 * visits(). One test follows both answers of the confirm dialog and both buttons of the removed
 * screen. The other cancels the visit on the server first and expects the app to report that it is
 * gone.
 */
package com.talrino.mobile.olivegarden.waitlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListRemovedListFragment;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Jobs 7.10 and 7.18: cancelling a visit, the removed screen, rejoining or going home. */
public class CancelWaitlistTest extends WaitlistTest {

    @Test
    public void cancelsAfterConfirmingThenRejoinsOrGoesHome() {
        launch();
        join("Ana", "4075550142", 4);
        press(R.id.waitlist_edit_update_button);
        press(R.id.waitlist_cancel_and_return_to_home_button);
        assertEquals("Are you sure you want to cancel your visit?", dialogText());
        // Answering NO must leave the stored visit untouched.
        answer(NO);
        assertEquals("NotYetArrived", visits().get(0).get("status").getAsString());
        press(R.id.waitlist_cancel_and_return_to_home_button);
        answer(YES);

        assertTrue(screen() instanceof JoinWaitListRemovedListFragment);
        assertEquals("Ana, you were removed from the waitlist.", text(R.id.waitlist_removed_username));
        assertEquals("Cancelled", visits().get(0).get("status").getAsString());
        // Cancelling also clears the local on-waitlist flag.
        assertFalse(PreferenceManager.ON_WAIT_LIST.getBooleanValue(main));
        // Rejoin reopens the join form for the same restaurant with its default estimate.
        press(R.id.waitlist_removed_rejoin);
        assertTrue(screen() instanceof JoinWaitListFragment);
        assertEquals(ALL_HOURS, text(R.id.waitlist_location_details_name));
        assertEquals("5-15 mins", text(R.id.estimated_wait_time));
        // Back returns from the form to the removed screen so its other button can be tried.
        main.onBackPressed();
        settle();
        press(R.id.waitlist_removed_return_home);
        assertTrue(screen() instanceof HomeScreenFragment);
    }

    @Test
    public void cancellingAVisitTheServerNoLongerHoldsSaysSoAndGoesHome() throws Exception {
        launch();
        join("Ana", "4075550142", 4);
        press(R.id.waitlist_edit_update_button);
        String visitId = visits().get(0).get("visitId").getAsString();
        // A direct POST to the fake server's cancel endpoint removes the visit first, so the app's
        // own cancel meets a visit that is already gone; the response is closed at once.
        new OkHttpClient().newCall(new Request.Builder().url(server.endpoint() + "/cancelWebAHead?visitId=" + visitId)
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"email\":\"ana@example.com\"}"))
                .build()).execute().close();
        press(R.id.waitlist_cancel_and_return_to_home_button);
        answer(YES);

        assertEquals("This visit is no longer on the waitlist.", dialogText());
        // After the server's refusal the app still goes home and clears its waitlist flag.
        assertTrue(screen() instanceof HomeScreenFragment);
        assertFalse(PreferenceManager.ON_WAIT_LIST.getBooleanValue(main));
    }
}
