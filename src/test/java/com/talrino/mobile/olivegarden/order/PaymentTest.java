/*
 * Drives a guest to the payment screen with toPayment (menu link, one Zucchini appetizer, guest
 * checkout). Each test then works the tip, coupon, card, gift card or wallet controls and checks
 * two things: the amounts shown and the order the fake server stored. Some tests change the server
 * or the saved preferences after the payment screen is open, so that the submit gets a particular
 * reply: a full kitchen, a passed pickup time or an unknown rewards number. Most tests end on
 * OrderConfirmationFragment and read the stored order through onlyOrder.
 */
package com.talrino.mobile.olivegarden.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.EditCreditCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OrderConfirmationFragment;

import org.junit.Test;

/** Jobs 4.17–4.34: the to-go payment screen, its tip and coupon, cards, gift cards, wallets and the submit replies. */
public class PaymentTest extends OrderAppTest {

    /**
     * Fails unless exactly one order was stored, so a test expecting more orders, such as the
     * full-kitchen one, must read server.store().orders() itself.
     */
    private JsonObject onlyOrder() {
        assertEquals(1, server.store().orders().size());
        return server.store().orders().get(0);
    }

    @Test
    public void payAtRestaurantPlacesTheOrderWithoutTip() {
        toPayment("Appetizers", "Zucchini");
        // 4.18: the totals as the server priced them, with the default 10% tip
        assertEquals("$8.49", text(R.id.txt_pymt_subtotal_amount));
        assertEquals("$0.55", text(R.id.txt_pymt_tax_amount));
        assertEquals("$0.85", text(R.id.txt_pymt_tip_amount));
        assertEquals("$9.89", text(R.id.txt_pymt_total_amount));
        // The tip shown on screen is not sent when paying at the restaurant: the stored total
        // stays 9.04 and the stored tip is 0.
        payAtRestaurant();
        assertTrue(screen() instanceof OrderConfirmationFragment);
        JsonObject order = onlyOrder();
        assertEquals("PAY_AT_RESTAURANT", order.getAsJsonArray("payments").get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(9.04, order.getAsJsonObject("pricing").get("total").getAsDouble(), 0.001);
        assertEquals(0.0, order.getAsJsonObject("pricing").get("tip").getAsDouble(), 0.001);
        assertEquals("Alex", order.get("firstName").getAsString());
    }

    @Test
    public void tipChoiceChangesTheTotal() {
        toPayment("Appetizers", "Zucchini");
        // 20% of 8.49 is 1.698, shown as 1.70, and 9.04 + 1.70 = 10.74; with no tip the total
        // falls back to subtotal plus tax.
        tap(R.id.twenty_per_layout);
        assertEquals("$1.70", text(R.id.txt_pymt_tip_amount));
        assertEquals("$10.74", text(R.id.txt_pymt_total_amount));
        tap(R.id.txt_notip);
        assertEquals("$9.04", text(R.id.txt_pymt_total_amount));
    }

    @Test
    public void couponIsAppliedThenRemoved() {
        toPayment("Appetizers", "Zucchini");
        // An unknown code first brings up the invalid-coupon message, which must be dismissed with
        // ok() before the coupon dialog can be opened again.
        tap(R.id.txt_pymt_addcoupon);
        typeInDialog(R.id.edit_text_dialog_input, "NOSUCH");
        tapInDialog(R.id.edit_text_dialog_ok);
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.invalid_cpn_msg)));
        ok();

        tap(R.id.txt_pymt_addcoupon);
        typeInDialog(R.id.edit_text_dialog_input, "take10");
        tapInDialog(R.id.edit_text_dialog_ok);
        // The typed "take10" is shown upper-cased, and its discount of 0.85 equals the 10% tip
        // amount.
        assertEquals("Coupon TAKE10", text(R.id.txt_pymt_coupon_code));
        assertEquals("-$0.85", text(R.id.txt_pymt_coupon_amount));

        // Removing the coupon asks for confirmation; after OK the coupon section is hidden, and
        // the placed order carries a zero couponDiscount.
        tap(R.id.img_pymt_coupon_close);
        ok();
        assertEquals(View.GONE, view(R.id.coupon_layout).getVisibility());
        payAtRestaurant();
        assertEquals(0.0, onlyOrder().getAsJsonObject("pricing").get("couponDiscount").getAsDouble(), 0.001);
    }

    @Test
    public void guestLogsInWhilePayingAndPaysWithTheSavedCard() {
        toPayment("Appetizers", "Zucchini");
        // Logging in from the header returns to the payment screen with the saved card ending 1111
        // already selected.
        logInFromHeader();
        // 4.34 and 4.22: back on the payment screen with the saved card chosen
        assertTrue(screenText(), screenText().contains("1111"));
        tap(R.id.txt_pay);
        // Paying with the CVV field empty shows the CVV error and keeps the dialog open; the
        // second tap, made after 123 is typed, places the order.
        tapInDialog(R.id.input_cvv_pay);
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.cvv_error_message)));
        typeInDialog(R.id.input_cvv_field, "123");
        tapInDialog(R.id.input_cvv_pay);
        assertTrue(screen() instanceof OrderConfirmationFragment);
        JsonObject payment = onlyOrder().getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("CREDIT_CARD", payment.get("type").getAsString());
        assertEquals("1111", payment.getAsJsonObject("cardInfo").get("alias").getAsString());
    }

    @Test
    public void giftCardPaysTheWholeOrder() {
        toPayment("Appetizers", "Zucchini");
        logInFromHeader();
        // Selects the seeded gift card ending 7890. The stored balance must then be the seeded 50
        // minus the order's total plus tip.
        tapCard("7890");
        tap(R.id.txt_pay);
        assertTrue(screen() instanceof OrderConfirmationFragment);
        JsonObject order = onlyOrder();
        assertEquals("GIFT_CARD", order.getAsJsonArray("payments").get(0).getAsJsonObject().get("type").getAsString());
        double paid = order.getAsJsonObject("pricing").get("total").getAsDouble() + order.getAsJsonObject("pricing").get("tip").getAsDouble();
        assertEquals(50.0 - paid, server.store().giftCardBalance("6006491234567890"), 0.001);
    }

    @Test
    public void walletsEndUnpaid() {
        toPayment("Appetizers", "Zucchini");
        // the device wallet answers that it holds no card: it is not offered
        assertEquals(View.GONE, view(R.id.payment_mode_google_pay).getVisibility());
        // The PayPal path ends in a server-not-found message, and no order is stored.
        tap(R.id.payment_mode_paypal);
        tap(R.id.payPalBtn);
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.paypal_server_not_found_error)));
        assertEquals(0, server.store().orders().size());
    }

    @Test
    public void fullKitchenOffersTheNextFreeSlot() throws Exception {
        toPayment("Appetizers", "Zucchini");
        // meanwhile another guest takes the last place in this pickup slot
        restaurant("pickupSlotLimit", 1);
        String date = PreferenceManager.DATE_PICK.getStringValue(main);
        String time = PreferenceManager.TIME_PICK.getStringValue(main);
        otherGuestOrders(date, time);
        payAtRestaurant();
        assertTrue(dialogText(), dialogText().contains("The kitchen is full"));
        // Accepting the offered slot places a second order, whose pickup minute is later than the
        // other guest's.
        tapInDialog(R.id.change_pickup_time_confirm_button);
        declineArrivalPrompt();
        assertTrue(screen() instanceof OrderConfirmationFragment);
        assertEquals(2, server.store().orders().size());
        assertTrue(server.store().orders().get(1).get("pickupMinute").getAsInt()
                > server.store().orders().get(0).get("pickupMinute").getAsInt());
    }

    @Test
    public void passedPickupTimeIsMovedOnBeforePaying() {
        toPayment("Appetizers", "Zucchini");
        // the guest waited on this screen until the pickup time had passed
        PreferenceManager.TIME_PICK.setStringValue(main, "12:00 AM");
        tap(R.id.payment_mode_pay_at_restaurant);
        tap(R.id.txt_pay);
        assertTrue(dialogText(), dialogText().contains("20"));
        ok();
        declineArrivalPrompt();
        assertTrue(screen() instanceof OrderConfirmationFragment);
        assertTrue(onlyOrder().get("pickupMillis").getAsLong() > System.currentTimeMillis());
    }

    @Test
    public void unknownRewardsNumberIsDroppedAndTheOrderPlaced() {
        // Loyalty is switched on before the menu opens. The rewards phone field is then filled
        // before pickUpAs, because pickUpAs taps Continue.
        restaurant("loyaltyEnabled", true);
        openMenu();
        addToCart("Appetizers", "Zucchini");
        openCart();
        checkOut();
        type(R.id.pickup_loyalty_phone, "4075550000");
        pickUpAs("Alex", "Rivera", "alex.rivera@example.com", "4075550123");
        payAtRestaurant();
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.invalid_loyalty_number_message)));
        ok();
        declineArrivalPrompt();
        assertTrue(screen() instanceof OrderConfirmationFragment);
        // The order is placed without the number: the field is absent or JSON null.
        assertTrue(onlyOrder().get("loyaltyPhoneNumber") == null || onlyOrder().get("loyaltyPhoneNumber").isJsonNull());
    }

    @Test
    public void guestAddsACardWhilePaying() {
        toPayment("Appetizers", "Zucchini");
        tap(R.id.payment_mode_add_credit_card);
        type(R.id.name_on_card, "Alex Rivera");
        type(R.id.credit_card_number, "5555555555554444");
        type(R.id.exp_date, "08/30");
        type(R.id.cvv, "321");
        type(R.id.zip_postal_code, "32803");
        type(R.id.address_1, "1 Orange Ave");
        type(R.id.city, "Orlando");
        tap(R.id.save_button);
        // The new card appears by its last four digits, and the order's card alias is those same
        // digits.
        assertTrue(screenText(), screenText().contains("4444"));
        tap(R.id.txt_pay);
        assertTrue(screen() instanceof OrderConfirmationFragment);
        JsonObject payment = onlyOrder().getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("4444", payment.getAsJsonObject("cardInfo").get("alias").getAsString());
    }

    @Test
    public void guestAddsAGiftCardWhilePayingAndPaysWithIt() {
        toPayment("Appetizers", "Zucchini");
        tap(R.id.payment_mode_add_gift_card);
        // the balance page ends on its results address, carrying its answer
        WebView page = view(R.id.web_view);
        String answer = "{\"valid\":true,\"giftCardNumber\":\"6006492222333344\",\"balance\":125.0}";
        // Calls the web view client's page-finished handler directly with the results address. The
        // gift card answer rides in its jsonResponse parameter as URL-encoded JSON, and the screen
        // then shows the card ending 3344.
        shadowOf(page).getWebViewClient().onPageFinished(page,
                "https://m.restaurant.example/app/app-gift-card-balance-results?jsonResponse=" + Uri.encode(answer));
        settle();
        assertTrue(screenText(), screenText().contains("3344"));
        tap(R.id.txt_pay);
        assertTrue(screen() instanceof OrderConfirmationFragment);
        assertEquals("GIFT_CARD", onlyOrder().getAsJsonArray("payments").get(0).getAsJsonObject().get("type").getAsString());
        // Paying must lower the balance below the 125 given in the answer.
        assertTrue(server.store().giftCardBalance("6006492222333344") < 125.0);
    }

    @Test
    public void cardWithoutFullAddressIsSentToItsEditScreen() {
        toPayment("Appetizers", "Zucchini");
        logInFromHeader();
        // the saved card, chosen after login, is put down and chosen again by hand
        tapCard("1111");
        tapCard("1111");
        TextView update = view(R.id.txt_cc_fullavs_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        assertFalse(view(R.id.txt_pay).isEnabled());
        ((Spanned) update.getText()).getSpans(0, update.length(), ClickableSpan.class)[0].onClick(update);
        settle();
        assertTrue(screen() instanceof EditCreditCardFragment);
    }
}
