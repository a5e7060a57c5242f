package com.talrino.mobile.olivegarden.background;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.host.AppTest;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import org.junit.Before;

import java.lang.reflect.Field;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Base of the background tests: this device reaches the host of the app's status file at the
 * replacement backend (as AppTest does for the drive-time host), and the seeded user signs in
 * from More → Log in.
 */
public abstract class BackgroundTest extends AppTest {

    /** The seeded account (stubs/server/data/accounts.json). */
    static final String EMAIL = "jordan.tester@example.com";
    static final String PASSWORD = "Welcome123";
    /** Host of the status file the app reads by full URL on every resume. */
    private static final String STATUS_HOST = "media.restaurant.example";

    @Before
    public void reachStatusHost() throws Exception {
        HttpUrl backend = HttpUrl.get(server.endpoint());
        for (String[] names : new String[][]{{"retrofit", "services"}, {"retrofitSSL", "servicesSSL"}}) {
            Field client = RetrofitNetworkClient.class.getDeclaredField(names[0]);
            Field services = RetrofitNetworkClient.class.getDeclaredField(names[1]);
            client.setAccessible(true);
            services.setAccessible(true);
            Retrofit retrofit = (Retrofit) client.get(null);
            if (retrofit == null) {
                continue;
            }
            OkHttpClient http = ((OkHttpClient) retrofit.callFactory()).newBuilder().addInterceptor(chain -> {
                HttpUrl url = chain.request().url();
                if (!STATUS_HOST.equals(url.host())) {
                    return chain.proceed(chain.request());
                }
                HttpUrl moved = url.newBuilder().scheme(backend.scheme()).host(backend.host()).port(backend.port()).build();
                return chain.proceed(chain.request().newBuilder().url(moved).build());
            }).build();
            client.set(null, retrofit.newBuilder().client(http).build());
            services.set(null, null);
        }
    }

    /** Starts the app and signs the seeded user in; ends on More. */
    protected void launchSignedIn() {
        launch();
        tapTab(3);
        tap(R.id.log_in_button);
        type(R.id.email_text_field, EMAIL);
        type(R.id.password_text_field, PASSWORD);
        tap(R.id.sign_in_button);
    }

    /** Makes the stored session older than the session time-out. */
    protected void expireSession() {
        int minutes = PreferenceManager.SESSION_TIME_OUT.getIntegerValue(main);
        PreferenceManager.LOGIN_SESSION_TIME.setLongValue(main, System.currentTimeMillis() - (minutes + 1) * 60_000L);
    }

    /** True when the stored session was (re)opened within the last minute. */
    protected boolean sessionFresh() {
        return System.currentTimeMillis() - PreferenceManager.LOGIN_SESSION_TIME.getLongValue(main) < 60_000L;
    }
}
