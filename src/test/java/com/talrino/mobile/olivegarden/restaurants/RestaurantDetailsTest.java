/*
 * Drives the running app from the restaurant finder into one restaurant's details screen, then
 * checks what that screen shows and where its buttons lead. Every test goes through openDetails,
 * which sets the device location, launches, switches to tab 1 and taps a finder row. Row 0 is the
 * all-hours restaurant R103. Restaurants added with restaurant(...) sit slightly farther east of
 * the device point, and the tests expect them at rows 1 and 2 in that order. Results are read from
 * the top screen's type, view texts, the activity started next and stored preferences.
 */
package com.talrino.mobile.olivegarden.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListFragment;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ReservationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantDetailsFragment;

import org.junit.Test;

/** Jobs 2.5–2.9: a restaurant's details, calling it, ordering to go there and making it preferred. */
public class RestaurantDetailsTest extends RestaurantAppTest {

    /** Opens the FIND tab next to the all-hours restaurant and taps a row. */
    private void openDetails(int row) {
        // These coordinates are what make row 0 in the finder the all-hours restaurant R103, which
        // the assertions in every test depend on.
        deviceAt(28.5942, -81.3651);
        launch();
        tapTab(1);
        tapRow(row);
    }

    @Test
    public void finderRowOpensItsDetails() {
        openDetails(0);
        assertTrue(screen() instanceof RestaurantDetailsFragment);
        assertEquals("Winter Park All Hours", text(R.id.location_details_name));
        assertEquals("500 S Orlando Ave, Suite 4\nWinter Park, FL 32789", text(R.id.location_detail));
        assertEquals("(407) 555-0103", text(R.id.loc_details_restaurant_phone));
        assertEquals("1 min", text(R.id.max_drive_time));
        // The hours come from the first group of the schedule list, which for this restaurant
        // spans almost the whole day.
        assertEquals("Today: 12:01 AM - 11:59 PM", hoursHeader());
    }

    @Test
    public void phoneOpensTheDialerWithTheCountryCodeOutsideTheUs() {
        // Adds a Canadian restaurant R106 whose countryCode is '1', so the dialler branch for
        // addresses outside the US can be checked on row 1.
        restaurant("R103", "{id:'R106', restaurantNumber:'1106', name:'King Street', longitude:-81.3650,"
                + " phoneNumber:'(416) 555-0106', countryCode:'1', address:{lineOne:'1 King St W', city:'Toronto',"
                + " state:'ON', zipCode:'M5H 1A1', country:'CA'}}");
        openDetails(1);
        tap(R.id.loc_details_restaurant_phone);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Outside the US the number is prefixed with the country code in parentheses, so '1' and
        // '(416) 555-0106' give 'tel:(1) (416) 555-0106'.
        assertEquals("tel:(1) (416) 555-0106", dial.getDataString());
        // Back returns to the finder, and row 0 (R103, a US address) then checks the other branch,
        // where the number is dialled with no prefix.
        main.onBackPressed();
        settle();
        tapRow(0);
        tap(R.id.loc_details_restaurant_phone);
        assertEquals("tel:(407) 555-0103", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void orderToGoMakesItTheCurrentRestaurantAndOpensTheOrderTab() {
        openDetails(0);
        tap(R.id.order_togo_button);
        assertTrue(screen() instanceof MenuCategoryFragment);
        // Order to go selects tab index 2, and both the current restaurant id and its stored
        // record must now name R103.
        assertEquals(2, main.getmTabLayout().getSelectedTabPosition());
        assertEquals("R103", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(main));
        assertTrue(PreferenceManager.CURRENT_RESTAURANT.getStringValue(main).contains("Winter Park All Hours"));
    }

    @Test
    public void orderToGoOpensAStaticMenuOrSaysItIsNotAvailable() {
        // R107 carries only a static menu link and R108 turns enableViewMenu off; these two select
        // the other outcomes of the order button.
        restaurant("R103", "{id:'R107', restaurantNumber:'1107', longitude:-81.3650, restStaticMenuLink:'menus.example/wp.pdf'}");
        restaurant("R103", "{id:'R108', restaurantNumber:'1108', longitude:-81.3649, enableViewMenu:false}");
        installBrowser();
        openDetails(1);
        tap(R.id.order_togo_button);
        // The static link is put unencoded into a document viewer URL as its url parameter.
        assertEquals("https://docs.google.com/viewer?embedded=true&url=menus.example/wp.pdf",
                shadowOf(main).getNextStartedActivity().getDataString());
        main.onBackPressed();
        settle();
        tapRow(2);
        tap(R.id.order_togo_button);
        // With menu viewing off, a dialog gives the not-available message and the details screen
        // stays on top.
        assertEquals(main.getString(R.string.not_available_order_to_go_message), dialogMessage());
        assertTrue(screen() instanceof RestaurantDetailsFragment);
    }

    @Test
    public void heartLetsAGuestLogInThenMakesTheRestaurantPreferred() {
        openDetails(0);
        // As a guest, the heart routes to login first; the preferred change only happens after
        // sign-in and the dialog that follows it.
        tap(R.id.iv_header_preferred_icon);
        assertTrue(screen() instanceof LoginFragment);
        type(R.id.email_text_field, "jordan.tester@example.com");
        type(R.id.password_text_field, "Welcome123");
        tap(R.id.sign_in_button);
        tapDialog(true);
        assertEquals(main.getString(R.string.title_success_change_preferred), dialogMessage());
        // The change is checked on the fake server for that account and in local preferences, so
        // both sides must agree on R103.
        assertEquals("R103", preferredOnServer("jordan.tester@example.com"));
        assertEquals("R103", PreferenceManager.PREFERRED_RESTAURANT_ID.getStringValue(main));
    }

    @Test
    public void reservationAndWaitlistButtonsOpenTheirScreens() {
        // R109 has reservationEnabled false and becomes row 1, used in the second half for the
        // waitlist text and join button.
        restaurant("R103", "{id:'R109', restaurantNumber:'1109', longitude:-81.3650, reservationEnabled:false}");
        openDetails(0);
        tap(R.id.reservation_button);
        assertTrue(screen() instanceof ReservationFragment);
        // The first back leaves the reservation screen and the second leaves R103's details, so
        // tapRow(1) acts on the finder again.
        main.onBackPressed();
        settle();
        main.onBackPressed();
        settle();
        tapRow(1);
        // The message argument prints the actual text when the prefix check fails.
        assertTrue(text(R.id.waiting_list_info), text(R.id.waiting_list_info).startsWith("Current wait: "));
        tap(R.id.join_wait_list_button);
        assertTrue(screen() instanceof JoinWaitListFragment);
    }

    /**
     * Asks the schedule list's adapter to build group 0 with no view to reuse, and reads the today
     * text from that new view instead of from a laid-out child of the list.
     */
    private String hoursHeader() {
        android.widget.ExpandableListView hours = view(R.id.location_details_open_schedule);
        TextView header = hours.getExpandableListAdapter().getGroupView(0, false, null, hours)
                .findViewById(R.id.restaurant_hours_today);
        return header.getText().toString();
    }
}
