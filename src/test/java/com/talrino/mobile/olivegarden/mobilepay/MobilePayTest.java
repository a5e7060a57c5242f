/*
 * Checks the paths into a mobile pay bill and paying it: from the MORE row through the welcome and
 * code entry, from a pay link for a guest who logs in first, and from a scanned QR code. Two more
 * tests pay the seeded check with the saved card (via the CVV dialog) and with a newly added card,
 * and read the server's check and the confirmation screen afterwards. Each test builds on the
 * shared steps of MobilePayAppTest and the test server's store.
 */
package com.talrino.mobile.olivegarden.mobilepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayLandingScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayOnboardingFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayOrderConfirmationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayScanQRCodeFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SurveyFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 9.1–9.3, 9.5, 9.6, 9.9, 9.11 and 8.10: paying a table check from the MORE tab, a link or a QR code. */
public class MobilePayTest extends MobilePayAppTest {

    @Test
    public void moreRowLeadsFromWelcomeThroughTheCodeToTheBill() {
        launch();
        logIn();
        press(R.id.mobilepay_content);
        waitScreen(MobilePayOnboardingFragment.class);
        // For a logged-in user the welcome screen's button reads "Continue".
        assertEquals("Continue", text(R.id.continue_button));
        press(R.id.continue_button);
        waitScreen(MobilePayLandingScreenFragment.class);
        type(R.id.enter_payment_code, CODE);
        // The field formats the twelve typed digits into dash-separated groups of three as they
        // are entered.
        assertEquals("123-456-789-012", text(R.id.enter_payment_code));
        done(R.id.enter_payment_code);
        waitScreen(PaymentInfoFragment.class);
        assertEquals("123-456-789-012", text(R.id.payment_code_txt));
        assertEquals("$40.46", text(R.id.txt_pymt_subtotal_amount));
        assertEquals("$8.09", text(R.id.txt_pymt_tip_amount));
        // $51.18 is the $43.09 due with tax plus the $8.09 tip.
        assertEquals("$51.18", text(R.id.txt_pymt_total_amount));
    }

    @Test
    public void aPayLinkHasAGuestLogInAndThenOpensTheLinkedBill() {
        // Starting the app from a pay link carries the payment code, so no code is typed later.
        launch("https://www.restaurant.example/pay/" + CODE);
        waitScreen(MobilePayOnboardingFragment.class);
        // Without a login the same welcome button asks the guest to log in or sign up.
        assertEquals("Log in or sign up", text(R.id.continue_button));
        press(R.id.continue_button);
        waitScreen(LoginFragment.class);
        type(R.id.email_text_field, EMAIL);
        type(R.id.password_text_field, PASSWORD);
        press(R.id.sign_in_button);
        // After signing in the app goes straight to the linked bill instead of the code entry.
        waitScreen(PaymentInfoFragment.class);
        assertEquals("123-456-789-012", text(R.id.payment_code_txt));
        assertEquals("$51.18", text(R.id.txt_pymt_total_amount));
    }

    @Test
    public void aScannedQrCodeOpensItsBill() throws Exception {
        // The camera permission is granted first so the scanner screen opens its scanner view
        // rather than asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openCodeEntry();
        press(R.id.scan_qr_code_button);
        waitScreen(MobilePayScanQRCodeFragment.class);
        // The scanned link carries a dash-separated code of another check, whose bill must open.
        scanned("https://www.restaurant.example/pay/210-987-654-321");
        waitScreen(PaymentInfoFragment.class);
        assertEquals("210-987-654-321", text(R.id.payment_code_txt));
        assertEquals("$45.57", text(R.id.txt_pymt_subtotal_amount));
    }

    @Test
    public void payingWithTheSavedCardClosesTheCheckAndShowsTheReceiptAndSurvey() {
        openBill(CODE);
        press(R.id.txt_pay);
        // Paying with the saved card asks for its CVV in a dialog before the payment is sent.
        enterCvv("123");
        waitScreen(MobilePayOrderConfirmationFragment.class);
        JsonObject check = server.store().check(CODE);
        assertTrue(check.get("paid").getAsBoolean());
        // The server splits the payment into paid amount and tip; together they must make up the
        // $51.18 total.
        assertEquals(51.18, check.get("paidAmount").getAsDouble() + check.get("tipAmount").getAsDouble(), 0.001);
        assertEquals("$51.18", text(R.id.txt_total_value));
        assertEquals("$8.09", text(R.id.txt_tip_value));
        // The order id ends in "-4012", the suffix stripped again when building the survey
        // address.
        assertTrue(text(R.id.txt_order_id).endsWith("-4012"));
        assertEquals("Visa ending in 1111", text(R.id.paid_card_title));
        assertEquals("A receipt was sent to " + EMAIL + ".", text(R.id.txt_receipt_msg));

        press(R.id.complete_the_survey_button);
        SurveyFragment survey = waitScreen(SurveyFragment.class);
        String url = shadowOf((WebView) survey.getWebView()).getLastLoadedUrl();
        // Removing the "Confirmation #" prefix and the "-4012" suffix leaves the transaction id
        // that the survey address must carry.
        String transaction = text(R.id.txt_order_id).replaceAll("^Confirmation #|-4012$", "");
        // The survey web view must load an address whose ord parameter is that transaction id.
        assertTrue(url, url.startsWith("https://www.research.net/r/lhmobilepay?ord=" + transaction + "&apv="));
    }

    @Test
    public void payingWithANewCardClosesTheCheck() {
        openBill(CODE);
        // The new card is paid with directly; no CVV dialog is expected on this path.
        addNewCard("4012888888881881");
        waitScreen(PaymentInfoFragment.class);
        press(R.id.txt_pay);
        waitScreen(MobilePayOrderConfirmationFragment.class);
        assertTrue(server.store().check(CODE).get("paid").getAsBoolean());
        // The paid card's title shows the last four digits of the new card, 1881, not the saved
        // card's 1111.
        assertEquals("Visa ending in 1881", text(R.id.paid_card_title));
    }
}
