/*
 * Checks that site settings are cached and fetched again once stale, that settings shipped with
 * the app are used when the server is gone, and how back behaves. Fetches are counted by name in
 * the fake server's log of served calls, and tab switches are the points where a refetch is
 * checked.
 */
package com.talrino.mobile.olivegarden.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.restaurants.RestaurantAppTest;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantFinderFragment;

import org.junit.Test;

import java.util.Collections;

/** Jobs 1.2 and 1.6: site settings fetched and kept for 6 hours, and going back. */
public class StartTest extends RestaurantAppTest {

    private int settingsFetches() {
        // Each served entry equal to 'siteSettingsService' counts once, so repeated fetches add
        // up.
        return Collections.frequency(server.served(), "siteSettingsService");
    }

    @Test
    public void siteSettingsAreKeptSixHoursThenFetchedAgain() {
        launch();
        int fetched = settingsFetches();
        assertTrue(PreferenceManager.SITE_SETTINGS.getStringValue(main).contains("\"maxSearchRadius\""));
        tapTab(1);
        tapTab(0);
        assertEquals(fetched, settingsFetches());
        // Backdating the stored timestamp by 7 hours (7 * 3,600,000 ms) puts it past the 6 hour
        // limit, so the next tab switch must fetch exactly once more.
        PreferenceManager.SITE_SETTINGS_TIMESTAMP.setLongValue(main, System.currentTimeMillis() - 7 * 3600_000L);
        tapTab(1);
        assertEquals(fetched + 1, settingsFetches());
    }

    @Test
    public void withoutTheServerTheBundledSiteSettingsAreUsed() {
        // Clearing the stored settings and closing the server before launch leaves neither a
        // cached nor a fetched copy, so only the bundled one can supply the closed days.
        PreferenceManager.SITE_SETTINGS.setStringValue(org.robolectric.RuntimeEnvironment.getApplication(), "");
        server.close();
        launch();
        assertTrue(CommonUtils.getSiteConfig(main).getClosedDays().contains("12/25/2026"));
    }

    @Test
    public void backPopsTheTabUnlessAnImageIsZoomedOrHomeIsDue() {
        deviceAt(28.5942, -81.3651);
        launch();
        tapTab(1);
        tapRow(0);
        // While an image is zoomed, back is taken up by the zoom and the details screen stays.
        main.setZoomyActive(true);
        main.onBackPressed();
        settle();
        assertTrue(screen() instanceof RestaurantDetailsFragment);
        main.setZoomyActive(false);
        tap(R.id.closeButton);
        assertTrue(screen() instanceof RestaurantFinderFragment);
        tapTab(0);
        tap(R.id.home_specials_button);
        // This flag makes back go straight home, and it must be cleared once used.
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(main, true);
        main.onBackPressed();
        settle();
        assertTrue(screen() instanceof HomeScreenFragment);
        assertTrue(!PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.getBooleanValue(main));
    }
}
