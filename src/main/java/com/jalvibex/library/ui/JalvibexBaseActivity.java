/*
 * Base activity that lazily creates one layout builder per instance and recreates itself when a
 * configuration change reports night mode as either on or off.
 */
package com.jalvibex.library.ui;

import android.app.Activity;
import android.content.res.Configuration;

import com.jalvibex.library.x2_2;

public class JalvibexBaseActivity extends Activity {

    private x2_2 mLayoutBuilder;

    /**
     * Created on first use and then reused for the activity's lifetime.
     */
    protected x2_2 getLayoutBuilder() {
        if (mLayoutBuilder == null) {
            mLayoutBuilder = x2_2.b(this);
        }
        return mLayoutBuilder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the night-mode bits are kept; UI_MODE_NIGHT_UNDEFINED matches neither case, so no
        // recreate happens.
        int nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                recreate();
                break;
        }
    }
}
