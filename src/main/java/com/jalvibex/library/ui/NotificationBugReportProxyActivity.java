package com.jalvibex.library.ui;

import android.content.res.Configuration;
import android.os.Bundle;

import com.jalvibex.library.JalvibexInternal;
import com.jalvibex.library.g0_2;

/**
 * An activity launched from the notification's send report button.
 * It finishes right away and shows the report dialog.
 */
public final class NotificationBugReportProxyActivity extends JalvibexBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing happens before the dialog call, so this activity never stays visible.
        finish();
        g0_2.a(JalvibexInternal::showReportDialog);
    }

    /**
     * The empty body skips the base class recreation, which is unneeded because this activity
     * finishes immediately.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Explicitly skip the recreation done by the base class on night mode changes.
    }
}
