package com.talrino.mobile.olivegarden.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.AppConfigActivity;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.ui.activity.LauncherActivity;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the tests that run the app as a user does: a fresh replacement backend for each test,
 * the app pointed at it through its own environment setting, the launcher started, and helpers to
 * tap, type and wait the way a person would.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /** Environment type the app runs in at every launch (production). */
    private static final int ENVIRONMENT_TYPE = 3;

    protected BackendServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // the app's own environment setting, and the base URLs it keeps for the card tokenisers
        AppConfigActivity.applyEnvironment(app, ENVIRONMENT_TYPE, server.endpoint());
        RetrofitNetworkClient.setCorsApiUrl(server.endpoint() + "/cors/");
        RetrofitNetworkClient.setPayeezyApiUrl(server.endpoint() + "/payeezy/");
        settle();
    }

    @After
    public void stopBackend() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.close();
    }

    /** Starts the app from its launcher and waits for the first screen. */
    protected MainActivity launch() {
        return launch(null);
    }

    /** Starts the app from its launcher for an app link (null: a plain launch). */
    protected MainActivity launch(String appLink) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (appLink != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
        }
        intent.setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        settle();
        return main;
    }

    /** Gives the device a location and the app the permission to read it. */
    protected void deviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadow.setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadow.setLastKnownLocation(provider, location);
        }
    }

    /** Runs the main thread until no request is in flight and nothing is left to do. */
    protected void settle() {
        waitFor(() -> OliveGardenApplication.getRetrofitDispatcher().runningCallsCount() == 0
                && OliveGardenApplication.getRetrofitDispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (fails after 10 s). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The screen on top of the current tab. */
    protected Fragment screen() {
        return main.getTabFragmentManager().getCurrentTabFragment();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        T view = (T) main.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + main.getResources().getResourceEntryName(id) + " on "
                    + screen().getClass().getSimpleName());
        }
        return view;
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps a view and waits for what it starts. */
    protected void tap(int id) {
        View v = view(id);
        if (!v.performClick()) {
            throw new AssertionError(main.getResources().getResourceEntryName(id) + " did not take the tap");
        }
        settle();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        settle();
    }

    /** Taps the tab bar at a position (0 HOME, 1 FIND, 2 ORDER, 3 MORE). */
    protected void tapTab(int position) {
        TabLayout tabs = view(R.id.tab_layout);
        tabs.getTabAt(position).select();
        settle();
    }
}
