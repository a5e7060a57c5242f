package com.talrino.mobile.olivegarden.common.ocfframework.modules;

import android.util.Base64;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.Constants;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of service message bodies, and the codes that name each service call.
 * <p>
 * A message is encrypted with AES in CBC mode ({@link Constants#AES_TRANSFORMATION}; PKCS#7 and
 * PKCS#5 padding are the same for AES) under a 128-bit key taken from the first 16 bytes of the
 * SHA-256 digest of the shared symmetric key {@link Constants#DEFAULT_SYM_KEY}. The encrypted
 * message is Base64 (no line breaks) of the random 16-byte IV followed by the cipher text. A server
 * that sends encrypted replies uses the same form.
 */
public class CustomCryptoManager {

    private static final String TAG = CustomCryptoManager.class.getSimpleName();
    /** The same padding as PKCS7Padding for AES, under the name every JCE provider knows. */
    private static final String AES_FALLBACK_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int KEY_LENGTH = 16;

    /**
     * The service calls, used to decide which ones need a live sign-in (see
     * {@code OGBaseService.sendRequest}).
     */
    public enum SERVICE_CODE {
        SERVICE_MANAGE_ORDER,
        SERVICE_SUBMIT_ORDER,
        SERVICE_SEARCH_ORDER_BY,
        SERVICE_GET_PROFILE,
        SERVICE_UPDATE_PROFILE,
        SERVICE_UPDATE_PROFILE_EXPRESS,
        SERVICE_ORDER_LIST,
        SERVICE_GET_ORDER_DETAILS,
        SERVICE_GET_COUPON,
        SERVICE_PAYMENT_SESSION_TOKEN,
        SERVICE_ORDER_TIMINGS,
        SERVICE_SUBSCRIBE,
        SERVICE_FEEDBACK,
        SERVICE_CHECK_RESERVATION,
        SERVICE_SEARCH_RESERVATION,
        SERVICE_CANCEL_RESERVATION,
        SERVICE_UPDATE_RESERVATION,
        SERVICE_CREATE_RESERVATION,
        SERVICE_ECLUB,
        SERVICE_UPDATE_WEB_AHEAD,
        SERVICE_CANCEL_WEB_AHEAD,
        SERVICE_GET_WEB_AHEAD
    }

    private static CustomCryptoManager sInstance;

    private final SecureRandom mRandom = new SecureRandom();

    public static synchronized CustomCryptoManager getInstance() {
        if (sInstance == null) {
            sInstance = new CustomCryptoManager();
        }
        return sInstance;
    }

    private CustomCryptoManager() {
    }

    /**
     * Encrypts a message body.
     *
     * @return Base64 of IV and cipher text
     */
    public String encryptMessage(String message) throws GeneralSecurityException {
        if (message == null) {
            return null;
        }
        byte[] iv = new byte[IV_LENGTH];
        mRandom.nextBytes(iv);
        Cipher cipher = newCipher();
        cipher.init(Cipher.ENCRYPT_MODE, messageKey(), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Decrypts a message body made by {@link #encryptMessage} (or a server doing the same).
     *
     * @throws GeneralSecurityException when the body is not an encrypted message
     */
    public String decryptMessage(String encryptedMessage) throws GeneralSecurityException {
        if (encryptedMessage == null) {
            throw new GeneralSecurityException("Nothing to decrypt");
        }
        byte[] data;
        try {
            data = Base64.decode(encryptedMessage.trim(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Not an encrypted message", e);
        }
        if (data.length <= IV_LENGTH || (data.length - IV_LENGTH) % IV_LENGTH != 0) {
            throw new GeneralSecurityException("Not an encrypted message");
        }
        Cipher cipher = newCipher();
        cipher.init(Cipher.DECRYPT_MODE, messageKey(), new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher newCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        try {
            return Cipher.getInstance(Constants.AES_TRANSFORMATION);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            LOG.d(TAG, Constants.AES_TRANSFORMATION + " not offered here, using " + AES_FALLBACK_TRANSFORMATION);
            return Cipher.getInstance(AES_FALLBACK_TRANSFORMATION);
        }
    }

    private static SecretKeySpec messageKey() throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(Constants.DEFAULT_SYM_KEY.getBytes(StandardCharsets.UTF_8));
        byte[] key = new byte[KEY_LENGTH];
        System.arraycopy(digest, 0, key, 0, KEY_LENGTH);
        return new SecretKeySpec(key, Constants.AES_ALGORITHM);
    }
}
