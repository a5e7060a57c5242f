/*
 * Covers the reservation form opened from the finder's details: switching restaurant, dialing and
 * signing in from the form, a field check, and the backend's refusal of a second booking. Most
 * tests end by checking what the backend stored, through held or the store's reservation list, not
 * just the screen.
 */
package com.talrino.mobile.olivegarden.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;
import com.talrino.mobile.olivegarden.ui.fragments.ReservationFragment;

import org.junit.Test;

import java.util.Calendar;

/** Jobs 6.9–6.11, 6.13 and 6.14: the form's restaurant, phone and login, its field checks and the server's refusals. */
public class ReservationFormTest extends ReservationAppTest {

    @Test
    public void changeLocationBooksAtTheRestaurantPicked() {
        place("32803", 28.553, -81.3641, "32803");
        openFormFromDetails();
        changeRestaurantTo("Winter Park All Hours");
        assertTrue(screen() instanceof ReservationFragment);
        assertEquals("Winter Park All Hours", text(R.id.reservation_location_details_name));
        // A number then "min" or "mins" passes, so both "1 min" and "12 mins" match.
        assertTrue(text(R.id.reservation_max_drive_time).matches("\\d+ mins?"));
        pickDateAWeekAhead();
        fillGuest("Ana", "Lee", "4075550123", "ana.lee@example.com");
        tap(R.id.confirm_reservation_button);
        // The booking lands on R103, the restaurant picked, not the one the form opened with.
        assertEquals("R103", held(dialogText(R.id.reservation_confirmation_number)).get("restaurantId").getAsString());
    }

    @Test
    public void guestCallsTheRestaurantThenLogsInAndIsFilledIn() {
        openFormFromDetails();
        tap(R.id.reservation_restaurant_phone_number);
        // Robolectric records started intents instead of running them, so the dial intent is only
        // inspected.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4075550101", dial.getDataString());
        // The form's header text leads to sign-in; afterwards the form returns filled from the
        // account.
        tap(R.id.header_text);
        type(R.id.email_text_field, "jordan.tester@example.com");
        type(R.id.password_text_field, "Welcome123");
        tap(R.id.sign_in_button);
        assertTrue(screen() instanceof ReservationFragment);
        assertEquals("Jordan", text(R.id.first_name_reservation_field));
        assertEquals("jordan.tester@example.com", text(R.id.email_reservation_field));
    }

    @Test
    public void emptyFirstNameShowsItsMessageAndBooksNothing() {
        openFormFromDetails();
        pickDateAWeekAhead();
        fillGuest("", "Lee", "4075550123", "ana.lee@example.com");
        tap(R.id.confirm_reservation_button);
        assertTrue(view(R.id.first_name_inline_error).isShown());
        assertEquals("Please enter your first name.", text(R.id.first_name_inline_error));
        // No reservation reaches the backend when the field check fails.
        assertTrue(server.store().reservations().isEmpty());
    }

    @Test
    public void secondBookingWithinTwoHoursIsExplained() throws Exception {
        openFormFromDetails();
        Calendar day = pickDateAWeekAhead();
        // Books the picked day first under the same email, so the form's submission that follows
        // is refused and only this one is stored.
        book("R101", day, "07:00 PM", 2, "ana.lee@example.com");
        fillGuest("Ana", "Lee", "4075550123", "ana.lee@example.com");
        tap(R.id.confirm_reservation_button);
        assertEquals(ReservationUtils.RESERVATION_EXIST_MESSAGE, dialogMessage());
        assertEquals(1, server.store().reservations().size());
    }
}
