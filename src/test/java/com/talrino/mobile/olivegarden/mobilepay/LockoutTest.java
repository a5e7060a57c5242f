package com.talrino.mobile.olivegarden.mobilepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayLandingScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;

import org.junit.Test;

/** Job 9.14: a payment code is locked after too many failed payments; and the code rules it rests on. */
public class LockoutTest extends MobilePayAppTest {

    static final String LOCKED = "This payment could not be completed. Please pay at the restaurant.";

    @Test
    public void threeDeclinedCardsLockTheCodeHereAndOnTheServer() {
        openBill(CODE);
        for (int attempt = 1; attempt <= 3; attempt++) {
            press(R.id.payment_mode_add_credit_card);
            type(R.id.name_on_card, "Jordan Tester");
            type(R.id.credit_card_number, "4000000000000002");
            type(R.id.exp_date, "12/30");
            type(R.id.cvv, "123");
            type(R.id.zip_postal_code, "32803");
            press(R.id.save_button);
            System.out.println("J89 after save " + screen() + " " + (dialog() == null ? null : dialogText()) + " errs " + text(R.id.name_on_card_error_message) + "|" + text(R.id.credit_card_number_error_message) + "|" + text(R.id.exp_date_error_message) + "|" + text(R.id.cvv_error_message) + "|" + text(R.id.zip_postal_code_error_message) + "|" + text(R.id.address_1_error_message) + "|" + text(R.id.city_error_message));
            waitScreen(PaymentInfoFragment.class);
            press(R.id.txt_pay);
            assertEquals(LOCKED, dialogText().split("\\|")[1]);
            assertEquals(attempt == 3, MobilePayUtils.isPaymentCodeBlocked(main, "123-456-789-012"));
            dialogOk();
        }
        // the locked code leaves the payment for the code entry on the HOME tab
        waitScreen(MobilePayLandingScreenFragment.class);
        assertEquals(0, view(R.id.tab_layout) instanceof com.google.android.material.tabs.TabLayout
                ? ((com.google.android.material.tabs.TabLayout) view(R.id.tab_layout)).getSelectedTabPosition() : -1);
        assertTrue(server.store().check(CODE).get("lockedForFraud").getAsBoolean());
        assertFalse(server.store().check(CODE).has("paid"));

        type(R.id.enter_payment_code, CODE);
        done(R.id.enter_payment_code);
        assertEquals(LOCKED, dialogText().split("\\|")[1]);
    }
}
