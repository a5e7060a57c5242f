package com.talrino.mobile.olivegarden.more;

import android.view.View;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.*;

import org.junit.Test;

/** Scratch. */
public class ProbeJ89Test extends MoreAppTest {

    void dump(String when) {
        System.out.println("J89 " + when + " screen=" + screen().getClass().getSimpleName()
                + " dialog=" + (dialog() == null ? null : dialogText()));
    }

    @Test
    public void explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        deviceAt(28.5942, -81.3651);
        launch();
        logIn();
        press(R.id.mobilepay_content);
        press(R.id.continue_button);
        type(R.id.enter_payment_code, "123456789012");
        done(R.id.enter_payment_code);
        for (int i = 0; i < 4; i++) {
            dump("try " + i);
            if (!(screen() instanceof PaymentInfoFragment)) break;
            press(R.id.payment_mode_add_credit_card);
            dump("add card");
            type(R.id.name_on_card, "Jordan Tester");
            type(R.id.credit_card_number, "4000000000000002");
            type(R.id.exp_date, "12/30");
            type(R.id.cvv, "123");
            type(R.id.zip_postal_code, "32803");
            press(R.id.save_button);
            dump("after save");
            if (dialog() != null) dialogOk();
            press(R.id.txt_pay);
            dump("after pay");
            if (dialog() != null) dialogOk();
        }
        System.out.println("J89 check " + server.store().check("123456789012"));
    }
}
