package com.talrino.mobile.olivegarden.restaurants;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.host.AppTest;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.retrofit.SpecialNetworkClient;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.SandboxClassLoader;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the restaurant and app-link tests. The device's geocoder knows the places a test names
 * with {@link #place}, and the drive-time host is reached at the replacement backend (this device
 * has no route to the outside host), through the app's shared dispatcher so that settle() waits
 * for it.
 */
@Config(shadows = RestaurantAppTest.KnownPlaces.class)
public abstract class RestaurantAppTest extends AppTest {

    static {
        // A device's HTTP client hands its replies over on the main thread; on this plain JVM it
        // would use its own threads. It looks its platform up once, by the VM's name (here, once
        // in the test sandbox, where the Android classes it then reads are available).
        if (RestaurantAppTest.class.getClassLoader() instanceof SandboxClassLoader) {
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform", true, RestaurantAppTest.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            } finally {
                System.setProperty("java.vm.name", vm);
            }
        }
    }

    @Before
    public void routeDriveTimeToBackend() throws Exception {
        KnownPlaces.PLACES.clear();
        driveTimeService(new Retrofit.Builder().baseUrl(server.endpoint() + "/maps/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().dispatcher(OliveGardenApplication.getRetrofitDispatcher()).build())
                .build().create(RetrofitServices.class));
    }

    @After
    public void unrouteDriveTime() throws Exception {
        driveTimeService(null);
    }

    private static void driveTimeService(RetrofitServices services) throws Exception {
        Field field = RetrofitNetworkClient.class.getDeclaredField("servicesDistanceMatrixSSL");
        field.setAccessible(true);
        field.set(null, services);
    }

    /** Lets the geocoder find a place (a city, a zip) at a point. */
    protected static void place(String name, double latitude, double longitude, String zip) {
        Address address = new Address(Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setPostalCode(zip);
        address.setCountryCode("US");
        address.setLocality(name);
        KnownPlaces.PLACES.put(name.toLowerCase(Locale.US), address);
    }

    /**
     * Waits until the app is idle: no call queued or running on the app's HTTP clients (they do
     * not all share the dispatcher that AppTest watches; a client made for one call is seen by
     * its thread, which runs under the call's URL), and nothing left for the main thread, where
     * replies arrive and may start further calls.
     */
    @Override
    protected void settle() {
        long end = System.currentTimeMillis() + 10_000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < end) {
            super.settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            busy = !shadowOf(Looper.getMainLooper()).isIdle() || callsInFlight();
            if (System.getProperty("j12dbg") != null) System.out.println("DBGSETTLE busy=" + busy + " served=" + server.served().size() + " idle=" + shadowOf(Looper.getMainLooper()).isIdle());
        }
    }

    private static boolean callsInFlight() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        try {
            for (Class<?> client : new Class<?>[]{RetrofitNetworkClient.class, SpecialNetworkClient.class}) {
                for (Field field : client.getDeclaredFields()) {
                    if (field.getType() == Retrofit.class && Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        Retrofit retrofit = (Retrofit) field.get(null);
                        if (retrofit != null && retrofit.callFactory() instanceof OkHttpClient) {
                            Dispatcher calls = ((OkHttpClient) retrofit.callFactory()).dispatcher();
                            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** Adds a restaurant to the backend: a copy of a seeded one with the given JSON fields. */
    protected void restaurant(String likeId, String fields) {
        server.store().putRestaurant(likeId, JsonParser.parseString(fields).getAsJsonObject());
    }

    /** Types a place into the finder's search box and presses the keyboard's search key. */
    protected void search(String text) {
        type(R.id.autoCompleteTextView, text);
        ((TextView) view(R.id.autoCompleteTextView)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** The message of the dialog on top, or null. */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The title of the alert on top, or null. */
    protected static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /** Taps the OK (or Cancel) button of the dialog on top, an alert or the app's own dialog. */
    protected void tapDialog(boolean ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof AlertDialog
                ? ((AlertDialog) dialog).getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                : dialog.findViewById(ok ? R.id.custom_dialog_positive_button : R.id.custom_dialog_negative_button);
        button.performClick();
        settle();
    }

    /** Taps the app's tab bar (screens may hold tab bars of their own). */
    @Override
    protected void tapTab(int position) {
        main.getmTabLayout().getTabAt(position).select();
        settle();
    }

    /** Logs an account in from the MORE tab, as a user does. */
    protected void logIn(String email, String password) {
        tapTab(3);
        tap(R.id.log_in_button);
        type(R.id.email_text_field, email);
        type(R.id.password_text_field, password);
        tap(R.id.sign_in_button);
    }

    /** The restaurant the backend holds as the account's preferred one. */
    protected String preferredOnServer(String email) {
        return server.store().profile(email).getAsJsonObject("userInfo").getAsJsonArray("preferredRestaurant")
                .get(0).getAsJsonObject().getAsJsonObject("preferredRestaurant").get("restaurantIdentifier").getAsString();
    }

    /** Gives the device a browser for web links. */
    protected void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
    }

    /** The finder's rows as "name | wait status | drive time". */
    protected List<String> finderRows() {
        ListView list = view(R.id.restaurantsList);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) < 0) {
                continue;
            }
            View row = adapter.getView(i, null, list);
            rows.add(rowText(row, R.id.restaurantBranchName) + " | " + rowText(row, R.id.restaurant_wait_status)
                    + " | " + rowText(row, R.id.drive_time_textview));
        }
        return rows;
    }

    private static String rowText(View row, int id) {
        TextView text = row.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** Taps the finder's row at a position. */
    protected void tapRow(int position) {
        ListView list = view(R.id.restaurantsList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        settle();
    }

    /** The device geocoder, knowing the places the test named. */
    @Implements(Geocoder.class)
    public static class KnownPlaces {
        static final Map<String, Address> PLACES = new HashMap<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            Address address = PLACES.get(name.trim().toLowerCase(Locale.US));
            if (address != null) {
                found.add(address);
            }
            return found;
        }
    }
}
