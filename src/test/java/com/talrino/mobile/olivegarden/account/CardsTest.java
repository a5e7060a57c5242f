package com.talrino.mobile.olivegarden.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.AddCreditCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.EditCreditCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentSettingsFragment;

import org.junit.Test;

/** Jobs 5.24, 5.25 and 5.30–5.33: saved credit cards listed, added, scanned, edited and removed. */
public class CardsTest extends AccountTest {

    private void openPaymentSettings() {
        launchSignedIn(EMAIL, PASSWORD);
        press(R.id.my_account_content);
        press(R.id.paymentMyAccount);
        assertTrue(screen() instanceof PaymentSettingsFragment);
    }

    private JsonArray savedCards() {
        return server.store().profile(EMAIL).getAsJsonObject("userInfo").getAsJsonArray("cardsList");
    }

    @Test
    public void addedCardIsTokenisedSavedAndListed() {
        openPaymentSettings();
        assertEquals(1, ((ListView) on(R.id.card_list)).getAdapter().getCount());
        main.findViewById(R.id.header_text).performClick();
        await();
        assertTrue(screen() instanceof AddCreditCardFragment);

        press(R.id.img_scan_card);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
        await();
        enter(R.id.name_on_card, "Jordan Tester");
        enter(R.id.credit_card_number, "5555555555554444");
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
        assertEquals(2, ((ListView) on(R.id.card_list)).getAdapter().getCount());
        assertEquals(2, savedCards().size());
        assertEquals("4444", savedCards().get(0).getAsJsonObject().get("cardAlias").getAsString());
    }

    @Test
    public void savedCardIsUpdatedThenRemoved() {
        openPaymentSettings();
        ListView cards = on(R.id.card_list);
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        await();
        assertTrue(screen() instanceof EditCreditCardFragment);
        enter(R.id.exp_date, "11/31");
        enter(R.id.cvv, "456");
        enter(R.id.address_1, "1 Orange Ave");
        enter(R.id.city, "Orlando");
        press(R.id.save_button);
        assertTrue(screen() instanceof PaymentSettingsFragment);
        assertEquals("31", savedCards().get(0).getAsJsonObject().get("expirationYear").getAsString());

        cards = on(R.id.card_list);
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        await();
        assertEquals(View.VISIBLE, on(R.id.remove_button).getVisibility());
        press(R.id.remove_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen() instanceof PaymentSettingsFragment);
        assertEquals(0, savedCards().size());
    }
}
