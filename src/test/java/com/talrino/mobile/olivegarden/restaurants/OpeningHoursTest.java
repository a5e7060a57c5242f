/*
 * Checks the weekly hours the details screen works out for two added restaurants. The first has
 * special hours tomorrow and a waitlist window; the second has a closed day and a message-only
 * special entry for today. Dates are built relative to today in the Eastern zone, and expected
 * lines are picked from the list by weekday position. The waitlist window depends on whether the
 * test runs before 2 AM.
 */
package com.talrino.mobile.olivegarden.restaurants;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Job 2.16: the opening hours the app works out from the server's regular and special hours,
 * closed days and waitlist window, as the details screen shows them.
 */
public class OpeningHoursTest extends RestaurantAppTest {

    /**
     * Sets today by the Eastern zone rather than the JVM's default.
     */
    private static final ZoneId EASTERN = ZoneId.of("America/New_York");
    /**
     * Two-digit month and day with a four-digit year, the form written into closedDays and
     * specialHours.
     */
    private static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    @Test
    public void specialHoursClosedDaysAndTheWaitlistWindowShapeTheHours() {
        LocalDate today = LocalDate.now(EASTERN);
        // Before 2 AM the waitlist is set to 22:00–23:00, otherwise to 00:00–01:00; the expected
        // text follows the same branch, e.g. at 1 AM it expects 10:00 PM to 11:00 PM.
        boolean early = LocalTime.now(EASTERN).getHour() < 2;
        // Regular hours 11:00–22:00 on every day, reservations off, and special hours 09:00–12:00
        // for tomorrow only.
        restaurant("R101", "{id:'R111', restaurantNumber:'1111', name:'Lakeside', latitude:28.70, longitude:-81.30,"
                + " reservationEnabled:false, hours:{OP:[['1-7','11:00','22:00']], OTG:[['1-7','00:01','23:59']],"
                + " WL:[['1-7','" + (early ? "22:00','23:00" : "00:00','01:00") + "']]},"
                + " specialHours:[" + special(today.plusDays(1), "open:'09:00', close:'12:00'") + "]}");
        // Copies the first restaurant (R111) with a closed day two days ahead and a special entry
        // for today that has a message but no hours.
        restaurant("R111", "{id:'R112', restaurantNumber:'1112', name:'Harbor', longitude:-81.31,"
                + " closedDays:['" + today.plusDays(2).format(MDY) + "'],"
                + " specialHours:[" + special(today, "message:'Closed today for a private event'") + "]}");
        deviceAt(28.70, -81.30);
        launch();
        tapTab(1);
        tapRow(0);
        List<String> week = hours();
        // Tomorrow takes the special 9:00 AM - 12:00 PM; today keeps the regular hours.
        assertEquals(day(today.plusDays(1)) + ": 9:00 AM - 12:00 PM", week.get(index(today.plusDays(1))));
        assertEquals(day(today) + ": 11:00 AM - 10:00 PM", week.get(index(today)));
        assertEquals(main.getString(R.string.waitlist_available_between,
                early ? "10:00 PM" : "12:00 AM", early ? "11:00 PM" : "1:00 AM"), text(R.id.waiting_list_info));
        // Goes back to the finder before opening the second restaurant from row 1.
        main.onBackPressed();
        settle();
        tapRow(1);
        week = hours();
        assertEquals("Closed today for a private event", text(R.id.restaurant_message));
        // Today is closed by its message-only special entry and the day after tomorrow by
        // closedDays, while tomorrow keeps the regular hours.
        assertEquals(day(today) + ": Closed", week.get(index(today)));
        assertEquals(day(today.plusDays(2)) + ": Closed", week.get(index(today.plusDays(2))));
        assertEquals(day(today.plusDays(1)) + ": 11:00 AM - 10:00 PM", week.get(index(today.plusDays(1))));
    }

    /**
     * Builds a one-day special entry with code OP whose from and to are the same date.
     */
    private static String special(LocalDate date, String fields) {
        return "{code:'OP', from:'" + date.format(MDY) + "', to:'" + date.format(MDY) + "', " + fields + "}";
    }

    private static String day(LocalDate date) {
        return date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
    }

    /** Position of a date's weekday in the week list, which starts on Sunday. */
    private static int index(LocalDate date) {
        // getValue runs from Monday 1 to Sunday 7; % 7 turns Sunday into 0, e.g. Wednesday 3 stays
        // 3.
        return date.getDayOfWeek().getValue() % 7;
    }

    /** The hours list as "day: hours" lines. */
    private List<String> hours() {
        ExpandableListView list = view(R.id.location_details_open_schedule);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> lines = new ArrayList<>();
        // Only group 0's children are read, each inflated fresh with a null convertView.
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            View row = adapter.getChildView(0, i, false, null, list);
            lines.add(((TextView) row.findViewById(R.id.restaurant_hours_day)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.restaurant_hours_time)).getText());
        }
        return lines;
    }
}
