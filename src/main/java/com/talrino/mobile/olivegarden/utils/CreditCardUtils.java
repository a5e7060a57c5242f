package com.talrino.mobile.olivegarden.utils;

import android.util.Log;

import java.util.Calendar;

public class CreditCardUtils {
    private static final String TAG;

    static {
        TAG = "CreditCardUtils";
    }

    public static final int MAX_LENGTH_CARD_NUMBER_VISA_MASTERCARD = 19;
    public static final int MAX_LENGTH_CARD_NUMBER_AMEX = 17;

    /**
     * Validate credit card expired date.
     *
     * @param expiredDateString Expired date String
     * @return true if string is valid, false otherwise
     */
    public static boolean isValidDate(String expiredDateString) {
        // Only the length is checked: characters 0-1 are read as the month and 3-4 as the
        // two-digit year, and the character at index 2 is skipped, so "07/25" and "07-25" parse
        // alike. A null argument throws here rather than returning false.
        if (expiredDateString.isEmpty() || expiredDateString.length() != 5) {
            return false;
        }

        String monthStringSub = expiredDateString.substring(0, 2);
        String yearStringSub = expiredDateString.substring(3, 5);

        try {
            // Calendar months are zero-based, so "03" becomes 2. Non-numeric text throws
            // NumberFormatException, which is caught below and yields false.
            int month = Integer.parseInt(monthStringSub) - 1;
            int year = Integer.parseInt(yearStringSub);
            // Get Today's Date information and Reset time fields
            Calendar todayDate = Calendar.getInstance();
            // Both calendars get identical day and time-of-day fields, so compareTo differs only
            // by month and year.
            todayDate.set(Calendar.DATE, 1);
            todayDate.set(Calendar.HOUR, 12);
            todayDate.set(Calendar.MINUTE, 0);
            todayDate.set(Calendar.SECOND, 0);
            todayDate.set(Calendar.MILLISECOND, 0);

            // Set the expiredDate information and Reset time fields
            Calendar expiredDate = Calendar.getInstance();
            expiredDate.set(Calendar.DATE, 1);
            expiredDate.set(Calendar.HOUR, 12);
            expiredDate.set(Calendar.MINUTE, 0);
            expiredDate.set(Calendar.SECOND, 0);
            expiredDate.set(Calendar.MILLISECOND, 0);

            // The accepted month range is 1-12 before the shift. A two-digit year maps into the
            // 2000s, e.g. "07/25" becomes July 2025. A year of "-1" is rejected here.
            if (month > -1 && month < 12 && year > -1) {
                expiredDate.set(Calendar.MONTH, month);
                expiredDate.set(Calendar.YEAR, 2000 + year);
            } else {
                return false;
            }

            // Check validation case
            if (todayDate.compareTo(expiredDate) <= 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: ", e);
        }

        return false;
    }

    /**
     * Validate a fullname consists of first name and last name.
     */
    public static boolean validateFullName(String fullname) {
        // Split first name and last name and validate by regular expression
        if (fullname.contains(" ")) {
            // Only the first space splits the name. First name "Anne" and last name "Marie Smith"
            // come from "Anne Marie Smith". A leading or trailing space leaves one side empty,
            // which fails the "+" pattern.
            int indexSpace = fullname.indexOf(" ");
            String firstName = fullname.substring(0, indexSpace);
            String lastName = fullname.substring(indexSpace + 1, fullname.length());
            // Check first name and last name is a alphabet string
            if (firstName.matches("[a-zA-Z ]+") && lastName.matches("[a-zA-Z ]+")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if a string is alphanumeric.
     */
    public static boolean isAlphaNumeric(String input) {
        // The "*" quantifier makes the empty string alphanumeric. Only ASCII letters and digits
        // match.
        String strPattern = "^[a-zA-Z0-9]*$";
        return input.matches(strPattern);
    }
}
