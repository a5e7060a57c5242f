/*
 * Declares DFP session and setup calls and RSA encryption of a string, with results coming back
 * through Promises.
 */
package com.talrino.mobile.mapp.bridge;

import com.facebook.react.bridge.Promise;

public interface IMAppNativeBridge {

    void getDFPSessionId(final Promise promise);

    void initDFP(String hostName);

    void encryptUsingRSA(String RSAPublicKeyData, String dataThatNeedsEncryption,
                         final Promise promise);
}
