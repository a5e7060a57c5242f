/*
 * Checks the finder tab's list: rows in order with wait and drive time, place search with its
 * messages and recent searches, and paging by scroll. Each test seeds the backend or the geocoder,
 * launches, opens tab 1 and reads rows through finderRows.
 */
package com.talrino.mobile.olivegarden.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.talrino.mobile.olivegarden.R;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

/** Jobs 2.1–2.4: the FIND tab lists restaurants near the device or a typed place, five a page. */
public class FinderTest extends RestaurantAppTest {

    @Test
    public void findTabListsNearestWithWaitAndDriveTime() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); % 7 + 1 gives the next day and wraps 7
        // to 1, e.g. Tuesday 3 gives 4.
        int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
        // The copy is open all day on every day, but its waitlist runs only tomorrow, so today it
        // shows no wait estimate.
        restaurant("R103", "{id:'R104', restaurantNumber:'1104', name:'Maitland', latitude:28.62, longitude:-81.3651,"
                + " hours:{OP:[['1-7','00:01','23:59']], WL:[['" + tomorrow + "','11:00','21:00']]}}");
        deviceAt(28.5942, -81.3651);
        launch();
        tapTab(1);
        List<String> rows = finderRows();
        assertEquals(4, rows.size());
        // Wait and drive times vary, so the first row is matched by pattern; a failure prints the
        // row.
        assertTrue(rows.get(0), rows.get(0).matches("Winter Park All Hours \\| Estimated wait: \\d+-\\d+ mins \\| 1 min"));
        assertEquals("Maitland | Wait time unavailable | 5 mins", rows.get(1));
        assertTrue(rows.get(3), rows.get(3).startsWith("Kissimmee Parkway |"));
    }

    @Test
    public void typedPlaceIsSearchedAndKeptInRecentSearches() {
        place("Atlanta", 33.749, -84.388, "30303");
        launch();
        tapTab(1);
        // An empty search gives the empty-location message; an unknown place gives the not-found
        // message.
        search("");
        assertEquals(main.getString(R.string.location_empty), dialogMessage());
        search("Nowhere Town");
        assertEquals(main.getString(R.string.location_not_found), dialogMessage());
        search("Atlanta");
        assertEquals("Peachtree Center", finderRows().get(0).split(" \\| ")[0]);
        search("Nowhere Town");
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1,1) on the search box opens the recent searches, with Atlanta
        // expected at position 1.
        view(R.id.autoCompleteTextView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ListView recent = view(R.id.ListView_cacheSearch);
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertEquals("Atlanta", recent.getAdapter().getItem(1));
        // Picking the recent entry searches Atlanta again, giving two rows.
        recent.performItemClick(null, 1, 0);
        settle();
        assertEquals(2, finderRows().size());
    }

    @Test
    public void scrollingToTheEndLoadsFiveMore() {
        // Adds R105 to R108 copied from R101, at latitudes 28.55 to 28.58, so the results run past
        // one page.
        for (int i = 5; i <= 8; i++) {
            restaurant("R101", "{id:'R10" + i + "', restaurantNumber:'110" + i + "', name:'Orlando " + i + "',"
                    + " latitude:28.5" + i + ", longitude:-81.40}");
        }
        deviceAt(28.55, -81.36);
        launch();
        tapTab(1);
        // Five rows on the first page, seven after scrolling to the end, and a second scroll adds
        // none.
        assertEquals(5, finderRows().size());
        scrollList();
        assertEquals(7, finderRows().size());
        scrollList();
        assertEquals(7, finderRows().size());
    }

    /** Lays the list out tall enough to show every row: its scroll listener sees the end. */
    private void scrollList() {
        ListView list = view(R.id.restaurantsList);
        // Measuring and laying out 4000 pixels tall lets every row fit, so the list's scroll
        // listener sees its last item.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        settle();
    }
}
