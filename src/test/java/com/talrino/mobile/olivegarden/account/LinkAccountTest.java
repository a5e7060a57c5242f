package com.talrino.mobile.olivegarden.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.LinkAccountConfirmationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;

import org.junit.Test;

/**
 * Job 5.10: linking a social identity to an existing account. The sign-in services answer as
 * cancelled here, so the screen is opened the way the login screen opens it on the "not linked"
 * reply: with the e-mail and social id that service gave.
 */
public class LinkAccountTest extends AccountTest {

    private void openLinkScreen() {
        launch();
        tapTab(3);
        press(R.id.log_in_button);
        Bundle socialReply = new Bundle();
        socialReply.putString("USER_EMAIL", EMAIL);
        socialReply.putString("USER_SOCIAL_UID", "g-777000111");
        socialReply.putString("SOCIAL_MEDIA_TYPE", "googleplus");
        LinkAccountConfirmationFragment link = new LinkAccountConfirmationFragment();
        link.setArguments(socialReply);
        link.setTargetFragment(screen(), 1100);
        main.getTabFragmentManager().addFragmentInCurrentTab(link);
        settle();
        assertEquals(EMAIL, shown(R.id.link_acc_email));
    }

    @Test
    public void passwordLinksTheSocialIdAndSignsIn() {
        openLinkScreen();
        press(R.id.link_acc_link_btn);
        assertEquals(main.getString(R.string.password_empty_inline_message), shown(R.id.password_inline_error));

        enter(R.id.link_acc_password_text_field, PASSWORD);
        press(R.id.link_acc_link_btn);
        assertTrue(loggedIn());
        assertTrue(server.store().socialLinked(EMAIL, "g-777000111"));
        assertTrue(screen() instanceof HomeScreenFragment);
    }

    @Test
    public void noThanksGoesBackWithoutLinking() {
        openLinkScreen();
        press(R.id.link_acc_no_btn);
        assertTrue(screen() instanceof LoginFragment);
        assertFalse(server.store().socialLinked(EMAIL, "g-777000111"));
    }
}
