// Stand-in for card.io's card brands: tells the brand from a card number, as the app relies on.
package io.card.payment;

/**
 * Card brands, each with its display name, told from the number's leading digits.
 */
public enum CardType {
    AMEX("AmEx"),
    DINERSCLUB("DinersClub"),
    DISCOVER("Discover"),
    JCB("JCB"),
    MASTERCARD("MasterCard"),
    VISA("Visa"),
    MAESTRO("Maestro"),
    UNKNOWN("Unknown"),
    INSUFFICIENT_DIGITS("More digits required");

    public final String name;

    CardType(String name) {
        this.name = name;
    }

    /**
     * The brand of a number (spaces and dashes are ignored); {@link #UNKNOWN} for none,
     * {@link #INSUFFICIENT_DIGITS} for an empty number.
     */
    public static CardType fromCardNumber(String number) {
        String digits = number == null ? "" : number.replaceAll("[\\s-]", "");
        if (digits.isEmpty()) {
            return INSUFFICIENT_DIGITS;
        }
        if (!digits.matches("\\d+")) {
            return UNKNOWN;
        }
        int two = digits.length() >= 2 ? Integer.parseInt(digits.substring(0, 2)) : -1;
        int four = digits.length() >= 4 ? Integer.parseInt(digits.substring(0, 4)) : -1;
        int six = digits.length() >= 6 ? Integer.parseInt(digits.substring(0, 6)) : -1;
        if (two == 34 || two == 37) {
            return AMEX;
        }
        if (two == 36 || two == 38 || two == 39 || (two == 30 && digits.charAt(2) <= '5')) {
            return DINERSCLUB;
        }
        if (four == 6011 || two == 65 || (six >= 622126 && six <= 622925) || (four >= 6440 && four <= 6499)) {
            return DISCOVER;
        }
        if (four >= 3528 && four <= 3589) {
            return JCB;
        }
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return MASTERCARD;
        }
        if (digits.charAt(0) == '4') {
            return VISA;
        }
        if (two == 50 || (two >= 56 && two <= 69)) {
            return MAESTRO;
        }
        return UNKNOWN;
    }
}
