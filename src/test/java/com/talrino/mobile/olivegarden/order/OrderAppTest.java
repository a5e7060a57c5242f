package com.talrino.mobile.olivegarden.order;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.host.AppTest;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import org.junit.After;
import org.junit.Before;
import com.google.gson.JsonObject;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the cart, checkout and order tests. Replies reach the screens on the main thread, as
 * they do on a device (Retrofit picks its callback thread from the VM it finds, and this host's VM
 * is not the device's); the drive-time host is reached at the replacement backend; and helpers
 * walk a user from the menu link to a filled cart.
 */
public abstract class OrderAppTest extends AppTest {

    /** A restaurant of the seeded data that takes to-go orders at every hour, and where it is. */
    protected static final String RESTAURANT = "R103";
    protected static final double LAT = 28.5942;
    protected static final double LNG = -81.3651;

    private static final String[] CACHED_CLIENTS = {"retrofitCorsSSL", "servicesCorsSSL", "retrofitPayeezySSL",
            "servicesPayeezySSL", "retrofitDistanceMatrixSSL"};
    private Object hostPlatform;
    private TimeZone hostZone;

    @Before
    public void repliesOnMainThread() throws Exception {
        // The all-hours restaurant keeps its place but gets a time zone where it is early
        // afternoon now, so that no test meets the day's turn; the device is in that zone too.
        int offset = Math.floorMod(13 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour() + 11, 24) - 11;
        String zone = String.format(java.util.Locale.US, "GMT%+03d:00", offset);
        JsonObject fields = new JsonObject();
        fields.addProperty("id", RESTAURANT);
        fields.addProperty("timeZoneInUTC", zone);
        server.store().putRestaurant(RESTAURANT, fields);
        hostZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        Class<?> platform = Class.forName("retrofit2.Platform");
        Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
        android.setAccessible(true);
        hostPlatform = platform(platform, android.newInstance());
        RetrofitNetworkClient.restartService();
        for (String name : CACHED_CLIENTS) {
            clientField(name, null);
        }
        clientField("servicesDistanceMatrixSSL", new Retrofit.Builder().baseUrl(server.endpoint() + "/maps/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().dispatcher(OliveGardenApplication.getRetrofitDispatcher()).build())
                .build().create(RetrofitServices.class));
    }

    @After
    public void hostReplies() throws Exception {
        TimeZone.setDefault(hostZone);
        platform(Class.forName("retrofit2.Platform"), hostPlatform);
        clientField("servicesDistanceMatrixSSL", null);
    }

    private static Object platform(Class<?> platform, Object value) throws Exception {
        Field f = platform.getDeclaredField("PLATFORM");
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        Object base = unsafe.staticFieldBase(f);
        long offset = unsafe.staticFieldOffset(f);
        Object old = unsafe.getObject(base, offset);
        unsafe.putObject(base, offset, value);
        return old;
    }

    private static void clientField(String name, Object value) throws Exception {
        Field field = RetrofitNetworkClient.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Settles until no request is in flight on any client (the shared dispatcher, and the clients
     * with their own, seen by their threads) and the main thread has nothing left to run.
     */
    @Override
    protected void settle() {
        do {
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(OrderAppTest::requestThread));
            super.settle();
        } while (OliveGardenApplication.getRetrofitDispatcher().runningCallsCount() > 0
                || !shadowOf(Looper.getMainLooper()).isIdle()
                || Thread.getAllStackTraces().keySet().stream().anyMatch(OrderAppTest::requestThread));
    }

    /** A client thread at work: it carries its request's URL, or is just starting on one. */
    private static boolean requestThread(Thread t) {
        return t.getName().startsWith("OkHttp ") && !t.getName().contains("ConnectionPool")
                && (t.getName().contains("http") || t.getState() == Thread.State.RUNNABLE);
    }

    /** Taps a view a moment after the last tap (screens ignore taps that follow too fast). */
    @Override
    protected void tap(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        super.tap(id);
    }

    /** Taps the row of an adapter view whose item's text contains the given text. */
    protected void tapRow(int listId, String text) {
        AdapterView<?> list = view(listId);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null && String.valueOf(item).contains(text) || rowText(adapter, i, list).contains(text)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static String rowText(ListAdapter adapter, int i, AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        collect(adapter.getView(i, null, list), out);
        return out.toString();
    }

    private static void collect(android.view.View v, StringBuilder out) {
        if (v.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) v).getText()).append(" | ");
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps a view of the dialog on top, a moment after the last tap. */
    protected void tapInDialog(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        android.view.View v = ShadowDialog.getLatestDialog().findViewById(id);
        if (v == null || !v.performClick()) {
            throw new AssertionError("dialog view did not take the tap");
        }
        settle();
    }

    /** The texts a person sees in a view tree, joined by " | ". */
    protected static String texts(android.view.View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    /** Starts the app from a menu link near the all-hours restaurant: the menu of that restaurant. */
    protected void openMenu() {
        deviceAt(LAT, LNG);
        launch("https://www.example.com/order-online");
    }

    /** From the menu: opens a category and an item, then taps Add to cart. */
    protected void addToCart(String category, String item) {
        tapRow(R.id.menu_list, category);
        tapRow(R.id.gridViewMenu, item);
        tap(R.id.addToChartbutton);
    }
}
