package com.talrino.mobile.olivegarden.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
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
import com.talrino.mobile.olivegarden.network.retrofit.SpecialNetworkClient;
import com.talrino.mobile.olivegarden.ui.activity.LauncherActivity;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.SandboxClassLoader;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the tests that run the app as a user does: a fresh replacement backend for each test,
 * the app pointed at it through its own environment setting, the launcher started, and helpers to
 * tap, type and wait the way a person would. The device is a phone near the seeded restaurants,
 * in their time zone.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public abstract class AppTest {

    static {
        // A device's HTTP client hands its replies over on the main thread; on this plain JVM it
        // would call back on its own threads. Retrofit picks its platform once, by the VM's name,
        // when its platform class loads in the test sandbox.
        if (AppTest.class.getClassLoader() instanceof SandboxClassLoader) {
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform", true, AppTest.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            } finally {
                System.setProperty("java.vm.name", vm);
            }
        }
    }

    /** The app's clients that keep the address they were first built with (built anew per process). */
    private static final String[] CACHED_CLIENTS = {"retrofitCorsSSL", "servicesCorsSSL", "retrofitPayeezySSL",
            "servicesPayeezySSL", "retrofitDistanceMatrixSSL", "servicesDistanceMatrixSSL"};
    /** The drive-time host's client: this device reaches that host at the replacement backend. */
    private static final String DRIVE_TIME_CLIENT = "retrofitDistanceMatrixSSL";

    /** Environment type the app runs in at every launch (production). */
    private static final int ENVIRONMENT_TYPE = 3;

    protected BackendServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    private TimeZone hostZone;

    @Before
    public void startBackend() throws Exception {
        hostZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        for (String name : CACHED_CLIENTS) {
            Field field = RetrofitNetworkClient.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        DeviceGeocoder.PLACES.clear();
        DeviceGeocoder.SURROUNDINGS.clear();
        server = BackendServer.start();
        Field driveTime = RetrofitNetworkClient.class.getDeclaredField(DRIVE_TIME_CLIENT);
        driveTime.setAccessible(true);
        driveTime.set(null, new Retrofit.Builder().baseUrl(server.endpoint() + "/maps/api/")
                .addConverterFactory(GsonConverterFactory.create()).build());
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
        TimeZone.setDefault(hostZone);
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

    /** Lets the device's geocoder find a place by this name (any case); the caller fills in the rest. */
    protected static Address place(String name, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        DeviceGeocoder.PLACES.put(name.toLowerCase(Locale.US), address);
        return address;
    }

    /** Makes a place also the answer for points around it. */
    protected static void surroundings(Address address) {
        DeviceGeocoder.SURROUNDINGS.add(address);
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

    /**
     * Runs the main thread until the app is idle: a reply handed to the main thread may start the
     * next call of a chain, so it counts as idle only when several checks in a row find no call in
     * flight on any of its clients (they keep several dispatchers) and nothing left to run.
     */
    protected void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 60_000;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(quiet == 0 ? 10 : 20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            boolean idle = clientsIdle() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not settle: " + (shadowOf(Looper.getMainLooper()).isIdle()
                        ? "calls in flight" : "main thread busy"));
            }
        }
    }

    private static boolean clientsIdle() {
        // a client made for one call is seen by its thread, named after the call's URL while it runs
        if (busy(OliveGardenApplication.getRetrofitDispatcher()) || Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("OkHttp http"))) {
            return false;
        }
        try {
            for (Class<?> client : new Class<?>[]{RetrofitNetworkClient.class, SpecialNetworkClient.class}) {
                for (Field field : client.getDeclaredFields()) {
                    if (field.getType() == Retrofit.class && Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        Retrofit retrofit = (Retrofit) field.get(null);
                        if (retrofit != null && retrofit.callFactory() instanceof OkHttpClient
                                && busy(((OkHttpClient) retrofit.callFactory()).dispatcher())) {
                            return false;
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static boolean busy(Dispatcher dispatcher) {
        return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0;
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
