/*
 * Checks the settings screen reached from the account tab. Signed in, it shows the user's name,
 * hides the login/create row and opens Edit personal info. The push switch writes
 * IS_PUSH_NOTIFICATIONS_ENABLED and shows the stored value when settings reopen. The do-not-sell
 * row starts a view intent for the opt-out address.
 */
package com.talrino.mobile.olivegarden.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.ui.fragments.EditProfileInformationsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SettingsFragment;

import org.junit.Test;

/** Jobs 5.20–5.22: the settings screen, its push switch and the data-sale opt-out. */
public class SettingsTest extends AccountTest {

    /** The opt-out page the seeded site settings name. */
    private static final String OPT_OUT = "https://www.restaurant.example/privacy/do-not-sell";

    @Test
    public void settingsShowTheUserAndOpenPersonalInfo() {
        launchSignedIn(EMAIL, PASSWORD);
        press(R.id.settings_content);
        assertTrue(screen() instanceof SettingsFragment);
        assertEquals("Jordan Tester", shown(R.id.firstName).trim());
        // Signed in, the login/create row is gone from the screen.
        assertEquals(View.GONE, on(R.id.loginCreateContent).getVisibility());
        press(R.id.personalInfoContent);
        assertTrue(screen() instanceof EditProfileInformationsFragment);
    }

    @Test
    public void pushSwitchIsStoredAndKeptWhenSettingsReopen() {
        launch();
        tapTab(3);
        press(R.id.settings_content);
        // Push is on at first; one click turns the stored flag off.
        assertTrue(((CompoundButton) on(R.id.olive_garden_switch)).isChecked());
        on(R.id.olive_garden_switch).performClick();
        assertFalse(PreferenceManager.IS_PUSH_NOTIFICATIONS_ENABLED.getBooleanValue(main));
        // Going back and reopening settings must show the switch from the stored off value.
        main.onBackPressed();
        settle();
        press(R.id.settings_content);
        assertFalse(((CompoundButton) on(R.id.olive_garden_switch)).isChecked());
    }

    @Test
    public void doNotSellRowOpensTheOptOutPage() {
        launch();
        tapTab(3);
        press(R.id.settings_content);
        // A browser activity is registered for the opt-out view intent first; otherwise the
        // package manager would resolve no activity for it.
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "org.example.browser";
        browserApp.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(OPT_OUT)), browserApp);
        press(R.id.ccpaContent);
        // The started intent must be ACTION_VIEW on exactly the opt-out address.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(OPT_OUT, browser.getDataString());
    }
}
