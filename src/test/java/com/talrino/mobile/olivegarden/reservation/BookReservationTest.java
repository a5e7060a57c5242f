/*
 * Tests of the reservation form, reached from restaurant details or from the home screen after
 * logging in. Each test picks a party size, date and time, confirms, and checks both the
 * confirmation dialog and the reservation the fake server holds under the shown confirmation
 * number. Some tests first change restaurant R101 on the server, to check closed days and a table
 * capacity of zero; another checks the picker's opening-hour bounds and that choosing a time
 * refreshes the slots.
 */
package com.talrino.mobile.olivegarden.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.ui.fragments.ReservationFragment;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

/** Jobs 6.3–6.5 and 6.8: availability, choosing party, date and time, booking, sharing. */
public class BookReservationTest extends ReservationAppTest {

    @Test
    public void guestBooksATableAndSharesIt() {
        openFormFromDetails();
        assertTrue(screen() instanceof ReservationFragment);
        assertEquals("Colonial Drive", text(R.id.reservation_location_details_name));
        chooseGuests(4);
        Calendar day = pickDateAWeekAhead();
        assertEquals("4 Guests", text(R.id.nmbr_guest_txt));
        // Five quarter-hour slots, 5:30 to 6:30; the starred entry is the middle one.
        assertEquals(Arrays.asList("5:30PM", "5:45PM", "6:00PM*", "6:15PM", "6:30PM"), slots());
        tapSlot("6:30PM");
        fillGuest("Ana", "Lee", "4075550123", "Ana.Lee@example.com");
        tap(R.id.confirm_reservation_button);

        JsonObject held = held(dialogText(R.id.reservation_confirmation_number));
        // The held date uses the month/day/year form with leading zeros, and 6:30PM is held as 18
        // * 60 + 30 = 1110 minutes after midnight.
        assertEquals(String.format("%1$tm/%1$td/%1$tY", day), held.get("date").getAsString());
        assertEquals(18 * 60 + 30, held.get("minute").getAsInt());
        assertEquals(4, held.get("numberOfGuests").getAsInt());
        // The email was typed with capitals but is held lower-cased.
        assertEquals("ana.lee@example.com", held.get("email").getAsString());
        assertEquals("4 Guests", dialogText(R.id.reservation_confirmation_guests));

        tapInDialog(R.id.reservation_confirmation_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text lists the restaurant name, the long date, the time and party, and the
        // street address, each on its own line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Colonial Drive\n" + String.format("%1$tA, %1$tB %1$te, %1$tY", day)
                + "\n6:30PM for 4 people\n1200 E Colonial Dr"));
        tapInDialog(R.id.reservation_confirmation_directions);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        tapInDialog(R.id.reservation_confirmation_close);
        assertFalse(screen() instanceof ReservationFragment);
    }

    @Test
    public void signedInGuestIsFilledInAndTheSavedListRefreshed() {
        deviceAt(28.553, -81.3641);
        launch();
        logIn("jordan.tester@example.com", "Welcome123");
        tap(R.id.reservation_content);
        assertEquals("Jordan", text(R.id.first_name_reservation_field));
        assertEquals("jordan.tester@example.com", text(R.id.email_reservation_field));
        pickDateAWeekAhead();
        tap(R.id.confirm_reservation_button);

        // No time was chosen here, so the held minute is 18 * 60 = 1080. The confirmation number
        // must also appear in the saved reservation profile preference.
        String number = dialogText(R.id.reservation_confirmation_number);
        assertEquals("jordan.tester@example.com", held(number).get("email").getAsString());
        assertEquals(18 * 60, held(number).get("minute").getAsInt());
        assertTrue(PreferenceManager.RESERVATION_PROFILE.getStringValue(main).contains(number));
    }

    @Test
    public void timePickerKeepsToOpeningHoursAndRechecksTables() {
        openFormFromDetails();
        Calendar day = pickDateAWeekAhead();
        tap(R.id.time_reservation_txt);
        String[] times = timePicker().getDisplayedValues();
        assertEquals("11:00 AM", times[0]);
        // The last entry is half an hour before closing. On Sundays closing is 9, giving "8:30
        // PM". On Fridays and Saturdays (DAY_OF_WEEK at or after FRIDAY) it is 11, giving "10:30
        // PM". On other days it is 10, giving "9:30 PM".
        int close = day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 9 : day.get(Calendar.DAY_OF_WEEK) >= Calendar.FRIDAY ? 11 : 10;
        assertEquals((close - 1) + ":30 PM", times[times.length - 1]);
        chooseTime("12:00 PM");
        assertEquals("12:00PM", text(R.id.time_reservation_txt));
        // Choosing 12:00 PM refreshes the slot list around the new time.
        assertEquals(Arrays.asList("11:30AM", "11:45AM", "12:00PM*", "12:15PM", "12:30PM"), slots());
    }

    @Test
    public void closedDaysCannotBePicked() {
        // The day three days ahead is closed on the server and must be out of range in the picker,
        // while the day after it stays selectable.
        Calendar closed = day(3);
        restaurant("R101", String.format("{id:'R101', closedDays:['%1$tm/%1$td/%1$tY']}", closed));
        launch();
        logIn("jordan.tester@example.com", "Welcome123");
        tap(R.id.reservation_content);
        Calendar next = day(4);
        DatePickerDialog picker = openDatePicker();
        assertTrue(picker.isOutOfRange(closed.get(Calendar.YEAR), closed.get(Calendar.MONTH), closed.get(Calendar.DAY_OF_MONTH)));
        assertFalse(picker.isOutOfRange(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void fullRestaurantShowsNoTables() {
        // With zero tables per slot, the no-tables message shows and the time slot row is hidden.
        restaurant("R101", "{id:'R101', reservationTablesPerSlot:0}");
        openFormFromDetails();
        pickDateAWeekAhead();
        assertTrue(view(R.id.no_tables_hours_available).isShown());
        assertFalse(view(R.id.timeslot_layout).isShown());
    }
}
