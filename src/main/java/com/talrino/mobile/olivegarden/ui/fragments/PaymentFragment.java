package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the payment screens: the amount format sent to the payment services, keyboard helpers
 * and the ordering of saved cards.
 */
public abstract class PaymentFragment extends OGBaseTabFragment {

    /**
     * Formats amounts for the payment services: always two decimals, a point as separator, half
     * up rounding (e.g. 12.5 gives "12.50", 3.456 gives "3.46").
     */
    protected final DecimalFormat amountFormat = createAmountFormat();

    private static DecimalFormat createAmountFormat() {
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    /**
     * Focuses the field and opens the soft keyboard for it.
     */
    public void showKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Puts the default card first and keeps the others in their order.
     *
     * @param defaultCardToken payment token of the default card; null or empty keeps the list as it is
     * @param creditCards      the saved cards
     * @return a new list, never null
     */
    public List<CreditCardSubmitModel> sortCreditCardbyDefault(String defaultCardToken, List<CreditCardSubmitModel> creditCards) {
        List<CreditCardSubmitModel> sorted = new ArrayList<>();
        if (creditCards == null) {
            return sorted;
        }
        CreditCardSubmitModel defaultCard = null;
        for (CreditCardSubmitModel creditCard : creditCards) {
            if (defaultCard == null && defaultCardToken != null && !defaultCardToken.isEmpty()
                    && defaultCardToken.equalsIgnoreCase(creditCard.getPaymentCardToken())) {
                defaultCard = creditCard;
            } else {
                sorted.add(creditCard);
            }
        }
        if (defaultCard != null) {
            sorted.add(0, defaultCard);
        }
        return sorted;
    }
}
