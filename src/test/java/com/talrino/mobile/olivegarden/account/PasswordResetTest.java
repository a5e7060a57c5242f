/*
 * Covers the forgotten-password path. requestResetLink asks the test server for a reset mail and
 * takes the link from the newest outbox message; the tests then relaunch the app with that link. A
 * fresh link opens the reset form, the app calls verifyPassword, and the new password then signs
 * in. A link already used reopens forgot-password instead, and empty or unknown addresses get
 * their own messages.
 */
package com.talrino.mobile.olivegarden.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.ForgotPasswordFragment;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ResetPassConfirmFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ResetPasswordFragment;

import org.junit.Test;

import java.util.List;

/** Jobs 5.11–5.13: asking for a reset e-mail, opening its link and setting a new password. */
public class PasswordResetTest extends AccountTest {

    private void openForgotPassword() {
        launch();
        tapTab(3);
        press(R.id.log_in_button);
        press(R.id.forgot_pass_button);
        assertTrue(screen() instanceof ForgotPasswordFragment);
    }

    /** Asks for the reset e-mail and returns the link it carries. */
    private String requestResetLink() {
        openForgotPassword();
        enter(R.id.forgot_pass_email, EMAIL);
        press(R.id.forgot_pass_send_btn);
        assertEquals(main.getString(R.string.forgot_password_dialog_message_success), dialog());
        List<JsonObject> mail = server.store().outbox();
        // The newest message is last in the outbox, and its whole body is used as the link.
        return mail.get(mail.size() - 1).get("body").getAsString();
    }

    @Test
    public void resetLinkSetsANewPasswordThatLogsIn() {
        String link = requestResetLink();
        // The activity is torn down so that the link is handled by a new launch.
        controller.pause().stop().destroy();

        launch(link);
        assertTrue(screen() instanceof ResetPasswordFragment);
        assertTrue(server.served().contains("verifyPassword"));
        enter(R.id.email_reset_pass_field, EMAIL);
        enter(R.id.reset_password_field, "Spring2025");
        enter(R.id.reset_confirm_pass, "Spring2025");
        // A matching password and confirmation submit the reset and lead to the confirmation
        // screen.
        press(R.id.reset_pass_submit_btn);
        assertTrue(screen() instanceof ResetPassConfirmFragment);

        // From the confirmation screen the login button reaches sign-in, where the new password
        // must work.
        press(R.id.reset_pass_login_btn);
        assertTrue(screen() instanceof LoginFragment);
        enter(R.id.email_text_field, EMAIL);
        enter(R.id.password_text_field, "Spring2025");
        press(R.id.sign_in_button);
        assertTrue(loggedIn());
    }

    @Test
    public void usedLinkLeadsBackToForgotPassword() {
        String link = requestResetLink();
        controller.pause().stop().destroy();
        launch(link);
        enter(R.id.email_reset_pass_field, EMAIL);
        enter(R.id.reset_password_field, "Spring2025");
        enter(R.id.reset_confirm_pass, "Spring2025");
        press(R.id.reset_pass_submit_btn);
        // After one successful reset, the same link is launched again.
        controller.pause().stop().destroy();

        launch(link);
        // The spent link lands on forgot-password, not on the reset form.
        assertTrue(screen() instanceof ForgotPasswordFragment);
    }

    @Test
    public void unknownAndEmptyEmailShowTheirMessages() {
        openForgotPassword();
        // An empty address is caught by the inline error; an address with no account gets the
        // not-found dialog.
        press(R.id.forgot_pass_send_btn);
        assertEquals(main.getString(R.string.email_address_empty_inline_message), shown(R.id.forgot_email_error_message));

        enter(R.id.forgot_pass_email, "nobody@example.com");
        press(R.id.forgot_pass_send_btn);
        assertEquals(main.getString(R.string.forgot_password_dialog_not_found), dialogTitle());
    }
}
