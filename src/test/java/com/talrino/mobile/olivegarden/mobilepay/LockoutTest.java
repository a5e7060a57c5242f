/*
 * Checks the lock on a payment code after three failed payments, both in the app's local Room
 * table and on the server's check, and the lock's expiry after a day. The first test fails payment
 * three times through the UI and watches MobilePayUtils report the code blocked only after the
 * third. The second writes three failures straight into the table with
 * setErrorMobilePayToDatabase, then ages the stored lock by more than ONE_DAY_IN_MILLIS so that
 * the next lookup drops the row and opens the bill.
 */
package com.talrino.mobile.olivegarden.mobilepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.network.model.BlockedPaymentCode;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayLandingScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;
import com.talrino.mobile.olivegarden.utils.AppDatabase;
import com.talrino.mobile.olivegarden.utils.BlockedPaymentCodeDAO;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;

import org.junit.Test;

/** Job 9.14: a payment code is locked after three failed payments, here and on the server, for a day. */
public class LockoutTest extends MobilePayAppTest {

    /**
     * The message part of the lock dialog; tests compare it either by contains() or against the
     * part after the bar.
     */
    static final String LOCKED = "This payment could not be completed. Please pay at the restaurant.";

    @Test
    public void threeDeclinedCardsLockTheCodeHereAndOnTheServer() {
        openBill(CODE);
        for (int attempt = 1; attempt <= 3; attempt++) {
            // Each attempt adds the same card; the test expects every one of its payments to fail
            // and show the lock message.
            addNewCard("4000000000000002");
            waitScreen(PaymentInfoFragment.class);
            press(R.id.txt_pay);
            assertTrue(dialogText().contains(LOCKED));
            // The code counts as blocked only once the third failure is stored; after the first
            // and second attempts it must still be open.
            assertEquals(attempt == 3, MobilePayUtils.isPaymentCodeBlocked(main, "123-456-789-012"));
            dialogOk();
        }
        // the locked code leaves the payment for the code entry on the HOME tab
        waitScreen(MobilePayLandingScreenFragment.class);
        assertEquals(0, ((TabLayout) view(R.id.tab_layout)).getSelectedTabPosition());
        JsonObject check = server.store().check(CODE);
        assertTrue(check.get("lockedForFraud").getAsBoolean());
        // The server must record the check as locked while no amount was paid on it.
        assertEquals(0, check.get("paidAmount").getAsDouble(), 0);

        type(R.id.enter_payment_code, CODE);
        done(R.id.enter_payment_code);
        // Entering the locked code again is refused with the same message, taken from after the
        // bar of dialogText().
        assertEquals(LOCKED, dialogText().split("\\|")[1]);
    }

    @Test
    public void aLockOlderThanADayIsDroppedAndTheCodeOpensItsBillAgain() {
        openCodeEntry();
        for (int failure = 0; failure < 3; failure++) {
            // Writes three failures directly, reaching the locked state without going through any
            // payment.
            MobilePayUtils.setErrorMobilePayToDatabase(main, "123-456-789-012");
        }
        type(R.id.enter_payment_code, CODE);
        done(R.id.enter_payment_code);
        assertEquals(LOCKED, dialogText().split("\\|")[1]);
        dialogOk();

        // The database is opened by its name so the test can read and edit the stored lock row;
        // allowMainThreadQueries is needed because Room refuses queries on the main thread
        // otherwise.
        BlockedPaymentCodeDAO codes = Room.databaseBuilder(main, AppDatabase.class, "blocked-payment-code")
                .allowMainThreadQueries().build().blockedPaymentCodeDAO();
        BlockedPaymentCode lock = codes.loadByCode("123-456-789-012");
        // Three failures are stored on one row for the code, matching the three writes above.
        assertEquals(3, lock.errorCount);
        // The lock time is pushed back one day plus one second, so it is just past expiry when
        // checked.
        lock.errorTime -= MobilePayUtils.ONE_DAY_IN_MILLIS + 1000;
        codes.update(lock);
        // The code is still in the field, so pressing done again resubmits it without retyping.
        done(R.id.enter_payment_code);
        waitScreen(PaymentInfoFragment.class);
        // A null row shows that the expired lock was deleted, not merely ignored.
        assertNull(codes.loadByCode("123-456-789-012"));
    }
}
