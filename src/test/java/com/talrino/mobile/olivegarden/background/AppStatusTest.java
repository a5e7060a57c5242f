/*
 * Checks how the app reacts to the status object each test stores on the replacement backend
 * before launch. A critical run mode must bring up a blocking notice whose button finishes the
 * activity. A normal mode whose update block names minimum version 2.0 must bring up the update
 * notice. The status is stored before launch because the app reads it as it starts.
 */
package com.talrino.mobile.olivegarden.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 10.10: the app-critical status read on every resume. */
public class AppStatusTest extends BackgroundTest {

    private void status(String json) {
        // Parses the text and puts the object in the backend's store. Malformed text, or text that
        // is not a JSON object, fails here rather than later inside the app.
        server.store().putAppStatus(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    public void criticalModeShowsABlockingNoticeThatClosesTheApp() {
        // The message and button text are given by the status, so the notice must show them as
        // sent.
        status("{\"appRunMode\":\"critical\",\"appcriticalModeMessage\":\"Down for maintenance\",\"appcriticalModeCTA\":\"Close\"}");
        launch();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("Down for maintenance", shadowOf(notice).getMessage().toString());
        assertEquals("Close", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The positive button is the one labelled by the status, here "Close".
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the click run before asking whether the activity is finishing.
        settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void normalModeWithANewerMinimumVersionForcesTheUpdate() {
        status("{\"appRunMode\":\"normal\",\"appUpdate\":{\"minimumVersion\":\"2.0\",\"updateMessage\":\"Please update to go on\"}}");
        launch();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals("Please update to go on", shadowOf(update).getMessage().toString());
    }
}
