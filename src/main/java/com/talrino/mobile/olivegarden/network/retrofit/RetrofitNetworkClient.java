/*
 * Builds and caches Retrofit service proxies over OkHttp clients, configured through static
 * setters that callers run before the first getter: base URLs, debug flags, client certificate
 * stream and passphrase, dispatcher, context and Crashlytics instance. The public getters choose
 * among five lazily cached clients: a plain client that sets Content-Type, a client that presents
 * a PKCS12 client certificate over TLS, and three clients on their own base URLs; the custom-URL
 * variants build a fresh client on every call. Every client starts from getOkHttpClientBuilder,
 * which sets timeouts, logging and an optional environment query parameter. enqueue wraps a
 * caller's callback so that cookies from the main service hosts are saved and failed or
 * error-bearing responses are sent to Crashlytics.
 */
package com.talrino.mobile.olivegarden.network.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.ServiceException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.service.retrofit.ToStringConverterFactory;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RetrofitNetworkClient extends NetworkClient {
    private static final String TAG = "RetrofitNetworkClient";
    /**
     * When true, builders created afterwards log request and response bodies; clients already
     * cached keep the level they were built with.
     */
    private static boolean isDebug;
    /**
     * getOkHttpClientBuilder adds the environment query parameter only when this is 0.
     */
    private static int debugEnvironmentType;
    /**
     * Read only when a client is first built, so changing a URL later does not affect a cached
     * Retrofit instance until that cache is cleared.
     */
    private static String apiBaseUrl, debugEnvironment, keystorePhrase, payeezyApiUrl, corsApiUrl;
    /**
     * Each proxy stays null until its getter first runs, and is reused after that.
     */
    private static RetrofitServices services, servicesSSL, servicesCorsSSL, servicesPayeezySSL, servicesDistanceMatrixSSL;
    /**
     * Each Retrofit instance is built lazily by its get*Client method; null means it will be
     * rebuilt on the next access.
     */
    private static Retrofit retrofit, retrofitSSL, retrofitCorsSSL, retrofitPayeezySSL, retrofitDistanceMatrixSSL;
    /**
     * getOkHttpClient passes this same stream object to keystore.load each time it builds a
     * certificate client.
     */
    private static InputStream clientCert;
    private static FirebaseCrashlytics firebaseCrashlyticInstance;
    /**
     * Gates sendErrorLogToCrashlytics; while false, nothing is recorded even though enqueue still
     * calls the method.
     */
    private static boolean needToLogNonFatalCrashlytics;
    /**
     * Used by enqueue to save cookies and decrypt bodies; while null, cookie saving is skipped.
     */
    private static Context mContext;

    /**
     * Clears only the plain and certificate clients and their proxies, so the next getServices
     * call rebuilds them from the current settings; the CORS, Payeezy and Distance Matrix caches
     * are kept.
     */
    public static void restartService(){
        services = null;
        retrofit = null;
        servicesSSL = null;
        retrofitSSL = null;
    }

    /**
     * Returns null until getServices(context, false) has built the plain client, and again after
     * restartService.
     */
    public static Retrofit getRetrofit() {
        return retrofit;
    }

    public static void setNeedToLogNonFatalCrashlytics(boolean needToLogNonFatalCrashlytics) {
        RetrofitNetworkClient.needToLogNonFatalCrashlytics = needToLogNonFatalCrashlytics;
    }

    /**
     * ssl picks the client-certificate client; otherwise the plain client with the Content-Type
     * interceptor is used. Both are cached.
     */
    public static RetrofitServices getServices(Context context, boolean ssl) {
        if(ssl) {
            return getSSLServices(context);
        } else {
            return getServices(context);
        }
    }

    /**
     * Not cached: each call builds a new OkHttpClient and Retrofit for baseUrl, so callers that
     * need it repeatedly should keep the result.
     */
    public static RetrofitServices getServicesCustom(Context context, boolean ssl, String baseUrl) {
        if(ssl) {
            return getSSLServicesCustom(context, baseUrl);
        } else {
            return getServicesCustom(context, baseUrl);
        }
    }

    public static RetrofitServices getCorsService(Context context) {
        return getSSLServicesCors(context);
    }

    public static RetrofitServices getPayeezyService(Context context) {
        return getSSLServicesPayeezy(context);
    }

    public static RetrofitServices getDistanceMatrixService(Context context) {
        return getSSLServicesDistanceMatrix(context);
    }

    /**
     * Returns true only when the request host equals one of the five listed hosts, ignoring case,
     * and the full URL does not contain "stateslist". A missing request, URL or host gives false.
     */
    private static boolean isMainServiceURL(Response response) {
        if (response.request() != null && response.request().url() != null
                && !TextUtils.isEmpty(response.request().url().host())) {

            String host = response.request().url().host();

            // A URL on a listed host whose text contains "stateslist" is excluded, so enqueue does
            // not save cookies from it.
            if (response.request().url().toString().contains("stateslist")) return false;

            return host.equalsIgnoreCase("services.example")
                    || host.equalsIgnoreCase("servicesstage.example")
                    || host.equalsIgnoreCase("origin-servicesstage.example")
                    || host.equalsIgnoreCase("servicesqa.example")
                    || host.equalsIgnoreCase("servicesdev.example");
        }

        return false;
    }

    /**
     * Wraps the caller's callback: the cookie methods are forwarded unchanged, while the response
     * and failure paths add cookie saving and Crashlytics reporting. The URL is read once, before
     * the call is queued, so every report names the request that was sent.
     */
    public static <T> void enqueue(Call<T> call, RetrofitCallBack<T> retrofitCallBack) {
        String httpUrl = "";
        if (call.request().url() != null){
            httpUrl = call.request().url().toString();
        }

        // The anonymous callback can capture only an effectively final local, hence this copy.
        final String finalHttpUrl=httpUrl;
        call.enqueue(new RetrofitCallBack<T>() {
            @Override
            public void saveLogInCookie(Context mContext, retrofit2.Response loginResponse) {
                retrofitCallBack.saveLogInCookie(mContext,loginResponse);
            }

            @Override
            public void saveCookie(Context mContext, retrofit2.Response response) {
                retrofitCallBack.saveCookie(mContext,response);
            }

            @Override
            public void onResponse(final Call<T> call, final retrofit2.Response<T> response) {

                // Left empty when there are no headers, which makes sendErrorLogToCrashlytics use
                // its body-only message format.
                String stringHeaders = "";
                if (response.headers() != null) {
                    stringHeaders = response.headers().toString();
                }

                // Storing Cookies only for main Service URL
                if (mContext != null && response != null && response.raw() != null
                        && response.raw().headers() != null && isMainServiceURL(response.raw())){

                    Headers responseHeaders = response.raw().headers();

                    CommonUtils.saveLatestCookie(mContext, responseHeaders);
                }

                if (!response.isSuccessful()) {
                    // Reads a copy of the error body's buffer, so the caller's onResponse can
                    // still read errorBody afterwards.
                    sendErrorLogToCrashlytics(stringHeaders, getClonedBody(response.errorBody()), finalHttpUrl);
                } else {
                    // A successful response may still carry an error object in its JSON body.
                    if (response.body() instanceof String) {
                        // Parsing has two tries: first the raw string, then, on a JSONException,
                        // the result of CommonUtils.decryptMessage. If both fail, jsonObject stays
                        // null and nothing is reported.
                        JSONObject jsonObject  = null;

                        try {
                            jsonObject = new JSONObject(response.body().toString());
                        } catch (JSONException e){
                            LOG.e(TAG,"Error: ",e);

                            try {
                                // trying by decoding for the response which found encoded.
                                String decodeResponse = CommonUtils.decryptMessage(response.body().toString(), mContext);

                                jsonObject = new JSONObject(decodeResponse);

                            } catch (Exception ex){
                                LOG.e(TAG,"Error: ",ex);
                            }
                        } catch (Exception e){
                            LOG.e(TAG,"Error: ",e);
                        }

                        // A successful HTTP status whose JSON body has an "error" key is still
                        // reported. For example, a 200 with {"error":"x"} is recorded with the
                        // headers and that JSON.
                        if (jsonObject != null && jsonObject.has("error")) {
                            sendErrorLogToCrashlytics(stringHeaders, jsonObject.toString(), finalHttpUrl);
                        }
                    }
                }
                // Runs last, after the cookies are saved and any report is made, and for both
                // successful and failed statuses.
                retrofitCallBack.onResponse(call, response);
            }

            @Override
            public void onFailure(final Call<T> call, final Throwable t) {
                // The caller is notified first; the report then uses only the throwable's
                // localized message, with no headers.
                retrofitCallBack.onFailure(call, t);
                sendErrorLogToCrashlytics(null, t.getLocalizedMessage(), finalHttpUrl);
            }
            @Override
            public void onFailure(final String responsevalue) {
                // Same order as the throwable variant, with the caller's string used as the body
                // of the report.
                retrofitCallBack.onFailure(responsevalue);
                sendErrorLogToCrashlytics(null, responsevalue, finalHttpUrl);
            }
        });
    }


    /**
     * Reads the body from a clone of its buffer, leaving the body itself unconsumed.
     *
     * @param responseBody Response body to read.
     * @return String of clone body.
     */
    private static String getClonedBody(ResponseBody responseBody) {
        // request(Long.MAX_VALUE) asks the source to buffer the whole body. On an IOException the
        // error is logged, and whatever was buffered so far is returned.
        BufferedSource bufferedSourceCloned = responseBody.source();
        try {
            bufferedSourceCloned.request(Long.MAX_VALUE);
        } catch (IOException e) {
            LOG.e(TAG,"Error: ",e);
        }

        // Cloning the buffer and reading the clone leaves the original bytes in place for later
        // readers of the same body.
        return bufferedSourceCloned.buffer().clone().readString(StandardCharsets.UTF_8);
    }

    public static void setFirebaseCrashlyticInstance(FirebaseCrashlytics firebaseCrashlyticInstance) {
        RetrofitNetworkClient.firebaseCrashlyticInstance = firebaseCrashlyticInstance;
    }

    /**
     * Builds a ServiceException whose message starts with "URL : " and the url, followed by a
     * Response Header block only when stringHeaders is non-empty, then the Response Body. Requires
     * setFirebaseCrashlyticInstance to have run whenever the flag is on.
     */
    private static void sendErrorLogToCrashlytics(final String stringHeaders, final String msg, final String url) {
        if (needToLogNonFatalCrashlytics) {
            if (CommonUtils.isEmptyTextOrNull(stringHeaders)) {
                firebaseCrashlyticInstance.recordException(new ServiceException("\n\n"+"URL : "+url+"=====\n\nResponse Body :\n"+msg));
            } else {
                firebaseCrashlyticInstance.recordException(new ServiceException("\n\n"+"URL : "+url+
                        "=====\n\nResponse Header :\n"+stringHeaders+"=====\n\nResponse Body :\n"+msg));
            }
        }
    }

    /**
     * Lazily creates and caches the proxy for the plain client.
     */
    private static RetrofitServices getServices(Context context) {
        if (services == null) {
            services = getClient(context).create(RetrofitServices.class);
        }
        return services;
    }

    /**
     * Creates a proxy over a fresh XML-typed client for baseUrl on every call.
     */
    private static RetrofitServices getServicesCustom(Context context, String baseUrl) {
        return getClientCustom(context, baseUrl).create(RetrofitServices.class);
    }

    /**
     * Lazily creates and caches the proxy for the client-certificate client.
     */
    private static RetrofitServices getSSLServices(Context context) {
        if (servicesSSL == null) {
            servicesSSL = getSSLClient(context).create(RetrofitServices.class);
        }
        return servicesSSL;
    }

    /**
     * Builds a fresh certificate-bearing client for baseUrl on every call; nothing is cached.
     */
    private static RetrofitServices getSSLServicesCustom(Context context, String baseUrl) {
        return getSSLClientCustom(context, baseUrl).create(RetrofitServices.class);
    }

    /**
     * Lazily creates and caches the proxy for the client returned by getCorpSSLClient.
     */
    private static RetrofitServices getSSLServicesCors(Context context) {
        if (servicesCorsSSL == null) {
            servicesCorsSSL = getCorpSSLClient(context).create(RetrofitServices.class);
        }
        return servicesCorsSSL;
    }

    /**
     * Lazily creates and caches the proxy for the client returned by getPayeezySSLClient.
     */
    private static RetrofitServices getSSLServicesPayeezy(Context context) {
        if (servicesPayeezySSL == null) {
            servicesPayeezySSL = getPayeezySSLClient(context).create(RetrofitServices.class);
        }
        return servicesPayeezySSL;
    }

    /**
     * Lazily creates and caches the proxy for the Distance Matrix client.
     */
    private static RetrofitServices getSSLServicesDistanceMatrix(Context context) {
        if (servicesDistanceMatrixSSL == null) {
            servicesDistanceMatrixSSL = getDistanceMatrixSSLClient(context).create(RetrofitServices.class);
        }
        return servicesDistanceMatrixSSL;
    }

    /**
     * Built once on apiBaseUrl. The Content-Type interceptor is added after the builder's logging
     * and environment interceptors, so it runs after them. Retrofit uses the first converter
     * factory that accepts a type, so ToStringConverterFactory is tried before the scalars, Gson
     * and SimpleXml factories.
     */
    private static Retrofit getClient(Context context) {
        if (retrofit == null) {

            OkHttpClient.Builder builder = getOkHttpClientBuilder(context);
            builder.addInterceptor(getInterceptor(context));
            // Plain and custom clients share the dispatcher from setRetrofitDispatcher, so their
            // calls use one set of concurrency limits and can be controlled together.
            builder.dispatcher(retrofitDispatcher);

            retrofit = new Retrofit.Builder().baseUrl(apiBaseUrl).addConverterFactory
                    (new ToStringConverterFactory()).addConverterFactory
                    (ScalarsConverterFactory.create()).addConverterFactory
                    (GsonConverterFactory.create()).addConverterFactory
                    (SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                    .client(builder.build()).build();
        }
        return retrofit;
    }

    private static Dispatcher retrofitDispatcher;
    /**
     * Read only when getClient or getClientCustom builds a client, so set it before those run.
     */
    public static void setRetrofitDispatcher(Dispatcher dispatcher){
        retrofitDispatcher = dispatcher;
    }

    /**
     * Always sends Content-Type application/xml, whatever the encryption preference, and uses the
     * same converter order as getClient.
     */
    private static Retrofit getClientCustom(Context context, String baseUrl) {
        OkHttpClient.Builder builder = getOkHttpClientBuilder(context);
        builder.addInterceptor(getInterceptorXML(context));
        builder.dispatcher(retrofitDispatcher);

        return new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory
                (new ToStringConverterFactory()).addConverterFactory
                (ScalarsConverterFactory.create()).addConverterFactory
                (GsonConverterFactory.create()).addConverterFactory
                (SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                .client(builder.build()).build();
    }

    public static void setApiBaseUrl(String apiBaseUrl) {
        RetrofitNetworkClient.apiBaseUrl = apiBaseUrl;
    }

    public static void setDebugEnvironmentType(int debugEnvironmentType) {
        RetrofitNetworkClient.debugEnvironmentType = debugEnvironmentType;
    }

    /**
     * Built once on apiBaseUrl over the certificate-bearing OkHttpClient. Unlike getClient, it
     * adds no Content-Type interceptor and sets no dispatcher.
     */
    private static Retrofit getSSLClient(Context context) {
        if (retrofitSSL == null) {

            OkHttpClient okHttpClient = getOkHttpClient(context);
            retrofitSSL = new Retrofit.Builder().baseUrl(apiBaseUrl).addConverterFactory
                    (new ToStringConverterFactory()).addConverterFactory
                    (ScalarsConverterFactory.create()).addConverterFactory
                    (GsonConverterFactory.create()).addConverterFactory
                    (SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                    .client(okHttpClient).build();
        }
        return retrofitSSL;
    }

    /**
     * Same setup as getSSLClient but on baseUrl, and rebuilt on every call.
     */
    private static Retrofit getSSLClientCustom(Context context, String baseUrl) {
        OkHttpClient okHttpClient = getOkHttpClient(context);
        return new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory
                (new ToStringConverterFactory()).addConverterFactory
                (ScalarsConverterFactory.create()).addConverterFactory
                (GsonConverterFactory.create()).addConverterFactory
                (SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                .client(okHttpClient).build();
    }

    public static void setCorsApiUrl(String corsApiUrl) {
        RetrofitNetworkClient.corsApiUrl = corsApiUrl;
    }

    public static void setPayeezyApiUrl(String payeezyApiUrl) {
        RetrofitNetworkClient.payeezyApiUrl = payeezyApiUrl;
    }

    /*Client for the CORS API base URL*/
    private static Retrofit getCorpSSLClient(Context context) {

        // Uses the shared builder with no client certificate and only the scalars and Gson
        // converters, so a body that only ToString or XML conversion could handle has no converter
        // here.
        if (retrofitCorsSSL == null) {
            LOG.d(RetrofitNetworkClient.class.getSimpleName(), "API Base URL: " + apiBaseUrl);
            LOG.d(RetrofitNetworkClient.class.getSimpleName(), "COS_API " + corsApiUrl);
            retrofitCorsSSL = new Retrofit.Builder().baseUrl(corsApiUrl).client
                            (getOkHttpClientBuilder(context).build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            LOG.d(RetrofitNetworkClient.class.getSimpleName(), "API Base URL: " + retrofitCorsSSL.baseUrl());
        }
        return retrofitCorsSSL;
    }

    /*Client for Payeezy Services*/
    private static Retrofit getPayeezySSLClient(Context context) {

        // Same setup as the CORS client, on payeezyApiUrl; the second log line repeats the
        // "COS_API" label for this URL.
        if (retrofitPayeezySSL == null) {
            LOG.d(RetrofitNetworkClient.class.getSimpleName(), "API Base URL: " + apiBaseUrl);
            LOG.d(RetrofitNetworkClient.class.getSimpleName(), "COS_API " + payeezyApiUrl);
            retrofitPayeezySSL = new Retrofit.Builder().baseUrl(payeezyApiUrl).client
                            (getOkHttpClientBuilder(context).build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            LOG.d(RetrofitNetworkClient.class.getSimpleName(), "API Base URL: " + retrofitPayeezySSL.baseUrl());
        }
        return retrofitPayeezySSL;
    }

    /*Client without client certificate for Distance Matrix API*/
    private static Retrofit getDistanceMatrixSSLClient(Context context) {
        // Fixed base URL with Gson as the only converter, and the shared builder with no client
        // certificate.
        if (retrofitDistanceMatrixSSL == null) {
            retrofitDistanceMatrixSSL = new Retrofit.Builder()
                    .baseUrl("https://maps.googleapis.com/maps/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getOkHttpClientBuilder(context).build())
                    .build();
        }
        return retrofitDistanceMatrixSSL;
    }

    public static void setIsDebug(boolean isDebug) {
        RetrofitNetworkClient.isDebug = isDebug;
    }

    public static void setDebugEnvironment(String debugEnvironment) {
        RetrofitNetworkClient.debugEnvironment = debugEnvironment;
    }

    /**
     * Returns a new, unbuilt builder on each call, so callers can add interceptors or an SSL
     * factory. Connect and read timeouts are 60000 ms, that is 60 seconds. When isDebug is false,
     * the logging interceptor keeps its default level, which logs nothing.
     */
    private static OkHttpClient.Builder getOkHttpClientBuilder(Context context) {
        HttpLoggingInterceptor debugInterceptor = new HttpLoggingInterceptor();
        if (isDebug) {
            debugInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            debugInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.addInterceptor(debugInterceptor);

        // The stored preference wins; debugEnvironment is used only when the preference is empty
        // or null.
        String environementOption = PreferenceManager.ENVIRONMENT_OPTION_TYPE.getStringValue(context);
        if (CommonUtils.isEmptyTextOrNull(environementOption)) {
            environementOption = debugEnvironment;
        }
        final String finalEnvironmentOption = environementOption;
        if (debugEnvironmentType == 0 && !CommonUtils.isEmptyTextOrNull(finalEnvironmentOption)) {
            // Appends the environment option to every request as a query parameter
            builder.interceptors().add(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();

                    HttpUrl originalHttpUrl = original.url();
                    HttpUrl changedHttpUrl = originalHttpUrl
                            .newBuilder()
                            .addQueryParameter("environment", finalEnvironmentOption)
                            .build();

                    Request.Builder requestBuilder = original.newBuilder()
                            .url(changedHttpUrl);

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });
        }
        return builder;
    }


    /**
     * Wraps the shared builder with TLS that presents a client certificate. Google Play's security
     * provider is installed, a PKCS12 store is loaded from clientCert, and keystorePhrase unlocks
     * both the store and its key. An X509 KeyManagerFactory then feeds a TLS context, which is
     * paired with trustManager.
     */
    private static OkHttpClient getOkHttpClient(Context context) {
        OkHttpClient.Builder builder = getOkHttpClientBuilder(context);
        try {
            ProviderInstaller.installIfNeeded(context);
            KeyStore keystore = KeyStore.getInstance("PKCS12");
            InputStream configInputstream = getConfigInputStream();
            char[] phrase = getKeystorePhrase();
            keystore.load(configInputstream, phrase);

            final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            keyManagerFactory.init(keystore, phrase);
            final KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            final SSLContext sslContext = SSLContext.getInstance("TLS");

            // Null trust managers and a null random make the context use the platform defaults for
            // those; only the key managers come from the loaded store.
            sslContext.init(keyManagers, null, null);

            // Returning here skips the fallback below; any listed exception instead reaches that
            // fallback.
            return builder.sslSocketFactory(sslContext.getSocketFactory(),trustManager).build();
        } catch (KeyStoreException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (CertificateException e) {
            LOG.e("RetrofitNetworkClient", "Error: ", e);
        } catch (NoSuchAlgorithmException e) {
            LOG.e("RetrofitNetworkClient", "Error: ", e);
        } catch (IOException e) {
            LOG.e("RetrofitNetworkClient", "Error: ", e);
        } catch (UnrecoverableKeyException e) {
            LOG.e("RetrofitNetworkClient", "Error: ", e);
        } catch (KeyManagementException e) {
            LOG.e("RetrofitNetworkClient", "Error: ", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            LOG.e("RetrofitNetworkClient", "Error: ", e);
        } catch (GooglePlayServicesRepairableException e) {
            LOG.e("RetrofitNetworkClient", "Error: ", e);
        }
        // Reached only after one of the caught exceptions: the client is built without the client
        // certificate and the error is only logged.
        return builder.build();
    }

    /**
     * Content-Type is chosen per request from the encryption preference, so changing the
     * preference affects the next request without rebuilding the client. header() replaces any
     * existing Content-Type.
     */
    private static Interceptor getInterceptor(Context context) {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {

                Request request = chain.request();

                Request.Builder requestBuilder = request.newBuilder();

                // Content type depends on whether message encryption is enabled

                if (PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.getBooleanValue(context)) {
                    LOG.d(RetrofitNetworkClient.class.getSimpleName(), "Adding XML header");
                    requestBuilder.header("Content-Type", "application/xml");
                } else {
                    LOG.d(RetrofitNetworkClient.class.getSimpleName(), "Adding JSON header");
                    requestBuilder.header("Content-Type", "application/json");
                }

                String methodType = request.method();
                RequestBody body = request.body();
                // The request is rebuilt with its own method and body, so only the header changes.
                request = requestBuilder.method(methodType, body).build();
                return chain.proceed(request);
            }
        };
    }

    /**
     * Same as getInterceptor, except that Content-Type is always application/xml.
     */
    private static Interceptor getInterceptorXML(final Context context) {
        return new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();

                Request.Builder requestBuilder = request.newBuilder();

                requestBuilder.header("Content-Type", "application/xml");

                String methodType = request.method();
                RequestBody body = request.body();
                request = requestBuilder.method(methodType, body).build();
                return chain.proceed(request);
            }
        };
    }

    /**
     * Must be set before a certificate client is built, since getOkHttpClient loads the store from
     * this stream.
     */
    public static void setClientCert(InputStream clientCert) {
        RetrofitNetworkClient.clientCert = clientCert;
    }

    private static InputStream getConfigInputStream() {
        return clientCert;
    }

    public static void setKeystorePhrase(String keystorePhrase) {
        RetrofitNetworkClient.keystorePhrase = keystorePhrase;
    }

    /**
     * Builds a new char array from keystorePhrase on each call; setKeystorePhrase must run before
     * a certificate client is built.
     */
    private static char[] getKeystorePhrase() {
        return keystorePhrase.toCharArray();
    }

    /**
     * Stored for enqueue's cookie saving and body decryption.
     */
    public static void setContext(Context context) {
        mContext = context;
    }
}
