/*
 * Drives the payment settings screens through the AccountTest helpers and checks each step twice:
 * on screen through the card list, and in the stub server's stored profile through savedCards.
 * openPaymentSettings signs in the seeded user and walks More, My account and Payment.
 * reviewCardTerms instead turns the card-terms setting on before signing in a second seeded
 * account whose card predates the terms.
 */
package com.talrino.mobile.olivegarden.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.AddCreditCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.EditCreditCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MoreContentFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentSettingsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5.24, 5.25, 5.29 and 5.30–5.33: saved credit cards listed, added, accepted, scanned, edited and removed. */
public class CardsTest extends AccountTest {

    /** The seeded account with a saved card whose terms were never accepted. */
    private static final String CARDS_EMAIL = "casey.cards@example.com";

    private void openPaymentSettings() {
        launchSignedIn(EMAIL, PASSWORD);
        // Walks from More through My account to payment settings; every press waits for the screen
        // to settle.
        press(R.id.my_account_content);
        press(R.id.paymentMyAccount);
        assertTrue(screen() instanceof PaymentSettingsFragment);
    }

    private JsonArray savedCards() {
        return savedCards(EMAIL);
    }

    private JsonArray savedCards(String email) {
        // Reads cardsList from the stub store's profile, so the assertions see what the server
        // saved and not only what the list shows.
        return server.store().profile(email).getAsJsonObject("userInfo").getAsJsonArray("cardsList");
    }

    /**
     * With the card terms required, signs in the seeded account whose card was saved before them:
     * More asks for a review, which opens payment settings and its terms dialog.
     */
    private Dialog reviewCardTerms() {
        JsonObject mandate = new JsonObject();
        mandate.addProperty("enableSavedCardMandate", true);
        server.store().putSiteSettings(mandate);
        launchSignedIn(CARDS_EMAIL, "Cards2024");
        // The first dialog after sign-in is the terms prompt; ok() taps its positive button, which
        // opens payment settings.
        assertEquals(main.getString(R.string.card_mandate_dialog_message), dialog());
        ok();
        assertTrue(screen() instanceof PaymentSettingsFragment);
        // The latest dialog of any kind is taken here, because the terms dialog that payment
        // settings opens is a newer dialog than the alert just answered.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        return terms;
    }

    @Test
    public void addedCardIsTokenisedSavedAndListed() {
        openPaymentSettings();
        // The seeded account starts with one saved card.
        assertEquals(1, ((ListView) on(R.id.card_list)).getAdapter().getCount());
        // The header is looked up in the whole activity, since on() searches only the top screen's
        // own view.
        main.findViewById(R.id.header_text).performClick();
        settle();
        assertTrue(screen() instanceof AddCreditCardFragment);

        press(R.id.img_scan_card);
        // Cancelling the scanner's result with no data returns to the form with its fields left
        // for typing.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
        settle();
        enter(R.id.name_on_card, "Jordan Tester");
        // The last four digits, 4444, are the alias checked once the card is saved.
        enter(R.id.credit_card_number, "5555555555554444");
        // Month 13 is not a valid month, so saving stays on the form and shows the expiry error.
        enter(R.id.exp_date, "13/20");
        enter(R.id.cvv, "321");
        enter(R.id.zip_postal_code, "32803");
        enter(R.id.address_1, "1 Orange Ave");
        enter(R.id.city, "Orlando");
        press(R.id.save_button);
        assertEquals(main.getString(R.string.invalid_expiry_date_error_message), shown(R.id.exp_date_error_message));

        enter(R.id.exp_date, "08/30");
        press(R.id.save_button);
        assertTrue(screen() instanceof PaymentSettingsFragment);
        // The list and the store both hold the new card, and the store puts it at index 0, ahead
        // of the seeded one.
        assertEquals(2, ((ListView) on(R.id.card_list)).getAdapter().getCount());
        assertEquals(2, savedCards().size());
        assertEquals("4444", savedCards().get(0).getAsJsonObject().get("cardAlias").getAsString());
    }

    @Test
    public void savedCardIsUpdatedThenRemoved() {
        openPaymentSettings();
        ListView cards = on(R.id.card_list);
        // Tapping the first row opens that saved card for editing.
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        settle();
        assertTrue(screen() instanceof EditCreditCardFragment);
        enter(R.id.exp_date, "11/31");
        enter(R.id.cvv, "456");
        enter(R.id.address_1, "1 Orange Ave");
        enter(R.id.city, "Orlando");
        press(R.id.save_button);
        assertTrue(screen() instanceof PaymentSettingsFragment);
        // The year is stored as the two digits typed after the slash, "31" from "11/31".
        assertEquals("31", savedCards().get(0).getAsJsonObject().get("expirationYear").getAsString());

        cards = on(R.id.card_list);
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        settle();
        assertEquals(View.VISIBLE, on(R.id.remove_button).getVisibility());
        press(R.id.remove_button);
        // Confirming the removal dialog deletes the only card, leaving the stored list empty.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen() instanceof PaymentSettingsFragment);
        assertEquals(0, savedCards().size());
    }

    @Test
    public void acceptedCardTermsKeepTheCard() {
        // Accepting the terms returns to More and marks the earlier card accepted instead of
        // deleting it.
        reviewCardTerms().findViewById(R.id.card_mandate_accept).performClick();
        settle();
        assertTrue(screen() instanceof MoreContentFragment);
        assertTrue(savedCards(CARDS_EMAIL).get(0).getAsJsonObject().get("accepted").getAsBoolean());
    }

    @Test
    public void declinedCardTermsDeleteTheCard() {
        // Declining the terms deletes the card saved before them and returns to More.
        reviewCardTerms().findViewById(R.id.card_mandate_decline).performClick();
        settle();
        assertTrue(screen() instanceof MoreContentFragment);
        assertEquals(0, savedCards(CARDS_EMAIL).size());
    }
}
