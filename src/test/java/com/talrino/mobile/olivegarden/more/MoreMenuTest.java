/*
 * Checks which MORE tab rows a guest and a logged-in member see, and follows rows to the screens
 * they open. Visibility is read through shown, which treats a missing view as hidden. The member
 * test pairs two parallel arrays by index, so rows and screens must keep the same length and
 * order. The menu test goes through the restaurant finder first and then comes back to the tab to
 * show the finder can be left and reopened.
 */
package com.talrino.mobile.olivegarden.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.EClubFragment;
import com.talrino.mobile.olivegarden.ui.fragments.GiftCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListFindLocationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayOnboardingFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MyAccountFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ReservationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantFinderFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SettingsFragment;

import org.junit.Test;

/** Jobs 8.1–8.4: the MORE tab's rows for a guest and a member, and where each row leads. */
public class MoreMenuTest extends MoreAppTest {

    @Test
    public void aGuestSeesLoginAndTheOpenRowsButNoAccountOrMobilePay() {
        launch();
        tapTab(3);
        assertTrue(shown(R.id.log_in_button) && shown(R.id.create_acc_button));
        // One assertion covers three views: any one of them being shown fails it.
        assertFalse(shown(R.id.my_account_content) || shown(R.id.mobilepay_content) || shown(R.id.log_out_button));
        // catering is offered only by the group's other apps
        assertFalse(shown(R.id.catering_content));
        assertEquals("Join the waitlist", text(R.id.join_wait_list_option_text));
    }

    @Test
    public void aMemberSeesTheProfileAndEveryRowOpensItsScreen() {
        // The device position is set before launch so the app has it from the start, when rows
        // such as the waitlist and the finder need it.
        deviceAt(28.5942, -81.3651);
        launch();
        logIn();
        assertEquals("jordan.tester@example.com", text(R.id.email_address));
        assertFalse(shown(R.id.log_in_button));
        int[] rows = {R.id.my_account_content, R.id.settings_content, R.id.giftcard_content, R.id.join_eclub_content,
                R.id.mobilepay_content, R.id.reservation_content, R.id.join_waitlist_content};
        Class<?>[] screens = {MyAccountFragment.class, SettingsFragment.class, GiftCardFragment.class, EClubFragment.class,
                MobilePayOnboardingFragment.class, ReservationFragment.class, JoinWaitListFindLocationFragment.class};
        for (int i = 0; i < rows.length; i++) {
            // The tab is tapped again for each row because the previous press left its screen on
            // top.
            tapTab(3);
            press(rows[i]);
            // Exact classes are compared, so a subclass of the expected screen would fail.
            assertEquals(screens[i], screen().getClass());
        }
    }

    @Test
    public void browsingTheMenuPicksARestaurantFirstThenOpensItsMenu() {
        deviceAt(28.5942, -81.3651);
        launch();
        tapTab(3);
        press(R.id.browse_menu_content);
        waitScreen(RestaurantFinderFragment.class);
        ListView list = view(R.id.restaurantsList);
        // Waits until the finder's list is filled; clicking earlier would find no first row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // A fresh row view for position 0 is built from the adapter and passed as the clicked
        // view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        settle();
        waitScreen(MenuCategoryFragment.class);
        // Opening the menu moves the bottom tab selection to index 2, away from MORE.
        assertEquals(2, ((TabLayout) view(R.id.tab_layout)).getSelectedTabPosition());
        // back on MORE, where the finder was left open, and once more to the menu
        tapTab(3);
        // Back closes the finder so the browse row is shown and can be pressed again.
        main.onBackPressed();
        settle();
        press(R.id.browse_menu_content);
        waitScreen(MenuCategoryFragment.class);
    }

    @Test
    public void quickReorderWithNoPastOrderSaysSo() {
        launch();
        logIn();
        press(R.id.quick_reorder_content);
        // The dialog has an empty message, so nothing follows the bar.
        assertEquals("You have no previous order|", dialogText());
    }
}
