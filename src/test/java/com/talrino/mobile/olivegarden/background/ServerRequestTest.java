/*
 * Checks two properties of outgoing requests. The profile request succeeds only with the session
 * cookie the sign-in saved. The special network client adds a visitor-id query parameter to each
 * URL it sends. The first test swaps the saved cookie for one the backend never issued and expects
 * the service-off message. The second enqueues a site-settings call and reads the URL from the
 * request that actually went out.
 */
package com.talrino.mobile.olivegarden.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.Constants;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.network.retrofit.SpecialNetworkClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Response;

/** Jobs 10.14 (server requests carry the session cookie) and 10.15 (visitor ids added to URLs). */
public class ServerRequestTest extends BackgroundTest {

    @Test
    public void signedInCallsCarryTheSavedSessionCookie() throws Exception {
        launchSignedIn();
        tap(R.id.more_profile_section);
        // The stored profile must belong to the seeded account, which shows the saved cookie
        // matched a session on the backend.
        assertEquals(EMAIL, new JSONObject(PreferenceManager.USER_PROFILE.getStringValue(main)).getString("email"));

        // a cookie the server does not know gets no profile, and the screen says so
        main.onBackPressed();
        settle();
        // Overwrites the stored cookie with a session id the backend does not know.
        PreferenceManager.SAVED_APP_COOKIE.setStringValue(main, "SESSIONID=unknown");
        tap(R.id.more_profile_section);
        assertEquals(main.getString(R.string.service_off_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void specialClientAddsVisitorIdsToEveryUrl() throws Exception {
        launch();
        // The AtomicReference carries the response out of the anonymous callback, which can only
        // capture effectively final locals.
        AtomicReference<Response<String>> reply = new AtomicReference<>();
        Call<String> call = SpecialNetworkClient.getServices(main, Constants.isSecureUrl())
                .siteSettingsService("LH", "en_US", "longHornMobileSite", true, "");
        SpecialNetworkClient.enqueue(call, new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> c, Response<String> response) {
                reply.set(response);
            }

            @Override
            public void onFailure(Call<String> c, Throwable t) {
                // Turns a network failure into a test failure instead of leaving reply empty.
                throw new AssertionError(t);
            }
        });
        settle();
        // Reads the parameter from the raw response's request, so it reflects what the client
        // added on the way out, not the Call built above.
        String ids = reply.get().raw().request().url().queryParameter("adobe_mc");
        // The expected shape is TS= digits, a pipe, then MCMID= and exactly 38 digits. For
        // example, TS=12|MCMID= followed by 38 digits matches, but 37 digits does not. The value
        // is shown as the failure message.
        assertTrue(ids, ids.matches("TS=\\d+\\|MCMID=\\d{38}"));
        // The body's siteId must equal the site name passed to siteSettingsService.
        assertEquals("longHornMobileSite", new JSONObject(reply.get().body()).getString("siteId"));
    }
}
