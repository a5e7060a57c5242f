package com.talrino.mobile.mapp.bridge;

import android.util.Base64;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.microsoft.dynamicsfp.androidsdk.DynamicsFP;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.Constants;
import com.talrino.mobile.olivegarden.utils.LOG;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The bridge's general module: fraud-protection device profiling (start, current session id)
 * and RSA encryption of data with a public key given by the script.
 */
public class MAppNativeBridgeModule implements NativeModule, IMAppNativeBridge {

    static final String NAME = "MAppNativeBridge";
    private static final String TAG = "MAppNativeBridgeModule";

    private final ReactApplicationContext mContext;

    public MAppNativeBridgeModule(ReactApplicationContext context) {
        mContext = context;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** Resolves with the current profiling session id. */
    @Override
    public void getDFPSessionId(Promise promise) {
        try {
            promise.resolve(DynamicsFP.getSessionId());
        } catch (RuntimeException e) {
            promise.reject("DFP_ERROR", e);
        }
    }

    /** Starts device profiling for the given instance host name. */
    @Override
    public void initDFP(String hostName) {
        DynamicsFP.start(mContext, hostName);
    }

    /**
     * Resolves with the data encrypted under the public key (Base64 X.509, with or without PEM
     * armour) by {@link Constants#RSA_TRANSFORMATION}, as one-line Base64; rejects on a bad key or
     * data too long for one RSA block.
     */
    @Override
    public void encryptUsingRSA(String RSAPublicKeyData, String dataThatNeedsEncryption, Promise promise) {
        try {
            String base64 = RSAPublicKeyData.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance(Constants.RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(dataThatNeedsEncryption.getBytes(StandardCharsets.UTF_8));
            promise.resolve(Base64.encodeToString(encrypted, Base64.NO_WRAP));
        } catch (Exception e) {
            LOG.e(TAG, "RSA encryption failed", e);
            promise.reject("RSA_ENCRYPTION_ERROR", e);
        }
    }
}
