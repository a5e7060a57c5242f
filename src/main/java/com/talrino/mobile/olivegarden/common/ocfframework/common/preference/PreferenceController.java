/*
 * Wraps one private shared-preferences file with typed string entries: each enum constant carries
 * its key and default value and offers plain, key-based encrypted and RSA-based read/write
 * variants. The stored key is the constant's name lowercased, so renaming a constant orphans its
 * saved value. The encrypted variants go through the static helpers at the bottom, which delegate
 * to SimpleCrypto; the RSA pair is bypassed entirely while the ENCRYPTION_TYPE preference is
 * empty.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.common.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;

import java.util.Locale;

import static com.talrino.mobile.olivegarden.common.ocfframework.common.utils.Constants.EXCEPTION_PREFIX;

/**
 * Provides Preference Controller with specific methods
 */
public class PreferenceController {

    private static final String TAG = PreferenceController.class.getSimpleName();
    private static final String OCF_PREFERENCE_NAME = "OCFPrefs";

    public enum StringPreferences {
        USER_NAME(OCF_PREFERENCE_NAME, ""),
        PASSWORD(OCF_PREFERENCE_NAME, ""),
        // Shared preference for upgrade data
        APP_UPGRADE(OCF_PREFERENCE_NAME, null),
        ENCRYPTION_TYPE(OCF_PREFERENCE_NAME, ""),
        ENCRYPTION_KEY(OCF_PREFERENCE_NAME, "");

        private final String mPreferenceFileName;
        private final String mDefaultValue;

        StringPreferences(String fileName, String defaultValue) {
            mPreferenceFileName = fileName;
            mDefaultValue = defaultValue;
        }

        public void delete(Context context) {
            SharedPreferences.Editor editor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE)
                    .edit();
            editor.remove(name().toLowerCase(Locale.ENGLISH));
            // commit writes synchronously on the calling thread, and its boolean success result is
            // discarded.
            editor.commit();
        }

        public String getValue(Context context) {
            return context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE)
                    .getString(name().toLowerCase(Locale.ENGLISH), mDefaultValue);
        }

        public String getName() {
            return name().toLowerCase(Locale.ENGLISH);
        }

        public void setValue(Context context, String value) {
            SharedPreferences.Editor editor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE)
                    .edit();
            editor.putString(name().toLowerCase(Locale.ENGLISH), value);
            editor.commit();
        }

        public void setEncryptValue(Context context, String value) {
            // If encryption throws, the helper logs and hands back its input, so the plaintext is
            // what gets stored.
            String valueTemp = getEncryptedValue(context, value);
            SharedPreferences.Editor editor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE)
                    .edit();
            editor.putString(name().toLowerCase(Locale.ENGLISH), valueTemp);
            editor.commit();
        }

        public String getDecryptValue(Context context) {
            // A missing entry yields the default value, which is then passed through decryption
            // like a stored one; on a decryption error the stored text is returned as is.
            String value = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE)
                    .getString(name().toLowerCase(Locale.ENGLISH), mDefaultValue);


            return getDecryptedValue(context, value);
        }


        public void setBase64EncryptValue(Context context, String value) {
            String valueTemp = getBase64EncryptedValue(context, value);
            SharedPreferences.Editor editor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE)
                    .edit();
            editor.putString(name().toLowerCase(Locale.ENGLISH), valueTemp);
            editor.commit();
        }

        public String getBase64DecryptValue(Context context) {
            String value = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE)
                    .getString(name().toLowerCase(Locale.ENGLISH), mDefaultValue);
            return getBase64DecryptedValue(context, value);
        }

        public boolean contains(Context context) {
            return context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).contains(name().toLowerCase(Locale.ENGLISH));
        }
    }

    private static String getEncryptedValue(Context context, String value) {
        try {
            // The key argument is the preference name of ENCRYPTION_KEY (its lowercased constant
            // name), not the value stored under that name.
            value = SimpleCrypto.getInstance().encrypt(context, StringPreferences.ENCRYPTION_KEY.getName(), value);
        } catch (Exception e) {
            LOG.e(TAG, EXCEPTION_PREFIX, e);
        }
        return value;
    }

    private static String getDecryptedValue(Context context, String value) {
        try {
            value = SimpleCrypto.getInstance().decrypt(context, StringPreferences.ENCRYPTION_KEY.getName(), value);
        } catch (Exception e) {
            LOG.e(TAG, EXCEPTION_PREFIX, e);
        }
        return value;
    }

    private static String getBase64EncryptedValue(Context context, String value) {
        // An empty ENCRYPTION_TYPE preference or an empty or null value skips RSA and returns the
        // value unchanged; unlike the key-based helpers above, exceptions from SimpleCrypto are
        // not caught here.
        if (TextUtils.isEmpty(StringPreferences.ENCRYPTION_TYPE.getValue(context)) || TextUtils.isEmpty(value)) {
            return value;
        }
        return SimpleCrypto.getInstance().getRSAEncrypt(value);
    }

    private static String getBase64DecryptedValue(Context context, String value) {
        // Uses the same bypass test as encryption, so a value reads back correctly only while
        // ENCRYPTION_TYPE is as empty or non-empty as it was when the value was written.
        if (TextUtils.isEmpty(StringPreferences.ENCRYPTION_TYPE.getValue(context)) || TextUtils.isEmpty(value)) {
            return value;
        }
        return SimpleCrypto.getInstance().getRSADecrypt(value);
    }

}
