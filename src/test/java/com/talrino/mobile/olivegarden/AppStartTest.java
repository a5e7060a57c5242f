package com.talrino.mobile.olivegarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrino.mobile.olivegarden.ui.activity.LauncherActivity;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.talrino.mobile.olivegarden.host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The app starts from its launcher to the main screen (jobs 1.1, 1.3). */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OliveGardenApplication);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getTabFragmentManager().getCurrentTabFragment());
    }
}
