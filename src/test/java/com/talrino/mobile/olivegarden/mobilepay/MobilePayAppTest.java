package com.talrino.mobile.olivegarden.mobilepay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.more.MoreAppTest;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;

import java.lang.reflect.Field;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Steps of the mobile pay tests: reaching the code entry and a check's bill, a scan, the CVV check. */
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

    /** Adds a new card from the bill, as a person fills the card form. */
    void addNewCard(String number) {
        press(R.id.payment_mode_add_credit_card);
        type(R.id.name_on_card, "Jordan Tester");
        type(R.id.credit_card_number, number);
        type(R.id.exp_date, "12/30");
        type(R.id.cvv, "123");
        type(R.id.zip_postal_code, "32803");
        type(R.id.address_1, "1200 E Colonial Dr");
        type(R.id.city, "Orlando");
        press(R.id.save_button);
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
        settle();
    }

    /** Hands a decoded QR code to the scanner's result handler, as the camera would. */
    void scanned(String text) throws Exception {
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) view(R.id.ll_qr_scanner)).getChildAt(0);
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(scanner)).handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        settle();
    }
}
