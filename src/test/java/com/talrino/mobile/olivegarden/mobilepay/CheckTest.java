/*
 * Checks three check-level flows of mobile pay: adding and removing a coupon on a bill, a card
 * added after another payer has settled the check, and the payment confirmation screen sending a
 * receipt. State is read back from the test server's store, whose checks and mail outbox are JSON
 * objects. payWithAGiftCardElsewhere posts straight to the server's payment route with Java's
 * HttpClient, so it stands in for a second device paying the same check. The confirmation test
 * builds that screen from the server's payment reply rather than paying through the UI.
 */
package com.talrino.mobile.olivegarden.mobilepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayOrderPaymentRes;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayConfirmationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayLandingScreenFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** Jobs 9.8, 9.10 and 9.13: coupons on the check, the check reloaded after a pause, the payment confirmation. */
public class CheckTest extends MobilePayAppTest {

    @Test
    public void aCouponLowersTheCheckAndCanBeRemovedAgain() {
        // Before the coupon the bill shows $51.18, the $43.09 due plus the $8.09 tip.
        openBill(CODE);
        press(R.id.txt_pymt_addcoupon);
        Dialog coupon = ShadowDialog.getLatestDialog();
        ((TextView) coupon.findViewById(R.id.edit_text_dialog_input)).setText("TAKE10");
        assertTrue(coupon.findViewById(R.id.edit_text_dialog_ok).performClick());
        settle();
        // The server keeps applied codes as a JSON array, so its string form shows exactly one
        // applied code.
        assertEquals("[\"TAKE10\"]", server.store().check(CODE).get("couponCodes").toString());
        assertEquals("-$4.05", text(R.id.txt_pymt_coupon_amount));
        // With the $8.09 tip unchanged, $46.87 leaves $38.78 due, which is $4.31 below the earlier
        // $43.09 rather than just the $4.05 coupon line.
        assertEquals("$46.87", text(R.id.txt_pymt_total_amount));

        press(R.id.img_pymt_coupon_close);
        // Closing the coupon row must clear the server's list to an empty array as well as restore
        // the original $51.18 on screen.
        assertEquals("[]", server.store().check(CODE).get("couponCodes").toString());
        assertEquals("$51.18", text(R.id.txt_pymt_total_amount));
    }

    @Test
    public void aCheckPaidElsewhereWhileAPayerAddsACardIsReloadedOnReturn() throws Exception {
        openBill(CODE);
        // The check is settled on the server while the bill is still open in the app, so the app's
        // copy is stale when the card is saved.
        payWithAGiftCardElsewhere();
        addNewCard("4012888888881881");
        // dialogText() joins the dialog's title and message with a bar; the error here comes from
        // the server refusing the already paid check.
        assertEquals("Error|This check has already been paid.", dialogText());
        // After the error the app goes back to the code entry instead of staying on the stale
        // bill.
        waitScreen(MobilePayLandingScreenFragment.class);
    }

    @Test
    public void thePaymentConfirmationSendsAGuestTheReceipt() throws Exception {
        launch();
        // Only the "orders" object of the server's payment reply has the shape of
        // MPayOrderPaymentRes, so it is cut out before Gson maps it.
        String orders = JsonParser.parseString(payWithAGiftCardElsewhere()).getAsJsonObject().get("orders").toString();
        MPayOrderPaymentRes paid = new Gson().fromJson(orders, MPayOrderPaymentRes.class);
        Bundle args = new Bundle();
        // The confirmation fragment reads its data from these two argument keys, so they must
        // match what it looks up.
        args.putSerializable("keys.MOBILE_PAY_PAYMENT_RESPONSE", paid);
        args.putSerializable("keys.MOBILE_PAY_ORDER_DETAILS", new Gson().fromJson(
                "{\"orderId\":\"MP56789012\",\"checkNumber\":\"4012\"}",
                MobilePayOrderResponse.class));
        // The fragment is pushed into the current tab as the app's own navigation would, which
        // lets waitScreen find it.
        main.getTabFragmentManager().addFragmentInCurrentTab((MobilePayConfirmationFragment)
                Fragment.instantiate(main, MobilePayConfirmationFragment.class.getName(), args));
        waitScreen(MobilePayConfirmationFragment.class);
        // The payment code shown is the transaction id from the server's reply, prefixed with "#".
        assertEquals("#" + paid.getTransactionId(), text(R.id.mobile_pay_confirmation_payment_code));
        press(R.id.mobile_pay_confirmation_submit);
        // Submitting with the email field empty must show the prompt and send nothing.
        assertEquals("Please enter your e-mail address.", text(R.id.mobile_pay_confirmation_error_message));
        type(R.id.mobile_pay_confirmation_email, "guest@example.com");
        press(R.id.mobile_pay_confirmation_submit);
        // The last message in the server's outbox is the receipt, and its recipient must be the
        // typed address.
        assertEquals("guest@example.com", server.store().outbox().get(server.store().outbox().size() - 1).get("to").getAsString());
    }

    /** Another payer settles the seeded check with a gift card, through the server's own route. */
    String payWithAGiftCardElsewhere() throws Exception {
        // The gift card pays $43.09, the full amount due before tip, for the order named in the
        // query string.
        String body = "{\"paymentDetails\":[{\"giftCard\":{\"giftCardNumber\":\"6006492222333344\",\"amount\":43.09}}]}";
        HttpResponse<String> paid = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(server.endpoint() + "/api/submitMobilePayPayment?orderId=MP56789012"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
        // The response body is the failure message, so a refused payment shows what the server
        // said.
        assertTrue(paid.body(), paid.body().contains("\"paid\":true"));
        return paid.body();
    }
}
