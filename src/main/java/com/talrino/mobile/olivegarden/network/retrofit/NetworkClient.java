package com.talrino.mobile.olivegarden.network.retrofit;

import com.talrino.mobile.olivegarden.utils.LOG;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Common parent of the HTTP clients ({@link RetrofitNetworkClient}, {@link SpecialNetworkClient}).
 * Holds what both need to build a client that presents the client certificate: the trust
 * manager that goes with the SSL socket factory. It is the platform's default trust manager, the
 * same one the SSL context uses when it is initialised with null trust managers, so server
 * certificates are checked exactly as on a plain client.
 */
public abstract class NetworkClient {

    private static final String TAG = "NetworkClient";

    /**
     * Platform default X509 trust manager, handed to
     * {@code OkHttpClient.Builder.sslSocketFactory(factory, trustManager)}.
     */
    protected static X509TrustManager trustManager = defaultTrustManager();

    protected NetworkClient() {
        // static holders only
    }

    /**
     * Returns the first X509 trust manager of the default trust manager factory, initialised with
     * the system key store; null only if the platform offers none.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            LOG.e(TAG, "Error: ", e);
        }
        return null;
    }
}
