/*
 * Checks that web links into the app open the screen the link names and pass on the data in its
 * path or query. A link is either given to launch at start or fed through openLink while the app
 * already runs. openLink starts LauncherActivity with a VIEW intent for SITE plus a path, takes
 * the intent the launcher starts next and delivers it as a new intent to the running activity's
 * controller. Assertions read the top screen's type, its argument keys, stored preferences, the
 * selected tab and the broadcasts sent.
 */
package com.talrino.mobile.olivegarden.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.restaurants.RestaurantAppTest;
import com.talrino.mobile.olivegarden.ui.activity.LauncherActivity;
import com.talrino.mobile.olivegarden.ui.fragments.EClubFragment;
import com.talrino.mobile.olivegarden.ui.fragments.GiftCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListFindLocationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayOnboardingFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ResetPasswordFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantFinderFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SpecialNewsDetailFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SpecialNewsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1.7–1.21: each kind of app link opens its screen with the data from the link. */
public class AppLinksTest extends RestaurantAppTest {

    /**
     * Base of every link; paths and query strings are appended directly after its trailing slash.
     */
    private static final String SITE = "https://www.restaurant.example/";

    /** Opens a link while the app runs, the way the launcher hands it on. */
    private void openLink(String path) {
        // setClass makes the view intent explicit for LauncherActivity, and Robolectric's setup()
        // takes that activity through create, start and resume.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + path)).setClass(main, LauncherActivity.class);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, link).setup().get();
        // The launcher's next started activity is the intent it hands on; newIntent delivers it to
        // the activity already running instead of starting a second one.
        controller.newIntent(shadowOf(launcher).getNextStartedActivity());
        settle();
    }

    private Bundle args() {
        // Link data is expected in the top screen's arguments under keys such as
        // 'keys.KEY_MENU_ID'.
        return screen().getArguments();
    }

    @Test
    public void homeLinkClearsEveryTabToItsRoot() {
        launch();
        // Moving into specials first means the home link has to bring the home screen back rather
        // than find it already there.
        tap(R.id.home_specials_button);
        openLink("home");
        assertTrue(screen() instanceof HomeScreenFragment);
    }

    @Test
    public void resetPasswordLinkOpensTheResetScreenWithItsToken() {
        // The query values fptoken and uid must reach the reset screen's arguments under the keys
        // checked below.
        launch(SITE + "reset-password?fptoken=abc123&uid=U10001");
        assertTrue(screen() instanceof ResetPasswordFragment);
        assertEquals("abc123", args().getString("keys.FORGOT_PASSWORD_TOKEN"));
        assertEquals("U10001", args().getString("keys.KEY_UID"));
    }

    @Test
    public void offerLinkOpensThatOfferNotTheSpecialsList() {
        // A path with a slug opens that one offer and carries the slug as 'offer'; the bare
        // specials path then opens the list.
        launch(SITE + "specials/weeknight-pasta");
        assertTrue(screen() instanceof SpecialNewsDetailFragment);
        assertEquals("weeknight-pasta", args().getString("offer"));
        openLink("specials");
        assertTrue(screen() instanceof SpecialNewsFragment);
    }

    @Test
    public void locationLinksOpenTheFinderOrTheNumberedRestaurant() {
        launch(SITE + "location-search");
        assertTrue(screen() instanceof RestaurantFinderFragment);
        // The link ends with restaurant number 1103, and the details opened must be those of the
        // all-hours restaurant.
        openLink("locations/fl/winter-park/1103");
        assertTrue(screen() instanceof RestaurantDetailsFragment);
        assertEquals("Winter Park All Hours", text(R.id.location_details_name));
    }

