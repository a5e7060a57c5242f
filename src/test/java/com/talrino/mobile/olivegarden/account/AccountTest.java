package com.talrino.mobile.olivegarden.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.host.AppTest;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Base of the account tests: waits for chains of server calls, works on the screen on top, reads
 * the latest dialog, and signs the seeded user in from the More tab.
 */
@Config(shadows = AccountTest.Orlando.class)
public abstract class AccountTest extends AppTest {

    static {
        // On a device the HTTP client hands its replies to the main thread; it picks that by the
        // VM's name, looked up once when its platform class loads.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AccountTest.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The seeded account (stubs/server/data/accounts.json). */
    static final String EMAIL = "jordan.tester@example.com";
    static final String PASSWORD = "Welcome123";

    /**
     * Waits until no request of the app is in flight (its clients keep several dispatchers),
     * nothing new reached the server and the main thread has nothing left to do.
     */
    protected void await() {
        int stable = 0;
        while (stable < 2) {
            int before = server.served().size();
            settle();
            stable = clientsIdle() && before == server.served().size() ? stable + 1 : 0;
        }
    }

    private static boolean clientsIdle() {
        try {
            for (Field field : RetrofitNetworkClient.class.getDeclaredFields()) {
                if (field.getType() == Retrofit.class && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    Retrofit retrofit = (Retrofit) field.get(null);
                    if (retrofit != null && retrofit.callFactory() instanceof OkHttpClient) {
                        Dispatcher d = ((OkHttpClient) retrofit.callFactory()).dispatcher();
                        if (d.runningCallsCount() + d.queuedCallsCount() > 0) {
                            Thread.sleep(10);
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return true;
        }
    }

    /** A view of the screen on top (not of screens below it). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T on(int id) {
        View v = screen().getView() == null ? null : screen().getView().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + main.getResources().getResourceEntryName(id) + " on "
                    + screen().getClass().getSimpleName());
        }
        return (T) v;
    }

    protected void press(int id) {
        if (!on(id).performClick()) {
            throw new AssertionError(main.getResources().getResourceEntryName(id) + " did not take the tap");
        }
        await();
    }

    protected void enter(int id, String text) {
        ((TextView) on(id)).setText(text);
        settle();
    }

    protected String shown(int id) {
        return ((TextView) on(id)).getText().toString();
    }

    /** The message of the dialog on top, or null. */
    protected String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    protected String dialogTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getTitle());
    }

    /** Taps a button of the dialog on top and waits. */
    protected void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        await();
    }

    protected void ok() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    protected boolean loggedIn() {
        return PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(main);
    }

    /** Starts the app and signs in from More → Log in; ends back on More. */
    protected void launchSignedIn(String email, String password) {
        launch();
        tapTab(3);
        press(R.id.log_in_button);
        enter(R.id.email_text_field, email);
        enter(R.id.password_text_field, password);
        press(R.id.sign_in_button);
    }

    /** The device geocoder: it knows the ZIP code 32803 (Orlando, Florida) and no other place. */
    @Implements(Geocoder.class)
    public static class Orlando {

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            return "32803".equals(name.trim()) ? place() : new ArrayList<>();
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Math.abs(latitude - 28.55) < 0.2 && Math.abs(longitude + 81.36) < 0.2 ? place() : new ArrayList<>();
        }

        private static List<Address> place() {
            Address address = new Address(Locale.US);
            address.setLatitude(28.553);
            address.setLongitude(-81.3641);
            address.setLocality("Orlando");
            address.setAdminArea("Florida");
            address.setPostalCode("32803");
            address.setCountryCode("US");
            List<Address> found = new ArrayList<>();
            found.add(address);
            return found;
        }
    }
}
