/*
 * Builds and caches two Retrofit clients on one base URL: a plain one, and one that presents a
 * PKCS12 client certificate over TLS. It also wraps calls so that failed or error-bearing
 * responses can be reported to Crashlytics as non-fatal exceptions. All settings live in static
 * fields filled by the setters, and each client is built lazily on the first getServices call for
 * its kind, so the setters must run before that call. restartService drops both cached clients, so
 * the next call rebuilds them from the current settings. Both clients start from the same OkHttp
 * builder recipe, and the plain client also gets a Content-Type interceptor and the shared
 * dispatcher.
 */
package com.talrino.mobile.olivegarden.network.retrofit;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.ServiceException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.service.retrofit.ToStringConverterFactory;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SpecialNetworkClient extends NetworkClient {

    private static final String TAG = "SpecialNetworkClient";

    /**
     * Read only while an OkHttp builder is being made, so changing any of these after a client is
     * cached has no effect until restartService is called.
     */
    private static boolean isDebug;
    private static String debugEnvironment;
    private static InputStream clientCert;
    private static String apiBaseUrl;
    private static String keystorePhrase;
    private static int debugEnvironmentType;

    /**
     * Applied only to the plain client; the certificate client keeps OkHttp's own dispatcher.
     */
    private static Dispatcher retrofitDispatcher;
    private static RetrofitServices servicesSSL;
    private static RetrofitServices services;
    private static Retrofit retrofitSSL;
    private static Retrofit retrofit;

    /**
     * Used only to decrypt string bodies in enqueue, so it must be set before a response that is
     * not plain JSON arrives.
     */
    private static Context mContext;
    /**
     * Gates every Crashlytics report; while false, enqueue still forwards all results but records
     * nothing.
     */
    private static boolean needToLogNonFatalCrashlytics;

    /**
     * Clears the service and Retrofit caches together, so each kind is rebuilt from scratch rather
     * than reusing a service bound to an old Retrofit.
     */
    public static void restartService() {
        services = null;
        retrofit = null;
        servicesSSL = null;
        retrofitSSL = null;
    }

    /**
     * Returns only the plain client, which stays null until getServices was called with isSSL
     * false, and again after restartService.
     */
    public static Retrofit getRetrofit() {
        return retrofit;
    }

    public static void setNeedToLogNonFatalCrashlytics(boolean needToLogNonFatalCrashlytics) {
        SpecialNetworkClient.needToLogNonFatalCrashlytics = needToLogNonFatalCrashlytics;
    }

    public static RetrofitServices getServices(Context context, boolean isSSL) {
        if (isSSL) {
            return getSSLServices(context);
        } else {
            return getServices(context);
        }
    }

    /**
     * The URL is captured before enqueueing so every report, including failures with no response,
     * can name the request.
     */
    public static <T> void enqueue(Call<T> call, RetrofitCallBack<T> retrofitCallBack) {

        String requestUrl = call.request().url() != null ? call.request().url().toString() : "";

        call.enqueue(new RetrofitCallBack<T>() {

            @Override
            public void saveLogInCookie(Context context, Response response) {
                retrofitCallBack.saveLogInCookie(context, response);
            }

            @Override
            public void saveCookie(Context context, Response response) {
                retrofitCallBack.saveCookie(context, response);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String header = "";
                if (response.headers() != null) {
                    header = response.headers().toString();
                }

                // A non-2xx response is reported with its error body, read through a cloned buffer
                // so the caller's callback can still read that body afterwards.
                if (!response.isSuccessful()) {
                    sendErrorLogToCrashlytics(header, getClonedBody(response.errorBody()), requestUrl);

                } else {
                    // Only String bodies are checked, as produced by the string converter; objects
                    // already mapped by Gson are forwarded unchecked.
                    if (response.body() instanceof String) {
                        JSONObject JSON = null;
                        try {
                            JSON = new JSONObject(response.body().toString());
                        } catch (JSONException e) {
                            LOG.e(TAG, "Error: ", e);
                            // A body that is not valid JSON is treated as encrypted and decrypted
                            // with the stored context; if that also fails, JSON stays null and
                            // nothing is reported.
                            try {
                                JSON = new JSONObject(CommonUtils.decryptMessage(response.body().toString(), mContext));
                            } catch (Exception e1) {
                                LOG.e(TAG, "Error: ", e1);
                            }
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                        // A 2xx response is still reported when its JSON has an "error" key, for
                        // example {"error":"x"}, and is then forwarded as a normal response.
                        if (JSON != null && JSON.has("error")) {
                            sendErrorLogToCrashlytics(header, JSON.toString(), requestUrl);
                        }
                    }
                }
                // Runs for every response, after any report, so the caller always receives the
                // result.
                retrofitCallBack.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Here the caller is notified first and the report follows; failures carry no
                // header, so the report shows only the message.
                retrofitCallBack.onFailure(call, t);
                sendErrorLogToCrashlytics(null, t.getLocalizedMessage(), requestUrl);
            }


            @Override
            public void onFailure(String failureMsg) {
                retrofitCallBack.onFailure(failureMsg);
                sendErrorLogToCrashlytics(null, failureMsg, requestUrl);
            }
        });
    }

    /**
     * request(Long.MAX_VALUE) asks for as many bytes as exist, which loads the whole body into the
     * source's buffer. Reading from a clone then leaves that buffer unconsumed. If buffering
     * fails, only the bytes loaded so far are returned.
     */
    private static String getClonedBody(ResponseBody responseBody) {
        BufferedSource source = responseBody.source();
        try {
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            LOG.e(TAG, "Error: ", e);
        }
        Buffer buffer = source.buffer();
        return buffer.clone().readString(Charset.forName("UTF-8"));
    }

    /**
     * When the header is null or empty, the header section is left out of the message; otherwise
     * the URL, headers and body are joined into one ServiceException message.
     */
    private static void sendErrorLogToCrashlytics(String header, String response,
                                                  String requestUrl) {
        if (needToLogNonFatalCrashlytics) {
            if (CommonUtils.isEmptyTextOrNull(header)) {
                FirebaseCrashlytics.getInstance()
                        .recordException(new ServiceException(
                                "\n\nURL : " + requestUrl + "=====\n\nResponse Body :\n" + response));
            } else {
                FirebaseCrashlytics.getInstance()
                        .recordException(new ServiceException("\n\nURL : " + requestUrl
                                + "=====\n\nResponse Header :\n" + header + "=====\n\nResponse Body :\n"
                                + response));
            }
        }
    }

    private static RetrofitServices getServices(Context context) {
        if (services == null) {
            services = getClient(context).create(RetrofitServices.class);
        }

        return services;
    }

    private static RetrofitServices getSSLServices(Context context) {
        if (servicesSSL == null) {
            servicesSSL = getSSLClient(context).create(RetrofitServices.class);

        }
        return servicesSSL;

    }

    public static void setRetrofitDispatcher(Dispatcher retrofitDispatcher) {
        SpecialNetworkClient.retrofitDispatcher = retrofitDispatcher;
    }

    public static void setApiBaseUrl(String apiBaseUrl) {
        SpecialNetworkClient.apiBaseUrl = apiBaseUrl;
    }

    /**
     * Converter order matters: Retrofit asks factories in the order added, so the string converter
     * gets first chance at each type and Gson handles the rest.
     */
    private static Retrofit getClient(Context context) {

        if (retrofit == null) {
            OkHttpClient.Builder okHttpClient = getOkHttpClientBuilder(context);
            // Added after the builder's own interceptors, so the Content-Type rewrite sees the URL
            // already changed by them.
            okHttpClient.addInterceptor(getInterceptor(context));
            okHttpClient.dispatcher(retrofitDispatcher);
            retrofit = new Retrofit.Builder()
                    .baseUrl(apiBaseUrl).addConverterFactory(new ToStringConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient.build())
                    .build();
        }
        return retrofit;
    }

    private static Retrofit getSSLClient(Context context) {

        if (retrofitSSL == null) {
            OkHttpClient okHttpClient = getOkHttpClient(context);
            // Scalars comes first, so String and primitive bodies are passed raw and only other
            // types go through Gson.
            retrofitSSL = new Retrofit.Builder()
                    .baseUrl(apiBaseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofitSSL;
    }

    public static void setIsDebug(boolean isDebug) {
        SpecialNetworkClient.isDebug = isDebug;
    }

    public static void setDebugEnvironment(String debugEnvironment) {
        SpecialNetworkClient.debugEnvironment = debugEnvironment;
    }

    public static void setDebugEnvironmentType(int debugEnvironmentType) {
        SpecialNetworkClient.debugEnvironmentType = debugEnvironmentType;
    }

    private static OkHttpClient.Builder getOkHttpClientBuilder(Context context) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // Without debug, the interceptor keeps OkHttp's default level, which logs nothing.
        if (isDebug) {
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        }

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        // 1000 * 60 ms gives 60 seconds for both connecting and reading.
        okHttpClient.connectTimeout(1000 * 60, TimeUnit.MILLISECONDS);
        okHttpClient.readTimeout(1000 * 60, TimeUnit.MILLISECONDS);
        okHttpClient.addInterceptor(logging);


        String environmentOption = PreferenceManager.ENVIRONMENT_OPTION_TYPE
                .getStringValue(context);


        // The stored preference wins; the value from setDebugEnvironment is used only when the
        // preference is null or empty.
        if (CommonUtils.isEmptyTextOrNull(environmentOption)) {
            environmentOption = debugEnvironment;
        }

        // The interceptor captures the value once, so a later preference change needs
        // restartService to take effect.
        final String finalEnvironmentOption = environmentOption;
        // The parameter is added only for type 0 with a non-empty value; for example, with "x", a
        // path ending ?a=1 becomes ?a=1&environment=x.
        if (debugEnvironmentType == 0 && !CommonUtils.isEmptyTextOrNull(environmentOption)) {
            okHttpClient.interceptors().add(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    HttpUrl originalHttpUrl = original.url();
                    HttpUrl url = originalHttpUrl.newBuilder()
                            .addQueryParameter("environment", finalEnvironmentOption)
                            .build();
                    Request.Builder requestBuilder = original.newBuilder().url(url);
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });
        }

        // Runs for every request on both clients, after the environment parameter has been added.
        // The whole URL string goes through AEPUtils.appendToURL and the request is resent to
        // whatever URL comes back.
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {

                Request request = chain.request();

                HttpUrl requestUrl = request.url().newBuilder().build();

                String response = AEPUtils.appendToURL(requestUrl.toString());
                Request newRequest = request.newBuilder().url(response).build();
                return chain.proceed(newRequest);
            }
        });

        return okHttpClient;
    }

    private static OkHttpClient getOkHttpClient(Context context) {

        OkHttpClient.Builder okHttpClientBuilder = getOkHttpClientBuilder(context);

        try {
            // Updates the security provider through Google Play services before the TLS context is
            // made; if Play services is missing or needs repair, the catch below drops to the
            // fallback.
            ProviderInstaller.installIfNeeded(context);
            KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
            InputStream certificateInput = getConfigInputStream();
            // The same phrase opens the keystore and unlocks the private key, so setKeystorePhrase
            // must have been called with a non-null value.
            char[] certKeyStore = getKeystorePhrase();
            clientKeyStore.load(certificateInput, certKeyStore);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            keyManagerFactory.init(clientKeyStore, certKeyStore);
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Only key managers are supplied; null trust managers and null randomness leave those
            // to the platform defaults, while OkHttp is given the trustManager held by the parent
            // class.
            sslContext.init(keyManagers, null, null);

            return okHttpClientBuilder
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .build();
        } catch (KeyStoreException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (CertificateException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (NoSuchAlgorithmException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (IOException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (UnrecoverableKeyException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (KeyManagementException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (GooglePlayServicesRepairableException e) {
            LOG.e(TAG, "Error: ", e);
        }

        // Reached only when a step above threw: the client is built from the same builder but
        // without the client certificate.
        return okHttpClientBuilder.build();
    }

    private static Interceptor getInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder();
                // The preference is read on each request, so switching encryption changes the
                // header without rebuilding the client.
                if (PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.getBooleanValue(context)) {
                    LOG.d(RetrofitNetworkClient.class.getSimpleName(), "Adding XML header");
                    // header() replaces any Content-Type already set rather than adding a second
                    // one.
                    requestBuilder.header("Content-Type", "application/xml");
                } else {
                    LOG.d(RetrofitNetworkClient.class.getSimpleName(), "Adding JSON header");
                    requestBuilder.header("Content-Type", "application/json");
                }
                // Keeps the original method and body while the header is changed.
                requestBuilder.method(original.method(), original.body());

                return chain.proceed(requestBuilder.build());
            }
        };
    }

    /**
     * The stream is read when the certificate client is built, so it must be set before the first
     * certificate-client request.
     */
    public static void setClientCert(InputStream stream) {
        SpecialNetworkClient.clientCert = stream;
    }

    private static InputStream getConfigInputStream() {
        return SpecialNetworkClient.clientCert;
    }

    public static void setKeystorePhrase(String phrase) {
        SpecialNetworkClient.keystorePhrase = phrase;
    }

    private static char[] getKeystorePhrase() {
        return SpecialNetworkClient.keystorePhrase.toCharArray();
    }


    public static void setContext(Context context) {
        SpecialNetworkClient.mContext = context;
    }
}
