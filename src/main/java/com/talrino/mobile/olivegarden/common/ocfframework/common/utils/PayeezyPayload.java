/*
 * Assembles a card tokenisation request from loose form values. build parses the reply's public
 * key once and uses it to encrypt both the card number and the CVV. It normalises the expiry,
 * nests the billing address inside the card and the card inside the account, then pairs the
 * account with a token type. Key and cipher failures are logged and give null fields instead of
 * exceptions, so a request is always returned.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AccountModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RSATokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ReferenceToken;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Builds the card tokeniser's request for {@link CommonUtils#generatePayeezyRequestPayload}.
 * <p>
 * The account is a credit card: its type, the cardholder, the card number (or the card's
 * existing token when re-checking a stored card), expiry "MMYY", CVV and billing address. The
 * card number and CVV are encrypted with the tokeniser's RSA public key from the token reply
 * ({@link Constants#RSA_TRANSFORMATION}, Base64), so they never leave the device in clear.
 */
final class PayeezyPayload {

    private static final String TAG = PayeezyPayload.class.getSimpleName();
    private static final String ACCOUNT_TYPE_CARD = "credit_card";

    private PayeezyPayload() {
    }

    static PayeezyRequestModel build(RSATokenModel rsaToken, String cardType, String cardholderName,
                                     String cardNumber, String cardToken, String cvv, String month, String year,
                                     String zipCode, String addressLine, String city, String state,
                                     String country, String tokenType) {
        // A null rsaToken, a blank key or an unreadable key all leave publicKey null. encrypt then
        // returns null for both the card number and the CVV.
        PublicKey publicKey = rsaToken != null ? publicKey(rsaToken.getPublicKey()) : null;

        CreditCard card = new CreditCard();
        card.type = cardType;
        card.cardholderName = cardholderName;
        card.cardNumber = encrypt(publicKey, cardNumber);
        // The stored card token goes out as given, without encryption.
        card.cardToken = cardToken;
        card.expiryDate = expiry(month, year);
        card.cvv = encrypt(publicKey, cvv);

        BillingAddress billing = new BillingAddress();
        billing.street = addressLine;
        billing.city = city;
        billing.state = state;
        billing.zipCode = zipCode;
        billing.country = country;
        card.billingAddress = billing;

        CardAccount account = new CardAccount();
        // The account type is fixed, whatever cardType holds. cardType only fills the card's own
        // "type" field.
        account.setType(ACCOUNT_TYPE_CARD);
        account.creditCard = card;

        ReferenceToken token = new ReferenceToken();
        token.setTokenType(tokenType);

        PayeezyRequestModel request = new PayeezyRequestModel();
        request.setAccount(account);
        request.setToken(token);
        return request;
    }

    /**
     * "7" and "2027" give "0727"; a two-digit year is kept.
     */
    private static String expiry(String month, String year) {
        // If either part is missing, exp_date becomes null rather than a partial value.
        if (month == null || year == null) {
            return null;
        }
        // A one-character month is zero-padded, so "7" becomes "07". A longer month such as "12"
        // is kept as it is, and every part is trimmed first.
        String mm = month.trim().length() == 1 ? "0" + month.trim() : month.trim();
        // Only the last two characters of a long year are kept, so "2027" becomes "27". A year of
        // two characters or fewer is used unchanged.
        String yy = year.trim().length() > 2 ? year.trim().substring(year.trim().length() - 2) : year.trim();
        return mm + yy;
    }

    /**
     * Reads a Base64 X.509 public key, with or without PEM armour.
     */
    private static PublicKey publicKey(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        // Removes dash-framed header and footer lines made of capitals and spaces, then every
        // whitespace character, leaving only the Base64 body.
        String base64 = text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        try {
            // Base64.decode throws IllegalArgumentException on bad input. That is why the catch
            // below lists it next to the key errors.
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LOG.e(TAG, "Unusable tokeniser key", e);
            return null;
        }
    }

    private static String encrypt(PublicKey key, String value) {
        if (key == null || value == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(Constants.RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the cipher text on one line, with no embedded newlines in the JSON
            // value. The text is encoded as UTF-8 before encryption.
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            LOG.e(TAG, "Card field not encrypted", e);
            return null;
        }
    }

    /** The account of a card payment. */
    static final class CardAccount extends AccountModel {
        /**
         * The SerializedName values are the JSON keys Gson writes, so renaming a field does not
         * change the payload.
         */
        @SerializedName("credit_card")
        CreditCard creditCard;
    }

    static final class CreditCard {
        @SerializedName("type")
        String type;
        @SerializedName("cardholder_name")
        String cardholderName;
        @SerializedName("card_number")
        String cardNumber;
        @SerializedName("card_token")
        String cardToken;
        @SerializedName("exp_date")
        String expiryDate;
        @SerializedName("cvv")
        String cvv;
        @SerializedName("billing_address")
        BillingAddress billingAddress;
    }

    static final class BillingAddress {
        @SerializedName("street")
        String street;
        @SerializedName("city")
        String city;
        @SerializedName("state_province")
        String state;
        @SerializedName("zip_postal_code")
        String zipCode;
        @SerializedName("country")
        String country;
    }
}
