/*
 * Checks that SimpleCrypto opens a value only under the key name that sealed it: the e-mail read
 * through CommonUtils comes back in clear, while another key name, an unknown one or a cut
 * ciphertext each throw.
 */
package com.talrino.mobile.olivegarden.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;

/** The stored credentials: one key name for every writer and reader, one key per name. */
@RunWith(AppTestRunner.class)
public class CryptoTest {

    private static final String ALIAS = "ENCRYPTION_KEY_PLACEHOLDER";

    @Test
    public void aValueReadsBackOnlyUnderTheNameItWasWrittenWith() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SimpleCrypto crypto = SimpleCrypto.getInstance();
        String sealed = crypto.encrypt(app, ALIAS, "jordan.tester@example.com");
        PreferenceManager.USER_EMAIL.setStringValue(app, sealed);
        // getEmail returns the plain address, so it decrypts USER_EMAIL under this same name.
        assertEquals("jordan.tester@example.com", CommonUtils.getEmail(app));

        // Sealing anything under the other name first gives that name a key, which is why
        // decrypting with it fails on padding rather than on a missing key.
        crypto.encrypt(app, "ANOTHER_KEY_NAME", "anything");
        assertThrows(BadPaddingException.class, () -> crypto.decrypt(app, "ANOTHER_KEY_NAME", sealed));
        assertThrows(InvalidKeyException.class, () -> crypto.decrypt(app, "NAME_NEVER_USED", sealed));
        // Keeping the first 20 characters and appending four more leaves ciphertext whose padding
        // check fails even under the right key.
        assertThrows(BadPaddingException.class, () -> crypto.decrypt(app, ALIAS, sealed.substring(0, 20) + "AAAA"));
    }
}
