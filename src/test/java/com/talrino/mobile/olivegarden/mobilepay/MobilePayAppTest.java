package com.talrino.mobile.olivegarden.mobilepay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.more.MoreAppTest;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;

/** Steps of the mobile pay tests: reaching the code entry and a check's bill, and the CVV check. */
public abstract class MobilePayAppTest extends MoreAppTest {

    /** The seeded open check at restaurant R101: subtotal $40.46, $43.09 due with tax. */
    static final String CODE = "123456789012";

    /** Starts the app, logs in, opens Mobile Pay from MORE and goes on to the code entry. */
    void openCodeEntry() {
        launch();
        logIn();
        press(R.id.mobilepay_content);
        press(R.id.continue_button);
    }

    /** Opens the bill of a payment code typed on the code entry. */
    void openBill(String code) {
        openCodeEntry();
        type(R.id.enter_payment_code, code);
        done(R.id.enter_payment_code);
        waitScreen(PaymentInfoFragment.class);
    }

    /** Types the CVV into the card check dialog and pays. */
    void enterCvv(String cvv) {
        DialogFragment dialog = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.input_cvv_field) != null) {
                dialog = (DialogFragment) f;
            }
        }
        assertNotNull("no CVV dialog", dialog);
        ((TextView) dialog.getView().findViewById(R.id.input_cvv_field)).setText(cvv);
        assertTrue(dialog.getView().findViewById(R.id.input_cvv_pay).performClick());
        settleAll();
    }
}
