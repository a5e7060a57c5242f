/*
 * Checks how mobile pay treats payment codes: a badly formed code rejected before any request,
 * unknown and already paid checks explained in dialogs, a scanned QR code that carries no payment
 * code, and a code changed on the bill to open another check. The last test follows the help link
 * from the code entry and the close button out of mobile pay. dialogText() gives a dialog's title
 * and message joined by a bar.
 */
package com.talrino.mobile.olivegarden.mobilepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayHelpFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayLandingScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayScanQRCodeFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MoreContentFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 9.2, 9.4, 9.5 and 9.7: what the code entry, the scanner and the bill's code field make of a code. */
public class PaymentCodeTest extends MobilePayAppTest {

    @Test
    public void aBadlyFormedCodeShowsTheInlineMessageWithoutAskingTheServer() {
        openCodeEntry();
        // The number of requests the server has served is noted before the code is entered.
        int served = server.served().size();
        type(R.id.enter_payment_code, "12345");
        done(R.id.enter_payment_code);
        assertTrue(shown(R.id.payment_code_error_message));
        assertEquals("Please enter a valid payment code.", text(R.id.payment_code_error_message));
        // An unchanged count shows the five-digit code was rejected in the app without any
        // request.
        assertEquals(served, server.served().size());
    }

    @Test
    public void unknownAndPaidChecksAreExplained() {
        openCodeEntry();
        type(R.id.enter_payment_code, "999999999999");
        done(R.id.enter_payment_code);
        // This dialog has no title, so its text starts with the bar.
        assertEquals("|We could not find a check with this payment code. Please check the code and try again.", dialogText());
        dialogOk();
        type(R.id.enter_payment_code, "111122223333");
        done(R.id.enter_payment_code);
        // A paid check gets its own title and message, distinct from the unknown-code dialog.
        assertEquals("This check is paid|This check has already been paid. Thank you for dining with us!", dialogText());
        // Neither dialog leaves the code entry.
        assertTrue(screen() instanceof MobilePayLandingScreenFragment);
    }

    @Test
    public void aQrCodeWithoutAPaymentCodeIsNotRecognized() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openCodeEntry();
        press(R.id.scan_qr_code_button);
        waitScreen(MobilePayScanQRCodeFragment.class);
        // A link with no payment code in it must be refused with the not-recognized dialog instead
        // of opening a bill.
        scanned("https://www.restaurant.example/menu");
        assertEquals("QR code not recognized|Please scan the QR code printed on your check, or enter its payment code.", dialogText());
    }

    @Test
    public void theCodeOnTheBillCanBeChangedToAnotherCheck() {
        openBill(CODE);
        // The edit icon is pressed and then the cancel icon before the new code is typed into the
        // bill's field.
        press(R.id.img_payment_code_edit);
        press(R.id.img_payment_code_cancel);
        type(R.id.payment_code_txt, "210987654321");
        done(R.id.payment_code_txt);
        // The typed digits are shown with dashes, as on the code entry.
        assertEquals("210-987-654-321", text(R.id.payment_code_txt));
        assertEquals("$45.57", text(R.id.txt_pymt_subtotal_amount));
        // The subtotal and total switch to the other check's figures, so the bill reloads for the
        // new code.
        assertEquals("$58.74", text(R.id.txt_pymt_total_amount));
    }

    @Test
    public void helpLinksOpenTheHelpAndCloseLeavesMobilePay() {
        openCodeEntry();
        press(R.id.enquire_payment_code);
        waitScreen(MobilePayHelpFragment.class);
        // Back from the help returns to the code entry rather than leaving mobile pay.
        main.onBackPressed();
        waitScreen(MobilePayLandingScreenFragment.class);
        // The close button leaves mobile pay for the MORE tab's content screen.
        press(R.id.closeButton);
        waitScreen(MoreContentFragment.class);
    }
}
