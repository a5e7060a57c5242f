/*
 * Checks where the app lets a user choose a restaurant: the order tab's finder, the account's
 * preferred-location edit and its zip search, the sign-up location pencil, and the prompt when
 * location is off. Tests add restaurants to the backend and places to the geocoder before launch.
 * They then drive the finder with tapTab and tapRow and check the result in preferences, in the
 * backend's profile, or on the screen that follows.
 */
package com.talrino.mobile.olivegarden.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.ui.fragments.CreateAccountFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MyAccountFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantFinderFragment;
import com.talrino.mobile.olivegarden.ui.fragments.TurnOnLocationFragment;

import org.junit.Test;

import java.util.List;

/** Jobs 2.10–2.15: choosing a restaurant for an order, for the account and at sign-up. */
public class ChooseRestaurantTest extends RestaurantAppTest {

    @Test
    public void orderTabWithoutARestaurantOpensOnTheChosenOne() {
        // Copies R103 as R110 without to-go orders; the test relies on it being the finder's
        // second row.
        restaurant("R103", "{id:'R110', restaurantNumber:'1110', name:'Dine In Only', longitude:-81.3650, orderToGo:false}");
        deviceAt(28.5942, -81.3651);
        launch();
        tapTab(2);
        assertTrue(screen() instanceof RestaurantFinderFragment);
        tapRow(1);
        // Picking a restaurant without to-go orders raises the unavailable alert instead of
        // opening the menu.
        assertEquals(main.getString(R.string.unavailable_order_togo), dialogTitle());
        // The negative button dismisses the alert and leaves the finder open for another choice.
        tapDialog(false);
        tapRow(0);
        assertTrue(screen() instanceof MenuCategoryFragment);
        // The choice is stored both as an id and as the full restaurant record.
        assertEquals("R103", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(main));
        assertTrue(PreferenceManager.CURRENT_RESTAURANT.getStringValue(main).contains("Winter Park All Hours"));
        tapTab(0);
        assertEquals("Winter Park All Hours", text(R.id.home_restaurant_name));
    }

    @Test
    public void myAccountLocationEditMakesTheChosenRestaurantPreferred() {
        place("32803", 28.553, -81.3641, "32803");
        deviceAt(28.5942, -81.3651);
        launch();
        logIn("jordan.tester@example.com", "Welcome123");
        tap(R.id.my_account_content);
        tap(R.id.preferred_loc_edit);
        List<String> rows = finderRows();
        // The message argument prints the row on failure; the account's current preferred
        // restaurant comes first and carries the marker.
        assertTrue(rows.get(0), rows.get(0).startsWith("Colonial Drive |") && rows.get(0).endsWith("| preferred"));
        tapRow(1);
        // The first tap confirms the change; the second closes the success message.
        tapDialog(true);
        assertEquals(main.getString(R.string.title_success_change_preferred), dialogMessage());
        tapDialog(true);
        assertTrue(screen() instanceof MyAccountFragment);
        // The backend's profile now names R103, not just the screen.
        assertEquals("R103", preferredOnServer("jordan.tester@example.com"));
    }

    @Test
    public void accountWithoutAPreferredRestaurantFindsOneByZip() {
        // No deviceAt is called, so the lookup depends on the typed zip that the geocoder knows.
        place("32789", 28.5942, -81.3651, "32789");
        launch();
        logIn("sam.social@example.com", "Social2024");
        tap(R.id.my_account_content);
        tap(R.id.preferred_loc_edit);
        type(R.id.my_account_zip_code, "32789");
        ((TextView) view(R.id.my_account_zip_code)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search action goes through onEditorAction as the keyboard would send it; settle lets
        // the lookup finish.
        settle();
        // The zip search saves R103 as preferred on the backend and also makes it the current
        // restaurant locally.
        assertEquals("R103", preferredOnServer("sam.social@example.com"));
        assertEquals("R103", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(main));
    }

    @Test
    public void signUpLocationPencilHandsTheChoiceBack() {
        // Copies R101 as R110 without to-go orders; the finder here is expected to list three
        // rows.
        restaurant("R101", "{id:'R110', restaurantNumber:'1110', name:'Dine In Only', longitude:-81.3640, orderToGo:false}");
        place("32803", 28.553, -81.3641, "32803");
        deviceAt(28.5942, -81.3651);
        launch();
        tapTab(3);
        tap(R.id.create_acc_button);
        type(R.id.create_acc_zip, "32803");
        tap(R.id.edit_location);
        assertTrue(screen() instanceof RestaurantFinderFragment);
        // finderRows joins fields with " | ", so splitting and taking [0] keeps only the name.
        assertEquals("Winter Park All Hours", finderRows().get(1).split(" \\| ")[0]);
        assertEquals(3, finderRows().size());
        tapRow(1);
        // Picking a row returns to the sign-up form with the choice shown; the message argument
        // prints the text on failure.
        assertTrue(screen() instanceof CreateAccountFragment);
        assertTrue(text(R.id.create_acc_preferred_loc_name), text(R.id.create_acc_preferred_loc_name).contains("Winter Park All Hours"));
    }

    @Test
    public void withLocationOffTheOrderTabAsksToTurnItOnOrChoose() {
        launch();
        // GPS is switched off on the shadow location manager after launch and before the order tab
        // is opened.
        shadowOf((LocationManager) main.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tapTab(2);
        assertTrue(screen() instanceof TurnOnLocationFragment);
        tap(R.id.turn_on_loc_btn);
        // Turn on location starts the system settings action, which is only recorded.
        assertEquals("android.settings.SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        // The settings screen was not really opened, so the prompt is still on top and Choose
        // location can be tapped.
        tap(R.id.choose_loc_btn);
        assertTrue(screen() instanceof RestaurantFinderFragment);
    }
}
