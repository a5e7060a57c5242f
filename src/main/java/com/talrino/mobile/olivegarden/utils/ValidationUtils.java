package com.talrino.mobile.olivegarden.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks of values typed by the user: e-mail, password and "MM/dd/yyyy" date.
 */
public final class ValidationUtils {

    /**
     * Kinds of value this class can check.
     */
    public enum Type {
        CREDIT_CARD_NUMBER
    }

    /**
     * Local part of letters, digits and . _ % + - ; a domain of labels separated by dots, ending
     * in a top-level part of at least two letters.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9](?:[A-Za-z0-9\\-]{0,62}[A-Za-z0-9])?"
                    + "(?:\\.[A-Za-z0-9](?:[A-Za-z0-9\\-]{0,62}[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$");

    private ValidationUtils() {
    }

    /**
     * True for a well-formed e-mail address (surrounding blanks ignored); false for null or empty.
     */
    public static boolean validateEmail(String email) {
        if (email == null) {
            return false;
        }
        String value = email.trim();
        return !value.isEmpty() && value.length() <= 254 && !value.contains("..")
                && EMAIL_PATTERN.matcher(value).matches();
    }

    /**
     * True when the password follows {@link Constants#PASSWORD_PATTERN}: 8 to 30 characters with
     * a digit, a lower and an upper case letter, and no blank.
     */
    public static boolean validatePassword(String password) {
        return password != null && Constants.PASSWORD_PATTERN.matcher(password).matches();
    }

    /**
     * True for an existing calendar date written "MM/dd/yyyy" (e.g. 02/30/2020 is false).
     */
    public static boolean validateDate(String date) {
        if (date == null || !Constants.DATE_PATTERN.matcher(date.trim()).matches()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setLenient(false);
        try {
            Date parsed = format.parse(date.trim());
            return parsed != null;
        } catch (ParseException e) {
            return false;
        }
    }
}