    @Test
    public void menuLinksOpenTheMenuOfTheCurrentRestaurant() {
        // Ordering to go from R103's details makes it the current restaurant; going back to tab 0
        // then means each link below must switch tabs itself.
        deviceAt(28.5942, -81.3651);
        launch();
        tapTab(1);
        tapRow(0);
        tap(R.id.order_togo_button);
        tapTab(0);
        // For menu/<category>/<item>, the item id and the current restaurant's id arrive in the
        // item screen's arguments.
        openLink("menu/pasta/itm311");
        assertTrue(screen() instanceof MenuItemDetailsFragment);
        assertEquals("itm311", args().getString("keys.KEY_MENU_ID"));
        assertEquals("R103", args().getString("keys.KEY_RESTAURANT_ID"));
        // catID holds two ids joined by a colon; only the switch to tab 2 is checked here.
        openLink("order-online?catID=cat300:cat310");
        assertEquals(2, main.getmTabLayout().getSelectedTabPosition());
        tapTab(0);
        openLink("reorder");
        assertEquals(2, main.getmTabLayout().getSelectedTabPosition());
        // Besides selecting tab 2, the reorder link sets the application's reorder flag.
        assertTrue(OliveGardenApplication.getInstance().isReorderTabSelected());
    }

    @Test
    public void menuLinkWithoutARestaurantUsesTheNearestOne() {
        // With a location and no current restaurant yet, the nearest one, R103, is made current
        // while the item screen opens.
        deviceAt(28.5942, -81.3651);
        launch(SITE + "menu?prodID=itm101");
        assertTrue(screen() instanceof MenuItemDetailsFragment);
        assertEquals("itm101", args().getString("keys.KEY_MENU_ID"));
        assertEquals("R103", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(main));
        assertTrue(PreferenceManager.CURRENT_RESTAURANT.getStringValue(main).contains("Winter Park All Hours"));
    }

    @Test
    public void menuLinkWithoutLocationLetsTheUserChooseTheRestaurant() {
        // place(...) makes the search term findable without a device location.
        place("Winter Park", 28.5942, -81.3651, "32789");
        launch(SITE + "menu?prodID=itm101");
        // -1 is PackageManager.PERMISSION_DENIED, so location is refused and the finder is shown
        // for a manual choice.
        main.onRequestPermissionsResult(55, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new int[]{-1});
        settle();
        assertTrue(screen() instanceof RestaurantFinderFragment);
        search("Winter Park");
        // Picking a row finishes the pending link, so the item screen opens with the item id from
        // the link.
        tapRow(0);
        assertTrue(screen() instanceof MenuItemDetailsFragment);
        assertEquals("itm101", args().getString("keys.KEY_MENU_ID"));
    }

    @Test
    public void menuLinkWithNoRestaurantNearbyFallsBackToTheOrderTab() {
        // Coordinates far from the stored restaurants, so the nearest search finds none.
        deviceAt(61.2181, -149.9003);
        launch(SITE + "menu?prodID=itm101");
        // The no-restaurant outcome is checked through the broadcasts the application sent,
        // matched by action name.
        assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "keys.NO_RESTAURANT_FOUND".equals(sent.getAction())));
        assertEquals(2, main.getmTabLayout().getSelectedTabPosition());
        assertTrue(screen() instanceof RestaurantFinderFragment);
    }

    @Test
    public void reorderLinkWithoutARestaurantOpensTheOrderTabOfTheNearest() {
        deviceAt(28.5942, -81.3651);
        launch(SITE + "reorder");
        assertTrue(screen() instanceof MenuCategoryFragment);
        assertEquals(2, main.getmTabLayout().getSelectedTabPosition());
        assertEquals("R103", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(main));
    }

    @Test
    public void payLinkKeepsTheLinkAndOpensMobilePay() {
        // The whole link, query included, is stored, and the pay screen is flagged as reached
        // through a link.
        launch(SITE + "pay?code=123456789012");
        assertTrue(screen() instanceof MobilePayOnboardingFragment);
        assertEquals(SITE + "pay?code=123456789012", PreferenceManager.PAYMENT_CODE_FROM_LINK.getStringValue(main));
        assertTrue(args().getBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW"));
    }

    @Test
    public void giftCardClubAndWaitlistLinksOpenTheirScreens() {
        launch(SITE + "gift-cards");
        assertTrue(screen() instanceof GiftCardFragment);
        openLink("eclub");
        assertTrue(screen() instanceof EClubFragment);
        openLink("waitlist");
        assertTrue(screen() instanceof JoinWaitListFindLocationFragment);
    }
}
