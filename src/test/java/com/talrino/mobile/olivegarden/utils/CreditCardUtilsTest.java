/*
 * Unit checks for two card form validators: expiry text in MM/YY form measured against the current
 * month, and cardholder names.
 */
package com.talrino.mobile.olivegarden.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.talrino.mobile.olivegarden.host.AppTestRunner;

/** Card checks the add and edit card forms rest on (jobs 5.30, 5.32). */
@RunWith(AppTestRunner.class)
public class CreditCardUtilsTest {

    /**
     * Formats the month monthsFromNow away from today as zero-padded MM/YY. Calendar months are
     * 0-based, hence the + 1, and % 100 keeps the year's last two digits; March plus 14 months
     * gives '05/' followed by the next year's two digits.
     */
    private static String expiry(int monthsFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsFromNow);
        return String.format(Locale.US, "%02d/%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100);
    }

    @Test
    public void expiryIsValidFromThisMonthOnAndRejectsBadText() {
        assertTrue(CreditCardUtils.isValidDate(expiry(0)));
        assertTrue(CreditCardUtils.isValidDate(expiry(14)));
        assertFalse(CreditCardUtils.isValidDate(expiry(-1)));
        // 13 is no month, '1/30' lacks the leading zero, and letters are not digits, so all three
        // fail.
        assertFalse(CreditCardUtils.isValidDate("13/30"));
        assertFalse(CreditCardUtils.isValidDate("1/30"));
        assertFalse(CreditCardUtils.isValidDate("ab/cd"));
    }

    @Test
    public void fullNameNeedsTwoAlphabeticParts() {
        // Parts are separated by spaces; a digit in a part or a leading space makes the name
        // invalid.
        assertTrue(CreditCardUtils.validateFullName("Anne Marie Smith"));
        assertFalse(CreditCardUtils.validateFullName("Anne"));
        assertFalse(CreditCardUtils.validateFullName("Anne Sm1th"));
        assertFalse(CreditCardUtils.validateFullName(" Anne"));
    }
}
