package com.talrino.mobile.olivegarden.common.ocfframework.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.Constants;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values the app keeps on the device (credentials, e-mail).
 * <p>
 * {@link #encrypt} uses AES-GCM with a random 256-bit key per alias. The keys are made on first
 * use and kept, Base64-encoded, in a private preference file of their own. The output is Base64
 * text of: a format byte, a 12-byte random IV and the cipher text with its tag.
 * <p>
 * {@link #decrypt} opens a value with the key of the alias it is given, so a value reads back only
 * under the alias it was written with. A value written under another alias, or changed, fails with
 * a {@link BadPaddingException}; an alias that has no key on this device (e.g. after the app's data
 * was cleared) with an {@link InvalidKeyException}.
 * <p>
 * {@link #getRSAEncrypt}/{@link #getRSADecrypt} use one RSA key pair of the app, kept in the same
 * file.
 */
public class SimpleCrypto {

    private static final String TAG = SimpleCrypto.class.getSimpleName();
    private static final String KEY_FILE_NAME = "SimpleCryptoKeys";
    private static final String AES_KEY_PREFIX = "aes_";
    private static final String RSA_PUBLIC_KEY = "rsa_public";
    private static final String RSA_PRIVATE_KEY = "rsa_private";
    private static final String AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding";
    private static final byte FORMAT_VERSION = 1;
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;
    private static final int AES_KEY_BITS = 256;
    private static final int RSA_KEY_BITS = 2048;
    /** Largest plain block RSA with PKCS#1 v1.5 padding takes for a 2048-bit key. */
    private static final int RSA_PLAIN_BLOCK = RSA_KEY_BITS / 8 - 11;
    private static final int RSA_CIPHER_BLOCK = RSA_KEY_BITS / 8;

    private static SimpleCrypto sInstance;

    private final SecureRandom mRandom = new SecureRandom();
    /** Keys already loaded, by alias. */
    private final Map<String, SecretKey> mKeys = new HashMap<>();
    private KeyPair mRsaKeyPair;
    /** The application context, remembered from any call that passes a context. */
    private Context mAppContext;

    public static synchronized SimpleCrypto getInstance() {
        if (sInstance == null) {
            sInstance = new SimpleCrypto();
        }
        return sInstance;
    }

    private SimpleCrypto() {
    }

    /**
     * Encrypts text with the key named by the alias.
     *
     * @param context   any context; used to reach the key store
     * @param alias     names the key
     * @param plainText the text; null gives null
     * @return Base64 text as described in the class comment
     */
    public synchronized String encrypt(Context context, String alias, String plainText)
            throws NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, InvalidKeyException {
        if (plainText == null) {
            return null;
        }
        remember(context);
        SecretKey key = loadKey(alias, true);
        byte[] iv = new byte[IV_LENGTH];
        mRandom.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
        initCipher(cipher, Cipher.ENCRYPT_MODE, key, iv);
        byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        ByteBuffer out = ByteBuffer.allocate(1 + IV_LENGTH + sealed.length);
        out.put(FORMAT_VERSION).put(iv).put(sealed);
        return Base64.encodeToString(out.array(), Base64.NO_WRAP);
    }

    /**
     * Decrypts text made by {@link #encrypt}.
     *
     * @param alias names the key; it must be the alias the value was encrypted with
     * @throws BadPaddingException  when the text is missing, not an encrypted value, altered, or
     *                              encrypted under another alias
     * @throws InvalidKeyException  when the alias has no key on this device
     */
    public synchronized String decrypt(Context context, String alias, String encryptedText)
            throws NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, InvalidKeyException {
        if (encryptedText == null || encryptedText.isEmpty()) {
            throw new BadPaddingException("Nothing to decrypt");
        }
        remember(context);
        byte[] data;
        try {
            data = Base64.decode(encryptedText, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new BadPaddingException("Not an encrypted value");
        }
        if (data.length < 1 + IV_LENGTH + TAG_LENGTH_BITS / 8 || data[0] != FORMAT_VERSION) {
            throw new BadPaddingException("Not an encrypted value");
        }
        ByteBuffer in = ByteBuffer.wrap(data);
        in.get();
        byte[] iv = new byte[IV_LENGTH];
        in.get(iv);
        byte[] sealed = new byte[in.remaining()];
        in.get(sealed);

        SecretKey key = loadKey(alias, false);
        if (key == null) {
            throw new InvalidKeyException("No key for alias " + alias + " on this device");
        }
        Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
        initCipher(cipher, Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
    }

    /**
     * Encrypts text with the app's RSA public key ({@link Constants#RSA_TRANSFORMATION}); text
     * longer than one RSA block is encrypted block by block.
     *
     * @return Base64 text, or null when the text is null or encryption fails
     */
    public synchronized String getRSAEncrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(Constants.RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, rsaKeyPair().getPublic());
            byte[] plain = plainText.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offset = 0;
            do {
                int length = Math.min(RSA_PLAIN_BLOCK, plain.length - offset);
                byte[] block = cipher.doFinal(plain, offset, length);
                out.write(block, 0, block.length);
                offset += length;
            } while (offset < plain.length);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            LOG.e(TAG, "RSA encryption failed", e);
            return null;
        }
    }

    /**
     * Decrypts text made by {@link #getRSAEncrypt}.
     *
     * @return the plain text, or null when the text is null or cannot be decrypted
     */
    public synchronized String getRSADecrypt(String encryptedText) {
        if (encryptedText == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(encryptedText, Base64.NO_WRAP);
            if (data.length == 0 || data.length % RSA_CIPHER_BLOCK != 0) {
                throw new GeneralSecurityException("Not an RSA value");
            }
            Cipher cipher = Cipher.getInstance(Constants.RSA_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, rsaKeyPair().getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += RSA_CIPHER_BLOCK) {
                byte[] block = cipher.doFinal(data, offset, RSA_CIPHER_BLOCK);
                out.write(block, 0, block.length);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LOG.e(TAG, "RSA decryption failed", e);
            return null;
        }
    }

    private static void initCipher(Cipher cipher, int mode, SecretKey key, byte[] iv) throws InvalidKeyException {
        try {
            cipher.init(mode, key, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
        } catch (InvalidAlgorithmParameterException e) {
            InvalidKeyException wrapped = new InvalidKeyException("Cipher refused its parameters");
            wrapped.initCause(e);
            throw wrapped;
        }
    }

    // ---- keys ----

    /**
     * Keeps the application context of the latest call. When the application changes (a new
     * process, or a new test application) the keys loaded so far are dropped and read again.
     */
    private void remember(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext != mAppContext) {
            mAppContext = appContext;
            mKeys.clear();
            mRsaKeyPair = null;
        }
    }

    /**
     * The key store, or null when no context is known yet.
     */
    private SharedPreferences keyStore() {
        if (mAppContext == null) {
            remember(CommonUtils.getApplicationContext());
        }
        return mAppContext == null ? null : mAppContext.getSharedPreferences(KEY_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Loads the key of this alias, making and storing a new one when asked to.
     */
    private SecretKey loadKey(String alias, boolean create) throws NoSuchAlgorithmException {
        String id = String.valueOf(alias);
        SecretKey key = mKeys.get(id);
        if (key != null) {
            return key;
        }
        SharedPreferences store = keyStore();
        String stored = store != null ? store.getString(AES_KEY_PREFIX + id, null) : null;
        if (stored != null) {
            key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), Constants.AES_ALGORITHM);
        } else if (create) {
            KeyGenerator generator = KeyGenerator.getInstance(Constants.AES_ALGORITHM);
            generator.init(AES_KEY_BITS, mRandom);
            key = generator.generateKey();
            if (store != null) {
                store.edit().putString(AES_KEY_PREFIX + id,
                        Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            } else {
                LOG.e(TAG, "No context known: the new key lasts only while the app runs");
            }
        } else {
            return null;
        }
        mKeys.put(id, key);
        return key;
    }

    private KeyPair rsaKeyPair() throws GeneralSecurityException {
        if (mRsaKeyPair != null) {
            return mRsaKeyPair;
        }
        SharedPreferences store = keyStore();
        String publicText = store != null ? store.getString(RSA_PUBLIC_KEY, null) : null;
        String privateText = store != null ? store.getString(RSA_PRIVATE_KEY, null) : null;
        KeyFactory factory = KeyFactory.getInstance("RSA");
        if (publicText != null && privateText != null) {
            PublicKey publicKey = factory.generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicText, Base64.NO_WRAP)));
            PrivateKey privateKey = factory.generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(privateText, Base64.NO_WRAP)));
            mRsaKeyPair = new KeyPair(publicKey, privateKey);
        } else {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(RSA_KEY_BITS, mRandom);
            mRsaKeyPair = generator.generateKeyPair();
            if (store != null) {
                store.edit()
                        .putString(RSA_PUBLIC_KEY, Base64.encodeToString(mRsaKeyPair.getPublic().getEncoded(), Base64.NO_WRAP))
                        .putString(RSA_PRIVATE_KEY, Base64.encodeToString(mRsaKeyPair.getPrivate().getEncoded(), Base64.NO_WRAP))
                        .commit();
            } else {
                LOG.e(TAG, "No context known: the new key pair lasts only while the app runs");
            }
        }
        return mRsaKeyPair;
    }
}
