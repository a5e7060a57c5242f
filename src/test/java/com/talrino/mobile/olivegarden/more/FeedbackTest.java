/*
 * Shows the rating dialog over the launched activity and drives its buttons through the dialog's
 * own view. showFeedback must run first in each test: it sets the order id, installs a listener
 * that writes into rateApp, and shows the fragment. Results are read from the fake server's
 * feedback list and from whether the fragment is still added.
 */
package com.talrino.mobile.olivegarden.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.FeedbackFragment;

import org.junit.Test;

/**
 * Job 8.11: rating a visit. Nothing in the app shows this dialog, so it is shown through its own
 * public entry, for the seeded table check's order, as a caller would.
 */
public class FeedbackTest extends MoreAppTest {

    private FeedbackFragment feedback;
    /**
     * A one-element array lets the listener lambda record the flag; it stays null until the dialog
     * reports.
     */
    private final Boolean[] rateApp = {null};

    private void showFeedback() {
        launch();
        feedback = new FeedbackFragment();
        feedback.setOrderId("MP56789012");
        feedback.setOnDialogListener(show -> rateApp[0] = show);
        feedback.show(main.getSupportFragmentManager(), "feedback");
        settle();
    }

    private void click(int id) {
        // Views are looked up in the dialog's own view because they are not in the activity's
        // layout, and asserting performClick's result fails the test when the view has no click
        // listener.
        assertTrue(feedback.getView().findViewById(id).performClick());
        settle();
    }

    @Test
    public void anExcellentRatingWithACommentIsSentAndClosesTheDialog() {
        showFeedback();
        click(R.id.feedback_submit_button);
        // Submitting with no rating chosen sends nothing.
        assertTrue(server.store().feedback().isEmpty());
        click(R.id.excellent_button);
        click(R.id.add_more_details);
        ((TextView) feedback.getView().findViewById(R.id.feedback_comment_input)).setText("Quick and friendly ");
        click(R.id.feedback_submit_button);
        // The trailing space typed into the comment is gone from the stored text, the excellent
        // button is stored as rate 4, and the timestamp field is cut out before comparing.
        assertEquals("{\"orderId\":\"MP56789012\",\"rate\":4,\"comment\":\"Quick and friendly\"}",
                server.store().feedback().get(0).toString().replaceAll(",\"at\":\\d+", ""));
        // An excellent rating makes the dialog report true to its listener, and the dialog closes
        // after sending.
        assertTrue(rateApp[0]);
        assertFalse(feedback.isAdded());
    }

    @Test
    public void aRudeCommentIsRefusedWithTheAppsMessage() {
        showFeedback();
        click(R.id.bad_button);
        click(R.id.add_more_details);
        ((TextView) feedback.getView().findViewById(R.id.feedback_comment_input)).setText("A badword visit");
        // The refusal comes as a dialog, nothing is stored, and the submit button stays clickable
        // so the guest can edit the text and send again.
        click(R.id.feedback_submit_button);
        assertEquals("Please reword your comment|Your comment holds words we cannot accept. Please change them and try again.",
                dialogText());
        assertTrue(server.store().feedback().isEmpty());
        assertTrue(feedback.getView().findViewById(R.id.feedback_submit_button).isClickable());
    }
}
