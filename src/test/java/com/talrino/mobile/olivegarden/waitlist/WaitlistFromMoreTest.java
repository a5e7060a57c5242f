/*
 * Drives the app as a guest through the More tab's waitlist row in three situations: a first visit
 * with a map search, a joined visit followed until the server clock passes its quote, and location
 * permission denied. Each test launches, taps tab index 3 and presses the row, then checks which
 * fragment is on top and what text it shows, using the screen helpers inherited from WaitlistTest.
 * search types into the location box and fires the keyboard's search action, and waits reads the
 * finder's private result list by reflection.
 */
package com.talrino.mobile.olivegarden.waitlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListConfirmationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListFindLocationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MoreContentFragment;
import com.talrino.mobile.olivegarden.ui.fragments.TurnOnLocationFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 7.1–7.5, 7.17 and 7.20: the waitlist from More, its map search, and the visit's state. */
public class WaitlistFromMoreTest extends WaitlistTest {

    @Test
    public void moreRowOpensTheNearbyWaitsAndSearchesThem() throws Exception {
        launch();
        tapTab(3);
        assertEquals("Join the waitlist", text(R.id.join_wait_list_option_text));
        press(R.id.join_waitlist_content);
        assertTrue(screen() instanceof JoinWaitListFindLocationFragment);
        assertEquals(ALL_HOURS, text(R.id.waitlist_auto_complete_text_view));
        // The finder opens already searched around the device, so the all-hours restaurant is
        // listed before any query is typed.
        assertEquals("5-15", waits().get(ALL_HOURS));

        // An empty query only raises a prompt dialog; answer(YES) closes each dialog so that
        // dialogText reports the next one and not a stale one.
        search("");
        assertEquals("Please enter a city, state or zip code.", dialogText());
        answer(YES);
        search("Atlantis");
        assertEquals("We could not find that location. Please try another city, state or zip code.", dialogText());
        answer(YES);
        search("Orlando");
        // Null here means no dialog is showing, so Orlando, placed with the local geocoder in
        // placeDevice, was found.
        assertNull(dialogText());
        assertEquals(3, waits().size());
        TextView box = view(R.id.waitlist_auto_complete_text_view);
        // A touch down on the box opens the recent searches, where the last successful query,
        // Orlando, comes first.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ListView recent = view(R.id.waitlist_search_history);
        assertEquals("Orlando", recent.getAdapter().getItem(0));
        // The count of requests served so far is the index of the first request the
        // current-location button makes.
        int searches = server.served().size();
        press(R.id.waitlist_img_current_location);
        assertEquals("getRestaurantsListByLatLongWithRadius", server.served().get(searches));
        // Clearing the search leaves the finder and goes back to More.
        press(R.id.waitlist_clear_search);
        assertTrue(screen() instanceof MoreContentFragment);
    }

    @Test
    public void moreAndDetailsFollowTheVisitUntilItIsAutoRemoved() {
        launch();
        join("Ana", "4075550142", 4);
        // This button leaves the confirmation without leaving the waitlist, so the visit stays
        // active for the checks below.
        press(R.id.waitlist_cancel_and_return_to_home_button);
        openAllHoursFromFinder();
        assertEquals("You are next in line", text(R.id.waiting_list_info));
        assertEquals("View my waitlist status", text(R.id.join_wait_list_button));
        press(R.id.join_wait_list_button);
        assertTrue(screen() instanceof JoinWaitListConfirmationFragment);

        // Once a visit exists, the More row offers details instead of Join.
        tapTab(3);
        settle();
        assertEquals("View waitlist details", text(R.id.join_wait_list_option_text));
        press(R.id.join_waitlist_content);
        assertEquals("Ana, you are on the waitlist!", text(R.id.waitlist_user_info));
        main.onBackPressed();
        // Moving the store's clock two hours ahead puts the quoted wait in the past; tapping away
        // to tab 0 and back makes More read the visit again.
        server.store().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofHours(2)));
        tapTab(0);
        tapTab(3);
        settle();
        assertEquals("Your quoted wait has passed, so your party was removed from the waitlist. Would you like to rejoin?",
                dialogText());
        answer(YES);
        assertTrue(screen() instanceof JoinWaitListFragment);
        // Rejoining opens a new join form, while the server keeps the old visit marked Removed.
        assertEquals("Removed", visits().get(0).get("status").getAsString());
    }

    @Test
    public void withoutLocationMoreAsksToTurnItOn() {
        // Both permissions are denied before launch, so the app starts without any location
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        launch();
        tapTab(3);
        press(R.id.join_waitlist_content);
        assertTrue(screen() instanceof TurnOnLocationFragment);
    }

    private void search(String place) {
        TextView box = view(R.id.waitlist_auto_complete_text_view);
        box.setText(place);
        // This is the same action the keyboard's search key sends; settle then lets the geocoding
        // and requests finish.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** The wait the map marks at each restaurant found (its pins cannot be drawn here). */
    @SuppressWarnings("unchecked")
    private Map<String, String> waits() throws Exception {
        // Must match the fragment's private field name, or getDeclaredField throws
        // NoSuchFieldException.
        Field field = JoinWaitListFindLocationFragment.class.getDeclaredField("searchResultRestaurants");
        field.setAccessible(true);
        Map<String, String> waits = new HashMap<>();
        // Restaurants are keyed by name, so two results with the same name would keep only the
        // last status.
        for (SearchResultRestaurant r : (List<SearchResultRestaurant>) field.get(screen())) {
            waits.put(r.getName(), r.getStatus());
        }
        return waits;
    }
}
