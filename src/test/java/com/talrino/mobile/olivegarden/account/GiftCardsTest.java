/*
 * Drives the gift-card tab of payment settings as the signed-in test account and checks each
 * action both on screen and in the test server's stored profile. The actions are revealing a card
 * number behind a password prompt, copying it, deleting it, and adding cards through the balance
 * web page or by number. Each test starts from openGiftCardTab, which signs in and walks My
 * Account, payment, then the gift-card button. savedGiftCards reads the server's list after each
 * action.
 */
package com.talrino.mobile.olivegarden.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.AddGiftCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.GiftCardReCaptchaFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentSettingsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5.26–5.28, 5.34 and 5.35: saved gift cards shown, copied, added and deleted. */
public class GiftCardsTest extends AccountTest {

    private void openGiftCardTab() {
        launchSignedIn(EMAIL, PASSWORD);
        press(R.id.my_account_content);
        press(R.id.paymentMyAccount);
        press(R.id.giftcard_button);
    }

    private JsonArray savedGiftCards() {
        // Read after each action, so its size shows what the app has saved or deleted by then.
        return server.store().profile(EMAIL).getAsJsonObject("userInfo").getAsJsonArray("giftCards");
    }

    /** The first gift card row's view with this id. */
    private void tapInFirstRow(int id) {
        ((ListView) on(R.id.card_list)).getChildAt(0).findViewById(id).performClick();
        settle();
    }

    @Test
    public void numbersShowAfterThePasswordAndCanBeCopiedThenTheCardIsDeleted() {
        openGiftCardTab();
        // Tapping the card image asks for the account password before the number is revealed.
        tapInFirstRow(R.id.gift_card_image);
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.edit_text_dialog_input)).setText(PASSWORD);
        password.findViewById(R.id.edit_text_dialog_ok).performClick();
        settle();
        tapInFirstRow(R.id.gift_card_copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the first card's number on the clipboard.
        assertEquals("6006491234567890", clipboard.getText().toString());

        tapInFirstRow(R.id.gift_card_delete);
        // Confirms the delete prompt; the server list and the adapter both dropping to zero shows
        // the account started with exactly one gift card.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, savedGiftCards().size());
        assertEquals(0, ((ListView) on(R.id.card_list)).getAdapter().getCount());
    }

    @Test
    public void balancePageResultSavesTheCardAndAnEmptyCardIsRefused() {
        openGiftCardTab();
        main.findViewById(R.id.header_text).performClick();
        settle();
        assertTrue(screen() instanceof GiftCardReCaptchaFragment);
        // A valid card with a zero balance is refused with the no-balance dialog; the count of two
        // after the next card shows it was not saved.
        pageFinishes("{\"valid\":true,\"giftCardNumber\":\"6006490000000001\",\"balance\":0.0}");
        assertEquals(main.getString(R.string.giftcard_no_balance_error_message), dialogTitle());
        ok();

        main.findViewById(R.id.header_text).performClick();
        settle();
        pageFinishes("{\"valid\":true,\"giftCardNumber\":\"6006492222333344\",\"balance\":125.0}");
        // A card with a balance goes back to payment settings and joins the one already saved.
        assertTrue(screen() instanceof PaymentSettingsFragment);
        assertEquals(2, savedGiftCards().size());
    }

    /** The balance page (a web page) ends on its results address, carrying its answer. */
    private void pageFinishes(String answer) {
        WebView page = on(R.id.web_view);
        // The answer rides in the jsonResponse query parameter, URI-encoded so its quotes and
        // braces survive.
        String results = "https://m.restaurant.example/app/app-gift-card-balance-results?jsonResponse=" + Uri.encode(answer);
        // Calls the installed WebViewClient's onPageFinished with the results address, as a
        // finished page load would, so the app reads the answer with no network.
        shadowOf(page).getWebViewClient().onPageFinished(page, results);
        settle();
    }

    @Test
    public void giftCardAddedByNumberIsCheckedAndSaved() {
        openGiftCardTab();
        // Opens the add-by-number screen straight on the current tab.
        main.getTabFragmentManager().addFragmentInCurrentTab(new AddGiftCardFragment());
        settle();
        enter(R.id.gift_card_number, "6006492222333344");
        press(R.id.save_button);
        // The card added by number joins the existing one, giving two.
        assertEquals(2, savedGiftCards().size());
    }
}
