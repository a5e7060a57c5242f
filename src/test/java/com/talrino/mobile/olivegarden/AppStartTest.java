/*
 * Starts the real application under Robolectric through the AppTest helpers, then taps tabs and
 * checks which fragment sits on top after each tap.
 */
package com.talrino.mobile.olivegarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;
import com.talrino.mobile.olivegarden.host.AppTest;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MoreContentFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantFinderFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1.1, 1.3 and 1.5: the app starts from its launcher on HOME and its tabs open their roots. */
public class AppStartTest extends AppTest {

    @Test
    public void launcherOpensHomeAndTabsOpenTheirRoots() {
        // Confirms the test runs with the app's own Application class before anything is launched.
        assertTrue(RuntimeEnvironment.getApplication() instanceof OliveGardenApplication);
        launch();
        TabLayout tabs = view(R.id.tab_layout);
        // Four tabs means indexes 0 to 3; the test visits 1 and 3, then returns to 0 to check that
        // HOME's root comes back after leaving it.
        assertEquals(4, tabs.getTabCount());
        assertTrue(screen() instanceof HomeScreenFragment);
        tapTab(1);
        assertTrue(screen() instanceof RestaurantFinderFragment);
        tapTab(3);
        assertTrue(screen() instanceof MoreContentFragment);
        tapTab(0);
        assertTrue(screen() instanceof HomeScreenFragment);
    }
}
