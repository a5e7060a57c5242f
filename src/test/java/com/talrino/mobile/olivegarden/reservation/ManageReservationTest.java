/*
 * Drives the saved-reservations flow end to end. Each test first books on the backend with book,
 * then signs in and opens the saved list through openSavedReservations. It then checks both the
 * list's rows and the backend record that held returns. Rows are read by asking the list adapter
 * for a fresh view per position, not from laid-out children. Edits and cancels go through a row's
 * buttons, then settle and accept the dialog that follows before anything is asserted.
 */
package com.talrino.mobile.olivegarden.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;
import com.talrino.mobile.olivegarden.ui.fragments.FindLocationReservationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ReservationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ReservationListFragment;

import org.junit.Test;

/** Jobs 6.1, 6.2, 6.6, 6.7 and 6.12: the saved reservations of a signed-in guest, changed and cancelled. */
public class ManageReservationTest extends ReservationAppTest {

    /**
     * Used both to book and to sign in; the saved list only shows the booking when the two match.
     */
    private static final String EMAIL = "jordan.tester@example.com";

    /** Signs the seeded guest in (More refreshes the saved list) and opens the More row. */
    private void openSavedReservations() {
        // Set before launch, so the app starts with this device location.
        deviceAt(28.553, -81.3641);
        launch();
        logIn(EMAIL, "Welcome123");
        tap(R.id.reservation_content);
    }

    private View row(int position) {
        ListView list = view(R.id.reservation_list_view);
        // A null convertView makes the adapter inflate a new row, so a row can be read without any
        // layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(View row, int id) {
        // The cast is unchecked; an id missing from the row throws a NullPointerException rather
        // than failing an assertion.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void moreRowListsTheReservationsFoundByEmail() throws Exception {
        // book returns the confirmation number the backend assigned, which later steps look up.
        String number = book("R101", day(9), "07:00 PM", 3, EMAIL);
        openSavedReservations();
        // Checks the stored profile string, not the screen, for the booked number.
        assertTrue(PreferenceManager.RESERVATION_PROFILE.getStringValue(main).contains(number));
        assertTrue(screen() instanceof ReservationListFragment);
        assertEquals(1, ((ListView) view(R.id.reservation_list_view)).getAdapter().getCount());
        assertEquals("Colonial Drive", rowText(row(0), R.id.reservation_item_restaurant_name));
        // %1$t reuses one Calendar for every field: full weekday, full month, day without a
        // leading zero and four-digit year.
        assertEquals(String.format("%1$tA, %1$tB %1$te, %1$tY", day(9)), rowText(row(0), R.id.reservation_item_date));
        // Booked as "07:00 PM" but shown as "7:00 PM", without the hour's leading zero.
        assertEquals("7:00 PM", rowText(row(0), R.id.reservation_item_time));
        assertEquals("3 Guests", rowText(row(0), R.id.reservation_item_guests));
        // The row's reserve button leads to the reservation form.
        tap(R.id.reservation_button);
        assertTrue(screen() instanceof ReservationFragment);
    }

    @Test
    public void reserveATableIsRefusedWhereReservationsAreOff() throws Exception {
        book("R101", day(9), "07:00 PM", 3, EMAIL);
        // Copies R101 under the same id with reservationEnabled false after the booking exists, so
        // the row is still listed but reserving is refused.
        restaurant("R101", "{id:'R101', reservationEnabled:false}");
        openSavedReservations();
        tap(R.id.reservation_button);
        assertEquals(ReservationUtils.RESERVATION_UNAVAILABLE_MESSAGE, dialogMessage());
    }

    @Test
    public void editFromTheListChangesThePartySize() throws Exception {
        String number = book("R101", day(9), "07:00 PM", 3, EMAIL);
        openSavedReservations();
        row(0).findViewById(R.id.reservation_item_share).performClick();
        row(0).findViewById(R.id.reservation_item_edit).performClick();
        // settle lets the edit flow reach its dialog, which tapDialog(true) accepts before the
        // form is read.
        settle();
        tapDialog(true);
        assertEquals("3 Guests", text(R.id.nmbr_guest_txt));
        // Chip tags carry no space and the selected one gets a star, so the booked "07:00 PM"
        // shows as "7:00PM*".
        assertTrue(slots().contains("7:00PM*"));
        // The wheel is zero-based from one guest, so 5 guests sets index 4.
        chooseGuests(5);
        tap(R.id.confirm_reservation_button);
        // The edit keeps the original confirmation number.
        assertEquals(number, dialogText(R.id.reservation_confirmation_number));
        assertEquals(5, held(number).get("numberOfGuests").getAsInt());
        // Time is stored as minutes after midnight: 19 × 60 = 1140, so 7:00 PM is unchanged.
        assertEquals(19 * 60, held(number).get("minute").getAsInt());
    }

    @Test
    public void editMovedToAnotherRestaurantCancelsTheOldOne() throws Exception {
        String number = book("R101", day(9), "07:00 PM", 3, EMAIL);
        // Registered with the geocoder for the nearby list that changeRestaurantTo opens.
        place("32803", 28.553, -81.3641, "32803");
        openSavedReservations();
        row(0).findViewById(R.id.reservation_item_edit).performClick();
        settle();
        tapDialog(true);
        changeRestaurantTo("Winter Park All Hours");
        tap(R.id.confirm_reservation_button);
        // The moved booking gets its own number, read from the confirmation dialog.
        JsonObject moved = held(dialogText(R.id.reservation_confirmation_number));
        assertEquals("R103", moved.get("restaurantId").getAsString());
        assertEquals(19 * 60, moved.get("minute").getAsInt());
        // The old booking is still held, with its status set to cancelled.
        assertEquals("cancelled", held(number).get("status").getAsString());
    }

    @Test
    public void cancelFromTheListRemovesTheReservation() throws Exception {
        String number = book("R101", day(9), "07:00 PM", 3, EMAIL);
        openSavedReservations();
        // Delete asks for confirmation; tapDialog(true) accepts it after settle.
        row(0).findViewById(R.id.reservation_item_delete).performClick();
        settle();
        tapDialog(true);
        assertEquals("cancelled", held(number).get("status").getAsString());
        assertEquals(0, ((ListView) view(R.id.reservation_list_view)).getAdapter().getCount());
        // The cancelled-details dialog repeats the party size.
        assertTrue(dialogText(R.id.reservation_cancelled_details).contains("3 Guests"));
        // Its find-location link leads to the location finder.
        tapInDialog(R.id.reservation_cancelled_find_location);
        assertTrue(screen() instanceof FindLocationReservationFragment);
    }
}
